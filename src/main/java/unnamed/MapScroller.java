package unnamed;

/**
 * Scrolls the map of its controller. The controller creates it; the map moves through the
 * controller's moveMap and centerOn. follow, run every frame, keeps a sprite (the hero) in the
 * middle of the screen as it walks, but stops at the map's edges where the map is larger than the
 * screen; a map smaller than the screen stays centred.
 */
public final class MapScroller {
	private TileMapController map;

	public MapScroller(TileMapController map) {
		this.map = map;
	}

	public final void follow(MapSprite sprite) {
		AnimatedTileMap layer;
		BaseCanvas screen = BaseCanvas.current();
		if (sprite == null || map.tileMap == null || (layer = map.tileMap.layer) == null || screen == null)
			return;
		int x = place(layer.getX() + screen.getWidth() / 2 - (sprite.getX() + sprite.getWidth() / 2),
				layer.getWidth(), screen.getWidth());
		int y = place(layer.getY() + screen.getHeight() / 2 - (sprite.getY() + sprite.getHeight() / 2),
				layer.getHeight(), screen.getHeight());
		if (x != layer.getX() || y != layer.getY())
			map.moveMap(x - layer.getX(), y - layer.getY());
	}

	/**
	 * The layer's position on one axis: the wanted one, kept so the layer covers the screen.
	 */
	private static int place(int wanted, int size, int screen) {
		if (size <= screen)
			return (screen - size) / 2;
		return Math.min(0, Math.max(screen - size, wanted));
	}
}
