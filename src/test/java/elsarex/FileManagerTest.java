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
    static final String FM = "e/fm/";
    static File dir;
    static Object fb;

    @BeforeClass
    public static void openFileManager() throws Exception {
        start();
        dir = new File(root, "e/fm");
        new File(dir, "sub").mkdirs();
        write(FM + "a.txt", "hello\r\n中文".getBytes(GBK));
        write(FM + "b.lrc", "[00:01.00]x".getBytes());
        write(FM + "zeta.mp3", new byte[3]);
        write(FM + "readme", new byte[1]);
        write(FM + "pics/p5.txt", new byte[1]);
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "pics/p1.png"));
        ImageIO.write(new BufferedImage(10, 40, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "pics/p9.png"));
        pickLanguage();
        menu(3, 3); // playlists, edit playlist
        waitFor("PlaylistEditor");
        menu(2); // add songs
        fb = waitFor("FileBrowserScreen");
    }

    static List<String> items() throws Exception {
        waitFor("FileBrowserScreen");
        return Arrays.asList((String[]) get(fb, "entries"));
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

    /** The text of a file in encoding 1 (GBK), 2 (UTF-16LE, BOM FF FE) or 3 (UTF-8, BOM EF BB BF), its BOM checked. */
    static String text(byte[] b, int encoding) throws Exception {
        byte[] bom = new byte[][] { {}, { (byte) 0xFF, (byte) 0xFE }, { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF } }[encoding - 1];
        assertArrayEquals(bom, Arrays.copyOf(b, bom.length));
        return new String(b, bom.length, b.length - bom.length, new String[] { "GBK", "UTF-16LE", "UTF-8" }[encoding - 1]);
    }

    /** Converts the named file of e/fm/ through ConvertForm (source choice 0 = auto, target 0-2) and waits. */
    static void convert(String name, String target, int to) throws Exception {
        select(name);
        menu(1, 9);
        Displayable form = waitFor("ConvertForm");
        ((TextField) get(form, "targetField")).setString(target);
        ((ChoiceGroup) get(form, "targetEncoding")).setSelectedIndex(to, true);
        command(lang(8));
        waitUntil(5000, () -> !(Boolean) get(form, "running"));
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
        // pressed again: the box took the first release, so MicroEmulator sends the list a repeat; one box stays
        display().keyRepeated('*');
        Thread.sleep(600);
        Displayable box = waitFor("LineSearchBox");
        Thread.sleep(600);
        boolean same = box == display().getCurrent();
        call(fb, "keyReleased", (int) '*'); // a repeat left running would reopen the box for good
        assertEquals("99\n" + lang(550), enter("LineSearchBox", "99"));
        assertTrue(same);
        key('#');
        assertNull(enter("LineSearchBox", "ZET"));
        assertEquals(6, cursor());
        key('#');
        assertEquals("zzz\n" + lang(552), enter("LineSearchBox", "zzz"));

        key(-7); // up to e/, the cursor back on fm/
        assertEquals("fm/", items().get(cursor()));
    }

    /** Job 24 on a phone with one root: "Drives" from the root list keeps the root list. */
    @Test
    public void job24DrivesOnOneRoot() throws Exception {
        set(fb, "hasSingleRoot", true);
        try {
            while (((Vector<?>) get(fb, "pathStack")).size() > 1)
                key(-7);
            menu(7); // drives
            assertEquals(1, ((Vector<?>) get(fb, "pathStack")).size());
            assertTrue(items().contains("e/"));
        } finally {
            set(fb, "hasSingleRoot", false);
        }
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
        assertEquals("[]", Arrays.toString(read(FM + "e.txt")));
        assertEquals("[-1, -2]", Arrays.toString(read(FM + "u.txt")));
        assertEquals("[-17, -69, -65]", Arrays.toString(read(FM + "8.txt")));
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
        assertArrayEquals(read(FM + "a.txt"), read(FM + "dir/a.txt"));

        select("e.txt");
        menu(1, 6);
        assertNull(enter("RenameBox", "e2.txt"));
        select("dir/");
        menu(1, 6);
        assertNull(enter("RenameBox", "dir2"));
        assertTrue(items().containsAll(Arrays.asList("dir2/", "e2.txt")));
        assertFalse(items().contains("dir/") || items().contains("e.txt"));
        assertTrue(new File(dir, "dir2/b.lrc").exists() && new File(dir, "e2.txt").exists());
        write(FM + "sub/x", new byte[1]);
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
        ((TextField) get(form, "nameField")).setString("9.txt");
        ((ChoiceGroup) get(form, "optionsGroup")).setSelectedIndex(1, true); // hidden: a no-op here
        command(lang(269));
        assertEquals(lang(270), alert());
        assertTrue(items().contains("9.txt") && !items().contains("8.txt"));
        select("9.txt");
        menu(1, 7);
        form = waitFor("FileInfoForm");
        assertEquals("9.txt", ((TextField) get(form, "nameField")).getString());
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

    /** Job 25 with one file marked and the cursor on another: copy, cut and delete take the marked file. */
    @Test
    public void job25OneMarkedFile() throws Exception {
        write(FM + "m1.txt", new byte[1]);
        write(FM + "m2.txt", new byte[1]);
        write(FM + "m3.txt", new byte[1]);
        openFolder();
        key(-6);
        key('6'); // refresh
        String[][] marks = { { "m1.txt", "m2.txt", "2" }, { "m2.txt", "m3.txt", "3" } }; // copy, then cut
        for (String[] m : marks) {
            select(m[0]);
            menu(3, 1);
            select(m[1]);
            menu(1, Integer.parseInt(m[2]));
            select("sub/");
            key(-5);
            menu(1, 4);
            key(-7);
        }
        assertTrue(new File(dir, "sub/m1.txt").exists() && new File(dir, "sub/m2.txt").exists());
        assertFalse(new File(dir, "sub/m3.txt").exists() || new File(dir, "m2.txt").exists());
        select("m3.txt");
        menu(3, 1);
        select("m1.txt");
        menu(1, 5); // delete
        assertTrue(new File(dir, "m1.txt").exists());
        assertFalse(new File(dir, "m3.txt").exists());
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
        assertArrayEquals("x中".getBytes(GBK), read(FM + "a.txt"));
        int[] codes = { 588, 363, 364, 144 };
        int[] encodings = { 1, 2, 3, 3 };
        for (int i = 0; i < codes.length; i++) {
            select("a.txt");
            menu(1, 8);
            box = (TextBox) waitFor("TextFileBox");
            assertEquals(i == 0 ? "x中" : "x中" + (i - 1), box.getString());
            box.setString("x中" + i);
            command(lang(codes[i]));
            assertEquals("x中" + i, text(read(FM + "a.txt"), encodings[i]));
        }
    }

    /** Job 26: a save that fails (its folder went away) shows the alert over the editor, the edits kept. */
    @Test
    public void job26SaveFailsKeepsEdits() throws Exception {
        write(FM + "gone/t.txt", "abc".getBytes());
        openFolder();
        key(-6);
        key('6');
        select("gone/");
        key(-5);
        select("t.txt");
        menu(1, 8);
        TextBox box = (TextBox) waitFor("TextFileBox");
        new File(dir, "gone/t.txt").delete();
        new File(dir, "gone").delete();
        box.setString("abcd");
        command(lang(144));
        waitFor("Alert");
        assertSame(box, waitFor("TextFileBox"));
        assertEquals("abcd", box.getString());
        command(lang(9));
        waitFor("FileBrowserScreen");
    }

    /** Job 27: the image viewer shows an image, steps to the next and previous image over other files, and goes back. */
    @Test
    public void job27ImageViewer() throws Exception {
        openFolder();
        select("pics/");
        key(-5);
        select("p1.png");
        key(-5);
        Object viewer = waitFor("ImageViewer");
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
        write(FM + "g.txt", "hello\r\n中文".getBytes(GBK));
        openFolder();
        key(-6);
        key('6'); // refresh: g.txt came from outside
        convert("g.txt", "g_u.txt", 1);
        convert("g.txt", "g_8.txt", 2);
        assertEquals("hello\r\n中文", text(read(FM + "g_u.txt"), 2));
        assertEquals("hello\r\n中文", text(read(FM + "g_8.txt"), 3));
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
        write(FM + "big.txt", text.getBytes(GBK));
        String text8 = text.replace("\r\n", "中").substring(1); // BOM + 3-byte chars: 5120 falls inside one
        write(FM + "big8.txt", bytes(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }, text8.getBytes("UTF-8")));
        openFolder();
        key(-6);
        key('6');
        convert("big.txt", "big_8.txt", 2);
        convert("big8.txt", "big8_u.txt", 1);
        convert("big8.txt", "big8_a.txt", 0);
        assertEquals(text, text(read(FM + "big_8.txt"), 3));
        assertEquals(text8, text(read(FM + "big8_u.txt"), 2));
        assertEquals(text8, text(read(FM + "big8_a.txt"), 1));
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

        call(fb, "saveState"); // stores the cache (FLHASHTB) and drops it; the next use reads it back
        assertNull(get(c, "dirCache"));
        assertArrayEquals(before, (String[]) ((Hashtable<?, ?>) call(c, "getDirCache")).get("e/fm/"));

        write(FM + "new.txt", new byte[0]);
        key(-7);
        select("fm/");
        key(-5);
        assertFalse(items().contains("new.txt")); // listed from the cache
        key(-6);
        key('6'); // refresh
        assertTrue(items().contains("new.txt"));
    }

    /** The media type by extension (getMediaType: the last four characters, any case) and isImage (after the first dot). */
    @Test
    public void rulesMediaTypes() throws Exception {
        Class<?> fa = type("FileAccess");
        assertEquals(5, call(fa, "getMediaType", "X.MP3"));
        assertEquals(3, call(fa, "getMediaType", "a.rm"));
        assertEquals(10, call(fa, "getMediaType", "x.txt"));
        assertEquals(0, call(fa, "getMediaType", "x.png"));
        assertEquals(0, call(fa, "getMediaType", "mp3"));
        assertTrue((Boolean) call(fa, "isImage", "a.b.JPG"));
        assertFalse((Boolean) call(fa, "isImage", "png"));
        assertFalse((Boolean) call(fa, "isImage", "a.png.txt"));
    }
}
