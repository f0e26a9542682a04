package elsarex;
import java.io.InputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class LyricCanvas extends RotatableCanvas implements Runnable {

    /**
     * Static, so the value is shared by every canvas instance.
     */
    public static int frameStep = 1;

    public static int frameDelay = 500;

    private int mode = 0;
    private String imageDir = "/pic0/";
    private String mediaUrl;
    private byte[] imageData;
    private SkinScreen lyricsData = null;
    private byte[] extraData;
    private byte[] buffer2;
    private Image backImage;

    private Image panelImage;

    private Image coverImage;

    private Image buttonImage;

    private Image bannerImage;
    private Image cellImage;
    private Image iconNext;
    private Image bgImage;
    private Image downArrowImage;
    private Image cursorImage;
    private Image iconImage;
    private Image highlightImage;
    private Image backgroundImage;
    private Image arrowImage;
    private Image frameImage;
    /**
     * Eight rows of five values each, filled row by row through setGridRow.
     */
    private int[][] colorTable = new int[8][5];
    private int colorSet;
    private int effectX = 0;
    private int lineAlign = 0;
    private long pausedTotal = 0L;
    private long positionMs = -1L;
    private long durationMs = 0L;
    private long nokiaMediaTime = 0L;
    private boolean playing = false;
    private boolean paused = false;
    private boolean autoScroll = true;
    private boolean playing2 = false;
    private boolean loading = false;
    private boolean enabledFlag = false;
    private boolean loadedFlag = false;
    private int colorBase;
    private int highlightY;

    private String lrcExt = "lrc";
    private String lrdExt = "lrd";
    /**
     * The worker is bound to this canvas at construction.
     */
    private Thread worker = new Thread(this);
    private int[] keyCodes;

    private boolean dirty;
    private boolean alwaysOn = true;

    private FileSystem fileStore = FileAccess.createFileSystem();
    private LyricTrack lyricSource;

    private int fontStep;

    private int fadeSteps;
    private int flashSteps;
    private int scrollLimit;
    private int pauseSteps;

    private boolean autoAdvance;

    private int autoSearchSource;

    private int[] colorPalette = new int[6];

    private ElsaRex elsaRex;
    private int screenWidth;
    private int screenHeight;
    private int cellSpacing;
    private int areaWidth;
    private int[] bandHeights = null;

    public final void setFrameCount(int interval) {
        this.fontStep = interval;
    }

    public final int getLyricIndex() {
        return this.fadeSteps;
    }

    public final void setLyricIndex(int interval) {
        this.fadeSteps = interval;
    }

    public final int getLyricCount() {
        return this.flashSteps;
    }

    public final void setLyricCount(int interval) {
        this.flashSteps = interval;
    }

    public final int getScrollPos() {
        return this.pauseSteps;
    }

    public final void setScrollPos(int interval) {
        this.pauseSteps = interval;
    }

    public final int getScrollLimit() {
        return this.scrollLimit;
    }

    public final void setScrollLimit(int interval) {
        this.scrollLimit = interval;
    }

    public final int[] getColorPalette() {
        return this.colorPalette;
    }

    /**
     * Stores the caller's array without copying it.
     */
    public final void setColorPalette(int[] interval) {
        this.colorPalette = interval;
    }

    public final int getLineHeight() {
        return this.autoSearchSource;
    }

    public final void setLineHeight(int interval) {
        this.autoSearchSource = interval;
    }

    public final boolean isLyricVisible() {
        return this.autoAdvance;
    }

    public final void setLyricVisible2(boolean interval) {
        this.autoAdvance = interval;
    }

    public final boolean isLyricLocked() {
        return this.lyricSource.isFilterAds();
    }

    public final void setLyricLocked(boolean interval) {
        this.lyricSource.setFilterAds(interval);
    }

    public final boolean isLyricHidden() {
        return this.lyricSource.isSkipBlank();
    }

    public final void setLyricHidden(boolean interval) {
        this.lyricSource.setSkipBlank(interval);
    }

    public final boolean isEnabled() {
        return this.alwaysOn;
    }

    public final void setEnabled(boolean interval) {
        this.alwaysOn = interval;
    }

    /**
     * Returns the internal table itself, so callers' changes affect this canvas.
     */
    public final int[][] getGridCells() {
        return this.colorTable;
    }

    public final void setColumnCount(int interval) {
        this.colorSet = interval;
    }

    public final int getColumnCount() {
        return this.colorSet;
    }

    public final void setGridRow(int interval, int[] leftMargin) {
        // Copies as many entries as the array holds into row interval. Rows have 5 columns, so a
        // longer array throws. A null array copies nothing.
        for (int i = 0; leftMargin != null && i < leftMargin.length; i++) {
            this.colorTable[interval][i] = leftMargin[i];
        }
    }

    public final int getOffsetX() {
        return this.effectX;
    }

    public final void setOffsetX(int interval) {
        this.effectX = interval;
    }

    public final int getOffsetY() {
        return this.lineAlign;
    }

    public final void setOffsetY(int interval) {
        this.lineAlign = interval;
    }

    /**
     * A null or empty path clears the cached skin bytes but keeps the given path, then redraws.
     */
    public final void loadSkinPath(String path) {
        if (path == null || path.equals("")) {
            this.mediaUrl = path;
            imageData = null;
            refreshImage();
            return;
        }
        // The file is read again only when the path changes or nothing is cached.
        if (!path.equals(this.mediaUrl) || imageData == null) {
            imageData = null;
            byte[] readBytes = fileStore.readBytes(path);
            try {
                if (readBytes != null && readBytes.length > 0) {
                    imageData = readBytes;
                    this.mediaUrl = path;
                } else {
                    // An empty read also drops the path, so the next call with the same path reads
                    // again.
                    this.mediaUrl = null;
                    imageData = null;
                }
                refreshImage();
            } catch (Exception e) {
                // Exceptions and Errors clear the same state but show different alert texts, each
                // for 3000 ms.
                this.mediaUrl = null;
                imageData = null;
                elsaRex.showAlert(LangLoader.loadErrorText, this, 3000);
                e.printStackTrace();
            } catch (Error e) {
                this.mediaUrl = null;
                imageData = null;
                elsaRex.showAlert(LangLoader.loadFatalErrorText, this, 3000);
                e.printStackTrace();
            }
        }
    }

    public final void showSkinScreen() {
        // The skin screen is created once and reused on later calls.
        if (lyricsData == null) {
            lyricsData = new SkinScreen(this, this);
        }
        Display.getDisplay(elsaRex).setCurrent(lyricsData);
    }

    /**
     * 加载皮肤包
     *
     * 皮肤包开头为皮肤设置文本, 其后依次拼接各张png图片.
     *
     * @param canvasWidth	Canvas宽度
     * @param canvasHeight	Canvas高度
     * @param path			皮肤包路径
     */
    private boolean loadPngPackage(int canvasWidth, int canvasHeight, String path) {
        byte[] tmp = null;
        int allLen = 0;
        char[] strPngChar = null;
        try {
            allLen = (int) fileStore.getSpaceFree(path, FileSystem.KIND_LRC, true);
            if (allLen > 0) {
                // The package is read in 10240-byte pieces. For 25000 bytes the reads are 10240,
                // 10240 and 4520.
                int perLen = 10240;
                tmp = new byte[allLen];
                for (int i = 0, needLen = 0; i < allLen; ) {
                    needLen = (i + perLen < allLen ? perLen : allLen - i);
                    i += fileStore.writeBytes(path, tmp, i, needLen);
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            try {
                fileStore.flush();
            } catch (Exception e) {
                return false;
            }
        }

        // A missing buffer or one of 3 bytes or fewer cannot hold a 4-byte PNG signature, so the
        // load fails.
        if (tmp == null || allLen <= 3) {
            return false;
        }

        int str = 0, i = 0;
        // 首先, 确定png文件出现的位置
        for (i = 0; i + 3 < tmp.length; ++i) {
            // These bytes are the first four bytes of the PNG signature (0x89 'P' 'N' 'G'). The
            // first match ends the settings text at the front of the package.
            if (((tmp[i] & 0xFF) == 137) && ((tmp[i + 1] & 0xFF) == 80)
                    && ((tmp[i + 2] & 0xFF) == 78)
                    && ((tmp[i + 3] & 0xFF) == 71)) {
                break;
            }
        }
        // Settings text is decoded only when bytes precede the first PNG. With none, strPngChar
        // stays null when passed on.
        if (i > 0) {
            try {
                // Encoding codes 3, 2 and 1 select UTF-8, Latin-1 and UTF-16. Any other code
                // rejects the whole package.
                switch (TextCodec.detectEncoding(tmp)) {
                    case 3:
                        strPngChar = TextCodec.decodeUtf8(tmp, 0, i);
                        break;
                    case 2:
                        strPngChar = TextCodec.decodeLatin1(tmp, 0, i);
                        break;
                    case 1:
                        strPngChar = TextCodec.decodeUtf16(tmp, 0, i);
                        break;
                    default:
                        return false;
                }
                if (strPngChar == null || strPngChar.length <= 0) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }

        // 然后, 查找png文件
        str = i;
        int finChunkMarkerIndex = 0;
        while (i + 3 < tmp.length) {

            // A new signature moves the start of the current PNG, so each slice begins at the
            // latest signature before its "IEND".
            if (((tmp[i] & 0xFF) == 137) && ((tmp[i + 1] & 0xFF) == 80)
                    && ((tmp[i + 2] & 0xFF) == 78)
                    && ((tmp[i + 3] & 0xFF) == 71)) {
                str = i;
            }
            // IEND块结束当前png, 其后的4字节为CRC
            if (!(i + 7 < tmp.length && ((tmp[i] & 0xFF) == 73) && ((tmp[i + 1] & 0xFF) == 69)
                    && ((tmp[i + 2] & 0xFF) == 78) && ((tmp[i + 3] & 0xFF) == 68))) {
                i++;
                continue;
            }
            // Each completed PNG fills the next slot in file order: slots 0 and 13 keep raw bytes,
            // slots 1 to 12 and 14 to 15 are decoded to images, and any later PNGs are only
            // counted.
            switch (finChunkMarkerIndex++) {
                default:
                    break;
                case 0:
                    // The PNG spans from its signature to the end of the 4-byte CRC after "IEND".
                    // For a signature at 40 and "IEND" at 100, the length is 100 + 8 - 40 = 68.
                    buffer2 = new byte[i + 8 - str];
                    System.arraycopy(tmp, str, buffer2, 0, i + 8 - str);
                    break;
                case 1:
                    backgroundImage = decodeImage(tmp, str, i + 8 - str);
                    break;
                case 2:
                    cursorImage = decodeImage(tmp, str, i + 8 - str);
                    break;
                case 3:
                    panelImage = decodeImage(tmp, str, i + 8 - str);
                    break;
                case 4:
                    bannerImage = decodeImage(tmp, str, i + 8 - str);
                    break;
                case 5:
                    buttonImage = decodeImage(tmp, str, i + 8 - str);
                    break;
                case 6:
                    iconImage = decodeImage(tmp, str, i + 8 - str);
                    break;
                case 7:
                    iconNext = decodeImage(tmp, str, i + 8 - str);
                    break;
                case 8:
                    downArrowImage = decodeImage(tmp, str, i + 8 - str);
                    break;
                case 9:
                    bgImage = decodeImage(tmp, str, i + 8 - str);
                    break;
                case 10:
                    highlightImage = decodeImage(tmp, str, i + 8 - str);
                    break;
                case 11:
                    coverImage = decodeImage(tmp, str, i + 8 - str);
                    break;
                case 12:
                    cellImage = decodeImage(tmp, str, i + 8 - str);
                    break;
                case 13:
                    extraData = new byte[i + 8 - str];
                    System.arraycopy(tmp, str, extraData, 0, i + 8 - str);
                    break;
                case 14:
                    arrowImage = decodeImage(tmp, str, i + 8 - str);
                    break;
                case 15:
                    frameImage = decodeImage(tmp, str, i + 8 - str);
                    break;
            }
            // Skips the "IEND" type and its CRC so the scan resumes right after the finished PNG.
            i += 8;
        }

        refreshImage();
        // Without a background image no orientation can be derived, so the load fails before any
        // settings are applied.
        if (backImage == null) {
            return false;
        }
        // 设置屏幕宽度和高度
        if (backImage.getHeight() > backImage.getWidth()) {
            screenWidth = canvasWidth;
            screenHeight = canvasHeight;
        } else {
            screenWidth = canvasHeight;
            screenHeight = canvasWidth;
        }
        // 设置各种参数
        applySkinSettings(strPngChar);

        int temp = 0;
        // The +1 keeps the divisor above zero for a zero-width cell. With areaWidth 176 and a
        // 10-pixel cell this gives 16 bands. A result of 0 leaves bandHeights null.
        temp = (areaWidth / (cellImage.getWidth() + 1));
        if (temp <= 0) {
            bandHeights = null;
        } else {
            bandHeights = new int[temp];
        }
        System.out.println("Skin PKG, pngs = " + finChunkMarkerIndex);
        return true;
    }

    /**
     * Any exception while decoding yields null, so one bad PNG leaves its field empty instead of
     * aborting the package.
     */
    private static Image decodeImage(final byte[] buf, final int off, final int len) {
        Image image = null;
        try {
            image = Image.createImage(buf, off, len);
        } catch (Exception e) {
        }
        return image;
    }

    /**
     * 加载皮肤文件夹
     *
     * 必须包含skin.dat文件; "/pic0/"和"/pic1/"从程序资源中读取
     *
     * @param canvasWidth  Canvas宽度
     * @param canvasHeight Canvas高度
     * @param path         The path of skin folder.
     */
    private boolean loadSkinFolder(final int canvasWidth, final int canvasHeight, final String path) {
        int allLen = 0;
        byte[] tmp = null;
        screenWidth = canvasWidth;
        screenHeight = canvasHeight;
        // skin.dat
        String abPath = null;
        // These two folders are read from the application's resources. All other paths are read
        // through the file store.
        if (path.equals("/pic0/") || path.equals("/pic1/")) {
            try {
                // Uses the String class to look up an absolute resource path.
                final InputStream inputStream = "AAA".getClass()
                        .getResourceAsStream(path + "skin.dat");
                // The count from available() is taken as the file length, and the byte count
                // actually read replaces it.
                allLen = inputStream.available();
                if (allLen > 0) {
                    tmp = new byte[allLen];
                    allLen = inputStream.read(tmp);
                }
                if (inputStream != null) {
                    inputStream.close();
                }

            } catch (Exception e) {
                return false;
            }
        } else {
            // Adds a separator only when the path lacks a trailing slash, so "/a/" and "/a" both
            // give "/a/skin.dat".
            if (path.charAt(path.length() - 1) == '/') {
                abPath = new StringBuffer().append(path).append("skin.dat").toString();
            } else {
                abPath = new StringBuffer().append(path).append("/").append("skin.dat").toString();
            }

            try {
                allLen = (int) fileStore.getSpaceFree(abPath, FileSystem.KIND_LRC, true);
                if (allLen > 0) {
                    tmp = new byte[allLen];
                    allLen = fileStore.writeBytes(abPath, tmp, 0, allLen);
                }
            } catch (Exception e) {
                return false;
            } finally {
                try {
                    fileStore.flush();
                } catch (Exception e) {
                    return false;
                }
            }
        }
        // Fails if skin.dat is missing, empty or 3 bytes or shorter.
        if (tmp == null || allLen <= 3) {
            return false;
        }

        // 保存皮肤的字符串
        char[] strSkin = null;
        try {
            // Only the bytes actually read are decoded. An unknown encoding code rejects the
            // folder.
            final int encType = TextCodec.detectEncoding(tmp);
            if (encType == 3) {
                strSkin = TextCodec.decodeUtf8(tmp, 0, allLen);
            } else if (encType == 2) {
                strSkin = TextCodec.decodeLatin1(tmp, 0, allLen);
            } else if (encType == 1) {
                strSkin = TextCodec.decodeUtf16(tmp, 0, allLen);
            } else {
                return false;
            }
            if (strSkin == null || strSkin.length <= 0) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        // 设置各种参数
        applySkinSettings(strSkin);

        int temp = 0;
        // Same band count rule as for packages: zero bands leave bandHeights null.
        temp = (areaWidth / (cellImage.getWidth() + 1));
        if (temp <= 0) {
            bandHeights = null;
        } else {
            bandHeights = new int[temp];
        }

        System.gc();
        return true;
    }

}
