/*
 * Text box for renaming a file or folder in folderPath, filled with the current name and limited
 * to 60 characters. OK with a changed name calls FileAccess.renameFile, updates FileBrowser's
 * cached listing on success, shows an error alert on failure, and refreshes the browser in both
 * cases. OK with an unchanged name shows an alert and stays on the box; BACK returns without
 * renaming.
 */
package elsarex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

final class RenameBox extends TextBox implements CommandListener {
  private MIDlet midlet;
  private Displayable returnScreen;
  private String folderPath;
  private String currentName;
  private boolean isDirectory;
  private FileBrowser browser;

  public RenameBox(FileBrowser browser, MIDlet midlet, Displayable returnScreen, String folderPath, String currentName, boolean isDirectory) {
    super(LangLoader.langString256, "", 60, TextField.ANY);
    this.browser = browser;
    this.midlet = midlet;
    this.returnScreen = returnScreen;
    this.folderPath = folderPath;
    this.currentName = currentName;
    this.isDirectory = isDirectory;
    this.setString(currentName);
    this.setCommandListener(this);
    this.addCommand(new Command(LangLoader.langString8, Command.OK, 1));
    this.addCommand(new Command(LangLoader.langString9, Command.BACK, 99));
  }

  public final void commandAction(Command command, Displayable displayable) {
    // BACK leaves without renaming.
    if (command.getCommandType() == Command.BACK) {
      javax.microedition.lcdui.Display.getDisplay(this.midlet).setCurrent(this.returnScreen);
    } else if (command.getCommandType() == Command.OK) {
      String newName = this.getString();
      // An unchanged name skips the rename and shows an alert that returns to this box.
      if (!this.currentName.equals(newName)) {
        // directory names carry a trailing slash
        if (this.isDirectory) {
          String oldName = this.currentName;
          // The field itself takes the slash, so the cache removal and the error text below both
          // use the slashed old name.
          this.currentName = (new StringBuffer()).append(oldName).append("/").toString();
          newName = (new StringBuffer()).append(newName).append("/").toString();
        }

        boolean renamed;
        if (renamed = FileAccess.renameFile((new StringBuffer()).append(this.folderPath).append(this.currentName).toString(), (new StringBuffer()).append(this.folderPath).append(newName).toString())) {
          // The new name is added to the cache before the old one is removed, and only after
          // renameFile reports success.
          FileBrowser.addCachedItem(this.folderPath, newName);
          FileBrowser.removeCachedItem(this.folderPath, this.currentName);
        } else {
          String message = LangLoader.langString246;
          message = (new StringBuffer()).append(message).append("\n").append(LangLoader.langString250).toString();
          message = (new StringBuffer()).append(message).append(this.currentName).toString();
          message = (new StringBuffer()).append(message).append("\n").append(LangLoader.langString251).toString();
          message = (new StringBuffer()).append(message).append(newName).toString();
          // The alert is given returnScreen, so after a failure the user goes back to the list,
          // not to this box.
          FileBrowser.showAlertFor(this.browser, message, this.returnScreen);
        }

        // Refreshes the browser after both success and failure, so its listing matches the folder.
        FileBrowser.refreshFor(this.browser);
        if (!renamed) return; // the failure alert goes back to the list itself
        Display display = javax.microedition.lcdui.Display.getDisplay(this.midlet);
        Displayable target = this.returnScreen;
        display.setCurrent(target);
      } else {
        FileBrowser.showAlertFor(this.browser, LangLoader.langString249, this);
      }
    }

  }
}
