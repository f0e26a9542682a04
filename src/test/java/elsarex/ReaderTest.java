package elsarex;

import static elsarex.Emulator.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 18-23: the reader (ReaderCanvas) and the screens it opens, driven through its menus and keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReaderTest {
    static Object reader;
    static String gbk, u16, u8;

    @BeforeClass
    public static void startInReaderMode() throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 1; i <= 300; i++)
            b.append(i == 123 ? "第123行 the secret word is zebrafish 斑马鱼" : "第" + i + "行 这是一本很长的中文书 Line " + i + " of the book.")
                    .append(i % 50 == 7 ? " tel 13812345678" : "").append("\r\n");
        gbk = b.toString();
        u16 = "UTF-16 书 第一行 apple\r\nsecond line banana 02188776655\r\n";
        u8 = "UTF-8 书 kiwi mango\nthird +8613900001111 end\n";
        start();
        write("e/long_gbk.txt", gbk.getBytes("GBK"));
        write("e/u16.txt", bytes(new byte[] { (byte) 0xFF, (byte) 0xFE }, u16.getBytes("UTF-16LE")));
        write("e/u8.txt", bytes(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }, u8.getBytes("UTF-8")));
        write("c/bg.png", Files.readAllBytes(new File("src/main/resources/pic0/bgfull.png").toPath()));
        pickLanguage();
        menu(2); // player mode: main item 2 switches to the reader
        reader = waitFor("ReaderCanvas");
    }

    /** Quits from the reader's menu (exit, then the prompt's exit), starts again and goes to the reader. */
    static void restart() throws Exception {
        waitFor("ReaderCanvas");
        menu(8);
        key(-5);
        Thread.sleep(500); // QuitThread saves the state
        start();
        pickLanguage();
        menu(2);
        reader = waitFor("ReaderCanvas");
    }

    static void open(String name) throws Exception {
        call(reader, "openFile", "e", name);
    }

    static int top() throws Exception {
        return (Integer) get(reader, "topLine");
    }

    static String text() throws Exception {
        return (String) get(reader, "text");
    }

    static String topText() throws Exception {
        return (String) call(reader, "lineText", top());
    }

    @Test
    public void job18ReadPageScrollJumpSearchEncoding() throws Exception {
        menu(2, 1); // Reader > open book: the file chooser
        waitFor("BookFileBrowser");
        key('8');
        key('5'); // e/
        Thread.sleep(300);
        key('8');
        key('8');
        key('5'); // long_gbk.txt, after "..." and elsarex/
        waitFor("ReaderCanvas");
        assertEquals("long_gbk.txt", call(reader, "getFileName"));
        assertEquals(gbk, text());
        assertEquals(0, top());

        int page = (Integer) call(reader, "pageLines");
        key('8');
        assertEquals(1, top());
        key('6');
        assertEquals(1 + page, top());
        key('2');
        key('4');
        assertEquals(0, top());
        menu(2, 6, 1); // Scroll > page down
        menu(2, 6, 3); // line down
        assertEquals(page + 1, top());
        menu(2, 6, 2);
        menu(2, 6, 4);
        assertEquals(0, top());

        menu(2, 3, 1); // Go to > line or percent
        Object form = waitFor("GoToLineForm");
        ((TextField) get(form, "inputField")).setString("40");
        command("OK");
        waitFor("ReaderCanvas");
        assertEquals(39, top());
        menu(2, 3, 1);
        form = waitFor("GoToLineForm");
        ((ChoiceGroup) get(form, "modeChoice")).setSelectedIndex(1, true);
        ((TextField) get(form, "inputField")).setString("50");
        command("OK");
        waitFor("ReaderCanvas");
        int lines = ((int[]) get(reader, "lines")).length;
        assertEquals(lines / 2, top());
        menu(2, 3, 3); // end
        assertEquals(lines - page, top());
        menu(2, 3, 2); // start
        assertEquals(0, top());

        menu(2, 3, 6); // search, forward
        form = waitFor("TextSearchForm");
        ((TextField) get(form, "textField")).setString("zebrafish");
        command("OK");
        waitFor("ReaderCanvas");
        assertTrue(topText().contains("zebrafish"));
        menu(2, 3, 6);
        form = waitFor("TextSearchForm");
        ((TextField) get(form, "textField")).setString("no-such-word");
        command("OK");
        waitFor("Alert");
        call(midlet, "showMainScreen");

        menu(2, 5, 3); // Encoding > Unicode, forced on GBK bytes
        assertFalse(text().contains("zebrafish"));
        menu(2, 5, 1); // back to auto
        assertEquals(gbk, text());
        menu(2, 6, 5); // advance one byte
        assertNotEquals(gbk, text());
        assertTrue(text().endsWith(gbk.substring(1))); // half of the first character is gone

        call(reader, "setScrollIntervalSeconds", 1);
        int at = top();
        menu(2, 6, 6); // auto-scroll on
        Thread.sleep(2500);
        menu(2, 6, 6);
        assertTrue(top() > at);
        menu(2, 2); // close
        assertNull(text());
        assertEquals("", call(reader, "getFileName"));
    }

    static String[] marks() throws Exception {
        return (String[]) call(reader, "getBookmarkTitles");
    }

    @Test
    public void job19BookmarksAndRecentBooksKeptOverRestart() throws Exception {
        open("long_gbk.txt");
        call(reader, "clearBookmarks");
        for (int line : new int[] { 10, 20, 30 }) {
            call(reader, "goToLine", line);
            menu(4, 2); // Books > add bookmark
        }
        assertEquals(3, marks().length);
        menu(4, 3, 1); // Books > bookmarks > first
        assertEquals(10, top());

        menu(4, 5); // manage bookmarks
        waitFor("BookmarkScreen");
        key('8'); // second bookmark
        menu(2); // rename
        TextBox box = (TextBox) waitFor("ItemEditBox");
        box.setString("middle");
        command("OK");
        waitFor("BookmarkScreen");
        assertEquals("middle", marks()[1]);
        key('8'); // the list was rebuilt from the top
        menu(6); // move down; the highlight follows
        assertEquals("middle", marks()[2]);
        menu(3); // delete the highlighted one
        assertEquals(2, marks().length);
        assertFalse(Arrays.asList(marks()).contains("middle"));
        menu(1); // go to
        waitFor("ReaderCanvas");
        call(reader, "goToLine", 55);

        restart();
        assertEquals("long_gbk.txt", call(reader, "getFileName")); // the last book is reopened at its place
        assertEquals(55, top());
        assertEquals(2, marks().length);
        open("u8.txt");
        assertEquals(u8, text());
        int recent = Arrays.asList((String[]) call(reader, "getRecentBooks")).indexOf("long_gbk.txt");
        menu(4, 1, recent + 1); // Books > recent books
        assertEquals("long_gbk.txt", call(reader, "getFileName"));
        assertEquals(55, top());

        menu(4, 5); // Books > manage bookmarks
        waitFor("BookmarkScreen");
        menu(4); // clear
        assertNull(marks());
        call(midlet, "showMainScreen");
    }

    @Test
    public void job20LookSchemesFontStyleAlignRotationMarginsImage() throws Exception {
        call(midlet, "showReaderScreen", 0);
        open("long_gbk.txt");
        menu(2, 4, 1, 3); // Appearance > scheme 3
        assertEquals(2, call(reader, "getThemeIndex"));
        menu(2, 4, 2); // edit the schemes
        waitFor("OptionsList");
        key('5');
        waitFor("ColorListScreen");
        key(-5); // the background colour
        Object picker = waitFor("ColorPickerScreen");
        key(-4); // the next colour
        int colour = (Integer) get(picker, "currentColor");
        assertNotEquals(colour, ((int[][]) call(reader, "getColorSchemes"))[2][0]);
        key(-6); // pick
        waitFor("ColorListScreen");
        key(-6); // save
        waitFor("OptionsList");
        key(-6); // use it
        waitFor("ReaderCanvas");
        assertEquals(colour, ((int[][]) call(reader, "getColorSchemes"))[2][0]);

        int[] before = (int[]) get(reader, "lines");
        menu(2, 4, 3, 6); // large bold font: fewer characters a line, more lines
        assertEquals(5, call(reader, "getFontIndex"));
        assertTrue(((int[]) get(reader, "lines")).length > before.length);
        menu(2, 4, 4, 3);
        assertEquals(2, call(reader, "getLineStyle"));
        menu(2, 4, 5, 3);
        assertEquals(2, call(reader, "getLyricAlign"));
        menu(2, 4, 6, 2);
        assertEquals(1, call(reader, "getTextAlign"));
        menu(6, 4, 2); // Display > rotation 90 degrees
        assertEquals(1, call(reader, "getAlignment"));
        menu(6, 4, 1);

        menu(2, 9); // details: flags, interval, margins
        Object form = waitFor("SettingsForm2");
        ((TextField) get(form, "thirdValueField")).setString("20");
        ((TextField) get(form, "firstValueField")).setString("7");
        command("OK");
        waitFor("ReaderCanvas");
        assertEquals(20, call(reader, "getLeftMargin"));
        assertEquals(7, call(reader, "getScrollIntervalSeconds"));

        pickBackground("bg.png");
        waitFor("ReaderCanvas");
        assertNotNull(get(reader, "bgImage"));

        restart();
        assertEquals(2, call(reader, "getThemeIndex"));
        assertEquals(colour, ((int[][]) call(reader, "getColorSchemes"))[2][0]);
        assertEquals(5, call(reader, "getFontIndex"));
        assertEquals(20, call(reader, "getLeftMargin"));
        assertNotNull(get(reader, "bgImage"));
        menu(2, 4, 7, 1); // no image
        assertNull(get(reader, "bgImage"));
        write("c/bad.png", "not a picture".getBytes("UTF-8"));
        pickBackground("bad.png");
        assertEquals(lang(300), ((javax.microedition.lcdui.Alert) waitFor("Alert")).getString());
        call(reader, "setFontIndex", 0);
        call(reader, "setLayout", 0, 2, 2, 2, 0);
    }

    /** Display > background image: the picker, c/, then the named picture. */
    static void pickBackground(String name) throws Exception {
        menu(2, 4, 7, 2);
        Object browser = waitFor("ReaderBackgroundBrowser");
        key(-5); // c/
        for (int i = Arrays.asList((String[]) get(browser, "entries")).indexOf(name); i > 0; i--)
            key(-2);
        key(-5);
    }

    @Test
    public void job21LyricModeListsTheDatabase() throws Exception {
        call(midlet, "showReaderScreen", 0);
        Object track = call(get(midlet, "mainScreen"), "getLyricTrack");
        call(track, "setLyricData", "song.lrc", Files.readAllBytes(new File("example/lyrics/The Larks - Morning Song.lrc").toPath()), true);
        menu(5, 8); // Lyrics > lyric mode
        assertTrue((Boolean) call(reader, "isLyricMode"));
        key(-6);
        key('4'); // main item 4 is now the lyric list
        assertEquals("song.lrc", ((String[]) call(reader, "getFileNames"))[0]);
        key('1');
        assertTrue(text().contains("larks begin to sing"));
        menu(2); // main item Reader: the text reader again
        assertFalse((Boolean) call(reader, "isLyricMode"));
        assertEquals(1, get(get(midlet, "menuController"), "modeIndex"));
    }

    @Test
    public void job22NumbersCallSmsEdit() throws Exception {
        call(midlet, "showReaderScreen", 0);
        open("u16.txt");
        menu(6, 3); // Display > numbers
        Object list = waitFor("NumberListScreen");
        assertArrayEquals(new String[] { "02188776655" }, (String[]) get(list, "items"));
        menu(3); // edit
        TextBox box = (TextBox) waitFor("NumberEditBox");
        box.setString("02100000000");
        command("OK");
        waitFor("NumberListScreen");
        assertEquals("02100000000", ((String[]) get(list, "items"))[0]);
        menu(2); // SMS: write the message
        box = (TextBox) waitFor("SmsTextBox");
        box.setString("hello from the reader");
        command((String) staticOf("LangLoader", "langString160"));
        waitFor("SmsShareForm");
        command("OK");
        Object alert = waitFor("Alert"); // sent off the event thread
        java.util.List<?> sent = (java.util.List<?>) org.microemu.cldc.sms.Connection.class.getField("SENT").get(null);
        assertEquals("sms://02100000000: hello from the reader", sent.get(sent.size() - 1));
        display().commandAction(javax.microedition.lcdui.Alert.DISMISS_COMMAND, (javax.microedition.lcdui.Displayable) alert);
        Thread.sleep(300);
        waitFor("ReaderCanvas");
        key(-6);
        assertTrue((Boolean) call(reader, "isOpen"));
        key(-7);
    }

    @Test
    public void job23FileInfoAndHelp() throws Exception {
        call(midlet, "showReaderScreen", 0);
        write("e/book.txt", "a short book".getBytes("UTF-8"));
        open("book.txt");
        menu(4, 4); // file info: rename the open book
        ((TextField) get(waitFor("FileInfoForm"), "nameField")).setString("novel.txt");
        command(lang(269));
        waitFor("ReaderCanvas");
        assertEquals("novel.txt", call(reader, "getFileName"));
        assertTrue(Arrays.asList((String[]) call(reader, "getRecentBooks")).contains("novel.txt"));
        assertFalse(Arrays.asList((String[]) call(reader, "getRecentBooks")).contains("book.txt"));
        open("u8.txt");
        menu(4, 4);
        Object info = waitFor("FileInfoForm");
        assertEquals("u8.txt", ((TextField) get(info, "nameField")).getString());
        call(midlet, "showMainScreen");
        menu(6, 5, 1); // Display > help
        assertTrue(text().length() > 50);
        assertEquals("", call(reader, "getFileName"));
        restart(); // the book read before the help is still the last one
        assertEquals("u8.txt", call(reader, "getFileName"));
    }

    @Test
    public void ruleDecodingByDetectedEncodingAndStrippedBreaks() throws Exception {
        open("long_gbk.txt");
        assertEquals(gbk, text());
        open("u8.txt");
        assertEquals(u8, text());
        open("u16.txt");
        assertEquals(u16, text());
        call(reader, "setTextFlags", true, false); // strip line breaks
        assertEquals(u16.replace("\r\n", ""), text());
        call(reader, "setTextFlags", false, false);
        assertEquals(u16, text());
    }

    @Test(timeout = 60000)
    public void rulePageLayoutAndWrapping() throws Exception {
        open("long_gbk.txt");
        call(reader, "goToLine", 0);
        int width = (Integer) call(reader, "textWidth");
        int[] lines = (int[]) get(reader, "lines");
        javax.microedition.lcdui.Font font = (javax.microedition.lcdui.Font) get(reader, "font");
        assertEquals(0, lines[0]);
        for (int i = 0; i < lines.length; i++) {
            if (i > 0)
                assertTrue(lines[i] > lines[i - 1]);
            assertTrue(font.stringWidth(((String) call(reader, "lineText", i)).trim()) <= width);
        }
        assertTrue(lines.length > 300); // long lines wrap

        call(reader, "goToLine", 100);
        int offset = lines[100];
        call(reader, "setLayout", 0, 40, 40, 2, 0); // narrower: more lines, the top character stays on top
        int[] narrow = (int[]) get(reader, "lines");
        assertTrue(narrow.length > lines.length);
        assertTrue(narrow[top()] <= offset && (top() + 1 == narrow.length || narrow[top() + 1] > offset));
        call(reader, "setLayout", 0, 200, 200, 2, 0); // narrower than a character: each line still moves on
        narrow = (int[]) get(reader, "lines");
        for (int i = 1; i < narrow.length; i++)
            assertTrue(narrow[i] > narrow[i - 1]);
        call(reader, "setLayout", 3, 2, 2, 2, 0); // at most three lines a page
        assertEquals(3, call(reader, "pageLines"));
        int at = top();
        call(reader, "scrollDownPage");
        assertEquals(at + 3, top());
        call(reader, "setLayout", 0, 2, 2, 2, 0);
        call(reader, "goToLine", 1 << 20); // past the end: the last page
        assertEquals(((int[]) get(reader, "lines")).length - (Integer) call(reader, "pageLines"), top());
    }

    @Test
    public void ruleSearchForwardThenFromStart() throws Exception {
        open("long_gbk.txt");
        call(reader, "goToLine", -1);
        assertTrue((Boolean) call(reader, "searchText", null, "Line 2", 0));
        assertTrue(topText().contains("Line 2 "));
        assertTrue((Boolean) call(reader, "searchText", null, "Line 2", 0)); // forward: the next one, not this
        assertTrue(topText().contains("Line 20"));
        assertTrue((Boolean) call(reader, "searchText", null, "Line 2", 1)); // from the start again
        assertTrue(topText().contains("Line 2 "));
    }
}
