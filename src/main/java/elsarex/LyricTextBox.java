package elsarex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

final class LyricTextBox extends TextBox implements CommandListener {
	private LyricSourceForm owner;
	private LyricSourceForm callback;
	private boolean hasInitialText;

	public LyricTextBox(LyricSourceForm owner, LyricSourceForm callback, String initialData) {
		// Starts at 128 characters. This is raised to the data length plus 128, so loaded text
		// fits and still leaves room to edit.
		super(LangLoader.langString522, "", 128, TextField.ANY);
		this.owner = owner;
		this.callback = callback;
		this.setCommandListener(this);
		this.addCommand(new Command(LangLoader.langString9, Command.BACK, 99));
		if (initialData != null) {
			try {
				this.setMaxSize(initialData.length() + 128);
				this.setString(initialData);
				this.hasInitialText = true;
				this.addCommand(new Command(LangLoader.langString144, Command.OK, 0));
				this.addCommand(new Command(LangLoader.langString142, Command.CANCEL, 1));
			} catch (Exception e) {
				this.hasInitialText = false;
				this.setString(new StringBuffer(String.valueOf(LangLoader.langString523)).append("\ndata.length = ").append(initialData.length()).append("\n").append(e.toString()).toString());
				e.printStackTrace();
				return;
			}
		} else {
			this.setString(LangLoader.langString514);
		}
	}

	/**
	 * Back returns to the callback form, cancel clears the text, and any other
	 * command passes the text to the callback form first when text was loaded.
	 *
	 * @param command the command object
	 * @param displayable the displayable object associated with the command
	 */
	public final void commandAction(Command command, Displayable displayable) {
		// Back skips handing back the text and falls through to the screen switch.
		if (command.getCommandType() == Command.BACK) {
		} else if (command.getCommandType() == Command.CANCEL) {
			this.setString("");
			return;
		} else if (this.hasInitialText) {
			this.callback.setLyricText(this.getString());
		}

		Display.getDisplay(LyricSourceForm.getElsaRex(this.owner)).setCurrent(this.callback);

	}
}
