/*
 * Shows a two-step interaction menu for the player held in the owner's pendingNpc. A screen built
 * with id 400 draws an info box next to that player's sprite, with the player's name, level,
 * element and PK state. Confirming the box (command 10) replaces this screen with a new ActionMenu
 * of id 401, which opens an action list beside the same box. The static menuState carries the box
 * from the first instance to the second, so a 401 screen must only be created after a 400 screen
 * has shown its box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ActionMenu extends BaseScreen {
    private ChatScreen owner = null;
    /**
     * Shared across instances: the 400 screen sets it, the 401 screen reads it for placement, and
     * it is cleared when Back is picked or the 401 screen is left.
     */
    private static MessageBox menuState = null;

    public ActionMenu(ChatScreen owner, int state) {
        super(state);
        this.owner = owner;
    }

    public final void enter() {
        ListBox menu;
        if (super.screenId == 400) {
            int x = 0;
            int y = 0;
            Sprite sprite;
            // When the pending player has no sprite on the map, or that sprite is not a
            // BubbleSprite, nothing is shown and menuState keeps its previous value.
            if ((sprite = this.owner.getMap().tileRenderer.find(this.owner.pendingNpc.getId())) != null && sprite instanceof BubbleSprite) {
                BubbleSprite bubble = (BubbleSprite)sprite;
                // Place the info box above or below the selected sprite, kept inside the screen.
                if (bubble.getY() + bubble.getHeight() >= super.canvas.getHeight() - 120) {
                    // Example: with a canvas 320 high and a bubble at y 250 that is 40 high, 290
                    // >= 200, so the 120-high box goes to 250 - 121 = 129, just above the sprite.
                    y = bubble.getY() - 120 - 1;
                } else if (bubble.getY() <= 120) {
                    y = bubble.getY() + bubble.getHeight() + 1;
                } else if (this.player().getPosition()[1] >= bubble.getPosition()[1]) {
                    y = bubble.getY() - 120;
                } else {
                    y = bubble.getY() + bubble.getHeight();
                }

                // The 140-wide box is centred on the sprite unless that centre lies within 70
                // pixels of an edge. Example: with a canvas 240 wide and a sprite at x 200 that is
                // 20 wide, the centre is 210 > 170, so x = 240 - 141 = 99.
                if (bubble.getX() + bubble.getWidth() / 2 > super.canvas.getWidth() - 70) {
                    x = super.canvas.getWidth() - 140 - 1;
                } else if (bubble.getX() + bubble.getWidth() / 2 < 70) {
                    x = 1;
                } else {
                    x = bubble.getX() + (bubble.getWidth() - 140) / 2;
                }

                // These final clamps keep the box on the canvas; the right and bottom clamps run
                // last, so they win over the zero clamps.
                if (x < 0) {
                    x = 0;
                }

                if (y < 0) {
                    y = 0;
                }

                if (x + 140 > super.canvas.getWidth()) {
                    x = super.canvas.getWidth() - 140;
                }

                if (y + 120 > super.canvas.getHeight()) {
                    y = super.canvas.getHeight() - 120;
                }

                // Command code 10 is the event id that handleEvent answers by swapping this screen
                // for the 401 action list.
                menuState = new MessageBox(new Rect(x, y, 140, 120), true, false, null);
                menuState.commandCode = 10;
                super.showWidget(menuState);
            }
        } else if (super.screenId == 401) {
            int menuY;
            // The 165-high list starts at the box's top and moves up only when its bottom would
            // pass the canvas bottom; it sits 20 pixels right of the box's left edge.
            if ((menuY = ((MessageBox)menuState).y) + 165 > super.canvas.getHeight()) {
                menuY = super.canvas.getHeight() - 165;
            }

            (menu = new ListBox(new Rect(((MessageBox)menuState).x + 20, menuY, 100, 165), Layouts.layout17, 20)).addItem(1, "聊天");
            menu.addItem(7, "语音");
            // Attack can be chosen only by a player above level 2 with canAttack set; otherwise it
            // is still listed under id 2 but added with the flag false.
            if (this.player().level > 2 && this.player().canAttack) {
                menu.addItem(2, "攻击");
            } else {
                menu.addItem(2, "攻击", false);
            }

            menu.addItem(3, "查看");
            menu.addItem(4, "交易");
            menu.addItem(5, "好友");
            menu.addItem(6, "返回");
            super.showWidget(menu);
        }
    }

    public final void paint(Graphics g) {
        if (super.screenId == 400) {
            super.paint(g);
            // The name colour follows the pending player's faction, and any value outside 0 to 3
            // is drawn in green.
            if (this.owner.pendingNpc.faction == 0) {
                g.setColor(255, 255, 255);
            } else if (this.owner.pendingNpc.faction == 1) {
                g.setColor(245, 238, 48);
            } else if (this.owner.pendingNpc.faction == 2) {
                g.setColor(255, 80, 80);
            } else if (this.owner.pendingNpc.faction == 3) {
                g.setColor(44, 178, 255);
            } else {
                g.setColor(67, 242, 125);
            }

            // The three text rows start 6 pixels inside the box at y offsets 4, 23 and 42; anchor
            // 20 is Graphics.TOP | Graphics.LEFT.
            g.drawString(this.owner.pendingNpc.name, ((MessageBox)menuState).x + 6, ((MessageBox)menuState).y + 4, 20);
            g.setColor(255, 255, 255);
            // The element value indexes UiImages.elementNames directly, so it has to lie within
            // that array.
            g.drawString("等级: " + this.owner.pendingNpc.level + "级 " + UiImages.elementNames[this.owner.pendingNpc.element], ((MessageBox)menuState).x + 6, ((MessageBox)menuState).y + 23, 20);
            g.drawString("PK: " + (this.owner.pendingNpc.pkMode == 0 ? "关" : "开"), ((MessageBox)menuState).x + 6, ((MessageBox)menuState).y + 42, 20);
        } else {
            super.paint(g);
        }
    }

    public final void handleEvent(Event pkt) {
        try {
            switch(pkt.id) {
                // This is the info box's command: the 400 screen is removed and the action list
                // replaces it, reusing menuState for its position.
                case 10:
                    super.canvas.removeScreen(this, false);
                    super.canvas.push(new ActionMenu(this.owner, 401));
                    return;
                // The id of the selected item, not its row, decides the action.
                case 21:
                    int selected;
                    if ((selected = ((ListBox)pkt.data).getSelectedId()) == 1) {
                        // Chat (1) and View (3) push their screen on top and leave this menu
                        // underneath. Attack also leaves it in place. Trade, Friend, Back and
                        // Voice remove this menu first.
                        super.canvas.push(new PlayerActionScreen(310, this.owner.pendingNpc.name));
                    } else if (selected == 2) {
                        this.owner.startDuel(true, this.owner.pendingNpc.name);
                    } else if (selected == 3) {
                        super.canvas.push(new PlayerActionScreen(309, this.owner.pendingNpc.name));
                    } else if (selected == 4) {
                        this.owner.canvas.removeScreen(this, true);
                        this.owner.requestTrade(this.owner.pendingNpc.name);
                    } else if (selected == 5) {
                        this.owner.canvas.removeScreen(this, true);
                        this.owner.requestCardExchange(this.owner.pendingNpc.name);
                    } else if (selected == 6) {
                        // Back also drops the shared box, so a later info screen has to build a
                        // new one.
                        super.canvas.removeScreen(this, true);
                        menuState = null;
                    } else if (selected == 7) {
                        super.canvas.removeScreen(this, true);
                        super.canvas.push(new VoiceChatScreen(this.owner.pendingNpc.name, 900));
                    }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the 401 instance clears menuState, because the 400 instance is removed before the 401
     * instance reads the box.
     */
    public final void onLeave() {
        if (super.screenId == 401) {
            menuState = null;
        }

    }
}
