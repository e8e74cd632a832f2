/*
 * Starts the MIDlet once for the whole class and checks the screen framework it runs on: the first
 * screen shown, the screen stack's slots and lookup by id, and how key and pointer input reach a
 * screen's widgets as events. All tests share the one GameContext from start(), so each test that
 * pushes screens removes them again and leaves the stack count where it found it.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The MIDlet started in MicroEmulator without a window, and the screen framework under it.
 */
public class StartTest {

	/**
	 * Set once in start() and never replaced, so a screen pushed by one test stays on the stack
	 * unless that test removes it.
	 */
	static GameContext canvas;

	/** A screen that records the events its widgets send. */
	static class Recorder extends BaseScreen {
		/**
		 * Event ids, each followed by one space, in the order they arrive; tests compare the whole
		 * text, such as "10 11 ".
		 */
		final StringBuffer events = new StringBuffer();

		Recorder(int id) {
			super(id);
		}

		public void handleEvent(Event e) {
			events.append(e.id).append(' ');
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// Runs before any test; a null result is reported by the first test rather than here.
		canvas = Play.start();
	}

	@Test
	public void startsOnTheTitleScreenWithItsMenu() throws Exception {
		assertNotNull("the loader never handed over", canvas);
		BaseScreen title = Play.firstScreen;
		assertNotNull(title);
		assertTrue(title instanceof GameMainScreen);
		assertTrue(title.focused instanceof ListBox);
	}

	@Test
	public void stackKeepsSlotsAndFindsTheTopmostById() {
		// The stack may already hold the title screen and others, so every slot below is counted
		// from this size.
		int base = canvas.screenCount();
		// a and c share id 900, so getObject must choose between them and is expected to return
		// the one higher in the stack.
		Recorder a = new Recorder(900), b = new Recorder(901), c = new Recorder(900);
		canvas.push(a);
		canvas.push(b);
		canvas.push(c);
		assertSame(c, canvas.currentScene);
		assertSame(c, canvas.getObject(900));
		// Slots follow push order: a gets base, b gets base + 1 and c gets base + 2.
		assertEquals(base + 1, b.stackIndex);
		// removing from the middle leaves a hole, the others keep their slots
		canvas.removeScreen(b, false);
		assertEquals(-1, b.stackIndex);
		assertNull(canvas.screenAt(base + 1));
		assertSame(c, canvas.screenAt(base + 2));
		// removing the active top makes the topmost left active and drops the empty slots
		canvas.removeScreen(c, true);
		assertSame(a, canvas.currentScene);
		assertSame(a, canvas.getObject(900));
		// With c gone, the empty slots at base + 1 and base + 2 are dropped, leaving only a above
		// the earlier screens: base + 1.
		assertEquals(base + 1, canvas.screenCount());
		// Removing by slot frees id 900 entirely and brings the count back to base, so later tests
		// find the stack as it was.
		canvas.removeScreenAt(a.stackIndex, true);
		assertNull(canvas.getObject(900));
		assertEquals(base, canvas.screenCount());
	}

	@Test
	public void listSelectionAndDialogDismissalReachTheScreen() {
		Recorder screen = new Recorder(902);
		canvas.push(screen);
		ListBox list = new ListBox(screen.loadRect(120, 80), null, 10);
		list.addItem(1, "one");
		list.addItem(2, "two");
		screen.showWidget(list);
		// The code comes from getKeyCode, so the test presses whatever key the canvas maps to FIRE
		// rather than a fixed number.
		int fire = canvas.getKeyCode(Canvas.FIRE);
		canvas.keyPressed(fire);
		canvas.keyReleased(fire);
		// One press and release of fire on the two-item list yields exactly two events, 10 then
		// 11.
		assertEquals("10 11 ", screen.events.toString());

		// Clears the record so that the dialog's events are checked on their own.
		screen.events.setLength(0);
		MessageBox box = new MessageBox(screen.loadRect(120, 80), true, true);
		box.commandCode = 40;
		box.setText("done");
		screen.showWidget(box);
		// A tap just inside the box's top-left corner, then fire; 40 is accepted anywhere in the
		// record, since other events may arrive with it.
		box.onRelease(box.x + 1, box.y + 1);
		canvas.keyPressed(fire);
		canvas.keyReleased(fire);
		assertTrue(screen.events.toString(), screen.events.toString().indexOf("40 ") >= 0);
		// Takes the screen off so the shared stack is back to its earlier size.
		canvas.removeScreen(screen, true);
	}
}
