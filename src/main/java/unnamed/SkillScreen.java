package unnamed;

/**
 * The skill screen (600, from the menu bar): for now a box saying what it is; fire or back closes
 * it.
 */
public final class SkillScreen extends BaseScreen {
	private MessageBox box = null;

	public SkillScreen(int screenId) {
		super(screenId);
	}

	public final void enter() {
		box = new MessageBox(loadRect(180, 120), true, true);
		box.commandCode = 10;
		box.setText("技能\n还没有学会技能。");
		showWidget(box);
	}

	public final void handleEvent(Event e) {
		if (e.id == 10 || e.id == 13) {
			canvas.clearKeys();
			canvas.removeScreen(this, true);
		}
	}
}
