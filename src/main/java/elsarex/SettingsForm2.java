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
public final class SettingsForm2 extends Form
implements CommandListener {
   private ChoiceGroup flagGroup;
   private TextField firstValueField;
   private TextField secondValueField;
   private TextField thirdValueField;
   private TextField fourthValueField;
   private TextField fifthValueField;
   private TextField sixthValueField;
   private ChoiceGroup encodingGroup;
   private Command saveCommand;
   private Command cancelCommand;
   private ElsaRex elsaRex;
   private ReaderCanvas settings;
   private Displayable returnScreen;

   public SettingsForm2(ElsaRex elsaRex, ReaderCanvas settings, Displayable returnScreen) {
      super(LangLoader.langString373);
      this.elsaRex = elsaRex;
      this.settings = settings;
      this.returnScreen = returnScreen;
      // Both commands are handled by this form itself.
      this.setCommandListener(this);
      // Command type 4 is SCREEN and type 2 is BACK; commandAction tells save from cancel by these
      // types alone.
      this.saveCommand = new Command(LangLoader.langString8, 4, 1);
      this.addCommand(this.saveCommand);
      this.cancelCommand = new Command(LangLoader.langString9, 2, 98);
      this.addCommand(this.cancelCommand);
      // Type 2 is MULTIPLE, so the four flags toggle independently. Their order (0-3) must match
      // the indices read in commandAction and loadSettings.
      this.flagGroup = new ChoiceGroup(LangLoader.langString35, 2);
      this.flagGroup.append(LangLoader.langString36, null);
      this.flagGroup.append(LangLoader.langString37, null);
      this.flagGroup.append(LangLoader.langString38, null);
      this.flagGroup.append(LangLoader.langString628, null);
      this.append(this.flagGroup);
      // Constraint 2 is NUMERIC. The 0-120 range appears only in the label; the typed value goes
      // to the setter as parsed. Lines per page is a count of lines (0: as many as fit).
      this.firstValueField = new TextField(new StringBuffer(String.valueOf(LangLoader.langString39)).append(" (0-120").append(LangLoader.langString48).append(")").toString(), "", 128, 2);
      this.append(this.firstValueField);
      this.secondValueField = new TextField(new StringBuffer(String.valueOf(LangLoader.langString374)).append(" (0-120)").toString(), "", 128, 2);
      this.append(this.secondValueField);
      this.thirdValueField = new TextField(new StringBuffer(String.valueOf(LangLoader.langString375)).append(" (").append(LangLoader.langString376).append(")").toString(), "", 128, 2);
      this.append(this.thirdValueField);
      this.fourthValueField = new TextField(new StringBuffer(String.valueOf(LangLoader.langString629)).append(" (").append(LangLoader.langString376).append(")").toString(), "", 128, 2);
      this.append(this.fourthValueField);
      this.fifthValueField = new TextField(new StringBuffer(String.valueOf(LangLoader.langString630)).append(" (").append(LangLoader.langString376).append(")").toString(), "", 128, 2);
      this.append(this.fifthValueField);
      this.sixthValueField = new TextField(new StringBuffer(String.valueOf(LangLoader.langString631)).append(" (").append(LangLoader.langString376).append(")").toString(), "", 128, 2);
      this.append(this.sixthValueField);
      // Type 4 is POPUP, so exactly one entry is selected. Its index 0-3 is stored as the encoding
      // override.
      this.encodingGroup = new ChoiceGroup(LangLoader.langString377, 4);
      this.encodingGroup.append(LangLoader.langString378, null);
      this.encodingGroup.append("ANSI(GB2312)", null);
      this.encodingGroup.append("Unicode", null);
      this.encodingGroup.append("UTF-8", null);
      this.append(this.encodingGroup);
   }

   public final void commandAction(Command command, Displayable displayable) {
      // Only the save command has type 4. The cancel command (type 2) falls through and changes
      // nothing.
      if(command.getCommandType() == 4) {
         boolean stripNewlines = this.flagGroup.isSelected(0);
         boolean breakAnywhere = this.flagGroup.isSelected(1);
         boolean showScrollbar = this.flagGroup.isSelected(2);
         boolean centerImage = this.flagGroup.isSelected(3);
         // Both text flags go through one setter, so they are always written together.
         this.settings.setTextFlags(stripNewlines, breakAnywhere);
         this.settings.setShowScrollbar(showScrollbar);
         this.settings.setCenterImage(centerImage);
         // An empty or non-numeric field is saved as 0, not skipped.
         int scrollInterval = parseField(this.firstValueField);
         int linesPerPage = parseField(this.secondValueField);
         int leftMargin = parseField(this.thirdValueField);
         int rightMargin = parseField(this.fourthValueField);
         int topMargin = parseField(this.fifthValueField);
         int bottomMargin = parseField(this.sixthValueField);
         this.settings.setScrollIntervalSeconds(scrollInterval);
         this.settings.setLayout(linesPerPage, leftMargin, rightMargin, topMargin, bottomMargin);
         int encoding = this.encodingGroup.getSelectedIndex();
         this.settings.setEncodingOverride(encoding);
      } else if(command.getCommandType() == 2) ;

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
         NumberFormatException error = e;
         error.printStackTrace();
         return 0;
      }
   }

   /**
    * Call this before showing the form. Otherwise the fields keep their previous text (empty after
    * construction), and saving writes 0 for every value.
    */
   public final void loadSettings() {
      this.flagGroup.setSelectedIndex(0, this.settings.isStripNewlines());
      this.flagGroup.setSelectedIndex(1, this.settings.isBreakAnywhere());
      this.flagGroup.setSelectedIndex(2, this.settings.isShowScrollbar());
      this.flagGroup.setSelectedIndex(3, this.settings.isCenterImage());
      int value = this.settings.getScrollIntervalSeconds();
      this.firstValueField.setString(String.valueOf(value));
      value = this.settings.getLinesPerPage();
      this.secondValueField.setString(String.valueOf(value));
      value = this.settings.getLeftMargin();
      this.thirdValueField.setString(String.valueOf(value));
      int setting = this.settings.getRightMargin();
      this.fourthValueField.setString(String.valueOf(setting));
      setting = this.settings.getTopMargin();
      this.fifthValueField.setString(String.valueOf(setting));
      setting = this.settings.getBottomMargin();
      this.sixthValueField.setString(String.valueOf(setting));
      setting = this.settings.getEncodingOverride();
      // An override outside 0-3 leaves the popup's current selection as it is.
      if(setting >= 0 && setting <= 3) {
         this.encodingGroup.setSelectedIndex(setting, true);
      }

   }
}
