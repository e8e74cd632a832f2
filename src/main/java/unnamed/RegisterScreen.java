package unnamed;

import game.program.SanJie;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Screen 212, 注册帐户 from the login menu: a native Form for a new account's name and password.
 * OK shows the canvas with a wait dialog and connects to the saved area server; the server's 100
 * comes here first (PacketHandler), and the register request goes out. 201 means the account was
 * made: it is saved like a login and the title screen shows its login menu again. 202 is the
 * refusal, with its text in 96: the form comes back with the text over it. Cancelling the wait
 * dialog (-100) drops the connection and shows the form again.
 */
public final class RegisterScreen extends BaseScreen implements CommandListener {
  private Form registerForm = null;
  private TextField nameField = null;
  private TextField passwordField = null;
  private Command okCommand = null;
  private Command backCommand = null;
  private DialogScreen waitDialog = null;
  private String userName = null;
  private String password = null;

  public RegisterScreen() {
    super(212);
  }

  public final void enter() {
    this.registerForm = new Form("\u6ce8\u518c\u5e10\u6237");
    // The same limits as the login form: 8 characters of name, 6 digits of password.
    this.nameField = new TextField("\u6635\u79f0", "", 8, TextField.ANY);
    this.passwordField = new TextField("\u5bc6\u7801", "", 6, TextField.NUMERIC | TextField.PASSWORD);
    this.okCommand = new Command("\u786e\u5b9a", Command.SCREEN, GameConfig.okPriority);
    this.backCommand = new Command("\u8fd4\u56de", Command.BACK, GameConfig.backPriority);
    this.registerForm.append(this.nameField);
    this.registerForm.append(this.passwordField);
    this.registerForm.addCommand(this.okCommand);
    this.registerForm.addCommand(this.backCommand);
    this.registerForm.setCommandListener(this);
    SanJie.getDisplay().setCurrent(this.registerForm);
  }

  public final void commandAction(Command command, Displayable displayable) {
    try {
      if (command == this.backCommand) {
        super.canvas.removeScreen(this, true);
        super.canvas.setShown(true);
      } else if (command == this.okCommand) {
        String name = this.nameField.getString();
        String pass = this.passwordField.getString();
        // With either field blank OK does nothing.
        if (name == null || name.trim().length() == 0 || pass == null || pass.trim().length() == 0) {
          return;
        }
        this.userName = name.trim();
        this.password = pass.trim();
        super.canvas.setShown(true);
        this.waitDialog = new DialogScreen("\u6b63\u5728\u6ce8\u518c\uff0c\u8bf7\u7a0d\u5019\u2026", "\u53d6\u6d88", this);
        super.canvas.push(this.waitDialog);
        super.getConnection().serverUrl = GameConfig.serverAddress;
        super.getConnection().connect();
      }
    } catch (final Exception e) {
      e.printStackTrace();
    }
  }

  public final void handleMessage(PropertyTable packet) {
    switch (packet.getInt(1)) {
      case 100:
        super.getConnection().send(Messages.register(this.userName, this.password));
        break;
      case 201: {
        super.getConnection().resume();
        RmsStore store = super.getRms();
        if (store.readString("RmsUserName") != null && !store.readString("RmsUserName").equals(this.userName)) {
          store.writeInt("RmsLastCol", -1);
          store.writeInt("RmsLastMapRow", -1);
        }
        store.writeString("RmsUserName", this.userName);
        store.writeString("RmsPassword", this.password);
        store.writeInt("RmsSaveInfo", 1);
        GameConfig.userName = this.userName;
        GameConfig.password = this.password;
        super.canvas.removeScreen(this.waitDialog, false);
        super.canvas.removeScreen(this, false);
        GameMainScreen mainScreen = (GameMainScreen) super.canvas.getObject(209);
        if (mainScreen != null) {
          mainScreen.showLoginMenu();
        }
        break;
      }
      case 202: {
        super.getConnection().resume();
        super.canvas.removeScreen(this.waitDialog, false);
        super.canvas.setActiveScreen(this);
        String text = packet.getString(96);
        if (text == null || text.length() == 0) {
          text = "\u6ce8\u518c\u5931\u8d25";
        }
        Alert alert = new Alert("\u6ce8\u518c\u5e10\u6237", text, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        SanJie.getDisplay().setCurrent(alert, this.registerForm);
        break;
      }
      default:
        break;
    }
  }

  public final void handleEvent(Event event) {
    if (event.id == -100) {
      // The wait dialog was cancelled.
      super.getConnection().resume();
      super.canvas.removeScreen(this.waitDialog, false);
      super.canvas.setActiveScreen(this);
      SanJie.getDisplay().setCurrent(this.registerForm);
    }
  }
}
