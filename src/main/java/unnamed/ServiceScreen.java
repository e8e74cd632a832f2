package unnamed;

/**
 * An NPC service the script commands open: wait_response (screen 7, the NPC's text), trans_list
 * (8, the transport list) and transport (9, a transport to map m, cell n). For now it shows what
 * it is; fire or back closes it, and closing lets the script go on.
 */
public final class ServiceScreen extends BaseScreen {
	private ChatScreen world = null;
	private String text = null;
	private MessageBox box = null;

	public ServiceScreen(ChatScreen world, String text, String arg) {
		super(7);
		this.world = world;
		this.text = text;
	}

	public ServiceScreen(ChatScreen world) {
		super(8);
		this.world = world;
		this.text = "传送列表";
	}

	public ServiceScreen(ChatScreen world, int mapId, int index) {
		super(9);
		this.world = world;
		this.text = "传送 " + mapId + "," + index;
	}

	public final void enter() {
		box = new MessageBox(loadRect(180, 120), true, true);
		box.commandCode = 10;
		box.setText(text);
		showWidget(box);
	}

	public final void handleEvent(Event e) {
		if (e.id == 10 || e.id == 13) {
			canvas.clearKeys();
			canvas.removeScreen(this, true);
		}
	}

	public final void onLeave() {
		if (world != null)
			world.onResume();
	}
}
