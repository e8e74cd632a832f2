package unnamed;

/**
 * Scrolls the map of its controller. The controller creates it; the map moves through the
 * controller's moveMap and centerOn.
 */
public final class MapScroller {
	private TileMapController map;

	public MapScroller(TileMapController map) {
		this.map = map;
	}
}
