/*
 * The game canvas, which holds the shared static objects: socket, controller, game state, record
 * store, database, settings, caches and the current stage. It forwards command, pointer and key
 * events to the current scene when that scene is an InputHandler. It also receives packet and
 * socket callbacks. initNetwork must run before any code uses the controller, dispatcher or
 * database, and ready stays false until it has finished. Because these fields are static, every
 * instance shares them.
 */
package unnamed;

import game.program.SanJie;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class GameContext extends BaseCanvas implements CommandListener,
		CanvasCallback {
	
	private static SocketConnection2 connection = null;

	private static TileMapController controller = null;

	private static MapData gameState = null;

	private static RmsStore recordStore = null;

	private static Settings settings = new Settings();

	private static ImageCache imageCache = new ImageCache();

	private static PacketHandler dispatcher = null;

	private static Stage2 stage = null;

	private static SceneStore database = null;

	private static Vector entries = new Vector();

	private static boolean ready = false;

	private static Hashtable cacheTable = new Hashtable();
	
	public static Command selectCommand = new Command("选择", Command.SCREEN, GameConfig.okPriority);

	/**
	 * The select command sets keyStates[5], and any other command sets keyStates[6]. Both then
	 * reach the scene as key code -9.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == selectCommand) {
			keyStates[5] = true;
		} else {
			keyStates[6] = true;
		}
		if (currentScene != null && currentScene instanceof InputHandler) {
			((InputHandler) currentScene).onKeyPressed(-9);
		}
	}

	public GameContext(MIDlet midlet) {
		super(GameConfig.debug, false, midlet);
		// In debug mode no command is added and no listener is registered, so commandAction is
		// never called.
		if (!GameConfig.debug) {
			this.addCommand(selectCommand);
			this.setCommandListener(this);
		}
		setFrameRate(15);
	}

	public final Vector getEntries() {
		return entries;
	}

	public final Hashtable getCacheTable() {
		return cacheTable;
	}

	public final SocketConnection2 getConnection() {
		return connection;
	}

	public final void pointerPressed(final int pointerX, final int pointerY) {
		try {
			super.pointerPressed(pointerX, pointerY);
			if (currentScene != null && currentScene instanceof InputHandler) {
				((InputHandler) currentScene).onPointerPressed(pointerX,
						pointerY);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public final void pointerReleased(final int pointerX, final int pointerY) {
		try {
			// On release the scene is told before super runs. Press and drag call super first.
			if (currentScene != null && currentScene instanceof InputHandler) {
				((InputHandler) currentScene).onPointerReleased(pointerX,
						pointerY);
			}
			super.pointerReleased(pointerX, pointerY);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public final void pointerDragged(final int pointerX, final int pointerY) {
		try {
			super.pointerDragged(pointerX, pointerY);
			if (currentScene != null && currentScene instanceof InputHandler) {
				((InputHandler) currentScene).onPointerDragged(pointerX,
						pointerY);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public final void keyPressed(final int keyCode) {
		try {
			super.keyPressed(keyCode);
			if (currentScene != null && currentScene instanceof InputHandler) {
				((InputHandler) currentScene).onKeyPressed(keyCode);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A release reaches the scene only if the keyStates slot for the key's game action is set, and
	 * this is checked before super.keyReleased runs. Game actions with no case leave keyConfirmed
	 * false, so their releases are not forwarded.
	 */
	public final void keyReleased(final int keyCode) {
		try {
			boolean keyConfirmed = false;
			if (currentScene != null && currentScene instanceof InputHandler) {
				// 根据按键动作查看对应的按键状态
				switch (getGameAction(keyCode)) {
				case UP:
					keyConfirmed = keyStates[0];
					break;
				case DOWN:
					keyConfirmed = keyStates[1];
					break;
				case LEFT:
					keyConfirmed = keyStates[2];
					break;
				case RIGHT:
					keyConfirmed = keyStates[3];
					break;
				case FIRE:
					keyConfirmed = keyStates[4];
					break;
				case -1:
					keyConfirmed = keyStates[5];
					break;
				case -2:
					keyConfirmed = keyStates[6];
					break;
				case -3:
					keyConfirmed = keyStates[7];
					break;
				case -4:
					keyConfirmed = keyStates[8];
					break;
				case -5:
					keyConfirmed = keyStates[9];
					break;
				case -6:
					keyConfirmed = keyStates[10];
					break;
				}
			}
			// 仅在对应按键状态已置位时转发松开事件
			if (keyConfirmed) {
				((InputHandler) currentScene).onKeyReleased(keyCode);
			}
			super.keyReleased(keyCode);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters: the controller needs gameState, and it is given the inherited running object
	 * as its entityManager. ready is set last, so isReady turns true only after the database and
	 * UI images are loaded.
	 */
	public final void initNetwork() {

		connection = new SocketConnection2("socket://203.0.113.10:8338",
				this);
		dispatcher = new PacketHandler(this);
		gameState = new MapData();
		controller = new TileMapController(gameState, this);
		controller.entityManager = scripts;

		initDatabase();
		UiImages.load();

		ready = true;
	}

	public final boolean isReady() {
		return ready;
	}

	/**
	 * Chooses mapIndex and hiddenBoss from stageId and index, where any index other than 0 takes
	 * the second branch. For example, stageId 1 with index 1 gives 43 and 47. A stageId outside 0
	 * to 2 leaves both at -1. The new stage's map is then moved to (1, 1).
	 */
	public final void startStage(int index, int stageId) {

		int mapIndex = -1;
		int hiddenBoss = -1;
		if (stageId == 0) {
			if (index == 0) {
				mapIndex = 27;
				hiddenBoss = 42;
			} else {
				mapIndex = 30;
				hiddenBoss = 39;
			}
		} else if (stageId == 1) {
			if (index == 0) {
				mapIndex = 26;
				hiddenBoss = 41;
			} else {
				mapIndex = 43;
				hiddenBoss = 47;
			}
		} else if (stageId == 2) {
			if (index == 0) {
				mapIndex = 40;
				hiddenBoss = 42;
			} else {
				mapIndex = 40;
				hiddenBoss = 50;
			}
		}
		stage = new Stage2(index, stageId, mapIndex, hiddenBoss);
		((Stage2) stage).map.moveTo(1, 1);
	}

	/**
	 * Needs a stage from startStage. It empties the item list before dropping the reference.
	 */
	public final void clearStage() {
		stage.items.removeAllElements();
		stage = null;
	}

	public final Stage2 getStage() {
		return stage;
	}

	public final TileMapController getController() {
		return controller;
	}

	public final void initDatabase() {
		recordStore = new RmsStore();
		recordStore.open("RmsSanJieDB");
		database = new SceneStore(recordStore);
	}

	public final RmsStore getRecordStore() {
		return recordStore;
	}

	public final SceneStore getDatabase() {
		return database;
	}

	public final Settings getSettings() {
		return settings;
	}

	public final ImageCache getImageCache() {
		return imageCache;
	}

	/** The images already loaded, by path. */
	public static Hashtable getCache() {
		return imageCache;
	}

	/** Requests the player has not answered yet; a duel challenge (1551) is refused while any wait. */
	public final Vector pendingRequests = new Vector();

	/** The player; createHero makes a new one after each server login. */
	private static Hero hero = null;

	private static MapDataSource mapData = new MapDataSource();

	private static MapFile mapFile = new MapFile();

	/** Battle records by key (Integer -> int[3]), written to RmsResult when the world screen leaves. */
	private static Hashtable records = new Hashtable();

	public final MapDataSource getMapData() {
		return mapData;
	}

	public final MapFile getMapFile() {
		return mapFile;
	}

	public final Hashtable getRecords() {
		return records;
	}

	public final Hero getPlayerState() {
		return hero;
	}

	public final void createHero(int gender, int race) {
		// A hero sheet holds four frames one above the other.
		javax.microedition.lcdui.Image sheet = UiImages.spriteImages[race * 2 + gender];
		hero = new Hero(gender, race, sheet.getWidth(), sheet.getHeight() / 4);
	}

	/**
	 * When a scene is entered and is an InputHandler, it becomes the controller's listener. This
	 * needs initNetwork to have created the controller.
	 */
	public final boolean enter() {
		if (super.enter()) {
			refreshDisplay();
			if (currentScene != null
					&& currentScene instanceof InputHandler) {
				controller.listener = currentScene;
			}
			return true;
		}
		return false;
	}

	public final void run() {
		super.run();
	}

	public final BaseScreen createScene() {
		return new GameMainScreen();
	}

	/**
	 * Closes and clears the socket before destroyApp. Any exception from either step is ignored.
	 */
	public final void exit(final boolean byUser) {
		try {
			if (connection != null) {
				connection.close();
				connection = null;
			}
			((SanJie) midlet).destroyApp(byUser);
		} catch (Exception e) {

		}
	}

	/**
	 * Each packet is wrapped in a ByteReader and passed to the dispatcher. Exceptions are printed
	 * and do not reach the caller.
	 */
	public final void onPacket(final byte[] data) {
		try {
			final PropertyTable r = new PropertyTable(data);
			synchronized (turn) { dispatcher.handlePacket(r); }
			r.dispose();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public final void onError(final Exception e,
			final SocketConnection2 connection) {
		// The connection parameter shadows the static field, so the socket passed in is closed,
		// and the static reference stays as it is.
		connection.close();
		setScreen(new ErrorScene(e.getMessage()));
	}

	public final void onTimeout(final SocketConnection2 connection) {
		connection.close();
		setScreen(new ErrorScene("SOCKET_TIMEOUT"));
	}

	/**
	 * A normal close leads to no action here.
	 */
	public final void onClosed(final SocketConnection2 connection) {

	}
}
