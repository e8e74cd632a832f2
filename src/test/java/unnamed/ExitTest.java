package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The game menu's 退出游戏 (DialogScreen 206). It ends the MIDlet, so this class runs in a JVM
 * of its own (the pom's surefire setting).
 */
public class ExitTest {

	@Test(timeout = 30000)
	public void exitSavesTheHerosCellAndEndsTheGame() throws Exception {
		ChatScreen world = Play.enter("leaver");
		new MapLoader().placeHero(world.player(), 7, 6, world.getMap());
		Play.hold(-7, 150); // the game menu
		assertNotNull("no game menu", Play.waitFor(206));
		Play.press(Canvas.DOWN);
		Play.press(Canvas.FIRE); // 退出游戏
		RmsStore rms = Play.canvas.getRecordStore();
		Play.waitUntil("the cell was not saved", () -> rms.getInt("RmsLastCol") == 7 && rms.getInt("RmsLastMapRow") == 6);
		assertEquals(201, rms.getInt("RmsLastMapID"));
		assertNull("the connection stayed", Play.canvas.getConnection());
		assertEquals("screens left on the stack", 0, Play.canvas.screenCount());
	}
}
