/*
 * Shows a message box, or a message with a two-choice list, as a modal screen that closes on a
 * command, a list choice or key 6. Each constructor picks a screen id (5, 11 or 12), and enter
 * builds the widgets for that id. With sequenceEnabled, direction key presses are kept in a
 * sliding window and compared against two eight-press patterns.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PromptScreen extends BaseScreen {
	private ChatScreen world = null;
	private String message = null;
	/**
	 * 1 labels the list yes/no; any other value gives confirm/cancel.
	 */
	private int mode = 1;
	/**
	 * When set, the list answer is written to a slot in GameConfig.tempVars.
	 */
	private String tempKey = null;
	private String title;
	private Rect form = null;
	private Vector sequence = null;
	/**
	 * Each pattern acts at most once per screen.
	 */
	private boolean comboDone = false;
	private boolean clearDone = false;
	private boolean sequenceEnabled = false;

	// Key sequence that inserts GameConfig.buildInfo into the message
	private int[] pattern = { 0, 0, 1, 1, 2, 2, 3, 3 };
	// Key sequence that clears the saved login and last position
	private int[] reversePattern = { 3, 2, 1, 0, 3, 2, 1, 0 };

	public PromptScreen(ChatScreen world, String title, String message) {
		super(5);
		this.world = world;
		this.message = message;
		this.title = title;
	}

	public PromptScreen(Rect form, String message) {
		super(12);
		this.form = form;
		this.message = message;
	}

	public PromptScreen(Rect form, String message, boolean sequenceEnabled) {
		this(form, message);
		this.sequenceEnabled = sequenceEnabled;
	}

	public PromptScreen(ChatScreen world, String message, String tempKey,
			int mode) {
		super(11);
		this.mode = mode;
		this.world = world;
		this.message = message;
		this.tempKey = tempKey;
	}

	public final void onKeys(boolean[] state, Graphics g) {
		if (sequenceEnabled
				&& (state[0] || state[1]
						|| state[3] || state[2])) {
			// The window keeps the last 8 presses, so a ninth press drops the oldest; the
			// build-info pattern is checked first, and reversePattern only when it misses or has
			// already run.
			boolean match = false;
			if (sequence == null) {
				sequence = new Vector();
			}

			if (state[0]) {
				sequence.addElement(new Integer(0));
			} else if (state[1]) {
				sequence.addElement(new Integer(1));
			} else if (state[3]) {
				sequence.addElement(new Integer(3));
			} else if (state[2]) {
				sequence.addElement(new Integer(2));
			}

			// Only the most recent key presses are compared
			if (sequence.size() > pattern.length) {
				sequence.removeElementAt(0);
			}

			// Keys are cleared on every recorded press, whether or not a pattern matches.
			canvas.clearKeys();

			if (sequence.size() == pattern.length) {
				match = true;
				for (int i = 0; i < sequence.size(); i++) {
					if (((Integer) sequence.elementAt(i)).intValue() != pattern[i]) {
						match = false;
						break;
					}
				}

				if (match && !comboDone) {
					comboDone = true;
					// The build info goes just before the first line break, with the rest of the
					// message after it.
					int pos = message.indexOf("\n");
					message = message.substring(0, pos) + GameConfig.buildInfo
							+ message.substring(pos);

					((MessageBox) focused).setText(message);
					return;
				} else {
					match = true;
					for (int i = 0; i < sequence.size(); i++) {
						if (((Integer) sequence.elementAt(i)).intValue() != reversePattern[i]) {
							match = false;
							break;
						}
					}

					if (match && !clearDone) {
						clearDone = true;
						// The saved login fields are emptied and the last map and position set to
						// -1; the box turns reddish afterwards.
						getRms().writeString("RmsUserName", "");
						getRms().writeString("RmsPassword", "");
						getRms().writeInt("RmsSaveInfo", 0);
						getRms().writeInt("RmsLastMapID", -1);
						getRms().writeInt("RmsLastCol", -1);
						getRms().writeInt("RmsLastMapRow", -1);

						((MessageBox) focused).setColor(255, 150, 150);
					}
				}
			}
		}

		super.onKeys(state, g);
	}

	public final void enter() {
		// Id 5 shows the title, a colon and the message in one box.
		if (screenId == 5) {
			MessageBox mb = new MessageBox(loadRect(new int[] {GameConfig.screenHeight - 100,
					GameConfig.screenWidth - 2, 99}), true, true, Layouts.chatBox);
			mb.setScrollMode(0);
			mb.setText(title + ":\n" + message);
			mb.commandCode = 10;

			showWidget(mb);
			world.suspended = false;
		} else if (screenId == 11) {
			MessageBox mb2 = new MessageBox(loadRect(Layouts.promptBox), true, false,
					null);
			mb2.setScrollMode(1);
			mb2.setText(message);
			mb2.commandCode = 10;

			addWidget(mb2);

			// Item ids 1 and 2 are the values handleEvent reads back through getSelectedId.
			ListBox list = new ListBox(loadRect(Layouts.promptList), null,
					20);
			if (mode == 1) {
				list.addItem(1, "是");
				list.addItem(2, "否");
			} else {
				list.addItem(1, "确 认");
				list.addItem(2, "取 消");
			}

			showWidget(list);
		} else if (screenId == 12) {
			// Id 12 receives no ChatScreen, so the canvas supplies the one onLeave resumes.
			world = (ChatScreen) canvas.getObject(3);

			MessageBox mb = new MessageBox(form, true, true, null);
			mb.setText(message);
			mb.commandCode = 10;

			showWidget(mb);
		}
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	/**
	 * Key 6 closes every variant; true reports the keys as handled.
	 */
	public final boolean handleKeys(boolean[] keyStates) {
		if (keyStates[6]) {
			exitRequested = true;
			canvas.clearKeys();
			canvas.removeScreen(this, true);
			return true;
		}

		return false;
	}

	public final void handleEvent(Event e) {
		try {
			if (tempKey != null) {
				int id = 0;
				int[] tempValues = null;
				// Keys named "temp<n>" store the answer in GameConfig.tempValues[n]
				if (world.startsWith(tempKey, "temp")) {
					// The digits after the four-character prefix pick the slot.
					id = Integer.parseInt(tempKey.substring(4));
					tempValues = GameConfig.tempVars;
				}

				// Event 21 stores 1 for item 1 and 0 for any other item; event 23 stores 0; both
				// close the screen.
				if (e.id == 21) {
					if (tempValues != null) {
						if (((ListBox) e.data).getSelectedId() == 1) {
							tempValues[id] = 1;
						} else {
							tempValues[id] = 0;
						}
					}

					canvas.clearKeys();
					canvas.removeScreen(this, true);
				} else if (e.id == 23) {
					if (tempValues != null) {
						tempValues[id] = 0;
					}

					canvas.clearKeys();
					canvas.removeScreen(this, true);
				}
			} else if (e.id == 21
					|| e.id == 23) {
				canvas.clearKeys();
				canvas.removeScreen(this, true);
			}

			// Command 10 from a message box closes the screen whether or not tempKey is set.
			if (e.id == 10) {
				canvas.clearKeys();
				canvas.removeScreen(this, true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void onLeave() {
		// Resumes the chat screen and then sets its suspended flag.
		if (world != null) {
			world.onResume();
			world.suspended = true;
		}
	}
}
