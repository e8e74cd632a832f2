package unnamed;

import static org.junit.Assert.*;


import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import game.program.SanJie;

/**
 * The character card, the friend menu and the card exchange (FriendScreen 200/800/802,
 * FriendCardScreen 801), against the stand-in server. The MIDlet plays one player; a second one
 * is a bare connection (Peer) that logs in and sends its requests as the client would.
 */
public class FriendsTest {

		static String textOf(Widget box) throws Exception {
		java.lang.reflect.Field text = MessageBox.class.getDeclaredField("text");
		text.setAccessible(true);
		return (String) text.get(box);
	}

	/** The text of the message box focused on the active screen, once there is one. */
	static String shownText() throws Exception {
		// The active screen is briefly none while a reply takes a wait box down.
		Play.waitUntil("no message shown", () -> Play.canvas.currentScene != null
				&& Play.canvas.currentScene.focused instanceof MessageBox);
		return textOf(Play.canvas.currentScene.focused);
	}

	/**
	 * Logs the MIDlet in as name (the title screen's quick start, as Play.login) and covers the
	 * world screen with an empty screen (999) the moment it is entered. The world screen (3) stays
	 * on the stack to take 4513 while the tests push their screens over the cover, and does not run
	 * its frames, which open the notices it holds (and, where the map fails to load, give way to
	 * the map error, which empties the stack).
	 */
	static ChatScreen enter(String name) throws Exception {
		Play.start();
		RmsStore rms = Play.canvas.getRecordStore();
		rms.writeString("RmsAreaIP", "127.0.0.1:" + Play.server.port());
		rms.writeString("RmsUserName", name);
		rms.writeString("RmsPassword", "pw");
		rms.writeInt("RmsSaveInfo", 1);
		rms.writeInt("RmsSrvID", 1);
		GameMainScreen.launchCount = 0;
		// As a fresh start has it: the world screen's first frame, before its map load has begun,
		// takes a 1 left from the last session for a load that failed.
		GameConfig.gameState = 0;
		Play.canvas.setScreen(new GameMainScreen());
		Play.press(Canvas.FIRE);
		long end = System.currentTimeMillis() + 5000;
		while (!(worldScreen() instanceof ChatScreen)) {
			assertTrue("not in the world", System.currentTimeMillis() < end);
			Thread.sleep(1);
		}
		BaseScreen cover = new BaseScreen(999);
		Play.canvas.push(cover);
		Thread.sleep(200);
		Play.waitUntil("the map load did not end", () -> GameConfig.gameState == 1);
		assertSame(cover, Play.canvas.currentScene);
		return (ChatScreen) Play.canvas.getObject(3);
	}

	/** Screen 3, looked for while the login changes the stack on other threads. */
	private static BaseScreen worldScreen() {
		try {
			return Play.canvas.getObject(3);
		} catch (ArrayIndexOutOfBoundsException changing) {
			return null;
		}
	}

	/** The friend menu (800) with 好友名片 chosen: the list shown, or the empty-list message. */
	static FriendScreen openFriendList() throws Exception {
		FriendScreen menu = new FriendScreen(800);
		Play.canvas.push(menu);
		Play.waitFor(800);
		Widget choices = menu.focused;
		Play.press(Canvas.FIRE); // 好友名片
		Play.waitUntil("no friend list", () -> Play.canvas.currentScene == menu && menu.focused != choices
				&& (menu.focused instanceof ListBox || menu.focused instanceof MessageBox));
		return menu;
	}

	/** Holds the key for several frames, as a thumb does: the card reads the keys held each frame. */
	static void hold(int gameAction) throws InterruptedException {
		int code = Play.canvas.getKeyCode(gameAction);
		Play.canvas.keyPressed(code);
		Thread.sleep(250);
		Play.canvas.keyReleased(code);
		Thread.sleep(100);
	}

	/** The MIDlet's player asks peer to exchange cards (802), and peer accepts. */
	static void exchangeCards(Peer peer) throws Exception {
		Play.canvas.push(new FriendScreen(peer.name, 802, true)); // as the player menu's 好友 does
		assertEquals(Play.canvas.getObject(3).player().name, peer.expect(4513).getString(202));
		peer.send(Messages.answerCardExchange(1));
		peer.expect(4515);
		assertEquals(peer.name + "同意与您交换名片,已加为好友", shownText());
		Play.press(Canvas.FIRE);
		assertNotNull(Play.waitFor(999));
	}

	@Test(timeout = 30000)
	public void characterCardShowsThePlayerInThreeTabs() throws Exception {
		enter("card");
		FriendScreen card = new FriendScreen(200);
		Play.canvas.push(card);
		String first = textOf(card.focused);
		assertTrue(first, first.startsWith("card   1级\n角色: "));
		hold(Canvas.RIGHT);
		assertTrue(textOf(card.focused).indexOf("位置: (") >= 0);
		hold(Canvas.LEFT);
		hold(Canvas.LEFT);
		assertTrue(textOf(card.focused), textOf(card.focused).indexOf("携带卡片") >= 0);
	}

	@Test(timeout = 30000)
	public void acceptedExchangePutsEachOnTheOthersList() throws Exception {
		enter("ann");
		Peer bob = new Peer("bob");
		try {
			bob.send(Messages.requestCardExchange("bob", "ann", 5, 5));
			assertNotNull("no exchange prompt", Play.waitFor(802));
			Play.waitUntil("no choice", () -> Play.canvas.currentScene.focused instanceof ListBox);
			Play.press(Canvas.FIRE); // 同意
			assertEquals("ann同意与您交换名片,已加为好友", bob.expect(4515).getString(200));
			assertEquals("您与bob交换了名片,已加为好友", shownText());
			assertArrayEquals(new String[] { "ann" }, bob.friends());
			FriendScreen menu = openFriendList();
			assertEquals("bob", ((ListBox) menu.focused).getSelectedText());
		} finally {
			bob.close();
		}
	}

	@Test(timeout = 30000)
	public void refusedExchangeMakesNoFriend() throws Exception {
		enter("cid");
		Peer dan = new Peer("dan");
		try {
			Play.canvas.push(new FriendScreen("dan", 802, true));
			dan.expect(4513);
			dan.send(Messages.answerCardExchange(0));
			assertEquals("dan拒绝与您交换名片", shownText());
			assertEquals(0, dan.friends().length);
			Play.press(Canvas.FIRE);
			assertNotNull("the exchange screen stayed", Play.waitFor(999));
		} finally {
			dan.close();
		}
	}

	@Test(timeout = 30000)
	public void leavingAPendingRequestWithdrawsIt() throws Exception {
		enter("ida");
		Peer jo = new Peer("jo");
		try {
			Play.canvas.push(new FriendScreen("jo", 802, true));
			jo.expect(4513);
			Play.canvas.keyPressed(-7); // no answer yet: back cancels the wait, and the exchange with it
			Play.canvas.keyReleased(-7);
			assertEquals("ida取消了交换名片", jo.expect(4515).getString(200));
			assertNull("the exchange screen stayed", Play.canvas.getObject(802));
			jo.send(Messages.answerCardExchange(1)); // too late
			assertEquals(0, jo.friends().length);
		} finally {
			jo.close();
		}
	}

	@Test(timeout = 30000)
	public void chatLogShowsTheMessagesRelayed() throws Exception {
		enter("kim");
		Peer lu = new Peer("lu");
		try {
			lu.send(Messages.sendMessage("kim", "你好", 5, 5));
			lu.friends(); // the message is through once this is answered
			FriendScreen menu = new FriendScreen(800);
			Play.canvas.push(menu);
			Play.press(Canvas.DOWN);
			Play.press(Canvas.DOWN);
			Play.press(Canvas.FIRE); // 聊天记录
			assertEquals("lu对kim说: 你好", shownText());
		} finally {
			lu.close();
		}
	}

	@Test(timeout = 30000)
	public void deletedFriendLeavesTheList() throws Exception {
		enter("eve");
		Peer fay = new Peer("fay");
		try {
			exchangeCards(fay);
			openFriendList();
			Play.press(Canvas.FIRE); // fay
			Play.press(Canvas.DOWN);
			Play.press(Canvas.DOWN);
			Play.press(Canvas.DOWN);
			Play.press(Canvas.FIRE); // 删除
			assertEquals("确实删除好友fay么?", textOf(removeConfirmBox()));
			Play.press(Canvas.FIRE); // 是
			assertEquals("您的好友列表为空", shownText());
			Play.press(Canvas.FIRE);
			Play.press(Canvas.FIRE); // 好友名片 again, from the server
			assertEquals("您的好友列表为空", shownText());
			assertArrayEquals(new String[] { "eve" }, fay.friends());
		} finally {
			fay.close();
		}
	}

	private static Widget removeConfirmBox() throws Exception {
		java.lang.reflect.Field f = FriendScreen.class.getDeclaredField("removeConfirmBox");
		f.setAccessible(true);
		Play.waitUntil("no confirmation", () -> f.get(Play.canvas.currentScene) != null);
		return (Widget) f.get(Play.canvas.currentScene);
	}

	@Test(timeout = 30000)
	public void cardSettingsShowInTheFriendsCardView() throws Exception {
		enter("gus");
		Peer hal = new Peer("hal");
		exchangeCards(hal);
		hal.close();
		FriendScreen menu = new FriendScreen(800);
		Play.canvas.push(menu);
		Play.press(Canvas.DOWN);
		Play.press(Canvas.FIRE); // 名片设置
		Play.waitUntil("no settings form", () -> SanJie.getDisplay().getCurrent() instanceof Form);
		Form form = (Form) SanJie.getDisplay().getCurrent();
		((TextField) form.get(0)).setString("常来玩");
		((ChoiceGroup) form.get(1)).setSelectedIndex(0, true); // 电话保密: 是
		java.lang.reflect.Field ok = FriendScreen.class.getDeclaredField("okCommand");
		ok.setAccessible(true);
		menu.commandAction((Command) ok.get(menu), form);
		assertEquals("提交成功", shownText());

		enter("hal");
		openFriendList();
		Play.press(Canvas.FIRE); // gus
		Play.press(Canvas.FIRE); // 查看
		assertEquals("gus的留言:\n常来玩", shownText());
		Play.press(Canvas.FIRE);
		assertNotNull("no friend's card", Play.waitFor(801));
		String card = shownText();
		assertTrue(card, card.indexOf("电话: 保密\n留言: 常来玩") >= 0);
	}
}
