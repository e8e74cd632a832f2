/*
 * Runs a voice chat with a named peer, either as the caller (screenId 900) or as the callee
 * answering a request (screenId 902). enter builds a prompt and a two-choice menu. handleEvent
 * turns those choices into a request, an accept or a refusal sent to the server, pushing a wait
 * dialog while an answer is due. handleMessage removes that dialog and reacts to server commands
 * 611, 612 and 613, with 611 also dialling the number the server supplies. Events 50, 41 and key 6
 * run an end-chat question over the last shown reply. pendingCancel links the send paths to
 * onLeave, which cancels an unanswered request.
 */
package unnamed;

public final class VoiceChatScreen extends BaseScreen {
	private DialogScreen waitDialog = null;
	private MessageBox promptBox = null, reply = null, confirmBox = null;
	private ListBox confirmMenu = null, choiceMenu = null;
	private Rect cardBox = null;
	/**
	 * phoneNumber holds the text of the last 611 reply, which is shown again when the end-chat
	 * question is dismissed.
	 */
	private String peerName = "", phoneNumber = "";
	/** Set while a request or an accept sent waits for its answer: leaving then cancels it. */
	private boolean pendingCancel = false;

	public VoiceChatScreen(String peerName, int screenId) {
		super(screenId);
		this.peerName = peerName;
	}

	public final void enter() {
		this.cardBox = loadRect(Layouts.layout128);
		this.promptBox = new MessageBox(loadRect(Layouts.layout125), true,
				true);

		if (screenId == 900) {
			this.waitDialog = new DialogScreen(new StringBuffer().append("等待")
					.append(this.peerName).append("接受语音聊天，请稍候。。。").toString(),
					"取消", this);
			this.choiceMenu = new ListBox(loadRect(Layouts.layout126),
					Layouts.layout127, 10);
			this.promptBox.setText("资费5分钟2元，要语音聊天么？");
			this.choiceMenu.addItem(1, "语音");
			this.choiceMenu.addItem(2, "取消");
		} else if (screenId == 902) {
			try {
				// close every scene stacked above the one in slot 3
				int sceneDepth = ((BaseScreen) canvas.getObject(3)).stackIndex;
				// Removes from the top of the stack down, so the indexes still to be visited stay
				// valid; empty slots and this screen are kept.
				for (int i = canvas.screenCount() - 1; i >= sceneDepth + 1; i--) {
					if (canvas.screenAt(i) == null
							|| canvas.screenAt(i) == this) {
						continue;
					}
					canvas.removeScreenAt(i, false);
				}

				System.gc();
				Thread.yield();
			} catch (Exception e) {
			}
			this.waitDialog = new DialogScreen("正在准备语音聊天，请稍候。。。", "取消", this);
			this.choiceMenu = new ListBox(loadRect(Layouts.layout126),
					Layouts.layout127, 30);
			this.promptBox.setText(this.peerName
					+ "要求语聊，2元5分钟");
			this.choiceMenu.addItem(1, "接受");
			this.choiceMenu.addItem(2, "拒绝");
		}

		addWidget(this.promptBox);
		showWidget(this.choiceMenu);
	}

	public final void handleEvent(Event event) {
		if (event.id == 11) {
			switch (this.choiceMenu.getSelectedId()) {
			case 1:
				canvas.push(this.waitDialog);
				getConnection().send(Messages.requestVoice(this.peerName));
				this.pendingCancel = true;
				break;
			case 2:
				canvas.removeScreen(this, true);
			}
			return;
		}
		if (event.id == 20) {
			this.pendingCancel = false;
			canvas.removeScreen(this, true);
			return;
		}
		if (event.id == 31) {
			switch (this.choiceMenu.getSelectedId()) {
			case 2:
				// A refusal sends result 1 and leaves without setting pendingCancel, so onLeave
				// sends nothing more.
				getConnection().send(Messages.voiceResult(this.peerName, 1));
				canvas.removeScreen(this, true);
				break;
			case 1:
				canvas.push(this.waitDialog);
				getConnection().send(Messages.acceptVoice(this.peerName));
				this.pendingCancel = true;
			}
			return;
		}
		if (event.id == -100) {
			// Sends result 2 itself and clears the flag, so onLeave does not send it a second
			// time.
			getConnection().send(Messages.voiceResult(this.peerName, 2));
			this.pendingCancel = false;
			return;
		}
		if (event.id == 41) {
			switch (this.confirmMenu.getSelectedId()) {
			case 1:
				// Confirming the end sends result 1 and clears the flag before leaving.
				getConnection().send(Messages.voiceResult(this.peerName, 1));
				this.pendingCancel = false;
				canvas.removeScreen(this, true);
				break;
			case 2:
				removeComponent(this.confirmMenu);
				removeComponent(this.confirmBox);
				// Declining shows the stored reply text again, with command 50, so choosing it
				// asks the question once more.
				this.reply = new MessageBox(this.cardBox, true, true);
				this.reply.commandCode = 50;
				this.reply.setText(this.phoneNumber);
				showWidget(this.reply);
			}
			return;
		}
		if (event.id == 50) {
			this.confirmBox = new MessageBox(loadRect(Layouts.layout125), true,
					true);
			this.confirmBox.setText("结束聊天么?");
			this.confirmMenu = new ListBox(loadRect(Layouts.layout126),
					Layouts.layout127, 40);
			this.confirmMenu.addItem(1, "是");
			this.confirmMenu.addItem(2, "否");
			removeComponent(this.reply);
			addWidget(this.confirmBox);
			showWidget(this.confirmMenu);
			return;
		}
	}

	public final boolean handleKeys(boolean[] keys) {
		// Key 6 on the end-chat question works like choosing 否.
		if ((keys[6] != false)
				&& (this.focused == this.confirmMenu)) {
			if (this.confirmMenu != null) {
				removeComponent(this.confirmMenu);
				removeComponent(this.confirmBox);
			}
			this.reply = new MessageBox(this.cardBox, true, true);
			this.reply.commandCode = 50;
			this.reply.setText(this.phoneNumber);
			showWidget(this.reply);
			return true;
		}
		return super.handleKeys(keys);
	}

	public final void handleMessage(PropertyTable message) {
		if (this.waitDialog != null) {
			canvas.removeScreen(this.waitDialog, true);
		}

		int cmd = message.getInt(1);
		// 612 and 613 end the call: leaving afterwards cancels nothing.
		if (cmd == 612 || cmd == 613)
			this.pendingCancel = false;

		if (this.screenId == 900) {
			if (cmd == 612) {
				String text = message.getString(227);
				
				this.reply = new MessageBox(this.cardBox, true, true);
				this.reply.commandCode = 20;
				this.reply.setText(text);
			}

		}
		if (cmd == 613) {
			String text = message.getString(227);
			this.reply = new MessageBox(this.cardBox, true, true);
			this.reply.commandCode = 20;
			this.reply.setText(text);
			showWidget(this.reply);
			return;
		}
		if (cmd == 611)
		{
			String number = message.getString(229);
			String text = message.getString(227);
			this.reply = new MessageBox(this.cardBox, true, true);
			this.reply.commandCode = 50;
			this.reply.setText(text);
			showWidget(this.reply);
			// The displayed text, not the number, is kept for redisplay.
			this.phoneNumber = text;
			try
			{
				// dial the number supplied by the server
				canvas.midlet.platformRequest("tel:" + number);
				Thread.sleep(500L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (cmd == 612) {
			String text = message.getString(227);
			this.reply = new MessageBox(this.cardBox, true, true);
			this.reply.commandCode = 20;
			this.reply.setText(text);
			showWidget(this.reply);
			return;
		}
	}

	public final void onLeave() {
		// Sends result 2 only while a request or an accept is still waiting for its answer.
		if (this.pendingCancel == true)
			getConnection().send(Messages.voiceResult(this.peerName, 2));
	}
}
