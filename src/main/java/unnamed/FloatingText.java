/*
 * Shows a short-lived battle label above a sprite: either the miss image or a number drawn in a
 * glyph font. Each render call moves it up and, after a few frames, asks the BattleScreen to
 * remove it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FloatingText extends Box{
	private BattleScreen		battle		= null;
	private Image				missIcon    = null;
	private FontGlyphs			numberFont  = null;
	private int					kind;
	private int					amount;
	private int					offsetY;
	private int					tick        = 0;
	// Glyph indices: digits 0 to 9, then
	// '+' -> 10
	// 'H' -> 11
	// 'M' -> 12
	private char glyphs[] = {
			 '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
			 '+', 'H' , 'M'
	};
	
	/**
	 * Parallel to glyphs: entry i belongs to glyphs[i], so both arrays must keep the same length
	 * and order.
	 */
	private int glyphPositions[] = {
			  0,  10,  15,  24,  33,  42,  50,  59,  66,  75,
			  83, 91, 102
	};
	
	public FloatingText(BattleScreen battle, Sprite2 owner) {
		super(0, 0);
		this.battle = battle;
		kind		= 1;
		missIcon    = battle.loadFightImage("miss.png", false);
		x			= owner.x + ((owner.width  - missIcon.getWidth())  / 2);
		y			= owner.y - missIcon.getHeight();
		width		= missIcon.getWidth();
		height		= missIcon.getHeight();
	}
	
	public FloatingText(BattleScreen battle, Sprite2 owner, int value, int kind) {
		super(0, 0);
		this.battle = battle;
		// Centres a width estimated at 8 pixels per character, the digits plus one sign; for value
		// 25 and owner width 40, (2+1)*8 = 24, so x = owner.x + 8.
		x			= owner.x + ((owner.width - ((String.valueOf(value).length() + 1) * 8)) / 2);
		y			= owner.y - 18;
		amount		= value;
		this.kind	= kind;
		if (this.kind == 2) {
			numberFont	= battle.smallNumberFont;
		} else {
			if (this.kind >= 3) {
				numberFont = new FontGlyphs(ResourceLoader.loadImage("/fight/fontg.png"), glyphs, glyphPositions);
			}
		}
	}
	
	public final void render(Graphics g) {
		tick++;
		// offsetY rises one pixel every second frame; it reaches 6 on the twelfth render, which
		// still draws and then requests removal.
		if ((tick % 2) == 0) {
			offsetY++;
		}
		g.setClip(x, y - offsetY, width, height);
		switch (kind) {
			case 1:
				g.drawImage(missIcon,     x, y - offsetY, Graphics.TOP | Graphics.LEFT);
				break;
			case 2:
				numberFont.drawText("-"  + amount, g, x, y - offsetY);
				break;
			case 3:
				numberFont.drawText("+H" + amount, g, x, y - offsetY);
				break;
			case 4:
				numberFont.drawText("+M" + amount, g, x, y - offsetY);
				break;
		}
		if (offsetY == 6) {
			battle.removeFloatingText(this);
		}
	}
	
}
