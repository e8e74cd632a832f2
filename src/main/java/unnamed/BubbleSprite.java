package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Another player on the map (packet 551). Its map name is "thepasser" and the player's name, so
 * it can be found and removed by name. Facing it offers the look bubble; the action menu shows
 * its name in the faction colour, its level, element and PK mode.
 */
public final class BubbleSprite extends Sprite {
	/**
	 * The player's own name; the sprite's map name (Sprite.name) is "thepasser" and this.
	 */
	public String name;
	public int sex;
	public int tribe;
	public int faction;
	public int level;
	public int pkMode;
	public int element;

	public BubbleSprite(String name, int sex, Image image, int tribe, int faction, int level,
			int pkMode, int element) {
		// The role pictures hold four facings stacked; the first one is shown.
		super("thepasser" + name, imageOf(image), imageOf(image).getWidth(), imageOf(image).getHeight() / 4);
		this.name = name;
		this.sex = sex;
		this.tribe = tribe;
		this.faction = faction;
		this.level = level;
		this.pkMode = pkMode;
		this.element = element;
	}

	private static Image imageOf(Image image) {
		return image != null ? image : Image.createImage(16, 64);
	}

	/**
	 * The name it is kept under on the map.
	 */
	public final String getId() {
		return "thepasser" + name;
	}
}
