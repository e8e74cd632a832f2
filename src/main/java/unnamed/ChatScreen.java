/*
 * Runs the map screen of the game: it loads a scene file and map on a background thread, draws the
 * tile map with a scrolling banner, title bar, soft-key icons, a five-slot menu bar and a talk
 * bubble, and turns keys and taps into walking, menu choices and talks with whatever the hero
 * faces. Walking takes cells from pathQueue, which the shared GridPathfinder fills on taps, and
 * step events in handleEvent drive encounters, block triggers and the bubble. Script commands
 * reach runScript one at a time, where an int stack tracks nested if/else/endif branches, and
 * commands that open another screen or start a load stay in pendingCommand until onResume marks
 * them done. Server messages arrive through handleMessage and feed the banner queue, the chat
 * rooms, a stored level-up and forced transfers. enter must run before painting or key handling,
 * since it fetches the map, store and hero; onLeave saves the hero's cell and a packed result
 * record, then clears the map data.
 */
package unnamed;

import game.program.SanJie;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChatScreen extends BaseScreen {
	/**
	 * Scene and map to load. startLoadingScene replaces both with scene 1, map 101 when the scene
	 * is 10 or more or either id is zero or less, and a transfer command sets both.
	 */
	private int sceneId = -1;
    private int mapId = -1;

    /**
     * Cell to place the hero on after loading; -1 in either means the map's start cell, and 0,0
     * also means the start cell.
     */
    private int lastCol = -1;
    private int lastRow = -1;

    /**
     * Map, store, map file and hero are fetched in enter and used by nearly every later method, so
     * nothing here works before enter.
     */
    private TileMapController map = null;
    private  Hero player = null;
    private MapDataSource rmsStore = null;
    private  MapFile mapFile = null;

    /**
     * Guards initResources so menu geometry, images and the random generator are set up once per
     * screen.
     */
    private boolean initialized = false;
    /**
     * True only after a load placed the hero and found a title; while it is false, paint draws
     * nothing of the world, and once loading ends onKeys switches to the error scene.
     */
    public boolean mapLoaded = false;

    /**
     * Slots in the menu bar; the selected slot wraps between 0 and menuCount - 1.
     */
    private int menuCount = 5;
    /**
     * Top edge of the menu bar image; initResources starts it at the canvas height, below the
     * screen, and paint moves it by menuSpeed pixels each frame while the bar slides.
     */
    private int menuY = 0;
    private int menuX = 0;
    private int menuStep = 0;
    private int menuSelected = 0;
    private int menuWidth = 0;
    public Image menuImage = null;
    public Image tmenuImage = null;
    /**
     * Menu bar state: 0 hidden, 1 sliding up, 2 sliding down, 3 resting open. paint moves between
     * the sliding and resting states; onKeys and the pointer methods start the slides.
     */
    private   int menuState = 0;
    private int menuSpeed = 8;
    /**
     * Frame, 0 to 2, of the three-frame selection strip in selImage.
     */
    private int selFrame = 0;
    public Image selImage = null;
    /**
     * Counts frames while a left or right key is held in the menu, and moves happen only when it
     * is a multiple of 6. This is a separate field from super.frameCounter, which drives blinking.
     */
    private int frameCounter = 0;

    /**
     * Padding of the item list box as {top, bottom, left, right}, set in enter.
     */
    private int menuLayout[] = null;
    /**
     * Row height of the item list in pixels; itemHitIndex tests rows of the same height.
     */
    private int itemHeight = 24;

    /**
     * Bounds of the item list drawn above the selected slot; layoutMenu sets it.
     */
    private Rect menuBox = new Rect();
    /**
     * True while the item list of menuSelected is shown; menuIndex is its highlighted row.
     */
    private boolean menuOpen = false;
    private int menuIndex = 0;
    private ListCursor menuPanel = null;

    /**
     * talkFlag and fightFlag choose the bubble word and what confirming does; both are dropped as
     * soon as the hero moves.
     */
    private boolean talkFlag = false;
    private  Rect bubble = null;
    /**
     * Trigger the hero talked to; echo, dispear, npc_move and trade act on it.
     */
    public NpcTrigger targetObject = null;
    /**
     * Script command left unfinished while another screen or a load runs; onResume sets its done
     * flag.
     */
    public TextFlag pendingCommand = null;

    /**
     * ifFlag is true while runScript is inside an if block. ifStack holds one entry per open if: 1
     * for a taken branch, 0 for one not taken, -1 for an if met inside a skipped branch.
     */
    private boolean ifFlag = false;
    private  int[] ifStack = null;
    /**
     * Created in initResources and used for encounter rolls.
     */
    public Random rng = null;

    /**
     * New level, max HP, max MP, strength, defense, intelligence and exp limit from message 1004;
     * onKeys shows and applies them, then sets this back to null.
     */
    private  int[] levelUpStats = null;
    private MessageBox dialog = null;
    /**
     * Created on the first loading frame and reused on later ones.
     */
    private   Rect loadingBox = null;
    public Vector pendingLines =new Vector();
    public BubbleSprite pendingNpc = null;
    private boolean fightFlag = false;

    /**
     * chatWindow is the room being shown. publicChat survives onShow, so public messages keep
     * collecting while no room is shown.
     */
    public ChatRoom chatWindow = null;
    public ChatRoom publicChat = null;
    private boolean chatOpen = false;

    /**
     * Banner text moving under the title bar. scrollSpeed holds the color that paint passes to
     * drawOutlinedText as the fill, and scrollX is the text's left edge.
     */
    public  String scrollText = null;
    public int scrollSpeed = -1;
    private int scrollX;
    /**
     * Banner messages waiting to be shown, each {text, color string}, at most 100 with the oldest
     * dropped first.
     */
    private Vector messageQueue = new Vector();

    /**
     * One pathfinder shared by every instance; script commands that move or remove a trigger
     * update its cells.
     */
    public static  GridPathfinder pathFinder = new GridPathfinder();
    /**
     * Cells still to walk, each an int[]{col, row}; the head is the cell the hero is walking to or
     * will walk to next.
     */
    private Vector pathQueue = null;

    public ChatScreen(int sceneNum, int mapNum)
    {
        super(3);
        sceneId = sceneNum;
        mapId = mapNum;
        pathQueue = new Vector();
        // Loading from the start: frames that reach this screen before enter() must not take the
        // map of the screen before for a failed load.
        enterLoading();
    }

    public final void addObject(String s, int i, int j, int k, int l, int i1,
                                int j1, int k1, int l1)
    {
        BubbleSprite spritebase = null;
        // The sprite image index is j * 2 + i, two images per value of j: j = 3 with i = 1 takes
        // image 7.
        spritebase = new BubbleSprite(s, i, UiImages.spriteImages[j * 2 + i], j,
                k, l, j1, i1);
        // Placed at cell (k1, l1) on the tile renderer; map must already be set by enter.
        map.tileRenderer.place(spritebase, k1, l1);
    }

    public final void removeObjectNamed(String s)
    {
        // Does nothing when no sprite has the name.
        Sprite sprite = getMap().tileRenderer.find(s);
        if(sprite != null)
            getMap().tileRenderer.remove(sprite);
    }

    public final void paintNone(Graphics g)
    {

    }


    /**
     * Draws s at (i, j) with a one-pixel outline: four copies shifted left, right, up and down in
     * color k, then the text on top in color l. Anchor 20 is TOP | LEFT.
     */
    public final void drawOutlinedText(Graphics g, String s, int i, int j,int k, int l)
    {
        g.setClip(0, 0, GameConfig.titleBar.x, GameConfig.titleBar.y + GameConfig.titleBar.height);
        g.setColor(k);
        g.drawString(s, i - 1, j, 20);
        g.drawString(s, i + 1, j, 20);
        g.drawString(s, i, j - 1, 20);
        g.drawString(s, i, j + 1, 20);
        g.setColor(l);
        g.drawString(s, i,j, 20);
    }

    /**
     * Called every frame. Besides drawing, it moves the banner, slides the menu bar and cycles the
     * selection frame, so these advance only while paint runs.
     */
    public final void paint(Graphics g)
    {
        // While loading (state 3, set by enterLoading) only the progress box is drawn, and
        // super.frameCounter still advances on these frames.
        if(GameConfig.gameState == 3)
        {
            // The box is 90 pixels tall, along the bottom of the canvas.
            if(loadingBox == null)
                loadingBox = loadRect(new int[] {canvas.getHeight() - 90, canvas.getWidth(), 90});
            RenderUtil.drawFramedBox(g, loadingBox);
            RenderUtil.drawProgressBar(g, 10, loadingBox.y + 56, 188, GameConfig.loadProgress);
            resetClip(g);
            g.setColor(0xff, 0xff, 0xff);
            // Anchor 36 is BOTTOM | LEFT, so the text sits just above the progress bar.
            g.drawString((new StringBuffer()).append("地图档案载入中...").append(GameConfig.loadProgress).append("%").toString(), 10, loadingBox.y + 56 - 2, 36);
            super.frameCounter++;
        }
        // State 4, loading, or a failed load draws nothing more.
        if(GameConfig.gameState == 4 || GameConfig.gameState == 3 || !mapLoaded)
            return;

        resetClip(g);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

        // An open chat room takes the whole screen in place of the map and banner.
        if(chatOpen)
        {
            chatWindow.paint(g);
        } else
        {
            map.render(g);
            if(scrollText != null)
            {
                // The banner moves left by scrollStep pixels each frame and is drawn just above
                // the bottom of the title bar, black outline with the message color inside.
                scrollX -= scrollStep();
                g.setColor(0, 0, 0);
                drawOutlinedText(g, scrollText, scrollX, (GameConfig.titleBar.y + GameConfig.titleBar.height) - 5 - Font.getDefaultFont().getHeight(), 0, scrollSpeed);

                // Once the whole text has passed the left edge it is dropped and the next queued
                // message starts at the title bar's x.
                if(scrollX < -Font.getDefaultFont().stringWidth(scrollText))
                {
                    scrollText = null;
                    pollScrollText();
                }

            }
            // Width is 0 when no load succeeded, which hides the title bar. Anchor 33 is BOTTOM |
            // HCENTER.
            if(GameConfig.titleBar.width > 0)
            {
                resetClip(g);
                RenderUtil.drawBox(g, GameConfig.titleBar);
                g.setColor(255, 255, 255);
                g.drawString(rmsStore.title, GameConfig.titleBar.x + GameConfig.titleBar.width / 2, (GameConfig.titleBar.y + GameConfig.titleBar.height) - 5, 33);
            }
        }

        // The base class draws over the map before the icons and menus.
        super.paint(g);
        // With this screen on top, the menu icon shows in the corner chosen by softKeySide, but
        // only with no unread mail and the bar hidden; when another scene is current the back icon
        // shows in the opposite corner.
        if(canvas.currentScene == this)
        {
            if(!MessageQueue.getInstance().hasUnread() && menuState == 0)
                if(GameConfig.softKeySide == 0)
                    g.drawImage(UiImages.menuIcon, GameConfig.screenWidth - 1, GameConfig.screenHeight - 1, 40);
                else
                    g.drawImage(UiImages.menuIcon, 1, GameConfig.screenHeight - 1, 36);
        } else
        if(GameConfig.softKeySide == 0)
            g.drawImage(UiImages.backIcon, 1, GameConfig.screenHeight - 1, 36);
        else
            g.drawImage(UiImages.backIcon, GameConfig.screenWidth - 1, GameConfig.screenHeight - 1, 40);


        // Unread mail blinks: visible while super.frameCounter % 7 is 0 to 4, five frames of
        // seven. It sits in the menu icon's corner, raised to 38 pixels above the bottom while the
        // bar is up.
        if(MessageQueue.getInstance().hasUnread() && super.frameCounter % 7L < 5L)
            if(GameConfig.softKeySide == 0)
            {
                if(menuState == 0)
                    g.drawImage(UiImages.mailIcon, GameConfig.screenWidth - 1, GameConfig.screenHeight - 1, 40);
                else
                    g.drawImage(UiImages.mailIcon, GameConfig.screenWidth - 1, GameConfig.screenHeight - 38, 40);
            } else
            {
                if(menuState == 0)
                    g.drawImage(UiImages.mailIcon, 1, GameConfig.screenHeight - 1, 36);
                else
                    g.drawImage(UiImages.mailIcon, 1, GameConfig.screenHeight - 38, 36);
            }

        if(menuState != 0)
        {
            if(menuState == 1)
            {
                // Sliding up: menuY drops by menuSpeed until it passes the resting top, canvas
                // height minus image height minus 2; the overshoot i is added back and the
                // selected slot's list opens. Example: canvas 320, image 40, speed 8 gives a
                // resting top of 278, and menuY goes 320, 312, ..., 280, 272, then i = 6 sets it
                // to 278.
                menuY -= menuSpeed;
                int i;
                if((i = (canvas.getHeight() - menuImage.getHeight() - 2) - menuY) > 0)
                {
                    menuY += i;
                    menuState = 3;

                    layoutMenu(false);
                }
            }
            else if(menuState == 2)
            {
                // Sliding down ends once menuY reaches or passes the canvas height; the state
                // becomes 0 and the branch below calls hideMenu in the same frame.
                menuY += menuSpeed;
                int i;
                if((i = canvas.getHeight() - menuY) <= 0)
                {
                    menuY -= i;
                    menuState = 0;

                }
            }

            if(menuState!= 0)
            {


                // The bar is drawn through three clips: slot 0 from menuImage, slot 1 from
                // tmenuImage, and from slot 2 on menuImage again, placed one step to the right.
                g.setClip(menuX, menuY, menuWidth, menuImage.getHeight());
                g.drawImage(menuImage, menuX, menuY, 20);


                g.setClip(menuX+menuStep, menuY, menuWidth, menuImage.getHeight());
                g.drawImage(tmenuImage, menuX+menuStep, menuY, 20);

                g.setClip(menuX+2*menuStep, menuY, menuWidth*3, menuImage.getHeight());
                g.drawImage(menuImage, menuX+menuStep, menuY, 20);

                //选中
                for(int i=0; i<menuCount; i++)
                {
                    // Only the selected slot gets the highlight. selImage holds three frames side
                    // by side; the clip is one frame wide and the image is shifted left by
                    // selFrame thirds, so successive paints show frames 0, 1, 2.
                    if(menuSelected==i)
                    {
                         g.setClip(menuX+i*menuStep, menuY, selImage.getWidth()/3, selImage.getHeight());
                         selFrame++;
                         selFrame=selFrame%3;
                         g.drawImage(selImage, menuX +i*menuStep-selFrame*selImage.getWidth()/3, menuY, 20);
                    }
                }
            }
                else
                {
                	// State 0 after the slide-down: the images are released unless keepMenuImages
                	// keeps them.
                	hideMenu();
              }
        }

        // menuPanel marks the row at menuIndex and that row is drawn yellow, the rest white; rows
        // are itemHeight apart, starting menuLayout[0] below the box top and menuLayout[2] in from
        // its left.
        if(menuOpen)
        {
            RenderUtil.drawFramedBox(g, menuBox);
            menuPanel.setPosition(menuBox.x - 1, menuBox.y + menuLayout[0] + menuIndex * itemHeight + 4);
            menuPanel.paint(g);
            resetClip(g);
            for(int i = 0; i < UiImages.menuItems[menuSelected].length; i++)
            {
                if(menuIndex == i)
                    g.setColor(251, 236, 3);
                else
                    g.setColor(0xff, 0xff, 0xff);
                g.drawString(UiImages.menuItems[menuSelected][i], menuBox.x + menuLayout[2], menuBox.y + menuLayout[0] + i * itemHeight, 20);
            }

        }
        if(dialog != null)
            dialog.paint(g);


        // The bubble word blinks: white while super.frameCounter % 8 is 5 to 7, yellow otherwise.
        // fightFlag shows one fixed word, talkFlag another.
        if((fightFlag || talkFlag) && bubble != null)
        {
            resetClip(g);
            RenderUtil.drawBox(g, bubble);
            if(super.frameCounter % 8L > 4L)
                g.setColor(0xff, 0xff, 0xff);
            else
                g.setColor(251, 236, 3);
            if(fightFlag)
                g.drawString("打量", bubble.x + 8, bubble.y + 5, 20);
            else
                g.drawString("交谈", bubble.x + 8, bubble.y + 5, 20);
        }
    }

    /**
     * Fetches the shared map objects, sets the list padding, restores the saved cell when it
     * belongs to this map and starts loading here or through MapArchiveScreen.
     */
    public final void enter()
    {
        initialized = false;
        map = getMap();
        rmsStore = getMapData();
        mapFile = getMapFile();

        player = player();

        // h centers the default font in a 24-pixel row: a 16-pixel font gives h = 4 and a top
        // padding of 7, and a font taller than 24 gives 0.
        int h = (24 - Font.getDefaultFont().getHeight()) / 2;
        if(h < 0)
            h = 0;
        menuLayout = (new int[] {
            3 + h, 3, 15, 8
        });
        int i = 0;
        // The saved cell is used only when the saved map id is nonzero and equals mapId. onLeave
        // writes -1 there before the cell, so a save that failed part way matches no positive
        // mapId.
        if((i = getRms().getInt("RmsLastMapID")) != 0 && i == mapId)
        {
            lastCol = getRms().readIntOrDefault("RmsLastCol", -1);
            lastRow = getRms().readIntOrDefault("RmsLastMapRow", -1);
        } else
        {
            lastCol = -1;
            lastRow = -1;
        }
        // A fresh public room each time the screen is entered.
        publicChat = new ChatRoom(this, "公共聊天室", "public");
        // Scenes below 10 other than 1 load here; scene 1 and scenes from 10 up go to
        // MapArchiveScreen with the same ids and cell.
        if(sceneId < 10 && sceneId != 1)
        {
            startLoadingScene();
        } else
        {
            canvas.push(new MapArchiveScreen(sceneId, mapId, lastCol, lastRow));
        }
    }

    /**
     * Loads scene and map on a new thread so paint keeps showing progress. It needs enter to have
     * run, since the thread uses map, rmsStore, mapFile and player.
     */
    public final void startLoadingScene()
    {
        Thread thread = new Thread()
        {
            private final ChatScreen screen;
            {
                // This initializer runs on the calling thread while the thread object is built, so
                // the hero stops and the loading state is set before run starts.
                screen = ChatScreen.this;
                player().anim.moving = false;
                player().anim.stop();

                enterLoading();
            }

            public final void run()
            {
                try
                {
                    // A 200 ms pause before loading; an interrupt is ignored.
                    sleep(200L);
                } catch(Exception exception) { }
                try
                {
                    screen.initResources();
                    // Ids outside what this path loads fall back to scene 1, map 101.
                    if(screen.sceneId >= 10)
                    {
                        screen.sceneId = 1;
                        screen.mapId = 101;
                    } else
                    if(screen.sceneId <= 0 || screen.mapId <= 0)
                    {
                        screen.sceneId = 1;
                        screen.mapId = 101;
                    }
                    GameConfig.loadProgress = 5;
                    // Reads /scene/sc<sceneId>.dat; a null result ends the load with mapLoaded
                    // false.
                    byte abyte0[] = ResourceLoader.loadBytes((new StringBuffer()).append("/scene/sc").append(screen.sceneId).append(".dat").toString());
                    GameConfig.loadProgress = 35;
                    if(abyte0 == null)
                    {
                        screen.mapLoaded = false;
                    } else
                    {
                        GameConfig.loadProgress = 40;
                        // Takes the hero off the grid before the loader builds the new map.
                        screen.player().anim.moveTo(-1, -1);
                        MapLoader loader = new MapLoader();
                        if(loader.load(screen.mapId, abyte0, screen.rmsStore, screen.mapFile, screen.map, pathFinder))
                        {
                            // With no hero the load counts as failed and the game leaves the
                            // loading state; this return skips the title and path steps below.
                            if(screen.player == null)
                            {
                                screen.mapLoaded = false;
                                GameConfig.gameState = 1;
                                return;
                            }
                            GameConfig.loadProgress = 90;
                            // Both 0, or either negative, place the hero on the map's start cell;
                            // other values are used as given.
                            if(screen.lastCol >= 0 && screen.lastRow >= 0)
                            {
                                if(screen.lastCol == 0 && screen.lastRow == 0)
                                    loader.placeHero(screen.player, screen.rmsStore.startCol, screen.rmsStore.startRow, screen.map);
                                else
                                    loader.placeHero(screen.player, screen.lastCol, screen.lastRow, screen.map);
                            } else
                            {
                                loader.placeHero(screen.player, screen.rmsStore.startCol, screen.rmsStore.startRow, screen.map);
                            }
                            GameConfig.loadProgress = 95;
                            screen.mapLoaded = true;
                        } else
                        {
                            screen.mapLoaded = false;
                        }
                    }
                    // A world screen left while it loaded (a new login, the title again) has no
                    // say in the game's state: the world screen after it owns that.
                    if(screen.stackIndex < 0)
                        return;
                    // An empty title gets a fixed default, so the test below depends on mapLoaded
                    // alone.
                    if(screen.rmsStore.title == null || screen.rmsStore.title.trim().equals(""))
                        screen.rmsStore.title = "幽明谷";
                    if(screen.mapLoaded && screen.rmsStore.title != null && !screen.rmsStore.title.trim().equals(""))
                    {
                        // The title bar is 10 pixels wider than the title, right-aligned with a
                        // 1-pixel margin, moved left by the side panel in layout modes 2 and 3,
                        // and one font height plus 8 tall. Example: a 60-pixel title on a
                        // 240-pixel canvas gives width 70 and x 169.
                        GameConfig.titleBar.width = Font.getDefaultFont().stringWidth(screen.rmsStore.title) + 10;
                        GameConfig.titleBar.x = (screen.canvas.getWidth() - GameConfig.titleBar.width) - 1;
                        if(GameConfig.layoutMode == 2 || GameConfig.layoutMode == 3)
                            GameConfig.titleBar.x -= GameConfig.sidePanel.width;
                        GameConfig.titleBar.y = 1;
                        GameConfig.titleBar.height = Font.getDefaultFont().getHeight() + 8;
                        // Tells the server the map was entered, leaves the loading state and
                        // resets tickCount; onResume then completes a transfer command that
                        // started this load.
                        screen.getConnection().send(Messages.enterMap(screen.rmsStore.mapId));
                        GameConfig.loadProgress = 100;
                        GameConfig.gameState = 1;
                        GameConfig.tickCount = 0;
                        screen.onResume();
                    } else
                    {
                        // State 1 with mapLoaded false makes onKeys switch to the error scene; the
                        // title bar is hidden.
                        screen.mapLoaded = false;
                        GameConfig.gameState = 1;
                        GameConfig.titleBar.width = 0;
                    }
                    // Cells from earlier taps belong to the previous map.
                    screen.pathQueue.removeAllElements();
                    return;
                } catch(Exception e)
                {
                    // Any exception counts as a failed load, unless this screen has left the
                    // stack.
                    if(screen.stackIndex < 0)
                        return;
                    screen.mapLoaded = false;
                    GameConfig.gameState = 1;
                    GameConfig.titleBar.width = 0;
                }
            }
        };
        thread.start();
    }

    /**
     * Puts the game in the loading state 3 with progress 0; paint then shows only the progress box
     * and onKeys answers only keys[6].
     */
    private void enterLoading()
    {
        GameConfig.loadProgress = 0;
        GameConfig.gameState = 3;
        mapLoaded = false;
    }

    /**
     * With keepMenuImages set, the three menu images load once here and stay; otherwise
     * loadMenuImages2 loads them each time the bar opens and hideMenu drops them.
     */
    private void loadMenuImages()
    {
        if(GameConfig.keepMenuImages)
        {
        	menuImage= ResourceLoader.loadImage((new StringBuffer()).append("/ui/menu.png").toString());
        	tmenuImage= ResourceLoader.loadImage((new StringBuffer()).append("/ui/tmenu.png").toString());
        	selImage= ResourceLoader.loadImage((new StringBuffer()).append("/ui/sel.png").toString());

        }
        menuPanel = new ListCursor();
    }

    /**
     * Any shown room is closed on show; a private room is dropped, the public one kept.
     */
    public final void onShow()
    {
        chatOpen = false;
        if(chatWindow != publicChat)
            chatWindow = null;
    }

    public final void onPause()
    {
        if(chatOpen)
            chatWindow.pause();
    }

    /**
     * Passes a key release to the open room only while key 0 or 1 still reads as held.
     */
    public final void onKeyReleased(int i)
    {
        if(chatOpen)
            if(canvas.keyStates[1] || canvas.keyStates[0])
                chatWindow.releaseKey();
    }

    /**
     * Keys are read every frame in onKeys, so a press itself does nothing here, and back does not
     * close the world screen.
     */
    public final boolean handleKeys(boolean keys[])
    {
        return false;
    }

    /**
     * Runs every frame with the current key states. The order matters: loading, failed load,
     * notices, keys[7], the menu, the dialog, the level-up, other keys, the chat room, then
     * walking; most branches clear keys and return so one press acts once.
     */
    public final void onKeys(boolean keys[], Graphics g)
    {
        // While loading only keys[6] works, opening DialogScreen 206.
        if(GameConfig.gameState == 3)
        {
            if(keys[6])
            {
                canvas.clearKeys();
                canvas.push(new DialogScreen(206));
            }
            return;
        }
        
        // The load ended without a map: the saved cell is set to -1 so the next entry uses the
        // start cell, and the error scene becomes the screen.
        if(GameConfig.gameState == 1 && !mapLoaded)
        {
        	 getRms().writeInt("RmsLastCol", -1);
             getRms().writeInt("RmsLastMapRow", -1);
            // 地图错误页面
            canvas.setScreen(new ErrorScene("ex2"));
            return;
        }
        //消息提醒提示
        if(GameConfig.gameState == 1 && menuState == 0)
        {
            if(MessageQueue.getInstance().ready)
            {
            	MessageQueue.getInstance().ready = false;
                canvas.push(new IntroScreen(1000));
                return;
            }
            if(MessageQueue.getInstance().active)
            {
            	MessageQueue.getInstance().active = false;
                canvas.push(new IntroScreen(1001));
                return;
            }
            if(MessageQueue.getInstance().paused)
            {
            	MessageQueue.getInstance().paused = false;
                canvas.push(new IntroScreen(1002));
                return;
            }
            if(GameConfig.notice.trim().length() != 0)
            {
                canvas.push(new PromptScreen(loadRect(180, 220), GameConfig.notice.trim()));
                GameConfig.notice = "";
                return;
            }
        }
        
        // Pushes IntroScreen 910 whenever the session has entries; this does not return, so
        // handling goes on.
        if(getSession().getEntries().size() > 0)
            canvas.push(new IntroScreen(910));
        
        // keys[7] opens FriendScreen 200 from any menu state and slides an open or opening bar
        // down.
        if(keys[7])
        {
            canvas.clearKeys();
            canvas.push(new FriendScreen(200));
            if(menuState == 3 || menuState == 1)
            {
                menuOpen = false;
                menuState = 2;
            }
            return;
        }
        
        //菜单选择
        if(menuState == 3)
        {
            // With the list open, keys 4 or 5 run the highlighted action and slide the bar down;
            // keys 0 and 1 move the row with wrap-around, keys 2 and 3 change the slot and rebuild
            // the list, and keys[6] closes.
            if(menuOpen)
            {
                if(keys[5] || keys[4])
                {
                    runMenuAction(menuSelected, menuIndex);
                    menuOpen = false;
                    menuState = 2;
                } else
                if(keys[0])
                {
                    // Stepping before row 0 wraps to the last row: with 4 items it gives row 3.
                    menuIndex--;
                    if(menuIndex < 0)
                        menuIndex = UiImages.menuItems[menuSelected].length - 1;
                } else
                if(keys[1])
                {
                    menuIndex++;
                    if(menuIndex == UiImages.menuItems[menuSelected].length)
                        menuIndex = 0;
                } else
                if(keys[2])
                {
                	// Left and right repeat while held, acting when frameCounter is 0, 6, 12 and
                	// so on, since frameCounter grows on every held frame below.
                	if(frameCounter%6==0)
                	{
	                    menuSelected--;
	                    if(menuSelected < 0)
	                        menuSelected = menuCount - 1;
	                    // layoutMenu(true) starts the new slot at row 0, or at row 2 for slot 3
	                    // while mail is unread.
	                    layoutMenu(true);
                	}

                } else
                if(keys[3])
                {
                	if(frameCounter%6==0)
                	{
	                    menuSelected++;
	                    if(menuSelected >= menuCount)
	                        menuSelected = 0;
	                    layoutMenu(true);
                	}
                } else
                if(keys[6])
                {
                    menuOpen = false;
                    menuState = 2;
                }
            } else
            {
                // With only the bar up, keys 4 or 5 open the list, keeping the current row when it
                // fits; left and right move the slot, wrapped below.
                if(keys[5] || keys[7] || keys[4])
                {
                    layoutMenu(false);
                } else
                if(keys[2])
                {
                	if(frameCounter%6==0)
                		menuSelected--;
                } else
                if(keys[3])
                {
                	if(frameCounter%6==0)
                		menuSelected++;
                } else
                if(keys[6])
                {
                    menuState = 2;
                }
                if(menuSelected < 0)
                    menuSelected = menuCount - 1;
                else if(menuSelected >= menuCount)
                    menuSelected = 0;
            }
            
        	// While left or right is held the keys stay set and frameCounter grows; on release
        	// both the counter and the keys are cleared.
        	if(keys[2]||keys[3])
        	{
        		frameCounter++;
        		return;
        	}
        	frameCounter=0;
        	canvas.clearKeys();
        } else
        if(menuState == 0)
            if(dialog != null)
            {
                if(keys[5] || keys[4])
                {
                    if(dialog.pageIndex == dialog.getPageCount() - 1)
                        dialog = null;
                    else
                        dialog.nextPage();
                } else
                if(keys[6])
                {
                    dialog = null;
                }
                canvas.clearKeys();
                return;
            } else
            if(levelUpStats != null && canvas.currentScene == this)
            {
                dialog = new MessageBox(loadRect(160, 180), true, true);
                String s = (new StringBuffer()).append("等级提高").append(levelUpStats[0] - player.getLevel()).append("级!\n").toString();
                int i = levelUpStats[1] - player.getMaxHp();
                int j = levelUpStats[2] - player.getMaxMp();
                int k = levelUpStats[3] - player.getStrength();
                int l = levelUpStats[4] - player.getDefense();
                int i1 = levelUpStats[5] - player.getIntelligence();
                if(i > 0)
                    s = (new StringBuffer()).append(s).append("最大气血 +").append(i).append("\n").toString();
                if(j > 0)
                    s = (new StringBuffer()).append(s).append("最大念力 +").append(j).append("\n").toString();
                if(k > 0)
                    s = (new StringBuffer()).append(s).append("力量 +").append(k).append("\n").toString();
                if(l > 0)
                    s = (new StringBuffer()).append(s).append("防御 +").append(l).append("\n").toString();
                if(i1 > 0)
                    s = (new StringBuffer()).append(s).append("智力 +").append(i1).toString();
                dialog.setText(s);
                // Exp restarts at 0, and HP and MP are filled to the new maximums.
                player.setExp(0);
                player.setLevel(levelUpStats[0]);
                player.setMaxHp(levelUpStats[1]);
                player.setHp(player.getMaxHp());
                player.setMaxMp(levelUpStats[2]);
                player.setMp(player.getMaxMp());
                player.setStrength(levelUpStats[3]);
                player.setDefense(levelUpStats[4]);
                player.setIntelligence(levelUpStats[5]);
                player.setExpLimit(levelUpStats[6]);
                levelUpStats = null;
                canvas.clearKeys();
                return;
            }  else
            if(keys[5])
            {
                // keys[5] starts the bar sliding up and drops the bubble.
                if(menuState == 0)
                {
                    bubble = null;
                    menuState = 1;
                    loadMenuImages2();
                }
                canvas.clearKeys();
                return;
            } else
            if(keys[6])
            {
                // keys[6] opens DialogScreen 206.
                canvas.clearKeys();
                canvas.push(new DialogScreen(206));
                return;
            } else
            if(keys[4])
            {
                canvas.clearKeys();
                // keys[4] first confirms in an open chat room; otherwise it looks for something to
                // talk to.
                if(chatOpen)
                {
                    canvas.clearKeys();
                	chatWindow.confirm();
                    return;
                }
                talkFlag = false;
                bubble = null;
                // A trigger on the cell ahead comes first; one two cells ahead counts only when
                // the cell between is on the map with flag 0.
                NpcTrigger bo = facingTrigger(1);
                if(!talkFlag && bo != null)
                {
                    talkFlag = true;
                    targetObject = bo;
                }
                if(!talkFlag)
                {
                    Point p = facingTargetCell();
                    if(map.isValidCell(p.x, p.y) && map.getFlag(p.x, p.y) == 0)
                    {
                        bo = facingTrigger(2);
                        if(bo != null)
                        {
                            talkFlag = true;
                            targetObject = bo;
                        }
                    }
                }
                if(talkFlag)
                {
                    bubble = null;
                    // The trigger's lines run as one script, only when no script is running and
                    // the trigger has lines.
                    if(canvas.scripts.activeCount() == 0 && targetObject != null && targetObject.lineCount() > 0)
                    {
                        Script chatscript = new Script(UiImages.scriptOwner());
                        for(int i1 = 0; i1 < targetObject.lineCount(); i1++)
                            chatscript.addLine(targetObject.lineAt(i1));

                        canvas.scripts.run(chatscript);
                        return;
                    }
                } else
                {
                    BubbleSprite npcsprite1;
                    // With no trigger, an NPC directly ahead is kept in pendingNpc and ActionMenu
                    // 400 opens.
                    if((npcsprite1 = facingNpc()) != null)
                    {
                    	pendingNpc = npcsprite1;
                        canvas.push(new ActionMenu(this, 400));
                        return;
                    }
                }
                // When nothing took the press, keys[4] opens the bar if no script is running.
                if(menuState == 0 && canvas.scripts.activeCount() == 0)
                {
                    menuState = 1;
                    loadMenuImages2();
                }
            }
        // An open chat room takes all remaining keys and walking is not updated. With a pointer,
        // scrollDirection 1 and 2 set keys 0 and 1; keys 2 and 3 turn pages, keys 0 and 1 scroll
        // one step.
        if(chatOpen)
        {
            if(canvas.pointer != null)
            {
                if(chatWindow.scrollDirection() == 1)
                    keys[0] = true;
                else
                if(chatWindow.scrollDirection() == 2)
                    keys[1] = true;
            }
            if(keys[2])
            {
                chatWindow.prevPage();
                canvas.clearKeys();
                return;
            } else
            if(keys[3])
            {
                chatWindow.nextPage();
                canvas.clearKeys();
                return;
            } else
            if(keys[0])
            {
                chatWindow.scroll(-1);
                return;
            } else
            if(keys[1])
            {
                chatWindow.scroll(1);
                return;
            } else
            {
                return;
            }
        }
        // The hero walks only while the bar is hidden or sliding down and no script runs. A path
        // comes before keys, and a refused step empties it.
        if(menuState == 0 || menuState == 2)
            if(!player.anim.moving && canvas.scripts.activeCount() == 0)
                if(pathQueue != null && !pathQueue.isEmpty())
                {
                    int ai[] = (int[])pathQueue.firstElement();
                    if(!player.moveTo(ai))
                        pathQueue.removeAllElements();
                } else
                {
                    player.moveByKeys(keys);
                }
        // Renderer and camera update on every frame that gets here, moving or not.
        map.tileRenderer.update();
        map.scroller.follow(player);
        // Starting to move drops the talk target, the if state and the pending command, so the
        // next press starts fresh.
        if(talkFlag && player.anim.moving)
        {
            ifFlag = false;
            ifStack = null;
            talkFlag = false;
            bubble = null;
            targetObject = null;
            pendingCommand = null;
        }
        if(fightFlag && player.anim.moving)
        {
        	pendingNpc = null;
            fightFlag = false;
            bubble = null;
        }
    }

    /**
     * Loads the bar images when they are not kept; with unread mail the bar opens on slot 3.
     */
    private void loadMenuImages2()
    {
        if(!GameConfig.keepMenuImages)
        {
        	menuImage= ResourceLoader.loadImage((new StringBuffer()).append("/ui/menu.png").toString());
        	tmenuImage= ResourceLoader.loadImage((new StringBuffer()).append("/ui/tmenu.png").toString());
        	selImage= ResourceLoader.loadImage((new StringBuffer()).append("/ui/sel.png").toString());
        }
        if(MessageQueue.getInstance().hasUnread())
            menuSelected = 3;
    }

    /**
     * Sizes the list from the first item's width and the item count and sets it so its bottom is
     * one pixel above menuY, at the slot's x from menuItemX. Example: padding 15 and 8 with a
     * 40-pixel first item gives width 63; padding 7 and 3 with four 24-pixel rows gives height
     * 106.
     */
    private void layoutMenu(boolean flag)
    {
        int i = menuLayout[2] + menuLayout[3] + Font.getDefaultFont().stringWidth(UiImages.menuItems[menuSelected][0]);
        int j = menuLayout[0] + menuLayout[1] + itemHeight * UiImages.menuItems[menuSelected].length;
        menuBox.set(UiImages.menuItemX[menuSelected], (menuY - j) - 1, i, j);
        menuOpen = true;
        if(MessageQueue.getInstance().hasUnread() && menuSelected == 3)
            menuIndex = 2;
        else
        if(flag)
            menuIndex = 0;
        // A row carried over from another slot is kept inside the list.
        if(menuIndex >= UiImages.menuItems[menuSelected].length)
            menuIndex = 0;
    }

    /**
     * Maps slot i and row j to a screen; pairs not listed do nothing. Slot 3 row 0 opens the
     * public room by running a chat script line, so it goes through runScript, and only while no
     * room is open.
     */
    private void runMenuAction(int i, int j)
    {
        menuIndex = j;
        if(i == 0)
        {
            if(j == 0)
            {
                canvas.push(new FriendScreen(200));
                return;
            }
            if(j == 1)
            {
                canvas.push(new CardUseScene(100));
                return;
            }
            if(j == 2)
            {
                canvas.push(new FriendScreen(800));
                return;
            }
            if(j == 3)
            {
                canvas.push(new SkillScreen(600));
                return;
            }
        } else
        if(i == 1)
        {
            if(j == 0)
            {
                canvas.push(new QuestScreen(201));
                return;
            }
        } else
        if(i == 2)
        {
            if(j == 0)
            {
                canvas.push(new PlayerActionScreen(300));
                return;
            }
            if(j == 1)
            {
                canvas.push(new MapScreen(this));
                return;
            }
            if(j == 2)
            {
                canvas.push(new PlayerActionScreen(301));
                return;
            }
        } else
        if(i == 3)
        {
            if(j == 0)
            {
                if(!chatOpen)
                {
                    Script chatscript = new Script(UiImages.scriptOwner());
                    chatscript.addLine("chat 公共聊天室,public");
                    canvas.scripts.run(chatscript);
                    return;
                }
            } else
            if(j == 1)
            {
                canvas.push(new MenuScreen(501));
                return;
            }
            if(j == 2)
            {
                canvas.push(new MenuScreen(303));
                return;
            }
            if(j == 3)
            {
                canvas.push(new MenuScreen(304));
                return;
            }
        } else
        if(i == 4)
        {
            if(j == 0)
            {
                canvas.push(new PromptScreen(loadRect(180, 220), UiImages.helpText));
                return;
            }
            if(j == 1)
            {
                canvas.push(new PromptScreen(loadRect(180, 220), UiImages.aboutText, true));
                return;
            }
            if(j == 2)
            {
                canvas.push(new DialogScreen(206));
                return;
            }
        }
    }

    public final void startBattle(int i)
    {
        // A battle id the map data does not list starts nothing.
        if(rmsStore.getBattle(i) != null)
            canvas.push(new BattleScreen(this, i));
    }

    public final void startDuel(boolean attacker, String peer)
    {
        canvas.push(new BattleScreen(this, attacker, peer));
    }

  
    public final void requestTrade(String s)
    {
        canvas.push(new TradeScreen(s, 700, true));
    }

    public final void showTradeRequest(String s)
    {
        // With a blocking screen above this one, the request is answered with code 2 and the
        // hero's cell instead of being shown.
        if(!hasBlockingDialog())
        {
            canvas.push(new TradeScreen(s, 703, false));
        } else
        {
            getConnection().send(Messages.replyTrade(2, player().getPosition()[0], player().getPosition()[1]));
        }
    }

    public final void requestCardExchange(String s)
    {
        canvas.push(new FriendScreen(s, 802, true));
    }

    public final void showCardExchangeRequest(String s)
    {
        // With a blocking screen above, the exchange is answered with code 2 instead of being
        // shown.
        if(!hasBlockingSystem())
        {
            canvas.push(new FriendScreen(s, 802, false));
        } else
        {
            getConnection().send(Messages.answerCardExchange(2));
        }
    }

    /**
     * Scans screens above this one from the top down; any trade, prompt, service or voice chat
     * screen blocks. An exception during the scan counts as not blocked.
     */
    private boolean hasBlockingDialog()
    {
        try
        {
            for(int i = canvas.screenCount() - 1; i >= stackIndex + 1; i--)
            {
                if(canvas.screenAt(i) instanceof TradeScreen)
                    return true;
                if(canvas.screenAt(i) instanceof PromptScreen)
                    return true;
                if(canvas.screenAt(i) instanceof ServiceScreen)
                    return true;
                if(canvas.screenAt(i) instanceof VoiceChatScreen)
                    return true;
            }

            System.gc();
            Thread.yield();
        } catch(Exception exception) { }
        return false;
    }

    /**
     * Same scan as hasBlockingDialog, but trade screens do not block here; screens 801 and 802 do,
     * and screen 800 while modeFlag is nonzero.
     */
    private boolean hasBlockingSystem()
    {
        try
        {
            for(int i = canvas.screenCount() - 1; i >= stackIndex + 1; i--)
            {
                if(canvas.screenAt(i).screenId == 800 && GameConfig.modeFlag != 0)
                    return true;
                if(canvas.screenAt(i).screenId == 801)
                    return true;
                if(canvas.screenAt(i).screenId == 802)
                    return true;
                if(canvas.screenAt(i) instanceof PromptScreen)
                    return true;
                if(canvas.screenAt(i) instanceof ServiceScreen)
                    return true;
                if(canvas.screenAt(i) instanceof VoiceChatScreen)
                    return true;
            }

            System.gc();
            Thread.yield();
        } catch(Exception exception) { }
        return false;
    }

    /**
     * Shows the invitation only when hasBlockingScreen finds nothing above this screen.
     */
    public final void showVoiceChatInvite(String s)
    {
        if(!hasBlockingScreen())
        {
            canvas.push(new VoiceChatScreen(s, 902));
        } else
        {
            // When a blocking screen is already up, the invitation is answered with reason 3
            // instead of being shown.
            getConnection().send(Messages.voiceResult(s, 3));
            canvas.setActiveScreen(canvas.currentScene);
        }
    }

    /**
     * Same checks as hasBlockingSystem.
     */
    public final boolean hasBlockingScreen()
    {
        try
        {
            for(int i = canvas.screenCount() - 1; i >= stackIndex + 1; i--)
            {
                if(canvas.screenAt(i).screenId == 800 && GameConfig.modeFlag != 0)
                    return true;
                if(canvas.screenAt(i).screenId == 801)
                    return true;
                if(canvas.screenAt(i).screenId == 802)
                    return true;
                if(canvas.screenAt(i) instanceof PromptScreen)
                    return true;
                if(canvas.screenAt(i) instanceof ServiceScreen)
                    return true;
                if(canvas.screenAt(i) instanceof VoiceChatScreen)
                    return true;
            }

            System.gc();
            Thread.yield();
        } catch(Exception exception) { }
        return false;
    }

    /**
     * arg 1 is handled as a step: it counts down encounterSteps, lets the map fire a block on the
     * new cell, rolls an encounter and pops the reached cell from the path. arg 2 drops the bubble
     * and the path. Both then look for something to face and show the bubble.
     */
    public final void handleEvent(Event event)
    {
        if(event.arg == 1)
        {
            if(GameConfig.encounterSteps > 0)
                GameConfig.encounterSteps--;
            // A block that fires cancels the rest, including the path.
            if(map.activateBlock(player.getPosition()))
            {
                pathQueue.removeAllElements();
                return;
            }
            // Encounters roll only once encounterSteps is 0. The table for the tile value at the
            // hero's cell holds pairs {battle id, chance in percent}; roll j is 0 to 99 and
            // chances add up in order, so {a, 30, b, 20} starts a below 30, b from 30 to 49, and
            // nothing from 50.
            if(GameConfig.encounterSteps == 0)
            {
                int i;
                if(getMapData().getEncounters(i = map.tileMap.layer.getCell(player.getPosition()[0], player.getPosition()[1])) != null)
                {
                    int j = Math.abs(rng.nextInt() % 100);
                    int k = 0;
                    for(int l = 0; l < getMapData().getEncounters(i).length; l += 2)
                    {
                        if(j >= k && j < k + getMapData().getEncounters(i)[l + 1])
                        {
                            startBattle(getMapData().getEncounters(i)[l]);
                            pathQueue.removeAllElements();
                            return;
                        }
                        k += getMapData().getEncounters(i)[l + 1];
                    }

                }
            }

            // The head is the cell just reached.
            if(pathQueue != null && !pathQueue.isEmpty())
                pathQueue.removeElementAt(0);
        }
        if(event.arg == 2)
        {
            bubble = null;
            talkFlag = false;
            if(pathQueue != null && !pathQueue.isEmpty())
                pathQueue.removeAllElements();
        }
        // With no talk in progress, a trigger ahead shows the talk bubble, an NPC ahead the other
        // one, and a trigger two cells ahead the talk bubble; after a step that last check needs
        // the cell between on the map with a flag other than 1.
        if(!talkFlag && (event.arg == 1 || event.arg == 2))
        {
            NpcTrigger bo2;
            if((bo2 = facingTrigger(1)) != null)
            {
                targetObject = bo2;
                showBubble(1);
                return;
            }
            BubbleSprite npcsprite1;
            if((npcsprite1 = facingNpc()) != null)
            {
                showBubble(2);
                return;
            }
            if(event.arg == 1)
            {
                Point p = facingTargetCell();
                if(!map.isValidCell(p.x, p.y))
                    return;
                if(map.getFlag(p.x, p.y) == 1)
                    return;
            }
            NpcTrigger bo1;
            if((bo1 = facingTrigger(2)) != null)
            {
                targetObject = bo1;
                showBubble(1);
                return;
            }
        }
    }

    /**
     * Cell one step ahead: direction 1 adds 1 to the row, 3 subtracts 1 from the column, 5
     * subtracts 1 from the row, 7 adds 1 to the column; any other direction gives the hero's own
     * cell.
     */
    private Point facingTargetCell()
    {
        int l = 0;
        int i1 = 0;
        switch(player.anim.direction)
        {
        case 1:
            l = 0;
            i1 = 1;
            break;

        case 3:
            l = -1;
            i1 = 0;
            break;

        case 5:
            l = 0;
            i1 = -1;
            break;

        case 7:
            l = 1;
            i1 = 0;
            break;

        default:
            break;
        }
        return new Point(l + player.getPosition()[0], i1 + player.getPosition()[1]);
    }

    /**
     * Same offsets as facingTargetCell; only the first object on that cell counts, and only when
     * it is a BubbleSprite.
     */
    public final BubbleSprite facingNpc()
    {
        int k = 0;
        int i1 = 0;
        switch(player.anim.direction)
        {
        case 1:
            k = 0;
            i1 = 1;
            break;

        case 3:
            k = -1;
            i1 = 0;
            break;

        case 5:
            k = 0;
            i1 = -1;
            break;

        case 7:
            k = 1;
            i1 = 0;
            break;

        default:
            break;
        }
        Vector vector;
        if((vector = map.tileRenderer.getCellObjects(player.getPosition()[0] + k, player.getPosition()[1] + i1)) != null && vector.size() > 0 && (vector.elementAt(0) instanceof BubbleSprite))
        {
            return (BubbleSprite)vector.elementAt(0);
        } else
        {
            return null;
        }
    }

    /**
     * Same directions scaled by distance, so direction 7 with distance 2 looks at column + 2; only
     * the first object on the cell counts, and only when it is an NpcTrigger.
     */
    public final NpcTrigger facingTrigger(int distance)
    {
        int k = 0;
        int i1 = 0;
        switch(player.anim.direction)
        {
        case 1:
            k = 0;
            i1 = distance;
            break;

        case 3:
            k = -distance;
            i1 = 0;
            break;

        case 5:
            k = 0;
            i1 = -distance;
            break;

        case 7:
            k = distance;
            i1 = 0;
            break;

        default:
            break;
        }
        Vector vector;
        if((vector = map.tileRenderer.getCellObjects(player.getPosition()[0] + k, player.getPosition()[1] + i1)) != null && vector.size() > 0 && (vector.elementAt(0) instanceof NpcTrigger))
        {
            return (NpcTrigger)vector.elementAt(0);
        } else
        {
            return null;
        }
    }

    /**
     * talk 1 sets talkFlag, any other value fightFlag. The bubble is the talk word's width plus 16
     * by 28 pixels, placed above or below the hero by direction.
     */
    private void showBubble(int talk)
    {
        if(talk == 1)
            talkFlag = true;
        else
            fightFlag = true;
        int width = Font.getDefaultFont().stringWidth("交谈") + 16;
        int h = 28;
        int sx = 0;
        int sy = 0;

        switch(player.anim.direction)
        {
        case 1:
            sx = (player.getX() + player.getWidth() / 2) - width / 2;
            sy = (player.getY() - 2) - h;
            break;

        case 3:
            sx = player.getX();
            sy = (player.getY() - 2) - h;
            break;

        case 5:
            sx = (player.getX() + player.getWidth() / 2) - width / 2;
            sy = player.getY() + player.getHeight() + 2;
            break;

        case 7:
            sx = (player.getX() + player.getWidth()) - width;
            sy = (player.getY() - 2) - h;
            break;

        default:
            break;
        }
        bubble = new Rect(sx, sy, width, h);
        // Clamped to the bottom first and then the top, so on a canvas shorter than 28 pixels it
        // stays at y 0.
        if(bubble.y + bubble.height > canvas.getHeight())
            bubble.y = canvas.getHeight() - bubble.height;
        if(bubble.y < 0)
            bubble.y = 0;
    }

    public final void onResume()
    {
        // Finishes the script command that waited on another screen or a load.
        if(pendingCommand != null)
            pendingCommand.done = true;
    }

    /**
     * Pops the innermost if; an empty stack becomes null, which ifBranchOpen reads as running.
     */
    private void trimIfStack()
    {
        if(ifStack != null)
        {
            if(ifStack.length > 0)
            {
                int ai[] = new int[ifStack.length - 1];
                System.arraycopy(ifStack, 0, ai, 0, ai.length);
                ifStack = ai;
            }
            if(ifStack.length == 0)
                ifStack = null;
        }
    }

    /**
     * Lines run when no if is open or the innermost entry is 1; 0 and -1 skip.
     */
    private boolean ifBranchOpen()
    {
        if(ifStack == null)
            return true;
        if(ifStack[ifStack.length - 1] == 1)
            return true;
        return false;
    }

    /**
     * else swaps 0 and 1 on the innermost if; -1 stays, so an if inside a skipped branch stays
     * skipped past its else.
     */
    private void toggleIfFlag()
    {
        if(ifStack == null)
            return;
        int i;
        if((i = ifStack[ifStack.length - 1]) >= 0)
            ifStack[ifStack.length - 1] = 1 - i;
    }

    /**
     * Sets the innermost if to 1 or 0, leaving -1 alone.
     */
    private void setIfCondition(boolean flag)
    {
        if(ifStack == null)
            return;
        int i;
        if((i = ifStack[ifStack.length - 1]) >= 0)
            ifStack[ifStack.length - 1] = flag ? 1 : 0;
    }

    /**
     * Appends 0, the not-taken value, or -1 for an if inside a skipped branch; runScript then
     * raises a true test to 1.
     */
    private void pushIfStack(boolean condition)
    {
        if(ifStack == null)
        {
            ifStack = new int[1];
        } else
        {
            int ai[] = new int[ifStack.length + 1];
            System.arraycopy(ifStack, 0, ai, 0, ifStack.length);
            ifStack = ai;
        }
        // 被跳过分支中的 if 记为 -1，不再参与条件判断
        if(!condition)
            ifStack[ifStack.length - 1] = -1;
    }

    /**
     * Lets the script engine go on after a command that finished at once.
     */
    private void flushChat()
    {
        canvas.scripts.proceed();
    }

    /**
     * Runs one script line. The first word picks the command and the rest holds comma-separated
     * arguments, space-separated for if. A command that ends at once sets done; those that open a
     * screen or start a load keep it in pendingCommand.
     */
    public final void runScript(TextFlag command)
    {
        canvas.clearKeys();
        if(command.text == null)
        {
            command.done = true;
            return;
        }
        
        String s;
        if((s = firstWord(command.text)) == null)
        {
            command.done = true;
            return;
        }
        // endif comes before the skip test so it always closes its if, even inside a skipped
        // branch. Trace: if level > 5 with level 7 pushes 0 and raises it to 1, so lines run; else
        // turns it to 0 and lines skip; endif pops and, the stack now empty, clears ifFlag.
        if(s.equals("endif"))
        {
            trimIfStack();
            if(ifStack == null)
                ifFlag = false;
            command.done = true;
            flushChat();
            return;
        }
        // Inside an if whose innermost branch is skipped, lines other than else and endif are
        // marked done without running; a nested if pushes -1 so its endif has an entry to pop.
        if(ifFlag)
        {
            if(s.equals("else"))
            {
                toggleIfFlag();
                command.done = true;
                flushChat();
                return;
            }
            if(!ifBranchOpen())
            {
                if(s.equals("if"))
                    pushIfStack(false);
                command.done = true;
                flushChat();
                return;
            }
        }
        
        if(s.equals("if"))
        {
            ifFlag = true;
            pushIfStack(true);
            // if lines read if <name> <op> <value>, split on spaces.
            String s2 = splitArgChar(command.text, 1,' ');
            String s3 = splitArgChar(command.text, 2,' ');
            String s4 = splitArgChar(command.text, 3,' ');
            // A line without all three parts leaves the if at 0, so its branch is skipped. Each
            // test below raises it to 1 only when it holds; the ops are =, <>, > and <, with sex
            // taking only = and <>. An unknown name or op also leaves 0.
            if(s2 == null || s3 == null || s4 == null)
            {
            } else
            if(s2.equals("sex"))
            {
                if(s3.equals("="))
                {
                    if(player.variant == Integer.parseInt(s4))
                        setIfCondition(true);
                } else
                if(s3.equals("<>") && player.variant != Integer.parseInt(s4))
                    setIfCondition(true);
            } else
            if(s2.equals("tribe"))
            {
                if(s3.equals("="))
                {
                    if(player.type == Integer.parseInt(s4))
                        setIfCondition(true);
                } else
                if(s3.equals("<>"))
                {
                    if(player.type != Integer.parseInt(s4))
                        setIfCondition(true);
                } else
                if(s3.equals(">"))
                {
                    if(player.type > Integer.parseInt(s4))
                        setIfCondition(true);
                } else
                if(s3.equals("<") && player.type < Integer.parseInt(s4))
                    setIfCondition(true);
            } else
            if(s2.equals("level"))
            {
                if(s3.equals("="))
                {
                    if(player.getLevel() == Integer.parseInt(s4))
                        setIfCondition(true);
                } else
                if(s3.equals("<>"))
                {
                    if(player.getLevel() != Integer.parseInt(s4))
                        setIfCondition(true);
                } else
                if(s3.equals(">"))
                {
                    if(player.getLevel() > Integer.parseInt(s4))
                        setIfCondition(true);
                } else
                if(s3.equals("<") && player.getLevel() < Integer.parseInt(s4))
                    setIfCondition(true);
            } else
            if(s2.equals("gold"))
            {
                if(s3.equals("="))
                {
                    if(player.getGold() == Integer.parseInt(s4))
                        setIfCondition(true);
                } else
                if(s3.equals("<>"))
                {
                    if(player.getGold() != Integer.parseInt(s4))
                        setIfCondition(true);
                } else
                if(s3.equals(">"))
                {
                    if(player.getGold() > Integer.parseInt(s4))
                        setIfCondition(true);
                } else
                if(s3.equals("<") && player.getGold() < Integer.parseInt(s4))
                    setIfCondition(true);
            } else
            if(s2.equals("crime"))
            {
                if(s3.equals("="))
                {
                    if(player.getCrime() == Integer.parseInt(s4))
                        setIfCondition(true);
                } else
                if(s3.equals("<>"))
                {
                    if(player.getCrime() != Integer.parseInt(s4))
                        setIfCondition(true);
                } else
                if(s3.equals(">"))
                {
                    if(player.getCrime() > Integer.parseInt(s4))
                        setIfCondition(true);
                } else
                if(s3.equals("<") && player.getCrime() < Integer.parseInt(s4))
                    setIfCondition(true);
            } else
            if(s2.equals("result"))
            {
                if(s3.equals("="))
                {
                    if(GameConfig.scriptResult == Integer.parseInt(s4))
                        setIfCondition(true);
                } else
                if(s3.equals("<>"))
                {
                    if(GameConfig.scriptResult != Integer.parseInt(s4))
                        setIfCondition(true);
                } else
                if(s3.equals(">"))
                {
                    if(GameConfig.scriptResult > Integer.parseInt(s4))
                        setIfCondition(true);
                } else
                if(s3.equals("<") && GameConfig.scriptResult < Integer.parseInt(s4))
                    setIfCondition(true);
            } else
            if(startsWith(s2, "temp"))
            {
                // temp<N> reads GameConfig.tempVars[N]: temp3 reads index 3.
                int j2 = Integer.parseInt(s2.substring(4));
                if(s3.equals("="))
                {
                    if(GameConfig.tempVars[j2] == Integer.parseInt(s4))
                        setIfCondition(true);
                } else
                if(s3.equals("<>"))
                {
                    if(GameConfig.tempVars[j2] != Integer.parseInt(s4))
                        setIfCondition(true);
                } else
                if(s3.equals(">"))
                {
                    if(GameConfig.tempVars[j2] > Integer.parseInt(s4))
                        setIfCondition(true);
                } else
                if(s3.equals("<") && GameConfig.tempVars[j2] < Integer.parseInt(s4))
                    setIfCondition(true);
            } else
            if(startsWith(s2, "rmstemp"))
            {
                // rmstemp<N> reads GameConfig.rmsTempVars[N].
                int k2 = Integer.parseInt(s2.substring(7));
                if(s3.equals("="))
                {
                    if(GameConfig.rmsTempVars[k2] == Integer.parseInt(s4))
                        setIfCondition(true);
                } else
                if(s3.equals("<>"))
                {
                    if(GameConfig.rmsTempVars[k2] != Integer.parseInt(s4))
                        setIfCondition(true);
                } else
                if(s3.equals(">"))
                {
                    if(GameConfig.rmsTempVars[k2] > Integer.parseInt(s4))
                        setIfCondition(true);
                } else
                if(s3.equals("<") && GameConfig.rmsTempVars[k2] < Integer.parseInt(s4))
                    setIfCondition(true);
            } else
            if(s2.equals("hp"))
            {
                if(s3.equals("="))
                {
                    if(player.getHp() == Integer.parseInt(s4))
                        setIfCondition(true);
                } else
                if(s3.equals("<>"))
                {
                    if(player.getHp() != Integer.parseInt(s4))
                        setIfCondition(true);
                } else
                if(s3.equals(">"))
                {
                    if(player.getHp() > Integer.parseInt(s4))
                        setIfCondition(true);
                } else
                if(s3.equals("<") && player.getHp() < Integer.parseInt(s4))
                    setIfCondition(true);
            } else
            if(s2.equals("mp"))
            {
                if(s3.equals("="))
                {
                    if(player.getMp() == Integer.parseInt(s4))
                        setIfCondition(true);
                } else
                if(s3.equals("<>"))
                {
                    if(player.getMp() != Integer.parseInt(s4))
                        setIfCondition(true);
                } else
                if(s3.equals(">"))
                {
                    if(player.getMp() > Integer.parseInt(s4))
                        setIfCondition(true);
                } else
                if(s3.equals("<") && player.getMp() < Integer.parseInt(s4))
                    setIfCondition(true);
            } else
            if(s2.equals("packet") && s3.equals("in"))
            {
                // packet in <id> holds when indexOfItem finds the id in the hero's items.
                if(player().indexOfItem(Integer.parseInt(s4)) != -1)
                    setIfCondition(true);
            }
            command.done = true;
            flushChat();
            return;
        }
        
        if(s.equals("transfer"))
        {
            // transfer scene,map,col,row. An empty or absent scene or map, or ones equal to the
            // current map's, move the hero within this map to the given cell or the start cell and
            // center the view, and the command ends at once.
            targetObject = null;
            fightFlag = false;
            talkFlag = false;
            String s5 = splitArg(command.text, 1);
            String s6 = splitArg(command.text, 2);
            String s7 = splitArg(command.text, 3);
            String s10 = splitArg(command.text, 4);
            if(s5 == null || s6 == null || s5.equals("") || s6.equals("") || Integer.parseInt(s5) == rmsStore.sceneId && Integer.parseInt(s6) == rmsStore.mapId)
            {
                map.tileRenderer.remove(player);
                if(s7 == null || s10 == null || s7.equals("") || s10.equals(""))
                    map.tileRenderer.place(player, rmsStore.startCol, rmsStore.startRow);
                else
                    map.tileRenderer.place(player, Integer.parseInt(s7), Integer.parseInt(s10));
                map.centerOn(player.getX() + player.getWidth() / 2, player.getY() + player.getHeight() / 2);
                command.done = true;
            } else
            {
                // Another map: the command waits in pendingCommand until the load ends, and the
                // new ids and cell replace this screen's, with -1 when col or row is absent.
                pendingCommand = command;
                sceneId = Integer.parseInt(s5);
                mapId = Integer.parseInt(s6);
                if(s7 == null || s10 == null)
                {
                    lastCol = -1;
                    lastRow = -1;
                } else
                {
                    lastCol = Integer.parseInt(s7);
                    lastRow = Integer.parseInt(s10);
                }
                // Same split between local loading and MapArchiveScreen as enter.
                if(sceneId < 10 && sceneId != 1)
                {
                    startLoadingScene();
                } else
                {
                    player().anim.moving = false;
                    player().anim.stop();
                    canvas.push(new MapArchiveScreen(sceneId, mapId, lastCol, lastRow));
                }
            }
            canvas.clearKeys();
            return;
        }
        
        if(s.equals("dispear"))
        {
        	// dispear removes the talk target from the map and marks its cell 1 in the pathfinder
        	// grid.
        	pathFinder.setCell(targetObject.getPosition()[0], targetObject.getPosition()[1], 1);
            map.tileRenderer.remove(targetObject);
            command.done = true;
            targetObject = null;
            fightFlag = false;
            talkFlag = false;
            return;
        }
        if(s.equals("fight"))
        {
            // fight <battle id> resets scriptResult to 0 before the battle screen opens, so a
            // later if result does not see a value from before.
            GameConfig.scriptResult = 0;
            String s1;
            if((s1 = splitArg(command.text, 1)) == null)
            {
                command.done = true;
                flushChat();
                return;
            }
            pendingCommand = command;
            startBattle(Integer.parseInt(s1));
            // A battle id the map does not list opens no battle, and nothing would end the command.
            if(rmsStore.getBattle(Integer.parseInt(s1)) == null)
                command.done = true;
            return;
        }
        
        
        if(s.equals("npc_move"))
        {
        	// npc_move col,row moves the talk target to that cell, or to the start cell when
        	// either is absent, marking the old cell 1 and the new one 0 in the pathfinder grid.
        	pathFinder.setCell(targetObject.getPosition()[0], targetObject.getPosition()[1], 1);
            map.tileRenderer.remove(targetObject);
            String s8 = splitArg(command.text, 1);
            String s11 = splitArg(command.text, 2);
            if(s8 == null || s11 == null || s8.equals("") || s11.equals(""))
            {
                map.tileRenderer.place(targetObject, rmsStore.startCol, rmsStore.startRow);
                pathFinder.setCell(rmsStore.startCol, rmsStore.startRow, 0);
            } else
            {
                map.tileRenderer.place(targetObject, Integer.parseInt(s8), Integer.parseInt(s11));
                pathFinder.setCell(Integer.parseInt(s8), Integer.parseInt(s11), 0);
            }
            targetObject = null;
            fightFlag = false;
            talkFlag = false;
            command.done = true;
            return;
        }
        if(s.equals("echo"))
        {
            // echo shows the rest of the line in a prompt titled with the talk target's title and
            // waits.
            pendingCommand = command;
            String s2 = command.text.substring("echo".length()).trim();
            canvas.push(new PromptScreen(this, targetObject.title, s2));
            return;
        }
        if(s.equals("wait_response"))
        {
            // wait_response passes its first comma field and the whole rest of the line to
            // ServiceScreen and waits.
            String s3 = splitArg(command.text, 1);
            pendingCommand = command;
            String s9 = command.text.substring("wait_response".length()).trim();
            canvas.push(new ServiceScreen(this, s9, s3));
            return;
        }
        if(s.equals("trans_list"))
        {
            pendingCommand = command;
            canvas.push(new ServiceScreen(this));
            return;
        }
        
        if(s.equals("transport"))
        {
            // transport takes two integer fields and waits on ServiceScreen.
            pendingCommand = command;
            int m = Integer.parseInt(splitArg(command.text, 1));
            int i1 = Integer.parseInt(splitArg(command.text, 2));
            canvas.push(new ServiceScreen(this, m, i1));
            return;
        }
        if(s.equals("open_storage"))
        {
            pendingCommand = command;
            canvas.push(new StorageScreen());
            return;
        }
        if(s.equals("compound"))
        {
            pendingCommand = command;
            canvas.push(new CardFusionScreen(307));
            return;
        }
        if(s.equals("trade"))
        {
            // trade opens the shop of the talk target's tradeId and waits.
            pendingCommand = command;
            canvas.push(new CardShopScene(targetObject.tradeId));
            return;
        }
        if(s.equals("set"))
        {
            // set <var>,<value>: temp<N> and rmstemp<N> take ++, -- or a number, and result takes
            // a number; rmstemp changes are also sent to the server. Other names are ignored.
            String s4 = splitArg(command.text, 1);
            String s12 = splitArg(command.text, 2);
            if(s4 == null || s12 == null)
            {
                command.done = true;
                flushChat();
                return;
            }
            if(startsWith(s4, "temp"))
            {
                int j = Integer.parseInt(s4.substring(4));
                if(s12.equals("++"))
                    GameConfig.tempVars[j]++;
                else
                if(s12.equals("--"))
                    GameConfig.tempVars[j]--;
                else
                    GameConfig.tempVars[j] = Integer.parseInt(s12);
            } else
            if(startsWith(s4, "rmstemp"))
            {
                int i2 = Integer.parseInt(s4.substring(7));
                if(s12.equals("++"))
                    GameConfig.rmsTempVars[i2]++;
                else
                if(s12.equals("--"))
                    GameConfig.rmsTempVars[i2]--;
                else
                    GameConfig.rmsTempVars[i2] = Integer.parseInt(s12);
                getConnection().send(Messages.rmsTemp(i2, GameConfig.rmsTempVars[i2]));
            } else
            if(s4.equals("result"))
                GameConfig.scriptResult = Integer.parseInt(s12);
            command.done = true;
            flushChat();
            return;
        }
        if(s.equals("recover"))
        {
            // recover fills HP and MP and sends them; -1 marks the other three stats as unchanged,
            // as change does.
            player.setHp(player.getMaxHp());
            player.setMp(player.getMaxMp());
            getConnection().send(Messages.stats(player.getHp(), player.getMp(), -1, -1, -1));
            command.done = true;
            flushChat();
            return;
        }
        if(s.equals("change"))
        {
            // change hp,mp,gold,exp,crime adds each nonempty field and clamps: HP 1 to max, MP 0
            // to max, gold and crime at least 0, exp 0 to the exp limit. Untouched fields send -1.
            // Example: HP 50 of 80 with change -60 ends at 1.
            String s5 = splitArg(command.text, 1);
            String s13 = splitArg(command.text, 2);
            String s15 = splitArg(command.text, 3);
            String s16 = splitArg(command.text, 4);
            String s18 = splitArg(command.text, 5);
            int l = -1;
            if(s5 != null && !s5.trim().equals(""))
            {
                player.setHp(player.getHp() + Integer.parseInt(s5));
                player.setHp(Math.max(1, player.getHp()));
                player.setHp(Math.min(player.getMaxHp(), player.getHp()));
                l = player.getHp();
            }
            int j1 = -1;
            if(s13 != null && !s13.trim().equals(""))
            {
                player.setMp(player.getMp() + Integer.parseInt(s13));
                player.setMp(Math.max(0, player.getMp()));
                player.setMp(Math.min(player.getMaxMp(), player.getMp()));
                j1 = player.getMp();
            }
            int j2 = -1;
            if(s15 != null && !s15.trim().equals(""))
            {
                player.setGold(player.getGold() + Integer.parseInt(s15));
                player.setGold(Math.max(0, player.getGold()));
                j2 = player.getGold();
            }
            int k2 = -1;
            if(s16 != null && !s16.trim().equals(""))
            {
                player.setExp(player.getExp() + Integer.parseInt(s16));
                player.setExp(Math.max(0, player.getExp()));
                player.setExp(Math.min(player.getExpLimit(), player.getExp()));
                k2 = player.getExp();
            }
            int l2 = -1;
            if(s18 != null && !s18.trim().equals(""))
            {
                player.setCrime(player.getCrime() + Integer.parseInt(s18));
                player.setCrime(Math.max(0, player.getCrime()));
                l2 = player.getCrime();
            }
            getConnection().send(Messages.stats(l, j1, j2, k2, l2));
            command.done = true;
            flushChat();
            return;
        }
        
        if(s.equals("choice"))
        {
            // choice k,title,rest: the text shown is everything after the title and one more
            // character. Example: choice 2,Pick,Yes,No gives k 2, title Pick and text Yes,No.
            pendingCommand = command;
            int k = Integer.parseInt(splitArg(command.text, 1));
            String s6 = splitArg(command.text, 2);
            String s14 = command.text.substring(command.text.indexOf(s6) + s6.length() + 1).trim();
            canvas.push(new PromptScreen(this, s14, s6, k));
            return;
        }
        if(s.equals("chat"))
        {
            // chat name,public opens the shared room; any other second field opens a new room with
            // that name and id. The command waits while the room is open.
            pendingCommand = command;
            String s7 = splitArg(command.text, 1);
            String s17;
            if((s17 = splitArg(command.text, 2)).equals("public"))
            {
                chatWindow = publicChat;
            } else
            {
                chatWindow = new ChatRoom(this, s7, s17);
            }
            chatWindow.open();
            chatWindow.refresh();
            chatOpen = true;
            return;
        }
        
        // Unknown commands are marked done and do nothing else.
        command.done = true;
    }

    /**
     * Plain prefix test; false for null or a prefix longer than s.
     */
    public final boolean startsWith(String s, String s1)
    {
        if(s == null || s1 == null)
            return false;
        if(s1.length() > s.length())
            return false;
        if(s.substring(0, s1.length()).equals(s1))
            return true;
        else
            return false;
    }

    /**
     * Characters before the first space, or the whole text when it has none; a leading space gives
     * an empty string, which matches no command.
     */
    private String firstWord(String s)
    {
        String s1 = "";
        for(int i = 0; i < s.length() && s.charAt(i) != ' '; i++)
            s1 = (new StringBuffer()).append(s1).append(s.charAt(i)).toString();

        return s1;
    }

    private String splitArg(String s, int i)
    {
        return splitArgChar(s, i, ',');
    }

    /**
     * Returns field i, counting from 1, of the text after the first word and its space, split on
     * c; null when there is no second space-separated piece or fewer than i fields. If
     * ByteUtils.split cuts at each separator, transfer 3,101,5,7 with i 2 and ',' gives 101.
     */
    private String splitArgChar(String s, int i, char c)
    {
        String args[];
        if((args = ByteUtils.split(s,' ')) == null || args.length <= 1)
            return null;
        String values[];
        if((values = ByteUtils.split(s.substring(args[0].length() + 1),c)) == null || i > values.length)
            return null;
        else
            return values[i - 1];
    }

    /**
     * Drops the bar images after the slide-down unless keepMenuImages keeps them.
     */
    private void hideMenu()
    {
        if(!GameConfig.keepMenuImages)
        {
        	menuImage=null;
        	tmenuImage=null;
        	selImage=null;
        }
    }

    /**
     * 将统计记录写入 RmsResult
     */
    public final void persistResult()
    {
        try
        {
            byte[] nameBytes = null;
            try
            {
                nameBytes = player().name.getBytes("UTF-8");
            }
            catch(Exception e) {}

            int nameLen = 0;
            if(nameBytes != null)
                nameLen = nameBytes.length;

            // Header: total length short at 0, level byte at 2, HP, MP and crime shorts at 3, 5
            // and 7, name length short at 9 and the UTF-8 name from 11. A 10-byte block follows,
            // then 10 bytes per record.
            int headerSize = 11 + nameLen;

            // Holds the record table's lock while it is read.
            synchronized(getRecords())
            {
                int mapCount = getRecords().size();
                if(mapCount > 0)
                {

                    // Size is header + 10 + 10 per record: a 6-byte name and 3 records give 17 +
                    // 10 + 30 = 57.
                    byte[] arrbyte = new byte[headerSize + 10 + mapCount * 10];

                    Integer nextMapIdKey = null;
                    int index = 0;
                    Enumeration e = getRecords().keys();
                    while(e.hasMoreElements())
                    {
                        Integer mapIdKey = (Integer)e.nextElement();
                        int mapInfo[] = (int[])getRecords().get(mapIdKey);
                        byte[] mapIdBytes = ByteUtils.toIntBytes(mapIdKey.intValue());
                        byte[] mapIdBytes2 = ByteUtils.toShortBytes(mapInfo[1]);
                        byte[] valueBytes = ByteUtils.toIntBytes(mapInfo[2]);
                        // Each record: key as int at +0, value[1] as short at +4, value[2] as int
                        // at +6. The loop also finds the smallest key.
                        System.arraycopy(mapIdBytes, 0, arrbyte, headerSize + 10 + index * 10, mapIdBytes.length);
                        System.arraycopy(mapIdBytes2, 0, arrbyte, headerSize + 10 + index * 10 + 4, mapIdBytes2.length);
                        System.arraycopy(valueBytes, 0, arrbyte, headerSize + 10 + index * 10 + 6, valueBytes.length);
                        index++;
                        if(nextMapIdKey == null || mapIdKey.intValue() < nextMapIdKey.intValue())
                            nextMapIdKey = mapIdKey;
                    }
                    // 总长度
                    byte[] lenbytes = ByteUtils.toShortBytes(headerSize + 10 + mapCount * 10);
                    System.arraycopy(lenbytes, 0, arrbyte, 0, lenbytes.length);
                    
                    // 玩家等级
                    arrbyte[2] = (byte)player().getLevel();
                    
                    // 气血
                    byte[] hpBytes = ByteUtils.toShortBytes(player().getHp());
                    System.arraycopy(hpBytes, 0, arrbyte, 3, hpBytes.length);
                    
                    // 念力
                    byte[] mpBytes = ByteUtils.toShortBytes(player().getMp());
                    System.arraycopy(mpBytes, 0, arrbyte, 5, mpBytes.length);
                    
                    // 罪恶值
                    byte[] crimeBytes = ByteUtils.toShortBytes(player().getCrime());
                    System.arraycopy(crimeBytes, 0, arrbyte, 7, crimeBytes.length);
                    
                    // 名称长度与名称
                    byte[] nameLenBytes = ByteUtils.toShortBytes(nameLen);
                    System.arraycopy(nameLenBytes, 0, arrbyte, 9, nameLenBytes.length);
                    if(nameLen > 0 && nameBytes != null)
                    {
                        System.arraycopy(nameBytes, 0, arrbyte, 11, nameBytes.length);
                    }

                    // 键值最小的记录
                    byte[] firstEntryBytes = ByteUtils.toIntBytes(((int[])getRecords().get(nextMapIdKey))[0]);
                    System.arraycopy(firstEntryBytes, 0, arrbyte, headerSize, firstEntryBytes.length);
                    
                    byte[] expBytes = ByteUtils.toIntBytes(player().getExp());
                    System.arraycopy(expBytes, 0, arrbyte, headerSize + 4, expBytes.length);

                    // mapCount
                    byte[] mapCountBytes = ByteUtils.toShortBytes(mapCount);
                    System.arraycopy(mapCountBytes, 0, arrbyte, headerSize + 8, mapCountBytes.length);
                    
                    int len = arrbyte.length;
                    // Stored at least 1000 bytes long and zero-padded, so the 57-byte example is
                    // stored as 1000 bytes.
                    if(len < 1000)
                    {
                        byte[] arrbyte2 = new byte[1000];
                        System.arraycopy(arrbyte, 0, arrbyte2, 0, arrbyte.length);
                        getRms().putBytes("RmsResult", arrbyte2);
                    }
                    else
                    {
                    	getRms().putBytes("RmsResult", arrbyte);
                    }
                    
                }
                else
                {
                    // No records: 1000 zero bytes.
                    byte[] arrbyte3 = new byte[1000];
                    getRms().putBytes("RmsResult", arrbyte3);
                }
            }
           
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Releases menu, chat and target state, saves the hero's cell for the next enter, writes the
     * result record while the records still exist, then empties them and the map data.
     */
    public final void onLeave()
    {
    	menuImage=null;
    	tmenuImage=null;
    	selImage=null;
    	
        menuPanel = null;
        targetObject = null;
        pendingNpc = null;
        pendingLines.removeAllElements();
        pendingLines = null;
        messageQueue.removeAllElements();
        chatWindow = null;
        publicChat = null;
        if(mapLoaded)
        {
            try
            {
            	// The map id is set to -1 first and written last, so enter trusts the cell only
            	// when all writes got through; a failure writes -1 to all three.
            	getRms().writeInt("RmsLastMapID", -1);
            	getRms().writeInt("RmsLastCol", player().getPosition()[0]);
            	getRms().writeInt("RmsLastMapRow", player().getPosition()[1]);
            	getRms().writeInt("RmsLastMapID", getMapData().mapId);
            }
            catch(Exception e)
            {
            	getRms().writeInt("RmsLastMapID", -1);
            	getRms().writeInt("RmsLastCol", -1);
            	getRms().writeInt("RmsLastMapRow", -1);
            }
        }
        // Must run before the records are cleared below.
        persistResult();
        getRecords().clear();
        SanJie.screenManager.clearKeys();
        getMapData().clear();
        getMapFile().clear();
        map.reset();
    }

    /**
     * Starts the next queued banner message at the title bar's x when none is showing; with an
     * empty queue the banner stays off.
     */
    public final void pollScrollText()
    {
        if(scrollText == null)
        {
            String s[];
            if((s = dequeueMessage()) != null)
            {
                scrollText = s[0];
                // The second part is the color string made in queueMessage.
                scrollSpeed = Integer.parseInt(s[1]);
                scrollX = GameConfig.titleBar.x;
            } else
            {
                scrollText = null;
                scrollSpeed = -1;
            }
        }
    }

    /**
     * One pixel per frame plus one per waiting message, kept between 1 and 8: 3 waiting gives 4,
     * 10 waiting gives 8.
     */
    private int scrollStep()
    {
        int base = 1;
        int missed = messageCount() / 1;
        int step = base + missed;
        if(step < 1)
            return 1;
        if(step > 8)
            return 8;
        return step;
    }

    private void queueMessage(String s, int i)
    {
        // Stores the text with its color from ChatRoom.colorOf(i).
        String s1[] = {
            s, String.valueOf(ChatRoom.colorOf(i))
        };
        synchronized(messageQueue)
        {
            // At 100 waiting, the oldest is dropped first.
            if(messageQueue.size() >= 100)
                messageQueue.removeElementAt(0);
            messageQueue.addElement(s1);
        }
    }

    private String[] dequeueMessage()
    {
        // Takes the oldest message, or null when none wait.
        synchronized(messageQueue)
        {
            if(messageQueue.size() > 0)
            {
                String s[] = (String[])messageQueue.elementAt(0);
                messageQueue.removeElementAt(0);
                return s;
            } else
            {
                return null;
            }
        }
    }

    private int messageCount()
    {
        return messageQueue.size();
    }

    public final void handleMessage(PropertyTable propertytable)
    {
        // Handles server messages by the type in field 1; other types are ignored.
        switch(propertytable.getInt(1))
        {
        // 2011: banner text from field 203 and color code from 204.
        case 2011: 
            queueMessage(propertytable.getString(203), propertytable.getInt(204));
            pollScrollText();
            break;

        // 2008: a batch of chat lines with serial 157 goes to the shown room, or to the public
        // room when none is shown.
        case 2008: 
            String s1[] = propertytable.getStringArray(23);
            int j1 = propertytable.getInt(157);
            if(chatOpen)
            {
                chatWindow.addMessages(s1);
                chatWindow.serial = j1;
            } else
            {
                publicChat.addMessages(s1);
                publicChat.serial = j1;
            }
            break;

        // 2006: one chat line from 154 with its code from 156 and serial 157, routed the same way.
        case 2006: 
            String s = propertytable.getString(154);
            int i1 = propertytable.getInt(156);
            int k1 = propertytable.getInt(157);
            if(chatOpen)
            {
                chatWindow.addMessage(s, i1);
                chatWindow.serial = k1;
            } else
            {
                publicChat.addMessage(s, i1);
                publicChat.serial = k1;
            }
            break;

        // 1004: level-up values kept until onKeys shows and applies them.
        case 1004: 
            levelUpStats = new int[7];
            levelUpStats[0] = propertytable.getInt(7);
            levelUpStats[1] = propertytable.getInt(16);
            levelUpStats[2] = propertytable.getInt(17);
            levelUpStats[3] = propertytable.getInt(13);
            levelUpStats[4] = propertytable.getInt(14);
            levelUpStats[5] = propertytable.getInt(15);
            levelUpStats[6] = propertytable.getInt(22);
            break;

        // 552: a forced move. The canvas is shown again, every screen above this one is removed,
        // and a transfer line is built from fields 79 (scene), 30 (map) and 86, 87 (cell); a zero
        // scene or map becomes an empty field, so 0, 0, 5, 7 gives transfer ,,5,7, which transfer
        // treats as this map when the split keeps empty fields.
        case 552: 
            try
            {
            	SanJie.getDisplay().setCurrent(canvas);
                // Removed from the top down so lower indexes stay valid.
                for(int i = canvas.screenCount() - 1; i >= stackIndex + 1; i--)
                    if(canvas.screenAt(i) != null)
                        canvas.removeScreenAt(i, false);
                // The world screen is the active one again: its steps and cells answer once more.
                canvas.setActiveScreen(this);

                System.gc();
                Thread.yield();
            } catch(Exception exception) { }
            int l = propertytable.getInt(79);
            int j = propertytable.getInt(30);
            int k = propertytable.getInt(86);
            int i2 = propertytable.getInt(87);
            Script chatscript = new Script(UiImages.scriptOwner());
            chatscript.addLine((new StringBuffer()).append("transfer ").append(l != 0 ? String.valueOf(l) : "").append(",").append(j != 0 ? String.valueOf(j) : "").append(",").append(k).append(",").append(i2).toString());
            canvas.scripts.run(chatscript);
            break;
        }
    }

    /**
     * First-time setup: the bar starts below the canvas at x 19 with 34-pixel slots, the layout
     * menuHitIndex assumes, and the random generator is seeded from the clock.
     */
    public final void initResources()
    {
        if(!initialized)
        {
            menuY = canvas.getHeight();
            menuX = 19;
            menuStep = 34;
            menuWidth = 34;
            menuState = 0;
            GameConfig.loadProgress = 2;
            loadMenuImages();
            GameConfig.loadProgress = 3;
            rng = new Random(System.currentTimeMillis());
            initialized = true;
        }
    }

    /**
     * Hit test of (x, y) against the box at (x2, y2), w wide and h tall.
     */
    public final boolean contains(int x, int y, int x2, int y2, int w, int h)
    {
        return x >= x2 && x < x2 + w && y >= y2 && y <= y2 + h;
    }

    /**
     * Slot under (x, y) in the fixed 19 + 34 i layout from initResources, or -1.
     */
    private int menuHitIndex(int x, int y)
    {
        for(int i = 0; i < 5; i++)
            if(contains(x, y, 19 + i * 34, menuY, 34, menuImage.getHeight()))
                return i;

        return -1;
    }

    /**
     * Row under (x, y): rows start menuLayout[0] below the box top, itemHeight apart, between the
     * left and right padding; -1 when none.
     */
    private int itemHitIndex(int x, int y)
    {
        if(menuBox != null)
        {
            for(int i = 0; i < UiImages.menuItems[menuSelected].length; i++)
                if(contains(x, y, menuBox.x + menuLayout[2], (menuBox.y + menuLayout[0]) + i * itemHeight, (menuBox.width - menuLayout[2]) - menuLayout[3], 24))
                    return i;

        }
        return -1;
    }
    
    
    
    /**
     * 30-pixel corner square that opens the bar: bottom left when softKeySide is 1, bottom right
     * otherwise; isRightButton uses the other corner.
     */
    private boolean isLeftButton(int x,int y)
    {
    	if(GameConfig.softKeySide == 1)
        {

        	return contains(x, y, 1, GameConfig.screenHeight - 30, 30, 30);
            
        }else
        {
        	return contains(x, y, GameConfig.screenWidth - 30, GameConfig.screenHeight - 30, 30, 30);
        	
        }
    	
    }
    
    
    private boolean isRightButton(int x,int y)
    {
       if(GameConfig.softKeySide == 0)
       {
    		return contains(x, y, 1, GameConfig.screenHeight - 30, 30, 30);
        
       }else
       {
    	   return  contains(x, y, GameConfig.screenWidth - 30, GameConfig.screenHeight - 30, 30, 30);
        
       }
    }

    /**
     * A tap on the map, with the bar hidden and no room or bubble under it, plans a path to the
     * tapped cell.
     */
    public final void onPointerPressed(int x, int y)
    {
        if(menuState == 3)
        {
        } else
        if(menuState == 0)
        {
            if(isLeftButton(x, y))
                return;
            
            if(isRightButton(x, y))
                return;
           
            if(chatOpen)
                return;
            
            if(bubble != null && bubble.contains(x, y))
                return;
            // The cell is the offset into the tile layer divided by the cell size: x 100 with the
            // layer at 4 and 16-pixel cells gives column 6.
            int col = (x - map.tileMap.layer.getX()) / map.tileMap.layer.getCellWidth();
            int row = (y - map.tileMap.layer.getY()) / map.tileMap.layer.getCellHeight();
            int heroCol;
            int heroRow;
            // The path starts at the hero's cell, or while walking at the cell being walked to, so
            // the new path follows on from the current step.
            if(!player.anim.moving)
            {
                heroCol = player().getPosition()[0];
                heroRow = player().getPosition()[1];
            } else
            if(pathQueue.size() > 0)
            {
                int firstDestination[];
                heroCol = (firstDestination = (int[])pathQueue.firstElement())[0];
                heroRow = firstDestination[1];
            } else
            {
                heroCol = player().getPosition()[0];
                heroRow = player().getPosition()[1];
            }
            SearchNode node = pathFinder.findPath(col, row, heroCol, heroRow);
            // While walking with a path its head, the cell in progress, is kept; otherwise the old
            // path is dropped.
            if(!player.anim.moving || pathQueue.isEmpty())
            {
                pathQueue.removeAllElements();
            } else
            {
                // 行走中保留当前正在前往的格子
                int lastDestination[] = (int[])pathQueue.firstElement();
                pathQueue.removeAllElements();
                pathQueue.addElement(lastDestination);
            }
            if(node != null)
            {
                // Each node's parent cell is appended in chain order; the returned node's own cell
                // is not added. When no path is found only the kept head, if any, remains.
                for(; node.parent != null; node = node.parent)
                {
                    int nextStep[] = {
                            node.parent.x, node.parent.y
                    };
                    pathQueue.addElement(nextStep);
                }
            }
        }
    }

    public final void onPointerReleased(int x, int y)
    {
        // With the list open, a tap on a slot switches to it, a tap on a row runs it, and any
        // other tap closes the bar.
        if(menuState == 3)
        {
            if(menuOpen)
            {
                int hit;
                if((hit = menuHitIndex(x, y)) >= 0)
                {
                    menuSelected = hit;
                    layoutMenu(true);
                    return;
                }
                if((hit = itemHitIndex(x, y)) >= 0)
                {
                    menuIndex = hit;
                    runMenuAction(menuSelected, menuIndex);
                    menuOpen = false;
                    menuState = 2;
                    return;
                } else
                {
                    menuOpen = false;
                    menuState = 2;
                }
            }
        } else
        if(menuState == 0)
        {

            // Bar hidden: the menu corner opens the bar, the other corner opens DialogScreen 206,
            // a tap goes to an open room, and a tap on the bubble acts like keys[4] on the talk
            // target or facing NPC.
            if(isLeftButton(x, y))
            {
                bubble = null;
                menuState = 1;
                loadMenuImages2();
                return;
            }
            
            if(isRightButton(x, y))
            {
            	canvas.push(new DialogScreen(206));
                return;
            }
            
            if(chatOpen)
            {
                chatWindow.onTap();
            } else
            if(bubble != null && bubble.contains(x, y))
            {
                if(talkFlag)
                {
                    bubble = null;
                    if(canvas.scripts.activeCount() == 0 && targetObject != null && targetObject.lineCount() > 0)
                    {
                        Script chatscript = new Script(UiImages.scriptOwner());
                        for(int i2 = 0; i2 < targetObject.lineCount(); i2++)
                            chatscript.addLine(targetObject.lineAt(i2));

                        canvas.scripts.run(chatscript);
                        return;
                    }
                } else
                {
                    BubbleSprite npcsprite1;
                    if((npcsprite1 = facingNpc()) != null)
                    {
                    	pendingNpc = npcsprite1;
                        canvas.push(new ActionMenu(this, 400));
                        return;
                    }
                }
                return;
            }
        }
        if(chatOpen)
            return;
        if((menuState == 0 || menuState == 2) && !player.anim.moving)
            canvas.scripts.activeCount();
        // Remaining taps become key states for onKeys: an open dialog gets a keys[4] press, and
        // the corner squares press keys 4 or 6 by softKeySide.
        if(dialog != null)
            canvas.keyStates[4] = true;
        if(GameConfig.softKeySide == 1)
        {
            if(contains(x, y, 1, GameConfig.screenHeight - 30, 30, 30))
            {
                canvas.keyStates[4] = true;
                return;
            }
            if(contains(x, y, GameConfig.screenWidth - 30, GameConfig.screenHeight - 30, 30, 30))
            {
                canvas.keyStates[6] = true;
                return;
            }
        } else
        {
            if(contains(x, y, 1, GameConfig.screenHeight - 30, 30, 30))
            {
                canvas.keyStates[6] = true;
                return;
            }
            if(contains(x, y, GameConfig.screenWidth - 30, GameConfig.screenHeight - 30, 30, 30))
            {
                canvas.keyStates[4] = true;
                return;
            }
        }
    }

    public final void onPointerDragged(int x, int y)
    {
        // Dragging over the list moves the highlighted row.
        if(menuState == 3)
        {
            int hit;
            if((hit = itemHitIndex(x, y)) >= 0)
                menuIndex = hit;
        }
        if((menuState == 0 || menuState == 2) && !player.anim.moving)
            canvas.scripts.activeCount();
    }
}
