/*
 * Draws a full-screen canvas with an optional gradient title band, an optional footer of three
 * softkey labels, and a cascading popup menu built from MenuModel levels that sits above the
 * footer. While the menu is closed, keyPressed turns the left softkey and listed keys into an open
 * request and turns the fire, clear and right softkey keys into onSelect codes. While it is open,
 * keyPressed moves the selection in levels[level], pushes submenus through openSelected and pops
 * through popLevel, then repaints. setSize derives row, gap and band heights from the font height.
 * Tint, font and numbering style are static, so setColorScheme and setNumberStyle affect every
 * instance.
 */
package elsarex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class MenuCanvas extends Canvas
{
    /**
     * Base RGB of all gradients. setColorScheme keeps each channel at or below 191, so adding the
     * gradient step (at most 63) keeps channels within 0..254.
     */
    private static int[] tint = new int[] { 0, 112, 144 };
    protected static Font font = Font.getFont(0, 0, 8);
    private int rowHeight;
    private int titleHeight;
    private boolean titleShown;
    private boolean footerShown;
    private boolean hasRoot;
    private boolean open;
    protected int width;
    protected int height;
    private int textPadding = 5;
    private int rowGap = 4;
    private String title;
    private int titleY;
    private int maxLevels = 0;
    private int level = 0;
    private MenuModel[] levels = null;
    private MenuModel rootMenu = null;
    private String leftLabel;
    private String rightLabel;
    private String centerLabel;
    /**
     * 0 means no row prefix; 1..5 select a format in rebuildNumberLabels.
     */
    private static int numberStyle = 0;
    /**
     * Set only when setNumberStyleIfChanged sees a real change and cleared by setNumberStyle; it
     * is passed to MenuModel.computeWidth on every menu paint.
     */
    private static boolean numberStyleDirty = false;
    private static boolean showPrefix = true;
    private static boolean showIndex = true;
    /**
     * Cached prefix text and its pixel width for rows 0..99, shared by all instances; rows beyond
     * 99 get no prefix in paintMenu.
     */
    private static String[] numberLabels = new String[100];
    private static int[] numberWidths = new int[100];

	/**
	 * Extra key codes that open the menu while it is closed; null matches nothing in indexOf,
	 * leaving only leftSoftKey.
	 */
	private int[] keys;
    private static boolean useFontMetrics = true;

    public MenuCanvas()
    {
        // Full-screen mode is set before getWidth/getHeight are read, and setSize then derives the
        // row and band metrics from those sizes.
        setFullScreenMode(true);
        this.width = getWidth();
        this.height = getHeight();
        setSize(this.width, this.height);
    }

    /**
     * Refills both caches for the current style. For row 0, styles 1..5 give "[1]", "(1)", "1.",
     * "1-" and "1 "; any other style gives empty labels.
     */
    private static void rebuildNumberLabels()
    {
        for (int i = 0; i < numberLabels.length; i++)
        {
            if (numberStyle == 1)
            {
                numberLabels[i] = "[" + (i + 1) + "]";
            }
            else if (numberStyle == 2)
            {
                numberLabels[i] = "(" + (i + 1) + ")";
            }
            else if (numberStyle == 3)
            {
                numberLabels[i] = (i + 1) + ".";
            }
            else if (numberStyle == 4)
            {
                numberLabels[i] = (i + 1) + "-";
            }
            else if (numberStyle == 5)
            {
                numberLabels[i] = (i + 1) + " ";
            }
            else
            {
                numberLabels[i] = "";
            }

            // Widths come from TextMeasure or the Font itself depending on useFontMetrics,
            // matching how fontHeight and charWidth measure.
            numberWidths[i] = useFontMetrics ? TextMeasure.getStringWidth(font, numberLabels[i]) : font.stringWidth(numberLabels[i]);
        }
    }

    private static int fontHeight()
    {
        return useFontMetrics ? TextMeasure.getFontHeight(font) : font.getHeight();
    }

    protected static int charWidth(char c)
    {
        return useFontMetrics ? TextMeasure.getCharWidth(font, c) : font.charWidth(c);
    }

    /**
     * Draws in a fixed order: title, footer softkeys, then the menu last so it overlays both.
     * Exceptions and OutOfMemoryError are caught and reported, so a failed frame is dropped rather
     * than propagated.
     */
    protected void paint(Graphics gr)
    {
        try
        {
            if (this.titleShown)
            {
                paintTitle(gr, this.title, this.titleY, this.width, this.titleHeight);
            }

            if ((this.open) || (this.footerShown))
            {
                // While open, the footer is drawn even when footerShown is false, and the stored
                // softkey labels are replaced.
                if (this.open)
                {
                    String leftText = LangLoader.langString135;
                    int sel = this.levels[this.level].getSelectedIndex();
                    String indexInfo = "";
                    // The centre text is the current time when showPrefix is set, then the
                    // one-based selected index when showIndex is set; for example, with the third
                    // row selected it ends with "[3]".
                    if (showPrefix)
                    {
                        indexInfo = indexInfo + TimeFormat.currentTime();
                    }
                    if (showIndex)
                    {
                        indexInfo = indexInfo + "[" + (sel + 1) + "]";
                    }
                    paintSoftkeys(gr, leftText, LangLoader.langString136, indexInfo);
                }
                else
                {
                    paintSoftkeys(gr, this.leftLabel, this.rightLabel, this.centerLabel);
                }

            }

            if ((this.open) && (this.hasRoot))
            {
                paintMenu(gr);
            }
        }
        catch (Exception e)
        {
            System.out.println("MenuCanvas paint Exception.");
        }
        catch (OutOfMemoryError oe)
        {
            oe.printStackTrace();
            System.out.println("MenuCanvas paint OutOfMemoryError.");
        }
    }

    /**
     * Draws the root popup and then, for each selected submenu, another popup shifted right and
     * placed near its parent row. width shadows the field here and holds the current popup's
     * width.
     */
    private void paintMenu(Graphics gr)
    {
        int currentWidth = 0;
        int arrowWidth = 0;

        int x = 0;
        int y = 0;
        int width = 0;
        int currentHeight = 0;

        gr.setFont(font);

        MenuModel currentMenu = this.rootMenu;

        if (currentMenu != null)
        {
            currentWidth = currentMenu.computeWidth(font, this.textPadding, numberStyle != 0 ? numberWidths : null, numberStyleDirty, useFontMetrics);
            width = currentWidth;
            // The root popup's bottom sits two pixels above the footer band. Example: height 320,
            // titleHeight 24, five rows of 20 give y = 294 - 100 = 194.
            currentHeight = this.height - 1 - 1 - this.titleHeight;
            arrowWidth = currentMenu.getCount();
            y = currentHeight - arrowWidth * this.rowHeight;
        }

        // A level is drawn only while its getPadding() value does not exceed the current level, so
        // deeper menus appear only after openSelected has pushed them.
        while ((currentMenu != null) && (currentMenu.getPadding() <= this.level))
        {
            int index = currentMenu.getSelectedIndex();

            String[] itemsCopy = currentMenu.getItems();

            int selectedIndex = currentMenu.getSelectedIndex();

            int itemCount = currentMenu.getCount();

            // Half the font height, rounded up to even; a 15-pixel font gives 30/4 = 7, then 8.
            int arrowSize = TextMeasure.getFontHeight(gr.getFont()) * 2 / 4;
            arrowSize += arrowSize % 2;
            int menuHeight = itemCount * this.rowHeight;

            // Outline offset by (2, -1), then the border, then the fill inside the border, drawn
            // in that order so each layer covers the previous one.
            gr.setColor(11579568);
            gr.drawRect(x + 2, y - 1, width - 1, menuHeight);

            gr.setColor(5263440);
            gr.drawRect(x, y, width, menuHeight + 1);

            gr.setColor(15987699);
            gr.fillRect(x + 1, y + 1, width - 1, menuHeight);

            // gradient bar behind the selected row
            int barY = y + selectedIndex * this.rowHeight + 2;
            int barHeight = this.rowHeight - 2;
            int barWidth = width - 2;
            for (int j = 0; j < barHeight; j++)
            {
                // k rises from 0 toward 63 down the bar; with barHeight 18, row 9 gets 9*64/18 =
                // 32 added to each tint channel.
                int k = j * 64 / barHeight;

                gr.setColor(tint[0] + k, tint[1] + k, tint[2] + k);
                gr.drawLine(x + 1 + 1, barY + j, x + 1 + barWidth - 1, barY + j);
            }

            for (int j = 0; j < itemCount; j++)
            {
                // Selected text uses 16777215 over the bar and other rows use 0 over the fill.
                if (j == selectedIndex)
                {
                    gr.setColor(16777215);
                }
                else
                {
                    gr.setColor(0);
                }

                int labelX = x + this.textPadding;
                int labelY = y + j * this.rowHeight + this.rowGap - 1;

                // The prefix is drawn first and the label is shifted right by its cached width so
                // both share the row.
                if ((numberStyle != 0) && (j < numberWidths.length))
                {
                    TextRenderer.drawText(gr, numberLabels[j], labelX, labelY, 0);
                    labelX += numberWidths[j];
                }

                if (itemsCopy[j] != null)
                {
                    TextRenderer.drawText(gr, itemsCopy[j], labelX, labelY, 0);
                }

                // A submenu arrow takes precedence; a check mark is drawn only for rows without a
                // submenu.
                if (currentMenu.hasSubMenu(j))
                {
                    int arrowX = x + width - arrowSize;
                    int arrowY = y + j * this.rowHeight + (this.rowHeight - arrowSize) / 2;

                    gr.fillTriangle(arrowX, arrowY, arrowX, arrowY + arrowSize, arrowX + arrowSize / 2, arrowY + arrowSize / 2);
                }
                else if (currentMenu.isChecked(j))
                {
                    int checkX = x + width - arrowSize - 3;
                    int checkY = y + j * this.rowHeight + this.rowHeight / 2 + 1;

                    gr.drawLine(checkX, checkY, checkX + arrowSize / 2, checkY + arrowSize / 2);
                    gr.drawLine(checkX + arrowSize / 2, checkY + arrowSize / 2, checkX + arrowSize, checkY - arrowSize / 2);
                }
            }

            // Descends into the submenu under the selected row; null ends the loop.
            currentMenu = currentMenu.getSubMenu(index);

            if ((currentMenu != null) && (currentMenu.getPadding() <= this.level))
            {
                currentWidth = currentMenu.computeWidth(font, this.textPadding, numberStyle != 0 ? numberWidths : null, numberStyleDirty, useFontMetrics);

                width = currentWidth;
                // Each cascade step shifts right by five '_' widths plus padding. If the popup
                // would overflow the right edge, it is pulled back to fit, or pinned at
                // textPadding when it is wider than the screen.
                x += charWidth('_') * 5 + this.textPadding;

                if (x > this.width - width)
                {
                    x = this.width - width - this.textPadding;
                    if (x < 0)
                    {
                        x = this.textPadding;
                    }
                }

                int subSelectedIndex = currentMenu.getSelectedIndex();

                itemCount = currentMenu.getCount();

                // Places the submenu relative to the parent's selected row and then clamps it
                // between 2 and a bottom limit. arrowWidth is reused to hold that limit, height -
                // rows*rowHeight - 2.
                y += (index - itemCount / 2 + 1) * this.rowHeight + 3;
                arrowWidth = this.height - itemCount * this.rowHeight - 2;

                if (y > arrowWidth)
                {
                    y = arrowWidth;
                }

                if (y < 2)
                {
                    y = 2;
                }

                int preferredY = this.height / 2 - (subSelectedIndex + 1) * this.rowHeight - 2;

                // After the clamps, y exceeds the limit only when the limit is below 2, meaning
                // the submenu is taller than the screen. In that case y moves to preferredY but
                // not below the limit.
                if ((y > preferredY) && (y > arrowWidth))
                {
                    y = preferredY;

                    if (preferredY < arrowWidth)
                    {
                        y = arrowWidth;
                    }
                }
            }
        }
    }

    /**
     * Fills rows startY .. startY+height-2 with lines that brighten from tint by up to 63 per
     * channel; the last row is left untouched. A height of 1 or less draws nothing.
     */
    protected static void drawGradient(Graphics gr, int width, int height, int startX, int startY)
    {
        int[] local = tint;

        for (int i = 0; i < height - 1; i++)
        {
            int k = 64 * i / (height - 1);

            gr.setColor(local[0] + k, local[1] + k, local[2] + k);
            gr.drawLine(startX, startY + i, startX + width, startY + i);
        }
    }

    /**
     * Packs tint[0]+k into the low byte, tint[1]+k into bits 8..15, tint[2]+k into bits 16..23 and
     * 0x7F into the top byte, and draws from x 0 to width starting at offsetY.
     */
    protected static void drawGradientArgb(Graphics gr, int startX, int width, int height, int startY, int offsetY)
    {
        int[] local = tint;

        for (int i = 0; i < height - 1; i++)
        {
            int k = 64 * i / (height - 1);

            int l = local[0] + k;
            l |= local[1] + k << 8;
            l |= local[2] + k << 16;
            l |= 0x7F << 24;

            gr.setColor(l);
            gr.drawLine(0, offsetY + i, width, offsetY + i);
        }
    }

    /**
     * Footer band of titleHeight at the screen bottom: a black line at its top, with the gradient
     * below it. Anchors 20, 24 and 17 are TOP|LEFT, TOP|RIGHT and TOP|HCENTER, and vcenter centres
     * the text vertically in the band.
     */
    private void paintSoftkeys(Graphics gr, String left, String right, String center)
    {
        int vcenter = (this.titleHeight - fontHeight()) / 2;
        int y = this.height - this.titleHeight;

        gr.setFont(font);
        gr.setColor(0);
        gr.drawLine(0, y, this.width, y);
        drawGradient(gr, this.width, this.titleHeight, 0, y + 1);
        gr.setColor(16777215);

        if (left != null)
        {
            TextRenderer.drawText(gr, left, 2, y + vcenter, 20);
        }

        if (right != null)
        {
            TextRenderer.drawText(gr, right, this.width - 2, y + vcenter, 24);
        }

        if (center != null)
        {
            TextRenderer.drawText(gr, center, this.width / 2, y + vcenter, 17);
        }
    }

    /**
     * The gradient stops one row short of height, so the black line at height-1 stays visible as
     * the separator. anchor receives titleY.
     */
    private void paintTitle(Graphics gr, String text, int anchor, int width, int height)
    {
        gr.setColor(0);
        gr.drawLine(0, height - 1, width, height - 1);
        drawGradient(gr, width, height, 0, 0);

        if (text != null)
        {
            gr.setFont(font);
            gr.setColor(16777215);
            TextRenderer.drawText(gr, text, 2, 2, anchor);
        }
    }

    /**
     * The footer is as tall as the title band, so with titleHeight 24 and both shown, 320 becomes
     * 272.
     */
    protected final int getContentHeight()
    {
        int h = this.height;
        if (this.titleShown)
        {
            h -= this.titleHeight;
        }
        if (this.footerShown)
        {
            h -= this.titleHeight;
        }
        return h;
    }

    protected final int getTitleOffset()
    {
        int y = 0;
        if (this.titleShown)
        {
            y += this.titleHeight;
        }
        return y;
    }

    protected void keyPressed(int key)
    {
        // While open, every key acts on levels[level]; the results of openSelected and popLevel
        // decide whether the menu stays open.
        if (this.open)
        {
            // Codes 49..57 are '1'..'9' and select a row directly when it exists; 48 is '0' and
            // goes back one level.
            if ((key >= 49) && (key < 49 + this.levels[this.level].getCount()))
            {
                this.levels[this.level].setSelectedIndex(key - 49);
                this.open = openSelected();
            }
            else if (key == 48)
            {
                this.open = popLevel();
            }
            else if ((key == AppConfig.clearKey) || (key == AppConfig.rightSoftKey))
            {
                this.open = false;
            }
            else if (key == AppConfig.leftKey)
            {
                this.open = popLevel();
            }
            else if (key == AppConfig.rightKey)
            {
                this.open = openSelected();
            }
            else if (key == AppConfig.upKey)
            {
                this.levels[this.level].selectPrevious();
            }
            else if (key == AppConfig.downKey)
            {
                this.levels[this.level].selectNext();
            }
            else if ((key == AppConfig.fireKey) || (key == AppConfig.leftSoftKey))
            {
                this.open = openSelected();
            }
        }
        else
        {
            // When closed, leftSoftKey or any code listed in keys opens the root at level 0. Without
            // a root menu, the request goes to onSelect with index -1; fireKey reports -2 and
            // rightSoftKey/clearKey report -3.
            if ((key == AppConfig.leftSoftKey) || (indexOf(this.keys, key) != -1))
            {
                if (this.hasRoot)
                {
                    this.open = true;
                    this.level = 0;
                    this.levels[0] = this.rootMenu;
                }
                else
                {
                    onSelect(null, -1);
                }
            }
            else if (key == AppConfig.fireKey)
            {
                onSelect(null, -2);
            }
            else if ((key == AppConfig.rightSoftKey) || (key == AppConfig.clearKey))
            {
                onSelect(null, -3);
            }
        }

        repaint();
    }

    /**
     * Returns the first matching position, or -1 when there is no match or keys is null.
     */
    protected static int indexOf(int[] keys, int keyCode)
    {
		int foundIndex = -1;
        for (int i = 0; (keys != null) && (i < keys.length); i++)
		{	
			if (keyCode == keys[i])
				{foundIndex = i; break;}
		}
		return foundIndex;
    }

    /**
     * Pushes the selected submenu with its selection reset to 0 and returns true when there is
     * room in levels. Otherwise it toggles the row's check, reports it to onSelect and returns
     * false to close the menu. Errors from onSelect are caught, so the menu still closes.
     */
    private boolean openSelected()
    {
        int sel = this.levels[this.level].getSelectedIndex();
        if ((this.levels[this.level].hasSubMenu(sel)) && (this.level + 1 < this.maxLevels))
        {
            this.levels[(this.level + 1)] = this.levels[this.level].getSubMenu(sel);
            this.levels[(this.level + 1)].setSelectedIndex(0);
            this.level += 1;
        }
        else
        {
            try
            {
                this.levels[this.level].toggleChecked(sel);
                onSelect(this.levels[this.level], sel);
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
            catch (OutOfMemoryError oe)
            {
                oe.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * Going back from level 0 leaves level at -1 and closes the menu; reopening resets it to 0.
     */
    private boolean popLevel()
    {
        this.level -= 1;
        if (this.level < 0)
        {
            this.level = -1;
            return false;
        }
        return true;
    }

    public void setTitle(String s)
    {
        this.title = s;
    }

    /**
     * Stores 20 as titleY, which paint passes to paintTitle as the text anchor (TOP|LEFT).
     */
    public final void showTitle(String t, int y)
    {
        setTitle(t);
        this.titleY = 20;
    }

    /**
     * A non-null menu forces at least one level. levels is reallocated only when nLevel grows, and
     * the level is reset to 0 without changing whether the menu is open.
     */
    public final void setMenu(int nLevel, MenuModel menu)
    {
        this.rootMenu = menu;
        if (menu != null)
        {
            this.hasRoot = true;
        }
        if ((this.rootMenu != null) && (nLevel <= 0))
        {
            nLevel = 1;
        }
        if (nLevel > this.maxLevels)
        {
            this.levels = new MenuModel[nLevel];
        }
        this.maxLevels = nLevel;
        this.level = 0;
    }

    public final void setSoftkeys(String left, String right, String center)
    {
        this.leftLabel = left;
        this.rightLabel = right;
        this.centerLabel = center;
    }

    public final void setTitleShown(boolean titleShown)
    {
        this.titleShown = titleShown;
    }

    public final void setFooterShown(boolean footerShown)
    {
        this.footerShown = footerShown;
    }

    public final boolean isOpen()
    {
        return this.open;
    }

    /**
     * rowGap is (height - 9 font heights)/10 - 1, clamped to 0..height/80. Example: height 320,
     * font 16 gives 17 - 1 = 16, capped at 4, so textPadding is 5, rowHeight 20 and titleHeight
     * 24.
     */
    protected final void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;

        int fontH = fontHeight();
        this.rowGap = ((this.height - fontH * 9) / 10 - 1);
        if (this.rowGap > this.height / 80)
        {
            this.rowGap = (this.height / 80);
        }
        if (this.rowGap < 0)
        {
            this.rowGap = 0;
        }

        this.textPadding = (this.rowGap + 1);
        this.rowHeight = (fontH + this.rowGap);
        this.titleHeight = (fontH + 2 * this.rowGap);
    }

    public final int getLevel()
    {
        return this.level;
    }

    /**
     * Scales each 0..255 channel into 0..191 so the gradient headroom holds. Red 128 becomes
     * 191*128/255 = 95.
     */
    public static void setColorScheme(int argb)
    {
        int r = argb >> 16 & 0xFF;
        int g = argb >> 8 & 0xFF;
        int b = argb & 0xFF;

        tint[0] = (191 * r / 255);
        tint[1] = (191 * g / 255);
        tint[2] = (191 * b / 255);
    }

    /**
     * Scales tint back to 0..255. Integer division can lose a little: tint 95 returns 126 rather
     * than 128, while 191 returns 255.
     */
    public static int getColorScheme()
    {
        int rgb = 0;
        rgb += (255 * tint[0] / 191 << 16);
        rgb += (255 * tint[1] / 191 << 8);
        rgb += 255 * tint[2] / 191;
        return rgb;
    }

    /**
     * Called with a menu and row for a chosen leaf row. With a null menu, -1 means an open request
     * without a root menu, -2 means fire, and -3 means the right softkey or clear, while the menu
     * is closed.
     */
    protected abstract void onSelect(MenuModel menu, int index);

    public static int getNumberStyle()
    {
        return numberStyle;
    }

    /**
     * Rebuilds the label caches unconditionally and clears the dirty flag.
     */
    public static void setNumberStyle(int style)
    {
        numberStyleDirty = false;
        numberStyle = style;
        rebuildNumberLabels();
    }

    /**
     * Rebuilds and marks the style dirty only on a real change, so repeated calls with the same
     * style cost nothing.
     */
    public static void setNumberStyleIfChanged(int style)
    {
        if (numberStyle != style)
        {
            numberStyleDirty = true;
            numberStyle = style;
            rebuildNumberLabels();
        }
    }
	public final void setKeys(int[] keys) {
		this.keys = keys;
	}
    public static boolean isShowPrefix()
    {
        return showPrefix;
    }

    /**
     * Controls whether the open-menu footer starts with the current time.
     */
    public static void setShowPrefix(boolean showPrefix)
    {
        MenuCanvas.showPrefix = showPrefix;
    }

    public static boolean isShowIndex()
    {
        return showIndex;
    }

    /**
     * Controls whether the open-menu footer shows the one-based selected index.
     */
    public static void setShowIndex(boolean showIndex)
    {
        MenuCanvas.showIndex = showIndex;
    }
}
