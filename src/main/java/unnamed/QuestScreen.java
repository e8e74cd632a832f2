package unnamed;

/**
 * The quest screen (201, from the menu bar): for now a box saying what it is; fire or back closes
 * it.
 */
public final class QuestScreen extends BaseScreen {
	private MessageBox box = null;

	public QuestScreen(int screenId) {
		super(screenId);
	}

	public final void enter() {
		box = new MessageBox(loadRect(180, 120), true, true);
		box.commandCode = 10;
		box.setText("任务\n当前没有任务。");
		showWidget(box);
	}

	public final void handleEvent(Event e) {
		if (e.id == 10 || e.id == 13) {
			canvas.clearKeys();
			canvas.removeScreen(this, true);
		}
	}
}
