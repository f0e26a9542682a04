package elsarex;

import static elsarex.Emulator.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 3: the menu of each mode (0 player, 1 reader, 2 lyric mode), built by MenuController and run from its items. */
public class MenuTest {
    static Object player, reader, controller;
    static final java.io.ByteArrayOutputStream err = new java.io.ByteArrayOutputStream();

    @BeforeClass
    public static void boot() throws Exception {
        // MenuCanvas prints the trace of what a menu action throws
        final java.io.PrintStream console = System.err;
        System.setErr(new java.io.PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                err.write(b);
                console.write(b);
            }
        }, true));
        start();
        player = pickLanguage();
        reader = get(midlet, "optionsScreen");
        controller = get(midlet, "menuController");
    }

    /** Shows the mode's canvas with its menu and prompts closed, as after a fresh switch to that mode. */
    static Object show(int mode) throws Exception {
        final Object canvas = mode == 0 ? player : reader;
        set(midlet, "mode", mode == 0 ? 0 : 1);
        set(controller, "modeIndex", mode);
        set(reader, "lyricMode", mode == 2);
        for (Object c : new Object[] { player, reader }) {
            set(c, "open", false);
            set(c, "menuActive", false);
        }
        display().setCurrent((Displayable) canvas);
        waitUntil(1000, () -> display().getCurrent() == canvas);
        return canvas;
    }

    static void press(int code) {
        display().keyPressed(code);
        display().keyReleased(code);
    }

    /** Waits until the display has handled every key pressed so far (callSerially runs after them). */
    static void sync() throws Exception {
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        javax.microedition.lcdui.Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, java.util.concurrent.TimeUnit.SECONDS));
    }

    /** Opens the menu and picks the items (0-based): digits for the first nine, then down and fire. */
    static Object pick(int mode, List<Integer> path) throws Exception {
        Object canvas = show(mode);
        press(-6);
        for (int i : path)
            if (i < 9)
                press('1' + i);
            else {
                for (int k = 0; k < i; k++)
                    press(-2);
                press(-5);
            }
        sync();
        return canvas;
    }

    static Object[] items(Object menu) throws Exception {
        return Arrays.copyOf((Object[]) get(menu, "items"), (Integer) get(menu, "count"));
    }

    static String thrown() {
        StringBuilder b = new StringBuilder();
        for (String line : err.toString().split("\n"))
            if (line.matches("\\S+(Exception|Error)\\b.*"))
                b.append(line).append('\n');
        return b.toString();
    }

    /** Items 0, 1 and 3 of the main menu and the display menu's items 2 and 3 change with the mode. */
    @Test
    public void menusAreBuiltPerMode() throws Exception {
        String[][] main = { { "Playback", "Reader", "Skins" }, { "Player", "Reader", "Books" },
                { "Player", "Reader", "Files" } };
        for (int mode = 0; mode < 3; mode++) {
            pick(mode, Arrays.asList(5)); // Display
            Object root = get(controller, "mainMenu");
            Object[] top = items(root), subs = (Object[]) get(root, "subMenus");
            assertEquals(Arrays.asList(main[mode]), Arrays.asList(top[0], top[1], top[3]));
            assertEquals("Playback without submenu in mode " + mode, mode == 0, subs[0] != null);
            assertEquals("Reader settings in mode " + mode, mode == 1, subs[1] != null);
            Object display = get(controller, "displayMenu");
            assertEquals(mode != 0, "Phone numbers".equals(items(display)[2]));
            assertEquals(mode != 0, ((Object[]) get(display, "subMenus"))[3] != null);
        }
        // back to the reader from the player in lyric mode: the lyric-mode menu again
        pick(2, Arrays.asList(0));
        assertSame(player, waitFor("LyricCanvas"));
        press(-6);
        press('2'); // Reader
        sync();
        waitFor("ReaderCanvas");
        assertEquals(2, get(controller, "modeIndex"));
        // one entry per language shipped
        pick(0, Arrays.asList(5, 0));
        assertEquals(Arrays.asList("English"), Arrays.asList(items(get(controller, "fontSizeMenu"))));
    }

    /** The leaves (mode: 0-based path) whose screens no job test opens through the menu, and those screens. */
    static final Map<String, String> opens = new HashMap<String, String>();
    static {
        opens.put("0:[4, 5]", "SettingsForm3"); // Lyrics > lyric tools
        opens.put("0:[0, 6]", "SettingsForm5"); // Playback > details
        opens.put("0:[5, 4, 1]", "PlayerScreen"); // Display > help > language page
    }

    /**
     * Every item of every menu runs: nothing thrown, the menu closed after each leaf (exit is left out); the leaves
     * above show their screens.
     */
    @Test
    public void everyItemRunsWithoutError() throws Exception {
        err.reset();
        int leaves = 0;
        for (int mode = 0; mode < 3; mode++)
            leaves += walk(mode, new ArrayList<Integer>());
        System.out.println("menu leaves run: " + leaves);
        assertTrue(leaves > 150);
        assertEquals("", thrown());
        assertEquals(0, opens.size());
    }

    static int walk(int mode, List<Integer> path) throws Exception {
        Object canvas = pick(mode, path);
        if (display().getCurrent() == canvas && (Boolean) get(canvas, "open")) {
            assertEquals(path.toString(), path.size(), get(canvas, "level"));
            Object menu = ((Object[]) get(canvas, "levels"))[(Integer) get(canvas, "level")];
            int n = (Integer) get(menu, "count"), leaves = 0;
            // a list of values (single select) takes one path for all its entries: its first stands for the rest
            if (path.size() > 1 && (Integer) get(menu, "selectionMode") == 1)
                n = Math.min(n, 1);
            for (int i = 0; i < n; i++)
                if (!(path.isEmpty() && i == 7)) {
                    List<Integer> p = new ArrayList<Integer>(path);
                    p.add(i);
                    leaves += walk(mode, p);
                }
            return leaves;
        }
        assertTrue(path.toString(), path.size() > 0);
        String screen = opens.remove(mode + ":" + path);
        if (screen != null)
            waitFor(screen);
        return 1;
    }
}
