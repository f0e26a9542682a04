package elsarex;

import javax.microedition.lcdui.Graphics;

/**
 * Numbered list of eight presets for either grid cells (type 0) or colour schemes (type 1).
 */
public final class OptionsList extends ListCanvas {
  private String[] labels;
  private int count = 0;
  private int type;
  private int[][] valueTable;
  private ElsaRex app;
  private ReaderCanvas reader;
  private LyricCanvas player;

  public OptionsList(ElsaRex app, LyricCanvas player, ReaderCanvas reader) {
    super(app);
    this.app = app;
    this.player = player;
    this.reader = reader;
    this.setSoftkeys(LangLoader.langString453, LangLoader.langString9, LangLoader.langString135);
    this.showTitle(LangLoader.langString452, 20);
    this.setTitleShown(true);
    this.setFooterShown(true);
    this.setShowNumbers(true);
  }

  protected final void onKeyRepeat(int key) {
    // Held keys repeat the normal key handling so the list scrolls continuously.
    this.keyPressed(key);
  }

  protected final void paint(Graphics g) {
    // White background first, because the list painter draws over it.
    g.setColor(16777215);
    g.fillRect(0, 0, this.width, this.height);
    super.paint(g);
  }

  private void showLabels() {
    String[] labels = this.labels;
    int[] icons = new int[this.count];
    int length = icons.length;

    for (int index = 0; index < length; ++index) {
      // Every entry gets the same icon.
      icons[index] = FileAccess.scaleToIcon(24);
    }

    this.setItemsAt(labels, icons);
  }

  public final void setMode(int type, int selectedIndex) {
    this.type = type;
    // For any other type valueTable keeps its previous contents.
    if (this.type == 0) {
      this.valueTable = this.player.getColorTable();
    } else if (this.type == 1) {
      this.valueTable = this.reader.getColorSchemes();
    }

    // eight numbered entries
    String[] labels = new String[8];
    int length = labels.length;

    for (int index = 0; index < length; ++index) {
      labels[index] = (new StringBuffer()).append(LangLoader.langString454).append(index + 1).toString();
    }

    if (labels.length == 0) {
      this.count = 0;
      this.labels = null;
    } else {
      this.count = labels.length;
      this.labels = labels;
    }

    this.showLabels();
    // E.g. title becomes langString134 + " - " + langString457 for type 0.
    String title = (new StringBuffer()).append(LangLoader.langString134).append(" - ").toString();
    if (this.type == 0) {
      title = (new StringBuffer()).append(title).append(LangLoader.langString457).toString();
    } else if (this.type == 1) {
      title = (new StringBuffer()).append(title).append(LangLoader.langString458).toString();
    }

    this.showTitle(title, 20);
    this.setSelectedIndex(selectedIndex);
  }

  protected final void handleAction(MenuModel model, int action, int index) {
    // Only actions with no model are handled here.
    if (model == null) {
      // -1 confirms and stores the index; -3 closes without storing; -2 only applies the preset.
      if (action == -1) {
        switch (this.type) {
          case 0:
            this.player.setColorSet(index);
            break;
          case 1:
            this.reader.setThemeIndex(index);
        }

        this.app.showMainScreen();
      } else if (action == -3) {
        this.app.showMainScreen();
      } else if (action == -2) {
        // index must lie within valueTable, which the stores supply.
        this.app.applySetting(this.type, index, this.valueTable[index]);
      }
    }

  }
}
