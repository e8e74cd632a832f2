/*
 * Drives the world screen through Play: walking by key and by tap on the shipped map, NPC talk and
 * scripts that wait on boxes or a chat room, map transfers that are downloaded once and then read
 * from SceneStore, the menu bar, a level-up after a battle and a ticker line. Tests put the hero
 * on known cells with MapLoader.placeHero and poll with 50 ms sleeps until the hero stops or a
 * screen appears. transfer runs a one-line script, and waitLoaded waits until the map is loaded
 * with the right id, gameState is 1 and the world screen is back on top.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The world screen: the shipped scene, walking by keys and by tapping, NPC scripts and a map
 * downloaded from the stand-in server and then read back from the SceneStore.
 */
public class WorldTest {

	@Test
	public void shippedSceneLoadsAndTheHeroWalksOnlyIntoFreeCells() throws Exception {
		ChatScreen world = Play.enter("rover");
		assertEquals("长安城", world.getMapData().title);
		Hero hero = world.player();
		TileMapController map = world.getMap();
		// 老者 is found by name on the shipped map and stands on (8, 5), which the moves below rely
		// on.
		assertTrue(map.tileRenderer.find("老者") instanceof NpcTrigger);
		new MapLoader().placeHero(hero, 5, 5, map);
		// Right: (6,5) and (7,5) are free, the NPC stands on (8,5).
		Play.canvas.keyPressed(Play.canvas.getKeyCode(Canvas.RIGHT));
		for (int i = 0; i < 60 && !at(hero, 7, 5); i++)
			Thread.sleep(50);
		// The key stays down 700 ms after reaching (7, 5) to show that the NPC's cell stops the
		// walk.
		Thread.sleep(700);
		Play.canvas.keyReleased(Play.canvas.getKeyCode(Canvas.RIGHT));
		assertCell(hero, 7, 5);
		// Stopping beside the NPC makes it the world screen's talk target.
		assertSame("no talk offered", map.tileRenderer.find("老者"), world.targetObject);
		// Up from (5,3): (5,2) is a wall.
		new MapLoader().placeHero(hero, 5, 3, map);
		// From (5, 3), UP would enter the wall at (5, 2), so the hero stays put.
		Play.hold(Canvas.UP, 700);
		assertCell(hero, 5, 3);
	}

	@Test
	public void aTapWalksThePathToTheCell() throws Exception {
		ChatScreen world = Play.enter("tapper");
		Hero hero = world.player();
		TileMapController map = world.getMap();
		new MapLoader().placeHero(hero, 5, 5, map);
		// Around the wall corner at (3,2)-(3,3): the path has to turn.
		Point p = map.tileMap.getPointAt(2, 3);
		Play.canvas.pointerPressed(p.x + 12, p.y + 12);
		Play.canvas.pointerReleased(p.x + 12, p.y + 12);
		// Up to five seconds for the hero to reach the cell and stop.
		for (int i = 0; i < 100 && !at(hero, 2, 3); i++)
			Thread.sleep(50);
		assertCell(hero, 2, 3);
	}

	@Test
	public void talkingToTheNpcRunsItsScriptToTheEnd() throws Exception {
		ChatScreen world = Play.enter("talker");
		Hero hero = world.player();
		new MapLoader().placeHero(hero, 7, 5, world.getMap());
		// Reset so that the check after the first box proves the script's set ran.
		GameConfig.tempVars[1] = 0;
		// (8, 5) is taken by the NPC, so RIGHT turns the hero toward it without moving.
		Play.hold(Canvas.RIGHT, 300); // faces the NPC on (8,5)
		Play.hold(Canvas.FIRE, 150);
		assertNotNull("no echo box", Play.waitFor(5));
		// Screen 5 is the echo box; closing it lets the script go on to the choice, screen 11.
		closeBox();
		assertNotNull("no choice", Play.waitFor(11));
		assertEquals("set did not run", 1, GameConfig.tempVars[1]);
		// DOWN picks the second choice, 否, and temp2 stays 0 with it.
		Play.press(Canvas.DOWN); // 否
		closeBox();
		assertSame(world, Play.waitFor(3));
		// The script may still be counted as active after the world screen returns, so its count
		// is polled down to zero.
		for (int i = 0; i < 20 && Play.canvas.scripts.activeCount() > 0; i++)
			Thread.sleep(50);
		assertEquals("the script did not end", 0, Play.canvas.scripts.activeCount());
		assertEquals(0, GameConfig.tempVars[2]);
	}

	@Test
	public void anIfWithoutItsValueDoesNotRunPastTheNextEcho() throws Exception {
		ChatScreen world = Play.enter("scripter");
		// The script runs with 老者 as the target, as when talking to it.
		world.targetObject = (NpcTrigger) world.getMap().tileRenderer.find("老者");
		GameConfig.tempVars[8] = 0;
		GameConfig.tempVars[9] = 0;
		Script script = new Script(UiImages.scriptOwner());
		// temp8 is 0, so the line up to endif is skipped; set temp8,1 after the echo checks that
		// the script waits while the echo box is up.
		script.addLine("if temp8");
		script.addLine("set temp9,5");
		script.addLine("endif");
		script.addLine("echo 你好");
		script.addLine("set temp8,1");
		Play.run(script);
		assertNotNull("no echo box", Play.waitFor(5));
		// The pause gives the script time to run on if it would, before the two checks.
		Thread.sleep(200);
		assertEquals("the closed branch ran", 0, GameConfig.tempVars[9]);
		assertEquals("the script went on while the echo was up", 0, GameConfig.tempVars[8]);
		closeBox();
		for (int i = 0; i < 20 && Play.canvas.scripts.activeCount() > 0; i++)
			Thread.sleep(50);
		assertEquals(0, Play.canvas.scripts.activeCount());
		assertEquals(1, GameConfig.tempVars[8]);
	}

	@Test
	public void aDownloadedMapIsReadFromTheSceneStoreTheNextTime() throws Exception {
		ChatScreen world = Play.enter("traveller");
		SceneStore store = world.getPlayerData();
		assertNull(store.findScene(10));
		// Scene 10 with map 1001 comes from the server the first time, and the archive is then
		// kept in the store.
		transfer("transfer 10,1001", 1001);
		assertEquals("城外荒野", world.getMapData().title);
		int[] kept = store.findScene(10);
		assertNotNull("the archive was not kept", kept);
		// Moving to map 201 on (5, 5) means the next transfer to 1001 loads it again.
		transfer("transfer 2,201,5,5", 201);
		// The stored copy gets another title: a map read from the store shows it.
		byte[] archive = store.readSceneData(10);
		byte[] from = "城外".getBytes("UTF-8");
		byte[] to = "城内".getBytes("UTF-8");
		// Overwrites the first occurrence of 城外's UTF-8 bytes; 城内 has the same byte length (two
		// characters of three bytes each), so the archive keeps its size.
		for (int i = 0; i + from.length <= archive.length; i++) {
			if (new String(archive, i, from.length, "UTF-8").equals("城外")) {
				System.arraycopy(to, 0, archive, i, to.length);
				break;
			}
		}
		// Saved with kept[2] + 1 in place of kept[2]; the edited title shows only if the next
		// transfer reads this copy instead of downloading.
		assertTrue(store.saveScene(10, kept[2] + 1, archive));
		transfer("transfer 10,1001", 1001);
		assertEquals("城内荒野", world.getMapData().title);
	}

	@Test
	public void theMenuBarOpensAnItemAndTheWorldComesBack() throws Exception {
		ChatScreen world = Play.enter("browser");
		Play.hold(-6, 150); // the left soft key: the menu bar, on 人物属性
		Play.hold(Canvas.FIRE, 150);
		BaseScreen card = Play.waitFor(200);
		assertTrue("no character card", card instanceof FriendScreen);
		Play.hold(-7, 150); // back
		assertSame(world, Play.waitFor(3));
	}

	@Test
	public void aLevelUpShowsTheGainsAndRaisesTheStats() throws Exception {
		ChatScreen world = Play.enter("climber");
		Hero hero = world.player();
		// The console sets climber's exp to 90; the hero has it only once the server pushes it,
		// hence the wait.
		Play.server.console("stats climber 1 90 1000");
		Play.waitUntil("no exp pushed", () -> hero.getExp() == 90);
		Play.canvas.push(new BattleScreen(world, 1)); // 20 exp: level 2 at 100
		Play.waitUntil("no battle", () -> Play.canvas.currentScene instanceof BattleScreen);
		BattleScreen battle = (BattleScreen) Play.canvas.currentScene;
		// Polls up to 30 seconds (600 × 50 ms) for the battle to end; fire then closes its result.
		for (int i = 0; i < 600 && !battle.isOver(); i++)
			Thread.sleep(50);
		Play.press(Canvas.FIRE);
		Play.waitUntil("the level did not rise", () -> hero.getLevel() == 2);
		// The level-up text is in the world screen's private dialog field, read by reflection.
		java.lang.reflect.Field dialog = ChatScreen.class.getDeclaredField("dialog");
		dialog.setAccessible(true);
		String text = Play.textOf((Widget) dialog.get(world));
		assertTrue(text, text.startsWith("等级提高1级!\n最大气血 +20\n最大念力 +10\n力量 +2\n防御 +1\n智力 +2"));
		// Strength 12 and intelligence 8 include the +2 each listed in the text, and hp is
		// refilled to the new maximum.
		assertEquals(12, hero.getStrength());
		assertEquals(8, hero.getIntelligence());
		assertEquals(hero.getMaxHp(), hero.getHp());
	}

	@Test
	public void aTickerLineScrollsInTheTitleBar() throws Exception {
		ChatScreen world = Play.enter("watcher");
		Play.server.console("ticker watcher 2 开服活动");
		// The line the console sends must turn up as the world screen's scrolling text.
		Play.waitUntil("no ticker line", () -> "开服活动".equals(world.scrollText));
	}

	@Test
	public void theChatCommandOpensARoomAndTheScriptGoesOnAfter() throws Exception {
		ChatScreen world = Play.enter("chatter");
		GameConfig.tempVars[6] = 0;
		Script script = new Script(UiImages.scriptOwner());
		script.addLine("chat 茶馆,teahouse");
		script.addLine("set temp6,1");
		Play.run(script);
		// The room is open once chatWindow is set and differs from the public chat.
		Play.waitUntil("no room", () -> world.chatWindow != null && world.chatWindow != world.publicChat);
		Thread.sleep(200);
		// The script has not run its next line while the room is open; leaving the room lets it
		// set temp6.
		assertEquals("the script went on while the room was open", 0, GameConfig.tempVars[6]);
		Play.hold(Canvas.FIRE, 150); // leaves the room
		Play.waitUntil("the script did not go on", () -> GameConfig.tempVars[6] == 1);
	}

	private static void waitLoaded(ChatScreen world, int mapId) throws InterruptedException {
		// Waits until all four hold: loaded, gameState 1, the right map and the world screen on
		// top; the assert then checks only the load and the map id.
		for (int i = 0; i < 100 && !(world.mapLoaded && GameConfig.gameState == 1
				&& world.getMapData().mapId == mapId && Play.canvas.currentScene == world); i++)
			Thread.sleep(50);
		assertTrue("map " + mapId + " not loaded", world.mapLoaded && world.getMapData().mapId == mapId);
		// A short pause after the load before the caller acts.
		Thread.sleep(100);
	}

	private static void transfer(String command, int mapId) throws InterruptedException {
		// The world screen is found by its id, 3.
		ChatScreen world = (ChatScreen) Play.canvas.getObject(3);
		Script script = new Script(UiImages.scriptOwner());
		script.addLine(command);
		Play.run(script);
		// The pause gives the transfer time to start before waitLoaded polls.
		Thread.sleep(300);
		waitLoaded(world, mapId);
	}

	/** Confirms the box on top (the echo), as the fire key does. */
	private static void closeBox() throws InterruptedException {
		BaseScreen box = Play.canvas.currentScene;
		// Up to five seconds for the box to get its widget before firing.
		for (int i = 0; i < 100 && box.focused == null; i++)
			Thread.sleep(50);
		for (int i = 0; i < 5 && box.stackIndex >= 0; i++)
			Play.press(Canvas.FIRE);
		assertEquals("fire did not close the box", -1, box.stackIndex);
	}

	private static boolean at(Hero hero, int col, int row) {
		// On the cell and no longer moving, so a hero still stepping into the cell does not count.
		return hero.getPosition()[0] == col && hero.getPosition()[1] == row && !hero.anim.moving;
	}

	private static void assertCell(Hero hero, int col, int row) {
		assertEquals("column", col, hero.getPosition()[0]);
		assertEquals("row", row, hero.getPosition()[1]);
	}
}
