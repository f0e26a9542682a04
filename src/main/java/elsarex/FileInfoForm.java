/*
 * Builds a details form for one FileInfo and, on OK, writes back the edited name and the two
 * flags. After a rename it also updates the file browser's cache and any open reader. The form
 * remembers the screen it was opened from and returns there on Back or after a successful save,
 * but stays showing when the save fails. Labels switch between folder and file wording according
 * to isDirectory.
 */
package elsarex;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Shows a file or folder's path, editable name, size, date, read-only and hidden flags and space
 * used; OK applies the changes through FileAccess.saveEntry.
 */
final class FileInfoForm extends Form implements CommandListener {
	private MIDlet midlet;
	private Displayable returnScreen;
	private FileInfo entry;
	private TextField nameField;
	private ChoiceGroup optionsGroup;
	private FileBrowser browser;

	public FileInfoForm(FileBrowser browser, MIDlet midlet, Displayable returnScreen, FileInfo entry) {
		super(entry.isDirectory() ? LangLoader.langString257 : LangLoader.langString261);
		this.browser = browser;
		this.midlet = midlet;
		this.returnScreen = returnScreen;
		this.entry = entry;
		this.setCommandListener(this);
		this.addCommand(new Command(LangLoader.langString269, Command.OK, 1));
		this.addCommand(new Command(LangLoader.langString9, Command.BACK, 99));

		// The leading slash is dropped for display only; the entry itself is left as given.
		String path = this.entry.getPath();
		if (path.startsWith("/")) {
			path = path.substring(1);
		}

		String pathLabel = this.entry.isDirectory() ? LangLoader.langString258 : LangLoader.langString262;
		this.append(new StringItem(pathLabel, path));
		// Folder names end in a slash, which is trimmed here so the user edits the bare name; the
		// OK handler adds it back before comparing.
		String name = this.entry.getName();
		if (name.endsWith("/")) {
			name = name.substring(0, name.length() - 1);
		}

		String nameLabel = this.entry.isDirectory() ? LangLoader.langString259 : LangLoader.langString263;
		// The name field accepts at most 60 characters of any kind.
		this.nameField = new TextField(nameLabel, name, 60, TextField.ANY);
		this.append(this.nameField);
		long size = this.entry.getSize();
		String sizeLabel = this.entry.isDirectory() ? LangLoader.langString260 : LangLoader.langString264;
		this.append(new StringItem(sizeLabel, FileAccess.formatSize(size)));
		String modified = TimeFormat.formatDateTime(this.entry.getLastModified());
		String timeLabel = LangLoader.langString265;
		this.append(new StringItem(timeLabel, modified));
		// Box 0 is checked when the entry is not writable, box 1 when it is hidden.
		this.optionsGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
		this.optionsGroup.append(LangLoader.langString266, null);
		this.optionsGroup.setSelectedIndex(0, !this.entry.isWritable());
		this.optionsGroup.append(LangLoader.langString267, null);
		this.optionsGroup.setSelectedIndex(1, this.entry.isHidden());
		this.append(this.optionsGroup);
		long total = entry.getTotalSpace();
		long used = entry.getUsedSpace();
		this.append(new StringItem(LangLoader.langString268, new StringBuffer(String.valueOf(FileAccess.formatSize(used))).append("/").append(FileAccess.formatSize(total)).toString()));
	}

	public final void commandAction(Command c, Displayable s) {
		if (c.getCommandType() == Command.BACK) {
			Display.getDisplay(this.midlet).setCurrent(this.returnScreen);
		}

		if (c.getCommandType() == Command.OK) {
			String oldPath = this.entry.getPath();
			oldPath = oldPath.substring(1); // getPath() is "/e/dir/", the cache keys "e/dir/"
			String oldName = this.entry.getName();
			String newName = this.nameField.getString();
			// Readable is passed through unchanged; writable is the inverse of box 0 and hidden is
			// box 1, matching how the constructor filled them.
			boolean ok = FileAccess.saveEntry(this.entry, newName, this.entry.isReadable(), !this.optionsGroup.isSelected(0), this.optionsGroup.isSelected(1));
			if (ok) {
				if (this.entry.isDirectory()) {
					// Restoring the slash lets a folder name compare equal to the original: a
					// folder music/ left as music becomes music/ and skips the cache update, while
					// songs becomes songs/ and triggers it.
					newName = new StringBuffer(String.valueOf(newName)).append("/").toString();
				}

				if (!newName.equals(oldName)) {
					// The new name is added under the folder key before the old one is removed,
					// and only after both calls is the browser refreshed.
					FileBrowser.addCachedItem(oldPath, newName);
					FileBrowser.removeCachedItem(oldPath, oldName);
					FileBrowser.refreshFor(this.browser);
					// When the form was opened from the reader, the reader is given the new name
					// as well.
					if (this.returnScreen instanceof ReaderCanvas) {
						((ReaderCanvas) this.returnScreen).renameFile(newName);
					}
				}

				FileBrowser.showMessageFor(this.browser, LangLoader.langString270, this.returnScreen);
			} else {
				// On failure the alert returns to this form, so the edits stay in place for
				// another try.
				FileBrowser.showAlertFor(this.browser, LangLoader.langString271, this);
			}
		}
	}
}
