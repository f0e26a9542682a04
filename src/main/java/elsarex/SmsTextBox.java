package elsarex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class SmsTextBox extends TextBox implements CommandListener {

    private ElsaRex elsaRex;

    private String number;

    public SmsTextBox(ElsaRex elsaRex) {

        // At most 760 characters, with no input constraint.
        super("", "", 760, TextField.ANY);

        this.elsaRex = elsaRex;

        setCommandListener(this);

        addCommand(new Command(LangLoader.langString160, Command.OK, 1));
        addCommand(new Command(LangLoader.langString142, Command.CANCEL, 2));
        addCommand(new Command(LangLoader.langString9, Command.BACK, 98));
    }

    public final void commandAction(Command c, Displayable d) {

        int type = c.getCommandType();

        if (type == Command.OK) {
            
            // The number is the one passed to the latest showEdit call.
            elsaRex.applyEdit(getString(), number);
            
        } else if (type == Command.CANCEL) {
            
            // Cancel only clears the text and the box stays open. Back closes it.
            setString("");
            
        } else if (type == Command.BACK) {
            
            elsaRex.showMainScreen();
        }
    }

    public final void showEdit(String value, String number) {

        String msg = LangLoader.langString159;

        if (number != null && number.length() > 0) {
            
            // The title becomes "prompt:number", for example "Message:02188776655".
            msg = new StringBuffer().append(msg).append(":").append(number).toString();
        }

        setTitle(msg);

        // TextBox rejects a value longer than 760 characters.
        setString(value);

        this.number = number;
    }
}
