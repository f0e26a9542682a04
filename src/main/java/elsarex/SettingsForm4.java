package elsarex;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

// Detailed settings form
public final class SettingsForm4 extends Form implements CommandListener, ItemStateListener {
    
    /**
     * Entries appended before a failure stay in the list, so this list can end up shorter than
     * languageCount. loadSettings checks the bound before selecting.
     */
    private ChoiceGroup trackGroup;
    private ChoiceGroup offsetGroup;  // Time Zone Settings
    private ChoiceGroup displayGroup; // Display Content Settings
    private ChoiceGroup autoScrollGroup; // Auto Scroll Settings
    private ChoiceGroup intervalGroup; // Sleep Interval Settings
    private ChoiceGroup modeGroup;    // Mode Settings
    private ChoiceGroup delayGroup;   // Auto Switch Delay Settings
    private ChoiceGroup hintGroup;
    private ChoiceGroup volumeGroup;// Volume Settings
    private ChoiceGroup viewGroup;  // Detail Settings
    private ChoiceGroup optionGroup;
    private ChoiceGroup styleGroup;     // Number Style Settings
    private ChoiceGroup themeGroup;
    private ChoiceGroup toggleGroup;
    private ChoiceGroup extraGroup; // Other Options Settings
    
    private Command okCommand;
    private Command backCommand;
    
    private LyricCanvas settings;
    private ElsaRex elsaRex;
    private ReaderCanvas timer;
    private Displayable previous;

    // Constructor: Initialize the settings form with all configuration options
    public SettingsForm4(ElsaRex main, LyricCanvas settingCanvas, ReaderCanvas settingTimerCanvas, Displayable previousScreen) {
        super(LangLoader.langString326);
        elsaRex = main;
        settings = settingCanvas;
        timer = settingTimerCanvas;
        previous = previousScreen;
        
        // Set Command Listener
        setCommandListener(this);
        okCommand = new Command(LangLoader.langString8, Command.OK, 1);
        addCommand(okCommand);
        backCommand = new Command(LangLoader.langString9, Command.BACK, 98);
        addCommand(backCommand);
        
        // Initialize Selection List (stops at the first failing entry)
        trackGroup = new ChoiceGroup(LangLoader.langString30, ChoiceGroup.POPUP);
        // The language list stops at the first failing entry and keeps whatever was appended
        // before it.
        try {
            for(int i = 0; i < LangLoader.languageCount; ++i)
            {
                trackGroup.append(LangLoader.languageNames[i], null);
            }
        } catch(Exception e) {}
        append(trackGroup);
        
        // Initialize Time Zone Selection List (labels are filled in when loading)
        offsetGroup = new ChoiceGroup("", ChoiceGroup.POPUP);
        // There are 25 slots: 0..12 are offsets +0..+12 and 13..24 are -12..-1. Labels stay blank
        // until loadSettings fills them, and this order must match the arithmetic in commandAction
        // and loadSettings.
        for(int i = 0; i <= 24; i++)
            offsetGroup.append("", null);
        append(offsetGroup);
        
        // Initialize Display Content Options (Title / Artist / Time)
        displayGroup = new ChoiceGroup(LangLoader.langString278, ChoiceGroup.MULTIPLE);
        displayGroup.append(LangLoader.langString279, null);
        displayGroup.append(LangLoader.langString600, null);
        displayGroup.append(LangLoader.langString601, null);
        append(displayGroup);
        
        // Initialize Auto Scroll Settings
        autoScrollGroup = new ChoiceGroup(LangLoader.langString280, ChoiceGroup.MULTIPLE);
        autoScrollGroup.append(LangLoader.langString281, null);
        append(autoScrollGroup);
        
        // Initialize Sleep Interval Options (Off / 1-60 Minutes)
        String[] choices = {"1", "2", "5", "10", "20", "30", "60"};
        intervalGroup = new ChoiceGroup(LangLoader.langString43, ChoiceGroup.POPUP);
        // Index 0 is off, so choice k sits at index k+1. commandAction and loadSettings turn these
        // indices into seconds by position.
        intervalGroup.append(LangLoader.langString44, null);
        for(int i = 0; i < choices.length; i++)
            intervalGroup.append(choices[i] + LangLoader.langString45, null);
        append(intervalGroup);
        
        hintGroup = new ChoiceGroup(LangLoader.langString46, ChoiceGroup.MULTIPLE);
        hintGroup.append(LangLoader.langString47, null);
        append(hintGroup);
        
        // Set Item State Listener
        setItemStateListener(this);
        
        // Initialize Volume Options (100% down to 10% in 10% steps, then off)
        volumeGroup = new ChoiceGroup(LangLoader.langString394,
        ChoiceGroup.POPUP);
        // Index 0 is 100% and index 9 is 10%. The off entry appended after the loop lands at index
        // 10, so 10 - index = volume / 10.
        for(int i = 10; i >= 1; --i) {
            volumeGroup.append(LangLoader.langString395 + "(" + i * 10 + "%)", null);
        }
        volumeGroup.append(LangLoader.langString396, null);
        append(volumeGroup);
        
        // Initialize Display Mode Options
        modeGroup = new ChoiceGroup(LangLoader.langString182, ChoiceGroup.MULTIPLE);
        modeGroup.append(LangLoader.langString183, null);
        modeGroup.append(LangLoader.langString184, null);
        modeGroup.append(LangLoader.langString397, null);
        append(modeGroup);
        
        // Initialize Auto Switch Delay Options
        choices = new String[]{"1", "2", "3", "5", "10", "20", "30"};
        delayGroup = new ChoiceGroup(LangLoader.langString204, ChoiceGroup.POPUP);
        // Index 0 is the off entry. The seconds for each index are kept in commandAction and
        // loadSettings.
        delayGroup.append(LangLoader.langString205, null);
        for(int i = 0; i < choices.length; i++)
            delayGroup.append(choices[i] + LangLoader.langString45, null);
        append(delayGroup);
        
        // Initialize Detail Option (Show/Hide)
        viewGroup = new ChoiceGroup(LangLoader.langString282, ChoiceGroup.POPUP);
        viewGroup.append(LangLoader.langString283, null);
        viewGroup.append(LangLoader.langString284, null);
        append(viewGroup);
        
        // Initialize Menu Display Option Settings
        optionGroup = new ChoiceGroup(LangLoader.langString285, ChoiceGroup.MULTIPLE);
        optionGroup.append(LangLoader.langString287, null);
        optionGroup.append(LangLoader.langString288, null);
        append(optionGroup);
        
        // Initialize Number Styles
        styleGroup = new ChoiceGroup(LangLoader.langString286, ChoiceGroup.POPUP);
        // The position is the value passed to MenuCanvas.setNumberStyleIfChanged. loadSettings
        // selects getNumberStyle() directly, so that value must stay within 0..5.
        styleGroup.append("NONE", null);
        styleGroup.append("[X]", null);
        styleGroup.append("(X)", null);
        styleGroup.append("X.", null);
        styleGroup.append("X-", null);
        styleGroup.append("X_", null);
        append(styleGroup);
        
        // Initialize File Browser Options
        themeGroup = new ChoiceGroup(LangLoader.langString193, ChoiceGroup.MULTIPLE);
        themeGroup.append(LangLoader.langString194, null);
        themeGroup.append(LangLoader.langString195, null);
        themeGroup.append(LangLoader.langString196, null);
        append(themeGroup);
        
        // Initialize Button Function Options
        toggleGroup = new ChoiceGroup(LangLoader.langString602, ChoiceGroup.MULTIPLE);
        toggleGroup.append(LangLoader.langString603, null);
        toggleGroup.append(LangLoader.langString604, null);
        append(toggleGroup);
        
        // Initialize Other Options Settings
        extraGroup = new ChoiceGroup(LangLoader.langString605, ChoiceGroup.MULTIPLE);
        extraGroup.append(LangLoader.langString606, null);
        extraGroup.append(LangLoader.langString607, null);
        append(extraGroup);
        
    }

    // Command Processing Method
    public final void commandAction(Command cmd, Displayable disp) {
        // This matches on command type, not on okCommand itself, so any OK-type command on this
        // form applies every setting.
        if (cmd.getCommandType() == Command.OK) {
            // Apply all settings and save
            ElsaRex main = elsaRex;
            LyricCanvas settingCanvas = settings;
            
            // Read Display Options (Title / Artist / Time)
            boolean showTitle = displayGroup.isSelected(0);
            main.setShowTitle(showTitle);
            boolean showArtist = displayGroup.isSelected(1);
            main.setShowArtist(showArtist);
            boolean showTime = displayGroup.isSelected(2);
            main.setShowTime(showTime);
            
            // Read Auto Scroll
            boolean autoScroll = autoScrollGroup.isSelected(0);
            main.setAutoScroll(autoScroll);
            
            // Sleep interval (selected minutes converted to seconds)
            int index = intervalGroup.getSelectedIndex();
            // This is a position table: index 3 ("5") gives 300 seconds and index 7 ("60") gives
            // 3600. Any other index, including 0, means off. It must stay the inverse of the table
            // in loadSettings.
            int interval = index == 7 ? 3600 : (index == 6 ? 1800 : (index == 5 ? 1200 : (index == 4 ? 600 : (index == 3 ? 300 : (index == 2 ? 120 : (index == 1 ? 60 : 0))))));
            settingCanvas.setSleepSeconds(interval);
            timer.setSleepTimer(interval);
            
            // Calculate Volume Level from Selected Index
            int vol = 10 - volumeGroup.getSelectedIndex();
            index = vol * 10;
            settingCanvas.setVolume(index);
            settingCanvas.setBacklight(hintGroup.isSelected(0));
            
            // Sort mode: bit 0 set when the first option is off, bit 1 when the second is on
            boolean simple = modeGroup.isSelected(0);
            boolean hideTitle = modeGroup.isSelected(1);
            // For example, first option off and second on gives 1 + 2 = 3. loadSettings decodes
            // with % 2 and >= 2, so values stay within 0..3.
            settingCanvas.setSortMode((simple ? 0 : 1) + (hideTitle ? 2 : 0));
            
            // Show Playback Progress
            boolean showProg = modeGroup.isSelected(2);
            main.setShowProgress(showProg);
            
            // Auto Switch Delay Time Setting (maximum 1800 seconds)
            index = delayGroup.getSelectedIndex();
            // Index 0 means no delay. The seconds for each index must match the reverse table in
            // loadSettings, or the form reopens on a different entry.
            int delayTime = index == 7 ? 1800 : (index == 6 ? 1200 : (index == 5 ? 600 : (index == 4 ? 300 : (index == 3 ? 180 : (index == 2 ? 120 : (index == 1 ? 60 : 0))))));
            settingCanvas.setAutoStopSeconds(delayTime);
            timer.setExitAfterSeconds(delayTime);
            
            // Detail Option Settings
            index = viewGroup.getSelectedIndex();
            // viewGroup is a two-entry POPUP, so index 0 means show and index 1 means hide.
            boolean showDetail = index == 0;
            main.setShowLyrics(showDetail);
            
            // Menu display settings
            boolean enabled = optionGroup.isSelected(0);
            MenuCanvas.setShowPrefix(enabled);
            enabled = optionGroup.isSelected(1);
            MenuCanvas.setShowIndex(enabled);
            
            // Number style
            index = styleGroup.getSelectedIndex();
            MenuCanvas.setNumberStyleIfChanged(index);
            // File browser options
            enabled = themeGroup.isSelected(0);
            FileBrowser.setWildcardFilter(enabled);
            enabled = themeGroup.isSelected(1);
            FileBrowser.setCacheDisabled(enabled);
            enabled = themeGroup.isSelected(2);
            FileBrowser.setPersistEnabled(enabled);
            
            // Button Function Options
            enabled = toggleGroup.isSelected(0);
            settingCanvas.setLockMode(enabled);
            timer.setShowAllKeys(enabled);
            enabled = toggleGroup.isSelected(1);
            settingCanvas.setRotateKeys(enabled);
            timer.setUseAlternateKeys(enabled);
            
            // Other options
            enabled = extraGroup.isSelected(0);
            settingCanvas.setShowTime(enabled);
            enabled = extraGroup.isSelected(1);
            settingCanvas.setWrapLines(enabled);
            
            // Set Time Zone (indices 13-24 are the negative offsets)
            index = offsetGroup.getSelectedIndex();
            // For example, index 5 gives +5, index 13 gives -12 and index 24 gives -1.
            int timezone = index <= 12 ? index : (index - 25);
            TimeFormat.setTimeZone(timezone);
            
            // Selection
            int trackIndex = trackGroup.getSelectedIndex();
            main.setLanguage(trackIndex, false);
        }
        // Back Button
        else if (cmd.getCommandType() == Command.BACK) {
            // Without a saved screen the form falls back to the main screen.
            if (previous != null) {
                Display d = Display.getDisplay(elsaRex);
                d.setCurrent(previous);
            } else {
                elsaRex.showMainScreen();
            }
        }
    }
    
    // Loads the current settings into the form.
    public final void loadSettings() {
        // This must run before the form is shown, because it also writes the time zone labels the
        // constructor leaves blank. Every index passed to setSelectedIndex must be in range, or
        // the ChoiceGroup throws IndexOutOfBoundsException.
        int trackIndex = elsaRex.getLanguageIndex();
        boolean selected;
        // A stored track outside the list is skipped, since the list may be shorter than
        // languageCount.
        if (trackIndex >= 0 && trackIndex < trackGroup.size())
            trackGroup.setSelectedIndex(trackIndex, true);
        selected = elsaRex.isShowTitle();
        displayGroup.setSelectedIndex(0, selected);
        selected = elsaRex.isShowArtist();
        displayGroup.setSelectedIndex(1, selected);
        selected = elsaRex.isShowTime();
        displayGroup.setSelectedIndex(2, selected);
        selected = elsaRex.isAutoScroll();
        autoScrollGroup.setSelectedIndex(0, selected);
        
        // Sleep interval
        int timeout = settings.getSleepSeconds();
        int selectedIndex;
        // This is the inverse of the table in commandAction. Any value not listed, such as 90,
        // selects off.
        selectedIndex = timeout == 3600 ? 7 : (timeout == 1800 ? 6 : (timeout == 1200 ? 5 : (timeout == 600 ? 4 : (timeout == 300 ? 3 : (timeout == 120 ? 2 : (timeout == 60 ? 1 : 0))))));
        intervalGroup.setSelectedIndex(selectedIndex, true);
        
        // Time zone, labelled with the current time
        int offset = TimeFormat.getTimeZone();
        ((Item)offsetGroup).setLabel(LangLoader.langString49 + " [" + TimeFormat.currentTime() + "]");
        // This is the inverse of commandAction: -1 maps to 24 and -12 maps to 13. Offsets outside
        // -12..12 give an out-of-range index.
        int offsetIndex = offset >= 0 ? offset : (offset + 25);
        offsetGroup.setSelectedIndex(offsetIndex, true);
        
        
        // The labels are rebuilt on every load so the times shown are current.
        for (int i = 0; i <= 12; i++) {
            String display = TimeFormat.currentTimeAt(i) + "(+" + i + ")";
            offsetGroup.set(i, display, null);
        }
        for (int i = 13; i <= 24; i++) {
            // i = 13 gives offset -12 and label "(-12)", and i = 24 gives -1.
            String display = TimeFormat.currentTimeAt(i - 25) + "(-" + (25 - i) + ")";
            offsetGroup.set(i, display, null);
        }
        
        selected = settings.isBacklightOn();
        hintGroup.setSelectedIndex(0, selected);
        // Integer division: volume 100 gives 0, 55 gives 5 (50%) and 0 gives 10 (off). Volumes
        // above 100 or below 0 give an index outside 0..10.
        selectedIndex = 10 - settings.getVolume() / 10;
        volumeGroup.setSelectedIndex(selectedIndex, true);
        
        // Sort mode flags
        int currentSortMode = settings.getSortMode();
        // A clear bit 0 means the first option is on, matching the encoding in commandAction.
        boolean currentSmallTitles = currentSortMode % 2 == 0;
        boolean currentAutoHide = currentSortMode >= 2;
        modeGroup.setSelectedIndex(0, currentSmallTitles);
        modeGroup.setSelectedIndex(1, currentAutoHide);
        selected = elsaRex.isShowProgress();
        modeGroup.setSelectedIndex(2, selected);
        
        int sleepMinutes = settings.getAutoStopSeconds();
        // This is the reverse of the delay table in commandAction. An unlisted value selects index
        // 0.
        selectedIndex = sleepMinutes == 1800 ? 7 : (sleepMinutes == 1200 ? 6 : (sleepMinutes == 600 ? 5 : (sleepMinutes == 300 ? 4 : (sleepMinutes == 180 ? 3 : (sleepMinutes == 120 ? 2 : (sleepMinutes == 60 ? 1 : 0))))));
        delayGroup.setSelectedIndex(selectedIndex, true);

        boolean showingDetails = elsaRex.isShowLyrics();
        int viewIndex = showingDetails ? 0 : 1;
        viewGroup.setSelectedIndex(viewIndex, true);
        
        boolean showDots = MenuCanvas.isShowPrefix();
        optionGroup.setSelectedIndex(0, showDots);
        boolean transcodeWildcard = MenuCanvas.isShowIndex();
        optionGroup.setSelectedIndex(1, transcodeWildcard);
        
        selectedIndex = MenuCanvas.getNumberStyle();
        styleGroup.setSelectedIndex(selectedIndex, true);
        selected = FileBrowser.getWildcardFilter();
        themeGroup.setSelectedIndex(0, selected);
        selected = FileBrowser.getCacheDisabled(); 
        themeGroup.setSelectedIndex(1, selected); 
        selected = FileBrowser.getPersistEnabled();
        themeGroup.setSelectedIndex(2, selected);
        
        
        selected = settings.isLockMode();
        toggleGroup.setSelectedIndex(0, selected);
        selected = settings.isRotateKeys();
        toggleGroup.setSelectedIndex(1, selected);
        
        
        
        selected = settings.isShowTime();
        extraGroup.setSelectedIndex(0, selected);
        selected = settings.isWrapLines(); 
        extraGroup.setSelectedIndex(1, selected); 
    }

    // Item state change processing: applies a changed volume right away
    public final void itemStateChanged(Item item) {
        // The level goes to the backlight (DeviceLight) as soon as the selection changes. settingCanvas gets the
        // volume only when OK is pressed.
        if (item == volumeGroup) {
            int index = volumeGroup.getSelectedIndex();
            int volume = (10 - index) * 10;
            DeviceLight.applyBrightness(volume);
        }
    }
}
