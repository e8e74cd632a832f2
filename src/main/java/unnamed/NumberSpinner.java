/*
 * Draws a single number between up and down arrow images and lets it be stepped within minIndex to
 * maxIndex, wrapping at both ends. Key input arrives through onFocusLost, which reads the canvas
 * key states, and touch input arrives through onRelease. When a press neither steps the value nor
 * lands on an arrow, the widget sends its actionCode event to the menu with itself as data, so the
 * menu can read index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NumberSpinner extends Widget {
    /* spinner range */
    public int minIndex = 0;
    public int maxIndex = 9;
    /**
     * Initialised after minIndex, so with the defaults it starts at 1; changing minIndex later
     * does not move it.
     */
    public int index = minIndex + 1;
    private boolean pressed2 = false;
    private int actionCode;
    private int textRed = 255;
    private int textGreen = 255;
    private int textBlue = 255;
    private int bgRed = 0;
    private int bgGreen = 100;
    private int bgBlue = 175;


    public NumberSpinner(Rect area, int eventId) {
        super(area);

        actionCode = eventId;
    }

    public final void onFocusLost(int vertical) {
        boolean[] held = menu.canvas.keyStates;

        // While neither slot 4 nor slot 5 is held, slot 0 steps up and slot 1 steps down, with
        // slot 0 checked first; e.g. at 9 a step up gives 0. Otherwise the action event fires.
        if (!held[5] && !held[4]) {
            if (held[0]) {
                if (index < maxIndex)
                    index++;
                else
                    index = minIndex;
            } else if (held[1]) {
                if (index > minIndex)
                    index--;
                else
                    index = maxIndex;
            }
            return;
        }

        menu.handleEvent(new Event(this.actionCode, 0, this));
    }

    public final void onFocusGained(int vertical) {
    }

    public final boolean isScrollable() {
        return true;
    }

    public final boolean isSelectable() {
        return true;
    }

    public final void paint(Graphics g) {
        g.setClip(this.x, this.y, this.width, this.height);
        g.setColor(this.bgRed, this.bgGreen, this.bgBlue);
        // A 15 by 15 square at the horizontal centre; the number below is centred 7 pixels to its
        // right, about the middle of the square.
        g.fillRect(this.x + this.width / 2, this.y + 26, 15, 15);

        // The pressed images replace the normal ones only while pressed2 is true.
        if (!pressed2) {
            g.drawImage(UiImages.arrowUp, this.x + this.width / 2, this.y + 15,
                    Graphics.TOP | Graphics.LEFT);
            g.drawImage(UiImages.arrowDown, this.x + this.width / 2, this.y
                    + this.height - 15, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(UiImages.arrowUpPressed, this.x + this.width / 2,
                    this.y + 15, Graphics.TOP | Graphics.LEFT);
            g.drawImage(UiImages.arrowDownPressed, this.x + this.width / 2, this.y
                    + this.height - 15, Graphics.TOP | Graphics.LEFT);
        }

        g.setColor(this.textRed, this.textGreen, this.textBlue);
        g.drawString(String.valueOf(index), this.x + width / 2 + 7, this.y + 43,
                Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Condition test on a up arrow.
     *
     * @param px x pixel
     * @param py y pixel
     * @return true on a up arrow, otherwise false
     */
    private boolean isOnUpArrow(int px, int py) {
        // The hit box starts one image width left of and one height above the draw point, and it
        // spans twice the image size. E.g. with a 10 by 10 arrow it covers x+width/2-10 to
        // x+width/2+10 and y+5 to y+25, which includes the drawn arrow.
        return pointInRect(px, py, this.x + this.width / 2
                - UiImages.arrowUp.getWidth(), this.y + 15
                - UiImages.arrowUp.getHeight(), UiImages.arrowUp.getWidth() * 2,
                UiImages.arrowUp.getHeight() * 2);
    }

    /**
     * Condition test on a down arrow.
     *
     * @param px x pixel
     * @param py y pixel
     * @return true on a down arrow, otherwise false
     */
    private boolean isOnDownArrow(int px, int py) {
        // Mirrors the up test around the down arrow's draw point at y+height-15.
        return pointInRect(px, py, this.x + this.width / 2
                - UiImages.arrowUp.getWidth(), this.y + this.height - 15
                - UiImages.arrowUp.getHeight(), UiImages.arrowDown.getWidth() * 2,
                UiImages.arrowDown.getHeight() * 2);
    }

    public final void onRelease(int px, int py) {
        // A release on an arrow inside the widget steps the value and returns without firing; any
        // other release sends the action event.
        if (isCursorInside()) {
            if (isOnUpArrow(px, py)) {
                if (this.index < maxIndex)
                    this.index++;
                else
                    this.index = minIndex;
                return;
            }

            if (isOnDownArrow(px, py)) {
                if (this.index > minIndex)
                    this.index--;
                else
                    this.index = maxIndex;
                return;
            }
        }

        menu.handleEvent(new Event(this.actionCode, 0, this));
    }
}
