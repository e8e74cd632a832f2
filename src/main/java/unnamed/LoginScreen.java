/*
 * Shows a native Form for name and password, prefilled from Globals or the settings store, and
 * starts the client connection on OK. showScreen opens the store, builds the form and makes it
 * current. commandAction either returns to the game canvas or, when both fields are non-blank,
 * saves the credentials to Globals and the store. It then pushes a non-dismissable connecting
 * alert and initializes the client. handleEvent on code -100 resets the client's login and removes
 * this screen.
 */
package unnamed;

import game.program.SanJie;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class LoginScreen extends BaseScreen implements CommandListener {
  private Form loginForm = null;
  private TextField nameField = null;
  private TextField passwordField = null;
  private ChoiceGroup rememberChoice = null;
  private Command backCommand = null;
  private Command okCommand = null;
  private DialogScreen connectingAlert = null;
  private String[] rememberOptions;
  /**
   * Opened in showScreen, so commandAction depends on showScreen having run first.
   */
  private RmsStore settingsStore = null;
  /**
   * The title screen (209): its state decides where OK connects.
   */
  private GameMainScreen owner = null;

  public LoginScreen() {
    super(210);
  }

  public LoginScreen(GameMainScreen owner) {
    super(210);
    this.owner = owner;
  }

  public final void enter() {
    this.settingsStore = super.getRms();
    GameMainScreen mainScreen = (GameMainScreen) super.canvas.getObject(209);
    if (this.owner == null) {
      this.owner = mainScreen;
    }
    // The alert is tied to screen 209, cast to GameMainScreen, and the user cannot dismiss it.
    this.connectingAlert = new DialogScreen("\u6b63\u5728\u8fde\u63a5\u4e09\u754c\u4f20\u8bf4\uff0c\u8bf7\u7a0d\u5019\u2026", null, mainScreen);
    this.connectingAlert.dismissable = false;
    this.rememberOptions = new String[2];
    this.rememberOptions[0] = "\u662f";
    this.rememberOptions[1] = "\u5426";
    this.loginForm = new Form("\u8f93\u5165\u5e10\u53f7");
    String savedUserName = "";
    String savedPassword = "";
    // Names already in Globals from an earlier attempt take priority over stored ones. A stored
    // password is used only when it is non-blank.
    if (GameConfig.userName != null && GameConfig.userName.trim().length() != 0) {
      savedUserName = GameConfig.userName;
      savedPassword = GameConfig.password;
    } else if (this.settingsStore.readString("RmsUserName") != null && this.settingsStore.readString("RmsUserName").trim().length() > 0) {
      savedUserName = this.settingsStore.readString("RmsUserName");
      if (this.settingsStore.readString("RmsPassword") != null && this.settingsStore.readString("RmsPassword").trim().length() > 0) {
        savedPassword = this.settingsStore.readString("RmsPassword");
      }
    }

    String defaultPassword = "";
    this.rememberChoice = new ChoiceGroup("\u8bb0\u4f4f\u5bc6\u7801", 1, this.rememberOptions, null);
    // RmsSaveInfo 0 leaves the password field blank and, once a name is saved, selects option 1 as
    // chosen last time. Any other value fills in the saved password.
    if (this.settingsStore.getInt("RmsSaveInfo") == 0) {
      this.rememberChoice.setSelectedIndex(savedUserName.length() > 0 ? 1 : 0, true);
    } else {
      defaultPassword = savedPassword;
    }

    // The name field accepts at most 8 characters and the password field at most 6.
    this.nameField = new TextField("\u6635\u79f0", savedUserName, 8, 0);
    this.passwordField = new TextField("\u5bc6\u7801", defaultPassword, 6, 65538);
    this.okCommand = new Command("\u786e\u5b9a", 1, GameConfig.okPriority);
    this.backCommand = new Command("\u8fd4\u56de", 1, GameConfig.backPriority);
    this.loginForm.append(this.nameField);
    this.loginForm.append(this.passwordField);
    this.loginForm.append(this.rememberChoice);
    this.loginForm.addCommand(this.okCommand);
    this.loginForm.addCommand(this.backCommand);
    this.loginForm.setCommandListener(this);
    SanJie.getDisplay().setCurrent(this.loginForm);
  }

  public final void commandAction(Command command, Displayable displayable) {
    try {
      // Commands are told apart by label text, so these strings must match the labels given at
      // construction.
      if (command.getLabel().equals("\u8fd4\u56de")) {
        super.canvas.removeScreen(this, true);
        super.canvas.setShown(true);
        SanJie.getDisplay().setCurrent(super.canvas);
        // loginForm is set to null after leaving, so the next showScreen builds a fresh form.
        if (GameConfig.clearFormsOnExit) {
          this.loginForm.deleteAll();
        }

        this.loginForm = null;
      } else if (command.getLabel().equals("\u786e\u5b9a") && this.nameField.getString() != null && !this.nameField.getString().trim().equals("") && this.passwordField.getString() != null && !this.passwordField.getString().trim().equals("")) {
        GameConfig.userName = this.nameField.getString().trim();
        GameConfig.password = this.passwordField.getString().trim();
        // Logging in under a name other than the stored one resets RmsLastCol and RmsLastMapRow to
        // -1.
        if (this.settingsStore.readString("RmsUserName") != null && !this.settingsStore.readString("RmsUserName").equals(GameConfig.userName)) {
          this.settingsStore.writeInt("RmsLastCol", -1);
          this.settingsStore.writeInt("RmsLastMapRow", -1);
        }

        // Option 0 stores the password and sets RmsSaveInfo to 1. Option 1 stores the name with an
        // empty password and sets RmsSaveInfo to 0.
        if (this.rememberChoice.getSelectedIndex() == 0) {
          this.settingsStore.writeString("RmsUserName", GameConfig.userName);
          this.settingsStore.writeString("RmsPassword", GameConfig.password);
          this.settingsStore.writeInt("RmsSaveInfo", 1);
        } else if (this.rememberChoice.getSelectedIndex() == 1) {
          this.settingsStore.writeString("RmsUserName", GameConfig.userName);
          this.settingsStore.writeString("RmsPassword", "");
          this.settingsStore.writeInt("RmsSaveInfo", 0);
        }

        // The canvas is made current and the alert pushed before the title screen picks the address
        // and the connection is opened.
        super.canvas.setShown(true);
        SanJie.getDisplay().setCurrent(super.canvas);
        // The form is done with: the screen leaves the stack, so the wait's end uncovers the title.
        super.canvas.removeScreen(this, false);
        super.canvas.push(this.connectingAlert);
        if (GameConfig.clearFormsOnExit) {
          this.loginForm.deleteAll();
        }

        this.loginForm = null;
        super.getConnection().serverUrl = this.owner.prepareLogin();
        super.getConnection().connect();
      }
    } catch (final Exception e) {
      e.printStackTrace();
    }

  }

  public final void handleMessage(PropertyTable propertyTable) {
  }

  public final void handleEvent(Event event) {
    try {
      // Only code -100 is handled, and any exception during it is printed and swallowed.
      if (event.id == -100) {
        super.getConnection().resume();
        super.canvas.removeScreen(this, true);
        SanJie.getDisplay().setCurrent(super.canvas);
      }
    } catch (final Exception e) {
      e.printStackTrace();
    }

  }
}
