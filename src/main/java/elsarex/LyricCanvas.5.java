package elsarex;

import java.io.IOException;
import java.io.InputStream;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;

public final class LyricCanvas extends RotatableCanvas implements Runnable {
    public static int frameStep = 1;
    private long timeoutMs = 1000L;
    public static int frameDelay = 500;
    private int canvasSize = 160;
    private int screenHeight2;
    private int screenWidth2;
    private byte[] buffer2;
    private Image bgImage;
    private Image cursorImage;
    private Image iconImage;
    private Image frameImage;
    private Graphics canvasGraphics;
    private Font normalFont = Font.getFont(0, 0, 8);
    private int fontSizeIndex = 0;
    private int cursorX = 0;
    private int anchorX = 0;
    private int anchorY = 0;
    private Player player;
    private boolean muted = false;
    private VideoControl videoControl = null;
    private int videoHeight = 0;
    private int videoWidth = 0;
    private boolean displayActive = false;
    private boolean fullscreenVideo = false;
    /**
     * Capacity is fixed from frameDelay when the object is built; loops that run up to frameDelay
     * rely on it not growing afterwards.
     */
    private String[] lyricLines = new String[frameDelay];
    private String[] artists = new String[frameDelay];
    private int trackCount = 0;
    private int currentTrack = 0;
    private int lastTrack = 0;
    private boolean listDirty = false;
    private int[][] colorTable = new int[8][5];
    private int colorSet;
    private int loadedCount = 0;
    private long pausedTotal = 0L;
    /**
     * Stays -1 until a position is known; drawTime shows 0 for any value of 0 or below.
     */
    private long positionMs = -1L;
    private long durationMs = 0L;
    private long nokiaMediaTime = 0L;
    private boolean playing = false;
    private boolean playing2 = false;
    private boolean loading = false;
    private String lrcExt = "lrc";
    private Thread worker = new Thread(this);
    private boolean started;
    private int[] keysShuffle;
    private int[] digitKeys;
    private int[] cancelKeys;
    private int[] keysLast;
    private LyricTrack lyricSource;
    private boolean playbackEnabled = true;
    private boolean loopEnabled2 = true;
    private String sourcePath;
    private String tempPath;
    private boolean useTempName = false;
    private int metaDataMode;
    private int swapOrder;
    private int separatorMask;
    private int searchMode;
    private int pauseSteps;
    private int autoSearchSource;
    private int colorShift;
    private int[] colorPalette = new int[6];
    private ElsaRex elsaRex;
    private int textOffsetX;
    private int textOffsetY;
    private int cellSpacing;
    private int lyricBoxX;
    private int lyricBoxY;
    private int clipRight;
    private int clipBottom;
    private int listNum;
    private int listHeight;
    private int iconWidth;
    private int timeX;
    private int timeY;
    private int defaultColor;
    private int mediaTimeX;
    private int mediaTimeY;
    private int MTColor;

    private void startPlayback() {
        try {
            player.start();
            playing2 = true;
            loading = false;
            String devId = ((MIDlet) elsaRex).getAppProperty("MobilePhone");
            // Only an app property value starting with "NOKIA", in any letter case, enables the
            // restore below.
            String devId2 = devId == null || !devId.toUpperCase().startsWith("NOKIA")
                ? null
                : devId;
            // Nokia devices: restore the saved media position after the player has started
            if (devId2 != null && player != null && durationMs > 0L && nokiaMediaTime > 0L && ((long) (nokiaMediaTime / 1000))<durationMs) {
                try {
                    // If the player already reports more than one second, the saved position is
                    // only logged, not applied.
                    if (player.getMediaTime() / 1000 > 1000L) {
                        System.out.println(new StringBuffer().append("3 = ").append(nokiaMediaTime).toString());
                    } else {
                        System.out.println(new StringBuffer().append("2 = ").append(nokiaMediaTime).toString());
                        nokiaMediaTime = player.setMediaTime(nokiaMediaTime);
                        positionMs = player.getMediaTime() / 1000;
                        // Sets the reference so that now minus pausedTotal gives the position plus
                        // 300 ms; at now 10000 and position 4000 it is 5700.
                        pausedTotal = System.currentTimeMillis() - 300L - positionMs;
                    }

                    // Cleared after either branch so the position is restored at most once; a
                    // MediaException skips this and leaves it set.
                    nokiaMediaTime=0;
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            }
            if (displayActive && player != null && videoControl != null) {
                setPlaying(true);
                videoControl.setVisible(true);
            }
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public final void selectTrack(int n) {
        if (trackCount > 0) {
            // Out-of-range indexes clamp to the ends; an empty list does nothing.
            if (n < 0)
                n = 0;
            else if (n >= trackCount)
                n = trackCount - 1;
            currentTrack = n;
            lastTrack = currentTrack;
            // artists holds the entry addTrack checked with getMediaType, and lyricLines the entry
            // passed alongside it.
            playFile(lyricLines[currentTrack], artists[currentTrack]);
        }
    }

    /**
     * Moves the selection without starting playback.
     */
    private void moveSelection(int n) {
        if (trackCount > 0) {
            // Wraps only when stepping from the exact first or last entry; other overshoots clamp.
            // With 10 tracks, +5 from 8 stops at 9, and +5 from 9 goes to 0.
            if (n > 0 && currentTrack == trackCount - 1) {
                currentTrack = 0;

            } else if (n < 0 && currentTrack == 0) {
                currentTrack = trackCount - 1;

            } else {
                currentTrack += n;
                if (currentTrack < 0) {
                    currentTrack = 0;

                } else if (currentTrack >= trackCount) {
                    currentTrack = trackCount - 1;
                }
            }
        }
    }

    private void openMedia(String string) {
        boolean bl = false;
        // A file whose name holds non-ASCII characters is renamed to a temporary name first
        if (this.useTempName) {
            String string2 = null;
            String string3 = null;
            String string4 = null;
            string2 = string.substring("file:///".length());
            String string5 = null;
            int n = string2.lastIndexOf('/');
            if (n != -1) {
                string3 = string2.substring(0, n + 1);
                string4 = string2.substring(n + 1);
            }
            n = string2.lastIndexOf('.');
            if (n != -1) {
                // The extension comes from the last dot of the whole path and keeps the dot.
                string5 = string2.substring(n);
            }
            boolean bl2 = false;
            if (string4 != null) {
                char[] arrc = string4.toCharArray();
                for (int i = 0; i < arrc.length; ++i) {
                    if (arrc[i] < '\u007f') continue;
                    bl2 = true;
                    break;
                }
            }
            String string6 = string2;
            if (string3 != null && string4 != null && string5 != null && bl2) {
                // Needs a directory, an extension and at least one character of 0x7F or above in
                // the file name; "e:/m/é.mp3" becomes "e:/m/_TEMP_.mp3".
                string6 = new StringBuffer().append(string3).append("_TEMP_").append(string5).toString();
            }
            // Both paths are kept so cleanupTempFile can rename the file back; after a successful
            // open the file keeps the temporary name until that call.
            this.sourcePath = string2;
            this.tempPath = string6;
            if (this.tempPath != null && this.sourcePath != null && !this.tempPath.equals(this.sourcePath)) {
                FileAccess.renameFile(string2, string6);
            }
            string = new StringBuffer().append("file:///").append(string6).toString();
        }
        try {
            System.out.println("try to creat media in fname mode.");
            System.out.println(string);
            this.player = Manager.createPlayer(string);
        } catch (MediaException mediaException) {
            // Only a MediaException leads to the stream fallback; IOException and
            // SecurityException leave player null.
            bl = true;
            this.player = null;
            mediaException.printStackTrace();
        }catch (IOException e) {
            this.player = null;
            e.printStackTrace();
        }catch (SecurityException e) {
            this.player = null;
            e.printStackTrace();
        }
        if (this.player == null && bl) {
            System.out.println("try to creat media in stream mode.");
            StreamConnection streamConnection = null;
            InputStream inputStream = null;
            try {
                streamConnection = (StreamConnection) Connector.open(string);
                inputStream = streamConnection.openInputStream();
            } catch (Exception e) {
                inputStream = null;
                System.out.println("Exception in getting media inputstream.");
                e.printStackTrace();
            } catch (OutOfMemoryError outOfMemoryError) {
                inputStream = null;
                System.out.println("OutOfMemoryError in getting media inputstream.");
                outOfMemoryError.printStackTrace();
            }
            System.out.println("get inputstream ok.");
            try {
                if (inputStream != null) {
                    // The MIME type comes from the media type code; unmapped codes pass an empty
                    // type.
                    this.player = Manager.createPlayer(inputStream, LyricCanvas.mimeTypeFor(string));
                }
            } catch (Exception e) {
                this.player = null;
                System.out.println("Exception in create media from inputstream.");
                e.printStackTrace();
            } catch (OutOfMemoryError outOfMemoryError) {
                this.player = null;
                System.out.println("OutOfMemoryError in create media from inputstream.");
                outOfMemoryError.printStackTrace();
            }
        }
        // Undoes the rename when no player could be made.
        if (this.player == null && this.useTempName) {
            cleanupTempFile();
        }
    }

    /**
     * Any exception is ignored, so fields set before the failing call keep their new values.
     */
    private void applyVideoLayout() {
        try {
            // Reset first so a missing video control leaves the height at 0.
            this.videoHeight = 0;
            if (this.videoControl == null) {
                return;
            }
            // Mode 1 is VideoControl.USE_DIRECT_VIDEO, which draws the video onto this canvas.
            this.videoControl.initDisplayMode(1, this);
            this.videoWidth = this.videoControl.getSourceWidth();
            if (this.videoWidth < this.screenWidth2) {
                this.videoHeight = this.videoControl.getSourceHeight();
            } else {
                // Sources at least as wide as the screen are scaled to its width keeping the
                // aspect ratio: 320x240 on a 176-wide screen gives 132.
                this.videoHeight = this.videoControl.getSourceHeight() * this.screenWidth2 / this.videoControl.getSourceWidth();
            }
            this.videoControl.setDisplayLocation(0, 0);
            this.videoControl.setDisplayFullScreen(true);
            this.fullscreenVideo = false;
            this.displayActive = true;
            this.setPlaying(true);
            if (this.playing) {
                this.videoControl.setVisible(true);
            } else {
                this.videoControl.setVisible(false);
            }
        } catch (Exception e) {
        }
    }

    private static String mimeTypeFor(String string) {
        String string2 = "";
        switch (FileAccess.getMediaType(string)) {
            case 1: {
                string2 = "audio/aac";
                break;
            }
            case 2: {
                string2 = "audio/amr";
                break;
            }
            case 3: {
                string2 = "audio/x-imelody";
                break;
            }
            case 4: {
                string2 = "audio/midi";
                break;
            }
            case 5: {
                string2 = "audio/mpeg";
                break;
            }
            case 6: {
                string2 = "audio/x-wav";
                break;
            }
            case 8: {
                string2 = "video/mpeg";
                break;
            }
            case 9: {
                string2 = "video/3gpp";
            }
        }
        // Code 7 and any unlisted code give an empty string.
        return string2;
    }

    private void cleanupTempFile() {
        // Renames back only when a temporary name was used; clearing both paths makes a second
        // call do nothing.
        if (this.tempPath != null && this.sourcePath != null && !this.tempPath.equals(this.sourcePath)) {
            FileAccess.renameFile(this.tempPath, this.sourcePath);
        }
        this.sourcePath = null;
        this.tempPath = null;
    }

    public final void clearTracks() {
        // Playback is stopped before the list it refers to is cleared.
        stopPlayback();
        currentTrack = 0;
        trackCount = 0;
        loadedCount = 0;
        for (int i = 0; i < frameDelay; ++i) {
            lyricLines[i] = artists[i] = null;
        }
        listDirty = true;
    }

    /**
     * index must be below trackCount; currentTrack follows the moved entry so the selection stays
     * on the same track.
     */
    public final void moveTrackUp(int index) {
        if (index > 0) {
            String tmp1 = lyricLines[index - 1];
            String tmp2 = artists[index - 1];
            lyricLines[index - 1] = lyricLines[index];
            artists[index - 1] = artists[index];
            lyricLines[index] = tmp1;
            artists[index] = tmp2;
            if (index == currentTrack) {
                --currentTrack;
            } else if (index - 1 == currentTrack) {
                ++currentTrack;
            }
            listDirty = true;
        }
    }

    /**
     * index must not be negative; currentTrack follows the moved entry.
     */
    public final void moveTrackDown(int index) {
        if (index < trackCount - 1) {
            String tmp1 = lyricLines[index + 1];
            String tmp2 = artists[index + 1];
            lyricLines[index + 1] = lyricLines[index];
            artists[index + 1] = artists[index];
            lyricLines[index] = tmp1;
            artists[index] = tmp2;
            if (index == currentTrack) {
                ++currentTrack;
            } else if (index + 1 == currentTrack) {
                --currentTrack;
            }
            listDirty = true;
        }
    }

    public final void addTracks(String string, String[] arrstring, int n) {
        // Stops at n, at the array end, or at once for a null array.
        for (int i = 0; i < n && arrstring != null && i < arrstring.length; ++i) {
            addTrack(string, arrstring[i]);
        }
    }

    public final void addTrack(String string, String string2) {
        int n = FileAccess.getMediaType(string2);
        // Only media type codes 1 to 9 are taken; entries beyond the capacity are dropped without
        // notice.
        if (trackCount < frameDelay && n >= 1 && n <= 9) {
            lyricLines[trackCount] = string;
            artists[trackCount] = string2;
            ++trackCount;
            listDirty = true;
        }
    }

    public final void startLyricSearch() {
        String[] arrstring = null;
        String string = this.getPlayingLyric();
        String string2 = this.getMediaFile();
        // getPlayingLyric and getMediaFile must not return null; empty results fall back to the
        // current entries.
        if (string.length() == 0) {
            string = this.getCurrentLyric();
        }
        if (string2.length() == 0) {
            string2 = this.getCurrentTime();
        }
        if (metaDataMode != 0) {
            arrstring = readMetaData();
        }
        // Both sources yield three entries, so indexes 0 to 2 below are always present.
        if (arrstring == null) {
            arrstring = splitArtistTitle(string2, separatorMask, swapOrder);
        }
        String string3 = this.lyricPathFor(string2);
        boolean bl = this.searchMode == 1;
        int n = this.pauseSteps;
        this.elsaRex.showFileInfo(string, string3, arrstring[0], arrstring[1], arrstring[2], bl, n);
    }

    public final void refresh(boolean bl) {
        SearchForm.reset();
        this.deactivate();
        this.repaint();
        if (bl) {
            this.startLyricSearch();
        }
    }

    public final void autoSearch(OptionScreen optionScreen) {
        String string = this.getPlayingLyric();
        String string2 = this.getMediaFile();
        if (string.length() == 0) {
            string = this.getCurrentLyric();
        }
        if (string2.length() == 0) {
            string2 = this.getCurrentTime();
        }
        if (this.trackCount > 0) {
            String[] arrstring = null;
            if (this.metaDataMode != 0) {
                arrstring = readMetaData();
            }
            if (arrstring == null) {
                arrstring = splitArtistTitle(string2, this.separatorMask, this.swapOrder);
            }
            String string3 = null;
            // Values other than 1 to 4 leave no search directory.
            if (this.autoSearchSource == 0) {
                string3 = null;
            } else if (this.autoSearchSource == 1) {
                string3 = string;
            } else if (this.autoSearchSource == 2) {
                string3 = this.elsaRex.getSourcePath();
            } else if (this.autoSearchSource == 3) {
                string3 = this.elsaRex.getFileName();
            } else if (this.autoSearchSource == 4) {
                string3 = this.elsaRex.getArchivePath();
            }
            // A non-empty directory always ends in '/' before being passed on.
            if (string3 != null && string3.length() > 0 && !string3.endsWith("/")) {
                string3 = new StringBuffer().append(string3).append("/").toString();
            }
            String string4 = this.lyricPathFor(string2);
            // An empty lyric path means the name has no dot or fewer than three characters, and no
            // search starts.
            if (string4 != null && string4.length() > 0) {
                // colorShift indexes the six-entry palette, so it must stay within 0 to 5.
                int n = this.colorShift;
                int n2 = colorPalette[n] & 15;
                int n3 = colorPalette[n] >> 4 & 15;
                boolean bl = this.searchMode == 1;
                int n4 = this.pauseSteps;
                int n5 = 0;
                // Mode 0 packs two values into the low and high nibble
                if (n == 0) {
                    // Example: an entry of 0x35 gives 5 in the low nibble and 3 in the high one; 5
                    // is passed as the color and 3 as the last argument.
                    n5 = n3;
                    n3 = n2;
                } else {
                    n3 = colorPalette[n];
                }
                SearchForm.startSearch(optionScreen, this.lyricSource, string3, string4, n, arrstring[0], arrstring[1], arrstring[2], n3, bl, n4, n5);
                this.showRemovePrompt();
            } else {
                this.elsaRex.showAlert("\u5f53\u524d\u6b4c\u66f2\u4e0d\u80fd\u81ea\u52a8\u641c\u7d22!", optionScreen, 3000);
            }
        } else {
            this.elsaRex.showAlert("\u5f53\u524d\u5217\u8868\u6ca1\u6709\u6b4c\u66f2!", optionScreen, 3000);
        }
    }

    private String[]readMetaData(){
        String[] keys ={
            "title","author","album"};
        String[] str = null;
        MetaDataControl mdc = null;
        String[] mkeys = null;
        if (this.player!=null && (mdc = (MetaDataControl)((Controllable)this.player).getControl("MetaDataControl")) != null){
            mkeys = mdc.getKeys();
        }
        for (int i = 0; mkeys != null && i < mkeys.length; ++i){
            System.out.println(new StringBuffer().append(mkeys[i]).append(" = ").append(mdc.getKeyValue(mkeys[i])).toString());
            for (int j = 0; j < keys.length; ++j){
                // Keys match regardless of case; slot 0 is title, 1 author, 2 album, and a later
                // match for the same key overwrites an earlier one.
                if (mkeys[i].toLowerCase().equals(keys[j].toLowerCase())){
                    if (str == null){
                        str = new String[3];
                    }
                    str[j] = mdc.getKeyValue(mkeys[i]);
                    if (str[j] != null){
                        str[j] = LyricCanvas.decodeFullWidth(str[j]);
                    }
                }
            }
        }
        for (int k = 0; str != null && k < str.length; ++k){
            if (str[k] == null){
                str[k] = "";
            }
        }
        // Null when there is no control or no key matched; otherwise unmatched slots hold empty
        // strings.
        return str;
    }
    // Characters in the 0xFF00 range carry raw bytes; byte pairs are decoded back into characters
    private static String decodeFullWidth(String string) {
        int j;
        char c;
        char[] arrc2;
        char[] arrc = string.toCharArray();
        int i = 0;
        int n = 0;
        byte[] arrc3 = new byte[2];
        while (i < arrc.length) {
            if (((c = arrc[i]) & 65280) == 65280) {
                // The low byte plus 64 gives the byte value, so U+FF41 yields 0x81. The next
                // character is always taken as the second byte, whatever its high byte.
                j = (c & 255) + 64;
                if (i + 1 < arrc.length) {
                    c = arrc[i + 1];
                    int byte1 = (c & 255) + 64;
                    arrc3[0] = (byte) j;
                    arrc3[1] = (byte) byte1;
                    // Only the first decoded character of each pair is kept.
                    arrc2 = TextCodec.decodeChars(arrc3, 0, arrc3.length);
                    arrc[n++] = arrc2[0];
                    ++i;
                } else {
                    // A marked character with no successor is kept as the shifted value itself.
                    arrc[n++] = (char) j;
                }
            } else {
                arrc[n++] = (char) c;
            }
            ++i;
        }
        // Output is written back into the input array; this works because the write index never
        // passes the read index.
        return String.valueOf(arrc, 0, n);
    }

    // Splits a file name into up to three parts at the separators enabled in the bit mask
    private static String[] splitArtistTitle(String string, int n, int n2) {
        String[] arrstring = new String[3];
        char[] arrc = new char[]{'-', '\uff0d', '+', '\uff0b', '&', '\uff06', '@', '\uff20', ' ', '\u3000'};
        StringBuffer stringBuffer = new StringBuffer();
        // Bit k of the mask enables the k-th pair, an ASCII sign and its full-width form: bit 0
        // '-', bit 1 '+', bit 2 '&', bit 3 '@', bit 4 space. A mask of 17 enables '-' and space.
        for (int i = 0; i < arrc.length; i += 2) {
            if ((n & 1 << i / 2) == 0) continue;
            stringBuffer.append(arrc[i]).append(arrc[i + 1]);
        }
        char[] arrc2 = stringBuffer.toString().toCharArray();
        int n3 = string.lastIndexOf('.');
        if (n3 != -1) {
            string = string.substring(0, n3);
        }
        // Only three parts are kept and anything after the third cut is dropped, so "a-b-c-d"
        // gives "a", "b", "c".
        for (int i = 0; i < arrstring.length; ++i) {
            int n4;
            arrstring[i] = "";
            // Leading separators are stripped using all ten signs, whether or not the mask enables
            // them.
            for (n4 = 0; string.length() > 0 && n4 == 0; ) {
                n4 = 1;
                int n5 = 0;
                while (n5 < arrc.length) {
                    if (string.charAt(0) == arrc[n5]) {
                        string = string.substring(1);
                        n4 = 0;
                        break;
                    }
                    ++n5;
                }
            }
            int n6 = -1;
            // Separators are tried in the order of the enabled list, and the first one found
            // anywhere in the rest wins, even if another enabled separator comes earlier; with '-'
            // and space enabled, "A B-C" splits into "A B" and "C".
            for (n4 = 0; arrc2 != null && n4 < arrc2.length && (n6 = string.indexOf(arrc2[n4])) == -1; ++n4) {
            }
            String string2;
            if (n6 != -1) {
                string2 = string.substring(0, n6);
                string = string.substring(n6 + 1);
            } else {
                string2 = string;
                string = "";
            }
            for (n4 = 0; string2.length() > 0 && n4 == 0; ) {
                n4 = 1;
                int n7 = 0;
                while (n7 < arrc.length) {
                    if (string2.charAt(string2.length() - 1) == arrc[n7]) {
                        string2 = string2.substring(0, string2.length() - 1);
                        n4 = 0;
                        break;
                    }
                    ++n7;
                }
            }
            arrstring[i] = string2;
        }
        // Mode 1 swaps the first two parts only when both are non-empty.
        if (n2 == 1 && arrstring[0].length() > 0 && arrstring[1].length() > 0) {
            String string3 = arrstring[1];
            arrstring[1] = arrstring[0];
            arrstring[0] = string3;
        }
        return arrstring;
    }

    private String lyricPathFor(String string) {
        // Example: "song.mp3" becomes "song.lrc"; names under three characters or without a dot
        // give "".
        if (string == null || string.length() < 3) {
            return "";
        }
        int n = string.lastIndexOf('.');
        if (n == -1) {
            return "";
        }
        return new StringBuffer().append(string.substring(0, n + 1)).append(this.lrcExt).toString();
    }

    private void drawTime() {
        long l = this.positionMs <= 0 ? 0 : this.positionMs / 1000;
        if (this.frameImage != null) {
            // Slot order is minute tens, minute units, cell 10 as separator, second tens, second
            // units; the layout holds times under 100 minutes.
            int[] arrn = new int[]{(int) (l / 60 / 10), (int) (l / 60 % 10), 10, (int) (l % 60 / 10), (int) (l % 60 % 10)};
            // frameImage is a strip of 12 equal cells; a glyph is shown by shifting the strip left
            // by its cell index inside a one-cell clip. A width of 96 gives 8-pixel cells, so
            // digit 7 in slot 2 is drawn at timeX + 16 - 56.
            int n = this.frameImage.getWidth() / 12;
            int n2 = this.frameImage.getHeight();
            for (int i = 0; i < 5; ++i) {
                this.canvasGraphics.setClip(this.timeX + i * n, this.timeY, n, n2);
                this.canvasGraphics.drawImage(this.frameImage, this.timeX + i * n - n * arrn[i], this.timeY, 0);
            }
        } else {
            int[] arrn = new int[]{0, 16777215, 16711680, 16744448, 16776960, 65280, 65535, 255, 16711935, 0};
            char[] arrc = new char[]{(char) (l / 60 / 10 + 48), (char) (l / 60 % 10 + 48), ':', (char) (l % 60 / 10 + 48), (char) (l % 60 % 10 + 48)};
            // MTColor picks entries 1 to 9; any other value falls back to entry 1.
            this.canvasGraphics.setColor(this.MTColor < 1 || this.MTColor >= arrn.length ? arrn[1] : arrn[this.MTColor]);
            TextRenderer.drawChars(this.canvasGraphics, arrc, 0, 5, this.mediaTimeX, this.mediaTimeY, 0);
        }
        // Restores the full canvas clip that the digit loop narrowed.
        this.canvasGraphics.setClip(0, 0, this.canvasSize, this.canvasSize);
    }

    private void drawLyrics() {
        // The text offsets apply only when the screen is square.
        int n = this.lyricBoxX + (this.screenWidth2 != this.screenHeight2 ? 0 : this.textOffsetX);
        int n2 = this.lyricBoxY + (this.screenWidth2 != this.screenHeight2 ? 0 : this.textOffsetY);
        int n3 = this.listNum;
        int n4 = this.listHeight;
        // colorSet picks a row of the 8-row table; other values use defaultColor.
        this.canvasGraphics.setColor(this.colorSet >= 0 && this.colorSet < 8 ? this.colorTable[this.colorSet][0] : this.defaultColor);
        this.canvasGraphics.setClip(0, 0, this.canvasSize, this.canvasSize);
        this.canvasGraphics.setFont(this.normalFont);
        if (this.trackCount <= 0) {
            TextRenderer.drawText(this.canvasGraphics, LangLoader.langString14, n + this.iconWidth + 2, n2, 0);
            TextRenderer.drawText(this.canvasGraphics, LangLoader.langString15, n, n2 + n4, 0);
            TextRenderer.drawText(this.canvasGraphics, LangLoader.langString218, n, n2 + n4 * 2, 0);
            TextRenderer.drawText(this.canvasGraphics, LangLoader.langString221, n, n2 + n4 * 3, 0);
        } else {
            if (this.currentTrack >= this.trackCount) {
                this.currentTrack = this.trackCount - 1;
            }
            if (this.currentTrack < 0) {
                this.currentTrack = 0;
            }
            String string = "";
            if (this.playbackEnabled) {
                string = new StringBuffer().append(string).append(new StringBuffer().append(this.currentTrack + 1).append(":").toString()).toString();
            }
            string = new StringBuffer().append(string).append(this.artists[this.currentTrack]).toString();
            int n5 = 0;
            // With loopEnabled2 false the text is cut at its last dot, after the number prefix was
            // added.
            if (!this.loopEnabled2 && (n5 = string.lastIndexOf(46)) >= 0) {
                string = string.substring(0, n5);
            }
            this.canvasGraphics.setClip(n - 1, n2, this.clipRight - this.lyricBoxX, this.clipBottom - this.lyricBoxY);
            // The current track sits on the first row, shifted right past the icon.
            TextRenderer.drawText(this.canvasGraphics, string, n + this.iconWidth + 2, n2, 0);
            int n6 = this.currentTrack + 1;
            while (n6 < this.trackCount && n6 < this.currentTrack + n3) {
                string = "";
                if (this.playbackEnabled) {
                    string = new StringBuffer().append(string).append(new StringBuffer().append(n6 + 1).append(":").toString()).toString();
                }
                string = new StringBuffer().append(string).append(this.artists[n6]).toString();
                n5 = 0;
                if (!this.loopEnabled2 && (n5 = string.lastIndexOf(46)) >= 0) {
                    string = string.substring(0, n5);
                }
                TextRenderer.drawText(this.canvasGraphics, string, n, n2 + (n6 - this.currentTrack) * n4, 0);
                ++n6;
            }
            // Wrap around to the start of the list when the remaining tracks don't fill the view
            int n7 = 0;
            if (n6 - this.currentTrack < n3) {
                // Example: ten tracks, five rows, current track 8: rows show 8 and 9, then 5 - 2 =
                // 3 more rows show tracks 0 to 2. With three tracks and current 1, 3 - 2 = 1 row
                // adds track 0, so no track appears twice.
                n7 = (this.trackCount < n3 ? this.trackCount : n3) - (this.trackCount - this.currentTrack);
            }
            for (int i = 0; i < n7; ++i) {
                string = "";
                if (this.playbackEnabled) {
                    string = new StringBuffer().append(string).append(new StringBuffer().append(i + 1).append(":").toString()).toString();
                }
                string = new StringBuffer().append(string).append(this.artists[i]).toString();
                n5 = 0;
                if (!this.loopEnabled2 && (n5 = string.lastIndexOf(46)) >= 0) {
                    string = string.substring(0, n5);
                }
                // Wrapped rows continue below the last drawn row, so their offset counts on from
                // the current track.
                TextRenderer.drawText(this.canvasGraphics, string, n, n2 + (n6 + i - this.currentTrack) * n4, 0);
            }
            this.canvasGraphics.setClip(0, 0, this.canvasSize, this.canvasSize);
        }
    }
   
}
