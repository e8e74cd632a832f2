/*
 * Shows a scrollable map of nodes joined by line paths or, in a second instance created from it,
 * one downloaded area image with a blinking position marker. enter pushes an empty waiting dialog
 * and sends a request. handleMessage removes that dialog, decodes the reply into nodes, names and
 * paths or into an image, and sets ready so paint starts drawing. Keys and touches move the
 * selection to the nearest node in a direction and scroll the view through offsetX and offsetY.
 * Confirming the target node pushes the child screen. The static selectedName, labelBox and
 * posIcon are shared by parent and child.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen id 710 is the node map built from a ChatScreen; 711 is the area image opened from a 710
 * instance, which it reaches through parent.
 */
public final class MapScreen extends BaseScreen {
	/**
	 * Stays false until the first reply arrives, so until then paint draws only what super.paint
	 * draws.
	 */
	private boolean ready = false;

	private ChatScreen world = null;

	private AnimatedTileMap map = null;
	/**
	 * Index into nodes and names, or -1 while nothing is selected.
	 */
	private int selected = -1;
	/**
	 * Static, so a 711 screen shows the label of the node its parent selected.
	 */
	private static String selectedName = null;
	private static Rect labelBox = new Rect();

	/**
	 * Node id taken from the reply; the node with this id blinks and is the only one that opens an
	 * area map.
	 */
	private int targetId;
	/**
	 * Parallel lists: nodes holds {x, y, id} and names holds the trimmed name at the same index;
	 * paths holds {fromX, fromY, toX, toY}.
	 */
	private Vector names = new Vector();
	private Vector nodes = new Vector();
	private Vector paths = new Vector();
	private Image nodeIcon = null;
	private ListCursor cursor = null;
	/**
	 * Shift added to every map coordinate; 710 changes it when scrolling, 711 sets it once to
	 * center the image.
	 */
	private int offsetX;
	private int offsetY;

	private MapScreen parent = null;
	private Image mapImage = null;

	/**
	 * Static, so an area screen draws the icon loaded by the 710 screen.
	 */
	private static Image posIcon = null;
	private int posX;
	private int posY;
	private boolean mapLoaded = false;

	/**
	 * Node id sent with the area request.
	 */
	private int parentIndex;

	private DialogScreen request = null;
	/**
	 * True while the selected node is the target; it decides whether the OK icon is drawn on the
	 * node map.
	 */
	private boolean onTarget = false;

	public MapScreen(ChatScreen world) {
		super(710);
		this.world = world;
	}

	public MapScreen(MapScreen parent, int parentIndex) {
		super(711);
		this.parent = parent;
		this.parentIndex = parentIndex;
	}

	public final void enter() {
		switch (screenId) {
		case 710:
			nodeIcon = ResourceLoader.loadImage("/ui/mapflg.png");
			posIcon = ResourceLoader.loadImage("/ui/pos.png");
			cursor = new ListCursor();

			// One extra tile per axis covers any remainder: a 240 px width gives 240 / 24 + 1 = 11
			// columns, 264 px.
			final int colNum = GameConfig.screenWidth / 24 + 1;
			final int rowNum = GameConfig.screenHeight / 24 + 1;

			int[][] tiles = new int[rowNum][colNum];
			for (int row = 0; row < rowNum; row++) {
				for (int col = 0; col < colNum; col++) {
					// Every cell uses tile 1 of the background image.
					tiles[row][col] = 1;
				}
			}

			map = new AnimatedTileMap(tiles, null, ResourceLoader
					.loadImage("/ui/mapbg.png"), 24, 24);
			map.setPosition(0, 0);

			// The empty dialog stays on top until handleMessage removes it.
			request = new DialogScreen(null, null, this);

			canvas.push(request);
			// Sent once the dialog is up: a quick reply would otherwise find no dialog to remove.
			getConnection().send(Messages.requestWorldMap(getMapData().mapId));
			break;
		case 711:
			request = new DialogScreen(null, null, this);

			canvas.push(request);
			getConnection().send(Messages.requestAreaMap(parentIndex));
			break;
		}
	}

	/**
	 * Both replies remove the waiting dialog first, and each reply fills only the fields its own
	 * screen id paints.
	 */
	public final void handleMessage(PropertyTable msg) {
		switch (msg.getInt(1)) {
		case 4601:
			canvas.removeScreen(request, true);
			world.suspended = false;

			targetId = msg.getInt(205);
			byte[] nodeData = msg.getBytes(206);
			byte[] pathData = msg.getBytes(207);

			// Node record: x, y, id, name length, name
			int nodeNum = ByteUtils.readUnsignedShort(nodeData, 0);
			// Records start after the two-byte count; each takes 7 bytes plus the name, so a
			// 5-byte name moves pos by 12.
			int pos = 2;
			for (int i = 0; i < nodeNum; i++) {
				int x = ByteUtils.readShort(nodeData, pos);
				pos += 2;
				int y = ByteUtils.readShort(nodeData, pos);
				pos += 2;
				int id = ByteUtils.readUnsignedShort(nodeData, pos);
				pos += 2;
				int len = ByteUtils.unsignedByte(nodeData[pos++]);
				String name = ByteUtils.readString(nodeData, pos, len).trim();
				pos += len;

				nodes.addElement(new int[] { x, y, id });
				names.addElement(name);
				// If several nodes carry targetId, the last one parsed stays selected.
				if (id == targetId) {
					selectNode(names.size() - 1);
					scrollToNode(names.size() - 1);
					onTarget = true;
				}
			}

			// Path record: start and end point of a line
			int pathNum = ByteUtils.readUnsignedShort(pathData, 0);
			// Each path record is four signed shorts, 8 bytes.
			pos = 2;
			for (int i = 0; i < pathNum; i++) {
				int fromX = ByteUtils.readShort(pathData, pos);
				pos += 2;
				int fromY = ByteUtils.readShort(pathData, pos);
				pos += 2;
				int toX = ByteUtils.readShort(pathData, pos);
				pos += 2;
				int toY = ByteUtils.readShort(pathData, pos);
				pos += 2;

				paths.addElement(new int[] { fromX, fromY, toX, toY });
			}

			break;
		case 4603:
			canvas.removeScreen(request, true);
			parent.suspended = false;

			// A null field 137 means success; any other value is shown in a box whose command 10
			// closes this screen through handleEvent.
			String error = msg.getString(137);
			if (error == null) {
				// On low-memory devices the shared UI images are dropped, and only the two soft
				// key icons that paint still draws are reloaded; onLeave restores the rest.
				if (GameConfig.lowMemory) {
					UiImages.unload();

					UiImages.okIcon = ResourceLoader
							.loadImage("/ui/ok.png");
					UiImages.backIcon = ResourceLoader
							.loadImage("/ui/ret.png");
				}

				parent.suspended = false;

				byte[] data = msg.getBytes(208);
				int type = msg.getInt(209);
				mapImage = Image.createImage(data, 0, data.length);

				mapLoaded = true;
				// Type 0 derives the marker from the player's tile; any other type takes pixel
				// coordinates from fields 210 and 211.
				if (type == 0) {
					// Scale the player's tile position to the map image
					int[] positions = player().getPosition();
					// Adding half the image width centers the marker in its tile: column 3, a 120
					// px image and 30 columns give (3*120 + 60) / 30 = 14, the middle of the tile
					// spanning 12..16.
					posX = (positions[0] * mapImage.getWidth() + mapImage
							.getWidth() / 2)
							/ getMapData().columns;
					posY = (positions[1] * mapImage.getHeight() + mapImage
							.getHeight() / 2)
							/ getMapData().rows;
				} else {
					posX = msg.getInt(210);
					posY = msg.getInt(211);
				}
				// Centers the image; an image larger than the screen gets negative offsets and is
				// clipped on both sides.
				offsetX = (GameConfig.screenWidth - mapImage.getWidth()) / 2;
				offsetY = (GameConfig.screenHeight - mapImage.getHeight()) / 2;
			} else {
				MessageBox mb = new MessageBox(loadRect(
						GameConfig.screenWidth * 4 / 5, GameConfig.screenHeight * 3 / 5),
						true, true);
				mb.setText(error);
				mb.commandCode = 10;

				showWidget(mb);
			}
			break;
		}

		// Set for any message id, errors included, so paint starts after the first reply.
		ready = true;
	}

	/**
	 * Command 10 comes from the error box and closes this screen.
	 */
	public final void handleEvent(Event e) {
		switch (e.id) {
		case 10:
			canvas.removeScreen(this, true);
			break;
		}
	}

	public final void onKeys(boolean[] state, Graphics g) {
		super.onKeys(state, g);

		switch (this.screenId) {
		case 710:
			// Keys 0..3 map to findNeighbor directions 1..4; clearKeys after each makes one press
			// move one node.
			int n = -1;
			if (state[0]) {
				n = findNeighbor(1);
				canvas.clearKeys();
			} else if (state[1]) {
				n = findNeighbor(2);
				canvas.clearKeys();
			} else if (state[2]) {
				n = findNeighbor(3);
				canvas.clearKeys();
			} else if (state[3]) {
				n = findNeighbor(4);
				canvas.clearKeys();
			}

			// n stays -1 when no node lies that way, leaving selection and view unchanged.
			if (n >= 0) {
				selectNode(n);
				scrollToNode(n);
				if (isTarget(n)) {
					onTarget = true;
				} else {
					onTarget = false;
				}
			}

			// Confirm keys open an area map only when the selected node is the target; on other
			// nodes they do nothing here.
			if (state[4] || state[5]) {
				if (isTarget(selected)) {
					int[] node = (int[]) nodes.elementAt(selected);
					MapScreen mi = new MapScreen(this, node[2]);

					// A key still held would close the area screen as soon as its image arrives.
					canvas.clearKeys();
					canvas.push(mi);
				}
			}

			break;
		case 711:
			// Before the image arrives these keys do nothing; after an error the message box's
			// command 10 closes the screen instead.
			if (mapLoaded) {
				if (state[4] || state[5]
						|| state[7]) {
					exitRequested = true;
					canvas.clearKeys();
					canvas.removeScreen(this, true);
				}
			}
			break;
		}
	}

	/**
	 * Out-of-range indexes, including -1, give false.
	 */
	private boolean isTarget(int n) {
		if (n >= 0 && n < nodes.size()) {
			int[] node = (int[]) nodes.elementAt(n);
			if (targetId == node[2]) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Indexes outside names are ignored and the previous selection kept.
	 */
	private void selectNode(int n) {
		if (n >= 0 && n < names.size()) {
			selected = n;
			selectedName = (String) names.elementAt(n);

			// The box sits against the right edge: text width plus 10 px, 1 px from the border,
			// font height plus 8 tall.
			labelBox.width = Font.getDefaultFont().stringWidth(selectedName) + 10;
			labelBox.x = canvas.getWidth() - labelBox.width - 1;
			labelBox.y = 1;
			labelBox.height = Font.getDefaultFont().getHeight() + 8;

			// Platforms 2 and 3 reserve a side area, so the box moves left by its width.
			if (GameConfig.platform == 2
					|| GameConfig.platform == 3) {
				labelBox.x -= GameConfig.sideArea.width;
			}
		}
	}

	/**
	 * Comparing squared distances orders nodes the same as true distances, so no root is taken.
	 */
	private int distanceSq(int x0, int y0, int x1, int y1) {
		return (x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1);
	}

	// Nearest node in the given direction: 1 up, 2 down, 3 left, 4 right
	private int findNeighbor(int direction) {
		// Without a valid selection there is nothing to measure from, so -1 is returned.
		if (selected >= 0 && selected < nodes.size()) {
			int ret = -1;
			int distSq = -1;
			int[] n0 = (int[]) nodes.elementAt(selected);

			// Only nodes strictly past the current one on the chosen axis qualify, but distance
			// uses both axes: from (50,50) going up, (60,20) at 1000 beats (50,0) at 2500.
			for (int i = 0; i < nodes.size(); i++) {
				int ok = 0;
				int[] n1 = (int[]) nodes.elementAt(i);

				switch (direction) {
				case 2:
					if (n1[1] > n0[1]) {
						ok = 1;
					}
					break;
				case 1:
					if (n1[1] < n0[1]) {
						ok = 1;
					}
					break;
				case 4:
					if (n1[0] > n0[0]) {
						ok = 1;
					}
					break;
				case 3:
					if (n1[0] < n0[0]) {
						ok = 1;
					}
					break;
				}

				if (ok != 0) {
					if (distSq < 0) {
						distSq = distanceSq(n0[0], n0[1], n1[0], n1[1]);
						ret = i;
					} else {
						int newDist = distanceSq(n0[0], n0[1], n1[0], n1[1]);
						// Strict less-than keeps the earlier index on ties.
						if (newDist < distSq) {
							distSq = newDist;
							ret = i;
						}
					}
				}
			}

			return ret;
		} else {
			return -1;
		}
	}

	// Keeps the node at least 40 pixels inside the screen and moves the cursor to it
	private void scrollToNode(int n) {
		// With no node selected (-1) the view stays where the arrows put it.
		if (n < 0)
			return;
		// With a 240 px screen, offsetX 0 and a 16 px icon at x 230, the center is 238 > 200, so
		// offsetX drops by 38 and the center lands on 200.
		int[] node = (int[]) nodes.elementAt(n);

		int x = node[0] + offsetX + nodeIcon.getWidth() / 2;
		int y = node[1] + offsetY + nodeIcon.getHeight() / 2;
		if (x < 40) {
			offsetX += 40 - x;
		} else if (x > GameConfig.screenWidth - 40) {
			offsetX += GameConfig.screenWidth - 40 - x;
		}

		if (y < 40) {
			offsetY += 40 - y;
		} else if (y > GameConfig.screenHeight - 40) {
			offsetY += GameConfig.screenHeight - 40 - y;
		}

		// The cursor goes 10 px left of the icon, its top (icon height - 11) / 2 below the icon's
		// top.
		cursor.setPosition(node[0] - 10 + offsetX, node[1]
				+ (nodeIcon.getHeight() - 11) / 2 + offsetY);
	}

	public final void paint(Graphics g) {
		super.paint(g);

		if (!ready) {
			return;
		}

		int[] path;

		switch (screenId) {
		case 710:
			map.paint(g);
			for (int i = 0; i < paths.size(); i++) {
				path = (int[]) paths.elementAt(i);

				// Paths with equal x are drawn as vertical lines; every other path is treated as
				// horizontal, thickened by one line on each side in y.
				if (path[0] == path[2]) { // Vertical line
					g.setColor(255, 255, 0); // Yellow
					g.drawLine(path[0] + offsetX, path[1] + offsetY, path[2]
							+ offsetX, path[3] + offsetY);

					g.setColor(204, 204, 51); // Another yellow
					g.drawLine(path[0] - 1 + offsetX, path[1] + offsetY,
							path[2] - 1 + offsetX, path[3] + offsetY);
					g.drawLine(path[0] + 1 + offsetX, path[1] + offsetY,
							path[2] + 1 + offsetX, path[3] + offsetY);
				} else { // Horizontal line
					g.setColor(255, 255, 0); // Yellow
					g.drawLine(path[0] + offsetX, path[1] + offsetY, path[2]
							+ offsetX, path[3] + offsetY);

					g.setColor(204, 204, 51); // Another yellow
					g.drawLine(path[0] + offsetX, path[1] - 1 + offsetY,
							path[2] + offsetX, path[3] - 1 + offsetY);
					g.drawLine(path[0] + offsetX, path[1] + 1 + offsetY,
							path[2] + offsetX, path[3] + 1 + offsetY);
				}
			}

			// Nodes are drawn after paths, so icons cover the line ends.
			for (int i = 0; i < nodes.size(); i++) {
				int[] node = (int[]) nodes.elementAt(i);

				g.drawImage(nodeIcon, node[0] + offsetX, node[1] + offsetY, 20);
				if (node[2] == targetId) {
					// Drawn 8 of every 10 frames, which makes the marker blink.
					if (frameCounter % 10 < 8) {
						g.drawImage(posIcon, node[0] + offsetX
								+ (nodeIcon.getWidth() - posIcon.getWidth())
								/ 2, node[1] + offsetY
								+ (nodeIcon.getHeight() - posIcon.getHeight())
								/ 2, 20);
					}
				}
			}

			cursor.paint(g);

			// Arrows sit 10 px in from each edge; handleButtons tests these same rectangles for
			// touches.
			g.drawImage(UiImages.arrowUp, GameConfig.screenWidth / 2
					- UiImages.arrowUp.getWidth() / 2, 10, 20);
			g.drawImage(UiImages.arrowDown, GameConfig.screenWidth / 2
					- UiImages.arrowUp.getWidth() / 2, GameConfig.screenHeight - 10, 20);
			g.drawImage(UiImages.arrowLeft, 10, GameConfig.screenHeight / 2
					- UiImages.arrowUp.getHeight() / 2, 20);
			g.drawImage(UiImages.arrowRight, GameConfig.screenWidth - 10,
					GameConfig.screenHeight / 2 - UiImages.arrowUp.getHeight() / 2, 20);

			break;
		case 711:
			if (mapLoaded) {
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				g.drawImage(mapImage, offsetX, offsetY, 20);
				if (frameCounter % 10 < 8) {
					g.drawImage(posIcon, offsetX + posX - posIcon.getWidth()
							/ 2, offsetY + posY - posIcon.getHeight() / 2, 20);
				}
			}

			break;
		}

		// The label and soft key icons also appear on the area screen once its image has loaded.
		if (screenId == 710 || mapLoaded) {
			if (selectedName != null) {
				resetClip(g);
				RenderUtil.drawFramedBox(g, labelBox);
				g.setColor(255, 255, 255);
				g.drawString(selectedName, labelBox.x + labelBox.width / 2,
						labelBox.y + labelBox.height - 5,
						Graphics.HCENTER | Graphics.BOTTOM);
			}

			// Layout 0 puts OK bottom right and Back bottom left, the other layout swaps them; OK
			// is shown only on the target or over a loaded image.
			if (GameConfig.softkeyLayout == 0) {
				if (onTarget || mapLoaded) {
					g.drawImage(UiImages.okIcon, GameConfig.screenWidth - 1,
							GameConfig.screenHeight - 1, Graphics.RIGHT
									| Graphics.BOTTOM);
				}

				g.drawImage(UiImages.backIcon, 1, GameConfig.screenHeight - 1,
						Graphics.LEFT | Graphics.BOTTOM);
			} else {
				g.drawImage(UiImages.backIcon, GameConfig.screenWidth - 1, GameConfig.screenHeight - 1,
						Graphics.RIGHT | Graphics.BOTTOM);

				if (onTarget || mapLoaded) {
					g.drawImage(UiImages.okIcon, 1, GameConfig.screenHeight - 1,
							Graphics.LEFT | Graphics.BOTTOM);
				}
			}
		}
	}

	/**
	 * 710 drops the parsed lists and icons; since posIcon is static, nulling it clears it for area
	 * screens too.
	 */
	public final void onLeave() {
		switch (screenId) {
		case 710:
			world.suspended = true;
			nodes.removeAllElements();
			paths.removeAllElements();
			names.removeAllElements();

			posIcon = null;
			nodeIcon = null;

			break;
		case 711:
			parent.suspended = true;

			// The image is released and a collection requested before the low-memory reload of the
			// UI images.
			mapImage = null;
			System.gc();
			Thread.yield();

			// Reloads only when handleMessage unloaded them, which happens only on a successful
			// reply.
			if (mapLoaded && GameConfig.lowMemory) {
				UiImages.reload();
			}
			break;
		}
	}

	/**
	 * The right edge is excluded and the bottom row included.
	 */
	private boolean contains(int pointX, int pointY, int rectX, int rectY,
			int rectWidth, int rectHeight) {
		if (pointX >= rectX && pointX < rectX + rectWidth && pointY >= rectY
				&& pointY <= rectY + rectHeight) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Icons are hit-tested in list order, so the lower index wins where they overlap; -1 if none
	 * is hit.
	 */
	private int nodeAt(int x, int y) {
		for (int i = 0; i < nodes.size(); i++) {
			int[] node = (int[]) nodes.elementAt(i);

			if (contains(x, y, node[0] + offsetX, node[1] + offsetY, nodeIcon
					.getWidth(), nodeIcon.getHeight())) {
				return i;
			}
		}

		return -1;
	}

	// Scrolls the map when one of the arrow buttons is touched
	private boolean handleButtons(int x, int y) {
		// The up arrow raises offsetY by 20, moving the map down; scrollToNode then pulls back if
		// the selected node would come within 40 px of an edge, so the selection stays in view.
		if (contains(x, y, GameConfig.screenWidth / 2 - UiImages.arrowUp.getWidth() / 2,
				10, UiImages.arrowUp.getWidth(), UiImages.arrowUp.getHeight())) {
			offsetY += 20;

			scrollToNode(selected);

			return true;
		} else if (contains(x, y, GameConfig.screenWidth / 2
				- UiImages.arrowUp.getWidth() / 2,
				GameConfig.screenHeight - 10, UiImages.arrowDown.getWidth(),
				UiImages.arrowDown.getHeight())) {
			offsetY -= 20;

			scrollToNode(selected);

			return true;
		} else if (contains(x, y, 10, GameConfig.screenHeight / 2
				- UiImages.arrowUp.getHeight() / 2, UiImages.arrowLeft.getWidth(),
				UiImages.arrowLeft.getHeight())) {
			offsetX += 20;

			scrollToNode(selected);

			return true;
		} else if (contains(x, y, GameConfig.screenWidth - 10, GameConfig.screenHeight / 2
				- UiImages.arrowUp.getHeight() / 2, UiImages.arrowRight
				.getWidth(), UiImages.arrowRight.getHeight())) {
			offsetX -= 20;

			scrollToNode(selected);

			return true;
		} else {

			// false lets onPointerPressed go on to hit-test nodes.
			return false;
		}
	}

	// Maps a touch on a soft key icon to the matching key state
	private void handleSoftKeys(int x, int y) {
		// Both layouts test the same two corner rectangles; layout 0 maps bottom right to key 4
		// and bottom left to key 6, the other layout the reverse, matching the icons paint draws.
		if (GameConfig.softkeyLayout == 0) {
			if (contains(x, y, GameConfig.screenWidth - 1 - UiImages.okIcon.getWidth(),
					GameConfig.screenHeight - 1 - UiImages.okIcon.getHeight(), UiImages.okIcon
							.getWidth(), UiImages.okIcon.getHeight())) {
				canvas.keyStates[4] = true;
			} else if (contains(x, y, 1, GameConfig.screenHeight - 1
					- UiImages.okIcon.getHeight(), UiImages.backIcon
					.getWidth(), UiImages.backIcon.getHeight())) {
				canvas.keyStates[6] = true;
			}
		} else {
			if (contains(x, y, GameConfig.screenWidth - 1 - UiImages.okIcon.getWidth(),
					GameConfig.screenHeight - 1 - UiImages.okIcon.getHeight(), UiImages.okIcon
							.getWidth(), UiImages.okIcon.getHeight())) {
				canvas.keyStates[6] = true;
			} else if (contains(x, y, 1, GameConfig.screenHeight - 1
					- UiImages.okIcon.getHeight(), UiImages.backIcon
					.getWidth(), UiImages.backIcon.getHeight())) {
				canvas.keyStates[4] = true;
			}
		}

		// Runs after every touch, even one that missed both icons.
		onKeyPressed(-9);
	}

	public final void onPointerPressed(int x, int y) {
		switch (screenId) {
		case 710:
			// A touch on a soft key still goes on to the arrow and node tests.
			handleSoftKeys(x, y);

			if (handleButtons(x, y)) {
				return;
			}

			// This local shadows the field; this.selected below is the current selection.
			int selected = nodeAt(x, y);
			if (selected == -1) {
				break;
			}

			// A target node opens its area map only on a second touch; the first touch only
			// selects it, as with any other node.
			if (isTarget(selected)) {
				// A second touch on the selected node opens its map
				if (this.selected == selected) {
					int[] node = (int[]) nodes.elementAt(selected);
					MapScreen mi = new MapScreen(this, node[2]);

					selectNode(selected);
					scrollToNode(selected);

					canvas.push(mi);
				} else {
					selectNode(selected);
					scrollToNode(selected);
				}
			} else {
				selectNode(selected);
				scrollToNode(selected);
			}

			break;
		case 711:
			// Any touch closes the area screen, even before its image has loaded.
			onKeyPressed(-9);
			canvas.removeScreen(this, true);
			break;
		}
	}
}
