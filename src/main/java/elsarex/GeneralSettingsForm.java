/*
 * Builds a settings form of choice groups and fills it from the current state of the app, the
 * player and the reader, plus the static MenuCanvas, FileBrowser and TimeFormat settings. When OK
 * is pressed it writes the choices back. loadSettings maps stored values to list indices and
 * commandAction maps the indices back to values, so both methods must agree on each group's entry
 * order. The time zone entries get their labels only in loadSettings, so they show empty text
 * until it runs. OK applies the settings but leaves the form on screen; BACK navigates away.
 */
package elsarex;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

// General settings form
public final class GeneralSettingsForm extends Form implements CommandListener, ItemStateListener {
    
    /**
     * Each group below is appended once in the constructor, and its indices are read in
     * commandAction and set in loadSettings. Adding, removing or reordering an entry means
     * updating all three places.
     */
    private ChoiceGroup languageGroup;
    private ChoiceGroup timeZoneGroup;  // Time Zone Settings
    private ChoiceGroup titleBarGroup; // Title Bar Settings
    private ChoiceGroup autoScrollGroup; // Auto Scroll Settings
    private ChoiceGroup sleepTimerGroup; // Sleep Interval Settings
    private ChoiceGroup fileListGroup;    // File List Settings
    private ChoiceGroup clockDelayGroup;   // Clock Delay Settings
    private ChoiceGroup backlightGroup;
    private ChoiceGroup volumeGroup;// Volume Settings
    private ChoiceGroup lyricsGroup;  // Lyrics Settings
    private ChoiceGroup menuGroup;
    private ChoiceGroup numberStyleGroup;     // Number Style Settings
    private ChoiceGroup fileBrowserGroup;
    private ChoiceGroup keysGroup;
    private ChoiceGroup otherGroup; // Other Options Settings
    
    private Command okCommand;
    private Command backCommand;
    
    /**
     * The player and the reader both receive the sleep, auto-stop and key settings. The sleep,
     * auto-stop and key groups are restored from the player's values only.
     */
    private LyricCanvas player;
    private ElsaRex elsaRex;
    private ReaderCanvas reader;
    /**
     * BACK returns here when this screen is non-null; otherwise it goes to the app's main screen.
     */
    private Displayable previous;

    // Constructor: Initialize the settings form with all configuration options
    public GeneralSettingsForm(ElsaRex app, LyricCanvas playerCanvas, ReaderCanvas readerCanvas, Displayable previousScreen) {
        super(LangLoader.langString326);
        elsaRex = app;
        player = playerCanvas;
        reader = readerCanvas;
        previous = previousScreen;
        
        // Set Command Listener
        setCommandListener(this);
        okCommand = new Command(LangLoader.langString8, Command.OK, 1);
        addCommand(okCommand);
        backCommand = new Command(LangLoader.langString9, Command.BACK, 98);
        addCommand(backCommand);
        
        // Initialize Language List (stops at the first failing entry)
        languageGroup = new ChoiceGroup(LangLoader.langString30, ChoiceGroup.POPUP);
        try {
            for(int i = 0; i < LangLoader.languageCount; ++i)
            {
                languageGroup.append(LangLoader.languageNames[i], null);
            }
        } catch(Exception e) {}
        append(languageGroup);
        
        // Initialize Time Zone Selection List (labels are filled in when loading)
        timeZoneGroup = new ChoiceGroup("", ChoiceGroup.POPUP);
        // This creates 25 placeholder entries, at indices 0 to 24. loadSettings overwrites each
        // one with set(), so its two label loops depend on this exact count.
        for(int i = 0; i <= 24; i++)
            timeZoneGroup.append("", null);
        append(timeZoneGroup);
        
        // Initialize Display Content Options (Title / Artist / Time)
        titleBarGroup = new ChoiceGroup(LangLoader.langString278, ChoiceGroup.MULTIPLE);
        titleBarGroup.append(LangLoader.langString279, null);
        titleBarGroup.append(LangLoader.langString600, null);
        titleBarGroup.append(LangLoader.langString601, null);
        append(titleBarGroup);
        
        // Initialize Auto Scroll Settings
        autoScrollGroup = new ChoiceGroup(LangLoader.langString280, ChoiceGroup.MULTIPLE);
        autoScrollGroup.append(LangLoader.langString281, null);
        append(autoScrollGroup);
        
        // Initialize Sleep Interval Options (Off / 1-60 Minutes)
        String[] choices = {"1", "2", "5", "10", "20", "30", "60"};
        sleepTimerGroup = new ChoiceGroup(LangLoader.langString43, ChoiceGroup.POPUP);
        sleepTimerGroup.append(LangLoader.langString44, null);
        // Entry i+1 is choices[i] minutes and entry 0 is off. The seconds are derived from the
        // index in commandAction, not from this text, so changing the array also means changing
        // both ternary chains.
        for(int i = 0; i < choices.length; i++)
            sleepTimerGroup.append(choices[i] + LangLoader.langString45, null);
        append(sleepTimerGroup);
        
        backlightGroup = new ChoiceGroup(LangLoader.langString46, ChoiceGroup.MULTIPLE);
        backlightGroup.append(LangLoader.langString47, null);
        append(backlightGroup);
        
        // Set Item State Listener
        setItemStateListener(this);
        
        // Initialize Volume Options (100% down to 10% in 10% steps, then off)
        volumeGroup = new ChoiceGroup(LangLoader.langString394,
        ChoiceGroup.POPUP);
        // Index 0 is 100% and index 9 is 10%. The extra entry appended after the loop is index 10,
        // which both commandAction and itemStateChanged turn into 0.
        for(int i = 10; i >= 1; --i) {
            volumeGroup.append(LangLoader.langString395 + "(" + i * 10 + "%)", null);
        }
        volumeGroup.append(LangLoader.langString396, null);
        append(volumeGroup);
        
        // Initialize File List Options (sort, progress)
        fileListGroup = new ChoiceGroup(LangLoader.langString182, ChoiceGroup.MULTIPLE);
        fileListGroup.append(LangLoader.langString183, null);
        fileListGroup.append(LangLoader.langString184, null);
        fileListGroup.append(LangLoader.langString397, null);
        append(fileListGroup);
        
        // Initialize Clock Delay Options
        choices = new String[]{"1", "2", "3", "5", "10", "20", "30"};
        clockDelayGroup = new ChoiceGroup(LangLoader.langString204, ChoiceGroup.POPUP);
        clockDelayGroup.append(LangLoader.langString205, null);
        for(int i = 0; i < choices.length; i++)
            clockDelayGroup.append(choices[i] + LangLoader.langString45, null);
        append(clockDelayGroup);
        
        // Initialize Lyrics Option (Show/Hide)
        lyricsGroup = new ChoiceGroup(LangLoader.langString282, ChoiceGroup.POPUP);
        lyricsGroup.append(LangLoader.langString283, null);
        lyricsGroup.append(LangLoader.langString284, null);
        append(lyricsGroup);
        
        // Initialize Menu Display Option Settings
        menuGroup = new ChoiceGroup(LangLoader.langString285, ChoiceGroup.MULTIPLE);
        menuGroup.append(LangLoader.langString287, null);
        menuGroup.append(LangLoader.langString288, null);
        append(menuGroup);
        
        // Initialize Number Styles
        numberStyleGroup = new ChoiceGroup(LangLoader.langString286, ChoiceGroup.POPUP);
        // The selected index, 0 to 5, is passed to MenuCanvas as a number. loadSettings feeds
        // MenuCanvas.getNumberStyle() straight back as an index, so the entry order here must
        // match its numbering.
        numberStyleGroup.append("NONE", null);
        numberStyleGroup.append("[X]", null);
        numberStyleGroup.append("(X)", null);
        numberStyleGroup.append("X.", null);
        numberStyleGroup.append("X-", null);
        numberStyleGroup.append("X_", null);
        append(numberStyleGroup);
        
        // Initialize File Browser Options
        fileBrowserGroup = new ChoiceGroup(LangLoader.langString193, ChoiceGroup.MULTIPLE);
        fileBrowserGroup.append(LangLoader.langString194, null);
        fileBrowserGroup.append(LangLoader.langString195, null);
        fileBrowserGroup.append(LangLoader.langString196, null);
        append(fileBrowserGroup);
        
        // Initialize Button Function Options
        keysGroup = new ChoiceGroup(LangLoader.langString602, ChoiceGroup.MULTIPLE);
        keysGroup.append(LangLoader.langString603, null);
        keysGroup.append(LangLoader.langString604, null);
        append(keysGroup);
        
        // Initialize Other Options Settings
        otherGroup = new ChoiceGroup(LangLoader.langString605, ChoiceGroup.MULTIPLE);
        otherGroup.append(LangLoader.langString606, null);
        otherGroup.append(LangLoader.langString607, null);
        append(otherGroup);
        
    }

    // Command Processing Method
    public final void commandAction(Command cmd, Displayable disp) {
        // Only OK and BACK command types are handled. Any other command type does nothing.
        if (cmd.getCommandType() == Command.OK) {
            // Apply all settings and save
            
            // Read Display Options (Title / Artist / Time)
            boolean showTitle = titleBarGroup.isSelected(0);
            elsaRex.setShowTitle(showTitle);
            boolean showArtist = titleBarGroup.isSelected(1);
            elsaRex.setShowArtist(showArtist);
            boolean showTime = titleBarGroup.isSelected(2);
            elsaRex.setShowTime(showTime);
            
            // Read Auto Scroll
            boolean autoScroll = autoScrollGroup.isSelected(0);
            elsaRex.setAutoScroll(autoScroll);
            
            // Sleep interval (selected minutes converted to seconds)
            int index = sleepTimerGroup.getSelectedIndex();
            // The index is mapped to seconds: index 4 is the "10" minutes entry, giving 600. Index
            // 0 is off, giving 0. The same value goes to both the player and the reader.
            int interval = index == 7 ? 3600 : (index == 6 ? 1800 : (index == 5 ? 1200 : (index == 4 ? 600 : (index == 3 ? 300 : (index == 2 ? 120 : (index == 1 ? 60 : 0))))));
            player.setSleepSeconds(interval);
            reader.setSleepTimer(interval);
            
            // Calculate Volume Level from Selected Index
            int vol = 10 - volumeGroup.getSelectedIndex();
            index = vol * 10;
            player.setVolume(index);
            player.setBacklight(backlightGroup.isSelected(0));
            
            // Sort mode: bit 0 set when the first option is off, bit 1 when the second is on
            boolean sortAz = fileListGroup.isSelected(0);
            boolean sortByType = fileListGroup.isSelected(1);
            // For example, the first option off and the second on gives 1 + 2 = 3. loadSettings
            // decodes 3 back into exactly these two checkbox states.
            player.setSortMode((sortAz ? 0 : 1) + (sortByType ? 2 : 0));
            
            // Show Playback Progress
            boolean showProg = fileListGroup.isSelected(2);
            elsaRex.setShowProgress(showProg);
            
            // Clock delay (maximum 1800 seconds)
            index = clockDelayGroup.getSelectedIndex();
            // For example, index 3 maps to 180 seconds. The largest value, 1800, comes from index
            // 7, the "30" minutes entry.
            int delayTime = index == 7 ? 1800 : (index == 6 ? 1200 : (index == 5 ? 600 : (index == 4 ? 300 : (index == 3 ? 180 : (index == 2 ? 120 : (index == 1 ? 60 : 0))))));
            player.setAutoStopSeconds(delayTime);
            reader.setExitAfterSeconds(delayTime);
            
            // Lyrics option
            index = lyricsGroup.getSelectedIndex();
            // lyricsGroup is a two-entry POPUP, so index 0 means show and index 1 means hide.
            boolean showLyrics = index == 0;
            elsaRex.setShowLyrics(showLyrics);
            
            // Menu display settings
            boolean enabled = menuGroup.isSelected(0);
            MenuCanvas.setShowPrefix(enabled);
            enabled = menuGroup.isSelected(1);
            MenuCanvas.setShowIndex(enabled);
            
            // Number style
            index = numberStyleGroup.getSelectedIndex();
            MenuCanvas.setNumberStyleIfChanged(index);
            // File browser options
            enabled = fileBrowserGroup.isSelected(0);
            FileBrowser.setWildcardFilter(enabled);
            enabled = fileBrowserGroup.isSelected(1);
            FileBrowser.setCacheDisabled(enabled);
            enabled = fileBrowserGroup.isSelected(2);
            FileBrowser.setPersistEnabled(enabled);
            
            // Button Function Options
            enabled = keysGroup.isSelected(0);
            // One checkbox drives two settings here, one on the player and one on the reader. The
            // same holds for the second checkbox below.
            player.setLockMode(enabled);
            reader.setShowAllKeys(enabled);
            enabled = keysGroup.isSelected(1);
            player.setRotateKeys(enabled);
            reader.setUseAlternateKeys(enabled);
            
            // Other options
            enabled = otherGroup.isSelected(0);
            player.setShowTime(enabled);
            enabled = otherGroup.isSelected(1);
            player.setWrapLines(enabled);
            
            // Set Time Zone (indices 13-24 are the negative offsets)
            index = timeZoneGroup.getSelectedIndex();
            // For example, index 5 gives +5, index 13 gives 13 - 25 = -12, and index 24 gives -1.
            int timezone = index <= 12 ? index : (index - 25);
            TimeFormat.setTimeZone(timezone);
            
            // Language
            int languageIndex = languageGroup.getSelectedIndex();
            // The language is applied last, after every other setting has been written.
            elsaRex.setLanguage(languageIndex, false);
        }
        // Back Button
        else if (cmd.getCommandType() == Command.BACK) {
            if (previous != null) {
                // Display.getDisplay takes the MIDlet, so elsaRex is passed here.
                Display d = Display.getDisplay(elsaRex);
                d.setCurrent(previous);
            } else {
                elsaRex.showMainScreen();
            }
        }
    }
    
    // Loads the current settings into the form.
    public final void loadSettings() {
        int languageIndex = elsaRex.getLanguageIndex();
        boolean selected;
        // The bounds check covers the case where fewer names were appended than the stored index
        // needs, since the constructor's loop stops at the first failure. Out of range, the
        // current selection is kept.
        if (languageIndex >= 0 && languageIndex < languageGroup.size())
            languageGroup.setSelectedIndex(languageIndex, true);
        selected = elsaRex.isShowTitle();
        titleBarGroup.setSelectedIndex(0, selected);
        selected = elsaRex.isShowArtist();
        titleBarGroup.setSelectedIndex(1, selected);
        selected = elsaRex.isShowTime();
        titleBarGroup.setSelectedIndex(2, selected);
        selected = elsaRex.isAutoScroll();
        autoScrollGroup.setSelectedIndex(0, selected);
        
        // Sleep interval
        int timeout = player.getSleepSeconds();
        int selectedIndex;
        // This is the inverse of the table in commandAction. Any value not in the table, such as
        // 90, selects index 0 (off).
        selectedIndex = timeout == 3600 ? 7 : (timeout == 1800 ? 6 : (timeout == 1200 ? 5 : (timeout == 600 ? 4 : (timeout == 300 ? 3 : (timeout == 120 ? 2 : (timeout == 60 ? 1 : 0))))));
        sleepTimerGroup.setSelectedIndex(selectedIndex, true);
        
        // Time zone, labelled with the current time
        int offset = TimeFormat.getTimeZone();
        // The label embeds the current time as it is when loadSettings runs. It is not refreshed
        // while the form stays open.
        timeZoneGroup.setLabel(LangLoader.langString49 + " [" + TimeFormat.currentTime() + "]");
        // A negative offset is stored at offset + 25. For example, -3 is stored at index 22,
        // matching the index - 25 rule in commandAction.
        int offsetIndex = offset >= 0 ? offset : (offset + 25);
        timeZoneGroup.setSelectedIndex(offsetIndex, true);
        
        
        // Each entry shows the current time at that offset. Index 22 is labelled with the time at
        // -3 and the text "(-3)", since 25 - 22 = 3.
        for (int i = 0; i <= 12; i++) {
            String display = TimeFormat.currentTimeAt(i) + "(+" + i + ")";
            timeZoneGroup.set(i, display, null);
        }
        for (int i = 13; i <= 24; i++) {
            String display = TimeFormat.currentTimeAt(i - 25) + "(-" + (25 - i) + ")";
            timeZoneGroup.set(i, display, null);
        }
        
        selected = player.isBacklightOn();
        backlightGroup.setSelectedIndex(0, selected);
        // The integer division rounds down to a whole 10%. For example, a volume of 75 gives 10 -
        // 7 = 3, the 70% entry, and a volume of 0 gives index 10.
        selectedIndex = 10 - player.getVolume() / 10;
        volumeGroup.setSelectedIndex(selectedIndex, true);
        
        // Sort mode flags
        int currentSortMode = player.getSortMode();
        // Bit 0 clear means the first box is checked. For example, mode 3 gives sortAz false and
        // sortByType true.
        boolean sortAz = currentSortMode % 2 == 0;
        boolean sortByType = currentSortMode >= 2;
        fileListGroup.setSelectedIndex(0, sortAz);
        fileListGroup.setSelectedIndex(1, sortByType);
        selected = elsaRex.isShowProgress();
        fileListGroup.setSelectedIndex(2, selected);
        
        // This uses the same seconds-to-index table as the clock delay in commandAction. For
        // example, 180 selects index 3.
        int sleepMinutes = player.getAutoStopSeconds();
        selectedIndex = sleepMinutes == 1800 ? 7 : (sleepMinutes == 1200 ? 6 : (sleepMinutes == 600 ? 5 : (sleepMinutes == 300 ? 4 : (sleepMinutes == 180 ? 3 : (sleepMinutes == 120 ? 2 : (sleepMinutes == 60 ? 1 : 0))))));
        clockDelayGroup.setSelectedIndex(selectedIndex, true);

        boolean showingLyrics = elsaRex.isShowLyrics();
        // Index 0 is the show entry and index 1 is the hide entry, mirroring the check in
        // commandAction.
        int viewIndex = showingLyrics ? 0 : 1;
        lyricsGroup.setSelectedIndex(viewIndex, true);
        
        boolean showClock = MenuCanvas.isShowPrefix();
        menuGroup.setSelectedIndex(0, showClock);
        boolean showIndex = MenuCanvas.isShowIndex();
        menuGroup.setSelectedIndex(1, showIndex);
        
        selectedIndex = MenuCanvas.getNumberStyle();
        numberStyleGroup.setSelectedIndex(selectedIndex, true);
        selected = FileBrowser.getWildcardFilter();
        fileBrowserGroup.setSelectedIndex(0, selected);
        selected = FileBrowser.getCacheDisabled(); 
        fileBrowserGroup.setSelectedIndex(1, selected); 
        selected = FileBrowser.getPersistEnabled();
        fileBrowserGroup.setSelectedIndex(2, selected);
        
        
        // Only the player's flags are read back, although OK also writes the same choices to the
        // reader.
        selected = player.isLockMode();
        keysGroup.setSelectedIndex(0, selected);
        selected = player.isRotateKeys();
        keysGroup.setSelectedIndex(1, selected);
        
        
        
        selected = player.isShowTime();
        otherGroup.setSelectedIndex(0, selected);
        selected = player.isWrapLines(); 
        otherGroup.setSelectedIndex(1, selected); 
    }

    // Item state change processing: applies a changed volume right away
    public final void itemStateChanged(Item item) {
        // The level goes to the backlight (DeviceLight) as soon as the selection changes. The player gets the
        // volume only when OK is pressed.
        if (item == volumeGroup) {
            int index = volumeGroup.getSelectedIndex();
            // For example, index 2 gives 80, and the final entry, index 10, gives 0.
            int volume = (10 - index) * 10;
            DeviceLight.applyBrightness(volume);
        }
    }
}
