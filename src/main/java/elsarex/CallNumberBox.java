package elsarex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class CallNumberBox extends TextBox implements CommandListener {
	private static String lastText = "";
	private ElsaRex elsaRex;
	public CallNumberBox(ElsaRex elsaRex) {
		super(LangLoader.langString371, lastText, 128, TextField.PHONENUMBER);
		this.elsaRex = elsaRex;
		setCommandListener(this);
		addCommand(new Command(LangLoader.langString8, Command.OK, 1));
		addCommand(new Command(LangLoader.langString9, Command.BACK, 98));
	}
	public void commandAction(Command cmd, Displayable disp) {
		if(cmd.getCommandType() == Command.OK) {
			lastText = this.getString();
			elsaRex.openItem(lastText);
		}
		elsaRex.showMainScreen();
	}
}
