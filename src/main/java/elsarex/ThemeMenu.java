package elsarex;

import javax.microedition.lcdui.Graphics;

public final class ThemeMenu extends ListCanvas
  implements ValueListener
{
	 private ElsaRex owner;
  private int labelCount;
  private String[] labels;
  public ThemeMenu(ElsaRex midlet)
  {
    super(midlet);
    this.labelCount = 0;
    this.owner = midlet;
    super.setTitle(LangLoader.langString179);
    setSoftkeys(LangLoader.langString135, LangLoader.langString9, "");
    setTitleShown(true);
    setFooterShown(true);
    setShowNumbers(true);
    setNumericSelect(true);
    // Eight fixed entries. Row positions must match the index checks in openItem.
    this.labels = new String[] { LangLoader.langString326, LangLoader.langString324, LangLoader.langString325, LangLoader.langString390, LangLoader.langString391, LangLoader.langString181, LangLoader.langString346, LangLoader.langString608 };
    if (this.labels == null)
      this.labelCount = 0;
    else
      this.labelCount = this.labels.length;

    	String[] items = this.labels;
    	int[] itemIcons = new int[this.labelCount];
        for (int i = 0; i < this.labelCount; i++)
            itemIcons[i] = FileAccess.scaleToIcon(21);
        setItemsAt(items, itemIcons);
  }

  protected final void onKeyRepeat(int key)
  {
    // Repeats are handled as presses, so holding a key keeps moving.
    super.keyPressed(key);
  }

  protected final void paint(Graphics g)
  {
    // Clears to white first, because the inherited paint does not cover the whole screen.
    g.setColor(16777215);
    g.fillRect(0, 0, this.width, this.height);
    super.paint(g);
  }

  protected final void handleAction(MenuModel menu, int event, int index)
  {
    if (menu == null)
    {
      // -1 and -2 both open the screen for the given row. -3 returns to the owner.
      if (event == -1)
      {
        openItem(index);
        return;
      }
      if (event == -3)
      {
        this.owner.showMainScreen();
        return;
      }
      if (event == -2)
      {
        openItem(index);
        return;
      }
    }
  }

  private void openItem(int index)
  {
    if (index == 0) {
      this.owner.showFirstOption(this);
	  return;
	}
    if (index == 1) {
      this.owner.showSecondOption(this);
	  return;
	}
    if (index == 2) {
      this.owner.showThirdOption(this);
	  return;
	}
    if (index == 3) {
      this.owner.showOptionChoice(this, 0);
	  return;
	}
    if (index == 4) {
      this.owner.showOptionChoice(this, 1);
	  return;
	} 
	if (index == 5) {
      this.owner.showSixthOption(this);
	  return;
	}
    if (index == 6) {
			// Starts the picker from the current scheme. Id 10 routes the result back to
			// onChanged.
			int color = MenuCanvas.getColorScheme();
      this.owner.showColorPicker(this, this, LangLoader.langString346, 10, color);
	  return;
	}
    if (index == 7) {
      this.owner.showEighthOption(this);
	  return;
	}
  }

  public final void onChanged(int id, int value)
  {
    System.out.println("applyColor = " + value);
    switch (id)
    {
    // Only id 10 is handled, and it recolours every MenuCanvas through the shared tint.
    case 10:
      MenuCanvas.setColorScheme(value);
    }
  }
}
