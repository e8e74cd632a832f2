package unnamed;

/**
 * An NPC service the script commands open; the script goes on when it closes.
 * - wait_response (screen 7): sends the command's first argument and its whole text to the server
 *   and waits for 661 (152 result, 96 text, 164 gold when it changed). The result is what the
 *   script's "if result" then tests; the text, if any, is shown until fire.
 * - trans_list (8): asks for the transport list (703: 169 names, 30 map ids, 240 indexes, 164
 *   prices) and lists it; a choice asks for that transport.
 * - transport (9): asks for the transport to map m, place n at once.
 * A transport the server grants comes back as 552, which the world screen runs as a move (it
 * closes this screen on the way); a refusal is 705 with its text in 96. Each request waits under
 * the wait dialog; cancelling the wait, or back, closes the screen.
 */
public final class ServiceScreen extends BaseScreen {
	private ChatScreen world = null;
	private String text = null;
	private String arg = null;
	private int mapId;
	private int index;
	private DialogScreen wait = null;
	private ListBox list = null;
	private MessageBox box = null;
	private int[] maps = null;
	private int[] indexes = null;

	public ServiceScreen(ChatScreen world, String text, String arg) {
		super(7);
		this.world = world;
		this.text = text;
		this.arg = arg;
	}

	public ServiceScreen(ChatScreen world) {
		super(8);
		this.world = world;
	}

	public ServiceScreen(ChatScreen world, int mapId, int index) {
		super(9);
		this.world = world;
		this.mapId = mapId;
		this.index = index;
	}

	public final void enter() {
		if (screenId == 7)
			request(Messages.waitResponse(arg, text));
		else if (screenId == 8)
			request(Messages.requestTransList());
		else
			request(Messages.transport(mapId, index));
	}

	private void request(byte[] packet) {
		// The wait goes up first, so that even a quick answer finds it to take down.
		wait = new DialogScreen(null, null, this);
		canvas.push(wait);
		getConnection().send(packet);
	}

	public final void handleMessage(PropertyTable msg) {
		canvas.removeScreen(wait, true);
		switch (msg.getInt(1)) {
		case 661:
			GameConfig.scriptResult = msg.getInt(152);
			int gold = msg.getIntOrDefault(164, -1);
			if (gold >= 0)
				player().setGold(gold);
			String answer = msg.getString(96);
			if (answer == null || answer.length() == 0)
				close();
			else
				showText(answer);
			break;
		case 703:
			String[] names = msg.getStringArray(169);
			maps = msg.getIntArray(30);
			indexes = msg.getIntArray(240);
			int[] prices = msg.getIntArray(164);
			if (names == null || names.length == 0) {
				showText("没有可去的地方。");
				break;
			}
			list = new ListBox(loadRect(180, 200), null, 10);
			for (int i = 0; i < names.length; i++)
				list.addItem(i, names[i] + " " + prices[i] + "两");
			showWidget(list);
			break;
		case 705:
			showText(msg.getString(96));
			break;
		}
	}

	private void showText(String s) {
		if (list != null)
			removeComponent(list);
		box = new MessageBox(loadRect(180, 120), true, true);
		box.commandCode = 30;
		box.setText(s);
		showWidget(box);
	}

	public final void handleEvent(Event e) {
		if (e.id == 11) {
			// A place chosen from the transport list.
			canvas.clearKeys();
			int i = list.getSelectedId();
			request(Messages.transport(maps[i], indexes[i]));
		} else if (e.id == 30 || e.id == -100) {
			close();
		}
	}

	private void close() {
		canvas.clearKeys();
		canvas.removeScreen(this, true);
	}

	public final void onLeave() {
		if (world != null)
			world.onResume();
	}
}
