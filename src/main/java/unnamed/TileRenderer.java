package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The sprites on the map of one TileMapController: places them on cells, finds them by name,
 * moves them every tick and draws them in the controller's order (by row, then column). A sprite
 * that walks is filed again under its new cell once its slide ends, so the cell lists and the
 * drawing order follow it.
 */
public final class TileRenderer {
	private TileMapController map;
	/** Every sprite placed on the map. */
	public Vector entries = new Vector();
	/** The cell {column, row} each sprite is filed under in the controller's cell lists. */
	private Hashtable filed = new Hashtable();
	private int columns = 0;
	private int rows = 0;

	public TileRenderer(TileMapController map) {
		this.map = map;
	}

	public final void setGridSize(int columns, int rows) {
		this.columns = columns;
		this.rows = rows;
	}

	public final void clear() {
		entries.removeAllElements();
		filed.clear();
	}

	/**
	 * Puts the sprite on the cell and registers it with the map.
	 */
	public final void place(MapSprite sprite, int col, int row) {
		synchronized (entries) {
			if (entries.contains(sprite))
				remove(sprite);
			sprite.setMap(map);
			sprite.anim.moving = false;
			sprite.anim.setPosition(col, row);
			map.registerSprite(sprite);
			filed.put(sprite, new int[] { col, row });
			entries.addElement(sprite);
		}
	}

	public final void remove(MapSprite sprite) {
		synchronized (entries) {
			map.removeObject(sprite);
			unfile(sprite);
			entries.removeElement(sprite);
		}
	}

	/**
	 * The sprite of that name, or null.
	 */
	public final Sprite find(String name) {
		for (int i = 0; i < entries.size(); i++) {
			Object o = entries.elementAt(i);
			if (o instanceof Sprite && name != null && name.equals(((Sprite) o).name))
				return (Sprite) o;
		}
		return null;
	}

	/**
	 * The sprites on the cell, or null when there are none or the cell is off the map.
	 */
	public final Vector getCellObjects(int x, int y) {
		if (x < 0 || y < 0 || x >= columns || y >= rows)
			return null;
		return map.getCellObjects(x, y);
	}

	/**
	 * One tick for every sprite, then files the ones that finished a step under their new cell.
	 */
	public final void update() {
		MapSprite[] sprites = sprites();
		for (int i = 0; i < sprites.length; i++) {
			if (isActive(sprites[i]))
				sprites[i].update();
		}
		synchronized (entries) {
			for (int i = 0; i < sprites.length; i++) {
				int[] cell = (int[]) filed.get(sprites[i]);
				int[] position = sprites[i].getPosition();
				if (cell != null && !sprites[i].anim.moving && (cell[0] != position[0] || cell[1] != position[1])) {
					map.removeObject(sprites[i]);
					unfile(sprites[i]);
					map.registerSprite(sprites[i]);
					filed.put(sprites[i], new int[] { position[0], position[1] });
				}
			}
		}
	}

	public final void paint(Graphics g) {
		MapSprite[] sprites = sprites();
		for (int i = 0; i < sprites.length; i++) {
			if (isActive(sprites[i]))
				sprites[i].drawClipped(g);
		}
	}

	private static boolean isActive(MapSprite sprite) {
		return !(sprite instanceof Sprite) || ((Sprite) sprite).active;
	}

	/**
	 * The map's sprite list as it stands, so a sprite may be filed again, or another thread place
	 * or remove one (they lock entries), while the list is walked.
	 */
	private MapSprite[] sprites() {
		Vector v = new Vector();
		synchronized (entries) {
			for (int i = 0; i < map.spriteList.size; i++) {
				Object o = map.spriteList.keyAt(i);
				if (o instanceof MapSprite)
					v.addElement(o);
			}
		}
		MapSprite[] sprites = new MapSprite[v.size()];
		v.copyInto(sprites);
		return sprites;
	}

	/**
	 * Takes the sprite out of the cell lists of the cells it was filed under.
	 */
	private void unfile(MapSprite sprite) {
		int[] cell = (int[]) filed.remove(sprite);
		if (cell == null)
			return;
		int[] step = new int[] { sprite.span[0] < 0 ? -1 : 1, sprite.span[1] < 0 ? -1 : 1 };
		for (int x = cell[0]; x != cell[0] + sprite.span[0]; x += step[0]) {
			for (int y = cell[1]; y != cell[1] + sprite.span[1]; y += step[1]) {
				Vector v = getCellObjects(x, y);
				if (v != null)
					v.removeElement(sprite);
			}
		}
	}
}
