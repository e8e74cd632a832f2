/*
 * Player sprite that picks its sheet, overlay image and four six-entry offset tables by the index
 * type * 2 + variant, steps one tile at a time by key or by target, and bobs its overlay while
 * painting. The items Vector holds SaveState stacks; addItem keeps at most ten of them, each
 * capped at nine, and the item methods synchronize on that Vector. Each stack's id is kept equal
 * to its index, so changeItemCount can reach a stack by position. Emptied stacks move to
 * removedItems, where copyItemById can still find them. Stats, money, HP and mana are held in
 * masked form and must be read and written only through their accessors.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 玩家精灵: 行走动画、物品栏以及掩码保存的属性.
 */
public final class Hero extends Sprite {

    /**
     * Overlay picture drawn beside the sprite in drawClipped; it is chosen by type, so it stays
     * null for any type other than 0, 1 or 2.
     */
    private Image image = null;

    /**
     * With type this forms the index type * 2 + variant used for the sheet file and all four
     * offset tables; the tables have six entries, so type must be 0 to 2 and variant 0 or 1.
     */
    public int variant;

    public String name = null;

    public int type;

    public boolean visible;

    public boolean grounded;

    public boolean climbing;

    public String title;

    public String subtitle;

    public int frameX;

    public int frameY;

    public int level;

    public String tag;

    public int rank;

    public boolean dead;

    public boolean moving;

    /**
     * Frame counter for drawClipped's six-phase bob, incremented once per call.
     */
    private int tick = 0;

    /**
     * Overlay y, computed by drawClipped from the position before that call's move.
     */
    private int drawY = 0;

    /**
     * Per-index distance of the overlay above the sprite's bottom edge; e.g. index 4 puts it 11 px
     * up.
     */
    private int[] yOffsets = {6, 6, 6, 6, 11, 11};

    /**
     * Per-index horizontal shift of the overlay from the sprite's x.
     */
    private int[] xOffsets = {-10, -5, -10, 3, 0, 0};

    /**
     * Copied into offsetX by applyVariantOffsets.
     */
    private int[] jumpOffsets = {2, -4, 0, -12, -8, -9};

    /**
     * Copied into offsetY by applyVariantOffsets; e.g. index 3 gives offsetX -12 and offsetY -38.
     */
    private int[] shadowOffsets = {-30, -28, -32, -38, -28, -35};

    private int attack;

    private int defense;

    private int speed;

    private int luck;

    private int magic;

    private int evade;

    private int hitRate;

    private int critRate;

    private int critDamage;

    private int maxHp;

    private int maxMp;

    private int resist;

    private int regen;

    private int bonus;

    private int extra;

    /**
     * SaveState stacks; addItem keeps each entry's id equal to its index, and adjustCountAt
     * renumbers after a removal.
     */
    public Vector items = new Vector();

    /**
     * Last emptied stack for each type, keyed by the type as a decimal string; a later removal of
     * the same type replaces the entry.
     */
    public Hashtable removedItems = new Hashtable();

    public Hero(int variant, int type, int frameWidth, int frameHeight) {
        // The sheet file number is the table index, e.g. type 1 with variant 1 loads
        // /role/hero3.png.
        super("Hero",
            ResourceLoader.loadImage("/role/hero" + (type * 2 + variant) + ".png"),
            frameWidth, frameHeight);
        if (type == 0)       this.image = ResourceLoader.loadImage("/role/yun.png");
        else if (type == 1)  this.image = ResourceLoader.loadImage("/role/cloud.png");
        else if (type == 2)  this.image = ResourceLoader.loadImage("/role/fire1.png");

        this.variant = variant;
        this.type = type;
        this.active = true;

        this.anim.state = 1;
        // Speed scales with the tile size, e.g. a tile size of 16 gives 16 * 9 / 2 = 72.
        this.anim.speed = Settings.tileSize * 9 / 2;
        // Registers one frame per facing code used by face(): 1 (y + 1) gets frame 0, 3 (x - 1)
        // frame 1, 7 (x + 1) frame 2 and 5 (y - 1) frame 3, each under both codes 1 and 2 that
        // onEnter and onExit pass to anim.onEvent.
        this.anim.addFrames(1, 1, new int[]{0});
        this.anim.addFrames(1, 2, new int[]{0});
        this.anim.addFrames(3, 1, new int[]{1});
        this.anim.addFrames(3, 2, new int[]{1});
        this.anim.addFrames(7, 1, new int[]{2});
        this.anim.addFrames(7, 2, new int[]{2});
        this.anim.addFrames(5, 1, new int[]{3});
        this.anim.addFrames(5, 2, new int[]{3});

        // Must run after type and variant are assigned, because it indexes the tables by them.
        applyVariantOffsets();
    }

    /**
     * Call again after changing type or variant, so that offsetX and offsetY follow the new index.
     */
    public void applyVariantOffsets() {
        this.offsetX = jumpOffsets[type * 2 + variant];
        this.offsetY = shadowOffsets[type * 2 + variant];
    }

    /**
     * Resets the clip to the full screen, moves the sprite one pixel per call through a six-call
     * cycle, paints it, then draws the overlay. Phases 0 and 1 move up, 2 and 3 hold, 4 and 5 move
     * back down, so the sprite rises 2 px and returns to its start every six calls.
     */
    public void drawClipped(Graphics g) {
        tick++;
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        switch ((tick % 6) / 1) {
            case 0:
            case 1:
                // drawY comes from the position before this call's move and is shifted by the same
                // pixel; e.g. index 0, phase 0, y 100 and height 32 give 100 + 32 - 6 - 1 = 125.
                drawY = this.getY() + this.getHeight() - yOffsets[type * 2 + variant] - 1;
                this.move(0, -1);
                break;
            case 2:
            case 3:
                drawY = this.getY() + this.getHeight() - yOffsets[type * 2 + variant];
                this.move(0, 0);
                break;
            case 4:
            case 5:
                drawY = this.getY() + this.getHeight() - yOffsets[type * 2 + variant] + 1;
                this.move(0, 1);
                break;
        }
        super.paint(g);
        // Anchor 20 is TOP | LEFT, so drawY is the overlay's top edge.
        g.drawImage(image, this.getX() + xOffsets[type * 2 + variant], drawY, 20);
    }

    /**
     * Sends event code 2 to the animation after the base class's exit handling.
     */
    public void onExit() {
        super.onExit();
        this.anim.onEvent(2);
    }

    public void onEnter() {
        super.onEnter();
        // The map layer is told first, with code -1 and this hero as source, and only then does
        // the animation get code 1.
        this.mapLayer.handleEvent(new Event(-1, 1, this));
        this.anim.onEvent(1);
    }

    /**
     * Steps only when no animation is running and the target is at most one tile away along a
     * single axis, measured from anim.position; a target equal to the current tile also passes.
     * E.g. from (4, 4) the target (5, 4) faces 7 and moves, while (5, 5) returns false.
     */
    public boolean moveTo(int[] target) {
        if (this.anim.moving || target == null || target.length == 0) return false;
        int dx = Math.abs(this.anim.position[0] - target[0]);
        int dy = Math.abs(this.anim.position[1] - target[1]);
        if ((dx != 0 && dy != 0) || dx > 1 || dy > 1) return false;

        // Facing compares against getPosition(); the x test sets 7 or 3, then the y test overrides
        // it with 1 or 5 when y differs.
        if (this.getPosition()[0] < target[0]) this.anim.face(7);
        else if (this.getPosition()[0] > target[0]) this.anim.face(3);
        if (this.getPosition()[1] < target[1]) this.anim.face(1);
        else if (this.getPosition()[1] > target[1]) this.anim.face(5);

        this.setTile(target[0], target[1]);
        return true;
    }

    /**
     * Key 2 steps x - 1, key 3 x + 1, key 0 y - 1 and key 1 y + 1; the first one pressed in that
     * order wins, only one tile moves per call, and nothing happens while anim.moving.
     */
    public void moveByKeys(boolean[] keys) {
        if (this.anim.moving) return;
        int[] pos = this.getPosition();

        if (keys[2]) {
            this.anim.face(3);
            this.setTile(pos[0] - 1, pos[1]);
        } else if (keys[3]) {
            this.anim.face(7);
            this.setTile(pos[0] + 1, pos[1]);
        } else if (keys[0]) {
            this.anim.face(5);
            this.setTile(pos[0], pos[1] - 1);
        } else if (keys[1]) {
            this.anim.face(1);
            this.setTile(pos[0], pos[1] + 1);
        }
    }

    /**
     * The first item's type seeds a list of type strings, and each later type is appended only
     * when the inner loop reaches the last entry without a match. E.g. types 3, 5, 3 give {"3",
     * "5"}, so the count is 2; an empty bag gives 0.
     */
    public int countDistinctItems() {
        Vector vector = null;
        int count = 0;
        synchronized (this.items) {
            if (this.items != null) {
                vector = new Vector();
                for (int i = 0; i < this.items.size(); i++) {
                    SaveState item = (SaveState) this.items.elementAt(i);
                    if (i == 0) {
                        vector.addElement(item.type + "");
                    } else {
                        for (int j = 0; j < vector.size(); j++) {
                            String type = (String) vector.elementAt(j);
                            if (type.equals(item.type + "")) {
                                break;
                            }
                            if (j == vector.size() - 1)
                                vector.addElement(item.type + "");
                        }
                    }
                }
                count = vector.size();
            }
        }
        return count;
    }

    /**
     * Returns null for any index outside the bag instead of throwing.
     */
    public SaveState getItemAt(int index) {
        synchronized (this.items) {
            if (index < 0 || index >= this.items.size())
                return null;
            return (SaveState) this.items.elementAt(index);
        }
    }

    /**
     * Matches on item.type, not id, and returns the first stack of that type, which may be a
     * partial one.
     */
    public SaveState findItemById(int typeId) {
        synchronized (this.items) {
            SaveState item = null;
            for (int i = 0; i < this.items.size(); i++) {
                item = this.getItemAt(i);
                if (item.type == typeId)
                    return item;
            }
            return null;
        }
    }

    /**
     * Same search as findItemById, but gives the stack's position, or -1 when the type is absent.
     */
    public int indexOfItem(int typeId) {
        synchronized (this.items) {
            SaveState item = null;
            for (int i = 0; i < this.items.size(); i++) {
                item = this.getItemAt(i);
                if (item.type == typeId)
                    return i;
            }
            return -1;
        }
    }

    /**
     * Uses the stack's id as its index, which holds as long as addItem and adjustCountAt maintain
     * ids. Returns the new count, or 0 when the type is absent or the stack emptied.
     */
    public int changeItemCount(int typeId, int delta) {
        SaveState item = this.findItemById(typeId);
        if (item != null)
            return adjustCountAt(item.id, delta);
        return 0;
    }

    /**
     * Adds delta to the stack at index and caps it at nine, e.g. 7 + 5 gives 9. At zero or below
     * the stack is removed and the result is 0.
     */
    public int adjustCountAt(int index, int delta) {
        synchronized (this.items) {
            SaveState item = this.getItemAt(index);
            if (item != null) {
                item.count += delta;
                if (item.count <= 0) {
                    // Later stacks move down one place after the removal, so their ids drop by one
                    // to stay equal to their indices.
                    if (index < this.items.size() - 1) {
                        for (int i = index + 1; i < this.items.size(); i++) {
                            SaveState shifted = (SaveState) this.items.elementAt(i);
                            shifted.id--;
                        }
                    }
                    this.items.removeElementAt(index);
                    // The removed stack is kept in removedItems with count 1 and its old id, where
                    // copyItemById can find it.
                    item.count = 1;
                    this.removedItems.put(String.valueOf(item.type), item);
                    return 0;
                }
                if (item.count > 9)
                    item.count = 9;
            }
            return item != null ? item.count : 0;
        }
    }

    /**
     * First tops up existing same-type stacks below nine and moves the overflow back into
     * item.count, then appends new stacks of up to nine while fewer than ten exist. Returns how
     * many did not fit. E.g. a stack of 7 plus 5 becomes 9 and leaves item.count 3, which becomes
     * a new stack.
     */
    public int addItem(SaveState item) {
        if (item == null) return 0;

        synchronized (this.items) {
            SaveState existing = null;
            for (int i = 0; i < this.items.size(); i++) {
                existing = (SaveState) this.items.elementAt(i);
                if (existing.type == item.type
                        && item.count > 0 && existing.count < 9) {
                    existing.count += item.count;
                    if (existing.count > 9) {
                        item.count = existing.count - 9;
                        existing.count = 9;
                    } else {
                        item.count = 0;
                    }
                }
            }
            // Also returns 0 when the item arrives with count 0; a negative count skips both the
            // merge and the loop and is returned as it is.
            if (item.count == 0) return 0;

            while (this.items.size() < 10 && item.count > 0) {
                if (item.count > 9) {
                    // Full stacks are copies, but the final remainder appends the caller's own
                    // item object, which then sits in the bag. E.g. adding 20 to an empty bag
                    // stores 9, 9 and the item itself with 2.
                    SaveState newItem = item.copy();
                    newItem.count = 9;
                    newItem.id = this.items.size();
                    this.items.addElement(newItem);
                    item.count -= 9;
                } else {
                    item.id = this.items.size();
                    this.items.addElement(item);
                    return 0;
                }
            }
            // Nonzero only once the bag reaches ten stacks; e.g. with ten full stacks the whole
            // count comes back.
            return item.count;
        }
    }

    /**
     * Sorts the stacks by ascending type with an insertion sort, then clears the bag and re-adds
     * each stack through addItem, which merges partial stacks of one type and renumbers ids. E.g.
     * two type-2 stacks of 4 and 3 become one stack of 7.
     */
    public void refresh() {
        if (this.items.size() == 0) return;

        synchronized (this.items) {
            Vector sorted = new Vector();
            for (int i = 0; i < this.items.size(); i++) {
                if (sorted.size() != 0) {
                    boolean inserted = false;
                    for (int j = 0; j < sorted.size(); j++) {
                        // Using <= places a stack before any existing stack of the same type.
                        if (this.getItemAt(i).type <= ((SaveState) sorted.elementAt(j)).type) {
                            sorted.insertElementAt(this.getItemAt(i), j);
                            inserted = true;
                            break;
                        }
                    }
                    if (!inserted)
                        sorted.addElement(this.getItemAt(i));
                } else {
                    sorted.addElement(this.getItemAt(i));
                }
            }
            this.items.removeAllElements();
            for (int i = 0; i < sorted.size(); i++)
                this.addItem((SaveState) sorted.elementAt(i));
            sorted.removeAllElements();
        }
    }

    /**
     * Looks in the bag first, then among removed stacks, and returns item.copy() of the match, or
     * null when the type is in neither.
     */
    public SaveState copyItemById(int typeId) {
        SaveState item = this.findItemById(typeId);
        if (item == null)
            item = (SaveState) this.removedItems.get(String.valueOf(typeId));
        if (item != null)
            return item.copy();
        return null;
    }

    // ═══════════════════════════════════════════════════════
    //  属性 Setters/Getters (所有属性独立掩码加密)
    // ═══════════════════════════════════════════════════════

    public void setAttack(int v)       { this.attack = RenderUtil.mask(v); }
    public int  getAttack()            { return RenderUtil.unmask(this.attack); }

    public void setDefense(int v)      { this.defense = RenderUtil.mask(v); }
    public int  getDefense()           { return RenderUtil.unmask(this.defense); }

    public void setSpeed(int v)        { this.speed = RenderUtil.mask(v); }
    public int  getSpeed()             { return RenderUtil.unmask(this.speed); }

    public void setLuck(int v)         { this.luck = RenderUtil.mask(v); }
    public int  getLuck()              { return RenderUtil.unmask(this.luck); }

    public void setMagic(int v)        { this.magic = RenderUtil.mask(v); }
    public int  getMagic()             { return RenderUtil.unmask(this.magic); }

    public void setHitRate(int v)      { this.hitRate = RenderUtil.mask(v); }
    public int  getHitRate()           { return RenderUtil.unmask(this.hitRate); }

    public void setEvade(int v)        { this.evade = RenderUtil.mask(v); }
    public int  getEvade()             { return RenderUtil.unmask(this.evade); }

    public void setCritRate(int v)     { this.critRate = RenderUtil.mask(v); }
    public int  getCritRate()          { return RenderUtil.unmask(this.critRate); }

    public void setCritDamage(int v)   { this.critDamage = RenderUtil.mask(v); }
    public int  getCritDamage()        { return RenderUtil.unmask(this.critDamage); }

    public void setMaxHp(int v)        { this.maxHp = RenderUtil.mask(v); }
    public int  getMaxHp()             { return RenderUtil.unmask(this.maxHp); }

    public void setMaxMp(int v)        { this.maxMp = RenderUtil.mask(v); }
    public int  getMaxMp()             { return RenderUtil.unmask(this.maxMp); }

    public void setResist(int v)       { this.resist = RenderUtil.mask(v); }
    public int  getResist()            { return RenderUtil.unmask(this.resist); }

    public void setRegen(int v)        { this.regen = RenderUtil.mask(v); }
    public int  getRegen()             { return RenderUtil.unmask(this.regen); }

    public void setBonus(int v)        { this.bonus = RenderUtil.mask(v); }
    public int  getBonus()             { return RenderUtil.unmask(this.bonus); }

    public void setExtra(int v)        { this.extra = RenderUtil.mask(v); }
    public int  getExtra()             { return RenderUtil.unmask(this.extra); }

    // 复合公式
    public int getTotalHp()            { return getMaxHp() + getRegen(); }
    /**
     * Each total unmasks both parts through their getters before adding them.
     */
    public int getTotalMp()            { return getMaxMp() + getBonus(); }
    public int getTotalResist()        { return getResist() + getExtra(); }

    // Money, experience, the current HP and mana and the crime count are masked like the stats
    // above; the rest is what the character card and the card settings show.
    private int gold = RenderUtil.mask(0);
    private int exp = RenderUtil.mask(0);
    private int expLimit = RenderUtil.mask(0);
    private int hp = RenderUtil.mask(0);
    private int mp = RenderUtil.mask(0);
    private int crime = RenderUtil.mask(0);
    public int wins;
    public int losses;
    public boolean canAttack;
    public String guild;
    public String cardMessage = "";
    public int phoneHidden;

    public void setGold(int v)         { this.gold = RenderUtil.mask(v); }
    public int  getGold()              { return RenderUtil.unmask(this.gold); }
    public void setExp(int v)          { this.exp = RenderUtil.mask(v); }
    public int  getExp()               { return RenderUtil.unmask(this.exp); }
    public void setExpLimit(int v)     { this.expLimit = RenderUtil.mask(v); }
    public int  getExpLimit()          { return RenderUtil.unmask(this.expLimit); }
    public void setHp(int v)           { this.hp = RenderUtil.mask(v); }
    public int  getHp()                { return RenderUtil.unmask(this.hp); }
    public void setMp(int v)           { this.mp = RenderUtil.mask(v); }
    public int  getMp()                { return RenderUtil.unmask(this.mp); }
    public void setCrime(int v)        { this.crime = RenderUtil.mask(v); }
    public int  getCrime()             { return RenderUtil.unmask(this.crime); }
    /**
     * Level is stored unmasked, so it is returned directly.
     */
    public int  getLevel()             { return this.level; }

    // Pushed by the server (PacketHandler 1602-1604, 4009): the address line, the coins, the
    // level and rank, and whether talk requests reach the player.
    public String address;
    public boolean canChat = true;
    // The player's id on the server and the id of the map the hero stands on (PlayerActionScreen's
    // nearby-players request and its empty-map notice).
    public int id;
    public int mapId;
    /**
     * Held masked, like gold.
     */
    private int coins = RenderUtil.mask(0);
    public void setCoins(int v)        { this.coins = RenderUtil.mask(v); }
    public int  getCoins()             { return RenderUtil.unmask(this.coins); }
    /**
     * Level and rank are written unmasked, unlike the stats above.
     */
    public void setLevel(int v)        { this.level = v; }
    public void setRank(int v)         { this.rank = v; }

    // 力量 and 智力, as the level-up (1004) and the cards name them: the attack and magic stats.
    public void setStrength(int v)     { setAttack(v); }
    public int  getStrength()          { return getAttack(); }
    public void setIntelligence(int v) { setMagic(v); }
    public int  getIntelligence()      { return getMagic(); }
}
