/*
 * Shows one message dialog chosen by the screen id and reacts to the events those dialogs and
 * lists raise. Id 910 shows the next queued session entry, one per instance; ids 1000 to 1002 show
 * the newest matching message from MessageQueue, or a built-in greeting when none matches.
 * handleEvent switches on event ids that include the command codes set in enter, and it saves,
 * removes, asks about registration or switches screens. onLeave carries these flows on by opening
 * the main screen or pushing another 910 screen.
 */
package unnamed;

public final class IntroScreen extends BaseScreen {

	private Message currentMessage = null;
	/**
	 * Set only by event 10, so onLeave can tell a deliberate exit from screen 1001 apart from any
	 * other way of leaving.
	 */
	private boolean exitRequested = false;
	
	public IntroScreen(int screenId) {
		super(screenId);
	}

	@Override
	public final void enter() {
		MessageBox dialog;

		// Each 910 instance takes and removes entry 0, so the next instance shows the next entry;
		// with no entries left the screen removes itself at once.
		if (screenId == 910) {
			if (this.getSession().getEntries().size() > 0) {
				String s = (String) this.getSession().getEntries().elementAt(0);
				this.getSession().getEntries().removeElementAt(0);

				dialog = new MessageBox(loadRect(Layouts.layout26), true, true);
				dialog.setText(s);
				dialog.commandCode = 40;
				showWidget(dialog);
			} else {
				this.canvas.removeScreen(this, true);
			}

			return;
		}

		/** Figure out the latest message. */
		int accountId = 0;
		int count = MessageQueue.getInstance().size();
		
		// Walks the queue from the newest index down and stops at the first match; ids 1000, 1001
		// and 1002 map to counts 1, 3 and 4, and any other id keeps 0.
		for (int i = count - 1; i >= 0; i--) {
			currentMessage = MessageQueue.getInstance().get(i);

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
					|| currentMessage.count != accountId
					|| currentMessage.locked) {
				// Reset so that if no entry qualifies, the loop ends with null and the default
				// message below is used.
				currentMessage = null;
				continue;
			}

			// The match is fetched again through acquire by its time; a null result also falls
			// through to the default.
			currentMessage = MessageQueue.getInstance()
					.acquire(currentMessage.time);
			break;
		}
		/** Cannot find any message */
		if (currentMessage == null) {
			// Guarantees a non-null message, so the cases below and the event handlers can read
			// its fields.
			currentMessage = new Message();
			currentMessage.label = "系统";
			currentMessage.text = "欢迎进入三界传说!";
		}

		/** Interpret the latest message. */
		switch (screenId) {
			case 1000:
				/* sender */
				dialog = new MessageBox(loadRect(Layouts.layout18), true, false,
						Layouts.layout19);
				dialog.setText("发件人："
						+ currentMessage.label);
				addWidget(dialog);

				dialog = new MessageBox(loadRect(Layouts.layout20), true, true);
				dialog.setText(currentMessage.text);
				dialog.commandCode = 20;
				showWidget(dialog);
				break;

			case 1001:
				// Screen 1001 empties the whole queue before it shows the chosen text.
				MessageQueue.getInstance().clear();

				MessageBox msgDlg = new MessageBox(loadRect(180, 220), true,
						true);
				msgDlg.setText(currentMessage.text);
				msgDlg.commandCode = 10;

				showWidget(msgDlg);
				break;

			case 1002:
				msgDlg = new MessageBox(loadRect(180, 220), true, true);
				msgDlg.setText(currentMessage.text);
				msgDlg.commandCode = 30;

				showWidget(msgDlg);
				break;
		}
	}

	public final void handleEvent(Event event) {
		try {
			MessageBox dialog;

			switch (event.id) {
				case 10:
					exitRequested = true;
					this.canvas.setScreen(new GameMainScreen());
					break;

				case 20:
					this.canvas.removeScreen(this, true);
					break;

				case 30:
					try {
						// Event 30 stores the bytes under the message's owner and total; any
						// failure is ignored, so the message is still removed and the screen still
						// closes.
						Storage.save(("K3V+" + GameConfig.userName + "+" + GameConfig.password).getBytes("UTF-8"),
								currentMessage.owner, currentMessage.total);
					} catch (Exception e) {}
					
					MessageQueue.getInstance().remove(currentMessage);
					this.canvas.removeScreen(this, true);
					break;

				case 40:
				case 43:
					// Replaces the dialog that raised the event with a question and a two-item
					// list whose choice comes back as event 51.
					removeComponent((MessageBox) event.data);

					dialog = new MessageBox(loadRect(Layouts.layout47), true,
							false, Layouts.layout48);

					ListBox list = new ListBox(loadRect(Layouts.layout27),
							Layouts.layout28, 1, 50);

					dialog.setText("您现在要注册么?");
					list.addItem(1, "注册");
					list.addItem(2, "取消");
					addWidget(dialog);
					showWidget(list);
					break;

				case 51:
					int item = ((ListBox) event.data).getSelectedId();

					/* revert to initial state */
					if (item == 1) {
						// Choice 1 clears the launch count, stored credentials and queue before
						// opening a fresh main screen; any other choice just closes this screen.
						GameMainScreen.launchCount = 0;
						GameConfig.userName = "";
						GameConfig.password = "";

						MessageQueue.getInstance().clear();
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

	public final void onLeave() {
		// Leaving 1001 without event 10 still leads to the main screen, and a 910 screen pushes a
		// successor while entries remain, so all entries are shown in turn.
		if (screenId == 1001 && !exitRequested) {
			this.canvas.setScreen(new GameMainScreen());
		} else if (screenId == 910
				&& this.getSession().getEntries().size() > 0) {
			this.canvas.push(new IntroScreen(910));
		}
	}
	
	public final boolean canSwitchFocus(boolean[] keysHeld) {
		if (screenId == 910) {
			return false;
		} else {
			return super.canSwitchFocus(keysHeld);
		}
	}
}
