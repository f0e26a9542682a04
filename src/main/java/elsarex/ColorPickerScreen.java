package elsarex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Picks a color from a 6 by 8 preset palette or a row of 8 recent colors, or tunes it channel by
 * channel. The result goes to the ValueListener together with the slot given to open().
 */
public final class ColorPickerScreen extends MenuCanvas {

    // rows of the colour grid
    private int rows = 7;
    // columns of the colour grid
    private int columns = 8;

    /**
     * rows counts the 6 palette rows plus the recent row. palette holds (rows - 1) * columns
     * entries and recentColors holds one per column, so changing rows or columns means resizing
     * both and the static table.
     */
    private int[] recentColors = new int[columns];
    /**
     * This is static, so every instance shares it, including the first entry that open()
     * overwrites.
     */
    private static int[] palette = new int[6 * 8];

    private int currentColor, r, g, b;
    private int channel;
    private int row, column; // selected cell

    // adjusting a channel
    private boolean adjusting = false;

    static {
        palette[0] = 0xff8080;
        palette[1] = 0xffff80;
        palette[2] = 0x80ff80;
        palette[3] = 0x00ff80;
        palette[4] = 0x80ffff;
        palette[5] = 0x0080ff;
        palette[6] = 0xff80c0;
        palette[7] = 0xff80ff;

        palette[0 + 8] = 0xff0000;
        palette[1 + 8] = 0xffff00;
        palette[2 + 8] = 0x80ff00;
        palette[3 + 8] = 0x00ff40;
        palette[4 + 8] = 0x00ffff;
        palette[5 + 8] = 0x0080c0;
        palette[6 + 8] = 0x8080c0;
        palette[7 + 8] = 0xff00ff;

        palette[0 + 16] = 0x804040;
        palette[1 + 16] = 0xff8040;
        palette[2 + 16] = 0x00ff00;
        palette[3 + 16] = 0x008080;
        palette[4 + 16] = 0x004080;
        palette[5 + 16] = 0x8080ff;
        palette[6 + 16] = 0x800040;
        palette[7 + 16] = 0xff0080;

        palette[0 + 24] = 0x800000;
        palette[1 + 24] = 0xff8000;
        palette[2 + 24] = 0x008000;
        palette[3 + 24] = 0x008040;
        palette[4 + 24] = 0x0000ff;
        palette[5 + 24] = 0x0000a0;
        palette[6 + 24] = 0x800080;
        palette[7 + 24] = 0x8000ff;

        palette[0 + 32] = 0x400000;
        palette[1 + 32] = 0x804000;
        palette[2 + 32] = 0x004000;
        palette[3 + 32] = 0x004040;
        palette[4 + 32] = 0x000080;
        palette[5 + 32] = 0x000040;
        palette[6 + 32] = 0x400040;
        palette[7 + 32] = 0x400080;

        palette[0 + 40] = 0x000000;
        palette[1 + 40] = 0x808000;
        palette[2 + 40] = 0x808040;
        palette[3 + 40] = 0x808080;
        palette[4 + 40] = 0x408080;
        palette[5 + 40] = 0xc0c0c0;
        palette[6 + 40] = 0x404040;
        palette[7 + 40] = 0xffffff;
    }
    // selected storage slot
    private int slot;

    // area repainted while a key is held
    private int gridX, gridY, gridWidth, gridHeight;

    // label font
    private Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    private MIDlet midlet;
    private Displayable returnScreen;
    private ValueListener callback;

    public ColorPickerScreen(MIDlet midlet) {
        this.midlet = midlet;

        // drawing area                
        gridX = 0;
        gridY = 0;
        gridWidth = super.width;
        gridHeight = super.height;

        for (int i = 0; i < recentColors.length; ++i) {
            recentColors[i] = 0xffffff; // start as white
        }

        byte[] data = RecordStoreUtil.loadRecord(RecordStoreUtil.playerColor);

        // Reads only if the record holds 4 bytes per slot, 32 for 8 slots. A shorter or missing
        // record leaves every slot white. Bytes are big-endian, e.g. 00 FF 80 00 gives 0x00FF8000.
        if (data != null && data.length >= recentColors.length << 2) {
            for (int i = 0; i < recentColors.length; ++i) {
                recentColors[i] = 0;
                recentColors[i] += (data[i * 4] & 0xff) << 24;
                recentColors[i] += (data[i * 4 + 1] & 0xff) << 16;
                recentColors[i] += (data[i * 4 + 2] & 0xff) << 8;
                recentColors[i] += (data[i * 4 + 3] & 0xff);
            }
        }

        setColor(palette[0]);

        super.showTitle("COLOR", 20);
        updateSoftkeys();
        super.setTitleShown(true);
        super.setFooterShown(true);
    }

    private void updateSoftkeys() {
        // Soft-key labels depend on adjusting, so this must run after every change of that flag.
        super.setSoftkeys(adjusting ? LangLoader.langString8 : LangLoader.langString135, LangLoader.langString9, adjusting ? LangLoader.langString295 : LangLoader.langString296);
    }

    // Sets the listener called on OK
    public void setReturn(Displayable nextScreen, ValueListener listener) {
        this.returnScreen = nextScreen;
        this.callback = listener;
    }

    protected final void paint(Graphics g) {
        g.setFont(boldFont);
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);
        int contentHeight = getContentHeight();

        // Keeps an 8-pixel margin and centers the grid: width 176 gives cells 21 wide starting at
        // x 4.
        int rectWidth = (width - 8) / columns;
        int startX = (width - rectWidth * columns) / 2;

        // The content height is split into rows + 4 bands: the grid rows, plus 4 for the preview
        // and the three channel bars.
        int rectHeight = contentHeight / (rows + 4) - 1;
        int startY = (height - rectHeight * (rows + 4)) / 2;

        // drawing area: x, y, width and height in pixels
        gridX = startX;
        // This is the area below the grid that RepaintThread repaints, 4 bands high, so held-key
        // steps avoid a full redraw.
        gridY = startY + rows * rectHeight + rectHeight / 2;
        gridWidth = width - (startX << 1);
        gridHeight = rectHeight << 2;

        int sy = startY;
        // Only palette rows are drawn here. The recent row follows a quarter band lower and counts
        // as selected when row is rows - 1.
        for (int y = 0; y < rows - 1; ++y) {
            int sx = startX;
            for (int x = 0; x < columns; ++x) {
                drawSwatch(g, sx + 2, sy + 2, rectWidth - 4, rectHeight - 4, 0xdddddd, palette[y * columns + x]);
                if (y == row && x == column) {
                    g.setColor(0xff0000);
                    g.drawRect(sx + 1, sy + 1, rectWidth - 3, rectHeight - 3);
                }
                sx += rectWidth;
            }
            sy += rectHeight;
        }

        sy += rectHeight / 4;
        int sx = startX;
        for (int x = 0; x < columns; ++x) {
            drawSwatch(g, sx + 2, sy + 1, rectWidth - 4, rectHeight - 4, 0xdddddd, recentColors[x]);
            if (row == rows - 1 && x == column) {
                g.setColor(0xff0000);
                g.drawRect(sx + 1, sy, rectWidth - 3, rectHeight - 3);
            }
            sx += rectWidth;
        }

        sy += rectHeight + rectHeight / 4;

        // drawing area
        sx = startX;
        drawSwatch(g, sx + 2, sy, rectWidth * 2 - 4, rectHeight * 3 + rectHeight * 2 / 4, 0xdddddd, currentColor);

        sx += rectWidth * 2;

        // rgb

        int savX = sx;
        int savY = sy;

        // Leaves one cell width at the right for the arrow that marks the channel.
        int barWidth = width - rectWidth - sx - 4;
        // the rgb bars below are one border short, hence +2
        sx += 2;
        drawSwatch(g, sx, sy, barWidth, rectHeight, 0xdddddd, 0xff0000);
        g.setColor(0xffffff);
        g.drawString(formatHex(r), sx + barWidth / 2, sy + 1, Graphics.TOP | Graphics.HCENTER);

        // marks the channel being adjusted: red, green or blue 	
        sy += rectHeight + rectHeight / 4;
        drawSwatch(g, sx, sy, barWidth, rectHeight, 0xdddddd, 0x00ff00);
        g.setColor(0xffffff);
        g.drawString(formatHex(this.g), sx + barWidth / 2, sy + 1, Graphics.TOP | Graphics.HCENTER);

        sy += rectHeight + rectHeight / 4;
        drawSwatch(g, sx, sy, barWidth, rectHeight, 0xdddddd, 0x0000ff);
        g.setColor(0xffffff);
        g.drawString(formatHex(b), sx + barWidth / 2, sy + 1, Graphics.TOP | Graphics.HCENTER);

        if (adjusting) {
            // draw the arrows
            sx = savX + 2 + (barWidth + rectHeight / 3 + 1);
            // Bars are spaced rectHeight + rectHeight / 4 apart, so channel picks the bar the
            // arrow points at.
            sy = savY + channel * (rectHeight + rectHeight / 4) + rectHeight / 2;
            g.setColor(0x0);
            g.fillTriangle(sx, sy, sx + rectHeight / 4 + 1, sy - rectHeight / 4 - 1, sx + rectHeight / 4 + 1, sy + rectHeight / 4 + 1);
        }

        super.paint(g);
    }

    /**
     * Prints the decimal value and two hex digits, e.g. 200 gives "200 (0xC8)". This is only right
     * for 0 to 255, the range setColor and adjustChannel keep.
     */
    private static String formatHex(int num) {
        char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        StringBuffer buf = new StringBuffer();
        buf.append(num).append(' ').append('(').append('0').append('x').append(hex[(num / 16) % 16]).append(hex[(num) % 16]).append(')');

        return buf.toString();
    }

    /**
     * Outlines a width by height box and fills inside a 1-pixel inset.
     */
    private static void drawSwatch(Graphics g, int x, int y, int width, int height, int borderColor, int color) {
        g.setColor(borderColor);
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(color);
        g.fillRect(x + 1, y + 1, width - 2, height - 2);
    }

    // set while a key is held and the channel step repeats
    private boolean repeating = false;
    // direction of the adjustment
    private int direction = 0;
    private int repeatCount = 0;

    protected final void keyRepeated(int keyCode) {
        // Held keys tune a channel only in adjust mode; on the grid a repeat does nothing.
        if (!adjusting) {
            return;
        }
        // Only the first repeat starts a RepaintThread. keyReleased clears the flag, which ends
        // that thread's loop.
        if (!repeating) {
            repeating = true;
            new RepaintThread(this).start();
        }
        if (keyCode == AppConfig.keyCode3 || keyCode == Canvas.KEY_NUM4) {
            direction = -1;
            // Each repeat raises repeatCount, so the step grows the longer the key is held.
            ++repeatCount;
        } else if (keyCode == AppConfig.keyCode4 || keyCode == Canvas.KEY_NUM6) {
            direction = 1;
            ++repeatCount;
        }

    }

    protected final void keyReleased(int keyCode) {
        repeating = false;
        direction = 0;
        repeatCount = 0;
        repaint();
    }

    protected final void keyPressed(int keyCode) {
        // While the menu is open, keys go straight to the base class.
        if (!isOpen()) {
            if (adjusting) {
                // adjust the RGB value
                if (keyCode == AppConfig.keyCode1 || keyCode == Canvas.KEY_NUM2) {
                    if (rows > 0) {
                        // Up and down cycle the channel through 0 to 2. Adding 3 keeps the result
                        // non-negative, e.g. 0 moving up gives 2.
                        channel = (channel - 1 + 3) % 3;
                        super.keyPressed(keyCode);
                        repaint();
                        return;
                    }
                } else if (keyCode == AppConfig.keyCode2 || keyCode == Canvas.KEY_NUM8) {
                    if (rows > 0) {
                        channel = (channel + 1 + 3) % 3;
                        super.keyPressed(keyCode);
                        repaint();
                        return;
                    }
                } else if (keyCode == AppConfig.keyCode3 || keyCode == Canvas.KEY_NUM4) {
                    if (columns > 0) {
                        adjustChannel(channel, -1);
                        super.keyPressed(keyCode);
                        repaint();
                        return;
                    }
                } else if (keyCode == AppConfig.keyCode4 || keyCode == Canvas.KEY_NUM6) {
                    if (columns > 0) {
                        adjustChannel(channel, 1);
                    }
                }
            } else {
                // move in the grid
                if (keyCode == AppConfig.keyCode1 || keyCode == Canvas.KEY_NUM2) {
                    if (rows > 0) {
                        // Grid moves wrap at both edges. The color of the new cell is then loaded.
                        row = (row - 1 + rows) % rows;
                    }
                } else if (keyCode == AppConfig.keyCode2 || keyCode == Canvas.KEY_NUM8) {
                    if (rows > 0) {
                        row = (row + 1 + rows) % rows;
                    }
                } else if (keyCode == AppConfig.keyCode3 || keyCode == Canvas.KEY_NUM4) {
                    if (columns > 0) {
                        column = (column - 1 + columns) % columns;
                    }
                } else if (keyCode == AppConfig.keyCode4 || keyCode == Canvas.KEY_NUM6) {
                    if (columns > 0) {
                        column = (column + 1 + columns) % columns;
                    }
                }

                openSelected();
            }
        }

        super.keyPressed(keyCode);
        repaint();
    }

    private void openSelected() {
        // The recent row, or any row past the palette, reads recentColors. Other rows read the
        // palette.
        if (row < 0 || row >= rows - 1) {
            setColor(currentColor = recentColors[column]);
        } else {
            setColor(palette[row * columns + column]);
        }
    }

    private void adjustChannel(int channel, int increase) {
        // Each channel is clamped to 0 to 255, e.g. 250 + 10 gives 255. A channel outside 0 to 2,
        // such as the 3 set on leaving adjust mode, changes nothing but still rebuilds
        // currentColor.
        switch (channel) {
            case 0:
                r += increase;
                if (r > 255) {
                    r = 255;
                }
                if (r < 0) {
                    r = 0;
                }
                break;
            case 1:
                g += increase;
                if (g > 255) {
                    g = 255;
                }
                if (g < 0) {
                    g = 0;
                }
                break;
            case 2:
                b += increase;
                if (b > 255) {
                    b = 255;
                }
                if (b < 0) {
                    b = 0;
                }
                break;
        }

        currentColor = (r << 16) + (g << 8) + b;
    }

    private void close() {
        Display.getDisplay(midlet).setCurrent(this.returnScreen);
    }

    // Opens the picker
    public void open(String title, int slot, int color) {

        this.slot = slot;
        // The caller's color replaces the first palette entry, so it shows in the first cell,
        // which the reset below selects. All instances share this change.
        palette[0] = color;

        column = row = 0;
        adjusting = false;
        setColor(color);
        updateSoftkeys();

        super.showTitle(title, 20);
    }

    // Sets the current colour
    private void setColor(int data) {
        // Drops the top byte, so stored and passed values may carry anything there.
        currentColor = data & 0xffffff;
        r = (currentColor >> 16) & 0xff;
        g = (currentColor >> 8) & 0xff;
        b = (currentColor) & 0xff;
    }

    public void saveRecentColors() {
        // Writes 4 big-endian bytes per slot, the layout the constructor reads. Changes to
        // recentColors are kept only when this runs.
        byte[] data = new byte[recentColors.length << 2];

        for (int i = 0; i < recentColors.length; ++i) {
            data[i * 4] = (byte) (recentColors[i] >>> 24);
            data[i * 4 + 1] = (byte) (recentColors[i] >> 16);
            data[i * 4 + 2] = (byte) (recentColors[i] >> 8);
            data[i * 4 + 3] = (byte) (recentColors[i]);
        }

        // store the data
        RecordStoreUtil.saveRecord(RecordStoreUtil.playerColor, data, 0, data.length);
    }

    protected final void onSelect(MenuModel menu, int action) {
        if (action == -1) {
            if (adjusting) {
                // recent colours
                int i = 0;
                // Confirming a tuned color records it as recent unless it is a palette color. An
                // existing recent entry moves to the end; a new one is appended and the oldest, at
                // index 0, drops, e.g. [a..h] plus x gives [b..h, x].
                for (i = 0; i < palette.length; ++i) {
                    if (currentColor == palette[i]) {
                        // already in the recent colours (nothing to do)
                        break;
                    }
                }

                if (i >= palette.length) {
                    for (i = 0; i < recentColors.length; ++i) {
                        if (currentColor == recentColors[i]) {
                            // present: move it to the end   								
                            for (int j = i; j < recentColors.length - 1; ++j) {
                                recentColors[j] = recentColors[j + 1];
                            }
                            recentColors[recentColors.length - 1] = currentColor;
                            break;
                        }
                    }

                    if (i >= recentColors.length) {
                        // not among the recent colours: append it and drop the overflow
                        for (i = 0; i < recentColors.length - 1; ++i) {
                            recentColors[i] = recentColors[i + 1];
                        }
                        recentColors[recentColors.length - 1] = currentColor;
                    }
                }

            }

            // setReturn must have been called first, so that callback and returnScreen are set.
            System.out.println("applyColor...");
            // change the colour
            callback.onChanged(slot, currentColor);
            // back one level
            close();
        } else if (action == -3) {
            // back
            close();
        } else if (action == -2) {
            adjusting = !adjusting;
            updateSoftkeys();
            // adjust the colour
            if (adjusting) {
                // Entering adjust mode starts on red. A zero step rebuilds currentColor from r, g
                // and b.
                channel = 0;
                adjustChannel(this.channel, 0);
            } else {
                // Leaving adjust mode reloads the selected cell's color, dropping unconfirmed
                // tuning.
                channel = 3;
                openSelected();
            }
        }

    }

    static boolean isRepeating(ColorPickerScreen c) { return c.repeating; }
    static int getChannel(ColorPickerScreen c) { return c.channel; }
    static int getDirection(ColorPickerScreen c) { return c.direction; }
    static int getRepeatCount(ColorPickerScreen c) { return c.repeatCount; }
    static int getGridX(ColorPickerScreen c) { return c.gridX; }
    static int getGridY(ColorPickerScreen c) { return c.gridY; }
    static int getGridWidth(ColorPickerScreen c) { return c.gridWidth; }
    static int getGridHeight(ColorPickerScreen c) { return c.gridHeight; }
    static void adjustChannelOf(ColorPickerScreen c, int ch, int step) { c.adjustChannel(ch, step); }

    // inner class for repainting
    static class RepaintThread extends Thread {
        private ColorPickerScreen picker;

        public RepaintThread(ColorPickerScreen picker) {
            this.picker = picker;
        }

        public void run() {
            try {
                // skip the first times
                Thread.sleep(1000);

                for (;;) {
                    Thread.sleep(100);
                    if (!picker.repeating) {
                        break;
                    }
                    if (picker.direction == 0) {
                        continue;
                    }

                    int dir = picker.direction;
                    picker.adjustChannel(picker.channel, dir * picker.repeatCount);

                    picker.repaint(picker.gridX, picker.gridY, picker.gridWidth, picker.gridHeight);
                    // Forces the partial repaint now instead of leaving it queued behind the next
                    // tick.
                    picker.serviceRepaints();
                }

            } catch (InterruptedException e) {
            }

        }
    }
}
