package unnamed;

/**
 * Shows one message, chosen by screenId. Screen 910 shows the oldest queued game message; 1000,
 * 1001 and 1002 show the newest unread message of one type.
 */
public final class IntroScreen extends BaseScreen {

	private Message currentMessage = null;
	private boolean exitRequested = false;
	
	public IntroScreen(int screenId) {
		super(screenId);
	}

	@Override
	public final void update() {
		MessageBox dialog;

		// Screen 910 pops one game message per screen and closes itself once the list is empty.
		// leaveScreen opens a new 910 screen while messages remain.
		if (screenId == 910) {
			if (this.getGame().getMessages().size() > 0) {
				String s = (String) this.getGame().getMessages().elementAt(0);
				this.getGame().getMessages().removeElementAt(0);

				dialog = new MessageBox(getRect(Layouts.layout26), true, true);
				dialog.setText(s);
				dialog.timeout = 40;
				showDialog(dialog);
			} else {
				this.canvas.closeScreen(this);
			}

			return;
		}

		/** Figure out the latest message. */
		int accountId = 0;
		int count = MessageQueue.getInstance().size();
		
		// Walks from the end of the queue, so the first match is the latest message.
		for (int i = count - 1; i >= 0; i--) {
			currentMessage = MessageQueue.getInstance().get(i);

			// This depends only on screenId. Any other id leaves accountId at 0.
			switch (screenId) {
				case 1000:
					accountId = 1;
					break;

				case 1001:
					accountId = 3;
					break;

				case 1002:
					accountId = 4;
					break;
			}
			
			if (currentMessage == null
					|| currentMessage.type != accountId
					|| currentMessage.read)
				continue;

			// The queued entry is replaced by whatever acquire returns for its id.
			currentMessage = MessageQueue.getInstance()
					.acquire(currentMessage.id);
			break;
		}
		/** Cannot find any message */
		if (currentMessage == null) {
			currentMessage = new Message();
			currentMessage.sender = "系统";
			currentMessage.text = "欢迎进入三界传说!";
		}

		/** Interpret the latest message. */
		switch (screenId) {
			case 1000:
				/* sender */
				dialog = new MessageBox(getRect(Layouts.layout18), true, false,
						Layouts.layout19);
				dialog.setText("发件人："
						+ currentMessage.sender);
				addDialog(dialog);

				dialog = new MessageBox(getRect(Layouts.layout20[0],
						Layouts.layout20[1], Layouts.layout20[2]), true, true);
				dialog.setText(currentMessage.text);
				dialog.timeout = 20;
				showDialog(dialog);
				break;

			case 1001:
				// Screen 1001 clears its pending messages before showing the text.
				getMessages().clear();

				MessageBox msgDlg = new MessageBox(getRect(180, 220), true,
						true);
				msgDlg.setText(currentMessage.text);
				msgDlg.timeout = 10;

				showDialog(msgDlg);
				break;

			case 1002:
				msgDlg = new MessageBox(getRect(180, 220), true, true);
				msgDlg.setText(currentMessage.text);
				msgDlg.timeout = 30;

				showDialog(msgDlg);
				break;
		}
	}

	public final void handleEvent(Event event) {
		try {
			MessageBox dialog;

			switch (event.id) {
				case 10:
					// Set before switching screens so that leaveScreen does not open a second
					// GameMainScreen for screen 1001.
					exitRequested = true;
					this.canvas.setScreen(new GameMainScreen());
					break;

				case 20:
					this.canvas.removeScreen(this, true);
					break;

				case 30:
					try {
						Storage.save(("K3V+" + GameConfig.userName + "+" + GameConfig.password).getBytes("UTF-8"),
								currentMessage.keyBytes, currentMessage.ivBytes);
					} catch (Exception e) {}
					
					// The message leaves the queue even when the save throws, because that
					// exception is swallowed.
					MessageQueue.getInstance().remove(currentMessage);
					this.canvas.removeScreen(this, true);
					break;

				case 40:
				case 43:
					closeDialog((MessageBox) event.data);

					dialog = new MessageBox(getRect(Layouts.layout47), true,
							false, Layouts.layout48);

					ListBox list = new ListBox(getRect(Layouts.layout27),
							Layouts.layout28, 1, 50);

					dialog.setText("您现在要注册么?");
					list.addItem(1, "注册");
					list.addItem(2, "取消");
					addDialog(dialog);
					showDialog(list);
					break;

				case 51:
					int item = ((ListBox) event.data).getSelectedId();

					/* revert to initial state */
					if (item == 1) {
						GameMainScreen.launchCount = 0;
						GameConfig.userName = "";
						GameConfig.password = "";

						this.getMessages().clear();
						this.canvas.setScreen(new GameMainScreen(true));
					} else {
						this.canvas.removeScreen(this, true);
					}
					break;

				case 53:
					this.canvas.removeScreen(this, true);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Screen 910 chains itself here until the game message list is drained.
	 */
	public final void leaveScreen() {
		if (screenId == 1001 && !exitRequested) {
			this.canvas.setScreen(new GameMainScreen());
		} else if (screenId == 910
				&& this.getGame().getMessages().size() > 0) {
			this.canvas.pushScreen(new IntroScreen(910));
		}
	}
	
	/**
	 * Screen 910 always keeps focus while it shows its messages.
	 */
	public final boolean canSwitchFocus(boolean[] keysHeld) {
		if (screenId == 910) {
			return false;
		} else {
			return super.canSwitchFocus(keysHeld);
		}
	}
}
