package unnamed;

/**
 * The quest screens. 201 (任务列表, from the menu bar) asks for the player's quests and lists them
 * (501: 237 quest ids, 169 names); choosing one opens 202, which asks for its text (503: 4 name,
 * 96 text) and offers 返回 (back) or 放弃任务 (give up). Giving up opens 203, which sends the
 * request and shows the answer (505: 96 text); closing it closes the quest too and the list asks
 * again. Each waits for its packet under the wait dialog; cancelling the wait closes the screen.
 * Back closes any of them.
 */
public final class QuestScreen extends BaseScreen {
	private int questId;
	private String questName;
	private DialogScreen wait = null;
	private ListBox list = null;
	private MessageBox box = null;

	public QuestScreen(int screenId) {
		super(screenId);
	}

	/** 202 (the quest's text) or 203 (giving it up) for one quest. */
	public QuestScreen(int screenId, int questId, String questName) {
		super(screenId);
		this.questId = questId;
		this.questName = questName;
	}

	public final void enter() {
		request();
	}

	/** Sends this screen's request and waits for the answer. */
	private void request() {
		// The wait goes up first, so that even a quick answer finds it to take down.
		wait = new DialogScreen(null, null, this);
		canvas.push(wait);
		if (screenId == 201)
			getConnection().send(Messages.requestQuests());
		else if (screenId == 202)
			getConnection().send(Messages.requestQuest(questId));
		else
			getConnection().send(Messages.abandonQuest(questId));
	}

	public final void handleMessage(PropertyTable msg) {
		canvas.removeScreen(wait, true);
		switch (msg.getInt(1)) {
		case 501:
			showList(msg.getIntArray(237), msg.getStringArray(169));
			break;
		case 503:
			box = new MessageBox(loadRect(new int[] { canvas.getHeight() / 2 - 120, 180, 120 }), true, false);
			box.setText(msg.getString(4) + "\n" + msg.getString(96));
			addWidget(box);
			list = new ListBox(loadRect(new int[] { canvas.getHeight() / 2 + 10, 120, 80 }), null, 20);
			list.addItem(1, "返回");
			list.addItem(2, "放弃任务");
			showWidget(list);
			break;
		case 505:
			showText(questName + "\n" + msg.getString(96));
			break;
		}
	}

	private void showList(int[] ids, String[] names) {
		if (list != null)
			removeComponent(list);
		if (box != null)
			removeComponent(box);
		list = null;
		box = null;
		if (ids == null || ids.length == 0) {
			showText("任务列表\n当前没有任务。");
			return;
		}
		list = new ListBox(loadRect(180, 200), null, 10);
		for (int i = 0; i < ids.length; i++)
			list.addItem(ids[i], names[i]);
		showWidget(list);
	}

	private void showText(String text) {
		box = new MessageBox(loadRect(180, 120), true, true);
		box.commandCode = 30;
		box.setText(text);
		showWidget(box);
	}

	public final void handleEvent(Event e) {
		if (e.id == -100 || e.id == 30) {
			close();
		} else if (e.id == 11) {
			// A quest chosen from the list.
			canvas.clearKeys();
			canvas.push(new QuestScreen(202, list.getSelectedId(), list.getSelectedText()));
		} else if (e.id == 21) {
			canvas.clearKeys();
			if (list.getSelectedId() == 2)
				canvas.push(new QuestScreen(203, questId, questName));
			else
				close();
		}
	}

	/** Closes this screen; a quest given up closes its text too, and the list asks again. */
	private void close() {
		canvas.clearKeys();
		canvas.removeScreen(this, true);
		if (screenId == 203 && box != null) {
			BaseScreen textScreen = canvas.getObject(202);
			canvas.removeScreen(textScreen, true);
			QuestScreen quests = (QuestScreen) canvas.getObject(201);
			if (quests != null)
				quests.request();
		}
	}
}
