/*
 * Edits one line of text of up to 1024 characters. OK passes the text to the controller's
 * updateLine and returns to the previous screen. The Cancel-type command only empties the box and
 * stays on it, and Back returns without updating.
 */
package elsarex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

final class TextInputBox extends TextBox implements CommandListener {
    private Displayable returnDisplayable;
    private LyricLinesScreen controller;

    public TextInputBox(LyricLinesScreen controller, Displayable returnDisplayable, String title, String initialText) {
        super(title, initialText, 1024, TextField.ANY);
        this.controller = controller;
        this.returnDisplayable = returnDisplayable;
        setCommandListener(this);
        addCommand(new Command(LangLoader.langString8, Command.OK, 1));
        // This CANCEL-type command uses the same label as the clear command in TextFileBox and
        // acts as clear, not as a dismiss.
        addCommand(new Command(LangLoader.langString142, Command.CANCEL, 2));
        addCommand(new Command(LangLoader.langString9, Command.BACK, 98));
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.OK) {
            this.controller.updateLine(getString());
            Display.getDisplay(LyricLinesScreen.getApp(this.controller)).setCurrent(this.returnDisplayable);
        } else if (command.getCommandType() == Command.CANCEL) {
            setString("");
        } else if (command.getCommandType() == Command.BACK) {
            Display.getDisplay(LyricLinesScreen.getApp(this.controller)).setCurrent(this.returnDisplayable);
        }
    }
}
