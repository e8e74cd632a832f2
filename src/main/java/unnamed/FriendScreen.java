/*
 * Runs three kinds of screen, chosen by the id passed to the constructor. Id 200 is the player's
 * own card: three tabs (attributes, position, inventory) picked with keys or by tapping a tab
 * title. Id 800 is the friend menu: friend list, per-friend actions, a card settings Form and the
 * chat log. Id 802 is a card exchange: it either sends the player's own request (tradeRequest) or
 * answers an incoming one from name. enter builds the widgets. ListBoxes created with codes 20,
 * 30, 50, 70 and 110 are handled in handleEvent under ids one higher, and message boxes under
 * their own commandCode. Server requests push waitDialog, which handleMessage removes before it
 * reads the reply code.
 */
package unnamed;

import game.program.SanJie;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class FriendScreen extends BaseScreen implements CommandListener
{
	private MessageBox infoBox = null;

	private MessageBox messageBox = null;

	private MessageBox replyBox = null;

	private MessageBox requestBox = null;

	private Rect dialogArea = null;

	private Rect cardFrame = null;

	private Rect menuArea = null;

	private MessageBox removeConfirmBox = null;

	private ListBox friendList = null;

	private ListBox friendNamesBox = null;

	private ListBox friendActions = null;

	private ListBox requestChoice = null;

	private ListBox removeChoice = null;

	private Rect listArea = null;

	/**
	 * Index 0 to 2 into columnTitles, columnOffsets and cardTexts.
	 */
	private int selectedCard;
	private String[] columnTitles;
	private ListCursor cursor = null;

	private int[] columnOffsets;

	private boolean needsRefresh;

	private Vector inventoryItems = null;

	/**
	 * Sum of the count of every SaveState in the player's items; shown on the inventory tab.
	 */
	private int totalCount;

	private  int screenId;

	/**
	 * Friend chosen in friendNamesBox; later actions and the removal prompt act on this name.
	 */
	private String currentName = "";

	/**
	 * Other player in a card exchange (screen 802).
	 */
	private String name = "";

	/**
	 * Names in the same order and with the same indices as the items of friendNamesBox; rebuilt
	 * after a removal.
	 */
	private Vector friendNames = null;

	private String[] choiceLabels = null;

	private String messageText = "";

	/**
	 * 1 means phone hidden; set from choice index 0 ("是").
	 */
	private int secretFlag = 0;

	/**
	 * True while the player's own exchange request is pending; handleMessage clears it on reply
	 * 4515, and onLeave otherwise sends a refusal.
	 */
	private boolean tradeRequest = false;

	private Form settingsForm;

	private TextField messageField = null;

	private ChoiceGroup secretChoice = null;

	private Command backCommand;

	private Command okCommand;

	private DialogScreen waitDialog = null;

	/** False while FriendCardScreen is over the friend menu. */
	public boolean visible = true;

	private String[] cardTexts;

	/**
	 * Indexed by type * 2 + variant, so with six entries only type 0 to 2 and variant 0 to 1 fit.
	 */
	private final String[] roleNames = new String[]
	{"紫霞","至尊宝","小龙女","二郎神","铁扇公主","牛魔王"};

	public FriendScreen(int aScreenId)
	{
		super(aScreenId);
		this.screenId = aScreenId;
	}

	public FriendScreen(String aName, int aScreenId, boolean request)
	{
		super(aScreenId);
		this.screenId = aScreenId;
		this.tradeRequest = request;
		this.name = aName;
	}

	public final void enter()
	{
	  switch (screenId) 
	  {
	  case 200:
		  totalCount = 0;
		  selectedCard = 0;
		  needsRefresh = false;
		  inventoryItems = new Vector();
		  inventoryItems = player().items;
		  // Adds up card counts. Example: items with counts 3 and 2 give totalCount 5.
		  for (int idx = 0; idx<inventoryItems.size();idx++){
			  totalCount += ((SaveState) inventoryItems.elementAt(idx)).count;
		  }
		  columnTitles = new String[3];
		  columnOffsets = new int[3];
		  columnTitles[0] = "属性";
		  columnTitles[1] = "位置";
		  columnTitles[2] = "行囊";
		  columnOffsets[0] = Layouts.cardTabOffsets[0];
		  columnOffsets[1] = Layouts.cardTabOffsets[1];
		  columnOffsets[2] = Layouts.cardTabOffsets[2];
		  cursor = new ListCursor();
		  cardTexts = new String[3];
		  String padLeft = "";
		  String padRight = "";
		  int padA = 8 - new StringBuffer().append("力量: ").append(player().getStrength())
				.toString().length();
		  int padB = 8 - new StringBuffer().append("防御: ").append(player().getDefense())
				.toString().length();
		  for (int idx = 0; idx < padA; idx++)
		  {
			  padLeft = new StringBuffer().append(padLeft).append(" ").toString();
		  }
		  for (int idx = 0; idx < padB; idx++)
		   {
			  padRight = new StringBuffer().append(padRight).append(" ").toString();
		  }
		  if (padA > padB)
		   {
			  for (int idx = 0; idx < padA - padB; idx++)
			  {
				  padLeft = new StringBuffer().append(padLeft).append(" ").toString();
			  }
		  }
		  else if (padA < padB)
		  {
			  for (int idx = 0; idx < padB - padA; idx++)
			  {
				  padRight = new StringBuffer().append(padRight).append(" ").toString();
			  }
		  }
		  // Attributes tab. Title and guild fall back to "无" when null; PK shows 开 or 关 from
		  // canAttack.
		  cardTexts[0] = 
			  new StringBuffer().append(player().name).append("   ").append(player().getLevel())
						.append("级\n")
							.append("角色: ")
									.append(roleNames[player().type * 2 + player().variant]).append("\n")
											.append("称号: ")
													.append(player().title != null ? player().title : "无")
															.append("\n")
																	.append("帮派: ")
																			.append(player().guild != null ? player().guild
																							: "无").append("\n")
																											.append("经验: ")
																													.append(player().getExp())
																															.append("/")
																																	.append(player()
																																					.getExpLimit())
																																					.append("\n")
																																					.append("气血: ")
																																					.append(player()
																																									.getHp())
																																									.append("/")
																																									.append(player()
																																													.getMaxHp())
																																													.append("\n")
																																													.append("念力: ")
																																													.append(player()
																																																	.getMp())
																																																	.append("/")
																																																	.append(player()
																																																					.getMaxMp())
																																																					.append("\n")
																																																					.append("力量: ")
																																																					.append(player()
																																																									.getStrength())
																																																									.append("\n")
																																																									.append("智力: ")
																																																									.append(player()
																																																													.getIntelligence())
																																																													.append("\n")
																																																													.append("防御: ")
																																																													.append(player()
																																																																	.getDefense())
																																																																	.append("\n")
																																																																	.append("罪恶: ")
																																																																	.append(player()
																																																																					.getCrime())
																																																																					.append("\n")
																																																																					.append("战绩: ")
																																																																					.append(player()
																																																																									.wins)
																																																																									.append("胜")
																																																																									.append(player()
																																																																													.losses)
																																																																													.append("败\n")
																																																																													.append("PK设置: ")
																																																																													.append(player()
																																																																																	.canAttack ? "开"
																																																																																					: "关")
																																																																																					.toString();
		  // Position tab: race, map title and the x,y position.
		  cardTexts[1] = 
			  new StringBuffer().append(player().name).append("   ")
						.append(UiImages.raceNames[player().type]).append("   ")
								.append(player().getLevel()).append("级\n")
								.append("所在:")
										.append(getMapData().title).append("\n")
												.append("位置: ")
														.append("(").append(player().getPosition()[0]).append(",")
														.append(player().getPosition()[1]).append(")")
														.toString();
		  // Inventory tab: gold, distinct card kinds and totalCount.
		  cardTexts[2] = new StringBuffer().append(player().name).append("   ")
					.append(UiImages.raceNames[player().type]).append("   ")
							.append(player().getLevel()).append("级\n")
							.append("银子").append(player().getGold()).append("两\n")
							.append("携带卡片").append(player().countDistinctItems())
									.append("种,共").append(totalCount).append("张")
									.toString();
		  cardFrame = loadRect(Layouts.cardTabBar);
		  infoBox = new MessageBox(loadRect(Layouts.cardInfoBox), true, true,
				null);
		  // Opens on tab 0. Code 10 makes handleEvent close the screen.
		  infoBox.setText(cardTexts[0]);
		  infoBox.commandCode = 10;
		  showWidget(infoBox);
		  break;

	case 800:
		  // One wait dialog is reused by every request sent from the menu.
		  waitDialog = new DialogScreen("提交中,请等待", "取消", this);
		  listArea = loadRect(Layouts.friendMenuList);
		  dialogArea = loadRect(Layouts.friendMessageBox);
		  friendNames = new Vector();
		  // Code 20: a selection arrives as event 21.
		  friendList = new ListBox(listArea, null, 20);
		  friendList.addItem(1, "好友名片");
		  friendList.addItem(2, "名片设置");
		  friendList.addItem(3, "聊天记录");
		  showWidget(friendList);
		  break;
	case 802: 
		dialogArea = loadRect(Layouts.friendMessageBox);
		// Outgoing request: sends both names and the player's position, then waits for the reply.
		if (this.tradeRequest) 
		{
		  	getConnection().send(
			    			Messages.requestCardExchange(this.player().name, this.name, player().getPosition()[0],
							player().getPosition()[1]));
			waitDialog = new DialogScreen("请求交换中,请稍候", "取消", this);
			canvas.push(this.waitDialog);
		}
		else
		{
			try
			{
		      // Incoming request: removes every screen above screen 3 except this one, so the
		      // prompt sits directly over screen 3. Failures are ignored.
		      int baseIndex = canvas.getObject(3).stackIndex;
		      for (int idx = canvas.screenCount() - 1; idx >= baseIndex + 1; idx--)
			  {
		        if ((canvas.screenAt(idx) != null) && (canvas.screenAt(idx) != this)) {
		          canvas.removeScreenAt(idx, false);
			    }  
		      }
		      System.gc();
		      Thread.yield();
		    }
		    catch (Exception ignored)
			{
		    }
		    this.waitDialog = new DialogScreen("提交中,请等待", "取消", this);
		    this.requestBox = new MessageBox(loadRect(Layouts.exchangeRequestBox), true, true);
		    // Code 70 is handled as event 71; item id 0 accepts and 1 refuses.
		    this.requestChoice = new ListBox(loadRect(Layouts.exchangeChoiceList), Layouts.exchangeChoiceHeader, 70);
		    this.requestBox.setText(new StringBuffer().append(name).append("请求与你交换名片")
							.toString());
			this.requestChoice.addItem(0, "同意");
			this.requestChoice.addItem(1, "拒绝");
			addWidget(this.requestBox);
			showWidget(this.requestChoice);
		}
		break;
	default:
	}
		
	}

	public final void onPointerPressed(int x, int y)
	{
	    super.onPointerPressed(x,y);
	}

	public final void onPointerReleased(int x, int y)
	{
		// Taps on the card build a 40x20 hit box per tab title, offset like the drawn titles.
		// Example: cardFrame.x 10 and offset 50 give a box from x 63 to 103. The first hit
		// switches the tab and stops there; otherwise the tap goes to the base class.
		if ((this.focused != null) && (this.focused == this.infoBox)) 
		{
		  Rect[] rects = new Rect[3];
		  for (int idx = 0; idx < rects.length; idx++)
		  {
			  rects[idx] = new Rect(this.cardFrame.x + 3 + columnOffsets[idx],
					       this.cardFrame.y + 2, 40, 20);
			  if ((canvas.pointer != null) && (rects[idx].contains(canvas.pointer)))
			  {
			      selectedCard = idx;
			      infoBox.setText(cardTexts[selectedCard]);
			      canvas.refresh();
			      return;
		      }
		   }
		}
		super.onPointerReleased(x, y);
	}

	public final void paint(boolean[] keys, Graphics graphics)
	{
	  // Hidden while the friend's card (801) is over this screen; FriendCardScreen shows it again.
	  if (!visible) return;
	  switch (this.screenId) 
	  {
	  case 200: 
		  super.paint(keys, graphics);
		  RenderUtil.drawBox(graphics, cardFrame);
		  graphics.setClip(cardFrame.x, cardFrame.y, cardFrame.width,
				cardFrame.height);
		  graphics.setColor(255, 255, 255);
		  graphics.drawString("   ", cardFrame.x + 3, cardFrame.y + 7, 20);
		  graphics.drawString(columnTitles[0], cardFrame.x + 3
				+ columnOffsets[0], cardFrame.y + 7, 20);
		  graphics.drawString(columnTitles[1], cardFrame.x + 3
				+ columnOffsets[1], cardFrame.y + 7, 20);
		  graphics.drawString(columnTitles[2], cardFrame.x + 3
				+ columnOffsets[2], cardFrame.y + 7, 20);

		  // The selected title is redrawn in yellow over its white copy, with the cursor 14 pixels
		  // to its left.
		  graphics.setColor(251, 236, 3);
		  graphics.drawString(columnTitles[selectedCard], cardFrame.x + 3
				+ columnOffsets[selectedCard], cardFrame.y + 7, 20);
		  cursor.setPosition(cardFrame.x + 3 + columnOffsets[selectedCard] - 14,
				cardFrame.y + 9);
		  cursor.paint(graphics);
		  // keys[2] steps to the previous tab and keys[3] to the next, both wrapping: 0 goes back
		  // to 2, and 2 goes on to 0.
		  if (keys[2])
		  {
			  canvas.refresh();
		      if (selectedCard == 0)
			  {
		        selectedCard = 2;
		      }
		      else
			  {
		        selectedCard--;
		      }
			  needsRefresh = true;
		  } 
		  else if (keys[3])
		  {
			  canvas.refresh();
		      if (selectedCard == 2)
			  {
				selectedCard = 0;
		      } 
		      else
			  {
		        selectedCard++;
		      }
		      needsRefresh = true;
		  }
		  // The info box text changes only when a key moved the tab in this paint.
		  if (needsRefresh) 
		  {
		      infoBox.setText(cardTexts[selectedCard]);
		      needsRefresh = false;
		  }
		  break;

	  case 800: 
	  case 802:
	  	  super.paint(keys,graphics);
		  break;
	  }
	}


	/**
	 * Builds the Form only when settingsForm is null. commandAction nulls it, so every opening
	 * rebuilds it from the current cardMessage and phoneHidden.
	 */
	private void showCardSettings()
	{
	  if (settingsForm == null) {
	      settingsForm = new Form("名片设置");
		  choiceLabels = new String[2];
		  choiceLabels[0] = "是";
		  choiceLabels[1] = "否";
	      // Max 16 characters; constraint 0 is TextField.ANY.
	      messageField = new TextField("请设置您名片中的留言(16个汉字以内):",
				this.player().cardMessage, 16, 0);
		  // Type 1 is Choice.EXCLUSIVE. Index 0 ("是") is preselected when phoneHidden is 1.
		  secretChoice = new ChoiceGroup("电话保密", 1, choiceLabels, null);
		  int selected;
		  if (this.player().phoneHidden == 1) {
	          selected = 0;
		  } else {
	          selected = 1;
		  }
		  secretChoice.setSelectedIndex(selected, true);
		  okCommand = new Command("确定", 1, GameConfig.okPriority);
		  backCommand = new Command("返回", 1, GameConfig.backPriority);
		  settingsForm.append(messageField);
		  settingsForm.append(secretChoice);
		  settingsForm.addCommand(okCommand);
		  settingsForm.addCommand(backCommand);
		  settingsForm.setCommandListener(this);
	  }
	  // Replaces the game canvas on the display until commandAction switches back.
	  SanJie.getDisplay().setCurrent(settingsForm);
	}

	public final void handleEvent(Event event)
	{
	  if (event.id == 10) 
	  {
	      canvas.removeScreen(this, true);
	  }
	  else if (event.id == 21) 
	  {
	      // Menu item 1 asks for the friend list, answered by code 4501; item 2 opens the settings
	      // form locally; item 3 asks for the chat log. Both requests show the wait dialog.
	      switch (friendList.getSelectedId()) 
	      {
	      case 1:
	          getConnection().send(Messages.requestFriendList(this.player().name));
			  canvas.push(waitDialog);
     	      break;
	      	  case 2:
	          	showCardSettings();
	     	      break;
	      	  case 3:
	          	getConnection().send(Messages.requestChatLog(this.player().name));
	          	canvas.push(waitDialog);
		  		break;
	      }
	  }
	  else if (event.id == 31) 
	  {
	      // Remembers the chosen friend and opens the action list with code 50.
	      currentName = friendNamesBox.getSelectedText();
	      menuArea = loadRect(Layouts.friendActionList);
		  friendActions = new ListBox(menuArea, Layouts.friendActionHeader, 50);
		  friendActions.addItem(1, "查看");
		  friendActions.addItem(2, "写信");
		  friendActions.addItem(3, "交易");
		  friendActions.addItem(4, "删除");
		  showWidget(friendActions);
	  } 
	  else if (event.id == 40) 
	  {
	      // Dismissing a notice returns focus to the main menu.
	      removeComponent(messageBox);
	      focusWidget(friendList);
	      messageBox = null;
	  } 
	  else if (event.id == 51) 
	  {
	      // Action 1 asks for the friend's card text. Action 2 opens a letter screen (310). Action
	      // 3 closes this screen and opens a trade (700). Action 4 disables the three lists and
	      // shows a yes/no removal prompt with code 110.
	      switch (friendActions.getSelectedId()) 
	      {
	      case 1: 
	          if (friendNamesBox != null) {
	        	  getConnection().send(
						Messages.viewFriendCard(currentName));
				  canvas.push(waitDialog);
	          }
	          break;
	          case 2: 
	        	  canvas.push(new PlayerActionScreen(310, currentName));    
	          	  break;
	          case 3:
	          	canvas.removeScreen(this, true);
	          	canvas.push(new TradeScreen(currentName, 700, true));
				break;
	          case 4:
	          if (friendNamesBox != null)
			  {
				  friendNamesBox.enabled = false;
			  }
	          if (friendActions != null)
			  {
				  friendActions.enabled = false;
			  }
			  if (friendList != null)
			  {
				  friendList.enabled = false;
			  }
			  removeConfirmBox = new MessageBox(this.loadRect(Layouts.removeConfirmBox), true, true,
											null);
			  removeConfirmBox.setText(new StringBuffer().append("确实删除好友")
								.append(this.currentName).append("么?").toString());
	          removeChoice = new ListBox(loadRect(Layouts.removeChoiceList), Layouts.removeChoiceHeader, 110);
			  removeChoice.addItem(1, "是");
			  removeChoice.addItem(2, "否");
			  addWidget(removeConfirmBox);
			  showWidget(removeChoice);
	          break;
	      }
	  } 
	  else if (event.id==60)
	  {
	  } 
	  else if (event.id == 71) 
	  {
	      // Accepting removes the prompt, sends answer 1 and waits. Refusing sends 0 and closes
	      // the screen.
	      if (requestChoice.getSelectedId() == 0) 
	      {
	          removeComponent(requestChoice);
	          removeComponent(requestBox);
			  getConnection().send(Messages.answerCardExchange(1));
			  canvas.push(waitDialog);
	      } 
	      else if (requestChoice.getSelectedId() == 1) 
	      {
	    	  getConnection().send(Messages.answerCardExchange(0));
	          canvas.removeScreen(this, true);
	      }
	  } 
	  else if (event.id == 80) 
	  {
	      canvas.removeScreen(this, true);
	  } 
	  else if (event.id == 90) 
	  {
		  // The card text box (code 90) leads to the friend's card, screen 801. This screen hides
		  // itself until that screen sets visible again.
		  visible = false;
	      canvas.push(new FriendCardScreen(801,this.currentName));
	  }
	  else if (event.id ==100) 
	  {
	      canvas.removeScreen(this, true);
	  }
	  else if (event.id == -100 && screenId == 802)
	  {
	      // The wait's cancel closes the exchange; leaving withdraws an own request (onLeave).
	      canvas.removeScreen(this, true);
	  }
	  else if (event.id == 111) 
	  {
	      // On "是" the removal is sent and the prompt, actions and name list are taken down. The
	      // name is dropped from friendNames, and the list is refilled with new indices. Example:
	      // [A, B, C] minus B gives items 0:A and 1:C. An empty result shows the code-40 notice
	      // instead.
	      switch (removeChoice.getSelectedId())
	      {
	      case 1:
	      {
			  getConnection().send(Messages.removeFriend(this.currentName));
	          removeComponent(removeConfirmBox);
	          removeComponent(removeChoice);
	          removeComponent(friendActions);
	          removeComponent(friendNamesBox);
	          if (friendList != null)
			  {
				  friendList.enabled = true;
			  }
	          friendNames.removeElement(currentName);
	          friendNamesBox.clear();
	          if ((friendNames == null) || (friendNames.size() == 0))
	          {
				  messageBox = new MessageBox(this.dialogArea, true, true);
		          messageBox.commandCode = 40;
				  messageBox.setText("您的好友列表为空");
				  showWidget(messageBox);
	          }
	          else 
			  {
	              Enumeration enumeration = friendNames.elements();
	              int index = 0;
	              while (enumeration.hasMoreElements()) 
				  {
					  String text = (String) enumeration.nextElement();
		              friendNamesBox.addItem(index, text);
		              index++;
	              }
	              showWidget(friendNamesBox);
				  friendNamesBox.enabled = true;
	          }  
	          break;
	      }
	      // On "否" only the prompt goes away; the lists are re-enabled and focus returns to the
	      // actions.
	      case 2:
	          removeComponent(removeConfirmBox);
	          removeComponent(removeChoice);
	          if (friendNamesBox != null)
			  {
				  friendNamesBox.enabled = true;
			  }
	          if (friendActions != null)
			  {
		          friendActions.enabled = true;
	              focusWidget(friendActions);
	          }
	          if (friendList != null)
			  {
				  friendList.enabled = true;
			  }
	          break;
	       }
	  }
	}

	public final void handleMessage(PropertyTable packet)
	{
	  if (waitDialog != null)
	  {
		  // Every reply ends the wait, whatever its code. The reply code is read from key 1.
		  canvas.removeScreen(waitDialog,true);
	  }
	  int code = packet.getInt(1);
	  switch (code) 
	  {
	  case 4501: 
	      // Names (key 192) and flags (key 214) are parallel arrays. A flag of 1 colours that name
	      // light green.
	      String[] names = packet.getStringArray(192);
	      int[] flags = packet.getIntArray(214);
	      if (friendNames != null)
		  {
	          friendNames.removeAllElements();
	      } 
		  else
		  {
	          friendNames = new Vector();
	      }
	      if ((names == null) || (names.length == 0)) 
		  {
	          messageBox = new MessageBox(dialogArea, true, true);
	          messageBox.commandCode = 40;
			  messageBox.setText("您的好友列表为空");
			  showWidget(messageBox);
	      }
	      else 
		  {
		  	  friendNamesBox = new ListBox(loadRect(Layouts.friendNameList), Layouts.friendNameHeader, 30);
			  for (int idx = 0; idx < names.length; idx++)
			  {
				// friendNames was emptied above, so it follows the server's order.
				friendNames.insertElementAt(names[idx], idx);
				friendNamesBox.addItem(idx, names[idx]);
	          	if (flags[idx]==1)
				{
				  friendNamesBox.setItemColor(idx, RenderUtil.rgb(198, 255, 148));
				}
	          }
	          showWidget(friendNamesBox);
	      }
	      break;
	      case 4503: 
	          // Text shown with code 90, so dismissing it opens the friend's card.
	          String text = packet.getString(193);
	          replyBox = new MessageBox(dialogArea, true, true);
	          replyBox.commandCode = 90;
		      replyBox.setText(text);
		      showWidget(replyBox);
	          break;
	      case 4511:
	          String s = packet.getString(197);
	          messageBox = new MessageBox(dialogArea, true, true);
	          messageBox.commandCode = 40;
	          messageBox.setText(s);
			  showWidget(messageBox);
	          break;
	      case 4515:
	    	  // The exchange is answered, so onLeave no longer sends a refusal for an own request.
	    	  // Code 100 closes the screen.
	    	  tradeRequest = false;
	          String msg = packet.getString(200);
	          messageBox = new MessageBox(dialogArea, true, true);
	          messageBox.commandCode = 100;
			  messageBox.setText(msg);
			  showWidget(messageBox);
	          break;
	  }
	}

	public final void commandAction(Command command, Displayable displayable)
	{
	  if (command == okCommand)
	  {
		  messageText = messageField.getString();
		  // Choice index 0 ("是") means hidden, stored as 1.
		  if (secretChoice.getSelectedIndex() == 0)
		  {
			  secretFlag = 1;
		  }
		  else 
		  {
			  secretFlag = 0;
		  }
		  getConnection().send(Messages.setCardInfo(messageText, secretFlag));
		  // The player object is updated locally after sending, so the next Form shows the new
		  // values.
		  player().cardMessage = messageText;
		  player().phoneHidden = secretFlag;
		  messageField.setString("");
		  canvas.setShown(true);
		  SanJie.getDisplay().setCurrent(canvas);
		  // After the canvas is back, a "提交成功" notice with code 40 is shown.
		  messageBox = new MessageBox(loadRect(Layouts.settingsResultBox), true, true);
		  messageBox.commandCode = 40;
		  messageBox.setText("提交成功");
		  showWidget(messageBox);
	  } 
	  else if (command == backCommand) {
		  messageField.setString("");
		  canvas.setShown(true);
		  SanJie.getDisplay().setCurrent(canvas);
	  }
	  // Runs for either command, so the next opening builds a new Form.
	  settingsForm = null;
	}

	public final void onLeave()
	{
	  // On leaving an exchange, answer 0 is sent when a message box exists but does not have
	  // focus, or when the player's own request is still pending.
	  if (this.screenId == 802) 
	  {
	      if ((messageBox != null) && (focused != messageBox)) 
		  {
	    	  getConnection().send(Messages.answerCardExchange(0));
	      }
	      else if (tradeRequest) 
	      {
	    	  getConnection().send(Messages.answerCardExchange(0));
	      }
	  }
	}


	public final boolean handleKeys(boolean[] keys)
	{
	  switch (screenId) 
	  {
	  case 200: 
	      return super.handleKeys(keys);
	  case 800: 
	      // keys[6] unwinds one layer per press. From the menu it closes the screen; from the
	      // names list or a notice it returns to the menu; from the card text to the actions; from
	      // the actions to the names list; from the removal prompt it cancels the removal.
	      if (keys[6])
		  {
			canvas.refresh();
	          if (focused == friendList) 
			  {
	        	canvas.removeScreen(this, true);
	        	return super.handleKeys(keys);  
	          }
	          else if (focused == friendNamesBox) 
			  {
	              removeComponent(friendNamesBox);
				  focusWidget(friendList);
				  return true;
	          } 
	          else if (focused == messageBox)
			  {
	              removeComponent(messageBox);
				  focusWidget(friendList);
				  return true;
	          } 
	          else if (focused == replyBox) 
			  {
	              removeComponent(replyBox);
	              focusWidget(friendActions);
	              return true;
	          } 
	          else if (focused == friendActions)
			  {
	              removeComponent(friendActions);
	              focusWidget(friendNamesBox);
	              return true;
	          }
	          else if (focused == removeChoice)
			  {
	              removeComponent(removeConfirmBox);
	              removeComponent(removeChoice);
				  if (friendNamesBox != null)
				  {
					  friendNamesBox.enabled = true;
				  }
				  if (friendActions != null)
				  {
			          friendActions.enabled = true;
		              focusWidget(friendActions);
				  }
				  if (friendList != null)
				  {
					  friendList.enabled = true;
				  }
				  return true;
	          }
          }
		  // nothing handled here: falls through to the 802 handling
	  case 802: 
	      if (keys[6])
		  {
	          canvas.refresh();
	          // In an exchange, keys[6] on a focused message box closes the screen; other keys go
	          // to the base class.
	          if (focused == messageBox)
			  {
	        	  canvas.removeScreen(this, true);
	        	  return super.handleKeys(keys);  
	          } 
	      }
		  return super.handleKeys(keys);
	  }
	  return super.handleKeys(keys);
	}
}
