/*
 * Entry point of the MIDlet. The constructor copies application properties into GameConfig, starts
 * GameCanvas on its own thread and shows it. startApp shows that canvas until the public static
 * screenManager reports ready. After that it rebuilds the screen stack: either down to a single
 * screen, or, when GameConfig.suspendedInput is set, by notifying that input screen and trimming
 * back to the screen with id 3. pauseApp and destroyApp forward to screenManager when it is set.
 */
package game.program;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameConfig;
import unnamed.ChatScreen;
import unnamed.PlayerActionScreen;
import unnamed.GameContext;
import unnamed.GameCanvas;
import unnamed.MenuScreen;

public class SanJie extends MIDlet {

	/**
	 * Static so other classes can reach the display through getDisplay(), as FriendScreen does for
	 * its settings form.
	 */
	private static Display display = null;
	public static GameContext screenManager = null;
	public GameCanvas gameCanvas = null;

	public SanJie() {
		// Static fields survive between instances in the same VM, so they are reset before a new
		// start.
		display = null;
		screenManager = null;
		gameCanvas = null;
		display = Display.getDisplay(this);
		// getAppProperty returns null when the property is absent, so userId can be null.
		GameConfig.userId = getAppProperty("MJS-User-ID");
		if (this.getAppProperty("Edition") != null) {
			// Example: Edition "07" gives version "1.5.07".
			GameConfig.version = new StringBuffer("1.5.").append(this.getAppProperty("Edition")).toString();
		} else {
			GameConfig.version = "1.5.04";
		}
		if (this.getAppProperty("Mobile") != null) {
			GameConfig.mobile = this.getAppProperty("Mobile");
		}
		if (this.getAppProperty("PT") != null) {
			// A non-numeric PT value makes parseInt throw, and nothing here catches it.
			GameConfig.platform = Integer.parseInt(this.getAppProperty("PT"));
		}
		// Area-Server ("host:port") points the client at another area server than the fixed one.
		if (this.getAppProperty("Area-Server") != null) {
			GameConfig.areaServer = this.getAppProperty("Area-Server");
		}
		// The canvas is a Runnable driven by its own thread and is shown at once.
		gameCanvas = new GameCanvas(display, this);
		Thread thread = new Thread(gameCanvas);
		thread.start();
		display.setCurrent(gameCanvas);
	}

	public static final Display getDisplay() {
		return display;
	}

	public final void startApp() {
		try {
			if (screenManager != null && screenManager.isReady()) {
				if (GameConfig.suspendedInput == 0) {
					if (display.getCurrent() != screenManager) {
						// Keeps the lowest-indexed non-null screen and removes every other one.
						// Example: screens at 0, 2 and 3 keep 0 and remove 2 and 3.
						int firstIndex = -1;
						for (int idx = 0; idx < screenManager.screenCount(); idx++) {
							if (screenManager.screenAt(idx) != null) {
								if (firstIndex < 0)
									firstIndex = idx;
								else
									screenManager.removeScreenAt(idx, false);
							}
						}
						// Requests collection of the removed screens and lets other threads run
						// before the kept screen is activated.
						System.gc();
						Thread.yield();
						screenManager.setActiveScreen(screenManager.screenAt(firstIndex));
					}
					display.setCurrent(screenManager);
				} else {
					// resume the input screen recorded in GameState.suspendedInput
					try {
						// Maps the suspended-input code to a screen by object id: codes 1, 2 and 8
						// refresh menu screens 304, 303 and 501; codes 3 to 6 save the inputs of
						// action screens 301, 301, 300 and 310; code 7 pauses chat screen 3. A
						// failed lookup or cast is swallowed, so the trimming below still runs.
						switch (GameConfig.suspendedInput) {
						case 1:
							((MenuScreen) screenManager.getObject(304)).refresh();
							break;
						case 2:
							((MenuScreen) screenManager.getObject(303)).refresh();
							break;
						case 3:
							((PlayerActionScreen) screenManager.getObject(301)).saveInputs();
							break;
						case 4:
							((PlayerActionScreen) screenManager.getObject(301)).saveInputs();
							break;
						case 5:
							((PlayerActionScreen) screenManager.getObject(300)).saveInputs();
							break;
						case 6:
							((PlayerActionScreen) screenManager.getObject(310)).saveInputs();
							break;
						case 7:
							((ChatScreen) screenManager.getObject(3)).onPause();
							break;
						case 8:
							((MenuScreen) screenManager.getObject(501)).refresh();
							break;
						}
					} catch (Exception e) {
					}
					// Everything stacked above screen 3 is removed, scanning from the top down, so
					// screen 3 ends up on top.
					int worldIndex = screenManager.getObject(3).stackIndex;
					for (int idx = screenManager.screenCount() - 1; idx >= worldIndex + 1; idx--) {
						if (screenManager.screenAt(idx) != null)
							screenManager.removeScreenAt(idx, false);
					}
					System.gc();
					Thread.yield();
					screenManager.setActiveScreen(screenManager.getObject(3));
					// Cleared so the next resume takes the plain path.
					GameConfig.suspendedInput = 0;
					display.setCurrent(screenManager);
				}
				screenManager.refresh();
				gameCanvas = null;
			} else {
				// The manager is not ready yet, so the startup canvas stays on screen.
				display.setCurrent(gameCanvas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void pauseApp() {
		// The pause is reported first, then the manager repaints.
		notifyPaused();
		if (screenManager != null) {
			screenManager.refresh();
		}
	}

	public final void destroyApp(boolean unconditional) {
		// Exceptions are swallowed so that a failing shutdown does not escape destroyApp.
		try {
			if (screenManager != null) {
				screenManager.shutdown();
			}
			display.setCurrent(null);
			notifyDestroyed();
		} catch (Exception e) {
		}
	}

}
