/*
 * A Sprite placed on a TileMapController grid, with its cell position held in a Movement object.
 * tryMoveTo accepts only single horizontal or vertical steps that pass the map's moveChecker.
 * update and nextFrame drive the Movement every tick and advance the animation frame once every
 * frameDelay ticks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class MapSprite extends Sprite implements Renderable {
  public String name;
  public Movement anim;
  public TileMapController map;
  public int offsetX;
  public int offsetY;
  public EventHandler mapLayer;
  public boolean moving = false;

  public MapSprite(String name, Image image, int frameWidth, int frameHeight) {
    super(image, frameWidth, frameHeight);
    this.anim = new Movement(this);
    this.name = name;
  }

  public final void setMap(TileMapController map) {
    this.map = map;
    // The same map object is also kept as the PacketListener.
    this.mapLayer = map;
  }

  public String getName() {
    return this.name;
  }

  public final int[] getPosition() {
    return this.anim.position;
  }

  public final Point getTileAt(int gridX, int gridY) {
    Point pt = null;
    // Converts a grid cell to the map's point and shifts it by this sprite's offsets. Returns null
    // when the map has no point for that cell.
    if ((pt = this.map.tileMap.getPointAt(gridX, gridY)) != null) {
      pt.set(pt.x + this.offsetX, pt.y + this.offsetY);
      return pt;
    }

    return null;
  }

  public final boolean setTile(int targetX, int targetY) {
    // Moves are refused while no map is set or while a move is in progress.
    if (this.map == null || this.anim.moving) {
      return false;
    }

    // From (3,4), a target of (3,5) gives deltas 0 and 1 and is allowed, while (4,5) or (3,6) is
    // refused. Targeting the current cell also passes, and without a moveChecker every such step
    // is accepted.
    int deltaX = Math.abs(this.anim.position[0] - targetX);
    int deltaY = Math.abs(this.anim.position[1] - targetY);
    // Only a single horizontal or vertical step is allowed
    if ((deltaX == 0 || deltaY == 0) && deltaX <= 1 && deltaY <= 1) {
      boolean canMove = true;
      if (this.map.moveChecker != null) {
        canMove = this.map.moveChecker.canMoveTo(targetX, targetY);
      }

      if (canMove) {
        this.anim.setPosition(targetX, targetY);
        this.onArrive();
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  public final void nextFrame() {
    this.anim.advance();
    // frameTick is tested after advance, and frameDelay must be non-zero or the modulo throws.
    if (this.anim.frameTick % this.anim.frameDelay == 0) {
      super.nextFrame();
    }

  }

  public final void update() {
    // When a pending target exists and the movement is flagged and reports moving, the move is
    // stopped and its path cleared before the frame advances.
    if (this.anim.pendingTarget != null && this.anim.moving && this.isMoving()) {
      this.stopMoving();
    }

    this.nextFrame();
  }

  public final boolean isMoving() {
    return this.anim.isMoving();
  }

  public void onArrive() {
    this.anim.startSlide();
  }

  public void stopMoving() {
    this.anim.moving = false;
    this.anim.resetPath();
  }

  public final boolean containsPoint(int x, int y) {
    return this.getX() <= x && this.getY() <= y && x < this.getX() + this.getWidth() && y < this.getY() + this.getHeight();
  }

  public void drawClipped(Graphics graphics) {
    // The clip is reset to the full screen before painting, which discards any clip set earlier.
    graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    super.paint(graphics);
  }

  /**
   * The cells the sprite covers from its own cell, {columns, rows}; the map files it under each.
   */
  public int[] span = new int[] {1, 1};

  /**
   * Called by the movement when the sprite has arrived on its cell.
   */
  public void onEnter() {
  }

  /**
   * Called by the movement when the sprite leaves its cell.
   */
  public void onExit() {
  }
}
