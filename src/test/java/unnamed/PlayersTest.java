/*
 * Exercises the nearby list, name search, offline lookup, incoming voice calls and the player menu
 * against a logged-in client, with a Peer as the other side. Most tests cover the world screen
 * first, so its frames and keys keep out of the way while it still takes packets. The menu test
 * leaves the world screen uncovered because that screen must read the held key. Each test closes
 * its peer in finally, so a failed assertion does not leave the connection open.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import game.program.SanJie;

/**
 * The other players (PlayerActionScreen 300/301/309, VoiceChatScreen 902) against the stand-in
 * server; the second player is a bare connection (Peer).
 */
public class PlayersTest {

	@Test(timeout = 30000)
	public void nearbyListShowsTheOthersOnTheMap() throws Exception {
		ChatScreen world = Play.enter("nia");
		Play.cover();
		Peer oli = new Peer("oli");
		try {
			// The peer joins the client's own map and waits for 455 before moving, so the client
			// sees it there.
			oli.send(Messages.enterMap(world.getMapData().mapId));
			oli.expect(455);
			oli.send(Messages.moveTo(7, 9)); // a cell of its own: a sprite per cell
			oli.expect(551);
			PlayerActionScreen list = new PlayerActionScreen(300);
			Play.canvas.push(list);
			Play.waitUntil("no list", () -> list.playerList != null && list.focused == list.playerList);
			// Both the list and the map must show oli, the map through a sprite named "thepasser"
			// plus the player name.
			assertTrue(java.util.Arrays.asList(list.playerNames).contains("oli"));
			assertNotNull("no sprite for oli", world.getMap().tileRenderer.find("thepasseroli"));
		} finally {
			oli.close();
		}
	}

	@Test(timeout = 30000)
	public void searchForAnAbsentNameSaysNotInGame() throws Exception {
		Play.enter("pia");
		Play.cover();
		PlayerActionScreen search = new PlayerActionScreen(301);
		Play.canvas.push(search);
		Play.waitUntil("no search form", () -> SanJie.getDisplay().getCurrent() instanceof Form);
		Form form = (Form) SanJie.getDisplay().getCurrent();
		((TextField) form.get(0)).setString("nobody");
		search.commandAction(new Command("确定", Command.SCREEN, 1), form);
		assertEquals("对方不在游戏中。", Play.shownText());
	}

	@Test(timeout = 30000)
	public void viewingAnOfflinePlayerRemovesItsSprite() throws Exception {
		ChatScreen world = Play.enter("quin");
		Play.cover();
		// A sprite is placed by hand for a name the server does not know; looking that name up
		// must report it offline and drop the sprite.
		world.addObject("gone", 0, 0, 0, 1, 0, 0, 3, 3);
		Play.canvas.push(new PlayerActionScreen(309, "gone"));
		assertEquals("gone已下线", Play.shownText());
		assertNull(world.getMap().tileRenderer.find("thepassergone"));
	}

	/** Chooses item 1 接受 or 2 拒绝 on the incoming call screen (902) once it shows them. */
	static void answer(int item) throws Exception {
		assertNotNull("no incoming call", Play.waitFor(902));
		// The screen can be active before its list has focus, so the presses wait for the ListBox.
		Play.waitUntil("no choice", () -> Play.canvas.currentScene.focused instanceof ListBox);
		if (item == 2)
			Play.press(Canvas.DOWN);
		Play.press(Canvas.FIRE);
	}

	@Test(timeout = 30000)
	public void acceptingAnIncomingCallSendsTheAccept() throws Exception {
		Play.enter("rae");
		Play.cover();
		Peer sol = new Peer("sol");
		try {
			sol.send(Messages.requestVoice("rae"));
			answer(1);
			assertEquals("rae接受了语音聊天,正在接通...", sol.expect(611).getString(227));
			assertEquals("正在接通与sol的语音聊天...", Play.shownText());
		} finally {
			sol.close();
		}
	}

	@Test(timeout = 30000)
	public void refusingAnIncomingCallTellsTheCaller() throws Exception {
		Play.enter("tam");
		Play.cover();
		Peer uma = new Peer("uma");
		try {
			uma.send(Messages.requestVoice("tam"));
			answer(2);
			assertEquals("tam拒绝了语音聊天。", uma.expect(612).getString(227));
			// After a refusal the client returns to the world screen, id 3.
			Play.waitUntil("the call screen stayed", () -> Play.canvas.currentScene.screenId == 3);
		} finally {
			uma.close();
		}
	}

	@Test(timeout = 30000)
	public void thePlayerMenuChallengesAPlayerAboveLevelTwo() throws Exception {
		ChatScreen world = Play.enter("xan");
		Peer yul = new Peer("yul");
		try {
			yul.send(Messages.enterMap(201));
			yul.expect(455);
			yul.send(Messages.moveTo(6, 5));
			Play.waitUntil("no sprite for yul", () -> world.getMap().tileRenderer.find("thepasseryul") != null);
			// The console command makes xan level 3, which is awaited before the hero is placed at
			// (5,5), beside yul.
			Play.server.console("stats xan 3 0 1000");
			Play.waitUntil("not level 3", () -> world.player().level == 3);
			new MapLoader().placeHero(world.player(), 5, 5, world.getMap());
			world.player().anim.face(7); // towards yul, on (6,5)
			// The world screen reads the keys held each frame, so FIRE is held rather than tapped;
			// 400 is the box for the faced player.
			Play.hold(Canvas.FIRE, 150);
			assertNotNull("no player box", Play.waitFor(400));
			Play.press(Canvas.FIRE);
			BaseScreen menu = Play.waitFor(401);
			Play.waitUntil("no player menu", () -> menu.focused instanceof ListBox);
			Play.press(Canvas.DOWN);
			// Two DOWNs reach the third item, 攻击; choosing it must send yul a 1551 naming xan in
			// field 4.
			Play.press(Canvas.DOWN);
			assertEquals("攻击", ((ListBox) menu.focused).getSelectedText());
			Play.press(Canvas.FIRE);
			assertEquals("xan", yul.expect(1551).getString(4));
		} finally {
			yul.close();
		}
	}
}
