/*
 * Name prompt, capped at 60 characters, that creates a folder, an empty file or a file filled with
 * the given bytes inside folderPath. On OK, a folder name gets a trailing '/', and the FileAccess
 * call is chosen by isFolder and then by content. On success the name is added to the browser's
 * cache, the browser is refreshed and returnScreen is shown; on failure an alert naming the entry
 * appears over returnScreen. Back returns with no change.
 */
package elsarex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

final class NewFileBox extends TextBox implements CommandListener {
	private MIDlet midlet;
	private Displayable returnScreen;
	private String folderPath;
	private boolean isFolder;
	private byte[] content;
	private FileBrowser browser;

	public NewFileBox(FileBrowser browser, MIDlet midlet, Displayable returnScreen, String folderPath, boolean isFolder, byte[] content) {
		super(LangLoader.langString356, "", 60, TextField.ANY);
		this.browser = browser;
		this.midlet = midlet;
		this.returnScreen = returnScreen;
		this.folderPath = folderPath;
		this.isFolder = isFolder;
		this.content = content;
		this.setCommandListener(this);
		this.addCommand(new Command(LangLoader.langString8, Command.OK, 1));
		this.addCommand(new Command(LangLoader.langString9, Command.BACK, 99));
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command.getCommandType() == Command.BACK) {
			Display.getDisplay(this.midlet).setCurrent(this.returnScreen);
		} else if (command.getCommandType() == Command.OK) {
			String name = this.getString();
			if (this.isFolder) {
				// The cached name keeps this slash too, which is how the browser's entries mark a
				// folder.
				name = new StringBuffer(String.valueOf(name)).append("/").toString();
			}

			boolean creationSuccess;
			if (this.isFolder) {
				creationSuccess = FileAccess.createDirectory(new StringBuffer(String.valueOf(this.folderPath)).
						append(name).toString());
			} else if (this.content != null) {
				// saveFile returns false when createFile fails, for example when the file already
				// exists; the bytes are then not written and the failure alert appears.
				creationSuccess = FileAccess.saveFile(new StringBuffer(String.valueOf(this.folderPath)).
						append(name).toString(), this.content);
			} else {
				creationSuccess = FileAccess.createFile(new StringBuffer(String.valueOf(this.folderPath)).
						append(name).toString());
			}

			if (creationSuccess) {
				FileBrowser.addCachedItem(this.folderPath, name);
				FileBrowser.refreshFor(this.browser);
				Display.getDisplay(this.midlet).setCurrent(this.returnScreen);
			} else {
				String message = LangLoader.langString357;
				message = new StringBuffer(String.valueOf(message)).append("\n").append(LangLoader.langString251).toString();
				message = new StringBuffer(String.valueOf(message)).append(name).toString();
				FileBrowser.showAlertFor(this.browser, message, this.returnScreen);
			}
		}
	}
}
