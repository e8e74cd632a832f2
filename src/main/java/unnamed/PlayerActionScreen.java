/*
 * Runs a player-interaction screen whose behavior depends on its screen id: 300 asks the server
 * for nearby players, 301 opens a name-search form, 309 queries one named player, and 310 opens a
 * message form for a fixed recipient. Server replies arrive in handleMessage, which fills the
 * parallel name, class, faction and status arrays and builds list or text widgets. Widget closes
 * and selections come back to handleEvent as event ids, which open action menus, detail queries or
 * other screens. The LCDUI forms report to commandAction, which sends searches or messages.
 * GameConfig.suspendedInput is set while a form is up and reset to 0 on the paths that hand the
 * display back to the canvas.
 */
package unnamed;

import game.program.SanJie;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

// Screen for actions on other players. Shows the list of nearby players or
// searches one by name, and offers actions on a chosen player: view details,
// send a message, voice, attack, trade or business card.
public final class PlayerActionScreen extends BaseScreen implements CommandListener
{
	public ListBox playerList;
	public ListBox actionMenu;
	public ListBox searchResults;
	public ListBox searchActionMenu;
	public MessageBox resultPanel;
	/**
	 * Parallel to playerClasses, factionIndices and playerStatuses. List items are added with
	 * their array index as id, so a selected id indexes all four arrays.
	 */
	public String[] playerNames;
	public int[] playerClasses;
	public int[] factionIndices;
	public int[] playerStatuses;
	public SanJie game;
	/**
	 * Set by the two-argument constructor, or from the player list when event 11 arrives.
	 */
	public String targetName;
	public String pkSetting;
	/**
	 * 0 by default, 1 once the search form is opened, 2 while a message to a search result is
	 * being written. In commandAction, 2 sends OK down the message path, and it is reset to 0
	 * after the send.
	 */
	public int searchMode;
	/**
	 * Only the constructor taking a name sets this, and only for id 310. handleKeys then ignores
	 * keys, and events 80/83 close the screen.
	 */
	public boolean readOnly;
	/**
	 * Static, so the form text survives from one instance of this screen to the next.
	 */
	private static String lastSearchName;
	private static String lastMessage;
	private Command backCommand;
	private Command okCommand;
	private StringItem recipientItem;
	private Form form;
	private TextField nameField;
	private TextField contentField;
	private DialogScreen waitPanel;
	private MessageBox infoPanel;
	public MessageBox notice;
	/**
	 * Indexed by race * 2 + gender, so six entries cover races 0 to 2 and genders 0 and 1. For
	 * example, race 1 with gender 1 picks index 3.
	 */
	private final String[] roleNames = {"\u7d2b\u971e", "\u81f3\u5c0a\u5b9d", "\u5c0f\u9f99\u5973", "\u4e8c\u90ce\u795e",
			"\u94c1\u6247\u516c\u4e3b", "\u725b\u9b54\u738b"};

	public PlayerActionScreen(int id)
	{
		super(id);
		// Empty arrays rather than null until a list reply arrives.
		this.playerNames = new String[0];
		this.playerClasses = new int[0];
		this.factionIndices = new int[0];
		this.playerStatuses = new int[0];
		this.waitPanel = null;
		this.searchMode = 0;
		this.readOnly = false;
	}

	/**
	 * Ids 309 and 310 need this constructor, since their enter paths use targetName.
	 */
	public PlayerActionScreen(int id, String targetName)
	{
		super(id);
		this.playerNames = new String[0];
		this.playerClasses = new int[0];
		this.factionIndices = new int[0];
		this.playerStatuses = new int[0];
		this.waitPanel = null;
		this.searchMode = 0;
		this.readOnly = false;
		this.targetName = targetName;
		if(310 == id) {
			this.readOnly = true;
		}

	}

	public final void enter()
	{
		this.game = (SanJie)this.canvas.midlet;
		// Case 309 falls through into default and returns. Case 310 is last, so it ends without a
		// break.
		switch(this.screenId) {
		case 300:
			// One wait panel is reused. It is pushed before the request so handleMessage can
			// remove it when the reply arrives.
			if(this.waitPanel == null) {
				this.waitPanel = new DialogScreen(null, null, this);
			}

			this.canvas.push(this.waitPanel);
			// requestSeq is post-incremented, so each list request carries the current value and
			// the next request gets a new one.
			this.getConnection().send(Messages.listNearbyPlayers(this.player().id, GameConfig.requestSeq++, this.player().getPosition()[0], this.player().getPosition()[1]));
			return;
		case 301:
			this.searchMode = 1;
			this.buildSearchForm();
			SanJie.getDisplay().setCurrent(this.form);
			return;
		case 309:
			if(this.waitPanel == null) {
				this.waitPanel = new DialogScreen(null, null, this);
			}

			this.canvas.push(this.waitPanel);
			this.getConnection().send(Messages.queryPlayer(this.targetName, this.player().getPosition()[0], this.player().getPosition()[1]));
		default:
			return;
		case 310:
			this.buildMessageForm(this.targetName);
			SanJie.getDisplay().setCurrent(this.form);
		}
	}

	public final void handleEvent(Event event)
	{
		try {
			// Event 100 comes from infoPanel, whose commandCode is set to 100 in handleMessage.
			// Closing it returns to the matching action menu, or closes the screen when it was
			// opened as 309.
			if(event.id == 100) {
				this.removeComponent(this.infoPanel);
				if(this.screenId == 300) {
					this.showWidget(this.actionMenu);
				} else if(this.screenId == 301) {
					this.showWidget(this.searchActionMenu);
				} else if(this.screenId == 309) {
					this.canvas.removeScreen(this, true);
				}
			} else if(event.id != 60 && event.id != 63) {
				if(event.id == 80 || event.id == 83) {
					// The 310 screen has no lists to return to, so a finished send closes it.
					if(this.readOnly) {
						this.canvas.clearKeys();
						this.canvas.removeScreen(this, true);
						return;
					}

					// Restores the search widgets that the message-send path hid when searchMode
					// was 2.
					this.searchResults.visible = true;
					this.searchActionMenu.visible = true;
					this.resultPanel.visible = false;
					this.showWidget(this.searchActionMenu);
				} else if(event.id == 35) {
					// 35 is the commandCode of the notice shown for an empty reply, so dismissing
					// it closes the screen.
					this.canvas.removeScreen(this, true);
				}
			} else {
				// Ids 60 and 63 arrive after a message sent from the nearby list (resultPanel uses
				// 60). The list and menu hidden before the send are shown again.
				this.playerList.visible = true;
				this.actionMenu.visible = true;
				this.resultPanel.visible = false;
				this.showWidget(this.actionMenu);
			}

			if(event.id == 11) {
				// The selected id equals the array index, as set when the list was built in
				// handleMessage.
				this.targetName = this.playerNames[this.playerList.getSelectedId()];
				this.pkSetting = UiImages.pkNames[this.factionIndices[this.playerList.getSelectedId()]];
				// A fresh menu is built on each selection, replacing the previous one.
				this.actionMenu = new ListBox(this.loadRect(Layouts.menuLayout), Layouts.listLayout, 2, 20);
				this.actionMenu.addItem(1, "\u67e5\u770b");
				this.actionMenu.addItem(2, "\u5199\u4fe1");
				this.actionMenu.addItem(6, "\u8bed\u97f3");
				// Item 3 gets the extra false argument when the player's level is 2 or less. Level
				// 2 gets it; level 3 does not.
				if(this.player().level <= 2) {
					this.actionMenu.addItem(3, "\u653b\u51fb", false);
				} else {
					this.actionMenu.addItem(3, "\u653b\u51fb");
				}

				this.actionMenu.addItem(4, "\u4ea4\u6613");
				this.actionMenu.addItem(5, "\u540d\u7247");
				this.showWidget(this.actionMenu);
			} else if(event.id == 21) {
				// Item 1 queries details (answered by reply 453), 2 opens the message form, and 3
				// to 6 remove this screen's widgets and the screen before pushing the fight,
				// trade, FriendScreen or VoiceChatScreen screen.
				if(this.actionMenu.getSelectedId() == 1) {
					if(this.waitPanel == null) {
						this.waitPanel = new DialogScreen(null, null, this);
					}

					this.canvas.push(this.waitPanel);
					this.getConnection().send(Messages.queryPlayer(this.targetName, this.player().getPosition()[0], this.player().getPosition()[1]));
				} else if(this.actionMenu.getSelectedId() == 2) {
					this.buildMessageForm(this.targetName);
					SanJie.getDisplay().setCurrent(this.form);
				} else if(this.actionMenu.getSelectedId() == 3) {
					this.removeComponent(this.actionMenu);
					this.removeComponent(this.playerList);
					this.canvas.removeScreen(this, false);
					this.openFight(true, this.targetName);
				} else if(this.actionMenu.getSelectedId() == 4) {
					this.removeComponent(this.actionMenu);
					this.removeComponent(this.playerList);
					this.canvas.removeScreen(this, false);
					this.openTrade(this.targetName);
				} else if(this.actionMenu.getSelectedId() == 5) {
					this.removeComponent(this.actionMenu);
					this.removeComponent(this.playerList);
					this.canvas.removeScreen(this, false);
					this.openCard(this.targetName);
				} else if(this.actionMenu.getSelectedId() == 6) {
					this.removeComponent(this.actionMenu);
					this.removeComponent(this.playerList);
					this.canvas.removeScreen(this, false);
					this.openBusiness(this.targetName);
				}
			} else if(event.id == 51) {
				// Event 51 gives search results the same item ids and level rule as the
				// nearby-list menu.
				this.searchActionMenu = new ListBox(this.loadRect(Layouts.menuLayout), Layouts.listLayout, 2, 67);
				this.searchActionMenu.addItem(1, "\u67e5\u770b");
				this.searchActionMenu.addItem(2, "\u5199\u4fe1");
				this.searchActionMenu.addItem(6, "\u8bed\u97f3");
				if(this.player().level <= 2) {
					this.searchActionMenu.addItem(3, "\u653b\u51fb", false);
				} else {
					this.searchActionMenu.addItem(3, "\u653b\u51fb");
				}

				this.searchActionMenu.addItem(4, "\u4ea4\u6613");
				this.searchActionMenu.addItem(5, "\u540d\u7247");
				this.showWidget(this.searchActionMenu);
			} else if(event.id == 68) {
				// the entry text starts with the player name followed by padding
				String name = this.searchResults.getSelectedText().substring(0, this.searchResults.getSelectedText().indexOf(" "));
				// Unlike the nearby-list path, these branches do not remove widgets before
				// removing the screen.
				if(this.searchActionMenu.getSelectedId() == 1) {
					if(this.waitPanel == null) {
						this.waitPanel = new DialogScreen(null, null, this);
					}

					this.canvas.push(this.waitPanel);
					this.getConnection().send(Messages.queryPlayer(name, this.player().getPosition()[0], this.player().getPosition()[1]));
				} else if(this.searchActionMenu.getSelectedId() == 2) {
					// Setting mode 2 before building the form makes OK in commandAction take the
					// message branch.
					this.searchMode = 2;
					this.buildMessageForm(name);
					SanJie.getDisplay().setCurrent(this.form);
				} else if(this.searchActionMenu.getSelectedId() == 3) {
					this.canvas.removeScreen(this, false);
					this.openFight(true, name);
				} else if(this.searchActionMenu.getSelectedId() == 4) {
					this.canvas.removeScreen(this, false);
					this.openTrade(name);
				} else if(this.searchActionMenu.getSelectedId() == 5) {
					this.canvas.removeScreen(this, false);
					this.openCard(name);
				} else if(this.searchActionMenu.getSelectedId() == 6) {
					this.canvas.removeScreen(this, false);
					this.openBusiness(name);
				}
				return;
			}
		} catch (Exception e) {
			// Any exception here, such as an out-of-range index, is printed and the event is
			// dropped.
			e.printStackTrace();
		}

	}

	public final void handleMessage(PropertyTable table)
	{
		// The wait panel is dismissed for every reply type, before the type is checked.
		if(this.waitPanel != null) {
			this.canvas.removeScreen(this.waitPanel, true);
		}

		int type = table.getInt(1);
		// Dispatch on key 1: 451 is a search result, 551 the nearby-player list, 453 one player's
		// details, and 454 a player who is not online.
		if(type == 451) {
			this.playerNames = table.getStringArray(23);
			this.playerClasses = table.getIntArray(122);
			this.factionIndices = table.getIntArray(125);
			this.playerStatuses = table.getIntArray(134);
			this.searchResults = new ListBox(this.loadRect(160, 220), Layouts.listLayout, 2, 50);
			this.searchResults.useHighlightColor = false;
			if(this.playerNames != null && this.playerNames.length > 0) {
				for(int j = 0; j < this.playerNames.length; ++j) {
					String padding = "";

					// Pads the name to four characters before the fixed separator. A 2-character
					// name gets 2 spaces plus 3 more; a name of 4 or more characters gets only the
					// 3. The search path cuts the name at the first space of this text.
					for(int k = 0; k < 4 - this.playerNames[j].length(); ++k) {
						padding = (new StringBuffer()).append(padding).append(" ").toString();
					}

					this.searchResults.addItem(j, (new StringBuffer()).append(this.playerNames[j]).append(padding).append("   ").append(UiImages.classNames[this.playerClasses[j]]).append("  ").append(UiImages.pkNames[this.factionIndices[j]]).toString());
					// Status picks the item color: 0 white, 1 yellow, 2 red, 3 blue, and any other
					// value green.
					switch(this.playerStatuses[j]) {
					case 0:
						this.searchResults.setItemColor(j, RenderUtil.rgb(255, 255, 255));
						break;
					case 1:
						this.searchResults.setItemColor(j, RenderUtil.rgb(245, 238, 48));
						break;
					case 2:
						this.searchResults.setItemColor(j, RenderUtil.rgb(255, 80, 80));
						break;
					case 3:
						this.searchResults.setItemColor(j, RenderUtil.rgb(44, 178, 255));
						break;
					default:
						this.searchResults.setItemColor(j, RenderUtil.rgb(67, 242, 125));
					}
				}

				this.showWidget(this.searchResults);
				return;
			}

			// A null or empty result shows a notice whose code 35 makes handleEvent close the
			// screen.
			this.notice = new MessageBox(this.loadRect(140, 120), true, true, null);
			this.notice.setText("\u5bf9\u65b9\u4e0d\u5728\u6e38\u620f\u4e2d\u3002");
			this.notice.commandCode = 35;
			this.showWidget(this.notice);
		} else if(type == 551) {
			// Created before the empty check, so it exists to be hidden when no one is listed.
			this.playerList = new ListBox(this.loadRect(160, 220), Layouts.listLayout, 2, 10);
			this.playerList.useHighlightColor = false;
			this.playerNames = table.getStringArray(23);
			this.playerClasses = table.getIntArray(122);
			this.factionIndices = table.getIntArray(125);
			this.playerStatuses = table.getIntArray(134);
			if(this.playerNames != null && this.playerNames.length > 0) {
				for(int k = 0; k < this.playerNames.length; ++k) {
					String padding = "";

					for(int k1 = 0; k1 < 4 - this.playerNames[k].length(); ++k1) {
						padding = (new StringBuffer()).append(padding).append(" ").toString();
					}

					this.playerList.addItem(k, (new StringBuffer()).append(this.playerNames[k]).append(padding).append("   ").append(UiImages.classNames[this.playerClasses[k]]).append("  ").append(UiImages.pkNames[this.factionIndices[k]]).toString());
					switch(this.playerStatuses[k]) {
					case 0:
						this.playerList.setItemColor(k, RenderUtil.rgb(255, 255, 255));
						break;
					case 1:
						this.playerList.setItemColor(k, RenderUtil.rgb(245, 238, 48));
						break;
					case 2:
						this.playerList.setItemColor(k, RenderUtil.rgb(255, 80, 80));
						break;
					case 3:
						this.playerList.setItemColor(k, RenderUtil.rgb(44, 178, 255));
						break;
					default:
						this.playerList.setItemColor(k, RenderUtil.rgb(67, 242, 125));
					}
				}

				this.showWidget(this.playerList);
				return;
			}

			// The empty list is hidden, and the notice text starts with the map's title.
			this.playerList.visible = false;
			this.notice = new MessageBox(this.loadRect(140, 120), true, true, null);
			this.notice.setText(this.getMapData().title + "\u7a7a\u8361\u8361\u7684,\u53ea\u6709\u4f60\u4e00\u4e2a\u4eba\u3002");
			this.notice.commandCode = 35;
			this.showWidget(this.notice);
		} else if(type == 453) {
			String name = table.getString(4);
			// Race and gender together select the role name through roleNames.
			int race = table.getInt(6);
			int gender = table.getInt(21);
			int level = table.getInt(7);
			int crime = table.getInt(109);
			int hpPercent = table.getInt(127);
			String location = table.getString(126);
			// Overwrites pkSetting with the queried player's setting.
			this.pkSetting = UiImages.pkNames[table.getInt(110)];
			String guild = table.getString(140);
			String title = table.getString(141);
			int cardsOwned = table.getInt(143);
			int cardsTotal = table.getInt(146);
			int wins = table.getInt(144);
			int losses = table.getInt(145);
			this.infoPanel = new MessageBox(this.loadRect(160, 220), true, true, Layouts.infoLayout);
			this.infoPanel.setScrollMode(1);
			// A null title or guild is shown as a fixed placeholder.
			this.infoPanel.setText((new StringBuffer()).append("\u59d3\u540d: ").append(name).append("\n").append("\u89d2\u8272: ").append(this.roleNames[race * 2 + gender]).append("\n").append("\u7b49\u7ea7: ").append(level).append("\n").append("\u79f0\u53f7: ").append(title != null?title:"\u65e0").append("\n").append("\u5e2e\u6d3e: ").append(guild != null?guild:"\u65e0").append("\n").append("\u6c14\u8840: ").append(hpPercent).append("%\n").append("\u6218\u7ee9: ").append(wins).append("\u80dc").append(losses).append("\u8d25\n").append("PK\u8bbe\u7f6e: ").append(this.pkSetting).append("\n").append("\u5361\u7247\u6536\u96c6: ").append(cardsOwned).append("/").append(cardsTotal).append("\u79cd\n").append("\u7f6a\u6076: ").append(crime).append("\n").append("\u4f4d\u7f6e: ").append(location).append("\n").toString());
			// Code 100 sends the close back to handleEvent, which returns to a menu or closes a
			// 309 screen.
			this.infoPanel.commandCode = 100;
			this.addWidget(this.infoPanel);
			this.showWidget(this.infoPanel);
		} else if(type == 454) {
			String name = table.getString(4);
			this.infoPanel = new MessageBox(this.loadRect(140, 120), true, true, null);
			this.infoPanel.setScrollMode(1);
			this.infoPanel.setText((new StringBuffer()).append(name).append("\u5df2\u4e0b\u7ebf").toString());
			this.infoPanel.commandCode = 100;
			this.addWidget(this.infoPanel);
			this.showWidget(this.infoPanel);
			ChatScreen chat;
			// Canvas object 3 is treated as the ChatScreen. The logged-off player's entry there is
			// removed by the name "thepasser" plus the player name.
			if((chat = (ChatScreen)this.canvas.getObject(3)) != null) {
				chat.removeObjectNamed((new StringBuffer()).append("thepasser").append(name).toString());
			}
		}

	}

	private void buildSearchForm()
	{
		// Marks that a form has input. commandAction resets it to 0 when the canvas is shown
		// again.
		GameConfig.suspendedInput = 3;
		this.form = new Form("\u641c\u7d22\u73a9\u5bb6");
		// The name is limited to 8 characters and prefilled with the last search.
		this.nameField = new TextField("\u73a9\u5bb6\u540d", lastSearchName, 8, 0);
		this.okCommand = new Command("\u786e\u5b9a", 1, GameConfig.okPriority);
		this.backCommand = new Command("\u8fd4\u56de", 1, GameConfig.backPriority);
		this.form.append(this.nameField);
		this.form.addCommand(this.backCommand);
		this.form.addCommand(this.okCommand);
		this.form.setCommandListener(this);
	}

	private void buildMessageForm(String recipient)
	{
		// Screen id 309 has no case here, so the marker keeps its previous value for that screen.
		switch(this.screenId) {
		case 300:
			GameConfig.suspendedInput = 5;
			break;
		case 301:
			GameConfig.suspendedInput = 4;
			break;
		case 310:
			GameConfig.suspendedInput = 6;
		}

		this.form = new Form("\u6d88\u606f\u8bf7\u52ff\u8d85\u8fc760\u5b57\u7b26");
		this.recipientItem = new StringItem("\u6536\u4ef6\u4eba", recipient);
		// Prefilled with the unsent text kept in lastMessage. The field is limited to 60
		// characters.
		this.contentField = new TextField("\u5185\u5bb9", lastMessage, 60, 0);
		this.okCommand = new Command("\u786e\u5b9a", 1, GameConfig.okPriority);
		this.backCommand = new Command("\u8fd4\u56de", 1, GameConfig.backPriority);
		this.form.append(this.recipientItem);
		this.form.append(this.contentField);
		this.form.addCommand(this.okCommand);
		this.form.addCommand(this.backCommand);
		this.form.setCommandListener(this);
	}

	public final void saveInputs()
	{
		// Saves unsent form text into the statics. Screen 301 also stores the trimmed search name;
		// screen 309 saves nothing.
		switch(this.screenId) {
		case 300:
		case 310:
			if(this.contentField != null) {
				lastMessage = this.contentField.getString();
			}

			return;
		case 301:
			if(this.nameField != null) {
				lastSearchName = this.nameField.getString().trim();
			}

			if(this.contentField != null) {
				lastMessage = this.contentField.getString();
			}
		default:
		}
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		try {
			// The form marker is cleared where the form gives way to the canvas: on back, and
			// after a send. An empty field keeps the form up, and the marker with it.
			// Commands are matched by label, which both forms share, so this works for whichever
			// form is shown.
			if(command.getLabel().equals("\u8fd4\u56de")) {
				// Id 310 closes here, without the focus checks below.
				if(this.screenId == 310) {
					GameConfig.suspendedInput = 0;
					this.canvas.removeScreen(this, true);
					this.canvas.setShown(true);
					SanJie.getDisplay().setCurrent(this.canvas);
					return;
				}

				// With the nearby list focused, back closes the whole screen.
				if(this.playerList == this.focused) {
					GameConfig.suspendedInput = 0;
					this.canvas.removeScreen(this, true);
					this.canvas.setShown(true);
					SanJie.getDisplay().setCurrent(this.canvas);
				} else {
					// If some other widget has focus, back does nothing and the form and marker
					// stay.
					if(this.actionMenu != this.focused && this.searchActionMenu != this.focused) {
						return;
					}

					GameConfig.suspendedInput = 0;
					this.canvas.setShown(true);
					SanJie.getDisplay().setCurrent(this.canvas);
				}
			} else if(command.getLabel().equals("\u786e\u5b9a")) {
				// OK routing: screen 301 in search mode sends a search, screen 300 sends a message
				// with code 60, and screen 310 or searchMode 2 sends with code 80.
				if(this.screenId != 310 && this.searchMode != 2) {
					if(this.screenId == 301) {
						// The emptiness test uses the raw text, so blank spaces pass. The trimmed
						// name is stored, but the raw name is sent.
						if(!this.nameField.getString().equals("")) {
							lastSearchName = this.nameField.getString().trim();
							GameConfig.suspendedInput = 0;
							SanJie.getDisplay().setCurrent(this.canvas);
							// A new wait panel carrying its own text is made for each search.
							// Reply 451 removes it.
							this.waitPanel = new DialogScreen("\u641c\u5bfb\u73a9\u5bb6\u4e2d,\u8bf7\u7a0d\u7b49...", null, this);
							this.canvas.push(this.waitPanel);
							this.getConnection().send(Messages.searchPlayer(this.nameField.getString(), this.player().getPosition()[0], this.player().getPosition()[1]));
						}

						return;
					}

					if(this.screenId == 300) {
						// Whitespace-only content is ignored and the form stays shown.
						if(this.contentField.getString().trim().length() == 0) {
							return;
						}

						// The recipient is read back from the form's StringItem.
						this.getConnection().send(Messages.sendMessage(this.recipientItem.getText(), this.contentField.getString(), this.player().getPosition()[0], this.player().getPosition()[1]));
						this.resultPanel = new MessageBox(this.loadRect(180, 38), true, true, Layouts.noticeLayout);
						this.resultPanel.setText("\u4fe1\u606f\u5df2\u53d1\u51fa\u3002");
						// Cleared after sending so the next form starts empty.
						lastMessage = "";
						// Code 60 makes handleEvent restore the list and menu hidden just below.
						this.resultPanel.commandCode = 60;
						this.playerList.visible = false;
						this.actionMenu.visible = false;
						GameConfig.suspendedInput = 0;
						this.canvas.setShown(true);
						SanJie.getDisplay().setCurrent(this.canvas);
						this.showWidget(this.resultPanel);
					}

					return;
				}

				if(this.contentField.getString().trim().length() == 0) {
					return;
				}

				this.getConnection().send(Messages.sendMessage(this.recipientItem.getText(), this.contentField.getString(), this.player().getPosition()[0], this.player().getPosition()[1]));
				this.resultPanel = new MessageBox(this.loadRect(180, 38), true, true, Layouts.noticeLayout);
				this.resultPanel.setText("\u4fe1\u606f\u5df2\u53d1\u51fa\u3002");
				lastMessage = "";
				// Code 80 makes handleEvent restore the search widgets, or close the screen when
				// it is read-only.
				this.resultPanel.commandCode = 80;
				this.showWidget(this.resultPanel);
				GameConfig.suspendedInput = 0;
				this.canvas.setShown(true);
				SanJie.getDisplay().setCurrent(this.canvas);
				if(this.searchMode == 2) {
					this.searchResults.visible = false;
					this.searchActionMenu.visible = false;
					this.searchMode = 0;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean handleKeys(boolean[] keys)
	{
		// A read-only screen passes every key through unhandled.
		if(this.readOnly) {
			return false;
		} else if(this.screenId == 309 && keys[6]) {
			this.canvas.clearKeys();
			this.canvas.removeScreen(this, true);
			return true;
		} else if(keys[6]) {
			// With either list focused, the key closes the screen. Otherwise it steps back one
			// level.
			if(this.playerList != this.focused && this.searchResults != this.focused) {
				if(this.actionMenu == this.focused) {
					this.actionMenu.visible = false;
					this.playerList.visible = true;
					this.showWidget(this.playerList);
				} else if(this.infoPanel == this.focused) {
					this.infoPanel.visible = false;
					// The info panel returns to the nearby-list menu if one exists, and otherwise
					// to the search menu.
					if(this.actionMenu != null) {
						this.actionMenu.visible = true;
						this.showWidget(this.actionMenu);
					} else {
						this.searchActionMenu.visible = true;
						this.showWidget(this.searchActionMenu);
					}
				} else if(this.searchActionMenu == this.focused) {
					this.searchActionMenu.visible = false;
					this.showWidget(this.searchResults);
				} else if(this.notice == this.focused) {
					this.canvas.removeScreen(this, true);
				} else if(this.resultPanel == this.focused) {
					// Returns false so the key is left for the result panel.
					return false;
				}
			} else {
				this.canvas.removeScreen(this, true);
			}

			// Also reached when no known widget has focus, which consumes the key without other
			// effect.
			this.canvas.clearKeys();
			return true;
		} else {
			return false;
		}
	}

	public final void openFight(boolean attack, String name)
	{
		// The fight screen gets the ChatScreen held as canvas object 3.
		this.canvas.push(new BattleScreen((ChatScreen)this.canvas.getObject(3), attack, name));
	}

	public final void openTrade(String name)
	{
		this.canvas.push(new TradeScreen(name, 700, true));
	}

	public final void openCard(String name)
	{
		this.canvas.push(new FriendScreen(name, 802, true));
	}

	public final void openBusiness(String name)
	{
		this.canvas.push(new VoiceChatScreen(name, 900));
	}

	static
	{
		// Starts both statics as empty strings so the first form's text fields get a non-null
		// initial value.
		lastSearchName = "";
		lastMessage = "";
	}
}
