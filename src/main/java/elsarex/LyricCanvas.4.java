package elsarex;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.FramePositioningControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class LyricCanvas extends RotatableCanvas implements Runnable {

	public static int frameStep = 1;
	private int offsetX = 0;
	private int offsetY = 0;
	private long timeoutMs = 1000L;
	public static int frameDelay = 500;
	private int designWidth = 160;
	private int screenHeight2;
	private int screenWidth2;
	private int mode = 0;
	private String mediaUrl;
	private byte[] imageData;
	private FolderPicker lyricsData = null;
	private byte[] extraData;
	private byte[] buffer2;
	private Image frontImage;
	private Image backImage;
	private Image skinImage;
	private Image frameImage;
	private Image buttonImage;
	private Image iconImage;
	private Image cursorImage;
	private Image progressImage;
	private Image volumeImage;
	private Image statusImage;
	private Image titleImage;
	private Image backgroundImage;
	private Image overlayImage;
	private Graphics canvasGraphics;
	private boolean loopEnabled = true;
	private boolean fullLayout = true;
	private Font normalFont = Font.getFont(0, 0, 8);
	private Font currentFont = normalFont;
	private int keyHoldCount = 0;
	private int cursorX = 0;
	private int cursorEnd = 0;
	private int heldKey = 0;
	private int repeatCount = 0;
	private Player player; // 音乐播放器
	private VolumeControl volumeControl = null;
	private boolean muted = false;
	private int volume = 50; // 声音大小
	private int scrollSpeed = 0;
	private VideoControl videoControl = null;
	private int videoHeight = 0;
	private int videoWidth = 0;
	private boolean isVideo = false;
	private boolean fullscreenVideo = false;
	private int lyricLeadIn = 10;
	private FramePositioningControl frameControl = null;
	/**
	 * Both track arrays are sized from frameDelay when the object is built, which caps the list at
	 * that many entries.
	 */
	private String[] lyricLines = new String[frameDelay];
	private String[] artists = new String[frameDelay];
	private int trackCount = 0;
	private int currentTrack = 0; // 目前处理项目
	private int lastTrack = 0; // 上次处理项目
	private boolean listDirty = false;
	private static int MODE_ALL = 2;
	private int displayMode = 0; // 显示模式
	private String currentPath;
	private int colorSet;
	private String statusText;
	private int loadedCount = 0;
	private int statusX = 0;
	private long pauseTime = 0L;
	private long pausedTotal = 0L;
	private long positionMs = -1L;
	private long durationMs = 0L;
	private long nokiaMediaTime = 0L;
	private boolean playing = false;
	private boolean paused = false;
	private boolean playing2 = false; // 媒体开始标记
	private boolean loading = false;
	private boolean enabledFlag = false;
	private int colorBase;
	private int lineHeight;
	private boolean scrollingEnabled = false;
	private int seekCount = 0;
	private long seekDeltaMicros = 0L; // 往前或后进（微秒）
	private int repeatState = 2;
	private int errorCode = 0; // 错误代码
	private boolean lyricVisible = false;
	private Thread worker = new Thread(this);
	private int[] keyCodes;
	private int[] bandValues;
	private boolean dirty;
	private boolean flagHold = false;
	private boolean alwaysOn = true;
	private int[] actionKeys;
	private int[] keysShuffle;
	private int[] keysMenu;
	private int[] digitKeys;
	private int[] cancelKeys;
	private int[] keysDown;
	private int[] keysLast;
	private int[] keysSeek;
	private LyricTrack lyricSource;
	private boolean inMenu = false;
	private boolean busy = false;
	private boolean inOptions = false;
	private boolean releaseMemory = false;
	private boolean autoAdvance;
	private ElsaRex elsaRex;
	private int listNum;

	protected final void keyReleased(int keyCode) {
		if (inMenu || busy || inOptions){
			return;
		}
		if (!isActive()) {
			if (keyCode == AppConfig.keyCode6 || isMenuKey(keyCode) || isMenuKey(keyCode + 4096) || isPopupShown()) {
				super.keyReleased(keyCode);
			} else {

				if (!isOverlayVisible() && !dirty) {
					if (cursorEnd != 0 && cursorX != cursorEnd) {
						int index = mapKeyToIndex(keyCode);
						int index1 = mapKeyToIndex(keyCode + 4096);
						int action = mapIndexToAction(index);
						int action1 = mapIndexToAction(index1);
						// The release only acts when the key's +4096 entry maps to an action that
						// differs from its plain entry. executeAction handles the other case on
						// press, so each key fires exactly one of the two paths.
						if (action1 != -1 && action != action1) {
							if (alwaysOn) {
								index = mapKeyToIndex(super.mapKey(keyCode));
							}
							performAction(index);
							repaint();
						}
					}
				} else {
					dirty = false;
				}

				int endCode = alwaysOn ? super.mapKey(cursorEnd) : cursorEnd;
				int startCode = alwaysOn ? super.mapKey(cursorX) : cursorX;
				// Both the remapped end code and the raw start code offset by 4096 are tested, so
				// either binding table can match.
				if (isUpKey(endCode) || isUpKey(startCode + 4096) || isLeftKey(endCode) || isLeftKey(startCode + 4096) || isRightKey(endCode) || isRightKey(startCode + 4096) || isCancelKey(endCode) || isCancelKey(startCode + 4096)) {
					if (paused) {
						paused = false;
					}
					repaint();
				}

				// Seek presses only add to seekDeltaMicros. The player is moved once, here, when
				// the seek key is released.
				if (isSeekKey(endCode) || isSeekKey(startCode + 4096) || isLastKey(endCode) || isLastKey(startCode + 4096)) {
					if (seekDeltaMicros != 0) {
						System.out.println("skipPlayingMediaTime. mst = " + seekDeltaMicros);
						if (player != null && playing2) {
							long mediaTime = player.getMediaTime();
							long st = mediaTime + seekDeltaMicros;
							System.out.println("before skip mt = " + mediaTime);
							// seekDeltaMicros is in microseconds and durationMs in milliseconds,
							// so the duration is scaled by 1000. A seek past the end moves on to
							// the next track instead of clamping.
							if (st >= durationMs * 1000) {
								playNext();
								seekDeltaMicros = 0;
							} else {
								if (st < 0) {
									st = 0;
								}
								try {
									st = player.setMediaTime(st);
									System.out.println("after skip, st = " + st);

									positionMs = player.getMediaTime() / 1000;
									// This rebuilds the wall-clock base that playback position is
									// measured from, less a 300 ms margin. For example, now =
									// 100000 and positionMs = 5000 gives pausedTotal = 94700.
									pausedTotal = System.currentTimeMillis() - 300;
									pausedTotal -= positionMs;

									errorCode = 0;
								} catch (MediaException e) {
									errorCode = 5;
									e.printStackTrace();
								}
								seekDeltaMicros = 0;
							}

							long mt = player.getMediaTime();

							System.out.println("after skip, mt = " + mt);
						} else {
							System.out.println("media not started...");
							errorCode = -5;
							seekDeltaMicros = 0;
						}

						repaint();
					}
				}
			}
		}
		// Reached on every path except the early return for menu, busy or options, which leaves
		// these values as they were.
		cursorEnd = 0;
		cursorX = 0;
	}

	private void executeAction(int code) {
		if (isOverlayVisible()) {
			// 42, 35 and 48 to 57 are the MIDP codes for '*', '#' and '0' to '9'. While the
			// overlay is shown, these keys are looked up in the table offset by 8192.
			if (code == 42 || code == 35 || code >= 48 && code <= 57) {
				int index = mapKeyToIndex(code + 8192);
				performAction(index);
				dirty = true;
			} else {
				super.keyPressed(code);
				dirty = true;
			}

			repaint();
		} else if (scrollingEnabled && !isShuffleKey(code)) {
			updateShuffleTimer();
			dirty = true;
		} else {
			int index = mapKeyToIndex(code);
			int index1 = mapKeyToIndex(code + 4096);
			int action = mapIndexToAction(index);
			int action1 = mapIndexToAction(index1);
			if (action1 == -1 || action == action1) {
				if (alwaysOn) {
					code = super.mapKey(code);
					index = mapKeyToIndex(code);
				}

				performAction(index);
				repaint();
			}
		}
	}

	private int mapKeyToIndex(int keyCode) {
		return SkinCanvas.indexOf2(keyCodes, keyCode);
	}

	private int mapIndexToAction(int index) {
		int action = -1;
		// A lookup miss gives a negative index. Any index outside bandValues maps to -1, which
		// means no action.
		if (index >= 0 && index < bandValues.length) {
			action = bandValues[index];
		}

		return action;
	}

	private boolean isUpKey(int keyCode) {
		return SkinCanvas.indexOf2(actionKeys, keyCode) != -1;
	}

	private boolean isShuffleKey(int keyCode) {
		return SkinCanvas.indexOf2(keysShuffle, keyCode) != -1;
	}

	private boolean isMenuKey(int keyCode) {
		return SkinCanvas.indexOf2(keysMenu, keyCode) != -1;
	}

	private boolean isLeftKey(int keyCode) {
		return SkinCanvas.indexOf2(digitKeys, keyCode) != -1;
	}

	private boolean isRightKey(int keyCode) {
		return SkinCanvas.indexOf2(keysDown, keyCode) != -1;
	}

	private boolean isCancelKey(int keyCode) {
		return SkinCanvas.indexOf2(cancelKeys, keyCode) != -1;
	}

	private boolean isSeekKey(int keyCode) {
		return SkinCanvas.indexOf2(keysSeek, keyCode) != -1;
	}

	private boolean isLastKey(int keyCode) {
		return SkinCanvas.indexOf2(keysLast, keyCode) != -1;
	}

	// 执行按键序号所对应的动作
	private void performAction(int keySlot) {
		int action = mapIndexToAction(keySlot);
		switch (action) {
		case 0:
			paused = true;
			break;

		case 1:
			volumeUp();
			break;

		case 2:
			if (playing) {
				lyricSource.shiftTimes(-500L);
			} else {
				moveSelection(-listNum);
			}
			break;

		case 3:
			moveTrack(-1, false);
			break;

		case 4:
			playCurrent();
			break;

		case 5:
			moveTrack(1, false);
			break;

		case 6:
			stopPlayback();
			break;

		case 7:
			volumeDown();
			break;

		case 8:
			openMenu();
			break;

		case 9:
			toggleMute();
			break;

		case 10:
			if (isVideo && playing) {
				// 切换视频原始尺寸与适应屏幕宽度
				if (isVideo) {
					videoHeight = 0;
					fullscreenVideo = !fullscreenVideo;
					try {
						if (player != null && videoControl != null) {
							if (fullscreenVideo) {
								videoHeight = videoControl.getSourceHeight();
								videoWidth = videoControl.getSourceWidth();
								videoControl.setDisplaySize(videoControl.getSourceWidth(), videoHeight);
							} else {
								videoWidth = videoControl.getSourceWidth();
								if (videoWidth < screenWidth2) {
									videoHeight = videoControl.getSourceHeight();
								} else {
									// Width is fitted to the screen and height scaled to keep the
									// aspect ratio. For example, a 320x240 source on a 240-wide
									// screen gives 240x180.
									videoHeight = videoControl.getSourceHeight() * screenWidth2 / videoControl.getSourceWidth();
								}
								videoControl.setDisplaySize(screenWidth2, videoHeight);
							}
							// With no lyric to show, the video is centred vertically in the free
							// space. Otherwise it stays at the top.
							if (lyricSource != null && !lyricSource.hasLyric() && screenHeight2 > videoHeight) {
								videoControl.setDisplayLocation(0, (screenHeight2 - videoHeight) / 2);
							} else {
								videoControl.setDisplayLocation(0, 0);
							}
						}
					} catch (Exception e) {
					}
				}
			} else {
				// displayMode cycles 0, 1, 2, 3. Value 2 (MODE_ALL) makes playNext and
				// playPrevious pick tracks at random.
				displayMode = (displayMode + 1) % 4;
			}
			break;

		case 11:
			if (playing) {
				lyricSource.shiftTimes(500L);
			} else {
				moveSelection(listNum);
			}
			break;

		case 12:
			showOverlay();
			return;

		case 13:
			loadTrack(mode != 0 ? 0 : 1, "");
			break;

		case 14:
			toggleShuffle();
			break;

		case 15:
			if (player != null && (playing2 || loading)) {
				if (isVideo) {
					seekFrames(1);
				} else {
					// Each press adds repeatState seconds. With repeatState = 2 that is 2,000,000
					// µs per press, accumulated until the key is released.
					seekDeltaMicros += (long) (1 * (repeatState) * 1000 * 1000);
					System.out.println("playForward. mst = " + seekDeltaMicros + ", mst = " + repeatState);
					syncPosition();
				}
			}
			break;

		case 16:
			if (player != null && (playing2 || loading)) {
				if (isVideo) {
					seekFrames(-1);
				} else {
					seekDeltaMicros += (long) (-1 * (repeatState) * 1000 * 1000);
					System.out.println("playBackward. mst = " + seekDeltaMicros + ", mst = " + repeatState);
					syncPosition();
				}
			}
			break;

		case 17:
			playPrevious();
			break;

		case 18:
			playNext();
			break;

		case 19:
			stopPlayback();
			playCurrent();
			break;

		case 20:
			cancelSelection();
			break;

		case 21:
			toggleOverlay();
			break;

		case 22:
			toggleFullScreen();
			break;

		case 23:
			showAbout();
			break;
			
		case 24:
			elsaRex.showPlayList(this, 0);
			break;

		case 25:
			elsaRex.showPlayerInfo();
			break;

		case 26:
			elsaRex.showPlayControl();
			break;
			
		case 27:
			elsaRex.showLoopSettings(this);
			break;

		case 28:
			elsaRex.showPlayModes(this);
			break;

		case 29:
			elsaRex.showColors(0);
			break;

		case 30:
			elsaRex.showSpecialMode();
			break;

		case 31:
			elsaRex.showFileChooser(1, currentPath);
			break;

		case 32:
			elsaRex.scanFiles();
			break;

		case 33:
			elsaRex.showTypeSelection();
			break;

		case 34:
			elsaRex.showOptions();
			break;

		case 35:
			startLyricSearch();
			break;

		case 36:
			autoSearch(this);
			break;

		case 37:
			elsaRex.showSymbolSettings(this);
			break;

		case 38: {
			int lyricIndex;
			if ((lyricIndex = lyricSource.resolveCurrentIndex()) >= 0) {
				elsaRex.showLyricItem(1, lyricIndex);
			} else {
				elsaRex.showTypeSelection();
			}
			break;
		}

		case 39:
			if (playing) {
				lyricSource.seekRelative(1);
			} else {
				currentTrack = 0;
			}
			break;

		case 40:
			if (playing) {
				lyricSource.seekRelative(0);
			} else {
				// A random track is picked when nothing is playing. A negative result, as with an
				// empty list, is raised to 0.
				currentTrack = RandomUtil.nextInt(trackCount - 1);
				if (currentTrack < 0) {
					currentTrack = 0;
				}
			}
			break;

		case 41:
			if (playing) {
				lyricSource.seekRelative(-1);
			} else {
				currentTrack = trackCount - 1;
				if (currentTrack < 0) {
					currentTrack = 0;
				}
			}
			break;

		case 42:
			colorSet = (colorSet + 1) % 9;
			break;

		case 43:
			elsaRex.showColorGroup(0, colorSet);
			break;
			
		case 44:
			break;

		default:
			return;
		}

		// Every handled action closes the overlay. Only action 12, which opens it, and unknown
		// actions return before this point.
		hideOverlay();
	}

	private void setPlaying(boolean play) {
		playing = play;
		refreshImage();
	}

	public final void cancelSelection() {
		setPlaying(!playing);
		if (isVideo && player != null && videoControl != null) {
			if (playing) {
				resumePlayback();
			} else {
				pausePlayback();
			}
			videoControl.setVisible(playing);
		}
	}

	private void refreshImage() {
		if (lyricVisible && playing && mediaUrl != null && !mediaUrl.equals("")) {
			backImage = null;
			if (imageData == null) {
				loadSkinPath(mediaUrl);
			}

			if (imageData != null) {
				frontImage = decodeImage(imageData, 0, imageData.length);
			} else {
				mediaUrl = null;
				refreshImage();
			}
		} else if(lyricVisible && playing && extraData != null) {
			backImage = null;
			frontImage = decodeImage(extraData, 0, extraData.length);
			
		} else if (buffer2 != null) {
			frontImage = null;
			backImage = decodeImage(buffer2, 0, buffer2.length);
		}
	}

	public final void toggleOverlay() {
		fullLayout = !fullLayout;
		// The four combinations of loopEnabled and fullLayout each select their own orientation
		// code: 0, 3, 5 or 6.
		if (loopEnabled && fullLayout) {
			super.setOrientation(0);
		}

		if (loopEnabled && !fullLayout) {
			super.setOrientation(3);
		}

		if (!loopEnabled && fullLayout) {
			super.setOrientation(5);
		}

		if (!loopEnabled && !fullLayout) {
			super.setOrientation(6);
		}
	}

	public final void showAbout() {
		elsaRex.showAbout("", "");
	}

	public final void toggleShuffle() {
		scrollingEnabled = !scrollingEnabled;
		updateShuffleTimer();
	}

	/**
	 * seekCount is set to +5 or -5 depending on whether scrolling is on.
	 */
	private void updateShuffleTimer() {
		if (scrollingEnabled) {
			seekCount = 5;
		} else {
			seekCount = -5;
		}
	}

	public final void replayCurrent() {
		removeTrack(currentTrack);
	}

	public final void openMenu() {
		elsaRex.showMenu(this);
	}

	public final void volumeUp() {
		// + binds tighter than <<, so the step is 100 / ((scrollSpeed + 1) * 4). scrollSpeed 0
		// gives 25 and scrollSpeed 1 gives 12. The result is clamped to 0..100.
		volume += 100 / (scrollSpeed + 1 << 2);
		if (volume > 100) {
			volume = 100;
		}

		if (!muted && player != null && volumeControl != null) {
			volumeControl.setLevel(volume);
		}
	}

	public final void volumeDown() {
		volume -= 100 / (scrollSpeed + 1 << 2);
		if (volume < 0) {
			volume = 0;
		}
		if (!muted && player != null && volumeControl != null) {
			volumeControl.setLevel(volume);
		}
	}

	// 按帧定位快进/快退视频，并同步歌词行
	private void seekFrames(int direction) {
		if (direction != 1 && direction != -1) {
			return;
		}

		if (isVideo && player != null && frameControl != null) {
			int curFrame = frameControl.mapTimeToFrame(positionMs * 1000L);
			// The frame rate from curFrame / positionMs, times lyricLeadIn seconds, gives the
			// jump. For example, frame 250 at 10000 ms with lyricLeadIn 10 gives 250 frames.
			int skipFrames = (int) (direction * lyricLeadIn * 1000 * curFrame / positionMs);
			int newFrame = frameControl.seek(curFrame + skipFrames);
			// pausedTotal is shifted by the time actually jumped so that the position derived from
			// the clock follows the new frame.
			pausedTotal += positionMs - frameControl.mapFrameToTime(newFrame) / 1000L;
			// With lyricLeadIn = 10 the line index moves by 0 going forward and by -4 going back.
			lyricSource.setLineIndex(lyricSource.getLineIndex() + (-2 + direction * (lyricLeadIn / 5)));
		}
	}

	public final void toggleMute() {
		if (muted) {
			muted = false;
			if (player != null && volumeControl != null) {
				volumeControl.setLevel(volume);
			}
		} else {
			muted = true;
			if (player != null && volumeControl != null) {
				volumeControl.setLevel(0);
			}
		}
	}

	private void playFile(String filePath, String type) {
		String mediaFile = "file:///" + filePath + "/" + type;
		enabledFlag = false;
		isVideo = false;
		loading = true;
		stopPlayback();
		if (mediaFile.equals("") || mediaFile.length() == 0) {
			updateTitle(filePath, type);
			return;
		}

		durationMs = 0L;
		openMedia(mediaFile);

		if (player == null) {
			updateTitle(filePath, type);
			return;
		}

		try {
			player.realize();
			player.prefetch();
			volumeControl = (VolumeControl) player.getControl("VolumeControl");
			videoControl = (VideoControl) player.getControl("VideoControl");
			frameControl = (FramePositioningControl) player.getControl("FramePositioningControl");

			// Layout and volume are applied before start() so the first frames already play at the
			// right size and level.
			applyVideoLayout();

			if (player != null && volumeControl != null) {
				if (muted) {
					volumeControl.setLevel(0);
				}

				if (!muted) {
					volumeControl.setLevel(volume);
				}
			}

			player.start();
			if (durationMs <= 0L) {
				durationMs = player.getDuration();
				// getDuration returns microseconds, or a negative value when unknown. The result
				// is kept in milliseconds, with 0 meaning unknown.
				durationMs = (durationMs <= 0L ? 0L : durationMs / 1000L);
			}
			System.out.println("media started. duration = " + durationMs);
		} catch (Exception e) {
			e.printStackTrace();
		}

		pausedTotal = System.currentTimeMillis() - 300;
		positionMs = 0;
		enabledFlag = true;
		playing2 = true;
		loading = false;
		lyricSource.setLineIndex(0);
		updateTitle(filePath, type);
	}

	private void updateTitle(String filePath, String type) {
		int status = lyricSource.selectLyric(filePath, lyricPathFor(type), colorBase);

		if (trackCount > 0) {
			String title = lyricSource.getTitle();
			String artist = lyricSource.getArtist();

			// With no usable title or artist, the second string stored for the track is shown
			// instead.
			if (status <= 0 || (title == null || title.length() == 0) && (artist == null || artist.length() == 0)) {
				statusText = artists[currentTrack];
			} else {
				statusText = "";
				if (title != null && title.length() != 0) {
					statusText += title;
				} else {
					statusText += "No Title";
				}

				statusText += " - ";
				if (artist != null && artist.length() != 0) {
					statusText += artist;
				} else {
					statusText += "No Artist";
				}
			}

			// loadedCount keeps the text width. The scroll position starts one pixel beyond that
			// width to the left, so the text enters from off screen.
			statusX = -(loadedCount = TextMeasure.getStringWidth(normalFont, statusText)) - 1;
			System.out.println("Media Title ========== " + statusText);
		}

		if (status == -1 && autoAdvance) {
			if (elsaRex.getCurrentScreen() == this) {
				autoSearch(this);
			} else if (elsaRex.getCurrentScreen() == elsaRex.optionsScreen) {
				autoSearch(elsaRex.optionsScreen);
			}
		}

		// This matches the centring done when toggling video size, because whether a lyric exists
		// is only known after selectLyric.
		if (isVideo && player != null && videoControl != null && lyricSource != null && !lyricSource.hasLyric() && screenHeight2 > videoHeight) {
			videoControl.setDisplayLocation(0, (screenHeight2 - videoHeight) / 2);
		}
	}

	public final void playNext() {
		if (trackCount <= 0) {
			return;
		} else {
			moveTrack(1, displayMode == MODE_ALL);
			lastTrack = currentTrack;
			playFile(lyricLines[currentTrack], artists[currentTrack]);
			return;
		}
	}
	
	public final void playPrevious() {
		if (trackCount <= 0) {
			return;
		} else {
			moveTrack(-1, displayMode == MODE_ALL);
			lastTrack = currentTrack;
			playFile(lyricLines[currentTrack], artists[currentTrack]);
			return;
		}
	}
	
	private void moveTrack(int dir, boolean mode) {
		if (trackCount <= 0) {
			return;
		}

		if (mode) {
			// A random offset plus one, taken modulo trackCount, is used in random mode.
			currentTrack = (currentTrack + RandomUtil.nextInt(trackCount - 1) + 1) % trackCount;
			return;
		} else {
			// Adding trackCount keeps the sum non-negative, since Java's % keeps the sign. For
			// example, track 0, dir -1 and 5 tracks gives track 4.
			currentTrack = (currentTrack + dir + trackCount) % trackCount;
			return;
		}
	}
	
	private void syncPosition() {
		if (player == null || !playing2) {
			return;
		} else {
			long mt = currentPosition();
			long dur = durationMs > 0 ? durationMs : 0;
			lyricSource.updateTime(mt, dur);
			return;
		}
	}
	
	private long currentPosition() {
		long pos;

		// The pending seek is converted to milliseconds and added. The result is clamped to [0,
		// durationMs], so an unknown duration of 0 always yields 0.
		if ((pos = positionMs + seekDeltaMicros / 1000) > durationMs) {
			pos = durationMs;
		}

		if (pos < 0) {
			pos = 0;
		}

		return pos;
	}
	
	private void releasePlayer() {
		if (player != null) {
			try {
				player.deallocate();
				player.close();
			} catch (Exception e) {
				// ignored
			}

			if (releaseMemory) {
				cleanupTempFile();
			}
		}

		player = null;
	}

	public final void stopPlayback() {
		releasePlayer();
		volumeControl = null;
		videoControl = null;
		isVideo = false;
		playing2 = false;
		loading = false;
		// -1 marks that there is no playback position.
		positionMs = -1;
		seekDeltaMicros = 0;
		statusX = -loadedCount - 1;
		lyricSource.updateTime(0L, 0L);
		lyricSource.setLineIndex(0);
		System.gc();
	}
	
	public final void removeTrack(int index) {
		if (trackCount <= 0) {
			trackCount = 0;
			return;
		}

		// Later entries shift down one slot to close the gap, and the freed last slot is cleared.
		for (int i = index; i < trackCount - 1; i++) {
			lyricLines[i] = lyricLines[i + 1];
			artists[i] = artists[i + 1];
		}

		lyricLines[trackCount - 1] = null;
		artists[trackCount - 1] = null;
		trackCount--;

		// Playback stops when the selection is the track last started and media is active or
		// paused.
		if (currentTrack == lastTrack && (playing2 || loading)) {
			stopPlayback();
		}

		if (trackCount > 0) {
			// The selection is kept on the same entry after removal. For example, removing index 1
			// with selection 3 of 5 leaves selection 2 of 4. Removing the last entry while it is
			// selected wraps the selection back onto the new last entry.
			if (currentTrack > index || currentTrack == index && currentTrack == trackCount) {
				currentTrack = (trackCount + currentTrack - 1) % trackCount;
			} else {
				currentTrack %= trackCount;
			}
		}

		listDirty = true;
	}
	
	public final void playCurrent() {
		if (trackCount <= 0) {
			return;
		}

		// State 0 is Player.CLOSED. A closed or absent player is opened afresh, and otherwise the
		// key toggles pause and resume.
		if (player == null || player != null && player.getState() == 0) {
			try {
				lastTrack = currentTrack;
				playFile(lyricLines[currentTrack], artists[currentTrack]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (player != null) {
			if (playing2) {
				pausePlayback();
			} else {
				resumePlayback();
			}
		}
	}
	
	private void pausePlayback() {
		try {
			String phone = ((MIDlet) elsaRex).getAppProperty("MobilePhone");
			// The media time is saved before stop() only when the MobilePhone app property starts
			// with NOKIA and the duration is known.
			if (phone != null && phone.toUpperCase().startsWith("NOKIA") && player != null && durationMs > 0) {
				nokiaMediaTime = player.getMediaTime();
				System.out.println("1 = " + nokiaMediaTime);
			}
			player.stop();
			playing2 = false;
			loading = true;
			// loading stays true while paused, so the seek actions and removeTrack still treat the
			// media as active.
			pauseTime = System.currentTimeMillis();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}
}
