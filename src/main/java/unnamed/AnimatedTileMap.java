package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * A tiled layer built from a table of tile indexes, tiles[row][column], cut from one image. An
 * index 0 is an empty cell. Animated tiles: sequences[k] lists the tile indexes that animated tile
 * -(k + 1) shows in turn; drawLayer moves each on every ANIMATION_DELAY paints. sequences may be
 * null.
 */
public final class AnimatedTileMap extends TiledLayer {
	private static final int ANIMATION_DELAY = 4;

	private int[][] sequences;
	private int ticks = 0;

	public AnimatedTileMap(int[][] tiles, int[][] sequences, Image image, int tileWidth, int tileHeight) {
		super(tiles.length > 0 ? tiles[0].length : 1, tiles.length > 0 ? tiles.length : 1, image, tileWidth, tileHeight);
		this.sequences = sequences;
		if (sequences != null) {
			for (int k = 0; k < sequences.length; k++)
				createAnimatedTile(sequences[k].length > 0 ? sequences[k][0] : 0);
		}
		for (int row = 0; row < tiles.length; row++) {
			for (int col = 0; col < tiles[row].length && col < getColumns(); col++)
				setCell(col, row, tiles[row][col]);
		}
	}

	/**
	 * Moves the animated tiles on, then paints the layer.
	 */
	public final void drawLayer(Graphics g) {
		ticks++;
		if (sequences != null && ticks % ANIMATION_DELAY == 0) {
			int step = ticks / ANIMATION_DELAY;
			for (int k = 0; k < sequences.length; k++) {
				if (sequences[k].length > 0)
					setAnimatedTile(-(k + 1), sequences[k][step % sequences[k].length]);
			}
		}
		paint(g);
	}
}
