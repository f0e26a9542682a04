package elsarex;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class UrlInputBox extends TextBox implements CommandListener {
	private static String lastUrl = "http://";
	private ElsaRex owner;

	public UrlInputBox(ElsaRex app) {
		super(LangLoader.langString215, lastUrl, 128, TextField.URL);
		this.owner = app;
		this.setCommandListener(this);
		this.addCommand(new Command(LangLoader.langString8, Command.OK, 1));
		this.addCommand(new Command(LangLoader.langString9, Command.BACK, 99));
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command.getCommandType() == Command.BACK) {
			this.owner.showMainScreen();
		} else if (command.getCommandType() == Command.OK) {
			String url = this.getString();
			if (url != null && url.length() > 0) {
				// Stored before the request, so a URL whose request fails is still offered next
				// time.
				lastUrl = url;

				try {
					this.owner.platformRequest(url);
				} catch (Exception e) {
					this.owner.showAlert(LangLoader.langString216, displayable, AlertType.ERROR);
				}
			} else {
				this.owner.showAlert(LangLoader.langString169, displayable, AlertType.INFO);
			}
		}
	}
}
