package elsarex;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class NumberListScreen extends ListCanvas {
    private String[] items;
    private int itemCount = 0;

    private MenuModel menu;

    private ElsaRex app;

    public NumberListScreen(ElsaRex app) {
        super(app);
        this.app = app;
        menu = new MenuModel(0,
                new String[] {
                        LangLoader.langString369,
                        LangLoader.langString370,
                        LangLoader.langString371,
                        LangLoader.langString9
                });
        setMenu(1, menu);

        setTitle(LangLoader.langString372);
        setSoftkeys(LangLoader.langString134,
                LangLoader.langString9,
                LangLoader.langString135);

        setTitleShown(true);
        setFooterShown(true);

        refreshList();
    }

    protected final void onKeyRepeat(int keyCode) {
        super.keyPressed(keyCode);
    }

    protected final void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        super.paint(g);

    }

    /**
     * Opens the edit box for the number at index.
     */
    private void openEditBox(int index) {
        if (itemCount > 0 && index < itemCount) {
            NumberEditBox inputBox = new NumberEditBox(this, this.app,
                    this, items[index], index);
            Display.getDisplay(app).setCurrent(inputBox);
        }
    }

    /**
     * Sets the list's numbers.
     */
    public final void setItems(String[] items) {
        this.items = items;
        refreshList();
    }

    /**
     * Replaces the number at index with newItem.
     */
    public final void updateItem(String newItem, int index) {
        if (index >= 0 && index < itemCount) {
            items[index] = newItem;
        }
        refreshList();
    }

    private void refreshList() {
        if (items == null) {
            itemCount = 0;
        } else {
            itemCount = items.length;
        }

        int[] codes = new int[itemCount];
        for (int i = 0; i < itemCount; i++) {
            codes[i] = FileAccess.scaleToIcon(21);
        }
        setItemsAt(items, codes);
    }

    protected final void handleAction(MenuModel menu, int action, int index) {
        if (menu == null) {
            if (action == -2) {
                openEditBox(index);
                return;
            } else if (action == -3) {
                app.showMainScreen();
                return;
            }
        } else if (menu == this.menu) {
            if (action == 0) {
                if (itemCount > 0 && index < itemCount) {
                    app.openItem(items[index]);
                }
                return;
            } else if (action == 1) {
                if (itemCount > 0 && index < itemCount) {
                    app.openPath("", items[index]);
                }
                return;
            } else if (action == 2) {
                openEditBox(index);
                return;
            } else if (action == 3) {
                app.showMainScreen();
                return;
            }
        }
    }
}
