package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The base of everything a screen draws: a rectangle that can be hidden or disabled.
 */
public class Box extends Rect {
	public boolean visible = true;
	public boolean enabled = true;

	public Box(int width, int height) {
		super(0, 0, width, height);
	}

	public void paint(Graphics g) {
	}
}
