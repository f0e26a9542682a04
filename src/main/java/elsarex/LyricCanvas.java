package elsarex;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.FramePositioningControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class LyricCanvas extends RotatableCanvas implements Runnable {
    public static int frameStep = 1;
    private int checksum = 0;
    private int frameCount = 0;
    private int newChar = 0;
    private long timeoutMs = 1000L;
    public static int frameDelay = 500;
    private int canvasSize = 160;
    private int screenHeight2;
    private int screenWidth2;
    private int mode = 0;
    private String imageDir = "/pic0/";
    private String mediaUrl;
    private byte[] buffer;
    private FolderPicker lyricsData = null;
    private byte[] extraData;
    private byte[] buffer2;
    private Image frontImage;
    private Image backImage;
    private Image panelImage;
    private Image coverImage;
    private Image buttonImage;
    private Image bannerImage;
    private Image cellImage;
    private Image iconNext;
    private Image bgImage;
    private Image downArrowImage;
    private Image cursorImage;
    private Image iconImage;
    private Image highlightImage;
    private Image backgroundImage;
    private Image arrowImage;
    private Image frameImage;
    private Image iconImage2;
    private Graphics canvasGraphics;
    private boolean fullLayout = true;
    private boolean loopPlayback = true;
    private Font normalFont = Font.getFont(0, 0, 8);
    private Font lyricFont = normalFont;
    private int fontSizeIndex = 0;
    private int contrast = 0;
    private int idleCount = 0;
    private int textOffsetX = 0;
    private int countdownTicks = 0;
    private Player player;
    private VolumeControl volumeControl = null;
    private boolean muted = false;
    private int volume = 50;
    private int scrollSpeed = 0;
    private VideoControl videoControl = null;
    private int videoHeight = 0;
    private int videoWidth = 0;
    private boolean fullscreenVideo = false;
    private boolean videoVisible = false;
    private int lyricLeadIn = 10;
    private FramePositioningControl frameControl = null;
    /**
     * Capacity is fixed at construction from frameDelay (500 unless it was changed beforehand).
     */
    private String[] lyricLines = new String[frameDelay];
    private String[] artists = new String[frameDelay];
    private int trackCount = 0;
    private int currentTrack = 0;
    private int scrollCount = 0;
    private boolean listDirty = false;
    private static int reservedCode = 0;
    private static int MODE_ALL = 2;
    private static int MODE_RANDOM = 3;
    private int displayMode = 0;
    private String currentPath;
    private int[][] colorTable = new int[8][5];
    private int colorSet;
    private String tempPath;
    private int displayFlag2 = 0;
    private int displayFlag3 = 0;
    private int brightness = 0;
    private int effectX = 0;
    private int lineAlign = 0;
    private long elapsedMs = 0L;
    private long pausedAtMs = 0L;
    private long positionMs = -1L;
    private long seekDeltaMicros = 0L;
    private long lastTickMs = 0L;
    private boolean playing = false;
    private boolean playing3 = false;
    private boolean autoScroll = true;
    private boolean displayFlag4 = false;
    private boolean loopPlayback2 = false;
    private boolean debug = false;
    private boolean dbg = false;
    private int colorBase;
    private int highlightY;
    private String lrcExt = "lrc";
    private String lrdExt = "lrd";
    private boolean displayFlag = false;
    private int lrdTotal = 0;
    private int colorAccent;
    private boolean paused = false;
    private int loadedCount = 0;
    private long lastKeyTime = 0L;
    private int repeatState = 2;
    private int selectedArtist = 0;
    private boolean lyricVisible = false;
    private int pageSizeLines = 2;
    private int sleepMinutes;
    private boolean dirtyFlag = false;
    /**
     * Created with this canvas as its Runnable and started at the end of the constructor.
     */
    private Thread worker = new Thread(this);
    private long frameDelayMs = 220L;
    private int keyTableSize;
    private int[] keysDown;
    private int[] bandValues;
    private boolean loadedFlag3;
    private boolean flagHold = false;
    private boolean alwaysOn = true;
    private int[] keysSeek;
    private int[] keyCharCodes;
    private int[] actionKeys;
    private int[] keysShuffle;
    private int[] palette4;
    private int[] lyricTags;
    private int[] artistNums;
    private int[] keyCodesTable;
    private FileSystem fileStore = FileAccess.createFileSystem();
    private LyricTrack lyricSource;
    private boolean findStr = false;
    private String loadDir;
    private String loadName;
    private boolean busy = false;
    private boolean inOptions = false;
    private boolean playbackEnabled = true;
    private boolean loopEnabled2 = true;
    private boolean lyricsVisible = true;
    private boolean showProgress = true;
    private String statusText;
    private String tempName;
    private boolean releaseMemory = false;
    private int fontStep;
    private int fadeSteps;
    private int flashSteps;
    private int scrollLimit;
    private int pauseSteps;
    private boolean autoAdvance;
    private int autoSearchSource;
    private int colorShift;
    private int[] colorPalette = new int[6];
    private MenuController menuScreen;
    private ElsaRex elsaRex;
    private int bgfullX;
    private int bgfullC1;
    private int bgfullEndX;
    private int bgfullEndY;
    private int bgfullC2;
    private int leftArrowX;
    private int leftArrowY;
    private int lrcX;
    private int lrcY;
    private int leftIconX;
    private int leftIconY;
    private int bannerX;
    private int bannerY;
    private int infoX;
    private int infoY;
    private int buttonX;
    private int buttonY;
    private int guageX;
    private int guageY;
    private int guageWidth;
    private int guageLen;
    private int guageType;
    private int frameNum;
    private int circleX;
    private int circleY;
    private int circleSize;
    private int frameNum2;
    private int lineX;
    private int lineY;
    private int lineWidth;
    private int lineWidth1;
    private int muteX;
    private int muteY;
    private int timeX;
    private int timeY;
    private int areaX;
    private int areaY;
    private int lyricBoxX;
    private int lyricBoxY;
    private int clipRight;
    private int clipBottom;
    private int areaWidth;
    private int coverX;
    private int coverWidth;
    private int coverMode;
    private int iconX;
    private int iconY;
    private int iconWidth;
    private int iconHeight;
    private int iconWidth2;
    private int iconHeight2;
    private int cellSpacing;
    private int bandCount;
    private int songStep;
    private int listNum;
    private int listHeight;
    private int lineSpacing;
    private int srcX;
    private int srcY;
    private int statusX;
    private int cursorX;
    private int mediaTimeX;
    private int zoomMode;
    private int emptyCount;
    private int hSum;
    private int tint;
    private int skinMode;
    private int[] bandHeights = null;

    public LyricCanvas(final ElsaRex ps, final MenuController lw) {
        try {
            elsaRex = ps;
            this.menuScreen = lw;
            setFullScreenMode(true);
            screenHeight2 = getHeight();
            screenWidth2 = getWidth();
            // The off-screen image is square and as large as the longer screen side, so it fits
            // either orientation. Below 160 on both sides it stays 160, e.g. 176x208 gives 208.
            if ((screenHeight2 >= canvasSize) || (screenWidth2 >= canvasSize))	{
                canvasSize = (screenHeight2 >= screenWidth2) ? screenHeight2 : screenWidth2;
            }
            iconImage2 = TextUtil.getOrCreateImage(canvasSize, canvasSize);
		    canvasGraphics = iconImage2.getGraphics();  
		    canvasGraphics.setFont(normalFont);
            setBuffer(iconImage2);
            lyricSource = new LyricTrack(elsaRex, fileStore, lyricFont, screenWidth2);
    		// These overwrite the field initialisers before loadSettings runs. frameStep is
    		// static, so every construction resets it for all instances.
    		frameStep = 2009;
    		frameCount = 43;
            newChar = 32;
            timeoutMs = 2000L;
    		loadSettings();
        	loadLyrics(lyricLines, artists, currentPath);

    		if (lyricsVisible) {
        	    busy = true;
        	}
            
            prepareLoad(currentPath);         
            buildKeyTable();
            buildKeyMapping();
            loadKeyMapping();
            buildMenuItems();
            listDirty = false;
            loadDefaults();
		    if (Defaults.checkEnabled()) {
			    addTrack(Defaults.getDefaultName(), Defaults.getDefaultPath());
                // Selects the track just passed to addTrack.
                currentTrack = trackCount - 1;
			    listDirty = true;
		    }
    		loadSkin(mode, imageDir);
            
            dirtyFlag = true;
            
            // Started only after skin, keys and lists are set up, so run() never sees a half-built
            // canvas.
            worker.start();
            repaint();
        } catch (Exception d) {
        	d.printStackTrace();
        }	
	}

	// pack 0/1: built-in skins, -1: skin.pkg archive, otherwise a skin folder on the file system
	private void loadSkin(int pack, String path) {
		// Stops playback before any skin image is replaced.
		setPlaying(false);
        frameNum = 0;
        frameNum2 = 0;
        frameImage = null;
        arrowImage = null;
        
        if (pack == 0 || pack == 1) {
        	path = "/pic" + pack + "/";
            imageDir = path;
    	    buffer2 = loadBytes(path + "bg.png");
    	    iconNext = loadImage(path + "pause.png");
    	    bgImage = loadImage(path + "stop.png");
    	    
    	    cellImage = loadImage(path + "wave.png");
    	    arrowImage = loadImage(path + "mute.png");
    	    downArrowImage = loadImage(path + "pre.png");
    	    cursorImage = loadImage(path + "for.png");
    	    buttonImage =  loadImage(path + "LRC.png");
    	    
    	    bannerImage = loadImage(path + "lock.png");
    	    iconImage =  loadImage(path + "mode.png");
    	    panelImage = loadImage(path + "guage.png");
    	    coverImage = loadImage(path + "volume.png");
    	    extraData = loadBytes(path + "bgfull.png"); 	
    	    frameImage =  loadImage(path + "timenum.png");
    	    // square screens use separate top and bottom images
    	    if(screenWidth2 == screenHeight2) {
     		   highlightImage = loadImage(path + "top.png");
     		   backgroundImage = loadImage(path + "bottom.png");
    	    }
    	  	        
    	    refreshImage();
    	    // Uses the rotated layout when the background image's orientation differs from the
    	    // screen's, e.g. a 240x320 screen with a 320x240 bg gives fullLayout false, the layout
    	    // is built for 320x240 and orientation 5 is applied. This relies on backImage being
    	    // set once refreshImage returns.
    	    if ((screenHeight2 < screenWidth2 || backImage.getHeight() <= backImage.getWidth())
    	    		&& (screenHeight2 >= screenWidth2 || backImage.getHeight() >= backImage.getWidth())) {
    	    	fullLayout = false;
    	    	loadSkinFolder(screenHeight2, screenWidth2, path);
    	    	lyricSource.setTextWidth(clipRight - lyricBoxX);
    	    } else {
    	    	fullLayout = true;
    	    	loadSkinFolder(screenWidth2, screenHeight2, path);
    	    	lyricSource.setTextWidth(clipRight - lyricBoxX);
    	    }
        } else if (pack == -1) {
            if (path.charAt(path.length() - 1) != '/') {
                path = path + "/";
            }
            boolean loaded = loadPngPackage(
                screenWidth2, screenHeight2, path + "skin.pkg");

	    	// A package without a background image counts as a failed load.
	    	if (backImage == null) {
	    		loaded = false;
	    	}
            if (loaded) {
            	imageDir = path;
            	// Same orientation test as the built-in branch, but the package was already loaded
            	// with unswapped screen dimensions.
            	if (((screenHeight2 < screenWidth2 || backImage.getHeight() <= backImage.getWidth())
            		&& (screenHeight2 >= screenWidth2 || backImage.getHeight() >= backImage.getWidth()))) {
        		   fullLayout = false;
    	       } else {
        		   fullLayout = true;
    	       }
               lyricSource.setTextWidth(clipRight - lyricBoxX);
            } 
            // Falls back to built-in skin 0 and resets mode so the saved setting no longer points
            // at the broken skin. The recursive call sets the orientation itself, so this frame
            // returns.
            if (!loaded) {
                System.out.println("Fail in Creating Image from skin.pkg at: " + path + ".");
                mode = 0;
                loadSkin(0, "");
                return;
            }
            
        } else {
            if (path.charAt(path.length() - 1) != '/') {
                path = path + "/";
            }
        	try {        		
        		// A true result hands the folder to the skin.pkg loader. An exception here falls
        		// through to the plain folder check.
        		if (fileStore.isDirectory(path + "skin.pkg")) {
        			mode = -1;
        			loadSkin( -1, path);
        			return;
                }
        	} catch (Exception ex) {
            }
        	try {
        		// Without bg.png the folder is not used and built-in skin 0 is loaded instead.
        		if (!fileStore.isDirectory(path + "bg.png")) {
                    mode = 0;
                    loadSkin(0, "");
        			return;
                }
        	} catch (Exception ex) {
            }
    	    imageDir = path;
    	    buffer2 = readSkinBytes(path + "bg.png");
    	    this.iconNext = loadImageFromFile(path + "pause.png");
    	    this.bgImage = loadImageFromFile(path + "stop.png");
    	    
    	    this.cellImage = loadImageFromFile(path + "wave.png");
    	    this.arrowImage = loadImageFromFile(path + "mute.png");
    	    this.downArrowImage = loadImageFromFile(path + "pre.png");
    	    this.cursorImage = loadImageFromFile(path + "for.png");
    	    this.buttonImage =  loadImageFromFile(path + "LRC.png");
    	    
    	    this.bannerImage = loadImageFromFile(path + "lock.png");
    	    this.iconImage =  loadImageFromFile(path + "mode.png");
    	    this.panelImage = loadImageFromFile(path + "guage.png");
    	    this.coverImage = loadImageFromFile(path + "volume.png");
    	    extraData = readSkinBytes(path + "bgfull.png"); 	
    	    this.frameImage =  loadImageFromFile(path + "timenum.png");
    	    // square screens use separate top and bottom images
    	    if(screenWidth2 == screenHeight2) {
    		   this.highlightImage = loadImageFromFile(path + "top.png");
    		   this.backgroundImage = loadImageFromFile(path + "bottom.png");
    	    }
    	  	        
    	    refreshImage();
    	    if ((screenHeight2 < screenWidth2 || backImage.getHeight() <= backImage.getWidth())
    	    		&& (screenHeight2 >= screenWidth2 || backImage.getHeight() >= backImage.getWidth())) {
    	    	fullLayout = false;
    	    	boolean loaded = loadSkinFolder(screenHeight2, screenWidth2, path);
                if (!loaded) {
                    mode = 0;
                    loadSkin(0, "");
                }

    	    	lyricSource.setTextWidth(clipRight - lyricBoxX);
    	    } else {
    	    	fullLayout = true;
    	    	boolean loaded = loadSkinFolder(screenWidth2, screenHeight2, path);
                if (!loaded) {
                    mode = 0;
                    loadSkin(0, "");
                }

    	    	lyricSource.setTextWidth(clipRight - lyricBoxX);
    	    }
        }
        // 0 keeps the native orientation and 5 rotates the screen to match the swapped layout
        // dimensions.
        if (fullLayout) {
        	setOrientation(0);
        } else {
        	setOrientation(5);
        }
    }

	/**
	 * Loads an image from the application's resources. A missing or unreadable resource yields
	 * null rather than an exception.
	 */
	private static Image loadImage(String filename) {
		Image image = null;
        try{  
    		image = Image.createImage(filename);
		}
		catch(IOException e){
			}
		return image;  
 	}

	private static byte[] loadBytes(String filename) {
		byte abyte[] = null;
        return abyte = TextCodec.readFile(filename);  
 	}

    private static Image loadImageFromFile(String filePath) {
        Image image = null;
        try {
            StreamConnection inputFile = (StreamConnection)Connector.open("file:///" + filePath);
            InputStream inputStream = inputFile.openInputStream();
            image = Image.createImage(inputStream);
            inputFile.close();
            inputStream.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
        
        if (image == null) {
            System.out.println("Fail in Creating Image " + filePath + ".");
        }
        
        return image;
    }
    
    private byte[] readSkinBytes(String filePath) {
        byte abyte[] = null;
        return abyte = fileStore.readBytes(filePath);  
    }

    /**
     * Persists all settings, the skin folder, the playlist path, the color table and the media
     * URL, then key mappings, query defaults and lyrics. Playback is stopped first.
     */
    public final void saveState() {
        stopPlayback();
        dirtyFlag = false;
        RecordStore recordStore = null;
        // Bytes never assigned stay zero in the stored record.
        byte[] outBuf = new byte[128]; 
        // records: 1 settings, 2 skin folder, 3 playlist path, 4 color table, 5 media URL
        try {
            recordStore = RecordStore.openRecordStore(RecordStoreUtil.lyricStore, true);
            int recordCount = recordStore.getNumRecords();
            outBuf[0] = 0; 
            outBuf[1] = 5; 
            outBuf[2] = (byte)0x00; 
            // Many settings are stored as offsets from a base value so that the base stores as
            // zero, e.g. volume 50 stores 0 and volume 80 stores 30. Each must fit a signed byte
            // after the offset.
            outBuf[3] = (byte)(volume - 50); 
            outBuf[4] = (byte)(muted ? 1 : 0); 
            outBuf[5] = (byte)(displayFlag ? 0 : 1); 
            outBuf[6] = (byte)(colorSet - 8); 
            outBuf[7] = (byte)mode; 
            outBuf[8] = (byte)(autoScroll ? 0 : 1); 
            outBuf[9] = (byte)displayMode;
            outBuf[10] = (byte)lyricLeadIn; 
            outBuf[11] = (byte)(100 - colorAccent); 
            outBuf[12] = (byte)(repeatState - 5); 
            outBuf[13] = (byte)brightness;
            outBuf[15] = (byte)scrollSpeed;
            // Little-endian 16 bits, so up to 65535 tracks survive, e.g. 300 stores 0x2C, 0x01.
            outBuf[17] = (byte)currentTrack;
            outBuf[18] = (byte)(currentTrack >>> 8);
            outBuf[19] = (byte)(colorBase - 1);
            outBuf[20] = (byte)highlightY;
            outBuf[21] = (byte)(pageSizeLines - 2);
            outBuf[22] = (byte)fontSizeIndex;
            outBuf[23] = (byte)(lyricVisible ? 0 : 1);
            
            // Little-endian 16 bits like currentTrack.
            outBuf[27] = (byte)sleepMinutes;
            outBuf[28] = (byte)(sleepMinutes >>> 8); 
            outBuf[30] = (byte)lyricSource.getForcedEncoding();
            outBuf[31] = (byte)(MenuCanvas.getNumberStyle() - 1);
            outBuf[32] = (byte)(FileBrowser.getWildcardFilter() ? 0 : 1);
            outBuf[34] = (byte)(flagHold ? 1 : 0);
            outBuf[36] = (byte)(lyricsVisible ? 0 : 1);
            outBuf[37] = (byte)(FileBrowser.getCacheDisabled() ? 1 : 0);
            outBuf[38] = (byte)(playbackEnabled ? 0 : 1);
            outBuf[39] = (byte)(loopEnabled2 ? 0 : 1);
            
            outBuf[40] = (byte)(MenuCanvas.isShowPrefix() ? 0 : 1);
            outBuf[41] = (byte)(MenuCanvas.isShowIndex() ? 0 : 1);
            outBuf[42] = (byte)(lyricSource.isAllowEmptyAdd() ? 0 : 1);
            outBuf[43] = (byte)(showProgress ? 0 : 1);
            outBuf[44] = (byte)FileBrowser.getSortOrder();
            outBuf[45] = (byte)(releaseMemory ? 1 : 0);
            outBuf[46] = (byte)(autoAdvance ? 1 : 0);
            outBuf[47] = (byte)(alwaysOn ? 0 : 1);
            outBuf[48] = (byte)(lyricSource.isFilterAds() ? 0 : 1);
            outBuf[49] = (byte)(lyricSource.isSkipBlank() ? 1 : 0);
            
            outBuf[50] = (byte)effectX;
            outBuf[51] = (byte)(lineAlign - 1);
            // Stored as a difference from a fixed base, written as 4 bytes from intToBytes.
            byte[] colorBytes = TextUtil.intToBytes(MenuCanvas.getColorScheme() - 8388736);
            outBuf[84] = colorBytes[0];
            outBuf[85] = colorBytes[1];
            outBuf[86] = colorBytes[2];
            outBuf[87] = colorBytes[3];
            // Record IDs start at 1 and addRecord appends, so the record count decides between
            // adding and overwriting. IDs 1 to 5 only line up if the records were always created
            // in this order.
            if (recordCount <= 0) {
                recordStore.addRecord(outBuf, 0, outBuf.length);
            } else {
                recordStore.setRecord(1, outBuf, 0, outBuf.length);
            }
            byte[] imageBuf = RecordStoreUtil.encodeString(imageDir);
            if (recordCount <= 1) {
                recordStore.addRecord(imageBuf, 0, imageBuf.length);
            } else {
                recordStore.setRecord(2, imageBuf, 0, imageBuf.length);
            }
            byte[] pathBuf = RecordStoreUtil.encodeString(currentPath);
            if (recordCount <= 2) {
                recordStore.addRecord(pathBuf, 0, pathBuf.length);
            } else {
                recordStore.setRecord(3, pathBuf, 0, pathBuf.length);
            }
            int offset = 0;
            int[] colorData;
            // 8 rows x 5 ints x 4 bytes = 160 bytes, written row by row.
            byte[] colorBuf = new byte[5 * 8 * 4];
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 5; j++) {
                    colorData = colorTable[i];
                    byte[] bytes = TextUtil.intToBytes(colorData[j]);
                    System.arraycopy(bytes, 0, colorBuf, offset, 4);
                    offset += 4;
                }
            }
            if (recordCount <= 3) {
                recordStore.addRecord(colorBuf, 0, colorBuf.length);
            } else {
                recordStore.setRecord(4, colorBuf, 0, colorBuf.length);
            }
            // A null URL becomes "" in the field as well as in the record, so it can still be
            // encoded.
            if (mediaUrl == null) {
                mediaUrl = "";
            }
            byte[] urlBuf = RecordStoreUtil.encodeString(mediaUrl);
            if (recordCount <= 4) {
                recordStore.addRecord(urlBuf, 0, urlBuf.length);
            } else {
                recordStore.setRecord(5, urlBuf, 0, urlBuf.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception ignored) {
            }
        }
        // The playlist is written only when it has changed since the last save.
        if (listDirty) {
            saveLyrics(lyricLines, artists, trackCount, currentPath);
        }
        listDirty = false;
        // The buffer is sized by bandValues.length but filled up to keyTableSize, so keyTableSize
        // must not exceed bandValues.length; any bytes past keyTableSize * 4 stay zero.
        byte[] keyBuf = new byte[bandValues.length * 4];
        for (int m = 0; m < keyTableSize; m++) {
            byte[] numBytes = TextUtil.intToBytes(bandValues[m]);
            keyBuf[m * 4] = numBytes[0];
            keyBuf[m * 4 + 1] = numBytes[1];
            keyBuf[m * 4 + 2] = numBytes[2];
            keyBuf[m * 4 + 3] = numBytes[3];
        }
        RecordStoreUtil.saveRecord(RecordStoreUtil.lyricKeyMap, keyBuf, 0, keyBuf.length);
        // 7 single-byte offsets followed by 6 ints of 4 bytes each: 7 + 24 = 31.
        byte[] defaultBuf = new byte[31];
        defaultBuf[0] = (byte)fontStep;
        defaultBuf[1] = (byte)(fadeSteps - 1);
        defaultBuf[2] = (byte)(flashSteps - 1);
        defaultBuf[3] = (byte)(scrollLimit - 1);
        defaultBuf[4] = (byte)(pauseSteps - 2);
        defaultBuf[5] = (byte)(autoSearchSource - 1);
        defaultBuf[6] = (byte)(colorShift - 1);
        int[] defaults = {32, 2, 2, 1, 0, 1};
        for (int k = 0; k < 6; k++) {
            // Each palette entry is stored relative to its own default, so a default entry stores
            // as zero.
            byte[] numBytes = TextUtil.intToBytes(colorPalette[k] - defaults[k]);
            defaultBuf[7 + k * 4] = numBytes[0];
            defaultBuf[7 + k * 4 + 1] = numBytes[1];
            defaultBuf[7 + k * 4 + 2] = numBytes[2];
            defaultBuf[7 + k * 4 + 3] = numBytes[3];
        }
        RecordStoreUtil.saveRecord(RecordStoreUtil.lyricQuery, defaultBuf, 0, defaultBuf.length);
        // inOptions is set and a repaint is requested around the lyric save, so the screen
        // reflects the save while it runs.
        if (lyricsVisible) {
            elsaRex.refreshAll();
            inOptions = true;
            repaint();
            if (showProgress) {
                // countBuf must have at least getLyricCount entries.
                int[] countBuf = lyricSource.getLineCounts();
                // Walks backwards so removeAt shifting later entries down never skips an entry
                // still to be checked.
                for (int n = lyricSource.getLyricCount() - 1; n >= 0; n--) {
                    if (countBuf[n] == 0) {
                        lyricSource.removeAt(n);
                    }
                }
            }
            lyricSource.saveToStore(this);
            inOptions = false;
            repaint();
        }
        if (lyricsData != null) {
            ((FileBrowser) lyricsData).popLevel();
        }
        try {
            fileStore.flush();
        } catch (IOException ignored) {
        }
    }

    protected final void showNotify() {
        // Full-screen mode is reasserted each time the canvas is shown, and the video overlay is
        // made visible again.
        setFullScreenMode(true);
        countdownTicks = 0;
        if (videoControl != null) {
            videoControl.setVisible(true);
        }
        super.showNotify();
    }
    
    protected final void hideNotify() {
        // The video overlay is hidden while the canvas is not shown, and the idle counters are
        // reset.
        countdownTicks = 0;
        idleCount = 0;
        if (videoControl != null) {
            videoControl.setVisible(false);
        }
        super.hideNotify();
    }
}
