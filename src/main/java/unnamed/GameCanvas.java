package unnamed;

import game.program.SanJie;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The loader SanJie shows first. Its thread builds the game canvas (GameContext), runs initNetwork
 * (connection object, packet handler, record store, database, UI images), pushes the first screen
 * (GameContext.createScene: the title screen, 209) and starts the canvas's frame loop. Only then is
 * the manager handed to SanJie.screenManager and shown. Until then it paints the progress kept in
 * GameConfig.loadProgress (0 to 100).
 */
public final class GameCanvas extends Canvas implements Runnable {
	private Display display;
	private SanJie midlet;

	public GameCanvas(Display display, SanJie midlet) {
		this.display = display;
		this.midlet = midlet;
		GameConfig.loadProgress = 0;
	}

	public final void run() {
		try {
			GameContext manager = new GameContext(this.midlet);
			showProgress(20);
			manager.initNetwork();
			showProgress(80);
			manager.push(manager.createScene());
			showProgress(100);
			new Thread(manager).start();
			SanJie.screenManager = manager;
			this.display.setCurrent(manager);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showProgress(int percent) {
		GameConfig.loadProgress = percent;
		repaint();
		serviceRepaints();
	}

	protected final void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		g.setClip(0, 0, w, h);
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		int progress = Math.max(0, Math.min(100, GameConfig.loadProgress));
		int barWidth = w * 2 / 3;
		int barX = (w - barWidth) / 2;
		int barY = h / 2;
		g.setColor(0xFFFFFF);
		Font font = Font.getDefaultFont();
		g.setFont(font);
		g.drawString("\u6b63\u5728\u8f7d\u5165\u2026 " + progress + "%", w / 2, barY - font.getHeight() - 4, Graphics.TOP | Graphics.HCENTER);
		g.drawRect(barX, barY, barWidth, 8);
		g.fillRect(barX + 2, barY + 2, (barWidth - 3) * progress / 100, 5);
	}
}
