/*
 * Static drawing helpers for text, boxes and progress bars, plus a tag-based decoder that fills a
 * Card from bytes and a reversible int mask. The box and bar helpers set their own clip rectangles
 * and do not restore them. Callers that depend on a clip must set it again afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RenderUtil{
	
	/**
	 * Draws the text four times in outlineColor, offset one pixel left, right, up and down, then
	 * once in textColor on top. The clip is reset to the whole screen first, so a clip left by an
	 * earlier draw cannot cut the text off.
	 */
	public static final void drawOutlinedText(final Graphics g, final String text, final int x, final int y, final int outlineColor, final int textColor) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(outlineColor);
		g.drawString(text, x - 1, y, Graphics.LEFT | Graphics.TOP);
		g.drawString(text, x + 1, y, Graphics.LEFT | Graphics.TOP);
		g.drawString(text, x, y - 1, Graphics.LEFT | Graphics.TOP);
		g.drawString(text, x, y + 1, Graphics.LEFT | Graphics.TOP);
		g.setColor(textColor);
		g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
	}

	public static final void drawShadowText(final Graphics g, final String text, final int x, final int y) {
		// Black outline with white text. MIDP setColor uses only the low 24 bits, so the top byte
		// of the text colour has no effect.
		drawOutlinedText(g, text, x, y, 0, 0xffffffff);
	}
	
	public static final int rgb(int r, int g, int b) {
        // Packs the channels as 0xAARRGGBB. The alpha byte is always 255, and each channel is
        // masked to its low 8 bits, so 256 becomes 0.
        return ((255 & 255) << 24) | ((r & 255) << 16) | ((g & 255) << 8) | ((b & 255) << 0);
	}
	
	/**
	 * Draws a black box with a bevel three lines deep inside its edge, corner images and a
	 * one-pixel black outer border. The clip is left set to the box when the method returns.
	 */
	public static final void drawFramedBox(Graphics g, Rect box) {
		// While this inset clip is active, the full-size fillRect and the bevel lines touch only
		// the inner area, leaving the outermost pixel ring for the border drawn last.
		g.setClip(box.x + 1, box.y + 1, box.width - 2, box.height - 2);
		g.setColor(0, 0, 0);
		g.fillRect(box.x, box.y, box.width, box.height);
		g.setColor(0xffbe31);
		g.drawLine(box.x + 1, box.y + 1, box.x + box.width - 2, box.y + 1);
		g.drawLine(box.x + 1, box.y + box.height - 2, box.x + box.width - 2, box.y + box.height - 2);
		g.drawLine(box.x + 1, box.y + 1, box.x + 1, box.y + box.height - 2);
		g.drawLine(box.x + box.width - 2, box.y + 1, box.x + box.width - 2, box.y + box.height - 2);
		g.setColor(0xad8e00);
		g.drawLine(box.x + 1, box.y + 2, box.x + box.width - 2, box.y + 2);
		g.drawLine(box.x + 1, box.y + box.height - 3, box.x + box.width - 2, box.y + box.height - 3);
		g.drawLine(box.x + 2, box.y + 1, box.x + 2, box.y + box.height - 2);
		g.drawLine(box.x + box.width - 3, box.y + 1, box.x + box.width - 3, box.y + box.height - 2);
		g.setColor(0x633010);
		g.drawLine(box.x + 1, box.y + 3, box.x + box.width - 2, box.y + 3);
		g.drawLine(box.x + 1, box.y + box.height - 4, box.x + box.width - 2, box.y + box.height - 4);
		g.drawLine(box.x + 3, box.y + 1, box.x + 3, box.y + box.height - 2);
		g.drawLine(box.x + box.width - 4, box.y + 1, box.x + box.width - 4, box.y + box.height - 2);	
		// The clip widens to the whole box so that the corner images and the outer border lines
		// can reach the edge pixels.
		g.setClip(box.x, box.y, box.width, box.height);
		g.drawImage(UiImages.cornerTopLeft, box.x, box.y, Graphics.LEFT | Graphics.TOP);
		g.drawImage(UiImages.cornerTopRight, box.x + box.width, box.y, Graphics.RIGHT | Graphics.TOP);
		g.drawImage(UiImages.cornerBottomLeft, box.x, box.y + box.height, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(UiImages.cornerBottomRight, box.x + box.width, box.y + box.height, Graphics.BOTTOM | Graphics.RIGHT);
		g.setColor(0, 0, 0);
		g.drawLine(box.x + 1, box.y, box.x + box.width - 1, box.y);
		g.drawLine(box.x + 1, box.y + box.height - 1, box.x + box.width - 1, box.y + box.height - 1);
		g.drawLine(box.x, box.y + 1, box.x, box.y + box.height -1);
		g.drawLine(box.x + box.width - 1, box.y + 1, box.x + box.width - 1, box.y + box.height -1);
	}
	
	/**
	 * Same fill and bevel as drawFramedBox, but with no corners or outer border. No clip is set
	 * here, so whatever clip the caller left applies.
	 */
	public static final void drawBox(Graphics g, Rect box) {
		g.setColor(0, 0, 0);
		g.fillRect(box.x, box.y, box.width, box.height);
		g.setColor(0xffbe31);
		g.drawLine(box.x + 1, box.y + 1, box.x + box.width - 2, box.y + 1);
		g.drawLine(box.x + 1, box.y + box.height - 2, box.x + box.width - 2, box.y + box.height - 2);
		g.drawLine(box.x + 1, box.y + 1, box.x + 1, box.y + box.height - 2);
		g.drawLine(box.x + box.width - 2, box.y + 1, box.x + box.width - 2, box.y + box.height - 2);
		g.setColor(0xad8e00);
		g.drawLine(box.x + 1, box.y + 2, box.x + box.width - 2, box.y + 2);
		g.drawLine(box.x + 1, box.y + box.height - 3, box.x + box.width - 2, box.y + box.height - 3);
		g.drawLine(box.x + 2, box.y + 1, box.x + 2, box.y + box.height - 2);
		g.drawLine(box.x + box.width - 3, box.y + 1, box.x + box.width - 3, box.y + box.height - 2);
		g.setColor(0x633010);
		g.drawLine(box.x + 1, box.y + 3, box.x + box.width - 2, box.y + 3);
		g.drawLine(box.x + 1, box.y + box.height - 4, box.x + box.width - 2, box.y + box.height - 4);
		g.drawLine(box.x + 3, box.y + 1, box.x + 3, box.y + box.height - 2);
		g.drawLine(box.x + box.width - 4, box.y + 1, box.x + box.width - 4, box.y + box.height - 2);
	}
	
	public static final void drawProgressBar(Graphics g, int x, int y, int width, int percent) {
		// Integer division truncates: width 50 at 33 percent gives 1650 / 100 = 16 pixels filled.
		final int progressWidth = width * percent / 100;
		
		final int fillEndX = progressWidth + x;
		
		// Tiles barFill across the filled part. The clip trims the last tile so it never spills
		// past fillEndX.
		g.setClip(x, y, progressWidth, UiImages.barFill.getHeight());
		for (int i = x; i < fillEndX; i += UiImages.barFill.getWidth()) {
			g.drawImage(UiImages.barFill, i, y, Graphics.LEFT | Graphics.TOP);
		}
		
		// The remaining width + x - fillEndX pixels are tiled with barEmpty. Both parts use
		// barFill's height for the clip.
		g.setClip(fillEndX, y, width + x - fillEndX, UiImages.barFill.getHeight());
		for (int i = fillEndX; i < width + x; i += UiImages.barEmpty.getWidth()) {
			g.drawImage(UiImages.barEmpty, i, y, Graphics.LEFT | Graphics.TOP);
		}
	}
	
	/**
	 * Reads tag/value pairs until fewer than two bytes remain, filling a new Card. A tag that is
	 * never seen leaves that field at its default.
	 */
	public static final SaveState parseCard(final byte[] data) {
		SaveState properties = new SaveState();
		int cursor = 0;
		// 每项以一个字节的标记开头,其后为单字节、双字节或带长度的字符串
		while (cursor < data.length - 1) {
			// A tag that matches no case consumes only its own byte, and the loop carries on from
			// the next byte.
			final int type = ByteUtils.toUnsigned(data[cursor++]);
			switch (type) {
			case 0:
				properties.type = ByteUtils.toUnsigned(data[cursor++]);
				break;
			case 1:{
				// Tags 1 and 2 hold a two-byte length followed by that many string bytes. The
				// cursor moves past both.
				final int length = ByteUtils.readShort(data, cursor);
				cursor += 2;
				properties.address = ByteUtils.readString(data, cursor, length);
				cursor += length;
				break;
			}
			case 2:{
				final int length = ByteUtils.readShort(data, cursor);
				cursor += 2;
				properties.title = ByteUtils.readString(data, cursor, length);
				cursor += length;
				break;
			}
			case 3:
				properties.level = ByteUtils.toUnsigned(data[cursor++]);
				break;
			case 4:
				properties.addMaxHp = ByteUtils.readShort(data, cursor);
				cursor += 2;
				break;
			case 5:
				properties.addMaxMana = ByteUtils.readShort(data, cursor);
				cursor += 2;
				break;
			case 6:
				properties.addStrength = ByteUtils.readShort(data, cursor);
				cursor += 2;
				break;
			case 7:
				properties.addDefense = ByteUtils.toUnsigned(data[cursor++]);
				break;
			case 8:
				properties.speed = ByteUtils.toUnsigned(data[cursor++]);
				break;
			case 9:
				properties.hitRate = ByteUtils.readShort(data, cursor);
				cursor += 2;
				break;
			case 10:
				properties.luck = ByteUtils.readShort(data, cursor);
				cursor += 2;
				break;
			case 11:
				properties.evade = ByteUtils.toUnsigned(data[cursor++]);
				break;
			case 12:
				properties.element = ByteUtils.toUnsigned(data[cursor++]);
				break;
			case 13:
				properties.cost = ByteUtils.readShort(data, cursor);
				cursor += 2;
				break;
			case 14:
				properties.useLimit = ByteUtils.readShort(data, cursor);
				cursor += 2;
				break;
			case 15:
				properties.addIntellect = ByteUtils.readShort(data, cursor);
				cursor += 2;
				break;
			case 16:
				properties.restoreHp = ByteUtils.readShort(data, cursor);
				cursor += 2;
				break;
			case 17:
				properties.restoreMana = ByteUtils.readShort(data, cursor);
				cursor += 2;
				break;
			case 18:
				properties.bonus = ByteUtils.readShort(data, cursor);
				cursor += 2;
				break;
			case 19:
				properties.flags = ByteUtils.toUnsigned(data[cursor++]);
				break;
			case 20:
				properties.weight = ByteUtils.readShort(data, cursor);
				cursor += 2;
				break;
			case 21:
				properties.durability = ByteUtils.toUnsigned(data[cursor++]);
				break;
			case 22:
				properties.rank = ByteUtils.toUnsigned(data[cursor++]);
				break;
			case 23:
				properties.tier = ByteUtils.toUnsigned(data[cursor++]);
				break;
			case 24:
				properties.slot = ByteUtils.toUnsigned(data[cursor++]);
				break;
			case 25:
				properties.rarity = ByteUtils.toUnsigned(data[cursor++]);
				break;
			case 26:
				properties.regen = ByteUtils.readShort(data, cursor);
				cursor += 2;
				break;
			case 27:
				properties.value = ByteUtils.toUnsigned(data[cursor++]);
				break;
			case 28:
				properties.bindFlag = ByteUtils.toUnsigned(data[cursor++]);
				break;
			// Tag 29 (one byte): the stack count. The login's bag (3007 key 95) and the trade's
			// records (TradeScreen) carry it in the record; 853, 514 and 903 send it apart in key 75.
			case 29:
				properties.count = ByteUtils.toUnsigned(data[cursor++]);
				break;
			// Tag 0xff is outside the numbered run and fills category from one byte.
			case 0xff:
				properties.usage = ByteUtils.toUnsigned(data[cursor++]);
				break;
			}
		}
		return properties;
	}
	
	public static final int unmask(final int value) {
		// ~v ^ k undoes itself: applying it twice gives ~(~v ^ k) ^ k = (v ^ k) ^ k = v. So
		// unmaskInt(maskInt(v)) returns v for any key.
		return ~value ^ GameConfig.maskKey;
	}
	
	public static final int mask(final int value) {
		return ~value ^ GameConfig.maskKey;
	}
	
}
