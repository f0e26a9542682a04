package elsarex;

import static elsarex.Emulator.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 5 and 8-12: the player plays a playlist with synchronised lyrics, lyric timing, skins, look, keys, timers;
 * then the rules they rest on. Two WAV songs with lyrics and one without sit in c/music/, listed in default.pl.
 */
public class PlayerTest {
    static Object player;
    static Object track;

    @BeforeClass
    public static void startWithPlaylist() throws Exception {
        start();
        waitFor("PlayerScreen");
        File music = new File(root, "c/music");
        music.mkdirs();
        wav(new File(music, "song1.wav"), 12);
        wav(new File(music, "song2.wav"), 10);
        wav(new File(music, "song3.wav"), 6);
        write(new File(music, "song1.lrc"), ("[ti:Morning]\n[ar:The Larks]\n[offset:500]\n[00:01.00]First line one\n"
                + "[00:03.50]Second line one\n[00:06.00][00:09.00]Chorus line\n[00:07.50]Fourth line one\n").getBytes("UTF-8"));
        write(new File(music, "song2.lrc"), "[00:04.00]Song two C\r\n[00:00.50]Song two A\r\n[00:02]Song two B\r\n"
                .getBytes("UTF-8"));
        for (String name : new String[] { "song1", "song2" }) // the same lyrics, untouched by the timing tests
            write(new File(music, "rules-" + name + ".lrc"), read(new File(music, name + ".lrc")));
        new File(root, "c/elsarex/playlists").mkdirs();
        StringBuilder pl = new StringBuilder("03\r\n");
        for (int i = 1; i <= 3; i++)
            pl.append("08,c/music/\r\n09,song").append(i).append(".wav\r\n");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0xFF);
        b.write(0xFE);
        b.write(pl.toString().getBytes("UTF-16LE"));
        write(new File(root, "c/elsarex/playlists/default.pl"), b.toByteArray());
        key(-5); // English
        player = waitFor("LyricCanvas");
        track = call(player, "getLyricTrack");
    }

    static void wav(File f, int seconds) throws Exception {
        int n = 8000 * seconds * 2;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write("RIFF".getBytes());
        le(b, 36 + n);
        b.write("WAVEfmt ".getBytes());
        le(b, 16);
        le(b, 1 | 1 << 16); // PCM, mono
        le(b, 8000);
        le(b, 16000);
        le(b, 2 | 16 << 16);
        b.write("data".getBytes());
        le(b, n);
        b.write(new byte[n]);
        write(f, b.toByteArray());
    }

    static byte[] read(File f) throws Exception {
        return java.nio.file.Files.readAllBytes(f.toPath());
    }

    static void le(ByteArrayOutputStream b, int v) {
        for (int i = 0; i < 4; i++)
            b.write(v >> 8 * i);
    }

    static void write(File f, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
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

    static String line() throws Exception {
        return (String) call(track, "getLineText");
    }

    // ---- job 5: play a playlist with synchronised lyrics
    @Test
    public void job5PlaysPlaylistWithLyricLinesInTime() throws Exception {
        assertEquals(3, field("trackCount"));
        playFromStart(0);
        assertEquals(true, field("playing2"));
        assertEquals("Morning", call(track, "getSongTitle"));
        assertEquals("The Larks", call(track, "getSongArtist"));
        Thread.sleep(2300); // 1 s + 0.5 s offset has passed
        assertEquals("First line one", line());
        key(-5); // pause
        assertEquals(false, field("playing2"));
        long paused = (Long) field("positionMs");
        Thread.sleep(600);
        assertEquals(paused, field("positionMs"));
        key(-5); // resume
        assertEquals(true, field("playing2"));
        Thread.sleep(2000);
        assertEquals("Second line one", line());

        hold('2'); // seek forward, applied on release
        assertTrue((Long) field("positionMs") > 4000);
        assertEquals(0, field("currentTrack"));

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
        assertEquals(false, field("playing2"));
        assertNull(field("player"));
    }

    // ---- job 8: lyric timing through the MC lyric menu (5 lyrics, 3 time offset)
    @Test
    public void job8TimingMenuMovesLines() throws Exception {
        playFromStart(0);
        Thread.sleep(2500);
        int lrc = (Integer) call(track, "getLrc");
        long[] before = (long[]) call(track, "getTime", lrc);
        menu('5', '3', '3'); // the next line starts now
        long[] after = (long[]) call(track, "getTime", lrc);
        long shift = after[0] - before[0];
        assertTrue("shift " + shift, shift < -500 && shift > -2000); // "Second line one" at 4 s now starts at ~2.6 s
        Thread.sleep(150);
        assertEquals("Second line one", line());
        menu('5', '3', '4'); // +2 s
        assertEquals(after[1] + 2000, ((long[]) call(track, "getTime", lrc))[1]);
        menu('5', '3', '7'); // -0.5 s
        assertEquals(after[1] + 1500, ((long[]) call(track, "getTime", lrc))[1]);
        key('7');
    }

    static void menu(int... keys) throws Exception {
        key(-6);
        for (int k : keys)
            key(k);
        Thread.sleep(100);
    }

    // ---- job 9: skins, background picture, flip
    @Test
    public void job9SkinsBackgroundAndFlip() throws Exception {
        hold('0'); // switch built-in skin
        assertEquals("/pic1/", field("imageDir"));
        hold('0');
        assertEquals("/pic0/", field("imageDir"));

        File skin = new File(root, "c/elsarex/skins/green");
        skin.mkdirs();
        for (String png : new String[] { "bg", "guage", "volume", "wave", "mode" })
            write(new File(skin, png + ".png"), resource("/pic1/" + png + ".png"));
        write(new File(skin, "skin.dat"), new String(resource("/pic1/skin.dat"), "UTF-8")
                .replaceAll("\\[listC:#\\w+\\]", "[listC:#00FF00]").getBytes("UTF-8"));
        menu('4', '3'); // Skins: 1 and 2 built in, 3 the folder
        assertEquals("c/elsarex/skins/green/", field("imageDir"));
        assertEquals(0x00FF00, field("defaultColor"));
        assertNotNull(field("backImage"));

        write(new File(root, "c/back.png"), resource("/pic0/bg.png"));
        call(player, "loadSkinPath", "c/back.png"); // what FolderPicker hands on
        assertEquals("c/back.png", field("mediaUrl"));
        key(-7); // lyric view shows the picture
        assertNotNull(field("frontImage"));
        key(-7);

        boolean flipped = (Boolean) field("loopPlayback");
        menu('6', '4'); // Display, rotate 180
        assertEquals(!flipped, field("loopPlayback"));
        menu('6', '4');
        assertEquals(flipped, field("loopPlayback"));
        menu('4', '1');
    }

    static byte[] resource(String name) throws Exception {
        java.io.InputStream in = midlet.getClass().getResourceAsStream(name);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1;)
            b.write(c);
        return b.toByteArray();
    }

    // ---- job 10: colour preset edited through the colour picker, title style, font size
    @Test
    public void job10ColourPresetTitleStyleFontSize() throws Exception {
        menu('1', '4', '2'); // Playback, Appearance, Edit colours
        Object list = waitFor("OptionsList");
        key(-2);
        int scheme = (Integer) get(list, "selectedIndex");
        int[] colours = ((int[][]) field("colorTable"))[scheme].clone();
        key(-5); // edit the scheme
        waitFor("ColorListScreen");
        key(-5); // its first colour
        waitFor("ColorPickerScreen");
        key(-4); // the next colour
        key(-6); // pick
        waitFor("ColorListScreen");
        key(-6); // save
        waitFor("OptionsList");
        key(-6); // use it
        waitFor("LyricCanvas");
        assertEquals(scheme, field("colorSet"));
        assertNotEquals(colours[0], ((int[][]) field("colorTable"))[scheme][0]);

        menu('1', '4', '4', '3'); // title style 3
        assertEquals(2, field("titleStyle"));
        menu('1', '4', '3', '5'); // font size 5, large bold
        assertEquals(javax.microedition.lcdui.Font.SIZE_LARGE,
                ((javax.microedition.lcdui.Font) field("lyricFont")).getSize());
    }

    // ---- job 11: key lock, rebinding through the key-function list
    @Test
    public void job11KeyLockAndRebinding() throws Exception {
        hold('#'); // lock
        assertEquals(true, field("scrollingEnabled"));
        int volume = (Integer) field("volume");
        key(-1);
        assertEquals(volume, field("volume"));
        hold('#');
        assertEquals(false, field("scrollingEnabled"));

        menu('1', '5', '4'); // Playback, Keys, Player keys
        waitFor("OptionListScreen");
        key(-5); // key 1
        for (int i = 0; i < 18; i++)
            key(-2);
        key(-5); // next song
        key(-6);
        key(-5); // menu OK saves
        waitFor("ThemeMenu");
        key(-7);
        waitFor("LyricCanvas");
        int track0 = (Integer) field("currentTrack");
        key('1');
        assertEquals((track0 + 1) % 3, field("currentTrack"));
        key('7');
        call(player, "resetKeyMap");
    }

    // ---- job 12: auto-stop shows the clock screen, backlight
    @Test
    public void job12AutoStopClockAndBacklight() throws Exception {
        waitFor("LyricCanvas");
        call(player, "setFullScreen", true); // keep the light on
        assertEquals(true, get(midlet.getClass().getClassLoader().loadClass("com.siemens.mp.game.Light"), "on"));
        call(player, "setSleepMinutes", 1); // auto-stop after 1 s
        key('5');
        Thread.sleep(2500);
        waitFor("PlayerScreen"); // the clock
        call(player, "setSleepMinutes", 0);
        key(-5);
        waitFor("LyricCanvas");
    }

    // ---- rules: LRC parsing, time order, offset, line lookup
    @Test
    public void lrcTagsOffsetSharedStampsAndTimeOrder() throws Exception {
        assertEquals(5, call(track, "selectLyric", "c/music/", "rules-song1.lrc", 1));
        int lrc = (Integer) call(track, "getLrc");
        long[] t = (long[]) call(track, "getTime", lrc);
        // offset 500 added; the shared stamp gives two lines
        assertArrayEquals(new long[] { 1500, 4000, 6500, 9500, 8000 }, t);
        guide(8600, 4);
        assertEquals("Fourth line one", line()); // looked up in time order, not file order
        guide(9600, 1);
        assertEquals("Chorus line", line());
        guide(5000, 1); // back in one step
        assertEquals("Second line one", line());
        guide(0, 1); // time 0 restarts at the first line
        assertEquals(0, call(track, "getIndexLine"));

        assertEquals(3, call(track, "selectLyric", "c/music/", "rules-song2.lrc", 1));
        lrc = (Integer) call(track, "getLrc");
        assertArrayEquals(new long[] { 4000, 500, 2000 }, (long[]) call(track, "getTime", lrc)); // [mm:ss] too
        assertNull(call(track, "getSongTitle"));
        guide(2500, 2);
        assertEquals("Song two B", line());
        assertTrue((Integer) call(track, "selectLyric", "c/music/", "song3.lrc", 1) <= 0);
    }

    /** The player's ticks: forward the guide line moves one line per tick. */
    static void guide(long ms, int ticks) throws Exception {
        for (int i = 0; i < ticks; i++)
            call(track, "setGuideLine", ms, 12000L);
    }

    // ---- rules: playlist order wraps; random order never repeats the current song
    @Test
    public void playlistOrderWrapsAndRandomMovesOn() throws Exception {
        playFromStart(0);
        hold('4'); // previous from the first wraps to the last
        assertEquals(2, field("currentTrack"));
        hold('6');
        assertEquals(0, field("currentTrack"));
        key('0'); // play order: 0 -> 1
        key('0'); // -> 2, random
        assertEquals(2, field("displayMode"));
        for (int i = 0; i < 4; i++) {
            int before = (Integer) field("currentTrack");
            hold('6');
            assertNotEquals(before, field("currentTrack"));
        }
        key('0');
        key('0');
        assertEquals(0, field("displayMode"));
        key('7');
    }
}
