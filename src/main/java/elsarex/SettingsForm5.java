package elsarex;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * 设置主表单
 * 
 */
public final class SettingsForm5 extends Form implements CommandListener {
    private Command saveCommand;
    private Command cancelCommand;
    
    private ChoiceGroup enabledGroup;
    private ChoiceGroup scrollIntervalGroup;
    private ChoiceGroup linesPerPageGroup;
    private ChoiceGroup fontSizeGroup;
    private ChoiceGroup encodingGroup;
    private ChoiceGroup timeDisplayGroup;
    private ChoiceGroup displayFlagsGroup;
    private ChoiceGroup extraFlagsGroup;
    private ChoiceGroup optionsGroup;
    private ChoiceGroup lrcFormatGroup;
    private ChoiceGroup lrdFormatGroup;
    private ChoiceGroup styleGroup;

    private ElsaRex elsaRex;
    private LyricCanvas settings;
    private Displayable previous;

    /**
     * Controls are only built here and start at their defaults. loadSettings must be called to
     * show the stored values. previous may be null, in which case leaving the form goes to the
     * main screen.
     */
    public SettingsForm5(ElsaRex elsaRex, LyricCanvas settings, Displayable previous) {
        super(LangLoader.langString379);
        
        this.elsaRex = elsaRex;
        this.settings = settings;
        this.previous = previous;
        
        this.setCommandListener(this);
        
        // Save is an ITEM command with priority 1 and cancel is a BACK command with priority 3, so
        // the device can put cancel on its back key.
        saveCommand = new Command(LangLoader.langString8, Command.ITEM, 1);
        this.addCommand(saveCommand);
        cancelCommand = new Command(LangLoader.langString9, Command.BACK, 3);
        this.addCommand(cancelCommand);
        
        enabledGroup = new ChoiceGroup(LangLoader.langString380, ChoiceGroup.MULTIPLE);
        enabledGroup.append(LangLoader.langString31, null);
        this.append(enabledGroup);
        
        fontSizeGroup = new ChoiceGroup(LangLoader.langString33, ChoiceGroup.POPUP);
        fontSizeGroup.append("4 "+LangLoader.langString34, null);
        fontSizeGroup.append("8 "+LangLoader.langString34, null);
        fontSizeGroup.append("12 "+LangLoader.langString34, null);
        fontSizeGroup.append("16 "+LangLoader.langString34, null);
        this.append(fontSizeGroup);
        
        encodingGroup = new ChoiceGroup(LangLoader.langString381, ChoiceGroup.POPUP);
        encodingGroup.append(LangLoader.langString378, null);
        encodingGroup.append("ANSI(GB2312)", null);
        encodingGroup.append("Unicode", null);
        encodingGroup.append("UTF-8", null);
        this.append(encodingGroup);
        
        scrollIntervalGroup = new ChoiceGroup(LangLoader.langString42, ChoiceGroup.POPUP);
        scrollIntervalGroup.append("10 "+LangLoader.langString41, null);
        scrollIntervalGroup.append("15 "+LangLoader.langString41, null);
        scrollIntervalGroup.append("30 "+LangLoader.langString41, null);
        scrollIntervalGroup.append("60 "+LangLoader.langString41, null);
        this.append(scrollIntervalGroup);
        
        linesPerPageGroup = new ChoiceGroup(LangLoader.langString382, ChoiceGroup.POPUP);
        linesPerPageGroup.append("2"+LangLoader.langString41, null);
        linesPerPageGroup.append("5"+LangLoader.langString41, null);
        linesPerPageGroup.append("8"+LangLoader.langString41, null);
        linesPerPageGroup.append("10"+LangLoader.langString41, null);
        linesPerPageGroup.append("20"+LangLoader.langString41, null);
        this.append(linesPerPageGroup);
        
        optionsGroup = new ChoiceGroup(LangLoader.langString212, ChoiceGroup.MULTIPLE);
        optionsGroup.append(LangLoader.langString213, null);
        optionsGroup.append(LangLoader.langString624, null);
        optionsGroup.append(LangLoader.langString625, null);
        this.append(optionsGroup);
        
        // This plain string acts as the heading for the unlabeled group below it.
        this.append(LangLoader.langString197);
        
        displayFlagsGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
        displayFlagsGroup.append(LangLoader.langString198, null);
        displayFlagsGroup.append(elsaRex.getFirstPresetName(), null);
        displayFlagsGroup.append(elsaRex.getSecondPresetName(), null);
        this.append(displayFlagsGroup);
        
        // This plain string acts as the heading for the unlabeled group below it.
        this.append(LangLoader.langString199);
        
        extraFlagsGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
        extraFlagsGroup.append(elsaRex.getFirstPresetName(), null);
        extraFlagsGroup.append(elsaRex.getSecondPresetName(), null);
        this.append(extraFlagsGroup);
        
        lrcFormatGroup = new ChoiceGroup(LangLoader.langString383, ChoiceGroup.POPUP);
        lrcFormatGroup.append("lrc", null);
        lrcFormatGroup.append("LRC", null);
        this.append(lrcFormatGroup);
        
        lrdFormatGroup = new ChoiceGroup(LangLoader.langString384, ChoiceGroup.POPUP);
        lrdFormatGroup.append("lrd", null);
        lrdFormatGroup.append("LRD", null);
        this.append(lrdFormatGroup);
        
        timeDisplayGroup = new ChoiceGroup(LangLoader.langString385, ChoiceGroup.MULTIPLE);
        timeDisplayGroup.append(LangLoader.langString386, null);
        timeDisplayGroup.append(LangLoader.langString626, null);
        this.append(timeDisplayGroup);
        
        styleGroup = new ChoiceGroup(LangLoader.langString387, ChoiceGroup.MULTIPLE);
        styleGroup.append(LangLoader.langString388, null);
        styleGroup.append(LangLoader.langString389, null);
        styleGroup.append(LangLoader.langString627, null);
        this.append(styleGroup);
    }

    /**
     * Save copies the controls into settings before leaving. Cancel leaves without writing, so any
     * edits made on the form are dropped.
     */
    public final void commandAction(Command c, Displayable s) {
        if (c == saveCommand) {
            this.loadInVals();  // 从用户界面加载设置
            returnToPrevious();
        } else if (c == cancelCommand) {
            returnToPrevious();
        }
    }

    private void returnToPrevious() {
        if(previous != null){
            Display d = Display.getDisplay(elsaRex);
            d.setCurrent(previous);
        }else{
            elsaRex.showMainScreen();
        }
    }

    /**
     * Copies stored values into the controls. A popup value outside its item range is skipped, and
     * that popup keeps whatever selection it already had.
     */
    public final void loadSettings() {
        enabledGroup.setSelectedIndex(0, settings.isShowLyrics());
        
        int speed = settings.getVolumeStepIndex();
        if (speed >= 0 && speed <= 3) {
            fontSizeGroup.setSelectedIndex(speed, true);
        }
        
        int encoding = settings.getLyricCharset();
        if (encoding >= 0 && encoding <= 3) {
            encodingGroup.setSelectedIndex(encoding, true);
        }
        
        // Maps stored seconds to a popup index: 60→3, 30→2, 15→1, anything else (10 included)→0.
        // It must stay the inverse of the mapping in loadInVals and match the item order in the
        // constructor.
        int si = settings.getFrameSeekSeconds();
        if (si == 60) {
            si = 3;
        } else if (si == 30) {
            si = 2;
        } else if (si == 15) {
            si = 1;
        } else {
            si = 0;
        }
        scrollIntervalGroup.setSelectedIndex(si, true);
        
        // Same inverse mapping for the lines popup: 20→4, 10→3, 8→2, 5→1, any other value→0.
        si = settings.getSeekStepSeconds();
        if (si == 20) {
            si = 4;
        } else if (si == 10) {
            si = 3;
        } else if (si == 8) {
            si = 2;
        } else if (si == 5) {
            si = 1;
        } else {
            si = 0;
        }
        linesPerPageGroup.setSelectedIndex(si, true);
        
        optionsGroup.setSelectedIndex(0, settings.isLyricVisible());
        optionsGroup.setSelectedIndex(1, settings.isSkipAdLyric());
        optionsGroup.setSelectedIndex(2, settings.isSkipBlankLyric());
        
        // Bits 0, 1 and 2 each drive one check box. For example, mode 5 checks the first and third
        // boxes.
        int mode = settings.getLyricSearchPlaces();
        displayFlagsGroup.setSelectedIndex(0, (mode & 1) != 0);
        displayFlagsGroup.setSelectedIndex(1, (mode & 2) != 0);
        displayFlagsGroup.setSelectedIndex(2, (mode & 4) != 0);
        
        // Only the two low bits are shown, so any higher bits are not reflected in the form.
        int values = settings.getLyricEncoding();
        extraFlagsGroup.setSelectedIndex(0, (values & 1) != 0);
        extraFlagsGroup.setSelectedIndex(1, (values & 2) != 0);
        
        int index = settings.getLrcExtensionIndex();
        if (index >= 0 && index <= 1) {
            lrcFormatGroup.setSelectedIndex(index, true);
        }
        
        index = settings.getLrdExtensionIndex();
        if (index >= 0 && index <= 1) {
            lrdFormatGroup.setSelectedIndex(index, true);
        }
        
        timeDisplayGroup.setSelectedIndex(0, settings.isShowProgress());
        timeDisplayGroup.setSelectedIndex(1, settings.isAutoSearchMissing());
        
        styleGroup.setSelectedIndex(0, settings.isShowTitle());
        styleGroup.setSelectedIndex(1, settings.isShowArtist());
        styleGroup.setSelectedIndex(2, settings.isRenameToTemp());
    }

    /**
     * Runs only on save. Each popup index is stored as is, except the two groups that are mapped
     * to real values.
     */
    private void loadInVals() {
        settings.setShowLyrics(enabledGroup.isSelected(0));
        
        // The stored value is the item position 0..3, so reordering the items changes what gets
        // saved.
        int speed = fontSizeGroup.getSelectedIndex();
        settings.setVolumeStepIndex(speed);
        
        int encoding = encodingGroup.getSelectedIndex();
        settings.setLyricCharset(encoding);
        
        // Reverse of the mapping in loadSettings. For example, index 2 is saved as 30.
        int si = scrollIntervalGroup.getSelectedIndex();
        if (si == 3) {
            si = 60;
        } else if (si == 2) {
            si = 30;
        } else if (si == 1) {
            si = 15;
        } else {
            si = 10;
        }
        settings.setFrameSeekSeconds(si);
        
        si = linesPerPageGroup.getSelectedIndex();
        if (si == 4) {
            si = 20;
        } else if (si == 3) {
            si = 10;
        } else if (si == 2) {
            si = 8;
        } else if (si == 1) {
            si = 5;
        } else {
            si = 2;
        }
        settings.setSeekStepSeconds(si);
        
        settings.setLyricVisible(optionsGroup.isSelected(0));
        settings.setSkipAdLyric(optionsGroup.isSelected(1));
        settings.setSkipBlankLyric(optionsGroup.isSelected(2));
        
        int flag1 = displayFlagsGroup.isSelected(0) ? 1 : 0;
        int flag2 = displayFlagsGroup.isSelected(1) ? 1 : 0;
        int flag3 = displayFlagsGroup.isSelected(2) ? 1 : 0;
        // Packs the three boxes into bits 0..2. With the first and third checked this gives 1 + 0
        // + 4 = 5, which loadSettings decodes with the same masks.
        int mode = flag1 + (flag2 << 1) + (flag3 << 2);
        settings.setLyricSearchPlaces(mode);
        
        flag1 = extraFlagsGroup.isSelected(0) ? 1 : 0;
        flag2 = extraFlagsGroup.isSelected(1) ? 1 : 0;
        // With only the second box checked this gives 0 + 2 = 2.
        int values = flag1 + (flag2 << 1);
        settings.setLyricEncoding(values);
        
        int index = lrcFormatGroup.getSelectedIndex();
        settings.setLrcExtension(index);
        
        index = lrdFormatGroup.getSelectedIndex();
        settings.setLrdExtension(index);
        
        settings.setShowProgress(timeDisplayGroup.isSelected(0));
        settings.setAutoSearchMissing(timeDisplayGroup.isSelected(1));
        
        settings.setShowTitle(styleGroup.isSelected(0));
        settings.setShowArtist(styleGroup.isSelected(1));
        settings.setRenameToTemp(styleGroup.isSelected(2));
    }

}
