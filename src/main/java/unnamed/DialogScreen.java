package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The modal wait screen: a box with a text, the turning wait sign and, when a button label is
 * given, a button that cancels the wait. Cancelling takes it off the stack and sends event -100
 * to its owner. Built with an id alone it is screen 206, the game menu: back to the game, or
 * leave it.
 */
public final class DialogScreen extends BaseScreen {
	public boolean dismissable = true;
	private String text = null;
	private String buttonLabel = null;
	private BaseScreen owner = null;
	private WaitSpinner spinner = null;
	private TextButton button = null;
	private ListBox menu = null;
	private Rect box = null;

	public DialogScreen(String text, String buttonLabel, BaseScreen owner) {
		super(205);
		this.text = text;
		this.buttonLabel = buttonLabel;
		this.owner = owner;
	}

	public DialogScreen(int screenId) {
		super(screenId);
	}

	public final void enter() {
		if (owner == null) {
			menu = new ListBox(loadRect(120, 80), null, 10);
			menu.addItem(1, "返回游戏");
			menu.addItem(2, "退出游戏");
			showWidget(menu);
			return;
		}
		box = loadRect(180, buttonLabel != null ? 90 : 70);
		spinner = new WaitSpinner();
		spinner.x = box.x + (box.width - 96 - spinner.width) / 2;
		spinner.y = box.y + 44 - spinner.height / 2;
		if (buttonLabel != null) {
			button = new TextButton(new Rect(0, box.y + box.height - 24, 0, 0), buttonLabel, 20);
			button.measure();
			button.x = button.layout.x = box.x + (box.width - button.width) / 2;
			showWidget(button);
		}
	}

	public final void handleEvent(Event e) {
		if (e.id == 11 && menu.getSelectedId() == 2) {
			getSession().exit(true);
		} else if (e.id == 11 || e.id == 13) {
			canvas.clearKeys();
			canvas.removeScreen(this, true);
		} else if (e.id == 21) {
			cancel();
		}
	}

	public final boolean handleKeys(boolean[] keys) {
		if (keys[6]) {
			canvas.clearKeys();
			if (owner == null)
				canvas.removeScreen(this, true);
			else
				cancel();
			return true;
		}
		return false;
	}

	/** Closes the wait and tells the owner, unless it may not be dismissed. */
	private void cancel() {
		if (!dismissable)
			return;
		canvas.removeScreen(this, true);
		owner.handleEvent(new Event(-100, 0, this));
	}

	public final void paint(Graphics g) {
		Rect box = this.box;
		WaitSpinner spinner = this.spinner;
		if (box != null && spinner != null) {
			RenderUtil.drawFramedBox(g, box);
			g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
			spinner.drawFrame(g);
			g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
			if (text != null) {
				// Wrapped to the box a character at a time, as MessageBox wraps its text.
				Font f = Font.getDefaultFont();
				g.setColor(0xFFFFFF);
				g.setFont(f);
				int y = box.y + 6;
				for (int from = 0, to = 1; to <= text.length(); to++) {
					if (to == text.length() || f.stringWidth(text.substring(from, to + 1)) > box.width - 12) {
						g.drawString(text.substring(from, to), box.x + box.width / 2, y, Graphics.HCENTER | Graphics.TOP);
						from = to;
						y += f.getHeight();
					}
				}
			}
		}
		super.paint(g);
	}

	/** Drops what the screen holds. */
	public final void release() {
		spinner = null;
		button = null;
		menu = null;
	}
}
