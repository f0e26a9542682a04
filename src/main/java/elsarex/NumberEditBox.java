/*
 * Edits one value of a NumberListScreen row in a TextBox using phone-number input with at most 128
 * characters. OK hands the text and row index back through updateItem, Back drops the edit, and
 * both return to the previous screen.
 */
package elsarex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

final class NumberEditBox extends TextBox implements CommandListener {
    private ElsaRex midlet; // host MIDlet
    private NumberListScreen handler; // call back handler
    private Displayable previous; // return to this screen
    private int index; // list item's index

    public NumberEditBox(NumberListScreen handler, ElsaRex midlet, Displayable previous, String value, int index) {
        super(LangLoader.langString371, value, 128, TextField.PHONENUMBER);
        this.handler = handler;
        this.midlet = midlet;
        this.previous = previous;
        this.index = index;
        setCommandListener(this);
        addCommand(new Command(LangLoader.langString8, Command.OK, 1));
        addCommand(new Command(LangLoader.langString9, Command.BACK, 98));
    }

    public final void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.OK) {
            handler.updateItem(getString(), index);
        } else if (c.getCommandType() == Command.BACK) {
            // cancelled: just return
        }
        // Runs for both commands, after updateItem when OK was chosen.
        Display.getDisplay(midlet).setCurrent(previous);
    }

}
