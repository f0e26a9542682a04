package elsarex;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.FramePositioningControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public final class LyricCanvas extends RotatableCanvas implements Runnable {
    public static int          startupMode      = 1;
    private int                offsetX          = 0;
    private int                offsetY          = 0;
    private long               checkTime        = 1000L;
    public static int          maxTracks        = 500;
    private int                canvasSize       = 160;
    private int                screenHeight;
    private int                screenWidth;
    private int                mode             = 0;
    private String             imageDir         = "/pic0/";
    private String             skinName;
    private byte[]             imageData;
    private ResourcePack       resourcePack     = null;
    private byte[]             extraData;
    private byte[]             buffer2;
    private Image              barImage;
    private Image              bgImage;
    private Image              iconImage;
    private Image              highlightImage;
    private Image              backgroundImage;
    private Image              arrowImage;
    private Image              frameImage;
    private Image              iconImage2;
    private Graphics           canvasGraphics;
    private boolean            upright          = true;
    private boolean            layoutDirty      = true;
    private Font               normalFont       = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                                   Font.SIZE_SMALL);
    private Font               lyricFont        = normalFont;
    private int                fontSizeIndex    = 0;
    private int                fontStep         = 0;
    private int                colorShift       = 0;
    private int                sleepSeconds     = 0;
    // time counted towards the sleep and auto-stop timers
    private int                elapsedMs        = 0;
    private Player             player;
    private VolumeControl      volumeControl    = null;
    private boolean            muted            = false;
    private int                volume           = 50;
    private int                colorBase        = 0;
    private VideoControl       videoControl     = null;
    private int                videoHeight      = 0;
    private int                videoWidth       = 0;
    private boolean            videoVisible     = false;
    private int                lyricLeadIn      = 10;
    private FramePositioningControl frameControl = null;
    /**
     * The capacity is fixed at construction. Changing maxTracks later does not resize these
     * arrays.
     */
    private String[]           trackNames       = new String[maxTracks];
    private String[]           trackPaths       = new String[maxTracks];
    private int                trackCount       = 0;
    private int                currentTrack     = 0;
    private int                playingTrack     = 0;
    private boolean            listDirty        = false;
    private static int         MODE_ALL         = 2;
    private static int         MODE_RANDOM      = 3;
    private int                playMode         = 0;
    private String             currentPath;
    // per colour scheme: index 2 status text, 3 lyric text, 4 highlighted lyric text
    private int[][]            colorTable       = new int[8][5];
    private int                colorIndex;
    private String             titleText;
    private int                titleTextWidth   = 0;
    private int                titleScrollX     = 0;
    private int                titleStyle       = 0;
    private int                scrollEffect     = 0;
    private int                lineAlign        = 0;
    private long               pauseTime        = 0L;
    private long               startTime        = 0L;
    /**
     * -1 means the position is not tracked. Otherwise it is in milliseconds since startTime.
     */
    private long               positionMs       = -1L;
    private long               durationMs       = 0L;
    private boolean            noMedia          = false;
    private boolean            showSpectrum     = true;
    private boolean            playing          = false;
    private boolean            paused           = false;
    private boolean            autoAdvance      = false;
    private int                listMode;
    private int                lyricEncoding;
    private String             lrcExt           = "lrc";
    private String             lrdExt           = "lrd";
    private boolean            fullScreen       = false;
    private int                seekCount        = 0;
    private int                brightness;
    private int                volumeHintTicks  = 0;
    private long               seekStartMs      = 0L;
    private int                pageSizeLines    = 2;
    private int                keyHintTicks     = 0;
    private boolean            lyricVisible     = false;
    private int                repeatState      = 2;
    private int                autoStopSeconds;
    private boolean            running          = false;
    /**
     * Created with this canvas as its Runnable. run() loops for as long as running is true.
     */
    private Thread             worker           = new Thread(this);
    /**
     * Target period of one worker tick, in milliseconds.
     */
    private long               frameDelayMs     = 220L;
    private int[]              keyCodes;
    private int[]              keyBindings;
    private boolean            keysFlag;
    private boolean            lockMode         = false;
    private boolean            keysEnabled      = true;
    private int[]              keySeek;
    private FileSystem         fileStore        = FileAccess.createFileSystem();
    private LyricTrack         lyricTrack;
    private boolean            loadPending      = false;
    private String             loadDir;
    private String             loadName;
    private boolean            defaultLoadPending = false;
    private boolean            showTitle        = true;
    private boolean            showArtist       = true;
    private boolean            showTime         = true;
    private boolean            wrapLines        = true;
    private boolean            alwaysOn         = false;
    private int                selectedLayout;
    private int                startPage;
    private MenuController     menuController;
    private ElsaRex          elsaRex;
    // extra lyric offsets used on square screens
    private int                squareOffsetX;
    private int                squareOffsetY;
    private int                headerHeight;
    private int                barStep;
    private int                barX;
    private int                barY;
    private int                barAreaWidth;
    private int                titleX;
    private int                titleY;
    private int                titleWidth;
    private int                lyricLeft;
    private int                lyricTop;
    private int                lyricRight;
    private int                lyricBottom;
    private int                lyricColor;
    private int                highlightColor;
    private int                statusColor;
    private int[]              barHeights       = null;

    private void drawSpectrum() {
        // A colorIndex outside 0..7 falls back to the individual colour fields.
        int color = colorIndex >= 0 && colorIndex < 8 ? colorTable[colorIndex][2] : statusColor;
        // Paused shows text, playing shows spectrum bars, and with video visible or the spectrum
        // off it shows "playing" text. With no open player it shows "stopped" text.
        if (player != null && player.getState() != Player.CLOSED && (playing || paused)) {
            if (paused) {
                int textWidth = TextMeasure.stringWidth(normalFont, LangLoader.textPaused);
                canvasGraphics.setColor(color);
                int x = barX + (barAreaWidth - textWidth) / 2;
                int y = barY + (barImage.getHeight() - TextMeasure.height(normalFont)) / 2;
                TextRenderer.drawString(canvasGraphics, LangLoader.textPaused, x, y, 0);
                return;
            }
            if (!videoVisible && showSpectrum) {
                if (playing && barHeights != null) {
                    for (int bar = 0; bar < barHeights.length; bar++) {
                        int top = barHeights[bar];
                        // Bars sit barImage width + 1 pixels apart. Each is clipped from its top
                        // offset down to the bottom of the image.
                        canvasGraphics.setClip(barX + bar * (barImage.getWidth() + 1), barY + top, barImage.getWidth(), barImage.getHeight() - top);
                        canvasGraphics.drawImage(barImage, barX + bar * (barImage.getWidth() + 1), barY, 0);
                    }
                    canvasGraphics.setClip(0, 0, canvasSize, canvasSize);
                }
                return;
            }
            int textWidth = TextMeasure.stringWidth(normalFont, LangLoader.textPlaying);
            canvasGraphics.setColor(color);
            int x = barX + (barAreaWidth - textWidth) / 2;
            int y = barY + (barImage.getHeight() - TextMeasure.height(normalFont)) / 2;
            TextRenderer.drawString(canvasGraphics, LangLoader.textPlaying, x, y, 0);
            return;
        }
        int textWidth = TextMeasure.stringWidth(normalFont, LangLoader.textStopped);
        canvasGraphics.setColor(color);
        int x = barX + (barAreaWidth - textWidth) / 2;
        int y = barY + (barImage.getHeight() - TextMeasure.height(normalFont)) / 2;
        TextRenderer.drawString(canvasGraphics, LangLoader.textStopped, x, y, 0);
    }

    // "mm:ss/mm:ss(pp%)"
    private static String formatTime(long position, long duration) {
        char[] chars = new char[16];
        // Rounds to the nearest second: 125600 ms gives 126 s, written as "02:06". The percentage
        // below uses the unrounded milliseconds. With duration 250000 the full result is
        // "02:06/04:10(50%)". Minutes get exactly two digits.
        long positionSecs = position / 1000L + (position % 1000L >= 500L ? 1 : 0);
        chars[0] = (char) (int) (48L + positionSecs / 60L / 10L);
        chars[1] = (char) (int) (48L + positionSecs / 60L % 10L);
        chars[2] = ':';
        chars[3] = (char) (int) (48L + positionSecs % 60L / 10L);
        chars[4] = (char) (int) (48L + positionSecs % 60L % 10L);
        chars[5] = '/';
        long durationSecs = duration / 1000L + (duration % 1000L >= 500L ? 1 : 0);
        chars[6] = (char) (int) (48L + durationSecs / 60L / 10L);
        chars[7] = (char) (int) (48L + durationSecs / 60L % 10L);
        chars[8] = ':';
        chars[9] = (char) (int) (48L + durationSecs % 60L / 10L);
        chars[10] = (char) (int) (48L + durationSecs % 60L % 10L);
        chars[11] = '(';
        chars[12] = (char) (int) (48L + position * 100L / duration / 10L);
        chars[13] = (char) (int) (48L + position * 100L / duration % 10L);
        chars[14] = '%';
        chars[15] = ')';
        return String.valueOf(chars);
    }

    private void drawStatusText() {
        if (titleText != null && titleText.length() > 0) {
            if (titleTextWidth > 0) {
                int color = colorIndex >= 0 && colorIndex < 8 ? colorTable[colorIndex][2] : statusColor;
                canvasGraphics.setColor(color);
                TextRenderer.drawString(canvasGraphics, titleText, titleX + titleScrollX, titleY, 0);
            }
        }
    }

    private void drawTitle() {
        // The clip is limited to one line of the title box. drawStatusText, used as the fallback
        // below, draws inside this same clip.
        canvasGraphics.setClip(titleX, titleY, titleWidth + 1, TextMeasure.height(normalFont));
        try {
            // Styles 4–6 show the current lyric line left, centred or right aligned. Styles 7–9
            // show the karaoke line with the same alignments.
            if (titleStyle >= 4 && titleStyle <= 6) {
                String line = lyricTrack.getCurrentLine();
                if (titleStyle == 4) {
                    if (line != null) {
                        canvasGraphics.setColor(16777215);
                        TextRenderer.drawString(canvasGraphics, line, titleX, titleY, 20);
                    }
                    return;
                }
                if (titleStyle == 5) {
                    if (line != null) {
                        canvasGraphics.setColor(16777215);
                        TextRenderer.drawString(canvasGraphics, line, titleX + titleWidth / 2, titleY, 17);
                    }
                    return;
                }
                if (titleStyle == 6 && line != null) {
                    canvasGraphics.setColor(16777215);
                    TextRenderer.drawString(canvasGraphics, line, titleX + titleWidth, titleY, 24);
                }
                return;
            }
            if (titleStyle < 7 || titleStyle > 9) {
                return;
            }
            // karaoke style: the sung part is drawn in the scheme colour, the rest in a fixed colour
            int[] sungWidth = new int[1];
            String line = lyricTrack.getKaraokeLine(normalFont, titleWidth, sungWidth);
            if (line == null) {
                return;
            }
            int split = sungWidth[0];
            // Clamping keeps the unsung clip width (titleWidth - split) from going negative.
            if (split > titleWidth) {
                split = titleWidth;
            }
            int lineWidth = TextMeasure.stringWidth(normalFont, line);
            int x = titleX;
            if (titleStyle == 7) {
                x = titleX;
            } else if (titleStyle == 8) {
                x = titleX + titleWidth / 2 - lineWidth / 2;
            } else if (titleStyle == 9) {
                x = titleX + titleWidth - 2 - lineWidth;
            }
            canvasGraphics.setColor(8433919);
            // The unsung part is drawn first, clipped to start at the split point. The sung part
            // is then drawn over [x, x + split) in the scheme colour.
            canvasGraphics.setClip(x + split, titleY, titleWidth - split, TextMeasure.height(normalFont));
            TextRenderer.drawString(canvasGraphics, line, x, titleY, 20);
            int color = colorIndex >= 0 && colorIndex < 8 ? colorTable[colorIndex][2] : statusColor;
            canvasGraphics.setColor(color);
            canvasGraphics.setClip(x, titleY, split, TextMeasure.height(normalFont));
            TextRenderer.drawString(canvasGraphics, line, x, titleY, 20);
        } catch (RuntimeException e) {
            drawStatusText();
            e.printStackTrace();
        }
    }

    private void drawLyrics() {
        int[] layout = new int[3];
        // On square screens the lyric block is moved by the extra square offsets.
        int x = lyricLeft + (screenWidth != screenHeight ? 0 : squareOffsetX);
        int y = lyricTop + (screenWidth != screenHeight ? 0 : squareOffsetY);
        long position;
        // During a seek the lyric follows the seek target. Otherwise a negative position, such as
        // the -1 "not tracked" value, is treated as 0.
        if (seekStartMs == 0L) {
            if ((position = positionMs) < 0L) {
                position = 0L;
            }
        } else {
            position = seekPosition();
        }
        String[] lines;
        try {
            // In the shown use, layout[0] is the y offset of the first line, and lines in
            // [layout[1], layout[2]) are highlighted.
            lines = lyricTrack.getLinesAt(position, layout, lyricRight - lyricLeft, lyricBottom - lyricTop);
        } catch (RuntimeException e) {
            lines = null;
            e.printStackTrace();
        }
        if (lines == null) {
            drawNoLyricHint();
            return;
        }
        // The clip is one pixel wider on each side so glyph edges at the borders are not cut off.
        canvasGraphics.setClip(x - 1, y, lyricRight - lyricLeft + 2, lyricBottom - lyricTop);
        int textColor = colorIndex >= 0 && colorIndex < 8 ? colorTable[colorIndex][3] : lyricColor;
        int activeColor = colorIndex >= 0 && colorIndex < 8 ? colorTable[colorIndex][4] : highlightColor;
        // 20, 17 and 24 equal the Graphics anchors TOP|LEFT, TOP|HCENTER and TOP|RIGHT.
        int anchor = 0;
        if (lineAlign == 0) {
            anchor = 20;
        } else if (lineAlign == 1) {
            x += (lyricRight - lyricLeft) / 2;
            anchor = 17;
        } else if (lineAlign == 2) {
            x += lyricRight - lyricLeft;
            anchor = 24;
        }
        int lineY = y + layout[0];
        canvasGraphics.setFont(lyricFont);
        for (int line = 0; line < lines.length; line++) {
            if (line >= layout[1] && line < layout[2]) {
                canvasGraphics.setColor(activeColor);
            } else {
                canvasGraphics.setColor(textColor);
            }
            TextRenderer.drawString(canvasGraphics, lines[line], x, lineY, anchor);
            // Line pitch is the lyric font height plus 2 pixels.
            lineY += TextMeasure.height(lyricFont) + 2;
        }
        // The clip and font are restored because other drawing assumes the full canvas and
        // normalFont.
        canvasGraphics.setClip(0, 0, canvasSize, canvasSize);
        canvasGraphics.setFont(normalFont);
    }

    private void drawNoLyricHint() {
        int lineHeight = TextMeasure.height(lyricFont);
        int color = colorIndex >= 0 && colorIndex < 8 ? colorTable[colorIndex][4] : highlightColor;
        canvasGraphics.setColor(color);
        // Width and height are swapped when the canvas is not upright, so the hint stays centred.
        int centerX = (upright ? screenWidth : screenHeight) / 2;
        int centerY = ((upright ? screenHeight : screenWidth) - TextMeasure.height(lyricFont)) / 2;
        String message;
        if (!playing && !paused) {
            if (trackCount > 0) {
                message = LangLoader.textSelectTrack;
            } else {
                message = LangLoader.textNoTracks;
            }
        } else {
            message = LangLoader.textNoLyric;
        }
        TextRenderer.drawString(canvasGraphics, message, centerX, centerY - lineHeight - 2, 17);
        TextRenderer.drawString(canvasGraphics, LangLoader.textHintLine1, centerX, centerY, 17);
        TextRenderer.drawString(canvasGraphics, LangLoader.textHintLine2, centerX, centerY + lineHeight + 2, 17);
    }

    public final void run() {
        while (running) {
            try {
                long tickStart = System.currentTimeMillis();
                // Pending loads run on this thread before anything else. continue starts the next
                // pass at once, without sleeping.
                if (defaultLoadPending) {
                    lyricTrack.loadDefault(this);
                    defaultLoadPending = false;
                    repaint();
                    continue;
                }
                if (loadPending) {
                    lyricTrack.load(this, loadDir, loadName, lyricEncoding);
                    loadPending = false;
                    repaint();
                    continue;
                }
                // the player falls back to PREFETCHED when a track has ended
                if (autoAdvance && !paused && player != null && player.getState() == Player.PREFETCHED) {
                    stopPlayback();
                    if (playMode != 0) {
                        if (playMode == MODE_RANDOM && trackCount > 0) {
                            // Moves the selection back one, wrapping at zero, before playNext
                            // runs. Adding trackCount first keeps the dividend non-negative,
                            // because Java's % keeps the sign of the dividend. With trackCount 5
                            // and currentTrack 0 the result is 4.
                            currentTrack = (trackCount + currentTrack - 1) % trackCount;
                        }
                        playNext();
                    }
                    repaint();
                }
                if (seekStartMs == 0L) {
                    long position = positionMs > 0L ? positionMs : 0L;
                    long duration = durationMs > 0L ? durationMs : 0L;
                    if (lyricTrack != null) {
                        lyricTrack.updatePosition(position, duration);
                    }
                }
                if (barHeights != null && barStep > 0) {
                    int steps = barImage.getHeight() / barStep;
                    for (int bar = 0; bar < barHeights.length; bar++) {
                        // Each value is the top offset of a bar and a multiple of barStep.
                        // drawSpectrum clips from barY + offset, so a larger value draws a shorter
                        // bar. The barStep > 0 guard above prevents division by zero.
                        barHeights[bar] = barStep * RandomUtil.nextInt(steps);
                    }
                }
                if (playing || paused) {
                    if (titleStyle == 0) {
                        // Style 0 is a marquee: it moves 2 pixels left per tick and restarts at
                        // the right edge once the text has fully left the box.
                        titleScrollX -= 2;
                        if (titleScrollX < -titleTextWidth) {
                            titleScrollX = titleWidth;
                        }
                    } else if (titleStyle != 1) {
                        if (titleStyle == 2) {
                            // Style 2 centres the title, style 3 right-aligns it, and every other
                            // style pins it at 0.
                            titleScrollX = (titleWidth - titleTextWidth) / 2;
                        } else if (titleStyle == 3) {
                            titleScrollX = titleWidth - titleTextWidth;
                        } else {
                            titleScrollX = 0;
                        }
                    } else {
                        titleScrollX = 0;
                    }
                }
                if (isShown() && (playing || paused)) {
                    repaint();
                }
                if (isShown() && (seekCount != 0 || volumeHintTicks != 0 || seekStartMs != 0L || keyHintTicks != 0)) {
                    repaint();
                }
                if (isShown() && (sleepSeconds != 0 || autoStopSeconds != 0)) {
                    // Adds the nominal tick length, not the measured time, and counts only while
                    // the canvas is shown. Each timer fires once strictly more than its number of
                    // seconds has passed.
                    elapsedMs = (int) (elapsedMs + frameDelayMs);
                    if (sleepSeconds != 0 && elapsedMs / 1000 > sleepSeconds) {
                        elsaRex.requestBack();
                    }
                    if (autoStopSeconds != 0 && elapsedMs / 1000 > autoStopSeconds) {
                        elsaRex.onTimerExpired();
                    }
                }
                long delay;
                // Subtracting the time this tick took keeps the period near frameDelayMs. The 1 ms
                // floor keeps Thread.sleep from getting zero or a negative value, which it rejects
                // with IllegalArgumentException.
                if ((delay = frameDelayMs - (System.currentTimeMillis() - tickStart)) < 1L) {
                    delay = 1L;
                }
                Thread.sleep(delay);
                if (positionMs != -1L) {
                    if (playing) {
                        // While playing, the position is wall-clock time since startTime. A value
                        // of -1 means the position is not tracked at all.
                        positionMs = System.currentTimeMillis() - startTime;
                        continue;
                    }
                    if (paused) {
                        // keep the start time moving so the position stays frozen while paused
                        long now = System.currentTimeMillis();
                        // Sets the start time forward by the paused span, so the wall-clock
                        // position computed while playing does not jump after resume.
                        startTime += now - pauseTime;
                        pauseTime = now;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public final void setSkin(int mode, String name) {
        // The images are reloaded first, and then existing lyric lines are rewrapped to the lyric
        // width of the new skin.
        loadSkinImages(mode, name);
        if (lyricTrack != null && lyricTrack.hasLyric()) {
            lyricTrack.refreshLines();
            lyricTrack.refreshAt(lyricRight - lyricLeft);
        }
        this.mode = mode;
    }

    public final int getMode() {
        return mode;
    }

    public final String getImageDir() {
        return imageDir;
    }

    public final void setShowSpectrum(boolean showSpectrum) {
        this.showSpectrum = showSpectrum;
    }

    public final boolean isShowSpectrum() {
        return showSpectrum;
    }

    public final void toggleFullScreen() {
        setFullScreen(!fullScreen);
    }

    public final void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        PlayerScreen.setTimerEnabled(fullScreen);
        if (this.fullScreen) {
            DeviceLight.lightOn();
            return;
        }
        DeviceLight.lightOff();
    }

    public final boolean isFullScreen() {
        return fullScreen;
    }

    public final void setBrightness(int brightness) {
        // Values outside 0..100 are ignored and the stored brightness is left as it is.
        if (brightness >= 0 && brightness <= 100) {
            DeviceLight.setBrightness(brightness);
            this.brightness = brightness;
        }
    }

    public final int getBrightness() {
        return brightness;
    }

    public final String[] getTrackNames() {
        return trackNames;
    }

    public final String[] getTrackPaths() {
        return trackPaths;
    }

    public final int getTrackCount() {
        return trackCount;
    }

    public final int getPlayingIndex() {
        return playingTrack;
    }

    public final String getSelectedTrackPath() {
        // Returns "" rather than null when the list is empty.
        if (trackCount > 0) {
            return trackPaths[currentTrack];
        }
        return "";
    }

    public final String getSelectedTrackName() {
        if (trackCount > 0) {
            return trackNames[currentTrack];
        }
        return "";
    }

    public final String getPlayingTrackPath() {
        // Also returns "" while there is no player.
        if (trackCount > 0 && player != null) {
            return trackPaths[playingTrack];
        }
        return "";
    }

    public final String getPlayingTrackName() {
        if (trackCount > 0 && player != null) {
            return trackNames[playingTrack];
        }
        return "";
    }

    public final int getMediaKind() {
        // 0 when there is no media, 2 when video is visible, otherwise 1.
        if (noMedia) {
            return 0;
        }
        if (videoVisible) {
            return 2;
        }
        return 1;
    }

    public final int getPlayState() {
        // Playing takes priority over paused: 1 playing, 2 paused, 0 neither.
        if (playing) {
            return 1;
        }
        if (paused) {
            return 2;
        }
        return 0;
    }

    public final int getEffectiveVolume() {
        // Mute reports 0 but keeps the stored volume for later.
        if (muted) {
            return 0;
        }
        return volume;
    }

    public final int getPlayMode() {
        return playMode;
    }

    public final void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public final int getTitleStyle() {
        return titleStyle;
    }

    public final void setTitleStyle(int titleStyle) {
        this.titleStyle = titleStyle;
    }

    public final int getColorBase() {
        return colorBase;
    }

    public final void setColorBase(int i) {
        colorBase = i;
    }

    public final void setLyricLeadIn(int lyricLeadIn) {
        this.lyricLeadIn = lyricLeadIn;
    }

    public final int getLyricLeadIn() {
        return lyricLeadIn;
    }

    public final void setSleepSeconds(int i) {
        sleepSeconds = i;
    }

    public final int getSleepSeconds() {
        return sleepSeconds;
    }

    public final String getCurrentPath() {
        return currentPath;
    }

    public final void setListMode(int listMode) {
        this.listMode = listMode;
    }

    public final int getListMode() {
        return listMode;
    }

    public final void setLyricEncoding(int lyricEncoding) {
        this.lyricEncoding = lyricEncoding;
    }

    public final int getLyricEncoding() {
        return lyricEncoding;
    }

    // 0-'.lrc' 1-'.LRC'
    public final void setLrcExtension(int i) {
        // Any non-zero value selects the upper-case extension.
        lrcExt = i == 0 ? "lrc" : "LRC";
    }

    public final int getLrcExtensionIndex() {
        if (lrcExt.equals("lrc")) {
            return 0;
        }
        return 1;
    }

    // 0-'.lrd' 1-'.LRD'
    public final void setLrdExtension(int i) {
        lrdExt = i == 0 ? "lrd" : "LRD";
    }

    public final int getLrdExtensionIndex() {
        if (lrdExt.equals("lrd")) {
            return 0;
        }
        return 1;
    }

    public final int getRepeatState() {
        return repeatState;
    }

    public final void setRepeatState(int repeatState) {
        this.repeatState = repeatState;
    }

    public final void setAutoStopSeconds(int autoStopSeconds) {
        this.autoStopSeconds = autoStopSeconds;
    }

    public final int getAutoStopSeconds() {
        return autoStopSeconds;
    }

    public final int getPageSizeLines() {
        return pageSizeLines;
    }

    public final void setPageSizeLines(int pageSizeLines) {
        this.pageSizeLines = pageSizeLines;
    }

    public final int getTrackEncoding() {
        return lyricTrack.getForcedEncoding();
    }

    public final void setTrackEncoding(int i) {
        // Nothing happens unless the encoding changes. The reload uses the playing track, not the
        // selected one.
        if (i != lyricTrack.getForcedEncoding()) {
            lyricTrack.setForcedEncoding(i);
            String name = trackNames[playingTrack];
            String path = trackPaths[playingTrack];
            lyricTrack.reload(name, lyricPathFor(path));
            updateTitle(name, path);
        }
    }

    public final boolean isLyricVisible() {
        return lyricVisible;
    }

    public final void setLyricVisible(boolean lyricVisible) {
        this.lyricVisible = lyricVisible;
        refreshImage();
    }

    public final void toggleLyricVisible() {
        setLyricVisible(!lyricVisible);
    }

    public final int getFontSizeIndex() {
        return fontSizeIndex;
    }

    public final void setFontSize(int i) {
        // Sizes 0..5 map to small, medium and large fonts, each in plain and bold. Any other value
        // gets plain small but is still stored in fontSizeIndex.
        if (i == 5) {
            lyricFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        } else if (i == 4) {
            lyricFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        } else if (i == 3) {
            lyricFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        } else if (i == 2) {
            lyricFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        } else if (i == 1) {
            lyricFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        } else {
            lyricFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        lyricTrack.setFont(lyricFont);
        // The font is always passed to the track, but lines are rewrapped only when the size
        // changes while media is active.
        if (fontSizeIndex != i && (playing || paused)) {
            lyricTrack.refreshLines();
            lyricTrack.refreshAt(lyricRight - lyricLeft);
        }
        fontSizeIndex = i;
    }

    public final void loadPlaylist(String path) {
        // Asking for the playlist that is already loaded does nothing.
        if (path.equals(currentPath)) {
            return;
        }
        String[] names = new String[maxTracks];
        String[] paths = new String[maxTracks];
        int count = readPlaylist(names, paths, path);
        // The old list is saved under the old currentPath, so this must run before currentPath is
        // reassigned. The new entries were read into temporary arrays, so the live list stays
        // intact until this point.
        if (listDirty) {
            savePlaylist(trackNames, trackPaths, trackCount, currentPath);
        }
        listDirty = false;
        currentPath = path;
        trackCount = count;
        currentTrack = 0;
        stopPlayback();
        for (int i = 0; i < count; i++) {
            trackNames[i] = names[i];
            trackPaths[i] = paths[i];
        }
        prepareLoad(path);
    }

    public final void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    private void prepareLoad(String path) {
        if (path != null) {
            loadPending = true;
            loadDir = elsaRex.getLyricDir();
            // The name is the part of the path after its last '/', up to and including its last
            // '.', plus lrdExt. "/m/song.mp3" gives "song.lrd". currentPath is the same as path
            // here because loadPlaylist sets it first. The file itself is loaded later on the
            // worker thread in run().
            loadName = currentPath.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.') + 1) + lrdExt;
        }
    }

    public final LyricTrack getLyricTrack() {
        return lyricTrack;
    }

    public final boolean isLyricMissing() {
        // False when there is no lyric track at all.
        if (lyricTrack != null && !lyricTrack.hasLyric()) {
            return true;
        }
        return false;
    }

    protected final void onMenuSelect(MenuModel menu, int index) {
        menuController.onMenuItemSelected(menu, index);
        repaint();
    }

    protected final void onMenuAction(MenuModel menu, int index) {
        if (menu == null) {
            if (index == 0) {
                elsaRex.requestBack();
                return;
            }
            if (index == 1) {
                elsaRex.openSettings();
                return;
            }
            if (index == 2) {
                refresh(false);
                return;
            }
            if (index == 3) {
                refresh(true);
                return;
            }
            if (index == 4) {
                startLyricSearch();
                return;
            }
            if (index == 5) {
                elsaRex.openUrl("http://forum.example/bbs/bbs_list.asp?bbsid=33");
                return;
            }
            if (index == 6) {
                elsaRex.openUrl("http://blog.example/home");
                return;
            }
            if (index == 7) {
                elsaRex.openHelp();
                return;
            }
        } else {
            int count = AppConfig.keyChars.length;
            // The last menu entry always returns one level up.
            if (index == menu.getCount() - 1) {
                super.popLevel();
                return;
            }
            if (index >= 0 && index < count) {
                // the menu only lists bound keys (or all of them in lock mode)
                int action = -1;
                int listed = 0;
                for (int i = 0; i < count; i++) {
                    // Key codes for the menu are read from the third block of keyCodes, at offset
                    // 2 × count.
                    int key = mapKeyToIndex(keyCodes[(count << 1) + i]);
                    // An entry is listed only if its key is bound, or always in lock mode. index
                    // is therefore the position among listed keys, not among all keys. action
                    // stays -1 if nothing matches.
                    if (lockMode || key >= 0 && key < keyBindings.length && keyBindings[key] != -1) {
                        if (listed == index) {
                            action = key;
                            break;
                        }
                        listed++;
                    }
                }
                performAction(action);
            }
        }
    }

    public final int[] getKeyBindings() {
        return keyBindings;
    }

    public final void setKeyBindings(int[] bindings) {
        // The bindings are copied into the existing array. A null argument leaves them unchanged,
        // but the menu is still rebuilt.
        for (int i = 0; bindings != null && i < bindings.length; i++) {
            keyBindings[i] = bindings[i];
        }
        buildMenuItems();
    }

    public final void reloadKeyMenu() {
        buildKeyMapping();
        buildMenuItems();
        elsaRex.showCanvas(this, 0);
    }

    public final boolean isLockMode() {
        return lockMode;
    }

    public final void setLockMode(boolean lockMode) {
        this.lockMode = lockMode;
        buildMenuItems();
    }

    public final boolean isShowTitle() {
        return showTitle;
    }

    public final void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public final boolean isShowArtist() {
        return showArtist;
    }

    public final void setShowArtist(boolean showArtist) {
        this.showArtist = showArtist;
    }

    public final boolean isShowTime() {
        return showTime;
    }

    public final void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public final boolean isShowProgress() {
        return lyricTrack.isProgressShown();
    }

    public final void setShowProgress(boolean flag) {
        lyricTrack.setProgressShown(flag);
    }

    public final boolean isWrapLines() {
        return wrapLines;
    }

    public final void setWrapLines(boolean wrapLines) {
        this.wrapLines = wrapLines;
    }

    public final boolean isAlwaysOn() {
        return alwaysOn;
    }

    public final void setAlwaysOn(boolean alwaysOn) {
        // The player is released only on an actual change, and before the flag is updated.
        if (this.alwaysOn != alwaysOn) {
            releasePlayer();
            this.alwaysOn = alwaysOn;
        }
    }

    public final int getStartPage() {
        return startPage;
    }

    public final void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public final int getSelectedLayout() {
        return selectedLayout;
    }
}
