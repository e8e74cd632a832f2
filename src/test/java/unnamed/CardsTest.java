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

	/**
	 * Logs in a new player and waits until the world screen has loaded its map, or has given way
	 * to the missing-map error (until the scene files ship, issue 5). The card screens are then
	 * pushed on top, as a script or the menu bar opens them.
	 */
	private static Hero login(String name) throws Exception {
		Play.login(name, "pw", 3);
		for (int i = 0; i < 150; i++) {
			BaseScreen s = Play.canvas.currentScene;
			if (GameConfig.gameState == 1 || s != null && s.screenId == 1)
				break;
			Thread.sleep(20);
		}
		Thread.sleep(150);
		Hero hero = Play.canvas.getPlayerState();
		assertEquals("login failed", name, hero.name);
		return hero;
	}

	/**
	 * Closes what a test left open. Without a world screen beneath (the missing-map error), the
	 * shop's and the fusion screen's leave hook finds no script to resume and throws.
	 */
	@After
	public void closeTheCardScreens() {
		int[] ids = { 205, 104, 103, 101, 100, 207, 208, 307 };
		for (int i = 0; i < ids.length; i++) {
			BaseScreen s;
			while ((s = Play.canvas.getObject(ids[i])) != null) {
				try {
					Play.canvas.removeScreen(s, true);
				} catch (NullPointerException e) {
					assertNull(Play.canvas.getObject(3));
				}
			}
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
		Hero hero = login("bagger");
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
		Hero hero = login("buyer");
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
	public void buyingBeyondTheGoldIsRefused() throws Exception {
		Hero hero = login("pauper");
		BaseScreen shop = open(new CardShopScene(1));
		Play.press(Canvas.FIRE);
		awaitActive(shop);
		Play.press(Canvas.DOWN);
		Play.press(Canvas.FIRE);
		press(Canvas.UP, 10); // 11 cards of 100: 1100 > 1000
		Play.press(Canvas.FIRE);
		Play.press(Canvas.FIRE);
		awaitActive(shop);
		assertEquals(1, count(hero, 2));
		assertEquals(1000, hero.getGold());
	}

	@Test
	public void sellingTakesTheCardsAndPaysAQuarterOfTheirWorth() throws Exception {
		Hero hero = login("seller");
		BaseScreen shop = open(new CardShopScene(1));
		Play.press(Canvas.DOWN);
		Play.press(Canvas.FIRE); // 出售卡片
		Play.press(Canvas.FIRE); // 回春×3, worth 40
		Play.press(Canvas.DOWN); // wraps to 3
		Play.press(Canvas.FIRE);
		Play.press(Canvas.FIRE); // 确定
		awaitCount(hero, 1, 0);
		assertEquals(1030, hero.getGold());
	}

	@Test
	public void depositThenWithdrawReturnsTheCard() throws Exception {
		Hero hero = login("keeper");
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
		Hero hero = login("fuser");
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
		Hero hero = login("dropper");
		BaseScreen bag = open(new CardUseScene(100));
		Play.press(Canvas.FIRE); // 回春×3
		press(Canvas.DOWN, 2);
		Play.press(Canvas.FIRE); // 丢 弃
		Play.press(Canvas.DOWN); // wraps to 3
		Play.press(Canvas.FIRE);
		assertEquals(0, count(hero, 1));
		assertEquals(3, hero.items.size());
	}
}
