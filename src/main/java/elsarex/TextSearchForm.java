/*
 * Collects a search text and one of two search modes, passes them to the reader's searchText, and
 * returns to the main screen on a hit or shows an info alert over this form on a miss. The last
 * text and mode are kept in static fields, so each new form opens with the previous entry.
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

public final class TextSearchForm extends Form implements CommandListener {
    private ElsaRex owner;
    private ReaderCanvas reader;
    private ChoiceGroup modeGroup;
    private TextField textField;
    private int selectedIndex;
    /**
     * Shared by every instance, written after each command (OK or Back) and read back by the
     * constructor.
     */
    private static String lastText = "";
    private static int lastChoice = 0;

    public TextSearchForm(ElsaRex application, ReaderCanvas reader) {
        super(LangLoader.langString90);
        this.owner = application;
        this.reader = reader;
        setCommandListener(this);
        addCommand(new Command(LangLoader.langString8, Command.OK, 1));
        addCommand(new Command(LangLoader.langString9, Command.BACK, 2));
        this.modeGroup = new ChoiceGroup("", Choice.EXCLUSIVE);
        this.modeGroup.append(LangLoader.langString92, null);
        this.modeGroup.append(LangLoader.langString91, null);
        this.modeGroup.setSelectedIndex(lastChoice, true);
        append(this.modeGroup);
        this.textField = new TextField(LangLoader.langString174, "", 32, TextField.ANY);
        this.textField.setString(lastText);
        append(this.textField);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.OK) {
            // searchText receives this form, so the title is restored afterwards, whatever the
            // search did to it.
            String oldTitle = getTitle();
            this.selectedIndex = this.modeGroup.getSelectedIndex();
            // The mode passed is the selected row index: 0 for the first entry, 1 for the second.
            if (!this.reader.searchText(this, this.textField.getString(), this.selectedIndex)) {
                this.owner.showAlert(LangLoader.langString176, this, AlertType.INFO);
            } else {
                this.owner.showMainScreen();
            }
            setTitle(oldTitle);
        } else {
            this.owner.showMainScreen();
        }
        lastChoice = this.modeGroup.getSelectedIndex();
        lastText = this.textField.getString();
    }
}
