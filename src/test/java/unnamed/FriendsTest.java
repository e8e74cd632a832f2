/*
 * Drives the friend screens from the MIDlet's side while a Peer acts as the second player,
 * checking both what the MIDlet shows (Play.shownText, screens found by id with waitFor) and what
 * the Peer receives (expect with a message number) or reads from its own friend list. Two helpers
 * are shared: openFriendList opens the friend list and waits for its outcome, and exchangeCards
 * runs an accepted exchange so a test can start from an existing friend. Each test calls
 * Play.enter and then Play.cover, so a screen is open over the world before the friend screens are
 * pushed. Most tests close their Peer in a finally block.
 */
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

	/** The friend menu (800) with 好友名片 chosen: the list shown, or the empty-list message. */
	static FriendScreen openFriendList() throws Exception {
		FriendScreen menu = new FriendScreen(800);
		Play.canvas.push(menu);
		Play.waitFor(800);
		// The menu's first widget is kept so the wait below can tell when FIRE has replaced it;
		// the first choices may themselves be a ListBox, so the instanceof test alone could pass
		// before the list arrives.
		Widget choices = menu.focused;
		Play.press(Canvas.FIRE); // 好友名片
		Play.waitUntil("no friend list", () -> Play.canvas.currentScene == menu && menu.focused != choices
				&& (menu.focused instanceof ListBox || menu.focused instanceof MessageBox));
		return menu;
	}

	/** The MIDlet's player asks peer to exchange cards (802), and peer accepts. */
	static void exchangeCards(Peer peer) throws Exception {
		Play.canvas.push(new FriendScreen(peer.name, 802, true)); // as the player menu's 好友 does
		// The 4513 request the peer receives carries the MIDlet player's name in field 202, read
		// here from the world screen (id 3).
		assertEquals(Play.canvas.getObject(3).player().name, peer.expect(4513).getString(202));
		// An answer of 1 accepts (refusedExchangeMakesNoFriend sends 0); the peer then receives
		// message 4515.
		peer.send(Messages.answerCardExchange(1));
		peer.expect(4515);
		assertEquals(peer.name + "同意与您交换名片,已加为好友", Play.shownText());
		// Confirming the message closes the exchange, and the MIDlet lands on screen 999, the same
		// screen the refusal ends on.
		Play.press(Canvas.FIRE);
		assertNotNull(Play.waitFor(999));
	}

	@Test(timeout = 30000)
	public void characterCardShowsThePlayerInThreeTabs() throws Exception {
		Play.enter("card");
		Play.cover();
		FriendScreen card = new FriendScreen(200);
		Play.canvas.push(card);
		String first = Play.textOf(card.focused);
		assertTrue(first, first.startsWith("card   1级\n角色: "));
		// Holding RIGHT for 250 ms moves to the next tab, which shows the position; from there two
		// LEFT holds go back to the first tab and then round to the last one, the carried cards,
		// so the tabs wrap.
		Play.hold(Canvas.RIGHT, 250);
		assertTrue(Play.textOf(card.focused).indexOf("位置: (") >= 0);
		Play.hold(Canvas.LEFT, 250);
		Play.hold(Canvas.LEFT, 250);
		assertTrue(Play.textOf(card.focused), Play.textOf(card.focused).indexOf("携带卡片") >= 0);
	}

	@Test(timeout = 30000)
	public void acceptedExchangePutsEachOnTheOthersList() throws Exception {
		Play.enter("ann");
		Play.cover();
		Peer bob = new Peer("bob");
		try {
			// Here the peer starts the exchange, so the MIDlet plays the receiving side and
			// prompts with screen 802.
			bob.send(Messages.requestCardExchange("bob", "ann", 5, 5));
			assertNotNull("no exchange prompt", Play.waitFor(802));
			// FIRE is pressed only once the focus is a ListBox, so it lands on the 同意 choice
			// rather than on a screen still being built.
			Play.waitUntil("no choice", () -> Play.canvas.currentScene.focused instanceof ListBox);
			Play.press(Canvas.FIRE); // 同意
			assertEquals("ann同意与您交换名片,已加为好友", bob.expect(4515).getString(200));
			assertEquals("您与bob交换了名片,已加为好友", Play.shownText());
			// bob.friends() asks the server for bob's list, which checks the server kept the
			// friendship; the MIDlet's side is checked through its own friend menu next.
			assertArrayEquals(new String[] { "ann" }, bob.friends());
			FriendScreen menu = openFriendList();
			assertEquals("bob", ((ListBox) menu.focused).getSelectedText());
		} finally {
			bob.close();
		}
	}

	@Test(timeout = 30000)
	public void refusedExchangeMakesNoFriend() throws Exception {
		Play.enter("cid");
		Play.cover();
		Peer dan = new Peer("dan");
		try {
			Play.canvas.push(new FriendScreen("dan", 802, true));
			dan.expect(4513);
			dan.send(Messages.answerCardExchange(0));
			assertEquals("dan拒绝与您交换名片", Play.shownText());
			// After a refusal the peer's list stays empty.
			assertEquals(0, dan.friends().length);
			Play.press(Canvas.FIRE);
			assertNotNull("the exchange screen stayed", Play.waitFor(999));
		} finally {
			dan.close();
		}
	}

	@Test(timeout = 30000)
	public void leavingAPendingRequestWithdrawsIt() throws Exception {
		Play.enter("ida");
		Play.cover();
		Peer jo = new Peer("jo");
		try {
			Play.canvas.push(new FriendScreen("jo", 802, true));
			jo.expect(4513);
			// Back is pressed after the peer has the request but before any answer, and the peer
			// then gets a 4515 with the withdrawal text.
			Play.canvas.keyPressed(-7); // no answer yet: back cancels the wait, and the exchange with it
			Play.canvas.keyReleased(-7);
			assertEquals("ida取消了交换名片", jo.expect(4515).getString(200));
			assertNull("the exchange screen stayed", Play.canvas.getObject(802));
			// An acceptance sent after the withdrawal must not make a friendship: jo's list stays
			// empty.
			jo.send(Messages.answerCardExchange(1)); // too late
			assertEquals(0, jo.friends().length);
		} finally {
			jo.close();
		}
	}

	@Test(timeout = 30000)
	public void chatLogShowsTheMessagesRelayed() throws Exception {
		Play.enter("kim");
		Play.cover();
		Peer lu = new Peer("lu");
		try {
			lu.send(Messages.sendMessage("kim", "你好", 5, 5));
			lu.friends(); // the message is through once this is answered
			FriendScreen menu = new FriendScreen(800);
			Play.canvas.push(menu);
			// Two DOWN presses move from 好友名片 past 名片设置 to 聊天记录.
			Play.press(Canvas.DOWN);
			Play.press(Canvas.DOWN);
			Play.press(Canvas.FIRE); // 聊天记录
			assertEquals("lu对kim说: 你好", Play.shownText());
		} finally {
			lu.close();
		}
	}

	@Test(timeout = 30000)
	public void deletedFriendLeavesTheList() throws Exception {
		Play.enter("eve");
		Play.cover();
		Peer fay = new Peer("fay");
		try {
			exchangeCards(fay);
			openFriendList();
			// FIRE on fay opens her options; 查看 comes first (cardSettingsShowInTheFriendsCardView
			// picks it at once), and three DOWN presses reach 删除.
			Play.press(Canvas.FIRE); // fay
			Play.press(Canvas.DOWN);
			Play.press(Canvas.DOWN);
			Play.press(Canvas.DOWN);
			Play.press(Canvas.FIRE); // 删除
			// The confirmation is read through removeConfirmBox, a private field of the screen on
			// top.
			assertEquals("确实删除好友fay么?", Play.textOf(removeConfirmBox()));
			Play.press(Canvas.FIRE); // 是
			assertEquals("您的好友列表为空", Play.shownText());
			Play.press(Canvas.FIRE);
			Play.press(Canvas.FIRE); // 好友名片 again, from the server
			assertEquals("您的好友列表为空", Play.shownText());
			// The deletion is one-sided: fay's own list on the server still holds eve.
			assertArrayEquals(new String[] { "eve" }, fay.friends());
		} finally {
			fay.close();
		}
	}

	private static Widget removeConfirmBox() throws Exception {
		// Polls the private field on whatever screen is on top until it is set, then returns it;
		// Field.get throws if that screen is not a FriendScreen.
		java.lang.reflect.Field f = FriendScreen.class.getDeclaredField("removeConfirmBox");
		f.setAccessible(true);
		Play.waitUntil("no confirmation", () -> f.get(Play.canvas.currentScene) != null);
		return (Widget) f.get(Play.canvas.currentScene);
	}

	@Test(timeout = 30000)
	public void cardSettingsShowInTheFriendsCardView() throws Exception {
		Play.enter("gus");
		Play.cover();
		Peer hal = new Peer("hal");
		exchangeCards(hal);
		// hal's Peer is closed before the settings change, because later the MIDlet itself logs in
		// as hal.
		hal.close();
		FriendScreen menu = new FriendScreen(800);
		Play.canvas.push(menu);
		Play.press(Canvas.DOWN);
		Play.press(Canvas.FIRE); // 名片设置
		// 名片设置 puts an LCDUI Form on the display, so the wait polls the Display rather than the
		// canvas.
		Play.waitUntil("no settings form", () -> SanJie.getDisplay().getCurrent() instanceof Form);
		Form form = (Form) SanJie.getDisplay().getCurrent();
		((TextField) form.get(0)).setString("常来玩");
		((ChoiceGroup) form.get(1)).setSelectedIndex(0, true); // 电话保密: 是
		// The OK press is made by calling commandAction with the screen's private okCommand and
		// the form.
		java.lang.reflect.Field ok = FriendScreen.class.getDeclaredField("okCommand");
		ok.setAccessible(true);
		menu.commandAction((Command) ok.get(menu), form);
		assertEquals("提交成功", Play.shownText());

		// Logging the MIDlet in as hal shows that what gus submitted is what the server hands to a
		// friend.
		Play.enter("hal");
		Play.cover();
		openFriendList();
		Play.press(Canvas.FIRE); // gus
		Play.press(Canvas.FIRE); // 查看
		assertEquals("gus的留言:\n常来玩", Play.shownText());
		Play.press(Canvas.FIRE);
		// 查看 shows gus's message first; FIRE then opens the card screen 801, where 电话: 保密 follows
		// from the 是 chosen in the form.
		assertNotNull("no friend's card", Play.waitFor(801));
		String card = Play.shownText();
		assertTrue(card, card.indexOf("电话: 保密\n留言: 常来玩") >= 0);
	}
}
