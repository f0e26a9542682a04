/*
 * Asks for a target either as a line number or as a percentage of the text, converts it to a
 * zero-based line and hands it to the reader's goToLine before returning to the main screen. The
 * chosen mode and the typed digits are copied into static fields after every command, so the next
 * form opened starts with them.
 */
package elsarex;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class GoToLineForm extends Form implements CommandListener {
	private static String lastInput = "";
	private static int lastSelection = 0;
	private int maxLine;
	private ChoiceGroup modeChoice;
	private TextField inputField;
	private ElsaRex owner;
	private ReaderCanvas reader;

	public GoToLineForm(ElsaRex owner, ReaderCanvas reader, int maxLine) {
		super(LangLoader.langString94);
		this.owner = owner;
		this.reader = reader;
		this.maxLine = maxLine;
		this.setCommandListener(this);
		this.addCommand(new Command(LangLoader.langString8, Command.OK, 1));
		this.addCommand(new Command(LangLoader.langString9, Command.BACK, 2));

		this.modeChoice = new ChoiceGroup("", Choice.EXCLUSIVE);
		// The option labels show the accepted ranges: line numbers up to maxLine, percentages up
		// to 100.
		this.modeChoice.append(new StringBuffer(String.valueOf(LangLoader.langString292)).append("(0-").append(this.maxLine).append(")").toString(), null);
		this.modeChoice.append(new StringBuffer(String.valueOf(LangLoader.langString293)).append("(0-100)").toString(), null);
		this.modeChoice.setSelectedIndex(lastSelection, true);
		this.append(this.modeChoice);

		// Up to 15 digits fit, which is more than an int holds; such input fails parsing and is
		// treated as 0.
		this.inputField = new TextField(LangLoader.langString173, "", 15, TextField.NUMERIC);
		this.inputField.setString(lastInput);
		this.append(this.inputField);
		this.append(LangLoader.langString294);
	}

	public final void commandAction(Command c, Displayable s) {
		String input;
		if (c.getCommandType() == Command.OK) {
			input = this.inputField.getString();
			if (input != null && input.length() > 0) {
				int offset = parseOffset(input);
				int targetLine = 0;
				// Either a 1-based line number or a percentage of maxLine; -2 marks an invalid percentage
				if (this.modeChoice.getSelectedIndex() == 0) {
					// Line mode converts 1-based to 0-based: 1 gives 0, and an entry of 0 gives
					// -1.
					targetLine = offset - 1;
				} else if (offset >= 0 && offset <= 100) {
					// Percent mode scales maxLine: 50 with maxLine 400 gives 200, and 100 gives
					// maxLine itself.
					targetLine = offset * this.maxLine / 100;
				} else {
					targetLine = -2;
				}
				this.reader.goToLine(targetLine);
				this.owner.showMainScreen();
			} else {
				// An empty field shows an alert over this form and keeps it open.
				this.owner.showAlert(LangLoader.langString169, s, AlertType.INFO);
			}
		} else if (c.getCommandType() == Command.BACK) {
			this.owner.showMainScreen();
		}

		// Saved on every command, including Back and the empty-input alert.
		lastSelection = this.modeChoice.getSelectedIndex();
		lastInput = this.inputField.getString();
	}

	private static int parseOffset(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
