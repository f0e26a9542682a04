/*
 * Builds a fixed tree of MenuModel menus for three modes (player, reader and lyric mode) and turns
 * a chosen item into a call on the player canvas, the reader canvas or the ElsaRex object.
 * initMenus wires the tree once. refreshMenus follows the selected indices down to a given depth
 * and, for the menu it reaches, swaps mode-dependent items, reloads lists and marks the item that
 * matches current state. onMenuItemSelected uses the menu and index it receives only in a null
 * check and a printed message; it re-reads the selected index at every level from mainMenu down
 * and dispatches on that path. setTargets has to supply player and reader before any refresh or
 * selection reaches code that calls them, since both fields start null. Skin and playlist names
 * are cached in fields that refreshMenus fills and onMenuItemSelected indexes, so a selection
 * relies on the list loaded by the latest refresh.
 */
package elsarex;

// Builds the menus of the player, reader and lyric mode, keeps their marks and runs their items.
public final class MenuController {
    /**
     * Root of the tree; readMenuPath and refreshMenus both start here. Every level-0 refresh gives
     * items 0, 1 and 3 new labels and submenus according to modeIndex, while items 2 and 4 to 7
     * keep what initMenus set.
     */
    private MenuModel mainMenu;
    private MenuModel playbackMenu;
    private MenuModel readerMenu;
    private MenuModel playlistsMenu;
    private MenuModel openPlaylistMenu;
    private MenuModel timeOffsetMenu;
    private MenuModel lyricEncodingMenu;
    private MenuModel skinsMenu;
    private MenuModel booksMenu;
    private MenuModel filesMenu;
    private MenuModel recentBooksMenu;
    private MenuModel bookmarksMenu;
    private MenuModel languageMenu;
    private MenuModel lyricsMenu;
    private MenuModel displayMenu;
    private MenuModel playOrderMenu;
    private MenuModel controlMenu;
    private MenuModel volumeMenu;
    private MenuModel playerLookMenu;
    private MenuModel clearMenu;
    private MenuModel playerSchemeMenu;
    private MenuModel readerSchemeMenu;
    private MenuModel goToMenu;
    private MenuModel readerLookMenu;
    private MenuModel readerBackgroundMenu;
    private MenuModel textEncodingMenu;
    private MenuModel scrollMenu;
    private MenuModel titleStyleMenu;
    private MenuModel lyricAlignMenu;
    private MenuModel titleAlignMenu;
    private MenuModel playerSkinMenu;
    private MenuModel lineStyleMenu;
    private MenuModel playerFontSizeMenu;
    private MenuModel readerFontSizeMenu;
    private MenuModel readerPlaybackMenu;
    private MenuModel readerLyricAlignMenu;
    private MenuModel textAlignMenu;
    private MenuModel settingsDataMenu;
    private MenuModel rotateMenu;
    private MenuModel moreMenu;
    /**
     * Lists last loaded by refreshMenus. playlistFiles and skinEntries are also indexed by
     * onMenuItemSelected, so a chosen index refers to the order they had when the menu was last
     * refreshed.
     */
    private String[] languageItems=null;
    private String[] playlistFiles=null;
    private String[] bookmarkTitles=null;
    private String[] fileNames=null;
    private String[] recentBookNames=null;
    /**
     * Item labels of skinsMenu: two reserved labels at 0 and 1, then folder names without their
     * trailing slash, primary folders first. When no folder is found it holds exactly three items,
     * the third a message, and both folder counts are 0.
     */
    private String[] skinEntries=null;
    /**
     * Count of reserved skin items. It is set to 2 in loadDirectoryEntries and stays 0 until
     * skinsMenu is first refreshed. Together with the next two counts it splits skinEntries into
     * the ranges that both the marking block and the skin dispatch rely on.
     */
    private int builtInSkinCount;
    private int primarySkinCount;
    private int secondarySkinCount;
    /**
     * Decides which labels and submenus mainMenu shows and how shared items act. It starts at 0
     * and changes only through setMode.
     */
    private int modeIndex; // 0 player, 1 reader, 2 lyric mode
    private ElsaRex elsaRex;
    private LyricCanvas player;
    private ReaderCanvas reader;
    /**
     * Static, so every construction rewrites it, and the captions below, for the whole class. It
     * is the first decoded array followed by the second.
     */
    public static String keyPrefix;
    /**
     * These initial values last only until a MenuController is constructed; the constructor
     * replaces all five with the results of unscrambleThird to unscrambleSeventh.
     */
    public static String captionOne="Abc";
    public static String captionTwo="Bcd";
    public static String captionThree="Cde";
    public static String captionFour="Def";
    public static String captionFive="Efg";

    /**
     * Each output character is its code minus its position plus one; for example, a code of 70 at
     * position 2 gives character 67. The following methods apply the same rule to their own
     * tables.
     */
    private static char[] unscrambleFirst() {
        int[] codes = new int[]{105,118,119,116,63,53,54,108,120,129,121,62,59,131,114,135,118,116,65,119,132,131,70};
        int mask=0;
        char[] buf=new char[codes.length];
        for (int i = 0; i < codes.length; i++) {
            buf[i]=(char)(codes[i]-i-1);
            mask+=(codes[i]+1);
            codes[i]=mask<<1;
        }
        return buf;
    }
    private static char[] unscrambleSecond() {
        int[] codes =new int[]{101,113,122,114,113,117,104,108,55,107,126,124,76,116,76,115,134,123,125,137,131,86,135,121,137,123,130,66,146,144,139,93,71,150,140,152,145,139,100};
        int mask=0;
        char[] buf=new char[codes.length];
        for (int i = 0; i < codes.length; i++) {
            buf[i]=(char)(codes[i]-i-1);
            mask+=(codes[i]+1);
            codes[i]=mask/2;
        }
        return buf;
    }
    /**
     * The result has codes.length/2 characters, five here, taken from the first five codes only.
     */
    private static char[] unscrambleThird() {
        int[] codes=new int[]{36277,36278,27471,35793,31173,36282,36283,27476,35798,31178};
        int mask=0;
        char[] buf=new char[codes.length/2];
        for (int i = 0; i < codes.length/2; i++) {
            buf[i]=(char)(codes[i]-i-1);
            mask+=(codes[i]+2);
            codes[i]=mask/4;
        }
        return buf;
    }
    private static char[] unscrambleFourth() {
        int[] codes=new int[]{77,123,117,109,104,89,111,119,128,42,91,120,110,135,116,130};
        int mask=0;
        char[] buf=new char[codes.length];
        for (int i = 0; i < codes.length; i++) {
            buf[i]=(char)(codes[i]-i-1);
            mask+=(codes[i]+2);
            codes[i]=mask/4;
        }
        return buf;
    }
    private static char[] unscrambleFifth() {
        int[] codes =new int[]{88,103,108,110,110,103,117,40,76,114,112,122,45,54,95,113,127,59};
        int mask=0;
        char[] buf=new char[codes.length];
        for (int i = 0; i < codes.length; i++) {
            buf[i]=(char)(codes[i]-i-1);
            mask+=(codes[i]+3);
            codes[i]=mask/6;
        }
        return buf;
    }
    private static char[] unscrambleSixth() {
        int[] codes =new int[]{36277,36278,22366,27430,36819,24750,40,40,128,129,130,58,125,111,127,113,133,115,129,66,120,132};
        int mask=0;
        char[] buf=new char[codes.length];
        for (int i = 0; i < codes.length; i++) {
            buf[i]=(char)(codes[i]-i-1);
            mask+=(codes[i]+3);
            codes[i]=mask/6;
        }
        return buf;
    }
    private static char[] unscrambleSeventh() {
        int[] codes =new int[]{27427,36816,25166,26430,35780,38388,39,59,112,121,123,123,59,113,125,48,78,80,31057,21326,82,84,36299,36300,35777,35796,21333};
        int mask=0;
        char[] buf=new char[codes.length];
        for (int i = 0; i < codes.length; i++) {
            buf[i]=(char)(codes[i]-i-1);
            mask+=(codes[i]+3);
            codes[i]=mask/6;
        }
        return buf;
    }
    /**
     * The whole tree is built first, because every later statement touches menus that initMenus
     * creates. player and reader stay null here until setTargets supplies them.
     */
    public MenuController(ElsaRex elsaRex) {
        this.elsaRex=elsaRex;
        initMenus();
        // Single-select mode 1 is set once for menus with fixed items. skinsMenu, openPlaylistMenu
        // and languageMenu get the same mode later, in refreshMenus, on each refresh.
        lyricEncodingMenu.setSingleSelectMode(1);
        playOrderMenu.setSingleSelectMode(1);
        textEncodingMenu.setSingleSelectMode(1);
        rotateMenu.setSingleSelectMode(1);
        titleStyleMenu.setSingleSelectMode(1);
        lyricAlignMenu.setSingleSelectMode(1);
        titleAlignMenu.setSingleSelectMode(1);
        lineStyleMenu.setSingleSelectMode(1);
        playerFontSizeMenu.setSingleSelectMode(1);
        readerFontSizeMenu.setSingleSelectMode(1);
        playerSchemeMenu.setSingleSelectMode(1);
        readerSchemeMenu.setSingleSelectMode(1);
        readerLyricAlignMenu.setSingleSelectMode(1);
        textAlignMenu.setSingleSelectMode(1);
        char[] fPart=unscrambleFirst();
        char[] sPart=unscrambleSecond();
        keyPrefix=new StringBuffer().append(fPart).append(sPart).toString();
        captionOne=String.valueOf(unscrambleThird());
        captionTwo=String.valueOf(unscrambleFourth());
        captionThree=String.valueOf(unscrambleFifth());
        captionFour=String.valueOf(unscrambleSixth());
        captionFive=String.valueOf(unscrambleSeventh());
    }
    /**
     * A null argument leaves the current target unchanged, so the canvases can be given in
     * separate calls. Each target receives mainMenu under the number 4.
     */
    public final void setTargets(LyricCanvas player,ReaderCanvas view) {
        if (player!=null) {
            this.player=player;
            this.player.setMenu(4,mainMenu);
        }
        if (view!=null) {
            reader=view;
            reader.setMenu(4,mainMenu);
        }
    }

    /**
     * Values other than 0, 1 and 2 leave modeIndex as it was. In every case refreshMenus(0)
     * follows, which reaches mainMenu and rewrites items 0, 1 and 3 for the resulting mode.
     */
    public final void setMode(int type) {
        switch (type) {
            case 0: {
                // player
                modeIndex=0;
            }
            break;
            case 1: {
                // reader
                modeIndex=1;
            }
            break;
            case 2: {
                // lyric mode
                modeIndex=2;
            }
            break;
        }
        refreshMenus(0);
    }

    /**
     * Creates every menu and links each submenu to an item index of its parent. The first
     * MenuModel argument equals the depth where the menu sits: 0 for mainMenu, 1 for its children,
     * and so on. Menus built with empty item arrays are filled by refreshMenus, and items left as
     * empty strings are captions that refreshMenus writes.
     */
    private void initMenus() {
        mainMenu=new MenuModel(0,
                new String[]{LangLoader.langString50,LangLoader.langString1,LangLoader.langString2,LangLoader.langString3,
                        LangLoader.langString4,LangLoader.langString5,LangLoader.langString6,LangLoader.langString7
                });
        playbackMenu=new MenuModel(1,
                new String[]{LangLoader.langString51,LangLoader.langString56,LangLoader.langString63,LangLoader.langString67,LangLoader.langString85,LangLoader.langString86,
                        LangLoader.langString635});
        mainMenu.setSubMenu(0,playbackMenu);
        readerMenu=new MenuModel(1,
                new String[]{LangLoader.langString89,LangLoader.langString555,LangLoader.langString93,LangLoader.langString97,LangLoader.langString554,LangLoader.langString113,
                        LangLoader.langString120,LangLoader.langString121,LangLoader.langString635
                });
        // In mode 0, item 1 has no submenu and acts directly. refreshMenus attaches readerMenu
        // here in mode 1.
        mainMenu.setSubMenu(1,null);
        playlistsMenu=new MenuModel(1,
                new String[]{LangLoader.langString122,LangLoader.langString123,LangLoader.langString556});
        mainMenu.setSubMenu(2,playlistsMenu);
        // Its items become playlist file names on refresh, and its selected index is later read
        // back into playlistFiles.
        openPlaylistMenu=new MenuModel(2,new String[]{});
        playlistsMenu.setSubMenu(0,openPlaylistMenu);
        // Attached under item 3 here, but refreshMenus swaps it for booksMenu in mode 1 and
        // filesMenu in mode 2.
        skinsMenu=new MenuModel(1,new String[]{});
        mainMenu.setSubMenu(3,skinsMenu);
        // Attached under mainMenu item 3 only in mode 1, by refreshMenus. Items 1, 3 and 4 have no
        // submenu and act directly.
        booksMenu=new MenuModel(1,
                new String[]{LangLoader.langString272,LangLoader.langString273,LangLoader.langString274,LangLoader.langString186,LangLoader.langString187});
        // Not attached here; refreshMenus puts it under mainMenu item 3 only in mode 2, where the
        // chosen index goes to reader.openFile.
        filesMenu=new MenuModel(1,new String[]{});
        recentBooksMenu=new MenuModel(2,new String[]{});
        booksMenu.setSubMenu(0,recentBooksMenu);
        bookmarksMenu=new MenuModel(2,new String[]{});
        booksMenu.setSubMenu(2,bookmarksMenu);
        // Item 7 starts empty and gets a status caption from refreshMenus. Only items 2 and 3 have
        // submenus; the rest act directly in onMenuItemSelected.
        lyricsMenu=new MenuModel(1,
                new String[]{LangLoader.langString329,LangLoader.langString557,LangLoader.langString558,LangLoader.langString559,LangLoader.langString560,LangLoader.langString561,
                    LangLoader.langString180,""});
        mainMenu.setSubMenu(4,lyricsMenu);
        // Items 3 to 8 pair with the interval table in onMenuItemSelected. Items labelled with
        // langString565 shift forward and those with langString566 shift back, by 2s, 0.5s and
        // 0.1s in turn.
        timeOffsetMenu=new MenuModel(2,
                new String[]{LangLoader.langString562,LangLoader.langString563,LangLoader.langString564,LangLoader.langString565+" 2s",LangLoader.langString566+" 2s",LangLoader.langString565+" 0.5s",LangLoader.langString566+" 0.5s",LangLoader.langString565+" 0.1s",LangLoader.langString566+" 0.1s"});
        lyricsMenu.setSubMenu(2,timeOffsetMenu);
        // Item order must match the values player.getLyricCharset returns and setLyricCharset accepts,
        // because the index is used as the value.
        lyricEncodingMenu=new MenuModel(2,new String[]{LangLoader.langString378,"ANSI(GB2312)","Unicode","UTF-8"});
        lyricsMenu.setSubMenu(3,lyricEncodingMenu);
        // Item 2 starts empty, and item 3 gets its submenu from refreshMenus depending on mode.
        // Items 1, 2, 5 and 6 never get a submenu and act directly.
        displayMenu=new MenuModel(1,
                new String[]{LangLoader.langString30,LangLoader.langString179,"",LangLoader.langString127,LangLoader.langString567,LangLoader.langString327,LangLoader.langString328,
                    LangLoader.langString568});
        mainMenu.setSubMenu(5,displayMenu);
        languageMenu=new MenuModel(2,new String[]{});
        displayMenu.setSubMenu(0,languageMenu);
        // None of these items has a submenu. Item 3 starts empty and receives the full-screen
        // caption on refresh.
        moreMenu=new MenuModel(2,
                new String[]{LangLoader.langString124,LangLoader.langString569,LangLoader.langString188,"",LangLoader.langString128,LangLoader.langString570});
        displayMenu.setSubMenu(4,moreMenu);
        // Its five indices map in order to applySettings, loadGlobalIndex, saveSettings,
        // releaseResources and resetDefaults.
        settingsDataMenu=new MenuModel(2,
                new String[]{LangLoader.langString571,LangLoader.langString572,LangLoader.langString573,LangLoader.langString189,LangLoader.langString277});
        displayMenu.setSubMenu(7,settingsDataMenu);
        // rotateMenu is attached only by refreshMenus, under displayMenu item 3 outside mode 0.
        rotateMenu=new MenuModel(2,new String[]{LangLoader.langString342,LangLoader.langString343,LangLoader.langString344,LangLoader.langString345});
        // playOrderMenu is reused under readerMenu item 6. Both paths mark it from
        // player.getPlayMode.
        playOrderMenu=new MenuModel(2,new String[]{LangLoader.langString52,LangLoader.langString53,LangLoader.langString54,LangLoader.langString55});
        playbackMenu.setSubMenu(0,playOrderMenu);
        // Indices 0 to 3 map to playCurrent, stopPlayback, playNext and playPrevious in
        // onMenuItemSelected.
        controlMenu=new MenuModel(2,new String[]{LangLoader.langString57,LangLoader.langString60,LangLoader.langString61,LangLoader.langString62});
        playbackMenu.setSubMenu(1,controlMenu);
        // Indices 0 to 2 map to volumeUp, volumeDown and toggleMute.
        volumeMenu=new MenuModel(2,new String[]{LangLoader.langString64,LangLoader.langString65,LangLoader.langString66});
        playbackMenu.setSubMenu(2,volumeMenu);
        // Item 1 has no submenu and opens a chooser. Every other item leads to a value menu whose
        // selected index is passed straight to a player setter.
        playerLookMenu=new MenuModel(2,new String[]{LangLoader.langString337,LangLoader.langString455,LangLoader.langString69,LangLoader.langString80,LangLoader.langString643,LangLoader.langString644,LangLoader.langString645});
        playbackMenu.setSubMenu(3,playerLookMenu);
        {
            // schemes 1-8 and one more item
            String[] items=new String[9];
            // Labels are one-based and indices zero-based. The item labelled with 3 has index 2,
            // and 2 is passed to setColorSet.
            for (int i = 0; i < 8; i++) {
                items[i]=LangLoader.langString454+(i+1);
            }
            items[8]=LangLoader.langString456;
            // Nine items. Indices 0 to 7 are the numbered schemes, and index 8, the extra item,
            // also reaches setColorSet as 8.
            playerSchemeMenu=new MenuModel(3,items);
        }
        playerLookMenu.setSubMenu(0,playerSchemeMenu);
        playerFontSizeMenu=new MenuModel(3,new String[]{LangLoader.langString101,LangLoader.langString102,LangLoader.langString99,LangLoader.langString100,LangLoader.langString103,LangLoader.langString104});
        playerLookMenu.setSubMenu(2,playerFontSizeMenu);
        titleStyleMenu=new MenuModel(3,
                new String[]{LangLoader.langString646+LangLoader.langString81,LangLoader.langString646+LangLoader.langString82,LangLoader.langString646+LangLoader.langString84,LangLoader.langString646+LangLoader.langString83,
                    LangLoader.langString647+LangLoader.langString82,LangLoader.langString647+LangLoader.langString84,LangLoader.langString647+LangLoader.langString83,
                    LangLoader.langString648+LangLoader.langString82,LangLoader.langString648+LangLoader.langString84,
                    LangLoader.langString648+LangLoader.langString83});
        playerLookMenu.setSubMenu(3,titleStyleMenu);
        lyricAlignMenu=new MenuModel(3,new String[]{LangLoader.langString82,LangLoader.langString84,LangLoader.langString83});
        playerLookMenu.setSubMenu(4,lyricAlignMenu);
        titleAlignMenu=new MenuModel(3,
                new String[]{LangLoader.langString649+LangLoader.langString82,LangLoader.langString649+LangLoader.langString84,LangLoader.langString649+LangLoader.langString83,
                    LangLoader.langString648+LangLoader.langString650,LangLoader.langString648+LangLoader.langString651,LangLoader.langString648+LangLoader.langString652,
                    LangLoader.langString648+LangLoader.langString650+"2",LangLoader.langString648+LangLoader.langString651+"2",LangLoader.langString648+LangLoader.langString652+"2",
                    LangLoader.langString648+LangLoader.langString650+"3",LangLoader.langString648+LangLoader.langString651+"3",LangLoader.langString648+LangLoader.langString652+"3"});
        playerLookMenu.setSubMenu(5,titleAlignMenu);
        // Index 0 loads the built-in background with an empty path; index 1 opens the background
        // picker.
        playerSkinMenu=new MenuModel(3,new String[]{LangLoader.langString653,LangLoader.langString634});
        playerLookMenu.setSubMenu(6,playerSkinMenu);
        clearMenu=new MenuModel(2,new String[]{LangLoader.langString553,LangLoader.langString87});
        playbackMenu.setSubMenu(5,clearMenu);
        // Index 0 opens line entry, 1 to 4 jump with negative codes, and 5 opens search.
        goToMenu=new MenuModel(2,
                new String[]{LangLoader.langString94,LangLoader.langString95,LangLoader.langString96,LangLoader.langString330,LangLoader.langString331,LangLoader.langString90});
        readerMenu.setSubMenu(2,goToMenu);
        readerLookMenu=new MenuModel(2,
                new String[]{LangLoader.langString337,LangLoader.langString455,LangLoader.langString98,LangLoader.langString336,LangLoader.langString654,LangLoader.langString655,LangLoader.langString632});
        readerMenu.setSubMenu(3,readerLookMenu);
        {
            // Only the eight numbered schemes, without the player list's extra item, so reader
            // theme indices run from 0 to 7.
            String[] items=new String[8];
            for (int i = 0; i < 8; i++) {
                items[i]=LangLoader.langString454+(i+1);
            }
            readerSchemeMenu=new MenuModel(3,items);
        }
        readerLookMenu.setSubMenu(0,readerSchemeMenu);
        readerFontSizeMenu=new MenuModel(3,new String[]{LangLoader.langString101,LangLoader.langString102,LangLoader.langString99,LangLoader.langString100,LangLoader.langString103,LangLoader.langString104});
        readerLookMenu.setSubMenu(2,readerFontSizeMenu);
        lineStyleMenu=new MenuModel(3,new String[]{LangLoader.langString338,LangLoader.langString339,LangLoader.langString340,LangLoader.langString341});
        readerLookMenu.setSubMenu(3,lineStyleMenu);
        readerLyricAlignMenu=new MenuModel(3,
                new String[]{LangLoader.langString81,LangLoader.langString82,LangLoader.langString84,LangLoader.langString83,
                    LangLoader.langString648+LangLoader.langString82,LangLoader.langString648+LangLoader.langString84,
                    LangLoader.langString648+LangLoader.langString83});
        readerLookMenu.setSubMenu(4,readerLyricAlignMenu);
        textAlignMenu=new MenuModel(3,new String[]{LangLoader.langString82,LangLoader.langString84,LangLoader.langString83,LangLoader.langString656});
        readerLookMenu.setSubMenu(5,textAlignMenu);
        readerBackgroundMenu=new MenuModel(3,new String[]{LangLoader.langString633,LangLoader.langString634});
        readerLookMenu.setSubMenu(6,readerBackgroundMenu);
        // Same labels and order as lyricEncodingMenu. Its index is passed to
        // reader.setEncodingOverride and marked from getEncodingOverride.
        textEncodingMenu=new MenuModel(2,new String[]{LangLoader.langString378,"ANSI(GB2312)","Unicode","UTF-8"});
        readerMenu.setSubMenu(4,textEncodingMenu);
        // Six actions in order: scroll down a page, up a page, down a line, up a line,
        // advanceByte, and the auto-scroll toggle.
        scrollMenu=new MenuModel(2,
                new String[]{LangLoader.langString114,LangLoader.langString115,LangLoader.langString116,LangLoader.langString117,LangLoader.langString118,LangLoader.langString119});
        readerMenu.setSubMenu(5,scrollMenu);
        // This is the same playOrderMenu instance as playbackMenu item 0, not a copy.
        readerMenu.setSubMenu(6,playOrderMenu);
        // Combines controlMenu's four items with volumeMenu's three. Indices 0 to 3 run playback
        // and 4 to 6 volume, all on player.
        readerPlaybackMenu=new MenuModel(2,
                new String[]{LangLoader.langString57,LangLoader.langString60,LangLoader.langString61,LangLoader.langString62,LangLoader.langString64,LangLoader.langString65,LangLoader.langString66});
        readerMenu.setSubMenu(7,readerPlaybackMenu);
    }

    /**
     * menuLevel is the depth of the menu to refresh: 0 is mainMenu, 1 the submenu of its selected
     * item, and so on, for at most 4 steps. The menu reached is compared by identity with each
     * known menu, and each matching block reloads items, rewrites a caption or marks the item that
     * fits current state. For example, level 2 with mainMenu on 5 and displayMenu on 4 reaches
     * moreMenu.
     */
    public final void refreshMenus(int menuLevel) {
        // the submenu reached
        MenuModel menuNow=mainMenu;
        int pos=0;
        // If the selected item at some level has no submenu, menuNow becomes null, no block below
        // matches, and the call does nothing.
        while (menuNow!=null&&pos<4&&pos<menuLevel) {
            menuNow=menuNow.getSubMenu(menuNow.getSelectedIndex());
            pos++;
        }
        // Only items 0, 1 and 3 change with mode. Item 2 always leads to playlistsMenu.
        if (menuNow==mainMenu) {
            if (modeIndex==0) {
                // player menu
                mainMenu.setItem(0,LangLoader.langString50);
                mainMenu.setSubMenu(0,playbackMenu);
                mainMenu.setItem(1,LangLoader.langString1);
                mainMenu.setSubMenu(1,null);
                mainMenu.setItem(3,LangLoader.langString3);
                mainMenu.setSubMenu(3,skinsMenu);
            } else if (modeIndex==1) {
                // reader menu
                mainMenu.setItem(0,LangLoader.langString0);
                mainMenu.setSubMenu(0,null);
                mainMenu.setItem(1,LangLoader.langString88);
                mainMenu.setSubMenu(1,readerMenu);
                mainMenu.setItem(3,LangLoader.langString185);
                mainMenu.setSubMenu(3,booksMenu);
            } else if (modeIndex==2) {
                // lyric mode menu
                mainMenu.setItem(0,LangLoader.langString0);
                mainMenu.setSubMenu(0,null);
                mainMenu.setItem(1,LangLoader.langString1);
                mainMenu.setSubMenu(1,null);
                mainMenu.setItem(3,LangLoader.langString214);
                mainMenu.setSubMenu(3,filesMenu);
            }
        }
        // Loaded here, ahead of the marking block further down, which compares against the freshly
        // loaded playlistFiles.
        if (menuNow==openPlaylistMenu) {
            // playlist files
            loadPlaylistFiles();
            openPlaylistMenu.setItems(playlistFiles);
        }
        // It also fills skinEntries and the three counts that the marking block below relies
        // on.
        if (menuNow==skinsMenu) {
            // skin folders
            loadDirectoryEntries();
            skinsMenu.setItems(skinEntries);
        }
        // Reader lists are re-read from reader on every refresh. reader must already be
        // set.
        if (menuNow==recentBooksMenu) {
            // The chosen index later reaches reader.openRecentBook, so it refers to the order of
            // this returned array.
            recentBookNames=reader.getRecentBooks();
            recentBooksMenu.setItems(recentBookNames);
        }
        if (menuNow==bookmarksMenu) {
            bookmarkTitles=reader.getBookmarkTitles();
            bookmarksMenu.setItems(bookmarkTitles);
        }
        if (menuNow==filesMenu) {
            fileNames=reader.getFileNames();
            filesMenu.setItems(fileNames);
        }
        if (menuNow==languageMenu) {
            // languages
            // The language list comes from LangLoader. The current language is marked below.
            languageItems=LangLoader.languageNames;
            languageMenu.setItems(languageItems);
        }
        // In mode 0 the caption follows player.getPlayState: 0 and 1 get their own captions, and
        // any other value gets the third. Modes 1 and 2 both ask reader whether lyric mode is on.
        if (menuNow==lyricsMenu) {
            String caption;
            // status caption
            if (modeIndex==0) {
                int type;
                type=player.getPlayState();
                if (type==0) {
                    caption=LangLoader.langString131;
                } else if (type==1) {
                    caption=LangLoader.langString132;
                } else {
                    caption=LangLoader.langString133;
                }
            } else {
                if (reader.isLyricMode()) {
                    caption=LangLoader.langString275;
                } else {
                    caption=LangLoader.langString276;
                }
            }
            lyricsMenu.setItem(7,caption);
        }
        // A null player counts as backlight off, so the caption falls back to langString125.
        if (menuNow==moreMenu) {
            String caption;
            boolean flag=false;
            // full-screen caption
            if (player!=null&&player.isBacklightOn()) {
                flag=true;
            }
            if (flag) {
                caption=LangLoader.langString126;
            } else {
                caption=LangLoader.langString125;
            }
            moreMenu.setItem(3,caption);
        }
        if (menuNow==displayMenu) {
            // display menu
            // In mode 0, item 3 has no submenu and toggles the overlay directly. In other modes it
            // opens rotateMenu.
            if (modeIndex==0) {
                String caption;
                if (player.isLyricVisible()) {
                    caption=LangLoader.langString207;
                } else {
                    caption=LangLoader.langString206;
                }
                displayMenu.setItem(2,caption);
                displayMenu.setSubMenu(3,null);
            } else {
                displayMenu.setItem(2,LangLoader.langString347);
                displayMenu.setSubMenu(3,rotateMenu);
            }
        }
        // Layout: reserved items at indices 0 to builtInSkinCount-1, then primary folders, then
        // secondary folders. With 2 reserved, 3 primary and 4 secondary, primary folders take 2–4
        // and secondary 5–8.
        if (menuNow==skinsMenu) {
            // mark the current skin
            skinsMenu.setSingleSelectMode(1);
            // Needs player. A skin index inside the reserved range is marked directly; otherwise
            // the current skin folder is matched by name against the folder entries.
            int mode=player.getSkinIndex();
            String current=player.getSkinDir();
            if (mode>=0&&mode<builtInSkinCount) {
                skinsMenu.toggleChecked(mode);
            } else if (skinEntries!=null&&current!=null) {
                // Reduces the folder path to its last segment: "/x/skins/blue/" loses the trailing
                // slash and then everything up to the last slash, leaving "blue", the form stored
                // in skinEntries.
                if (current.endsWith("/")) {
                    current=current.substring(0,current.length()-1);
                }
                int separator=current.lastIndexOf('/');
                if (separator!=-1) {
                    current=current.substring(separator+1,current.length());
                }
                // The primary and secondary ranges are searched separately, each stopping at its
                // first match, so a name present in both ranges leads to one toggleChecked call in
                // each.
                for (int i = 0; i <primarySkinCount; i++) {
                    if (current.equals(skinEntries[i+builtInSkinCount])) {
                        skinsMenu.toggleChecked(i+builtInSkinCount);
                        break;
                    }
                }
                for (int i = 0; i < secondarySkinCount; i++) {
                    if (current.equals(skinEntries[i + primarySkinCount + builtInSkinCount])) {
                        skinsMenu.toggleChecked(i + primarySkinCount + builtInSkinCount);
                        break;
                    }
                }
            }
        }
        if (menuNow==openPlaylistMenu) {
            // mark the playlist in use
            openPlaylistMenu.setSingleSelectMode(1);
            String current=player.getCurrentPath();
            if (playlistFiles!=null&&current!=null) {
                // Only the part after the last slash is compared, and the first equal entry in
                // playlistFiles is marked.
                int separator=current.lastIndexOf('/');
                if (separator!=-1) {
                    current=current.substring(separator+1);
                }
                for (int i = 0; i < playlistFiles.length; i++) {
                    if (current.equals(playlistFiles[i])) {
                        openPlaylistMenu.toggleChecked(i);
                        break;
                    }
                }
            }
        }
        if (menuNow==languageMenu) {
            // mark the current language
            languageMenu.setSingleSelectMode(1);
            // Marked by elsaRex.getLanguageIndex, which is taken as an index into the names just
            // loaded from LangLoader.languageNames.
            languageMenu.toggleChecked(elsaRex.getLanguageIndex());
        }

        // Each marking block from here on passes a getter's value straight to toggleChecked as an
        // item index, so the item order built in initMenus has to match the values the getter
        // returns. These blocks call player or reader without a null check.
        if (menuNow==lyricEncodingMenu) {
            // lyric encoding
            lyricEncodingMenu.toggleChecked(player.getLyricCharset());
        }

        if (menuNow==playOrderMenu) {
            // mark the play order
            playOrderMenu.toggleChecked(player.getPlayMode());
        }
        if (menuNow==textEncodingMenu) {
            textEncodingMenu.toggleChecked(reader.getEncodingOverride());
        }
        // Marked from reader.getAlignment; onMenuItemSelected passes the chosen index to
        // reader.setAlignment.
        if (menuNow==rotateMenu) {
            rotateMenu.toggleChecked(reader.getAlignment());
        }
        if (menuNow==titleStyleMenu) {
            titleStyleMenu.toggleChecked(player.getLyricEffect());
        }
        if (menuNow==lyricAlignMenu) {
            lyricAlignMenu.toggleChecked(player.getBoxAlign());
        }
        if (menuNow==titleAlignMenu) {
            titleAlignMenu.toggleChecked(player.getLyricStyle());
        }
        if (menuNow==lineStyleMenu) {
            lineStyleMenu.toggleChecked(reader.getLineStyle());
        }
        if (menuNow==playerFontSizeMenu) {
            playerFontSizeMenu.toggleChecked(player.getFontSizeIndex());
        }
        if (menuNow==readerFontSizeMenu) {
            readerFontSizeMenu.toggleChecked(reader.getFontIndex());
        }
        if (menuNow==playerSchemeMenu) {
            playerSchemeMenu.toggleChecked(player.getColorSet());
        }
        if (menuNow==readerSchemeMenu) {
            readerSchemeMenu.toggleChecked(reader.getThemeIndex());
        }
        if (menuNow==readerLyricAlignMenu) {
            readerLyricAlignMenu.toggleChecked(reader.getLyricAlign());
        }
        if (menuNow==textAlignMenu) {
            textAlignMenu.toggleChecked(reader.getTextAlign());
        }
    }

    /**
     * This is built only once. Within this class skinEntries is never reset to null, so later
     * folder changes do not show up.
     */
    private void loadDirectoryEntries() {
        // The listing runs only while skinEntries is null. Every path below assigns it, so this
        // happens only on the first call.
        if (skinEntries==null) {
            String[] dirs=null;
            String[] nearbyDirs=null;
            builtInSkinCount=2;
            // A listing or filter failure is printed and keeps the arrays assigned so far. An
            // array that is still null counts as zero folders.
            try {
                dirs=FileAccess.listFiles(elsaRex.getSkinDir());
                nearbyDirs=FileAccess.listFiles(elsaRex.getAltSkinDir());
                // Keeping only entries that end in a slash is what lets the copy loops below drop
                // the last character as that slash.
                dirs=FileAccess.filterBySuffix(dirs,"/"); // folders only
                nearbyDirs=FileAccess.filterBySuffix(nearbyDirs,"/");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (dirs != null && dirs.length > 0) {
                primarySkinCount = dirs.length;
            } else {
                primarySkinCount = 0;
            }
            if (nearbyDirs != null && nearbyDirs.length > 0) {
                secondarySkinCount = nearbyDirs.length;
            } else {
                secondarySkinCount = 0;
            }
            if (primarySkinCount+secondarySkinCount!=0) {
                skinEntries=new String[builtInSkinCount+primarySkinCount+secondarySkinCount];
                for (int i = 0; i < primarySkinCount; i++) {
                    // Drops the trailing slash, so "blue/" becomes "blue". Folder names follow the
                    // reserved slots, primary first; with 2 reserved and 3 primary, the first
                    // secondary name lands at index 5.
                    skinEntries[i+builtInSkinCount]=dirs[i].substring(0,dirs[i].length()-1);
                }
                for (int i = 0; i < secondarySkinCount; i++) {
                    skinEntries[i+builtInSkinCount+primarySkinCount]=nearbyDirs[i].substring(0,nearbyDirs[i].length()-1);
                }
            } else {
                // no folders
                skinEntries=new String[builtInSkinCount+1];
                // With no folders the list has three entries and both counts stay 0, so the skin
                // dispatch shows a hint for index 2 instead of building a folder path.
                skinEntries[2]=LangLoader.langString422;
            }
            // The reserved labels are written last, on both paths, filling slots 0 and 1 that the
            // allocations leave empty.
            skinEntries[0]=LangLoader.langString129;
            skinEntries[1]=LangLoader.langString130;
        }
    }

    /**
     * A non-null playlistList wins and is re-read every time. Otherwise the list is cached after
     * the first attempt.
     */
    private void loadPlaylistFiles() {
        if (elsaRex.playlistList!=null) {
            playlistFiles=elsaRex.playlistList.getPlaylistNames();
        } else if (playlistFiles==null) {
            String[] files=null;
            try {
                // With record storage the names come from RecordStoreUtil; otherwise they come
                // from listing the library folder. Both lists pass through the same .pl suffix
                // filter.
                if (elsaRex.isUsingRecordStore()) {
                    elsaRex.getLibraryDir();
                    files=RecordStoreUtil.listPlaylists();
                } else {
                    files=FileAccess.listFilesFiltered(elsaRex.getLibraryDir(), "*", true);
                }
                playlistFiles=FileAccess.filterBySuffix(files,".pl");
            } catch (Exception ex) {
                // A failure clears the list so the fallback below applies.
                playlistFiles=null;
                ex.printStackTrace();
            }
        }
        // The fallback leaves playlistFiles non-null, so while playlistList is null, later calls
        // keep the single default entry and do not list again.
        if (playlistFiles==null) {
            // no playlist file found
            playlistFiles=new String[1];
            playlistFiles[0]="default.pl";
        }
    }

    // Runs the chosen menu item.
    public final void onMenuItemSelected(MenuModel menu,int index) {
        // menu is only checked for null and index is only printed. The action is decided by
        // readMenuPath, which re-reads the selected indices from mainMenu down.
        if (menu==null) {
            System.out.println("menu = null, "+index);
            return;
        }
        // position[0] is the mainMenu item, position[1] the item in its submenu, and so on. Levels
        // below an item without a submenu are -1, so branches that test them for 0 or higher fall
        // through with no action.
        int[] position=readMenuPath();
        if (position[0]==0) {
            // In modes 1 and 2, item 0 has no submenu, so choosing it only switches to the player
            // screen.
            if (modeIndex!=0) {
                // other mode
                elsaRex.showPlayerScreen();
                return;
            }
            // position[2] is the selected playOrderMenu index, passed as the play mode.
            if (position[1]==0) {
                // player
                player.setPlayMode(position[2]);
                return;
            } else if (position[1]==1) {
                if (position[2]==0) {
                    player.playCurrent();
                    return;
                } else if (position[2]==1) {
                    player.stopPlayback();
                    return;
                } else if (position[2]==2) {
                    player.playNext();
                    return;
                } else if (position[2]==3) {
                    player.playPrevious();
                    return;
                }
            } else if (position[1]==2) {
                if (position[2]==0) {
                    player.volumeUp();
                    return;
                } else if (position[2]==1) {
                    player.volumeDown();
                    return;
                } else if (position[2]==2) {
                    player.toggleMute();
                    return;
                }
            } else if (position[1]==3) {
                // playerLookMenu. Items with a value submenu pass position[3], the index chosen
                // there, straight to the matching player setter.
                if (position[2]==0) {
                    player.setColorSet(position[3]);
                    return;
                } else if (position[2]==1) {
                    // Item 1 has no submenu. The chooser opens with 0 and the current color set.
                    elsaRex.showChooser(0,player.getColorSet());
                    return;
                } else if (position[2]==2) {
                    player.setFontSize(position[3]);
                    return;
                } else if (position[2]==3) {
                    player.setLyricEffect(position[3]);
                    return;
                } else if (position[2]==4) {
                    player.setBoxAlign(position[3]);
                    return;
                } else if (position[2]==5) {
                    player.setLyricStyle(position[3]);
                    return;
                } else if (position[2]==6) {
                    // skin
                    if (position[3]==0) {
                        // built-in skin
                        player.loadBackground("");
                        return;
                    } else if (position[3]==1) {
                        player.showBackgroundPicker();
                        return;
                    }
                }
            } else if (position[1]==4) {
                // playbackMenu items 4 and 6 have no submenu and act at once.
                player.openMenu();
                return;
            } else if (position[1]==5) {
                if (position[2]==0) {
                    player.removeCurrentTrack();
                    return;
                } else if (position[2]==1) {
                    player.clearTracks();
                    return;
                }
            } else if (position[1]==6) {
                elsaRex.showLyricSettings(player);
                return;
            }
        } else if (position[0]==1) {
            // mainMenu item 1 has no submenu outside mode 1. In mode 2 the reader's lyric mode is
            // switched first; then the reader screen is shown in both modes.
            if (modeIndex!=1) { // other mode
                if (modeIndex==2) {
                    // lyric mode is the reader's: its Reader item brings back the text
                    reader.toggleLyricMode();
                }
                elsaRex.showReaderScreen(0);
                return;
            }
            // readerMenu. Items 0, 1 and 8 have no submenu. The others read position[2] and, under
            // readerLookMenu, also position[3].
            if (position[1]==0) {
                reader.showBookBrowser();
                return;
            } else if (position[1]==1) {
                reader.closeFile();
                return;
            } else if (position[1]==2) {
                // Items 1 to 4 pass -1 to -4 to goToLine.
                if (position[2]==0) {
                    reader.openGoToLine();
                    return;
                } else if (position[2]==1) { reader.goToLine(-1); return; }
                else if (position[2]==2) { reader.goToLine(-2); return; }
                else if (position[2]==3) { reader.goToLine(-3); return; }
                else if (position[2]==4) { reader.goToLine(-4); return; }
                else if (position[2]==5) { reader.openSearch(); return; }
            }
            else if (position[1]==3) {
                // Mirrors playerLookMenu. Value submenus pass position[3] to reader setters, and
                // item 1 opens the chooser with 1 and the current theme index.
                if (position[2]==0) {
                    reader.setThemeIndex(position[3]);
                    return;
                } else if (position[2]==1) {
                    elsaRex.showChooser(1,reader.getThemeIndex());
                    return;
                } else if (position[2]==2) {
                    reader.setFontIndex(position[3]);
                    return;
                } else if (position[2]==3) {
                    reader.setLineStyle(position[3]);
                    return;
                } else if (position[2]==4) { reader.setLyricAlign(position[3]); return; } // lyric alignment
                else if (position[2]==5) { reader.setTextAlign(position[3]); return; } // text alignment
                else if (position[2]==6) {
                    if (position[3]==0) {
                        // default
                        reader.loadBackgroundImage("");
                        return;
                    } else if (position[3]==1) {
                        // load
                        reader.showImageBrowser();
                        return;
                    }
                }
            } else if (position[1]==4) {
                // The textEncodingMenu index goes straight to setEncodingOverride, the same value
                // refreshMenus marks from getEncodingOverride.
                reader.setEncodingOverride(position[2]);
                return;
            } else if (position[1]==5) {
                if (position[2]==0) {
                    reader.scrollDownPage();
                    return;
                } else if (position[2]==1) {
                    reader.scrollUpPage();
                    return;
                } else if (position[2]==2) {
                    reader.scrollDownLine();
                    return;
                } else if (position[2]==3) {
                    reader.scrollUpLine();
                    return;
                } else if (position[2]==4) {
                    reader.advanceByte();
                    return;
                } else if (position[2]==5) {
                    reader.toggleAutoScroll();
                    return;
                }
            } else if (position[1]==6) {
                // readerMenu items 6 and 7 act on player, not reader. Item 7 puts playback and
                // volume into one list of seven.
                player.setPlayMode(position[2]);
                return;
            } else if (position[1]==7) {
                if (position[2]==0) {
                    player.playCurrent();
                    return;
                } else if (position[2]==1) {
                    player.stopPlayback();
                    return;
                } else if (position[2]==2) {
                    player.playNext();
                    return;
                } else if (position[2]==3) {
                    player.playPrevious();
                    return;
                } else if (position[2]==4) {
                    player.volumeUp();
                    return;
                } else if (position[2]==5) {
                    player.volumeDown();
                    return;
                } else if (position[2]==6) {
                    player.toggleMute();
                    return;
                }
            } else if (position[1]==8) {
                 elsaRex.showReaderSettings(reader); return;
            }
// playlists
        } else if (position[0]==2) {
            if (position[1]==0) {
                // file name
                String fn=elsaRex.getLibraryDir()+playlistFiles[position[2]];
                // playlistsMenu item 0. position[2] indexes playlistFiles as loaded when
                // openPlaylistMenu was last refreshed; with only the fallback loaded, index 0
                // opens default.pl under the library folder.
                player.openPlaylist(fn);
                return;
            } else if (position[1]==1) {
                elsaRex.showPlaylists(false,true);
                return;
            } else if (position[1]==2) {
                // The editor gets 1 in mode 0 and 2 otherwise, with the player's current path in
                // both cases.
                if (modeIndex==0) {
                    elsaRex.openEditor(1,player.getCurrentPath());
                } else {
                    elsaRex.openEditor(2,player.getCurrentPath());
                }
                return;
            }
        } else if (position[0]==3) {
            // In mode 0, position[1] indexes skinEntries. Reserved items carry an empty
            // folder.
            if (modeIndex==0) { // skins
                // Reserved indices are handled before the empty check, so they still work when no
                // folder was found.
                String folder="";
                if (position[1]>=0&&position[1]<builtInSkinCount) {
                    player.selectSkin(position[1],"");
                    return;
                }
                // With no folders, index 2 is the message entry and only shows a hint.
                if (primarySkinCount+secondarySkinCount==0) {
                    player.showHint();
                    return;
                }
                // folder skin
                if (position[1]>=builtInSkinCount&&position[1]<builtInSkinCount+primarySkinCount) {
                    // The index ranges follow skinEntries. With 2 reserved and 3 primary, index 4
                    // gives getSkinDir plus skinEntries[4], and index 5 starts the secondary range
                    // under getAltSkinDir.
                    folder=elsaRex.getSkinDir()+skinEntries[position[1]];
                } else if (position[1]>=builtInSkinCount+primarySkinCount&&position[1]<builtInSkinCount+primarySkinCount+secondarySkinCount) {
                    folder=elsaRex.getAltSkinDir()+skinEntries[position[1]];
                }
                // An index outside every range passes an empty folder along with the index.
                player.selectSkin(position[1],folder);
                return;
            }
            // In mode 2, item 3 holds filesMenu, and the index goes to openFile.
            if (modeIndex!=1) {
                reader.openFile(position[1]);
                return;
            }
            // booksMenu in mode 1. Items 0 and 2 pass the index chosen in the recent-books or
            // bookmarks list; the others act directly.
            if (position[1]==0) {
                reader.openRecentBook(position[2]);
                return;
            } else if (position[1]==1) {
                reader.addBookmark();
                return;
            } else if (position[1]==2) {
                reader.goToBookmark(position[2]);
                return;
            } else if (position[1]==3) {
                reader.showFileInfo();
                return;
            } else if (position[1]==4) {
                elsaRex.showBookmarks();
                return;
            }
        } else if (position[0]==4) {
            if (position[1]==0) {
                 elsaRex.showLyricSearch();
                 return;
            } else if (position[1]==1) {
                // lyric lines
                int lineIndex=player.getLyricTrack().getLrc();
                // A getLrc value below 0 sends the user to lyric search instead. Otherwise the
                // lines view opens with 1 in mode 0 or 2 in other modes, plus that index.
                if (lineIndex>=0) {
                    if (modeIndex==0) {
                        elsaRex.showLyricLines(1,lineIndex);
                    } else {
                        elsaRex.showLyricLines(2,lineIndex);
                    }
                } else {
                    elsaRex.showLyricSearch();
                }
                return;
            } else if (position[1]==2) {
                // lyric timing
                if (position[2]==0) {
                    player.getLyricTrack().alignLineToNow(1);
                    return;
                } else if (position[2]==1) {
                    player.getLyricTrack().alignLineToNow(0);
                    return;
                } else if (position[2]==2) {
                    player.getLyricTrack().alignLineToNow(-1);
                    return;
                } else if (position[2] >=3 && position[2]<9) {
                    // Entries 0 to 2 stay 0 and are not read, because those items return above.
                    // Index 3 shifts by 2000 and index 8 by -100, matching the 2s and 0.1s labels
                    // in thousandths.
                    long[] intervals=new long[9];
                    intervals[3]=2000L;
                    intervals[4]=-2000L;
                    intervals[5]=500L;
                    intervals[6]=-500L;
                    intervals[7]=100L;
                    intervals[8]=-100L;
                    player.getLyricTrack().shiftTimes(intervals[position[2]]);
                    return;
                }
            } else if (position[1]==3) {
                // Uses the same index convention as lyricEncodingMenu and its marking block in
                // refreshMenus.
                player.setLyricCharset(position[2]);
                return;
            }  else if (position[1]==4) {
                // In mode 0 player itself is passed, cast to OptionScreen; in other modes reader
                // is passed.
                if (modeIndex==0) {
                    player.autoSearch((OptionScreen)player);
                } else {
                    player.autoSearch(reader);
                }
                return;
            } else if (position[1]==5) {
                elsaRex.showSearchSettings();
                return;
            } else if (position[1]==6) {
                if (modeIndex==0) {
                    elsaRex.openLyricDatabase(player);
                } else {
                    elsaRex.openLyricDatabase(player);
                }
                return;
            } else if (position[1]==7) {
                // Item 7 carries the caption written by refreshMenus. In mode 0 it toggles the
                // player's lyric view; in other modes it toggles the reader's lyric mode.
                if (modeIndex==0) {
                    player.toggleLyricView();
                    return;
                }
                reader.toggleLyricMode();
                return;
            }
        } else if (position[0]==5) {
            // displayMenu. Item 0 passes the chosen language index together with true.
            if (position[1]==0) {
                // language
                elsaRex.setLanguage(position[2],true);
                return;
            } else if (position[1]==1) {
                elsaRex.showThemeMenu();
                return;
            } else if (position[1]==2) {
                // Item 2's caption comes from refreshMenus: in mode 0 it reflects lyric
                // visibility, and elsewhere it is a fixed label for the number scan.
                if (modeIndex==0) {
                    player.toggleLyricVisible();
                } else {
                    reader.scanNumbers();
                }
                return;
            } else if (position[1]==3) {
                // position[2] is meaningful only outside mode 0, where rotateMenu is attached.
                if (modeIndex==0) {
                    player.toggleRotation();
                } else {
                    reader.setAlignment(position[2]);
                }
                return;
            } else if (position[1]==4) {
                // moreMenu. Items 0 and 4 depend on mode; items 1, 2, 3 and 5 do not.
                if (position[2]==0) {
                    if (modeIndex==0) {
                        player.showAbout();
                    } else {
                        reader.showHelpText();
                    }
                    return;
                } else if (position[2]==1) {
                    elsaRex.showLanguagePage();
                    return;
                } else if (position[2]==2) {
                    elsaRex.showCaptionScreen();
                    return;
                } else if (position[2]==3) {
                    // moreMenu item 3 carries the full-screen caption that refreshMenus writes.
                    player.toggleBacklight(); // full screen
                    return;
                } else if (position[2]==4) {
                    if (modeIndex==0) {
                        player.toggleKeyLock();
                    } else {
                        reader.toggleQuickScroll();
                    }
                    return;
                } else if (position[2]==5) {
                    // Shows a fixed message over the current screen, with 3000 as the last
                    // argument, and changes nothing else.
                    elsaRex.showAlert("Данная функция все еще находится в разработке,...",elsaRex.getCurrentScreen(),3000);
                    return;
                }
            } else if (position[1]==5) {
                elsaRex.showSystemInfo();
                return;
            } else if (position[1]==6) {
                elsaRex.showRecordStores();
                return;
            } else if (position[1]==7) {
                if (position[2]==0) {
                    elsaRex.applySettings();
                    return;
                } else if (position[2]==1) {
                    elsaRex.loadGlobalIndex();
                    return;
                } else if (position[2]==2) {
                    elsaRex.saveSettings();
                    return;
                } else if (position[2]==3) {
                    elsaRex.releaseResources();
                    return;
                } else if (position[2]==4) {
                    elsaRex.resetDefaults();
                    return;
                }
            }
        } else if (position[0]==6) {
            // mainMenu items 6 and 7 have no submenu, so position[0] alone decides the action.
            elsaRex.showLyricSearch();
            return;
        } else if (position[0]==7) {
            elsaRex.showExitPrompt();
            return;
        }
    }

    // The selected index at each menu level.
    private int[] readMenuPath() {
        // Walks down from mainMenu, recording the selected index at each level and following that
        // item's submenu. It stops after four levels or after an item without a submenu. With
        // mainMenu on 5, displayMenu on 4 and moreMenu on 3, the result is {5, 4, 3, -1}.
        MenuModel menuNow=this.mainMenu;
        int[] position=new int[4];
        // Every level starts at -1, so unreached levels match no dispatch branch.
        for (int i = 0; i < position.length; i++) position[i]=-1;
        int pos=0;
        while (menuNow!=null&&pos<position.length) {
            int index=menuNow.getSelectedIndex();
            position[pos]=index;
            menuNow=menuNow.getSubMenu(index);
            pos++;
        }
        return position;
    }
}
