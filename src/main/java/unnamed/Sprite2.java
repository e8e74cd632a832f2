/*
 * Abstract base for battle-screen boxes that keep a masked state value, combat stats, and shake
 * and aura fields, and that can draw one frame of the screen's aura strip. Subclasses supply
 * update and onEvent. The state is always stored through RenderUtil.mask and read back through
 * RenderUtil.unmask.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Sprite2 extends Box {
    public BattleScreen context = null;
    public int slideFrame = 0;
    public Image image = null;
    private int state = 0;
    public int visible = 0;
    public int priority = 0;
    public Vector children = new Vector();
    public Vector pending = new Vector();
    public int hits = 0;
    public int level = 0;
    public int damage = 0;
    public int defense = 0;
    public int speed = 0;
    public int range = 0;
    public int cost = 0;
    public long timestamp = 0;
    public int delay = 0;
    public int rank = 0;
    public int weight = 0;
    // Shake state of the subclasses: frames left, the drawing offset, the mode (1 aura, 3 shake)
    // and the frames between two shake steps.
    public int timer = 0;
    public int offsetX = 0;
    public int offsetY = 0;
    public int mode = 0;
    public int period = 1;

    public Sprite2(BattleScreen owner) {
        super(0, 0);
        this.context = owner;
    }

    public abstract void update();

    public final void setState(int state) {
        this.state = RenderUtil.mask(state);
    }

    public final void addState(int amount) {
        // The amount is added to the unmasked value, so repeated calls add up like plain addition.
        this.state = RenderUtil.mask(RenderUtil.unmask(this.state) + amount);
    }

    public final int getState() {
        return RenderUtil.unmask(this.state);
    }

    public final void resetAnim() {
        // A slideFrame of 6 makes paintFrame show the first strip frame, with its bottom on the
        // box's bottom edge.
        this.visible = 1;
        this.slideFrame = 6;
    }

    public abstract void onEvent(int duration);

    // Draws the current frame of the six-frame aura strip above the box.
    public final void paintFrame(Graphics g) {
        // The frame index is 6 - slideFrame, and the frame rises as slideFrame falls. For example,
        // slideFrame 3 shows the fourth frame with its bottom at the middle of the box.
        g.setClip(super.x + (super.width - this.context.auraImage.getWidth() / 6) / 2, super.y + super.height * this.slideFrame / 6 - this.context.auraImage.getHeight(), this.context.auraImage.getWidth() / 6, this.context.auraImage.getHeight());
        g.drawImage(this.context.auraImage, super.x + (super.width - this.context.auraImage.getWidth() / 6) / 2 - (6 - this.slideFrame) * this.context.auraImage.getWidth() / 6, super.y + super.height * this.slideFrame / 6 - this.context.auraImage.getHeight(), 20);
    }
}
