/*
 * Draws a vertical list of rows, each with an optional number label, color swatch and icon, keeps
 * one row selected, and passes choices to a subclass through handleAction. paint shifts the rows
 * so the selection sits near mid-screen once the list is taller than the content area, and adds a
 * scroll bar. If the selected row is wider than the canvas, startMarquee starts a TickThread for
 * this canvas, and each stepMarquee call moves the text 2 pixels left, pausing at both ends of a
 * pass. A held key starts one IntervalThread, guarded by keyRepeatActive, which key release or
 * hiding clears. Package-level static accessors expose private state to other classes.
 */
package elsarex;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class ListCanvas
        extends MenuCanvas {

    /**
     * Row index whose width is held in overflowWidth, or -1 before any measurement; stepMarquee
     * compares it with selectedIndex to notice a new selection.
     */
    private int lastSelected = -1;

    /**
     * Horizontal pixel shift added only to the selected row's text x; it is zero or negative, so
     * the text moves left.
     */
    private int scrollOffset = 0;

    /**
     * Measured full width of the selected row once it exceeds the canvas width, or -1 when not
     * measured or when the row fits.
     */
    private int overflowWidth = -1;

    /**
     * True from startMarquee until stopMarquee, so only one TickThread is started at a time.
     */
    private boolean scrolling = false;

    public static Font listFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    /**
     * Row pitch is the font height plus 4 pixels of padding; row i is drawn at ys + i *
     * listRowHeight.
     */
    private int listRowHeight = (TextMeasure.getFontHeight(listFont) + 4);

    private String lineNumberText = "";

    private String searchText = "";

    /**
     * items.length, or 0 for a null or empty array; all wrap-around and clamping use this count.
     */
    private int itemCount;

    private String items[];

    /**
     * Per-row horizontal pixel offset into the shared icon strip image; a negative entry means the
     * row has no icon.
     */
    private int[] iconIndexes;

    /**
     * Per-row fill colors, read only when showColor is set, so they then need an entry for every
     * row.
     */
    private int[] colors;

    private boolean showColor = false;

    private boolean showNumbers = false;

    /**
     * Kept in 0..itemCount-1 by setSelectedIndex, and 0 when the list is empty.
     */
    private int selectedIndex;

    /**
     * When set, the number keys starting at 1 pick a row directly instead of navigating.
     */
    private boolean numericSelect = false;

    private boolean keyRepeatActive;

    private MIDlet midlet;

    public ListCanvas(MIDlet midlet) {

        this.midlet = midlet;
    }

    protected void paint(Graphics g) {

        try {

            if (itemCount > 0) {

                int barWidth    = 4;

                int iconSize    = FileAccess.getIconSize();

                g.setFont(listFont);

                int height = getContentHeight();

                int yOffset = 2;

                // Scroll only when the selected row's bottom falls below half the content height
                // and the whole list is taller than the content area. Example: height 100, row 16,
                // 20 items, selection 5: 2+96+2 = 100 > 50, so yOffset = 50 - 96 - 2 = -48.
                if ((yOffset + ((selectedIndex + 1) * listRowHeight) + 2 > height / 2) && (yOffset + (itemCount * listRowHeight) + 2 > height)) {

                    yOffset = height / 2 - (selectedIndex + 1) * listRowHeight - 2;

                    // Near the end, pin the last row to the bottom instead. Example: selection 19
                    // gives -272, and -272+320+2 = 50 < 100, so yOffset becomes 100 - 320 - 2 =
                    // -222.
                    if (yOffset + (itemCount * listRowHeight) + 2 < height) {

                        yOffset = height - itemCount * listRowHeight - 2;
                    }


                }
                final int lineSpace = 4;

                int ys = yOffset + getTitleOffset();

                int barHeight = height - lineSpace - 1;

                // Thumb length in pixels, from integer division of the bar height by the row
                // count.
                int scrollHeight = barHeight / itemCount;

                // vertical scroll bar when not all rows fit
                if (itemCount > barHeight / listRowHeight) {

                    // A floor of 5 pixels keeps the thumb visible in very long lists.
                    if (scrollHeight < 5) {

                        scrollHeight = 5;
                    }

                    g.setColor(0x0090B0);

                    // The track is a 1 pixel line in the middle of the 4 pixel bar at the right
                    // edge; the thumb sits at a position in proportion to selectedIndex /
                    // itemCount.
                    g.fillRect(width - barWidth / 2, lineSpace + getTitleOffset(), 1, barHeight);

                    g.fillRect(width - barWidth + 1, lineSpace + getTitleOffset() + barHeight * selectedIndex / itemCount, barWidth - 1, scrollHeight);
                }

                for (int i = 0; i < itemCount; i++) {

                    // A row is skipped when its bottom edge is above the top or below the canvas
                    // height, so a row cut off at the bottom is not drawn at all.
                    if ((ys + (i + 1) * listRowHeight < 0) || (ys + (i + 1) * listRowHeight > this.height)) {

                        continue;
                    }

                    int xs = 4;

                    int ye = 0, xe = 0;

                    // The clip is reset for each row because the icon and text steps of the row
                    // before narrowed it.
                    g.setClip(0, 0, width, this.height);

                    if (showNumbers) {

                        String s = String.valueOf(i + 1) + ".";

                        g.setColor(0x000000);

                        TextRenderer.drawText(g, s, xs, ys + i * listRowHeight + 2, 0);

                        xs += TextMeasure.getStringWidth(listFont, s);
                    }

                    if (showColor) {

                        ye = ys + i * listRowHeight + 2;
                        xe = xs;

                        g.setColor(0x000000);
                        // The swatch is 1.5 row heights wide, for example 24 pixels for a 16 pixel
                        // row, with a black frame one pixel outside the fill.
                        g.drawRect(xe - 1, ye - 1, listRowHeight * 3 / 2 - 1, listRowHeight - 3);

                        g.setColor(colors[i]);
                        g.fillRect(xe, ye, listRowHeight * 3 / 2 - 2, listRowHeight - 4);

                        xs += listRowHeight * 3 / 2;
                    }

                    if (iconIndexes != null && iconIndexes[i] >= 0) {

                        xe = xs;
                        ye = ys + i * listRowHeight - 1 + 3;

                        // Clipping to one icon cell shows only the part of the strip starting
                        // iconIndexes[i] pixels in.
                        g.setClip(xe, ye, iconSize, iconSize);

                        g.drawImage(FileAccess.getIconImage(), xe - iconIndexes[i], ye, 0);

                        xs += iconSize;
                    }

                    // The highlight clip ends 4 pixels short of the right edge, leaving room for
                    // the scroll bar.
                    g.setClip(xs + 1, 0, width - xs - 1 - 4, this.height);

                    if (i == selectedIndex) {

                        if (items != null && i < items.length && items[i] != null) {

                            int hitemWidth  = TextMeasure.getStringWidth(listFont, items[i]) + 4;
                            int hitemHeight = listRowHeight - 1;

                            ye = ys + i * listRowHeight + 1;
                            xe = xs + 1;

                            // The highlight is only as wide as the text plus 4 pixels, and the
                            // selected text is then drawn in white on it.
                            drawGradient(g, hitemWidth, hitemHeight, xe, ye);
                        }
                        g.setColor(0x00ffffff);

                    } else {

                        g.setColor(0x000000);
                    }

                    g.setClip(xs + 1, 0, width - xs - 1 - 5, this.height);

                    if (i == selectedIndex) {

                        // Only the selected row moves with the marquee; the clip set above hides
                        // text pushed left of xs + 1.
                        xs += scrollOffset;
                    }

                    if (items != null && i < items.length && items[i] != null) {

                        TextRenderer.drawText(g, items[i], xs + 2, ys + i * listRowHeight + 2, 0);
                    }
                }
                g.setClip(0, 0, width, this.height);

            } else {

                g.setColor(0x000000);

                int y = getTitleOffset();

                g.setFont(listFont);

                // An empty list shows a single message under the title.
                TextRenderer.drawText(g, LangLoader.langString143, 0, y, 0);
            }

            // Whatever MenuCanvas draws goes over the rows because it runs after them.
            super.paint(g);

        } catch (Exception ex) {

            // Errors are printed to the console and swallowed, so the next repaint tries again.
            System.out.println("ListCanvas paint Exception.");

        } catch (OutOfMemoryError oe) {

            oe.printStackTrace();

            System.out.println("ListCanvas paint OutOfMemoryError.");

        }

    }

    protected void showNotify() {

        // stepMarquee stops the marquee while the canvas is hidden, so each showing starts it
        // again.
        startMarquee();

        super.showNotify();
    }

    private void startMarquee() {

        // Only one TickThread at a time. stopMarquee clears the flag so the marquee can restart.
        if (!scrolling) {

            scrolling = true;

            scrollOffset = 0;

            overflowWidth = -1;

            new TickThread(this).start();
        }
    }

    // scrolls the selected item horizontally while it is wider than the canvas
    protected final void stepMarquee() throws InterruptedException {

        if (!isShown()) {

            stopMarquee();

            return;
        }

        // A new selection drops the old offset and measurement, so the new row starts from its
        // left edge.
        if (lastSelected != selectedIndex) {

            scrollOffset = 0;

            overflowWidth = -1;

            repaint();
        }

        int width = 0;

        if (items != null && selectedIndex >= 0 && selectedIndex < items.length) {

            // The width is built from the same parts as paint: the 4 pixel left margin, the number
            // label, then the icon.
            int curWidth = 4;

            if (showNumbers) {
                curWidth += TextMeasure.getStringWidth(listFont, String.valueOf(selectedIndex + 1) + ".");
            }

            if (iconIndexes != null && iconIndexes[selectedIndex] >= 0) {

                curWidth += FileAccess.getIconSize();
            }

            width = curWidth + TextMeasure.getStringWidth(listFont, items[selectedIndex]);

            width += 4;

            // The local width shadows the field, so super.width is the canvas width here.
            if (width > super.width) {

                // On the first step for a wide row, record it and hold the start position for 1.8
                // seconds before moving.
                if (overflowWidth == -1) {

                    scrollOffset = 0;

                    lastSelected = selectedIndex;

                    overflowWidth = width;

                    repaint();
                    Thread.sleep(1800);
                }

            } else {

                stopMarquee();
            }

        } else {

            stopMarquee();
        }

        if (overflowWidth == -1) {

            return;
        }

        scrollOffset -= 2;

        // draw left align
        if (scrollOffset + overflowWidth + 4 < super.width) {

            // When the text's right end plus 4 is inside the right edge, hold 1.6 s, jump back to
            // the start, then hold 1 s. Example: canvas 176, overflowWidth 200: the pause begins
            // once the offset drops below -28, which takes 15 steps of 2.
            repaint();
            Thread.sleep(800 * 2);

            scrollOffset = 0;

            repaint();
            Thread.sleep(500 * 2);
        }

        repaint();
    }

    private void stopMarquee() {

        scrollOffset = 0;
        overflowWidth = -1;
        // Clearing the flag lets the next startMarquee start a new TickThread.
        scrolling = false;

        repaint();
    }

    protected void keyRepeated(int keyCode) {

        // The first repeat event starts one IntervalThread with the key code; later repeats are
        // ignored until keyReleased or hideNotify clear the flag.
        if (!keyRepeatActive) {

            keyRepeatActive = true;

            new IntervalThread(this, keyCode).start();
        }
    }

    protected abstract void onKeyRepeat(int keyCode);

    protected void keyReleased(int keyCode) {

        keyRepeatActive = false;
    }

    // A screen shown over the list takes the key release, so hiding ends the repeat too.
    protected void hideNotify() {

        keyRepeatActive = false;
    }

    protected void keyPressed(int keyCode) {

        // While the menu is open, the list ignores the key and only super.keyPressed sees it.
        if (!isOpen()) {

            // Direct pick only when numericSelect is on and the row exists: KEY_NUM3 selects row
            // 2, while KEY_NUM0 gives -1 and falls through to navigation.
            if (!numericSelect || (keyCode - KEY_NUM1 < 0) || (keyCode - KEY_NUM1 >= itemCount)) {

                if ((keyCode == AppConfig.upKey || keyCode == KEY_NUM2) && itemCount > 0) {

                    // Up and down wrap around: up from row 0 goes to itemCount-1.
                    selectedIndex = (selectedIndex - 1 + itemCount) % itemCount;

                    startMarquee();

                } else if ((keyCode == AppConfig.downKey || keyCode == KEY_NUM8) && itemCount > 0) {

                    selectedIndex = (selectedIndex + 1 + itemCount) % itemCount;

                    startMarquee();

                } else if ((keyCode == AppConfig.leftKey || keyCode == KEY_NUM4) && itemCount > 0) {

                    // A page is as many whole rows as fit in the content height; paging clamps at
                    // the ends instead of wrapping.
                    int pageSize = getContentHeight() / listRowHeight;

                    selectedIndex -= pageSize;

                    if (selectedIndex < 0) {

                        selectedIndex = 0;
                    }

                    startMarquee();

                } else if ((keyCode == AppConfig.rightKey || keyCode == KEY_NUM6) && itemCount > 0) {

                    int pageSize = getContentHeight() / listRowHeight;

                    selectedIndex += pageSize;

                    if (selectedIndex > itemCount - 1) {

                        selectedIndex = itemCount - 1;
                    }

                    startMarquee();

                } else if (keyCode == KEY_STAR && itemCount > 0) {

                    openSearchBox(0);

                } else if (keyCode == KEY_POUND && itemCount > 0) {

                    openSearchBox(1);

                } else if (keyCode == KEY_NUM5 && itemCount > 0) {

                    // Key 5 is rewritten to the fire key, so super.keyPressed handles it as fire.
                    keyCode = AppConfig.fireKey;
                }

            } else {

                // The label -2 marks a numeric pick, with the row index as the selection.
                handleAction(null, -2 /* numeric key*/, keyCode - KEY_NUM1);
            }
        }

        super.keyPressed(keyCode);

        repaint();

        System.gc();
    }

    public final void setIconIndexes(int[] indexes) {

        iconIndexes = indexes;
    }

    public final void setItems(String[] values, int[] indexes, int selectedIndex) {

        // The arrays are stored as given, and the selection is then clamped to the new count.
        items = values;

        iconIndexes = indexes;

        if (items != null && items.length > 0) {

            itemCount = items.length;

        } else {

            itemCount = 0;
        }

        setSelectedIndex(selectedIndex);
    }

    public final void setItemsAt(String[] values, int[] indexes) {

        // Replaces the rows and resets the selection to the first row.
        setItems(values, indexes, 0);
    }

    public final int setSelectedIndex(int i) {

        // For an empty list the first clamp gives -1 and the second gives 0; the clamped value is
        // returned.
        if (i >= itemCount) {

            i = itemCount - 1;
        }

        if (i < 0) {

            i = 0;
        }

        selectedIndex = i;

        return i;
    }

    public final int getSelectedIndex() {

        return selectedIndex;
    }

    private void openSearchBox(int mode) {

        if (itemCount > 0) {

            LineSearchBox tb = new LineSearchBox(this, this, mode, items, itemCount );

            // The search box replaces this canvas as the current screen.
            Display.getDisplay(midlet).setCurrent(tb);
        }
    }

    protected final void setShowNumbers(boolean showNumber) {

        showNumbers = showNumber;
    }

    protected final void setShowColor(boolean showColor) {

        this.showColor = showColor;
    }

    protected final void setColors(int[] colors) {

        this.colors = colors;
    }

    protected final void setNumericSelect(boolean enabled) {

        numericSelect = enabled;
    }

    protected final void onSelect(MenuModel commandMenu, int commandLabel) {

        // Menu commands always act on the currently selected row.
        handleAction(commandMenu, commandLabel, selectedIndex);
    }

    protected abstract void handleAction(MenuModel commandMenu, int commandLabel, int selected);

    protected final void showAlert(String msg, Displayable d, int timeout) {

        // Info alert with an empty title and no image; the timeout is in milliseconds.
        Alert a = new Alert("", msg, null, AlertType.INFO);

        a.setTimeout(timeout);

        // The alert shows over d; after the timeout the display switches to d.
        ElsaRex.showOver(Display.getDisplay(midlet), a, d);
    }

    /**
     * Static package accessors let other classes read and set this canvas's private state.
     */
    static String getLineNumberText(ListCanvas canvas) {

        return canvas.lineNumberText;
    }

    static String getSearchText(ListCanvas canvas) {

        return canvas.searchText;
    }

    static void setLineNumberText(ListCanvas canvas, String title) {

        canvas.lineNumberText = title;
    }

    static void setSearchText(ListCanvas canvas, String text) {

        canvas.searchText = text;
    }

    static MIDlet getMidlet(ListCanvas canvas) {

        return canvas.midlet;
    }

    static boolean isScrolling(ListCanvas canvas) {

        return canvas.scrolling;
    }

    static boolean isKeyRepeatActive(ListCanvas canvas) {

        return canvas.keyRepeatActive;
    }
}
