package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The pointer drawn beside the chosen row: a small arrow that swings left and right. Style 1
 * points down instead of right.
 */
public final class ListCursor {
	private int style = 0;
	private int x = 0;
	private int y = 0;
	private int tick = 0;

	public ListCursor() {
	}

	public ListCursor(int style) {
		this.style = style;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void paint(Graphics g) {
		int swing = (tick++ / 3) % 3;
		g.setColor(0xFFCC00);
		if (style == 1)
			g.fillTriangle(x - 4, y + swing, x + 4, y + swing, x, y + 5 + swing);
		else
			g.fillTriangle(x + swing, y - 4, x + swing, y + 4, x + 5 + swing, y);
	}
}
