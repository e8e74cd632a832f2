/*
 * Menu button that sizes itself to its label and paints a left and a right cap image with a body
 * image tiled between them, then draws the label centred in its colour. Pointer presses and
 * releases inside it post event actionBase and actionBase + 1 to the owning screen. Focus changes
 * while key state 4 or 5 is set post the same two codes. Only focus changes toggle the pressed
 * body image.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextButton extends Widget {
    private String text = null;
    private boolean highlighted = false;
    /**
     * Press and focus gain send this code; release and focus loss send it plus one.
     */
    private int actionBase;
    private int colorR = 0;
    private int colorG = 0;
    private int colorB = 0;

    public TextButton(Rect rect, String label, int actionBase) {
        super(rect);
        this.text = label;
        this.actionBase = actionBase;
    }

    /**
     * Width is the label width plus 10 px, e.g. a 40 px label gives 50, and height always follows
     * the body image; both are written back to layout. With a null label the width is left as it
     * was.
     */
    public void measure() {
        if (this.text != null) {
            this.width = 10 + Font.getDefaultFont().stringWidth(this.text);
            this.layout.width = this.width;
        }
        this.height = UiImages.body.getHeight();
        this.layout.height = this.height;
    }

    public void paint(Graphics g) {
        g.setClip(this.x, this.y, this.width, this.height);
        g.setClip(this.x, this.y, this.width, this.height);
        g.drawImage(UiImages.leftCap, this.x, this.y, 20);
        // Anchor 24 is TOP | RIGHT, so the right cap ends at the button's right edge.
        g.drawImage(UiImages.rightCap, this.x + this.width, this.y, 24);
        // Narrowing the clip stops the last body tile, which can run past the gap, from covering
        // the right cap.
        g.setClip(this.x + UiImages.leftCap.getWidth(), this.y,
                this.width - UiImages.leftCap.getWidth() - UiImages.rightCap.getWidth(), this.height);
        if (!this.highlighted) {
            for (int px = this.x + UiImages.leftCap.getWidth();
                    px < this.x + this.width - UiImages.rightCap.getWidth();
                    px += UiImages.body.getWidth()) {
                g.drawImage(UiImages.body, px, this.y, 20);
            }
        } else {
            for (int px = this.x + UiImages.leftCap.getWidth();
                    px < this.x + this.width - UiImages.rightCap.getWidth();
                    px += UiImages.pressedBody.getWidth()) {
                g.drawImage(UiImages.pressedBody, px, this.y, 20);
            }
        }
        g.setClip(this.x, this.y, this.width, this.height);
        g.setColor(this.colorR, this.colorG, this.colorB);
        // Anchor 17 is TOP | HCENTER, and the y centres the font line, e.g. height 24 and font
        // height 16 give y + 4.
        g.drawString(this.text, this.x + this.width / 2,
                this.y + (this.height - Font.getDefaultFont().getHeight()) / 2, 17);
    }

    public boolean isSelectable() { return true; }

    public boolean isScrollable() { return false; }

    public void onFocusGained(int dir) {
        boolean[] keys;
        // Acts only while key state 4 or 5 is set, then shows the pressed body and posts
        // actionBase.
        if ((keys = this.menu.canvas.keyStates)[5] || keys[4]) {
            this.highlighted = true;
            this.menu.handleEvent(new Event(this.actionBase + 0, 0, this));
        }
    }

    public void onFocusLost(int dir) {
        boolean[] keys;
        if ((keys = this.menu.canvas.keyStates)[5] || keys[4]) {
            this.highlighted = false;
            this.menu.handleEvent(new Event(this.actionBase + 1, 0, this));
        }
    }

    /**
     * Tests the canvas pointer through isCursorInside, not the x and y passed in.
     */
    public void onPress(int x, int y) {
        if (this.isCursorInside()) {
            this.menu.handleEvent(new Event(this.actionBase + 0, 0, this));
        }
    }

    public void onRelease(int x, int y) {
        if (this.isCursorInside()) {
            this.menu.handleEvent(new Event(this.actionBase + 1, 0, this));
        }
    }
}
