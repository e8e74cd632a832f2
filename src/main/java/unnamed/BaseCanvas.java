package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game canvas's base: the stack of screens, the frame loop that runs the active screen and
 * paints them all, and the key slots. Slots: 0 up, 1 down, 2 left, 3 right, 4 fire, 5 the left
 * soft key, 6 the right soft key, 7 '*', 8 '#', 9 clear, 10 any other key.
 */
public abstract class BaseCanvas extends Canvas implements Runnable {
	private static GameContext current = null;

	public MIDlet midlet;
	public boolean[] keyStates = new boolean[11];
	public Point pointer = null;
	public BaseScreen currentScene = null;
	public EntityManager scripts = new EntityManager();
	private final Vector screens = new Vector();
	private boolean alive = true;
	private int frameTime = 66;
	/**
	 * Held while a key or a tap is handled (BaseScreen), while a packet is (GameContext), while a
	 * screen is pushed and while the active screen runs its frame, so these take turns: a screen
	 * that sends a request and then pushes its wait dialog has done both before the reply comes to
	 * close it, and no frame runs on a pushed screen before its enter hook has.
	 */
	public static final Object turn = new Object();

	public BaseCanvas(boolean debug, boolean fullScreen, MIDlet midlet) {
		this.midlet = midlet;
		current = (GameContext) this;
		setFullScreenMode(!debug);
		GameConfig.screenWidth = getWidth();
		GameConfig.screenHeight = getHeight();
	}

	/** The canvas; it exists before SanJie.screenManager is set. */
	public static GameContext current() {
		return current;
	}

	public abstract BaseScreen createScene();

	public final void setFrameRate(int fps) {
		frameTime = 1000 / fps;
	}

	public void run() {
		while (alive) {
			long start = System.currentTimeMillis();
			BaseScreen s = currentScene;
			if (s != null)
				s.frameCounter++;
			repaint();
			serviceRepaints();
			long rest = frameTime - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 5 ? rest : 5);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Paints every screen from the bottom up; the active one first runs its frame.
	 */
	protected void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		g.setClip(0, 0, w, h);
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		for (int i = 0; i < screens.size(); i++) {
			BaseScreen s = (BaseScreen) screens.elementAt(i);
			if (s == null)
				continue;
			try {
				g.setClip(0, 0, w, h);
				synchronized (turn) {
					if (s == currentScene)
						s.onKeys(keyStates, g);
				}
				if (s.stackIndex < 0)
					continue;
				g.setClip(0, 0, w, h);
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				s.paint(keyStates, g);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** True when there is a current scene. */
	public boolean enter() {
		return currentScene != null;
	}

	public final void refreshDisplay() {
		repaint();
	}

	/** Puts the screen on top of the stack, makes it active and runs its enter hook. */
	public final void push(BaseScreen s) {
		synchronized (turn) {
			s.canvas = (GameContext) this;
			s.stackIndex = screens.size();
			screens.addElement(s);
			setActiveScreen(s);
			s.enter();
		}
	}

	/** Removes every screen, running each one's leave hook, then pushes s. */
	public final void setScreen(BaseScreen s) {
		for (int i = screens.size() - 1; i >= 0; i--)
			removeScreenAt(i, false);
		screens.removeAllElements();
		push(s);
	}

	/**
	 * Takes the screen off the stack. Its slot is left empty, so the indexes of the others stay as
	 * they are; empty slots at the top are dropped. When it was the active screen, the topmost
	 * remaining one becomes active; reactivate also runs the canvas's enter step for it.
	 */
	public final void removeScreen(BaseScreen s, boolean reactivate) {
		if (s == null || s.stackIndex < 0 || s.stackIndex >= screens.size() || screens.elementAt(s.stackIndex) != s)
			return;
		screens.setElementAt(null, s.stackIndex);
		while (screens.size() > 0 && screens.lastElement() == null)
			screens.removeElementAt(screens.size() - 1);
		s.stackIndex = -1;
		s.onLeave();
		if (currentScene == s) {
			currentScene = null;
			BaseScreen top = null;
			for (int i = screens.size() - 1; i >= 0 && top == null; i--)
				top = (BaseScreen) screens.elementAt(i);
			if (reactivate && top != null)
				setActiveScreen(top);
			else
				currentScene = top;
		}
	}

	public final void removeScreenAt(int index, boolean reactivate) {
		removeScreen(screenAt(index), reactivate);
	}

	public final BaseScreen screenAt(int index) {
		if (index < 0 || index >= screens.size())
			return null;
		return (BaseScreen) screens.elementAt(index);
	}

	public final int screenCount() {
		return screens.size();
	}

	/** The topmost screen with this id, or null. */
	public final BaseScreen getObject(int screenId) {
		for (int i = screens.size() - 1; i >= 0; i--) {
			BaseScreen s = (BaseScreen) screens.elementAt(i);
			if (s != null && s.screenId == screenId)
				return s;
		}
		return null;
	}

	public final void setActiveScreen(BaseScreen s) {
		currentScene = s;
		enter();
	}

	public final void clearKeys() {
		for (int i = 0; i < keyStates.length; i++)
			keyStates[i] = false;
	}

	/**
	 * Forgets the keys held, then repaints. Screens that read the key states every frame call it
	 * once a key is handled, so the next frames do not take the same press again; the pause and
	 * the resume call it too.
	 */
	public final void refresh() {
		clearKeys();
		repaint();
	}

	/** Leaves a native Form: clears its marker (GameConfig.suspendedInput) and shows the canvas. */
	public final void goBack(boolean shown) {
		GameConfig.suspendedInput = 0;
		setShown(shown);
	}

	/** Shows the canvas again, after a native Form. */
	public final void setShown(boolean shown) {
		clearKeys();
		if (shown)
			Display.getDisplay(midlet).setCurrent(this);
	}

	/**
	 * Stops the frame loop, takes every screen off the stack, running each one's leave hook (the
	 * world screen's saves the hero's cell), and closes the connection, as the MIDlet ends.
	 */
	public final void shutdown() {
		alive = false;
		synchronized (turn) {
			for (int i = screens.size() - 1; i >= 0; i--)
				removeScreenAt(i, false);
		}
		SocketConnection2 connection = ((GameContext) this).getConnection();
		if (connection != null)
			connection.close();
	}

	/**
	 * Soft keys and the other non-game keys have game actions of their own here: -1 the left
	 * soft key, -2 the right one, -3 '*', -4 '#', -5 clear, -6 any other key.
	 */
	public int getGameAction(int keyCode) {
		switch (keyCode) {
		case -6:
		case -21:
			return -1;
		case -7:
		case -22:
			return -2;
		case KEY_STAR:
			return -3;
		case KEY_POUND:
			return -4;
		case -8:
			return -5;
		}
		int action = 0;
		try {
			action = super.getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
		}
		return action != 0 ? action : -6;
	}

	private int slotOf(int keyCode) {
		switch (getGameAction(keyCode)) {
		case UP:
			return 0;
		case DOWN:
			return 1;
		case LEFT:
			return 2;
		case RIGHT:
			return 3;
		case FIRE:
			return 4;
		case -1:
			return 5;
		case -2:
			return 6;
		case -3:
			return 7;
		case -4:
			return 8;
		case -5:
			return 9;
		}
		return 10;
	}

	public void keyPressed(int keyCode) {
		keyStates[slotOf(keyCode)] = true;
	}

	public void keyReleased(int keyCode) {
		keyStates[slotOf(keyCode)] = false;
	}

	public void pointerPressed(int x, int y) {
		if (pointer == null)
			pointer = new Point();
		pointer.set(x, y);
	}

	public void pointerReleased(int x, int y) {
		if (pointer != null)
			pointer.set(x, y);
	}

	public void pointerDragged(int x, int y) {
		if (pointer != null)
			pointer.set(x, y);
	}
}
