/*
 * Runs a card storage dialog in which the player deposits carried cards, withdraws stored cards or
 * leaves. enter builds the opening menu. handleEvent moves on through widget command events: list
 * picks, count confirmations and result boxes. Each step sets state, which handleKeys uses to step
 * back one screen on key 6. Every server request sets one pending flag, and handleMessage handles
 * the first flag that is set: it fills the stored-card arrays or shows the outcome, then clears
 * the flag. Deposits work on the player's SaveState items; withdrawals work on the parallel arrays
 * from the server's list reply.
 */
package unnamed;

import java.util.Vector;

public final class StorageScreen extends BaseScreen {
	private ListBox itemMenu = null;
	private DialogScreen waitDialog = null;
	private MessageBox messageBox = null;
	private Rect menuArea = null, boxArea = null, cardArea = null, actionArea = null;
	private MessageBox countBox = null;
	private Vector cards = null;

	private NumberSpinner slider = null;
	private boolean done;
	/**
	 * 0 is the opening menu, 10 a card list, 20 the withdraw count, 40 or 50 the deposit count,
	 * and 30 a withdrawal that has been sent; handleKeys uses it to choose where key 6 goes back
	 * to.
	 */
	private int state;
	/**
	 * Index 0 is the stored-card list request, 1 a withdrawal and 2 a deposit.
	 */
	private boolean[] pending = new boolean[3];
	/**
	 * -1 means nothing is chosen; selectedIndex indexes the stored-card arrays, and selectedCard
	 * is the position used in cards.
	 */
	private int selectedIndex, sliderValue, selectedCard;
	/**
	 * cardIds, cardNames, cardCounts and cardInfos are parallel arrays filled together by the list
	 * reply, so the same index refers to one stored card.
	 */
	private int[] cardIds;
	private String[] cardNames;
	private int[] cardCounts;
	private String[] cardInfos;

	public StorageScreen() {
		super(208);
	}

	public final void enter() {
		this.selectedCard = (this.sliderValue = this.selectedIndex = -1);
		this.state = 0;
		this.cards = new Vector();
		// cards refers to the player's own item list, so it shows what the player carries at the
		// moment it is read.
		this.cards = player().items;
		for (int i = 0; i < this.pending.length; i++) {
			this.pending[i] = false;
		}
		this.done = false;
		this.boxArea = loadRect(Layouts.layout91);
		this.menuArea = loadRect(Layouts.layout92);
		this.messageBox = new MessageBox(this.boxArea, true, false,
				Layouts.layout93);
		this.itemMenu = new ListBox(this.menuArea, Layouts.layout94, 1, 10);
		this.messageBox.setScrollMode(1);
		this.messageBox
				.setText("保管员：哟，您来了，我是仓库保管员，您是要存卡片呢还是取卡片?");

		this.itemMenu.addItem(1, "存");
		this.itemMenu.addItem(2, "取");
		this.itemMenu.addItem(3, "返回");
		addWidget(this.messageBox);
		showWidget(this.itemMenu);
	}

	/**
	 * Resets the same fields as enter but sets state to 10 and builds no widgets; event 90 calls
	 * it before rebuilding the carried-card list.
	 */
	public final void resetState() {
		this.cards = new Vector();
		this.cards = player().items;
		for (int i = 0; i < this.pending.length; i++) {
			this.pending[i] = false;
		}
		this.state = 10;
		this.selectedCard = (this.sliderValue = this.selectedIndex = -1);
		this.done = false;
	}

	public final void onPointerReleased(int x, int y) {
		// While the count spinner has focus, a tap outside both the info box and the count box
		// acts as key 6, which goes back to the list. Once done is set, any tap acts as key 4 and
		// closes the screen.
		if ((this.slider != null) && (this.focused == this.slider)) {
			Point point = new Point(x, y);
			if ((this.boxArea != null) && (this.cardArea != null)
					&& (!this.boxArea.contains(point))
					&& (!this.cardArea.contains(point)))
				canvas.keyStates[6] = true;
			else
				super.onPointerReleased(x, y);
		} else if (this.done)
			canvas.keyStates[4] = true;
		else
			super.onPointerReleased(x, y);
	}

	public final synchronized void handleEvent(Event event) {
		int evtType = event.id;
		if (evtType == 11) {
			// Item selected event. Checking state:
			canvas.clearKeys();
			this.state = 10;
			
			if (itemMenu.getSelectedId() == 1) { // "存" selected
				removeComponent(itemMenu);
				removeComponent(messageBox);
				if (cards.size() != 0) {
					menuArea = loadRect(Layouts.layout95[0], Layouts.layout95[1]);
					itemMenu = new ListBox(menuArea, null, 40);
					int i = 0;
					// Each item's id is the card's SaveState id, and its text is the title
					// followed by ×count.
					while (i < cards.size()) {
						itemMenu.addItem(((SaveState) cards.elementAt(i)).id,
								"  " + ((SaveState) cards.elementAt(i)).title + "×"
								+ ((SaveState) cards.elementAt(i)).count);
		
						i++;
					}
					showWidget(itemMenu);
				} else {
					boxArea = loadRect(Layouts.layout96[0], Layouts.layout96[1]);
					messageBox = new MessageBox(boxArea, true, true,
							Layouts.layout97);
					messageBox.setScrollMode(1);
					messageBox.setText("您身边没有卡片，请下次再来");
					addWidget(messageBox);
					done = true;
				}
				return;
			} else if (itemMenu.getSelectedId() == 2) {  // "取"
				removeComponent(itemMenu);
				removeComponent(messageBox);
				waitDialog = new DialogScreen(
						"正在清点您的卡片，您稍等。", null, this);
		
				canvas.push(waitDialog);
				getConnection().send(Messages.requestCards());
				// Set after sending; the list reply clears it in handleMessage.
				pending[0] = true;
				return;
			} else if (itemMenu.getSelectedId() == 3) {// "返回" selected
				canvas.removeScreen(this, true);
				return;
			}
			// End of 存/取 selection
			return;
		}
		
		if (evtType == 21) {
			// Stored card chosen for withdrawal, preparing quantity input
			canvas.clearKeys();
			this.state = 20;
			
			// Maps the chosen card id back to its position in the parallel arrays.
			selectedIndex = findCardIndex(itemMenu.getSelectedId());
			removeComponent(itemMenu);
			removeComponent(messageBox);
			
			boxArea = loadRect(Layouts.layout98);
			cardArea = loadRect(Layouts.layout99);
			actionArea = new Rect(
					cardArea.x + cardArea.width - Layouts.layout102[0],
					cardArea.y + cardArea.height - Layouts.layout102[1],
					Layouts.layout102[2], Layouts.layout102[3]);
			slider = new NumberSpinner(actionArea, 30);
			slider.minIndex = 1;
			// The withdraw count can range from 1 to the number of that card held in storage.
			slider.maxIndex = cardCounts[selectedIndex];
		
			countBox = new MessageBox(cardArea, true, false,
					Layouts.layout101);
			countBox.setText("您取多少张？");
			messageBox = new MessageBox(boxArea, true, false,
					Layouts.layout100);
			messageBox.setScrollMode(1);
			messageBox.setText(cardInfos[selectedIndex] + "\n\n");
			
			addWidget(countBox);
			addWidget(messageBox);
			showWidget(slider);
			return;
		}
		
		if (evtType == 50) {
			// Deposit quantity confirmed, registering the cards
			canvas.clearKeys();
			this.state = 50;
			
			removeComponent(messageBox);
			removeComponent(slider);
			removeComponent(countBox);
			
			waitDialog = new DialogScreen("正在登记存放卡片，请稍等。", "返 回", this);
			canvas.push(waitDialog);
			getConnection().send(
					Messages.storeCard(((SaveState) cards.elementAt(this.selectedCard)).type, this.slider.index));
			pending[2] = true;
			return;
		}
		
		if (evtType == 30) {
			// Card withdrawal confirmed - prompt steward & fetch
			canvas.clearKeys();
			this.state = 30;
		
			removeComponent(itemMenu);
			removeComponent(countBox);
			removeComponent(slider);
			removeComponent(messageBox);
			
			sliderValue = this.slider.index;
			waitDialog = new DialogScreen(
					"小人去取卡片给您，请稍等。", "返 回", this);
			canvas.push(waitDialog);
			player().refresh();
			getConnection().send(Messages.withdrawCard(cardIds[selectedIndex], sliderValue));
			// Set after sending; the withdrawal reply clears it in handleMessage.
			pending[1] = true;
			return;
		}
		
		if (evtType == 41) {
			// "存" card selected from inventory, preparing deposit input
			canvas.clearKeys();
			this.state = 40;
		
			removeComponent(itemMenu);
			removeComponent(messageBox);
			
			int cardId = this.itemMenu.getSelectedId();
			selectedCard = cardId;
			
			SaveState savedCard = ((SaveState) cards.elementAt(selectedCard));
			boxArea = loadRect(Layouts.layout98);
			cardArea = loadRect(Layouts.layout99);
			actionArea = new Rect(cardArea.x + cardArea.width
					- Layouts.layout102[0], cardArea.y + cardArea.height
					- Layouts.layout102[1], Layouts.layout102[2],
					Layouts.layout102[3]);
			slider = new NumberSpinner(actionArea, 50);
			slider.minIndex = 1;
			// The deposit count can range from 1 to the number of that card carried.
			slider.maxIndex = savedCard.count;
			String statusText = "";
			
			// Usage values 0 to 3 map to a label; any other value leaves the label empty.
			switch (savedCard.usage) {
			case 2:
				statusText = "适用:战斗";
				break;
			case 0:
				statusText = "适用:融合";
				break;
			case 1:
				statusText = "适用:非战斗";
				break;
			case 3:
				statusText = "适用:通用";
				break;
			}
			
			countBox = new MessageBox(cardArea, true, false,
					Layouts.layout101);
			countBox.setText("您存多少张？");
			messageBox = new MessageBox(boxArea, true, false,
					Layouts.layout100);
			messageBox.setScrollMode(1);
			messageBox.setText(savedCard.title
					+ " 等级" + savedCard.level + "\n"
					+ UiImages.elementNames[savedCard.element]
					+ "系 "
					+ (savedCard.useLimit == 0 ? "无限使用\n" : "使用一次\n")
					+ savedCard.address + "\n" + "消耗念力:" + savedCard.cost
					+ "\n" + statusText);
			
			addWidget(countBox);
			addWidget(messageBox);
			showWidget(slider);
			return;
		}
		
		if (evtType == 70) {
			// Pending action confirmed: completes and resets to menu
			canvas.clearKeys();
			this.state = 70;
		
			removeComponent(messageBox);
			removeComponent(itemMenu);
			// Event 70 follows the withdrawal result box and rebuilds the opening menu from
			// scratch.
			enter();
			return;
		}
		
		if (evtType == 90) {
			// Card deposit acknowledged - rebuild the carried card list
			canvas.clearKeys();
			this.state = 90;
			
			removeComponent(itemMenu);
			removeComponent(messageBox);
			removeComponent(slider);
			// Reloads the carried cards after a deposit. If some remain, the deposit list is
			// rebuilt; otherwise the no-cards message is shown and done is set, so the next
			// confirm or back key closes the screen.
			this.resetState();
			
			if (cards.size() != 0) {
				this.menuArea = loadRect(Layouts.layout103[0], Layouts.layout103[1]);
				this.itemMenu = new ListBox(this.menuArea, null, 40);
				for (int i = 0; i < this.cards.size(); i++) {
					this.itemMenu.addItem(
							((SaveState) this.cards.elementAt(i)).id, "  "
									+ ((SaveState) this.cards.elementAt(i)).title + "×"
									+ ((SaveState) this.cards.elementAt(i)).count);
				}
				showWidget(this.itemMenu);
			} else {
				this.boxArea = loadRect(Layouts.layout104[0], Layouts.layout104[1]);
				this.messageBox = new MessageBox(this.boxArea, true, true,
						Layouts.layout105);
				this.messageBox.setScrollMode(1);
				this.messageBox.setText("您身边没有卡片，请下次再来");
				addWidget(this.messageBox);
				this.done = true;
			}
			
			return;
		}
	}

	// Synchronized with handleEvent: the reply comes on the connection's thread and can arrive before
	// the handler that sent the request has set its pending state.
	public final synchronized void handleMessage(PropertyTable reply) {
		int count;
		// Flags are checked in the order 0, 1, 2, and each reply handles and clears only one of
		// them.
		if (pending[0]) {
			if (waitDialog != null) {
				canvas.removeScreen(waitDialog, true);
			}
			
			// Reply keys 25, 26, 90 and 77 hold the ids, names, counts and descriptions, read as
			// parallel arrays of equal length.
			cardIds = reply.getIntArray(25);
			cardNames = reply.getStringArray(26);
			cardCounts = reply.getIntArray(90);
			cardInfos = reply.getStringArray(77);
		
			if (cardIds.length == 0) {
				boxArea = loadRect(Layouts.layout104[0], Layouts.layout104[1]);
				messageBox = new MessageBox(boxArea, true, true,
						Layouts.layout105);
				messageBox.setScrollMode(1);
				messageBox.setText("您的仓库里没有存货。");
				messageBox.commandCode = 100;
				showWidget(messageBox);
				// With nothing stored, done makes the next key 4 or 6 close the screen.
				done = true;
			} else {
				menuArea = loadRect(Layouts.layout106[0], Layouts.layout106[1]);
				itemMenu = new ListBox(menuArea, null, 20);
				Object obj = null;
				for (int i = 0; i < cardIds.length; i++) {
					String zeroPad = "";
					// Pads the id to three digits: 7 becomes 007, 42 becomes 042, and 123 stays
					// unchanged.
					if (cardIds[i] / 100 == 0) {
						if (cardIds[i] / 10 == 0) {
							zeroPad = "00";
						} else {
							zeroPad = "0";
						}
					}
					itemMenu.addItem(cardIds[i], new StringBuffer().append(
							zeroPad).append(cardIds[i]).append("  ").append(
							cardNames[i]).append("×").append(cardCounts[i])
							.toString());
				}
		
				showWidget(itemMenu);
			}
			pending[0] = false;
			return;
		}
		
		if (pending[1]) {
			if (waitDialog != null) {
				canvas.removeScreen(waitDialog, true);
			}
			canvas.clearKeys();
			removeComponent(messageBox);
			removeComponent(slider);
			
			// Key 75 is the number of cards handed over; zero or less shows the full-bag message
			// instead.
			count = reply.getInt(75);
		
			boxArea = loadRect(Layouts.layout107[0], Layouts.layout107[1]);
			messageBox = new MessageBox(boxArea, true, true,
					Layouts.layout108);
			messageBox.setScrollMode(1);
			// Confirming this box raises event 70, which returns to the opening menu.
			messageBox.commandCode = 70;
		
			if (count > 0) {
				messageBox.setText(new StringBuffer().append("客官，这是您要的")
						.append(count).append("张").append(cardNames[selectedIndex])
						.append("卡片，您收好！").toString());
			} else {
				messageBox.setText("客官，您的行囊太满了，恐怕放不下更多的卡片了。");
			}
			
			showWidget(messageBox);
			pending[1] = false;
			return;
		}
		
		if (pending[2]) {
			if (waitDialog != null) {
				canvas.removeScreen(waitDialog, true);
			}
			
			canvas.clearKeys();
			this.boxArea = loadRect(Layouts.layout107[0], Layouts.layout107[1]);
			this.messageBox = new MessageBox(this.boxArea, true, true,
					Layouts.layout108);
			this.messageBox.setScrollMode(1);
			// Confirming this box raises event 90, which rebuilds the carried-card list.
			this.messageBox.commandCode = 90;
			this.messageBox.setText("客官，卡片已存放入库，您走好！");
			showWidget(this.messageBox);
			pending[2] = false;
			return;
		}
	}

	public final boolean handleKeys(boolean[] keys) {
		// Once done is set, key 4 or key 6 closes the screen regardless of state.
		if ((done) && ((keys[4] != false) || (keys[6] != false))) {
			canvas.clearKeys();
			canvas.removeScreen(this, true);
			return true;
		}

		if (keys[6] != false) {
			canvas.clearKeys();
			switch (state) {
			case 0:
				canvas.removeScreen(this, true);
				return true;
			// Back from the withdraw count: rebuilds the stored-card list and reselects the card
			// that was being withdrawn.
			case 20: {
				state = 10;
				removeComponent(messageBox);
				removeComponent(slider);
				removeComponent(countBox);
				int i = selectedIndex;
				menuArea = loadRect(Layouts.layout95[0], Layouts.layout95[1]);
				itemMenu = new ListBox(menuArea, null, 20);
				Object obj = null;
				for (int j = 0; j < cardIds.length; j++) {
					String zeroPad = "";
					if (cardIds[j] / 100 == 0) {
						if (cardIds[j] / 10 == 0) {
							zeroPad = "00";
						} else {
							zeroPad = "0";
						}
					}
					itemMenu.addItem(cardIds[j], new StringBuffer()
							.append(zeroPad).append(cardIds[j]).append("  ")
							.append(cardNames[j]).append("×").append(cardCounts[j])
							.toString());
				}
				itemMenu.selectById(cardIds[i]);
				showWidget(itemMenu);
				return true;
			}
			// Back from the deposit count: rebuilds the carried-card list and reselects the card
			// whose count was being chosen.
			case 40:
			case 50: {
				state = 10;
				removeComponent(itemMenu);
				removeComponent(messageBox);
				removeComponent(countBox);
				removeComponent(slider);
				int i = selectedCard;
				menuArea = loadRect(Layouts.layout103[0], Layouts.layout103[1]);
				itemMenu = new ListBox(menuArea, null, 40);
				for (int j = 0; j < cards.size(); j++) {
					itemMenu.addItem(((SaveState) cards.elementAt(j)).id,
							"  " + ((SaveState) cards.elementAt(j)).title + "×"
							+ ((SaveState) cards.elementAt(j)).count);
				}
				itemMenu.selectById(i);
				showWidget(itemMenu);
				return true;
			}
			// Back from a list, or after a withdrawal, returns to the opening menu.
			case 10:
			case 30: {
				state = 0;
				removeComponent(itemMenu);
				removeComponent(messageBox);
				enter();
				return true;
			}
			}
		}
		
		return false;
	}

	/**
	 * Lets the script that opened the store (open_storage) go on, as the shop and the fusion
	 * screen do.
	 */
	public final void onLeave() {
		// Slot 3 holds the scene under this screen; the script is resumed only when that scene is
		// a ChatScreen.
		BaseScreen world = canvas.getObject(3);
		if (world instanceof ChatScreen)
			((ChatScreen) world).onResume();
	}

	/**
	 * Linear search that returns the position of the first matching id, or -1 when the id is
	 * absent.
	 */
	private int findCardIndex(int id) {
		int index = -1;
		
		for(int i = 0; i < cardIds.length; i++) {
			if(cardIds[i] == id) {
				index = i;
				break;
			}
		}
		
		return index;
	}

}
