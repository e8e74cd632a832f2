/*
 * Exercises screens that the world screen opens directly by constructor, each against the server
 * that Play runs: the world map and its area view, quests, skills, the NPC service screens and
 * account registration. Each test logs a player in with Play.enter, pushes a screen, then waits on
 * its private fields through get, waitUntil and waitFocused, which poll every 50 ms up to 100
 * times (about five seconds). closeBox and the back key (-7) take screens off again, and the tests
 * check the stack by screen id through getObject.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * The world map and the screens the world screen opens by constructor (quests, skills, NPC
 * services), the register screen and the resource download, against the stand-in server.
 */
public class WorldMapTest {

	@Test
	public void worldMapShowsTheNodesWithTheCurrentPlaceAndOpensItsArea() throws Exception {
		ChatScreen world = Play.enter("mapper");
		// The login has already fetched the resource bundle, so the map's flag image is in the
		// store before the map screen draws.
		assertTrue("the resource bundle was not stored", SceneStore.hasResource("mapflg.png"));
		MapScreen map = new MapScreen(world);
		Play.canvas.push(map);
		assertSame(map, Play.waitFor(710));
		waitUntil(map, "ready");
		assertEquals(5, ((Vector) get(map, "names")).size());
		int selected = ((Integer) get(map, "selected")).intValue();
		// Each node is an int array: index 2 is compared with targetId to find the current place,
		// and index 1 decides the direction of the later move.
		int[] here = (int[]) ((Vector) get(map, "nodes")).elementAt(selected);
		assertEquals("the current place is not the one selected", ((Integer) get(map, "targetId")).intValue(), here[2]);
		// Fire on the current place opens its area screen, 711, which holds an image once
		// mapLoaded is set.
		Play.hold(Canvas.FIRE, 250);
		BaseScreen area = Play.waitFor(711);
		assertNotNull("the area screen did not open", area);
		waitUntil(area, "mapLoaded");
		assertNotNull(get(area, "mapImage"));
		// A second fire leaves the area and goes back to the map screen.
		Play.hold(Canvas.FIRE, 250);
		assertSame(map, Play.waitFor(710));
		// here[1] above 40 means UP, otherwise DOWN, so that a node exists in the direction
		// chosen.
		Play.hold(here[1] > 40 ? Canvas.UP : Canvas.DOWN, 250);
		assertTrue("the selection did not move", selected != ((Integer) get(map, "selected")).intValue());
		Play.hold(Canvas.FIRE, 250); // only the current place opens
		assertSame(map, Play.canvas.currentScene);
		// -7 is the back key; after it the map screen is off the stack, so id 710 is no longer
		// found.
		Play.canvas.keyPressed(-7); // back
		Play.canvas.keyReleased(-7);
		assertNull(Play.canvas.getObject(710));
	}

	@Test
	public void anAreaWithoutAMapShowsTheServersText() throws Exception {
		ChatScreen world = Play.enter("mapper");
		// Area 401 has no image, so the area screen shows the server's text in a box instead of a
		// map.
		MapScreen area = new MapScreen(new MapScreen(world), 401);
		Play.canvas.push(area);
		waitUntil(area, "ready");
		assertEquals("地府的地图暂未开放。", Play.textOf(area.focused));
		closeBox(area);
	}

	@Test
	public void questsShowAndOneGivenUpIsGone() throws Exception {
		Play.enter("seeker");
		Play.canvas.push(new QuestScreen(201));
		BaseScreen quests = Play.waitFor(201);
		waitFocused(quests);
		// The list starts on 初入三界; DOWN then FIRE opens the second quest, 长安送信.
		assertEquals("初入三界", ((ListBox) quests.focused).getSelectedText());
		Widget first = quests.focused;
		Play.press(Canvas.DOWN);
		Play.press(Canvas.FIRE);
		BaseScreen quest = Play.waitFor(202);
		waitFocused(quest);
		// The quest screen has two widgets; DOWN moves to the second, 放弃任务.
		assertTrue(quest.widgets.size == 2);
		Play.press(Canvas.DOWN);
		Play.press(Canvas.FIRE); // 放弃任务
		BaseScreen giveUp = Play.waitFor(203);
		waitFocused(giveUp);
		assertEquals("长安送信\n已放弃任务。", Play.textOf(giveUp.focused));
		closeBox(giveUp);
		// Giving up also closes the quest screen, so only the list screen 201 remains.
		assertNull(Play.canvas.getObject(202));
		waitFocused(Play.waitFor(201));
		// The list screen asks again and replaces its ListBox, so the wait is for a new focused
		// widget rather than the old one.
		Play.waitUntil("the list was not asked again", () -> quests.focused instanceof ListBox && quests.focused != first);
		ListBox list = (ListBox) quests.focused;
		Play.press(Canvas.DOWN);
		// With 长安送信 dropped, the selection stays on 初入三界 after DOWN.
		assertEquals("初入三界", list.getSelectedText()); // the only one left
	}

	@Test
	public void skillsShowWhatTheServerSends() throws Exception {
		Play.enter("fighter");
		Play.canvas.push(new SkillScreen(600));
		BaseScreen skills = Play.waitFor(600);
		waitFocused(skills);
		assertTrue(Play.textOf(skills.focused).startsWith("技能列表\n普通攻击 Lv.1 "));
		Play.canvas.keyPressed(-7);
		Play.canvas.keyReleased(-7);
		assertNull(Play.canvas.getObject(600));
	}

	@Test
	public void aTransportChosenFromTheListMovesThePlayer() throws Exception {
		ChatScreen world = Play.enter("voyager");
		Play.canvas.push(new ServiceScreen(world));
		// The transport list screen has id 8; DOWN then FIRE picks its second entry.
		BaseScreen service = Play.waitFor(8);
		waitFocused(service);
		Play.press(Canvas.DOWN);
		Play.press(Canvas.FIRE); // 城郊 200两
		// loadedMap waits until map 301 is loaded and gameState is 1, so the checks after it see
		// the player already moved.
		assertEquals(301, loadedMap(301));
		// A stackIndex of -1 means the screen is off the stack.
		assertEquals("the move did not close the list", -1, service.stackIndex);
		assertSame("the world screen was not entered again", world, world.getMap().listener);
	}

	@Test
	public void aServiceTheGoldDoesNotCoverGivesTheScriptItsResult() throws Exception {
		ChatScreen world = Play.enter("poor");
		// Reset first so that the check proves the service set it; 2 is the result when the gold
		// does not cover the 5000 asked.
		GameConfig.scriptResult = 0;
		Play.canvas.push(new ServiceScreen(world, "pay,5000", "pay"));
		BaseScreen service = Play.waitFor(7);
		waitFocused(service);
		assertEquals(2, GameConfig.scriptResult);
		assertEquals("银子不足。", Play.textOf(service.focused));
		closeBox(service);
	}

	@Test
	public void aRegisteredAccountLogsInWithItsPasswordOnly() throws Exception {
		ChatScreen first = Play.enter("first");
		// Cloned so the entry cell is kept even if the array is the hero's own, which placeHero
		// below would change.
		int[] entry = (int[]) first.player().getPosition().clone();
		new MapLoader().placeHero(first.player(), 3, 6, first.getMap()); // the cell kept when the world screen is left
		RegisterScreen form = null;
		try {
			// A new name: the form closes, screen 209 becomes current and the name is written to
			// the record store.
			assertEquals(209, register("newbie", "4321").screenId);
			assertEquals("newbie", Play.canvas.getRecordStore().readString("RmsUserName").trim());
			// The same name a second time keeps the form open, its screen id turned to 212.
			form = (RegisterScreen) register("newbie", "9");
			assertEquals("a taken name was not refused", 212, form.screenId);
		} finally {
			if (form != null) // leave the form as the player does: 返回 shows the game again
				form.commandAction((Command) get(form, "backCommand"), null);
			// The next start: the account is known only to the server (and the phone's store).
			GameConfig.userName = null;
			GameConfig.password = null;
		}
		// Name and password only; the new account must start on the entry cell first had at login,
		// not on (3, 6) where first was moved before leaving.
		ChatScreen newbie = (ChatScreen) Play.login("newbie", "4321", 3);
		Play.waitUntil("the map did not load", () -> newbie.mapLoaded);
		assertArrayEquals("the new account took the last one's cell", entry, newbie.player().getPosition());
	}

	/** Opens the register form from the title screen, fills it and sends it; returns it once answered. */
	private static BaseScreen register(String name, String password) throws Exception {
		GameMainScreen.launchCount = 0;
		Play.canvas.setScreen(new GameMainScreen());
		RegisterScreen form = new RegisterScreen();
		Play.canvas.push(form);
		((TextField) get(form, "nameField")).setString(name);
		((TextField) get(form, "passwordField")).setString(password);
		form.commandAction((Command) get(form, "okCommand"), null);
		// Polls up to 100 times 50 ms while the form is still stacked and screen 205 is present;
		// either ending stops the wait.
		for (int i = 0; i < 100 && form.stackIndex >= 0 && Play.canvas.getObject(205) != null; i++)
			Thread.sleep(50);
		// A form still on the stack (refused) is returned itself; otherwise the screen that
		// replaced it.
		return form.stackIndex >= 0 ? form : Play.canvas.currentScene;
	}

	/** Waits up to five seconds for the world screen to have this map (-2: any) loaded; returns the map it has. */
	private static int loadedMap(int mapId) throws InterruptedException {
		// With -2 the map id test is skipped and only gameState 1 is waited for; the caller checks
		// the map id returned.
		for (int i = 0; i < 100 && (mapId != -2 && Play.canvas.getMapData().mapId != mapId || GameConfig.gameState != 1); i++)
			Thread.sleep(50);
		return Play.canvas.getMapData().mapId;
	}

	private static Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void waitUntil(Object o, String flag) throws Exception {
		// flag is a private boolean field read by reflection; the poll stops once it is true or
		// after about five seconds, and the assert names the flag.
		for (int i = 0; i < 100 && !((Boolean) get(o, flag)).booleanValue(); i++)
			Thread.sleep(50);
		assertTrue(flag + " not set", ((Boolean) get(o, flag)).booleanValue());
	}

	private static void waitFocused(BaseScreen s) throws InterruptedException {
		// Needs both a focused widget and the screen on top, but only a missing widget fails the
		// test; being on top is not asserted.
		for (int i = 0; i < 100 && (s.focused == null || Play.canvas.currentScene != s); i++)
			Thread.sleep(50);
		assertNotNull("nothing shown", s.focused);
	}

	/** Fire until the screen's text box closes it (the first press may only finish the reveal). */
	private static void closeBox(BaseScreen s) throws InterruptedException {
		// At most five presses, since a text box may take more than one fire.
		for (int i = 0; i < 5 && s.stackIndex >= 0; i++)
			Play.press(Canvas.FIRE);
		assertEquals("fire did not close it", -1, s.stackIndex);
	}
}
