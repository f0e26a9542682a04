/*
 * Folder picker that writes the chosen folder path into a given TextField; file picks are ignored.
 */
package elsarex;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public final class TextInputBrowser extends FileBrowser {
	private TextField textField;

	public TextInputBrowser(ElsaRex app, Displayable parent, TextField field) {
		super(app, parent, false, false, 1, null, LangLoader.langString450);
		this.textField = field;
	}

	protected final void onItemsPicked(String folderPath, String[] fileNames, int fileCount) {
	}

	protected final void onItemPicked(String folderPath, String fileName) {
	}

	protected final void onFolderPicked(String folderPath) {
		// A null path or null field leaves the text unchanged.
		if (folderPath != null && this.textField != null) {
			this.textField.setString(folderPath);
		}
	}
}
