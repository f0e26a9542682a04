package elsarex;

import static elsarex.Emulator.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 6 and 7: the playlists (PlaylistScreen, RenameForm) and the playlist editor (PlaylistEditor, FileBrowserScreen). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlaylistTest {
    static Object player;
    static String lib;

    @BeforeClass
    public static void startPlayer() throws Exception {
        start();
        for (String n : new String[] { "one.wav", "two.wav", "album/a1.wav", "album/a2.wav" })
            wav("e/music/" + n, 1);
        player = pickLanguage();
        lib = (String) call(midlet, "getLibraryDir");
    }

    /** Puts the cursor of the shown list on the named row and returns the rows. */
    static String[] select(String name) throws Exception {
        Object list = display().getCurrent();
        String[] items = (String[]) get(list, "items");
        int i = Arrays.asList(items).indexOf(name);
        assertTrue(name + " in " + Arrays.toString(items), i >= 0);
        cursor(i);
        return items;
    }

    /** Moves the cursor of the shown list to row i with the up and down keys. */
    static void cursor(int i) throws Exception {
        Object list = display().getCurrent();
        for (int s = (Integer) get(list, "selectedIndex"); s != i; s += s < i ? 1 : -1)
            key(s < i ? -2 : -1);
        assertEquals(i, get(list, "selectedIndex"));
    }

    /** Enters the name in the RenameForm and presses OK; returns the alert text, or null when the list came back. */
    static String name(String text) throws Exception {
        Displayable form = waitFor("RenameForm");
        ((TextField) get(form, "nameField")).setString(text);
        command(lang(8));
        Thread.sleep(40);
        Displayable d = display().getCurrent();
        if (d instanceof Alert) {
            display().setCurrent(form); // dismiss
            return ((Alert) d).getString();
        }
        waitFor("PlaylistScreen");
        return null;
    }

    static String pl(String... folderName) throws Exception {
        StringBuilder b = new StringBuilder("\uFEFF").append(String.format("%02d\r\n", folderName.length / 2));
        for (String s : folderName)
            b.append(String.format("%02d,%s\r\n", s.length(), s));
        return b.toString();
    }

    static void writePl(String name, String... folderName) throws Exception {
        write(lib + name, pl(folderName).getBytes("UTF-16LE"));
    }

    static String[] tracks() throws Exception {
        int n = (Integer) get(player, "trackCount");
        String[] r = new String[n];
        for (int i = 0; i < n; i++)
            r[i] = ((String[]) get(player, "trackFolders"))[i] + "/" + ((String[]) get(player, "trackFiles"))[i];
        return r;
    }

    static java.util.List<String> stores() {
        return Arrays.asList(javax.microedition.rms.RecordStore.listRecordStores());
    }

    static void openPlaylists() throws Exception {
        call(midlet, "showMainScreen");
        waitFor("LyricCanvas");
        waitUntil(5000, () -> !(Boolean) get(player, "loadPending")); // keys are ignored while a playlist's lyric pack loads
        menu(3, 2);
        waitFor("PlaylistScreen");
    }

    /** Asserts that the one row drawn with the current-playlist icon is the player's playlist. */
    static void markerOnPlaying() throws Exception {
        Object list = display().getCurrent();
        String[] items = (String[]) get(list, "items");
        int[] icons = (int[]) get(list, "iconIndexes");
        int current = (Integer) call(type("FileAccess"), "scaleToIcon", 10);
        java.util.List<String> marked = new java.util.ArrayList<>();
        for (int i = 0; i < items.length; i++)
            if (icons[i] == current)
                marked.add(items[i]);
        String path = (String) get(player, "currentPath");
        assertEquals(Arrays.asList(path.substring(path.lastIndexOf('/') + 1)), marked);
    }

    @Test
    public void job6NewRenameUseRestartDeleteKeepOnlyCurrent() throws Exception {
        openPlaylists();
        markerOnPlaying();
        menu(3);
        assertEquals(lang(169), name("")); // empty: refused
        assertNull(name("rock"));
        menu(3);
        assertNull(name("jazz"));
        markerOnPlaying();
        menu(3);
        assertEquals(lang(170), name("rock")); // exists: refused
        call(midlet, "showMainScreen", false, false);
        waitFor("PlaylistScreen");
        select("jazz.pl");
        menu(4);
        assertNull(name("blues"));
        markerOnPlaying();
        assertFalse(new File(root, lib + "jazz.pl").exists());
        assertTrue(new File(root, lib + "blues.pl").exists());

        writePl("rock.pl", "e/music", "one.wav", "e/music", "two.wav");
        select("rock.pl");
        menu(2); // use
        assertEquals(lib + "rock.pl", get(player, "currentPath"));
        assertArrayEquals(new String[] { "e/music/one.wav", "e/music/two.wav" }, tracks());
        markerOnPlaying();

        call(midlet, "destroyApp", true); // quit and start again
        start();
        player = pickLanguage();
        assertEquals(lib + "rock.pl", get(player, "currentPath"));
        assertArrayEquals(new String[] { "e/music/one.wav", "e/music/two.wav" }, tracks());

        openPlaylists();
        markerOnPlaying();
        select("blues.pl");
        menu(5); // delete one that is not current: gone from the list
        String[] names = select("rock.pl");
        assertEquals(2, names.length);
        assertFalse(Arrays.asList(names).contains("blues.pl"));
        markerOnPlaying();
        menu(5); // delete the current one: the next becomes current
        int i = Arrays.asList(names).indexOf("rock.pl");
        assertEquals(lib + names[(i + 1) % 2], get(player, "currentPath"));
        assertFalse(new File(root, lib + "rock.pl").exists());
        markerOnPlaying();
        menu(6); // keep only default.pl, emptied
        assertArrayEquals(new String[] { "default.pl" }, new File(root, lib).list());
        assertEquals(call(midlet, "getDefaultPath"), get(player, "currentPath"));
        assertEquals(0, tracks().length);
    }

    @Test
    public void job7EditorAddsMovesRemovesAndSavesOnLeave() throws Exception {
        openPlaylists();
        menu(3);
        name("mix");
        select("mix.pl");
        menu(1); // open in the editor
        Object editor = waitFor("PlaylistEditor");
        call(editor, "handleAction", get(editor, "menu"), 2, 0); // remove on the empty list: nothing to remove
        menu(2); // add songs: one file
        waitFor("FileBrowserScreen");
        for (String row : new String[] { "e/", "music/", "one.wav" }) {
            select(row);
            key(-5);
        }
        waitFor("PlaylistEditor");
        menu(2); // and a whole folder
        waitFor("FileBrowserScreen");
        for (String row : new String[] { "e/", "music/" }) {
            select(row);
            key(-5);
        }
        select("album/");
        menu(5);
        waitFor("PlaylistEditor");
        assertArrayEquals(new String[] { "one.wav", "a1.wav", "a2.wav" }, (String[]) get(editor, "items"));
        cursor(2);
        menu(4); // up
        cursor(0);
        menu(5); // down
        assertArrayEquals(new String[] { "a2.wav", "one.wav", "a1.wav" }, (String[]) get(editor, "items"));
        cursor(2);
        menu(3); // remove
        assertEquals(0, new File(root, lib + "mix.pl").length()); // written only on leaving
        key(-7); // leave: saved
        waitFor("PlaylistScreen");
        assertEquals(pl("e/music/album", "a2.wav", "e/music", "one.wav"), new String(read(lib + "mix.pl"), "UTF-16LE"));
        select("mix.pl");
        menu(2);
        assertArrayEquals(new String[] { "e/music/album/a2.wav", "e/music/one.wav" }, tracks());
    }

    /** The .pl writer and reader: UTF-16 names, and what a short or broken file yields. */
    @Test
    public void plWriterAndReader() throws Exception {
        String path = lib + "t.pl";
        call(player, "savePlaylist", new String[] { "e/音乐", "e/x" }, new String[] { "歌.mp3", "b.wav" }, 2, path);
        String[] f = new String[2], n = new String[2];
        assertEquals(2, call(player, "loadPlaylist", f, n, path));
        assertArrayEquals(new String[] { "e/音乐", "e/x" }, f);
        assertArrayEquals(new String[] { "歌.mp3", "b.wav" }, n);

        String whole = pl("e/a", "1.mp3", "e/b", "2.mp3");
        byte[] cut = whole.replace("02\r\n", "03\r\n").substring(0, whole.length() - 3).getBytes("UTF-16LE");
        write(path, cut); // says 3, holds 1 whole entry and a broken one
        assertEquals(1, call(player, "loadPlaylist", new String[3], new String[3], path));
        write(path, "\uFEFF00".getBytes("UTF-16LE"));
        assertEquals(0, call(player, "loadPlaylist", f, n, path));
        assertEquals(0, call(player, "loadPlaylist", f, n, lib + "missing.pl"));
    }

    /** Moving and removing on the playing list go to the player too, and its current track follows its song. */
    @Test
    public void movesAndRemovalsOnThePlayingList() throws Exception {
        openPlaylists();
        menu(3);
        name("p");
        writePl("p.pl", "e", "a.mp3", "e", "b.mp3", "e", "c.mp3");
        select("p.pl");
        menu(2); // use
        select("p.pl");
        menu(1); // the editor on the playing list
        Object editor = waitFor("PlaylistEditor");
        set(player, "currentTrack", 1); // b
        cursor(1);
        menu(4); // b up
        assertArrayEquals(new String[] { "e/b.mp3", "e/a.mp3", "e/c.mp3" }, tracks());
        assertEquals(0, get(player, "currentTrack"));
        set(player, "currentTrack", 1); // a
        cursor(0);
        menu(3); // remove b: a is still current
        assertArrayEquals(new String[] { "e/a.mp3", "e/c.mp3" }, tracks());
        assertEquals(0, get(player, "currentTrack"));
        menu(6); // clear
        assertEquals(0, tracks().length);
        assertEquals(0, ((String[]) get(editor, "items")).length);
    }

    /** The editor keeps at most LyricCanvas.maxTracks entries, and only music; that many read back. */
    @Test
    public void limitOfEntries() throws Exception {
        int max = (Integer) staticOf("LyricCanvas", "maxTracks");
        String[] names = new String[max + 2];
        for (int i = 0; i < names.length; i++)
            names[i] = i == 0 ? "notes.txt" : "s" + i + ".mp3";
        call(midlet, "openEditor", 0, lib + "big.pl");
        Object editor = waitFor("PlaylistEditor");
        call(editor, "addAll", "e/m", names, names.length);
        assertEquals(max, get(editor, "count"));
        key(-7);
        waitFor("PlaylistScreen");
        String[] f = new String[max], n = new String[max];
        assertEquals(max, call(player, "loadPlaylist", f, n, lib + "big.pl"));
        assertEquals("s1.mp3", n[0]);
        assertEquals("s" + max + ".mp3", n[max - 1]);
    }

    /** With playlists kept in record stores (RS_PL_*), new, rename, edit and delete work as with files. */
    @Test
    public void recordStoreMode() throws Exception {
        set(midlet, "usingRecordStore", true);
        try {
            openPlaylists();
            menu(3);
            assertNull(name("rs"));
            select("rs.pl");
            menu(4);
            assertNull(name("rms"));
            assertTrue(stores().contains("RS_PL_rms.pl"));
            assertFalse(stores().contains("RS_PL_rs.pl"));
            select("rms.pl");
            menu(1);
            Object editor = waitFor("PlaylistEditor");
            call(editor, "addFile", "e/music", "two.wav");
            key(-7);
            waitFor("PlaylistScreen");
            select("rms.pl");
            menu(2);
            assertArrayEquals(new String[] { "e/music/two.wav" }, tracks());
            select("rms.pl");
            menu(5);
            assertFalse(Arrays.asList((String[]) get(display().getCurrent(), "items")).contains("rms.pl"));
            assertFalse(stores().contains("RS_PL_rms.pl"));
            assertNotEquals(lib + "rms.pl", get(player, "currentPath"));
        } finally {
            set(midlet, "usingRecordStore", false);
        }
    }
}
