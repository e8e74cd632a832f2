package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * An NPC on the map. It blocks its cell; facing it offers the talk bubble, and fire runs its
 * lines as a script. title names it in echo boxes, and tradeId is the shop the trade command
 * opens.
 */
public final class NpcTrigger extends Sprite implements Blocker {
	public String title = null;
	public int tradeId = 0;
	private Vector lines = new Vector();

	public NpcTrigger(String name, Image image, String title, int tradeId) {
		super(name, imageOf(image), imageOf(image).getWidth(), imageOf(image).getHeight());
		this.title = title;
		this.tradeId = tradeId;
	}

	/**
	 * A missing picture still gives the NPC a (blank) sprite to stand on the map.
	 */
	private static Image imageOf(Image image) {
		return image != null ? image : Image.createImage(16, 16);
	}

	public final void addLine(String line) {
		lines.addElement(line);
	}

	public final int lineCount() {
		return lines.size();
	}

	public final String lineAt(int i) {
		return (String) lines.elementAt(i);
	}
}
