package unnamed;

import game.program.SanJie;
import stubs.GameServer;

/**
 * Starts, once for all the tests, the stand-in server on a free port and the MIDlet in
 * MicroEmulator without a window, pointed at that server.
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

	/** Presses and releases the key with this game action, as the phone's keypad would. */
	static void press(int gameAction) {
		int code = canvas.getKeyCode(gameAction);
		canvas.keyPressed(code);
		canvas.keyReleased(code);
	}

	/**
	 * Logs in as the player would with an account saved on the phone: the title screen's quick
	 * start. Returns the screen that is active once the server has answered.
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
		// As a fresh start has it: no map load left from the session before.
		GameConfig.gameState = 0;
		canvas.setScreen(new GameMainScreen());
		press(javax.microedition.lcdui.Canvas.FIRE);
		return waitFor(expectedScreen);
	}

	/** Waits up to five seconds for done; fails with what, and the screen on top, if it never is. */
	static void waitUntil(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (done.call())
				return;
			Thread.sleep(50);
		}
		BaseScreen s = canvas.currentScene;
		org.junit.Assert.fail(what + " (on " + s.getClass().getSimpleName() + " " + s.screenId + ", focus " + s.focused + ")");
	}
}
