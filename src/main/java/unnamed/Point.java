/*
 * A mutable pair of int coordinates, x and y.
 */
package unnamed;

public class Point {
	public int x = 0;
	public int y = 0;

	/**
	 * Leaves the point at (0, 0).
	 */
	public Point() {
	}

	public Point(int x, int y) {
		set(x, y);
	}

	public final void set(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
