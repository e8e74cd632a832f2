package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font cut from one horizontal strip: glyph i starts at xOffsets[i] and ends where the
 * next one starts (the last one at the strip's right edge).
 */
public final class FontGlyphs {
	private Image strip;
	private char[] glyphs;
	private int[] xOffsets;

	public FontGlyphs(Image strip, char[] glyphs, int[] xOffsets) {
		this.strip = strip;
		this.glyphs = glyphs;
		this.xOffsets = xOffsets;
	}

	/**
	 * Draws the text left to right from (x, y), the top left corner. Each glyph sets its own clip,
	 * so the caller's clip is not kept. A character the strip lacks is skipped.
	 */
	public final void drawText(String text, Graphics g, int x, int y) {
		if (strip == null)
			return;
		for (int i = 0; i < text.length(); i++) {
			int index = indexOf(text.charAt(i));
			if (index < 0)
				continue;
			int end = index + 1 < xOffsets.length ? xOffsets[index + 1] : strip.getWidth();
			int w = end - xOffsets[index];
			g.setClip(x, y, w, strip.getHeight());
			g.drawImage(strip, x - xOffsets[index], y, Graphics.TOP | Graphics.LEFT);
			x += w;
		}
	}

	private int indexOf(char c) {
		for (int i = 0; i < glyphs.length; i++) {
			if (glyphs[i] == c)
				return i;
		}
		return -1;
	}
}
