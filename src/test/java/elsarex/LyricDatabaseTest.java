/*
 * Drives the app through the statically imported emulator helpers to check the lyric database
 * screens, LRC parsing, reading and writing of .lrd packs, and keeping the database in record
 * stores. Tests run in name order, so state carries forward: job13 imports the files written at
 * class start, job14 edits the renamed storm.lrc, job15 packs what is left and loads it back, and
 * the z-prefixed test runs last because it restarts the app. The helpers at the end build .lrd
 * packs and LRCDB records byte by byte, and compare databases through snapshot text.
 */
package elsarex;

import static elsarex.Emulator.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 13-15: the lyric database (LyricLibraryScreen), its lines (LyricLinesScreen, ExportForm) and .lrd packs. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LyricDatabaseTest {
    /**
     * UTF-8 byte order mark, put in front of larks.lrc and expected at the start of a UTF-8
     * export.
     */
    static final byte[] BOM_UTF8 = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };

    @BeforeClass
    public static void startWithLyricFiles() throws Exception {
        start();
        // Fixtures: larks.lrc is UTF-8 with a BOM, rain.lrc is GBK with no BOM, junk.lrc has no
        // time stamps, and pack.lrd holds two records.
        write("e/lyr/larks.lrc", bytes(BOM_UTF8,
                "[ti:Morning Song]\r\n[ar:The Larks]\r\n[00:01.00]The sun comes up\r\n[00:04.50]the larks sing\r\n[00:08.00]morning\r\n".getBytes("UTF-8")));
        write("e/lyr/rain.lrc", "[ti:雨]\r\n[ar:灰天]\r\n[00:02.00]雨落在屋顶\r\n[00:05.50]滴答滴答\r\n[00:10.00]第三行\r\n".getBytes("GBK"));
        write("e/lyr/junk.lrc", "this is not a lyric, no stamps at all\r\n".getBytes("UTF-8"));
        write("e/lyr/pack.lrd", lrd(2, record("alpha.lrc", "[ti:Alpha]\r\n[00:01.00]alpha one\r\n[00:03.00]alpha two\r\n"),
                record("beta.lrc", "[00:02.00]beta one\r\n")));
        pickLanguage();
    }

    @Test
    public void job13ImportRenameAndDeleteInTheDatabase() throws Exception {
        Object db = openDb();
        menu(2); // add lyrics: the .lrc/.lrd picker
        Object picker = waitFor("LyricFileBrowser");
        open(picker, "e/");
        open(picker, "lyr/");
        menu(3, 2); // mark all
        menu(3, 5); // confirm: .lrc files to the work queue, .lrd files to the load queue
        db = idle(waitFor("LyricLibraryScreen"));
        // junk.lrc is refused: no lines, only the empty entry that keeps it from being searched again
        assertEquals(Arrays.asList("junk.lrc [0 lines]", "larks.lrc [3 lines]", "rain.lrc [3 lines]", "alpha.lrc [2 lines]",
                "beta.lrc [1 lines]"), labels(db));

        // Row 2 is rain.lrc (junk 0, larks 1, rain 2).
        select(db, 2);
        menu(6); // rename
        TextBox box = (TextBox) waitFor("NameInputBox");
        assertEquals("rain.lrc", box.getString());
        box.setString("storm.lrc");
        command("OK");
        db = waitFor("LyricLibraryScreen");
        assertEquals("storm.lrc [3 lines]", labels(db).get(2));

        // Row 3 is alpha.lrc; deleting it leaves junk, larks, storm and beta.
        select(db, 3);
        menu(3, 1); // delete this one
        call(midlet, "showLyricLines", 1, 0); // junk.lrc's lines, as the player's lyric lines item opens them
        waitFor("LyricLinesScreen");
        // Firing and shifting on a screen with no lines must do nothing; the test only goes on if
        // neither step throws or changes screens.
        key(-5); // no line to edit
        offset(2, "500"); // nor to shift
        db = openDb();
        // Only junk.lrc has 0 lines, so three entries remain.
        menu(3, 3); // delete the empty ones
        assertEquals(Arrays.asList("larks.lrc [3 lines]", "storm.lrc [3 lines]", "beta.lrc [1 lines]"), labels(db));
    }

    @Test
    public void job14LinesEditShiftAndExportInEachEncoding() throws Exception {
        Object db = openDb();
        // Row 1 is storm.lrc once junk and alpha are gone.
        select(db, 1);
        key(-5); // opens storm.lrc's lines
        Object lines = waitFor("LyricLinesScreen");
        assertEquals(Arrays.asList("[00:02.00]雨落在屋顶", "[00:05.50]滴答滴答", "[00:10.00]第三行"), labels(lines));

        // Moves to the second line, so the edit and the single-line shift hit that line.
        key(-2);
        key(-5); // edit the line's text
        TextBox box = (TextBox) waitFor("TextInputBox");
        box.setString("滴答 drip");
        command("OK");
        waitFor("LyricLinesScreen");
        offset(2, "-500"); // shift this line
        offset(3, "1000"); // shift all lines
        // Worked numbers: line two goes 5500 - 500 + 1000 = 6000; lines one and three only get the
        // +1000 (2000 to 3000, 10000 to 11000).
        assertEquals(Arrays.asList("[00:03.00]雨落在屋顶", "[00:06.00]滴答 drip", "[00:11.00]第三行"), labels(lines));

        // Exported body must end with the displayed lines joined by CRLF plus a final CRLF.
        String expected = String.join("\r\n", labels(lines)) + "\r\n";
        // Index i pairs the encoding choice i+1 with its expected BOM and charset: GBK with none,
        // UTF-16LE with FF FE, UTF-8 with EF BB BF.
        byte[][] boms = { {}, { (byte) 0xFF, (byte) 0xFE }, BOM_UTF8 };
        String[] charsets = { "GBK", "UTF-16LE", "UTF-8" };
        for (int encoding = 1; encoding <= 3; encoding++) {
            menu(4); // export
            Object form = waitFor("ExportForm");
            ((TextField) get(form, "fileNameField")).setString("storm" + encoding + ".txt");
            ((ChoiceGroup) get(form, "encodingChoice")).setSelectedIndex(encoding - 1, true);
            command("OK");
            waitFor("Alert");
            byte[] b = read("c/elsarex/lyrics/storm" + encoding + ".txt"), bom = boms[encoding - 1];
            assertArrayEquals(bom, Arrays.copyOf(b, bom.length));
            // Decodes only the bytes after the BOM.
            String text = new String(b, bom.length, b.length - bom.length, charsets[encoding - 1]);
            // The header keeps the source's ti and ar tags, then an al tag whose value is not
            // checked.
            assertTrue(text, text.startsWith("[ti:雨]\r\n[ar:灰天]\r\n[al:") && text.endsWith(expected));
            waitFor("LyricLinesScreen");
            // the form's text field no longer takes the keys (MicroEmulator's input method)
            assertNull(get(org.microemu.device.DeviceFactory.getDevice().getInputMethod(), "inputMethodListener"));
        }
        key(-7);
        waitFor("LyricLibraryScreen");
    }

    @Test
    public void job15PackTheDatabaseAndLoadItBack() throws Exception {
        Object db = openDb();
        Object track = track();
        // Taken before packing so the reloaded database can be compared with it.
        String before = snapshot(track);
        menu(5); // pack all
        Object form = waitFor("LyricPackForm");
        ((TextField) get(form, "fileNameField")).setString("all.lrd");
        command("OK");
        waitFor("Alert");
        byte[] pack = read("c/elsarex/lyrics/all.lrd");
        // Magic occupies the first 12 of 128 header bytes, the same layout lrd() builds.
        assertEquals("lrdmakerV0.2", new String(pack, 0, 12, "ISO-8859-1"));
        // Record count is big-endian in bytes 16 and 17: the three entries left after job13.
        assertEquals(3, ((pack[16] & 0xff) << 8) + (pack[17] & 0xff));
        // First record starts at 128 with a big-endian length covering its 6-byte prefix, name and
        // text, as in record().
        int length = ((pack[128] & 0xff) << 24) + ((pack[129] & 0xff) << 16) + ((pack[130] & 0xff) << 8) + (pack[131] & 0xff);
        // Name length 18 is "larks.lrc", 9 chars at 2 bytes each.
        assertEquals(18, ((pack[132] & 0xff) << 8) + (pack[133] & 0xff));
        assertEquals("larks.lrc", new String(pack, 134, 18, "UTF-16LE"));
        // Text starts after prefix and name, at 134 + 18 = 152, and is length - 6 - 18 bytes long.
        assertTrue(new String(pack, 152, length - 24, "UTF-16LE").startsWith("[ti:Morning Song]\r\n[ar:The Larks]\r\n"));

        db = waitFor("LyricLibraryScreen");
        menu(3, 2); // delete all
        assertEquals(0, call(track, "getTotalLyric"));
        menu(2);
        Object picker = waitFor("LyricFileBrowser");
        open(picker, "c/");
        open(picker, "elsarex/");
        open(picker, "lyrics/");
        open(picker, "all.lrd");
        idle(waitFor("LyricLibraryScreen"));
        // Equal snapshots show that packing and loading lose no entry or line.
        assertEquals(before, snapshot(track));
    }

    @Test
    public void lrcSyntaxAcceptedAndRefused() throws Exception {
        Object track = track();
        // Covers text before the first bracket, stamps without, with one-digit, two-digit and
        // three-digit fractions, an offset tag, two stamps on one line and an uppercase tag.
        String lrc = "words before the first bracket\n[ti:Title]\r\n[ar:Artist]\r\n[al:Album]\r\n[00:01]one\r\n"
                + "[offset:250]\r\n[00:02.5]two\r\n[00:03.25][01:00.125]three\r\n[TI:not a tag]\r\n";
        // The return value is the line count: one, two and three twice.
        assertEquals(4, call(track, "setLyricData", "syntax.lrc", lrc.getBytes("GBK"), true));
        int i = (Integer) call(track, "getTotalLyric") - 1;
        assertEquals("Title", call(track, "getSongTitle", i));
        assertEquals("Artist", call(track, "getSongArtist", i));
        assertEquals("Album", call(track, "getSongAlbum", i));
        // Worked: [00:01] is 1000 and comes before the offset tag; after it 250 is added, so 2500
        // becomes 2750, 3250 becomes 3500 and 60125 becomes 60375.
        assertEquals("[1000, 2750, 3500, 60375]", Arrays.toString((long[]) call(track, "getTime", i)));
        assertEquals("[one, two, three, three]", Arrays.toString((String[]) call(track, "getLyricText", i)));

        String one = "[00:01.00]歌词\r\n";
        // BOM-marked UTF-16LE and UTF-8 are both decoded; bytes without a BOM are read as GBK, as
        // with rain.lrc.
        assertEquals(1, call(track, "setLyricData", "u16.lrc", bytes(new byte[] { (byte) 0xFF, (byte) 0xFE }, one.getBytes("UTF-16LE")), true));
        assertEquals(1, call(track, "setLyricData", "u8.lrc", bytes(BOM_UTF8, one.getBytes("UTF-8")), true));
        int n = (Integer) call(track, "getTotalLyric");
        assertEquals("歌词", ((String[]) call(track, "getLyricText", n - 1))[0]);
        assertEquals("歌词", ((String[]) call(track, "getLyricText", n - 2))[0]);

        // No stamps gives 0 and a too-short file gives -3; called directly, neither adds an entry,
        // so the total stays n.
        assertEquals(0, call(track, "setLyricData", "plain.lrc", "no stamps here\r\n[ar:x]\r\n".getBytes("GBK"), true));
        assertEquals(-3, call(track, "setLyricData", "short.lrc", "[1]".getBytes("GBK"), true));
        assertEquals(n, call(track, "getTotalLyric"));
        // Removes the entries added here so later snapshots only see the database under test.
        for (String name : new String[] { "syntax.lrc", "u16.lrc", "u8.lrc" })
            call(track, "clear", "x", name);
    }

    @Test
    public void lrdRecordsDuplicatesEmptyOnesAndShortFiles() throws Exception {
        Object track = track();
        // Four records: one.lrc twice, one with no stamps, and two.lrc.
        write("e/lyr/rules.lrd", lrd(4, record("one.lrc", "[00:01.00]first\r\n"), record("one.lrc", "[00:09.00]again\r\n"),
                record("blank.lrc", "no stamps\r\n"), record("two.lrc", "[00:02.00]a\r\n[00:03.00]b\r\n")));
        int n = (Integer) call(track, "getTotalLyric");
        // Returns 2: the duplicate name and the record without stamps are skipped.
        assertEquals(2, call(track, "loadLrd", null, "e/lyr", "rules.lrd", 1));
        assertEquals("one.lrc", call(track, "getLyricName", n));
        // The first record with a duplicated name is the one kept.
        assertEquals("[first]", Arrays.toString((String[]) call(track, "getLyricText", n)));
        assertEquals("two.lrc", call(track, "getLyricName", n + 1));
        assertEquals(n + 2, call(track, "getTotalLyric"));

        // 132 bytes is the header plus only the first record's 4-byte length, which loadLrd
        // refuses with -3.
        write("e/lyr/short.lrd", Arrays.copyOf(lrd(1, record("x.lrc", "[00:01.00]x\r\n")), 132));
        assertEquals(-3, call(track, "loadLrd", null, "e/lyr", "short.lrd", 1));
        call(track, "clear", "x", "one.lrc");
        call(track, "clear", "x", "two.lrc");
    }

    /** A file queued while the worker pauses after loading another is loaded too. */
    @Test
    public void queuedDuringThePauseIsLoaded() throws Exception {
        Object db = openDb(), track = track();
        write("e/q/one.lrc", "[00:01.00]one\r\n".getBytes("UTF-8"));
        write("e/q/two.lrc", "[00:02.00]two\r\n".getBytes("UTF-8"));
        int n = (Integer) call(track, "getTotalLyric");
        call(db, "enqueueLyrics", "e/q", new String[] { "one.lrc" });
        // Polls for up to 5 s until progress shows and the worker is sleeping inside its run loop.
        for (long end = System.currentTimeMillis() + 5000; !(Boolean) get(db, "progressActive") || !pausing(); Thread.sleep(1))
            assertTrue("the worker's pause after the work pass", System.currentTimeMillis() < end);
        call(db, "enqueueLyrics", "e/q", new String[] { "two.lrc" });
        // Both files must be loaded, including the one queued mid-pause.
        waitUntil(5000, () -> (Integer) call(track, "getTotalLyric") == n + 2);
        call(track, "clear", "x", "one.lrc");
        call(track, "clear", "x", "two.lrc");
    }

    @Test
    public void zDatabaseKeptOverRestartAndReadAcrossRecordStores() throws Exception {
        String before = snapshot(track());
        restart();
        // Restart must rebuild the same database from the stores.
        assertEquals(before, snapshot(track()));

        // two records, the first ending in 0 (next store): both are read
        Class<?> rs = type("RecordStoreUtil");
        // The first record carries count 2 and next flag 0; the second omits the count (-1).
        byte[] first = store(2, "a.lrc", 1500, "aa", 0), second = store(-1, "b.lrc", 2500, "bb", 0);
        call(rs, "saveRecord", "LRCDB1", first, 0, first.length);
        call(rs, "saveRecord", "LRCDB2", second, 0, second.length);
        restart();
        Object track = track();
        assertEquals("a.lrc [1500] aa\nb.lrc [2500] bb\n", snapshot(track));

        // a smaller save drops the store left over
        call(track, "clear", 1);
        restart();
        assertEquals("a.lrc [1500] aa\n", snapshot(track()));
        assertNull(call(type("RecordStoreUtil"), "loadRecord", "LRCDB2"));
    }

    // ---- helpers

    static Object track() throws Exception {
        // The lyric track lives on the player canvas; tests read and change the database through
        // it directly.
        return call(get(midlet, "playerCanvas"), "getLyricTrack");
    }

    /** From the player: menu Lyrics (5), History (7). */
    static Object openDb() throws Exception {
        call(midlet, "showPlayerScreen");
        waitFor("LyricCanvas");
        menu(5, 7);
        return waitFor("LyricLibraryScreen");
    }

    static void restart() throws Exception {
        // Same start and pickLanguage pair as class setup, after destroying the running app.
        call(midlet, "destroyApp", true);
        start();
        pickLanguage();
    }

    /**
     * Opens menu item row, types ms milliseconds into the number form and waits to be back on the
     * lines screen.
     */
    static void offset(int row, String ms) throws Exception {
        menu(row);
        Object form = waitFor("NumberInputForm");
        ((TextField) get(form, "numberField")).setString(ms);
        command("OK");
        waitFor("LyricLinesScreen");
    }

    static void select(Object list, int row) throws Exception {
        // Presses -2 until the list reports the wanted row selected.
        while ((Integer) call(list, "getSelectedIndex") != row)
            key(-2);
    }

    /** Moves to the named row of a file browser and fires. */
    static void open(Object browser, String name) throws Exception {
        // Waits up to 5 s for the entry to be listed before looking up its row.
        waitUntil(5000, () -> Arrays.asList((String[]) get(browser, "entries")).contains(name));
        select(browser, Arrays.asList((String[]) get(browser, "entries")).indexOf(name));
        key(-5);
        // Gives the opened directory or file time to be handled before the next step.
        Thread.sleep(200);
    }

    /**
     * True when any thread in a timed wait has LyricLibraryScreen.run on its stack, which is how
     * the worker's pause is detected.
     */
    static boolean pausing() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
            if (t.getKey().getState() == Thread.State.TIMED_WAITING && Arrays.toString(t.getValue()).contains("LyricLibraryScreen.run"))
                return true;
        return false;
    }

    static Object idle(Object db) throws Exception {
        // Waits up to 10 s for the import worker to finish.
        waitUntil(10000, () -> !(Boolean) get(db, "threadRunning"));
        return db;
    }

    static java.util.List<String> labels(Object list) throws Exception {
        String[] l = (String[]) get(list, "labels");
        // A list with no labels yet reads as empty.
        return l == null ? Arrays.<String>asList() : Arrays.asList(l);
    }

    /** Names with their lines in time order (a pack stores them sorted). */
    static String snapshot(Object track) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < (Integer) call(track, "getTotalLyric"); i++) {
            b.append(call(track, "getLyricName", i));
            long[] t = (long[]) call(track, "getTime", i);
            String[] s = (String[]) call(track, "getLyricText", i);
            // A TreeMap keyed by time sorts lines; two lines with the same time keep only the last
            // text. Output looks like "a.lrc [1500] aa\n".
            java.util.TreeMap<Long, String> lines = new java.util.TreeMap<Long, String>();
            for (int j = 0; j < s.length; j++)
                lines.put(t[j], s[j]);
            for (java.util.Map.Entry<Long, String> e : lines.entrySet())
                b.append(" [").append(e.getKey()).append("] ").append(e.getValue());
            b.append('\n');
        }
        return b.toString();
    }

    /** One LRCDB record as LyricTrack.saveToStore writes it: count (or -1: none), one lyric, next flag. */
    static byte[] store(int count, String name, long time, String text, int next) throws Exception {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(o);
        // A negative count writes no count, as in a record after the first.
        if (count >= 0)
            d.writeInt(count);
        d.writeUTF(name);
        d.writeInt(1);
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(0);
        d.writeLong(time);
        // Writes the fixed values this one-line record uses: 1, three zeros, the line's time,
        // length shifted left 16, then length, UTF-16LE text and the next flag.
        d.writeInt(text.length() << 16);
        d.writeInt(text.length());
        d.write(text.getBytes("UTF-16LE"));
        d.writeInt(next);
        return o.toByteArray();
    }

    static byte[] record(String name, String text) throws Exception {
        byte[] n = name.getBytes("UTF-16LE"), t = text.getBytes("UTF-16LE");
        // Length counts the 6-byte prefix: "one.lrc" (14 bytes) and "[00:01.00]first\r\n" (34
        // bytes) give 54, written big-endian, followed by a 2-byte name length.
        int len = 6 + n.length + t.length;
        return bytes(new byte[] { (byte) (len >>> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len, (byte) (n.length >> 8), (byte) n.length },
                n, t);
    }

    static byte[] lrd(int count, byte[]... records) {
        byte[] h = new byte[128];
        System.arraycopy("lrdmakerV0.2".getBytes(), 0, h, 0, 12);
        // Only the low byte of the count is set, so a pack built here holds at most 255 records.
        h[17] = (byte) count;
        return bytes(h, bytes(records));
    }
}
