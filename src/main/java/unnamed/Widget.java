/*
 * Base for menu widgets. It copies a layout Rect into its position and size, keeps a pressed flag
 * that show and hide set, and gives hit tests against the owning screen's pointer and widget list.
 * menu must be assigned before isFreeAt or isCursorInside are called, since both read through it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 控件基类.
 *
 * 在 Box 基础上增加按压状态、所属 BaseScreen 引用以及布局 Rect.
 */
public abstract class Widget extends Box {
    public int delay = 0;
    public boolean pressed = false;
    public BaseScreen menu;
    public Rect layout = null;

    /**
     * Keeps the Rect itself, so subclasses such as TextButton can write measured sizes back into
     * it.
     */
    public Widget(Rect layout) {
        super(layout.width, layout.height);
        this.x = layout.x;
        this.y = layout.y;
        this.width = layout.width;
        this.height = layout.height;
        this.layout = layout;
    }

    public abstract boolean isSelectable();

    public abstract boolean isScrollable();

    public void onFocusGained(int dir) { }

    public void onFocusLost(int dir) { }

    /**
     * True when there is no widget list, or when (x, y) falls inside any listed widget; otherwise
     * false.
     */
    public final boolean isFreeAt(int x, int y) {
        MenuItems widgets = this.menu.widgets;
        if (widgets == null) return true;
        for (int i = 0; i < widgets.size; i++) {
            if (this.pointInRect(x, y, ((Widget) widgets.keyAt(i)).x, ((Widget) widgets.keyAt(i)).y,
                    ((Widget) widgets.keyAt(i)).width, ((Widget) widgets.keyAt(i)).height))
                return true;
        }
        return false;
    }

    public void onPress(int x, int y) { }

    public void onRelease(int x, int y) { }

    public void onDrag(int x, int y) { }

    /**
     * All four edges count as inside; with no pointer yet the result is false.
     */
    public final boolean isCursorInside() {
        Point pointer = this.menu.canvas.pointer;
        if (pointer != null) {
            if (pointer.x < this.x || pointer.x > this.x + this.width
                    || pointer.y < this.y || pointer.y > this.y + this.height)
                return false;
            return true;
        }
        return false;
    }

    /**
     * The right edge is exclusive but the bottom edge inclusive: with rx 0 and rw 10, x 10 is
     * outside, while with ry 0 and rh 10, y 10 is inside.
     */
    public final boolean pointInRect(int x, int y, int rx, int ry, int rw, int rh) {
        if (x < rx || x >= rx + rw || y < ry || y > ry + rh)
            return false;
        return true;
    }

    public void show() { this.pressed = true; }

    public void hide() { this.pressed = false; }

    public void paintWithKeys(boolean[] keys, Graphics g) { }
}
