/*
 * Drives a logged-in client through writing, reading and answering mail, shouting, server-pushed
 * popups and a scripted choice. Each test checks what a second connection receives and what the
 * client's static state holds afterwards. Each test logs in through Play.enter, then either pushes
 * a screen and feeds its form to commandAction, or has the server console push a message. The game
 * runs on its own threads, so every check after an action polls in a bounded loop or relies on the
 * method timeout.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import game.program.SanJie;

import org.junit.After;
import org.junit.Test;

/**
 * Mail, shouts and prompts: the inbox (303), compose (304) and shout (501) screens and the choice
 * prompt, with a second player played over a plain socket through the stand-in server.
 */
public class MailTest {
	/**
	 * Set only by tests that need a second player; tearDown closes it when present so its socket
	 * does not carry into the next test.
	 */
	private Peer peer;

	/**
	 * GameConfig fields are statics and the MIDlet is started once for all tests, so the shout
	 * limits set here must be put back or later shouts would be refused or charged.
	 */
	@After
	public void tearDown() {
		GameConfig.minLevel = 0;
		GameConfig.limitType = 0;
		GameConfig.limitAmount = 0;
		if (peer != null)
			peer.close();
	}

	@Test(timeout = 20000)
	public void composedMessageReachesTheAddressee() throws Exception {
		Play.enter("mailer");
		peer = new Peer("postman");
		MenuScreen compose = new MenuScreen(304);
		Play.canvas.push(compose);
		Form form = currentForm();
		assertEquals(1, GameConfig.suspendedInput);
		((TextField) form.get(0)).setString("postman");
		((TextField) form.get(1)).setString("   ");
		// Field 0 holds the addressee and field 1 the body; the confirm command goes straight to
		// the screen's handler, as the form's OK key would send it.
		compose.commandAction(new Command("确定", Command.SCREEN, 1), form);
		// A blank text keeps the form open, and the marker with it (so a suspend saves the draft).
		assertSame(form, SanJie.getDisplay().getCurrent());
		assertEquals(1, GameConfig.suspendedInput);

		((TextField) form.get(1)).setString("见字如面");
		compose.commandAction(new Command("确定", Command.SCREEN, 1), form);
		// expect skips every other reply, so this blocks until the 602 arrives; field 4 carries
		// the sender and field 31 the body.
		PropertyTable mail = peer.expect(602);
		assertEquals("mailer", mail.getString(4));
		assertEquals("见字如面", mail.getString(31));
		assertEquals("信息已发出。", Play.textOf(compose.focused));
		assertEquals(0, GameConfig.suspendedInput);
	}

	@Test(timeout = 20000)
	public void inboxListsNewestFirstAndReplyGoesToTheSender() throws Exception {
		Play.enter("reader");
		peer = new Peer("penpal");
		peer.send(Messages.sendMessage("reader", "第一封", 0, 0));
		peer.send(Messages.sendMessage("reader", "第二封", 0, 0));
		// The queue is a singleton shared with other tests, and the two sends arrive
		// asynchronously, so the loop waits until both are queued.
		MessageQueue queue = MessageQueue.getInstance();
		while (queue.size() < 2)
			Thread.sleep(20);

		MenuScreen inbox = new MenuScreen(303);
		Play.canvas.push(inbox);
		// Index 1 is the later arrival; the inbox preselects it, identified by its time used as
		// the list id.
		Message newest = queue.get(1);
		assertEquals("第二封", newest.text);
		assertEquals(newest.time, inbox.listScreen.getSelectedId());
		assertFalse(newest.locked);

		Play.press(Canvas.FIRE); // open
		waitUntilFocused(inbox, "contentDialog");
		assertTrue("opening did not mark it read", newest.locked);
		assertFalse(queue.get(0).locked);
		assertEquals("第二封", Play.textOf(inbox.contentDialog));
		assertEquals("发件人：penpal", Play.textOf(inbox.replyDialog));

		// Each FIRE advances the opened mail; if focus never reaches the menu, the method timeout
		// ends the loop.
		while (inbox.focused != inbox.actionMenu)
			pressAndWait(Canvas.FIRE); // the body's last page: the action menu
		assertEquals("回复", inbox.actionMenu.getSelectedText());
		Play.press(Canvas.FIRE);
		Form form = currentForm();
		// A reply raises the marker to 2, against 1 for a fresh compose; only the body is filled,
		// and the peer's check shows the reply reached the original sender.
		assertEquals(2, GameConfig.suspendedInput);
		((TextField) form.get(1)).setString("收到");
		inbox.commandAction(new Command("确定", Command.SCREEN, 1), form);
		PropertyTable reply = peer.expect(602);
		assertEquals("reader", reply.getString(4));
		assertEquals("收到", reply.getString(31));
	}

	@Test(timeout = 20000)
	public void shoutBelowTheLevelLimitIsRefused() throws Exception {
		Play.enter("crier");
		GameConfig.minLevel = 5;
		MenuScreen shout = new MenuScreen(501);
		Play.canvas.push(shout);
		assertEquals("喊话限制：需要等级5级以上。", Play.textOf(shout.focused));
		assertFalse(SanJie.getDisplay().getCurrent() instanceof Form);
		Play.press(Canvas.FIRE);
		// FIRE closes the refusal; the loop allows up to 100 × 20 ms = 2 s for screen 501 to leave
		// the stack.
		for (int i = 0; i < 100 && Play.canvas.getObject(501) != null; i++)
			Thread.sleep(20);
		assertNull(Play.canvas.getObject(501));
	}

	@Test(timeout = 20000)
	public void shoutCostsSilverAndReachesThePublicChatOfOthers() throws Exception {
		Play.enter("herald");
		peer = new Peer("listener");
		// Limit type 2 with amount 30 makes the shout cost 30: from 100 the hero keeps 70.
		GameConfig.limitType = 2;
		GameConfig.limitAmount = 30;
		Hero hero = Play.canvas.getPlayerState();
		hero.setGold(100);
		MenuScreen shout = new MenuScreen(501);
		Play.canvas.push(shout);
		Form form = currentForm();
		((TextField) form.get(1)).setString("大家好");
		shout.commandAction(new Command("确定", Command.SCREEN, 1), form);
		// The peer gets the shout as a 2006 whose field 154 reads "name:text", and the sender's
		// own public chat ends with the same line.
		PropertyTable line = peer.expect(2006);
		assertEquals("herald:大家好", line.getString(154));
		assertEquals(70, hero.getGold());
		assertEquals("herald:大家好", lastLine(((ChatScreen) Play.canvas.getObject(3)).publicChat));
	}

	@Test(timeout = 20000)
	public void keptLoginIsSavedWhereTheMessageSays() throws Exception {
		Play.enter("saver");
		MessageQueue queue = MessageQueue.getInstance();
		Play.server.console("keep saver K3VKeep 1 请保存");
		IntroScreen popup = (IntroScreen) Play.waitFor(1002); // opened by the world screen
		assertNotNull(popup);
		assertEquals("请保存", Play.shownText());
		Play.press(Canvas.FIRE);
		for (int i = 0; i < 100 && queue.size() > 0; i++)
			Thread.sleep(20);
		// false means the store must already exist; record 1 holds "K3V+", the user name, "+" and
		// the password as UTF-8.
		RecordStore store = RecordStore.openRecordStore("K3VKeep", false);
		assertEquals("K3V+" + GameConfig.userName + "+" + GameConfig.password, new String(store.getRecord(1), "UTF-8"));
		store.closeRecordStore();

		// With no kind-4 message left, another popup shows the greeting and leaves the others alone.
		Play.server.console("link saver http://example.invalid/ 新版本");
		for (int i = 0; i < 100 && queue.size() == 0; i++)
			Thread.sleep(20);
		IntroScreen empty = new IntroScreen(1002);
		Play.canvas.push(empty);
		assertEquals("欢迎进入三界传说!", Play.textOf(empty.focused));
		Play.press(Canvas.FIRE);
		Thread.sleep(200);
		// Confirming the greeting must leave the other queued message alone, so one remains after
		// 200 ms.
		assertEquals(1, queue.size());
	}

	@Test(timeout = 20000)
	public void choiceAnswerLandsInTheScriptsTempValue() throws Exception {
		Play.enter("chooser");
		// An NPC script as the scenes write them: the answer decides the if that follows.
		Script script = new Script(UiImages.scriptOwner());
		script.addLine("choice 1,temp3,要我替你疗伤吗?");
		script.addLine("if temp3 = 1");
		script.addLine("set temp4,1");
		script.addLine("endif");

		// 7 is neither answer's value, so a change proves the choice wrote temp3; temp4 starts at
		// 0 to show whether the if body ran.
		GameConfig.tempVars[3] = 7;
		GameConfig.tempVars[4] = 0;
		Play.run(script);
		assertNotNull(Play.waitFor(11));
		// The choice lists 是 then 否; DOWN selects the second, whose answer is 0, so the if is
		// skipped and temp4 stays 0 once the world screen (3) is back.
		pressAndWait(Canvas.DOWN);
		pressAndWait(Canvas.FIRE); // 否
		assertEquals(0, GameConfig.tempVars[3]);
		assertNotNull(Play.waitFor(3));
		Thread.sleep(200);
		assertEquals(0, GameConfig.tempVars[4]);

		Play.run(script);
		assertNotNull(Play.waitFor(11));
		pressAndWait(Canvas.FIRE); // 是
		assertEquals(1, GameConfig.tempVars[3]);
		for (int i = 0; i < 100 && GameConfig.tempVars[4] == 0; i++)
			Thread.sleep(20);
		assertEquals(1, GameConfig.tempVars[4]);
	}

	@Test(timeout = 20000)
	public void aSystemMessagePopsUp() throws Exception {
		Play.enter("notified");
		Play.server.console("mail notified 维护通知");
		assertNotNull("no popup", Play.waitFor(1000)); // opened by the world screen
		assertEquals("维护通知", Play.shownText());
	}

	@Test(timeout = 20000)
	public void aRecallLeavesForTheTitleAndTheNextLoginEntersTheWorld() throws Exception {
		Play.enter("recalled");
		Play.server.console("recall recalled 请重新登录");
		assertNotNull("no recall", Play.waitFor(1001));
		assertEquals("请重新登录", Play.shownText());
		// Confirming the recall returns to the title (209), and a fresh login must then reach the
		// world again.
		Play.press(Canvas.FIRE);
		assertNotNull("not back on the title", Play.waitFor(209));
		assertNotNull(Play.enter("recalled"));
	}

	@Test(timeout = 20000)
	public void aNoticeShowsInABox() throws Exception {
		Play.enter("noticed");
		Play.server.console("notice noticed 今晚八点维护");
		assertNotNull("no notice", Play.waitFor(12));
		assertEquals("今晚八点维护", Play.shownText());
	}

	private static void pressAndWait(int action) throws InterruptedException {
		Play.press(action);
		Thread.sleep(150);
	}

	/**
	 * Polls up to 2 s for the display to show a Form, since text input replaces the canvas; fail
	 * throws, so the null return is never reached.
	 */
	private static Form currentForm() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Displayable d = SanJie.getDisplay().getCurrent();
			if (d instanceof Form)
				return (Form) d;
			Thread.sleep(20);
		}
		fail("no form shown");
		return null;
	}

	/**
	 * Looks up the named public field of MenuScreen by reflection and waits up to 2 s for it to be
	 * set and focused; it never fails by itself, so the assertions after it catch a timeout.
	 */
	private static void waitUntilFocused(MenuScreen s, String field) throws Exception {
		java.lang.reflect.Field f = MenuScreen.class.getField(field);
		for (int i = 0; i < 100 && (f.get(s) == null || s.focused != f.get(s)); i++)
			Thread.sleep(20);
	}

	/**
	 * Reads ChatRoom's private lines Vector; each entry is a String array whose element 0 is the
	 * shown text.
	 */
	private static String lastLine(ChatRoom room) throws Exception {
		java.lang.reflect.Field f = ChatRoom.class.getDeclaredField("lines");
		f.setAccessible(true);
		return ((String[]) ((java.util.Vector) f.get(room)).lastElement())[0];
	}


}
