package unnamed;

/**
 * Something the TileMapController keeps in its sprite list: it stands on a cell, by which the list
 * is sorted, and it moves with the map when the map scrolls.
 */
public interface Renderable {
	/** The cell {column, row}. */
	int[] getPosition();

	void move(int dx, int dy);
}
