/*
 * Form that edits the LyricCanvas player's settings. The constructor builds one ChoiceGroup per
 * setting, loadSettings copies the player's current values into them, and Save writes them back
 * through saveSettings before returning to the previous screen. loadSettings must be called after
 * construction, or the groups show only their defaults. Some settings are stored as second counts
 * or bit masks and are mapped to popup indexes or check boxes in both directions. The item order
 * in the constructor must therefore match both loadSettings and saveSettings.
 */
package elsarex;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Lyric settings form.
 */
public final class LyricSettingsForm extends Form implements CommandListener {
    private Command saveCommand;
    private Command cancelCommand;
    
    private ChoiceGroup spectrumGroup;
    private ChoiceGroup leadInGroup;
    private ChoiceGroup seekStepGroup;
    private ChoiceGroup scrollStepGroup;
    private ChoiceGroup encodingGroup;
    private ChoiceGroup progressGroup;
    private ChoiceGroup lyricFoldersGroup;
    private ChoiceGroup packFoldersGroup;
    private ChoiceGroup lyricOptionsGroup;
    private ChoiceGroup lrcExtensionGroup;
    private ChoiceGroup lrdExtensionGroup;
    private ChoiceGroup titleLineGroup;

    private ElsaRex elsaRex;
    private LyricCanvas player;
    /**
     * Screen shown after Save or Cancel. When null, the main screen is shown instead.
     */
    private Displayable previous;

    public LyricSettingsForm(ElsaRex elsaRex, LyricCanvas player, Displayable previous) {
        super(LangLoader.langString379);
        
        this.elsaRex = elsaRex;
        this.player = player;
        this.previous = previous;
        
        // Both commands are routed to commandAction on this form.
        this.setCommandListener(this);
        
        saveCommand = new Command(LangLoader.langString8, Command.ITEM, 1);
        this.addCommand(saveCommand);
        cancelCommand = new Command(LangLoader.langString9, Command.BACK, 3);
        this.addCommand(cancelCommand);
        
        // One check box, bound to the player's showLyrics flag.
        spectrumGroup = new ChoiceGroup(LangLoader.langString380, ChoiceGroup.MULTIPLE);
        spectrumGroup.append(LangLoader.langString31, null);
        this.append(spectrumGroup);
        
        // The index 0 to 3 is stored directly as the player's volume step index. Adding a fifth
        // item would need the range checks in loadSettings widened.
        scrollStepGroup = new ChoiceGroup(LangLoader.langString33, ChoiceGroup.POPUP);
        scrollStepGroup.append("4 "+LangLoader.langString34, null);
        scrollStepGroup.append("8 "+LangLoader.langString34, null);
        scrollStepGroup.append("12 "+LangLoader.langString34, null);
        scrollStepGroup.append("16 "+LangLoader.langString34, null);
        this.append(scrollStepGroup);
        
        // The index 0 to 3 is passed straight to setLyricCharset, so the item order is the stored
        // value.
        encodingGroup = new ChoiceGroup(LangLoader.langString381, ChoiceGroup.POPUP);
        encodingGroup.append(LangLoader.langString378, null);
        encodingGroup.append("ANSI(GB2312)", null);
        encodingGroup.append("Unicode", null);
        encodingGroup.append("UTF-8", null);
        this.append(encodingGroup);
        
        // Items for 10, 15, 30 and 60 seconds. loadSettings and saveSettings convert between these
        // indexes and seconds.
        leadInGroup = new ChoiceGroup(LangLoader.langString42, ChoiceGroup.POPUP);
        leadInGroup.append("10 "+LangLoader.langString41, null);
        leadInGroup.append("15 "+LangLoader.langString41, null);
        leadInGroup.append("30 "+LangLoader.langString41, null);
        leadInGroup.append("60 "+LangLoader.langString41, null);
        this.append(leadInGroup);
        
        // Items for 2, 5, 8, 10 and 20 seconds, mapped both ways in loadSettings and saveSettings.
        seekStepGroup = new ChoiceGroup(LangLoader.langString382, ChoiceGroup.POPUP);
        seekStepGroup.append("2"+LangLoader.langString41, null);
        seekStepGroup.append("5"+LangLoader.langString41, null);
        seekStepGroup.append("8"+LangLoader.langString41, null);
        seekStepGroup.append("10"+LangLoader.langString41, null);
        seekStepGroup.append("20"+LangLoader.langString41, null);
        this.append(seekStepGroup);
        
        // Check boxes 0, 1 and 2 map to isLyricVisible, isSkipAdLyric and isSkipBlankLyric.
        lyricOptionsGroup = new ChoiceGroup(LangLoader.langString212, ChoiceGroup.MULTIPLE);
        lyricOptionsGroup.append(LangLoader.langString213, null);
        lyricOptionsGroup.append(LangLoader.langString624, null);
        lyricOptionsGroup.append(LangLoader.langString625, null);
        this.append(lyricOptionsGroup);
        
        // A plain string item serves as the heading of the untitled group below it.
        this.append(LangLoader.langString197);
        
        // Three check boxes, one per bit 0, 1 and 2 of the player's lyric search places.
        lyricFoldersGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
        lyricFoldersGroup.append(LangLoader.langString198, null);
        lyricFoldersGroup.append(elsaRex.getLyricFolderLabel1(), null);
        lyricFoldersGroup.append(elsaRex.getLyricFolderLabel2(), null);
        this.append(lyricFoldersGroup);
        
        this.append(LangLoader.langString199);
        
        // Two check boxes, one per bit 0 and 1 of the value read by getLyricEncoding and written
        // by setLyricEncoding.
        packFoldersGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
        packFoldersGroup.append(elsaRex.getLyricFolderLabel1(), null);
        packFoldersGroup.append(elsaRex.getLyricFolderLabel2(), null);
        this.append(packFoldersGroup);
        
        // Index 0 is lowercase and 1 is uppercase. The index itself is what the player stores.
        lrcExtensionGroup = new ChoiceGroup(LangLoader.langString383, ChoiceGroup.POPUP);
        lrcExtensionGroup.append("lrc", null);
        lrcExtensionGroup.append("LRC", null);
        this.append(lrcExtensionGroup);
        
        lrdExtensionGroup = new ChoiceGroup(LangLoader.langString384, ChoiceGroup.POPUP);
        lrdExtensionGroup.append("lrd", null);
        lrdExtensionGroup.append("LRD", null);
        this.append(lrdExtensionGroup);
        
        // Check boxes 0 and 1 map to isShowProgress and isAutoSearchMissing.
        progressGroup = new ChoiceGroup(LangLoader.langString385, ChoiceGroup.MULTIPLE);
        progressGroup.append(LangLoader.langString386, null);
        progressGroup.append(LangLoader.langString626, null);
        this.append(progressGroup);
        
        // Check boxes 0, 1 and 2 map to isShowTitle, isShowArtist and isRenameToTemp.
        titleLineGroup = new ChoiceGroup(LangLoader.langString387, ChoiceGroup.MULTIPLE);
        titleLineGroup.append(LangLoader.langString388, null);
        titleLineGroup.append(LangLoader.langString389, null);
        titleLineGroup.append(LangLoader.langString627, null);
        this.append(titleLineGroup);
    }

    /**
     * Save copies the controls into the player before leaving. Cancel leaves without writing, so any
     * edits made on the form are dropped.
     */
    public final void commandAction(Command c, Displayable s) {
        if (c == saveCommand) {
            this.saveSettings();  // copies the controls into the player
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

    public final void loadSettings() {
        spectrumGroup.setSelectedIndex(0, player.isShowLyrics());
        
        // An index outside 0 to 3 leaves the popup's current selection unchanged instead of
        // throwing.
        int speed = player.getVolumeStepIndex();
        if (speed >= 0 && speed <= 3) {
            scrollStepGroup.setSelectedIndex(speed, true);
        }
        
        int encoding = player.getLyricCharset();
        if (encoding >= 0 && encoding <= 3) {
            encodingGroup.setSelectedIndex(encoding, true);
        }
        
        // Maps stored seconds to a popup index: 60→3, 30→2, 15→1, anything else (10 included)→0.
        // It must stay the inverse of the mapping in saveSettings and match the item order in the
        // constructor.
        int si = player.getFrameSeekSeconds();
        if (si == 60) {
            si = 3;
        } else if (si == 30) {
            si = 2;
        } else if (si == 15) {
            si = 1;
        } else {
            si = 0;
        }
        leadInGroup.setSelectedIndex(si, true);
        
        // Maps 20 to 4, 10 to 3, 8 to 2 and 5 to 1. Any other value, 2 included, maps to 0. This
        // is the inverse of the mapping in saveSettings.
        si = player.getSeekStepSeconds();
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
        seekStepGroup.setSelectedIndex(si, true);
        
        lyricOptionsGroup.setSelectedIndex(0, player.isLyricVisible());
        lyricOptionsGroup.setSelectedIndex(1, player.isSkipAdLyric());
        lyricOptionsGroup.setSelectedIndex(2, player.isSkipBlankLyric());
        
        // Bits 0, 1 and 2 each drive one check box. For example, 5 checks the first and third
        // boxes.
        int folderFlags = player.getLyricSearchPlaces();
        lyricFoldersGroup.setSelectedIndex(0, (folderFlags & 1) != 0);
        lyricFoldersGroup.setSelectedIndex(1, (folderFlags & 2) != 0);
        lyricFoldersGroup.setSelectedIndex(2, (folderFlags & 4) != 0);
        
        // The value comes from getLyricEncoding but is shown as two folder check boxes, bit 0 for
        // the first and bit 1 for the second.
        int packFolderFlags = player.getLyricEncoding();
        packFoldersGroup.setSelectedIndex(0, (packFolderFlags & 1) != 0);
        packFoldersGroup.setSelectedIndex(1, (packFolderFlags & 2) != 0);
        
        // Only 0 and 1 are valid. Any other value keeps the popup's current selection.
        int index = player.getLrcExtensionIndex();
        if (index >= 0 && index <= 1) {
            lrcExtensionGroup.setSelectedIndex(index, true);
        }
        
        index = player.getLrdExtensionIndex();
        if (index >= 0 && index <= 1) {
            lrdExtensionGroup.setSelectedIndex(index, true);
        }
        
        progressGroup.setSelectedIndex(0, player.isShowProgress());
        progressGroup.setSelectedIndex(1, player.isAutoSearchMissing());
        
        titleLineGroup.setSelectedIndex(0, player.isShowTitle());
        titleLineGroup.setSelectedIndex(1, player.isShowArtist());
        titleLineGroup.setSelectedIndex(2, player.isRenameToTemp());
    }

    private void saveSettings() {
        player.setShowLyrics(spectrumGroup.isSelected(0));
        
        // A popup always has one selected item, so the index written here is within the popup's
        // own item range.
        int speed = scrollStepGroup.getSelectedIndex();
        player.setVolumeStepIndex(speed);
        
        int encoding = encodingGroup.getSelectedIndex();
        player.setLyricCharset(encoding);
        
        // Inverse of the mapping in loadSettings. For example, index 2 becomes 30 seconds, and
        // index 0 becomes 10.
        int si = leadInGroup.getSelectedIndex();
        if (si == 3) {
            si = 60;
        } else if (si == 2) {
            si = 30;
        } else if (si == 1) {
            si = 15;
        } else {
            si = 10;
        }
        player.setFrameSeekSeconds(si);
        
        // For example, index 4 becomes 20 seconds and index 0 becomes 2.
        si = seekStepGroup.getSelectedIndex();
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
        player.setSeekStepSeconds(si);
        
        player.setLyricVisible(lyricOptionsGroup.isSelected(0));
        player.setSkipAdLyric(lyricOptionsGroup.isSelected(1));
        player.setSkipBlankLyric(lyricOptionsGroup.isSelected(2));
        
        int flag1 = lyricFoldersGroup.isSelected(0) ? 1 : 0;
        int flag2 = lyricFoldersGroup.isSelected(1) ? 1 : 0;
        int flag3 = lyricFoldersGroup.isSelected(2) ? 1 : 0;
        // Packs the boxes into bits 0 to 2. For example, with the first and third checked, 1 + 0 +
        // (1<<2) gives 5, which loadSettings unpacks the same way.
        int folderFlags = flag1 + (flag2 << 1) + (flag3 << 2);
        player.setLyricSearchPlaces(folderFlags);
        
        flag1 = packFoldersGroup.isSelected(0) ? 1 : 0;
        flag2 = packFoldersGroup.isSelected(1) ? 1 : 0;
        // Bit 0 is the first box and bit 1 the second. For example, only the second checked gives
        // 2.
        int packFolderFlags = flag1 + (flag2 << 1);
        player.setLyricEncoding(packFolderFlags);
        
        // The popup index 0 or 1 is passed as is, matching getLrcExtensionIndex on load.
        int index = lrcExtensionGroup.getSelectedIndex();
        player.setLrcExtension(index);
        
        index = lrdExtensionGroup.getSelectedIndex();
        player.setLrdExtension(index);
        
        player.setShowProgress(progressGroup.isSelected(0));
        player.setAutoSearchMissing(progressGroup.isSelected(1));
        
        player.setShowTitle(titleLineGroup.isSelected(0));
        player.setShowArtist(titleLineGroup.isSelected(1));
        player.setRenameToTemp(titleLineGroup.isSelected(2));
    }

}
