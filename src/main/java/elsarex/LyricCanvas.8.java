package elsarex;

/**
 * A canvas whose layout (positions, lengths and colours of its elements) is filled from skin data
 * by decodeSkin. It is also the Runnable target of its own worker thread.
 */
public  final class LyricCanvas extends RotatableCanvas implements Runnable
{
    /**
     * stepSize and interval are static and public, so every instance shares one value and any
     * class can change it.
     */
    public static int stepSize = 1;
    public static int interval = 500;
    /**
     * The thread is built with this canvas as its target when the object is created. Creating a
     * Thread does not start it, so run() executes only after start() is called on it.
     */
    private Thread worker = new Thread(this);
    private boolean active;
    /**
     * screenWidth and screenHeight must hold the screen size before decodeSkin runs, because every
     * '-' value is subtracted from them. Otherwise those offsets are taken from 0.
     */
    private int screenWidth;
    private int screenHeight;
    private int topX;
    private int topY;
    private int bottomX;
    private int bottomY;
    private int littleScreenX;
    private int littleScreenY;
    private int forX;
    private int forY;
    private int preX;
    private int preY;
    private int stopX;
    private int stopY;
    private int pauseX;
    private int pauseY;
    private int lrcX;
    private int lrcY;
    private int lockX;
    private int lockY;
    private int worldTimeX;
    private int worldTimeY;
    private int gaugeType;
    private int gaugeX;
    private int gaugeY;
    private int gaugeLen;
    private int volumeType;
    private int volumeX;
    private int volumeY;
    private int volumeLen;
    private int waveRange;
    private int waveX;
    private int waveY;
    private int waveLen;
    private int titleX;
    private int titleY;
    private int titleLen;
    private int textX;
    private int textY;
    private int textEndX;
    private int textEndY;
    private int listNum;
    private int listHeight;
    private int lyricHeight;
    private int modeX;
    private int modeY;
    private int modeWidth;
    private int modeHeight;
    private int timeNumX;
    private int timeNumY;
    private int muteX;
    private int muteY;
    private int bgFullX;
    private int bgFullY;
    private int bgFullEndX;
    private int bgFullEndY;
    private int bgFullColor1;
    private int bgFullColor2;
    private int listColor;
    private int lyricColor;
    private int titleColor;
    private int mediaTimeX;
    private int mediaTimeY;
    private int mediaTimeColor;
    private int silenceX;
    private int silenceY;
    private int silenceWidth;

    /*
     * Reads skin entries of the form [key:value]. A value starting with '-'
     * is measured from the right or bottom edge of the screen; colour keys
     * carry a '#' followed by a hex value.
     */
    private void decodeSkin(char[] data)
    {
        int itemCount = 0;
        int pos = 0;
        // With empty data the loop never runs. Every field keeps its current value and the report
        // says 0 items.
        while (pos < data.length) {
            if (data[pos] == '[') {
                int scan = pos;
                // Every '[' must have a ']' somewhere after it in data, because this scan has no
                // length limit and stops only on ']'. When it ends, scan points one past that ']',
                // so a '[' inside an entry does not open a new one: "[a[b]" is read as the single
                // entry "a[b".
                while (data[scan++] != ']') {}
                // end is the index of ']'. The entry text runs from start up to but not including
                // end, with both brackets left out.
                int end = scan - 1;
                int start = pos + 1;
                // Each test first checks that the entry is at least one character longer than its
                // key, which keeps both the String.valueOf read and the '-' peek before the
                // closing ']'. For "[topX:5]" at index 0, start is 1 and end is 7, so end - start
                // is 6 and just passes. The single-character test skips building a String for most
                // keys. Every key ends in ':' or ':#', so no key is a prefix of another, and the
                // order of the branches does not change which one matches.
                if (end - start >= 6 && data[start] == 't' && String.valueOf(data, start, 5).equals("topX:")) {
                    if (data[start + 5] == '-') {
                        // A leading '-' measures the value from the right edge. If the digits
                        // after '-' parse to 30 and screenWidth is 240, topX becomes 210. Y keys
                        // use screenHeight in the same way.
                        this.topX = this.screenWidth - parseInt(data, start + 6, end);
                    } else {
                        this.topX = parseInt(data, start + 5, end);
                    }
                } else if (end - start >= 6 && data[start] == 't' && String.valueOf(data, start, 5).equals("topY:")) {
                    if (data[start + 5] == '-') {
                        this.topY = this.screenHeight - parseInt(data, start + 6, end);
                    } else {
                        this.topY = parseInt(data, start + 5, end);
                    }
                } else if (end - start >= 9 && data[start] == 'b' && String.valueOf(data, start, 8).equals("bottomX:")) {
                    if (data[start + 8] == '-') {
                        this.bottomX = this.screenWidth - parseInt(data, start + 9, end);
                    } else {
                        this.bottomX = parseInt(data, start + 8, end);
                    }
                } else if (end - start >= 9 && data[start] == 'b' && String.valueOf(data, start, 8).equals("bottomY:")) {
                    if (data[start + 8] == '-') {
                        this.bottomY = this.screenHeight - parseInt(data, start + 9, end);
                    } else {
                        this.bottomY = parseInt(data, start + 8, end);
                    }
                } else if (end - start >= 14 && data[start] == 'l' && String.valueOf(data, start, 13).equals("litleScreenX:")) {
                    if (data[start + 13] == '-') {
                        this.littleScreenX = this.screenWidth - parseInt(data, start + 14, end);
                    } else {
                        this.littleScreenX = parseInt(data, start + 13, end);
                    }
                } else if (end - start >= 14 && data[start] == 'l' && String.valueOf(data, start, 13).equals("litleScreenY:")) {
                    if (data[start + 13] == '-') {
                        this.littleScreenY = this.screenHeight - parseInt(data, start + 14, end);
                    } else {
                        this.littleScreenY = parseInt(data, start + 13, end);
                    }
                } else if (end - start >= 6 && data[start] == 'f' && String.valueOf(data, start, 5).equals("forX:")) {
                    if (data[start + 5] == '-') {
                        this.forX = this.screenWidth - parseInt(data, start + 6, end);
                    } else {
                        this.forX = parseInt(data, start + 5, end);
                    }
                } else if (end - start >= 6 && data[start] == 'f' && String.valueOf(data, start, 5).equals("forY:")) {
                    if (data[start + 5] == '-') {
                        this.forY = this.screenHeight - parseInt(data, start + 6, end);
                    } else {
                        this.forY = parseInt(data, start + 5, end);
                    }
                } else if (end - start >= 6 && data[start] == 'p' && String.valueOf(data, start, 5).equals("preX:")) {
                    if (data[start + 5] == '-') {
                        this.preX = this.screenWidth - parseInt(data, start + 6, end);
                    } else {
                        this.preX = parseInt(data, start + 5, end);
                    }
                } else if (end - start >= 6 && data[start] == 'p' && String.valueOf(data, start, 5).equals("preY:")) {
                    if (data[start + 5] == '-') {
                        this.preY = this.screenHeight - parseInt(data, start + 6, end);
                    } else {
                        this.preY = parseInt(data, start + 5, end);
                    }
                } else if (end - start >= 7 && data[start] == 's' && String.valueOf(data, start, 6).equals("stopX:")) {
                    if (data[start + 6] == '-') {
                        this.stopX = this.screenWidth - parseInt(data, start + 7, end);
                    } else {
                        this.stopX = parseInt(data, start + 6, end);
                    }
                } else if (end - start >= 7 && data[start] == 's' && String.valueOf(data, start, 6).equals("stopY:")) {
                    if (data[start + 6] == '-') {
                        this.stopY = this.screenHeight - parseInt(data, start + 7, end);
                    } else {
                        this.stopY = parseInt(data, start + 6, end);
                    }
                } else if (end - start >= 8 && data[start] == 'p' && String.valueOf(data, start, 7).equals("pauseX:")) {
                    if (data[start + 7] == '-') {
                        this.pauseX = this.screenWidth - parseInt(data, start + 8, end);
                    } else {
                        this.pauseX = parseInt(data, start + 7, end);
                    }
                } else if (end - start >= 8 && data[start] == 'p' && String.valueOf(data, start, 7).equals("pauseY:")) {
                    if (data[start + 7] == '-') {
                        this.pauseY = this.screenHeight - parseInt(data, start + 8, end);
                    } else {
                        this.pauseY = parseInt(data, start + 7, end);
                    }
                } else if (end - start >= 6 && data[start] == 'l' && String.valueOf(data, start, 5).equals("lrcX:")) {
                    if (data[start + 5] == '-') {
                        this.lrcX = this.screenWidth - parseInt(data, start + 6, end);
                    } else {
                        this.lrcX = parseInt(data, start + 5, end);
                    }
                } else if (end - start >= 6 && data[start] == 'l' && String.valueOf(data, start, 5).equals("lrcY:")) {
                    if (data[start + 5] == '-') {
                        this.lrcY = this.screenHeight - parseInt(data, start + 6, end);
                    } else {
                        this.lrcY = parseInt(data, start + 5, end);
                    }
                } else if (end - start >= 7 && data[start] == 'l' && String.valueOf(data, start, 6).equals("lockX:")) {
                    if (data[start + 6] == '-') {
                        this.lockX = this.screenWidth - parseInt(data, start + 7, end);
                    } else {
                        this.lockX = parseInt(data, start + 6, end);
                    }
                } else if (end - start >= 7 && data[start] == 'l' && String.valueOf(data, start, 6).equals("lockY:")) {
                    if (data[start + 6] == '-') {
                        this.lockY = this.screenHeight - parseInt(data, start + 7, end);
                    } else {
                        this.lockY = parseInt(data, start + 6, end);
                    }
                } else if (end - start >= 10 && data[start] == 't' && String.valueOf(data, start, 9).equals("timenumX:")) {
                    if (data[start + 9] == '-') {
                        this.timeNumX = this.screenWidth - parseInt(data, start + 10, end);
                    } else {
                        this.timeNumX = parseInt(data, start + 9, end);
                    }
                } else if (end - start >= 10 && data[start] == 't' && String.valueOf(data, start, 9).equals("timenumY:")) {
                    if (data[start + 9] == '-') {
                        this.timeNumY = this.screenHeight - parseInt(data, start + 10, end);
                    } else {
                        this.timeNumY = parseInt(data, start + 9, end);
                    }
                } else if (end - start >= 12 && data[start] == 'w' && String.valueOf(data, start, 11).equals("worldTimeX:")) {
                    if (data[start + 11] == '-') {
                        this.worldTimeX = this.screenWidth - parseInt(data, start + 12, end);
                    } else {
                        this.worldTimeX = parseInt(data, start + 11, end);
                    }
                } else if (end - start >= 12 && data[start] == 'w' && String.valueOf(data, start, 11).equals("worldTimeY:")) {
                    if (data[start + 11] == '-') {
                        this.worldTimeY = this.screenHeight - parseInt(data, start + 12, end);
                    } else {
                        this.worldTimeY = parseInt(data, start + 11, end);
                    }
                } else if (end - start >= 11 && data[start] == 'g' && String.valueOf(data, start, 10).equals("guageType:")) {
                    // Type, Len, Range, Num, Width and Height keys have no edge-relative form. All
                    // text after the colon goes to parseInt, including a leading '-'.
                    this.gaugeType = parseInt(data, start + 10, end);
                } else if (end - start >= 8 && data[start] == 'g' && String.valueOf(data, start, 7).equals("guageX:")) {
                    if (data[start + 7] == '-') {
                        this.gaugeX = this.screenWidth - parseInt(data, start + 8, end);
                    } else {
                        this.gaugeX = parseInt(data, start + 7, end);
                    }
                } else if (end - start >= 8 && data[start] == 'g' && String.valueOf(data, start, 7).equals("guageY:")) {
                    if (data[start + 7] == '-') {
                        this.gaugeY = this.screenHeight - parseInt(data, start + 8, end);
                    } else {
                        this.gaugeY = parseInt(data, start + 7, end);
                    }
                } else if (end - start >= 10 && data[start] == 'g' && String.valueOf(data, start, 9).equals("guageLen:")) {
                    this.gaugeLen = parseInt(data, start + 9, end);
                } else if (end - start >= 12 && data[start] == 'v' && String.valueOf(data, start, 11).equals("volumeType:")) {
                    this.volumeType = parseInt(data, start + 11, end);
                } else if (end - start >= 9 && data[start] == 'v' && String.valueOf(data, start, 8).equals("volumeX:")) {
                    if (data[start + 8] == '-') {
                        this.volumeX = this.screenWidth - parseInt(data, start + 9, end);
                    } else {
                        this.volumeX = parseInt(data, start + 8, end);
                    }
                } else if (end - start >= 9 && data[start] == 'v' && String.valueOf(data, start, 8).equals("volumeY:")) {
                    if (data[start + 8] == '-') {
                        this.volumeY = this.screenHeight - parseInt(data, start + 9, end);
                    } else {
                        this.volumeY = parseInt(data, start + 8, end);
                    }
                } else if (end - start >= 11 && data[start] == 'v' && String.valueOf(data, start, 10).equals("volumeLen:")) {
                    this.volumeLen = parseInt(data, start + 10, end);
                } else if (end - start >= 7 && data[start] == 'm' && String.valueOf(data, start, 6).equals("muteX:")) {
                    if (data[start + 6] == '-') {
                        this.muteX = this.screenWidth - parseInt(data, start + 7, end);
                    } else {
                        this.muteX = parseInt(data, start + 6, end);
                    }
                } else if (end - start >= 7 && data[start] == 'm' && String.valueOf(data, start, 6).equals("muteY:")) {
                    if (data[start + 6] == '-') {
                        this.muteY = this.screenHeight - parseInt(data, start + 7, end);
                    } else {
                        this.muteY = parseInt(data, start + 6, end);
                    }
                } else if (end - start >= 11 && data[start] == 'w' && String.valueOf(data, start, 10).equals("waveRange:")) {
                    this.waveRange = parseInt(data, start + 10, end);
                } else if (end - start >= 7 && data[start] == 'w' && String.valueOf(data, start, 6).equals("waveX:")) {
                    if (data[start + 6] == '-') {
                        this.waveX = this.screenWidth - parseInt(data, start + 7, end);
                    } else {
                        this.waveX = parseInt(data, start + 6, end);
                    }
                } else if (end - start >= 7 && data[start] == 'w' && String.valueOf(data, start, 6).equals("waveY:")) {
                    if (data[start + 6] == '-') {
                        this.waveY = this.screenHeight - parseInt(data, start + 7, end);
                    } else {
                        this.waveY = parseInt(data, start + 6, end);
                    }
                } else if (end - start >= 9 && data[start] == 'w' && String.valueOf(data, start, 8).equals("waveLen:")) {
                    this.waveLen = parseInt(data, start + 8, end);
                } else if (end - start >= 8 && data[start] == 't' && String.valueOf(data, start, 7).equals("titleX:")) {
                    if (data[start + 7] == '-') {
                        this.titleX = this.screenWidth - parseInt(data, start + 8, end);
                    } else {
                        this.titleX = parseInt(data, start + 7, end);
                    }
                } else if (end - start >= 8 && data[start] == 't' && String.valueOf(data, start, 7).equals("titleY:")) {
                    if (data[start + 7] == '-') {
                        this.titleY = this.screenHeight - parseInt(data, start + 8, end);
                    } else {
                        this.titleY = parseInt(data, start + 7, end);
                    }
                } else if (end - start >= 10 && data[start] == 't' && String.valueOf(data, start, 9).equals("titleLen:")) {
                    this.titleLen = parseInt(data, start + 9, end);
                } else if (end - start >= 7 && data[start] == 't' && String.valueOf(data, start, 6).equals("textX:")) {
                    if (data[start + 6] == '-') {
                        this.textX = this.screenWidth - parseInt(data, start + 7, end);
                    } else {
                        this.textX = parseInt(data, start + 6, end);
                    }
                } else if (end - start >= 7 && data[start] == 't' && String.valueOf(data, start, 6).equals("textY:")) {
                    if (data[start + 6] == '-') {
                        this.textY = this.screenHeight - parseInt(data, start + 7, end);
                    } else {
                        this.textY = parseInt(data, start + 6, end);
                    }
                } else if (end - start >= 10 && data[start] == 't' && String.valueOf(data, start, 9).equals("textEndX:")) {
                    if (data[start + 9] == '-') {
                        this.textEndX = this.screenWidth - parseInt(data, start + 10, end);
                    } else {
                        this.textEndX = parseInt(data, start + 9, end);
                    }
                } else if (end - start >= 10 && data[start] == 't' && String.valueOf(data, start, 9).equals("textEndY:")) {
                    if (data[start + 9] == '-') {
                        this.textEndY = this.screenHeight - parseInt(data, start + 10, end);
                    } else {
                        this.textEndY = parseInt(data, start + 9, end);
                    }
                } else if (end - start >= 9 && data[start] == 'l' && String.valueOf(data, start, 8).equals("listNum:")) {
                    this.listNum = parseInt(data, start + 8, end);
                } else if (end - start >= 12 && data[start] == 'l' && String.valueOf(data, start, 11).equals("listHeight:")) {
                    this.listHeight = parseInt(data, start + 11, end);
                } else if (end - start >= 13 && data[start] == 'l' && String.valueOf(data, start, 12).equals("lyricHeight:")) {
                    this.lyricHeight = parseInt(data, start + 12, end);
                } else if (end - start >= 7 && data[start] == 'm' && String.valueOf(data, start, 6).equals("modeX:")) {
                    if (data[start + 6] == '-') {
                        this.modeX = this.screenWidth - parseInt(data, start + 7, end);
                    } else {
                        this.modeX = parseInt(data, start + 6, end);
                    }
                } else if (end - start >= 7 && data[start] == 'm' && String.valueOf(data, start, 6).equals("modeY:")) {
                    if (data[start + 6] == '-') {
                        this.modeY = this.screenHeight - parseInt(data, start + 7, end);
                    } else {
                        this.modeY = parseInt(data, start + 6, end);
                    }
                } else if (end - start >= 11 && data[start] == 'm' && String.valueOf(data, start, 10).equals("modeWidth:")) {
                    this.modeWidth = parseInt(data, start + 10, end);
                } else if (end - start >= 12 && data[start] == 'm' && String.valueOf(data, start, 11).equals("modeHeight:")) {
                    this.modeHeight = parseInt(data, start + 11, end);
                } else if (end - start >= 9 && data[start] == 'b' && String.valueOf(data, start, 8).equals("bgfullX:")) {
                    if (data[start + 8] == '-') {
                        this.bgFullX = this.screenWidth - parseInt(data, start + 9, end);
                    } else {
                        this.bgFullX = parseInt(data, start + 8, end);
                    }
                } else if (end - start >= 9 && data[start] == 'b' && String.valueOf(data, start, 8).equals("bgfullY:")) {
                    if (data[start + 8] == '-') {
                        this.bgFullY = this.screenHeight - parseInt(data, start + 9, end);
                    } else {
                        this.bgFullY = parseInt(data, start + 8, end);
                    }
                } else if (end - start >= 12 && data[start] == 'b' && String.valueOf(data, start, 11).equals("bgfullEndX:")) {
                    if (data[start + 11] == '-') {
                        this.bgFullEndX = this.screenWidth - parseInt(data, start + 12, end);
                    } else {
                        this.bgFullEndX = parseInt(data, start + 11, end);
                    }
                } else if (end - start >= 12 && data[start] == 'b' && String.valueOf(data, start, 11).equals("bgfullEndY:")) {
                    if (data[start + 11] == '-') {
                        this.bgFullEndY = this.screenHeight - parseInt(data, start + 12, end);
                    } else {
                        this.bgFullEndY = parseInt(data, start + 11, end);
                    }
                } else if (end - start >= 11 && data[start] == 'b' && String.valueOf(data, start, 10).equals("bgfullC1:#")) {
                    this.bgFullColor1 = parseHexColor(data, start + 10, end);
                } else if (end - start >= 11 && data[start] == 'b' && String.valueOf(data, start, 10).equals("bgfullC2:#")) {
                    this.bgFullColor2 = parseHexColor(data, start + 10, end);
                } else if (end - start >= 8 && data[start] == 'l' && String.valueOf(data, start, 7).equals("listC:#")) {
                    this.listColor = parseHexColor(data, start + 7, end);
                } else if (end - start >= 9 && data[start] == 'l' && String.valueOf(data, start, 8).equals("lyricC:#")) {
                    this.lyricColor = parseHexColor(data, start + 8, end);
                } else if (end - start >= 9 && data[start] == 't' && String.valueOf(data, start, 8).equals("titleC:#")) {
                    this.titleColor = parseHexColor(data, start + 8, end);
                } else if (end - start >= 10 && data[start] == 's' && String.valueOf(data, start, 9).equals("silenceX:")) {
                    if (data[start + 9] == '-') {
                        this.silenceX = this.screenWidth - parseInt(data, start + 10, end);
                    } else {
                        this.silenceX = parseInt(data, start + 9, end);
                    }
                } else if (end - start >= 10 && data[start] == 's' && String.valueOf(data, start, 9).equals("silenceY:")) {
                    if (data[start + 9] == '-') {
                        this.silenceY = this.screenHeight - parseInt(data, start + 10, end);
                    } else {
                        this.silenceY = parseInt(data, start + 9, end);
                    }
                } else if (end - start >= 14 && data[start] == 's' && String.valueOf(data, start, 13).equals("silenceWidth:")) {
                    this.silenceWidth = parseInt(data, start + 13, end);
                } else if (end - start >= 12 && data[start] == 'm' && String.valueOf(data, start, 11).equals("mediaTimeX:")) {
                    if (data[start + 11] == '-') {
                        this.mediaTimeX = this.screenWidth - parseInt(data, start + 12, end);
                    } else {
                        this.mediaTimeX = parseInt(data, start + 11, end);
                    }
                } else if (end - start >= 12 && data[start] == 'm' && String.valueOf(data, start, 11).equals("mediaTimeY:")) {
                    if (data[start + 11] == '-') {
                        this.mediaTimeY = this.screenHeight - parseInt(data, start + 12, end);
                    } else {
                        this.mediaTimeY = parseInt(data, start + 11, end);
                    }
                } else if (end - start >= 9 && data[start] == 'M' && String.valueOf(data, start, 8).equals("MTColor:")) {
                    this.mediaTimeColor = parseInt(data, start + 8, end);
                }
                // This counts every bracketed entry, so unknown or misspelled keys still add to
                // the total. A key given twice keeps the later value.
                itemCount++;
                // Parsing resumes just after the ']'. Any text between entries is stepped over one
                // character at a time below.
                pos = scan;
                continue;
            }
            pos++;
        }
        // This reports the number of bracketed entries seen, not the number of fields actually
        // set.
        System.out.println(new StringBuffer("Decode Skin Data, Skin Created --- ").append(itemCount).append(" items.")
                .toString());
    }
}
