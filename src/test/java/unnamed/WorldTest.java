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
		ChatScreen world = enterWorld("rover");
		assertEquals("长安城", world.getMapData().title);
		Hero hero = world.player();
		TileMapController map = world.getMap();
		assertTrue(map.tileRenderer.find("老者") instanceof NpcTrigger);
		new MapLoader().placeHero(hero, 5, 5, map);
		// Right: (6,5) and (7,5) are free, the NPC stands on (8,5).
		Play.canvas.keyPressed(Play.canvas.getKeyCode(Canvas.RIGHT));
		for (int i = 0; i < 60 && !at(hero, 7, 5); i++)
			Thread.sleep(50);
		Thread.sleep(700);
		Play.canvas.keyReleased(Play.canvas.getKeyCode(Canvas.RIGHT));
		assertCell(hero, 7, 5);
		assertSame("no talk offered", map.tileRenderer.find("老者"), world.targetObject);
		// Up from (5,3): (5,2) is a wall.
		new MapLoader().placeHero(hero, 5, 3, map);
		hold(Canvas.UP, 700);
		assertCell(hero, 5, 3);
	}

	@Test
	public void aTapWalksThePathToTheCell() throws Exception {
		ChatScreen world = enterWorld("tapper");
		Hero hero = world.player();
		TileMapController map = world.getMap();
		new MapLoader().placeHero(hero, 5, 5, map);
		// Around the wall corner at (3,2)-(3,3): the path has to turn.
		Point p = map.tileMap.getPointAt(2, 3);
		Play.canvas.pointerPressed(p.x + 12, p.y + 12);
		Play.canvas.pointerReleased(p.x + 12, p.y + 12);
		for (int i = 0; i < 100 && !at(hero, 2, 3); i++)
			Thread.sleep(50);
		assertCell(hero, 2, 3);
	}

	@Test
	public void talkingToTheNpcRunsItsScriptToTheEnd() throws Exception {
		ChatScreen world = enterWorld("talker");
		Hero hero = world.player();
		new MapLoader().placeHero(hero, 7, 5, world.getMap());
		GameConfig.tempVars[1] = 0;
		hold(Canvas.RIGHT, 300); // faces the NPC on (8,5)
		hold(Canvas.FIRE, 0);
		assertNotNull("no echo box", Play.waitFor(5));
		closeBox();
		assertNotNull("no choice", Play.waitFor(11));
		assertEquals("set did not run", 1, GameConfig.tempVars[1]);
		Play.press(Canvas.DOWN); // 否
		closeBox();
		assertSame(world, Play.waitFor(3));
		for (int i = 0; i < 20 && Play.canvas.scripts.activeCount() > 0; i++)
			Thread.sleep(50);
		assertEquals("the script did not end", 0, Play.canvas.scripts.activeCount());
		assertEquals(0, GameConfig.tempVars[2]);
	}

	@Test
	public void anIfWithoutItsValueDoesNotRunPastTheNextEcho() throws Exception {
		ChatScreen world = enterWorld("scripter");
		world.targetObject = (NpcTrigger) world.getMap().tileRenderer.find("老者");
		GameConfig.tempVars[8] = 0;
		GameConfig.tempVars[9] = 0;
		Script script = new Script(UiImages.scriptOwner());
		script.addLine("if temp8");
		script.addLine("set temp9,5");
		script.addLine("endif");
		script.addLine("echo 你好");
		script.addLine("set temp8,1");
		Play.canvas.scripts.run(script);
		assertNotNull("no echo box", Play.waitFor(5));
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
		ChatScreen world = enterWorld("traveller");
		SceneStore store = world.getPlayerData();
		assertNull(store.findScene(10));
		transfer("transfer 10,1001", 1001);
		assertEquals("城外荒野", world.getMapData().title);
		int[] kept = store.findScene(10);
		assertNotNull("the archive was not kept", kept);
		transfer("transfer 2,201,5,5", 201);
		// The stored copy gets another title: a map read from the store shows it.
		byte[] archive = store.readSceneData(10);
		byte[] from = "城外".getBytes("UTF-8");
		byte[] to = "城内".getBytes("UTF-8");
		for (int i = 0; i + from.length <= archive.length; i++) {
			if (new String(archive, i, from.length, "UTF-8").equals("城外")) {
				System.arraycopy(to, 0, archive, i, to.length);
				break;
			}
		}
		assertTrue(store.saveScene(10, kept[2] + 1, archive));
		transfer("transfer 10,1001", 1001);
		assertEquals("城内荒野", world.getMapData().title);
	}

	/** Logs in (a new account starts on map 201) and waits for the map to be built. */
	private static ChatScreen enterWorld(String name) throws Exception {
		BaseScreen s = Play.login(name, "1", 3);
		assertTrue("not in the world screen: " + Play.canvas.currentScene, s instanceof ChatScreen);
		ChatScreen world = (ChatScreen) s;
		waitLoaded(world, 201);
		return world;
	}

	private static void waitLoaded(ChatScreen world, int mapId) throws InterruptedException {
		for (int i = 0; i < 100 && !(world.mapLoaded && GameConfig.gameState == 1
				&& world.getMapData().mapId == mapId && Play.canvas.currentScene == world); i++)
			Thread.sleep(50);
		assertTrue("map " + mapId + " not loaded", world.mapLoaded && world.getMapData().mapId == mapId);
		Thread.sleep(100);
	}

	private static void transfer(String command, int mapId) throws InterruptedException {
		ChatScreen world = (ChatScreen) Play.canvas.getObject(3);
		Script script = new Script(UiImages.scriptOwner());
		script.addLine(command);
		Play.canvas.scripts.run(script);
		Thread.sleep(300);
		waitLoaded(world, mapId);
	}

	private static void hold(int gameAction, long ms) throws InterruptedException {
		int code = Play.canvas.getKeyCode(gameAction);
		Play.canvas.keyPressed(code);
		for (int i = 0; i < 20 && Play.canvas.keyStates[slot(gameAction)]; i++)
			Thread.sleep(50);
		Thread.sleep(ms);
		Play.canvas.keyReleased(code);
		Thread.sleep(150);
	}

	private static int slot(int gameAction) {
		switch (gameAction) {
		case Canvas.UP: return 0;
		case Canvas.DOWN: return 1;
		case Canvas.LEFT: return 2;
		case Canvas.RIGHT: return 3;
		default: return 4;
		}
	}

	/** Confirms the box on top (the echo), as the fire key does. */
	private static void closeBox() throws InterruptedException {
		BaseScreen box = Play.canvas.currentScene;
		for (int i = 0; i < 100 && box.focused == null; i++)
			Thread.sleep(50);
		for (int i = 0; i < 5 && box.stackIndex >= 0; i++)
			Play.press(Canvas.FIRE);
		assertEquals("fire did not close the box", -1, box.stackIndex);
	}

	private static boolean at(Hero hero, int col, int row) {
		return hero.getPosition()[0] == col && hero.getPosition()[1] == row && !hero.anim.moving;
	}

	private static void assertCell(Hero hero, int col, int row) {
		assertEquals("column", col, hero.getPosition()[0]);
		assertEquals("row", row, hero.getPosition()[1]);
	}
}
