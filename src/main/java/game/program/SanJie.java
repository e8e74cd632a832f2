package game.program;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameState;
import unnamed.ChatScreen;
import unnamed.PlayerActionScreen;
import unnamed.GameObject;
import unnamed.GameContext;
import unnamed.GameCanvas;
import unnamed.MenuScreen;

public class SanJie extends MIDlet {

	private static Display display = null;
	public static GameContext screenManager = null;
	public GameCanvas gameCanvas = null;

	/**
	 * The static fields are cleared first, so values left by an earlier instance in the same VM
	 * are not reused.
	 */
	public SanJie() {
		display = null;
		screenManager = null;
		gameCanvas = null;
		display = Display.getDisplay(this);
		GameState.userId = getAppProperty("MJS-User-ID");
		if (this.getAppProperty("Edition") != null) {
			// Edition is appended to "1.5.", so Edition "07" gives "1.5.07". Without it the
			// version is "1.5.04".
			GameState.version = new StringBuffer("1.5.").append(this.getAppProperty("Edition")).toString();
		} else {
			GameState.version = "1.5.04";
		}
		if (this.getAppProperty("Mobile") != null) {
			GameState.mobile = this.getAppProperty("Mobile");
		}
		if (this.getAppProperty("PT") != null) {
			GameState.platform = this.getAppProperty("PT");
		}
		gameCanvas = new GameCanvas(display, this);
		// The canvas runs on its own thread, started before it is shown.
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
				if (GameState.suspendedInput == 0) {
					if (display.getCurrent() != screenManager) {
						// Only the lowest-indexed non-null screen is kept. Every later one is
						// removed before it is made active.
						int firstIndex = -1;
						for (int idx = 0; idx < screenManager.getScreenCount(); idx++) {
							if (screenManager.getScreen(idx) != null) {
								if (firstIndex < 0)
									firstIndex = idx;
								else
									screenManager.removeScreenAt(idx, false);
							}
						}
						System.gc();
						Thread.yield();
						screenManager.setActiveScreen(screenManager.getScreen(firstIndex));
					}
					display.setCurrent(screenManager);
				} else {
					// resume the input screen recorded in GameState.suspendedInput
					try {
						// Each suspendedInput value chooses the screen whose inputs are saved
						// before the stack is trimmed. Values 3 and 4 both go to screen 301. Any
						// exception, such as a missing screen or a different type, is swallowed so
						// the resume still goes on.
						switch (GameState.suspendedInput) {
						case 1:
							((MenuScreen) screenManager.findScreen(304)).saveInputs();
							break;
						case 2:
							((MenuScreen) screenManager.findScreen(303)).saveInputs();
							break;
						case 3:
							((PlayerActionScreen) screenManager.findScreen(301)).saveInputs();
							break;
						case 4:
							((PlayerActionScreen) screenManager.findScreen(301)).saveInputs();
							break;
						case 5:
							((PlayerActionScreen) screenManager.findScreen(300)).saveInputs();
							break;
						case 6:
							((PlayerActionScreen) screenManager.findScreen(310)).saveInputs();
							break;
						case 7:
							((ChatScreen) screenManager.findScreen(3)).onPause();
							break;
						case 8:
							((MenuScreen) screenManager.findScreen(501)).saveInputs();
							break;
						}
					} catch (Exception e) {
					}
					// Every screen stacked above screen 3 is removed, screen 3 becomes active, and
					// suspendedInput is reset to 0 so the next resume takes the normal path.
					int lastId = ((GameObject) screenManager.findScreen(3)).stackIndex;
					for (int idx = screenManager.getScreenCount() - 1; idx >= lastId + 1; idx--) {
						if (screenManager.getScreen(idx) != null)
							screenManager.removeScreenAt(idx, false);
					}
					System.gc();
					Thread.yield();
					screenManager.setActiveScreen(screenManager.findScreen(3));
					GameState.suspendedInput = 0;
					display.setCurrent(screenManager);
				}
				screenManager.refresh();
				// The canvas reference is dropped once the manager has taken over the display.
				gameCanvas = null;
			} else {
				display.setCurrent(gameCanvas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void pauseApp() {
		notifyPaused();
		if (screenManager != null) {
			screenManager.refresh();
		}
	}

	public final void destroyApp(boolean unconditional) {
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
