package unnamed;

/**
 * The skill screen (600, 技能列表 from the menu bar): asks for the player's skills and shows them,
 * one line each with its level and text (4701: 169 names, 189 levels, 96 texts). It waits under
 * the wait dialog; cancelling the wait, fire on the last page or back closes it.
 */
public final class SkillScreen extends BaseScreen {
	private DialogScreen wait = null;
	private MessageBox box = null;

	public SkillScreen(int screenId) {
		super(screenId);
	}

	public final void enter() {
		wait = new DialogScreen(null, null, this);
		canvas.push(wait);
		getConnection().send(Messages.requestSkills());
	}

	public final void handleMessage(PropertyTable msg) {
		canvas.removeScreen(wait, true);
		String[] names = msg.getStringArray(169);
		int[] levels = msg.getIntArray(189);
		String[] texts = msg.getStringArray(96);
		StringBuffer text = new StringBuffer("技能列表");
		if (names == null || names.length == 0)
			text.append("\n还没有学会技能。");
		for (int i = 0; names != null && i < names.length; i++)
			text.append('\n').append(names[i]).append(" Lv.").append(levels[i]).append(' ').append(texts[i]);
		box = new MessageBox(loadRect(180, 200), true, true);
		box.commandCode = 10;
		box.setText(text.toString());
		showWidget(box);
	}

	public final void handleEvent(Event e) {
		if (e.id == 10 || e.id == -100) {
			canvas.clearKeys();
			canvas.removeScreen(this, true);
		}
	}
}
