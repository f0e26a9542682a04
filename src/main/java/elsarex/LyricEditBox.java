package elsarex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class LyricEditBox extends TextBox implements CommandListener {

    private ElsaRex elsaRex;

    private String label;

    public LyricEditBox(ElsaRex elsaRex) {

        // At most 760 characters, with no input constraint.
        super("", "", 760, 0);

        this.elsaRex = elsaRex;

        setCommandListener(this);

        addCommand(new Command(LangLoader.langString160, Command.OK, 1));
        addCommand(new Command(LangLoader.langString142, Command.CANCEL, 2));
        addCommand(new Command(LangLoader.langString9, Command.BACK, 98));
    }

    public final void commandAction(Command c, Displayable d) {

        int type = c.getCommandType();

        if (type == Command.OK) {
            
            // The label is the one passed to the latest showEdit call.
            elsaRex.showSmsForm(getString(), label);
            
        } else if (type == Command.CANCEL) {
            
            // Cancel only clears the text and the box stays open. Back closes it.
            setString("");
            
        } else if (type == Command.BACK) {
            
            elsaRex.showMainScreen();
        }
    }

    public final void showEdit(String value, String label) {

        String msg = LangLoader.langString159;

        if (label != null && label.length() > 0) {
            
            // The title becomes "prompt:label", for example "prompt:Verse".
            msg = new StringBuffer().append(msg).append(":").append(label).toString();
        }

        setTitle(msg);

        // TextBox rejects a value longer than 760 characters.
        setString(value);

        this.label = label;
    }
}
