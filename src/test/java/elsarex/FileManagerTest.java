package elsarex;

import static elsarex.Emulator.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 24-28: the file manager, reached as the playlist editor's "add songs" browser (FileBrowserScreen, FileBrowser
 * in mode 0 with every menu), and its screens; then the rules they rest on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FileManagerTest {
    static final Charset GBK = Charset.forName("GBK");
    static File dir;
    static Object fb;

    @BeforeClass
    public static void openFileManager() throws Exception {
        start();
        dir = new File(root, "e/fm");
        new File(dir, "sub").mkdirs();
        new File(dir, "pics").mkdirs();
        put("a.txt", "hello\r\n中文".getBytes(GBK));
        put("b.lrc", "[00:01.00]x".getBytes());
        put("zeta.mp3", new byte[3]);
        put("readme", new byte[1]);
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "pics/p1.png"));
        put("pics/p5.txt", new byte[1]);
        ImageIO.write(new BufferedImage(10, 40, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "pics/p9.png"));
        waitFor("PlayerScreen");
        key(-5);
        waitFor("LyricCanvas");
        menu(3, 3); // playlists, edit playlist
        waitFor("LyricBrowser");
        menu(2); // add songs
        fb = waitFor("FileBrowserScreen");
    }

    static void put(String name, byte[] b) throws Exception {
        Files.write(new File(dir, name).toPath(), b);
    }

    static byte[] read(String name) throws Exception {
        return Files.readAllBytes(new File(dir, name).toPath());
    }

    static void menu(int... rows) throws Exception {
        key(-6);
        for (int r : rows)
            key('0' + r);
        Thread.sleep(100);
    }

    static List<String> items() throws Exception {
        waitFor("FileBrowserScreen");
        return Arrays.asList((String[]) get(fb, "items2"));
    }

    static int cursor() throws Exception {
        return (Integer) get(fb, "selectedIndex");
    }

    /** Puts the cursor on the named row with the up and down keys. */
    static void select(String name) throws Exception {
        int i = items().indexOf(name);
        assertTrue(name + " in " + items(), i >= 0);
        for (int s = cursor(); s != i; s += s < i ? 1 : -1)
            key(s < i ? -2 : -1);
    }

    /** Opens e/fm/ from wherever the browser is. */
    static void openFolder() throws Exception {
        while (((Vector<?>) get(fb, "pathStack")).size() > 1)
            key(-7);
        select("e/");
        key(-5);
        select("fm/");
        key(-5);
        assertEquals("...", items().get(0));
    }

    /** Types into the shown text box and presses OK; returns the text of an alert shown then, or null. */
    static String enter(String screen, String text) throws Exception {
        ((TextBox) waitFor(screen)).setString(text);
        command(lang(8));
        return alert();
    }

    /** The text of the alert on show (dismissed), or null. */
    static String alert() throws Exception {
        Thread.sleep(150);
        Displayable d = display().getCurrent();
        if (!(d instanceof Alert))
            return null;
        display().setCurrent((Displayable) fb);
        return ((Alert) d).getString();
    }

    static String lang(int n) throws Exception {
        return (String) staticOf("LangLoader", "langString" + n);
    }

    static Object codec(String name, Object... args) throws Exception {
        return call(midlet.getClass().getClassLoader().loadClass("elsarex.TextCodec"), name, args);
    }

    static Class<?> type(String name) throws Exception {
        return midlet.getClass().getClassLoader().loadClass("elsarex." + name);
    }

    /** Converts the named file of e/fm/ through ConvertForm (source choice 0 = auto, target 0-2) and waits. */
    static void convert(String name, String target, int to) throws Exception {
        select(name);
        menu(1, 9);
        Displayable form = waitFor("ConvertForm");
        ((TextField) get(form, "targetField")).setString(target);
        ((ChoiceGroup) get(form, "targetEncoding")).setSelectedIndex(to, true);
        command(lang(8));
        for (int i = 0; i < 200 && (Boolean) get(form, "running"); i++)
            Thread.sleep(25);
        alert();
    }

    /** Job 24: roots, folders, "..", sort, mark, go to a row and find a name, back with the cursor kept. */
    @Test
    public void job24Browse() throws Exception {
        while (((Vector<?>) get(fb, "pathStack")).size() > 1)
            key(-7);
        assertTrue(items().containsAll(Arrays.asList("c/", "e/")));
        openFolder();
        assertEquals(Arrays.asList("...", "pics/", "sub/", "a.txt", "b.lrc", "readme", "zeta.mp3"), items());
        menu(2, 2); // name Z-A: folders last
        assertEquals(Arrays.asList("...", "zeta.mp3", "readme", "b.lrc", "a.txt", "sub/", "pics/"), items());
        menu(2, 3); // type A-Z: folders first, names without a dot last
        assertEquals(Arrays.asList("...", "pics/", "sub/", "b.lrc", "zeta.mp3", "a.txt", "readme"), items());
        menu(2, 4);
        assertEquals(Arrays.asList("...", "readme", "a.txt", "zeta.mp3", "b.lrc", "sub/", "pics/"), items());
        menu(2, 1);

        select("a.txt");
        menu(3, 1); // mark
        menu(3, 4); // invert: the other files, never folders or ".."
        assertEquals("[false, false, false, false, true, true, true]", Arrays.toString((boolean[]) get(fb, "selected")));
        menu(3, 2); // mark all
        assertEquals("[false, false, false, true, true, true, true]", Arrays.toString((boolean[]) get(fb, "selected")));
        key(-7); // back clears the marks first
        assertFalse((Boolean) call(fb, "hasSelection"));

        key('*');
        assertNull(enter("LineSearchBox", "4")); // row 4 = a.txt
        assertEquals(3, cursor());
        key('*');
        assertEquals("99\n" + lang(550), enter("LineSearchBox", "99"));
        key('#');
        assertNull(enter("LineSearchBox", "ZET"));
        assertEquals(6, cursor());
        key('#');
        assertEquals("zzz\n" + lang(552), enter("LineSearchBox", "zzz"));

        key(-7); // up to e/, the cursor back on fm/
        assertEquals("fm/", items().get(cursor()));
    }

    /** Job 25: new folder and files, copy/cut/paste, rename, delete, properties (FileInfoForm). */
    @Test
    public void job25FileOperations() throws Exception {
        openFolder();
        menu(1, 1, 1);
        assertNull(enter("NewFileBox", "dir"));
        menu(1, 1, 2);
        assertNull(enter("NewFileBox", "e.txt"));
        menu(1, 1, 3);
        assertNull(enter("NewFileBox", "u.txt"));
        menu(1, 1, 4);
        assertNull(enter("NewFileBox", "8.txt"));
        assertTrue(new File(dir, "dir").isDirectory());
        assertEquals("[]", Arrays.toString(read("e.txt")));
        assertEquals("[-1, -2]", Arrays.toString(read("u.txt")));
        assertEquals("[-17, -69, -65]", Arrays.toString(read("8.txt")));
        assertTrue(items().containsAll(Arrays.asList("dir/", "e.txt", "u.txt", "8.txt")));

        select("a.txt");
        menu(1, 2); // copy
        menu(1, 4); // paste onto itself
        assertEquals(lang(238), alert());
        select("dir/");
        key(-5);
        menu(1, 4);
        assertEquals(Arrays.asList("...", "a.txt"), items());
        key(-7);
        select("b.lrc");
        menu(1, 3); // cut
        select("dir/");
        key(-5);
        menu(1, 4);
        assertEquals(Arrays.asList("...", "a.txt", "b.lrc"), items());
        key(-7);
        assertFalse(items().contains("b.lrc"));
        assertFalse(new File(dir, "b.lrc").exists());
        assertArrayEquals(read("a.txt"), read("dir/a.txt"));

        select("e.txt");
        menu(1, 6);
        assertNull(enter("RenameBox", "e2.txt"));
        select("dir/");
        menu(1, 6);
        assertNull(enter("RenameBox", "dir2"));
        assertTrue(items().containsAll(Arrays.asList("dir2/", "e2.txt")));
        assertFalse(items().contains("dir/") || items().contains("e.txt"));
        assertTrue(new File(dir, "dir2/b.lrc").exists() && new File(dir, "e2.txt").exists());
        put("sub/x", new byte[1]);
        select("dir2/");
        menu(1, 6); // onto a folder that exists (MicroEmulator lets a rename replace a file or an empty folder)
        assertTrue(enter("RenameBox", "sub").startsWith(lang(246)));
        select("e2.txt");
        menu(1, 5);
        select("dir2/");
        menu(1, 5); // not empty
        assertEquals(lang(245) + "\ndir2/", alert());
        assertFalse(items().contains("e2.txt") || new File(dir, "e2.txt").exists());

        select("8.txt");
        menu(1, 7);
        Displayable form = waitFor("FileInfoForm");
        ((TextField) get(form, "pathField")).setString("9.txt");
        ((ChoiceGroup) get(form, "optionsGroup")).setSelectedIndex(1, true); // hidden: a no-op here
        command(lang(269));
        assertEquals(lang(270), alert());
        assertTrue(items().contains("9.txt") && !items().contains("8.txt"));
        select("9.txt");
        menu(1, 7);
        form = waitFor("FileInfoForm");
        assertEquals("9.txt", ((TextField) get(form, "pathField")).getString());
        ((ChoiceGroup) get(form, "optionsGroup")).setSelectedIndex(0, true); // read-only
        command(lang(269));
        alert();
        assertFalse(Files.getPosixFilePermissions(new File(dir, "9.txt").toPath()).contains(PosixFilePermission.OWNER_WRITE));

        key(-7);
        key(-7); // the roots
        select("e/");
        menu(1, 7);
        assertTrue(alert().startsWith(lang(253)));
    }

    /** Job 26 and issue 4: the editor opens a text file and saves it as is and in each encoding; each reads back. */
    @Test
    public void job26TextEditor() throws Exception {
        openFolder();
        select("a.txt");
        menu(1, 8);
        TextBox box = (TextBox) waitFor("TextFileBox");
        assertEquals("hello\r\n中文", box.getString());
        box.setString("x中");
        command(lang(144)); // save as is: ANSI
        assertArrayEquals("x中".getBytes(GBK), read("a.txt"));
        int[] codes = { 588, 363, 364, 144 };
        int[] encodings = { 1, 2, 3, 3 };
        for (int i = 0; i < codes.length; i++) {
            select("a.txt");
            menu(1, 8);
            box = (TextBox) waitFor("TextFileBox");
            assertEquals(i == 0 ? "x中" : "x中" + (i - 1), box.getString());
            box.setString("x中" + i);
            command(lang(codes[i]));
            byte[] b = read("a.txt");
            assertEquals(encodings[i], codec("detectEncoding", b));
            String back = (String) codec(new String[] { "decodeAnsi", "decodeUnicode", "decodeUtf8" }[encodings[i] - 1], b, 0, b.length);
            assertEquals("x中" + i, back);
        }
    }

    /** Job 27: the image viewer shows an image, steps to the next and previous image over other files, and goes back. */
    @Test
    public void job27ImageViewer() throws Exception {
        openFolder();
        select("pics/");
        key(-5);
        select("p1.png");
        key(-5);
        Object viewer = waitFor("FileChooserRectangle");
        assertEquals(30, call(get(viewer, "image"), "getWidth"));
        key('6');
        assertEquals("p9.png", ((String[]) get(viewer, "items"))[(Integer) get(viewer, "index")]);
        assertEquals(10, call(get(viewer, "image"), "getWidth"));
        key('6'); // no image after it: stays
        assertEquals(10, call(get(viewer, "image"), "getWidth"));
        key('4');
        assertEquals(30, call(get(viewer, "image"), "getWidth"));
        key('5');
        waitFor("FileBrowserScreen");
    }

    /** Job 28: a GBK file converted to Unicode and to UTF-8 reads back the same; the list shows the new files. */
    @Test
    public void job28ConvertEncoding() throws Exception {
        put("g.txt", "hello\r\n中文".getBytes(GBK));
        openFolder();
        key(-6);
        key('6'); // refresh: g.txt came from outside
        convert("g.txt", "g_u.txt", 1);
        convert("g.txt", "g_8.txt", 2);
        byte[] u = read("g_u.txt"), e = read("g_8.txt");
        assertEquals(2, codec("detectEncoding", u));
        assertEquals("hello\r\n中文", codec("decodeUnicode", u, 2, u.length - 2));
        assertEquals(3, codec("detectEncoding", e));
        assertEquals("hello\r\n中文", codec("decodeUtf8", e, 3, e.length - 3));
        key(-7);
        select("fm/");
        key(-5);
        assertTrue(items().containsAll(Arrays.asList("g_u.txt", "g_8.txt")));
    }

    /** ConvertForm reads 5 KB chunks: characters split at a chunk border carry over whole (GBK, UTF-8). */
    @Test
    public void rulesConvertAcrossChunkBorders() throws Exception {
        StringBuilder s = new StringBuilder("a"); // GBK: a lead byte at 5119, its trail byte in the next chunk
        for (int i = 0; i < 3000; i++)
            s.append(i % 100 == 0 ? "\r\n" : "中");
        String text = s.toString();
        put("big.txt", text.getBytes(GBK));
        String text8 = text.replace("\r\n", "中").substring(1); // BOM + 3-byte chars: 5120 falls inside one
        put("big8.txt", concat(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }, text8.getBytes("UTF-8")));
        openFolder();
        key(-6);
        key('6');
        convert("big.txt", "big_8.txt", 2);
        convert("big8.txt", "big8_u.txt", 1);
        convert("big8.txt", "big8_a.txt", 0);
        byte[] b = read("big_8.txt");
        assertEquals(text, new String(b, 3, b.length - 3, "UTF-8"));
        b = read("big8_u.txt");
        assertEquals(text8, new String(b, 2, b.length - 2, "UTF-16LE"));
        assertEquals(text8, new String(read("big8_a.txt"), GBK));

        int[] rest = new int[1]; // the tails the chunks leave
        codec("decodeAnsiChars", new byte[] { 'a', (byte) 0xD6 }, 0, 2, rest, true);
        assertEquals(1, rest[0]);
        codec("decodeAnsiChars", new byte[] { (byte) 0xD6, (byte) 0xD0 }, 0, 2, rest, true);
        assertEquals(0, rest[0]);
        codec("decodeUtf8Chars", new byte[] { 'a', (byte) 0xE4, (byte) 0xB8 }, 0, 3, rest);
        assertEquals(2, rest[0]);
        codec("decodeUnicodeChars", new byte[] { (byte) 0xFF, (byte) 0xFE, 'a', 0, 'b' }, 0, 5, rest);
        assertEquals(1, rest[0]);
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** The folder cache: patched per name (sorted, no doubles, only cached folders), kept in FLHASHTB, forgotten on refresh. */
    @Test
    public void rulesFolderCache() throws Exception {
        openFolder();
        Class<?> c = type("FileBrowser");
        call(c, "addCachedItem", "e/fm/", "aa.txt");
        call(c, "addCachedItem", "e/fm/", "aa.txt");
        call(c, "addCachedItem", "e/nowhere/", "x.txt");
        Hashtable<?, ?> cache = (Hashtable<?, ?>) get(c, "dirCache");
        List<String> fm = Arrays.asList((String[]) cache.get("e/fm/"));
        assertEquals(fm.indexOf("a.txt") + 1, fm.indexOf("aa.txt")); // sorted in
        assertEquals(fm.indexOf("aa.txt"), fm.lastIndexOf("aa.txt")); // once
        assertFalse(cache.containsKey("e/nowhere/"));
        call(c, "removeCachedItem", "e/fm/", "aa.txt");
        String[] before = (String[]) cache.get("e/fm/");
        assertFalse(Arrays.asList(before).contains("aa.txt"));

        call(fb, "popLevel"); // stores the cache (FLHASHTB) and drops it; the next use reads it back
        assertNull(get(c, "dirCache"));
        assertArrayEquals(before, (String[]) ((Hashtable<?, ?>) call(c, "getDirCache")).get("e/fm/"));

        put("new.txt", new byte[0]);
        key(-7);
        select("fm/");
        key(-5);
        assertFalse(items().contains("new.txt")); // listed from the cache
        key(-6);
        key('6'); // refresh
        assertTrue(items().contains("new.txt"));
    }

    /** Sorting (FileAccess.sortEntries) and the media type by extension (getMediaType, isImage). */
    @Test
    public void rulesSortingAndMediaTypes() throws Exception {
        Class<?> fa = type("FileAccess");
        String[] a = { "...", "b.TXT", "Z/", "a.mp3", "c", "a/" };
        call(fa, "sortEntries", a, 1, 0);
        assertEquals("[..., a/, Z/, a.mp3, b.TXT, c]", Arrays.toString(a)); // slot 0 kept, case ignored
        call(fa, "sortEntries", a, 1, 3);
        assertEquals("[..., c, b.TXT, a.mp3, Z/, a/]", Arrays.toString(a));
        call(fa, "sortEntries", a, 0, 7); // an unknown order leaves it
        assertEquals("[..., c, b.TXT, a.mp3, Z/, a/]", Arrays.toString(a));

        // (at most 14 calls of one method: more make the JVM's reflection trip over the MIDlet class loader)
        String[] names = { "x.M4A", "x.amr", "a.rm", "x.mid", "X.MP3", "x.wav", "x.wma", "x.mp4", "x.3gp", "x.txt",
                "x.krc", "x.jar", "x.png", "mp3" };
        int[] types = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 0, 0 };
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], types[i], call(fa, "getMediaType", names[i]));
        for (String n : new String[] { "a.bmp", "a.JPG", "a.png", "a.b.gif" })
            assertTrue(n, (Boolean) call(fa, "isImage", n));
        for (String n : new String[] { "a.txt", "png", "a.png.txt" })
            assertFalse(n, (Boolean) call(fa, "isImage", n));
    }
}
