package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A friend's card (screen 801), opened from the friend menu after 查看. It asks the server for
 * the card and waits; the reply 4505 carries the card text in field 193, shown under a bar with
 * the friend's name. Confirming the text or the back key closes it, and the friend menu it hid
 * is shown again.
 */
public final class FriendCardScreen extends BaseScreen
{
	private String name;
	private Rect titleBar = null;
	private MessageBox cardBox = null;
	private DialogScreen waitDialog = null;

	public FriendCardScreen(int screenId, String name)
	{
		super(screenId);
		this.name = name;
	}

	public final void enter()
	{
		titleBar = loadRect(Layouts.friendCardTitle);
		getConnection().send(Messages.requestFriendCard(name));
		waitDialog = new DialogScreen("提交中,请等待", "取消", this);
		canvas.push(waitDialog);
	}

	public final void handleMessage(PropertyTable packet)
	{
		if (packet.getInt(1) != 4505) return;
		canvas.removeScreen(waitDialog, true);
		cardBox = new MessageBox(loadRect(Layouts.friendCardBox), true, true);
		cardBox.commandCode = 10;
		cardBox.setText(packet.getString(193));
		showWidget(cardBox);
	}

	/** 10 is the card confirmed; -100 the wait cancelled. */
	public final void handleEvent(Event event)
	{
		if (event.id == 10 || event.id == -100)
		{
			canvas.removeScreen(this, true);
		}
	}

	public final void paint(Graphics g)
	{
		if (cardBox != null)
		{
			RenderUtil.drawBox(g, titleBar);
			g.setColor(255, 255, 255);
			g.drawString(name + "的名片", titleBar.x + titleBar.width / 2, titleBar.y + 10, Graphics.HCENTER | Graphics.TOP);
		}
		super.paint(g);
	}

	public final void onLeave()
	{
		FriendScreen menu = (FriendScreen) canvas.getObject(800);
		if (menu != null)
		{
			menu.visible = true;
		}
	}
}
