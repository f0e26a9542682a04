package elsarex;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * 歌词播放列表屏幕
 * 
 */
public final class PlaylistScreen2 extends ListCanvas {
    private String[] items;
    private int count = 0;
    private MenuModel menu;
    private ElsaRex elsaRex;
    private ReaderCanvas store;
    
    public PlaylistScreen2(ElsaRex elsaRex, ReaderCanvas store) {
        super(elsaRex);
        
        this.elsaRex = elsaRex;
        this.store = store;
        
        // 设置选项菜单
        menu = new MenuModel(0, new String[] {LangLoader.langString137, LangLoader.langString140, LangLoader.langString141, LangLoader.langString142, LangLoader.langString148, LangLoader.langString149, LangLoader.langString9});
        setMenu(1, menu);
        setSoftkeys(LangLoader.langString134, LangLoader.langString9, LangLoader.langString135);
        // Sets the title once in the constructor.
        super.setTitle(LangLoader.langString187);
        setTitleShown(true);
        setFooterShown(true);
        setShowNumbers(true);
                
        // The list is filled from the store at construction.
        rebuildNumberLabels();
    }
    
    protected final void onKeyRepeat(int keyCode) {
        super.keyPressed(keyCode);
    }
    
    protected final void paint(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, width, height);
        super.paint(g);
    }
    
    /**
     * A null or empty bookmark list gives count 0 and null items, and the count checks in
     * handleAction rely on this.
     */
    public final void rebuildNumberLabels() {
        // 重建書簽列表
        String[] bookmarks = store.getBookmarkTitles();
        if (bookmarks != null && bookmarks.length != 0) {
            count = bookmarks.length;
            items = bookmarks;
        } else {
            count = 0;
            items = null;
        }
        
        String[] prefixed = items;
        int[] icons = new int[count];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = FileAccess.scaleToIcon(13);
        }
        setItemsAt(prefixed, icons);
    }

    protected final void handleAction(MenuModel menu, int action, int index) {
        if (menu == null) {
            if (action == -1) {
                return;
            } else if (action == -3) {
                elsaRex.showMainScreen();
                return;
            } else if (action == -2) {
                // Selecting a bookmark jumps to it and returns to the main screen.
                store.goToBookmark(index);
                elsaRex.showMainScreen();
                return;
            }
        } else if (menu == this.menu) {
            if (action == 0) {
                store.goToBookmark(index);
                elsaRex.showMainScreen();
                return;
            } else if (action == 1) {
                int i = index;
                // The edit box opens only for an index inside the current list.
                if (i >= 0 && i < count) {
                    // 显示编辑对话框
                    ItemEditBox editBox = new ItemEditBox(this, i, items[i]);
                    Display d = Display.getDisplay(elsaRex);
                    d.setCurrent(editBox);
                }
                return;
            } else if (action == 2) {
                int i = index;
                // Removing and clearing are skipped on an empty list. The list is rebuilt
                // afterwards so that count and items match the store.
                if (count > 0) {
                    store.removeBookmark(i);
                    rebuildNumberLabels();
                }
                return;
            } else if (action == 3) {
                if (count > 0) {
                    store.clearBookmarks();
                    rebuildNumberLabels();
                }
                return;
            } else if (action == 4) {
                int i = index;
                if (count > 0) {
                    // The store returns how far the item moved, and adding it to the current
                    // selection keeps the highlight on the moved bookmark. For example, selection
                    // 3 with delta -1 becomes 2.
                    int selected = super.openSelected();
                    int delta = store.moveBookmarkUp(i);
                    rebuildNumberLabels();
                    setSelectedIndex(selected+delta);
                }
                return;
            } else if (action == 5) {
                int i = index;
                if (count > 0) {
                    int selected = super.openSelected();
                    int delta = store.moveBookmarkDown(i);
                    rebuildNumberLabels();
                    setSelectedIndex(selected+delta);
                }
                return;
            } else if (action == 6) {
                elsaRex.showMainScreen();
            }
        }
    }

    /**
     * Package-level accessors for this screen's store and owner.
     */
    static ReaderCanvas getStore(PlaylistScreen2 screen) {
        return screen.store;
    }

    static ElsaRex getElsaRex(PlaylistScreen2 screen) {
        return screen.elsaRex;
    }
}
