package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Battles (BattleScreen, screen 10) against the stand-in server, which fights them from its own
 * state: a script's fight, a battle lost, a battle id the map does not know, and duels. The
 * MIDlet plays one player; the other duelist is a bare connection (Peer).
 */
public class BattleTest {

	/**
	 * Logs in as name, on the world screen once its map is loaded, with the stand-in server's
	 * battles 2 (two weak monsters) and 3 (one far too strong) in the map data, as a scene file
	 * lists them.
	 */
	static ChatScreen enter(String name) throws Exception {
		ChatScreen world = Play.enter(name);
		world.getMapData().putBattle(2, new Opponent[] {new Opponent(1, 40, 6, 3), new Opponent(1, 50, 9, 6)});
		world.getMapData().putBattle(3, new Opponent[] {new Opponent(1, 500, 40, 12)});
		return world;
	}

	/** The battle screen on top, once the result is shown. */
	static BattleScreen result() throws Exception {
		Play.waitUntil("no battle", () -> Play.canvas.currentScene instanceof BattleScreen);
		BattleScreen battle = (BattleScreen) Play.canvas.currentScene;
		for (int i = 0; i < 600 && !battle.isOver(); i++)
			Thread.sleep(50);
		assertTrue("the battle did not end", battle.isOver());
		return battle;
	}

	/** Confirms the result: the battle screen goes. */
	static void leave(BattleScreen battle) throws Exception {
		Play.press(Canvas.FIRE);
		Play.waitUntil("the battle screen stayed", () -> Play.canvas.getObject(10) == null);
		assertEquals(1, GameConfig.gameState);
	}

	static int hp(BattleScreen battle) throws Exception {
		java.lang.reflect.Field f = BattleScreen.class.getDeclaredField("hero");
		f.setAccessible(true);
		return ((Sprite2) f.get(battle)).getState();
	}

	static int cards(Hero hero, int type) {
		int n = 0;
		for (int i = 0; hero.getItemAt(i) != null; i++)
			if (hero.getItemAt(i).type == type)
				n += hero.getItemAt(i).count;
		return n;
	}

	@Test(timeout = 60000)
	public void scriptFightIsWonAndTheScriptGoesOn() throws Exception {
		ChatScreen world = enter("warrior");
		Hero hero = world.player();
		int before = cards(hero, 3);
		GameConfig.tempVars[1] = 0;
		Script script = new Script(UiImages.scriptOwner());
		script.addLine("fight 2");
		script.addLine("if result = 1");
		script.addLine("set temp1,5");
		script.addLine("endif");
		Play.run(script);

		BattleScreen battle = result();
		int left = hp(battle);
		leave(battle);
		// The HP the server ended with is the HP the rounds played took the hero to.
		assertEquals(left, hero.getHp());
		assertTrue("no hit landed: " + left, left < hero.getMaxHp());
		assertEquals(before + 1, cards(hero, 3));
		Play.waitUntil("the script stopped", () -> GameConfig.tempVars[1] == 5);
	}

	@Test(timeout = 60000)
	public void lostBattleLeavesOneHpAndNoReward() throws Exception {
		ChatScreen world = enter("weakling");
		Hero hero = world.player();
		int before = cards(hero, 5);
		Play.canvas.push(new BattleScreen(world, 3));
		BattleScreen battle = result();
		assertEquals("the box shows the HP the end gives", 1, hp(battle));
		leave(battle);
		assertEquals(1, hero.getHp());
		assertEquals(2, GameConfig.scriptResult);
		assertEquals(before, cards(hero, 5));
	}

	@Test(timeout = 30000)
	public void fightWithAnUnknownIdLetsTheScriptGoOn() throws Exception {
		enter("wanderer");
		GameConfig.tempVars[2] = 0;
		Script script = new Script(UiImages.scriptOwner());
		script.addLine("fight 999");
		script.addLine("set temp2,7");
		Play.run(script);
		Play.waitUntil("the script hung", () -> GameConfig.tempVars[2] == 7);
		assertNull(Play.canvas.getObject(10));
	}

	@Test(timeout = 60000)
	public void challengedPlayerDuelsAndBothSeeTheEnd() throws Exception {
		ChatScreen world = enter("knight");
		Peer rival = new Peer("rogue");
		try {
			Script script = new Script(UiImages.scriptOwner());
			script.addLine("change ,,,,3"); // crime +3, which the script reports to the server
			Play.run(script);
			Play.cover(); // a screen open over the world, as a form's is
			rival.send(Messages.attackPlayer("knight", 5, 5));
			PropertyTable open = rival.expect(1001);
			BattleScreen battle = result();
			assertEquals(open.getInt(99), battle.battleId);
			int theirs = rival.expect(1558).getInt(190);
			leave(battle);
			assertSame("the battle left a screen over the world", world, Play.canvas.currentScene);
			assertEquals("one wins, one loses", 1, theirs + (GameConfig.scriptResult == 1 ? 1 : 0));
			assertEquals(hp(battle), world.player().getHp());
			// The next login brings the duel and the crime to the fields the character card reads.
			Hero again = Play.login("knight", "pw", 3).player();
			assertEquals(1, again.wins + again.losses);
			assertEquals(3, again.getCrime());
		} finally {
			rival.close();
		}
	}

	@Test(timeout = 30000)
	public void refusedChallengeEndsWithoutABattle() throws Exception {
		ChatScreen world = enter("hothead");
		Peer rival = new Peer("monk");
		try {
			world.player().setHp(50);
			Play.canvas.push(new BattleScreen(world, true, "monk"));
			assertEquals("hothead", rival.expect(1551).getString(4));
			rival.send(Messages.chatResult("hothead", 1, 5, 5));
			leave(result());
			assertEquals(50, world.player().getHp());
		} finally {
			rival.close();
		}
	}

	@Test(timeout = 60000)
	public void aStepOnWildGrassStartsTheTilesEncounter() throws Exception {
		ChatScreen world = enter("roamer");
		world.getMapData().putEncounters(4, new int[] {1, 100}); // battle 1 at every step, as a scene may have it
		GameConfig.encounterSteps = 0;
		new MapLoader().placeHero(world.player(), 13, 4, world.getMap());
		Play.hold(Canvas.UP, 150); // onto the wild grass at (13,3)
		BattleScreen battle = result();
		assertEquals(1, battle.battleId);
		leave(battle);
	}
}
