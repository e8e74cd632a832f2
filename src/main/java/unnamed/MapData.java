package unnamed;

/**
 * The map a TileMapController shows: the tile layer, and the walk grid, in which a cell of 0
 * cannot be entered (it may be the tile layer itself). MapLoader fills both; the controller links
 * itself in as controller. Cell positions are pixel positions on the screen, following the layer
 * as the map scrolls.
 */
public final class MapData {
	public TileMapController controller = null;
	public AnimatedTileMap layer = null;
	public AnimatedTileMap grid = null;

	/**
	 * The screen position of the top left corner of a cell, or null while there is no layer.
	 */
	public final Point getPointAt(int x, int y) {
		if (layer == null)
			return null;
		return new Point(layer.getX() + x * layer.getCellWidth(), layer.getY() + y * layer.getCellHeight());
	}

	/**
	 * Drops the layers, so the map's images can be collected.
	 */
	public final void release() {
		layer = null;
		grid = null;
	}
}
