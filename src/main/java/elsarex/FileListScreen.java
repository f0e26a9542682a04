package elsarex;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class FileListScreen extends ListCanvas {
    private String[] items3;
    private int itemCount2 = 0;

    private MenuModel menu;

    private ElsaRex app;

    /**
     * 构造函数
     * 
     * @param app
     */
    public FileListScreen(ElsaRex app) {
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

        rebuildNumberLabels();
    }

    protected final void onKeyRepeat(int keyCode) {
        super.keyPressed(keyCode);
    }

    protected final void paint(Graphics g) {
        int width = this.width;
        int height = this.height;
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        super.paint(g);

    }

    /**
     * 打开选项
     * 
     * @param param
     */
    private void openChoiceScreen(int param) {
        if (itemCount2 > 0 && param < itemCount2) {
            LyricInputBox inputBox = new LyricInputBox(this, this.app,
                    this, items3[param], param);
            Display.getDisplay(app).setCurrent(inputBox);
        }
    }

    /**
     * 设置列表对象
     * 
     * @param items 列表项数组
     */
    public final void setItems(String[] items) {
        items3 = items;
        rebuildNumberLabels();
    }

    /**
     * 更新列表项
     * 
     * @param index   列表索引
     * @param newItem 新的列表项
     */
    public final void updateItem(String newItem, int index) {
        if (index >= 0 && index < itemCount2) {
            items3[index] = newItem;
        }
        rebuildNumberLabels();
    }

    private void rebuildNumberLabels() {
        if (items3 == null) {
            itemCount2 = 0;
        } else {
            itemCount2 = items3.length;
        }
        String[] items = items3;

        int[] codes = new int[itemCount2];
        for (int i = 0; i < itemCount2; i++) {
            codes[i] = FileAccess.scaleToIcon(21);
        }
        setItemsAt(items, codes);
    }

    protected final void handleAction(MenuModel menu, int action, int index) {
        if (menu == null) {
            if (action == -2) {
                openChoiceScreen(index);
                return;
            } else if (action == -3) {
                app.showMainScreen();
                return;
            }
        } else if (menu == this.menu) {
            if (action == 0) {
                if (itemCount2 > 0 && index < itemCount2) {
                    app.callNumber(items3[index]);
                }
                return;
            } else if (action == 1) {
                if (itemCount2 > 0 && index < itemCount2) {
                    app.editSmsText("", items3[index]);
                }
                return;
            } else if (action == 2) {
                openChoiceScreen(index);
                return;
            } else if (action == 3) {
                app.showMainScreen();
                return;
            }
        }
    }
}
