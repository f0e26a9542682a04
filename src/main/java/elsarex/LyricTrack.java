/*
 * Keeps a table of up to 700 timed lyrics and drives the lyric display from it. Each lyric has a
 * name, per-line start times, packed text ranges into one char array, and packed title, artist and
 * album ranges. Lyrics enter the table from single files through parseLyric, from bundle files
 * through readLrdFile, or from the record store through loadFromStore. saveToStore writes the
 * table back in chunks, but only after updateFlag has been set. Selecting the lyric named
 * curLyricName sorts its line indexes by time into timeIndex and pre-wraps its lines into textPos.
 * setGuideLine then moves curLine with playback time, setLineStatus caches the neighbouring line
 * texts for the slice and row methods, and the full-screen rows in fullTextLines and fullTextTimes
 * are built lazily and dropped whenever text, times or filtering options change.
 */
package elsarex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Every per-lyric array is indexed by slot, and slots 0 to totalLyric - 1 are in use. Removing a
 * slot shifts the later ones down, so a slot number kept by a caller can point at another lyric
 * after any clear call.
 */
public final class LyricTrack {
    private FileSystem fileSystem;
    private ElsaRex app;
    /**
     * Slot of the selected lyric, or -1 for none. hasLyric also checks it against totalLyric
     * before any array is indexed with it.
     */
    private int curLyric = -1;
    /**
     * Count of used slots. New lyrics are parsed straight into slot totalLyric and only counted
     * once parsing reports lines, so a failed parse leaves that slot outside the table.
     */
    private int totalLyric;
    private String[] lyricName = new String[700];
    /**
     * Start time in ms of each line in file order, unsorted, with any offset tag already added.
     * timeIndex supplies the sorted order for the current lyric.
     */
    private long[][] lyricTime = new long[700][];
    // each position packs the start index in the low 16 bits and the end index in the high 16 bits
    private int[][] lyricTextPos = new int[700][];
    /**
     * One char array per slot holding every text range of that lyric. After compactText it holds
     * only the title, artist, album and line texts back to back.
     */
    private char[][] lyricText = new char[700][];
    /**
     * Number of valid entries in lyricTime and lyricTextPos for each slot. The arrays can be
     * longer, because prepare sizes them by bracket count. A value of 0 marks an entry kept for a
     * lyric that was looked up but had no lines.
     */
    private int[] lyricLineTotal = new int[700];
    /**
     * Packed the same way as lyricTextPos: start in the low 16 bits, end in the high 16 bits.
     * Equal start and end means the tag was absent.
     */
    private int[] lyricTitlePos = new int[700];
    private int[] lyricArtistPos = new int[700];
    private int[] lyricAlbumPos = new int[700];
    // line indexes of the current lyric sorted by time
    private int[] timeIndex = null;
    /**
     * Pixel width that wrapLines wraps the rows stored in textPos to.
     */
    private int textWidth;
    /**
     * Name of the lyric the full-text cache was built for. getLrcText rebuilds the cache when this
     * no longer matches the current lyric's name.
     */
    private String fullTextLyricName = null;
    private String[] fullTextLines = null;
    private long[] fullTextTimes = null;
    /**
     * Number of valid rows in fullTextLines and fullTextTimes, set by buildFullText. getLrcText
     * and shiftTimes use it as their row bound.
     */
    private int lineCount;
    /**
     * Value of the last offset tag seen while parsing. parseLines resets it for each lyric, and it
     * is added only to stamps that follow the tag.
     */
    private int timeOffset = 0;
    /**
     * Position in timeIndex order, not a raw line number. It is always translated through
     * timeIndex before indexing lyricTime or lyricTextPos.
     */
    private int curLine;
    /**
     * Four row ends per line of the current lyric, packed one per byte by wrapLines and unpacked
     * by getPartOfLyric.
     */
    private int[] textPos = null;
    /**
     * totalTime and currentTime are the last values passed to setGuideLine. They time the last
     * line and give the moment that alignLineToNow aligns to.
     */
    private long totalTime = 0L;
    private long currentTime = 0L;
    private Font textFont;
    /**
     * Cached texts of the lines before, at and after curLine, set by setLineStatus. Missing
     * neighbours are three spaces so they still take up width.
     */
    private String previousLineText;
    private String currentLineText;
    private String nextLineText;
    /**
     * When non-zero, this value replaces TextCodec.detectEncoding for every later parse.
     */
    private int forcedEncoding;
    /**
     * Bundle progress written by readLrdFile and read by drawLoadLyric. packLyricIndex is set back
     * to -1 when the bundle is done, which stops the drawing.
     */
    private int packLyricIndex;
    private int packLyricTotal;
    private String packFileName;
    private char[] packTitle;
    private char[] packArtist;
    /**
     * Progress of loadFromStore and saveToStore, read by drawLoadProgress and drawSaveProgress.
     */
    private int loadIndex;
    private int loadTotal;
    private int saveIndex;
    private int saveTotal;
    /**
     * Set by every change to the table. saveToStore writes only when it is set and clears it
     * afterwards.
     */
    private boolean updateFlag = false;
    /**
     * When set, resolveLyric keeps an entry with no lines for a name it could not load.
     */
    private boolean enableTempLyric = true;
    /**
     * When set, lines that isAdLyric matches are shown as empty and left out of the full text.
     */
    private boolean skipAdLyric = true;
    /**
     * When set, buildFullText leaves out lines that are empty or contain only spaces.
     */
    private boolean skipBlankLyric = false;
    /**
     * Name that loadLyricFromName selects. Only selectLyric assigns it.
     */
    private String curLyricName = "";

    /**
     * width is the width used to wrap lines in wrapLines.
     */
    public LyricTrack(ElsaRex elsarex, FileSystem filesystem, Font font, int width) {
        app = elsarex;
        fileSystem = filesystem;
        // wrapLines and getLrcText measure rows with textFont, and wrapLines uses textWidth as the
        // row width.
        textFont = font;
        textWidth = width;
    }

    /**
     * Rebuilds the table from record stores named lyricDbName followed by 1, 2 and so on. The
     * first store starts with the lyric count, and each lyric is followed by a flag int where 0
     * means the rest continues in the next store. canvas, if given, is repainted once per lyric so
     * that drawLoadProgress can show loadIndex. An exception or OutOfMemoryError is printed, and
     * the table then keeps only the lyrics read completely before it.
     */
    public final void loadFromStore(Canvas canvas) {
        ByteArrayInputStream bytes = null;
        DataInputStream in = null;
        int i = 0;
        int record = 0;
        long startTime = System.currentTimeMillis();
        try {
            // Each store is held whole as a byte array, so the heap is collected before loading
            // and again between stores.
            System.gc();
            byte data[] = RecordStoreUtil.loadRecord((new StringBuffer(String.valueOf(RecordStoreUtil.lyricDbName))).append(1).toString());
            if (data != null) {
                bytes = new ByteArrayInputStream(data);
                in = new DataInputStream(bytes);
                int count = 0;
                // The count is clamped to 0 through 700, the capacity of every per-slot array.
                if ((count = in.readInt()) < 0) {
                    count = 0;
                }
                if (count > 700) {
                    count = 700;
                }
                totalLyric = count;
                for (i = 0; i < totalLyric; i++) {
                    loadIndex = i;
                    loadTotal = totalLyric;
                    if (canvas != null) {
                        canvas.repaint();
                    }
                    lyricName[i] = in.readUTF();
                    if (lyricName[i] == null) {
                        lyricName[i] = "";
                    }
                    // Fields are read in the order saveToStore writes them: name, line count, the
                    // three packed tag ranges, the times, the packed positions, then the char
                    // count and the text bytes.
                    lyricLineTotal[i] = in.readInt();
                    lyricTitlePos[i] = in.readInt();
                    lyricArtistPos[i] = in.readInt();
                    lyricAlbumPos[i] = in.readInt();
                    int lineCount = lyricLineTotal[i];
                    if (lineCount > 0) {
                        lyricTime[i] = new long[lineCount];
                        for (int t = 0; t < lineCount; t++) {
                            lyricTime[i][t] = in.readLong();
                        }

                        lyricTextPos[i] = new int[lineCount];
                        for (int p = 0; p < lineCount; p++) {
                            lyricTextPos[i][p] = in.readInt();
                        }

                        int charCount = 0;
                        if ((charCount = in.readInt()) < 0) {
                            charCount = 0;
                        }
                        lyricText[i] = new char[charCount];
                        // Each char takes two bytes, low byte first. For example, bytes 0x41 and
                        // 0x00 give 0x0041.
                        byte textBytes[] = new byte[charCount << 1];
                        in.read(textBytes);
                        for (int c = 0; c < charCount; c++) {
                            lyricText[i][c] = (char) ((textBytes[c * 2] & 0xff) + ((textBytes[c * 2 + 1] & 0xff) << 8));
                        }

                    } else {
                        // A lyric without lines has no text block in the store, matching
                        // saveToStore, which writes the text only when the line count is positive.
                        lyricTime[i] = new long[0];
                        lyricTextPos[i] = new int[0];
                        lyricText[i] = null;
                    }
                    // 0 means the following lyrics are stored in the next record
                    int next = in.readInt();
                    if (next == 0) {
                        try {
                            bytes.close();
                        } catch (IOException e) {
                        }
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                        bytes = null;
                        in = null;
                        System.gc();
                        // record counts the stores already used up, so the next store name ends in
                        // record + 1. After the first store, for example, the next one read is
                        // lyricDbName followed by 2.
                        record++;
                        byte nextData[] = null;
                        if ((nextData = RecordStoreUtil.loadRecord((new StringBuffer(String.valueOf(RecordStoreUtil.lyricDbName))).append(record + 1).toString())) != null) {
                            bytes = new ByteArrayInputStream(nextData);
                            in = new DataInputStream(bytes);
                        } else {
                            // i is moved past the lyric just read so that the count check below
                            // keeps it. A missing next store ends loading with every later lyric
                            // dropped.
                            i++;
                            break;
                        }
                    }
                }

            } else {
                totalLyric = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            try {
                if (bytes != null) {
                    bytes.close();
                }
            } catch (IOException e) {
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
            System.gc();
        }
        long endTime = System.currentTimeMillis();
        // i is the number of lyrics read completely when reading stopped early. totalLyric is
        // trimmed to it so partly filled slots never count.
        if (i < totalLyric) {
            System.out.println("some lyric missed. read = " + i + ", total = " + totalLyric + ", time used = " + (endTime - startTime) + " ms");
            totalLyric = i;
            return;
        }
        System.out.println("total " + totalLyric + " lyrics loaded from rms, time used = " + (endTime - startTime) + " ms");
    }

    /**
     * Writes the table in the layout loadFromStore reads, across stores named lyricDbName followed
     * by 1, 2 and so on. Nothing is written unless updateFlag is set. canvas, if given, is
     * repainted once per lyric so that drawSaveProgress can show saveIndex. updateFlag is cleared
     * at the end even when writing failed.
     */
    public final void saveToStore(Canvas canvas) {
        if (updateFlag) {
            ByteArrayOutputStream bytes = null;
            DataOutputStream out = null;
            int records = 0;
            long startTime = System.currentTimeMillis();
            try {
                System.gc();
                bytes = new ByteArrayOutputStream();
                out = new DataOutputStream(bytes);
                // The count is written only once, at the start of the first store. bytes.reset
                // below starts each later store directly with a lyric.
                out.writeInt(totalLyric);
                if (totalLyric != 0) {
                    for (int slot = 0; slot < totalLyric; slot++) {
                        saveIndex = slot;
                        saveTotal = totalLyric;
                        if (canvas != null) {
                            canvas.repaint();
                        }
                        if (lyricName[slot] != null) {
                            out.writeUTF(lyricName[slot]);
                        } else {
                            out.writeUTF("");
                        }
                        out.writeInt(lyricLineTotal[slot]);
                        out.writeInt(lyricTitlePos[slot]);
                        out.writeInt(lyricArtistPos[slot]);
                        out.writeInt(lyricAlbumPos[slot]);
                        // Only the first lyricLineTotal entries are written, even when prepare
                        // made the arrays longer. loadFromStore then sizes them to exactly that
                        // count.
                        for (int t = 0; t < lyricLineTotal[slot]; t++) {
                            out.writeLong(lyricTime[slot][t]);
                        }

                        for (int p = 0; p < lyricLineTotal[slot]; p++) {
                            out.writeInt(lyricTextPos[slot][p]);
                        }

                        // the text is read back whenever the lyric has lines
                        if (lyricLineTotal[slot] > 0) {
                            int charCount = lyricText[slot] != null ? lyricText[slot].length : 0;
                            out.writeInt(charCount);
                            // Chars are split into two bytes, low byte first, the layout
                            // loadFromStore puts back together.
                            byte textBytes[] = new byte[charCount << 1];
                            for (int c = 0; c < charCount; c++) {
                                textBytes[c * 2] = (byte) lyricText[slot][c];
                                textBytes[c * 2 + 1] = (byte) (lyricText[slot][c] >> 8);
                            }

                            out.write(textBytes);
                        }
                        System.gc();
                        long freeHeap = Runtime.getRuntime().freeMemory();
                        int freeStore = RecordStoreUtil.getFreeSpace(null);
                        int size = bytes.size();
                        // recordLimit is three fifths of the free record-store space; for example,
                        // 100000 free bytes give 60000. heapReserve keeps 81920 bytes of heap free
                        // beyond the buffer that is being filled.
                        int recordLimit = (freeStore * 3) / 5;
                        int heapReserve = 81920;
                        // a record is closed when it gets too big for the store or the heap
                        if (slot + 1 < totalLyric && size < recordLimit && size < freeHeap - heapReserve) {
                            // Flag 1 tells loadFromStore that the next lyric follows in the same
                            // store.
                            out.writeInt(1);
                        } else if (slot + 1 == totalLyric || size >= recordLimit || size >= freeHeap - heapReserve) {
                            out.writeInt(0);
                            byte record[] = bytes.toByteArray();
                            RecordStoreUtil.saveRecord((new StringBuffer(String.valueOf(RecordStoreUtil.lyricDbName))).append(records + 1).toString(), record, 0, record.length);
                            // The buffer is emptied and reused for the next store. records counts
                            // the stores saved so far.
                            bytes.reset();
                            System.gc();
                            records++;
                        }
                    }

                } else {
                    // With no lyrics, one store is written holding only the count 0.
                    RecordStoreUtil.saveRecord((new StringBuffer(String.valueOf(RecordStoreUtil.lyricDbName))).append(1).toString(), bytes.toByteArray(), 0, bytes.size());
                    records++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bytes != null) {
                        bytes.close();
                    }
                } catch (IOException e) {
                }
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                }
            }
            // remove records left over from a bigger previous save
            if (records > 0) {
                String s;
                // Deletes stores from records + 1 upward until one is missing. For example, a save
                // into 2 stores after an earlier save into 4 deletes stores 3 and 4.
                for (; RecordStoreUtil.recordStoreExists(s = (new StringBuffer(String.valueOf(RecordStoreUtil.lyricDbName))).append(records + 1).toString()); records++) {
                    RecordStoreUtil.deleteRecordStore(s);
                }
            }
            long endTime = System.currentTimeMillis();
            System.gc();
            System.out.println("finished, time used = " + (endTime - startTime) + " ms");
        }
        updateFlag = false;
    }

    /**
     * Decodes a lyric file's bytes and parses it into slot. Returns the line count, 0 when
     * nothing parsed, -3 for input of three bytes or fewer, and -4 for an unknown encoding. The
     * name is written to the slot even on failure. The slot only counts once the caller raises
     * totalLyric.
     */
    private int parseLyric(String name, byte data[], int slot) {
        int length = 0;
        char text[] = null;
        lyricName[slot] = name;
        int encoding = 0;
        // A non-zero forcedEncoding takes precedence over detection from the data.
        if (forcedEncoding != 0) {
            encoding = forcedEncoding;
        } else {
            encoding = TextCodec.detectEncoding(data);
        }
        if (data != null) {
            length = data.length;
        }
        if (length <= 3) {
            return -3;
        }
        // Detected or forced value 3 decodes with decodeUtf8Chars, 2 with decodeUnicodeChars and 1
        // with decodeAnsiChars.
        if (encoding == 3) {
            text = TextCodec.decodeUtf8Chars(data, 0, length);
        } else if (encoding == 2) {
            text = TextCodec.decodeUnicodeChars(data, 0, length);
        } else if (encoding == 1) {
            text = TextCodec.decodeAnsiChars(data, 0, length);
        } else {
            return -4;
        }
        int lineCount = 0;
        if (text != null) {
            // The byte count is passed as the length, but prepare and parseLines also stop at the
            // end of the decoded char array.
            int capacity = prepare(slot, text, 0, length);
            lineCount = parseLines(slot, capacity, text, 0, length);
        }
        if (text != null && lineCount > 0) {
            // The decoded text is replaced by the compact copy from compactText, which also
            // rewrites all ranges of the slot.
            lyricText[slot] = compactText(slot, text, lineCount);
            return lineCount;
        } else {
            return 0;
        }
    }

    /**
     * dir is joined to name directly, so it must already end with a separator. resolveLyric adds
     * '/' to its own dir before calling. Null data from readBytes ends in parseLyric's -3.
     */
    private int parseFile(String dir, String name, int slot) {
        String path = (new StringBuffer(String.valueOf(dir))).append(name).toString();
        byte data[] = fileSystem.readBytes(path);
        return parseLyric(name, data, slot);
    }

    /**
     * Counts bracketed tags to size the time and position arrays of lyric slot. Metadata tags are
     * counted too, so the result is an upper bound on the stamps; one spare slot is added, as
     * parseLine keeps its next slot below the count. Arrays already large enough are reused, and the
     * metadata ranges are reset to empty (start and end 0).
     */
    private int prepare(int slot, char text[], int start, int length) {
        // count starts at 1 for the spare slot. For example, "[ti:X]\n[00:01.00]A" has two closed
        // brackets, so count is 3.
        int count = 1;
        for (int i1 = 0; i1 + 1 < length && i1 < text.length; i1++) {
            if (text[i1] == '[') {
                // The inner loop advances the same i1, so scanning resumes after the ']'. An
                // unclosed '[' runs to the end and is not counted.
                for (; i1 < length && i1 < text.length; i1++) {
                    if (text[i1] == ']') {
                        count++;
                        break;
                    }
                }

            }
        }

        if (lyricTime[slot] == null || lyricTime[slot].length < count) {
            lyricTime[slot] = new long[count];
        }
        if (lyricTextPos[slot] == null || lyricTextPos[slot].length < count) {
            lyricTextPos[slot] = new int[count];
        }
        for (int j1 = 0; j1 < count; j1++) {
            lyricTime[slot][j1] = 0L;
            lyricTextPos[slot][j1] = 0;
        }

        lyricTitlePos[slot] = 0;
        lyricArtistPos[slot] = 0;
        lyricAlbumPos[slot] = 0;
        return count;
    }

    /**
     * Splits the text at '\n' and parses each line, passing the running stamp total so that each
     * line's stamps follow the previous ones. The part after the last newline is parsed after the
     * loop. The result is the lyric's line count, in which a line with several stamps counts once
     * per stamp. timeOffset is reset first so an offset tag from an earlier lyric does not carry
     * over.
     */
    private int parseLines(int slot, int capacity, char text[], int lineStart, int length) {
        int stamps = 0;
        timeOffset = 0;
        int pos;
        for (pos = 0; pos < length && pos < text.length; pos++) {
            if (text[pos] == '\n') {
                int found = parseLine(slot, capacity, stamps, text, lineStart, pos);
                stamps += found;
                lineStart = pos + 1;
            }
        }

        int found = parseLine(slot, capacity, stamps, text, lineStart, pos);
        stamps += found;
        return stamps;
    }

    /**
     * Parses one text line, from pos up to end exclusive, of lyric slot. Its time stamps go to
     * slots from firstStamp on, and capacity is the count made by prepare. Returns the number of stamps found. A
     * line with only tags, or with no stamp, returns 0 and adds no line.
     */
    private int parseLine(int slot, int capacity, int firstStamp, char text[], int pos, int end) {
        int stamps = 0;
        if (end <= pos) {
            return 0;
        }
        // Text before the first '[' is ignored, and a line with no '[' returns 0.
        while (pos < end && text[pos] != '[') {
            pos++;
        }
        // Each pass handles one bracketed tag starting at '['. The first char outside a tag ends
        // the tags, and the text check below then claims the rest of the line.
        while (pos < end) {
            if (text[pos] == '[') {
                pos++;
                // "ti:" must be lowercase, while "title:" is matched in any case after lowercasing
                // six chars. The range excludes the brackets; for example, "[ti:Song]" with '[' at
                // 0 gives start 4 and end 8, packed as 4 + (8 << 16).
                if (pos + 3 < end && text[pos] == 't' && text[pos + 1] == 'i' && text[pos + 2] == ':') {
                    pos += 3;
                    int tagEnd;
                    // The scan stops before the last char, so a tag without ']' gets a range
                    // ending at end - 1.
                    for (tagEnd = pos; tagEnd + 1 < end; tagEnd++) {
                        if (text[tagEnd] == ']') {
                            break;
                        }
                    }

                    lyricTitlePos[slot] = pos + (tagEnd << 16);
                    pos = tagEnd + 1;
                }
                if (pos + 6 < end && text[pos] == 't') {
                    String tag = String.valueOf(text, pos, 6);
                    tag = tag.toLowerCase();
                    if (tag.equals("title:")) {
                        pos += 6;
                        int tagEnd;
                        for (tagEnd = pos; tagEnd + 1 < end; tagEnd++) {
                            if (text[tagEnd] == ']') {
                                break;
                            }
                        }

                        lyricTitlePos[slot] = pos + (tagEnd << 16);
                        pos = tagEnd + 1;
                    }
                }
                // Artist and album tags follow the same rules as the title: a short lowercase
                // form, or the long form in any case.
                if (pos + 3 < end && text[pos] == 'a' && text[pos + 1] == 'r' && text[pos + 2] == ':') {
                    pos += 3;
                    int tagEnd;
                    for (tagEnd = pos; tagEnd + 1 < end; tagEnd++) {
                        if (text[tagEnd] == ']') {
                            break;
                        }
                    }

                    lyricArtistPos[slot] = pos + (tagEnd << 16);
                    pos = tagEnd + 1;
                }
                if (pos + 7 < end && text[pos] == 'a') {
                    String tag = String.valueOf(text, pos, 7);
                    tag = tag.toLowerCase();
                    if (tag.equals("artist:")) {
                        pos += 7;
                        int tagEnd;
                        for (tagEnd = pos; tagEnd + 1 < end; tagEnd++) {
                            if (text[tagEnd] == ']') {
                                break;
                            }
                        }

                        lyricArtistPos[slot] = pos + (tagEnd << 16);
                        pos = tagEnd + 1;
                    }
                }
                if (pos + 3 < end && text[pos] == 'a' && text[pos + 1] == 'l' && text[pos + 2] == ':') {
                    pos += 3;
                    int tagEnd;
                    for (tagEnd = pos; tagEnd + 1 < end; tagEnd++) {
                        if (text[tagEnd] == ']') {
                            break;
                        }
                    }

                    lyricAlbumPos[slot] = pos + (tagEnd << 16);
                    pos = tagEnd + 1;
                }
                if (pos + 6 < end && text[pos] == 'a') {
                    String tag = String.valueOf(text, pos, 6);
                    tag = tag.toLowerCase();
                    if (tag.equals("album:")) {
                        pos += 6;
                        int tagEnd;
                        for (tagEnd = pos; tagEnd + 1 < end; tagEnd++) {
                            if (text[tagEnd] == ']') {
                                break;
                            }
                        }

                        lyricAlbumPos[slot] = pos + (tagEnd << 16);
                        pos = tagEnd + 1;
                    }
                }
                if (pos + 7 < end && text[pos] == 'o') {
                    String tag = String.valueOf(text, pos, 7);
                    tag = tag.toLowerCase();
                    if (tag.equals("offset:")) {
                        pos += 7;
                        int offset = 0;
                        boolean positive = true;
                        // An optional '-' sets the sign, and the digits are accumulated in base
                        // ten. For example, "[offset:-500]" sets timeOffset to -500, which is
                        // added to every later stamp of the lyric.
                        if (text[pos] == '-') {
                            positive = false;
                            pos++;
                        }
                        int tagEnd;
                        for (tagEnd = pos; tagEnd + 1 < end; tagEnd++) {
                            if (text[tagEnd] == ']') {
                                break;
                            }
                            offset = offset * 10 + (text[tagEnd] - 48) % 10;
                        }

                        timeOffset = (positive ? 1 : -1) * offset;
                        pos = tagEnd + 1;
                    }
                }
                // time stamp [mm:ss.xxx]
                if (pos + 5 < end && text[pos] >= '0' && text[pos] <= '9') {
                    // The scan up to ']' records the last ':' and the last '.', and a missing one
                    // is placed at the ']', which makes that part empty. For example, "[01:02.5]"
                    // gives 1 minute, 2 seconds and 500 ms, so 62500 ms plus timeOffset, while
                    // "[01:02]" gives 62000.
                    int colon = -1;
                    int dot = -1;
                    int close;
                    for (close = pos; close < end; close++) {
                        if (text[close] == ':') {
                            colon = close;
                        }
                        if (text[close] == '.') {
                            dot = close;
                        }
                        if (text[close] == ']') {
                            break;
                        }
                    }

                    if (colon == -1) {
                        colon = close;
                    }
                    if (dot == -1) {
                        dot = close;
                    }
                    int seconds = 0;
                    int millis = 0;
                    int minutes = 0;
                    if (close != pos) {
                        for (int l6 = pos; l6 < colon;) {
                            minutes = minutes * 10 + (text[l6] - 48);
                            l6++;
                        }

                        for (int i7 = colon + 1; i7 < dot;) {
                            seconds = seconds * 10 + (text[i7] - 48);
                            i7++;
                        }

                        // Fraction digits are read as tenths, hundredths and thousandths, so ".5",
                        // ".50" and ".500" all give 500 ms. Any digits after the third are
                        // ignored.
                        if (close - (dot + 1) >= 1) {
                            millis += (text[dot + 1] - 48) * 100;
                        }
                        if (close - (dot + 1) >= 2) {
                            millis += (text[dot + 2] - 48) * 10;
                        }
                        if (close - (dot + 1) >= 3) {
                            millis += text[dot + 3] - 48;
                        }
                    }
                    lyricTime[slot][firstStamp + stamps] = minutes * 60 * 1000 + seconds * 1000 + millis + timeOffset;
                    // pos stops on the ']' and the pos++ below steps past it.
                    // "[00:01.00][00:05.00]Hi" therefore yields two stamps that share the text
                    // "Hi".
                    pos = close;
                    stamps++;
                    // The write index is held at capacity - 1 at most, so extra stamps overwrite
                    // the last array slot instead of running past the array.
                    if (firstStamp + stamps >= capacity) {
                        stamps = capacity - firstStamp - 1;
                    }
                }
                pos++;
                continue;
            }
            // the text after the tags belongs to every time stamp of this line
            for (int n = 0; n < stamps; n++) {
                int textEnd;
                // Trailing '\r' chars are cut from the range; for example, "abc\r" ends before the
                // '\r'. If only '\r' chars or nothing follows the tags, the range is empty at pos.
                for (textEnd = end - 1; textEnd >= pos; textEnd--) {
                    if (text[textEnd] != '\r') {
                        textEnd++;
                        break;
                    }
                }
                if (textEnd < pos) {
                    textEnd = pos;
                }
                lyricTextPos[slot][firstStamp + n] = pos + (textEnd << 16);
            }

            return stamps;
        }
        // Reached when the line ends inside its tags. Any stamps found are still returned, and
        // they keep the zero range that prepare set, meaning empty text.
        return stamps;
    }

    /**
     * Compares names ignoring case and searches from the newest slot down, so the latest of
     * several equal names wins. name must not be null. Returns -1 when no slot matches.
     */
    private int find(String name) {
        String lowerName = name.toLowerCase();
        for (int i = totalLyric - 1; i >= 0; i--) {
            if (lyricName[i] != null && lowerName.equals(lyricName[i].toLowerCase())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * When the lyric is not yet known, mask holds the places to look: 1 the directory dir, 2 the
     * lyric directory, 4 the alternate one. Returns the line count, or -1.
     */
    public final int selectLyric(String dir, String name, int mask) {
        // curLyricName is set before resolving so that loadLyricFromName selects exactly this
        // name.
        curLyricName = name;
        int j = resolveLyric(dir, name, mask);
        loadLyricFromName(j);
        return j;
    }

    /**
     * Only the directory dir is searched, and mask is not used.
     */
    public final int loadLyric(String dir, String name, int mask) {
        // curLyricName is not changed here, so the lyric is only added to the table, and the
        // selection is made against the name already stored.
        int j = resolveLyric(dir, name, 1);
        loadLyricFromName(j);
        return j;
    }

    /**
     * Parses the bytes as lyric name into the next free slot. An entry of that name is removed
     * first when replace is set or it has no lines. Returns the line count, which also drives
     * selecting the current lyric.
     */
    public final int setLyricData(String name, byte[] data, boolean replace) {
        System.out.println("curLyric = " + curLyric + ", totalLyric = " + totalLyric);
        int i = 0;
        if (name != null && name.length() > 0) {
            int j = -1;
            // i starts as the found entry's line count. When the table is full and nothing new is
            // parsed, a kept entry therefore still drives the selection.
            if ((j = find(name)) != -1) {
                i = lyricLineTotal[j];
                if (replace || i <= 0) {
                    clear(j);
                }
            }
            if (totalLyric < 700) {
                // parseLyric fills slot totalLyric, which counts only if lines were found. A
                // failed parse leaves the slot outside the table for the next attempt to
                // overwrite.
                i = parseLyric(name, data, totalLyric);
                if (i > 0) {
                    lyricLineTotal[totalLyric] = i;
                    totalLyric++;
                    updateFlag = true;
                }
            }
        }
        System.out.println("linetotal = " + i + ", curLyricName = " + curLyricName);
        // loadLyricFromName selects curLyricName, which can differ from name. i only decides
        // whether anything is selected at all.
        loadLyricFromName(i);
        System.out.println("curLyric = " + curLyric + ", totalLyric = " + totalLyric);
        return i;
    }

    /**
     * Selects the lyric named curLyricName when lineCount is positive. The guide is rebuilt
     * only when the selection changes. The full text is always dropped, so getLrcText rebuilds it.
     */
    private void loadLyricFromName(int lineCount) {
        if (curLyricName != null && curLyricName.length() > 0) {
            int j = -1;
            // A positive lineCount is required as well as a matching slot, so a placeholder entry
            // or a failed load clears the selection.
            if ((j = find(curLyricName)) >= 0 && j < totalLyric && lineCount > 0) {
                System.out.println("lyric found at ... " + j);
                if (curLyric != j) {
                    // timeIndex and textPos are rebuilt for the new slot and curLine restarts at
                    // 0. Choosing the same slot again keeps the current position.
                    curLyric = j;
                    if (hasLyric()) {
                        sortLineTimes(curLyric, lineCount);
                        wrapLines(curLyric);
                        curLine = 0;
                        setLineStatus();
                    }
                }
                // Dropped after every successful selection, so the next getLrcText rebuilds the
                // full text from current data.
                fullTextLines = null;
            } else {
                curLyric = -1;
                System.out.println("No lyric found or loaded as cur ... " + curLyricName);
            }
        } else {
            curLyric = -1;
            System.out.println("cur lyric name is empty ... " + curLyricName);
        }
    }

    /**
     * Finds or loads lyric name, trying the places in mask in the order 1, 2, 4. Returns the line
     * count, or -1 when nothing was parsed. A known entry without lines returns 0.
     */
    private int resolveLyric(String dir, String name, int mask) {
        // An empty dir or name returns -1 before the table is searched.
        if (dir == null || dir.length() <= 0 || name == null || name.length() <= 0) {
            return -1;
        }
        int found = -1;
        int lineCount = -1;
        if ((found = find(name)) != -1) {
            lineCount = lyricLineTotal[found];
            System.out.println(name + " was found lyric at " + found + ", total lines = " + lineCount);
        } else {
            if (totalLyric < 700) {
                if ((mask & 1) != 0) {
                    // The directory dir gets a '/' appended before the file name, because
                    // parseFile joins them directly.
                    lineCount = parseFile((new StringBuffer(String.valueOf(dir))).append('/').toString(), name, totalLyric);
                }
                if (lineCount <= 0 && (mask & 2) != 0) {
                    lineCount = parseFile(app.getLyricDir(), name, totalLyric);
                }
                if (lineCount <= 0 && (mask & 4) != 0) {
                    lineCount = parseFile(app.getAltLyricDir(), name, totalLyric);
                }
                // The failure results 0, -3 and -4 from parseLyric are all reported as -1.
                if (lineCount <= 0) {
                    lineCount = -1;
                }
                System.out.println(name + " was added, total lines === " + lineCount + "," + totalLyric);
                // The slot that parseFile filled is counted only on success.
                if (lineCount > 0) {
                    lyricLineTotal[totalLyric] = lineCount;
                    totalLyric++;
                    updateFlag = true;
                } else if (lineCount <= 0 && mask != 0 && enableTempLyric) {
                    // keep an empty entry so the missing lyric is not searched again
                    lyricLineTotal[totalLyric] = 0;
                    // The slot keeps the name parseLyric wrote, so a later find for this name
                    // stops at it and returns 0 lines without touching files again.
                    totalLyric++;
                    updateFlag = true;
                    lineCount = -1;
                }
            }
        }
        System.gc();
        return lineCount;
    }

    /**
     * Reads lyric bundles, with mask: 1 for directory dir, 2 for the alternate directory. Slots
     * are filled from totalLyric on and counted here.
     */
    public final int loadLrd(Canvas canvas, String dir, String name, int mask) {
        // Any empty argument returns 0 before a file is opened.
        if (mask == 0) {
            return 0;
        }
        if (dir == null || dir.length() <= 0) {
            return 0;
        }
        if (name == null || name.length() <= 0) {
            return 0;
        }
        int added = 0;
        long startTime = System.currentTimeMillis();
        try {
            // Bit 1 reads dir/name. Bit 2 reads name from the alternate directory, but only when
            // the first read added nothing.
            if ((mask & 1) != 0) {
                added = readLrdFile(canvas, dir, name, totalLyric);
            }
            if (added <= 0 && (mask & 2) != 0) {
                added = readLrdFile(canvas, app.getAltLyricDir(), name, totalLyric);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // readLrdFile fills slots from totalLyric on but does not count them; they are counted
        // here.
        if (added > 0) {
            totalLyric += added;
            updateFlag = true;
        }
        long endTime = System.currentTimeMillis();
        System.out.println("load lrd, total lyric = " + totalLyric + ", time used = " + (endTime - startTime) + " ms");
        System.gc();
        return added;
    }

    /**
     * Empties the table by resetting the names, texts and line counts of the used slots. The time
     * and position arrays stay for prepare to reuse. updateFlag makes the next save write a single
     * store with the count 0 and delete the others.
     */
    public final void clear() {
        for (int i = 0; i < totalLyric; i++) {
            lyricName[i] = "";
            lyricText[i] = new char[0];
            lyricLineTotal[i] = 0;
        }

        curLyric = -1;
        totalLyric = 0;
        fullTextLines = null;
        fullTextTimes = null;
        updateFlag = true;
        System.gc();
    }

    /**
     * Only the first entry named name, ignoring case, is removed. dir must be non-empty but is not
     * used otherwise.
     */
    public final void clear(String dir, String name) {
        if (dir == null || dir.length() <= 0) {
            return;
        }
        if (name == null || name.length() <= 0) {
            return;
        }
        name = name.toLowerCase();
        int i = -1;
        // Searches from the oldest slot up, unlike find, so with duplicate names the earliest
        // entry is the one removed.
        for (int j = 0; j < totalLyric; j++) {
            if (lyricName[j] != null && name.equals(lyricName[j].toLowerCase())) {
                i = j;
                break;
            }
        }

        if (i != -1) {
            clear(i);
        }
    }

    /**
     * Removes slot by shifting later entries down, so slot must be a used slot. curLyric follows
     * its lyric, or becomes -1 when that lyric is removed.
     */
    public final void clear(int slot) {
        int j;
        // Every per-slot array moves down one place, tag ranges included, so each lyric keeps its
        // own text and ranges together.
        for (j = slot; j < totalLyric - 1; j++) {
            lyricName[j] = lyricName[j + 1];
            lyricTime[j] = lyricTime[j + 1];
            lyricTextPos[j] = lyricTextPos[j + 1];
            lyricText[j] = lyricText[j + 1];
            lyricLineTotal[j] = lyricLineTotal[j + 1];
            lyricTitlePos[j] = lyricTitlePos[j + 1];
            lyricArtistPos[j] = lyricArtistPos[j + 1];
            lyricAlbumPos[j] = lyricAlbumPos[j + 1];
        }

        // The last used slot is emptied, because its contents now also sit one slot lower.
        lyricName[totalLyric - 1] = "";
        lyricText[totalLyric - 1] = new char[0];
        // the arrays moved down one slot, so the freed slot must not share them
        lyricTime[totalLyric - 1] = new long[0];
        lyricTextPos[totalLyric - 1] = new int[0];
        lyricLineTotal[totalLyric - 1] = 0;
        if (slot == curLyric) {
            curLyric = -1;
            fullTextLines = null;
        } else if (slot < curLyric && curLyric < totalLyric) {
            curLyric--;
        }
        totalLyric--;
        if (totalLyric < 0) {
            totalLyric = 0;
        }
        updateFlag = true;
        System.gc();
    }

    /**
     * Reads a bundle of lyrics from file dir/name into slots from firstSlot on. Returns how many
     * were added, -1 on an I/O failure and -3 when the file is too short. Every block, the header
     * included, ends with four big-endian bytes giving the size of the next block. A block holds a
     * two-byte big-endian name length in bytes, then the name and the lyric text as two-byte chars,
     * low byte first.
     */
    private int readLrdFile(Canvas canvas, String dir, String name, int firstSlot) {
        if (!dir.endsWith("/")) {
            dir = (new StringBuffer(String.valueOf(dir))).append("/").toString();
        }
        String path = (new StringBuffer(String.valueOf(dir))).append(name).toString();
        int fileSize = 0;
        try {
            // open returns the file size, cast to int. The file is closed after the block loop.
            fileSize = (int) fileSystem.open(path, FileSystem.MODE_READ, true);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        System.out.println(name + ", filesize = " + fileSize);
        // The file must be longer than the 132-byte header.
        if (fileSize <= 132) {
            return -3;
        }
        int blockSize;
        byte block[];
        int packTotal;
        char title[];
        char artist[];
        try {
            // 132 byte header holding the lyric count, title and artist
            blockSize = 132;
            block = new byte[132];
            if (fileSystem.read(path, block, 0, 132) < 132) {
                return -3;
            }
            // Header layout: the lyric count is big-endian at bytes 16 and 17, the title is 24
            // chars from byte 32 and the artist is 16 chars from byte 80, each char two bytes with
            // the low byte first. The last four header bytes, 128 to 131, give the size of the
            // first block.
            packTotal = ((block[16] & 0xff) << 8) + (block[17] & 0xff);
            title = new char[24];
            for (int n = 0; n < 24; n++) {
                title[n] = (char) ((block[32 + (n << 1)] & 0xff) + ((block[32 + (n << 1) + 1] & 0xff) << 8));
            }

            artist = new char[16];
            for (int n = 0; n < 16; n++) {
                artist[n] = (char) ((block[80 + (n << 1)] & 0xff) + ((block[80 + (n << 1) + 1] & 0xff) << 8));
            }

        } catch (Exception e) {
            return -1;
        }
        char nameChars[] = new char[1];
        int slot = firstSlot;
        int added = 0;
        int blockIndex = 0;
        try {
            // The loop also ends when the table is full, leaving the remaining blocks unread.
            while (slot < 700) {
                // The progress fields are set before the repaint, and serviceRepaints makes
                // drawLoadLyric run before the block is read.
                packLyricIndex = blockIndex;
                packLyricTotal = packTotal;
                packFileName = name;
                packTitle = title;
                packArtist = artist;
                if (canvas != null) {
                    canvas.repaint();
                    canvas.serviceRepaints();
                }
                blockIndex++;
                // every block ends with the size of the next block
                if ((blockSize = ((block[blockSize - 4] & 0xff) << 24) + ((block[blockSize - 3] & 0xff) << 16) + ((block[blockSize - 2] & 0xff) << 8) + (block[blockSize - 1] & 0xff)) <= 4) {
                    break;
                }
                // a block never extends beyond the file
                if (blockSize > fileSize) {
                    break;
                }
                // The block buffer only grows and is reused for every following block.
                if (block.length < blockSize) {
                    block = new byte[blockSize];
                }
                int read;
                if ((read = fileSystem.read(path, block, 0, blockSize)) <= 4) {
                    break;
                }
                // Size-field bytes that the read did not reach are zeroed, so a truncated block
                // cannot pass on a stale size left from an earlier, larger block.
                for (int n = blockSize - 1; n >= read && n + 4 > blockSize - 1; n--) {
                    block[n] = 0;
                }

                // The name length is two big-endian bytes giving bytes, not chars, and the name
                // chars start at byte 2. nameChars only grows.
                int nameBytes = ((block[0] & 0xff) << 8) + (block[1] & 0xff);
                if (nameChars.length < nameBytes / 2) {
                    nameChars = new char[nameBytes / 2];
                }
                for (int n = 0; n < nameBytes && n + 2 < read; n += 2) {
                    nameChars[n / 2] = (char) ((block[n + 2] & 0xff) + ((block[n + 2 + 1] & 0xff) << 8));
                }

                if (nameBytes > 0) {
                    lyricName[slot] = String.valueOf(nameChars, 0, nameBytes / 2);
                } else {
                    lyricName[slot] = "";
                }
                // Duplicates are matched exactly and with case, against every earlier slot, unlike
                // the case-blind find.
                int duplicate = -1;
                for (int n = 0; n < slot; n++) {
                    if (lyricName[n] != null && lyricName[slot].equals(lyricName[n])) {
                        duplicate = n;
                        break;
                    }
                }

                // A duplicate leaves its slot free, and the next block's name overwrites it. read
                // + 4 < blockSize means the read ended before the block's size field, so the file
                // is cut short and the loop stops.
                if (duplicate != -1) {
                    if (read + 4 < blockSize) {
                        break;
                    }
                    continue;
                }
                char text[] = null;
                int lineCount = 0;
                if (read > nameBytes + 2) {
                    // The text is everything after the name. For example, read 100 with nameBytes
                    // 20 gives (100 - 22) / 2 = 39 chars.
                    text = new char[(read - nameBytes - 2) / 2];
                    for (int n = 0; n < read - nameBytes - 2; n += 2) {
                        text[n / 2] = (char) ((block[(nameBytes + 2) + n] & 0xff) + ((block[(nameBytes + 2) + n + 1] & 0xff) << 8));
                    }

                    int capacity = prepare(slot, text, 0, text.length);
                    lineCount = parseLines(slot, capacity, text, 0, text.length);
                }
                // Only a lyric with lines takes the slot. Otherwise the slot is overwritten by the
                // next block.
                if (text != null && lineCount > 0) {
                    lyricLineTotal[slot] = lineCount;
                    lyricText[slot] = compactText(slot, text, lineCount);
                    System.gc();
                    slot++;
                    added++;
                    if (read + 4 < blockSize) {
                        break;
                    }
                    continue;
                }
                if (read + 4 < blockSize) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            fileSystem.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 makes drawLoadLyric stop drawing once the bundle is finished.
        packLyricIndex = -1;
        System.out.println(added + " lyrics are added to lyricdatabase...");
        System.gc();
        return added;
    }

    /**
     * Builds a compact text array for lyric slot and rewrites every packed range to point into it.
     * The order is title, artist, album, then each line's text once. Stamps of one line get
     * adjacent slots with equal ranges, and such a run is copied only once. Returns null when
     * there is no text at all.
     */
    private char[] compactText(int slot, char text[], int lineCount) {
        char compact[] = null;
        int size = 0;
        if (text == null || text.length <= 0) {
            return compact;
        }
        // The size is the sum of the three tag lengths and the length of each distinct run of line
        // ranges. For example, stamps 0 and 1 sharing 10..15 and stamp 2 at 20..24 add 5 + 4 = 9.
        size = 0 + ((lyricTitlePos[slot] >>> 16 & 0xffff) - (lyricTitlePos[slot] & 0xffff)) + ((lyricArtistPos[slot] >>> 16 & 0xffff) - (lyricArtistPos[slot] & 0xffff)) + ((lyricAlbumPos[slot] >>> 16 & 0xffff) - (lyricAlbumPos[slot] & 0xffff));
        for (int line = 0; line < lineCount; line++) {
            // repeats counts the following stamps with the same packed range, which parseLine
            // gives to all stamps of one text line. The loop then skips over them.
            int repeats = 0;
            for (int next = line + 1; next < lineCount && lyricTextPos[slot][next] == lyricTextPos[slot][line]; next++) {
                repeats++;
            }

            size += (lyricTextPos[slot][line] >>> 16 & 0xffff) - (lyricTextPos[slot][line] & 0xffff);
            line += repeats;
        }

        // Null is returned when every range is empty. The caller then stores null as the slot's
        // text, and the readers check for that.
        if (size <= 0) {
            return compact;
        }
        compact = new char[size];
        int pos = 0;
        int titleStart = lyricTitlePos[slot] & 0xffff;
        int titleEnd = lyricTitlePos[slot] >>> 16 & 0xffff;
        for (int c = titleStart; c < titleEnd; c++) {
            compact[pos++] = text[c];
        }

        // The new range ends at pos and starts its own length earlier. Example: title 5..12 copied
        // first becomes start 0, end 7, packed as 7 << 16.
        lyricTitlePos[slot] = (pos << 16) + (pos - titleEnd + titleStart);
        int artistStart = lyricArtistPos[slot] & 0xffff;
        int artistEnd = lyricArtistPos[slot] >>> 16 & 0xffff;
        for (int c = artistStart; c < artistEnd; c++) {
            compact[pos++] = text[c];
        }

        lyricArtistPos[slot] = (pos << 16) + (pos - artistEnd + artistStart);
        int albumStart = lyricAlbumPos[slot] & 0xffff;
        int albumEnd = lyricAlbumPos[slot] >>> 16 & 0xffff;
        for (int c = albumStart; c < albumEnd; c++) {
            compact[pos++] = text[c];
        }

        lyricAlbumPos[slot] = (pos << 16) + (pos - albumEnd + albumStart);
        // Runs are detected exactly as in the sizing pass, so pos ends exactly at size.
        for (int line = 0; line < lineCount; line++) {
            int repeats = 0;
            for (int next = line + 1; next < lineCount && lyricTextPos[slot][next] == lyricTextPos[slot][line]; next++) {
                repeats++;
            }

            int lineStart = lyricTextPos[slot][line] & 0xffff;
            int lineEnd = lyricTextPos[slot][line] >>> 16 & 0xffff;
            for (int c = lineStart; c < lineEnd; c++) {
                compact[pos++] = text[c];
            }

            for (int n = 0; n < repeats + 1; n++) {
                // Every stamp of the run gets the same new range, so they still share one copy of
                // the text.
                lyricTextPos[slot][line + n] = (pos << 16) + (pos - lineEnd + lineStart);
            }

            line += repeats;
        }

        return compact;
    }

    /**
     * Fills timeIndex with line numbers 0..lineCount-1 of lyric slot, ordered by start time. Equal
     * times keep file order, and the sort stops after a pass without swaps. timeIndex serves only
     * the current lyric.
     */
    private void sortLineTimes(int slot, int lineCount) {
        // swapped starts true so the first pass always runs. The sort is stable because only
        // strictly greater times are swapped.
        boolean swapped = true;
        if (timeIndex == null || timeIndex.length < lineCount) {
            timeIndex = new int[lineCount];
        }
        for (int k = 0; k < lineCount; k++) {
            timeIndex[k] = k;
        }
        // bubble sort of the line indexes by time
        for (int l = lineCount - 1; swapped && l > 0; l--) {
            swapped = false;
            // Each pass moves the latest remaining time to position l. For example, times 300,
            // 100, 200 give the order 1, 2, 0.
            for (int i1 = 0; i1 < l; i1++) {
                if (lyricTime[slot][timeIndex[i1]] > lyricTime[slot][timeIndex[i1 + 1]]) {
                    int swap = timeIndex[i1];
                    timeIndex[i1] = timeIndex[i1 + 1];
                    timeIndex[i1 + 1] = swap;
                    swapped = true;
                }
            }
        }
    }

    public final void drawLoadLyric(Graphics g, int width, int height) {
        int index = packLyricIndex;
        int total = packLyricTotal;
        String fileName = packFileName;
        char title[] = packTitle;
        char artist[] = packArtist;
        if (g == null) {
            return;
        }
        // packLyricIndex is -1 when no bundle is loading, so nothing is drawn outside readLrdFile.
        if (index < 0 || total <= 0) {
            return;
        }
        if (fileName == null) {
            return;
        }
        // Title and artist are wrapped 30 pixels narrower than the screen, each behind its label
        // string, into at most 16 rows each.
        String titleRows[] = wrapCharArray(LangLoader.langString297, title, width - 30, g.getFont());
        String artistRows[] = wrapCharArray(LangLoader.langString298, artist, width - 30, g.getFont());
        // The row count is two fixed rows, the wrapped title and artist rows, and one row for the
        // total.
        int rowCount = 2 + (titleRows != null ? titleRows.length : 0) + (artistRows != null ? artistRows.length : 0) + 1;
        String rows[] = new String[rowCount];
        int row = 2;
        rows[0] = LangLoader.langString301;
        rows[1] = fileName;
        if (titleRows != null) {
            System.arraycopy(titleRows, 0, rows, 2, titleRows.length);
            row = 2 + titleRows.length;
        }
        if (artistRows != null) {
            System.arraycopy(artistRows, 0, rows, row, artistRows.length);
            row += artistRows.length;
        }
        // The last row joins a label string with the lyric count from the bundle header.
        rows[row] = new StringBuffer(String.valueOf(LangLoader.langString203)).append(total).toString();
        drawProgressBox(g, width, height, index, total, rows);
    }

    public final void drawLoadProgress(Graphics g, int width, int height) {
        // Shows loadIndex of loadTotal, which loadFromStore sets before each lyric.
        int index = loadIndex;
        int total = loadTotal;
        String label = LangLoader.langString302;
        String totalText = new StringBuffer(String.valueOf(LangLoader.langString203)).append(total).toString();
        drawProgressBox(g, width, height, index, total, new String[]{
                label, totalText
        });
    }

    public final void drawSaveProgress(Graphics g, int width, int height) {
        // Shows saveIndex of saveTotal, which saveToStore sets before each lyric.
        int index = saveIndex;
        int total = saveTotal;
        String label = LangLoader.langString303;
        String totalText = new StringBuffer(String.valueOf(LangLoader.langString203)).append(total).toString();
        drawProgressBox(g, width, height, index, total, new String[]{
                label, totalText
        });
    }

    /**
     * Draws a centred box on a screen width wide and height high, with one row per text and a bar
     * below showing item index (0-based) of total. The bar spans four fifths of width - 24.
     * Example: width = 240, index = 4, total = 10 gives a 172 pixel bar filled 86 pixels.
     */
    public static void drawProgressBox(Graphics g, int width, int height, int index, int total, String rows[]) {
        if (g == null) {
            return;
        }
        if (index < 0 || total <= 0) {
            return;
        }
        if (rows.length <= 0) {
            return;
        }
        // One extra row height is reserved for the bar below the text rows.
        int rowCount = rows.length + 1;
        int rowHeight = TextMeasure.getFontHeight(g.getFont()) + 3;
        // The box is centred vertically. For example, height 320 with two rows of 20 pixels gives
        // y = (320 - 60 - 8) / 2 = 126.
        int y = ((height - rowHeight * rowCount) - 8) / 2;
        g.setColor(0xffffff);
        g.fillRect(12, y, width - 24, rowHeight * rowCount + 8);
        g.setColor(0x999999);
        g.drawRect(12, y, width - 24, rowHeight * rowCount + 8);
        g.setColor(0);
        y += 6;
        for (int r = 0; r < rows.length; r++) {
            TextRenderer.drawText(g, rows[r], width / 2, y, Graphics.TOP | Graphics.HCENTER);
            y += rowHeight;
        }

        // Item index counts as done, so the first item already fills 1/total of the bar.
        index++;
        if (index >= total) {
            index = total;
        }
        // barHalf is half of the bar's length, so the bar is centred on width / 2. The outline is
        // two pixels longer and 7 high around a fill 6 high.
        int barHalf = (width - 24 << 1) / 5;
        int filled = ((width - 24 << 2) * index) / (total * 5);
        g.setColor(0);
        g.drawRect((width / 2 - barHalf) - 1, y + 2, (width - 24 << 2) / 5 + 2, 7);
        g.fillRect(width / 2 - barHalf, y + 3, filled + 1, 6);
    }

    /**
     * Splits text[start..end) into rows at most maxWidth pixels wide and stores each row's end,
     * counted from start, in rowEnds. A row breaks after its last space if it has one, otherwise
     * before the char that overflows. Once the text is used up, the remaining entries repeat the
     * end. Text past the last entry of rowEnds is left out.
     */
    private static void charToLine(char text[], int rowEnds[], int start, int end, int maxWidth, Font font) {
        int offset = 0;
        for (int row = 0; row < rowEnds.length; row++) {
            int width = 0;
            // lastSpace is counted from start and 0 means none, so only a space at offset 0 can
            // never be a break.
            int lastSpace = 0;
            for (; offset < end - start; offset++) {
                width += TextMeasure.getCharWidth(font, text[offset + start]);
                if (text[offset + start] == ' ') {
                    lastSpace = offset;
                }
                if (width <= maxWidth) {
                    continue;
                }
                // Breaking after the space moves the word that overflowed to the next row. For
                // example, with 10-pixel chars, maxWidth 30 and "ab cd", 'c' reaches 40, so the
                // row ends at 3 ("ab ") and the next row starts at 'c'.
                if (lastSpace != 0) {
                    offset = lastSpace + 1;
                }
                break;
            }

            // offset carries over between rows, so each entry is a cumulative end. Rows after the
            // text is used up all get end - start.
            rowEnds[row] = offset;
        }

    }

    /**
     * Joins the label and the chars and drops NUL, CR and LF. The result is wrapped to width in
     * at most 16 rows, each without its trailing space. Returns null when nothing is left.
     */
    private static String[] wrapCharArray(String label, char chars[], int width, Font font) {
        String rows[] = new String[16];
        int length = 0;
        // One char is added when chars is null, so the buffer is never sized by a null array.
        length = (label != null ? label.length() : 0) + (chars == null ? 1 : chars.length);
        char joined[] = new char[length];
        length = 0;
        int rowEnds[] = new int[16];
        int n = 0;
        for (n = 0; label != null && n < label.length(); n++) {
            char c = label.charAt(n);
            if (c != 0 && c != '\n' && c != '\r') {
                joined[length++] = label.charAt(n);
            }
        }

        for (int m = 0; chars != null && m < chars.length; m++) {
            char c = chars[m];
            if (c != 0 && c != '\n' && c != '\r') {
                joined[length++] = chars[m];
            }
        }

        // rowEnds has 16 entries, so at most 16 rows are kept and any text beyond them is dropped.
        charToLine(joined, rowEnds, 0, length, width, font);
        int rowCount = 0;
        if (length > 0) {
            int firstLength = rowEnds[0];
            // A trailing space is left off the row but still counts toward the next row's start.
            if (rowEnds[0] > 0 && joined[rowEnds[0] - 1] == ' ') {
                firstLength--;
            }
            rows[rowCount++] = String.valueOf(joined, 0, firstLength);
            for (int row = 1; row < rowEnds.length; row++) {
                int rowLength = rowEnds[row] - rowEnds[row - 1];
                if (rowLength > 0 && joined[rowEnds[row] - 1] == ' ') {
                    rowLength--;
                }
                // Rows after the text ends have length 0 and are skipped, so the result holds only
                // used rows.
                if (rowLength > 0) {
                    rows[rowCount++] = String.valueOf(joined, rowEnds[row - 1], rowLength);
                }
            }

        }
        String result[] = null;
        if (rowCount > 0) {
            result = new String[rowCount];
            int k = 0;
            for (k = 0; k < rowCount; k++) {
                result[k] = rows[k];
            }

        }
        return result;
    }

    /**
     * Re-wraps textPos for the current lyric, as needed after setFont or setTextWidth.
     */
    public final void resetGuide() {
        if (hasLyric()) {
            wrapLines(curLyric);
        }
    }

    /**
     * Rebuilds the full text for a new screen width, which getLrcText would not do on its own when
     * the lyric is unchanged.
     */
    public final void resetGuide(int width) {
        if (hasLyric()) {
            buildFullText(curLyric, width);
        }
    }

    /**
     * Pre-wraps every line of lyric slot to textWidth and keeps up to four row ends per line in
     * textPos, one per byte. Each end is counted from the line start and must stay below 256 to
     * unpack correctly. Example: ends 10, 20, 30, 40 pack as (40 << 24) + (30 << 16) + (20 << 8) +
     * 10.
     */
    private void wrapLines(int slot) {
        int lineCount = lyricLineTotal[slot];
        int rowEnds[] = new int[4];
        // textPos is shared by all lyrics and only grows. It always describes the lyric last
        // passed to wrapLines.
        if (textPos == null || textPos.length < lineCount) {
            textPos = new int[lineCount];
        }
        for (int line = 0; line < lineCount; line++) {
            int start = lyricTextPos[slot][line] & 0xffff;
            int end = lyricTextPos[slot][line] >>> 16 & 0xffff;
            // charToLine gives ends counted from start, and getPartOfLyric adds start back when it
            // cuts the rows.
            charToLine(lyricText[slot], rowEnds, start, end, textWidth, textFont);
            textPos[line] = (rowEnds[3] << 24) + (rowEnds[2] << 16) + (rowEnds[1] << 8) + rowEnds[0];
        }

    }

    /**
     * Returns the rows of the full-screen scroll view for time in ms, width and height. layout
     * receives the y of the first row (layout[0]), the index of the first row of the sung block
     * (layout[1]) and the index of the next block (layout[2]). The full text is rebuilt when it is
     * missing or was built for another lyric.
     */
    public final String[] getLrcText(long time, int layout[], int width, int height) {
        if (!hasLyric()) {
            return null;
        }
        // The cache is rebuilt when it is missing or was built for another lyric name. A
        // RuntimeException while building is printed, and the check below then decides whether
        // rows can be returned.
        if (fullTextLines == null || fullTextTimes == null || fullTextLyricName == null || !fullTextLyricName.equals(lyricName[curLyric])) {
            try {
                buildFullText(curLyric, width);
            } catch (RuntimeException e) {
                System.out.println("******** 1 getFullScreenText ... fsText null ? " + (fullTextLines == null));
                e.printStackTrace();
            }
        }
        if (fullTextLines == null || fullTextTimes == null || fullTextLyricName == null) {
            return null;
        }
        int blockStart = 0;
        int nextBlock = 0;
        int n = 0;
        try {
            // nextBlock is the first row whose time has not yet come. Header rows with negative
            // times count as past for any time of 0 or more.
            for (n = 0; n < lineCount && fullTextTimes[n] <= time; n++) {
            }
            nextBlock = n;
        } catch (RuntimeException e) {
            System.out.println("******** 2 getFullScreenText ... fsTime null ? " + (fullTextTimes == null));
            e.printStackTrace();
        }
        // Rows wrapped from one line share its time, so blockStart moves back to the first of them.
        if (n > 0) {
            int m;
            for (m = n - 1; m >= 0 && fullTextTimes[m] == fullTextTimes[n - 1]; m--) {
            }
            blockStart = m + 1;
        }
        int rowHeight = TextMeasure.getFontHeight(textFont) + 2;
        int blockRows = nextBlock - blockStart;
        // blockTime is the span from the sung block's start to the next block's start. When it is
        // 0, both edges stay at mid-screen.
        long blockTime = fullTextTimes[nextBlock] - fullTextTimes[blockStart];
        int blockTop = height / 2;
        // The block scrolls up as time passes. For example, height 200, rowHeight 20, two rows,
        // block from 1000 to 3000 ms and time 2000 give blockTop 100 - 1000 * 40 / 2000 = 80 and
        // blockBottom 100 + 20 = 120.
        if (blockTime != 0L) {
            blockTop -= (int) ((time - fullTextTimes[blockStart]) * blockRows * rowHeight / blockTime);
        }
        int blockBottom = height / 2;
        if (blockTime != 0L) {
            blockBottom += (int) ((fullTextTimes[nextBlock] - time) * blockRows * rowHeight / blockTime);
        }
        // Enough rows are taken to fill from the top of the screen down to the block and from the
        // block's end to the bottom, plus one row each way.
        int rowsAbove = blockTop / rowHeight + 1;
        int rowCount = rowsAbove + blockRows + ((height - blockBottom) / rowHeight + 1);
        String rows[] = new String[rowCount];
        int r = 0;
        int firstRow = 0;
        // firstRow is clamped at 0, and layout[0] is then the y where that row starts, so the sung
        // block still lands at blockTop.
        firstRow = blockStart - rowsAbove;
        if (firstRow < 0) {
            firstRow = 0;
        }
        layout[2] = nextBlock - firstRow;
        layout[1] = blockStart - firstRow;
        layout[0] = blockTop - (blockStart - firstRow) * rowHeight;
        // Rows past lineCount are filled with empty strings so the caller always gets rowCount
        // entries.
        for (r = 0; r < rowCount;) {
            if (firstRow < lineCount) {
                rows[r++] = fullTextLines[firstRow++];
                continue;
            }
            rows[r++] = "";
        }

        return rows;
    }

    /**
     * Builds fullTextLines and fullTextTimes for lyric slot wrapped to width: header rows, then
     * each line's rows in time order, then a closing empty row. Header rows get times -5 to -1, so
     * they are always past. Ad lines, and blank lines when that option is set, are left out. Each
     * line keeps at most four rows.
     */
    private void buildFullText(int slot, int width) {
        if (lyricLineTotal[slot] <= 0) {
            return;
        }
        int capacity = lyricLineTotal[slot] * 4 + 3;
        if (fullTextLines == null || fullTextLines.length < capacity) {
            fullTextLines = new String[capacity];
        }
        if (fullTextTimes == null || fullTextTimes.length < capacity) {
            fullTextTimes = new long[capacity];
        }
        int rows = 0;
        fullTextLyricName = lyricName[slot];
        int titleStart = lyricTitlePos[slot] & 0xffff;
        int titleEnd = lyricTitlePos[slot] >>> 16 & 0xffff;
        int artistStart = lyricArtistPos[slot] & 0xffff;
        int artistEnd = lyricArtistPos[slot] >>> 16 & 0xffff;
        int albumStart = lyricAlbumPos[slot] & 0xffff;
        int albumEnd = lyricAlbumPos[slot] >>> 16 & 0xffff;
        fullTextLyricName = lyricName[slot];
        // The lyric name is used as the heading only when none of the three tags has text.
        if ((titleStart < 0 || titleEnd <= titleStart) && (artistStart < 0 || artistEnd <= artistStart) && (albumStart < 0 || albumEnd <= albumStart)) {
            fullTextLines[rows] = lyricName[slot];
            fullTextTimes[rows++] = -5L;
        }
        if (titleStart >= 0 && titleEnd > titleStart) {
            fullTextLines[rows] = String.valueOf(lyricText[slot], titleStart, titleEnd - titleStart);
            fullTextTimes[rows++] = -4L;
        }
        if (artistStart >= 0 && artistEnd > artistStart) {
            fullTextLines[rows] = String.valueOf(lyricText[slot], artistStart, artistEnd - artistStart);
            fullTextTimes[rows++] = -3L;
        }
        if (albumStart >= 0 && albumEnd > albumStart) {
            fullTextLines[rows] = String.valueOf(lyricText[slot], albumStart, albumEnd - albumStart);
            fullTextTimes[rows++] = -2L;
        }
        // An empty row at time -1 separates the header from the lines.
        fullTextLines[rows] = "";
        fullTextTimes[rows++] = -1L;
        for (int line = 0; line < lyricLineTotal[slot]; line++) {
            // Lines are visited in time order through timeIndex, which must have been built for
            // this slot. Callers pass curLyric, whose index loadLyricFromName builds.
            int start = lyricTextPos[slot][timeIndex[line]] & 0xffff;
            int end = lyricTextPos[slot][timeIndex[line]] >>> 16 & 0xffff;
            if (skipAdLyric && isAdLyric(lyricText[slot], start, end)) {
                continue;
            }
            if (skipBlankLyric) {
                // empty lines and lines of spaces only
                boolean blank = false;
                if (end - start <= 0) {
                    blank = true;
                } else if (lyricText[slot] != null && start >= 0 && end <= lyricText[slot].length) {
                    blank = true;
                    for (int m = start; m < end; m++) {
                        if (lyricText[slot][m] != ' ') {
                            blank = false;
                            break;
                        }
                    }
                }
                if (blank) {
                    continue;
                }
            }
            // At most four rows are kept per line, the four entries charToLine fills.
            int rowEnds[] = new int[4];
            charToLine(lyricText[slot], rowEnds, start, end, width, textFont);
            int firstLength = rowEnds[0];
            if (firstLength > 0 && lyricText[slot][start + rowEnds[0] - 1] == ' ') {
                firstLength--;
            }
            // The first row is always added, even when empty, so every kept line takes at least
            // one row with its time.
            fullTextLines[rows] = start < 0 || firstLength <= 0 ? "" : String.valueOf(lyricText[slot], start, firstLength);
            fullTextTimes[rows] = lyricTime[slot][timeIndex[line]];
            rows++;
            for (int row = 1; row < rowEnds.length; row++) {
                int rowLength = rowEnds[row] - rowEnds[row - 1];
                if (rowLength > 0 && lyricText[slot][start + rowEnds[row] - 1] == ' ') {
                    rowLength--;
                }
                // Later rows of no length are skipped, so a short line takes one row.
                if (start + rowEnds[row] >= 0 && rowLength > 0) {
                    fullTextLines[rows] = String.valueOf(lyricText[slot], start + rowEnds[row - 1], rowEnds[row] - rowEnds[row - 1]);
                    fullTextTimes[rows] = lyricTime[slot][timeIndex[line]];
                    rows++;
                }
            }

        }

        fullTextLines[rows] = "";
        // The closing row is timed 12000 ms after the latest line, giving the last block a span
        // for getLrcText to scroll over.
        fullTextTimes[rows] = lyricTime[slot][timeIndex[lyricLineTotal[slot] - 1]] + 12000L;
        rows++;
        if (rows > 0) {
            // lineCount becomes the row count that getLrcText and shiftTimes use as their bound.
            lineCount = rows;
        } else {
            lineCount = 0;
        }
    }

    public final void setTextWidth(int width) {
        textWidth = width;
    }

    /**
     * Moves curLine to match playback time in ms, with duration the total time. Going back, it
     * jumps to the latest line already started. Going forward, it steps at most one line per call,
     * since times in timeIndex order rise. time == 0 restarts at line 0, and negative times are
     * ignored.
     */
    public final void setGuideLine(long time, long duration) {
        if (!hasLyric()) {
            return;
        }
        if (lyricLineTotal[curLyric] <= 0) {
            return;
        }
        if (lyricTime[curLyric] == null) {
            return;
        }
        if (timeIndex == null) {
            return;
        }
        if (time < 0L) {
            return;
        }
        // Time 0 sets curLine to 0 and blanks the cached texts. They are only refilled when one of
        // the searches below moves curLine.
        if (time == 0L) {
            curLine = 0;
            previousLineText = "";
            currentLineText = "";
            nextLineText = "";
        }
        // Backward case: the current line has not started yet, so the search looks for the latest
        // earlier line that has. If none has started, curLine stays as it is.
        if (curLine >= 0 && curLine < lyricLineTotal[curLyric] && time < lyricTime[curLyric][timeIndex[curLine]]) {
            for (int i = curLine - 1; i >= 0 && i < lyricLineTotal[curLyric]; i--) {
                if (time >= lyricTime[curLyric][timeIndex[i]]) {
                    curLine = i;
                    setLineStatus();
                    break;
                }
            }

        } else {
            for (int j = curLine + 1; j >= 0 && j < lyricLineTotal[curLyric]; j++) {
                if (time >= lyricTime[curLyric][timeIndex[j]]) {
                    curLine = j;
                    setLineStatus();
                    break;
                }
            }

        }
        currentTime = time;
        totalTime = duration;
    }

    /**
     * Called after every change to curLine. previousLineText needs curLine > 0, and missing lines
     * become three spaces.
     */
    private void setLineStatus() {
        if (hasLyric() && curLine > 0) {
            previousLineText = lineText(curLyric, timeIndex[curLine - 1]);
        } else {
            previousLineText = "   ";
        }
        if (hasNextLrc()) {
            currentLineText = lineText(curLyric, timeIndex[curLine]);
        } else {
            currentLineText = "   ";
        }
        if (hasNextLine()) {
            nextLineText = lineText(curLyric, timeIndex[curLine + 1]);
        } else {
            nextLineText = "   ";
        }
    }

    /**
     * True when curLine indexes a line of the current lyric.
     */
    private boolean hasNextLrc() {
        return hasLyric() && curLine >= 0 && curLine < lyricLineTotal[curLyric];
    }

    public final boolean hasNextLine() {
        return hasLyric() && curLine + 1 < lyricLineTotal[curLyric];
    }

    /**
     * True only when curLyric is a used slot, which every method that indexes by curLyric relies
     * on.
     */
    public final boolean hasLyric() {
        return curLyric >= 0 && totalLyric > 0 && curLyric < totalLyric;
    }

    public final void setFont(Font font) {
        textFont = font;
    }

    /**
     * The line is clamped to the current lyric's range. The cached line texts are not refreshed
     * here.
     */
    public final void setIndexLine(int line) {
        if (hasLyric()) {
            curLine = line;
            if (curLine < 0) {
                curLine = 0;
            } else if (curLine >= lyricLineTotal[curLyric]) {
                curLine = lyricLineTotal[curLyric] - 1;
            }
        }
    }

    public final int getIndexLine() {
        return curLine;
    }

    /**
     * The current line lasts until the next line starts, or, for the last line, until totalTime.
     * For example, lines at 4000 and 7000 ms give 3000. A negative span gives -1, which the slice
     * and row methods treat as untimed.
     */
    private long getCurrentLyricTime() {
        long duration = -1L;
        if (!hasLyric() || lyricTime == null || lyricTime[curLyric] == null || timeIndex == null) {
            return -1L;
        }
        if (hasNextLine()) {
            duration = lyricTime[curLyric][timeIndex[curLine + 1]] - lyricTime[curLyric][timeIndex[curLine]];
        } else {
            duration = totalTime - lyricTime[curLyric][timeIndex[curLine]];
        }
        if (duration < 0L) {
            duration = -1L;
        }
        return duration;
    }

    /**
     * Milliseconds since the current line started, measured at the last setGuideLine and floored
     * at 0.
     */
    private long getLastLyricTime() {
        long elapsed = 0L;
        if (!hasLyric() || lyricTime == null || lyricTime[curLyric] == null || timeIndex == null) {
            return elapsed;
        }
        elapsed = currentTime - lyricTime[curLyric][timeIndex[curLine]];
        if (elapsed < 0L) {
            elapsed = 0L;
        }
        return elapsed;
    }

    public final String getSongTitle() {
        return !hasLyric() ? null : getSongTitle(curLyric);
    }

    public final String getSongArtist() {
        return !hasLyric() ? null : getSongArtist(curLyric);
    }

    /**
     * Null when the lyric has no title tag. slot must be a used slot.
     */
    public final String getSongTitle(int slot) {
        String title = null;
        int start = lyricTitlePos[slot] & 0xffff;
        // Equal start and end means the title tag was absent, which gives null.
        int end = lyricTitlePos[slot] >>> 16;
        if (start < 0 || end - start <= 0) {
            return null;
        }
        title = String.valueOf(lyricText[slot], start, end - start);
        return title;
    }

    public final String getSongArtist(int slot) {
        String artist = null;
        int start = lyricArtistPos[slot] & 0xffff;
        int end = lyricArtistPos[slot] >>> 16;
        if (start < 0 || end - start <= 0) {
            return null;
        }
        artist = String.valueOf(lyricText[slot], start, end - start);
        return artist;
    }

    public final String getSongAlbum(int slot) {
        String album = null;
        int start = lyricAlbumPos[slot] & 0xffff;
        int end = lyricAlbumPos[slot] >>> 16;
        if (start < 0 || end - start <= 0) {
            return null;
        }
        album = String.valueOf(lyricText[slot], start, end - start);
        return album;
    }

    /**
     * Requires a selected lyric and a built timeIndex, since curLine is used unchecked.
     */
    public final String getLineText() {
        return lineText(curLyric, timeIndex[curLine]);
    }

    public final String[] getLyricSegments() {
        // Returns the four rows of the current line as wrapLines cut them, or four empty strings
        // when there is no such line.
        if (hasNextLrc()) {
            int i = timeIndex[curLine];
            return getPartOfLyric(curLyric, i);
        } else {
            return (new String[]{
                    "", "", "", ""
            });
        }
    }

    public final String[] getNextLyricSegments() {
        if (hasNextLine()) {
            int i = timeIndex[curLine + 1];
            return getPartOfLyric(curLyric, i);
        } else {
            return (new String[]{
                    "", "", "", ""
            });
        }
    }

    /**
     * Returns the four pre-wrapped rows of line from textPos, which wrapLines must have built
     * for lyric slot.
     */
    private String[] getPartOfLyric(int slot, int line) {
        int start = lyricTextPos[slot][line] & 0xffff;
        int end = lyricTextPos[slot][line] >>> 16;
        if (skipAdLyric && isAdLyric(lyricText[slot], start, end)) {
            return (new String[]{
                    "", "", "", ""
            });
        }
        int rowEnds[] = new int[4];
        // Unpacks one row end per byte. For example, ends 10, 20, 30, 40 give rows
        // start..start+10, start+10..start+20 and so on. Rows of no length are "".
        rowEnds[0] = textPos[line] & 0xff;
        rowEnds[1] = (textPos[line] >>> 8) & 0xff;
        rowEnds[2] = (textPos[line] >>> 16) & 0xff;
        rowEnds[3] = textPos[line] >>> 24 & 0xff;
        return (new String[]{
                start < 0 || rowEnds[0] <= 0 ? "" : String.valueOf(lyricText[slot], start, rowEnds[0]), start + rowEnds[0] < 0 || rowEnds[1] - rowEnds[0] <= 0 ? "" : String.valueOf(lyricText[slot], start + rowEnds[0], rowEnds[1] - rowEnds[0]), start + rowEnds[1] < 0 || rowEnds[2] - rowEnds[1] <= 0 ? "" : String.valueOf(lyricText[slot], start + rowEnds[1], rowEnds[2] - rowEnds[1]), start + rowEnds[2] < 0 || rowEnds[3] - rowEnds[2] <= 0 ? "" : String.valueOf(lyricText[slot], start + rowEnds[2], rowEnds[3] - rowEnds[2])
        });
    }

    /**
     * line is a raw line index, not a timeIndex position. Ad lines become "" while skipAdLyric is
     * set.
     */
    private String lineText(int slot, int line) {
        int start = lyricTextPos[slot][line] & 0xffff;
        int end = lyricTextPos[slot][line] >>> 16;
        if (skipAdLyric && isAdLyric(lyricText[slot], start, end)) {
            return "";
        } else {
            return start < 0 || (end - start) < 0 || lyricText[slot] == null || (end - start) > lyricText[slot].length ? "" : String.valueOf(lyricText[slot], start, end - start);
        }
    }

    /**
     * Joins following lines until their width passes maxWidth. Empty lines count as three spaces,
     * so they keep a gap.
     */
    private String getNextLyricLines(Font font, int maxWidth) {
        String text = null;
        int width = 0;
        if ((text = nextLineText) == null) {
            return null;
        }
        if (text.equals("")) {
            text = "   ";
        }
        width = width + TextMeasure.getStringWidth(font, text);
        if (width > maxWidth) {
            return text;
        }
        StringBuffer joined = new StringBuffer(text);
        // Starts at curLine + 2, because nextLineText already holds curLine + 1. Lines are joined
        // without separators.
        for (int line = curLine + 2; line < lyricLineTotal[curLyric]; line++) {
            text = lineText(curLyric, timeIndex[line]);
            if (text.equals("")) {
                text = "   ";
            }
            width = width + TextMeasure.getStringWidth(font, text);
            joined.append(text);
            if (width > maxWidth) {
                break;
            }
        }

        return joined.toString();
    }

    /**
     * Lays out the karaoke row for a screen width wide. The current line, plus padding, is placed
     * so its sung fraction sits at the centre. Earlier lines fill the space to its left and later
     * lines the space to its right, and edges receives the left and right x. Example: width = 240,
     * line 100 wide, padding = 20, 500 of 2000 ms sung: the left edge is 120 - 30 = 90 and the
     * right edge is 210.
     */
    public final String[] getLyricSlices(Font font, int width, int padding, int edges[]) {
        int left = 0;
        int right = 0;
        String slices[] = {
                "", "", ""
        };
        left = 0;
        right = width;
        if (!hasLyric()) {
            return null;
        }
        try {
            long elapsed = getLastLyricTime();
            long duration = getCurrentLyricTime();
            int lineWidth = padding;
            String line = null;
            if ((line = currentLineText) != null) {
                lineWidth += TextMeasure.getStringWidth(font, line);
            }
            // Without timing, left stays 0 and right stays width, so no earlier or later text is
            // added.
            if (elapsed >= 0L && duration > 0L) {
                left = (int) ((lineWidth * elapsed) / duration);
                left = width / 2 - left;
                right = left + lineWidth;
            }
            if (left > 0) {
                int space = left;
                int filled = 0;
                int n = 0;
                String before = null;
                if ((before = previousLineText) != null) {
                    if (before.equals("")) {
                        before = "   ";
                    }
                    filled = filled + TextMeasure.getStringWidth(font, before);
                    if (filled <= space) {
                        // Starts at curLine - 2, because previousLineText holds curLine - 1.
                        // Earlier lines are put in front until their width passes the space on the
                        // left.
                        n = curLine - 2;
                        StringBuffer joined = new StringBuffer(before);
                        for (; n >= 0; n--) {
                            String text = lineText(curLyric, timeIndex[n]);
                            if (text.equals("")) {
                                text = "   ";
                            }
                            filled = filled + TextMeasure.getStringWidth(font, text);
                            joined.insert(0, text);
                            if (filled > space) {
                                break;
                            }
                        }

                        before = joined.toString();
                    }
                }
                slices[0] = before;
            } else {
                slices[0] = "";
            }
            slices[1] = line;
            // Later lines fill the width - right pixels to the right of the current line.
            if (right < width) {
                slices[2] = getNextLyricLines(font, width - right);
            } else {
                slices[2] = "";
            }
        } catch (RuntimeException runtimeexception) {
            runtimeexception.printStackTrace();
        }
        // edges is filled only when it has room for both values.
        if (edges.length >= 2) {
            edges[0] = left;
            edges[1] = right;
        }
        return slices;
    }

    /**
     * Returns the current line, or, when it is wider than width, the wrapped piece being sung.
     * position[0] gets the sung pixel offset within the returned text, which stays 0 without
     * timing.
     */
    public final String getCurrentLyricRow(Font font, int width, int[] position) {
        String row = "";
        if (!hasLyric()) {
            return null;
        }
        long elapsed = getLastLyricTime();
        long duration = getCurrentLyricTime();
        int lineWidth = 0;
        int sungWidth = 0;
        String line;
        if ((line = currentLineText) != null) {
            lineWidth = TextMeasure.getStringWidth(font, line);
        }
        int sung = 0;
        if (elapsed >= 0L && duration > 0L) {
            // sung is the pixel width sung so far, in proportion to elapsed over duration. For
            // example, a 300-pixel line with 1000 of 3000 ms sung gives 100.
            sungWidth = sung = (int) (lineWidth * elapsed / duration);
        }
        if (lineWidth > width) {
            // the line is wider than the screen: return the part being sung
            int rowStarts[] = TextUtil.splitLines(line, width, font);
            int rowCount = rowStarts == null ? 0 : rowStarts.length;
            int offset = 0;
            for (int r = 0; r < rowCount; r++) {
                // Each row runs from its start to the next row's start, or to the end of the line
                // for the last row.
                int rowEnd = r + 1 < rowCount ? rowStarts[r + 1] : line.length();
                int rowWidth = TextMeasure.getSubstringWidth(font, line, rowStarts[r], rowEnd - rowStarts[r]);
                // Returns the row that holds the sung offset, with position[0] counted from that
                // row's start. For example, two 150-pixel rows with 200 sung give the second row
                // and 50.
                if (offset + rowWidth > sung) {
                    if (position.length >= 1) {
                        position[0] = sung - offset;
                    }
                    return line.substring(rowStarts[r], rowEnd);
                }
                offset += rowWidth;
            }

            // Reached when the sung width covers the whole line, which returns an empty string.
            return row;
        }
        if (position.length >= 1) {
            position[0] = sungWidth;
        }
        row = line;
        return row;
    }

    public final int getForcedEncoding() {
        return forcedEncoding;
    }

    /**
     * 0 restores detection. Only later parses are affected.
     */
    public final void setForcedEncoding(int encoding) {
        forcedEncoding = encoding;
    }

    public final int getTotalLyric() {
        return totalLyric;
    }

    /**
     * Returns the internal array itself, 700 long rather than totalLyric long, so changes made
     * through it alter the table.
     */
    public final String[] getLyricName() {
        return lyricName;
    }

    public final String getLyricName(int slot) {
        if (slot >= 0 && slot < totalLyric) {
            return lyricName[slot];
        }
        return null;
    }

    public final void setLyricName(int slot, String name) {
        if (name == null) {
            return;
        }
        if (slot < 0 || slot >= totalLyric) {
            return;
        } else {
            lyricName[slot] = name;
            updateFlag = true;
            return;
        }
    }

    /**
     * Returns the internal count array itself, 700 long.
     */
    public final int[] getLineCounts() {
        return lyricLineTotal;
    }

    public final String[] getLyricText(int slot) {
        if (slot < 0 || slot >= totalLyric) {
            return null;
        }
        int lineCount = lyricLineTotal[slot];
        if (lineCount < 0) {
            return null;
        }
        // Lines are returned in file order, not time order.
        String lines[] = new String[lineCount];
        for (int k = 0; k < lineCount; k++) {
            int start = lyricTextPos[slot][k] & 0xffff;
            int end = lyricTextPos[slot][k] >>> 16 & 0xffff;
            if (start >= 0 && end - start >= 0 && (lyricText[slot] != null) && (end - start) <= lyricText[slot].length) {
                lines[k] = String.valueOf(lyricText[slot], start, end - start);
            } else {
                lines[k] = "";
            }
        }

        return lines;
    }

    public final void setLineText(int slot, int line, String text) {
        if (slot < 0 || slot >= totalLyric) {
            return;
        }
        int lineCount = lyricLineTotal[slot];
        if (line < 0 || line >= lineCount) {
            return;
        }
        if (text == null) {
            return;
        }
        // the new text is appended to the lyric text and the line points to it
        char added[] = text.toCharArray();
        // lyricText of the slot must not be null here. The old text stays in the array unused; for
        // example, 50 chars plus "hey" point the line at 50..53.
        int oldLength = lyricText[slot].length;
        char joined[] = new char[lyricText[slot].length + added.length];
        System.arraycopy(lyricText[slot], 0, joined, 0, oldLength);
        System.arraycopy(added, 0, joined, oldLength, joined.length - oldLength);
        lyricText[slot] = joined;
        lyricTextPos[slot][line] = oldLength + (joined.length << 16);
        updateFlag = true;
        // The full text is dropped for rebuilding, but textPos is not re-wrapped here.
        fullTextLines = null;
    }

    public final long[] getTime(int slot) {
        if (slot < 0 || slot >= totalLyric) {
            return null;
        }
        int lineCount = lyricLineTotal[slot];
        if (lineCount < 0) {
            return null;
        } else {
            long times[] = new long[lineCount];
            // A copy of the first lineCount times in file order, so changing it does not alter the
            // table.
            System.arraycopy(lyricTime[slot], 0, times, 0, lineCount);
            return times;
        }
    }

    /**
     * Copies at most the line count of times into lyric slot. Clearing fullTextTimes makes
     * getLrcText rebuild the full text.
     */
    public final void setTime(int slot, long times[]) {
        if (slot < 0 || slot >= totalLyric) {
            return;
        }
        int count = lyricLineTotal[slot];
        if (times != null) {
            if (times.length < count) {
                count = times.length;
            }
        }
        if (times != null && count >= 0) {
            // timeIndex is not rebuilt here, so it keeps the order of the old times.
            System.arraycopy(times, 0, lyricTime[slot], 0, count);
        }
        updateFlag = true;
        fullTextTimes = null;
    }

    /**
     * Shifts every time of the current lyric, and of the built full text, by ms. The time order
     * is unchanged.
     */
    public final void shiftTimes(long ms) {
        if (!hasLyric()) {
            return;
        }
        int slot = curLyric;
        for (int j = 0; j < lyricLineTotal[slot]; j++) {
            // Stops at the end of the time array when it is shorter than the line count.
            if (lyricTime[slot] == null || j >= lyricTime[slot].length) {
                break;
            }
            lyricTime[slot][j] += ms;
        }

        // The full-text rows, header rows included, move by the same amount, so getLrcText keeps
        // scrolling without a rebuild.
        for (int k = 0; k < lineCount && fullTextTimes != null && k < fullTextTimes.length; k++) {
            fullTextTimes[k] += ms;
        }

        updateFlag = true;
    }

    /**
     * Shifts the times so that a line starts now. which picks the line: 1 the previous, 0 the
     * current, -1 the next. Any other value does nothing.
     */
    public final void alignLineToNow(int which) {
        if (!hasLyric()) {
            return;
        }
        int line = -1;
        if (which == 1) {
            line = curLine - 1;
        } else if (which == 0) {
            line = curLine;
        } else if (which == -1) {
            line = curLine + 1;
        }
        if (line >= 0 && line < lyricLineTotal[curLyric]) {
            // The shift makes the chosen line start at currentTime. For example, currentTime 12000
            // with the line at 11500 adds 500 ms to every time.
            long shift = currentTime - lyricTime[curLyric][timeIndex[line]];
            if (shift != 0L) {
                shiftTimes(shift);
            }
        }
    }

    public final void setUpdateFlag() {
        updateFlag = true;
    }

    public final boolean isEnableTempLyric() {
        return enableTempLyric;
    }

    public final void setEnableTempLyric(boolean enabled) {
        enableTempLyric = enabled;
    }

    public final boolean isSkipAdLyric() {
        return skipAdLyric;
    }

    public final void setSkipAdLyric(boolean skip) {
        // A change drops the full text and refreshes the cached line texts. textPos is kept,
        // because it does not depend on this option.
        if (skipAdLyric != skip) {
            fullTextLines = null;
            skipAdLyric = skip;
            setLineStatus();
        }
    }

    public final boolean isSkipBlankLyric() {
        return skipBlankLyric;
    }

    public final void setSkipBlankLyric(boolean skip) {
        // Like setSkipAdLyric, a change drops the full text and refreshes the cached line texts.
        if (skipBlankLyric != skip) {
            fullTextLines = null;
            skipBlankLyric = skip;
            setLineStatus();
        }
    }

    /**
     * Lowercases the range and reports a match when it contains any listed fragment, such as the
     * web address parts. An empty or out-of-range span never matches.
     */
    private static boolean isAdLyric(char text[], int start, int end) {
        if (text == null || start < 0 || end - start <= 0 || end > text.length) {
            return false;
        }
        String line = String.valueOf(text, start, end - start).toLowerCase();
        String adWords[] = {
                "http:", "www.", "wap.", "3g.", "mp3.", "lrc.", ".com", ".cn", ".net", ".org",
                ".asp", ".php", "51lrc", "bzmtv", "jpwy", "lrc123", "baidu",
                "aspxp", "qq", "\uFF51\uFF51", "\uFF31\uFF31",
                "5ilrc", "51nac", "ailrc", "qqlrc", "lrcsky", "koowo", "superlyrics",
                "sogua", "52geci", "yemusic",
                "music.", "\u6B4C\u8BCD\u7F51", "\u6B4C\u8BCD\u5E93", "\u6B4C\u8BCD\u7AD9", "\u543E\u7231\u6B4C\u8BCD", "\u6B4C\u8BCD\u543E\u7231", "\u6211\u7231\u6B4C\u8BCD", "\u6B4C\u8BCD\u6211\u7231"
        };
        for (int n = 0; n < adWords.length; n++) {
            if (line.indexOf(adWords[n]) != -1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns curLyric, or, when nothing is selected, the slot that find gives for curLyricName,
     * which may be -1.
     */
    public final int getLrc() {
        if (curLyric == -1) {
            return find(curLyricName);
        }
        if (hasLyric()) {
            return curLyric;
        }
        return -1;
    }
}
