package elsarex;

import static elsarex.Emulator.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 5 and 8-12: the player plays a playlist with synchronised lyrics, lyric timing, skins, look, keys, timers;
 * then the rules they rest on. Two WAV songs with lyrics and one without sit in c/music/, listed in default.pl.
 * The tests share the player and run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayerTest {
    static Object player, track;

    @BeforeClass
    public static void startWithPlaylist() throws Exception {
        start();
        wav("c/music/song1.wav", 12);
        wav("c/music/song2.wav", 10);
        wav("c/music/song3.wav", 6);
        byte[] lrc = ("[ti:Morning]\n[ar:The Larks]\n[offset:500]\n[00:01.00]First line one\n[00:03.50]Second line one\n"
                + "[00:06.00][00:09.00]Chorus line\n[00:07.50]Fourth line one\n").getBytes("UTF-8");
        write("c/music/song1.lrc", lrc);
        write("c/music/rules-song1.lrc", lrc); // the same lyric, untouched by the timing test
        write("c/music/song2.lrc", "[00:00.50]Song two A\r\n".getBytes("UTF-8"));
        StringBuilder pl = new StringBuilder("\uFEFF03\r\n");
        for (int i = 1; i <= 3; i++)
            pl.append("08,c/music/\r\n09,song").append(i).append(".wav\r\n");
        write("c/elsarex/playlists/default.pl", pl.toString().getBytes("UTF-16LE"));
        player = pickLanguage();
        track = call(player, "getLyricTrack");
    }

    static Object field(String name) throws Exception {
        return get(player, name);
    }

    /** A held key: press, a repeat (the +4096 binding), release. */
    static void hold(int code) throws InterruptedException {
        display().keyPressed(code);
        display().keyRepeated(code);
        display().keyReleased(code);
        Thread.sleep(100);
    }

    /** Plays the given playlist entry (0-based) from its start, as the playlist editor's "play" does. */
    static void playFromStart(int index) throws Exception {
        key('7');
        call(player, "selectTrack", index);
    }

    /** Seeks past the end of the playing song: a held 2, four repeats of the 5 s step. */
    static void seekPastEnd() {
        display().keyPressed('2');
        for (int i = 0; i < 4; i++)
            display().keyRepeated('2');
        display().keyReleased('2');
    }

    static String line() throws Exception {
        return (String) call(track, "getLineText");
    }

    static byte[] resource(String name) throws Exception {
        return Files.readAllBytes(new File("src/main/resources" + name).toPath());
    }

    // ---- job 5: play a playlist with synchronised lyrics
    @Test
    public void job5PlaysPlaylistWithLyricLinesInTime() throws Exception {
        assertEquals(3, field("trackCount"));
        playFromStart(0);
        assertEquals(true, field("mediaPlaying"));
        assertEquals("Morning", call(track, "getSongTitle"));
        assertEquals("The Larks", call(track, "getSongArtist"));
        Thread.sleep(2300); // 1 s + 0.5 s offset has passed
        assertEquals("First line one", line());
        key(-5); // pause
        assertEquals(false, field("mediaPlaying"));
        long paused = (Long) field("positionMs");
        Thread.sleep(600);
        assertEquals(paused, field("positionMs"));
        key(-5); // resume
        assertEquals(true, field("mediaPlaying"));
        Thread.sleep(2000);
        assertEquals("Second line one", line());

        // held 2 seeks forward, held 8 back, by the seek step, applied on release
        long step = 1000L * (Integer) field("seekStepSeconds"), before = (Long) field("positionMs");
        hold('2');
        long moved = (Long) field("positionMs") - before;
        assertTrue("forward " + moved, Math.abs(moved - step) < 700); // the shown time runs up to 0.3 s ahead
        before = (Long) field("positionMs");
        hold('8');
        moved = (Long) field("positionMs") - before;
        assertTrue("back " + moved, Math.abs(moved + step) < 700);

        int volume = (Integer) field("volume");
        key(-2); // volume down
        assertTrue((Integer) field("volume") < volume);
        hold('*'); // mute
        assertEquals(true, field("muted"));
        hold('*');
        assertEquals(false, field("muted"));

        hold('6'); // next song
        assertEquals(1, field("currentTrack"));
        Thread.sleep(1200);
        assertEquals("Song two A", line());
        hold('6'); // song3 has no lyric: the canvas shows the no-lyric hint
        assertEquals(false, call(track, "hasLyric"));
        hold('4'); // previous song
        assertEquals(1, field("currentTrack"));
        key('7'); // stop
        assertEquals(false, field("mediaPlaying"));
        assertNull(field("player"));
    }

    // ---- job 5: at the end of a song (MicroEmulator's END_OF_MEDIA) each play order does what its code does
    @Test
    public void job5EndOfSongFollowsThePlayOrder() throws Exception {
        playFromStart(2);
        seekPastEnd();
        waitUntil(3000, () -> field("player") == null); // 0: stops
        assertEquals(2, field("currentTrack"));
        key(-5); // Play works after the end
        assertEquals(true, field("mediaPlaying"));
        key('0'); // 1: the next in order, wrapping
        seekPastEnd();
        waitUntil(3000, () -> (Integer) field("currentTrack") == 0 && (Boolean) field("mediaPlaying"));
        key('0'); // 2: a random other song
        seekPastEnd();
        waitUntil(3000, () -> (Integer) field("currentTrack") != 0 && (Boolean) field("mediaPlaying"));
        key('0'); // 3: the same song again
        int song = (Integer) field("currentTrack");
        Object ended = field("player");
        seekPastEnd();
        waitUntil(3000, () -> field("player") != ended && (Boolean) field("mediaPlaying"));
        assertEquals(song, field("currentTrack"));
        key('0');
        key('7');
    }

    // ---- job 8: lyric timing through the MC lyric menu (5 lyrics, 3 time offset)
    @Test
    public void job8TimingMenuMovesLines() throws Exception {
        playFromStart(0);
        Thread.sleep(2500);
        int lrc = (Integer) call(track, "getLrc");
        long[] before = (long[]) call(track, "getTime", lrc);
        menu(5, 3, 3); // the next line starts now
        long[] after = (long[]) call(track, "getTime", lrc);
        long shift = after[0] - before[0];
        assertTrue("shift " + shift, shift < -500 && shift > -2000); // "Second line one" at 4 s now starts at ~2.6 s
        Thread.sleep(150);
        assertEquals("Second line one", line());
        menu(5, 3, 4); // +2 s
        assertEquals(after[1] + 2000, ((long[]) call(track, "getTime", lrc))[1]);
        menu(5, 3, 7); // -0.5 s
        assertEquals(after[1] + 1500, ((long[]) call(track, "getTime", lrc))[1]);
        key('7');
    }

    // ---- job 9: skins, background picture, flip
    @Test
    public void job9SkinsBackgroundAndFlip() throws Exception {
        hold('0'); // switch built-in skin
        assertEquals("/pic1/", field("skinDir"));
        hold('0');
        assertEquals("/pic0/", field("skinDir"));

        for (String png : new String[] { "bg", "guage", "volume", "wave", "mode" })
            write("c/elsarex/skins/green/" + png + ".png", resource("/pic1/" + png + ".png"));
        write("c/elsarex/skins/green/skin.dat", new String(resource("/pic1/skin.dat"), "UTF-8")
                .replaceAll("\\[listC:#\\w+\\]", "[listC:#00FF00]").getBytes("UTF-8"));
        menu(4, 3); // Skins: 1 and 2 built in, 3 the folder
        assertEquals("c/elsarex/skins/green/", field("skinDir"));
        assertEquals(0x00FF00, field("listColor"));
        assertNotNull(field("bgImage"));

        write("c/back.png", resource("/pic0/bg.png"));
        menu(1, 4, 7, 2); // Playback, Appearance, Background, choose: the picture picker
        final Object picker = waitFor("PlayerBackgroundBrowser");
        key(-5); // c/
        waitUntil(3000, () -> Arrays.asList((String[]) get(picker, "entries")).contains("back.png"));
        for (int i = (Integer) get(picker, "selectedIndex"); i < Arrays.asList((String[]) get(picker, "entries"))
                .indexOf("back.png"); i++)
            key(-2);
        key(-5);
        waitFor("LyricCanvas");
        assertEquals("c/back.png", field("backgroundPath"));
        key(-7); // lyric view shows the picture
        assertNotNull(field("bgFullImage"));
        key(-7);

        boolean flipped = (Boolean) field("upright");
        menu(6, 4); // Display, rotate 180
        assertEquals(!flipped, field("upright"));
        menu(6, 4);
        assertEquals(flipped, field("upright"));
        menu(4, 1);

        // a folder without wave.png gives way to skin 1
        for (String png : new String[] { "bg", "guage", "volume", "mode" })
            write("c/elsarex/skins/nowave/" + png + ".png", resource("/pic1/" + png + ".png"));
        write("c/elsarex/skins/nowave/skin.dat", resource("/pic1/skin.dat"));
        call(player, "selectSkin", 3, "c/elsarex/skins/nowave/");
        assertEquals("/pic0/", field("skinDir"));
    }

    // ---- job 10: colour preset edited through the colour picker, title style, font size
    @Test
    public void job10ColourPresetTitleStyleFontSize() throws Exception {
        menu(1, 4, 2); // Playback, Appearance, Edit colours
        Object list = waitFor("OptionsList");
        key(-2);
        int scheme = (Integer) get(list, "selectedIndex");
        int[] colours = ((int[][]) field("colorTable"))[scheme].clone();
        key(-5); // edit the scheme
        waitFor("ColorListScreen");
        key(-5); // its first colour
        Object picker = waitFor("ColorPickerScreen");
        display().keyPressed(-3); // a held left: the row's last colour, which the repeats on the grid leave as it is
        display().keyRepeated(-3);
        Thread.sleep(1300); // the picker's repeat thread acts after 1 s
        display().keyReleased(-3);
        assertEquals(0xff80ff, get(picker, "currentColor"));
        key(-6); // pick
        waitFor("ColorListScreen");
        key(-6); // save
        waitFor("OptionsList");
        key(-6); // use it
        waitFor("LyricCanvas");
        assertEquals(scheme, field("colorSet"));
        assertNotEquals(colours[0], ((int[][]) field("colorTable"))[scheme][0]);

        menu(1, 4, 4, 3); // title style 3
        assertEquals(2, field("titleStyle"));
        menu(1, 4, 3, 5); // font size 5, large bold
        assertEquals(javax.microedition.lcdui.Font.SIZE_LARGE,
                ((javax.microedition.lcdui.Font) field("lyricFont")).getSize());
    }

    /** The player's frame, drawn now, where the lock sign goes. */
    static int[] lockSign() throws Exception {
        call(player, "paint", javax.microedition.lcdui.Image.createImage(1, 1).getGraphics());
        javax.microedition.lcdui.Image sign = (javax.microedition.lcdui.Image) field("lockImage");
        int[] rgb = new int[sign.getWidth() * sign.getHeight()];
        ((javax.microedition.lcdui.Image) field("offscreenImage")).getRGB(rgb, 0, sign.getWidth(), (Integer) field("lockX"),
                (Integer) field("lockY"), sign.getWidth(), sign.getHeight());
        return rgb;
    }

    // ---- job 11: key lock (its sign also over the lyric box of a song without lyric), rebinding through the
    // key-function list
    @Test
    public void job11KeyLockAndRebinding() throws Exception {
        playFromStart(2);
        menu(6, 3); // normal view: the player with its lyric box
        if (!(Boolean) field("lyricView"))
            key(-7);
        int[] unlocked = lockSign();
        hold('#'); // lock
        assertEquals(true, field("keysLocked"));
        assertFalse(Arrays.equals(unlocked, lockSign()));
        menu(6, 3);
        key('7');
        int volume = (Integer) field("volume");
        key(-1);
        assertEquals(volume, field("volume"));
        hold('#');
        assertEquals(false, field("keysLocked"));

        menu(1, 5, 4); // Playback, Keys, Player keys
        waitFor("OptionListScreen");
        key(-5); // key 1
        for (int i = 0; i < 18; i++)
            key(-2);
        key(-5); // next song
        key(-6);
        key(-5); // menu OK saves
        waitFor("ThemeMenu");
        key('5'); // reader keys: key 1 to the next function, reset, save
        waitFor("OptionListScreen");
        key(-5);
        key(-2);
        key(-5);
        menu(2);
        Object reader = get(midlet, "optionsScreen");
        int[] reset = ((int[]) get(reader, "keyMap")).clone();
        menu(1);
        waitFor("ThemeMenu");
        assertArrayEquals(reset, (int[]) get(reader, "keyMap"));
        key(-7);
        waitFor("LyricCanvas");
        int track0 = (Integer) field("currentTrack");
        key('1');
        assertEquals((track0 + 1) % 3, field("currentTrack"));
        key('7');
        call(player, "resetKeyMap");
    }

    /** Display > Settings > General (SettingsForm4), with auto-stop and the backlight's Always on box. */
    static void generalSettings(int autoStop, boolean light) throws Exception {
        menu(6, 2);
        waitFor("ThemeMenu");
        key('1');
        Object form = waitFor("SettingsForm4");
        ((ChoiceGroup) get(form, "delayGroup")).setSelectedIndex(autoStop, true);
        ((ChoiceGroup) get(form, "hintGroup")).setSelectedIndex(0, light);
        command("OK"); // applies; the form stays
        command(lang(9)); // back to the settings list
        waitFor("ThemeMenu");
        key(-7);
        waitFor("LyricCanvas");
    }

    static Object light() throws Exception {
        return get(midlet.getClass().getClassLoader().loadClass("com.siemens.mp.game.Light"), "on");
    }

    // ---- job 12: auto-stop shows the clock screen; the light follows the Always on box of the general settings
    @Test
    public void job12AutoStopClockAndBacklight() throws Exception {
        generalSettings(3, false); // auto-stop after 3 min; light not kept on
        assertEquals(180, field("autoStopSeconds"));
        assertEquals(false, light());
        set(player, "countdownTicks", 180000); // the minutes have passed on the canvas's clock
        waitFor("PlayerScreen"); // the clock
        key(-5);
        waitFor("LyricCanvas");
        generalSettings(0, true); // auto-stop off; the light is kept on
        assertEquals(true, light());
    }

    // ---- rules: the line shown for a time, looked up in time order (shared stamps, offset 500)
    @Test
    public void lyricLineLookupFollowsTimeNotFileOrder() throws Exception {
        call(track, "selectLyric", "c/music/", "rules-song1.lrc", 1); // lines at 1.5, 4, 6.5, 9.5 and 8 s
        guide(8600, 4);
        assertEquals("Fourth line one", line()); // looked up in time order, not file order
        guide(9600, 1);
        assertEquals("Chorus line", line());
        guide(5000, 1); // back in one step
        assertEquals("Second line one", line());
        guide(0, 1); // time 0 restarts at the first line
        assertEquals(0, call(track, "getIndexLine"));
        assertTrue((Integer) call(track, "selectLyric", "c/music/", "song3.lrc", 1) <= 0); // a song without lyric
        assertEquals(false, call(track, "hasLyric"));
    }

    /** The player's ticks: forward the guide line moves one line per tick. */
    static void guide(long ms, int ticks) throws Exception {
        for (int i = 0; i < ticks; i++)
            call(track, "setGuideLine", ms, 12000L);
    }

    // ---- rules: playlist order wraps; random order moves on by one or two of the three songs, never staying
    @Test
    public void playlistOrderWrapsAndRandomSkips() throws Exception {
        playFromStart(0);
        hold('4'); // previous from the first wraps to the last
        assertEquals(2, field("currentTrack"));
        hold('6');
        assertEquals(0, field("currentTrack"));
        key('0'); // play order: 0 -> 1
        key('0'); // -> 2, random
        assertEquals(2, field("playOrder"));
        boolean skipped = false; // in order, "next" always moves by one
        for (int i = 0; i < 20 && !skipped; i++) {
            int before = (Integer) field("currentTrack");
            hold('6');
            int step = ((Integer) field("currentTrack") - before + 3) % 3;
            assertNotEquals(0, step);
            skipped = step == 2;
        }
        assertTrue(skipped);
        key('0');
        key('0');
        assertEquals(0, field("playOrder"));
        key('7');
    }

    // ---- rules: the seek overlay's progress with an unknown (0) duration has no share
    @Test
    public void seekProgressWithoutDuration() throws Exception {
        assertEquals("00:05/00:00", call(type("LyricCanvas"), "formatProgress", 5000L, 0L));
        assertEquals("00:05/00:10(50%)", call(type("LyricCanvas"), "formatProgress", 5000L, 10000L));
    }

    // ---- job 4's prompt Back and Display > Settings data > Save settings: the song plays on, the keys work, and what
    // was saved is there at the next start
    @Test
    public void zBackAndSaveSettingsKeepPlaying() throws Exception {
        playFromStart(0);
        menu(8); // the exit prompt
        key(-7); // Back
        key('0'); // play order 1
        menu(6, 8, 3); // Save settings
        assertEquals(true, field("mediaPlaying"));
        long at = (Long) field("positionMs");
        waitUntil(2000, () -> (Long) field("positionMs") > at); // the player's thread runs on
        key('7');
        start(); // no exit: only what Save settings stored
        player = pickLanguage();
        assertEquals(1, field("playOrder"));
        for (int i = 0; i < 3; i++)
            key('0');
        menu(6, 8, 3);
    }
}
