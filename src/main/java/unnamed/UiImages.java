package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The interface images, loaded once at start, and the name tables and texts the screens show.
 */
public final class UiImages {
	public static Image okIcon;
	public static Image backIcon;
	public static Image menuIcon;
	public static Image mailIcon;
	public static Image pointerImage;
	public static Image arrowUp;
	public static Image arrowDown;
	public static Image arrowLeft;
	public static Image arrowRight;
	public static Image arrowUpPressed;
	public static Image arrowDownPressed;
	public static Image leftCap;
	public static Image rightCap;
	public static Image body;
	public static Image pressedBody;
	public static Image cornerTopLeft;
	public static Image cornerTopRight;
	public static Image cornerBottomLeft;
	public static Image cornerBottomRight;
	public static Image barFill;
	public static Image barEmpty;
	/** The hero sheets, by type * 2 + variant. */
	public static Image[] spriteImages = new Image[6];

	/** Element names, by a card's or a player's element. */
	public static String[] elementNames = { "无", "金", "木", "水", "火", "土" };
	public static String[] raceNames = { "人族", "仙族", "魔族" };
	public static String[] classNames = { "人族", "仙族", "魔族" };
	public static String[] pkNames = { "和平", "善恶", "全体" };
	/** Where a card may be used, by SaveState.usage. */
	public static String[] usageNames = { "融合", "非战斗", "战斗", "通用" };
	/** How often a card may be used, by SaveState.useLimit. */
	public static String[] kindNames = { "无限使用", "使用一次" };

	public static String helpNotice = "方向键或点击屏幕行走，确定键与人物交谈，左软键打开菜单，右软键返回。";
	public static String noticeText = "游戏中的通信费用由运营商收取。";
	public static String helpText = helpNotice;
	/** The about box (PromptScreen 12): its ↑↑↓↓←←→→ sequence puts GameConfig.buildInfo before the first line break. */
	public static String aboutText = "三界传说 " + GameConfig.version + "\n手机网络角色扮演游戏";

	/** The world screen's menu bar: the entries of each of its five columns, and each submenu's x. */
	public static String[][] menuItems = {
		{ "人物属性", "卡片背包", "好友名片", "技能列表" },
		{ "任务列表" },
		{ "附近玩家", "世界地图", "查找玩家" },
		{ "公共聊天", "喊话", "收件箱", "写信" },
		{ "游戏帮助", "关于游戏", "系统菜单" } };
	public static int[] menuItemX = { 19, 53, 87, 121, 150 };

	/** The screen that runs scripts: the world screen (3). */
	public static final int scriptOwner() {
		return 3;
	}

	public static final void load() {
		okIcon = ResourceLoader.loadImage("/ui/ok.png");
		backIcon = ResourceLoader.loadImage("/ui/ret.png");
		menuIcon = ResourceLoader.loadImage("/ui/menuicon.png");
		mailIcon = ResourceLoader.loadImage("/ui/mail.png");
		pointerImage = ResourceLoader.loadImage("/ui/pointer.png");
		arrowUp = ResourceLoader.loadImage("/ui/up.png");
		arrowDown = ResourceLoader.loadImage("/ui/down.png");
		arrowLeft = ResourceLoader.loadImage("/ui/left.png");
		arrowRight = ResourceLoader.loadImage("/ui/right.png");
		arrowUpPressed = ResourceLoader.loadImage("/ui/up1.png");
		arrowDownPressed = ResourceLoader.loadImage("/ui/down1.png");
		leftCap = ResourceLoader.loadImage("/ui/btnl.png");
		rightCap = ResourceLoader.loadImage("/ui/btnr.png");
		body = ResourceLoader.loadImage("/ui/btn.png");
		pressedBody = ResourceLoader.loadImage("/ui/btn1.png");
		cornerTopLeft = ResourceLoader.loadImage("/ui/c1.png");
		cornerTopRight = ResourceLoader.loadImage("/ui/c2.png");
		cornerBottomLeft = ResourceLoader.loadImage("/ui/c3.png");
		cornerBottomRight = ResourceLoader.loadImage("/ui/c4.png");
		barFill = ResourceLoader.loadImage("/ui/bar1.png");
		barEmpty = ResourceLoader.loadImage("/ui/bar0.png");
		for (int i = 0; i < spriteImages.length; i++)
			spriteImages[i] = ResourceLoader.loadImage("/role/hero" + i + ".png");
	}

	/** Drops the images to free memory; reload brings them back. */
	public static final void unload() {
		okIcon = backIcon = menuIcon = mailIcon = pointerImage = null;
		arrowUp = arrowDown = arrowLeft = arrowRight = arrowUpPressed = arrowDownPressed = null;
		leftCap = rightCap = body = pressedBody = null;
		cornerTopLeft = cornerTopRight = cornerBottomLeft = cornerBottomRight = barFill = barEmpty = null;
		spriteImages = new Image[6];
		System.gc();
	}

	public static final void reload() {
		load();
	}
}
