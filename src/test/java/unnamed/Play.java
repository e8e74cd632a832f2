package unnamed;

import static org.junit.Assert.*;

import game.program.SanJie;
import stubs.GameServer;

/**
 * Starts, once for all the tests, the stand-in server on a free port and the MIDlet in
 * MicroEmulator without a window, pointed at that server; and the steps the tests share.
 */
final class Play {
	static GameServer server;
	static GameContext canvas;
	/** The screen the MIDlet showed first. */
	static BaseScreen firstScreen;

	static synchronized GameContext start() throws Exception {
		if (canvas != null)
			return canvas;
		server = new GameServer(0).start();
		System.setProperty("java.awt.headless", "true");
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "240", "320",
				"--appclassloader", "system", "game.program.SanJie" });
		for (int i = 0; i < 200 && (SanJie.screenManager == null || SanJie.screenManager.currentScene == null); i++)
			Thread.sleep(50);
		GameConfig.areaServer = "127.0.0.1:" + server.port();
		canvas = SanJie.screenManager;
		firstScreen = canvas.currentScene;
		return canvas;
	}

	/** Waits up to ten seconds for a screen with this id to be the active one. */
	static BaseScreen waitFor(int screenId) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			BaseScreen s = canvas.currentScene;
			if (s != null && s.screenId == screenId)
				return s;
			Thread.sleep(50);
		}
		return null;
	}

	/** Runs a script as the game starts one: on its turn, as a key, a frame or a packet takes it. */
	static void run(Script script) {
		synchronized (BaseCanvas.turn) {
			canvas.scripts.run(script);
		}
	}

	/** Presses and releases the key with this game action, as the phone's keypad would. */
	static void press(int gameAction) {
		int code = canvas.getKeyCode(gameAction);
		canvas.keyPressed(code);
		canvas.keyReleased(code);
	}

	/**
	 * Holds the key for ms, as a thumb does, for the screens that read the keys held each frame:
	 * a game action, or a negative key code (-6 the left soft key, -7 the right one).
	 */
	static void hold(int key, long ms) throws InterruptedException {
		int code = key < 0 ? key : canvas.getKeyCode(key);
		canvas.keyPressed(code);
		Thread.sleep(ms);
		canvas.keyReleased(code);
		Thread.sleep(150);
	}

	/**
	 * Logs in as the player would with an account saved on the phone, and the game server picked
	 * before: the title screen's quick start. Returns the screen that is active once the server has
	 * answered.
	 */
	static BaseScreen login(String name, String password, int expectedScreen) throws Exception {
		start();
		RmsStore rms = canvas.getRecordStore();
		rms.writeString("RmsAreaIP", "127.0.0.1:" + server.port());
		rms.writeString("RmsUserName", name);
		rms.writeString("RmsPassword", password);
		rms.writeInt("RmsSaveInfo", 1);
		rms.writeInt("RmsSrvID", 1);
		GameMainScreen.launchCount = 0;
		canvas.setScreen(new GameMainScreen());
		press(javax.microedition.lcdui.Canvas.FIRE);
		return waitFor(expectedScreen);
	}

	/**
	 * Logs in as name with no notices left over from other tests, and waits until the world
	 * screen has loaded its map and runs on top; returns it.
	 */
	static ChatScreen enter(String name) throws Exception {
		start();
		SanJie.getDisplay().setCurrent(canvas);
		canvas.getEntries().removeAllElements();
		GameConfig.notice = "";
		BaseScreen s = login(name, "pw", 3);
		assertTrue("not in the world: " + canvas.currentScene, s instanceof ChatScreen);
		ChatScreen world = (ChatScreen) s;
		waitUntil("the map did not load", () -> world.mapLoaded && GameConfig.gameState == 1 && canvas.currentScene == world);
		return world;
	}

	/**
	 * An empty screen (999) over the world screen, which then runs no frames (its notices, its
	 * keys) while a test pushes screens; the world screen still takes its packets.
	 */
	static BaseScreen cover() {
		BaseScreen cover = new BaseScreen(999);
		canvas.push(cover);
		return cover;
	}

	/** The text of a message box. */
	static String textOf(Widget box) throws Exception {
		java.lang.reflect.Field text = MessageBox.class.getDeclaredField("text");
		text.setAccessible(true);
		return (String) text.get(box);
	}

	/** The text of the message box focused on the active screen, once there is one. */
	static String shownText() throws Exception {
		// The active screen is briefly none while a reply takes a wait box down.
		waitUntil("no message shown", () -> canvas.currentScene != null && canvas.currentScene.focused instanceof MessageBox);
		return textOf(canvas.currentScene.focused);
	}

	/** Waits up to five seconds for done; fails with what, and the screen on top, if it never is. */
	static void waitUntil(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (done.call())
				return;
			Thread.sleep(50);
		}
		BaseScreen s = canvas.currentScene;
		fail(what + " (on " + (s == null ? "none" : s.getClass().getSimpleName() + " " + s.screenId + ", focus " + s.focused
				+ (s.focused instanceof MessageBox ? " " + textOf(s.focused) : "")) + ")");
	}
}
