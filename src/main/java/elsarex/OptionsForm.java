package elsarex;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class OptionsForm extends Form implements CommandListener {
    private ElsaRex owner;
    private ReaderCanvas handler;
    private ChoiceGroup modeGroup;
    private TextField nameField;
    private int selectedIndex;
    private static String lastValue = "";
    private static int lastChoice = 0;

    public OptionsForm(ElsaRex application, ReaderCanvas handler) {
        super(LangLoader.langString90);
        this.owner = application;
        this.handler = handler;
        setCommandListener(this);
        addCommand(new Command(LangLoader.langString8, 4, 1));
        addCommand(new Command(LangLoader.langString9, 2, 2));
        this.modeGroup = new ChoiceGroup("", 1);
        this.modeGroup.append(LangLoader.langString92, null);
        this.modeGroup.append(LangLoader.langString91, null);
        this.modeGroup.setSelectedIndex(lastChoice, true);
        append(this.modeGroup);
        this.nameField = new TextField(LangLoader.langString174, "", 32, 0);
        this.nameField.setString(lastValue);
        append(this.nameField);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == 4) {
            String oldTitle = getTitle();
            this.selectedIndex = this.modeGroup.getSelectedIndex();
            if (!this.handler.searchText(this, this.nameField.getString(), this.selectedIndex)) {
                this.owner.showAlert(LangLoader.langString176, (Displayable) this, AlertType.INFO);
            } else {
                this.owner.showMainScreen();
            }
            setTitle(oldTitle);
        } else {
            this.owner.showMainScreen();
        }
        lastChoice = this.modeGroup.getSelectedIndex();
        lastValue = this.nameField.getString();
    }
}
