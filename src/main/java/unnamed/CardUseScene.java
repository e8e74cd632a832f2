/*
 * Runs the card inventory as a stack of scenes that share static state. Scene 100 lists the
 * player's cards, 101 shows the chosen card's details and a command menu, 103 asks for a quantity,
 * and 104 carries out the command. handleEvent moves between them by pushing new CardUseScene
 * instances and stores the selected index, command and amount in static fields so later instances
 * can read them. onLeave sets suspended on the scene underneath, and after a use or discard it
 * rebuilds the list or swaps it for an empty-bag message.
 */
package unnamed;

public final class CardUseScene extends BaseScreen {
	/**
	 * Shared by every instance: created in scene 100, refilled by refreshCardMenu from later
	 * scenes, read by handleEvent, and set to null when scene 100 leaves.
	 */
	private static ListBox cardList = null;
	/**
	 * amount is 1 for every command except discard, where the quantity spinner supplies it.
	 */
	private static int selectedIndex, amount;

	private SaveState selectedCard = null;
	/**
	 * Id of the chosen command, 1 to 4, matching the ids added to the menu in scene 101.
	 */
	private static int menuChoice;
	/**
	 * Indexed by menuChoice - 1 in scene 103, so the order must match command ids 1 to 4.
	 */
	private String[] actionNames = { "使用", "查看", "丢弃", "返回" };

	public CardUseScene(int sceneId) {
		super(sceneId);
	}

	public final void enter() {
		MessageBox msg = null;
		switch (this.screenId) {
		case 100: //卡片列表
			// With no cards, only a message is shown; its command code 50 closes this scene and no
			// list is built.
			if (player().items.size() == 0) {
				msg = new MessageBox(this.loadRect(140, 100), true, true);
				msg.commandCode = 50;
				msg.setText("行囊里空空如也,没有携带任何卡片。");
				showWidget(msg);
				break;
			}
			cardList = new ListBox(loadRect(160, 220), null, 2, 10);
			player().refresh();
			refreshCardMenu();
			showWidget(cardList);
			break;

		case 101: //选项
			msg = new MessageBox(loadRect(Layouts.layout8), true, false);
			SaveState card = player().getItemAt(selectedIndex);
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			// Pads the type number to three digits: type 7 has length 1, so two zeros are taken
			// and the label reads [007].
			sb.append("000".substring(0, 3 - String.valueOf(card.type).length()));
			sb.append(card.type);
			sb.append("]  ");
			sb.append(card.title);
			sb.append(" ×");
			sb.append(card.count);
			sb.append("\n");
			sb.append("属性:");
			// The attribute, usage and kind codes index the ElementNames arrays directly, so each
			// must fall within its array.
			sb.append(UiImages.elementNames[card.element]);
			sb.append("  念力:");
			sb.append(card.cost);
			sb.append("\n");
			sb.append("适用:");
			sb.append(UiImages.usageNames[card.usage]);
			sb.append("\n");
			sb.append("类型:");
			sb.append(UiImages.kindNames[card.useLimit]);
			msg.setText(sb.toString());
			addWidget(msg);
			ListBox cmdSelect = new ListBox(loadRect(Layouts.layout9), Layouts.layout10, 2, 20);
			boolean enabled = false;
			// Use is enabled only for usage 1 or 3 and only when the player's level reaches
			// levelReq; otherwise the cursor starts on view, id 2.
			if ((card.usage == 3) || (card.usage == 1))
				enabled = true;
			if (enabled && player().getLevel() < card.level)
				enabled = false;
			cmdSelect.addItem(1, "使 用", enabled);
			cmdSelect.addItem(2, "查 看");
			cmdSelect.addItem(3, "丢 弃");
			cmdSelect.addItem(4, "返 回");
			if (!enabled)
				cmdSelect.selectById(2);
			showWidget(cmdSelect);
			break;

		case 103: //数量选择
			card = player().getItemAt(selectedIndex);
			msg = new MessageBox(loadRect(Layouts.layout11), true, false);
			sb = new StringBuffer();
			// Only discard reaches this scene, so menuChoice is 3 here and the prompt takes
			// actionNames[2].
			sb.append("请选择您要" + actionNames[menuChoice - 1] + "的\n");
			sb.append("[");
			sb.append("000".substring(0, 3 - String.valueOf(card.type).length()));
			sb.append(card.type);
			sb.append("] ");
			sb.append(card.title);
			sb.append(" 的数量:");
			msg.setText(sb.toString());
			addWidget(msg);
			msg = new MessageBox(loadRect(Layouts.layout12), true, false);
			if (card.count == 1)
				msg.setText("1");
			else
				msg.setText("1 至 " + card.count);
			addWidget(msg);
			// The spinner runs from 1 to the card count; its event code 40 hands the chosen index
			// to handleEvent as amount.
			NumberSpinner ns = new NumberSpinner(this.loadRect(Layouts.layout13), 40);
			ns.minIndex = 1;
			ns.maxIndex = card.count;
			showWidget(ns);
			break;

		case 104: //执行
			msg = null;
			// This is a fresh instance, so the card is read again through the shared
			// selectedIndex.
			selectedCard = player().getItemAt(selectedIndex);
			switch (menuChoice) {
			case 1: //使用
				msg = new MessageBox(loadRect(140, 120), true, true);
				// Flag bit 8 marks a transfer card; with usage 0 it is refused here, before any
				// mana is spent.
				if (hasFlag(selectedCard.flags, 8) &&
					selectedCard.usage == 0) {
					msg.setText("此处无法使用传送类的卡片!");
					msg.commandCode = 30;
					showWidget(msg);
					return;
				}
				// Mana is deducted before any effect applies; a cost above current mana ends with
				// code 30, which closes this scene.
				if (selectedCard.cost > 0) {
					if (selectedCard.cost > player().getMp()) {
						msg = new MessageBox(loadRect(140, 140), true, true);
						msg.setText("念力不足,卡片使用失败!");
						msg.commandCode = 30;
						showWidget(msg);
						return;
					} else
						player().setMp(
								player().getMp() - selectedCard.cost);
				}

				// Kind 1 cards are consumed: the count drops by one and the shared list is
				// rebuilt. Other kinds keep their count.
				if (selectedCard.useLimit == 1) {
					getConnection().send(
								Messages.useCard(selectedCard.type,
									player().getPosition()[0],
									player().getPosition()[1]));
					player().adjustCountAt(selectedIndex, -1);
					player().refresh();
					refreshCardMenu();
				}

				String result = "";
				// Flag bit 1 restores HP and mana, each added and then capped: HP 80 of 100 plus
				// 30 gives 110, capped to 100, and the text reports 30 restored and 100 current.
				if (this.hasFlag(selectedCard.flags, 1)) {
					msg = new MessageBox(loadRect(140, 120), true, true);
					if (selectedCard.restoreHp > 0) {
						player().setHp(player().getHp() + selectedCard.restoreHp);
						player().setHp(Math.min(player().getMaxHp(), player().getHp()));
						result += "回复气血 " + selectedCard.restoreHp + "\n";
						result += "当前气血 " + player().getHp() + "\n";
					}

					if (selectedCard.restoreMana > 0) {
						player().setMp(player().getMp() + selectedCard.restoreMana);
						player().setMp(Math.min(player().getMaxMp(), player().getMp()));
						result += "回复念力 " + selectedCard.restoreMana + "\n";
						result += "当前念力 " + player().getMp() + "\n";
					}
				}
				// Flag bit 4 adds the card's positive bonuses to strength, defense, intellect and
				// the HP and mana maxima, with no cap.
				if (this.hasFlag(selectedCard.flags, 4)) {
					if (selectedCard.addStrength > 0) {
						player().setStrength(player().getStrength() + selectedCard.addStrength);
						result += "提高力量 " + selectedCard.addStrength + "\n";
					}
					if (selectedCard.addDefense > 0) {
						player().setDefense(player().getDefense() + selectedCard.addDefense);
						result += "提高防御 " + selectedCard.addDefense + "\n";
					}
					if (selectedCard.addIntellect > 0) {
						player().setIntelligence(player().getIntelligence() + selectedCard.addIntellect);
						result += "提高智力 " + selectedCard.addIntellect + "\n";
					}
					if (selectedCard.addMaxHp > 0) {
						player().setMaxHp(player().getMaxHp() + selectedCard.addMaxHp);
						result += "提高气血上限 " + selectedCard.addMaxHp + "\n";
					}
					if (selectedCard.addMaxMana > 0) {
						player().setMaxMp(player().getMaxMp() + selectedCard.addMaxMana);
						result += "提高念力上限 " + selectedCard.addMaxMana + "\n";
					}
				}
				// A transfer card runs a transfer command through the scene manager, switches to
				// screen 100 and removes this scene, returning before any result message.
				if (this.hasFlag(selectedCard.flags, 8)) {
					Script script = new Script(
										UiImages.scriptOwner());
					script.addLine("transfer 1,101");
					canvas.scripts.run(script);

					canvas.removeScreen(canvas.getObject(100), false);
					canvas.removeScreen(this, true);
					return;
				}
				// result stays empty when no effect bit is set, so only the completion line shows.
				msg.setText(selectedCard.title + "使用完毕。\n" + result);
				break;

			case 2: //查看
				msg = new MessageBox(loadRect(160, 220), true, true);
				StringBuffer buf = new StringBuffer();
				buf.append(selectedCard.title);
				buf.append("\n");
				buf.append("使用等级限制: ");
				buf.append(selectedCard.level);
				buf.append("\n");
				buf.append(selectedCard.address);
				msg.setText(buf.toString());
				break;

			case 3: //丢弃
				// Discard reports the amount and the player's position through
				// Messages.forDiscard, then removes that many cards at once and rebuilds the list.
				getConnection().send(
					Messages.forDiscard(
						selectedCard.type,
						amount,
						player().getPosition()[0],
						player().getPosition()[1]));
				player().adjustCountAt(selectedIndex, -amount);
				player().refresh();
				refreshCardMenu();
				msg = new MessageBox(loadRect(140, 120), true, true);
				msg.setText("丢弃" + selectedCard.title + "×" + amount + " 完成。");
				break;

			case 4: //返回
				canvas.removeScreen(this, true);
				return;
			}
			// Every branch that reaches here shows msg with code 30, so dismissing it closes this
			// scene through handleEvent.
			msg.commandCode = 30;
			showWidget(msg);
			break;
		}
	}
	
	/**
	 * True only when every bit of check is set in flag.
	 */
	private boolean hasFlag(int flag, int check)
	{
		if ((flag & check) == check) return true;
		return false;
	}

	/**
	 * Rebuilds the shared list in card order, keying each item by card.id and labelling it
	 * title×count.
	 */
	public final void refreshCardMenu() {
		this.cardList.clear();
		SaveState card = null;
		for (int i = 0; i < player().items.size(); i++) {
			card = player().getItemAt(i);
			cardList.addItem(card.id, card.title + "×" + card.count);
		}
	}

	public final void onPointerReleased(int x, int y) {
		// In the quantity scene, while the spinner has focus, a click outside both prompt areas
		// sets key 6 on the canvas instead of passing the click on.
		if (screenId == 103) {
			if (this.focused instanceof NumberSpinner) {
				Point position = new Point(x, y);
				if (this.loadRect(Layouts.layout11).contains(position)
						|| this.loadRect(Layouts.layout12).contains(position))
					super.onPointerReleased(x, y);
				else
					canvas.keyStates[6] = true;
				return;
			}
		}
		super.onPointerReleased(x, y);
	}

	public final void handleEvent(Event event) {
		try {
			switch (event.id) {
			case 11: //确认打开选项
				// The selected item's id becomes selectedIndex, which the options scene uses to
				// fetch the card.
				selectedIndex = this.cardList.getSelectedId();
				suspended = false;
				canvas.push(new CardUseScene(101));
				break;

			case 21: //选择命令
				// Discard with a count above zero opens the quantity scene. View opens 104 above
				// this menu. Any other choice, including discard with count 0, removes this menu
				// and opens 104 with amount 1.
				menuChoice = ((ListBox) event.data).getSelectedId();
				if (menuChoice > 0) {
					selectedIndex = this.cardList.getSelectedId();
					if (player().getItemAt(selectedIndex).count > 0
							&& menuChoice == 3) { //丢弃
						suspended = false;
						canvas.push(new CardUseScene(103));
					} else if (menuChoice == 2) { //查看
						amount = 1;
						suspended = false;
						canvas.push(new CardUseScene(104));
					} else { //执行
						amount = 1;
						canvas.removeScreen(this, false);
						canvas.push(new CardUseScene(104));
					}
				}
				break;

			// Codes 30 and 50 both come from dismissed message boxes and close this scene.
			case 30: //消息提示结束
				canvas.removeScreen(this, true);
				break;
				
			case 40: //数量1
				if (screenId == 103) {
					// Takes the spinner index as the discard amount, switches to 101, removes this
					// quantity scene and opens 104.
					amount = ((NumberSpinner) event.data).index;
					canvas.removeScreen(canvas.getObject(101), false);
					canvas.removeScreen(this, false);
					canvas.push(new CardUseScene(104));
				}
				break;

			case 50: //消息提示结束
				canvas.removeScreen(this, true);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void onLeave() {
		switch (screenId) {
		case 100:
			cardList = null;
			break;

		case 101: //选项
			// Scenes 101 and 103 set suspended on the scene beneath them only when exitRequested
			// is set.
			if (exitRequested)
				canvas.getObject(100).suspended = true;
			break;

		case 103: //数量选择
			if (exitRequested)
				canvas.getObject(101).suspended = true;
			break;

		case 104: //执行
			// After view, only the options scene 101 is touched. After any other command, list
			// scene 100 is updated, and if the bag is now empty its list is replaced by a message
			// with code 50.
			if (menuChoice == 2)
				canvas.getObject(101).suspended = true;
			else {
				CardUseScene scene = (CardUseScene) canvas.getObject(100);
				if (scene != null) {
					if (player().items.size() == 0) {
						scene.removeComponent(cardList);
						MessageBox msg = new MessageBox(this.loadRect(140, 100), true, true);
						msg.commandCode = 50;
						msg.setText("口袋里空空如也,没有携带任何卡片。");
						scene.showWidget(msg);
					}
					scene.suspended = true;
				}
			}
			break;
		}
	}
}
