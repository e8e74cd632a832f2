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
  private SettingsStore settingsStore = null;

  public LoginScreen() {
    super(210);
  }

  public final void showScreen() {
    this.settingsStore = super.openSettingsStore();
    GameMainScreen mainScreen = (GameMainScreen) super.gameCanvas.getScreen(209);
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
    if (Globals.userName != null && Globals.userName.trim().length() != 0) {
      savedUserName = Globals.userName;
      savedPassword = Globals.password;
    } else if (this.settingsStore.getString("RmsUserName") != null && this.settingsStore.getString("RmsUserName").trim().length() > 0) {
      savedUserName = this.settingsStore.getString("RmsUserName");
      if (this.settingsStore.getString("RmsPassword") != null && this.settingsStore.getString("RmsPassword").trim().length() > 0) {
        savedPassword = this.settingsStore.getString("RmsPassword");
      }
    }

    String defaultPassword = "";
    this.rememberChoice = new ChoiceGroup("\u8bb0\u4f4f\u5bc6\u7801", 1, this.rememberOptions, null);
    // RmsSaveInfo 0 selects option 0 and leaves the password field blank. Any other value fills in
    // the saved password.
    if (this.settingsStore.getInt("RmsSaveInfo") == 0) {
      this.rememberChoice.setSelectedIndex(0, true);
    } else {
      defaultPassword = savedPassword;
    }

    // The name field accepts at most 8 characters and the password field at most 6.
    this.nameField = new TextField("\u6635\u79f0", savedUserName, 8, 0);
    this.passwordField = new TextField("\u5bc6\u7801", defaultPassword, 6, 65538);
    this.okCommand = new Command("\u786e\u5b9a", 1, Globals.okPriority);
    this.backCommand = new Command("\u8fd4\u56de", 1, Globals.backPriority);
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
        super.gameCanvas.removeScreen(this);
        super.gameCanvas.setActive(true);
        SanJie.getDisplay().setCurrent(super.gameCanvas);
        // loginForm is set to null after leaving, so the next showScreen builds a fresh form.
        if (Globals.clearFormsOnExit) {
          this.loginForm.deleteAll();
        }

        this.loginForm = null;
      } else if (command.getLabel().equals("\u786e\u5b9a") && this.nameField.getString() != null && !this.nameField.getString().trim().equals("") && this.passwordField.getString() != null && !this.passwordField.getString().trim().equals("")) {
        Globals.userName = this.nameField.getString().trim();
        Globals.password = this.passwordField.getString().trim();
        // Logging in under a name other than the stored one resets RmsLastCol and RmsLastMapRow to
        // -1.
        if (this.settingsStore.getString("RmsUserName") != null && !this.settingsStore.getString("RmsUserName").equals(Globals.userName)) {
          this.settingsStore.putInt("RmsLastCol", -1);
          this.settingsStore.putInt("RmsLastMapRow", -1);
        }

        // Option 0 stores the password and sets RmsSaveInfo to 1. Option 1 stores the name with an
        // empty password and sets RmsSaveInfo to 0.
        if (this.rememberChoice.getSelectedIndex() == 0) {
          this.settingsStore.putString("RmsUserName", Globals.userName);
          this.settingsStore.putString("RmsPassword", Globals.password);
          this.settingsStore.putInt("RmsSaveInfo", 1);
        } else if (this.rememberChoice.getSelectedIndex() == 1) {
          this.settingsStore.putString("RmsUserName", Globals.userName);
          this.settingsStore.putString("RmsPassword", "");
          this.settingsStore.putInt("RmsSaveInfo", 0);
        }

        // The canvas is made current and the alert pushed before the server id is set and
        // initialize is called.
        super.gameCanvas.setActive(true);
        SanJie.getDisplay().setCurrent(super.gameCanvas);
        super.gameCanvas.pushScreen(this.connectingAlert);
        if (Globals.clearFormsOnExit) {
          this.loginForm.deleteAll();
        }

        this.loginForm = null;
        super.getClient().serverId = Globals.defaultServerId;
        super.getClient().initialize();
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
      if (event.code == -100) {
        super.getClient().resetLogin();
        super.gameCanvas.removeScreen(this);
        SanJie.getDisplay().setCurrent(super.gameCanvas);
      }
    } catch (final Exception e) {
      e.printStackTrace();
    }

  }
}
