/*
 * Lets the player pick two cards from the card store, confirm the pair, send their types through
 * Requests.fuse, and then choose to fuse again or leave. showScreen builds the prompt and the card
 * list. handleEvent moves through picking, confirming and the continue choice by event code.
 * handleMessage puts the reply text into the result box. firstCardIndex, secondCardIndex and
 * selectedCount are shared by handleEvent, handleMessage and handleInput, and every path that
 * restarts picking sets all three back before reloading the list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CardFusionScreen extends BaseScreen {
  public MessageBox promptBox;
  public ListBox cardList;
  public ListBox confirmChoice;
  public MessageBox resultBox;
  public ListBox continueChoice;
  /**
   * Both hold the selected id read from cardList, and -1 means no card is chosen yet.
   */
  public int firstCardIndex = -1;
  public int secondCardIndex = -1;
  /**
   * Counts picks from 0 to 2. Reaching 2 disables the list and opens the confirmation choice.
   */
  private int selectedCount = 0;
  /**
   * Built on the first confirmed fusion and reused after that. handleMessage closes it whenever
   * any table arrives.
   */
  private DialogScreen returnAlert = null;

  public CardFusionScreen(int screenId) {
    super(screenId);
  }

  public final void enter() {
    // Only state 307 builds widgets, and any other state leaves the screen as it is.
    switch (this.screenId) {
      case 307:
        this.promptBox = new MessageBox(super.loadRect(Layouts.fusionPromptLayout), true, false, Layouts.fusionPromptStyle);
        this.promptBox.setText("\u9009\u62e9\u60a8\u8981\u878d\u5408\u7684\u5361\u7247");
        this.cardList = new ListBox(super.loadRect(Layouts.cardListLayout), null, 2, 14);
        // The prompt is added and the list shown only when the store has cards. Otherwise the
        // no-card message is the only widget shown.
        if (this.loadCardList()) {
          super.addWidget(this.promptBox);
          super.showWidget(this.cardList);
        } else {
          this.showNoCardMessage();
        }
        break;
    }
  }

  private void showNoCardMessage() {
    this.resultBox = new MessageBox(super.loadRect(Layouts.resultLayout), true, true, Layouts.resultStyle);
    // handleEvent closes the whole screen on event code 60, the code set here.
    this.resultBox.commandCode = 60;
    this.resultBox.setText("\u60a8\u8eab\u8fb9\u6ca1\u6709\u5361\u7247\uff0c\u8bf7\u4e0b\u6b21\u518d\u6765\u3002");
    super.showWidget(this.resultBox);
  }

  private boolean loadCardList() {
    // Reloads the store first so titles and counts are current. Each entry is keyed by card id and
    // shows title and count. Returns false on an empty store so callers show the no-card message
    // instead.
    super.player().refresh();
    this.cardList.clear();
    if (super.player().items.size() > 0) {
      for (int i = 0; i < super.player().items.size(); ++i) {
        SaveState card = super.player().getItemAt(i);
        this.cardList.addItem(card.id, card.title + "\u00d7" + card.count);
      }

      return true;
    } else {
      return false;
    }
  }

  public final synchronized void handleEvent(Event event) {
    try {
      // Pick events are ignored once two cards are chosen, until a reset sets selectedCount back
      // to 0.
      if (event.id == 15 && this.selectedCount < 2) {
        if (this.firstCardIndex < 0) {
          this.firstCardIndex = this.cardList.getSelectedId();
          this.cardList.replaceItem(this.cardList.getSelectedId(), this.cardList.getSelectedText() + " (\u5df2\u9009)");
          ++this.selectedCount;
        } else if (this.secondCardIndex < 0) {
          if (this.cardList.getSelectedId() == this.firstCardIndex) {
            // Selecting the first card again removes its " (selected)" suffix
            String cardTitle;
            cardTitle = this.cardList.getSelectedText();
            // The suffix is a space, two brackets and two characters, so dropping the last 5
            // characters restores the entry. For example, a 12-character marked entry becomes its
            // 7-character original.
            String newText = cardTitle.substring(0, cardTitle.length() - 5);
            this.cardList.replaceItem(this.cardList.getSelectedId(), newText);
            this.firstCardIndex = -1;
            --this.selectedCount;
          } else {
            // The second pick is not marked, because the list is disabled just below.
            this.secondCardIndex = this.cardList.getSelectedId();
            ++this.selectedCount;
          }
        }

        // Builds the question from both card titles and shows a two-item choice, with ids 1 and 2,
        // that handleEvent reads on code 30.
        if (this.selectedCount == 2) {
          this.cardList.enabled = false;
          String message = "\u786e\u5b9a\u8981\u878d\u5408" + super.player().getItemAt(this.firstCardIndex).title + "\u548c" + super.player().getItemAt(this.secondCardIndex).title + "\u5417\uff1f";
          this.promptBox.setText(message);
          this.confirmChoice = new ListBox(super.loadRect(Layouts.confirmLayout), Layouts.confirmStyle, 2, 29);
          this.confirmChoice.addItem(1, "\u662f");
          this.confirmChoice.addItem(2, "\u5426");
          super.showWidget(this.confirmChoice);
        }
      } else if (event.id == 30 && this.secondCardIndex != -1) {
        if (this.confirmChoice.getSelectedId() == 1) {
          super.getConnection().send(Messages.fuse(super.player().getItemAt(this.firstCardIndex).type, super.player().getItemAt(this.secondCardIndex).type));
          // The alert is pushed over this screen and stays until handleMessage closes it.
          if (this.returnAlert == null) {
            this.returnAlert = new DialogScreen(null, "\u8fd4 \u56de", this);
          }

          super.canvas.push(this.returnAlert);
        } else if (this.confirmChoice.getSelectedId() == 2) {
          this.confirmChoice.enabled = false;
          this.promptBox.setText("\u9009\u62e9\u60a8\u8981\u878d\u5408\u7684\u5361\u7247");
          this.firstCardIndex = -1;
          this.secondCardIndex = -1;
          this.selectedCount = 0;
          this.cardList.clear();
          if (this.loadCardList()) {
            this.cardList.enabled = true;
            super.focusWidget(this.cardList);
          } else {
            this.showNoCardMessage();
          }
        }
      } else if (event.id == 46) {
        // Id 1 restarts picking the same way a declined confirmation does, and id 2 closes the
        // screen.
        if (this.continueChoice.getSelectedId() == 1) {
          this.promptBox.setText("\u9009\u62e9\u60a8\u8981\u878d\u5408\u7684\u5361\u7247");
          this.continueChoice.enabled = false;
          this.firstCardIndex = -1;
          this.secondCardIndex = -1;
          this.selectedCount = 0;
          this.cardList.clear();
          if (this.loadCardList()) {
            this.cardList.enabled = true;
            super.focusWidget(this.cardList);
          } else {
            this.showNoCardMessage();
          }
        } else if (this.continueChoice.getSelectedId() == 2) {
          super.canvas.removeScreen(this, true);
        }
      } else if (event.id == 57) {
        // Code 57 is the command code handleMessage gives the result box. It hides the result and
        // asks whether to go on. The continue choice is built once and only re-enabled and
        // refocused in later rounds.
        this.resultBox.enabled = false;
        this.promptBox.enabled = true;
        this.promptBox.setText("\u878d\u5408\u7ed3\u675f\uff0c\u8fd8\u8981\u7ee7\u7eed\u5417?");
        if (this.continueChoice == null) {
          this.continueChoice = new ListBox(super.loadRect(Layouts.continueLayout), Layouts.continueStyle, 2, 45);
          this.continueChoice.addItem(1, "\u662f");
          this.continueChoice.addItem(2, "\u5426");
          super.showWidget(this.continueChoice);
        } else {
          this.continueChoice.enabled = true;
          super.focusWidget(this.continueChoice);
        }
      } else if (event.id == 60) {
        super.canvas.removeScreen(this, true);
      }
    } catch (final Exception e) {
      e.printStackTrace();
    }

  }

  // Synchronized with handleEvent: the reply comes on the connection's thread and can arrive before
  // the handler that sent the request has set its wait box up.
  public final synchronized void handleMessage(PropertyTable propertyTable) {
    // The waiting alert is closed for every incoming table, whatever its type.
    if (this.returnAlert != null) {
      super.canvas.removeScreen(this.returnAlert, true);
    }

    int messageType = 0;
    messageType = propertyTable.getInt(1);
    // Only type 903 is handled. Key 137 holds the text shown in the result box.
    if (messageType == 903) {
      String succMsg = propertyTable.getString(137);
      this.confirmChoice.enabled = false;
      this.promptBox.enabled = false;
      // The result box is created once with command code 57. Later replies re-enable it, replace
      // the text and refocus it.
      if (this.resultBox == null) {
        this.resultBox = new MessageBox(super.loadRect(Layouts.resultLayout), true, true, Layouts.resultStyle);
        this.resultBox.commandCode = 57;
        this.resultBox.setText(succMsg);
        super.showWidget(this.resultBox);
      } else {
        this.resultBox.enabled = true;
        this.resultBox.setText(succMsg);
        super.focusWidget(this.resultBox);
      }

      this.firstCardIndex = -1;
      this.secondCardIndex = -1;
    }

  }

  public final void paint(boolean[] keys, Graphics graphics) {
    super.paint(keys, graphics);
  }

  public final boolean handleKeys(boolean[] keys) {
    // keys[6] is always consumed and the keys cleared. The method returns true so the caller
    // treats the input as handled, even when the result box has focus and nothing else happens.
    if (keys[6]) {
      super.canvas.clearKeys();
      if (this.cardList == super.focused) {
        super.canvas.removeScreen(this, true);
      } else if (this.confirmChoice == super.focused) {
        this.confirmChoice.enabled = false;
        this.promptBox.setText("\u9009\u62e9\u60a8\u8981\u878d\u5408\u7684\u5361\u7247");
        this.firstCardIndex = -1;
        this.secondCardIndex = -1;
        this.selectedCount = 0;
        this.cardList.clear();
        if (this.loadCardList()) {
          this.cardList.enabled = true;
          super.focusWidget(this.cardList);
        } else {
          this.showNoCardMessage();
        }
      } else if (this.continueChoice == super.focused) {
        super.canvas.removeScreen(this, true);
      }

      return true;
    } else {
      return false;
    }
  }

  public final void onLeave() {
    // Screen 3 is cast to ChatScreen, so any other screen type registered under 3 throws
    // ClassCastException here.
    ChatScreen chatScreen = (ChatScreen) super.canvas.getObject(3);
    chatScreen.onResume();
  }
}
