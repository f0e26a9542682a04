/*
 * Asks for a whole number and passes the raw field text to the owner's shiftTimes on OK, then
 * returns to the previous screen. Back returns without calling it.
 */
package elsarex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class NumberInputForm extends Form implements CommandListener {
    private TextField numberField;
    private Displayable returnDisplayable;
    private LyricLinesScreen owner;

    public NumberInputForm(LyricLinesScreen listScreen, Displayable displayable, String label, long initialValue) {
        super(LangLoader.langString305);
        this.owner = listScreen;
        this.returnDisplayable = displayable;
        setCommandListener(this);
        addCommand(new Command(LangLoader.langString8, Command.OK, 1));
        addCommand(new Command(LangLoader.langString9, Command.BACK, 98));
        // The field holds at most 12 characters, so an initial value whose decimal form is longer
        // than 12 characters is rejected by the TextField constructor.
        this.numberField = new TextField(label, String.valueOf(initialValue), 12, TextField.NUMERIC);
        append(this.numberField);
        append(LangLoader.langString311);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.OK) {
            this.owner.shiftTimes(this.numberField.getString());
            Display.getDisplay(LyricLinesScreen.getApp(this.owner)).setCurrent(this.returnDisplayable);
        } else if (command.getCommandType() == Command.BACK) {
            Display.getDisplay(LyricLinesScreen.getApp(this.owner)).setCurrent(this.returnDisplayable);
        }
    }
}
