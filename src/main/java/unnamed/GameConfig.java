package unnamed;

/**
 * The game's globals: settings read at start, the logged-in account, the player's server state and
 * the script variables.
 */
public final class GameConfig {
	public static boolean debug = false;
	public static String userId = null;
	public static String version = "1.5.04";
	public static String mobile = null;
	public static int platform = 0;
	/** The area server the client asks first, from the Area-Server app property ("host:port"). */
	public static String areaServer = null;

	public static int screenWidth = 240;
	public static int screenHeight = 320;
	public static int okPriority = 1;
	public static int backPriority = 2;
	public static int softKeySide = 0;
	public static int softkeyLayout = 0;
	public static int layoutMode = 0;
	public static boolean lowMemory = false;
	public static boolean keepMenuImages = true;
	public static boolean bundleDisabled = false;
	public static boolean clearFormsOnExit = false;
	public static boolean hasWap = false;
	public static boolean fastLoad = false;
	public static int repeatInterval = 3;
	public static int maskKey = 0x5A3C96E1;
	public static String buildInfo = " (build 1.5)";

	public static String serverAddress = null;
	public static String userName = null;
	public static String password = null;
	public static int sessionId = 0;
	public static int requestSeq = 0;

	/** 1 while the player is in the world. */
	public static int gameState = 0;
	/** Which native Form was open when the phone paused the game (0: none). */
	public static int suspendedInput = 0;
	public static String notice = "";
	public static int gold = 0;
	public static int exp = 0;
	public static int points = 0;
	public static int level = 0;
	public static int[] flags = new int[256];

	public static int loadProgress = 0;
	public static int tickCount = 0;
	public static int encounterSteps = 0;
	public static int modeFlag = 0;
	public static int minLevel = 0;
	public static int limitType = 0;
	public static int limitAmount = 0;
	public static int scriptResult = 0;
	public static int[] tempVars = new int[32];
	public static int[] rmsTempVars = new int[32];

	public static Rect titleBar = new Rect();
	public static Rect sidePanel = new Rect();
	public static Rect sideArea = new Rect();
}
