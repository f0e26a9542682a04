package elsarex;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class LyricCanvas extends RotatableCanvas implements Runnable {

    public static int   frameStep   = 1;
    private long        timeoutMs   = 1000;
    public static int   frameDelay  = 500;
    private int         canvasSize  = 160;      // side of the square clip used to reset the offscreen graphics

    // ── Screen dimensions ───────────────────────────────────────────────────
    private int screenHeight2;
    private int screenWidth2;

    // ── Images ──────────────────────────────────────────────────────────────
    private byte[] buffer2;
    private Image frontImage;
    private Image backImage;
    private Image panelImage;
    private Image coverImage;
    private Image buttonImage;
    private Image bannerImage;
    private Image iconNext;
    private Image bgImage;
    private Image downArrowImage;
    private Image cursorImage;
    private Image iconImage;
    private Image highlightImage;
    private Image backgroundImage;
    private Image arrowImage;
    private Image iconImage2;

    // ── Offscreen rendering target ──────────────────────────────────────────
    private Graphics canvasGraphics;

    // ── Player / playback state ─────────────────────────────────────────────
    private boolean loopEnabled = true;
    /**
     * Font.getFont(0, 0, 8) asks for the system face, plain style, small size.
     */
    private Font normalFont = Font.getFont(0,0,8);
    private Font lyricFont = normalFont;
    private int fontSizeIndex = 0;
    private int cursorX = 0;
    private int cursorY = 0;
    private int anchorY = 0;
    private int countdownTicks = 0;
    private Player player;
    private boolean muted = false;
    private int volume = 50;            // percent
    private VideoControl videoControl = null;
    private int videoHeight = 0;
    private int videoWidth = 0;
    private boolean displayActive = false;
    private int trackCount = 0;
    private static int MODE_RANDOM = 3;
    private int displayMode = 0;
    /**
     * Eight colour sets of five entries each; paint reads columns 1, 3 and 4, and only for
     * colorSet 0..7.
     */
    private int[][] colorTable = new int[8][5];
    private int colorSet;
    private int brightness = 0;
    private int effectX = 0;
    private int lineAlign = 0;

    // ── Playback timeline ───────────────────────────────────────────────────
    private long positionMs = -1L;
    private long durationMs = 0L;
    private boolean playing = false;
    private boolean paused = false;
    private boolean playing2 = false;
    private boolean loading = false;
    private int scrollCount = 0;
    private boolean scrollingEnabled = false;
    private int seekCount = 0;
    private long seekDeltaMicros = 0L;      // accumulated seek delta (microseconds)
    private int errorCode = 0;
    private boolean lyricVisible = false;

    // ── Background worker thread ────────────────────────────────────────────
    private Thread worker = new Thread(this);
    private boolean dirty;
    private boolean alwaysOn = true;
    private int[] keysLast;
    private int[] keysSeek;
    private FileSystem fileStore = FileAccess.createFileSystem();
    private LyricTrack lyricSource;
    private boolean inMenu = false;
    private String loadDir;
    private boolean busy = false;
    private boolean inOptions = false;

    // ── Layout helpers (pixel coordinates) ──────────────────────────────────
    private int leftIconX;
    private int leftIconY;
    private int bottomX;
    private int bottomY;
    private int textOffsetX;
    private int textOffsetY;
    private int forX;
    private int forY;
    private int downArrowX;
    private int downArrowY;
    private int leftArrowX;
    private int leftArrowY;
    private int markerX;
    private int markerY;
    private int lrcX;
    private int lrcY;
    private int bannerX;
    private int bannerY;
    private int infoX;
    private int infoY;
    private int guageType;
    private int guageX;
    private int guageY;
    private int guageLen;
    private int coverMode;   // 0/1/2/3 = 4 volume-cover render styles
    private int coverX;
    private int cellSpacing;
    private int coverWidth;
    private int lineX;
    private int lineY;
    private int lineWidth;
    private int lyricBoxX;
    private int lyricBoxY;
    private int clipRight;
    private int clipBottom;
    private int lineSpacing;
    private int iconX;
    private int iconY;
    private int iconWidth;
    private int iconHeight;
    private int muteX;
    private int muteY;
    private int bgfullX;
    private int bgfullY;
    private int bgfullEndX;
    private int bgfullEndY;
    private int bgfullC1;
    private int bgfullC2;
    private int defaultColor;
    private int defaultColorC;
    private int circleX;
    private int circleY;
    private int circleSize;

    /**
     * Renders one full frame into the offscreen buffer (lyrics, keys, volume,
     * progress, status and message boxes) and hands over to the superclass.
     * While video covers the screen, only the areas around the video are
     * filled and the offscreen buffer is copied into them.
     */
    protected final void paint(Graphics g) {
        // The whole frame is drawn here unless video is active and at least as tall as the screen;
        // in that case paint draws nothing at all. The inner test below drops only the height
        // check, so a shorter video falls through to the band-filling path.
        if (!playing2 && !loading || !displayActive || !playing || videoHeight < screenHeight2) {
            // The video control is hidden whenever nothing is playing, before the frame is drawn.
            if (!playing && videoControl != null) {
                videoControl.setVisible(false);
            }
            if (!playing2 && !loading || !displayActive || !playing) {
                try {
                    // Every drawing pass starts from a canvasSize square clip, so anything beyond
                    // it on either axis is cut off.
                    canvasGraphics.setClip(0, 0, canvasSize, canvasSize);

                    // Lyric / back image backdrop
                    if (lyricVisible && playing && frontImage != null) {
                        canvasGraphics.drawImage(frontImage, 0, 0, 0);
                    } else if (backImage != null) {
                        canvasGraphics.drawImage(backImage, 0, 0, 0);
                    }

                    // Extra images only on a square layout
                    if (screenWidth2 == screenHeight2) {
                        if (highlightImage != null) {
                            canvasGraphics.drawImage(highlightImage, leftIconX, leftIconY, 0);
                        }
                        if (backgroundImage != null) {
                            canvasGraphics.drawImage(backgroundImage, bottomX, bottomY, 0);
                        }
                    }

                    if (lyricVisible && playing && frontImage != null) {
                        // The placeholder shows when the source reports no lyric or trackCount is
                        // zero or less.
                        if (lyricSource != null && !lyricSource.hasLyric() || trackCount <= 0) {
                            drawLyricPlaceholder();
                        } else if (lineAlign >= 0 && lineAlign <= 2) {
                            drawLyricBlock();
                        } else if (lineAlign >= 3 && lineAlign <= 11) {
                            // Single karaoke line (lineAlign 3..11)
                            int scrollX = bgfullX;
                            int scrollY = bgfullY;
                            if (screenWidth2 == screenHeight2) {
                                scrollX = bgfullX + textOffsetX;
                                scrollY = bgfullY + textOffsetY;
                            }
                            int scrollW = bgfullEndX - bgfullX;
                            int[] param = new int[1];
                            String scrollText = lyricSource.getScrollText(
                                    lyricFont, scrollW, param);
                            int filled = param[0];
                            // Capping filled at scrollW keeps the sung clip inside the box and the
                            // unsung clip width from going negative.
                            if (filled > scrollW) filled = scrollW;
                            if (scrollText != null) {
                                int txtW = TextMeasure.getStringWidth(lyricFont, scrollText);
                                int lineHeight = TextMeasure.getFontHeight(lyricFont)+6;
                                // Centres the text in the box: scrollW 120 and txtW 60 put it 30
                                // px in from scrollX.
                                int scrollTx = scrollX + (scrollW/2 - txtW/2);
                                // Alignments 3..11 come in threes: 3/6/9 keep the top of the area,
                                // 4/7/10 centre the line, and 5/8/11 put it at the bottom. With
                                // bgfullY 20, bgfullEndY 80 and an 18 px line, middle gives y 41
                                // and bottom gives 62.
                                if (lineAlign==4 || lineAlign==7 || lineAlign==10) {
                                    scrollY = scrollY + (bgfullEndY-bgfullY)/2 - lineHeight/2;
                                } else if (lineAlign==5 || lineAlign==8 || lineAlign==11) {
                                    scrollY = scrollY + (bgfullEndY-bgfullY) - lineHeight;
                                }
                                // Alignments 6..8 add a gradient band behind the line, and 9..11
                                // add an outlined copy.
                                if (lineAlign>=6 && lineAlign<=8) {
                                    MenuCanvas.drawGradientArgb(canvasGraphics, 50, iconImage2.getWidth(),
                                            lineHeight, 0, scrollY);
                                }
                                // colorSet 0..7 picks a colorTable row, where column 3 is the
                                // unsung colour and column 4 the sung colour. Any other colorSet
                                // falls back to bgfullC1 and bgfullC2.
                                int textColor = colorSet >= 0 && colorSet < 8
                                        ? colorTable[colorSet][3] : bgfullC1;
                                int sungColor = colorSet >= 0 && colorSet < 8
                                        ? colorTable[colorSet][4] : bgfullC2;
                                canvasGraphics.setFont(lyricFont);
                                if (lineAlign>=9 && lineAlign<=11) {
                                    canvasGraphics.setClip(scrollTx, scrollY, scrollW, lineHeight);
                                    TextUtil.drawOutlinedText(canvasGraphics,
                                            MenuCanvas.getColorScheme(), textColor, scrollText, scrollTx, scrollY, 20);
                                }
                                // not yet sung part, then sung part
                                canvasGraphics.setColor(textColor);
                                // The two passes use complementary clips: from scrollTx+filled
                                // rightward in the unsung colour, then the first filled pixels in
                                // the sung colour, so the colour boundary moves with filled. The
                                // outlined copy for 9..11 is drawn first and is overdrawn by these
                                // passes.
                                canvasGraphics.setClip(scrollTx+filled, scrollY, scrollW-filled, lineHeight);
                                TextRenderer.drawText(canvasGraphics, scrollText, scrollTx, scrollY, 20);
                                canvasGraphics.setColor(sungColor);
                                canvasGraphics.setClip(scrollTx, scrollY, filled, lineHeight);
                                TextRenderer.drawText(canvasGraphics, scrollText, scrollTx, scrollY, 20);
                                // Restores the clip to iconImage2's size rather than to
                                // canvasSize.
                                canvasGraphics.setClip(0, 0, iconImage2.getWidth(), iconImage2.getHeight());
                                canvasGraphics.setFont(normalFont);
                            }
                        }
                    } else {
                        drawStatus();
                        // With alwaysOn, the stored key codes are first passed through
                        // superMapKey. Every indicator needs a nonzero cursorKey, so arrowKey plus
                        // 4096 only adds a match and never lights an indicator alone.
                        int cursorKey = cursorY;
                        int arrowKey = cursorX;
                        int arrowFlag = 4096;
                        if (alwaysOn) {
                            cursorKey = superMapKey(cursorY);
                            arrowKey = superMapKey(cursorX);
                        }
                        int arrowKey2 = arrowKey + arrowFlag;
                        if (cursorKey != 0 && (isLeftKey(cursorKey) || isLeftKey(arrowKey2))
                                && bgImage != null) {
                            canvasGraphics.drawImage(bgImage, leftArrowX, leftArrowY, 0);
                        }
                        if (cursorKey != 0 && (isRightKey(cursorKey) || isRightKey(arrowKey2))
                                && cursorImage != null) {
                            canvasGraphics.drawImage(cursorImage, forX, forY, 0);
                        }
                        if (cursorKey != 0 && (isPageKey(cursorKey) || isPageKey(arrowKey2))
                                && downArrowImage != null) {
                            canvasGraphics.drawImage(downArrowImage, downArrowX, downArrowY, 0);
                        }
                        if (playing2 && iconNext != null) {
                            canvasGraphics.drawImage(iconNext, markerX, markerY, 0);
                        }
                        // volume cover positioned at mode-specific x
                        if (coverMode == 0) {
                            // Modes 0 and 2 slide the cover right by coverWidth*volume/100, so a
                            // 40 px width at volume 50 gives 20 px. Mode 1 reveals it from the
                            // bottom and mode 3 from the left; any other coverMode draws no cover.
                            // Integer division truncates, so small volumes may show nothing.
                            canvasGraphics.drawImage(coverImage, coverWidth*volume/100 +
                                    coverX, cellSpacing, 0);
                        } else if (coverMode == 1) {
                            // This local shadows the bottomY field. For a 30 px image at volume
                            // 50, the visible slice is 15 px tall, starting at cellSpacing+15.
                            int bottomY = cellSpacing+coverImage.getHeight()-
                                    coverImage.getHeight()*volume/100;
                            int ctrlHeight = coverImage.getHeight()*volume/100;
                            canvasGraphics.setClip(coverX, bottomY,
                                    coverImage.getWidth(), ctrlHeight);
                            canvasGraphics.drawImage(coverImage, coverX, cellSpacing, 0);
                            canvasGraphics.setClip(0, 0, canvasSize, canvasSize);
                        } else if (coverMode == 2) {
                            canvasGraphics.drawImage(coverImage, coverWidth*volume/100 +
                                    coverX, cellSpacing, 0);
                        } else if (coverMode == 3) {
                            canvasGraphics.setClip(coverX, cellSpacing, coverImage.getWidth()*
                                    volume/100, coverImage.getHeight());
                            canvasGraphics.drawImage(coverImage, coverX, cellSpacing, 0);
                            canvasGraphics.setClip(0, 0, canvasSize, canvasSize);
                        }
                        // Without arrowImage, mute is marked by a red circle struck through 2 px
                        // inside its corners.
                        if (muted || volume == 0) {
                            if (arrowImage != null) {
                                canvasGraphics.drawImage(arrowImage, muteX, muteY, 0);
                            } else {
                                canvasGraphics.setColor(0xff2020);
                                canvasGraphics.drawArc(circleX, circleY, circleSize, circleSize, 0, 360);
                                canvasGraphics.drawLine(circleX+circleSize-2, circleY+2,
                                        circleX+2, circleY+circleSize-2);
                            }
                        }
                        drawTime();
                        // progress bar
                        int barWidth = guageX;
                        int jIdx = guageY;
                        canvasGraphics.setClip(0, 0, canvasSize, canvasSize);
                        int arraynum;
                        // A negative position or duration leaves the bar empty, and a zero
                        // duration is scaled as if the track were 240000 ms long. With guageLen
                        // 100 and positionMs 60000 that gives 25. The result is capped at
                        // guageLen. positionMs is long, so the product cannot overflow int.
                        if (positionMs < 0) {
                            arraynum = 0;
                        } else if (durationMs < 0) {
                            arraynum = 0;
                        } else if (durationMs == 0) {
                            arraynum = (int) (guageLen*positionMs/240000L);
                        } else {
                            arraynum = (int) (guageLen*positionMs/durationMs);
                        }
                        if (arraynum>guageLen) arraynum = guageLen;
                        if (guageType == 0) {
                            canvasGraphics.drawImage(panelImage, arraynum+barWidth, jIdx, 0);
                        } else {
                            canvasGraphics.setClip(barWidth, jIdx, arraynum, panelImage.getHeight());
                            canvasGraphics.drawImage(panelImage, barWidth, jIdx, 0);
                            canvasGraphics.setClip(0, 0, canvasSize, canvasSize);
                        }
                        // status / lyric line
                        int byteOffset = lineX;
                        int jIdx2 = lineY;
                        canvasGraphics.setClip(byteOffset, jIdx2, lineWidth+1,
                                TextMeasure.getFontHeight(normalFont));

                        // The single lyric line is drawn only when brightness is outside 0..3, the
                        // play state is nonzero, hasLyricTrack() is false and the source has
                        // lyrics. Every other case shows status text.
                        if (brightness >= 0 && brightness <= 3 || getPlayState() == 0
                                || hasLyricTrack() || !lyricSource.hasLyric()) {
                            drawStatusText();
                        } else {
                            drawLyricLine();
                        }

                        canvasGraphics.setClip(0, 0, canvasSize, canvasSize);
                        if (playing) {
                            if (playing && buttonImage != null) {
                                canvasGraphics.drawImage(buttonImage, lrcX, lrcY, 0);
                            }
                            int boxX = lyricBoxX + (screenWidth2 != screenHeight2 ? 0 : textOffsetX);
                            int boxY = lyricBoxY + (screenWidth2 != screenHeight2 ? 0 : textOffsetY);
                            int spacing = lineSpacing;
                            // The number of rows that fit in the lyric box sets how many lines one
                            // block reserves: 7 or more gives 4, 5 or 6 gives 3, fewer gives 2.
                            // For a 96 px box and spacing 14, (96+4)/14 = 7, so 4. A zero
                            // lineSpacing throws ArithmeticException, which the catch below turns
                            // into a skipped frame.
                            int rows = (clipBottom - lyricBoxY + 4) / spacing;
                            int lineCount = rows >= 7 ? 4 : rows >= 5 ? 3 : 2;
                            int lineColor = colorSet >= 0 && colorSet < 8
                                    ? colorTable[colorSet][1] : defaultColorC;
                            canvasGraphics.setColor(lineColor);
                            canvasGraphics.setClip(boxX - 1, boxY, clipRight - lyricBoxX, clipBottom - lyricBoxY);
                            canvasGraphics.setFont(lyricFont);
                            if (lyricSource != null && !lyricSource.hasLyric()) {
                                int fontHeight = TextMeasure.getFontHeight(canvasGraphics.getFont());
                                TextRenderer.drawText(canvasGraphics, Strings.noLyricLine1, boxX, boxY, 0);
                                TextRenderer.drawText(canvasGraphics, Strings.noLyricLine2, boxX, boxY + 2 + fontHeight, 0);
                                TextRenderer.drawText(canvasGraphics, Strings.noLyricLine3, boxX, boxY + 4 + fontHeight * 2, 0);
                            } else if (trackCount > 0) {
                                int anchor = 0;
                                // effectX 0, 1 and 2 select left, centre and right alignment;
                                // anchors 20, 17 and 24 are Graphics TOP|LEFT, TOP|HCENTER and
                                // TOP|RIGHT. Other values keep the earlier boxX with anchor 0.
                                if (effectX == 0) {
                                    boxX = lyricBoxX + (screenWidth2 != screenHeight2 ? 0 : textOffsetX);
                                    anchor = 20;
                                } else if (effectX == 1) {
                                    boxX = lyricBoxX + (clipRight - lyricBoxX) / 2
                                            + (screenWidth2 != screenHeight2 ? 0 : textOffsetX);
                                    anchor = 17;
                                } else if (effectX == 2) {
                                    boxX = clipRight + (screenWidth2 != screenHeight2 ? 0 : textOffsetX);
                                    anchor = 24;
                                }
                                String[] lines = lyricSource.getCurrentLines();
                                int nextY;
                                // Rows 0 and 1 are always drawn as a pair. Rows 2 and 3 are
                                // optional, but an empty row still advances y while lineCount
                                // allows, so the next block stays put. With spacing 14 and
                                // lineCount 4, four advances of 12 plus lineCount<<1 = 8 give
                                // nextY = boxY+56. That is the same 4*14 used for the "--------"
                                // case, and the two agree only when exactly lineCount rows are
                                // advanced. lines must hold at least four entries.
                                if (lines[0] != null && !lines[0].equals("")) {
                                    TextRenderer.drawText(canvasGraphics, lines[0], boxX, boxY, anchor);
                                    int y = boxY + (spacing - 2);
                                    TextRenderer.drawText(canvasGraphics, lines[1], boxX, y, anchor);
                                    y += spacing - 2;
                                    if (lines[2] != null && lines[2].length() > 0) {
                                        TextRenderer.drawText(canvasGraphics, lines[2], boxX, y, anchor);
                                        y += spacing - 2;
                                    } else if (lineCount >= 3) {
                                        y += spacing - 2;
                                    }
                                    if (lines[3] != null && lines[3].length() > 0) {
                                        TextRenderer.drawText(canvasGraphics, lines[3], boxX, y, anchor);
                                        y += spacing - 2;
                                    } else if (lineCount >= 4) {
                                        y += spacing - 2;
                                    }
                                    nextY = y + (lineCount << 1);
                                } else {
                                    TextRenderer.drawText(canvasGraphics, "--------", boxX, boxY, anchor);
                                    nextY = boxY + lineCount * spacing;
                                }
                                if (lyricSource.hasNextLines()) {
                                    String[] next = lyricSource.getNextLines();
                                    if (next[0] != null && !next[0].equals("")) {
                                        TextRenderer.drawText(canvasGraphics, next[0], boxX, nextY, anchor);
                                        int y = nextY + (spacing - 2);
                                        TextRenderer.drawText(canvasGraphics, next[1], boxX, y, anchor);
                                        y += spacing - 2;
                                        if (next[2] != null && next[2].length() > 0) {
                                            TextRenderer.drawText(canvasGraphics, next[2], boxX, y, anchor);
                                            y += spacing - 2;
                                        } else if (lineCount >= 3) {
                                            y += spacing - 2;
                                        }
                                        if (next[3] != null && next[3].length() > 0) {
                                            TextRenderer.drawText(canvasGraphics, next[3], boxX, y, anchor);
                                        }
                                    } else {
                                        TextRenderer.drawText(canvasGraphics, "--------", boxX, nextY, anchor);
                                    }
                                }
                                canvasGraphics.setClip(0, 0, canvasSize, canvasSize);
                                canvasGraphics.setFont(normalFont);
                            }
                        } else {
                            drawInfoPanel();
                            int stripX = iconX + (screenWidth2 != screenHeight2 ? 0 : textOffsetX);
                            int stripY = iconY + (screenWidth2 != screenHeight2 ? 0 : textOffsetY);
                            if (iconImage != null) {
                                // show one frame of the strip
                                canvasGraphics.setClip(stripX, stripY, iconWidth, iconHeight);
                                // iconImage is a vertical strip of frames, each iconHeight tall,
                                // and displayMode picks one by shifting the image up. iconHeight
                                // 16 with displayMode 2 draws it at stripY-32, so the third frame
                                // fills the clip.
                                canvasGraphics.drawImage(iconImage, stripX, stripY - iconHeight * displayMode, 0);
                                canvasGraphics.setClip(0, 0, canvasSize, canvasSize);
                            }
                        }
                    }

                    if (scrollingEnabled && bannerImage != null) {
                        canvasGraphics.drawImage(bannerImage, bannerX, bannerY, 0);
                    }

                    // pause indicator (current time)
                    if (paused) {
                        String str = TimeFormat.currentTime();
                        int fW = TextMeasure.getStringWidth(normalFont, str);
                        int drawX = infoX;
                        int lineHeight = infoY;
                        canvasGraphics.setColor(0xffff66);
                        canvasGraphics.drawRoundRect(drawX, lineHeight, fW+5,
                                TextMeasure.getFontHeight(normalFont)+4, 4, 4);
                        canvasGraphics.setColor(0xffffff);
                        canvasGraphics.fillRect(drawX+1, lineHeight+1, fW+4,
                                TextMeasure.getFontHeight(normalFont)+3);
                        canvasGraphics.setColor(0x222266);
                        TextRenderer.drawText(canvasGraphics, str, drawX+2, lineHeight+3, 0);
                    }

                    // pause indicator (progress)
                    if (paused && durationMs > 0) {
                        String str = formatProgress(positionMs, durationMs);
                        int fW = TextMeasure.getStringWidth(normalFont, str);
                        // The progress box ends 15 px left of the time box: its left edge is
                        // infoX-20-fW and its width is fW+5.
                        int drawX = infoX-20-fW;
                        int lineHeight = infoY;
                        canvasGraphics.setColor(0xffff66);
                        canvasGraphics.drawRoundRect(drawX, lineHeight, fW+5,
                                TextMeasure.getFontHeight(normalFont)+4, 4, 4);
                        canvasGraphics.setColor(0xffffff);
                        canvasGraphics.fillRect(drawX+1, lineHeight+1, fW+4,
                                TextMeasure.getFontHeight(normalFont)+3);
                        canvasGraphics.setColor(0x222266);
                        TextRenderer.drawText(canvasGraphics, str, drawX+2, lineHeight+3, 0);
                    }

                    // centered message box
                    int margin2 = 0;
                    int hiY = 0;
                    int txtY = 0;
                    int lkX = 0;
                    int jYL = 0;

                    // When loopEnabled is false, width and height are swapped for centring the
                    // overlay boxes.
                    int viewWidth = loopEnabled?screenWidth2:screenHeight2;
                    int viewHeight = loopEnabled?screenHeight2:screenWidth2;
                    String str = "";
                    String snum = null;
                    boolean kc;
                    kc = false;

                    // scrollCount, seekCount and errorCode act as frame countdowns. A message
                    // shows while the magnitude is above 1, and each paint moves the value one
                    // step toward zero, so a value of 5 shows for four frames. Later blocks
                    // overwrite str and snum, so a positive error beats the seek preview, which
                    // beats the countdown, seek and scroll messages.
                    if (scrollCount>1 || scrollCount<-1) {
                        str = (scrollCount>0)?Strings.scrollForwardMessage:Strings.scrollBackMessage;
                        kc = true;
                    }
                    if (scrollCount>0) {
                        scrollCount--;
                    } else if (scrollCount<0) {
                        scrollCount++;
                    }
                    if (seekCount>1 || seekCount<-1) {
                        if (seekCount>0) {
                            str = Strings.seekForwardTitle;
                            snum = Strings.seekForwardSubtitle;
                        } else {
                            str = Strings.seekBackTitle;
                        }
                        kc = true;
                    }
                    if (seekCount>0) {
                        seekCount--;
                    } else if (seekCount<0) {
                        seekCount++;
                    }
                    // anchorY is compared with countdownTicks/1000, so the countdown appears once
                    // fewer than 10 whole units remain; anchorY 30 and countdownTicks 25000 show
                    // 5. Remaining values below zero also show.
                    if (anchorY != 0 && anchorY - countdownTicks/1000 < 10) {
                        kc = true;
                        str = Strings.countdownTitle;
                        snum = Strings.countdownPrefix+(anchorY - countdownTicks/1000);
                    }
                    if (seekDeltaMicros != 0L) {
                        kc = true;
                        if (seekDeltaMicros>0) {
                            str = Strings.seekForwardPrefix+(seekDeltaMicros/1000000L)+Strings.seekUnitSuffix;
                        } else if (seekDeltaMicros<0) {
                            str = Strings.seekBackwardPrefix+(-seekDeltaMicros/1000000L)+Strings.seekUnitSuffix;
                        }
                        // seekDeltaMicros is in microseconds: /1000 gives ms for the preview
                        // position, /1000000 gives whole seconds for the title. The preview is
                        // clamped to 0..durationMs, so with a zero or unknown duration it reads 0.
                        // The box is then lifted by 5/16 of the bgfull height, e.g. -20 px for a
                        // 64 px area.
                        long msecs = positionMs+seekDeltaMicros/1000L;
                        if (msecs>durationMs) msecs = durationMs;
                        if (msecs<0) msecs = 0;
                        snum = formatProgress(msecs, durationMs>0?durationMs:0);
                        jYL = -(bgfullEndY-bgfullY)*5/16;
                    }
                    if (errorCode>1 || errorCode<-1) {
                        kc = true;
                        if (errorCode>0) {
                            str = Strings.errorNotice;
                        }
                    }
                    if (errorCode>0) {
                        errorCode--;
                    } else if (errorCode<0) {
                        errorCode++;
                    }
                    if (kc) {
                        if (str != null) margin2 = TextMeasure.getStringWidth(normalFont, str);
                        if (snum != null) hiY = TextMeasure.getStringWidth(normalFont, snum);
                        // The box is as wide as the wider string plus 8. It is one row plus 8
                        // tall, plus another row when snum is set. Strings of 60 and 80 px give a
                        // box 88 wide, placed at (viewWidth-88)/2.
                        txtY = (margin2>hiY?margin2:hiY)+8;
                        int boxH = TextMeasure.getFontHeight(normalFont)+2;
                        int lhtct = boxH+8;
                        if (snum != null) lhtct += boxH;
                        lkX = (viewWidth-txtY)/2;
                        jYL = (viewHeight-lhtct)/2 + jYL;

                        canvasGraphics.setColor(0x999999);
                        canvasGraphics.drawRoundRect(lkX, jYL, txtY, lhtct, 4, 4);
                        canvasGraphics.setColor(0xeeeeee);
                        canvasGraphics.fillRect(lkX+1, jYL+1, txtY-1, lhtct-1);
                        canvasGraphics.setColor(0x222222);
                        canvasGraphics.setFont(normalFont);
                        int tY = jYL+6;
                        if (str != null) {
                            TextRenderer.drawText(canvasGraphics, str, viewWidth/2, tY, 17);
                        }
                        if (snum != null) {
                            TextRenderer.drawText(canvasGraphics, snum, viewWidth/2, tY+boxH, 17);
                        }
                    }
                    // Only one of these overlays is drawn, checked in the order busy, inOptions,
                    // inMenu.
                    if (busy) {
                        int viewWidth2 = loopEnabled?screenWidth2:screenHeight2;
                        int viewHeight2 = loopEnabled?screenHeight2:screenWidth2;
                        lyricSource.paintLoadProgress(canvasGraphics, viewWidth2, viewHeight2);
                    } else if (inOptions) {
                        int viewWidth2 = loopEnabled?screenWidth2:screenHeight2;
                        int viewHeight2 = loopEnabled?screenHeight2:screenWidth2;
                        lyricSource.paintSaveProgress(canvasGraphics, viewWidth2, viewHeight2);
                    } else if (inMenu) {
                        int viewWidth2 = loopEnabled?screenWidth2:screenHeight2;
                        int viewHeight2 = loopEnabled?screenHeight2:screenWidth2;
                        lyricSource.paintLyric(canvasGraphics, viewWidth2, viewHeight2);
                    }
                    canvasGraphics.setClip(0, 0, canvasSize, canvasSize);
                } catch (RuntimeException err) {
                    err.printStackTrace();
                }
                super.paint(g);
                return;
            }

            // video shown: fill the area below the video
            canvasGraphics.setColor(0);
            // Without lyrics, the gap below the video is split. The offscreen buffer darkens only
            // its lower half here, and the upper half is blacked directly on g at the end. For
            // screen height 320 and video 240, the bands are rows 0..39 and 280..319.
            if (lyricSource != null && !lyricSource.hasLyric() && screenHeight2 > videoHeight) {
                canvasGraphics.setClip(0, videoHeight + (screenHeight2 - videoHeight) / 2,
                        screenWidth2 + 1, (screenHeight2 - videoHeight) / 2);
                canvasGraphics.fillRect(0, videoHeight + (screenHeight2 - videoHeight) / 2,
                        screenWidth2 + 1, (screenHeight2 - videoHeight) / 2);
            } else {
                canvasGraphics.setClip(0, videoHeight, screenWidth2 + 1, screenHeight2 - videoHeight);
                canvasGraphics.fillRect(0, videoHeight, screenWidth2 + 1, screenHeight2 - videoHeight);
            }
            if (trackCount > 0 && (lyricSource == null || lyricSource.hasLyric())) {
                // Spacing scales with screen height: 320 px gives a gap of 2, so text starts at
                // videoHeight+5.
                int gap = screenHeight2 / 132;
                int rowHeight = 2 + TextMeasure.getFontHeight(normalFont);
                canvasGraphics.setFont(normalFont);
                canvasGraphics.setColor(0xffffff);
                String[] lines = lyricSource.getCurrentLines();
                int textY = videoHeight + gap * 2 + 1;
                if (lines[0] != null && !lines[0].equals("")) {
                    TextRenderer.drawText(canvasGraphics, lines[0], 5, textY, 0);
                    TextRenderer.drawText(canvasGraphics, lines[1], 5, textY + 1 * rowHeight, 0);
                } else {
                    TextRenderer.drawText(canvasGraphics, "---------", 5, textY, 0);
                }
            }
            if (paused) {
                // "mm:ss/mm:ss ... nn%"
                StringBuffer buffer = new StringBuffer("");
                // Elapsed time is truncated to whole seconds, while the total is rounded to the
                // nearest second, so 185600 ms gives 186 s, shown as 03:06. Each field prints as
                // two digits, but 100 minutes or more gives a longer minute field. The percentage
                // is truncated and not capped.
                if (positionMs <= 0L) {
                    buffer.append("00:00");
                } else {
                    long seconds = positionMs / 1000L;
                    buffer.append(seconds / 60L / 10L);
                    buffer.append(seconds / 60L % 10L);
                    buffer.append(':');
                    buffer.append(seconds % 60L / 10L);
                    buffer.append(seconds % 60L % 10L);
                }
                if (durationMs > 0L) {
                    buffer.append("/");
                    long seconds = durationMs / 1000L + (durationMs % 1000L >= 500L ? 1 : 0);
                    buffer.append(seconds / 60L / 10L);
                    buffer.append(seconds / 60L % 10L);
                    buffer.append(':');
                    buffer.append(seconds % 60L / 10L);
                    buffer.append(seconds % 60L % 10L);
                    buffer.append(" ... ");
                    buffer.append(positionMs * 100L / durationMs);
                    buffer.append('%');
                }
                canvasGraphics.setFont(normalFont);
                canvasGraphics.setColor(0xffff66);
                canvasGraphics.drawRoundRect(5, screenHeight2 - TextMeasure.getFontHeight(normalFont) - 4,
                        TextMeasure.getStringWidth(normalFont, buffer.toString()) + 8,
                        TextMeasure.getFontHeight(normalFont) + 3, 4, 4);
                canvasGraphics.setColor(0xffffff);
                canvasGraphics.fillRect(6, screenHeight2 - TextMeasure.getFontHeight(normalFont) - 3,
                        TextMeasure.getStringWidth(normalFont, buffer.toString()) + 7,
                        TextMeasure.getFontHeight(normalFont) + 2);
                canvasGraphics.setColor(0x222266);
                TextRenderer.drawText(canvasGraphics, buffer.toString(), 7,
                        screenHeight2 - TextMeasure.getFontHeight(normalFont) - 1, 0);
            }
            canvasGraphics.setClip(0, 0, canvasSize, canvasSize);
            // The strip to the right of a narrower video is blacked directly on the screen
            // graphics, not in the buffer.
            if (videoWidth < screenWidth2) {
                g.setColor(0);
                g.setClip(videoWidth, 0, screenWidth2 - videoWidth, videoHeight);
                g.fillRect(videoWidth, 0, screenWidth2 - videoWidth, videoHeight);
            }
            if (lyricSource != null && !lyricSource.hasLyric() && screenHeight2 > videoHeight) {
                g.setClip(0, 0, screenWidth2 + 1, (screenHeight2 - videoHeight) / 2);
                g.fillRect(0, 0, screenWidth2 + 1, (screenHeight2 - videoHeight) / 2);
                g.setClip(0, videoHeight + (screenHeight2 - videoHeight) / 2,
                        screenWidth2 + 1, (screenHeight2 - videoHeight) / 2);
                // The clip limits the copy to the lower band, so only that part of iconImage2
                // reaches the screen.
                g.drawImage(iconImage2, 0, 0, 0);
                return;
            }
            g.setClip(0, videoHeight, screenWidth2 + 1, screenHeight2 - videoHeight);
            g.drawImage(iconImage2, 0, 0, 0);
            return;
        }
    }

}
