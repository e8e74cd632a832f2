/*
 * Draws an animated waiting spinner from one horizontal strip image that holds frameCount
 * equal-width cells. Each drawFrame call advances a shared frame counter, which picks both the
 * cell to show and, when orbit is set, a point on orbitPath. The point is an offset added to the
 * sprite's x and y.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WaitSpinner extends Box{
	/**
	 * Ticks counted by drawFrame. It picks both the strip cell and the path point, and wraps to 0
	 * before it can overflow.
	 */
	private int frame;
	/**
	 * Number of cells across the strip image. The constructor divides the image width by it to get
	 * the cell width.
	 */
	private int frameCount;
	
	/**
	 * When true, the spinner follows orbitPath. When false, it stays at x, y.
	 */
	private boolean orbit;
	
	public int speed;					//动画播放速度(每隔指定次数刷新才切换一张图片)
	public int stepDiv;					//动画播放步幅
	
	public int scaleY;					//纵向轨迹系数
	public int scaleX;					//横向轨迹系数
	
	//运动轨迹
	public int[][] orbitPath;
	
	//旋转方块图像
	private Image spinnerImage;
	
	public WaitSpinner() {
		super(0, 0);
		frame = 0;
		frameCount = 4;
		orbit = true;
		speed = 1;
		stepDiv = 1;
		scaleX = 1;
		scaleY = 1;
		orbitPath = new int[][] {
				{0, 0},
				{0, 2},
				{0, 4},
				{0, 6},
				{1, 8},
				{1, 10},
				{2, 12},
				{3, 14},
				{6, 15},
				{9, 16},
				{13, 17},
				{18, 18},
				{24, 18},
				{30, 18},
				{35, 17},
				{39, 16},
				{42, 15},
				{45, 14},
				{46, 12},
				{47, 10},
				{47, 8},
				{48, 6},
				{48, 4},
				{48, 2},
				{48, 0},
				{48, -2},
				{48, -4},
				{48, -6},
				{49, -8},
				{49, -10},
				{50, -12},
				{51, -14},
				{54, -15},
				{57, -16},
				{61, -17},
				{66, -18},
				{72, -18},
				{78, -18},
				{83, -17},
				{87, -16},
				{90, -15},
				{93, -14},
				{94, -12},
				{95, -10},
				{95, -8},
				{96, -6},
				{96, -4},
				{96, -2},
				{96, 0},
				{96, 2},
				{96, 4},
				{96, 6},
				{95, 8},
				{95, 10},
				{94, 12},
				{93, 14},
				{90, 15},
				{87, 16},
				{83, 17},
				{78, 18},
				{72, 18},
				{66, 20},
				{61, 19},
				{57, 18},
				{54, 17},
				{52, 15},
				{50, 13},
				{49, 11},
				{49, 9},
				{48, 7},
				{48, 5},
				{48, 3},
				{48, 0},
				{48, -2},
				{48, -4},
				{48, -6},
				{47, -8},
				{47, -10},
				{46, -12},
				{45, -14},
				{42, -15},
				{39, -16},
				{35, -17},
				{30, -18},
				{24, -18},
				{18, -18},
				{13, -17},
				{9, -16},
				{6, -15},
				{3, -14},
				{2, -12},
				{1, -10},
				{1, -8},
				{0, -6},
				{0, -4},
				{0, -2}
		};
		spinnerImage = ResourceLoader.getCachedImage("/ui/wait.png");
		// Each cell is one quarter of the strip's width and the strip's full height. Clipping to
		// this size in drawFrame shows exactly one cell.
		width = spinnerImage.getWidth() / frameCount;
		height = spinnerImage.getHeight();
	}
	
	public final void drawFrame(Graphics g) {
		if (frame == Integer.MAX_VALUE) {
			frame = 0;
		}
		frame++;
		if (orbit) {
			// Each path point is held for stepDiv frames: with stepDiv 2, frame 5 gives 5 %
			// (length*2) / 2 = 2, the third point. Offsets are divided by scaleX or scaleY, so a
			// larger scale shrinks the path, and a scale of 0 throws ArithmeticException.
			int orbitX = x + orbitPath[frame % (orbitPath.length * stepDiv) / stepDiv][0] / scaleX;
			int orbitY = y + orbitPath[frame % (orbitPath.length * stepDiv) / stepDiv][1] / scaleY;
			g.setClip(orbitX, orbitY, width, height);
			// The strip is shifted left by the cell index times the cell width so the chosen cell
			// falls inside the clip. With speed 1, frame 6 gives 6 % 4 = 2, a shift of 2*width.
			g.drawImage(spinnerImage, orbitX -frame % (frameCount * speed) / speed * width, orbitY, Graphics.LEFT | Graphics.TOP);
		}else {
			g.setClip(x, y, width, height);
			g.drawImage(spinnerImage, x -frame % (frameCount * speed) / speed * width, y, Graphics.LEFT | Graphics.TOP);
		}
	}
	
}
