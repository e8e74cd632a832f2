/*
 * Shows an error message in a full-screen dialog. Dismissing it, or pressing key 6, replaces this
 * screen with GameMainScreen and then opens the optional URL through the MIDlet's platform
 * request.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ErrorScene extends BaseScreen {
	private String message = null;
	private MessageBox dialog = null;
	private String url = null;

	public ErrorScene(String msg) {
		super(1);
		message = msg;
	}
	
	public ErrorScene(String msg, String url) {
		super(1);
		this.message = msg;
		this.url = url;
	}

	public final void enter() {
		// Known error codes are mapped to readable messages; any other text is shown unchanged.
		if (message.equals("ex2"))
			message = "找不到指定地图。";
		else
		if (message.equals("ex1"))
			message = "场景数据装载失败。";
		else
		if (message.equals("SOCKET_TIMEOUT"))
			message = "网络连接超时,请重新登录。";
		else
		if (message.equals("SOCKET_ABNORMITY"))
			message = "网络连接中断,请重新登录。";
		else
		if (message.equals("PACKAGE_ILLEGIMATE"))
			message = "网络传输错误,请重新登录。";
		// Messages under 24 characters use layout1 and longer ones use layout2.
		if (message.length() < 24)
			dialog =
				new MessageBox(
					new Rect(
						0,
						0,
						canvas.getWidth(),
						canvas.getHeight()),
					true,
					true,
					Layouts.layout1);
		else
			dialog =
				new MessageBox(
					new Rect(
						0,
						0,
						canvas.getWidth(),
						canvas.getHeight()),
					true,
					true,
					Layouts.layout2);
		dialog.setText(message);
		dialog.menu = this;
		// Code 10 from the dialog reaches handleEvent, which leaves for the main screen.
		dialog.commandCode = 10;
		showWidget(dialog);
	}

	public final void paint(boolean[] input, Graphics g) {
		super.paint(input, g);
	}

	public final void onLeave() {
	}

	public final void handleEvent(Event event) {
		if (event.id == 10) {
			canvas.setScreen(new GameMainScreen());
			openUrl();
		}
	}

	public final void openUrl() {
		// Null or blank URLs are skipped, and any exception from platformRequest is ignored.
		if (url == null || url.trim().equals("")) return;
		try {
			canvas.midlet.platformRequest(url);
		} catch (Exception ex) {}
	}

	public final void onCommand(TextFlag command) {
	}

	public final boolean handleKeys(boolean[] input) {
		// Key 6 leaves the same way as the dialog command, clearing input before switching
		// screens.
		if (input[6])
		{
			exitRequested = true;
			canvas.clearKeys();
			canvas.setScreen(new GameMainScreen());
			openUrl();
			return true;
		}
		return false;
	}
}
