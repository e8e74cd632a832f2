package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The base of every screen on the canvas's stack. It holds the screen's widgets and the focused
 * one, passes keys and pointer presses to them, and offers the hooks a screen overrides: enter,
 * onLeave, handleEvent, handleMessage, handleKeys, onKeys and paint.
 */
public class BaseScreen implements InputHandler, EventHandler {
	public int screenId;
	/** The screen's slot on the stack, or -1 while it is not on it. */
	public int stackIndex = -1;
	public GameContext canvas;
	public MenuItems widgets = new MenuItems();
	public Widget focused = null;
	public long frameCounter = 0;
	public boolean exitRequested = false;
	public boolean suspended = false;
	/** The widget a pointer press landed on; it gets the drag and the release. */
	private Widget pressedWidget = null;

	public BaseScreen(int screenId) {
		this.screenId = screenId;
		this.canvas = GameContext.current();
	}

	/** Runs when the screen is pushed. */
	public void enter() {
	}

	/** Runs when the screen is removed from the stack. */
	public void onLeave() {
	}

	/** Events from the screen's widgets. */
	public void handleEvent(Event e) {
	}

	/** Packets the server sends to this screen. */
	public void handleMessage(PropertyTable packet) {
	}

	/**
	 * Runs on each key press before the focused widget gets it; true keeps it from the widget. By
	 * default key 6 closes the screen.
	 */
	public boolean handleKeys(boolean[] keys) {
		if (keys[6]) {
			exitRequested = true;
			canvas.clearKeys();
			canvas.removeScreen(this, true);
			return true;
		}
		return false;
	}

	/** Whether up and down may move the focus away from a widget that does not scroll. */
	public boolean canSwitchFocus(boolean[] keys) {
		return true;
	}

	/** Runs every frame while this screen is active, before it is painted. */
	public void onKeys(boolean[] keys, Graphics g) {
	}

	public void paint(boolean[] keys, Graphics g) {
		paint(g);
	}

	/** Paints the shown widgets, the focused one last. */
	public void paint(Graphics g) {
		if (focused != null)
			focused.paintWithKeys(canvas.keyStates, g);
		for (int i = 0; i < widgets.size; i++) {
			Widget w = (Widget) widgets.keyAt(i);
			if (w != focused && w.visible && w.enabled)
				paintWidget(w, g);
		}
		if (focused != null && focused.visible && focused.enabled && widgets.indexOf(focused) >= 0)
			paintWidget(focused, g);
	}

	private void paintWidget(Widget w, Graphics g) {
		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		w.paint(g);
	}

	public void onKeyPressed(int keyCode) {
		synchronized (BaseCanvas.turn) {
			keyPressed(keyCode);
		}
	}

	private void keyPressed(int keyCode) {
		boolean[] keys = canvas.keyStates;
		if (handleKeys(keys) || canvas.currentScene != this)
			return;
		if (focused != null && focused.enabled) {
			if ((keys[0] || keys[1]) && !focused.isScrollable() && canSwitchFocus(keys)) {
				moveFocus(keys[1] ? 1 : -1);
			} else {
				focused.onFocusGained(keyCode);
			}
		}
		if (keyCode == -9) {
			// A command brings no release: the widget gets it at once.
			onKeyReleased(keyCode);
		}
	}

	public void onKeyReleased(int keyCode) {
		synchronized (BaseCanvas.turn) {
			if (focused != null && focused.enabled && canvas.currentScene == this)
				focused.onFocusLost(keyCode);
		}
	}

	private void moveFocus(int step) {
		int i = widgets.indexOf(focused);
		for (int n = 1; n < widgets.size; n++) {
			Widget w = (Widget) widgets.keyAt((i + step * n + widgets.size * n) % widgets.size);
			if (w.visible && w.enabled && w.isSelectable()) {
				focused.hide();
				focused = w;
				w.show();
				return;
			}
		}
	}

	public void onPointerPressed(int x, int y) {
		setPointer(x, y);
		pressedWidget = null;
		for (int i = widgets.size - 1; i >= 0; i--) {
			Widget w = (Widget) widgets.keyAt(i);
			if (w.visible && w.enabled && w.pointInRect(x, y, w.x, w.y, w.width, w.height)) {
				pressedWidget = w;
				if (w != focused && w.isSelectable())
					focusWidget(w);
				w.onPress(x, y);
				return;
			}
		}
	}

	public void onPointerReleased(int x, int y) {
		synchronized (BaseCanvas.turn) {
			setPointer(x, y);
			Widget w = pressedWidget != null ? pressedWidget : focused;
			pressedWidget = null;
			if (w != null && w.enabled && widgets.indexOf(w) >= 0)
				w.onRelease(x, y);
		}
	}

	public void onPointerDragged(int x, int y) {
		setPointer(x, y);
		if (pressedWidget != null)
			pressedWidget.onDrag(x, y);
	}

	private void setPointer(int x, int y) {
		if (canvas.pointer == null)
			canvas.pointer = new Point();
		canvas.pointer.set(x, y);
	}

	/** Adds the widget and gives it the focus. */
	public final void showWidget(Widget w) {
		addWidget(w);
		focusWidget(w);
	}

	/** Adds the widget without the focus. */
	public final void addWidget(Widget w) {
		w.menu = this;
		if (widgets.indexOf(w) < 0)
			widgets.add(w);
	}

	public final void removeComponent(Widget w) {
		if (w == null)
			return;
		widgets.remove(w);
		if (focused == w) {
			w.hide();
			focused = null;
			for (int i = widgets.size - 1; i >= 0 && focused == null; i--) {
				Widget next = (Widget) widgets.keyAt(i);
				if (next.isSelectable() || next.isScrollable())
					focused = next;
			}
			if (focused == null && widgets.size > 0)
				focused = (Widget) widgets.keyAt(widgets.size - 1);
		}
	}

	/** Gives the focus to the widget, adding it first if it is not shown. */
	public final void focusWidget(Widget w) {
		addWidget(w);
		if (focused != null && focused != w)
			focused.hide();
		focused = w;
		w.show();
	}

	/**
	 * A rectangle from a table: {width, height} centred on the screen, or {y, width, height}
	 * centred across it.
	 */
	public final Rect loadRect(int[] spec) {
		if (spec.length >= 3)
			return new Rect((canvas.getWidth() - spec[1]) / 2, spec[0], spec[1], spec[2]);
		return loadRect(spec[0], spec[1]);
	}

	public final Rect loadRect(int width, int height) {
		return new Rect((canvas.getWidth() - width) / 2, (canvas.getHeight() - height) / 2, width, height);
	}

	public final void drawBackground(Graphics g) {
		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		g.setColor(0);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
	}

	public final SocketConnection2 getConnection() {
		return canvas.getConnection();
	}

	public final Hero player() {
		return canvas.getPlayerState();
	}

	public final RmsStore getRms() {
		return canvas.getRecordStore();
	}

	public final GameContext getSession() {
		return canvas;
	}

	/** The requests sent and not yet answered. */
	public final java.util.Vector getPendingQueue() {
		return canvas.pendingRequests;
	}

	public final SceneStore getPlayerData() {
		return canvas.getDatabase();
	}

	/** Sets the clip back to the whole screen. */
	public final void resetClip(Graphics g) {
		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
	}

	/** The world map, what MapLoader read about it, the file it came from, and the battle records. */
	public final TileMapController getMap() {
		return canvas.getController();
	}

	public final MapDataSource getMapData() {
		return canvas.getMapData();
	}

	public final MapFile getMapFile() {
		return canvas.getMapFile();
	}

	public final java.util.Hashtable getRecords() {
		return canvas.getRecords();
	}
}
