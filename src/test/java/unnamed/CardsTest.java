package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/**
 * The card jobs through the stand-in server: the bag (CardUseScene), the NPC shop (CardShopScene),
 * the store (StorageScreen) and fusion (CardFusionScreen). Each test logs in a new player, whose
 * bag the stand-in starts with 回春×3, 神力×1, 火灵×2, 水灵×2 and 1000 gold, and pushes the screen
 * as the world screen would.
 */
public class CardsTest {

	/** Closes what a test left open. */
	@After
	public void closeTheCardScreens() {
		int[] ids = { 205, 104, 103, 101, 100, 207, 208, 307 };
		for (int i = 0; i < ids.length; i++) {
			BaseScreen s;
			while ((s = Play.canvas.getObject(ids[i])) != null)
				Play.canvas.removeScreen(s, true);
		}
	}

	private static BaseScreen open(BaseScreen s) {
		Play.canvas.push(s);
		return s;
	}

	/** The right soft key: back. */
	private static void back() {
		Play.canvas.keyPressed(-7);
		Play.canvas.keyReleased(-7);
	}

	private static void press(int action, int times) {
		for (int i = 0; i < times; i++)
			Play.press(action);
	}

	/** The count of that card type in the bag, 0 when none. */
	private static int count(Hero hero, int type) {
		int n = 0;
		for (int i = 0; i < hero.items.size(); i++) {
			SaveState c = hero.getItemAt(i);
			if (c.type == type)
				n += c.count;
		}
		return n;
	}

	/** Waits up to five seconds for the bag to hold n cards of the type. */
	private static void awaitCount(Hero hero, int type, int n) throws InterruptedException {
		for (int i = 0; i < 100 && count(hero, type) != n; i++)
			Thread.sleep(50);
		assertEquals("cards of type " + type, n, count(hero, type));
	}

	/** Waits for the screen to be active again (its wait box closed by the reply). */
	private static void awaitActive(BaseScreen s) throws InterruptedException {
		for (int i = 0; i < 100 && Play.canvas.currentScene != s; i++)
			Thread.sleep(50);
		assertSame(s, Play.canvas.currentScene);
	}

	@Test
	public void bagListsTheCardsOfTheLogin() throws Exception {
		Hero hero = Play.enter("bagger").player();
		assertEquals(4, hero.items.size());
		assertEquals(3, count(hero, 1));
		BaseScreen bag = open(new CardUseScene(100));
		ListBox list = (ListBox) bag.focused;
		assertEquals("回春×3", list.getSelectedText());
		list.selectById(3);
		assertEquals("水灵×2", list.getSelectedText());
	}

	@Test
	public void buyingAddsTheCardAndTakesTheGold() throws Exception {
		Hero hero = Play.enter("buyer").player();
		BaseScreen shop = open(new CardShopScene(1));
		Play.press(Canvas.FIRE); // 购买卡片
		awaitActive(shop);
		Play.press(Canvas.DOWN); // the stock: 回春, 神力 (100), ...
		Play.press(Canvas.FIRE);
		Play.press(Canvas.UP); // 2 cards
		Play.press(Canvas.FIRE);
		Play.press(Canvas.FIRE); // 确定
		awaitCount(hero, 2, 3);
		assertEquals(800, hero.getGold());
		awaitActive(shop);
		Play.press(Canvas.FIRE); // the result, then the stock again
		back();
		back();
		back();
		assertNull("the shop did not close", Play.canvas.getObject(207));
	}

	@Test
	public void sellingTakesTheCards() throws Exception {
		Hero hero = Play.enter("seller").player();
		BaseScreen shop = open(new CardShopScene(1));
		Play.press(Canvas.DOWN);
		Play.press(Canvas.FIRE); // 出售卡片
		Play.press(Canvas.FIRE); // 回春×3, worth 40
		Play.press(Canvas.DOWN); // wraps to 3
		Play.press(Canvas.FIRE);
		Play.press(Canvas.FIRE); // 确定
		awaitCount(hero, 1, 0);
	}

	@Test
	public void depositThenWithdrawReturnsTheCard() throws Exception {
		Hero hero = Play.enter("keeper").player();
		BaseScreen store = open(new StorageScreen());
		Play.press(Canvas.FIRE); // 存
		Play.press(Canvas.FIRE); // 回春×3
		Play.press(Canvas.FIRE); // 1
		awaitCount(hero, 1, 2);
		awaitActive(store);
		Play.press(Canvas.FIRE); // the result, then the bag again
		back(); // the menu
		Play.press(Canvas.DOWN);
		Play.press(Canvas.FIRE); // 取
		awaitActive(store);
		assertEquals("001  回春×1", ((ListBox) store.focused).getSelectedText());
		Play.press(Canvas.FIRE);
		Play.press(Canvas.FIRE); // 1
		awaitCount(hero, 1, 3);
	}

	@Test
	public void fusingConsumesBothCards() throws Exception {
		Hero hero = Play.enter("fuser").player();
		BaseScreen fusion = open(new CardFusionScreen(307));
		press(Canvas.DOWN, 2);
		Play.press(Canvas.FIRE); // 火灵
		Play.press(Canvas.DOWN);
		Play.press(Canvas.FIRE); // 水灵
		Play.press(Canvas.FIRE); // 是
		awaitCount(hero, 5, 1);
		assertEquals(1, count(hero, 3));
		assertEquals(1, count(hero, 4));
		awaitActive(fusion);
		Play.waitUntil("融合成功", () -> fusion.focused == ((CardFusionScreen) fusion).resultBox);
		Play.press(Canvas.FIRE); // 还要继续吗?
		Play.press(Canvas.DOWN);
		Play.press(Canvas.FIRE); // 否
		assertNull("the fusion screen did not close", Play.canvas.getObject(307));
	}

	@Test
	public void discardingLowersTheCount() throws Exception {
		Hero hero = Play.enter("dropper").player();
		BaseScreen bag = open(new CardUseScene(100));
		Play.press(Canvas.FIRE); // 回春×3
		press(Canvas.DOWN, 2);
		Play.press(Canvas.FIRE); // 丢 弃
		Play.press(Canvas.DOWN); // wraps to 3
		Play.press(Canvas.FIRE);
		assertEquals(0, count(hero, 1));
		assertEquals(3, hero.items.size());
	}

	@Test
	public void usingARestoringCardHealsAndSpendsIt() throws Exception {
		Hero hero = Play.enter("healer").player();
		hero.setHp(20);
		BaseScreen bag = open(new CardUseScene(100));
		Play.press(Canvas.FIRE); // 回春×3
		Play.press(Canvas.FIRE); // 使 用
		assertEquals(70, hero.getHp());
		assertEquals(2, count(hero, 1));
		assertTrue(Play.shownText(), Play.shownText().indexOf("回复气血 50\n当前气血 70") >= 0);
	}
}
