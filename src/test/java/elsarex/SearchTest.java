package elsarex;

import static elsarex.Emulator.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import lyricserver.LyricServer;

/** Jobs 16 and 17: manual and automatic online lyric search against the lyric server stand-in on 127.0.0.1. */
public class SearchTest {
    static LyricServer server;
    static File lyrics;
    static Object player;

    @BeforeClass
    public static void startServerAndMidlet() throws Exception {
        lyrics = Files.createTempDirectory("lyrics").toFile();
        lrc("The Larks - Morning Song.lrc", "[ti:Morning Song]\n[ar:The Larks]\n[al:First Light]\n[00:01.00]The sun comes up\n");
        lrc("Grey Skies - Rain on the Roof.lrc", "[ti:Rain on the Roof]\n[ar:Grey Skies]\n[00:00.50]Rain on the roof tonight\n");
        lrc("Sine Wave - Blue Tone.lrc", "[ti:Blue Tone]\n[ar:Sine Wave]\n[al:Test Signals]\n[00:00.20]A blue tone rises\n[00:01.50]steady like the sea\n");
        server = LyricServer.start(0, lyrics);
        // the MIDlet's HTTP connections (java.net.URL) go only to the stand-in
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        start();
        player = pickLanguage();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static void lrc(String name, String text) throws Exception {
        Files.write(new File(lyrics, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Picks a search type in the form's popup, as the phone's popup does (it reports the change). */
    static void searchType(Object form, int type) throws Exception {
        ChoiceGroup modes = (ChoiceGroup) get(form, "modeGroup");
        modes.setSelectedIndex(type, true);
        call(form, "itemStateChanged", modes);
    }

    /** The player's main menu, lyric search. */
    static Object searchForm() throws Exception {
        display().setCurrent((javax.microedition.lcdui.Displayable) player);
        waitFor("LyricCanvas");
        menu(7);
        return waitFor("SearchForm");
    }

    @Test
    public void job16ManualSearchDownloadAndSave() throws Exception {
        Object form = searchForm();
        searchType(form, 0);
        ((TextField) get(form, "nameField")).setString("morning");
        command("Search");
        Object list = waitFor("LyricListScreen");
        String[][] rows = (String[][]) get(list, "results");
        assertEquals(1, rows.length);
        assertArrayEquals(new String[] { "The Larks", "First Light", "Morning Song", "dl/The%20Larks%20-%20Morning%20Song.lrc" }, rows[0]);

        key(-5); // fire downloads the selected row
        Object save = waitFor("LyricSourceForm");
        String text = (String) get(save, "text");
        assertTrue(text, text.contains("[ti:Morning Song]"));
        assertEquals("The Larks.lrc", ((TextField) get(save, "textField")).getString());
        ((ChoiceGroup) get(save, "sourceGroup")).setSelectedIndex(1, true); // lyric folder 1
        command("OK");
        String dir = (String) call(midlet, "getStorageRoot1");
        File saved = new File(root, dir.replaceFirst("^file:///", "") + "The Larks.lrc");
        waitUntil(5000, saved::exists);
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("The sun comes up"));
    }

    @Test
    public void job17AutomaticSearchForThePlayingSong() throws Exception {
        wav("e/music/Blue Tone.wav", 1);
        call(player, "addTrack", "e/music/", "Blue Tone.wav");
        call(midlet, "showMainScreen");
        waitFor("LyricCanvas");
        key(-5); // play
        waitUntil(5000, () -> get(player, "player") != null);
        File lyric = new File(lyrics, "Sine Wave - Blue Tone.lrc"), aside = new File(lyrics.getParentFile(), lyric.getName());
        assertTrue(lyric.renameTo(aside)); // first the server has no lyric for the song
        menu(5, 5); // Lyrics > automatic search
        waitUntil(5000, () -> (Integer) staticOf("SearchForm", "stage") == -2);
        assertEquals(lang(491), staticOf("SearchForm", "lastMessage")); // nothing found
        waitUntil(10000, () -> !(Boolean) staticOf("SearchForm", "running"));

        assertTrue(aside.renameTo(lyric));
        menu(5, 5);
        File saved = new File(root, "e/music/Blue Tone.lrc"); // the song's folder (default save option)
        waitUntil(10000, saved::exists);
        assertArrayEquals(Files.readAllBytes(lyric.toPath()), Arrays.copyOfRange(Files.readAllBytes(saved.toPath()), 0, (int) lyric.length()));
        Object track = call(player, "getLyricTrack");
        assertTrue((Boolean) call(track, "hasLyric")); // the lyric of the playing song, from the cache
    }

    /** Types 1-5 through the form (type 0 is job 16's): each sends its request and its page arrives as the row. */
    @Test
    public void eachSearchTypeBuildsItsRequestAndParsesItsPage() throws Exception {
        Object form = searchForm();
        // type, the word in the fields, the title in the one row found; the form's default options search by title
        Object[][] runs = { { 1, "Blue", "Blue Tone" }, { 2, "Morning", "Morning Song" }, { 3, "Roof", "Rain on the Roof" },
                { 4, "tone", "Blue Tone" }, { 5, "Rain", "Rain on the Roof" } };
        for (Object[] run : runs) {
            searchType(form, (Integer) run[0]);
            ((TextField) get(form, "nameField")).setString((String) run[1]);
            ((TextField) get(form, "titleField")).setString((String) run[1]);
            command("Search");
            String[][] rows = (String[][]) get(waitFor("LyricListScreen"), "results");
            assertEquals("type " + run[0], 1, rows.length);
            assertTrue("type " + run[0] + " " + Arrays.toString(rows[0]), Arrays.asList(rows[0]).contains(run[2]));
            key(-7); // back to the form
            waitFor("SearchForm");
        }
    }

    /** The download's file name: the first column, the characters a file name cannot hold replaced. */
    @Test
    public void downloadNameReplacesWhatAFileNameCannotHold() throws Exception {
        Object form = searchForm();
        call(midlet, "showSearchResults", new String[][] { { "AC/DC: \\\"Hi\"*?<>|", "", "", "dl/Sine%20Wave%20-%20Blue%20Tone.lrc" } },
                0, form, "lrc.example", false, 0, "c/", "");
        waitFor("LyricListScreen");
        key(-5);
        Object save = waitFor("LyricSourceForm");
        assertEquals("AC@DC_ @_Hi______.lrc", ((TextField) get(save, "textField")).getString());
    }

    /** Format A (types 0-3): entries between <br/> markers, up to three |-fields before a relative or host link. */
    @Test
    public void pageFormatsAreParsedByTheirRules() throws Exception {
        String[][] rows = (String[][]) call(type("LyricRequests"), "parseResults", "<p>2</p><br/>A &amp;amp; B|Al\r\nbum|T|x<a href=\"http://h.example/dl/a.lrc?x=1&amp;y=2\">LRC</a>"
                + "<br/><a href=\"dl/dropped.lrc\">no text</a><br/>Only<a href=\"dl/b.lrc\">LRC</a><br/>Unclosed<a href=\"dl/c.lrc\">", "h.example");
        assertEquals(2, rows.length);
        assertArrayEquals(new String[] { "A & B", "Album", "T", "dl/a.lrc?x=1&y=2" }, rows[0]);
        assertArrayEquals(new String[] { "Only", "", "", "dl/b.lrc" }, rows[1]);
        assertNull(call(type("LyricRequests"), "parseResults", "<br/>no rows", "h.example"));

        // Format B (type 4): one row per <li>, div classes name the slots, the link must end in .lrc
        rows = (String[][]) call(type("LyricSearch"), "parseItems", "<ul><li><div class=\"slmc\"><a>T</a></div><div class=\"acll\"><a>A</a></div>"
                + "<div class=\"acrr\"></div><div class=\"slczt\"><a href=\"dl/y.lrc\">LRC</a></div></li>"
                + "<li><div class=\"slmc\"><a>T2</a></div><div class=\"acll\"><a>A2</a></div><div class=\"acrr\"><a>L2</a></div>"
                + "<div class=\"slczt\"><a href=\"dl/y.txt\">x</a></div></li><li>open");
        assertEquals(2, rows.length);
        assertArrayEquals(new String[] { "T", "A", "", "dl/y.lrc" }, rows[0]);
        assertArrayEquals(new String[] { "T2", "A2", "L2", "" }, rows[1]);
        rows = (String[][]) call(type("LyricSearch"), "parseItems", "<li><b>1.</b><div class=\"slmc\"><a>T</a></div></li>");
        assertEquals("T", rows[0][0]); // a tag before the first div

        // Format C (type 5): <TR> rows of ten <TD> cells; cell 9's link loses everything up to the keyword
        String cells = "<TD>1</TD><TD></TD><TD class=r1><a href=\"x\">Title</a></TD><TD></TD><TD><a>Artist</a></TD><TD><a>Album</a></TD>"
                + "<TD></TD><TD></TD><TD></TD><TD><a href=\"http://www.kw.net/dl/t.lrc\">LRC</a></TD>";
        rows = (String[][]) call(type("SearchResultParser"), "parseRows", "<TR><TH>head</TH></TR><TR>" + cells + "</TR><TR><TD>short</TD></TR>", "kw.net");
        assertEquals(1, rows.length);
        assertArrayEquals(new String[] { "Title", "Artist", "Album", "/dl/t.lrc" }, rows[0]);
    }

    /** A body without a length is read to its end; one that ends before its length is no body. */
    @Test
    public void downloadReadsTheWholeBodyOrNone() throws Exception {
        byte[] page = new byte[30000];
        Arrays.fill(page, (byte) 'x');
        java.net.ServerSocket proxy = new java.net.ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try {
                while (true)
                    try (java.net.Socket c = proxy.accept()) {
                        String request = new java.io.BufferedReader(new java.io.InputStreamReader(c.getInputStream())).readLine();
                        java.io.OutputStream out = c.getOutputStream();
                        if (request.contains("/whole")) { // no length: the body comes in two parts
                            out.write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
                            out.write(page, 0, 100);
                            out.flush();
                            Thread.sleep(300);
                            out.write(page, 100, page.length - 100);
                        } else if (request.contains("/short"))
                            out.write(bytes("HTTP/1.0 200 OK\r\nContent-Length: 200\r\n\r\n".getBytes(), Arrays.copyOf(page, 100)));
                        else
                            out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes());
                    }
            } catch (Exception closed) {
            }
        }).start();
        System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
        try {
            assertArrayEquals(page, (byte[]) call(type("LyricFetcher"), "download", "h.example", "whole", false));
            assertNull(call(type("LyricFetcher"), "download", "h.example", "short", false));
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
            proxy.close();
        }
    }

    /** 4 exact, 3 any case, 2 prefix, 1 substring per field; type 0 rows are artist/album/title; -1 without a score. */
    @Test
    public void bestMatchScoresEachField() throws Exception {
        Class<?> l = type("LyricListScreen");
        String[][] rows = { { "Blue Tone Live", "sine wave", "" }, { "blue tone", "X", "" }, { "Blue Tone", "Sine", "" } };
        assertEquals(2, call(l, "findBestMatch", 1, rows, "Blue Tone", "Sine Wave", null)); // 4+2 beats 2+3, 3+0
        assertEquals(1, call(l, "findBestMatch", 1, rows, "BLUE TONE", "", ""));
        assertEquals(0, call(l, "findBestMatch", 0, new String[][] { { "Sine Wave", "", "Blue" } }, "Blue Tone", "Sine Wave", ""));
        assertEquals(-1, call(l, "findBestMatch", 1, rows, "Other", "", ""));
        assertEquals(-1, call(l, "findBestMatch", 1, new String[0][], "Blue Tone", "", ""));
    }
}
