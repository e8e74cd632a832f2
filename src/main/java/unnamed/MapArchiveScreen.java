/*
 * Shows a progress panel while a map's archive bytes are obtained and built into the live map,
 * then hands control back to the world screen. enter() reads a complete cached scene straight
 * away; otherwise it asks the server for map info (reply 707) and then for the archive itself
 * (reply 701), both handled in handleMessage. Either way a background thread runs MapLoader on the
 * bytes, places the hero, sizes the shared title bar, saves or touches the scene cache and sends
 * the enter-map message. The thread reports back through GameConfig statics: loadProgress feeds
 * the bar, and gameState 1 makes onKeys close the screen on its next poll. onLeave gives the
 * suspended ChatScreen back its events.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The static accessors at the bottom take the screen as an argument, so the anonymous loader
 * threads read and write its private fields through one captured reference.
 */
public final class MapArchiveScreen extends BaseScreen {

    /**
     * Replies 701 and 707 are checked against this id through their key 79: a mismatched 707 is
     * ignored, and a mismatched 701 closes the screen with the prompt.
     */
    private int mapId = -1;
    private int levelId = -1;
    /**
     * With -1 (the two-argument constructor), either value negative, or both zero, the hero goes
     * to the map's start cell; any other non-negative pair, such as (0, 5), is passed to placeHero
     * as given.
     */
    private int offsetX = -1;
    private int offsetY = -1;
    /**
     * Set once the archive bytes are in hand; from then on paint stops deriving progress from byte
     * counts and key 6 no longer cancels.
     */
    private boolean loading = false;
    /**
     * Written only by the loader thread; false sends the screen to the closed-map prompt instead
     * of entering the map.
     */
    private boolean ready = false;
    private TileMapController statusView = null;
    private MapDataSource dataSource = null;
    private Hero view = null;
    /**
     * Holds the parsed MapFile; the no-argument getConnection() used for sending and byte counts
     * is a different method.
     */
    private MapFile connection = null;
    /**
     * Raw archive bytes from the cache or from reply 701; cleared after a successful entry.
     */
    private byte[] mapData = null;
    private Rect layout = null;
    private String closedMessage = "本地图暂未开放,敬请期待.";
    /**
     * Expected archive size, from getSceneValue for cached scenes or from key 174 of reply 707; it
     * is stored with the bytes when a download is saved.
     */
    private int fileSize;
    /**
     * True when the bytes come from the server rather than the cache; it picks the label in paint
     * and saveScene over touchScene after loading.
     */
    private boolean downloading = false;
    /**
     * World screen taken from canvas slot 3; it stays suspended for the life of this screen.
     */
    private ChatScreen menu = null;
    private String progressText = null;
    /**
     * Width of the current label, used to place the percentage right after it.
     */
    private int textWidth = 0;

    public MapArchiveScreen(int mapId, int levelId) {
        super(6);
        this.mapId = mapId;
        this.levelId = levelId;
        // A frame that reaches this screen before enter() must not take the finished load of the
        // map before for the end of this one (onKeys closes the screen on gameState 1).
        GameConfig.gameState = 4;
    }

    /**
     * Asks for the hero at a given cell instead of the map's start; see offsetX for when the
     * offsets are ignored.
     */
    public MapArchiveScreen(int mapId, int levelId, int offsetX, int offsetY) {
        this(mapId, levelId);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Before loading starts, the percentage is derived from the connection's byte counters; after
     * that, the bar shows whatever the loader thread last wrote to loadProgress.
     */
    public final void paint(Graphics graphics) 
    {
        super.paint(graphics);
        RenderUtil.drawFramedBox(graphics, layout);
        int loaded = getConnection().getTotalBytes();
        int total = getConnection().getPendingBytes();

        if (!loading) 
        {
            // With nothing received, progress is held at 0; when loaded is below total, or total
            // is 0, the previous value stays.
            if (loaded == 0) 
            {
                GameConfig.loadProgress = 0;
            }
            else if (loaded >= total && total > 0) 
            {
                // Grows from 0 toward 50 as total shrinks against loaded, with truncating
                // division: loaded 200 and total 100 give 100*50/200 = 25, and total 20 gives 45.
                GameConfig.loadProgress = (loaded - total) * 50 / loaded;
            }
        }

        // The bar sits 56 pixels below the panel top, 188 wide from x 10.
        RenderUtil.drawProgressBar(graphics, 10, layout.y + 56,
                188, GameConfig.loadProgress);
        resetClip(graphics);
        graphics.setColor(255, 255, 255);
        progressText = String.valueOf(GameConfig.loadProgress);

        if (downloading) 
        {
            // The label is bottom-anchored 2 pixels above the bar; its measured width places the
            // number, and the number's width places the percent sign.
            textWidth = Font.getDefaultFont().stringWidth("地图档案下载中...");
            graphics.drawString("地图档案下载中...", 10,
                    layout.y + 56 - 2, Graphics.LEFT | Graphics.BOTTOM);
        }
        else 
        {
            textWidth = Font.getDefaultFont().stringWidth("地图档案载入中...");
            graphics.drawString("地图档案载入中...", 10,
                    layout.y + 56 - 2, Graphics.LEFT | Graphics.BOTTOM);
        }

        graphics.drawString(progressText, 10 + textWidth, layout.y + 56 - 2,
                Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawString("%", 10 + textWidth
                + Font.getDefaultFont().stringWidth(progressText),
                layout.y + 56 - 2, Graphics.LEFT | Graphics.BOTTOM);
    }

    /**
     * Suspends the world screen and resets shared progress, then takes one of three routes: no
     * cached scene asks for map info, a short cached scene asks for a download, and a complete one
     * is parsed at once.
     */
    public final void enter() 
    {
        menu = (ChatScreen) canvas.getObject(3);
        menu.suspended = true;
        setWaiting(false);
        GameConfig.gameState = 4;
        GameConfig.loadProgress = 0;
        // The panel is built from the canvas height minus 90, the canvas width and 90; paint
        // positions everything from its y.
        layout = loadRect(new int[] {canvas.getHeight() - 90, canvas.getWidth(), 90});
        int[] info = null;

        // A null result means no cached copy; reply 707 then supplies the size and continues in
        // handleMessage.
        if ((info = getPlayerData().findScene(mapId)) == null) 
        {
            getConnection().send(Messages.requestMapInfo(mapId));
        }
        else 
        {
            fileSize = getPlayerData().getSceneValue(mapId);

            // info[2] at least the expected size counts as complete: with 5000 expected, info[2]
            // of 5000 loads from the cache, while 3000 downloads again.
            if (info[2] >= fileSize) 
            {
                downloading = false;
                // Set before the thread starts, so paint stops overwriting progress and key 6
                // cannot cancel mid-parse.
                loading = true;
                mapData = getPlayerData().readSceneData(mapId);
                // Parsing runs off the key and paint calls; the thread reports only through ready,
                // GameConfig, mapLoaded and the screen stack.
                Thread thread = new Thread() 
                {

                    private final MapArchiveScreen screen = MapArchiveScreen.this;

                    public final void run() {
                        // Null bytes skip parsing and go straight to the failure branch below.
                        if (getMapData(screen) == null) 
                        {
                            setReady(screen, false);
                        }
                        else 
                        {
                            // Map controller, data source and map file are gathered first, because
                            // load() takes all of them plus the path finder.
                            getMenuScreen(screen).initResources();
                            setStatusView(screen, screen.getMap());
                            setDataSource(screen, screen.getMapData());
                            setConnection(screen, screen.getMapFile());
                            screen.player().anim.moveTo(-1, -1);
                            MapLoader loader = new MapLoader();
                            
                            // load() returning false, or no player afterwards, both end with ready
                            // false.
                            if (loader.load(getLevelId(screen), getMapData(screen), 
                                    getDataSource(screen), getConnection(screen),
                                            getStatusView(screen), getMenuOf(screen))) 
                            {
                                setView(screen, screen.player());
                                
                                if (getView(screen) == null) 
                                {
                                    setReady(screen, false);
                                }
                                else 
                                {
                                    // Progress jumps to 90 once the map is parsed and the hero
                                    // exists, and to 95 once the hero is placed.
                                    GameConfig.loadProgress = 90;
                                    if (getOffsetX(screen) < 0 || getOffsetY(screen) < 0) 
                                    {
                                        loader.placeHero(getView(screen), getDataSource(screen).startCol,
                                                        getDataSource(screen).startRow,
                                                        getStatusView(screen));
                                    }
                                    else if (getOffsetX(screen) == 0 && getOffsetY(screen) == 0) 
                                    {
                                        loader.placeHero(getView(screen), getDataSource(screen).startCol,
                                                        getDataSource(screen).startRow,
                                                        getStatusView(screen));
                                    }
                                    else 
                                    {
                                        loader.placeHero(getView(screen), getOffsetX(screen),
                                                        getOffsetY(screen),
                                                        getStatusView(screen));
                                    }
                                    GameConfig.loadProgress = 95;
                                    setReady(screen, true);
                                }
                            }
                            else 
                            {
                                setReady(screen, false);
                            }
                        }

                        // ready is tested first, so a failed load, whose data source may be unset,
                        // never reaches the title check; a ready map with a missing or blank title
                        // also takes the failure path.
                        if (!isReady(screen) || getDataSource(screen).title == null
                                || getDataSource(screen).title.trim().equals("")) 
                        {
                            // Failure still sets gameState 1, hides the title bar and swaps this
                            // screen for the prompt holding closedMessage; mapLoaded stays false.
                            GameConfig.gameState = 1;
                            GameConfig.titleBar.width = 0;
                            showMessageOf(screen);
                            applyWaiting(screen, false);
                        }
                        else 
                        {
                            // The title bar hugs the right edge: a 60-pixel title on a 240-wide
                            // canvas gives width 70 and x 240 - 70 - 1 = 169; layouts 2 and 3 move
                            // it further left by the side panel width.
                            GameConfig.titleBar.width = Font.getDefaultFont().stringWidth(
                                            getDataSource(screen).title) + 10;
                            GameConfig.titleBar.x = getCanvas(screen).getWidth()
                                    - GameConfig.titleBar.width - 1;
                            GameConfig.titleBar.y = 1;
                            GameConfig.titleBar.height = Font.getDefaultFont().getHeight() + 8;
                            
                            if (GameConfig.layoutMode == 2
                                    || GameConfig.layoutMode == 3) 
                            {
                                GameConfig.titleBar.x -= GameConfig.sidePanel.width;
                            }
                            
                            // Fresh downloads are written to the cache with their expected size;
                            // cache loads only touch their entry.
                            if (isDownloading(screen)) 
                            {
                                screen.getPlayerData().saveScene(getMapId(screen), getFileSize(screen),
                                        getMapData(screen));
                            }
                            else 
                            {
                                screen.getPlayerData().touchScene(getMapId(screen));
                            }
                            // The enter message uses the id from the parsed data, not mapId.
                            screen.getConnection().send(
                                    Messages.enterMap(getDataSource(screen).mapId));
                            // 100 and gameState 1 are written only after the server is told, so
                            // onKeys closes the screen only once the map is fully set up.
                            GameConfig.loadProgress = 100;
                            GameConfig.gameState = 1;

                            
                            GameConfig.tickCount = 0;
                            // Dropping the byte array and setting mapLoaded true finish the
                            // hand-off to the world screen.
                            setMapData(screen, (byte[]) null);
                            applyWaiting(screen, true);
                        }
                    }
                };
                thread.start();
            }
            else 
            {
                downloading = true;
                getConnection().send(Messages.requestMapDownload(mapId));
            }
        }
    }

    /**
     * Two ways out: key 6 cancels before loading starts; otherwise the screen waits for gameState
     * 1, which the loader thread sets on success or failure.
     */
    public final void onKeys(boolean[] keys, Graphics graphics) 
    {
        if (keys[6] && !loading) 
        {
            GameConfig.gameState = 1;
            canvas.clearKeys();
            canvas.removeScreen(this, true);
        }
        else if (GameConfig.gameState == 1) 
        {
            canvas.clearKeys();
            canvas.removeScreen(this, true);
        }
    }

    /**
     * Key 6 is left to onKeys, which cancels only before loading starts.
     */
    public final boolean handleKeys(boolean[] keys) {
        return false;
    }

    /**
     * Writes the world screen's mapLoaded flag: false on entry and on failure, true only after a
     * successful load.
     */
    private void setWaiting(boolean loaded) {
        menu.mapLoaded = loaded;
    }

    public final void handleEvent(Event event) {
    }

    /**
     * 707 gives the file size of a map not cached and triggers the download request; 701 carries
     * the archive bytes and starts the same parsing thread as enter()'s cache route.
     */
    public final void handleMessage(PropertyTable props) {
        canvas.clearKeys();
        int msgId;
        switch (msgId = props.getInt(1)) {
        case 701:
            // Set before the id check, so even a mismatched reply stops progress updates and
            // cancelling before showMessage closes the screen.
            loading = true;
            int id;
            if ((id = props.getInt(79)) == mapId) 
            {
                // Key 80 holds the bytes; downloading is already true on this route, so the loader
                // saves them to the cache.
                mapData = props.getBytes(80);
                // Runs the same steps as the thread in enter(), with bytes that came from the
                // server.
                Thread thread = new Thread() {

                    private final MapArchiveScreen screen = MapArchiveScreen.this;

                    public final void run() {
                        if (getMapData(screen) == null) 
                        {
                            setReady(screen, false);
                        }
                        else 
                        {
                            getMenuScreen(screen).initResources();
                            setStatusView(screen, screen.getMap());
                            setDataSource(screen, screen.getMapData());
                            setConnection(screen, screen.getMapFile());
                            screen.player().anim.moveTo(-1, -1);
                            MapLoader loader = new MapLoader();
                            
                            if (loader.load(getLevelId(screen), getMapData(screen), 
                                    getDataSource(screen), getConnection(screen),
                                            getStatusView(screen), getMenuOf(screen))) 
                            {
                                setView(screen, screen.player());
                                if (getView(screen) == null) 
                                {
                                    setReady(screen, false);
                                }
                                else 
                                {
                                    GameConfig.loadProgress = 90;
                                    if (getOffsetX(screen) < 0 || getOffsetY(screen) < 0) {
                                        loader.placeHero(getView(screen), getDataSource(screen).startCol,
                                                        getDataSource(screen).startRow,
                                                        getStatusView(screen));
                                    }
                                    else if (getOffsetX(screen) == 0 && getOffsetY(screen) == 0) {
                                        loader.placeHero(getView(screen), getDataSource(screen).startCol,
                                                        getDataSource(screen).startRow,
                                                        getStatusView(screen));
                                    }
                                    else 
                                    {
                                        loader.placeHero(getView(screen), getOffsetX(screen),
                                                getOffsetY(screen),
                                                getStatusView(screen));
                                    }
                                    GameConfig.loadProgress = 95;
                                    setReady(screen, true);
                                }
                            }
                            else 
                            {
                                setReady(screen, false);
                            }
                        }

                        if (!isReady(screen) || getDataSource(screen).title == null
                                || getDataSource(screen).title.trim().equals("")) 
                        {
                            GameConfig.gameState = 1;
                            GameConfig.titleBar.width = 0;
                            showMessageOf(screen);
                            applyWaiting(screen, false);
                        }
                        else 
                        {
                            GameConfig.titleBar.width = Font.getDefaultFont().stringWidth(
                                    getDataSource(screen).title) + 10;
                            GameConfig.titleBar.x = getCanvas(screen).getWidth()
                                    - GameConfig.titleBar.width - 1;
                            GameConfig.titleBar.y = 1;
                            GameConfig.titleBar.height = Font.getDefaultFont().getHeight() + 8;
                            
                            if (GameConfig.layoutMode == 2
                                    || GameConfig.layoutMode == 3) 
                            {
                                GameConfig.titleBar.x -= GameConfig.sidePanel.width;
                            }
                            if (isDownloading(screen)) 
                            {
                                screen.getPlayerData().saveScene(getMapId(screen), getFileSize(screen),
                                                getMapData(screen));
                            }
                            else 
                            {
                                screen.getPlayerData().touchScene(getMapId(screen));
                            }
                            screen.getConnection().send(
                                    Messages.enterMap(getDataSource(screen).mapId));
                            GameConfig.loadProgress = 100;
                            GameConfig.gameState = 1;
                            
                            GameConfig.tickCount = 0;
                            setMapData(screen, (byte[]) null);
                            applyWaiting(screen, true);
                        }
                    }
                };
                thread.start();
            }
            else 
            {
                showMessage();
            }
            break;

        case 707:
            if ((id = props.getInt(79)) == mapId) 
            {
                // Key 174 becomes the expected size that saveScene stores with the downloaded
                // bytes.
                fileSize = props.getInt(174);
                downloading = true;
                getConnection().send(Messages.requestMapDownload(mapId));
            }
            break;
        }
    }

    /**
     * Clears pending keys, closes this screen and pushes a 140 by 120 prompt showing
     * closedMessage.
     */
    private void showMessage() {
        canvas.clearKeys();
        canvas.removeScreen(this, true);
        canvas.push(
                new PromptScreen(
                        loadRect(140, 120), closedMessage));
    }

    public final void onLeave() {
        // The map is the one controller the canvas keeps, so the world screen gets its events back
        // even when the screen closes before any load has run.
        getMap().listener = menu;
        // The world screen is resumed before its suspended flag is cleared.
        menu.onResume();
        menu.suspended = false;
    }

    /**
     * Returns ChatScreen's shared path finder, which load() receives.
     */
    private GridPathfinder getMenu() {
        return ChatScreen.pathFinder;
    }

    public static final byte[] getMapData(MapArchiveScreen screen) {
        return screen.mapData;
    }

    /**
     * The setters return the value they store, as an assignment expression does.
     */
    public static final boolean setReady(MapArchiveScreen screen, boolean ready) {
        return (screen.ready = ready);
    }

    public static final ChatScreen getMenuScreen(MapArchiveScreen screen) {
        return screen.menu;
    }

    public static final TileMapController setStatusView(MapArchiveScreen screen, TileMapController statusView) {
        return (screen.statusView = statusView);
    }

    public static final MapDataSource setDataSource(MapArchiveScreen screen, MapDataSource dataSource) {
        return (screen.dataSource = dataSource);
    }

    public static final MapFile setConnection(MapArchiveScreen screen, MapFile mapFile) {
        return (screen.connection = mapFile);
    }

    public static final int getLevelId(MapArchiveScreen screen) {
        return screen.levelId;
    }

    public static final MapDataSource getDataSource(MapArchiveScreen screen) {
        return screen.dataSource;
    }

    public static final MapFile getConnection(MapArchiveScreen screen) {
        return screen.connection;
    }

    public static final TileMapController getStatusView(MapArchiveScreen screen) {
        return screen.statusView;
    }

    public static final GridPathfinder getMenuOf(MapArchiveScreen screen) {
        return screen.getMenu();
    }

    public static final Hero setView(MapArchiveScreen screen, Hero hero) {
        return (screen.view = hero);
    }

    public static final Hero getView(MapArchiveScreen screen) {
        return screen.view;
    }

    public static final int getOffsetX(MapArchiveScreen screen) {
        return screen.offsetX;
    }

    public static final int getOffsetY(MapArchiveScreen screen) {
        return screen.offsetY;
    }

    public static final boolean isReady(MapArchiveScreen screen) {
        return screen.ready;
    }

    public static final GameContext getCanvas(MapArchiveScreen screen) {
        return screen.canvas;
    }

    public static final boolean isDownloading(MapArchiveScreen screen) {
        return screen.downloading;
    }

    public static final int getMapId(MapArchiveScreen screen) {
        return screen.mapId;
    }

    public static final int getFileSize(MapArchiveScreen screen) {
        return screen.fileSize;
    }

    public static final byte[] setMapData(MapArchiveScreen screen, byte[] mapData) {
        return (screen.mapData = mapData);
    }

    /**
     * Lets the thread set mapLoaded through setWaiting.
     */
    public static final void applyWaiting(MapArchiveScreen archiveScreen, boolean loaded) {
        archiveScreen.setWaiting(loaded);
    }

    /**
     * Lets the thread run the failure path that closes the screen and shows the prompt.
     */
    public static final void showMessageOf(MapArchiveScreen archiveScreen) {
        archiveScreen.showMessage();
    }
}
