package unnamed;

import java.util.Vector;

/**
 * A trigger block on one cell of the map: the scripts that run when the hero steps onto the cell.
 * TileMapController.addBlock registers them with the script runner, and activateBlock starts them.
 */
public final class MapBlock {
	public int x;
	public int y;
	/** The block's scripts (Script). */
	public Vector entities;

	public MapBlock(int x, int y, Vector entities) {
		this.x = x;
		this.y = y;
		this.entities = entities;
	}

	/**
	 * Starts each of the block's scripts, in order.
	 */
	public final void activate(EntityManager manager) {
		for (int i = 0; i < entities.size(); i++) {
			manager.run((Script) entities.elementAt(i));
		}
	}
}
