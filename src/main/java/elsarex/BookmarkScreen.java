package elsarex;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The open book's bookmark list.
 * 
 */
public final class BookmarkScreen extends ListCanvas {
    private String[] items;
    private int count = 0;
    private MenuModel menu;
    private ElsaRex elsaRex;
    private ReaderCanvas reader;
    
    public BookmarkScreen(ElsaRex elsaRex, ReaderCanvas reader) {
        super(elsaRex);
        
        this.elsaRex = elsaRex;
        this.reader = reader;
        
        // Sets the options menu.
        menu = new MenuModel(0, new String[] {LangLoader.langString137, LangLoader.langString140, LangLoader.langString141, LangLoader.langString142, LangLoader.langString148, LangLoader.langString149, LangLoader.langString9});
        setMenu(1, menu);
        setSoftkeys(LangLoader.langString134, LangLoader.langString9, LangLoader.langString135);
        // Sets the title once in the constructor.
        super.setTitle(LangLoader.langString187);
        setTitleShown(true);
        setFooterShown(true);
        setShowNumbers(true);
                
        // The list is filled from the reader at construction.
        reloadBookmarks();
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
    public final void reloadBookmarks() {
        // Rebuilds the bookmark list.
        String[] bookmarks = reader.getBookmarkTitles();
        if (bookmarks != null && bookmarks.length != 0) {
            count = bookmarks.length;
            items = bookmarks;
        } else {
            count = 0;
            items = null;
        }
        
        int[] icons = new int[count];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = FileAccess.scaleToIcon(13);
        }
        setItemsAt(items, icons);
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
                reader.goToBookmark(index);
                elsaRex.showMainScreen();
                return;
            }
        } else if (menu == this.menu) {
            if (action == 0) {
                reader.goToBookmark(index);
                elsaRex.showMainScreen();
                return;
            } else if (action == 1) {
                // The edit box opens only for an index inside the current list.
                if (index >= 0 && index < count) {
                    // Shows the edit box.
                    ItemEditBox editBox = new ItemEditBox(this, index, items[index]);
                    Display d = Display.getDisplay(elsaRex);
                    d.setCurrent(editBox);
                }
                return;
            } else if (action == 2) {
                // Removing and clearing are skipped on an empty list. The list is rebuilt
                // afterwards so that count and items match the reader.
                if (count > 0) {
                    reader.removeBookmark(index);
                    reloadBookmarks();
                }
                return;
            } else if (action == 3) {
                if (count > 0) {
                    reader.clearBookmarks();
                    reloadBookmarks();
                }
                return;
            } else if (action == 4) {
                if (count > 0) {
                    // The reader returns how far the item moved, and adding it to the current
                    // selection keeps the highlight on the moved bookmark. For example, selection
                    // 3 with delta -1 becomes 2.
                    int selected = super.openSelected();
                    int delta = reader.moveBookmarkUp(index);
                    reloadBookmarks();
                    setSelectedIndex(selected+delta);
                }
                return;
            } else if (action == 5) {
                if (count > 0) {
                    int selected = super.openSelected();
                    int delta = reader.moveBookmarkDown(index);
                    reloadBookmarks();
                    setSelectedIndex(selected+delta);
                }
                return;
            } else if (action == 6) {
                elsaRex.showMainScreen();
            }
        }
    }

    /**
     * Package-level accessors for this screen's reader and owner.
     */
    static ReaderCanvas getReader(BookmarkScreen screen) {
        return screen.reader;
    }

    static ElsaRex getElsaRex(BookmarkScreen screen) {
        return screen.elsaRex;
    }
}
