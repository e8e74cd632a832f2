package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A chat room the world screen shows in place of the map (the chat script command; "public" is
 * the shared public room). It lists the lines the server sends (2006, 2008) in their colours; up
 * and down scroll a line, left and right a page, and fire or a tap in the middle leaves the room,
 * which lets the script go on. open asks the server for the room's lines after serial.
 */
public final class ChatRoom {
	/**
	 * The serial of the last line received; the server sends what follows it.
	 */
	public int serial = 0;
	private ChatScreen owner = null;
	private String title = null;
	private String key = null;
	/**
	 * Each line as {text, colour as a String}, oldest first; at most 50 are kept.
	 */
	private Vector lines = new Vector();
	/**
	 * Index of the first line shown.
	 */
	private int top = 0;
	private boolean following = true;

	public ChatRoom(ChatScreen owner, String title, String key) {
		this.owner = owner;
		this.title = title;
		this.key = key;
	}

	/**
	 * Colour codes: 0 white, 1 yellow, 2 red, 3 blue, others green.
	 */
	public static final int colorOf(int code) {
		switch (code) {
		case 0:
			return 0xFFFFFF;
		case 1:
			return 0xF5EE30;
		case 2:
			return 0xFF5050;
		case 3:
			return 0x2CB2FF;
		default:
			return 0x43F27D;
		}
	}

	/**
	 * Shows the newest lines.
	 */
	public final void open() {
		following = true;
		top = Math.max(0, lines.size() - visibleLines());
	}

	/**
	 * Asks the server for the lines after serial.
	 */
	public final void refresh() {
		owner.getConnection().send(Messages.chatRoom(key, serial));
	}

	public final void pause() {
		following = false;
	}

	public final void releaseKey() {
		following = top + visibleLines() >= lines.size();
	}

	/**
	 * Leaves the room: the map shows again and the chat command is done.
	 */
	public final void confirm() {
		owner.onShow();
		owner.onResume();
	}

	public final void onTap() {
		if (scrollDirection() == 0)
			confirm();
	}

	/**
	 * While the pointer is down in the top third 1 (up), in the bottom third 2 (down), else 0.
	 */
	public final int scrollDirection() {
		Point p = owner.canvas.pointer;
		if (p == null)
			return 0;
		int h = owner.canvas.getHeight();
		if (p.y < h / 3)
			return 1;
		if (p.y > h * 2 / 3)
			return 2;
		return 0;
	}

	public final void prevPage() {
		scroll(-visibleLines());
	}

	public final void nextPage() {
		scroll(visibleLines());
	}

	public final void scroll(int step) {
		top += step;
		if (top > lines.size() - visibleLines())
			top = lines.size() - visibleLines();
		if (top < 0)
			top = 0;
		following = top + visibleLines() >= lines.size();
	}

	public final void addMessages(String[] texts) {
		if (texts == null)
			return;
		for (int i = 0; i < texts.length; i++)
			addMessage(texts[i], 0);
	}

	public final void addMessage(String text, int colour) {
		if (text == null)
			return;
		synchronized (lines) {
			lines.addElement(new String[] { text, String.valueOf(colorOf(colour)) });
			if (lines.size() > 50) {
				lines.removeElementAt(0);
				if (top > 0)
					top--;
			}
		}
		if (following)
			top = Math.max(0, lines.size() - visibleLines());
	}

	private int visibleLines() {
		int h = owner.canvas.getHeight() - lineHeight() - 8;
		return Math.max(1, h / lineHeight());
	}

	private int lineHeight() {
		return Font.getDefaultFont().getHeight() + 2;
	}

	public final void paint(Graphics g) {
		int w = owner.canvas.getWidth();
		int h = owner.canvas.getHeight();
		g.setClip(0, 0, w, h);
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		g.setFont(Font.getDefaultFont());
		g.setColor(0xFFBE31);
		g.drawString(title, w / 2, 2, Graphics.HCENTER | Graphics.TOP);
		g.drawLine(0, lineHeight() + 2, w, lineHeight() + 2);
		int y = lineHeight() + 6;
		synchronized (lines) {
			for (int i = top; i < lines.size() && i < top + visibleLines(); i++) {
				String[] line = (String[]) lines.elementAt(i);
				g.setColor(Integer.parseInt(line[1]));
				g.drawString(line[0], 2, y, Graphics.LEFT | Graphics.TOP);
				y += lineHeight();
			}
		}
	}
}
