package elsarex;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Option list screen: rows and the value chosen for each.
 * 
 */
public final class OptionListScreen extends ListCanvas {

    private Displayable returnScreen;
    
    /**
     * titles are the rows being configured and values are the choices offered for each row.
     * selections holds one value index per row, and -1 stands for the last choice.
     */
    private String[] titles;
    private String[] values;
    private int[] selections;
    private int mode;
    private int editIndex;
    private int editValue;
    private int count;
    private String[] labels;
    
    private int viewState; // 0 = row list, 1 = value list
    private MenuModel menu;
    private ElsaRex elsaRex;
    
    public OptionListScreen(ElsaRex elsaRex, Displayable returnScreen) {
        super(elsaRex);
        
        this.elsaRex = elsaRex;
        this.returnScreen = returnScreen;
        
        // set up the option menu
        menu = new MenuModel(0, new String[] {LangLoader.langString8, LangLoader.langString392, LangLoader.langString9});
        setMenu(1, menu);
        setSoftkeys(LangLoader.langString134, LangLoader.langString9, LangLoader.langString135);
        setTitleShown(true);
        setFooterShown(true);
    }
    
    /**
     * A held key repeats as ordinary presses, so the list keeps scrolling while the key is down.
     */
    protected final void onKeyRepeat(int keyCode) {
        super.keyPressed(keyCode);
    }
    
    protected final void paint(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, width, height);
        super.paint(g);
    }
    
    /**
     * Every row gets the same icon, and which icon depends on whether the row list or the value
     * list is shown.
     */
    private void buildIcons() {
        String[] prefixed = labels;
        int[] icons = new int[count];
        for (int i = 0; i < count; i++) {
            if (viewState == 0) {
                icons[i] = FileAccess.scaleToIcon(23);
            } else if (viewState == 1) {
                icons[i] = FileAccess.scaleToIcon(22);
            }
        }
        setItemsAt(prefixed, icons);
    }

    /**
     * With no menu, -1 is ignored, -3 steps back one level and -2 opens the highlighted entry.
     */
    protected final void handleAction(MenuModel menu, int action, int index) {
        if (menu == null) {
            if (action == -1) {
                return;
            } else if (action == -3) {
                if (viewState == 0) {
                    goBack();
                    return;
                } else if (viewState == 1) {
                    showList(0);
                }
            } else if (action == -2) {
                chooseItem(index);
            }
        } else if (menu == this.menu) {
            if (action == 0) {
                // In the row list, "save" hands the edited selections to the key or toolbar
                // handler and leaves. In the value list it picks the highlighted value instead.
                if (viewState == 0) {
                    if (mode == 0) {
                        elsaRex.mainScreen.setKeyBindings(selections);
                    } else if (mode == 1) {
                        elsaRex.optionsScreen.setKeyMap(selections);
                    }
                    goBack();
                    return;
                } else if (viewState == 1) {
                    chooseItem(index);
                }
            } else if (action == 1) {
                // Resets the handler's map and lists its values again, so a later save keeps the
                // reset. The player's key map returns to the player.
                if (mode == 0) {
                    elsaRex.mainScreen.resetKeyMap();
                } else if (mode == 1) {
                    elsaRex.optionsScreen.resetKeyMap();
                }
                setup(mode, mode == 0 ? elsaRex.mainScreen.getKeyBindings() : elsaRex.optionsScreen.getKeyMap());
                return;
            } else if (action == 2) {
                if (viewState == 0) {
                    goBack();
                    return;
                } else if (viewState == 1) {
                    showList(0);
                }
            }
        }
    }

    private void goBack() {
        if (returnScreen != null) {
            // go back to the return screen if there is one
            Display d = Display.getDisplay(elsaRex);
            d.setCurrent(returnScreen);
        } else {
            // otherwise back to the main screen
            elsaRex.showMainScreen();
        }
    }

    /**
     * In the row list this remembers the row and switches to its value list. In the value list it
     * stores the picked index, and picking the last value stores -1. For example, with 5 values,
     * index 4 is stored as -1.
     */
    private void chooseItem(int index) {
        if (viewState == 0) {
            // enter edit mode
            editIndex = index;
            viewState = 1;
        } else if (viewState == 1) {
            editValue = index;
            selections[editIndex] = editValue;
            if (editValue == values.length - 1) {
                selections[editIndex] = -1;
            }
            viewState = 0;
        }
        // update the screen
        showList(viewState);
    }

    /**
     * Mode 0 edits the key map and mode 1 edits the toolbar. The initial values are copied, so
     * nothing reaches a handler until save.
     */
    public final void setup(int mode, int[] initialValues) {
        this.mode = mode;
        if (this.mode == 0) {
            setTitle(LangLoader.langString390);
            this.titles = LangLoader.keyCombosAlias;
            this.values = LangLoader.shortcutNames;
        } else if (this.mode == 1) {
            setTitle(LangLoader.langString391);
            this.titles = LangLoader.keyCombos;
            this.values = LangLoader.toolbarNames;
        }
        selections = new int[initialValues.length];
        for (int i = 0; initialValues != null && i < initialValues.length; i++) {
            selections[i] = initialValues[i];
        }
        
        showList(0);
    }

    private void showList(int mode) {
        this.viewState = mode;
        int selIndex = 0;
        if (viewState == 0) {
            count = titles.length;
            labels = new String[count];
            for (int i = 0; i < titles.length; i++) {
                if (selections[i] >= 0 && selections[i] < values.length) {
                    labels[i] = titles[i] + " - " + values[selections[i]] + "[" + (selections[i] + 1) + "]";
                } else {
                    // An out-of-range selection is shown as the last value, numbered selection+1,
                    // so -1 shows as [0].
                    labels[i] = titles[i] + " - " + values[values.length - 1] + "[" + (selections[i] + 1) + "]";
                }
            }
            // Puts the highlight back on the row that was just edited.
            if (editIndex >= 0 && editIndex < titles.length) {
                selIndex = editIndex;
            }
        } else if (viewState == 1) {
            count = values.length;
            labels = new String[count];
            for (int i = 0; i < values.length; i++) {
                labels[i] = values[i] + "[" + (i + 1) + "]";
            }
            if (selections[editIndex] >= 0 && selections[editIndex] < values.length) {
                selIndex = selections[editIndex];
            }
        }
        buildIcons();
        setSelectedIndex(selIndex);
    }
}
