package unnamed;

/**
 * Fixed sizes of the map.
 */
public final class Settings {
	/** A map cell's width and height in pixels. */
	public static int tileSize = 24;
}
