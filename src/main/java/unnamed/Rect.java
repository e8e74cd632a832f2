package unnamed;

/**
 * A rectangle: position and size.
 */
public class Rect {
	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int height = 0;

	public Rect() {
	}

	public Rect(int x, int y, int width, int height) {
		set(x, y, width, height);
	}

	public final void set(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Edges on the left and top count as inside, the right and bottom edges do not.
	 */
	public final boolean contains(int px, int py) {
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	public final boolean contains(Point p) {
		return p != null && contains(p.x, p.y);
	}
}
