/*
 * Runs a card shop screen whose main menu leads into a buy flow or a sell flow. The buy flow asks
 * the server for stock, lets the player pick a card and an amount on a spinner, confirms, and
 * sends the purchase; the sell flow lists the player's own cards and follows the same pick, amount
 * and confirm steps before sending the sale. handleEvent moves forward one step per event id and
 * records the step reached in state, which handleKeys reads so the back key can rebuild the step
 * before it. Replies arrive through handleMessage, which tells them apart by the pendingFlags set
 * when each request was sent. The stock arrays filled by the stock reply serve the buy steps,
 * while cards, the player's items, serve the sell steps.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CardShopScene
    extends BaseScreen
{

    /**
     * Reused for whichever list is on screen (main menu, stock list, owned cards or the confirm
     * choices); each step builds a new ListBox into it.
     */
    private ListBox menu = null;
    private DialogScreen dialog = null;
    private MessageBox messageBox = null;
    /**
     * Prompt box drawn over cardFrame, above the quantity spinner.
     */
    private MessageBox amountBox = null;
    private Rect listFrame = null;
    private Rect bgFrame = null;
    /**
     * Spinner bounds, anchored inside cardFrame from its bottom-right corner by the offsets in
     * Layouts.spinnerBounds.
     */
    private Rect sliderArea = null;
    private Rect cardFrame = null;
    private NumberSpinner slider = null;

    /**
     * Filled by the stock reply as parallel arrays: position i in each describes the same card,
     * and buyIndex is such a position.
     */
    private int[] cardIds;
    private int[] cardPrices;
    private String[] cardNames;
    private String[] cardDescriptions;
    private String[] cardTypes;

    /**
     * The player's items as SaveState objects; the sell steps reach the chosen one with
     * cards.elementAt(sellIndex).
     */
    private Vector cards = null;
    /**
     * The four choice fields hold -1 until chosen and are reset together by enter and resetState.
     */
    private int buyIndex;
    private int quantity;
    private int sellIndex;
    private int sellQuantity;
    // 0: waiting for the stock list, 1: waiting for a purchase, 2: waiting for a sale
    private boolean[] pendingFlags = new boolean[3];
    /**
     * Step reached: 0 main menu, 10 a list, 20 and 30 buy amount and buy confirm, 40 and 50 sell
     * amount and sell confirm, 60 to 90 after a confirm choice or its result; handleKeys undoes
     * one step from it.
     */
    private int state;
    private int sceneId;
    /**
     * True while only a closing message is shown (no stock, or no cards to sell); then the confirm
     * or back key, or a tap, leaves the scene.
     */
    private boolean soldOut;
    private static final int STATE_MAIN = 0;

    /**
     * The 207 goes to BaseScreen as is; id is kept in sceneId and sent with the stock request.
     */
    public CardShopScene(int id)
    {
        super(207);
        sceneId = id;
    }

    /**
     * Builds the main menu with item ids 1 buy, 2 sell and 3 leave above a greeting box;
     * handleKeys also calls it to come back from a first-level list. player().refresh() runs
     * before items is read, and resetState repeats that pair.
     */
    public final void enter()
    {
        cards = new Vector();
        player().refresh();
        cards = player().items;
        for (int i = 0; i < pendingFlags.length; i++)
            pendingFlags[i] = false;

        state = STATE_MAIN;
        buyIndex = -1;
        quantity = -1;
        sellIndex = -1;
        sellQuantity = -1;
        soldOut = false;
        bgFrame = loadRect(Layouts.shopTalkFrame);
        listFrame = loadRect(Layouts.shopMenuFrame);
        messageBox = new MessageBox(bgFrame, true, false, Layouts.shopTalkStyle);
        menu = new ListBox(listFrame, Layouts.shopMenuStyle, 1, 10);
        messageBox.setScrollMode(1);
        messageBox.setText("\u5ba2\u5b98\uff0c\u60a8\u6709\u4ec0\u4e48\u5429\u5490\u5c3d\u7ba1\u8bf4!");
        menu.addItem(1, "\u8d2d\u4e70\u5361\u7247");
        menu.addItem(2, "\u51fa\u552e\u5361\u7247");
        menu.addItem(3, "\u8fd4\u56de");
        addWidget(messageBox);
        showWidget(menu);
    }

    /**
     * Same reset as enter but keeps the widgets on screen and sets state to 10, ready for a list
     * to be rebuilt after a cancel or a finished trade.
     */
    public final void resetState()
    {
        cards = new Vector();
        player().refresh();
        cards = player().items;
        for (int i = 0; i < pendingFlags.length; i++)
            pendingFlags[i] = false;

        state = 10;
        buyIndex = -1;
        quantity = -1;
        sellIndex = -1;
        sellQuantity = -1;
        soldOut = false;
    }

    /**
     * Lists every owned card as its title and count, with the SaveState id as the item id; it
     * replaces menu and reads cards as it stands.
     */
    public final void showCardList()
    {
        listFrame = loadRect(Layouts.sellListFrame[0], Layouts.sellListFrame[1]);
        menu = new ListBox(listFrame, null, 40);
        Object obj = null;
        for (int i = 0; i < cards.size(); i++)
        {
            obj = (SaveState) cards.elementAt(i);
            menu.addItem(((SaveState) obj).id, "  " + ((SaveState) obj).title + "\u00D7" + ((SaveState) obj).count);
        }

        showWidget(menu);
    }

    /**
     * Turns taps into key presses by setting canvas.keyStates, which handleKeys reads: slot 6 is
     * the back key there, and slot 4 leaves while soldOut is set.
     */
    public final void onPointerReleased(int x, int y)
    {
        if (slider != null && focused == slider)
        {
            Point point = new Point(x, y);
            // a tap outside both panels acts as the back key
            if (bgFrame != null && cardFrame != null && !bgFrame.contains(point) && !cardFrame.contains(point))
            {
                canvas.keyStates[6] = true;
                return;
            } else
            {
                super.onPointerReleased(x, y);
                return;
            }
        }
        // While a closing message is up, a tap counts as confirm, so the scene closes.
        if (soldOut)
            canvas.keyStates[4] = true;
        else
            super.onPointerReleased(x, y);
    }

    /**
     * Each case handles one event id: it removes the previous step's widgets, builds the next, and
     * sets state to the step reached, which can differ from the event id (11 leads to 10, 21 to
     * 20).
     */
    public final synchronized void handleEvent(Event event)
    {
        switch (event.id)
        {
        // Main menu choice: 1 hides the menu behind a wait dialog and requests stock, 2 lists
        // owned cards or, with none, shows a closing message, and 3 closes the scene.
        case 11:
            state = 10;
            if (menu.getSelectedId() == 1)
            {
                removeComponent(menu);
                removeComponent(messageBox);
                dialog = new DialogScreen("\u7a0d\u7b49\uff0c\u5c0f\u4eba\u53bb\u62ff\u8d27\u7ed9\u4f60\u77a7\u77a7", null, this);
                canvas.push(dialog);
                getConnection().send(Messages.requestStock(sceneId));
                // Routes the next reply to the stock branch of handleMessage.
                pendingFlags[0] = true;
            } else
            if (menu.getSelectedId() == 2)
            {
                removeComponent(menu);
                removeComponent(messageBox);
                if (cards.size() == 0)
                {
                    bgFrame = loadRect(Layouts.noCardsFrame[0], Layouts.noCardsFrame[1]);
                    messageBox = new MessageBox(bgFrame, true, true, Layouts.noCardsStyle);
                    messageBox.setScrollMode(1);
                    messageBox.setText("\u60A8\u8EAB\u8FB9\u6CA1\u6709\u5361\u7247\uFF0C\u8BF7\u4E0B\u6B21\u518D\u6765");
                    addWidget(messageBox);
                    soldOut = true;
                } else
                {
                    showCardList();
                }
            } else
            if (menu.getSelectedId() == 3)
            {
                canvas.removeScreen(this, true);
                return;
            }
            break;

        // A card was picked from the stock list: its position in the stock arrays is found by id,
        // and a spinner from 1 to 90 asks for the amount beside the card's description.
        case 21:
            state = 20;
            canvas.clearKeys();
            // indexOfCard gives -1 for an id not in cardIds.
            buyIndex = indexOfCard(menu.getSelectedId());
            bgFrame = loadRect(Layouts.cardInfoFrame);
            cardFrame = loadRect(Layouts.amountFrame);
            // Puts the spinner spinnerBounds[0] left of the frame's right edge and
            // spinnerBounds[1] above its bottom, sized spinnerBounds[2] by [3]; a frame at x 10
            // and width 100 with offset 40 puts it at x 70.
            sliderArea = new Rect(cardFrame.x + cardFrame.width - Layouts.spinnerBounds[0], cardFrame.y + cardFrame.height - Layouts.spinnerBounds[1], Layouts.spinnerBounds[2], Layouts.spinnerBounds[3]);
            slider = new NumberSpinner(sliderArea, 30);
            slider.minIndex = 1;
            slider.maxIndex = 90;
            amountBox = new MessageBox(cardFrame, true, false, Layouts.amountStyle);
            amountBox.setText("\u60a8\u4e70\u591a\u5c11\u5f20\uff1f");
            messageBox = new MessageBox(bgFrame, true, false, Layouts.cardInfoStyle);
            messageBox.setScrollMode(1);
            messageBox.setText(cardDescriptions[indexOfCard(menu.getSelectedId())]);
            removeComponent(menu);
            addWidget(messageBox);
            addWidget(amountBox);
            showWidget(slider);
            break;

        // Takes the spinner value as the amount and replaces the amount step with a confirm menu
        // of items 1 and 2, which case 61 treats as send and go back.
        case 30:
            state = 30;
            quantity = slider.index;
            removeComponent(messageBox);
            removeComponent(amountBox);
            removeComponent(slider);
            bgFrame = loadRect(Layouts.buyConfirmTalkFrame);
            listFrame = loadRect(Layouts.buyConfirmMenuFrame);
            menu = new ListBox(listFrame, Layouts.buyConfirmMenuStyle, 60);
            menu.addItem(1, "\u786E\u5B9A");
            menu.addItem(2, "\u53D6\u6D88");
            messageBox = new MessageBox(bgFrame, true, false, Layouts.buyConfirmTalkStyle);
            messageBox.setScrollMode(1);
            // The quoted total is unit price times amount, e.g. price 12 for 5 cards quotes 60;
            // buyIndex must be a valid position here.
            messageBox.setText("\u786E\u5B9A\u8981\u4EE5" + cardPrices[buyIndex] * quantity + "\u4E24\u94F6\u5B50\u4E70" + quantity + "\u5F20" + cardNames[buyIndex] + "\u5361\u7247\u4E48?");
            addWidget(messageBox);
            showWidget(menu);
            break;

        // An owned card was picked: the selected item id is used as its position in cards, and the
        // spinner runs from 1 to the owned count, so no more than are held can be chosen.
        case 41:
            state = 40;
            sellIndex = menu.getSelectedId();
            SaveState savestate = (SaveState)cards.elementAt(sellIndex);
            canvas.clearKeys();
            removeComponent(menu);
            bgFrame = loadRect(Layouts.cardInfoFrame);
            cardFrame = loadRect(Layouts.amountFrame);
            sliderArea = new Rect(cardFrame.x + cardFrame.width - Layouts.spinnerBounds[0], cardFrame.y + cardFrame.height - Layouts.spinnerBounds[1], Layouts.spinnerBounds[2], Layouts.spinnerBounds[3]);
            slider = new NumberSpinner(sliderArea, 50);
            slider.minIndex = 1;
            slider.maxIndex = savestate.count;
            amountBox = new MessageBox(cardFrame, true, false, Layouts.amountStyle);
            amountBox.setText("\u60A8\u5356\u591A\u5C11\u5F20\uFF1F");
            messageBox = new MessageBox(bgFrame, true, false, Layouts.cardInfoStyle);
            messageBox.setScrollMode(1);
            String s = "";
            // usage 0 to 3 picks a label line; any other value leaves it empty.
            switch (savestate.usage)
            {
            case 0:
                s = "\u9002\u7528:\u878d\u5408";
                break;

            case 1:
                s = "\u9002\u7528:\u975E\u6218\u6597";
                break;

            case 2:
                s = "\u9002\u7528:\u6218\u6597";
                break;

            case 3:
                s = "\u9002\u7528:\u901A\u7528";
                break;
            }
            // The unit sell price is value / 4 with integer division, e.g. value 30 shows 7;
            // element indexes UiImages.elementNames and useLimit 0 picks the first of two
            // wordings.
            messageBox.setText(savestate.title + " \u7B49\u7EA7" + savestate.level + "\n\u4EF7\u683C:" + savestate.value / 4 + "\n" + UiImages.elementNames[savestate.element] + "\u7CFB " + (savestate.useLimit == 0 ? "\u65E0\u9650\u4F7F\u7528\n" : "\u4F7F\u7528\u4E00\u6B21\n") + savestate.address + "\n" + "\u6D88\u8017\u5FF5\u529B:" + savestate.cost + "\n" + s);
            addWidget(messageBox);
            addWidget(amountBox);
            showWidget(slider);
            break;

        // Takes the sell amount and asks for confirmation with items 1 and 2, handled in case 81.
        case 50:
            state = 50;
            sellQuantity = slider.index;
            removeComponent(messageBox);
            removeComponent(amountBox);
            removeComponent(slider);
            bgFrame = loadRect(Layouts.sellConfirmTalkFrame);
            listFrame = loadRect(Layouts.sellConfirmMenuFrame);
            menu = new ListBox(listFrame, Layouts.sellConfirmMenuStyle, 80);
            menu.addItem(1, "\u786E\u5B9A");
            menu.addItem(2, "\u53D6\u6D88");
            messageBox = new MessageBox(bgFrame, true, false, Layouts.sellConfirmTalkStyle);
            messageBox.setScrollMode(1);
            // Rounds the unit price down before multiplying, e.g. value 41 sold twice quotes 10 *
            // 2 = 20.
            messageBox.setText("\u786E\u5B9A\u8981\u4EE5" + (((SaveState)cards.elementAt(sellIndex)).value / 4) * sellQuantity + "\u4E24\u94F6\u5B50\u5356" + sellQuantity + "\u5F20" + ((SaveState)cards.elementAt(sellIndex)).title + "\u5361\u7247\u4E48\uFF1F");
            addWidget(messageBox);
            showWidget(menu);
            break;

        // Buy confirmation: 1 sends the card id and amount and waits behind a dialog for the
        // reply; 2 rebuilds the stock list with the same card selected.
        case 61:
            state = 60;
            removeComponent(messageBox);
            removeComponent(menu);
            removeComponent(slider);
            if (menu.getSelectedId() == 1)
            {
                dialog = new DialogScreen("\u60A8\u7A0D\u7B49\uFF0C\u6211\u7ED9\u60A8\u62FF\u5361\u7247\u53BB\u3002", "\u8FD4 \u56DE", this);
                canvas.push(dialog);
                player().refresh();
                getConnection().send(Messages.buyCards(cardIds[buyIndex], quantity));
                // Routes the next reply to the purchase branch of handleMessage.
                pendingFlags[1] = true;
            } else
            if (menu.getSelectedId() == 2)
            {
                // Saved first because resetState sets buyIndex back to -1.
                int i = buyIndex;
                removeComponent(menu);
                resetState();
                listFrame = loadRect(Layouts.buyListFrame[0], Layouts.buyListFrame[1]);
                menu = new ListBox(listFrame, null, 20);
                Object obj1 = null;
                for (int j = 0; j < cardIds.length; j++)
                {
                    // card numbers are shown with three digits
                    String s1 = "";
                    // Id 7 becomes 007, 42 becomes 042, and ids of 100 or more get no padding.
                    if (cardIds[j] / 100 == 0)
                        if (cardIds[j] / 10 == 0)
                            s1 = "00";
                        else
                            s1 = "0";
                    menu.addItem(cardIds[j], s1 + cardIds[j] + "  " + cardTypes[j] + "  " + cardNames[j]);
                }

                menu.selectById(cardIds[i]);
                showWidget(menu);
            }
            break;

        // Rebuilds the stock list after the purchase result with the bought card selected, reusing
        // the stock arrays from the last stock reply rather than asking again.
        case 70:
            state = 70;
            removeComponent(messageBox);
            removeComponent(menu);
            int k = buyIndex;
            resetState();
            listFrame = loadRect(Layouts.buyListFrame[0], Layouts.buyListFrame[1]);
            menu = new ListBox(listFrame, null, 20);
            Object obj2 = null;
            for (int l = 0; l < cardIds.length; l++)
            {
                String s2 = "";
                if (cardIds[l] / 100 == 0)
                    if (cardIds[l] / 10 == 0)
                        s2 = "00";
                    else
                        s2 = "0";
                menu.addItem(cardIds[l], s2 + cardIds[l] + "  " + cardTypes[l] + "  " + cardNames[l]);
            }

            menu.selectById(cardIds[k]);
            showWidget(menu);
            break;

        // Sale confirmation: 1 sends the card's type, the amount and the unit price value / 4; 2
        // rebuilds the owned list with the same entry selected where it can.
        case 81:
            state = 80;
            removeComponent(menu);
            removeComponent(messageBox);
            removeComponent(slider);
            if (menu.getSelectedId() == 1)
            {
                dialog = new DialogScreen("\u6B63\u5728\u7ED9\u60A8\u7ED3\u7B97\uFF0C\u8BF7\u7A0D\u7B49\u3002", "\u8FD4 \u56DE", this);
                canvas.push(dialog);
                getConnection().send(Messages.sellCards(((SaveState)cards.elementAt(sellIndex)).type, sellQuantity, ((SaveState)cards.elementAt(sellIndex)).value / 4));
                // Routes the next reply to the sale branch of handleMessage.
                pendingFlags[2] = true;
            } else
            if (menu.getSelectedId() == 2)
            {
                int i1 = sellIndex;
                resetState();
                showCardList();
                // selectById is skipped when the saved number equals the list size.
                if (i1 != cards.size())
                    menu.selectById(i1);
            }
            break;

        // After the sale result, resetState refreshes the player and rereads items, so the
        // emptiness check sees the refreshed items; with none left a closing message is shown,
        // else the owned list is rebuilt.
        case 90:
            state = 90;
            removeComponent(messageBox);
            removeComponent(menu);
            int j1 = sellIndex;
            resetState();
            if (cards.size() == 0)
            {
                bgFrame = loadRect(Layouts.sellEmptyFrame[0], Layouts.sellEmptyFrame[1]);
                messageBox = new MessageBox(bgFrame, true, true, Layouts.sellEmptyStyle);
                messageBox.setScrollMode(1);
                messageBox.setText("\u60A8\u8EAB\u8FB9\u6CA1\u6709\u5361\u7247\uFF0C\u8BF7\u4E0B\u6B21\u518D\u6765");
                showWidget(messageBox);
                soldOut = true;
            } else
            {
                resetState();
                showCardList();
                if (j1 != cards.size())
                    menu.selectById(j1);
            }
            break;
        }
    }

    public final void paint(boolean[] data, Graphics g)
    {
        super.paint(data, g);
    }

    /**
     * Handles only one reply per call, checking stock, then buy, then sell, and clears that flag
     * afterwards.
     */
    // Synchronized with handleEvent: the reply comes on the connection's thread and can arrive before
    // the handler that sent the request has set its pending state.
    public final synchronized void handleMessage(PropertyTable data)
    {
        if (pendingFlags[0])
        {
            canvas.removeScreen(dialog, true);
            // Keys 25, 26, 77, 93 and 91 fill the stock arrays; the list below indexes cardTypes
            // and cardNames by positions in cardIds, so they need at least as many entries.
            cardIds = data.getIntArray(25);
            cardNames = data.getStringArray(26);
            cardDescriptions = data.getStringArray(77);
            cardTypes = data.getStringArray(93);
            cardPrices = data.getIntArray(91);
            // No stock: only a closing message is shown, and soldOut makes the next key or tap
            // leave.
            if (cardIds.length == 0)
            {
                bgFrame = loadRect(Layouts.soldOutFrame);
                messageBox = new MessageBox(bgFrame, true, false, Layouts.soldOutStyle);
                messageBox.setScrollMode(1);
                messageBox.setText("\u5C0F\u8D29\uFF1A\u62B1\u6B49\uFF0C\u8D27\u521A\u521A\u90FD\u5356\u5B8C\u4E86\uFF0C\u60A8\u4E0B\u56DE\u518D\u6765\u5427\uFF0C\u6162\u8D70");
                showWidget(messageBox);
                soldOut = true;
            } else
            {
                listFrame = loadRect(Layouts.stockListFrame[0], Layouts.stockListFrame[1]);
                menu = new ListBox(listFrame, null, 20);
                Object obj = null;
                for (int i = 0; i < cardIds.length; i++)
                {
                    String s = "";
                    if (cardIds[i] / 100 == 0)
                        if (cardIds[i] / 10 == 0)
                            s = "00";
                        else
                            s = "0";
                    menu.addItem(cardIds[i], s + cardIds[i] + "  " + cardTypes[i] + "  " + cardNames[i]);
                }

                showWidget(menu);
            }
            pendingFlags[0] = false;
        } else
        if (pendingFlags[1])
        {
            canvas.removeScreen(dialog, true);
            removeComponent(messageBox);
            removeComponent(menu);
            // Key 104 holds the result text, shown as is.
            String s1 = data.getString(104);
            bgFrame = loadRect(Layouts.resultFrame[0], Layouts.resultFrame[1]);
            messageBox = new MessageBox(bgFrame, true, true, Layouts.shopResultStyle);
            messageBox.setScrollMode(1);
            // commandCode 70 matches the handleEvent case that rebuilds the stock list.
            messageBox.commandCode = 70;
            messageBox.setText(s1);
            showWidget(messageBox);
            pendingFlags[1] = false;
        } else
        if (pendingFlags[2])
        {
            canvas.removeScreen(dialog, true);
            removeComponent(messageBox);
            removeComponent(menu);
            // Key 27 is an item id whose value gives the unit price through copyItemById, and key
            // 75 is the amount sold.
            int j = data.getInt(27);
            int k = data.getInt(75);
            bgFrame = loadRect(Layouts.resultFrame[0], Layouts.resultFrame[1]);
            messageBox = new MessageBox(bgFrame, true, true, Layouts.shopResultStyle);
            messageBox.setScrollMode(1);
            // commandCode 90 matches the handleEvent case that rebuilds the owned list.
            messageBox.commandCode = 90;
            // Divides before multiplying, as the quoted total: 3 cards of value 30 give 7 * 3 = 21.
            messageBox.setText("\u5BA2\u5B98\uFF0C\u8FD9\u662F" + (player().copyItemById(j).value / 4) * k + "\u4E24\u94F6\u5B50\uFF0C\u60A8\u6536\u597D\uFF01");
            showWidget(messageBox);
            pendingFlags[2] = false;
        }
    }

    /**
     * Linear search of cardIds returning the first matching position, or -1 when absent.
     */
    private int indexOfCard(int id)
    {
        for (int i = 0; i < cardIds.length; i++)
            if (cardIds[i] == id)
                return i;

        return -1;
    }

    /**
     * Reads the key slots set by the canvas or by onPointerReleased; returns true when it acted on
     * a key and false otherwise.
     */
    public final boolean handleKeys(boolean[] data)
    {
        // With a closing message up, confirm (slot 4) or back (slot 6) closes the scene.
        if (soldOut && (data[4] || data[6]))
        {
            canvas.clearKeys();
            canvas.removeScreen(this, true);
            return true;
        }
        if (data[6])
        {
            canvas.clearKeys();
            switch (state)
            {
            case 0:
                canvas.removeScreen(this, true);
                return true;

            // From a first-level list, removes it and rebuilds the main menu through enter.
            case 10:
                state = 0;
                removeComponent(menu);
                enter();
                return true;

            // From the buy amount step, or after a buy confirm choice, returns to the stock list
            // with the card at buyIndex selected; buyIndex must still hold a position here.
            case 20:
            case 60:
                state = 10;
                removeComponent(messageBox);
                removeComponent(slider);
                removeComponent(amountBox);
                int i = buyIndex;
                listFrame = loadRect(Layouts.buyListFrame[0], Layouts.buyListFrame[1]);
                menu = new ListBox(listFrame, null, 20);
                Object obj = null;
                for (int k = 0; k < cardIds.length; k++)
                {
                    String s1 = "";
                    if (cardIds[k] / 100 == 0)
                        if (cardIds[k] / 10 == 0)
                            s1 = "00";
                        else
                            s1 = "0";
                    menu.addItem(cardIds[k], s1 + cardIds[k] + "  " + cardTypes[k] + "  " + cardNames[k]);
                }

                menu.selectById(cardIds[i]);
                showWidget(menu);
                return true;

            // Back from the buy confirm: rebuilds the amount step around a new spinner from 1 to
            // 90.
            case 30:
                state = 20;
                removeComponent(messageBox);
                removeComponent(menu);
                bgFrame = loadRect(Layouts.cardInfoFrame);
                cardFrame = loadRect(Layouts.amountFrame);
                sliderArea = new Rect(cardFrame.x + cardFrame.width - Layouts.spinnerBounds[0], cardFrame.y + cardFrame.height - Layouts.spinnerBounds[1], Layouts.spinnerBounds[2], Layouts.spinnerBounds[3]);
                slider = new NumberSpinner(sliderArea, 30);
                slider.minIndex = 1;
                slider.maxIndex = 90;
                amountBox = new MessageBox(cardFrame, true, false, Layouts.amountStyle);
                amountBox.setText("\u60A8\u4E70\u591A\u5C11\u5F20\uFF1F");
                messageBox = new MessageBox(bgFrame, true, false, Layouts.cardInfoStyle);
                messageBox.setScrollMode(1);
                messageBox.setText(cardDescriptions[buyIndex]);
                addWidget(messageBox);
                addWidget(amountBox);
                showWidget(slider);
                return true;

            // Back from the sell confirm: rebuilds the sell amount step for the card at sellIndex.
            case 50:
                state = 40;
                removeComponent(menu);
                removeComponent(messageBox);
                SaveState savestate = (SaveState)cards.elementAt(sellIndex);
                bgFrame = loadRect(Layouts.cardInfoFrame);
                cardFrame = loadRect(Layouts.amountFrame);
                sliderArea = new Rect(cardFrame.x + cardFrame.width - Layouts.spinnerBounds[0], cardFrame.y + cardFrame.height - Layouts.spinnerBounds[1], Layouts.spinnerBounds[2], Layouts.spinnerBounds[3]);
                slider = new NumberSpinner(sliderArea, 50);
                slider.minIndex = 1;
                slider.maxIndex = savestate.count;
                amountBox = new MessageBox(cardFrame, true, false, Layouts.amountStyle);
                amountBox.setText("\u60A8\u5356\u591A\u5C11\u5F20\uFF1F");
                messageBox = new MessageBox(bgFrame, true, false, Layouts.cardInfoStyle);
                messageBox.setScrollMode(1);
                String s = "";
                switch (savestate.usage)
                {
                case 0:
                    s = "\u9002\u7528:\u878d\u5408";
                    break;

                case 1:
                    s = "\u9002\u7528:\u975E\u6218\u6597";
                    break;

                case 2:
                    s = "\u9002\u7528:\u6218\u6597";
                    break;

                case 3:
                    s = "\u9002\u7528:\u901A\u7528";
                    break;
                }
                messageBox.setText(savestate.title + " \u7B49\u7EA7" + savestate.level + "\n\u4EF7\u683C:" + savestate.value / 4 + "\n" + UiImages.elementNames[savestate.element] + "\u7CFB " + (savestate.useLimit == 0 ? "\u65E0\u9650\u4F7F\u7528\n" : "\u4F7F\u7528\u4E00\u6B21\n") + savestate.address + "\n" + "\u6D88\u8017\u5FF5\u529B:" + savestate.cost + "\n" + s);
                addWidget(messageBox);
                addWidget(amountBox);
                showWidget(slider);
                return true;

            // Back from the sell amount step, or after a sale confirm choice, returns to the owned
            // list with the entry at sellIndex selected.
            case 40:
            case 80:
                state = 10;
                removeComponent(menu);
                removeComponent(messageBox);
                removeComponent(amountBox);
                removeComponent(slider);
                int j = sellIndex;
                showCardList();
                menu.selectById(j);
                return true;
            }
        }
        return false;
    }

    /**
     * Resumes the object the canvas keeps under key 3, cast to ChatScreen, when this scene is
     * left.
     */
    public final void onLeave()
    {
        ((ChatScreen)canvas.getObject(3)).onResume();
    }
}
