/*
 * Runs three message screens chosen by screenId: 303 lists received messages and opens one with an
 * action menu, 304 is a compose form, and 501 is a public shout form that may cost mana or silver.
 * enterState builds widgets or a native Form. Widgets report to handleAction with event ids equal
 * to each dialog's commandCode, and form buttons arrive in commandAction, which sends through
 * getConnection and switches the display back to the canvas. Static lastRecipient and lastContent
 * carry typed text across instances so reopened forms are prefilled. handleKeys steps back one
 * layer per press of key slot 6.
 */
package unnamed;

import game.program.SanJie;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class MenuScreen extends BaseScreen implements CommandListener {
    public ListBox listScreen;
    public ListBox actionMenu;
    /**
     * Header dialog showing the sender of the opened message; it has no button and is created only
     * once.
     */
    public MessageBox replyDialog;
    /**
     * Body of the opened message; its commandCode 65 makes its completion event open the action
     * menu.
     */
    public MessageBox contentDialog;
    /**
     * Confirmation shown after sending; code 60 routes its close back to the list or rebuilds the
     * screen.
     */
    public MessageBox sentDialog;
    /**
     * Shown when the queue is empty; code 78 rebuilds the screen.
     */
    public MessageBox alertDialog;
    private Form form;
    private TextField recipientField;
    private TextField contentField;
    private StringItem infoItem;
    private Command backCommand;
    private Command okCommand;
    public SanJie midlet = null;
    /**
     * Static, so drafts survive leaving and re-entering these screens; a successful private send
     * clears the content.
     */
    private static String lastRecipient;
    private static String lastContent;

    static {
        lastRecipient = "";
        lastContent = "";
    }

    public MenuScreen(final int n) {
        super(n);
    }

    /**
     * Fills the list newest first by walking the queue from its end. Each item id is message.time,
     * which later code passes to findById, acquire and removeById as the key of the selected
     * message. Items whose locked flag is false get tinted. On an exception the stack trace is
     * printed and the list may be left partly filled.
     */
    public final void populateList(final ListBox listBox) {
        try {
            listBox.clear();
            final int size = MessageQueue.getInstance().size();
            Message message = null;
            for (int i = size - 1; i >= 0; --i) {
                message = MessageQueue.getInstance().get(i);
                listBox.addItem(message.time, message.label);
                if (!message.locked) {
                    listBox.setItemColor(message.time, RenderUtil.rgb(198, 255, 147));
                }
            }
        } catch (Exception message2) {
            message2.printStackTrace();
        }
    }

    @Override
    public final void paint(final Graphics graphics) {
        super.paint(graphics);
        // The pointer image is drawn only while the list holds focus, placed so that its bottom
        // edge overlaps the list top by 4 px.
        if (listScreen != null && listScreen == focused) {
            resetClip(graphics);
            graphics.drawImage(UiImages.pointerImage, listScreen.x, listScreen.y - UiImages.pointerImage.getHeight() + 4, 20);
        }
    }

    @Override
    public final void enter() {
        midlet = (SanJie) canvas.midlet;
        switch (screenId) {
        case 303: {
            listScreen = new ListBox(loadRect(160, 200), null, 2, 30);
            listScreen.useHighlightColor = false;
            // With an empty queue the list is built but never added; the alert dialog takes its
            // place.
            if (MessageQueue.getInstance().size() == 0) {
                alertDialog = new MessageBox(this.loadRect(140, 120), true, true, null);
                alertDialog.setText("没有您的消息");
                alertDialog.commandCode = 78;
                showWidget(alertDialog);
                break;
            } else {
                populateList(this.listScreen);
                showWidget(this.listScreen);
                break;
            }
        }
        case 304: {
            this.buildMessageForm();
            // The native Form replaces the canvas until commandAction switches the display back.
            SanJie.getDisplay().setCurrent(this.form);
            break;
        }
        case 501: {
            // b stays true only if the level and cost checks pass. Otherwise this dialog explains
            // the failed check, and its code 100 makes closing it rebuild the screen.
            boolean b = true;
            final MessageBox dialog = new MessageBox(this.loadRect(140, 90), true, true);
            dialog.commandCode = 100;
            if (this.player().getLevel() < GameConfig.minLevel) {
                b = false;
                dialog.setText(new StringBuffer().append("喊话限制：需要等级").append(GameConfig.minLevel).append("级以上。").toString());
            }
            else if (GameConfig.limitType != 0 && GameConfig.limitAmount != 0) {
                if (GameConfig.limitType == 1) {
                    if (this.player().getMp() < GameConfig.limitAmount) {
                        b = false;
                        dialog.setText(new StringBuffer().append("念力不足,每次喊话需要使用").append(GameConfig.limitAmount).append("点念力。").toString());
                    }
                }
                else if (GameConfig.limitType == 2 && this.player().getGold() < GameConfig.limitAmount) {
                    b = false;
                    dialog.setText(new StringBuffer().append("银子不足,每次喊话需要使用").append(GameConfig.limitAmount).append("两银子。").toString());
                }
            }
            if (b) {
                this.buildSendForm();
                SanJie.getDisplay().setCurrent(this.form);
                break;
            } else {
                showWidget(dialog);
                break;
            }
        }
        }
    }

    @Override
    public final void handleEvent(final Event event) {
    	Message message;
        try {
            // Events 100 and 60 use one chain and 31 onward a second one; the ids are distinct, so
            // at most one branch runs.
            if (event.id == 100) {
                canvas.removeScreen(this, true);
            }
            else if (event.id == 60) {
                // Closing the sent confirmation returns to a reloaded list when this screen has
                // one, otherwise the screen is rebuilt.
                if (listScreen != null) {
                    sentDialog.visible = false;
                    if (MessageQueue.getInstance().size() != 0) {
                        listScreen.clear();
                        populateList(listScreen);
                    }
                    listScreen.visible = true;
                    focusWidget(listScreen);
                }
                else {
                    canvas.removeScreen(this, true);
                }
            }
            if (event.id == 31) {
                if (MessageQueue.getInstance().size() <= 0) {
                    return;
                }
                // acquire fetches the selected message. Colour -1 replaces its tint, and the list
                // is hidden while the header and body are shown.
                message = MessageQueue.getInstance().acquire(listScreen.getSelectedId());
                listScreen.setItemColor(listScreen.getSelectedId(), -1);
                listScreen.visible = false;
                // The header is created once with the layout rect and margins, then made visible
                // again on later openings.
                if (replyDialog == null) {
                    replyDialog = new MessageBox(loadRect(Layouts.listRect), true, false, Layouts.listMargins);
                    addWidget(replyDialog);
                }
                else {
                    replyDialog.visible = true;
                }
                replyDialog.setText(new StringBuffer().append("发件人：").append(message.label).toString());
                // First time, the body is added as a widget. Later it is reused and needs an
                // explicit setFocus.
                if (contentDialog == null) {
                    contentDialog = new MessageBox(loadRect(Layouts.contentRect), true, true);
                    contentDialog.setText(message.text);
                    showWidget(contentDialog);
                    contentDialog.commandCode = 65;
                }
                else {
                    contentDialog.setText(message.text);
                    contentDialog.visible = true;
                    focusWidget(contentDialog);
                }
            }
            else if (event.id == 65) {
                // A count of 2 gives a three-item menu with "连接", where id 3 is back. Otherwise
                // there are four items, where id 3 is "查看" and 4 is back, so event 51 checks the
                // item text as well as the id. "查看" gets a false third argument when count is
                // nonzero.
                if (MessageQueue.getInstance().findById(this.listScreen.getSelectedId()).count == 2) {
                    actionMenu = new ListBox(this.loadRect(85, 120), Layouts.listIcon, 2, 50);
                    this.actionMenu.cursorX = 5;
                    this.actionMenu.addItem(1, "连接");
                    this.actionMenu.addItem(2, "删除");
                    this.actionMenu.addItem(3, "返回");
                    this.showWidget(this.actionMenu);
                }
                else {
                    actionMenu = new ListBox(this.loadRect(85, 120), Layouts.listIcon, 2, 50);
                    this.actionMenu.cursorX = 5;
                    this.actionMenu.addItem(1, "回复");
                    this.actionMenu.addItem(2, "删除");
                    if (MessageQueue.getInstance().findById(this.listScreen.getSelectedId()).count != 0) {
                        this.actionMenu.addItem(3, "查看", false);
                    }
                    else {
                        this.actionMenu.addItem(3, "查看", true);
                    }
                    this.actionMenu.addItem(4, "返回");
                    this.showWidget(this.actionMenu);
                }
            }
            else if (event.id == 51) {
                // Delete removes the message by the list's selected id and hides the open dialogs.
                // If the queue is now empty, the alert takes the list's place; otherwise the list
                // is reloaded.
                if (this.actionMenu.getSelectedId() == 2) {
                    MessageQueue.getInstance().removeById(this.listScreen.getSelectedId());
                    this.replyDialog.visible = false;
                    this.contentDialog.visible = false;
                    this.actionMenu.visible = false;
                    if (MessageQueue.getInstance().size() == 0) {
                        this.listScreen.clear();
                        this.listScreen.visible = false;
                        this.alertDialog = new MessageBox(this.loadRect(140, 120), true, true, null);
                        this.alertDialog.setText("没有您的消息");
                        this.alertDialog.commandCode = 78;
                        this.showWidget(this.alertDialog);
                    }
                    else {
                        this.listScreen.clear();
                        this.populateList(this.listScreen);
                        this.listScreen.visible = true;
                        this.focusWidget(this.listScreen);
                    }
                }
                else if (this.actionMenu.getSelectedId() == 1) {
                    // Reply opens a form with the sender fixed as recipient. Connect passes the
                    // message's code to MIDlet.platformRequest, and failures are only printed.
                    if (this.actionMenu.getSelectedText().equals("回复")) {
                        this.buildReceiptForm(MessageQueue.getInstance().findById(this.listScreen.getSelectedId()).label);
                        SanJie.getDisplay().setCurrent(this.form);
                    }
                    else if (this.actionMenu.getSelectedText().equals("连接")) {
                        try {
                            final SanJie midlet = this.midlet;
                            final String code = MessageQueue.getInstance().findById(this.listScreen.getSelectedId()).code;
                            midlet.platformRequest(code);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                else if (this.actionMenu.getSelectedId() == 3 && this.actionMenu.getSelectedText().equals("查看")) {
                    this.canvas.push(new PlayerActionScreen(309, MessageQueue.getInstance().findById(this.listScreen.getSelectedId()).label));
                }
                else {
                	//返回
                    if ((this.actionMenu.getSelectedId() == 3 && this.actionMenu.getSelectedText().equals("返回")) || this.actionMenu.getSelectedId() == 4) {
                        this.actionMenu.visible = false;
                        this.contentDialog.visible = false;
                        this.replyDialog.visible = false;
                        this.listScreen.visible = true;
                        this.focusWidget(this.listScreen);
                    }
                }
            }
            else if (event.id == 78) {
                this.canvas.removeScreen(this, true);
            }
        }
        catch (Exception message2) {
            message2.printStackTrace();
        }
    }

    public final void refresh() {
        // Copies form text into the statics. On 303 the recipient comes from the selected
        // message's label, on 304 from the typed field.
        switch (screenId) {
        case 303: {
            if (listScreen != null) {
                MenuScreen.lastRecipient = MessageQueue.getInstance().findById(listScreen.getSelectedId()).label.trim();
            }
            if (contentField != null) {
                MenuScreen.lastContent = contentField.getString();
                break;
            }
            break;
        }
        case 304: {
            if (recipientField != null) {
                MenuScreen.lastRecipient = this.recipientField.getString().trim();
            }
            if (contentField != null) {
                MenuScreen.lastContent = this.contentField.getString();
                break;
            }
            break;
        }
        case 501: {
            if (this.contentField != null) {
                MenuScreen.lastContent = this.contentField.getString();
                break;
            }
            break;
        }
        }
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        try {
            // State is reset to 0 when the form is left; the form builders set 8 (shout), 1 (compose) and
            // 2 (reply).
            if (command.getLabel().equals("返回")) {
                // Without an action menu (forms opened from 304 or 501) the screen is also
                // rebuilt. From the reply form it just returns to the canvas, keeping the list
                // state.
                if (this.actionMenu == null) {
                    this.canvas.goBack(true);
                    SanJie.getDisplay().setCurrent(this.canvas);
                    this.canvas.removeScreen(this, true);
                }
                else {
                    this.canvas.goBack(true);
                    SanJie.getDisplay().setCurrent(this.canvas);
                }
            }
            if (command.getLabel().equals("确定")) {
                if (this.screenId == 501) {
                    // A blank shout is ignored and the form stays open. Otherwise it sends, shows
                    // confirmation code 60, deducts the cost, and adds "name:text" to the public
                    // chat of screen 3.
                    final String trim = this.contentField.getString().trim();
                    if (!trim.equals("")) {
                        this.getConnection().send(Messages.shout(trim, this.player().getPosition()[0], this.player().getPosition()[1]));
                        (this.sentDialog = new MessageBox(this.loadRect(180, 38), true, true, Layouts.confirmMargins)).setText("喊话已发出。");
                        this.sentDialog.commandCode = 60;
                        this.showWidget(this.sentDialog);
                        if (GameConfig.limitType != 0 && GameConfig.limitAmount != 0) {
                            if (GameConfig.limitType == 1) {
                                this.player().setMp(this.player().getMp() - GameConfig.limitAmount);
                            }
                            else if (GameConfig.limitType == 2) {
                                this.player().setGold(this.player().getGold() - GameConfig.limitAmount);
                            }
                        }
                        final ChatScreen chatScreen = (ChatScreen)this.canvas.getObject(3);
                        chatScreen.publicChat.addMessage(this.player().name + ":" + trim, 0);
                        chatScreen.pollScrollText();
                        this.canvas.goBack(true);
                        SanJie.getDisplay().setCurrent(this.canvas);
                    }
                }
                else {
                    // The recipient comes from infoItem when set (the reply form's fixed sender),
                    // else from the typed field. Both recipient and content must be non-blank or
                    // the form stays open.
                    String safeInfo;
                    if (this.infoItem != null) {
                        safeInfo = this.infoItem.getText().trim();
                    }
                    else {
                        safeInfo = this.recipientField.getString().trim();
                    }
                    if (safeInfo != null && !safeInfo.trim().equals("") && !this.contentField.getString().trim().equals("")) {
                        this.getConnection().send(Messages.sendMessage(safeInfo, this.contentField.getString(), this.player().getPosition()[0], this.player().getPosition()[1]));
                        (this.sentDialog = new MessageBox(this.loadRect(180, 38), true, true, Layouts.confirmMargins)).setText("信息已发出。");
                        this.sentDialog.commandCode = 60;
                        this.showWidget(this.sentDialog);
                        // Keeps the recipient for the next compose, clears the draft, and hides
                        // the message dialogs behind the confirmation.
                        lastRecipient = safeInfo;
                        lastContent = "";
                        if (this.replyDialog != null) {
                            this.replyDialog.visible = false;
                        }
                        if (this.contentDialog != null) {
                            this.contentDialog.visible = false;
                        }
                        if (this.actionMenu != null) {
                            this.actionMenu.visible = false;
                        }
                        this.canvas.goBack(true);
                        SanJie.getDisplay().setCurrent(this.canvas);
                    }
                    return;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void buildSendForm() {
        GameConfig.suspendedInput = 8;
        String string = null;
        // The cost line is built only when a limit applies, and only then is infoItem created and
        // shown.
        if (GameConfig.limitType != 0 && GameConfig.limitAmount != 0) {
            string = "每次消耗";
            if (GameConfig.limitType == 1) {
                string = new StringBuffer().append(string).append("念力 ").append(GameConfig.limitAmount).append(" 点").toString();
            }
            else if (GameConfig.limitType == 2) {
                string = new StringBuffer().append(string).append("银子 ").append(GameConfig.limitAmount).append(" 两").toString();
            }
        }
        this.form = new Form("喊话(请勿超过60字符)");
        if (string != null) {
            this.infoItem = new StringItem(string, "");
        }
        // Content is capped at 60 characters. Constraint 0 is TextField.ANY, and command type 1 is
        // Command.SCREEN.
        this.contentField = new TextField("内容", MenuScreen.lastContent, 60, 0);
        this.okCommand = new Command("确定", 1, GameConfig.okPriority);
        this.backCommand = new Command("返回", 1, GameConfig.backPriority);
        if (string != null) {
            this.form.append(this.infoItem);
        }
        this.form.append(this.contentField);
        this.form.addCommand(this.okCommand);
        this.form.addCommand(this.backCommand);
        this.form.setCommandListener(this);
    }

    private void buildMessageForm() {
        GameConfig.suspendedInput = 1;
        this.form = new Form("消息请勿超过60字符");
        // Recipient is limited to 8 characters; both fields are prefilled from the statics.
        recipientField = new TextField("收件人", MenuScreen.lastRecipient, 8, 0);
        contentField = new TextField("内容", MenuScreen.lastContent, 60, 0);
        okCommand = new Command("确定", 1, GameConfig.okPriority);
        backCommand = new Command("返回", 1, GameConfig.backPriority);
        this.form.append(this.recipientField);
        this.form.append(this.contentField);
        this.form.addCommand(okCommand);
        this.form.addCommand(backCommand);
        this.form.setCommandListener(this);
    }

    private void buildReceiptForm(final String s) {
        GameConfig.suspendedInput = 2;
        this.form = new Form("消息请勿超过60字符");
        // The recipient is shown read-only; commandAction reads it back from infoItem.
        this.infoItem = new StringItem("收件人", s);
        this.contentField = new TextField("内容", MenuScreen.lastContent, 60, 0);
        this.okCommand = new Command("确定", 1, GameConfig.okPriority);
        this.backCommand = new Command("返回", 1, GameConfig.backPriority);
        this.form.append(this.infoItem);
        this.form.append(this.contentField);
        this.form.addCommand(this.okCommand);
        this.form.addCommand(this.backCommand);
        this.form.setCommandListener(this);
    }

    public final boolean handleKeys(final boolean[] array) {
        // Slot 6 steps back one layer: action menu to body, body to list, and list, alert or a
        // code-100 dialog to a rebuilt screen. The sent confirmation returns to the list or
        // rebuilds. Other keys return false and are not handled here.
        if (array[6]) {
            if (this.focused instanceof MessageBox && ((MessageBox)this.focused).commandCode == 100) {
                this.canvas.removeScreen(this, true);
            }
            else if (this.actionMenu == this.focused) {
                this.actionMenu.visible = false;
                this.focusWidget(this.contentDialog);
            }
            else if (this.contentDialog == this.focused) {
                this.contentDialog.visible = false;
                this.replyDialog.visible = false;
                this.listScreen.visible = true;
                this.focusWidget(this.listScreen);
            }
            else if (this.listScreen == this.focused) {
                this.canvas.removeScreen(this, true);
            }
            else if (this.alertDialog == this.focused) {
                this.canvas.removeScreen(this, true);
            }
            else if (this.sentDialog == this.focused) {
                if (this.listScreen == null) {
                    this.canvas.removeScreen(this, true);
                }
                else {
                    this.sentDialog.visible = false;
                    if (MessageQueue.getInstance().size() != 0) {
                        this.listScreen.clear();
                        this.populateList(this.listScreen);
                    }
                    this.listScreen.visible = true;
                    this.focusWidget(this.listScreen);
                }
            }
            this.canvas.refresh();
            return true;
        }
        return false;
    }
}
