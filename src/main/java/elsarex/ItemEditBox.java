package elsarex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

final class ItemEditBox extends TextBox implements CommandListener {
	private int index;
	private BookmarkScreen owner;

	public ItemEditBox(BookmarkScreen screen, int itemIndex, String itemText) {
		super("", "", 128, TextField.ANY);
		this.owner = screen;
		this.index = itemIndex;
		if (itemText != null) {
			this.setString(itemText);
		}

		this.setCommandListener(this);
		this.addCommand(new Command(LangLoader.langString8, Command.OK, 1));
		this.addCommand(new Command(LangLoader.langString9, Command.BACK, 99));
	}

	public final void commandAction(Command command, Displayable displayable) {
		// Every command returns to the bookmark list. Only OK stores the text at index.
		if (command.getCommandType() == Command.OK) {

			BookmarkScreen.getReader(this.owner).renameBookmark(this.index, this.getString());
		}

		BookmarkScreen.getElsaRex(this.owner).showBrowseOptions();
	}
}
