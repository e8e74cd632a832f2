/*
 * Drives a two-player trade with the MIDlet as one player and a Peer connection as the other,
 * checking both what the peer receives and what the MIDlet shows. open and offerFirstCard are
 * helpers shared by the tests: open pushes the trade screen and answers the request from the
 * peer's side, and offerFirstCard then adds one card through taps and keys and checks the offer
 * the peer gets. Each test logs a fresh player in with Play.enter and closes its Peer in finally,
 * so the connection does not outlive a failing test.
 */
package unnamed;

import static org.junit.Assert.*;


import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The trade between two players (TradeScreen 700/703, AddOfferScreen) through the stand-in
 * server. The MIDlet plays one player; the other is a bare connection (Peer) that logs in and
 * sends the trade requests as the client would.
 */
public class TradeTest {

	/** The MIDlet asks peer to trade (700, as the player menu's 交易 does) and peer agrees. */
	static TradeScreen open(Peer peer, String me, String peerName) throws Exception {
		// Pushed before the peer reads, so the message 4009 the peer expects next is the one this
		// screen leads the MIDlet to send.
		TradeScreen trade = new TradeScreen(peerName, 700, true);
		Play.canvas.push(trade);
		assertEquals(me, peer.expect(4009).getString(175));
		// The peer agrees; the screen becomes current only after this reply, hence the wait rather
		// than an immediate check.
		peer.send(Messages.replyTrade(1, 5, 5));
		Play.waitUntil("the trade window did not open", () -> Play.canvas.currentScene == trade);
		return trade;
	}

	/** In the open trade window: a tap on 添加, then the bag's first card (回春). */
	static void offerFirstCard(Peer peer) throws Exception {
		// (15, 300) is where these tests tap for 添加; a press and a release together make one tap.
		Play.canvas.pointerPressed(15, 300); // 添加
		Play.canvas.pointerReleased(15, 300);
		assertNotNull("no add dialog", Play.waitFor(702));
		// The pause gives the add dialog time to close if it would, before the check that 702 is
		// still on top.
		Thread.sleep(200);
		assertEquals("the add dialog closed", 702, Play.canvas.currentScene.screenId);
		// DOWN then FIRE picks the bag's first card, which the peer then sees as id 1 named 回春.
		Play.press(Canvas.DOWN);
		Thread.sleep(200);
		Play.press(Canvas.FIRE);
		PropertyTable offer = peer.expect(4007);
		assertArrayEquals(new int[] { 1 }, offer.getIntArray(185));
		assertArrayEquals(new String[] { "回春" }, offer.getStringArray(180));
	}

	@Test(timeout = 30000)
	public void agreedRequestOpensTheTradeWindow() throws Exception {
		Play.enter("tia");
		Play.cover();
		Peer uma = new Peer("uma");
		try {
			// Here the peer starts the trade, the reverse of open(), so the MIDlet shows its
			// prompt screen 703 and waits for an answer.
			uma.send(Messages.requestTrade("uma", "tia", 5, 5));
			assertNotNull("no trade prompt", Play.waitFor(703));
			Play.waitUntil("no 同意/拒绝", () -> Play.canvas.currentScene.focused instanceof ListBox);
			// Fire held on the focused list picks its first entry, 同意; the peer reads the answer
			// as 1 under key 177.
			Play.hold(Canvas.FIRE, 200); // 同意
			assertEquals(1, uma.expect(4001).getInt(177));
			Play.waitFor(700);
			// waitFor only shows that 700 appeared; the pause and the next check make sure it is
			// still the active screen.
			Thread.sleep(200);
			assertEquals("the trade window is not the active screen", 700, Play.canvas.currentScene.screenId);
			uma.send(Messages.updateOffer(30, null));
			// peerOffers joins the entries' texts, so a single offer of 30 with no items reads
			// "30两".
			Play.waitUntil("uma's offer did not show", () -> peerOffers(Play.canvas.currentScene).equals("30两"));
		} finally {
			uma.close();
		}
	}

	@Test(timeout = 30000)
	public void refusedRequestShowsWhyAndCloses() throws Exception {
		Play.enter("val");
		Play.cover();
		Peer wes = new Peer("wes");
		try {
			Play.canvas.push(new TradeScreen("wes", 700, true));
			wes.expect(4009);
			// A reply of 0 is a refusal, and the MIDlet shows a text naming the peer who refused.
			wes.send(Messages.replyTrade(0, 5, 5));
			assertEquals("wes拒绝与您交易", Play.shownText());
			Play.press(Canvas.FIRE);
			// Screen 999 turning up is the sign these tests use that the trade window has gone.
			assertNotNull("the trade window stayed", Play.waitFor(999));
		} finally {
			wes.close();
		}
	}

	@Test(timeout = 30000)
	public void confirmedTradeMovesMoneyAndCard() throws Exception {
		Hero me = Play.enter("xia").player();
		Play.cover();
		Peer yan = new Peer("yan");
		try {
			open(yan, "xia", "yan");
			offerFirstCard(yan);
			// The offered card leaves the bag at once: 2 here, and 3 again once the peer cancels
			// in the test below.
			assertEquals(2, me.findItemById(1).count);
			yan.send(Messages.updateOffer(200, null));
			Play.waitUntil("yan's offer did not show", () -> peerOffers(Play.canvas.currentScene).equals("200两"));
			// RIGHT moves the focus to the 交易 button before fire confirms.
			Play.hold(Canvas.RIGHT, 200);
			Play.hold(Canvas.FIRE, 200); // 交易
			yan.expect(4011);
			// The peer confirms with 200 gold and card id 1 in its list; the MIDlet then completes
			// the trade and answers with 4005.
			yan.send(Messages.submitTrade(200, 0, null, new int[] { 1 }));
			PropertyTable done = yan.expect(4005);
			// With 200 moved, key 9 holds 800, and the hero's gold goes from 1000 to the 1200
			// checked below.
			assertEquals(800, done.getInt(9));
			assertArrayEquals(new int[] { 1 }, done.getIntArray(183));
			assertArrayEquals(new int[] { 1 }, done.getIntArray(184));
			assertTrue(Play.shownText().startsWith("交易成功!"));
			assertEquals(1200, me.getGold());
			// The count stays 2: the card was taken when it was offered, and closing the result
			// box does not give it back.
			assertEquals(2, me.findItemById(1).count);
			Play.press(Canvas.FIRE);
			assertNotNull("the trade window stayed", Play.waitFor(999));
			assertEquals(2, me.findItemById(1).count);
		} finally {
			yan.close();
		}
	}

	@Test(timeout = 30000)
	public void cancelByThePeerReturnsTheOffer() throws Exception {
		Hero me = Play.enter("zoe").player();
		Play.cover();
		Peer abe = new Peer("abe");
		try {
			open(abe, "zoe", "abe");
			offerFirstCard(abe);
			assertEquals(2, me.findItemById(1).count);
			abe.send(Messages.cancelTrade());
			assertEquals("abe取消了交易", Play.shownText());
			Play.press(Canvas.FIRE);
			assertNotNull("the trade window stayed", Play.waitFor(999));
			// The cancel returns the offered card, raising the count from 2 back to 3.
			assertEquals(3, me.findItemById(1).count);
		} finally {
			abe.close();
		}
	}

	/** The peer panel's entries, as one text. */
	static String peerOffers(BaseScreen trade) throws Exception {
		// peerOffers is private to TradeScreen, so it is read by reflection, and so is each
		// entry's text field.
		java.lang.reflect.Field f = TradeScreen.class.getDeclaredField("peerOffers");
		f.setAccessible(true);
		StringBuffer b = new StringBuffer();
		for (Object o : (java.util.Vector<?>) f.get(trade)) {
			java.lang.reflect.Field text = o.getClass().getDeclaredField("text");
			text.setAccessible(true);
			// Entries are joined with one space and none before the first; an empty list gives "".
			b.append(b.length() > 0 ? " " : "").append(text.get(o));
		}
		return b.toString();
	}
}
