/*
 * Decides whether a map cell may be entered. MapSprite.tryMoveTo calls it through the map's
 * moveChecker field.
 */
package unnamed;

import java.util.Vector;

public final class CellMoveChecker {
  private TileMapController map = null;
  private Vector cellObjects = null;

  public CellMoveChecker(TileMapController map) {
    this.map = map;
  }

  public final boolean canMoveTo(int x, int y) {
    if (!this.map.isValidCell(x, y)) {
      return false;
    } else {
      // A Blocker in the cell, or a zero flag, refuses the move and sends the map an Event(-2, 2,
      // this). A zero grid cell refuses without any event.
      this.cellObjects = this.map.tileRenderer.getCellObjects(x, y);
      if (this.cellObjects != null && this.cellObjects.size() > 0) {
        for(int i = 0; i < this.cellObjects.size(); ++i) {
          if (this.cellObjects.elementAt(i) instanceof Blocker) {
            this.map.handleEvent(new Event(-2, 2, this));
            return false;
          }
        }
      }

      if (this.map.getFlag(x, y) == 0) {
        this.map.handleEvent(new Event(-2, 2, this));
        return false;
      } else if (this.map.tileMap.grid.getCell(x, y) == 0) {
        return false;
      } else {
        return true;
      }
    }
  }
}
