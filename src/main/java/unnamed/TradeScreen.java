/*
 * Runs a two-party trade in one of two modes picked by screenType: 700 builds the trade window,
 * with the player's offer panel, the peer's panel and a three-button bar, while 703 shows an
 * accept/reject prompt for an incoming request. The local offer is held in offerList as OfferEntry
 * rows, with any money row (value -100) kept at index 0. Each change is sent through sendMyOffer,
 * and the peer's side arrives through setPeerOffers and handleMessage. Keys and pointer presses
 * both act on a shared focusArea state that drives cursor placement and list scrolling. Cancelling
 * or finishing calls commitOffers, which puts the offered rows back into the bag before the lists
 * are cleared.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TradeScreen extends BaseScreen
{
	/**
	 * Mode selector: 700 means the trade window and 703 the incoming-request prompt. enter, paint,
	 * onKeys and onPointerPressed all branch on it.
	 */
	private int screenType;
	/**
	 * Wait dialog pushed while a request or a submission is outstanding. It is removed when the
	 * peer's offer or any server message arrives.
	 */
	private DialogScreen pendingDialog = null;
	/**
	 * Result or error box built in handleMessage. Its commandCode is set to 10 or 30, the same ids
	 * that handleEvent handles.
	 */
	private MessageBox alertDialog;
	private String peerName = ""; // 对方名字

	/**
	 * Index order is relied on by drawButtons, onSelect and the pointer hit tests: 0 adds, 1
	 * submits, 2 cancels.
	 */
	private final String[] buttonLabels = {"添加", "交易", "取消"}; // 按钮标签
	private ListCursor cursor = new ListCursor();
	/**
	 * When money is offered it sits at index 0 with value -100, and myMoney is then nonzero.
	 */
	public Vector offerList = null; // 己方
	/**
	 * Absolute index into offerList, not a screen row. The visible row is selectedIndex -
	 * listOffset, with listOffset being the first shown entry.
	 */
	private int selectedIndex = 0;
	private Vector peerOffers = null; // 对方
	private int peerSelectedIndex = 0;

	/**
	 * A nonzero value means peerOffers starts with a money row, so sendOffers sizes the peer id
	 * array one shorter.
	 */
	private int peerMoney = 0;

	private Font font = null;
	/**
	 * Number of entry rows a panel can show, set in enter.
	 */
	private int visibleRows;
	private int listOffset = 0;
	private int peerListOffset = 0;
	/**
	 * Amount parsed from the money row. Nonzero is the only marker that offerList[0] is money,
	 * both for sizing id arrays and for removeSelectedOffer.
	 */
	private int myMoney = 0;
	/**
	 * Grey used for unconfirmed list text and for the trade button when there is nothing to trade.
	 */
	private int dimColorR = 150, dimColorG = 150, dimColorB = 150;

	/**
	 * Set when the local side submits; it paints the own panel teal. Every change to either offer
	 * clears it together with peerConfirmed.
	 */
	private boolean submitted = false;
	private boolean peerConfirmed = false;
	/**
	 * paint draws the trade window only while this is true. A successful request reply or
	 * markReady sets it; alerts clear it.
	 */
	private boolean tradeReady = false;

	/**
	 * Horizontal pixel shift of the selected too-wide row. It is one value shared by both panels.
	 */
	private int textScrollOffset = 0;
	/**
	 * True when either list holds an entry. It enables the trade button.
	 */
	private boolean hasItems = false;

	/**
	 * Top-left corner of each button label: [i][0] is x and [i][1] is y.
	 */
	private int[][] buttonBounds = new int[3][2];
	private int focusedButton = 0;
	/**
	 * 0 is the buttons, 1 the own list, 2 the peer list, and 3 while the add screen is open. Moves
	 * from area 3 change nothing.
	 */
	private int focusArea = 0;

	private Rect buttonBar = null;
	private Rect myPanel = null;
	private Rect peerPanel = null;

	/**
	 * Only an initiator sends the trade request in enter.
	 */
	private boolean isInitiator = true; // 是否发起者

	/**
	 * Both of these are used only in mode 703.
	 */
	private MessageBox confirmDialog = null;
	private ListBox confirmMenu = null;

	/**
	 * Only stores the arguments; the layout and widgets are built in enter.
	 */
	public TradeScreen(String peerName, int screenType, boolean isInitiator)
	{
		super(screenType);
		this.screenType = screenType;
		this.peerName = peerName;
		this.isInitiator = isInitiator;
	}

	public final void enter()
	{
		if (screenType == 700)
		{
			font = Font.getDefaultFont();
			buttonBar = new Rect(0, GameConfig.screenHeight - 30, GameConfig.screenWidth, 30);
			myPanel = new Rect(0, 0, GameConfig.screenWidth / 2, GameConfig.screenHeight - 30);
			peerPanel = new Rect(GameConfig.screenWidth / 2, 0, GameConfig.screenWidth / 2, GameConfig.screenHeight - 30);

			// Rows are font height + 3 apart, 30 pixels go to margins, and one row is taken by the
			// name label. For example, a panel height of 290 with a 15-pixel font gives 260 / 18 =
			// 14, minus 1 = 13 rows.
			visibleRows = (myPanel.height - 30) / (font.getHeight() + 3) - 1;

			// 按钮位置
			buttonBounds[0][0] = Layouts.tradeButtonX[0];
			// All three labels share one baseline 5 pixels below the top of the bar.
			buttonBounds[0][1] = buttonBar.y + 5;
			buttonBounds[1][0] = Layouts.tradeButtonX[1];
			buttonBounds[1][1] = buttonBar.y + 5;
			buttonBounds[2][0] = Layouts.tradeButtonX[2];
			buttonBounds[2][1] = buttonBar.y + 5;

			// inventory is static, so every trade window that enters replaces the vector that
			// findItem searches.
			offerList = new Vector();
			peerOffers = new Vector();
			inventory = new Vector();

			// focusArea starts at 0, so the cursor goes beside button 0.
			updateCursor();

			// 如果是发起者，发送请求
			if (isInitiator)
			{
				// The request carries both names and the player's position. The wait dialog stays
				// up until a reply message arrives.
				getConnection().send(Messages.requestTrade(player().name, peerName, player().getPosition()[0], player().getPosition()[1]));
				pendingDialog = new DialogScreen("请求交易中,请稍候", "取消", this);
				canvas.push(pendingDialog);
			}
		}
		else if (screenType == 703)
		{
			try
			{
				// Drops every screen stacked above the ChatScreen's stack index except this one.
				// Any exception, for example from the cast, is swallowed and the prompt is still
				// shown.
				int baseId = ((ChatScreen)canvas.getObject(3)).stackIndex;
				// Walking from the top down keeps the indexes still to visit valid as screens are
				// removed.
				for (int i = canvas.screenCount() - 1; i >= baseId + 1; i--)
				{
					if (canvas.screenAt(i) != null && canvas.screenAt(i) != this) canvas.removeScreenAt(i, false);
				}
				System.gc();
				Thread.yield();
			}
			catch (Exception e)
			{
			}

			// 创建并显示确认对话框
			confirmDialog = new MessageBox(loadRect(Layouts.tradeRequestTextBox), true, true);
			// Item id 0 accepts and id 1 refuses; handleEvent case 20 reads this choice.
			confirmMenu = new ListBox(loadRect(Layouts.tradeRequestMenuBox), Layouts.tradeRequestMenuStyle, 20);
			confirmDialog.setText(new StringBuffer().append(peerName).append("希望与您交易,是否同意?").toString());
			confirmMenu.addItem(0, "同意");
			confirmMenu.addItem(1, "拒绝");
			addWidget(confirmDialog);
			showWidget(confirmMenu);
		}
	}

	/**
	 * Fills the rect black, or teal when filled is set (a confirmed side). It then draws three
	 * nested one-pixel frames, light gold, dark gold and brown, moving one pixel inward from the
	 * edge each time.
	 */
	private void drawBox(Graphics g, Rect r, boolean filled)
	{
		if (!filled)
		{
			g.setColor(0, 0, 0);
		}
		else
		{
			g.setColor(0, 113, 101);
		}
		g.fillRect(r.x, r.y, r.width, r.height);
		g.setColor(0xFF, 0xBE, 0x31);
		g.drawLine(r.x + 1, r.y + 1, r.x + r.width - 2, r.y + 1);
		g.drawLine(r.x + 1, r.y + r.height - 2, r.x + r.width - 2, r.y + r.height - 2);
		g.drawLine(r.x + 1, r.y + 1, r.x + 1, r.y + r.height - 2);
		g.drawLine(r.x + r.width - 2, r.y + 1, r.x + r.width - 2, r.y + r.height - 2);

		g.setColor(0xAD, 0x8E, 0);
		g.drawLine(r.x + 1, r.y + 2, r.x + r.width - 2, r.y + 2);
		g.drawLine(r.x + 1, r.y + r.height - 3, r.x + r.width - 2, r.y + r.height - 3);
		g.drawLine(r.x + 2, r.y + 1, r.x + 2, r.y + r.height - 2);
		g.drawLine(r.x + r.width - 3, r.y + 1, r.x + r.width - 3, r.y + r.height - 2);

		g.setColor(0x63, 0x30, 0x10);
		g.drawLine(r.x + 1, r.y + 3, r.x + r.width - 2, r.y + 3);
		g.drawLine(r.x + 1, r.y + r.height - 4, r.x + r.width - 2, r.y + r.height - 4);
		g.drawLine(r.x + 3, r.y + 1, r.x + 3, r.y + r.height - 2);
		g.drawLine(r.x + r.width - 4, r.y + 1, r.x + r.width - 4, r.y + r.height - 2);
	}

	/**
	 * Widgets such as alerts are drawn by super.paint even when the trade window itself is hidden.
	 */
	public final void paint(Graphics g)
	{
		if (screenType == 700 && tradeReady)
		{
			// 绘制界面背景
			drawBox(g, buttonBar, false);
			drawBox(g, myPanel, submitted);
			drawBox(g, peerPanel, peerConfirmed);
			// drawList leaves a clip set for wide rows, so the clip is cleared before the buttons
			// and labels are drawn.
			resetClip(g);

			drawButtons(g);
			drawLabels(g);
			drawList(myPanel, offerList, submitted, frameCounter, listOffset, g);
			drawList(peerPanel, peerOffers, peerConfirmed, frameCounter, peerListOffset, g);

			// busy is true while the add screen is open, and the cursor is hidden then.
			if (!busy)
			{
				cursor.paint(g);
			}
		}
		super.paint(g);
	}

	/**
	 * Highlights the focused button in yellow. The trade button turns grey without items, and this
	 * grey overrides the focus colour.
	 */
	private void drawButtons(Graphics g)
	{
		for (int i = 0; i < buttonLabels.length; i++)
		{
			if (i == focusedButton)
			{
				g.setColor(251, 236, 3);
			}
			else
			{
				g.setColor(255, 255, 255);
			}

			if (i == 1 && !hasItems)
			{
				g.setColor(dimColorR, dimColorG, dimColorB);
			}

			// Anchor 20 is Graphics.TOP | Graphics.LEFT, so buttonBounds holds top-left corners.
			g.drawString(buttonLabels[i], buttonBounds[i][0], buttonBounds[i][1], 20);
		}
	}

	/**
	 * Places the cursor 16 pixels left of its target. In the lists, the +1 skips the name label
	 * row. For example, selectedIndex 5, listOffset 3 and a 15-pixel font give y = 15 + 3 * 18 + 3
	 * = 72 in the own panel. Area 3 leaves the cursor where it was.
	 */
	private void updateCursor()
	{
		if (focusArea == 0)
		{
			cursor.setPosition(buttonBounds[focusedButton][0] - 16, buttonBounds[focusedButton][1] + 3);
		}
		else if (focusArea == 1)
		{ // 己方
			cursor.setPosition(myPanel.x + 15 - 16, myPanel.y + 15 + (selectedIndex - listOffset + 1) * (font.getHeight() + 3) + 3);
		}
		else if (focusArea == 2)
		{
			cursor.setPosition(peerPanel.x + 15 - 16, peerPanel.y + 15 + (peerSelectedIndex - peerListOffset + 1) * (font.getHeight() + 3) + 3);
		}
	}

	/**
	 * Because of the else-if chain, only one direction or select is handled per frame. Arrow keys
	 * are ignored while a MessageBox has focus.
	 */
	public final void onKeys(boolean[] keys, Graphics g)
	{
		super.onKeys(keys, g);
		if (screenType == 700)
		{
			if (keys[0] && !(focused instanceof MessageBox))
			{
				moveUp();
			}
			else if (keys[1] && !(focused instanceof MessageBox))
			{
				moveDown();
			}
			else if (keys[3] && !(focused instanceof MessageBox))
			{
				moveRight();
			}
			else if (keys[2] && !(focused instanceof MessageBox))
			{
				moveLeft();
			}
			else if (keys[4] || keys[5])
			{
				// While a wait dialog is the current scene, select acts as cancel: offered rows go
				// back to the bag and cancelTrade is sent.
				if (canvas.currentScene instanceof DialogScreen || focused instanceof MessageBox)
				{
					if (canvas.currentScene instanceof DialogScreen)
					{
						commitOffers();
						getConnection().send(Messages.cancelTrade());
					}
				}
				else
				{
					onSelect();
				}
			}
			if (keys[6] && canvas.currentScene instanceof DialogScreen && pendingDialog != null)
			{
				return;
			}
		}
	}

	/**
	 * On the bar it steps right and stops at button 2. From the own list it goes to the peer list
	 * if that has entries, otherwise to the bar. From the peer list it always returns to the bar.
	 */
	private void moveRight()
	{
		if (focusArea == 0)
		{
			if (focusedButton == 2) return;
			focusedButton++;
			updateCursor();
		}
		else if (focusArea == 1)
		{
			if (peerOffers != null && !peerOffers.isEmpty())
			{
				focusArea = 2;
				updateCursor();
			}
			else
			{
				focusArea = 0;
				updateCursor();
			}
		}
		else if (focusArea == 2)
		{
			focusArea = 0;
			updateCursor();
		}
		canvas.refresh();
	}

	/**
	 * Mirror of moveRight, stopping at button 0 and entering the own list only when it has
	 * entries.
	 */
	private void moveLeft()
	{
		if (focusArea == 0)
		{
			if (focusedButton == 0) return;
			focusedButton--;
			updateCursor();
		}
		else if (focusArea == 1)
		{
			focusArea = 0;
			updateCursor();
		}
		else if (focusArea == 2)
		{
			if (offerList != null && !offerList.isEmpty())
			{
				focusArea = 1;
				updateCursor();
			}
			else
			{
				focusArea = 0;
				updateCursor();
			}
			updateCursor();
		}
		canvas.refresh();
	}

	/**
	 * From the bar it enters the own list, or the peer list if the own list is empty, keeping the
	 * earlier selection. Inside a list it wraps from the top entry to the last one.
	 */
	private void moveUp()
	{
		if (focusArea == 0)
		{
			if (offerList != null && !offerList.isEmpty())
			{
				focusArea = 1;
				updateCursor();
			}
			else if (peerOffers != null && !peerOffers.isEmpty())
			{
				focusArea = 2;
				updateCursor();
			}
		}
		else if (focusArea == 1)
		{
			// 我的物品列表
			if (offerList.size() <= visibleRows)
			{
				// 不需要滚动: 直接调整selectedIndex
				if (selectedIndex > 0)
				{
					selectedIndex--;
				}
				else
				{
					selectedIndex = offerList.size() - 1;
				}
			}
			else
			{
				// 需要滚动
				if (selectedIndex == 0)
				{
					// Wrap to the end. For example, 20 entries with 13 rows give listOffset 7 and
					// selectedIndex 19, so the last entry shows on the bottom row.
					listOffset = offerList.size() - visibleRows;
					selectedIndex = offerList.size() - 1;
				}
				else if (selectedIndex - listOffset == 0)
				{
					// The selection is on the top visible row, so the window scrolls up one along
					// with it.
					selectedIndex--;
					listOffset--;
				}
				else
				{
					selectedIndex--;
				}
			}
			updateCursor();
		}
		else if (focusArea == 2)
		{
			// 对方物品列表
			if (peerOffers.size() <= visibleRows)
			{
				if (peerSelectedIndex > 0)
				{
					peerSelectedIndex--;
				}
				else
				{
					peerSelectedIndex = peerOffers.size() - 1;
				}
			}
			else
			{
				if (peerSelectedIndex == 0)
				{
					peerListOffset = peerOffers.size() - visibleRows;
					peerSelectedIndex = peerOffers.size() - 1;
				}
				else if (peerSelectedIndex - peerListOffset == 0)
				{
					peerSelectedIndex--;
					peerListOffset--;
				}
				else
				{
					peerSelectedIndex--;
				}
			}
			updateCursor();
		}
		canvas.refresh();
	}

	/**
	 * There is no list below the bar, so area 0 only refreshes. In a list the selection wraps from
	 * the last entry back to the first.
	 */
	private void moveDown()
	{
		if (focusArea == 1)
		{
			// 己方物品列表
			if (offerList.size() <= visibleRows)
			{
				// 不需要滚动
				if (selectedIndex < offerList.size() - 1)
				{
					selectedIndex++;
				}
				else
				{
					selectedIndex = 0;
				}
			}
			else
			{
				// 需要滚动
				if (selectedIndex == offerList.size() - 1)
				{
					// 回到列表顶部
					selectedIndex = 0;
					// With 13 rows, wrapping from entry 19 of 20 resets both the index and the
					// window to the top.
					listOffset = 0;
				}
				else if (selectedIndex - listOffset == visibleRows - 1)
				{
					// 需要滚动
					listOffset++;
					// The selection is on the bottom visible row (selectedIndex - listOffset ==
					// visibleRows - 1), so the window scrolls down one.
					selectedIndex++;
				}
				else
				{
					// 无需滚动
					selectedIndex++;
				}
			}
			updateCursor();
		}
		else if (focusArea == 2)
		{
			// 对方物品列表
			if (peerOffers.size() <= visibleRows)
			{
				if (peerSelectedIndex < peerOffers.size() - 1)
				{
					peerSelectedIndex++;
				}
				else
				{
					peerSelectedIndex = 0;
				}
			}
			else
			{
				if (peerSelectedIndex == peerOffers.size() - 1)
				{
					peerSelectedIndex = 0;
					peerListOffset = 0;
				}
				else if (peerSelectedIndex - peerListOffset == visibleRows - 1)
				{
					peerListOffset++;
					peerSelectedIndex++;
				}
				else
				{
					peerSelectedIndex++;
				}
			}
			updateCursor();
		}
		canvas.refresh();
	}

	private void drawLabels(Graphics g)
	{
		g.setColor(255, 255, 255);

		// 绘制标签
		g.drawString(new StringBuffer().append(player().name).append(":").toString(), myPanel.x + 15, myPanel.y + 15, 20);
		g.drawString(new StringBuffer().append(peerName).append(":").toString(), peerPanel.x + 15, peerPanel.y + 15, 20);
	}

	/**
	 * Skips the first scrollOffset entries by counting down its local copy. i numbers the shown
	 * rows from 1, because row 0 holds the label. Entries past visibleRows are walked but not
	 * drawn. cursorAnim is the frame counter that paces horizontal scrolling.
	 */
	private void drawList(Rect r, Vector offers, boolean confirmed, long cursorAnim, int scrollOffset, Graphics g)
	{
		int i = 0;

		int selIndex = 0;

		int panelArea = 0;

		if (confirmed)
		{
			g.setColor(255, 255, 255); // 已确认-白色
		}
		else
		{
			g.setColor(dimColorR, dimColorG, dimColorB); // 未确认-灰色
		}

		// Panels are told apart by reference, which gives the selection index and the focusArea
		// value used for scrolling.
		if (r == myPanel)
		{
			selIndex = selectedIndex;
			panelArea = 1;
		}
		else if (r == peerPanel)
		{
			selIndex = peerSelectedIndex;
			panelArea = 2;
		}

		if (offers != null)
		{
			Enumeration itemList = offers.elements();
			// An arrow is drawn only when entries are hidden above or below the window.
			if (scrollOffset != 0)
			{
				g.drawImage(UiImages.arrowUp, r.x + r.width / 2 - UiImages.arrowUp.getWidth() / 2, r.y + 5, 20);
			}
			if (scrollOffset + visibleRows < offers.size())
			{
				g.drawImage(UiImages.arrowDown, r.x + r.width / 2 - UiImages.arrowDown.getWidth() / 2, r.y + r.height - UiImages.arrowDown.getHeight() - 5, 20);
			}
			while (itemList.hasMoreElements())
			{
				OfferEntry item = (OfferEntry) itemList.nextElement();
				if (scrollOffset != 0)
				{
					scrollOffset--;
					continue;
				}
				i++;

				// Clears the clip that the previous wide row may have set.
				resetClip(g);
				int strWidth = 0;
				if (i - 1 < visibleRows)
				{
					if (item.value == -100)
					{
						strWidth = g.getFont().stringWidth(new StringBuffer().append(item.text).append("两").toString());
					}
					else
					{
						strWidth = g.getFont().stringWidth(item.text);
					}
					if (strWidth <= r.width - 30)
					{
						g.drawString(item.text, r.x + 15, r.y + 15 + i * (g.getFont().getHeight() + 3), 20);
					}
					else
					{
						// 过长的选中项横向滚动显示
						if (selIndex == i - 1 + (panelArea == 1 ? listOffset : peerListOffset))
						{
							g.setClip(r.x + 15, r.y + 15 + i * (g.getFont().getHeight() + 3), r.width - 30, g.getFont().getHeight());
							g.drawString(item.text, r.x + 15 - textScrollOffset, r.y + 15 + i * (g.getFont().getHeight() + 3), 20);
							// Advances 1 pixel every third frame, and only while this panel has
							// focus.
							if (cursorAnim % 3 == 0 && focusArea == panelArea)
							{
								textScrollOffset++;
							}
							// Wraps once the hidden overflow is passed. With a text width of 150
							// and a panel width of 120, 90 pixels show, so the drawn offsets run
							// from 0 to 60.
							if (textScrollOffset > strWidth - r.width + 30)
							{
								textScrollOffset = 0;
							}
						}
						else
						{
							g.setClip(r.x + 15, r.y + 15 + i * (g.getFont().getHeight() + 3), r.width - 30, g.getFont().getHeight());
							g.drawString(item.text, r.x + 15, r.y + 15 + i * (g.getFont().getHeight() + 3), 20);
						}
					}
				}
			}
		}
	}

	/**
	 * Adds one row to the local offer. Money (id -100) replaces the existing money row, or is
	 * inserted first if there is none. Other ids are appended.
	 */
	public final void addOffer(String name, int id)
	{
		OfferEntry entry = new OfferEntry();
		entry.text = name;
		entry.value = id;

		// id为-100表示银两, 总放在列表首位
		if (id == -100)
		{
			if (myMoney != 0)
			{
				offerList.removeElementAt(0);
				offerList.insertElementAt(entry, 0);
			}
			else
			{
				offerList.insertElementAt(entry, 0);
			}
			// The text must be digits followed by one unit character; "500两" gives 500. Any other
			// form makes parseInt throw.
			myMoney = Integer.parseInt(entry.text.substring(0, entry.text.length() - 1));
			// A zero amount leaves no money row, and myMoney is already 0 from the parse.
			if (((OfferEntry)offerList.elementAt(0)).text.equals("0两"))
			{
				offerList.removeElementAt(0);
			}
		}
		else
		{
			offerList.addElement(entry);
		}

		reset();

		// Any change is resent at once and voids both sides' confirmations.
		sendMyOffer();
		// 取消双方确认
		submitted = false;
		peerConfirmed = false;
		if (peerOffers.isEmpty() && offerList.isEmpty())
		{
			hasItems = false;
		}
		else
		{
			hasItems = true;
		}
	}

	/**
	 * Ends the add-screen state and returns focus to the bar.
	 */
	public final void reset()
	{
		tradeDialog = null;
		busy = false;
		focusArea = 0;
	}

	/**
	 * Sends item ids, skipping the money row; the amount travels separately. For example, [500两,
	 * id 12, id 7] sends updateOffer(500, {12, 7}). An empty list sends a null array.
	 */
	private void sendMyOffer()
	{
		if (offerList != null && !offerList.isEmpty())
		{
			int[] offers = null;
			int i = 0;
			if (myMoney == 0)
			{
				offers = new int[offerList.size()];
			}
			else
			{
				// A nonzero myMoney means one row is money, so the array is one shorter.
				offers = new int[offerList.size() - 1];
			}
			Enumeration itemList = offerList.elements();
			while (itemList.hasMoreElements())
			{
				OfferEntry item = (OfferEntry) itemList.nextElement();
				if (item.value == -100) continue;
				offers[i] = item.value;
				i++;
			}
			getConnection().send(Messages.updateOffer(myMoney, offers));
		}
		else
		{
			getConnection().send(Messages.updateOffer(myMoney, null));
		}
	}

	/**
	 * Submits both sides at once. A side with no entries is sent as a null id array. Money rows
	 * are skipped in the same way as in sendMyOffer.
	 */
	private void sendOffers()
	{
		int[] myGoods = null;
		int[] peerGoods = null;
		if (offerList != null && !offerList.isEmpty())
		{
			int i = 0;
			if (myMoney == 0)
			{
				myGoods = new int[offerList.size()];
			}
			else
			{
				myGoods = new int[offerList.size() - 1];
			}
			Enumeration itemList = offerList.elements();
			while (itemList.hasMoreElements())
			{
				OfferEntry item = (OfferEntry) itemList.nextElement();
				if (item.value == -100) continue;
				myGoods[i] = item.value;
				i++;
			}
		}
		if (peerOffers != null && !peerOffers.isEmpty())
		{
			int i = 0;
			if (peerMoney == 0)
			{
				peerGoods = new int[peerOffers.size()];
			}
			else
			{
				peerGoods = new int[peerOffers.size() - 1];
			}
			Enumeration itemList = peerOffers.elements();
			while (itemList.hasMoreElements())
			{
				OfferEntry item = (OfferEntry) itemList.nextElement();
				if (item.value == -100) continue;
				peerGoods[i] = item.value;
				i++;
			}
		}
		getConnection().send(Messages.submitTrade(myMoney, peerMoney, myGoods, peerGoods));
	}

	/**
	 * Runs the focused button, or removes the selected own entry. Selecting in the peer list only
	 * refreshes.
	 */
	private void onSelect()
	{
		if (focusArea == 0)
		{ // 按钮
			if (focusedButton == 0)
			{ // 添加
				tradeDialog = new AddOfferScreen(this);
				canvas.push(tradeDialog);
				busy = true;
				focusArea = 3;
			}
			else if (focusedButton == 1)
			{ // 交易
				// Submitting needs an entry on at least one side. The wait dialog covers the
				// screen until the server answers.
				if (hasItems)
				{
					pendingDialog = new DialogScreen("提交交易中,请稍候", "取消", this);
					canvas.push(pendingDialog);
					sendOffers();
					submitted = true;
				}
			}
			else if (focusedButton == 2)
			{ // 取消
				canvas.removeScreen(this, true);
				busy = false;
				commitOffers();
				getConnection().send(Messages.cancelTrade());
			}
		}
		else if (focusArea == 1)
		{ // 列表
			// After a removal, focus returns to the bar and the changed offer is resent with both
			// confirmations cleared.
			removeSelectedOffer();
			focusArea = 0;
			selectedIndex = 0;
			updateCursor();
			sendMyOffer();
			if (peerOffers.isEmpty() && offerList.isEmpty())
			{
				hasItems = false;
			}
			else
			{
				hasItems = true;
			}
			peerConfirmed = false;
			submitted = false;
		}
		canvas.refresh();
	}

	/**
	 * Returns every offered row to the bag. A money row only zeroes myMoney. An item row adds a
	 * count-1 copy of the bag entry if the bag still has that id; otherwise the object from
	 * inventory itself is added. If the id is in neither, findItem returns null and setting count
	 * throws. changeCount grows by one per row.
	 */
	private void commitOffers()
	{
		if (offerList != null)
		{
			Enumeration itemList = offerList.elements();
			player().refresh();
			while (itemList.hasMoreElements())
			{
				OfferEntry item = (OfferEntry) itemList.nextElement();

				// 还钱
				if (item.value == -100)
				{
					myMoney = 0;
				}
				else
				{
					//还东西
					SaveState bagItem;
					if (player().indexOfItem(item.value) != -1)
					{
						bagItem = player().copyItemById(item.value);
						bagItem.count = 1;
						player().addItem(bagItem);
					}
					else
					{
						bagItem = findItem(item.value);
						bagItem.count = 1;
						player().addItem(bagItem);
					}
					player().refresh();
				}
				changeCount++;
			}

			// Both vectors end empty, so a second call returns nothing more.
			offerList.removeAllElements();
			inventory.removeAllElements();
		}
	}

	/**
	 * Finds the row at selectedIndex by counting and returns it the same way commitOffers does.
	 * Index 0 with a nonzero myMoney is the money row, which only clears the amount. Afterwards
	 * the selection and scroll go back to the top.
	 */
	private void removeSelectedOffer()
	{
		if (offerList != null)
		{
			int i = 0;
			Enumeration itemList = offerList.elements();
			player().refresh();
			while (itemList.hasMoreElements())
			{
				OfferEntry item = (OfferEntry) itemList.nextElement();
				if (i == selectedIndex)
				{
					//移除
					if (selectedIndex == 0 && myMoney != 0)
					{
						myMoney = 0;
					}
					else
					{
						SaveState bagItem;
						if (player().indexOfItem(item.value) != -1)
						{
							bagItem = player().copyItemById(item.value);

							bagItem.count = 1;
							player().addItem(bagItem);
						}
						else
						{
							bagItem = findItem(item.value);
							bagItem.count = 1;
							player().addItem(bagItem);
						}
						player().refresh();
					}
					offerList.removeElement(item);
				}
				i++;
			}
		}
		selectedIndex = 0;
		listOffset = 0;
	}

	/**
	 * Linear search of the static inventory by type. Returns null when no entry matches.
	 */
	private SaveState findItem(int itemid)
	{
		Enumeration itemList = inventory.elements();
		while (itemList.hasMoreElements())
		{
			SaveState item = (SaveState) itemList.nextElement();
			if (item.type == itemid) return item;
		}
		return null;
	}

	public final void handleEvent(Event event)
	{
		int eid = event.id;
		switch (eid)
		{
			// Used by alerts with commandCode 10: offered rows are returned and the screen is
			// closed.
			case 10:
				commitOffers();
				canvas.removeScreen(this, true);
				busy = false;
				break;
			case 20: //对方请求交易
				if (confirmMenu.getSelectedId() == 0)
				{
					//设置状态
					TradeScreen tradeScreen = new TradeScreen(peerName, 700, false);
					// The prompt acts on the key going down: the trade window, which reads the keys
					// held each frame, must not take the key still held as its own confirm.
					canvas.clearKeys();
					canvas.push(tradeScreen);
					canvas.removeScreen(this, true);

					// Reply 1 accepts and 0 refuses; both carry the player's position.
					getConnection().send(Messages.replyTrade(1, player().getPosition()[0], player().getPosition()[1]));
					tradeScreen.markReady();
				}
				else if (confirmMenu.getSelectedId() == 1)
				{
					//拒绝
					canvas.removeScreen(this, true);
					getConnection().send(Messages.replyTrade(0, player().getPosition()[0], player().getPosition()[1]));
					canvas.refresh();
				}
				break;
			case 30: //拒绝交易,或alert
				canvas.removeScreen(this, true);
				break;
			// Cancels and returns the rows but leaves the screen open.
			case -100:
				commitOffers();
				getConnection().send(Messages.cancelTrade());
				break;
		}
	}

	/**
	 * Only sets the flag, and the peer panel turns teal on the next paint. Any later offer change
	 * clears it.
	 */
	public final void setPeerConfirmed()
	{
		peerConfirmed = true;
	}

	/**
	 * Rebuilds the peer list from scratch: a money row first when peerGold is nonzero, then items
	 * paired with ids by index. For example, 300, {"剑"}, {5} gives ["300两" with -100, "剑" with 5].
	 * ids must be at least as long as items.
	 */
	public final void setPeerOffers(int peerGold, String[] items, int[] ids)
	{
		if (canvas.currentScene instanceof DialogScreen && pendingDialog != null)
		{
			canvas.removeScreen(pendingDialog, true);
		}
		peerMoney = peerGold;
		peerOffers.removeAllElements();
		if (peerMoney != 0)
		{
			OfferEntry entry = new OfferEntry();
			entry.text = new StringBuffer().append(peerMoney).append("两").toString();
			entry.value = -100;
			peerOffers.addElement(entry);
		}
		if (items != null)
		{
			for (int i = 0; i < items.length; i++)
			{
				OfferEntry item = new OfferEntry();
				item.text = items[i];
				item.value = ids[i];
				peerOffers.addElement(item);
			}
		}
		peerConfirmed = false;
		submitted = false;
		if (peerOffers.isEmpty() && offerList.isEmpty())
		{
			hasItems = false;
		}
		else
		{
			hasItems = true;
		}
	}

	public final void onLeave()
	{
		// exitRequested is inherited. When it is set, leaving the screen cancels the trade and
		// returns the offered rows.
		if (exitRequested)
		{
			//回应交易拒绝
			getConnection().send(Messages.cancelTrade());
			commitOffers();
		}
	}

	public final void markReady()
	{
		tradeReady = true;
	}

	/**
	 * text is the shown label. value is the item id, or -100 for a money row.
	 */
	private static final class OfferEntry
	{
		public String text = "";
		public int value = 0;
	}

	/**
	 * Static and shared by every instance. enter replaces it, commitOffers empties it, and
	 * findItem searches it.
	 */
	public static Vector inventory = null;
	/**
	 * Add screen while it is open; busy stays true for that time.
	 */
	private AddOfferScreen tradeDialog = null;
	private boolean busy = false;
	/** Entries returned to the bag by commitOffers over the screen's life. */
	private int changeCount = 0;

	/**
	 * Field 1 holds the message id, and any message first closes the wait dialog. Field 177 is the
	 * result code and 178 the error text.
	 */
	public final void handleMessage(PropertyTable pb)
	{
		int result;
		int msgId = pb.getInt(1);
		if (pendingDialog != null)
		{
			canvas.removeScreen(pendingDialog, true);
		}
		switch (msgId)
		{
			case 4001: //交易请求回应
				result = pb.getInt(177);
				if (result == 1)
				{
					tradeReady = true;
				}
				else
				{
					String errorMsg = pb.getString(178);
					alertDialog = new MessageBox(loadRect(160, 180), true, true, null);
					// Code 10 makes the dismissal go through the handleEvent case that returns
					// rows and closes the screen.
					alertDialog.commandCode = 10;
					alertDialog.setText(errorMsg);
					showWidget(alertDialog);
					tradeReady = false;
				}
				break;
			case 4005: //交易回应
				result = pb.getInt(177);
				if (result == 0)
				{
					String errorMsg = pb.getString(178);
					alertDialog = new MessageBox(loadRect(160, 180), true, true, null);
					// Code 30 closes the screen without returning rows.
					alertDialog.commandCode = 30;
					alertDialog.setText(errorMsg);
					showWidget(alertDialog);
					tradeReady = false;
				}
				else
				{
					// 更新银两
					int gold = pb.getInt(9);
					player().setGold(gold);
					// Rows go back to the bag first; the server's count changes and item records
					// are then applied on top of them.
					commitOffers();
					String msg = pb.getString(181);
					byte[][] items = pb.getByteArrays(95);
					int[] changedItemIds = pb.getIntArray(183);
					int[] changes = pb.getIntArray(184);
					if (changedItemIds != null)
					{
						for (int i = 0; i < changedItemIds.length; i++)
						{
							// Values above 0x80 are read as signed bytes: 255 becomes -1 and 200
							// becomes -56. changes must be as long as changedItemIds.
							if (changes[i] > 0x80)
							{
								changes[i] = changes[i] - 256;
							}
							SaveState item;
							if (player().findItemById(changedItemIds[i]) != null)
							{
								item = player().findItemById(changedItemIds[i]);
								item.count = item.count + changes[i];
							}
						}
					}
					//更新物品
					if (items != null)
					{
						for (int i = 0; i < items.length; i++)
						{
							// Each full record either adds a new bag entry or overwrites the count
							// of an existing one.
							SaveState inbagitem = RenderUtil.parseCard(items[i]);
							if (player().findItemById(inbagitem.type) == null)
							{
								player().addItem(inbagitem);
							}
							else
							{
								player().findItemById(inbagitem.type).count = inbagitem.count;
							}
						}
					}
					player().refresh();
					alertDialog = new MessageBox(loadRect(160, 180), true, true, null);
					alertDialog.commandCode = 10;
					alertDialog.setText(msg);
					showWidget(alertDialog);

					tradeReady = false;
				}
				break;
			// 特殊错误处理
			case 4008: //准备交易回应取消
				alertDialog = new MessageBox(loadRect(160, 180), true, true, null);
				String errorMsg = pb.getString(178);
				alertDialog.commandCode = 10;
				alertDialog.setText(errorMsg);
				showWidget(alertDialog);
				tradeReady = false;
				break;
		}
	}

	/**
	 * The x range excludes the right edge, while the y range includes the bottom edge.
	 */
	private boolean inRect(int x, int y, int rx, int ry, int rw, int rh)
	{
		if ((x >= rx && x < rx + rw) && (y >= ry && y <= ry + rh))
		{
			return true;
		}
		return false;
	}

	public final void onPointerPressed(int x, int y)
	{
		if (screenType == 703)
		{
			super.onPointerPressed(x, y);
			return;
		}
		if (screenType == 700)
		{
			// A visible alert takes every press until it is dismissed.
			if (alertDialog != null && focused == alertDialog && alertDialog.visible)
			{
				super.onPointerPressed(x, y);
				return;
			}
			if (inRect(x, y, buttonBar.x, buttonBar.y, buttonBar.width, buttonBar.height))
			{
				focusArea = 0;
				// The hit boxes are the label texts: top-left from buttonBounds, the text's width
				// and the font's height.
				if (inRect(x, y, buttonBounds[0][0], buttonBounds[0][1], font.stringWidth(buttonLabels[0]), font.getHeight()))
				{
					tradeDialog = new AddOfferScreen(this);
					canvas.push(tradeDialog);
					busy = true;
					focusArea = 3;
				}
				else if (inRect(x, y, buttonBounds[1][0], buttonBounds[1][1], font.stringWidth(buttonLabels[1]), font.getHeight()))
				{
					if (!hasItems) return;
					pendingDialog = new DialogScreen("提交交易中,请稍候", "取消", this);
					canvas.push(pendingDialog);
					sendOffers();
					submitted = true;
				}
				else if (inRect(x, y, buttonBounds[2][0], buttonBounds[2][1], font.stringWidth(buttonLabels[2]), font.getHeight()))
				{
					canvas.removeScreen(this, true);
					busy = false;
					commitOffers();
					getConnection().send(Messages.cancelTrade());
				}
			}
			else if (inRect(x, y, myPanel.x, myPanel.y, myPanel.width, myPanel.height))
			{
				if (offerList == null || offerList.isEmpty()) return;
				focusArea = 1;
				selectedIndex = 0;
				for (int i = 0; i < visibleRows; i++)
				{
					// Row i spans the same y as drawList and updateCursor use. A tap on a row past
					// the last entry, or on no row, selects entry 0.
					if (inRect(x, y, myPanel.x, myPanel.y + 15 + (i + 1) * (font.getHeight() + 3), myPanel.width, font.getHeight()))
					{
						selectedIndex = 0 + i + listOffset;
						if (selectedIndex >= offerList.size())
						{
							selectedIndex = 0;
						}
						break;
					}
				}
				if (listOffset != 0 && inRect(x, y, myPanel.x + myPanel.width / 2 - UiImages.arrowUp.getWidth() / 2, myPanel.y + 5, UiImages.arrowUp.getWidth(), UiImages.arrowUp.getHeight()))
				{
					// Placing the selection on the top visible row makes moveUp scroll by one. For
					// example, listOffset 4 becomes 3, with selectedIndex 3.
					selectedIndex = listOffset;
					moveUp();
				}
				if ((listOffset + visibleRows < offerList.size()) && inRect(x, y, myPanel.x + myPanel.width / 2 - UiImages.arrowDown.getWidth() / 2, (myPanel.y + myPanel.height - UiImages.arrowDown.getHeight() - 5), UiImages.arrowDown.getWidth(), UiImages.arrowDown.getHeight()))
				{
					// Placing the selection on the bottom visible row makes moveDown scroll by
					// one. The guard ensures this is never the last entry, so the list never wraps
					// here.
					selectedIndex = listOffset + visibleRows - 1;
					moveDown();
				}
				updateCursor();
			}
			else if (inRect(x, y, peerPanel.x, peerPanel.y, peerPanel.width, peerPanel.height))
			{
				if (peerOffers == null || peerOffers.isEmpty()) return;
				focusArea = 2;
				peerSelectedIndex = 0;
				for (int i = 0; i < visibleRows; i++)
				{
					if (inRect(x, y, peerPanel.x, peerPanel.y + 15 + (i + 1) * (font.getHeight() + 3), peerPanel.width, font.getHeight()))
					{
						peerSelectedIndex = 0 + i + peerListOffset;
						if (peerSelectedIndex >= peerOffers.size())
						{
							peerSelectedIndex = 0;
						}
						break;
					}
				}
				if (peerListOffset != 0 && inRect(x, y, peerPanel.x + peerPanel.width / 2 - UiImages.arrowUp.getWidth() / 2, peerPanel.y + 5, UiImages.arrowUp.getWidth(), UiImages.arrowUp.getHeight()))
				{
					// Same arrow handling as the own panel, applied to the peer list's offset and
					// selection.
					peerSelectedIndex = peerListOffset;
					moveUp();
				}
				if ((peerListOffset + visibleRows < peerOffers.size()) && inRect(x, y, peerPanel.x + peerPanel.width / 2 - UiImages.arrowDown.getWidth() / 2, (peerPanel.y + peerPanel.height - UiImages.arrowDown.getHeight() - 5), UiImages.arrowDown.getWidth(), UiImages.arrowDown.getHeight()))
				{
					peerSelectedIndex = peerListOffset + visibleRows - 1;
					moveDown();
				}
				updateCursor();
			}
		}
	}
}
