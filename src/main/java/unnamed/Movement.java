package unnamed;

import java.util.Hashtable;

/**
 * The walk of one map sprite (its anim): the cell it stands on, the slide from the cell it left
 * to that cell, its facing and the frame sequence of each facing and state.
 * <p>
 * MapSprite.setTile sets the new cell at once (setPosition) and starts the slide (startSlide, which
 * calls the sprite's onExit). advance, run every tick through the sprite's update, moves the
 * sprite towards the pixel position of its cell at speed pixels a second; on reaching it the slide
 * ends and the sprite's onEnter is called. moveTo(x, y) leaves a target for the sprite's update,
 * which then cuts a slide short; (-1, -1) just stops the walk.
 * <p>
 * Facings: 1 down, 3 left, 5 up, 7 right. States: 1 standing, 2 walking.
 */
public final class Movement {
	/** Ticks a second: the canvas's frame rate. */
	private static final int TICKS_PER_SECOND = 15;

	private MapSprite owner;
	/** The cell {column, row}. */
	public int[] position = new int[] { 0, 0 };
	/** True while a slide is under way; the sprite takes no new step meanwhile. */
	public boolean moving = false;
	/** A target {column, row} left by moveTo; the next step clears it. */
	public Object pendingTarget = null;
	/** Ticks counted by advance; the sprite's picture changes every frameDelay ticks. */
	public int frameTick = 0;
	public int frameDelay = 3;
	public int state = 1;
	/** Pixels a second; 0 or less moves in one tick. */
	public int speed = 0;
	public int direction = 1;
	/** Frame sequences (int[]) by facing and state. */
	private Hashtable frames = new Hashtable();

	public Movement(MapSprite owner) {
		this.owner = owner;
	}

	public final void setPosition(int x, int y) {
		position = new int[] { x, y };
	}

	/**
	 * Starts the slide to the cell in position.
	 */
	public final void startSlide() {
		pendingTarget = null;
		moving = true;
		owner.onExit();
	}

	/**
	 * One tick: counts it and moves the sprite one step of its slide.
	 */
	public final void advance() {
		frameTick++;
		if (!moving)
			return;
		Point target = owner.getTileAt(position[0], position[1]);
		if (target != null) {
			int step = speed > 0 ? Math.max(1, speed / TICKS_PER_SECOND) : Integer.MAX_VALUE;
			owner.move(clamp(target.x - owner.getX(), step), clamp(target.y - owner.getY(), step));
			if (owner.getX() != target.x || owner.getY() != target.y)
				return;
		}
		moving = false;
		owner.onEnter();
	}

	private static int clamp(int d, int step) {
		return d > step ? step : (d < -step ? -step : d);
	}

	/**
	 * True while the sprite has not reached its cell.
	 */
	public final boolean isMoving() {
		Point target;
		if (!moving || (target = owner.getTileAt(position[0], position[1])) == null)
			return false;
		return owner.getX() != target.x || owner.getY() != target.y;
	}

	/**
	 * Drops the target and puts the sprite on its cell.
	 */
	public final void resetPath() {
		pendingTarget = null;
		Point p;
		if (owner.map != null && (p = owner.getTileAt(position[0], position[1])) != null)
			owner.setPosition(p.x, p.y);
	}

	/**
	 * Ends the walk: no slide, no target, standing.
	 */
	public final void stop() {
		moving = false;
		pendingTarget = null;
		onEvent(1);
	}

	public final void moveTo(int x, int y) {
		pendingTarget = new int[] { x, y };
	}

	public final void face(int direction) {
		this.direction = direction;
		showFrames();
	}

	/**
	 * The sprite's state changed: 1 it arrived on a cell, 2 it left one.
	 */
	public final void onEvent(int state) {
		this.state = state;
		showFrames();
	}

	public final void addFrames(int direction, int state, int[] sequence) {
		frames.put(new Integer(direction * 100 + state), sequence);
		if (direction == this.direction && state == this.state)
			showFrames();
	}

	private void showFrames() {
		int[] sequence = (int[]) frames.get(new Integer(direction * 100 + state));
		if (sequence == null)
			return;
		// A picture the image does not hold would make setFrameSequence throw.
		for (int i = 0; i < sequence.length; i++) {
			if (sequence[i] < 0 || sequence[i] >= owner.getRawFrameCount())
				return;
		}
		owner.setFrameSequence(sequence);
	}
}
