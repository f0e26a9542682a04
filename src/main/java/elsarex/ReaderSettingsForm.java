package elsarex;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// Form that edits the display settings of a ReaderCanvas. Saving writes the
// values through the canvas setters; both save and cancel then return to
// returnScreen, or to the main screen when no return screen was given.
public final class ReaderSettingsForm extends Form
implements CommandListener {
   private ChoiceGroup flagGroup;
   private TextField scrollIntervalField;
   private TextField linesPerPageField;
   private TextField leftMarginField;
   private TextField rightMarginField;
   private TextField topMarginField;
   private TextField bottomMarginField;
   private ChoiceGroup encodingGroup;
   private Command saveCommand;
   private Command cancelCommand;
   private ElsaRex elsaRex;
   private ReaderCanvas reader;
   private Displayable returnScreen;

   public ReaderSettingsForm(ElsaRex elsaRex, ReaderCanvas reader, Displayable returnScreen) {
      super(LangLoader.langString373);
      this.elsaRex = elsaRex;
      this.reader = reader;
      this.returnScreen = returnScreen;
      // Both commands are handled by this form itself.
      this.setCommandListener(this);
      // commandAction tells save from cancel by their types alone.
      this.saveCommand = new Command(LangLoader.langString8, Command.OK, 1);
      this.addCommand(this.saveCommand);
      this.cancelCommand = new Command(LangLoader.langString9, Command.BACK, 98);
      this.addCommand(this.cancelCommand);
      // The four flags toggle independently. Their order (0-3) must match
      // the indices read in commandAction and loadSettings.
      this.flagGroup = new ChoiceGroup(LangLoader.langString35, ChoiceGroup.MULTIPLE);
      this.flagGroup.append(LangLoader.langString36, null);
      this.flagGroup.append(LangLoader.langString37, null);
      this.flagGroup.append(LangLoader.langString38, null);
      this.flagGroup.append(LangLoader.langString628, null);
      this.append(this.flagGroup);
      // The 0-120 range appears only in the label; the typed value goes
      // to the setter as parsed. Lines per page is a count of lines (0: as many as fit).
      this.scrollIntervalField = new TextField(LangLoader.langString39 + " (0-120" + LangLoader.langString48 + ")", "", 128, TextField.NUMERIC);
      this.append(this.scrollIntervalField);
      this.linesPerPageField = new TextField(LangLoader.langString374 + " (0-120)", "", 128, TextField.NUMERIC);
      this.append(this.linesPerPageField);
      this.leftMarginField = new TextField(LangLoader.langString375 + " (" + LangLoader.langString376 + ")", "", 128, TextField.NUMERIC);
      this.append(this.leftMarginField);
      this.rightMarginField = new TextField(LangLoader.langString629 + " (" + LangLoader.langString376 + ")", "", 128, TextField.NUMERIC);
      this.append(this.rightMarginField);
      this.topMarginField = new TextField(LangLoader.langString630 + " (" + LangLoader.langString376 + ")", "", 128, TextField.NUMERIC);
      this.append(this.topMarginField);
      this.bottomMarginField = new TextField(LangLoader.langString631 + " (" + LangLoader.langString376 + ")", "", 128, TextField.NUMERIC);
      this.append(this.bottomMarginField);
      // A popup: exactly one entry is selected. Its index 0-3 is stored as the encoding
      // override.
      this.encodingGroup = new ChoiceGroup(LangLoader.langString377, ChoiceGroup.POPUP);
      this.encodingGroup.append(LangLoader.langString378, null);
      this.encodingGroup.append("ANSI(GB2312)", null);
      this.encodingGroup.append("Unicode", null);
      this.encodingGroup.append("UTF-8", null);
      this.append(this.encodingGroup);
   }

   public final void commandAction(Command command, Displayable displayable) {
      // Only the save command has type OK. The cancel command (BACK) falls through and changes
      // nothing.
      if(command.getCommandType() == Command.OK) {
         boolean stripNewlines = this.flagGroup.isSelected(0);
         boolean breakAnywhere = this.flagGroup.isSelected(1);
         boolean showScrollbar = this.flagGroup.isSelected(2);
         boolean centerImage = this.flagGroup.isSelected(3);
         // Both text flags go through one setter, so they are always written together.
         this.reader.setTextFlags(stripNewlines, breakAnywhere);
         this.reader.setShowScrollbar(showScrollbar);
         this.reader.setCenterImage(centerImage);
         // An empty or non-numeric field is saved as 0, not skipped.
         int scrollInterval = parseField(this.scrollIntervalField);
         int linesPerPage = parseField(this.linesPerPageField);
         int leftMargin = parseField(this.leftMarginField);
         int rightMargin = parseField(this.rightMarginField);
         int topMargin = parseField(this.topMarginField);
         int bottomMargin = parseField(this.bottomMarginField);
         this.reader.setScrollIntervalSeconds(scrollInterval);
         this.reader.setLayout(linesPerPage, leftMargin, rightMargin, topMargin, bottomMargin);
         int encoding = this.encodingGroup.getSelectedIndex();
         this.reader.setEncodingOverride(encoding);
      } else if(command.getCommandType() == Command.BACK) ;

      // Save and cancel both leave the form the same way.
      if(this.returnScreen != null) {
         Display display = Display.getDisplay(this.elsaRex);
         display.setCurrent(this.returnScreen);
      } else {
         this.elsaRex.showMainScreen();
      }
   }

   // Reads a numeric field; invalid input counts as 0.
   private static int parseField(TextField field) {
      try {
         // An empty string also throws NumberFormatException, so a cleared field yields 0.
         return Integer.parseInt(field.getString());
      } catch (NumberFormatException e) {
         e.printStackTrace();
         return 0;
      }
   }

   /**
    * Call this before showing the form. Otherwise the fields keep their previous text (empty after
    * construction), and saving writes 0 for every value.
    */
   public final void loadSettings() {
      this.flagGroup.setSelectedIndex(0, this.reader.isStripNewlines());
      this.flagGroup.setSelectedIndex(1, this.reader.isBreakAnywhere());
      this.flagGroup.setSelectedIndex(2, this.reader.isShowScrollbar());
      this.flagGroup.setSelectedIndex(3, this.reader.isCenterImage());
      int value = this.reader.getScrollIntervalSeconds();
      this.scrollIntervalField.setString(String.valueOf(value));
      value = this.reader.getLinesPerPage();
      this.linesPerPageField.setString(String.valueOf(value));
      value = this.reader.getLeftMargin();
      this.leftMarginField.setString(String.valueOf(value));
      int setting = this.reader.getRightMargin();
      this.rightMarginField.setString(String.valueOf(setting));
      setting = this.reader.getTopMargin();
      this.topMarginField.setString(String.valueOf(setting));
      setting = this.reader.getBottomMargin();
      this.bottomMarginField.setString(String.valueOf(setting));
      setting = this.reader.getEncodingOverride();
      // An override outside 0-3 leaves the popup's current selection as it is.
      if(setting >= 0 && setting <= 3) {
         this.encodingGroup.setSelectedIndex(setting, true);
      }

   }
}
