package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A sprite that stands on the world map: the hero, an NPC or another player. The map's
 * TileRenderer places, finds, moves and draws it. The frame size is the size of one picture of
 * the image. While active is false the sprite is neither drawn nor moved.
 */
public class Sprite extends MapSprite {
	public boolean active = true;

	public Sprite(String name, Image image, int frameWidth, int frameHeight) {
		super(name, image, frameWidth, frameHeight);
	}
}
