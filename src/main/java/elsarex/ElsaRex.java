package elsarex;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: starts with the language chooser, then holds the player and the reader, opens the
 * other screens, keeps the base folders and the language, and saves everything on exit.
 */
public class ElsaRex extends MIDlet {
  public static ElsaRex instance;

  /** The player (mode 0). */
  LyricCanvas mainScreen;
  /** The reader (mode 1). */
  ReaderCanvas optionsScreen;
  MenuController menuController;
  /** The playlist editor. */
  PlaylistEditor listScreen;
  /** The playlist list, null until first shown. */
  PlaylistScreen playlistIndex;

  // Screens made once and reused.
  private PlayerScreen playerScreen;
  private SearchForm searchForm;
  private LyricListScreen resultScreen;
  private LyricLinesScreen lineScreen;
  private OptionsList optionsList;
  private ColorListScreen colorList;
  private ColorPickerScreen colorPicker;
  private ThemeMenu themeMenu;
  private BookmarkScreen bookmarkScreen;
  private SmsTextBox editBox;
  private SmsShareForm smsForm;
  /** The file browsers last opened here; destroyApp saves their last folders. */
  private FileBrowser fileBrowser;
  private FileBrowser lyricFileBrowser;
  /** The lyric-DB list last opened; its screens return to it. */
  private LyricLibraryScreen musicBrowser;

  /** 0 player, 1 reader. */
  private int mode;

  // Kept in the record LYRICLANGV088, with the time zone and the folder-cache flag.
  private int languageIndex;
  private String firstValue = "";
  private String secondValue = "";
  private String lyricPath = "";
  private boolean usingRecordStore;

  public ElsaRex() {
    instance = this;
  }

  protected void startApp() {
    if (playerScreen != null) {
      // resumed after pauseApp
      return;
    }
    AppConfig.loadConfig(this);
    LangLoader.loadLanguageList();
    loadRecord();
    playerScreen = new PlayerScreen(this, true);
    playerScreen.setSelection(-1, languageIndex);
    Display.getDisplay(this).setCurrent(playerScreen);
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
    if (mainScreen != null) {
      mainScreen.saveState();
    }
    if (optionsScreen != null) {
      optionsScreen.saveState();
    }
    if (fileBrowser != null) {
      fileBrowser.saveState();
    }
    if (lyricFileBrowser != null) {
      lyricFileBrowser.saveState();
    }
    saveRecord();
  }

  /**
   * The language chooser's pick; LangLoader.selectLanguage has already run. The menus and screens
   * are built once, after the first pick, so they take that language's strings.
   */
  void openLanguage(int index) {
    languageIndex = index;
    saveRecord();
    if (mainScreen == null) {
      menuController = new MenuController(this);
      mainScreen = new LyricCanvas(this, menuController);
      optionsScreen = new ReaderCanvas(this, menuController);
      menuController.setTargets(mainScreen, optionsScreen);
      showPlayerScreen();
      playerScreen.release();
    } else {
      showMainScreen();
    }
  }

  private void loadRecord() {
    String[] data = RecordStoreUtil.loadStringArray(RecordStoreUtil.lyricLangStore);
    if (data == null || data.length < 7) {
      // first start: the base folders from the file system, then the folders under them
      usingRecordStore = FileAccess.createFileSystem() == null;
      if (!usingRecordStore) {
        firstValue = FileAccess.getFirstRoot();
        secondValue = FileAccess.getDefaultRoot();
        FileAccess.createFolders(firstValue, secondValue);
      }
      lyricPath = getLyricDir();
      saveRecord();
      return;
    }
    languageIndex = Integer.parseInt(data[0]);
    firstValue = data[1];
    secondValue = data[2];
    lyricPath = data[3];
    usingRecordStore = data[4].equals("1");
    TimeFormat.setTimeZone(Integer.parseInt(data[5]));
    FileBrowser.setPersistEnabled(data[6].equals("1"));
  }

  private void saveRecord() {
    String[] data = new String[] {String.valueOf(languageIndex), firstValue, secondValue, lyricPath,
        usingRecordStore ? "1" : "0",
        String.valueOf(TimeFormat.getTimeZone()), FileBrowser.getPersistEnabled() ? "1" : "0"};
    RecordStoreUtil.saveStringArray(RecordStoreUtil.lyricLangStore, data, 0, data.length);
  }

  private void show(Displayable d) {
    Display.getDisplay(this).setCurrent(d);
  }

  // ---- alerts and the current screen

  void showAlert(String message, Displayable next, int timeout) {
    Alert alert = new Alert("", message, null, AlertType.INFO);
    alert.setTimeout(timeout);
    showOver(Display.getDisplay(this), alert, next);
  }

  void showAlert(String message, Displayable next, AlertType type) {
    showOver(Display.getDisplay(this), new Alert("", message, null, type), next);
  }

  /**
   * Shows next, then the alert over it. MicroEmulator's setCurrent(alert, next) does not hide the
   * screen the alert replaces, whose text field then keeps the soft keys and fire.
   */
  static void showOver(Display display, Alert alert, Displayable next) {
    display.setCurrent(next);
    display.setCurrent(alert);
  }

  Displayable getCurrentScreen() {
    return Display.getDisplay(this).getCurrent();
  }

  /** The main canvas of the current mode: the player in mode 0, else the reader. */
  Displayable m() {
    if (mode == 0) {
      return mainScreen;
    }
    return optionsScreen;
  }

  // ---- main and mode screens

  void showMainScreen() {
    show(m());
  }

  void showPlayerScreen() {
    mode = 0;
    menuController.setMode(0);
    show(mainScreen);
  }

  void showReaderScreen(int unused) {
    mode = 1;
    menuController.setMode(optionsScreen.isLyricMode() ? 2 : 1);
    show(optionsScreen);
  }

  /** Back to the lyric-DB list (LyricLibraryScreen) its line screens came from. */
  void returnToPlayer() {
    show(musicBrowser);
  }

  /** The playlist list, made once. */
  void showMainScreen(boolean refreshList, boolean fromPlayer) {
    if (playlistIndex == null) {
      playlistIndex = new PlaylistScreen(this, mainScreen);
    }
    playlistIndex.refresh(refreshList, fromPlayer);
    show(playlistIndex);
  }

  // ---- other screens

  void openEditor(int intent, String path) {
    if (listScreen == null) {
      listScreen = new PlaylistEditor(this, mainScreen);
    }
    listScreen.open(intent, path);
    show(listScreen);
  }

  void chooseLyricFiles(PlaylistEditor browser) {
    show(fileBrowser = new FileBrowserScreen(this, browser));
  }

  void chooseMusicFiles(LyricLibraryScreen browser) {
    show(lyricFileBrowser = new LyricFileBrowser(this, browser));
  }

  void processTracks(LyricLibraryScreen browser, int[] indexes, int count) {
    show(new LyricPackForm(this, LyricLibraryScreen.getLyricTrack(browser), browser, getLyricDir(), "",
        indexes, count));
  }

  void openTrack(int lineMode, int lyric) {
    if (lineScreen == null) {
      lineScreen = new LyricLinesScreen(this, mainScreen.getLyricTrack());
    }
    lineScreen.showLyric(lineMode, lyric);
    show(lineScreen);
  }

  void showLineLabels(LyricLinesScreen screen, String[] lines, int count, int lyric) {
    show(new ExportForm(this, mainScreen.getLyricTrack(), screen, getLyricDir(), lines, count,
        lyric));
  }

  void showFileInfo(String sourcePath, String fileName, String first, String second, String third,
      boolean keepExtension, int searchMode) {
    if (searchForm == null) {
      searchForm = new SearchForm(this);
    }
    show(searchForm);
    searchForm.showFileInfo(sourcePath, fileName, first, second, third, keepExtension, searchMode);
  }

  /** The form takes the playing song's search settings (showFileInfo), as from the lyric menu. */
  void showLyricSearch() {
    mainScreen.startLyricSearch();
  }

  /** Null results keep the list shown last. */
  void setResults(String[][] results, int best, Displayable back, String host, boolean force,
      int source, String title, String file) {
    if (resultScreen == null) {
      resultScreen = new LyricListScreen(this);
    }
    resultScreen.setResults(back, host, force, source, results, best, title, file);
    show(resultScreen);
  }

  void showChooser(int type, int selection) {
    if (optionsList == null) {
      optionsList = new OptionsList(this, mainScreen, optionsScreen);
    }
    optionsList.setMode(type, selection);
    show(optionsList);
  }

  void applySetting(int type, int index, int[] values) {
    if (colorList == null) {
      colorList = new ColorListScreen(this, mainScreen, optionsScreen);
    }
    colorList.setSelection(type, index, values);
    show(colorList);
  }

  void showColorPicker(ValueListener listener, Displayable back, String title, int slot,
      int color) {
    if (colorPicker == null) {
      colorPicker = new ColorPickerScreen(this);
    }
    colorPicker.setReturn(back, listener);
    colorPicker.open(title, slot, color);
    show(colorPicker);
  }

  void showLyricView() {
    if (themeMenu == null) {
      themeMenu = new ThemeMenu(this);
    }
    show(themeMenu);
  }

  void showFirstOption(ThemeMenu menu) {
    SettingsForm4 form = new SettingsForm4(this, mainScreen, optionsScreen, menu);
    form.loadSettings();
    show(form);
  }

  void showSecondOption(ThemeMenu menu) {
    showPlayerDetails(mainScreen, menu);
  }

  void showThirdOption(ThemeMenu menu) {
    showReaderDetails(optionsScreen, menu);
  }

  void showSixthOption(ThemeMenu menu) {
    SettingsForm3 form = new SettingsForm3(this, mainScreen, menu);
    form.loadSettings();
    show(form);
  }

  void showEighthOption(ThemeMenu menu) {
    SettingsForm form = new SettingsForm(this, menu);
    form.loadValues();
    show(form);
  }

  void showOptionChoice(ThemeMenu menu, int mapMode) {
    OptionListScreen screen = new OptionListScreen(this, menu);
    screen.setup(mapMode, mapMode == 0 ? mainScreen.getKeyBindings() : optionsScreen.getKeyMap());
    show(screen);
  }

  /** Lyric search settings, back to the main screen. */
  void showLyricTools() {
    showSixthOption(null);
  }

  void showPlayerDetails(LyricCanvas player) {
    showPlayerDetails(player, null);
  }

  void showReaderDetails(ReaderCanvas reader) {
    showReaderDetails(reader, null);
  }

  private void showPlayerDetails(LyricCanvas player, Displayable back) {
    SettingsForm5 form = new SettingsForm5(this, player, back);
    form.loadSettings();
    show(form);
  }

  private void showReaderDetails(ReaderCanvas reader, Displayable back) {
    SettingsForm2 form = new SettingsForm2(this, reader, back);
    form.loadSettings();
    show(form);
  }

  /** The lyric-DB list of the player's lyric table. */
  void showPlayerHistory(LyricCanvas player) {
    musicBrowser = new LyricLibraryScreen(this, player.getLyricTrack());
    show(musicBrowser);
  }

  void showExtraPage() {
    show(new SystemInfoCanvas(this));
  }

  /** The record stores, with their sizes. */
  void showStatusPage() {
    show(new RecordStoreForm(this));
  }

  /** The bookmarks, rebuilt after an edit. */
  void showBrowseOptions() {
    if (bookmarkScreen == null) {
      bookmarkScreen = new BookmarkScreen(this, optionsScreen);
    }
    bookmarkScreen.reloadBookmarks();
    show(bookmarkScreen);
  }

  /** New playlist (null) or rename. */
  void a(String name) {
    RenameForm form = new RenameForm(this, mainScreen);
    form.setOriginalName(name);
    show(form);
  }

  /** Writes a message for a number, then shares it by SMS. */
  void openPath(String message, String number) {
    if (editBox == null) {
      editBox = new SmsTextBox(this);
    }
    editBox.showEdit(message, number);
    show(editBox);
  }

  void applyEdit(String text, String number) {
    if (smsForm == null) {
      smsForm = new SmsShareForm(this);
    }
    smsForm.setMessage(text, number);
    show(smsForm);
  }

  /** Calls a phone number. */
  void openItem(String number) {
    openUrl("tel:" + number);
  }

  /** The web-address box, filled with the address; its OK passes it to platformRequest. */
  void openUrl(String url) {
    UrlInputBox box = new UrlInputBox(this);
    box.setString(url);
    show(box);
  }

  /** The reader shows the language's help text. */
  void openHelp() {
    showReaderScreen(0);
    optionsScreen.showHelpText();
  }

  /** Language chooser again; the pick comes back through openLanguage. */
  void showLanguagePage() {
    PlayerScreen chooser = new PlayerScreen(this, true);
    chooser.setSelection(-1, languageIndex);
    show(chooser);
  }

  /** The caption screen; any key returns to the main screen. */
  void showWindowSettings() {
    playerScreen.enterMode(0);
    show(playerScreen);
  }

  /** The clock screen; any key returns to the main screen. */
  void onTimerExpired() {
    playerScreen.setSplash(false);
    playerScreen.enterMode(2);
    show(playerScreen);
  }

  void showCanvas(Displayable d, int unused) {
    show(d);
  }

  void refreshAll() {
    show(mainScreen);
  }

  // ---- player key actions 24-30, 32 and the menu's item 4 (open: the code does not say what
  // they show; each opens the screen its name reads closest to)

  void showPlayList(LyricCanvas player, int unused) {
    showMainScreen(false, true);
  }

  void showPlayerInfo() {
    showPlayerDetails(mainScreen);
  }

  void showPlayControl() {
    showLyricView();
  }

  void showLoopSettings(LyricCanvas player) {
    showPlayerDetails(player);
  }

  void showPlayModes(LyricCanvas player) {
    showPlayerDetails(player);
  }

  void showSpecialMode() {
    showReaderScreen(0);
  }

  void scanFiles() {
    openEditor(1, mainScreen.getCurrentPath());
  }

  void showMenu(LyricCanvas player) {
    showLyricView();
  }

  // ---- extra display menu

  void saveSettings() {
    mainScreen.saveSettings();
    optionsScreen.saveState();
    saveRecord();
    showMainScreen();
  }

  void loadGlobalIndex() {
    mainScreen.getLyricTrack().loadFromStore(mainScreen);
  }

  void releaseResources() {
    searchForm = null;
    resultScreen = null;
    lineScreen = null;
    optionsList = null;
    colorList = null;
    colorPicker = null;
    themeMenu = null;
    bookmarkScreen = null;
    editBox = null;
    smsForm = null;
    musicBrowser = null;
    System.gc();
  }

  void resetDefaults() {
    lyricPath = getLyricDir();
    saveRecord();
    mainScreen.resetDefaults();
  }

  /** Reads the own record again and applies its language. */
  void applySettings() {
    loadRecord();
    setLanguage(languageIndex, true);
  }

  // ---- exit

  void requestBack() {
    new QuitThread(this).start();
  }

  /** The exit prompt on the main canvas; its first choice exits through requestBack. */
  void showAboutScreen() {
    showMainScreen();
    ((OptionScreen) m()).popLevel();
  }

  // ---- language and display flags

  int getLanguageIndex() {
    return languageIndex;
  }

  void setLanguage(int index, boolean showMain) {
    languageIndex = LangLoader.selectLanguage(index);
    saveRecord();
    if (showMain) {
      showMainScreen();
    }
  }

  boolean isShowTitle() {
    return mainScreen.isShowTitle();
  }

  void setShowTitle(boolean flag) {
    mainScreen.setShowTitle(flag);
  }

  boolean isShowArtist() {
    return mainScreen.isShowArtist();
  }

  void setShowArtist(boolean flag) {
    mainScreen.setShowArtist(flag);
  }

  boolean isShowTime() {
    return mainScreen.isShowTime();
  }

  void setShowTime(boolean flag) {
    mainScreen.setShowTime(flag);
  }

  boolean isShowProgress() {
    return mainScreen.isShowProgress();
  }

  void setShowProgress(boolean flag) {
    mainScreen.setShowProgress(flag);
  }

  /** The player's scrolling-spectrum flag (its autoScroll byte), which its is/setShowLyrics keep. */
  boolean isAutoScroll() {
    return mainScreen.isShowLyrics();
  }

  void setAutoScroll(boolean flag) {
    mainScreen.setShowLyrics(flag);
  }

  boolean isShowLyrics() {
    return mainScreen.isShowLyrics();
  }

  void setShowLyrics(boolean flag) {
    mainScreen.setShowLyrics(flag);
  }

  // ---- system info page, extended rows

  String firstExtraInfo() {
    return String.valueOf(Display.getDisplay(this).isColor());
  }

  String secondExtraInfo() {
    return String.valueOf(Display.getDisplay(this).numColors());
  }

  String thirdExtraInfo() {
    return String.valueOf(Display.getDisplay(this).numAlphaLevels());
  }

  String fourthExtraInfo() {
    return String.valueOf(mainScreen.getWidth());
  }

  String fifthExtraInfo() {
    return String.valueOf(mainScreen.getHeight());
  }

  String sixthExtraInfo() {
    return String.valueOf(mainScreen.hasPointerEvents());
  }

  // ---- folders

  String getFirstValue() {
    return firstValue;
  }

  String getSecondValue() {
    return secondValue;
  }

  void setFirstValue(String value) {
    firstValue = value;
    saveRecord();
  }

  void setSecondValue(String value) {
    secondValue = value;
    saveRecord();
  }

  /** Makes the folders under the two base folders. */
  void runSettingsAction() {
    FileAccess.createFolders(firstValue, secondValue);
  }

  String getLibraryDir() {
    return firstValue + "elsarex/playlists/";
  }

  String getDefaultPath() {
    return getLibraryDir() + "default.pl";
  }

  boolean isUsingRecordStore() {
    return usingRecordStore;
  }

  String getLyricDir() {
    return firstValue + "elsarex/lyrics/";
  }

  String getAltLyricDir() {
    return secondValue + "elsarex/lyrics/";
  }

  String getPrimaryDir() {
    return firstValue + "elsarex/skins/";
  }

  String getSecondaryDir() {
    return secondValue + "elsarex/skins/";
  }

  /** The first of the two lyric save places. */
  String getStorageRoot1() {
    return getLyricDir();
  }

  String getStorageRoot2() {
    return getAltLyricDir();
  }

  String getLyricPath() {
    return lyricPath;
  }

  void setLyricPath(String path) {
    lyricPath = path;
    saveRecord();
  }

  String getFirstPresetName() {
    return LangLoader.langString510 + "1(" + getStorageRoot1() + ")";
  }

  String getSecondPresetName() {
    return LangLoader.langString510 + "2(" + getStorageRoot2() + ")";
  }
}
