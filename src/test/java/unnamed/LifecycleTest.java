/*
 * Drives the MIDlet through resume, server pushes and the connection's silence timer while the
 * game server runs. The resume is a second call to startApp with a form open; the pushes come from
 * console commands to Play.server; the timer is the ConnectionWatchdog read through
 * SocketConnection2's private field, whose start is moved into the past with resetTimer so a
 * timeout is seen without waiting it out.
 */
package unnamed;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import game.program.SanJie;

import org.junit.Test;

/**
 * Pause and resume, the keepalive, and the server's pushes on the player's state.
 */
public class LifecycleTest {

	@Test
	public void resumeSavesTheOpenFormsDraftAndReturnsToTheWorld() throws Exception {
		ChatScreen world = Play.enter("pauser");
		Play.cover();
		Play.canvas.push(new MenuScreen(304));
		Display display = Display.getDisplay(Play.canvas.midlet);
		Play.waitUntil("no compose form", () -> display.getCurrent() instanceof Form);
		Form form = (Form) display.getCurrent();
		((TextField) form.get(form.size() - 1)).setString("half a letter");
		((SanJie) Play.canvas.midlet).startApp();
		assertSame(world, Play.canvas.currentScene);
		assertNull(Play.canvas.getObject(304));
		assertEquals(0, GameConfig.suspendedInput);
		Play.waitUntil("the canvas is not shown again", () -> display.getCurrent() == Play.canvas);
		// The draft is kept: the form opens with it again.
		MenuScreen again = new MenuScreen(304);
		Play.canvas.push(again);
		Play.waitUntil("no compose form", () -> display.getCurrent() instanceof Form);
		Form reopened = (Form) display.getCurrent();
		assertEquals("half a letter", ((TextField) reopened.get(reopened.size() - 1)).getString());
		// The reopened form is removed and the canvas marked shown so later tests start on the
		// canvas.
		Play.canvas.removeScreen(again, true);
		Play.canvas.setShown(true);
	}

	@Test
	public void pushesLandInThePlayersState() throws Exception {
		Play.enter("pushee");
		Play.cover();
		Hero hero = Play.canvas.getPlayerState();
		// Each console line makes the server push a change to pushee: level 4, experience 30 and
		// gold 555, then the title, then flag 9 set to 2; all five are polled together because the
		// pushes arrive on their own time.
		Play.server.console("stats pushee 4 30 555");
		Play.server.console("title pushee 侠客");
		Play.server.console("flag pushee 9 2");
		Play.waitUntil("the pushes did not land", () -> hero.getLevel() == 4 && hero.getExp() == 30
				&& hero.getGold() == 555 && "侠客".equals(hero.title) && GameConfig.flags[9] == 2);
	}

	@Test
	public void silenceInTheGameSendsTheKeepalive() throws Exception {
		ChatScreen world = Play.enter("quiet");
		Play.cover();
		new MapLoader().placeHero(world.player(), 6, 5, world.getMap());
		// As if 41 seconds had passed with nothing from the server: the keepalive tells the cell.
		watchdog().resetTimer(System.currentTimeMillis() - 41000);
		Peer nosy = new Peer("nosy");
		try {
			// The nearby list is requested anew on each poll until the first value of field 132 is
			// 6, the column placeHero put the hero in.
			Play.waitUntil("no keepalive with the cell", () -> {
				nosy.send(Messages.listNearbyPlayers(0, 0, 5, 5));
				return nosy.expect(551).getIntArray(132)[0] == 6;
			});
		} finally {
			nosy.close();
		}
	}

	@Test
	public void aSilentServerIsCutWithoutAKeepaliveBeforeTheGame() throws Exception {
		Play.start();
		ServerSocket silent = new ServerSocket(0);
		String area = GameConfig.areaServer;
		// areaServer points at a socket that accepts but never writes, so the client connects and
		// hears nothing.
		GameConfig.areaServer = "127.0.0.1:" + silent.getLocalPort();
		try {
			GameMainScreen.launchCount = 0;
			Play.canvas.setScreen(new GameMainScreen());
			Play.press(Canvas.DOWN);
			Play.press(Canvas.FIRE); // 选择分区
			Socket peer = silent.accept();
			Play.waitUntil("not connected", () -> watchdog() != null);
			// As if 81 seconds had passed with nothing from the server.
			watchdog().resetTimer(System.currentTimeMillis() - 81000);
			BaseScreen error = Play.waitFor(1);
			assertTrue("the link was not cut", error instanceof ErrorScene);
			assertEquals("网络连接超时,请重新登录。", Play.shownText());
			// A first read of -1 means the client closed the socket without writing a byte, so
			// nothing was sent before the cut.
			assertEquals("a keepalive before the game", -1, peer.getInputStream().read());
			peer.close();
		} finally {
			silent.close();
			// GameConfig fields are static and shared by later tests, so the address is restored
			// in finally.
			GameConfig.areaServer = area;
		}
	}

	private static ConnectionWatchdog watchdog() throws Exception {
		// Reads the watchdog of the canvas's current connection through SocketConnection2's
		// private field.
		java.lang.reflect.Field dog = SocketConnection2.class.getDeclaredField("watchdog");
		dog.setAccessible(true);
		return (ConnectionWatchdog) dog.get(Play.canvas.getConnection());
	}
}
