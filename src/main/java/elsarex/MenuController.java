package elsarex;

// 选单控制器
public final class MenuController {
    private MenuModel mainMenu; // 数据模型
    private MenuModel playbackMenu;
    private MenuModel settingsMenu;
    private MenuModel listMenu;
    private MenuModel playlistFileMenu;
    private MenuModel timeOffsetMenu;
    private MenuModel encodingMenu;
    private MenuModel directoryMenu;
    private MenuModel browseMenu;
    private MenuModel browseFolderMenu;
    private MenuModel playlistEntriesMenu;
    private MenuModel historyMenu;
    private MenuModel fontSizeMenu;
    private MenuModel statusMenu;
    private MenuModel displayMenu;
    private MenuModel speedMenu;
    private MenuModel volumeMenu;
    private MenuModel balanceMenu;
    private MenuModel playbackOptionsMenu;
    private MenuModel repeatMenu;
    private MenuModel trackNumberMenu;
    private MenuModel channelMenu;
    private MenuModel equalizerMenu;
    private MenuModel advancedMenu;
    private MenuModel colorMenu;
    private MenuModel secondaryEncodingMenu;
    private MenuModel extendedMenu;
    private MenuModel speedPresetMenu;
    private MenuModel offsetPresetMenu;
    private MenuModel delayPresetMenu;
    private MenuModel repeatCountMenu;
    private MenuModel fontMenu;
    private MenuModel timeMenu;
    private MenuModel timeMenuAlt;
    private MenuModel volumeBalanceMenu;
    private MenuModel gainMenu;
    private MenuModel gainMenuAlt;
    private MenuModel displayExtraMenu;
    private MenuModel mixMenu;
    private MenuModel sectionMenu;
    private String[] sectionTitles=null;
    private String[] playlistFiles=null;
    private String[] historyEntries=null;
    private String[] pathEntries=null;
    private String[] queueEntries=null;
    private String[] directoryEntries=null;
    private int reservedCount;
    private int parentDirCount;
    private int siblingDirCount;
    private int modeIndex; //0=播放模式, 1=阅读模式, 2=歌词模式
    private ElsaRex elsaRex; // 主程序
    private LyricCanvas player; // 播放器界面
    private ReaderCanvas playerView; // 阅读器界面
    public static String keyPrefix;
    public static String captionOne="Abc";
    public static String captionTwo="Bcd";
    public static String captionThree="Cde";
    public static String captionFour="Def";
    public static String captionFive="Efg";

    /**
     * Each output character is codes[i] minus (i + 1), so a code must carry that per-index offset.
     * The result is as long as codes.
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
    /**
     * Same per-index offset as unscrambleFirst. The result holds as many characters as codes has
     * entries.
     */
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
     * Only the first half of codes becomes characters, because buf is codes.length / 2 long. With
     * ten codes, the result has five characters.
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
    /**
     * Same per-index offset, applied to every code.
     */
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
    // 构造方法
    public MenuController(ElsaRex elsaRex) {
        this.elsaRex=elsaRex; // 设定对主程序的引用
        // initMenus must run first. Every setSingleSelectMode call below dereferences a menu that
        // initMenus creates, and before it these fields are null.
        initMenus(); // 建立各级选单
        MenuController menu2=this;
        // These menus each show one current value. refreshMenus marks that value by item index
        // through toggleChecked.
        menu2.encodingMenu.setSingleSelectMode(1);
        menu2.speedMenu.setSingleSelectMode(1);
        menu2.secondaryEncodingMenu.setSingleSelectMode(1);
        menu2.mixMenu.setSingleSelectMode(1);
        menu2.speedPresetMenu.setSingleSelectMode(1);
        menu2.offsetPresetMenu.setSingleSelectMode(1);
        menu2.delayPresetMenu.setSingleSelectMode(1);
        menu2.fontMenu.setSingleSelectMode(1);
        menu2.timeMenu.setSingleSelectMode(1);
        menu2.timeMenuAlt.setSingleSelectMode(1);
        menu2.trackNumberMenu.setSingleSelectMode(1);
        menu2.channelMenu.setSingleSelectMode(1);
        menu2.gainMenu.setSingleSelectMode(1);
        menu2.gainMenuAlt.setSingleSelectMode(1);
        char[] fPart=unscrambleFirst();
        char[] sPart=unscrambleSecond();
        // keyPrefix is the first part followed by the second, in that order. These fields are
        // static, so each new controller overwrites them, and the initial captions only last until
        // the first construction.
        keyPrefix=new StringBuffer().append(fPart).append(sPart).toString();
        captionOne=String.valueOf(unscrambleThird());
        captionTwo=String.valueOf(unscrambleFourth());
        captionThree=String.valueOf(unscrambleFifth());
        captionFour=String.valueOf(unscrambleSixth());
        captionFive=String.valueOf(unscrambleSeventh());
    }
    /**
     * A null argument leaves the previous target in place. Each target is cast to MenuCanvas, so a
     * target that is not one throws ClassCastException. Both targets get the same mainMenu.
     */
    public final void setTargets(LyricCanvas player,ReaderCanvas view) {
        // 移交参考的播放器界面
        if (player!=null) {
            this.player=player;
            ((MenuCanvas)this.player).setMenu(4,mainMenu);
        }
        if (view!=null) {
            // 移交参考的阅读器界面
            playerView=view;
            ((MenuCanvas)playerView).setMenu(4,mainMenu);
        }
    }

    /**
     * type 0, 1 or 2 selects the mode. Any other value keeps the current modeIndex.
     */
    public final void setMode(int type) {
        switch (type) {
            case 0: {
                // 播放模式
                modeIndex=0;
            }
            break;
            case 1: {
                // 阅读模式
                modeIndex=1;
            }
            break;
            case 2: {
                // 歌词模式
                modeIndex=2;
            }
            break;
        }
        // This rebuilds top-level items 0, 1 and 3 for the mode. It runs even when type was not
        // recognised.
        refreshMenus(0);
    }

    /**
     * The first constructor argument matches the depth: 0 for mainMenu, 1 for its children, 2 and
     * 3 below. readMenuPath and refreshMenus only follow four levels, so nothing may sit deeper
     * than level 3.
     */
    private void initMenus() {
        // 新建各级选单
        mainMenu=new MenuModel(0,
                new String[]{LangLoader.langString50,LangLoader.langString1,LangLoader.langString2,LangLoader.langString3,
                        LangLoader.langString4,LangLoader.langString5,LangLoader.langString6,LangLoader.langString7
                });
        playbackMenu=new MenuModel(1,
                new String[]{LangLoader.langString51,LangLoader.langString56,LangLoader.langString63,LangLoader.langString67,LangLoader.langString85,LangLoader.langString86,
                        LangLoader.langString635});
        mainMenu.setSubMenu(0,playbackMenu);
        settingsMenu=new MenuModel(1,
                new String[]{LangLoader.langString89,LangLoader.langString555,LangLoader.langString93,LangLoader.langString97,LangLoader.langString554,LangLoader.langString113,
                        LangLoader.langString120,LangLoader.langString121,LangLoader.langString635
                });
        // In mode 0, item 1 has no submenu and acts directly. refreshMenus attaches settingsMenu
        // here in mode 1.
        mainMenu.setSubMenu(1,null);
        listMenu=new MenuModel(1,
                new String[]{LangLoader.langString122,LangLoader.langString123,LangLoader.langString556});
        mainMenu.setSubMenu(2,listMenu);
        // Empty item lists are filled by refreshMenus when the menu is reached.
        playlistFileMenu=new MenuModel(2,new String[]{});
        listMenu.setSubMenu(0,playlistFileMenu);
        directoryMenu=new MenuModel(1,new String[]{});
        mainMenu.setSubMenu(3,directoryMenu);
        browseMenu=new MenuModel(1,
                new String[]{LangLoader.langString272,LangLoader.langString273,LangLoader.langString274,LangLoader.langString186,LangLoader.langString187});
        browseFolderMenu=new MenuModel(1,new String[]{});
        playlistEntriesMenu=new MenuModel(2,new String[]{});
        browseMenu.setSubMenu(0,playlistEntriesMenu);
        historyMenu=new MenuModel(2,new String[]{});
        browseMenu.setSubMenu(2,historyMenu);
        // The trailing "" at index 7 is a placeholder. refreshMenus replaces it with a status
        // caption.
        statusMenu=new MenuModel(1,
                new String[]{LangLoader.langString329,LangLoader.langString557,LangLoader.langString558,LangLoader.langString559,LangLoader.langString560,LangLoader.langString561,
                    LangLoader.langString180,""});
        mainMenu.setSubMenu(4,statusMenu);
        // Items 3 to 8 pair with the ±2000, ±500 and ±100 intervals in onMenuItemSelected, in the
        // same order as the 2s, 0.5s and 0.1s labels.
        timeOffsetMenu=new MenuModel(2,
                new String[]{LangLoader.langString562,LangLoader.langString563,LangLoader.langString564,LangLoader.langString565+" 2s",LangLoader.langString566+" 2s",LangLoader.langString565+" 0.5s",LangLoader.langString566+" 0.5s",LangLoader.langString565+" 0.1s",LangLoader.langString566+" 0.1s"});
        statusMenu.setSubMenu(2,timeOffsetMenu);
        // Item order must match the values player.getLyricCharset returns and setLyricCharset accepts,
        // because the index is used as the value.
        encodingMenu=new MenuModel(2,new String[]{LangLoader.langString378,"ANSI(GB2312)","Unicode","UTF-8"});
        statusMenu.setSubMenu(3,encodingMenu);
        // Item 2 is "" until refreshMenus sets its caption. Item 3's submenu is swapped by mode.
        displayMenu=new MenuModel(1,
                new String[]{LangLoader.langString30,LangLoader.langString179,"",LangLoader.langString127,LangLoader.langString567,LangLoader.langString327,LangLoader.langString328,
                    LangLoader.langString568});
        mainMenu.setSubMenu(5,displayMenu);
        fontSizeMenu=new MenuModel(2,new String[]{});
        displayMenu.setSubMenu(0,fontSizeMenu);
        // Item 3 is "" until refreshMenus writes the full-screen caption.
        sectionMenu=new MenuModel(2,
                new String[]{LangLoader.langString124,LangLoader.langString569,LangLoader.langString188,"",LangLoader.langString128,LangLoader.langString570});
        displayMenu.setSubMenu(4,sectionMenu);
        displayExtraMenu=new MenuModel(2,
                new String[]{LangLoader.langString571,LangLoader.langString572,LangLoader.langString573,LangLoader.langString189,LangLoader.langString277});
        displayMenu.setSubMenu(7,displayExtraMenu);
        // mixMenu is attached only by refreshMenus, under displayMenu item 3 outside mode 0.
        mixMenu=new MenuModel(2,new String[]{LangLoader.langString342,LangLoader.langString343,LangLoader.langString344,LangLoader.langString345});
        // speedMenu is reused under settingsMenu item 6. Both paths mark it from
        // player.getPlayMode.
        speedMenu=new MenuModel(2,new String[]{LangLoader.langString52,LangLoader.langString53,LangLoader.langString54,LangLoader.langString55});
        playbackMenu.setSubMenu(0,speedMenu);
        volumeMenu=new MenuModel(2,new String[]{LangLoader.langString57,LangLoader.langString60,LangLoader.langString61,LangLoader.langString62});
        playbackMenu.setSubMenu(1,volumeMenu);
        balanceMenu=new MenuModel(2,new String[]{LangLoader.langString64,LangLoader.langString65,LangLoader.langString66});
        playbackMenu.setSubMenu(2,balanceMenu);
        playbackOptionsMenu=new MenuModel(2,new String[]{LangLoader.langString337,LangLoader.langString455,LangLoader.langString69,LangLoader.langString80,LangLoader.langString643,LangLoader.langString644,LangLoader.langString645});
        playbackMenu.setSubMenu(3,playbackOptionsMenu);
        {
            // 编号选项 1-8 加上一个附加项
            String[] items=new String[9];
            // Labels are one-based and indices zero-based. The item labelled with 3 has index 2,
            // and 2 is passed to setColorSet.
            for (int i = 0; i < 8; i++) {
                items[i]=new StringBuffer().append(LangLoader.langString454).append(i+1).toString();
            }
            // Index 8 is the extra item after the eight numbered ones.
            items[8]=LangLoader.langString456;
            trackNumberMenu=new MenuModel(3,items);
        }
        playbackOptionsMenu.setSubMenu(0,trackNumberMenu);
        timeMenu=new MenuModel(3,new String[]{LangLoader.langString101,LangLoader.langString102,LangLoader.langString99,LangLoader.langString100,LangLoader.langString103,LangLoader.langString104});
        playbackOptionsMenu.setSubMenu(2,timeMenu);
        speedPresetMenu=new MenuModel(3,
                new String[]{LangLoader.langString646+LangLoader.langString81,LangLoader.langString646+LangLoader.langString82,LangLoader.langString646+LangLoader.langString84,LangLoader.langString646+LangLoader.langString83,
                    LangLoader.langString647+LangLoader.langString82,LangLoader.langString647+LangLoader.langString84,LangLoader.langString647+LangLoader.langString83,
                    LangLoader.langString648+LangLoader.langString82,LangLoader.langString648+LangLoader.langString84,
                    LangLoader.langString648+LangLoader.langString83});
        playbackOptionsMenu.setSubMenu(3,speedPresetMenu);
        offsetPresetMenu=new MenuModel(3,new String[]{LangLoader.langString82,LangLoader.langString84,LangLoader.langString83});
        playbackOptionsMenu.setSubMenu(4,offsetPresetMenu);
        delayPresetMenu=new MenuModel(3,
                new String[]{LangLoader.langString649+LangLoader.langString82,LangLoader.langString649+LangLoader.langString84,LangLoader.langString649+LangLoader.langString83,
                    LangLoader.langString648+LangLoader.langString650,LangLoader.langString648+LangLoader.langString651,LangLoader.langString648+LangLoader.langString652,
                    LangLoader.langString648+LangLoader.langString650+"2",LangLoader.langString648+LangLoader.langString651+"2",LangLoader.langString648+LangLoader.langString652+"2",
                    LangLoader.langString648+LangLoader.langString650+"3",LangLoader.langString648+LangLoader.langString651+"3",LangLoader.langString648+LangLoader.langString652+"3"});
        playbackOptionsMenu.setSubMenu(5,delayPresetMenu);
        repeatCountMenu=new MenuModel(3,new String[]{LangLoader.langString653,LangLoader.langString634});
        playbackOptionsMenu.setSubMenu(6,repeatCountMenu);
        repeatMenu=new MenuModel(2,new String[]{LangLoader.langString553,LangLoader.langString87});
        playbackMenu.setSubMenu(5,repeatMenu);
        equalizerMenu=new MenuModel(2,
                new String[]{LangLoader.langString94,LangLoader.langString95,LangLoader.langString96,LangLoader.langString330,LangLoader.langString331,LangLoader.langString90});
        settingsMenu.setSubMenu(2,equalizerMenu);
        advancedMenu=new MenuModel(2,
                new String[]{LangLoader.langString337,LangLoader.langString455,LangLoader.langString98,LangLoader.langString336,LangLoader.langString654,LangLoader.langString655,LangLoader.langString632});
        settingsMenu.setSubMenu(3,advancedMenu);
        {
            // Eight numbered items with no extra. The selected index goes straight to
            // setThemeIndex.
            String[] items=new String[8];
            for (int i = 0; i < 8; i++) {
                items[i]=new StringBuffer().append(LangLoader.langString454).append(i+1).toString();
            }
            channelMenu=new MenuModel(3,items);
        }
        advancedMenu.setSubMenu(0,channelMenu);
        timeMenuAlt=new MenuModel(3,new String[]{LangLoader.langString101,LangLoader.langString102,LangLoader.langString99,LangLoader.langString100,LangLoader.langString103,LangLoader.langString104});
        advancedMenu.setSubMenu(2,timeMenuAlt);
        fontMenu=new MenuModel(3,new String[]{LangLoader.langString338,LangLoader.langString339,LangLoader.langString340,LangLoader.langString341});
        advancedMenu.setSubMenu(3,fontMenu);
        gainMenu=new MenuModel(3,
                new String[]{LangLoader.langString81,LangLoader.langString82,LangLoader.langString84,LangLoader.langString83,
                    LangLoader.langString648+LangLoader.langString82,LangLoader.langString648+LangLoader.langString84,
                    LangLoader.langString648+LangLoader.langString83});
        advancedMenu.setSubMenu(4,gainMenu);
        gainMenuAlt=new MenuModel(3,new String[]{LangLoader.langString82,LangLoader.langString84,LangLoader.langString83,LangLoader.langString656});
        advancedMenu.setSubMenu(5,gainMenuAlt);
        colorMenu=new MenuModel(3,new String[]{LangLoader.langString633,LangLoader.langString634});
        advancedMenu.setSubMenu(6,colorMenu);
        secondaryEncodingMenu=new MenuModel(2,new String[]{LangLoader.langString378,"ANSI(GB2312)","Unicode","UTF-8"});
        settingsMenu.setSubMenu(4,secondaryEncodingMenu);
        extendedMenu=new MenuModel(2,
                new String[]{LangLoader.langString114,LangLoader.langString115,LangLoader.langString116,LangLoader.langString117,LangLoader.langString118,LangLoader.langString119});
        settingsMenu.setSubMenu(5,extendedMenu);
        // This is the same speedMenu instance as playbackMenu item 0, not a copy.
        settingsMenu.setSubMenu(6,speedMenu);
        volumeBalanceMenu=new MenuModel(2,
                new String[]{LangLoader.langString57,LangLoader.langString60,LangLoader.langString61,LangLoader.langString62,LangLoader.langString64,LangLoader.langString65,LangLoader.langString66});
        settingsMenu.setSubMenu(7,volumeBalanceMenu);
    }

    /**
     * menuLevel says how many selected submenus to descend from mainMenu, at most 4. Only the menu
     * reached is refreshed. The blocks are separate ifs, so one menu can hit several blocks,
     * loading first and marking afterwards.
     */
    public final void refreshMenus(int menuLevel) {
        MenuController menu=this;
        // 读取目前所在的子选单
        MenuModel menuNow=menu.mainMenu;
        int pos=0;
        // This stops early when a selected item has no submenu. menuNow is then null and no block
        // below matches.
        while (menuNow!=null&&pos<4&&pos<menuLevel) {
            menuNow=menuNow.getSubMenu(menuNow.getSelectedIndex());
            pos++;
        }
        // Only items 0, 1 and 3 change with mode. Item 2 always leads to listMenu.
        if (menuNow==menu.mainMenu) {
            MenuController menu2=this;
            if (menu2.modeIndex==0) {
                // 播放模式下的选单
                menu2.mainMenu.setItem(0,LangLoader.langString50);
                menu2.mainMenu.setSubMenu(0,playbackMenu);
                menu2.mainMenu.setItem(1,LangLoader.langString1);
                menu2.mainMenu.setSubMenu(1,null);
                menu2.mainMenu.setItem(3,LangLoader.langString3);
                menu2.mainMenu.setSubMenu(3,directoryMenu);
            } else if (menu2.modeIndex==1) {
                // 阅读模式下的选单
                menu2.mainMenu.setItem(0,LangLoader.langString0);
                menu2.mainMenu.setSubMenu(0,null);
                menu2.mainMenu.setItem(1,LangLoader.langString88);
                menu2.mainMenu.setSubMenu(1,settingsMenu);
                menu2.mainMenu.setItem(3,LangLoader.langString185);
                menu2.mainMenu.setSubMenu(3,browseMenu);
            } else if (menu2.modeIndex==2) {
                // 歌词模式下的选单
                menu2.mainMenu.setItem(0,LangLoader.langString0);
                menu2.mainMenu.setSubMenu(0,null);
                menu2.mainMenu.setItem(1,LangLoader.langString1);
                menu2.mainMenu.setSubMenu(1,null);
                menu2.mainMenu.setItem(3,LangLoader.langString214);
                menu2.mainMenu.setSubMenu(3,browseFolderMenu);
            }
        }
        // This loading must stay ahead of the marking block further down, which indexes
        // playlistFiles as filled here.
        if (menuNow==playlistFileMenu) {
            // ★索引文件选单内容
            MenuController menu2=this;
            loadPlaylistFiles();
            menu2.playlistFileMenu.setItems(menu2.playlistFiles);
        }
        // It also fills directoryEntries and the three counts that the marking block below relies
        // on.
        if (menuNow==directoryMenu) {
            // ★目录选单内容
            MenuController menu2=this;
            loadDirectoryEntries();
            menu2.directoryMenu.setItems(menu2.directoryEntries);
        }
        // Reader lists are re-read from playerView on every refresh. playerView must already be
        // set.
        if (menuNow==playlistEntriesMenu) {
            MenuController menu2=this;
            menu2.queueEntries=menu2.playerView.getRecentBooks();
            menu2.playlistEntriesMenu.setItems(menu2.queueEntries);
        }
        if (menuNow==historyMenu) {
            MenuController menu2=this;
            menu2.historyEntries=menu2.playerView.getBookmarkTitles();
            menu2.historyMenu.setItems(menu2.historyEntries);
        }
        if (menuNow==browseFolderMenu) {
            MenuController menu2=this;
            menu2.pathEntries=menu2.playerView.getFileNames();
            menu2.browseFolderMenu.setItems(menu2.pathEntries);
        }
        if (menuNow==fontSizeMenu) {
            // ★语言列表
            MenuController menu2=this;
            // The language list comes from LangLoader. The current language is marked below.
            menu2.sectionTitles=LangLoader.languageNames;
            menu2.fontSizeMenu.setItems(menu2.sectionTitles);
        }
        if (menuNow==statusMenu) {
            String caption;
            MenuController menu2=this;
            // ★状态信息
            if (menu2.modeIndex==0) {
                int type;
                type=menu2.player.getPlayState();
                // State code 0 and 1 have their own captions. Every other code shares the third.
                if (type==0) {
                    caption=LangLoader.langString131;
                } else if (type==1) {
                    caption=LangLoader.langString132;
                } else {
                    caption=LangLoader.langString133;
                }
            } else {
                if (menu2.playerView.isLyricMode()) {
                    caption=LangLoader.langString275;
                } else {
                    caption=LangLoader.langString276;
                }
            }
            menu2.statusMenu.setItem(7,caption);
        }
        if (menuNow==sectionMenu) {
            String caption;
            boolean flag=false;
            MenuController menu2=this;
            // ★全屏切换
            if (player!=null&&menu2.player.isBacklightOn()) {
                flag=true;
            }
            if (flag) {
                caption=LangLoader.langString126;
            } else {
                caption=LangLoader.langString125;
            }
            menu2.sectionMenu.setItem(3,caption);
        }
        if (menuNow==displayMenu) {
            // ★显示菜单
            MenuController menu2=this;
            // In mode 0, item 3 has no submenu and toggles the overlay directly. In other modes it
            // opens mixMenu.
            if (menu2.modeIndex==0) {
                String caption;
                if (menu2.player.isLyricVisible()) {
                    caption=LangLoader.langString207;
                } else {
                    caption=LangLoader.langString206;
                }
                menu2.displayMenu.setItem(2,caption);
                menu2.displayMenu.setSubMenu(3,null);
            } else {
                menu2.displayMenu.setItem(2,LangLoader.langString347);
                menu2.displayMenu.setSubMenu(3,menu2.mixMenu);
            }
        }
        // Layout: reserved items at indices 0 to reservedCount-1, then primary folders, then
        // secondary folders. With 2 reserved, 3 primary and 4 secondary, primary folders take 2–4
        // and secondary 5–8.
        if (menuNow==directoryMenu) {
            // 标记目前模式
            MenuController menu2=this;
            menu2.directoryMenu.setSingleSelectMode(1);
            int mode=menu2.player.getSkinIndex();
            String current=menu2.player.getSkinDir();
            // A mode inside the reserved range marks that reserved item, and folder names are not
            // compared.
            if (mode>=0&&mode<menu2.reservedCount) {
                // 当前模式被标记
                menu2.directoryMenu.toggleChecked(mode);
            } else if (menu2.directoryEntries!=null&&current!=null) {
                // A trailing slash is dropped before the last segment is taken. "a/b/c/" becomes
                // "c", which is compared with the stored names.
                if (current.endsWith("/")) {
                    current=current.substring(0,current.length()-1);
                }
                int separator=current.lastIndexOf('/');
                if (separator!=-1) {
                    current=current.substring(separator+1,current.length());
                }
                // Each group marks at most its first match. A name found in both groups is marked
                // in both.
                for (int i = 0; i <menu2.parentDirCount; i++) {
                    if (current.equals(menu2.directoryEntries[i+menu2.reservedCount])) {
                        menu2.directoryMenu.toggleChecked(i+menu2.reservedCount);
                        break;
                    }
                }
                for (int i = 0; i < menu2.siblingDirCount; i++) {
                    if (current.equals(menu2.directoryEntries[i + menu2.parentDirCount + menu2.reservedCount])) {
                        menu2.directoryMenu.toggleChecked(i + menu2.parentDirCount + menu2.reservedCount);
                        break;
                    }
                }
            }
        }
        // This relies on loadPlaylistFiles having run earlier in the same call. Only the file name
        // after the last '/' is compared.
        if (menuNow==playlistFileMenu) {
            // ★标记正在使用的播放列表文件
            MenuController menu2=this;
            menu2.playlistFileMenu.setSingleSelectMode(1);
            String current=menu2.player.getCurrentPath();
            if (menu2.playlistFiles!=null&&current!=null) {
                int separator=current.lastIndexOf('/');
                if (separator!=-1) {
                    current=current.substring(separator+1);
                }
                for (int i = 0; i < menu2.playlistFiles.length; i++) {
                    if (current.equals(menu2.playlistFiles[i])) {
                        menu2.playlistFileMenu.toggleChecked(i);
                        break;
                    }
                }
            }
        }
        if (menuNow==fontSizeMenu) {
            // ★标记目前语言
            MenuController menu2=this;
            menu2.fontSizeMenu.setSingleSelectMode(1);
            menu2.fontSizeMenu.toggleChecked(menu2.elsaRex.getLanguageIndex());
        }

        // In the marking blocks from here on, a getter value is used directly as the item index.
        // It must stay below that menu's item count, and the matching setter in onMenuItemSelected
        // receives the same index.
        if (menuNow==encodingMenu) {
            // ★编码
            MenuController menu2=this;
            menu2.encodingMenu.toggleChecked(menu2.player.getLyricCharset());
        }

        if (menuNow==speedMenu) {
            // ★标记当前播放模式
            MenuController menu2=this;
            menu2.speedMenu.toggleChecked(menu2.player.getPlayMode());
        }
        if (menuNow==secondaryEncodingMenu) {
            MenuController menu2=this;
            menu2.secondaryEncodingMenu.toggleChecked(menu2.playerView.getEncodingOverride());
        }
        if (menuNow==mixMenu) {
            MenuController menu2=this;
            menu2.mixMenu.toggleChecked(menu2.playerView.getAlignment());
        }
        if (menuNow==speedPresetMenu) {
            MenuController menu2=this;
            menu2.speedPresetMenu.toggleChecked(menu2.player.getLyricEffect());
        }
        if (menuNow==offsetPresetMenu) {
            MenuController menu2=this;
            menu2.offsetPresetMenu.toggleChecked(menu2.player.getBoxAlign());
        }
        if (menuNow==delayPresetMenu) {
            MenuController menu2=this;
            menu2.delayPresetMenu.toggleChecked(menu2.player.getLyricStyle());
        }
        if (menuNow==fontMenu) {
            MenuController menu2=this;
            menu2.fontMenu.toggleChecked(menu2.playerView.getLineStyle());
        }
        if (menuNow==timeMenu) {
            MenuController menu2=this;
            menu2.timeMenu.toggleChecked(menu2.player.getFontSizeIndex());
        }
        if (menuNow==timeMenuAlt) {
            MenuController menu2=this;
            menu2.timeMenuAlt.toggleChecked(menu2.playerView.getFontIndex());
        }
        if (menuNow==trackNumberMenu) {
            MenuController menu2=this;
            menu2.trackNumberMenu.toggleChecked(menu2.player.getColorSet());
        }
        if (menuNow==channelMenu) {
            MenuController menu2=this;
            menu2.channelMenu.toggleChecked(menu2.playerView.getThemeIndex());
        }
        if (menuNow==gainMenu) {
            MenuController menu2=this;
            menu2.gainMenu.toggleChecked(menu2.playerView.getLyricAlign());
        }
        if (menuNow==gainMenuAlt) {
            MenuController menu2=this;
            menu2.gainMenuAlt.toggleChecked(menu2.playerView.getTextAlign());
        }
    }

    /**
     * This is built only once. Within this class directoryEntries is never reset to null, so later
     * folder changes do not show up.
     */
    private void loadDirectoryEntries() {
        if (directoryEntries==null) {
            // 目录定位
            String[] dirs=null;
            String[] nearbyDirs=null;
            // Indices 0 and 1 are always the two fixed entries set at the end.
            reservedCount=2;
            // If a listing or filter throws, the lists not yet assigned stay null and count as
            // zero folders.
            try {
                dirs=FileAccess.listFiles(elsaRex.getPrimaryDir());
                nearbyDirs=FileAccess.listFiles(elsaRex.getSecondaryDir());
                dirs=FileAccess.filterBySuffix(dirs,"/"); // 仅显示文件夹
                nearbyDirs=FileAccess.filterBySuffix(nearbyDirs,"/");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (dirs != null && dirs.length > 0) {
                parentDirCount = dirs.length;
            } else {
                parentDirCount = 0;
            }
            if (nearbyDirs != null && nearbyDirs.length > 0) {
                siblingDirCount = nearbyDirs.length;
            } else {
                siblingDirCount = 0;
            }
            if (parentDirCount+siblingDirCount!=0) {
                // 有文件夹
                directoryEntries=new String[reservedCount+parentDirCount+siblingDirCount];
                for (int i = 0; i < parentDirCount; i++) {
                    // Entries are expected to end with "/". The last character is cut off, so
                    // "music/" is stored as "music".
                    directoryEntries[i+reservedCount]=dirs[i].substring(0,dirs[i].length()-1);
                }
                for (int i = 0; i < siblingDirCount; i++) {
                    directoryEntries[i+reservedCount+parentDirCount]=nearbyDirs[i].substring(0,nearbyDirs[i].length()-1);
                }
            } else {
                // 无文件夹
                directoryEntries=new String[reservedCount+1];
                directoryEntries[2]=LangLoader.langString422;
            }
            directoryEntries[0]=LangLoader.langString129;
            directoryEntries[1]=LangLoader.langString130;
        }
    }

    /**
     * A non-null playlistIndex wins and is re-read every time. Otherwise the list is cached after
     * the first attempt.
     */
    private void loadPlaylistFiles() {
        // ★装载播放列表文件选单
        if (elsaRex.playlistIndex!=null) {
            playlistFiles=elsaRex.playlistIndex.getPlaylistNames();
        } else if (playlistFiles==null) {
            String[] files=null;
            try {
                if (elsaRex.isUsingRecordStore()) {
                    elsaRex.getLibraryDir();
                    files=RecordStoreUtil.listPlaylists();
                } else {
                    files=FileAccess.listFilesFiltered(elsaRex.getLibraryDir(), "*", true);
                }
                playlistFiles=FileAccess.filterBySuffix(files,".pl");
            } catch (Exception ex) {
                playlistFiles=null;
                ex.printStackTrace();
            }
        }
        // If nothing was found, or the listing threw, a single "default.pl" entry keeps the menu
        // non-empty.
        if (playlistFiles==null) {
            // 没有找到播放列表文件
            playlistFiles=new String[1];
            playlistFiles[0]="default.pl";
        }
    }

    // 执行选单
    public final void onMenuItemSelected(MenuModel menu,int index) {
        // The action is taken from the current selections via readMenuPath, not from menu or
        // index. index is only logged here.
        if (menu==null) {
            System.out.println("menu = null, "+index);
            return;
        }
        // The entries are selected indices from the top level down. Levels not reached are -1.
        int[] position=readMenuPath();
        if (position[0]==0) {
            // In modes other than 0, top item 0 has no submenu, so choosing it switches to the
            // player screen.
            if (modeIndex!=0) {
                // 非本模式
                elsaRex.showPlayerScreen();
                return;
            }
            // position[2] is the selected speedMenu index, passed as the play mode.
            if (position[1]==0) {
                // 播放模式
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
                // In this group, position[3] is the level-3 index, used directly as the setting
                // value.
                if (position[2]==0) {
                    player.setColorSet(position[3]);
                    return;
                } else if (position[2]==1) {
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
                    // 皮肤
                    if (position[3]==0) {
                        // 使用默认皮肤
                        player.loadBackground("");
                        return;
                    } else if (position[3]==1) {
                        player.showBackgroundPicker();
                        return;
                    }
                }
            } else if (position[1]==4) {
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
                elsaRex.showPlayerDetails(player);
                return;
            }
        } else if (position[0]==1) {
            // In modes other than 1, item 1 has no submenu and switches to the reader screen.
            if (modeIndex!=1) {// 非本模式
                if (modeIndex==2) {
                    // lyric mode is the reader's: its Reader item brings back the text
                    playerView.toggleLyricMode();
                }
                elsaRex.showReaderScreen(0);
                return;
            }
            if (position[1]==0) {
                playerView.showBookBrowser();
                return;
            } else if (position[1]==1) {
                playerView.closeFile();
                return;
            } else if (position[1]==2) {
                // Items 1 to 4 pass -1 to -4 to goToLine.
                if (position[2]==0) {
                    playerView.openGoToLine();
                    return;
                } else if (position[2]==1) { playerView.goToLine(-1); return; }
                else if (position[2]==2) { playerView.goToLine(-2); return; }
                else if (position[2]==3) { playerView.goToLine(-3); return; }
                else if (position[2]==4) { playerView.goToLine(-4); return; }
                else if (position[2]==5) { playerView.openSearch(); return; }
            }
            else if (position[1]==3) {
                if (position[2]==0) {
                    playerView.setThemeIndex(position[3]);
                    return;
                } else if (position[2]==1) {
                    elsaRex.showChooser(1,playerView.getThemeIndex());
                    return;
                } else if (position[2]==2) {
                    playerView.setFontIndex(position[3]);
                    return;
                } else if (position[2]==3) {
                    playerView.setLineStyle(position[3]);
                    return;
                } else if (position[2]==4) { playerView.setLyricAlign(position[3]); return; } // 歌词模式的文字对齐
                else if (position[2]==5) { playerView.setTextAlign(position[3]); return; } // 阅读模式的文字对齐
                else if (position[2]==6) {
                    if (position[3]==0) {
                        // 默认
                        playerView.loadBackgroundImage("");
                        return;
                    } else if (position[3]==1) {
                        // 载入
                        playerView.showImageBrowser();
                        return;
                    }
                }
            } else if (position[1]==4) {
                playerView.setEncodingOverride(position[2]);
                return;
            } else if (position[1]==5) {
                if (position[2]==0) {
                    playerView.scrollDownPage();
                    return;
                } else if (position[2]==1) {
                    playerView.scrollUpPage();
                    return;
                } else if (position[2]==2) {
                    playerView.scrollDownLine();
                    return;
                } else if (position[2]==3) {
                    playerView.scrollUpLine();
                    return;
                } else if (position[2]==4) {
                    playerView.advanceByte();
                    return;
                } else if (position[2]==5) {
                    playerView.toggleAutoScroll();
                    return;
                }
            } else if (position[1]==6) {
                // Reader mode also drives the player here and in item 7, so player must be set
                // too.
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
                 elsaRex.showReaderDetails(playerView); return;
            }
// 播放列表
        } else if (position[0]==2) {
            // position[2] indexes playlistFiles as loaded when this submenu was refreshed. The
            // library directory and file name are joined with no separator added.
            if (position[1]==0) {
                // 获得文件名
                String fn=new StringBuffer().append(elsaRex.getLibraryDir()).append(playlistFiles[position[2]]).toString();
                player.openPlaylist(fn);
                return;
            } else if (position[1]==1) {
                elsaRex.showMainScreen(false,true);
                return;
            } else if (position[1]==2) {
                if (modeIndex==0) {
                    elsaRex.openEditor(1,player.getCurrentPath());
                } else {
                    elsaRex.openEditor(2,player.getCurrentPath());
                }
                return;
            }
        } else if (position[0]==3) {
            // In mode 0, position[1] indexes directoryEntries. Reserved items carry an empty
            // folder.
            if (modeIndex==0) {// 进入目录
                String folder="";
                if (position[1]>=0&&position[1]<reservedCount) {
                    player.selectSkin(position[1],"");
                    return;
                }
                // The only non-reserved item in this case is the placeholder.
                if (parentDirCount+siblingDirCount==0) {
                    ((OptionScreen)player).showHint();
                    return;
                }
                // 进入文件夹
                if (position[1]>=reservedCount&&position[1]<reservedCount+parentDirCount) {
                    // Indices outside both folder ranges leave folder as "".
                    folder=new StringBuffer().append(elsaRex.getPrimaryDir()).append(directoryEntries[position[1]]).toString();
                } else if (position[1]>=reservedCount+parentDirCount&&position[1]<reservedCount+parentDirCount+siblingDirCount) {
                    folder=new StringBuffer().append(elsaRex.getSecondaryDir()).append(directoryEntries[position[1]]).toString();
                }
                player.selectSkin(position[1],folder);
                return;
            }
            // In mode 2, item 3 holds browseFolderMenu, and the index goes to openFile.
            if (modeIndex!=1) {
                playerView.openFile(position[1]);
                return;
            }
            if (position[1]==0) {
                playerView.openRecentBook(position[2]);
                return;
            } else if (position[1]==1) {
                playerView.addBookmark();
                return;
            } else if (position[1]==2) {
                playerView.goToBookmark(position[2]);
                return;
            } else if (position[1]==3) {
                playerView.showFileInfo();
                return;
            } else if (position[1]==4) {
                elsaRex.showBrowseOptions();
                return;
            }
        } else if (position[0]==4) {
            if (position[1]==0) {
                 elsaRex.showLyricSearch();
                 return;
            } else if (position[1]==1) {
                // 搜索歌词
                int lineIndex=player.getLyricTrack().getLrc();
                // A negative line index means no line was found, and the search screen is shown
                // instead.
                if (lineIndex>=0) {
                    if (modeIndex==0) {
                        elsaRex.openTrack(1,lineIndex);
                    } else {
                        elsaRex.openTrack(2,lineIndex);
                    }
                } else {
                    elsaRex.showLyricSearch();
                }
                return;
            } else if (position[1]==2) {
                // 歌词时间偏移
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
                    // Only indices 3 to 8 reach this array. Entries 0 to 2 stay 0 and are never
                    // used. The values follow the item labels, for example index 5 gives 500 and
                    // index 6 gives -500.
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
                player.setLyricCharset(position[2]);
                return;
            }  else if (position[1]==4) {
                if (modeIndex==0) {
                    player.autoSearch((OptionScreen)player);
                } else {
                    player.autoSearch(playerView);
                }
                return;
            } else if (position[1]==5) {
                elsaRex.showLyricTools();
                return;
            } else if (position[1]==6) {
                if (modeIndex==0) {
                    elsaRex.showPlayerHistory(player);
                } else {
                    elsaRex.showPlayerHistory(player);
                }
                return;
            } else if (position[1]==7) {
                // Item 7 shows the caption set by refreshMenus for the current mode.
                if (modeIndex==0) {
                    player.toggleLyricView();
                    return;
                }
                playerView.toggleLyricMode();
                return;
            }
        } else if (position[0]==5) {
            // The menu under item 0 lists language names, so position[2] is a language index.
            if (position[1]==0) {
                // 切换语言
                elsaRex.setLanguage(position[2],true);
                return;
            } else if (position[1]==1) {
                elsaRex.showLyricView();
                return;
            } else if (position[1]==2) {
                if (modeIndex==0) {
                    player.toggleLyricVisible();
                } else {
                    playerView.scanNumbers();
                }
                return;
            } else if (position[1]==3) {
                // position[2] is meaningful only outside mode 0, where mixMenu is attached.
                if (modeIndex==0) {
                    player.toggleRotation();
                } else {
                    playerView.setAlignment(position[2]);
                }
                return;
            } else if (position[1]==4) {
                if (position[2]==0) {
                    if (modeIndex==0) {
                        player.showAbout();
                    } else {
                        playerView.showHelpText();
                    }
                    return;
                } else if (position[2]==1) {
                    elsaRex.showLanguagePage();
                    return;
                } else if (position[2]==2) {
                    elsaRex.showWindowSettings();
                    return;
                } else if (position[2]==3) {
                    // sectionMenu item 3 carries the full-screen caption that refreshMenus writes.
                    player.toggleBacklight();         // ★切换全屏
                    return;
                } else if (position[2]==4) {
                    if (modeIndex==0) {
                        player.toggleKeyLock();
                    } else {
                        playerView.toggleQuickScroll();
                    }
                    return;
                } else if (position[2]==5) {
                    elsaRex.showAlert("Данная функция все еще находится в разработке,...",elsaRex.getCurrentScreen(),3000);
                    return;
                }
            } else if (position[1]==5) {
                elsaRex.showExtraPage();
                return;
            } else if (position[1]==6) {
                elsaRex.showStatusPage();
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
            elsaRex.showLyricSearch();
            return;
        } else if (position[0]==7) {
            elsaRex.showAboutScreen();
            return;
        }
    }

    // 读取各级选单目前选中的位置
    private int[] readMenuPath() {
        // This follows the selected item of each menu down to four levels, the depth initMenus
        // builds. For example, main item 3 and directory item 5, which has no submenu, give {3, 5,
        // -1, -1}.
        MenuModel menuNow=this.mainMenu;
        int[] position=new int[4];
        // -1 marks levels that were not reached, and these never equal a valid item index.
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
