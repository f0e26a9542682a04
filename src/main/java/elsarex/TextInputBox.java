package elsarex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class TextInputBox extends TextBox implements CommandListener {
    private Displayable returnDisplayable;
    private LyricLinesScreen controller;

    public TextInputBox(LyricLinesScreen controller, Displayable returnDisplayable, String title, String initialText) {
        super(title, initialText, 1024, 0);
        this.controller = controller;
        this.returnDisplayable = returnDisplayable;
        setCommandListener(this);
        addCommand(new Command(LangLoader.langString8, 4, 1));
        addCommand(new Command(LangLoader.langString142, 3, 2));
        addCommand(new Command(LangLoader.langString9, 2, 98));
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == 4) {
            this.controller.updateLine(getString());
            Display.getDisplay(LyricLinesScreen.getApp(this.controller)).setCurrent(this.returnDisplayable);
        } else if (command.getCommandType() == 3) {
            setString("");
        } else if (command.getCommandType() == 2) {
            Display.getDisplay(LyricLinesScreen.getApp(this.controller)).setCurrent(this.returnDisplayable);
        }
    }
}
