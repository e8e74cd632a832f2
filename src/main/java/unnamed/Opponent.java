package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One monster of a map battle, as the map data lists it (MapDataSource.getBattle): its picture
 * /monster/m<imageId>.png and its stats. state is its HP, which CharacterSprite keeps masked.
 */
public final class Opponent {
	public int imageId;
	public int state;
	public int attack;
	public int speed;

	public Opponent(int imageId, int hp, int attack, int speed) {
		this.imageId = imageId;
		this.state = hp;
		this.attack = attack;
		this.speed = speed;
	}

	/** Null when the picture is missing; CharacterSprite then draws the default monster. */
	public final Image getImage() {
		return ResourceLoader.loadImage("/monster/m" + imageId + ".png");
	}
}
