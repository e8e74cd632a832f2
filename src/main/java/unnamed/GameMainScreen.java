/*
 * Runs the title screen that takes a player from launch into the game world. It draws a logo with
 * a randomly chosen hero and a bobbing companion, offers a main menu or a login menu, and drives
 * the network login. Menu picks arrive through handleEvent, which sets the state field and opens a
 * connection. Server packets arrive through handleMessage, which reads that state to choose the
 * next request. The usual path is area list (3001), then an account login, then the server list
 * (3004), then a login naming a server id, ending with 3007, which builds the hero through
 * applyServerConfig and switches to the game scene. The chosen area address, account, server id
 * and a stored result blob persist in the record store between launches, while GameConfig holds
 * the live address and the values the login returns.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMainScreen extends BaseScreen {
    /**
     * Record store read in enter() and reused by the menu handlers; it holds the area address,
     * account, server id and result blob.
     */
    private RmsStore recordStore = null;
    private Image logoImage = null;
    private Image heroImage = null;
    private Image roleImage = null;
    /**
     * Pixel offsets of the hero sprite from the logo origin at (31, 15), one per sprite index 0 to
     * 5 chosen in enter(); the Y table and both partner tables are indexed the same way.
     */
    private int[] heroOffsetX = { 3, -4, -2, -13, -10, -10 };
    private int[] heroOffsetY = { 25, 25, 25, 25, 25, 18 };
    private int[] partnerOffsetX = {-7, -10, -10, -10, -8, -8 };
    private int[] partnerOffsetY = { 60, 60, 60, 63, 60, 60 };
    /**
     * Offsets copied from the four tables for the chosen sprite index, so paint() does no table
     * lookups.
     */
    private int heroDx;
    private int heroDy;
    private int partnerDx;
    private int partnerDy;
    /**
     * Vertical shift of -1, 0 or +1 pixel applied to both figures, recomputed from the frame
     * counter on each paint.
     */
    private int bobOffset;
    /**
     * Wait screens pushed while a connection opens: the first for the area list (built with the
     * main menu), the second for account logins, the third for the login that names a chosen
     * server id.
     */
    private DialogScreen connectingScreen = null;
    private DialogScreen connectingDialog = null;
    private DialogScreen serverConnectingScreen = null;
    /**
     * Menu that regains focus when a message box it opened is closed; set just before each such
     * box is shown.
     */
    private ListBox pendingMenu = null;
    private ListBox mainMenu = null;
    private ListBox areaMenu = null;
    private ListBox loginMenu = null;
    private ListBox serverMenu = null;
    /**
     * Login step that tells handleMessage what to send or accept: 0 idle, 1 fetching the area
     * list, 2 account login from the login menu, 3 login with a chosen server id sent, 4
     * quick-start login from the main menu, 5 connection made by connectToTestServer.
     */
    public int state = 0;
    /**
     * Parallel arrays from packet 3001 (fields 167 and 168): entry i is the host and port of area
     * i, joined as host:port when that area is picked.
     */
    private String[] areaNames = null;
    private int[] areaPorts = null;
    /**
     * Server ids from packet 3004 (field 172), indexed like the server menu's items.
     */
    private int[] serverIds = null;
    /**
     * Account sent in the login; packet 100 fills it from GameConfig or the record store, and
     * later logins and the account save in onDialogResult reuse it.
     */
    private String userName = null;
    private String password = null;
    /**
     * Stored result blob sent with each login that names a server. Its first int is its length: a
     * stored length of 240 in a 1000-byte record trims the array to 240 bytes; a length of 0 or a
     * read failure leaves it null.
     */
    private byte[] resultData = null;
    private int resultLength = 0;
    /**
     * Counts passes through enter() that get past the storage check, shared by all instances;
     * while it is 0 the main menu is shown even when an area is saved.
     */
    public static int launchCount = 0;
    /**
     * Caption box shown above the area or server list; removed when a pick from either list is
     * handled.
     */
    private MessageBox popupMenu = null;
    /**
     * Scene ids from player data, sent with the logins that carry a server id and with the account
     * save.
     */
    private int[] serverInfo = null;
    /**
     * Title and text from packet 3008, shown as an error scene when onDialogResult gets any result
     * other than 1.
     */
    private String pendingTitle = null;
    private String pendingMessage = null;
    /**
     * When true, enter() requests the area list at once instead of waiting for a menu pick.
     */
    private boolean autoEnter = false;

    public GameMainScreen() {
        super(209);
    }

    public GameMainScreen(boolean autoEnter) {
        super(209);
        this.autoEnter = autoEnter;
    }

    /**
     * Loads images, picks the first menu and reads persisted data. The storage check comes first:
     * when player data did not load, only a dialog with command 80 is shown, whose closing exits
     * the game, and launchCount is left unchanged.
     */
    public final void enter() {
        this.recordStore = this.getRms();
        this.logoImage = ResourceLoader.loadImage("logotitle.png");
        Random random;
        // Random sprite index 0 to 5; it selects the hero image, the partner image and the four
        // offsets.
        int index = Math.abs((random = new Random()).nextInt()) % 6;
        Image image;
        // Without a sprite for that index the fallback model image is used and the index becomes
        // 2, so offsets and partner image are taken from index 2.
        if ((image = ResourceLoader.loadImage("/role/hero" + index + ".png")) == null) {
            index = 2;
            this.heroImage = ResourceLoader.loadImage("/role/model.png");
        } else {
            // Only the top quarter of the sprite sheet is kept as the hero image.
            this.heroImage = Image.createImage(image, 0, 0, image.getWidth(), image.getHeight() / 4, 0);
        }

        this.heroDx = this.heroOffsetX[index];
        this.heroDy = this.heroOffsetY[index];
        this.partnerDx = this.partnerOffsetX[index];
        this.partnerDy = this.partnerOffsetY[index];
        Object placeholder = null;
        String fileName;
        // Indexes 0 and 1 share one partner image, 2 and 3 a second, 4 and 5 a third.
        if (index < 2) {
            fileName = "yun.png";
        } else if (index < 4) {
            fileName = "cloud.png";
        } else {
            fileName = "fire1.png";
        }

        this.roleImage = ResourceLoader.loadImage("/role/" + fileName);
        if (!this.getPlayerData().loaded) {
            MessageBox dialog;
            (dialog = new MessageBox(loadRect(180, 220), true, true, Layouts.layout46)).commandCode = 80;
            dialog.setText("\u6ce8\u610f!\n\u4e3a\u4fdd\u8bc1\u672c\u6e38\u620f\u7684\u987a\u5229\u8fd0\u884c,\u8bf7\u5148\u9000\u51fa\u6e38\u620f\u7136\u540e\u91ca\u653e 36 K\u4ee5\u4e0a\u5b58\u50a8\u7a7a\u95f4,\u4e4b\u540e\u91cd\u65b0\u8fdb\u5165\u6e38\u620f\u5373\u53ef,\u8c22\u8c22\u3002");
            this.showWidget(dialog);
            return;
        }

        String savedIp;
        if ((savedIp = this.recordStore.readString("RmsAreaIP")) == null) {
            GameConfig.serverAddress = null;
        } else if (savedIp.equals("000.000.000.000")) {
            GameConfig.serverAddress = "";
        } else {
            GameConfig.serverAddress = new StringBuffer().append("socket://").append(savedIp).toString();
        }

        // The login menu appears only on a later entry with a real area address; the first entry,
        // or one with the area unset or reset, shows the main menu.
        if (launchCount != 0 && (GameConfig.serverAddress != null && !GameConfig.serverAddress.equals(""))) {
            this.buildLoginMenu();
            this.showWidget(this.loginMenu);
        } else {
            this.buildMainMenu();
            this.showWidget(this.mainMenu);
        }

        // Read after the menus are shown; any exception while reading the length drops the blob
        // instead of escaping enter().
        this.resultData = this.getRms().getBytes("RmsResult");
        if (this.resultData != null) {
            try {
                this.resultLength = ByteUtils.readInt(this.resultData, 0);
                if (this.resultLength == 0) {
                    this.resultData = null;
                } else if (this.resultLength < this.resultData.length) {
                    byte[] trimmed = new byte[this.resultLength];
                    System.arraycopy(this.resultData, 0, trimmed, 0, this.resultLength);
                    this.resultData = trimmed;
                }
            } catch (Exception ex) {
                this.resultData = null;
            }
        }

        this.serverInfo = this.getPlayerData().getSceneIds();
        // Keys pressed before the screen appeared are discarded.
        canvas.clearKeys();
        // Auto entry requests the area list as the main menu's area pick does, but without writing
        // the reset marker.
        if (this.autoEnter) {
            this.state = 1;
            this.connectToDefaultServer();
        }

        ++launchCount;
    }

    /**
     * Sets a non-zero session id in GameConfig from a clock-seeded generator; Java's remainder
     * keeps the sign, so values run from -999 to 999, and the loop repeats only when it lands on
     * 0.
     */
    private void generateSessionId() {
        Random random = new Random(System.currentTimeMillis());
        GameConfig.sessionId = 0;
        while (GameConfig.sessionId == 0) {
            GameConfig.sessionId = random.nextInt() % 1000;
        }

    }

    /**
     * Builds the first-run menu with item ids 1 to 5, which case 11 of handleEvent reads back, and
     * the wait screen that connectToDefaultServer pushes.
     */
    private void buildMainMenu() {
        this.connectingScreen = new DialogScreen("\u6b63\u5728\u8fde\u63a5\u4e09\u754c\u4f20\u8bf4\uff0c\u8bf7\u7a0d\u5019\u2026", null, this);
        this.connectingScreen.dismissable = false;
        this.mainMenu = new ListBox(loadRect(Layouts.layout44), Layouts.layout45, 10);
        this.mainMenu.addItem(1, "\u5feb\u901f\u5f00\u59cb");
        this.mainMenu.addItem(2, "\u9009\u62e9\u5206\u533a");
        this.mainMenu.addItem(3, "\u5b98\u65b9\u7f51\u7ad9");
        this.mainMenu.addItem(4, "\u6e38\u620f\u8bf4\u660e");
        this.mainMenu.addItem(5, "\u9000\u51fa\u6e38\u620f");
        this.mainMenu.showPageNumber = false;
    }

    /**
     * Rebuilds the login menu and its two wait screens; item 1 is listed only when a non-blank
     * user name and password are both saved, ids 2 to 6 always, and case 31 of handleEvent
     * dispatches on them.
     */
    private void buildLoginMenu() {
        this.connectingDialog = new DialogScreen("\u6b63\u5728\u8fde\u63a5\u4e09\u754c\u4f20\u8bf4\uff0c\u8bf7\u7a0d\u5019\u2026", null, this);
        this.connectingDialog.dismissable = false;
        this.serverConnectingScreen = new DialogScreen("\u6b63\u5728\u8fde\u63a5\u4e09\u754c\u4f20\u8bf4\uff0c\u8bf7\u7a0d\u5019\u2026", null, this);
        this.serverConnectingScreen.dismissable = false;
        this.loginMenu = new ListBox(loadRect(Layouts.layout44), Layouts.layout45, 30);
        String name = this.recordStore.readString("RmsUserName");
        String pass = this.recordStore.readString("RmsPassword");
        if (name != null && name.trim().length() > 0 && pass != null && pass.trim().length() > 0) {
            this.loginMenu.addItem(1, "\u5f00\u59cb\u6e38\u620f");
        }

        this.loginMenu.addItem(2, "\u8f93\u5165\u5e10\u53f7");
        this.loginMenu.addItem(3, "\u6ce8\u518c\u5e10\u6237");
        this.loginMenu.addItem(4, "\u5b98\u65b9\u7f51\u7ad9");
        this.loginMenu.addItem(5, "\u6e38\u620f\u8bf4\u660e");
        this.loginMenu.addItem(6, "\u9000\u51fa\u6e38\u620f");
        this.loginMenu.showPageNumber = false;
    }

    /**
     * Draws background, logo and the two figures before super.paint, so menus and dialogs land
     * over the artwork; anchor 20 is TOP|LEFT, and the figures are drawn only when both images
     * loaded.
     */
    public final void paint(Graphics graphics) {
        this.drawBackground(graphics);
        // Frame counter mod 6 gives a six-frame cycle: 0 and 1 raise by a pixel, 2 and 3 rest, 4
        // and 5 lower, so frame 10 gives 4 and a shift of +1.
        switch ((int) this.frameCounter % 6 / 1) {
            case 0:
            case 1:
                this.bobOffset = -1;
                break;
            case 2:
            case 3:
                this.bobOffset = 0;
                break;
            case 4:
            case 5:
                this.bobOffset = 1;
                break;
            default:
                break;
        }

        graphics.drawImage(this.logoImage, 31, 15, 20);
        if (this.heroImage != null && this.roleImage != null) {
            // With sprite index 3 the hero lands at (18, 40 + bob) and the partner at (21, 78 +
            // bob).
            graphics.drawImage(this.heroImage, 31 + this.heroDx, 15 + this.heroDy + this.bobOffset, 20);
            graphics.drawImage(this.roleImage, 31 + this.partnerDx, 15 + this.partnerDy + this.bobOffset, 20);
        }

        super.paint(graphics);
    }

    /**
     * Sets state 5 and connects to a fixed address; packet 100 then sends a login with empty
     * account fields for server 1. The wait dialog is created here when no login menu has built
     * it.
     */
    public final void connectToTestServer() {
        this.state = 5;
        if (this.connectingDialog == null) {
            this.connectingDialog = new DialogScreen("\u6b63\u5728\u8fde\u63a5\u4e09\u754c\u4f20\u8bf4\uff0c\u8bf7\u7a0d\u5019\u2026", null, this);
            this.connectingDialog.dismissable = false;
        }

        canvas.push(this.connectingDialog);
        this.getConnection().serverUrl = "socket://203.0.113.1:8821";
        this.getConnection().connect();
    }

    /**
     * Connects to the saved area with the saved account, leaving handleMessage to send the login
     * once packet 100 arrives. Without a complete saved account it shows a notice with command 70
     * instead, remembering menu so focus returns there; case 70 then opens the login or register
     * screen.
     */
    private void loginWith(ListBox menu) {
        canvas.clearKeys();
        String name = this.recordStore.readString("RmsUserName");
        String pass = this.recordStore.readString("RmsPassword");
        if (name != null && name.trim().length() > 0 && pass != null && pass.trim().length() > 0) {
            // The wait dialog exists only after buildLoginMenu, so a quick start from the main
            // menu builds it here.
            if (this.connectingDialog == null) {
                this.buildLoginMenu();
            }

            canvas.push(this.connectingDialog);
            this.getConnection().serverUrl = GameConfig.serverAddress;
            this.getConnection().connect();
        } else {
            MessageBox dialog = new MessageBox(loadRect(140, 120), true, true, Layouts.layout46);
            // A saved name with a blank password gets one message; no saved name gets the other.
            if (name != null && name.trim().length() > 0 && (pass == null || pass.trim().length() == 0)) {
                dialog.setText("\u5bc6\u7801\u4e3a\u7a7a\uff0c\u6309\u786e\u5b9a\u952e\u8f93\u5165\u5bc6\u7801");
            } else {
                dialog.setText("\u60a8\u8fd8\u6ca1\u6709\u6ce8\u518c\uff0c\u8bf7\u5148\u6ce8\u518c\u3002");
            }

            this.pendingMenu = menu;
            dialog.commandCode = 70;
            this.showWidget(dialog);
        }
    }

    /**
     * True when a non-blank user name is saved; the password is not checked.
     */
    private boolean hasSavedUser() {
        String user;
        if ((user = this.recordStore.readString("RmsUserName")) != null && user.trim().length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Shows the area-list wait screen and connects to the area server; callers set state 1 first
     * so packet 100 asks for the list.
     */
    public final void connectToDefaultServer() {
        canvas.push(this.connectingScreen);
        this.getConnection().serverUrl = this.defaultServerUrl();
        this.getConnection().connect();
    }

    /**
     * The area server asked for the area list: the Area-Server app property when it is set, else
     * the fixed default.
     */
    private String defaultServerUrl() {
        if (GameConfig.areaServer != null) {
            return "socket://" + GameConfig.areaServer;
        }
        return "socket://203.0.113.2:8338";
    }

    /**
     * Where LoginScreen's OK connects, with the state that makes packet 100 send the right
     * request: the saved area server for the account login (state 2, or 4 as quick start set it),
     * or, with no area saved yet, the default server for the area list (state 1).
     */
    public final String prepareLogin() {
        if (GameConfig.serverAddress == null || GameConfig.serverAddress.equals("")) {
            this.state = 1;
            return this.defaultServerUrl();
        }
        if (this.state != 4) {
            this.state = 2;
        }
        return GameConfig.serverAddress;
    }

    /**
     * After RegisterScreen saved a new account: the login menu is built again, so that it lists
     * the start item, and shown in place of the menu that was up.
     */
    public final void showLoginMenu() {
        this.removeComponent(this.mainMenu);
        this.removeComponent(this.loginMenu);
        this.buildLoginMenu();
        this.showWidget(this.loginMenu);
        canvas.setActiveScreen(this);
    }

    /**
     * Dispatches widget events by id. Menu picks come as 11, 21, 31 and 41, one above the codes
     * 10, 20, 30 and 40 the main, area, login and server menus are built with; closed message
     * boxes come as their command code or that code plus 3. Any exception is printed and
     * swallowed, leaving the screen in whatever state it reached.
     */
    public final void handleEvent(Event event) {
        try {
            switch (event.id) {
                // Makes this screen active again; if a server-id login was pending (state 3), the
                // server list is swapped back for the login menu, then the state resets and the
                // connection resumes.
                case -100:
                    canvas.setActiveScreen(this);
                    if (this.state == 3) {
                        this.removeComponent(this.serverMenu);
                        this.showWidget(this.loginMenu);
                    }
                    this.state = 0;
                    this.getConnection().resume();
                    return;
                case 11:
                    switch (this.mainMenu.getSelectedId()) {
                        case 1:
                            // Quick start: with an area chosen and a saved user name, an empty
                            // area address asks for the area list and a real one sends a state 4
                            // login; with no area or no user, LoginScreen takes the account first.
                            String user = "";
                            if (this.recordStore.readString("RmsUserName") != null && this.recordStore.readString("RmsUserName").trim().length() > 0) {
                                user = this.recordStore.readString("RmsUserName");
                            }

                            if (GameConfig.serverAddress != null && (GameConfig.serverAddress == null || !user.trim().equals(""))) {
                                if (GameConfig.serverAddress.equals("")) {
                                    this.state = 1;
                                    this.connectToDefaultServer();
                                    return;
                                }

                                this.state = 4;
                                this.loginWith(this.mainMenu);
                                return;
                            }

                            this.pendingMenu = this.mainMenu;
                            canvas.push(new LoginScreen(this));
                            return;
                        case 2: {
                            // Writes the marker so an entry before a pick reads the address as
                            // empty, then asks for the list.
                            this.state = 1;
                            this.recordStore.writeString("RmsAreaIP", "000.000.000.000");
                            this.connectToDefaultServer();
                            return;
                        }
                        case 3:
                            this.pendingMenu = this.mainMenu;
                            this.showWapRegister();
                            return;
                        case 4:
                            this.pendingMenu = this.mainMenu;
                            this.showHelpNotice();
                            return;
                        case 5:
                            this.getSession().exit(true);
                    }
                break;
                case 21:
                    // Area pick. With no list only id 0, back, exists; otherwise id
                    // areaNames.length is back, and a negative id returns with the area menu still
                    // up.
                    this.removeComponent(this.popupMenu);
                    if (this.areaNames == null) {
                        if (this.areaMenu.getSelectedId() == 0) {
                            this.showWidget(this.mainMenu);
                        }
                    } else if (this.areaMenu.getSelectedId() == this.areaNames.length) {
                        this.showWidget(this.mainMenu);
                    } else {
                        if (this.areaMenu.getSelectedId() < 0) {
                            return;
                        }
                        String serveIP = new StringBuffer().append(this.areaNames[this.areaMenu.getSelectedId()]).append(":").append(this.areaPorts[this.areaMenu.getSelectedId()]).toString();
                        GameConfig.serverAddress = new StringBuffer().append("socket://").append(serveIP).toString();
                        this.recordStore.writeString("RmsAreaIP", serveIP);
                        this.buildLoginMenu();
                        this.showWidget(this.loginMenu);
                        // A LoginScreen follows at once when no user name is saved.
                        if (!this.hasSavedUser()) {
                            canvas.push(new LoginScreen());
                        }
                    }

                    this.removeComponent(this.areaMenu);
                    this.state = 0;
                    break;
                case 31:
                    switch (this.loginMenu.getSelectedId()) {
                        // State 2 makes packet 100 send the account login without a server id.
                        case 1:
                            this.state = 2;
                            this.loginWith(this.loginMenu);
                            return;
                        case 2:
                            // State 2 is set before LoginScreen is pushed.
                            this.state = 2;
                            canvas.push(new LoginScreen());
                            return;
                        case 3:
                            canvas.push(new RegisterScreen());
                            return;
                        case 4:
                            this.pendingMenu = this.loginMenu;
                            this.showWapRegister();
                            return;
                        case 5:
                            this.pendingMenu = this.loginMenu;
                            this.showHelpNotice();
                            return;
                        case 6:
                            this.getSession().exit(true);
                    }
                break;
                // Server pick. Id serverIds.length is back, which restores the login menu and
                // resumes the connection; a negative id does nothing. A real pick persists the
                // server id, sets state 3 and sends the full login with result blob and scene ids
                // on the open connection.
                case 41:
                    this.removeComponent(this.popupMenu);
                    if (this.serverIds == null) {
                        if (this.serverMenu.getSelectedId() == 0) {
                            this.state = 0;
                            this.removeComponent(this.serverMenu);
                            this.showWidget(this.loginMenu);
                            this.getConnection().resume();
                        }
                    } else {
                        if (this.serverMenu.getSelectedId() != this.serverIds.length) {
                            if (this.serverMenu.getSelectedId() >= 0) {
                                this.recordStore.writeInt("RmsSrvID", this.serverIds[this.serverMenu.getSelectedId()]);
                                this.state = 3;
                                canvas.push(this.serverConnectingScreen);
                                this.getConnection().send(Messages.buildLogin(this.userName, this.password, this.serverIds[this.serverMenu.getSelectedId()], this.resultData, this.serverInfo));
                            }

                            return;
                        }

                        this.state = 0;
                        this.removeComponent(this.serverMenu);
                        this.showWidget(this.loginMenu);
                        this.getConnection().resume();
                    }
                    break;
                // Boxes with codes 50 (web site) and 90 (notice) close back to the remembered
                // menu.
                case 50:
                case 53:
                case 90:
                case 93:
                    this.removeComponent((MessageBox) event.data);
                    this.focusWidget(this.pendingMenu);
                    break;
                // Closing the help box (60) opens the notice box (90), so help and notice are
                // shown in turn.
                case 60:
                case 63:
                    this.removeComponent((MessageBox) event.data);
                    this.showNoticeDialog();
                    break;
                case 70:
                case 73:
                    this.removeComponent((MessageBox) event.data);
                    this.focusWidget(this.pendingMenu);
                    // If a user name is saved but its password is blank, the login screen is
                    // pushed. Otherwise the register screen is pushed.
                    if (this.recordStore.readString("RmsUserName") != null && this.recordStore.readString("RmsUserName").trim().length() > 0 && (this.recordStore.readString("RmsPassword") == null || this.recordStore.readString("RmsPassword").trim().length() == 0)) {
                        canvas.push(new LoginScreen());
                    } else {
                        canvas.push(new RegisterScreen());
                    }
                    break;
                // Code 80 is the storage warning from enter(); closing it exits.
                case 80:
                    this.getSession().exit(true);
                    break;
                // Reopens LoginScreen with this screen after setting state 1.
                case 100:
                case 103:
                    this.removeComponent((MessageBox) event.data);
                    this.focusWidget(this.pendingMenu);
                    this.state = 1;
                    canvas.push(new LoginScreen(this));
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the web site box with code 50 and asks the platform to open the registration page,
     * pausing half a second after the request. With GameConfig.hasWap the game exits afterwards;
     * otherwise only pending keys are cleared.
     */
    private void showWapRegister() {
        MessageBox dialog;
        (dialog = new MessageBox(loadRect(140, 120), true, true, null)).setText("\u6b22\u8fce\u8bbf\u95ee\u4e09\u754c\u4f20\u8bf4\nWAP\u5b98\u65b9\u7f51\u7ad9:\nhttp://portal.game.example");
        dialog.commandCode = 50;
        this.showWidget(dialog);
        try {
            canvas.midlet.platformRequest("http://wap.game.example/sanjie/f/reg/login.aspx?id=2");
            Thread.sleep(500L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (GameConfig.hasWap) {
            this.getSession().exit(true);
        } else {
            canvas.clearKeys();
        }
    }

    /**
     * Help box with code 60; closing it leads to showNoticeDialog.
     */
    private void showHelpNotice() {
        MessageBox dialog;
        (dialog = new MessageBox(loadRect(180, 220), true, true, null)).setText(UiImages.helpNotice);
        dialog.commandCode = 60;
        this.showWidget(dialog);
        canvas.clearKeys();
    }

    /**
     * Notice box with code 90; closing it refocuses pendingMenu.
     */
    private void showNoticeDialog() {
        MessageBox dialog;
        (dialog = new MessageBox(loadRect(180, 220), true, true, null)).setText(UiImages.noticeText);
        dialog.commandCode = 90;
        this.showWidget(dialog);
        canvas.clearKeys();
    }

    /**
     * Handles server packets by the type in field 1; most types act only in certain states, and
     * types not listed are ignored.
     */
    public final void handleMessage(PropertyTable packet) {
        int type;
        switch (type = packet.getInt(1)) {
            // Packet 100 triggers the request for the current state: area list in state 1, account
            // login in 2 or 4, blank login for server 1 in 5; in states 0 and 3 nothing is sent.
            case 100:
                if (this.state == 1) {
                    this.getConnection().send(Messages.serverList());
                } else if (this.state != 2 && this.state != 4) {
                    if (this.state == 5) {
                        this.getConnection().send(Messages.buildLogin("", "", 1, null, null));
                    }
                } else {
                    int mode = 0;
                    int savedServerId = 0;
                    // Quick start (state 4) with a saved server id above 0 logs straight into that
                    // server, skipping the server list; otherwise the plain account login is sent.
                    if (this.state == 4) {
                        if ((savedServerId = this.recordStore.readIntOrDefault("RmsSrvID", 0)) > 0) {
                            mode = 1;
                        }
                    } else {
                        mode = 0;
                    }

                    // Credentials in GameConfig win when both are non-blank; otherwise the saved
                    // ones are taken as read.
                    if (GameConfig.userName != null && GameConfig.userName.trim().length() > 0 && GameConfig.password != null && GameConfig.password.trim().length() > 0) {
                        this.userName = GameConfig.userName;
                        this.password = GameConfig.password;
                    } else {
                        this.userName = this.recordStore.readString("RmsUserName");
                        this.password = this.recordStore.readString("RmsPassword");
                    }

                    if (mode != 0) {
                        this.getConnection().send(Messages.buildLogin(this.userName, this.password, savedServerId, this.resultData, this.serverInfo));
                    } else {
                        this.getConnection().send(Messages.buildLogin(this.userName, this.password));
                    }
                }
                break;
            case 3001:
                // Area list, accepted only in state 1: wait screens are removed and the main menu
                // is replaced by the area menu, whose items pair display names from fields 169 and
                // 170 with the hosts of 167 and a flag from 171 passed to addItem as true when it
                // is 1.
                if (this.state == 1) {
                    canvas.removeScreen(this.connectingScreen, true);
                    // LoginScreen's wait alert, when its OK asked for the area list
                    if (canvas.currentScene instanceof DialogScreen) {
                        canvas.removeScreen(canvas.currentScene, true);
                    }
                    canvas.setActiveScreen(this);
                    this.areaNames = packet.getStringArray(167);
                    this.areaPorts = packet.getIntArray(168);
                    String[] names = packet.getStringArray(169);
                    String[] subNames = packet.getStringArray(170);
                    int[] flags = packet.getIntArray(171);
                    this.removeComponent(this.mainMenu);
                    this.areaMenu = new ListBox(loadRect(Layouts.layout44), Layouts.layout45, 20);
                    this.popupMenu = new MessageBox(loadRect(Layouts.layout42), true, false, Layouts.layout43);
                    this.popupMenu.setText("\u8bf7\u9009\u62e9\u5206\u533a");
                    if (this.areaNames != null) {
                        // With a single area it is selected automatically. The area connection is
                        // closed and the state reset before returning, as after a pick from the menu.
                        if (this.areaNames.length == 1) {
                            String address = new StringBuffer().append(this.areaNames[0]).append(":").append(this.areaPorts[0]).toString();
                            GameConfig.serverAddress = new StringBuffer().append("socket://").append(address).toString();
                            this.recordStore.writeString("RmsAreaIP", address);
                            this.buildLoginMenu();
                            this.showWidget(this.loginMenu);
                            this.getConnection().resume();
                            this.state = 0;
                            if (!this.hasSavedUser()) {
                                canvas.push(new LoginScreen());
                            }
                            return;
                        }

                        // Item ids are list indexes 0 to n-1, so case 21 can index areaNames and
                        // areaPorts directly; id n is back.
                        for (int idx = 0; idx < this.areaNames.length; ++idx) {
                            this.areaMenu.addItem(idx, new StringBuffer().append(names[idx]).append(" ").append(subNames[idx]).toString(), flags[idx] == 1);
                        }

                        this.areaMenu.addItem(this.areaNames.length, "\u8fd4\u56de");
                    } else {
                        // With no list only back (id 0) is offered, which case 21 handles.
                        this.areaMenu.addItem(0, "\u8fd4\u56de");
                    }

                    this.areaMenu.showPageNumber = false;
                    this.addWidget(this.popupMenu);
                    this.showWidget(this.areaMenu);
                    this.getConnection().resume();
                }
                break;
            // The connection closes and the title (96) and text (108) go to an error scene set in
            // place of this screen.
            case 3003:
            case 3006:
                this.getConnection().close();
                this.showMessage(packet.getString(96), packet.getString(108));
                break;
            case 3004:
                // Server list, accepted in states 2 and 4: a single server is logged into at once
                // with state 3; otherwise the server menu replaces the login menu, its item ids
                // being indexes into serverIds.
                if (this.state == 2 || this.state == 4) {
                    if (canvas.currentScene instanceof DialogScreen) {
                        canvas.removeScreen(canvas.currentScene, true);
                    }

                    canvas.setActiveScreen(this);
                    this.serverIds = packet.getIntArray(172);
                    String[] names = packet.getStringArray(169);
                    String[] subNames = packet.getStringArray(170);
                    int[] flags = packet.getIntArray(171);
                    this.removeComponent(this.loginMenu);
                    this.serverMenu = new ListBox(loadRect(Layouts.layout44), Layouts.layout45, 40);
                    this.popupMenu = new MessageBox(loadRect(Layouts.layout42), true, false, Layouts.layout43);
                    this.popupMenu.setText("\u8bf7\u9009\u670d\u52a1\u5668");
                    if (this.serverIds != null) {
                        if (this.serverIds.length == 1) {
                            this.recordStore.writeInt("RmsSrvID", this.serverIds[0]);
                            this.state = 3;
                            canvas.push(this.serverConnectingScreen);
                            this.getConnection().send(Messages.buildLogin(this.userName, this.password, this.serverIds[0], this.resultData, this.serverInfo));
                            return;
                        }

                        for (int idx = 0; idx < this.serverIds.length; ++idx) {
                            this.serverMenu.addItem(idx, new StringBuffer().append(names[idx]).append(" ").append(subNames[idx]).toString(), flags[idx] == 1);
                        }

                        this.serverMenu.addItem(this.serverIds.length, "\u8fd4\u56de");
                    } else {
                        this.serverMenu.addItem(0, "\u8fd4\u56de");
                    }

                    this.serverMenu.showPageNumber = false;
                    this.addWidget(this.popupMenu);
                    this.showWidget(this.serverMenu);
                }
                break;
            // Login accepted: a new session id is set, and a loaded result blob is overwritten in
            // the record store with 1000 zero bytes.
            case 3007:
                this.generateSessionId();
                if (this.resultLength > 0) {
                    this.getRms().putBytes("RmsResult", new byte[1000]);
                }

                int position;
                // Field 30 divided by 100 gives the map id, so 1205 gives map 12; the full value
                // is passed on as the position.
                int mapId = (position = packet.getInt(30)) / 100;
                int[] ids = packet.getIntArray(215);
                int[] values = packet.getIntArray(216);
                // Level bounds default to -100 when absent, so a missing 217 passes the resource
                // check unless the version is below -100.
                int minLevel = packet.getIntOrDefault(217, -100);
                int maxLevel = packet.getIntOrDefault(218, -100);
                // Packet data is applied only in states 3, 4 and 5; scene id and value pairs stop
                // at the shorter array.
                if (this.state == 3 || this.state == 4 || this.state == 5) {
                    if (ids != null && values != null) {
                        int count = Math.min(ids.length, values.length);
                        for (int idx = 0; idx < count; ++idx) {
                            this.getPlayerData().putSceneValue(ids[idx], values[idx]);
                        }
                    }

                    // The hero is built here only when fast load is on or local resources are at
                    // least minLevel; otherwise the packet goes to SceneLoader below.
                    if (GameConfig.fastLoad || minLevel <= this.getPlayerData().getResVersion()) {
                        this.applyServerConfig(packet);
                    }

                    GameConfig.gold = packet.getInt(164);
                    GameConfig.exp = packet.getInt(165);
                    GameConfig.points = packet.getInt(166);
                    GameConfig.level = packet.getInt(161);
                    int[] flagIds = packet.getIntArray(149);
                    int[] flagValues = packet.getIntArray(150);
                    // All 100 flags are cleared before the new ones are set, so flags absent from
                    // the packet read 0; ids outside the array are skipped.
                    for (int idx = 0; idx < 100; ++idx) {
                        GameConfig.flags[idx] = 0;
                    }

                    if (flagIds != null && flagValues != null) {
                        int count = Math.min(flagIds.length, flagValues.length);
                        for (int idx = 0; idx < count; ++idx) {
                            int flagId = flagIds[idx];
                            if (flagId >= 0 && flagId < GameConfig.flags.length) {
                                GameConfig.flags[flagId] = flagValues[idx];
                            }
                        }
                    }
                }

                if (this.state == 3 || this.state == 4 || this.state == 5) {
                    // Connection state 1 is set and both message queues emptied before the game
                    // scene takes over. Fast load skips the resource check; resources older than
                    // minLevel go through SceneLoader, which receives the packet, bounds, map and
                    // position.
                    this.getConnection().state = 1;
                    canvas.removeScreen(this.serverConnectingScreen, false);
                    MessageQueue.getInstance().clear();
                    this.getPendingQueue().clear();
                    if (GameConfig.fastLoad) {
                        canvas.setScreen(new ChatScreen(mapId, position));
                    } else if (minLevel > this.getPlayerData().getResVersion()) {
                        canvas.push(new SceneLoader(this, packet, minLevel, maxLevel, mapId, position));
                    } else {
                        canvas.setScreen(new ChatScreen(mapId, position));
                    }
                } else {
                    // Outside the login states the packet only lets the connection resume.
                    this.getConnection().resume();
                }
                break;
            case 3008:
                // Title and text are kept for onDialogResult; the fetcher gets the text, urls
                // (221), url (222), a retry count (223) and this screen, whose onDialogResult
                // takes the fetcher.
                this.pendingTitle = packet.getString(96);
                this.pendingMessage = packet.getString(108);
                String[] urls = packet.getStringArray(221);
                String url = packet.getString(222);
                int retries = packet.getInt(223);
                WapPageFetcher fetcher;
                (fetcher = new WapPageFetcher(this.pendingMessage, urls, url, retries, this)).start();
                break;
            default:
                break;
        }

    }

    private void showMessage(String title, String content) {
        canvas.setScreen(new ErrorScene(title, content));
    }

    /**
     * Creates the hero on the canvas from type fields 21 and 6, then copies stats and status from
     * numbered fields, reading non-zero flag fields as true. Parsed item cards from field 95 are
     * added, and refresh() runs once all fields are set.
     */
    public final void applyServerConfig(PropertyTable config) {
        int gameType = config.getInt(21);
        int subType = config.getInt(6);
        this.canvas.createHero(gameType, subType);
        Hero hero;
        (hero = this.player()).name = config.getString(4);
        hero.type = config.getInt(6);
        hero.setAttack(config.getInt(7));
        config.getInt(8);
        hero.setDefense(config.getInt(9));
        hero.setSpeed(config.getInt(10));
        hero.setLuck(config.getInt(22));
        hero.setMagic(config.getInt(11));
        hero.setEvade(config.getInt(12));
        hero.setMaxHp(config.getInt(13));
        hero.setMaxMp(config.getInt(14));
        // The login reply carries no current HP or mana (气血, 念力): the hero enters with both full.
        hero.setHp(hero.getMaxHp());
        hero.setMp(hero.getMaxMp());
        hero.setResist(config.getInt(15));
        hero.setHitRate(config.getInt(16));
        hero.setCritRate(config.getInt(17));
        hero.setRegen(config.getInt(18));
        hero.setBonus(config.getInt(19));
        hero.setExtra(config.getInt(20));
        hero.canAttack = config.getInt(110) != 0;
        hero.grounded = config.getInt(182) != 0;
        hero.setCrime(config.getInt(109));
        hero.title = config.getString(140);
        hero.subtitle = config.getString(141);
        hero.wins = config.getInt(144);
        hero.losses = config.getInt(145);
        hero.climbing = config.getInt(163) != 0;
        hero.level = config.getInt(189);
        hero.dead = config.getInt(212) != 0;
        config.getInt(201);
        hero.tag = config.getString(195);
        hero.rank = config.getInt(196);
        hero.moving = config.getInt(230) != 0;
        // The gold (164), which login() also keeps in GameConfig.gold: the hero is new here.
        hero.setGold(config.getInt(164));
        // Experience (165) and what the next level needs (166, kept in GameConfig.points too).
        hero.setExp(config.getInt(165));
        hero.setExpLimit(config.getInt(166));

        byte[][] itemBytes;
        if ((itemBytes = config.getByteArrays(95)) != null) {
            for (int idx = 0; idx < itemBytes.length; ++idx) {
                hero.addItem(RenderUtil.parseCard(itemBytes[idx]));
            }
        }

        hero.refresh();
    }

    /**
     * Reacts only to key slot 6, clearing keys first: with a message box focused it closes it and
     * refocuses pendingMenu, returning false; without one it returns true.
     */
    public final boolean handleKeys(boolean[] keys) {
        if (keys[6]) {
            canvas.clearKeys();
            if (this.focused instanceof MessageBox) {
                this.removeComponent(this.focused);
                this.focusWidget(this.pendingMenu);
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Drops the logo, releases the three wait screens and forgets all menus; enter() builds a menu
     * again on the next entry.
     */
    public final void onLeave() {
        this.logoImage = null;
        if (this.connectingScreen != null) {
            this.connectingScreen.release();
            this.connectingScreen = null;
        }

        if (this.connectingDialog != null) {
            this.connectingDialog.release();
            this.connectingDialog = null;
        }

        if (this.serverConnectingScreen != null) {
            this.serverConnectingScreen.release();
            this.serverConnectingScreen = null;
        }

        this.pendingMenu = null;
        this.mainMenu = null;
        this.areaMenu = null;
        this.loginMenu = null;
        this.serverMenu = null;
    }

    /**
     * Sends the account save with flag 1 when result is 1 and 0 otherwise, using the account and
     * scene ids of the last login; any other result also closes the connection and shows the 3008
     * message. The fetcher is cancelled in both cases.
     */
    public final void onDialogResult(int result, WapPageFetcher fetcher) {
        this.getConnection().send(Messages.saveAccount(result == 1 ? 1 : 0, this.userName, this.password, this.serverInfo));
        if (result != 1) {
            this.getConnection().close();
            this.showMessage(this.pendingTitle, this.pendingMessage);
        }

        fetcher.cancel();
    }
}
