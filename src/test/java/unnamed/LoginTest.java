package unnamed;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Logging in through the stand-in server, as the title screen does it.
 */
public class LoginTest {

	@Test
	public void loginReachesTheWorldScreen() throws Exception {
		Play.login("walker", "secret", 3);
		BaseScreen world = Play.canvas.getObject(3);
		assertTrue("the world screen was not entered", world instanceof ChatScreen);
		assertEquals("walker", world.player().name);
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		Play.login("guard", "right", 3);
		BaseScreen refusal = Play.login("guard", "wrong", 1);
		assertTrue("no refusal shown", refusal instanceof ErrorScene);
		assertNull(Play.canvas.getObject(3));
		assertFalse("the refused login stayed connected", Play.canvas.getConnection().isOpen());
	}

	@Test
	public void badFrameEndsOnTheNetworkMessage() throws Exception {
		Play.start();
		ServerSocket liar = new ServerSocket(0);
		String area = GameConfig.areaServer;
		GameConfig.areaServer = "127.0.0.1:" + liar.getLocalPort();
		try {
			GameMainScreen.launchCount = 0;
			Play.canvas.setScreen(new GameMainScreen());
			Play.press(Canvas.DOWN);
			Play.press(Canvas.FIRE); // 选择分区
			Socket peer = liar.accept();
			OutputStream out = peer.getOutputStream();
			out.write(new byte[] { 'X', 'X', 'X', 'X', 0, 0, 1, 0 });
			out.flush();
			BaseScreen error = Play.waitFor(1);
			assertTrue(error instanceof ErrorScene);
			java.lang.reflect.Field text = MessageBox.class.getDeclaredField("text");
			text.setAccessible(true);
			assertEquals("网络传输错误,请重新登录。", text.get(error.focused));
			peer.close();
		} finally {
			liar.close();
			GameConfig.areaServer = area;
		}
	}
}
