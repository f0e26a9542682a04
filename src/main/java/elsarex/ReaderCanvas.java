package elsarex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// The text reader: pages a decoded text file, or in lyric mode one lyric of the
// player's lyric database. Settings live in RS_EBOOKV095, bookmarks per book in RS_BM_<name>,
// the key map in EBKEKMAP.
public final class ReaderCanvas extends RotatableCanvas implements Runnable {
    private static final int[] ORIENTATIONS = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270};
    private static final int[] ANCHORS = {Graphics.TOP | Graphics.LEFT, Graphics.TOP | Graphics.HCENTER, Graphics.TOP | Graphics.RIGHT};
    private ElsaRex elsaRex;
    private MenuController menuController;
    private Image buffer, bgImage;
    private Font font;
    private BookFileBrowser bookBrowser = null;
    // The open book: folder (no trailing '/'), name, raw bytes, decoded text, line starts.
    private String folder = "", name = "", lastBook = "", bgPath = "", lyricName = "";
    private byte[] data;
    private String text;
    private int[] lines;
    private int topLine = 0, byteSkip = 0;
    private Vector markTitles = new Vector(), markOffsets = new Vector();
    private int[][] schemes = new int[8][4];
    private int themeIndex, fontIndex, lineStyle, textAlign, lyricAlign, alignment, encoding;
    private boolean stripNewlines, breakAnywhere, showScrollbar = true, centerImage, quickScroll;
    private boolean lyricMode, autoScroll, showAllKeys, useAlternateKeys;
    private int scrollInterval = 3, linesPerPage = 0;
    private int leftMargin = 2, rightMargin = 2, topMargin = 2, bottomMargin = 0;
    private int sleepSeconds, exitSeconds, elapsed;
    private int[] keyMap;

    public ReaderCanvas(ElsaRex elsaRex, MenuController menu) {
        this.elsaRex = elsaRex;
        this.menuController = menu;
        setFullScreenMode(true);
        // Square buffer as large as the longer screen side (at least 160), as the player's.
        int size = getWidth() > getHeight() ? getWidth() : getHeight();
        if (size < 160) {
            size = 160;
        }
        buffer = TextUtil.getOrCreateImage(size, size);
        setBuffer(buffer);
        keyMap = new int[AppConfig.keyChars.length * 3 + AppConfig.primaryKeys.length * 2 + AppConfig.secondaryKeys.length];
        resetColors();
        resetKeyMap();
        loadSettings();
        setFontIndex(fontIndex);
        setAlignment(alignment);
        // Reopened without alerts, which would bring this screen up at start-up.
        loadImage(bgPath);
        int slash = lastBook.lastIndexOf('/');
        if (slash > 0) {
            openBook(lastBook.substring(0, slash), lastBook.substring(slash + 1));
        }
        new Thread(this).start();
    }

    static ElsaRex getElsaRex(ReaderCanvas c) { return c.elsaRex; }

    // ---- painting and keys ----

    protected void paint(Graphics screen) {
        Graphics g = buffer.getGraphics();
        int[] c = schemes[themeIndex];
        g.setColor(c[0]);
        g.fillRect(0, 0, width, height);
        if (bgImage != null) {
            if (centerImage) {
                g.drawImage(bgImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setFont(font);
        int fh = TextMeasure.getFontHeight(font);
        int rows = pageLines();
        int w = textWidth();
        if (lines != null) {
            // Lyric mode items: 0 and 1 left, 2 centre, 3 right; 4-6 as 1-3. Item 3 of the text
            // alignments (langString656) is drawn as left.
            int anchor = lyricMode ? ANCHORS[lyricAlign == 0 ? 0 : (lyricAlign - 1) % 3] : ANCHORS[textAlign % 3];
            int x = anchor == (Graphics.TOP | Graphics.HCENTER) ? leftMargin + w / 2 : (anchor == (Graphics.TOP | Graphics.RIGHT) ? leftMargin + w : leftMargin);
            for (int i = 0; i < rows && topLine + i < lines.length; i++) {
                int y = topMargin + i * fh;
                g.setColor(c[1]);
                TextRenderer.drawText(g, lineText(topLine + i), x, y, anchor);
                // Line styles: 0 none, 1 solid rule under each line, 2 dotted rule, 3 frame.
                g.setColor(c[2]);
                if (lineStyle == 1) {
                    g.drawLine(leftMargin, y + fh - 1, leftMargin + w, y + fh - 1);
                } else if (lineStyle == 2) {
                    for (int d = leftMargin; d < leftMargin + w; d += 2) {
                        g.drawLine(d, y + fh - 1, d, y + fh - 1);
                    }
                }
            }
            if (lineStyle == 3) {
                g.drawRect(leftMargin - 1, topMargin - 1, w + 1, rows * fh + 1);
            }
            if (showScrollbar && lines.length > rows) {
                int track = rows * fh;
                int thumb = track * rows / lines.length;
                if (thumb < 4) {
                    thumb = 4;
                }
                g.drawLine(width - 2, topMargin, width - 2, topMargin + track);
                g.fillRect(width - 3, topMargin + (track - thumb) * topLine / (lines.length - rows), 3, thumb);
            }
            int percent = lines.length == 0 ? 100 : (topLine + rows) * 100 / lines.length;
            g.setColor(c[3]);
            TextRenderer.drawText(g, lyricMode ? lyricName : name, 1, height - fh, Graphics.TOP | Graphics.LEFT);
            TextRenderer.drawText(g, (percent > 100 ? 100 : percent) + "%", width - 1, height - fh, Graphics.TOP | Graphics.RIGHT);
        } else {
            g.setColor(c[1]);
            TextRenderer.drawText(g, LangLoader.langString18, width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
        }
        super.paint(screen);
    }

    protected void keyPressed(int keyCode) {
        if (isOpen() || isActive() || isOverlayVisible() || keyCode == AppConfig.keyCode5 || keyCode == AppConfig.keyCode6
                || keyCode == AppConfig.keyCode7 || keyCode == AppConfig.keyCode8) {
            super.keyPressed(keyCode);
            if (isOpen()) {
                menuController.refreshMenus(getLevel());
            }
            repaint();
            return;
        }
        int key = useAlternateKeys ? mapKey(keyCode) : keyCode;
        // Slots as LangLoader.keyCombos: the first block of key chars, then the primary keys
        // (after the three key-char blocks), then the secondary keys.
        int n = AppConfig.keyChars.length * 3;
        int slot = indexOf2(AppConfig.keyChars, key);
        if (slot < 0 && (slot = indexOf2(AppConfig.primaryKeys, key)) >= 0) {
            slot += n;
        } else if (slot < 0 && (slot = indexOf2(AppConfig.secondaryKeys, key)) >= 0) {
            slot += n + AppConfig.primaryKeys.length * 2;
        }
        if (slot >= 0) {
            runAction(keyMap[slot]);
        }
        repaint();
    }

    protected void onSelect(MenuModel menu, int index) {
        if (menu != null) {
            menuController.onMenuItemSelected(menu, index);
            repaint();
        } else if (index == -2) {
            scrollDownPage();
        } else if (index == -3) {
            elsaRex.showPlayerScreen();
        }
    }

    // The exit prompt (ElsaRex.showAboutScreen -> popLevel) answers 0 for exit.
    protected void onMenuAction(MenuModel menu, int action) {
        if (menu == null && action == 0) {
            elsaRex.requestBack();
        }
    }

    // Counts seconds while shown: auto-scroll steps and the sleep and exit timers, as the
    // player's run() does.
    public void run() {
        int tick = 0;
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            if (!isShown()) {
                continue;
            }
            tick++;
            if (autoScroll && tick % (scrollInterval < 1 ? 1 : scrollInterval) == 0) {
                // Quick scroll: each auto-scroll step moves a page instead of a line.
                if (quickScroll) {
                    scrollDownPage();
                } else {
                    scrollDownLine();
                }
            }
            elapsed++;
            if (sleepSeconds != 0 && elapsed > sleepSeconds) {
                sleepSeconds = 0;
                elsaRex.requestBack();
            }
            if (exitSeconds != 0 && elapsed > exitSeconds) {
                exitSeconds = 0;
                elsaRex.onTimerExpired();
            }
        }
    }

    // ---- text, layout, paging ----

    private int textWidth() {
        int w = width - leftMargin - rightMargin - (showScrollbar ? 4 : 0);
        return w < 8 ? 8 : w;
    }

    private int pageLines() {
        int fh = TextMeasure.getFontHeight(font);
        int n = (height - topMargin - bottomMargin - fh) / fh;
        if (linesPerPage > 0 && linesPerPage < n) {
            n = linesPerPage;
        }
        return n < 1 ? 1 : n;
    }

    private String lineText(int i) {
        int start = lines[i];
        int end = i + 1 < lines.length ? lines[i + 1] : text.length();
        while (end > start && (text.charAt(end - 1) == '\n' || text.charAt(end - 1) == '\r')) {
            end--;
        }
        return text.substring(start, end);
    }

    private int topOffset() {
        return lines == null ? 0 : lines[topLine];
    }

    private int lineOf(int offset) {
        int i = 0;
        while (lines != null && i + 1 < lines.length && lines[i + 1] <= offset) {
            i++;
        }
        return i;
    }

    // Wraps the text for the current font and margins and keeps the top line's character.
    private void layout(int offset) {
        lines = null;
        if (text != null) {
            // breakAnywhere: no spaces left, so splitLines breaks at any character.
            lines = TextUtil.splitLines(breakAnywhere ? text.replace(' ', '\u00a0') : text, textWidth(), font);
        }
        topLine = lineOf(offset);
        repaint();
    }

    // Decodes the book by the forced or detected encoding, after its BOM and byteSkip bytes.
    private void decode(int offset) {
        int detected = TextCodec.detectEncoding(data);
        int enc = encoding != 0 ? encoding : detected;
        int off = (detected == 2 ? 2 : (detected == 3 ? 3 : 0)) + byteSkip;
        if (off > data.length) {
            off = data.length;
        }
        if (enc == 2) {
            text = TextCodec.decodeUnicode(data, off, data.length - off);
        } else if (enc == 3) {
            text = TextCodec.decodeUtf8(data, off, data.length - off);
        } else {
            text = TextCodec.decodeAnsi(data, off, data.length - off);
        }
        if (stripNewlines && text != null) {
            StringBuffer sb = new StringBuffer(text.length());
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) != '\n' && text.charAt(i) != '\r') {
                    sb.append(text.charAt(i));
                }
            }
            text = sb.toString();
        }
        layout(offset);
    }

    private void reload() {
        if (data != null && !lyricMode) {
            decode(topOffset());
        } else {
            layout(topOffset());
        }
    }

    private void scrollTo(int line) {
        int max = lines == null ? 0 : lines.length - pageLines();
        topLine = line > max ? max : line;
        if (topLine < 0) {
            topLine = 0;
        }
        repaint();
    }

    public void scrollDownPage() { scrollTo(topLine + pageLines()); }
    public void scrollUpPage() { scrollTo(topLine - pageLines()); }
    public void scrollDownLine() { scrollTo(topLine + 1); }
    public void scrollUpLine() { scrollTo(topLine - 1); }

    // -1 start, -2 end; -3/-4 open the previous/next file of the book's folder.
    public void goToLine(int line) {
        if (line == -3 || line == -4) {
            String[] files = FileAccess.listFiles(folder + "/");
            if (files == null || name.length() == 0) {
                return;
            }
            FileAccess.sortEntries(files, 0, 0);
            for (int i = 0; i < files.length; i++) {
                int j = i + (line == -3 ? -1 : 1);
                if (files[i].equals(name) && j >= 0 && j < files.length && FileAccess.isFile(files[j])) {
                    openFile(folder, files[j]);
                    return;
                }
            }
            return;
        }
        scrollTo(line == -2 ? Integer.MAX_VALUE : (line < 0 ? 0 : line));
    }

    public void openGoToLine() { Display.getDisplay(elsaRex).setCurrent(new GoToLineForm(elsaRex, this, lines == null ? 0 : lines.length)); }

    // The search form (its title is the menu item's, langString90).
    public void openSearch() { Display.getDisplay(elsaRex).setCurrent(new TextSearchForm(elsaRex, this)); }

    // mode 0 (langString92): forward from the line after the top one; mode 1 (langString91): from the start.
    public boolean searchText(TextSearchForm form, String s, int mode) {
        if (text == null || s == null || s.length() == 0) {
            return false;
        }
        int found = text.indexOf(s, mode == 1 ? 0 : (topLine + 1 < lines.length ? lines[topLine + 1] : text.length()));
        if (found < 0) {
            return false;
        }
        topLine = lineOf(found);
        repaint();
        return true;
    }

    public void advanceByte() {
        if (data != null && !lyricMode) {
            byteSkip++;
            reload();
        }
    }

    public void toggleAutoScroll() { autoScroll = !autoScroll; }
    // Quick scroll: each auto-scroll step moves a page (see run()).
    public void toggleQuickScroll() { quickScroll = !quickScroll; }
    public void setEncodingOverride(int i) { encoding = i; byteSkip = 0; reload(); }
    public int getEncodingOverride() { return encoding; }

    // ---- files and books ----

    public void showBookBrowser() { Display.getDisplay(elsaRex).setCurrent(bookBrowser()); }

    private BookFileBrowser bookBrowser() {
        if (bookBrowser == null) {
            bookBrowser = new BookFileBrowser(elsaRex, this);
        }
        return bookBrowser;
    }

    public void openFile(String folder, String name) {
        if (!openBook(folder, name)) {
            elsaRex.showAlert(LangLoader.langString223, this, AlertType.ERROR);
        }
    }

    private boolean openBook(String folder, String name) {
        saveBook();
        byte[] b = FileAccess.readFile(folder + "/" + name);
        if (b == null) {
            return false;
        }
        this.folder = folder;
        this.name = name;
        lastBook = folder + "/" + name;
        data = b;
        byteSkip = 0;
        lyricMode = false;
        markTitles.removeAllElements();
        markOffsets.removeAllElements();
        int offset = 0;
        byte[] r = RecordStoreUtil.loadBookmarkData(bookKey());
        if (r != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(r));
                in.readUTF();
                offset = in.readInt();
                for (int n = in.readInt(); n > 0; n--) {
                    markTitles.addElement(in.readUTF());
                    markOffsets.addElement(new Integer(in.readInt()));
                }
            } catch (IOException e) {
            }
        }
        decode(offset);
        saveBook();
        return true;
    }

    // File info renamed the open book: its place and bookmarks move to the new name.
    public void renameFile(String newName) {
        RecordStoreUtil.deleteBookmark(bookKey());
        name = newName;
        lastBook = folder + "/" + name;
        saveBook();
    }

    public String getFolder() { return folder; }
    public String getFileName() { return name; }

    public void closeFile() {
        saveBook();
        folder = "";
        name = "";
        lastBook = "";
        data = null;
        text = null;
        markTitles.removeAllElements();
        markOffsets.removeAllElements();
        layout(0);
    }

    // Store names hold at most 32 chars, so the key is the name cut to 26 after "RS_BM_".
    private String bookKey() {
        return name.length() > 26 ? name.substring(0, 26) : name;
    }

    // Per book: full path, top character offset, then (title, offset) per bookmark.
    private void saveBook() {
        if (name.length() == 0 || text == null || lyricMode) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(folder + "/" + name);
            out.writeInt(topOffset());
            out.writeInt(markTitles.size());
            for (int i = 0; i < markTitles.size(); i++) {
                out.writeUTF((String) markTitles.elementAt(i));
                out.writeInt(((Integer) markOffsets.elementAt(i)).intValue());
            }
            byte[] b = bytes.toByteArray();
            RecordStoreUtil.saveBookmarkData(bookKey(), b, 0, b.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void showFileInfo() {
        FileInfo entry = name.length() == 0 ? null : FileAccess.getFileEntry(folder + "/" + name);
        if (entry == null) {
            elsaRex.showAlert(LangLoader.langString224, this, AlertType.INFO);
            return;
        }
        Display.getDisplay(elsaRex).setCurrent(new FileInfoForm(bookBrowser(), elsaRex, this, entry));
    }

    // Recent books are the books with a bookmark store.
    public String[] getRecentBooks() { return RecordStoreUtil.listRecordStoreNames(RecordStoreUtil.bookmarkPrefix); }

    public void openRecentBook(int i) {
        String[] names = getRecentBooks();
        if (names == null || i < 0 || i >= names.length) {
            return;
        }
        byte[] r = RecordStoreUtil.loadRecord(RecordStoreUtil.bookmarkPrefix + names[i]);
        try {
            String path = new DataInputStream(new ByteArrayInputStream(r)).readUTF();
            int slash = path.lastIndexOf('/');
            openFile(path.substring(0, slash), path.substring(slash + 1));
        } catch (Exception e) {
            elsaRex.showAlert(LangLoader.langString223, this, AlertType.ERROR);
        }
    }

    // ---- bookmarks ----

    public void addBookmark() {
        if (lines == null || lyricMode) {
            return;
        }
        String title = lineText(topLine).trim();
        markTitles.addElement(title.length() > 20 ? title.substring(0, 20) : title);
        markOffsets.addElement(new Integer(topOffset()));
        saveBook();
    }

    public String[] getBookmarkTitles() {
        if (markTitles.size() == 0) {
            return null;
        }
        String[] titles = new String[markTitles.size()];
        markTitles.copyInto(titles);
        return titles;
    }


    public void goToBookmark(int i) {
        if (i >= 0 && i < markOffsets.size()) {
            scrollTo(lineOf(((Integer) markOffsets.elementAt(i)).intValue()));
        }
    }

    public void removeBookmark(int i) {
        if (i >= 0 && i < markTitles.size()) {
            markTitles.removeElementAt(i);
            markOffsets.removeElementAt(i);
            saveBook();
        }
    }

    // Empties the list but keeps the book's store, so its place and recent entry stay.
    public void clearBookmarks() {
        markTitles.removeAllElements();
        markOffsets.removeAllElements();
        saveBook();
    }

    public int moveBookmarkUp(int i) { return swapBookmarks(i, i - 1) ? -1 : 0; }
    public int moveBookmarkDown(int i) { return swapBookmarks(i, i + 1) ? 1 : 0; }

    private boolean swapBookmarks(int i, int j) {
        if (i < 0 || j < 0 || i >= markTitles.size() || j >= markTitles.size()) {
            return false;
        }
        Object t = markTitles.elementAt(i);
        Object o = markOffsets.elementAt(i);
        markTitles.setElementAt(markTitles.elementAt(j), i);
        markOffsets.setElementAt(markOffsets.elementAt(j), i);
        markTitles.setElementAt(t, j);
        markOffsets.setElementAt(o, j);
        saveBook();
        return true;
    }

    public void renameBookmark(int i, String s) {
        if (i >= 0 && i < markTitles.size()) {
            markTitles.setElementAt(s, i);
            saveBook();
        }
    }

    // ---- look ----

    public void setThemeIndex(int i) { themeIndex = i; repaint(); }
    public int getThemeIndex() { return themeIndex; }
    // 8 schemes of 4 colours: background, text, rule line, status line.
    public int[][] getColorSchemes() { return schemes; }

    public void setColorScheme(int i, int[] c) {
        for (int j = 0; c != null && j < c.length; j++) {
            schemes[i][j] = c[j];
        }
        repaint();
    }

    private void resetColors() {
        int[] bg = {0xFFFFFF, 0xF5EBD2, 0xC8E6C8, 0xD2E6F5, 0x000000, 0x202840, 0xFFF8DC, 0x404040};
        int[] fg = {0x000000, 0x503C28, 0x004000, 0x002050, 0xC0C0C0, 0xE0E0E0, 0x000080, 0xFFFFFF};
        for (int i = 0; i < 8; i++) {
            schemes[i] = new int[] {bg[i], fg[i], 0x808080, 0x808080};
        }
    }

    // 0-5: small, medium, large, each plain then bold (the player's setFontSize order).
    public void setFontIndex(int i) {
        int offset = topOffset();
        fontIndex = i;
        font = Font.getFont(Font.FACE_SYSTEM, i % 2 == 1 ? Font.STYLE_BOLD : Font.STYLE_PLAIN,
                i < 2 ? Font.SIZE_SMALL : (i < 4 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE));
        layout(offset);
    }

    public int getFontIndex() { return fontIndex; }
    public void setLineStyle(int i) { lineStyle = i; repaint(); }
    public int getLineStyle() { return lineStyle; }
    public void setTextAlign(int i) { textAlign = i; repaint(); }
    public int getTextAlign() { return textAlign; }
    public void setLyricAlign(int i) { lyricAlign = i; repaint(); }
    public int getLyricAlign() { return lyricAlign; }

    // Rotation: items 0-3 are 0, 90, 180 and 270 degrees.
    public void setAlignment(int i) {
        int offset = topOffset();
        alignment = i;
        setOrientation(ORIENTATIONS[i]);
        layout(offset);
    }

    public int getAlignment() { return alignment; }

    // "" = no image.
    public void loadBackgroundImage(String path) {
        if (!loadImage(path)) {
            elsaRex.showAlert(LangLoader.langString300, this, AlertType.ERROR);
        }
    }

    private boolean loadImage(String path) {
        bgImage = null;
        bgPath = "";
        repaint();
        if (path != null && path.length() > 0) {
            try {
                byte[] b = FileAccess.readFile(path);
                bgImage = Image.createImage(b, 0, b.length);
                bgPath = path;
            } catch (Throwable e) {
                return false;
            }
        }
        return true;
    }

    public void showImageBrowser() { Display.getDisplay(elsaRex).setCurrent(new ReaderBackgroundBrowser(this, this)); }

    public void setTextFlags(boolean stripNewlines, boolean breakAnywhere) {
        this.stripNewlines = stripNewlines;
        this.breakAnywhere = breakAnywhere;
        reload();
    }

    public boolean isStripNewlines() { return stripNewlines; }
    public boolean isBreakAnywhere() { return breakAnywhere; }

    public void setShowScrollbar(boolean b) { showScrollbar = b; layout(topOffset()); }
    public boolean isShowScrollbar() { return showScrollbar; }
    public void setCenterImage(boolean b) { centerImage = b; }
    public boolean isCenterImage() { return centerImage; }
    public void setScrollIntervalSeconds(int s) { scrollInterval = s; }
    public int getScrollIntervalSeconds() { return scrollInterval; }

    // linesPerPage 0 = as many as fit, n = at most n; margins in pixels.
    public void setLayout(int linesPerPage, int left, int right, int top, int bottom) {
        this.linesPerPage = linesPerPage;
        leftMargin = left;
        rightMargin = right;
        topMargin = top;
        bottomMargin = bottom;
        layout(topOffset());
    }

    public int getLinesPerPage() { return linesPerPage; }
    public int getLeftMargin() { return leftMargin; }
    public int getRightMargin() { return rightMargin; }
    public int getTopMargin() { return topMargin; }
    public int getBottomMargin() { return bottomMargin; }

    // ---- modes, timers, the rest ----

    public boolean isLyricMode() { return lyricMode; }

    public void toggleLyricMode() {
        saveBook();
        lyricMode = !lyricMode;
        text = null;
        if (!lyricMode && name.length() > 0) {
            openFile(folder, name);
        } else {
            layout(0);
        }
        menuController.setMode(lyricMode ? 2 : 1);
    }

    // Lyric mode lists the player's lyric database.
    public String[] getFileNames() {
        LyricTrack track = elsaRex.mainScreen.getLyricTrack();
        int n = track.getTotalLyric();
        if (n <= 0) {
            return null;
        }
        String[] names = new String[n];
        System.arraycopy(track.getLyricName(), 0, names, 0, n);
        return names;
    }

    public void openFile(int i) {
        String[] l = elsaRex.mainScreen.getLyricTrack().getLyricText(i);
        if (l == null) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < l.length; j++) {
            sb.append(l[j]).append('\n');
        }
        text = sb.toString();
        lyricName = elsaRex.mainScreen.getLyricTrack().getLyricName()[i];
        layout(0);
    }

    public void setSleepTimer(int sec) { sleepSeconds = sec; elapsed = 0; }
    public void setExitAfterSeconds(int sec) { exitSeconds = sec; elapsed = 0; }

    // Only stored: the reader has no key overlay to list keys in.
    public void setShowAllKeys(boolean b) { showAllKeys = b; }
    public void setUseAlternateKeys(boolean b) { useAlternateKeys = b; }

    // Lists the phone-number-like strings of the text (runs of 5 or more digits, '+' kept).
    public void scanNumbers() {
        Vector found = new Vector();
        for (int i = 0; text != null && i < text.length(); i++) {
            int j = i;
            while (j < text.length() && (Character.isDigit(text.charAt(j)) || (j == i && text.charAt(j) == '+'))) {
                j++;
            }
            if (j - i >= 5 && !found.contains(text.substring(i, j))) {
                found.addElement(text.substring(i, j));
            }
            i = j > i ? j : i;
        }
        if (found.size() == 0) {
            elsaRex.showAlert(LangLoader.langString524, this, AlertType.INFO);
            return;
        }
        String[] items = new String[found.size()];
        found.copyInto(items);
        NumberListScreen screen = new NumberListScreen(elsaRex);
        screen.setItems(items);
        Display.getDisplay(elsaRex).setCurrent(screen);
    }

    // Shows the language's help text (lang/<code>/help.txt) in the reader, as an unnamed text.
    public void showHelpText() {
        int lang = elsaRex.getLanguageIndex();
        try {
            byte[] b = new byte[LangLoader.helpTextSize(lang)];
            DataInputStream in = new DataInputStream(LangLoader.openHelpText(lang));
            in.readFully(b);
            in.close();
            // The book stays the last one, to reopen at the next start.
            String book = lastBook;
            closeFile();
            lastBook = book;
            data = b;
            decode(0);
        } catch (Exception e) {
            elsaRex.showAlert(LangLoader.langString223, this, AlertType.ERROR);
        }
    }

    // ---- key map (OptionListScreen mode 1, toolbarNames) ----

    public int[] getKeyMap() { return keyMap; }

    public void setKeyMap(int[] map) {
        for (int i = 0; map != null && i < map.length && i < keyMap.length; i++) {
            keyMap[i] = map[i];
        }
    }

    // Defaults: 2/UP line up, 8/DOWN line down, 4/LEFT page up, 6/RIGHT/5 page down, 1 start,
    // 7 end, 3 bookmark, 9 auto-scroll, * jump, 0 search, # next colour scheme.
    public void resetKeyMap() {
        int n = AppConfig.keyChars.length * 3;
        int[] chars = {4, 3, 9, 1, 0, 0, 5, 2, 8, 6, 7, 13};
        for (int i = 0; i < keyMap.length; i++) {
            keyMap[i] = i < chars.length ? chars[i] : -1;
        }
        keyMap[n] = 3;
        keyMap[n + 1] = 2;
        keyMap[n + 2] = 1;
        keyMap[n + 3] = 0;
    }

    // Action i is toolbarNames[i]; 27-46 are unassigned.
    private void runAction(int a) {
        switch (a) {
            case 0: scrollDownPage(); break;
            case 1: scrollUpPage(); break;
            case 2: scrollDownLine(); break;
            case 3: scrollUpLine(); break;
            case 4: goToLine(-1); break;
            case 5: goToLine(-2); break;
            case 6: openGoToLine(); break;
            case 7: openSearch(); break;
            case 8: toggleAutoScroll(); break;
            case 9: addBookmark(); break;
            case 10: elsaRex.showBrowseOptions(); break;
            case 11: showBookBrowser(); break;
            case 12: closeFile(); break;
            case 13: setThemeIndex((themeIndex + 1) % 8); break;
            case 14: setFontIndex((fontIndex + 1) % 6); break;
            case 15: setAlignment((alignment + 1) % 4); break;
            case 16: toggleLyricMode(); break;
            case 17: elsaRex.showPlayerScreen(); break;
            case 18: advanceByte(); break;
            case 19: showFileInfo(); break;
            case 20: showHelpText(); break;
            case 21: scanNumbers(); break;
            case 22: toggleQuickScroll(); break;
            case 23: goToLine(-3); break;
            case 24: goToLine(-4); break;
            case 25: setEncodingOverride((encoding + 1) % 4); break;
            case 26: elsaRex.showReaderDetails(this); break;
            default: break;
        }
    }

    // ---- persistence ----

    // RS_EBOOKV095, one record: the setting values, the background image path, the last book,
    // then the 8x4 scheme colours.
    private int[] values() {
        return new int[] {themeIndex, fontIndex, lineStyle, textAlign, lyricAlign, alignment, encoding,
                stripNewlines ? 1 : 0, breakAnywhere ? 1 : 0, showScrollbar ? 1 : 0, centerImage ? 1 : 0,
                quickScroll ? 1 : 0, showAllKeys ? 1 : 0, useAlternateKeys ? 1 : 0, scrollInterval, linesPerPage,
                leftMargin, rightMargin, topMargin, bottomMargin, sleepSeconds, exitSeconds};
    }

    private void loadSettings() {
        byte[] r = RecordStoreUtil.loadRecord(RecordStoreUtil.ebookStore);
        if (r != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(r));
                int[] v = values();
                for (int i = 0; i < v.length; i++) {
                    v[i] = in.readInt();
                }
                themeIndex = v[0]; fontIndex = v[1]; lineStyle = v[2]; textAlign = v[3]; lyricAlign = v[4];
                alignment = v[5]; encoding = v[6];
                stripNewlines = v[7] == 1; breakAnywhere = v[8] == 1; showScrollbar = v[9] == 1; centerImage = v[10] == 1;
                quickScroll = v[11] == 1; showAllKeys = v[12] == 1; useAlternateKeys = v[13] == 1;
                scrollInterval = v[14]; linesPerPage = v[15];
                leftMargin = v[16]; rightMargin = v[17]; topMargin = v[18]; bottomMargin = v[19];
                sleepSeconds = v[20]; exitSeconds = v[21];
                bgPath = in.readUTF();
                lastBook = in.readUTF();
                for (int i = 0; i < 32; i++) {
                    schemes[i / 4][i % 4] = in.readInt();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        r = RecordStoreUtil.loadRecord(RecordStoreUtil.ebookKeyMap);
        for (int i = 0; r != null && i < keyMap.length && i * 4 + 3 < r.length; i++) {
            keyMap[i] = TextUtil.readIntLE(r, i * 4);
        }
    }

    // Called by ElsaRex.destroyApp: the open book's place and bookmarks, the settings, the key map.
    public void saveState() {
        saveBook();
        if (bookBrowser != null) {
            bookBrowser.saveState();
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            int[] v = values();
            for (int i = 0; i < v.length; i++) {
                out.writeInt(v[i]);
            }
            out.writeUTF(bgPath);
            out.writeUTF(lastBook);
            for (int i = 0; i < 32; i++) {
                out.writeInt(schemes[i / 4][i % 4]);
            }
            byte[] b = bytes.toByteArray();
            RecordStoreUtil.saveRecord(RecordStoreUtil.ebookStore, b, 0, b.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] keys = new byte[keyMap.length * 4];
        for (int i = 0; i < keyMap.length; i++) {
            System.arraycopy(TextUtil.intToBytes(keyMap[i]), 0, keys, i * 4, 4);
        }
        RecordStoreUtil.saveRecord(RecordStoreUtil.ebookKeyMap, keys, 0, keys.length);
    }
}
