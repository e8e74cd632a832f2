/*
 * Logs in through the title screen's menus, against the game server or against plain ServerSockets
 * the test controls, and checks the screen reached, what RMS keeps and whether the connection
 * stays open. Tests that need a misbehaving server point GameConfig.areaServer or RmsAreaIP at a
 * local ServerSocket, write frames on the accepted socket, and read the client's requests back
 * with request. Before installing a new GameMainScreen, these tests reset
 * GameMainScreen.launchCount and, where the saved account matters, set GameConfig.userName to
 * null.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import game.program.SanJie;
import stubs.Frames;
import stubs.Reply;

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
		// A second login with the wrong password for the account made just before ends on screen 1
		// with an ErrorScene, and the world screen 3 is never entered.
		BaseScreen refusal = Play.login("guard", "wrong", 1);
		assertTrue("no refusal shown", refusal instanceof ErrorScene);
		assertNull(Play.canvas.getObject(3));
		// The connection object remains on the canvas, but it is closed.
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
			// An 8-byte frame whose head the client rejects, so it ends on the transfer-error
			// message.
			out.write(new byte[] { 'X', 'X', 'X', 'X', 0, 0, 1, 0 });
			out.flush();
			BaseScreen error = Play.waitFor(1);
			assertTrue(error instanceof ErrorScene);
			assertEquals("网络传输错误,请重新登录。", Play.shownText());
			peer.close();
		} finally {
			liar.close();
			GameConfig.areaServer = area;
		}
	}

	@Test
	public void theAreaPickedAndTheAccountFormLogIn() throws Exception {
		Play.start();
		RmsStore rms = Play.canvas.getRecordStore();
		// An empty saved name and a null GameConfig.userName make the title screen ask for an
		// account once an area is chosen.
		rms.writeString("RmsUserName", ""); // no account on the phone yet
		GameConfig.userName = null;
		GameMainScreen.launchCount = 0;
		Play.canvas.setScreen(new GameMainScreen());
		Play.press(Canvas.DOWN);
		Play.press(Canvas.FIRE); // 选择分区
		Play.waitUntil("no area menu", () -> Play.canvas.currentScene.focused instanceof ListBox
				&& "本地一区 (stand-in)".equals(((ListBox) Play.canvas.currentScene.focused).getSelectedText()));
		Play.press(Canvas.DOWN);
		Play.press(Canvas.FIRE); // 本地二区
		// Picking the second area saves its address, the game server's port, in RmsAreaIP before
		// the account form opens.
		assertEquals("127.0.0.1:" + Play.server.port(), rms.readString("RmsAreaIP"));
		BaseScreen form = Play.waitFor(210);
		assertNotNull("no account form", form);
		Play.waitUntil("no form shown", () -> SanJie.getDisplay().getCurrent() instanceof Form);
		Form fields = (Form) SanJie.getDisplay().getCurrent();
		((TextField) fields.get(0)).setString("settler");
		((TextField) fields.get(1)).setString("123"); // digits only, as the field takes
		((LoginScreen) form).commandAction(new Command("确定", Command.SCREEN, 1), fields);
		Play.waitUntil("no server menu", () -> Play.canvas.currentScene.focused instanceof ListBox
				&& "本地一服 (stand-in)".equals(((ListBox) Play.canvas.currentScene.focused).getSelectedText()));
		assertNull("the account form stayed under the menu", Play.canvas.getObject(210));
		Play.press(Canvas.DOWN);
		Play.press(Canvas.FIRE); // 本地二服
		assertTrue("not in the world", Play.waitFor(3) instanceof ChatScreen);
		assertEquals("settler", rms.readString("RmsUserName"));
		// The second server in the list is saved as RmsSrvID 2, along with the name the form took.
		assertEquals(2, rms.getInt("RmsSrvID"));
	}

	@Test
	public void theFormOffersNotToRememberWhenThatWasTheLastChoice() throws Exception {
		Play.start();
		RmsStore rms = Play.canvas.getRecordStore();
		rms.writeString("RmsUserName", "forgets");
		rms.writeInt("RmsSaveInfo", 0); // the last login said 否 to 记住密码
		GameConfig.userName = null;
		GameMainScreen.launchCount = 0;
		Play.canvas.setScreen(new GameMainScreen());
		Play.canvas.push(new LoginScreen());
		Play.waitUntil("no form shown", () -> SanJie.getDisplay().getCurrent() instanceof Form);
		Form fields = (Form) SanJie.getDisplay().getCurrent();
		assertEquals("forgets", ((TextField) fields.get(0)).getString());
		// Index 1 of the choice group is 否, matching the 0 saved in RmsSaveInfo.
		assertEquals(1, ((ChoiceGroup) fields.get(2)).getSelectedIndex());
		// The canvas is put back on the display so later tests are not left on the form.
		SanJie.getDisplay().setCurrent(Play.canvas);
	}

	@Test
	public void aFailedPageCheckShowsTheServersText() throws Exception {
		Play.start();
		ServerSocket fake = new ServerSocket(0);
		ServerSocket deadPage = new ServerSocket(0); // closed before the fetch: no page there
		try {
			Play.canvas.getRecordStore().writeString("RmsAreaIP", "127.0.0.1:" + fake.getLocalPort());
			Play.canvas.getRecordStore().writeString("RmsUserName", "checked");
			Play.canvas.getRecordStore().writeString("RmsPassword", "pw");
			Play.canvas.getRecordStore().writeInt("RmsSrvID", 1);
			GameConfig.userName = null; // a fresh start: the account is the phone's saved one
			GameMainScreen.launchCount = 0;
			Play.canvas.setScreen(new GameMainScreen());
			Play.press(Canvas.FIRE); // 快速开始: the server login at once
			Socket peer = fake.accept();
			OutputStream out = peer.getOutputStream();
			// Reply 100 answers the connect; the client then sends its server login, checked by
			// the message number in field 1.
			out.write(new Reply(100).toBytes());
			InputStream in = peer.getInputStream();
			assertEquals(Messages.BUILD_LOGIN_SERVER, new PropertyTable(Frames.unwrap(request(in))).getInt(1));
			// Packet 3008 asks for the page check WapPageFetcher runs: 222 is the page address,
			// 221 the other addresses (none here), 223 the number of tries (1). With deadPage
			// closed first, the fetch reaches no page and the result is 0.
			deadPage.close();
			out.write(new Reply(3008).putString(96, "验证失败").putString(108, "").putStrings(221, new String[0])
					.putString(222, "http://127.0.0.1:" + deadPage.getLocalPort() + "/").putInt(223, 1).toBytes());
			PropertyTable result = new PropertyTable(Frames.unwrap(request(in)));
			assertEquals(Messages.SAVE_ACCOUNT, result.getInt(1));
			// The client reports the check's result, 0, in field 223 of its SAVE_ACCOUNT request.
			assertEquals(0, result.getInt(223));
			assertEquals("checked", result.getString(4)); // the account that logged in
			BaseScreen error = Play.waitFor(1);
			assertTrue(error instanceof ErrorScene);
			// The text from field 96 of packet 3008 is what the error screen shows.
			assertEquals("验证失败", Play.shownText());
			assertFalse("the failed check stayed connected", Play.canvas.getConnection().isOpen());
			peer.close();
		} finally {
			fake.close();
		}
	}

	/** One whole request off the socket: the 7-byte head, then the length it gives. */
	private static byte[] request(InputStream in) throws Exception {
		java.io.DataInputStream d = new java.io.DataInputStream(in);
		byte[] head = new byte[7];
		d.readFully(head);
		// The body length is read at offset 5 of the head, and the whole frame, head included, is
		// returned so Frames.unwrap gets it entire; readFully blocks until every byte has arrived.
		byte[] all = new byte[7 + ByteUtils.readLength(head, 5)];
		System.arraycopy(head, 0, all, 0, 7);
		d.readFully(all, 7, all.length - 7);
		return all;
	}
}
