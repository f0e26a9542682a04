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
  LyricCanvas playerCanvas;
  /** The reader (mode 1). */
  ReaderCanvas readerCanvas;
  MenuController menuController;
  /** The playlist editor. */
  PlaylistEditor playlistEditor;
  /** The playlist list, null until first shown. */
  PlaylistScreen playlistList;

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
  private String baseFolder = "";
  private String secondBaseFolder = "";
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
    if (playerCanvas != null) {
      playerCanvas.saveState();
    }
    if (readerCanvas != null) {
      readerCanvas.saveState();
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
    if (playerCanvas == null) {
      menuController = new MenuController(this);
      playerCanvas = new LyricCanvas(this, menuController);
      readerCanvas = new ReaderCanvas(this, menuController);
      menuController.setTargets(playerCanvas, readerCanvas);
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
        baseFolder = FileAccess.getFirstRoot();
        secondBaseFolder = FileAccess.getDefaultRoot();
        FileAccess.createFolders(baseFolder, secondBaseFolder);
      }
      lyricPath = getLyricDir();
      saveRecord();
      return;
    }
    languageIndex = Integer.parseInt(data[0]);
    baseFolder = data[1];
    secondBaseFolder = data[2];
    lyricPath = data[3];
    usingRecordStore = data[4].equals("1");
    TimeFormat.setTimeZone(Integer.parseInt(data[5]));
    FileBrowser.setPersistEnabled(data[6].equals("1"));
  }

  private void saveRecord() {
    String[] data = new String[] {String.valueOf(languageIndex), baseFolder, secondBaseFolder, lyricPath,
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
  Displayable getModeCanvas() {
    if (mode == 0) {
      return playerCanvas;
    }
    return readerCanvas;
  }

  // ---- main and mode screens

  void showMainScreen() {
    show(getModeCanvas());
  }

  void showPlayerScreen() {
    mode = 0;
    menuController.setMode(0);
    show(playerCanvas);
  }

  void showReaderScreen(int unused) {
    mode = 1;
    menuController.setMode(readerCanvas.isLyricMode() ? 2 : 1);
    show(readerCanvas);
  }

  /** Back to the lyric-DB list (LyricLibraryScreen) its line screens came from. */
  void backToLyricDatabase() {
    show(musicBrowser);
  }

  /** The playlist list, made once. */
  void showPlaylists(boolean refreshList, boolean fromPlayer) {
    if (playlistList == null) {
      playlistList = new PlaylistScreen(this, playerCanvas);
    }
    playlistList.refresh(refreshList, fromPlayer);
    show(playlistList);
  }

  // ---- other screens

  void openEditor(int intent, String path) {
    if (playlistEditor == null) {
      playlistEditor = new PlaylistEditor(this, playerCanvas);
    }
    playlistEditor.open(intent, path);
    show(playlistEditor);
  }

  void chooseMusicFiles(PlaylistEditor browser) {
    show(fileBrowser = new FileBrowserScreen(this, browser));
  }

  void chooseLyricFiles(LyricLibraryScreen browser) {
    show(lyricFileBrowser = new LyricFileBrowser(this, browser));
  }

  void showPackForm(LyricLibraryScreen browser, int[] indexes, int count) {
    show(new LyricPackForm(this, LyricLibraryScreen.getLyricTrack(browser), browser, getLyricDir(), "",
        indexes, count));
  }

  void showLyricLines(int lineMode, int lyric) {
    if (lineScreen == null) {
      lineScreen = new LyricLinesScreen(this, playerCanvas.getLyricTrack());
    }
    lineScreen.showLyric(lineMode, lyric);
    show(lineScreen);
  }

  void showExportForm(LyricLinesScreen screen, String[] lines, int count, int lyric) {
    show(new ExportForm(this, playerCanvas.getLyricTrack(), screen, getLyricDir(), lines, count,
        lyric));
  }

  void showSearchForm(String sourcePath, String fileName, String first, String second, String third,
      boolean keepExtension, int searchMode) {
    if (searchForm == null) {
      searchForm = new SearchForm(this);
    }
    show(searchForm);
    searchForm.showFileInfo(sourcePath, fileName, first, second, third, keepExtension, searchMode);
  }

  /** The form takes the playing song's search settings (showFileInfo), as from the lyric menu. */
  void showLyricSearch() {
    playerCanvas.startLyricSearch();
  }

  /** Null results keep the list shown last. */
  void showSearchResults(String[][] results, int best, Displayable back, String host, boolean force,
      int source, String title, String file) {
    if (resultScreen == null) {
      resultScreen = new LyricListScreen(this);
    }
    resultScreen.setResults(back, host, force, source, results, best, title, file);
    show(resultScreen);
  }

  void showChooser(int type, int selection) {
    if (optionsList == null) {
      optionsList = new OptionsList(this, playerCanvas, readerCanvas);
    }
    optionsList.setMode(type, selection);
    show(optionsList);
  }

  void showColorList(int type, int index, int[] values) {
    if (colorList == null) {
      colorList = new ColorListScreen(this, playerCanvas, readerCanvas);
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

  void showThemeMenu() {
    if (themeMenu == null) {
      themeMenu = new ThemeMenu(this);
    }
    show(themeMenu);
  }

  void showGeneralSettings(ThemeMenu menu) {
    GeneralSettingsForm form = new GeneralSettingsForm(this, playerCanvas, readerCanvas, menu);
    form.loadSettings();
    show(form);
  }

  void showLyricSettings(ThemeMenu menu) {
    showLyricSettings(playerCanvas, menu);
  }

  void showReaderSettings(ThemeMenu menu) {
    showReaderSettings(readerCanvas, menu);
  }

  void showSearchSettings(ThemeMenu menu) {
    SearchSettingsForm form = new SearchSettingsForm(this, playerCanvas, menu);
    form.loadSettings();
    show(form);
  }

  void showFolderSettings(ThemeMenu menu) {
    SettingsForm form = new SettingsForm(this, menu);
    form.loadValues();
    show(form);
  }

  void showKeyMap(ThemeMenu menu, int mapMode) {
    OptionListScreen screen = new OptionListScreen(this, menu);
    screen.setup(mapMode, mapMode == 0 ? playerCanvas.getKeyBindings() : readerCanvas.getKeyMap());
    show(screen);
  }

  /** Lyric search settings, back to the main screen. */
  void showSearchSettings() {
    showSearchSettings(null);
  }

  void showLyricSettings(LyricCanvas player) {
    showLyricSettings(player, null);
  }

  void showReaderSettings(ReaderCanvas reader) {
    showReaderSettings(reader, null);
  }

  private void showLyricSettings(LyricCanvas player, Displayable back) {
    LyricSettingsForm form = new LyricSettingsForm(this, player, back);
    form.loadSettings();
    show(form);
  }

  private void showReaderSettings(ReaderCanvas reader, Displayable back) {
    ReaderSettingsForm form = new ReaderSettingsForm(this, reader, back);
    form.loadSettings();
    show(form);
  }

  /** The lyric-DB list of the player's lyric table. */
  void openLyricDatabase(LyricCanvas player) {
    musicBrowser = new LyricLibraryScreen(this, player.getLyricTrack());
    show(musicBrowser);
  }

  void showSystemInfo() {
    show(new SystemInfoCanvas(this));
  }

  /** The record stores, with their sizes. */
  void showRecordStores() {
    show(new RecordStoreForm(this));
  }

  /** The bookmarks, rebuilt after an edit. */
  void showBookmarks() {
    if (bookmarkScreen == null) {
      bookmarkScreen = new BookmarkScreen(this, readerCanvas);
    }
    bookmarkScreen.reloadBookmarks();
    show(bookmarkScreen);
  }

  /** New playlist (null) or rename. */
  void showPlaylistNameForm(String name) {
    RenameForm form = new RenameForm(this, playerCanvas);
    form.setOriginalName(name);
    show(form);
  }

  /** Writes a message for a number, then shares it by SMS. */
  void editSmsText(String message, String number) {
    if (editBox == null) {
      editBox = new SmsTextBox(this);
    }
    editBox.showEdit(message, number);
    show(editBox);
  }

  void showSmsForm(String text, String number) {
    if (smsForm == null) {
      smsForm = new SmsShareForm(this);
    }
    smsForm.setMessage(text, number);
    show(smsForm);
  }

  /** Calls a phone number. */
  void callNumber(String number) {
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
    readerCanvas.showHelpText();
  }

  /** Language chooser again; the pick comes back through openLanguage. */
  void showLanguagePage() {
    PlayerScreen chooser = new PlayerScreen(this, true);
    chooser.setSelection(-1, languageIndex);
    show(chooser);
  }

  /** The caption screen; any key returns to the main screen. */
  void showCaptionScreen() {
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

  void showPlayerCanvas() {
    show(playerCanvas);
  }

  // ---- player key actions 24-30, 32 and the menu's item 4, named after their key-function labels

  void showPlayList(LyricCanvas player, int unused) {
    showPlaylists(false, true);
  }

  void showPlayerInfo() {
    showLyricSettings(playerCanvas);
  }

  void showPlayControl() {
    showThemeMenu();
  }

  void showLoopSettings(LyricCanvas player) {
    showLyricSettings(player);
  }

  void showPlayModes(LyricCanvas player) {
    showLyricSettings(player);
  }

  void showSpecialMode() {
    showReaderScreen(0);
  }

  void scanFiles() {
    openEditor(1, playerCanvas.getCurrentPath());
  }

  void showMenu(LyricCanvas player) {
    showThemeMenu();
  }

  // ---- extra display menu

  void saveSettings() {
    playerCanvas.saveSettings();
    readerCanvas.saveState();
    saveRecord();
    showMainScreen();
  }

  void loadGlobalIndex() {
    playerCanvas.getLyricTrack().loadFromStore(playerCanvas);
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
    playerCanvas.resetDefaults();
  }

  /** Reads the own record again and applies its language. */
  void applySettings() {
    loadRecord();
    setLanguage(languageIndex, true);
  }

  // ---- exit

  void exitApp() {
    new QuitThread(this).start();
  }

  /** The exit prompt on the main canvas; its first choice exits through exitApp. */
  void showExitPrompt() {
    showMainScreen();
    ((OptionScreen) getModeCanvas()).showExitPrompt();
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
    return playerCanvas.isShowTitle();
  }

  void setShowTitle(boolean flag) {
    playerCanvas.setShowTitle(flag);
  }

  boolean isShowArtist() {
    return playerCanvas.isShowArtist();
  }

  void setShowArtist(boolean flag) {
    playerCanvas.setShowArtist(flag);
  }

  boolean isShowTime() {
    return playerCanvas.isShowTime();
  }

  void setShowTime(boolean flag) {
    playerCanvas.setShowTime(flag);
  }

  boolean isShowProgress() {
    return playerCanvas.isShowProgress();
  }

  void setShowProgress(boolean flag) {
    playerCanvas.setShowProgress(flag);
  }

  /** The player's scrolling-spectrum flag (its autoScroll byte), which its is/setShowLyrics keep. */
  boolean isAutoScroll() {
    return playerCanvas.isShowLyrics();
  }

  void setAutoScroll(boolean flag) {
    playerCanvas.setShowLyrics(flag);
  }

  boolean isShowLyrics() {
    return playerCanvas.isShowLyrics();
  }

  void setShowLyrics(boolean flag) {
    playerCanvas.setShowLyrics(flag);
  }

  // ---- system info page, extended rows

  String colorInfo() {
    return String.valueOf(Display.getDisplay(this).isColor());
  }

  String colorCountInfo() {
    return String.valueOf(Display.getDisplay(this).numColors());
  }

  String alphaLevelsInfo() {
    return String.valueOf(Display.getDisplay(this).numAlphaLevels());
  }

  String widthInfo() {
    return String.valueOf(playerCanvas.getWidth());
  }

  String heightInfo() {
    return String.valueOf(playerCanvas.getHeight());
  }

  String pointerInfo() {
    return String.valueOf(playerCanvas.hasPointerEvents());
  }

  // ---- folders

  String getBaseFolder() {
    return baseFolder;
  }

  String getSecondBaseFolder() {
    return secondBaseFolder;
  }

  void setBaseFolder(String value) {
    baseFolder = value;
    saveRecord();
  }

  void setSecondBaseFolder(String value) {
    secondBaseFolder = value;
    saveRecord();
  }

  /** Makes the folders under the two base folders. */
  void createFolders() {
    FileAccess.createFolders(baseFolder, secondBaseFolder);
  }

  String getLibraryDir() {
    return baseFolder + "elsarex/playlists/";
  }

  String getDefaultPath() {
    return getLibraryDir() + "default.pl";
  }

  boolean isUsingRecordStore() {
    return usingRecordStore;
  }

  String getLyricDir() {
    return baseFolder + "elsarex/lyrics/";
  }

  String getAltLyricDir() {
    return secondBaseFolder + "elsarex/lyrics/";
  }

  String getSkinDir() {
    return baseFolder + "elsarex/skins/";
  }

  String getAltSkinDir() {
    return secondBaseFolder + "elsarex/skins/";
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

  String getLyricFolderLabel1() {
    return LangLoader.langString510 + "1(" + getStorageRoot1() + ")";
  }

  String getLyricFolderLabel2() {
    return LangLoader.langString510 + "2(" + getStorageRoot2() + ")";
  }
}
