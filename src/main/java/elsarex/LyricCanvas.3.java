package elsarex;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.rms.RecordStore;

public final class LyricCanvas extends RotatableCanvas implements Runnable
{
    public static int drawState = 1;
    private int lastY = 0;
    private int deltaY = 0;
    private long tickInterval = 1000L;
    public static int frameDelay = 500;
    private int viewWidth = 160;
    private int viewHeight;
    private int playMode = 0;
    private String imgPath = "/pic0/";
    private String savedPath;
    private byte[] buffer;
    private byte[] buffer2;
    private Image backgroundImage;
    private Image overlayImage;
    private Image offscreenImage;
    private Graphics offscreenGraphics;
    private Font smallFont = Font.getFont(0, 0, 8);
    private Font lyricFont = smallFont;
    private int fontPlane = 0;
    private int lastRepeatKey = 0;
    private int lastPressedKey = 0;
    private int scrollY = 0;
    private int keyRepeatCount = 0;
    private Player player;
    private boolean muted = false;
    private int volume = 50;
    private int graphState = 0;
    private VideoControl videoControl = null;
    private boolean videoEnabled = false;
    private int screenHeight2 = 10;
    /**
     * Sized by frameDelay, which also caps the entries read from a playlist. Changing frameDelay
     * later does not resize this array.
     */
    private String[] lyricLines = new String[frameDelay];
    private int currentIndex = 0;
    private int pplayMode = 0;
    private String currentString;
    private int[][] colorSchemes = new int[8][5];
    private int textColor;
    private int brightness = 0;
    private int screenWidth = 0;
    private int repeatStep = 0;
    private boolean loop = true;
    private boolean videoVisible = false;
    private int spaceY;
    private int spaceX;
    private boolean fullScreen = false;
    private int backlightLevel;
    private boolean adjusting = false;
    private int adjustSpeed = 2;
    private boolean displayLayout = false;
    private int maxLines = 2;
    private int closeMs;
    private boolean paused = false;
    private Thread thread = new Thread(this);
    private long repeatDelay = 220L;
    private int keyCount;
    private int[] keyCodes;
    private int[] keyActions;
    private boolean adjustCancelled;
    private boolean currentStatus = false;
    private boolean rotateKeys = true;
    private int[] pauseKeys;
    private int[] lockKeys;
    private int[] menuKeys;
    private int[] stopKeys;
    private int[] nextKeys;
    private int[] prevKeys;
    private int[] forwardKeys;
    private int[] rewindKeys;
    private FileAccess fileAccess = FileAccessProvider.getInstance();
    private LyricReader lyricReader;
    private boolean busy = false;
    private boolean loading = false;
    private boolean closing = false;
    private boolean lyricsActive = true;
    private boolean showTitle = true;
    private boolean currentActive = true;
    private boolean showingSearch = true;
    private int optionMode;
    private int optionRows;
    private int optionCols;
    private int optionScale;
    private int optionSpeed;
    private boolean touchMode;
    private int optionStep;
    private int optionCount;
    private int[] optionValues = new int[6];
    private MenuHandler menuHandler;
    private ElsaRex midlet;
    private int cursorPos;

    private void loadSettings() {
        RecordStore r = null;
        byte[] s = new byte[128];
        try {
            r = RecordStore.openRecordStore(RecordStoreUtil.lyricStore, true);
            int numRecords = r.getNumRecords();
            // An empty store gets an all-zero block, so every setting below falls back to its
            // offset default, for example volume 50 and adjustSpeed 5.
            if (numRecords <= 0) {
                r.addRecord(s, 0, s.length);
            } else {
                s = r.getRecord(1);
            }
            // Bytes 0-1 give the number of records in use. Record 1 is this block, and records 2-5
            // are read only when the count reaches them.
            int n = s[0] * 100 + s[1];
            this.volume = s[3] + 50;
            this.muted = s[4] == 1;
            // Many flags are stored inverted: a zero byte means enabled.
            this.fullScreen = s[5] == 0;
            setFullScreen(this.fullScreen);
            this.textColor = s[6] + 8;
            this.playMode = s[7];
            this.loop = (s[8] == 0);
            this.pplayMode = s[9];
            this.screenHeight2 = s[10];
            this.backlightLevel = 100 - s[11];
            if (this.fullScreen) {
                setBacklight(this.backlightLevel);
            }
            this.adjustSpeed = s[12] + 5;
            this.brightness = s[13];
            this.graphState = s[15];
            // This is a 16-bit little-endian value. For example, s[17]=0x2C and s[18]=0x01 give
            // 300.
            this.currentIndex = (s[17] & 0xFF) + ((s[18] & 0xFF) << 8);
            this.spaceY = s[19] + 1;
            this.spaceX = s[20];
            this.maxLines = s[21] + 2;
            this.fontPlane = s[22];
            setFontSize(this.fontPlane);
            this.displayLayout = s[23] == 0;
            // Also little-endian, with the low byte at 27 and the high byte at 28.
            this.closeMs = (((s[28] & 0xFF) << 8) + (s[27] & 0xFF));
            this.lyricReader.setForcedEncoding(s[30]);
            MenuCanvas.setNumberStyle(s[31] + 1);
            FileBrowser.setWildcardFilter(s[32] == 0);
            this.currentStatus = s[34] != 0;
            this.currentActive = s[36] == 0;
            FileBrowser.setCacheDisabled(s[37] != 0);
            this.lyricsActive = s[38] == 0;
            this.showTitle = s[39] == 0;
            MenuCanvas.setShowPrefix(s[40] == 0);
            MenuCanvas.setShowIndex(s[41] == 0);
            setShowProgress(s[42] == 0);
            this.showingSearch = s[43] == 0;
            FileBrowser.openChoiceScreen(s[44]);
            setAlwaysOn(s[45] != 0);
            this.touchMode = s[46] != 0;
            this.rotateKeys = s[47] == 0;
            setLyricLocked(s[48] == 0);
            setLyricHidden(s[49] == 1);
            this.screenWidth = s[50];
            this.repeatStep = s[51] + 1;
            MenuCanvas.setColorScheme(0x800080 + TextUtil.readIntLE(s, 84));
            if (n > 1) {
                this.imgPath = RecordStoreUtil.decodeString(
                                    r.getRecord(2), 0);
            }
            if (n > 2) {
                this.currentString = RecordStoreUtil.decodeString(r.getRecord(3), 0);
            } else {
                this.currentString = this.midlet.getDefaultPath();
            }
            if (n > 3) {
                byte[] bbyte = r.getRecord(4);
                int bcount = 0;
                // Record 4 holds 4-byte little-endian ints, filled five per scheme, row by row.
                // For example, the 7th int (bcount 6) goes to scheme 1, slot 1.
                for (int bindex = 0; bindex < bbyte.length; bindex += 4) {
                    int value = TextUtil.readIntLE(bbyte, bindex);
                    this.colorSchemes[bcount / 5][bcount % 5] = value;
                    bcount++;
                }
            } else {
                resetColors();
            }
            if (n > 4) {
                this.savedPath = RecordStoreUtil.decodeString(
                                     r.getRecord(5), 0);
            } else {
                this.savedPath = "";
            }
        } catch (Exception e) {
            this.imgPath = "";
            this.currentString = "";
            resetColors();
            e.printStackTrace();
        } finally {
            try {
                // Errors on close are ignored so they cannot hide the settings already loaded.
                if (r != null) {
                    r.closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Slots 0-3 are the same in every scheme, and only slot 4 takes the scheme's base color.
     */
    private void resetColors() {
        int[] baseColors = { 0, 0xFF0000, 0xFF8000, 0xFFFF00, 0x00FF00, 0x00FFFF, 0x0000FF, 0xFF00FF };
        for (int scheme = 0; scheme < 8; scheme++) {
            this.colorSchemes[scheme][0] = 0xFFFF00;
            this.colorSchemes[scheme][1] = 0xFF00FF;
            this.colorSchemes[scheme][2] = 0x00FFFF;
            this.colorSchemes[scheme][3] = 0xFF0080;
            this.colorSchemes[scheme][4] = baseColors[scheme];
        }
    }

    public final int loadLyrics(String[] fnames, String[] fdirs, String currentString2) {
        byte[] bdata = null;
        int ret = 0;
        boolean bcurrentString2 = false;
        if (currentString2 != null) {
            bcurrentString2 = currentString2.equals(this.currentString);
            if (this.midlet.usesRecordStore()) {
                bdata = RecordStoreUtil.loadPlaylistData(currentString2);
            } else {
                bdata = this.fileAccess.readBytes(currentString2);
            }
        }

        ret = (bdata == null) ? 0 : bdata.length;
        // Data of six bytes or fewer counts as an empty list.
        if (ret > 6) {
            ret = parseLyricRecords(fnames, fdirs, bdata, bcurrentString2);
        } else {
            ret = 0;
        }

        return ret;
    }

    private int parseLyricRecords(String[] p_fileNames, String[] p_folderNames, byte[] bdata, boolean currentString2) {
        int retCount = 0;
        char[] str = new char[256];
        int bIndex = 0;
        try {
            if (bdata != null) {
                // Header: entry count as two UTF-16 digits
                retCount = ((bdata[2] - 0x30) * 10 + (bdata[4] - 0x30));
                if (retCount < 0) {
                    retCount = 0;
                }
                if (retCount > frameDelay) {
                    retCount = frameDelay;
                }
                int tmp = 10;
                // Strings alternate between file name and folder, so entry k is made of strings 2k
                // and 2k+1.
                for (int i = 0; i < (retCount << 1); i++) {
                    // Stops once fewer than seven bytes are left, which is less than a length
                    // prefix plus one more byte.
                    if (tmp + 6 >= bdata.length)
                        break;
                    // Each string starts with a two-digit length and a comma (6 bytes), then len
                    // UTF-16LE chars, then a CR LF (4 bytes).
                    int len = ((bdata[tmp] - 0x30) * 10 + (bdata[tmp + 2] - 0x30));
                    tmp += 6;
                    if (len > str.length) {
                        str = new char[len];
                    }
                    for (int ii = 0; ii < (len << 1); ii += 2) {
                        str[ii >> 1] = (char) ((bdata[tmp + ii] & 0xFF) + ((bdata[tmp + ii + 1] & 0xFF) << 8));
                    }
                    tmp += (len << 1) + 4;
                    if (i % 2 == 0) {
                        p_fileNames[(i / 2)] = String.valueOf(str, 0, len);
                    } else {
                        p_folderNames[(i - 1) / 2] = String.valueOf(str, 0, len);
                        // Tracks are added only when the list being read is the current one, and
                        // only once both name and folder of an entry are known.
                        if (currentString2) {
                            addTrack(p_fileNames[(i - 1) / 2], p_folderNames[(i - 1) / 2]);
                        }
                    }

                    bIndex++;
                }
            }

        } catch (Exception e) {

        }
        // Any exception is swallowed, so a short or broken buffer yields only the complete pairs
        // read so far. For example, a header of 5 with 7 strings read returns 3.
        if (retCount > (bIndex / 2)) {
            retCount = (bIndex / 2);
        }
        return retCount;
    }

    public final void saveLyrics(String[] fnames, String[] fdirs, int ret, String currentString2) {
        int n = 0;
        int bindex = 10;
        int tmp;
        char[] str = null;

        // This first pass computes the exact size: a 10-byte header, plus 6 + 2 per char + 4 for
        // every string. For example, one entry "ab","x" gives 10 + 14 + 12 = 36 bytes.
        for (n = 0; n < ret; n++) {
            bindex = bindex + 6 + (fnames[n].length() << 1) + 4; // ＋4： 添加的一个回车＋换行符
            bindex = bindex + 6 + (fdirs[n].length() << 1) + 4;
        }
        byte[] buf = new byte[bindex];
        buf[0] = (byte) 0xFF;
        buf[1] = (byte) 0xFE;
        // The count and each length are stored as two decimal digits, so only values 0-99 read
        // back correctly.
        buf[2] = (byte) (0x30 + ret / 10);
        buf[3] = 0;
        buf[4] = (byte) (0x30 + ret % 10);
        buf[5] = 0;
        buf[6] = 13;
        buf[7] = 0;
        buf[8] = 10;
        buf[9] = 0;

        bindex = 10;
        for (n = 0; n < (ret << 1); n++) {
            if (n % 2 == 0) {
                str = fnames[n / 2].toCharArray();
            } else {
                str = fdirs[(n - 1) / 2].toCharArray();
            }
            tmp = str.length;
            buf[bindex] = (byte) (0x30 + tmp / 10);
            buf[bindex + 1] = 0;
            buf[bindex + 2] = (byte) (0x30 + tmp % 10);
            buf[bindex + 3] = 0;
            buf[bindex + 4] = (byte) ',';
            buf[bindex + 5] = 0;
            bindex += 6;
            for (int ii = 0; ii < str.length; ii++) {
                // Low byte first, matching how parseLyricRecords rebuilds each char.
                buf[bindex + (ii << 1)] = (byte) (str[ii] % 256);
                buf[bindex + (ii << 1) + 1] = (byte) (str[ii] / 256);
            }
            bindex += (str.length << 1);
            buf[bindex] = 13;
            buf[bindex + 1] = 0;
            buf[bindex + 2] = 10;
            buf[bindex + 3] = 0;
            bindex += 4;
        }
        if (this.midlet.usesRecordStore()) {
            RecordStoreUtil.savePlaylistData(currentString2, buf, 0, bindex);
        } else {
            this.fileAccess.appendBytes(currentString2, buf, 0, bindex);
        }
    }

    // Each number key appears three times (plain, +4096, +8192), then the
    // navigation keys twice (plain, +4096), then the soft keys once.
    private void initKeyCodes() {
        int length = KeyCodes.numberKeys.length;
        int length1 = KeyCodes.navKeys.length;
        int length2 = KeyCodes.softKeys.length;
        this.keyCount = length * 3 + (length1 << 1) + length2;
        this.keyCodes = new int[this.keyCount];
        int index = 0;
        for (int i = 0; i < length; i++) {
            this.keyCodes[index++] = KeyCodes.numberKeys[i];
        }
        for (int i = 0; i < length; i++) {
            this.keyCodes[index++] = KeyCodes.numberKeys[i] + 4096;
        }
        for (int i = 0; i < length; i++) {
            this.keyCodes[index++] = KeyCodes.numberKeys[i] + 8192;
        }
        for (int i = 0; i < length1; i++) {
            this.keyCodes[index++] = KeyCodes.navKeys[i];
        }
        for (int i = 0; i < length1; i++) {
            this.keyCodes[index++] = KeyCodes.navKeys[i] + 4096;
        }
        for (int i = 0; i < length2; i++) {
            this.keyCodes[index++] = KeyCodes.softKeys[i];
        }
    }

    // Default action for every entry of keyCodes; -1 means unassigned.
    private void initDefaultKeyActions() {
        // Indices follow the layout from initKeyCodes: plain number keys, then +4096, then +8192,
        // then plain nav keys, then +4096 nav keys, then soft keys. keyCount must already be set
        // by initKeyCodes.
        this.keyActions = new int[this.keyCount];
        for (int i = 0; i < this.keyCount; i++) {
            this.keyActions[i] = -1;
        }
        int length = KeyCodes.numberKeys.length;
        int length1 = KeyCodes.navKeys.length;
        this.keyActions[0] = 0;
        this.keyActions[length] = 0;
        this.keyActions[1] = 1;
        this.keyActions[2] = 2;
        this.keyActions[3] = 3;
        this.keyActions[4] = 4;
        this.keyActions[5] = 5;
        this.keyActions[6] = 6;
        this.keyActions[length + 6] = 6;
        this.keyActions[7] = 7;
        this.keyActions[8] = 8;
        this.keyActions[length + 8] = 8;
        // The fixed offsets up to length + 11 and length * 3 + length1 + 6 require at least 12
        // number keys and 7 nav keys.
        this.keyActions[length + 1] = 15;
        this.keyActions[length + 7] = 16;
        this.keyActions[length + 3] = 17;
        this.keyActions[length + 5] = 18;
        this.keyActions[length + 2] = 38;
        this.keyActions[length + 4] = 19;
        this.keyActions[9] = 12;
        this.keyActions[10] = 10;
        this.keyActions[11] = 11;
        this.keyActions[length + 9] = 9;
        this.keyActions[length + 10] = 13;
        this.keyActions[length + 11] = 14;
        this.keyActions[length << 1] = 31;
        this.keyActions[(length << 1) + 1] = 24;
        this.keyActions[(length << 1) + 3] = 36;
        this.keyActions[(length << 1) + 5] = -1;
        this.keyActions[(length << 1) + 7] = -1;
        this.keyActions[(length << 1) + 2] = 37;
        this.keyActions[(length << 1) + 4] = 35;
        this.keyActions[(length << 1) + 6] = -1;
        this.keyActions[(length << 1) + 8] = -1;
        this.keyActions[(length << 1) + 10] = -1;
        this.keyActions[length * 3] = 1;
        this.keyActions[length * 3 + 1] = 7;
        this.keyActions[length * 3 + 2] = 3;
        this.keyActions[length * 3 + 3] = 5;
        this.keyActions[length * 3 + length1] = 15;
        this.keyActions[length * 3 + length1 + 1] = 16;
        this.keyActions[length * 3 + length1 + 2] = 17;
        this.keyActions[length * 3 + length1 + 3] = 18;
        this.keyActions[length * 3 + 4] = 4;
        this.keyActions[length * 3 + length1 + 4] = 19;
        this.keyActions[length * 3 + 5] = 20;
        this.keyActions[length * 3 + length1 + 5] = 20;
        this.keyActions[length * 3 + 6] = 23;
        this.keyActions[length * 3 + length1 + 6] = -1;
        this.keyActions[length * 3 + (length1 << 1)] = 21;
        this.keyActions[length * 3 + (length1 << 1) + 1] = 1;
        this.keyActions[length * 3 + (length1 << 1) + 2] = 7;
        this.keyActions[length * 3 + (length1 << 1) + 3] = 4;
    }

    // Key codes bound to the given action, padded with zeros.
    private int[] keysForAction(int action) {
        // The result is always keyCount long, with matches first in keyCodes order. A 0 marks the
        // end of the real entries.
        int[] keys = new int[this.keyCount];
        for (int i = 0; i < this.keyCount; i++) {
            keys[i] = 0;
        }
        int count = 0;
        for (int i = 0; i < this.keyCount; i++) {
            if (this.keyActions[i] == action) {
                keys[count++] = this.keyCodes[i];
            }
        }
        return keys;
    }

    private void buildKeyMenu() {
        this.pauseKeys = keysForAction(0);
        this.lockKeys = keysForAction(14);
        this.menuKeys = keysForAction(44);
        this.stopKeys = keysForAction(6);
        this.nextKeys = keysForAction(17);
        this.prevKeys = keysForAction(18);
        this.forwardKeys = keysForAction(16);
        this.rewindKeys = keysForAction(15);
        int length = KeyCodes.numberKeys.length;
        String[] items = new String[length + 1];
        int count = 0;
        for (int i = 0; i < length; i++) {
            // The menu shows the binding of each number key's +8192 code, labelled with that key
            // code as a character.
            int index = keyIndex(this.keyCodes[(length << 1) + i]);
            String label = String.valueOf((char) KeyCodes.numberKeys[i]) + ":";
            if (index >= 0 && index < this.keyActions.length && this.keyActions[index] >= 0 && this.keyActions[index] < Texts.keyActionNames.length) {
                items[count++] = label + Texts.keyActionNames[this.keyActions[index]];
            } else if (this.currentStatus) {
                items[count++] = label + Texts.keyActionNames[Texts.keyActionNames.length - 1];
            }
        }
        // items has room for every number key plus this entry.
        items[count++] = Texts.backLabel;
        String[] menuItems = new String[count];
        System.arraycopy(items, 0, menuItems, 0, count);
        super.setMenuItems(menuItems);
    }

    private void loadKeyActions() {
        byte[] data = RecordStoreUtil.readRecord(RecordStoreUtil.keyMapStore);
        if (data != null) {
            // Each action takes 4 little-endian bytes. A short record leaves the remaining
            // defaults from initDefaultKeyActions in place.
            for (int i = 0; i < this.keyCount && i * 4 < data.length; i++) {
                this.keyActions[i] = TextUtil.readIntLE(data, i * 4);
            }
        }
    }

    public final void resetOptions() {
        byte[] data = new byte[31];
        for (int i = 0; i < data.length; i++) {
            data[i] = 0;
        }
        // Writing zeros and then reloading gives every option its offset default.
        RecordStoreUtil.writeRecord(RecordStoreUtil.optionsStore, data, 0, data.length);
        loadOptions();
    }

    private void loadOptions() {
        byte[] data = RecordStoreUtil.readRecord(RecordStoreUtil.optionsStore);
        // 31 bytes means 7 single-byte options plus 6 four-byte ints starting at byte 7.
        if (data == null || data.length < 31) {
            data = new byte[31];
            for (int i = 0; i < data.length; i++) {
                data[i] = 0;
            }
        }
        drawState = 2913;
        this.optionMode = data[0];
        this.optionRows = data[1] + 1;
        this.optionCols = data[2] + 1;
        this.optionScale = data[3] + 1;
        this.optionSpeed = data[4] + 2;
        this.optionStep = data[5] + 1;
        this.optionCount = data[6] + 1;
        // These offsets are added to the stored ints, so an all-zero record gives 32, 2, 2, 1, 0,
        // 1.
        int[] offsets = { 32, 2, 2, 1, 0, 1 };
        for (int i = 0; i < 6 && 7 + i * 4 < data.length; i++) {
            this.optionValues[i] = TextUtil.readIntLE(data, 7 + i * 4) + offsets[i];
        }
    }

    protected final void keyPressed(int keyCode) {
        // Cleared on every press, so repeat counting starts again from a fresh press.
        this.keyRepeatCount = 0;
        if (this.busy || this.loading || this.closing) {
            return;
        }
        if (isDialogShown()) {
            super.keyPressed(keyCode);
            repaint();
            return;
        }
        // Menu keys are checked both as the plain code and as its +4096 form.
        if (keyCode != KeyCodes.menuKey && !isMenuKey(keyCode) && !isMenuKey(keyCode + 4096) && !isMenuActive()) {
            this.lastPressedKey = keyCode;
            handleKey(keyCode);
            return;
        }
        if (isMenuActive()) {
            super.setMenuKeys(null);
        } else {
            super.setMenuKeys(this.menuKeys);
        }
        super.keyPressed(keyCode);
        if (isMenuActive()) {
            this.menuHandler.handleMenu(getMenuSelection());
            // A visible video is paused and hidden once the menu is active.
            if (this.videoEnabled && this.player != null && this.videoControl != null && this.videoVisible) {
                pausePlayback();
                setPlaying(false);
                this.videoControl.setVisible(false);
            }
        }
        repaint();
    }

    protected final void keyRepeated(int keyCode) {
        if (this.busy || this.loading || this.closing) {
            return;
        }
        // Repeats are dropped while a dialog is shown, and only presses reach it.
        if (isDialogShown()) {
            return;
        }
        if (keyCode == KeyCodes.menuKey || isMenuKey(keyCode) || isMenuKey(keyCode + 4096) || isMenuActive()) {
            super.keyRepeated(keyCode);
            repaint();
            return;
        }
        // The first repeat of a key always acts. Later repeats of the same key act only when the
        // key is bound to forward or rewind.
        if (this.lastRepeatKey == keyCode) {
            // Only seek keys keep acting while the same key is held
            int mapKey = this.rotateKeys ? translateKey(keyCode) : keyCode;
            if (!isForwardKey(mapKey + 4096) && !isRewindKey(mapKey + 4096)) {
                return;
            }
        }
        this.lastRepeatKey = keyCode;
        if (isInputMode()) {
            handleKey(keyCode);
            return;
        }
        // A repeat of any non-adjust key ends adjusting and is consumed without running its
        // action.
        if (this.adjusting && !isAdjustKey(keyCode + 4096)) {
            stopAdjusting();
            this.adjustCancelled = true;
            return;
        }
        // Repeats use the +4096 binding of the key, taken after rotation when rotateKeys is set.
        int index = keyIndex(keyCode + 4096);
        if (this.rotateKeys) {
            index = keyIndex(translateKey(keyCode) + 4096);
        }
        runKeyAction(index);
        repaint();
    }
}
