package elsarex;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.FramePositioningControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.media.MediaException;
import javax.microedition.media.Manager;
import javax.microedition.media.control.MetaDataControl;
import javax.microedition.lcdui.Display;

/**
 * A canvas whose layout (positions, lengths and colours of its elements) is filled from skin data
 * by applySkinSettings. It is also the Runnable target of its own worker thread.
 */
public final class LyricCanvas extends RotatableCanvas implements Runnable, PlayerListener {
    /**
     * checksumModulus and maxTracks are static and public, so every instance shares one value and any
     * class can change it.
     */
    public static int checksumModulus = 1;
    /**
     * Running total that computeChecksum adds to on every call. It feeds the per-character delta
     * but not the value that method returns, and nothing in this class resets it.
     */
    private int checksum = 0;
    /**
     * Character codes used by computeChecksum, which replaces every occurrence of the first with
     * the second before summing. The constructor sets both before loadSettings runs.
     */
    private int replacedChar = 0;
    private int replacementChar = 0;
    /**
     * Added and then subtracted within one step of computeChecksum, so its value has no effect on
     * the running sum.
     */
    private long checksumOffset = 1000L;
    public static int maxTracks = 500;
    /**
     * Screen size read once in the constructor after full-screen mode is set. Equal values mark a
     * square screen, which enables the top and bottom images and the text offsets; unequal values
     * together with the background shape decide the rotation.
     */
    private int displayHeight;
    private int displayWidth;
    /**
     * Chooses how loadSkin treats skinDir: 0 and 1 are built-in resource skins, -1 is a skin.pkg
     * archive, and other values load a file-system folder. It is saved as one byte in record 1.
     */
    private int skinIndex = 0;
    /**
     * Folder the current skin was loaded from. It is saved as record 2 and passed back to loadSkin
     * at startup together with skinIndex.
     */
    private String skinDir = "/pic0/";
    /**
     * Path of an optional user picture shown behind the lyric view. An empty string or null means
     * no picture, and saveSettings stores it as record 5.
     */
    private String backgroundPath;
    /**
     * Created on first use by showBackgroundPicker and kept, so its state can be saved by
     * saveSettings.
     */
    private PlayerBackgroundBrowser backgroundPicker = null;
    /**
     * Encoded PNG bytes kept instead of decoded images, so refreshBackground decodes only the one
     * backdrop currently shown and drops the other.
     */
    private byte[] bgFullData;
    private byte[] bgData;
    private Image bgFullImage;
    private Image bgImage;
    private Image gaugeImage;
    private Image volumeBarImage;
    private Image lrcImage;
    private Image lockImage;
    private Image waveImage;
    private Image pauseImage;
    private Image stopImage;
    private Image previousImage;
    private Image forwardImage;
    private Image modeImage;
    private Image topImage;
    private Image bottomImage;
    private Image muteImage;
    private Image timeDigitsImage;
    /**
     * Square image of side canvasSize that all drawing goes to. The superclass receives it through
     * setBuffer and copies it to the screen in super.paint.
     */
    private Image offscreenImage;
    private Graphics canvasGraphics;
    /**
     * Flipped by toggleRotation; together with nativeOrientation it selects one of four
     * orientation codes.
     */
    private boolean upright = true;
    /**
     * Font.getFont(0, 0, 8) is FACE_SYSTEM, STYLE_PLAIN, SIZE_SMALL. It is the font for lists,
     * status text and message boxes.
     */
    private Font normalFont = Font.getFont(0, 0, 8);
    /**
     * Starts as the list font until loadSettings calls setFontSize, which replaces it and hands it
     * to lyricSource.
     */
    private Font lyricFont = normalFont;
    /**
     * Index 0..5 chosen by setFontSize. It is saved as byte 22 of the settings record.
     */
    private int fontSizeIndex = 0;
    // time counted towards the sleep and auto-stop timers
    private int countdownTicks = 0;
    /**
     * Controls taken from the current player in playFile; stopPlayback sets them back to null, and
     * every user checks for null first.
     */
    private VolumeControl volumeControl = null;
    private boolean muted = false;
    /**
     * Chooses the size of one volume step: volumeUp and volumeDown move by 100 / ((volumeStepIndex
     * + 1) * 4) percent.
     */
    private int volumeStepIndex = 0;
    private VideoControl videoControl = null;
    /**
     * Displayed video size in pixels, worked out by applyVideoLayout or by action 10. paint uses
     * it to fill the screen areas the video does not cover.
     */
    private int videoHeight = 0;
    private int videoWidth = 0;
    /**
     * Seconds one video seek jumps. seekFrames converts it to frames using the frame rate measured
     * from the current position.
     */
    private int frameSeekSeconds = 10;
    private FramePositioningControl frameControl = null;
    /**
     * Both track arrays are sized from maxTracks when the object is built, which caps the list at
     * that many entries. Changing maxTracks later does not resize these arrays.
     */
    private String[] trackFolders = new String[maxTracks];
    private String[] trackFiles = new String[maxTracks];
    /**
     * Number of filled entries at the front of trackFolders and trackFiles. Every index used for
     * playback or display must stay below it.
     */
    private int trackCount = 0;
    /**
     * Set by every playlist edit. saveSettings and openPlaylist write the list back only while it
     * is set and then clear it.
     */
    private boolean listDirty = false;
    private static int reservedCode = 0;
    /**
     * playOrder values with special handling: ORDER_RANDOM makes playNext and playPrevious pick a
     * random other track, and ORDER_REPEAT_ONE makes run() replay the finished track. Value 0
     * makes run() stop at the end of a track.
     */
    private static int ORDER_RANDOM = 2;
    private static int ORDER_REPEAT_ONE = 3;
    /**
     * Path of the playlist loaded at startup and saved back. It also keys the playlist data when
     * the midlet keeps lists in the RecordStore.
     */
    private String currentPath;
    /**
     * Eight colour sets of five entries each, used only for colorSet 0..7: index 0 list text,
     * 1 lyric box text, 2 status text, 3 lyric text, 4 highlighted lyric text.
     */
    private int[][] colorTable = new int[8][5];
    /**
     * Values 0..7 pick a row of colorTable; any other value makes drawing use the skin's own
     * colour fields. It is saved as colorSet - 8, so a fresh all-zero settings block gives 8, the
     * skin colours.
     */
    private int colorSet;
    /**
     * Alignment of the lines in the lyric box: 0 left, 1 centre, 2 right.
     */
    private int boxAlign = 0;
    /**
     * Values 0..2 draw several lyric lines left, centred or right aligned; 3..11 draw one karaoke
     * line. It is saved minus 1, so a fresh block gives 1.
     */
    private int lyricStyle = 0;
    /**
     * -1 means the position is not tracked. Otherwise it is in milliseconds since playback began;
     * drawTime shows 0 for any value of 0 or below.
     */
    private long positionMs = -1L;
    /**
     * True shows the lyric screen and false the track list. refreshBackground also uses it to
     * decide which backdrop to decode.
     */
    private boolean lyricView = false;
    private boolean dbg = false;
    /**
     * Passed to lyricSource.selectLyric as the places to look for a lyric file. It is saved minus
     * 1, so a fresh block gives 1.
     */
    private int lyricSearchPlaces;
    /**
     * Extensions used for lyric file names; lrcExt builds per-track lyric names and lrdExt the
     * playlist lyric database name.
     */
    private String lrcExt = "lrc";
    private String lrdExt = "lrd";
    /**
     * Seconds added to seekDeltaMicros per seek key press or repeat. It is saved minus 5, so a
     * fresh block gives 5.
     */
    private int seekStepSeconds = 2;
    /**
     * Enables the full-screen lyric backdrop (bgfull or the user picture) and the lyric drawing on
     * it in lyric view.
     */
    private boolean lyricVisible = false;
    private int pageSizeLines = 2;
    /**
     * Loop condition of run(). It is set just before worker.start() and cleared by saveState,
     * after which the loop ends at its next check.
     */
    private boolean running = false;
    /**
     * Created with this canvas as its Runnable and started at the end of the constructor. run()
     * loops for as long as running is true.
     */
    private Thread worker = new Thread(this);
    /**
     * Target length in ms of one run() tick, and also the amount countdownTicks grows per tick
     * while a timer is set.
     */
    private long tickMs = 220L;
    /**
     * When true, key codes pass through the superclass mapKey before their bindings are looked up.
     * It is saved inverted in byte 47.
     */
    private boolean rotateKeys = true;
    /**
     * Key code lists for one action each, built by keysForAction and padded with zeros to keyCount
     * entries.
     */
    private int[] seekForwardKeys;
    private int[] clockKeys;
    private int[] lockKeys;
    /**
     * File-system access used for skins, playlists, lyric data and the background picture.
     * saveSettings closes it at the end.
     */
    private FileSystem fileStore = FileAccess.createFileSystem();
    private LyricTrack lyricSource;
    /**
     * Folder and file name of the lyric database that queueLrdLoad prepares and run() loads on the
     * worker thread.
     */
    private String loadDir;
    private String loadName;
    /**
     * While true, key events are ignored, paint shows load progress and run() loads stored lyrics
     * on its next tick.
     */
    private boolean loadingLyrics = false;
    /**
     * True only while saveSettings writes lyrics, so paint shows save progress and keys are
     * ignored.
     */
    private boolean savingLyrics = false;
    /**
     * Track list display: showTrackNumbers prefixes each entry with its 1-based number, and
     * showExtensions keeps the text after the last dot.
     */
    private boolean showTrackNumbers = true;
    private boolean showExtensions = true;
    /**
     * storeLyrics makes lyrics load at startup and save on exit; dropEmptyLyrics removes lyric
     * entries with no lines before saving.
     */
    private boolean storeLyrics = true;
    private boolean dropEmptyLyrics = true;
    /**
     * When true, openMedia renames a file whose name holds non-ASCII characters to a temporary
     * name before opening it, and cleanupTempFile renames it back.
     */
    private boolean renameToTemp = false;
    /**
     * Lyric search settings from the query record. They are stored with biases that loadDefaults
     * adds back, so an all-zero record yields the defaults.
     */
    private int searchReadsTags;
    private int searchSwapsParts;
    private int searchSeparators;
    private int searchKeepsExtension;
    private int defaultSearchMode;
    private boolean autoSearchMissing;
    private int autoSearchSource;
    private int defaultSearchType;
    /**
     * One options value per search type, six in all. searchTypeOptions[0] packs two 4-bit values
     * that autoSearch splits apart.
     */
    private int[] searchTypeOptions = new int[6];
    private MenuController menuController;
    private ElsaRex elsaRex;
    /**
     * Skin layout values set by applySkinSettings from [key:value] entries. Several fields take
     * another key name: worldTimeX feeds clockX, waveX feeds barX, textX feeds lyricBoxX, silenceX
     * feeds circleX and timenumX feeds timeX.
     */
    private int bgfullX;
    private int bgfullC1;
    private int bgfullEndX;
    private int bgfullEndY;
    private int bgfullC2;
    private int lrcX;
    private int lrcY;
    private int clockX;
    private int clockY;
    private int buttonX;
    private int buttonY;
    private int guageX;
    private int guageY;
    private int guageWidth;
    /**
     * Pixel length of the progress track; the play position is scaled into 0..guageLen.
     */
    private int guageLen;
    /**
     * 0 slides gaugeImage along the track by the progress; any other value reveals it from the
     * left through a clip.
     */
    private int guageType;
    private int frameNum;
    /**
     * Position and diameter of the drawn mute circle, used only when the skin has no mute image.
     */
    private int circleX;
    private int circleY;
    private int circleSize;
    private int frameNum2;
    private int lineWidth1;
    private int muteX;
    private int muteY;
    private int timeX;
    private int timeY;
    /**
     * Corners of the lyric box in lyric view. The same rectangle holds the track list in list
     * view, and its width is the text width given to lyricSource.
     */
    private int lyricBoxX;
    private int lyricBoxY;
    private int lyricBoxEndX;
    private int lyricBoxEndY;
    private int volumeX;
    private int volumeLen;
    private int modeX;
    private int modeY;
    private int modeWidth;
    private int modeHeight;
    private int iconWidth2;
    private int iconHeight2;
    private int volumeY;
    private int bandCount;
    /**
     * Rows shown in the track list, and the step that actions 2 and 11 move the selection by.
     */
    private int listNum;
    private int listHeight;
    /**
     * Pixel height of one lyric-box row, from the skin key lyricHeight. paint divides the box
     * height by it, so it must be nonzero whenever the lyric box is drawn.
     */
    private int lineSpacing;
    private int srcX;
    private int srcY;
    private int statusX;
    private int mediaTimeX;
    private int zoomMode;
    private int emptyCount;
    private int hSum;
    private int tint;
    private int skinMode;

    /**
     * Build order matters: display size and offscreen buffer first, then settings (which call into
     * lyricSource), then the playlist (which needs currentPath from settings), then the key table,
     * default bindings, saved bindings and menu text in that order, then query defaults and the
     * skin, and the worker thread last so run() never sees unloaded state. Any exception is
     * printed and leaves the canvas partly built.
     */
    public LyricCanvas(final ElsaRex midlet, final MenuController menuController) {
        try {
            elsaRex = midlet;
            this.menuController = menuController;
            setFullScreenMode(true);
            displayHeight = getHeight();
            displayWidth = getWidth();
            // Grows the square buffer side to the larger screen dimension once either one reaches
            // the starting 160, so a 240x320 screen gives 320 and the buffer covers the screen in
            // either rotation.
            if ((displayHeight >= canvasSize) || (displayWidth >= canvasSize))	{
                canvasSize = (displayHeight >= displayWidth) ? displayHeight : displayWidth;
            }
            offscreenImage = TextUtil.getOrCreateImage(canvasSize, canvasSize);
		    canvasGraphics = offscreenImage.getGraphics();  
		    canvasGraphics.setFont(normalFont);
            setBuffer(offscreenImage);
            // Created before loadSettings, because loading settings sets the forced encoding,
            // temp-lyric and skip flags on this object.
            lyricSource = new LyricTrack(elsaRex, fileStore, lyricFont, displayWidth);
    		// These overwrite the field initialisers before loadSettings runs. checksumModulus is
    		// static, so every construction resets it for all instances.
    		checksumModulus = 2009;
    		replacedChar = 43;
            replacementChar = 32;
            checksumOffset = 2000L;
    		loadSettings();
        	// Passing currentPath makes parsePlaylist also call addTrack for each entry, which
        	// sets trackCount and skips names that are not a known media type; the returned count
        	// is not used.
        	loadPlaylist(trackFolders, trackFiles, currentPath);

    		if (storeLyrics) {
        	    loadingLyrics = true;
        	}
            
            // Queues the lyric database of this playlist; run() loads it later, after any
            // stored-lyric load.
            queueLrdLoad(currentPath);         
            buildKeyTable();
            buildKeyMapping();
            loadKeyMapping();
            buildMenuItems();
            // The addTrack calls made while loading mark the list as changed, so the mark is
            // cleared to avoid rewriting an unchanged list.
            listDirty = false;
            loadDefaults();
		    // Appends a default track when Defaults enables it and selects it as the last entry;
		    // this counts as a change to be saved.
		    if (Defaults.checkEnabled()) {
			    addTrack(Defaults.getDefaultName(), Defaults.getDefaultPath());
                currentTrack = trackCount - 1;
			    listDirty = true;
		    }
    		loadSkin(skinIndex, skinDir);
            
            running = true;
            
            worker.start();
            repaint();
        } catch (Exception d) {
        	d.printStackTrace();
        }	
	}

	// pack 0/1: built-in skins, -1: skin.pkg archive, otherwise a skin folder on the file system
	private void loadSkin(int pack, String path) {
		// Switches to the list view first, which also re-decodes the backdrop from the previous
		// skin's data before it is replaced.
		setLyricView(false);
        frameNum = 0;
        frameNum2 = 0;
        // Cleared so a skin lacking these images falls back to the text clock and the drawn mute
        // circle.
        timeDigitsImage = null;
        muteImage = null;
        
        if (pack == 0 || pack == 1) {
        	// The built-in skins come from resource folders /pic0/ and /pic1/, whatever path was
        	// passed in.
        	path = "/pic" + pack + "/";
            skinDir = path;
    	    bgData = loadBytes(path + "bg.png");
    	    pauseImage = loadImage(path + "pause.png");
    	    stopImage = loadImage(path + "stop.png");
    	    
    	    waveImage = loadImage(path + "wave.png");
    	    muteImage = loadImage(path + "mute.png");
    	    previousImage = loadImage(path + "pre.png");
    	    forwardImage = loadImage(path + "for.png");
    	    lrcImage =  loadImage(path + "LRC.png");
    	    
    	    lockImage = loadImage(path + "lock.png");
    	    modeImage =  loadImage(path + "mode.png");
    	    gaugeImage = loadImage(path + "guage.png");
    	    volumeBarImage = loadImage(path + "volume.png");
    	    bgFullData = loadBytes(path + "bgfull.png"); 	
    	    timeDigitsImage =  loadImage(path + "timenum.png");
    	    // square screens use separate top and bottom images
    	    if(displayWidth == displayHeight) {
     		   topImage = loadImage(path + "top.png");
     		   bottomImage = loadImage(path + "bottom.png");
    	    }
    	  	        
    	    // With lyricView false, this decodes bgData into bgImage, which the orientation test
    	    // below reads.
    	    refreshBackground();
    	    // Uses the rotated layout when the background image's orientation differs from the
    	    // screen's, e.g. a 240x320 screen with a 320x240 bg gives fullLayout false, the layout
    	    // is built for 320x240 and orientation 5 is applied. This relies on bgImage being
    	    // set once refreshBackground returns.
    	    if ((displayHeight < displayWidth || bgImage.getHeight() <= bgImage.getWidth())
    	    		&& (displayHeight >= displayWidth || bgImage.getHeight() >= bgImage.getWidth())) {
    	    	nativeOrientation = false;
    	    	// Width and height are passed swapped, so '-' offsets in skin.dat are measured
    	    	// from the rotated screen edges.
    	    	loadSkinFolder(displayHeight, displayWidth, path);
    	    	// Hands the lyric box width to lyricSource; the box exists only after the settings
    	    	// parse just done.
    	    	lyricSource.setTextWidth(lyricBoxEndX - lyricBoxX);
    	    } else {
    	    	nativeOrientation = true;
    	    	loadSkinFolder(displayWidth, displayHeight, path);
    	    	lyricSource.setTextWidth(lyricBoxEndX - lyricBoxX);
    	    }
        } else if (pack == -1) {
            if (path.charAt(path.length() - 1) != '/') {
                path = path + "/";
            }
            // The package holds both the settings text and all images, and fills bgImage through
            // its own refreshBackground call.
            boolean loaded = loadPngPackage(
                displayWidth, displayHeight, path + "skin.pkg");

	    	// A package whose first image cannot be decoded counts as failed.
	    	if (bgImage == null) {
	    		loaded = false;
	    	}
            if (loaded) {
            	skinDir = path;
            	if (((displayHeight < displayWidth || bgImage.getHeight() <= bgImage.getWidth())
            		&& (displayHeight >= displayWidth || bgImage.getHeight() >= bgImage.getWidth()))) {
        		   nativeOrientation = false;
    	       } else {
        		   nativeOrientation = true;
    	       }
               lyricSource.setTextWidth(lyricBoxEndX - lyricBoxX);
            } 
            // Falls back to built-in skin 0 and returns at once, because the recursive call has
            // already set the orientation.
            if (!loaded) {
                System.out.println("Fail in Creating Image from skin.pkg at: " + path + ".");
                skinIndex = 0;
                loadSkin(0, "");
                return;
            }
            
        } else {
            if (path.charAt(path.length() - 1) != '/') {
                path = path + "/";
            }
        	try {        		
        		// A folder that holds skin.pkg is loaded as a package through the -1 branch; an
        		// exception from the existence check is ignored and the folder path continues.
        		if (fileStore.exists(path + "skin.pkg")) {
        			skinIndex = -1;
        			loadSkin( -1, path);
        			return;
                }
        	} catch (Exception ex) {
            }
        	try {
        		// A folder without bg.png cannot supply a background, so the built-in skin 0 is
        		// loaded instead.
        		if (!fileStore.exists(path + "bg.png")) {
                    skinIndex = 0;
                    loadSkin(0, "");
        			return;
                }
        	} catch (Exception ex) {
            }
    	    skinDir = path;
    	    // The two backgrounds stay as bytes for refreshBackground; all other images are
    	    // decoded now, and missing ones become null.
    	    bgData = readSkinBytes(path + "bg.png");
    	    this.pauseImage = loadImageFromFile(path + "pause.png");
    	    this.stopImage = loadImageFromFile(path + "stop.png");
    	    
    	    this.waveImage = loadImageFromFile(path + "wave.png");
    	    this.muteImage = loadImageFromFile(path + "mute.png");
    	    this.previousImage = loadImageFromFile(path + "pre.png");
    	    this.forwardImage = loadImageFromFile(path + "for.png");
    	    this.lrcImage =  loadImageFromFile(path + "LRC.png");
    	    
    	    this.lockImage = loadImageFromFile(path + "lock.png");
    	    this.modeImage =  loadImageFromFile(path + "mode.png");
    	    this.gaugeImage = loadImageFromFile(path + "guage.png");
    	    this.volumeBarImage = loadImageFromFile(path + "volume.png");
    	    bgFullData = readSkinBytes(path + "bgfull.png"); 	
    	    this.timeDigitsImage =  loadImageFromFile(path + "timenum.png");
    	    // square screens use separate top and bottom images
    	    if(displayWidth == displayHeight) {
    		   this.topImage = loadImageFromFile(path + "top.png");
    		   this.bottomImage = loadImageFromFile(path + "bottom.png");
    	    }
    	  	        
    	    refreshBackground();
    	    if ((displayHeight < displayWidth || bgImage.getHeight() <= bgImage.getWidth())
    	    		&& (displayHeight >= displayWidth || bgImage.getHeight() >= bgImage.getWidth())) {
    	    	nativeOrientation = false;
    	    	// A skin.dat that fails to load or parse reloads built-in skin 0 through a
    	    	// recursive call before execution continues here.
    	    	boolean loaded = loadSkinFolder(displayHeight, displayWidth, path);
                if (!loaded) {
                    skinIndex = 0;
                    loadSkin(0, "");
                }

    	    	lyricSource.setTextWidth(lyricBoxEndX - lyricBoxX);
    	    } else {
    	    	nativeOrientation = true;
    	    	boolean loaded = loadSkinFolder(displayWidth, displayHeight, path);
                if (!loaded) {
                    skinIndex = 0;
                    loadSkin(0, "");
                }

    	    	lyricSource.setTextWidth(lyricBoxEndX - lyricBoxX);
    	    }
        }
        // Orientation code 0 is used when the background matches the screen's shape and 5 when it
        // does not; toggleRotation later chooses among 0, 3, 5 and 6 from the same flag.
        if (nativeOrientation) {
        	setOrientation(0);
        } else {
        	setOrientation(5);
        }
    }

	/**
	 * Reads an image bundled with the application. A missing or undecodable resource gives null
	 * instead of an exception.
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
        return TextCodec.readFile(filename);
 	}

    private static Image loadImageFromFile(String filePath) {
        Image image = null;
        StreamConnection inputFile = null;
        InputStream inputStream = null;
        try {
            inputFile = (StreamConnection)Connector.open("file:///" + filePath);
            inputStream = inputFile.openInputStream();
            image = Image.createImage(inputStream);
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
            // Closed also when the file is missing or its image does not decode.
            try {
                if (inputStream != null) inputStream.close();
                if (inputFile != null) inputFile.close();
            } catch (IOException e) {
            }
        }
        
        if (image == null) {
            System.out.println("Fail in Creating Image " + filePath + ".");
        }
        
        return image;
    }
    
    private byte[] readSkinBytes(String filePath) {
        return fileStore.readBytes(filePath);
    }

    /** The save made at exit: playback and the worker thread stop first. */
    public final void saveState() {
        stopPlayback();
        // Clearing running lets run() leave its loop at its next check.
        running = false;
        saveSettings();
    }

    /**
     * Persists all settings, the skin folder, the playlist path, the color table and the media
     * URL, then key mappings, query defaults and lyrics.
     */
    public final void saveSettings() {
        RecordStore recordStore = null;
        // Record 1 is a fixed 128-byte block, and offsets not written stay zero. Each value is
        // stored with the bias loadSettings removes: volume 75 is stored as 25, and
        // seekStepSeconds 2 as -3.
        byte[] outBuf = new byte[128]; 
        // records: 1 settings, 2 skin folder, 3 playlist path, 4 color table, 5 media URL
        try {
            recordStore = RecordStore.openRecordStore(RecordStoreUtil.lyricStore, true);
            // Decides per record whether to add or overwrite. A store holding 2 records gets
            // records 1 and 2 overwritten and records 3 to 5 added, which keeps record IDs 1 to 5
            // in order as long as no record was deleted.
            int recordCount = recordStore.getNumRecords();
            // Bytes 0 and 1 form the version that loadSettings reads as data[0] * 100 + data[1].
            // Value 5 tells it that records 2 to 5 exist.
            outBuf[0] = 0; 
            outBuf[1] = 5; 
            outBuf[2] = (byte)0x00; 
            outBuf[3] = (byte)(volume - 50); 
            outBuf[4] = (byte)(muted ? 1 : 0); 
            // Many flags are stored inverted (0 means on), so a fresh all-zero block leaves those
            // features on.
            outBuf[5] = (byte)(backlightOn ? 0 : 1); 
            outBuf[6] = (byte)(colorSet - 8); 
            outBuf[7] = (byte)skinIndex; 
            outBuf[8] = (byte)(showSpectrum ? 0 : 1); 
            outBuf[9] = (byte)playOrder;
            outBuf[10] = (byte)frameSeekSeconds; 
            outBuf[11] = (byte)(100 - backlightLevel); 
            outBuf[12] = (byte)(seekStepSeconds - 5); 
            outBuf[13] = (byte)titleStyle;
            outBuf[15] = (byte)volumeStepIndex;
            // currentTrack is split into a low and a high byte, which limits it to 16 bits;
            // loadSettings puts the two together again.
            outBuf[17] = (byte)currentTrack;
            outBuf[18] = (byte)(currentTrack >>> 8);
            outBuf[19] = (byte)(lyricSearchPlaces - 1);
            outBuf[20] = (byte)lyricEncoding;
            outBuf[21] = (byte)(pageSizeLines - 2);
            outBuf[22] = (byte)fontSizeIndex;
            outBuf[23] = (byte)(lyricVisible ? 0 : 1);
            outBuf[24] = (byte)getLrcExtensionIndex();
            outBuf[25] = (byte)getLrdExtensionIndex();
            
            // autoStopSeconds is stored little-endian in bytes 27 and 28, like currentTrack.
            outBuf[27] = (byte)autoStopSeconds;
            outBuf[28] = (byte)(autoStopSeconds >>> 8); 
            outBuf[30] = (byte)lyricSource.getForcedEncoding();
            outBuf[31] = (byte)(MenuCanvas.getNumberStyle() - 1);
            outBuf[32] = (byte)(FileBrowser.getWildcardFilter() ? 0 : 1);
            outBuf[34] = (byte)(lockMode ? 1 : 0);
            outBuf[36] = (byte)(storeLyrics ? 0 : 1);
            outBuf[37] = (byte)(FileBrowser.getCacheDisabled() ? 1 : 0);
            outBuf[38] = (byte)(showTrackNumbers ? 0 : 1);
            outBuf[39] = (byte)(showExtensions ? 0 : 1);
            
            outBuf[40] = (byte)(MenuCanvas.isShowPrefix() ? 0 : 1);
            outBuf[41] = (byte)(MenuCanvas.isShowIndex() ? 0 : 1);
            outBuf[42] = (byte)(lyricSource.isEnableTempLyric() ? 0 : 1);
            outBuf[43] = (byte)(dropEmptyLyrics ? 0 : 1);
            outBuf[44] = (byte)FileBrowser.getSortOrder();
            outBuf[45] = (byte)(renameToTemp ? 1 : 0);
            outBuf[46] = (byte)(autoSearchMissing ? 1 : 0);
            outBuf[47] = (byte)(rotateKeys ? 0 : 1);
            outBuf[48] = (byte)(lyricSource.isSkipAdLyric() ? 0 : 1);
            outBuf[49] = (byte)(lyricSource.isSkipBlankLyric() ? 1 : 0);
            
            outBuf[50] = (byte)boxAlign;
            outBuf[51] = (byte)(lyricStyle - 1);
            // The colour scheme is stored less 8388736, and loadSettings adds 0x800080, the same
            // number, so a zero in a fresh block reads back as that base value.
            byte[] colorBytes = TextUtil.intToBytes(MenuCanvas.getColorScheme() - 8388736);
            outBuf[84] = colorBytes[0];
            outBuf[85] = colorBytes[1];
            outBuf[86] = colorBytes[2];
            outBuf[87] = colorBytes[3];
            if (recordCount <= 0) {
                recordStore.addRecord(outBuf, 0, outBuf.length);
            } else {
                recordStore.setRecord(1, outBuf, 0, outBuf.length);
            }
            // Record 2 is the skin folder and record 3 the playlist path, both as encoded strings.
            byte[] imageBuf = RecordStoreUtil.encodeString(skinDir);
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
            // 8 rows of 5 colours at 4 bytes each makes 160 bytes, in row-major order, which is
            // the order loadSettings reads them back.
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
            // A null path becomes empty so record 5 always holds a string, and loadSettings reads
            // it back as no picture.
            if (backgroundPath == null) {
                backgroundPath = "";
            }
            byte[] urlBuf = RecordStoreUtil.encodeString(backgroundPath);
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
        // The playlist is written only when it has changed since it was loaded or last saved.
        if (listDirty) {
            savePlaylist(trackFolders, trackFiles, trackCount, currentPath);
        }
        listDirty = false;
        // The buffer is sized by keyActions.length but filled up to keyCount, so keyCount
        // must not exceed keyActions.length; any bytes past keyCount * 4 stay zero.
        byte[] keyBuf = new byte[keyActions.length * 4];
        for (int m = 0; m < keyCount; m++) {
            byte[] numBytes = TextUtil.intToBytes(keyActions[m]);
            keyBuf[m * 4] = numBytes[0];
            keyBuf[m * 4 + 1] = numBytes[1];
            keyBuf[m * 4 + 2] = numBytes[2];
            keyBuf[m * 4 + 3] = numBytes[3];
        }
        RecordStoreUtil.saveRecord(RecordStoreUtil.lyricKeyMap, keyBuf, 0, keyBuf.length);
        // 31 bytes: seven single-byte search settings, then six 4-byte options from offset 7 to
        // offset 30.
        byte[] defaultBuf = new byte[31];
        defaultBuf[0] = (byte)searchReadsTags;
        defaultBuf[1] = (byte)(searchSwapsParts - 1);
        defaultBuf[2] = (byte)(searchSeparators - 1);
        defaultBuf[3] = (byte)(searchKeepsExtension - 1);
        defaultBuf[4] = (byte)(defaultSearchMode - 2);
        defaultBuf[5] = (byte)(autoSearchSource - 1);
        defaultBuf[6] = (byte)(defaultSearchType - 1);
        // These are the same biases loadDefaults adds back, so a zero-filled record yields 32, 2,
        // 2, 1, 0 and 1.
        int[] defaults = {32, 2, 2, 1, 0, 1};
        for (int k = 0; k < 6; k++) {
            byte[] numBytes = TextUtil.intToBytes(searchTypeOptions[k] - defaults[k]);
            defaultBuf[7 + k * 4] = numBytes[0];
            defaultBuf[7 + k * 4 + 1] = numBytes[1];
            defaultBuf[7 + k * 4 + 2] = numBytes[2];
            defaultBuf[7 + k * 4 + 3] = numBytes[3];
        }
        RecordStoreUtil.saveRecord(RecordStoreUtil.lyricQuery, defaultBuf, 0, defaultBuf.length);
        // savingLyrics is set and a repaint is requested around the lyric save, so the screen
        // reflects the save while it runs.
        if (storeLyrics) {
            // Brings this canvas to the front first, so the save progress overlay is drawn where
            // the user can see it.
            elsaRex.showPlayerCanvas();
            savingLyrics = true;
            repaint();
            if (dropEmptyLyrics) {
                // countBuf must have at least getSearchSeparators entries.
                int[] countBuf = lyricSource.getLineCounts();
                // Walks backwards so clear shifting later entries down never skips an entry
                // still to be checked.
                for (int n = lyricSource.getTotalLyric() - 1; n >= 0; n--) {
                    if (countBuf[n] == 0) {
                        lyricSource.clear(n);
                    }
                }
            }
            // Writes the lyrics, passing this canvas for progress display.
            lyricSource.saveToStore(this);
            savingLyrics = false;
            repaint();
        }
        // The background picker keeps its own state, which is saved along with the rest.
        if (backgroundPicker != null) {
            ((FileBrowser) backgroundPicker).saveState();
        }
        try {
            // Closes the file-system handle; reading a skin or playlist afterwards opens it again
            // through fileStore.
            fileStore.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * countdownTicks is also cleared on every key press, so while shown it counts time since the
     * last key or since the screen appeared. The video becomes visible again when returning to
     * this screen.
     */
    protected final void showNotify() {
        setFullScreenMode(true);
        countdownTicks = 0;
        if (videoControl != null) {
            videoControl.setVisible(true);
        }
        super.showNotify();
    }
    
    /**
     * Clearing pressedKey keeps a key indicator from staying lit when the screen comes back; the
     * video is hidden while another screen is shown.
     */
    protected final void hideNotify() {
        countdownTicks = 0;
        pressedKey = 0;
        if (videoControl != null) {
            videoControl.setVisible(false);
        }
        super.hideNotify();
    }

    private int         canvasSize  = 160;      // side of the square clip used to reset the offscreen graphics

    // ── Screen dimensions ───────────────────────────────────────────────────

    // ── Images ──────────────────────────────────────────────────────────────

    // ── Offscreen rendering target ──────────────────────────────────────────

    // ── Player / playback state ─────────────────────────────────────────────
    private boolean nativeOrientation = true;
    /**
     * Last key code seen by keyRepeated; keyReleased resets it to 0. A released key that never
     * repeated has a repeatedKey different from pressedKey.
     */
    private int repeatedKey = 0;
    private int volume = 50;            // percent

    // ── Playback timeline ───────────────────────────────────────────────────
    private long durationMs = 0L;
    /**
     * Shown by action 0 and hidden when a clock, stop, next or previous key is released.
     */
    private boolean showClock = false;
    private boolean mediaPaused = false;
    /**
     * Signed frame countdowns for messages in paint; the sign of each value selects which text is
     * shown.
     */
    private int shiftMessageTicks = 0;
    private boolean keysLocked = false;
    private int lockMessageTicks = 0;
    private long seekDeltaMicros = 0L;      // accumulated seek delta (microseconds)

    // ── Background worker thread ────────────────────────────────────────────
    private boolean keyConsumed;
    private int[] seekBackKeys;

    // ── Layout helpers (pixel coordinates) ──────────────────────────────────
    private int bottomX;
    private int bottomY;
    // extra lyric offsets used on square screens
    private int textOffsetX;
    private int textOffsetY;
    private int forX;
    private int forY;
    private int volumeType;   // 0/1/2/3 = 4 volume-cover render styles
    private int bgfullY;
    /**
     * Fallback colours for the track list and the lyric box, used whenever colorSet is outside
     * 0..7.
     */
    private int listColor;
    private int lyricBoxColor;

    /**
     * Renders one full frame into the offscreen buffer (lyrics, keys, volume,
     * progress, status and message boxes) and hands over to the superclass.
     * While video covers the screen, only the areas around the video are
     * filled and the offscreen buffer is copied into them.
     */
    protected final void paint(Graphics g) {
        // The whole test is false only when a video is playing or paused in lyric view and fills
        // the screen height. Then nothing is painted and the video covers the screen.
        if (!mediaPlaying && !mediaPaused || !isVideo || !lyricView || videoHeight < displayHeight) {
            if (!lyricView && videoControl != null) {
                videoControl.setVisible(false);
            }
            // A full frame is drawn unless a video is active in lyric view; that case skips to the
            // band-filling code below, which is reached only when the video is shorter than the
            // screen.
            if (!mediaPlaying && !mediaPaused || !isVideo || !lyricView) {
                try {
                    canvasGraphics.setClip(0, 0, canvasSize, canvasSize);

                    // Lyric / back image backdrop
                    if (lyricVisible && lyricView && bgFullImage != null) {
                        canvasGraphics.drawImage(bgFullImage, 0, 0, 0);
                    } else if (bgImage != null) {
                        canvasGraphics.drawImage(bgImage, 0, 0, 0);
                    }

                    // Extra images only on a square layout
                    if (displayWidth == displayHeight) {
                        if (topImage != null) {
                            canvasGraphics.drawImage(topImage, topX, topY, 0);
                        }
                        if (bottomImage != null) {
                            canvasGraphics.drawImage(bottomImage, bottomX, bottomY, 0);
                        }
                    }

                    if (lyricVisible && lyricView && bgFullImage != null) {
                        // Groups as (lyricSource has no lyric) or (no tracks). A null lyricSource
                        // with tracks goes on to the style branches.
                        if (lyricSource != null && !lyricSource.hasLyric() || trackCount <= 0) {
                            drawNoLyricHint();
                        } else if (lyricStyle >= 0 && lyricStyle <= 2) {
                            drawLyrics();
                        } else if (lyricStyle >= 3 && lyricStyle <= 11) {
                            // Single karaoke line (lyricStyle 3..11)
                            int scrollX = bgfullX;
                            int scrollY = bgfullY;
                            if (displayWidth == displayHeight) {
                                scrollX = bgfullX + textOffsetX;
                                scrollY = bgfullY + textOffsetY;
                            }
                            int scrollW = bgfullEndX - bgfullX;
                            // param[0] receives the pixel width of the part of the line already
                            // sung, which is clamped to the line box below.
                            int[] param = new int[1];
                            String scrollText = lyricSource.getCurrentLyricRow(
                                    lyricFont, scrollW, param);
                            int filled = param[0];
                            if (filled > scrollW) filled = scrollW;
                            if (scrollText != null) {
                                int txtW = TextMeasure.getStringWidth(lyricFont, scrollText);
                                int lineHeight = TextMeasure.getFontHeight(lyricFont)+6;
                                int scrollTx = scrollX + (scrollW/2 - txtW/2);
                                // Styles 3, 6 and 9 keep the line at the top, 4, 7 and 10 centre
                                // it and 5, 8 and 11 put it at the bottom of the bgfull box. A 100
                                // px box with a 20 px line moves the centred styles down by 40.
                                if (lyricStyle==4 || lyricStyle==7 || lyricStyle==10) {
                                    scrollY = scrollY + (bgfullEndY-bgfullY)/2 - lineHeight/2;
                                } else if (lyricStyle==5 || lyricStyle==8 || lyricStyle==11) {
                                    scrollY = scrollY + (bgfullEndY-bgfullY) - lineHeight;
                                }
                                // Styles 6 to 8 draw a gradient band across the buffer behind the
                                // line.
                                if (lyricStyle>=6 && lyricStyle<=8) {
                                    MenuCanvas.drawGradientArgb(canvasGraphics, 50, offscreenImage.getWidth(),
                                            lineHeight, 0, scrollY);
                                }
                                int textColor = colorSet >= 0 && colorSet < 8
                                        ? colorTable[colorSet][3] : bgfullC1;
                                int sungColor = colorSet >= 0 && colorSet < 8
                                        ? colorTable[colorSet][4] : bgfullC2;
                                canvasGraphics.setFont(lyricFont);
                                // Styles 9 to 11 first draw the whole line outlined in the menu
                                // colour scheme, clipped to the line box.
                                if (lyricStyle>=9 && lyricStyle<=11) {
                                    canvasGraphics.setClip(scrollTx, scrollY, scrollW, lineHeight);
                                    TextUtil.drawOutlinedText(canvasGraphics,
                                            MenuCanvas.getColorScheme(), textColor, scrollText, scrollTx, scrollY, 20);
                                }
                                // not yet sung part, then sung part
                                canvasGraphics.setColor(textColor);
                                // One string is drawn twice through complementary clips: right of
                                // filled in textColor, left of it in sungColor. A filled width of
                                // 30 colours the first 30 px as sung.
                                canvasGraphics.setClip(scrollTx+filled, scrollY, scrollW-filled, lineHeight);
                                TextRenderer.drawText(canvasGraphics, scrollText, scrollTx, scrollY, 20);
                                canvasGraphics.setColor(sungColor);
                                canvasGraphics.setClip(scrollTx, scrollY, filled, lineHeight);
                                TextRenderer.drawText(canvasGraphics, scrollText, scrollTx, scrollY, 20);
                                // Restores the clip to offscreenImage's size rather than to
                                // canvasSize.
                                canvasGraphics.setClip(0, 0, offscreenImage.getWidth(), offscreenImage.getHeight());
                                canvasGraphics.setFont(normalFont);
                            }
                        }
                    } else {
                        // In list view the order is spectrum, pressed-key indicators, pause image,
                        // volume, mute, time, progress bar and status line, then the lyric box or
                        // track list.
                        drawSpectrum();
                        // With rotateKeys, the stored key codes are first passed through
                        // superMapKey. Every indicator needs a nonzero pressedCode, so repeatedCode plus
                        // 4096 only adds a match and never lights an indicator alone.
                        int pressedCode = pressedKey;
                        int repeatedCode = repeatedKey;
                        int holdOffset = 4096;
                        if (rotateKeys) {
                            pressedCode = superMapKey(pressedKey);
                            repeatedCode = superMapKey(repeatedKey);
                        }
                        int heldCode = repeatedCode + holdOffset;
                        if (pressedCode != 0 && (isStopKey(pressedCode) || isStopKey(heldCode))
                                && stopImage != null) {
                            canvasGraphics.drawImage(stopImage, stopX, stopY, 0);
                        }
                        if (pressedCode != 0 && (isNextKey(pressedCode) || isNextKey(heldCode))
                                && forwardImage != null) {
                            canvasGraphics.drawImage(forwardImage, forX, forY, 0);
                        }
                        if (pressedCode != 0 && (isPreviousKey(pressedCode) || isPreviousKey(heldCode))
                                && previousImage != null) {
                            canvasGraphics.drawImage(previousImage, preX, preY, 0);
                        }
                        // The pause image is shown while media plays, since pausing is what the
                        // play key would do next.
                        if (mediaPlaying && pauseImage != null) {
                            canvasGraphics.drawImage(pauseImage, pauseX, pauseY, 0);
                        }
                        // volume cover positioned at mode-specific x
                        if (volumeType == 0) {
                            // Modes 0 and 2 slide the cover right by volumeLen*volume/100, so a
                            // 40 px width at volume 50 gives 20 px. Mode 1 reveals it from the
                            // bottom and mode 3 from the left; any other volumeType draws no cover.
                            // Integer division truncates, so small volumes may show nothing.
                            canvasGraphics.drawImage(volumeBarImage, volumeLen*volume/100 +
                                    volumeX, volumeY, 0);
                        } else if (volumeType == 1) {
                            // This local shadows the bottomY field. For a 30 px image at volume
                            // 50, the visible slice is 15 px tall, starting at volumeY+15.
                            int bottomY = volumeY+volumeBarImage.getHeight()-
                                    volumeBarImage.getHeight()*volume/100;
                            int ctrlHeight = volumeBarImage.getHeight()*volume/100;
                            canvasGraphics.setClip(volumeX, bottomY,
                                    volumeBarImage.getWidth(), ctrlHeight);
                            canvasGraphics.drawImage(volumeBarImage, volumeX, volumeY, 0);
                            canvasGraphics.setClip(0, 0, canvasSize, canvasSize);
                        } else if (volumeType == 2) {
                            canvasGraphics.drawImage(volumeBarImage, volumeLen*volume/100 +
                                    volumeX, volumeY, 0);
                        } else if (volumeType == 3) {
                            canvasGraphics.setClip(volumeX, volumeY, volumeBarImage.getWidth()*
                                    volume/100, volumeBarImage.getHeight());
                            canvasGraphics.drawImage(volumeBarImage, volumeX, volumeY, 0);
                            canvasGraphics.setClip(0, 0, canvasSize, canvasSize);
                        }
                        // Without muteImage, mute is marked by a red circle struck through 2 px
                        // inside its corners.
                        if (muted || volume == 0) {
                            if (muteImage != null) {
                                canvasGraphics.drawImage(muteImage, muteX, muteY, 0);
                            } else {
                                canvasGraphics.setColor(0xff2020);
                                canvasGraphics.drawArc(circleX, circleY, circleSize, circleSize, 0, 360);
                                canvasGraphics.drawLine(circleX+circleSize-2, circleY+2,
                                        circleX+2, circleY+circleSize-2);
                            }
                        }
                        // drawTime resets the clip to the full buffer when it returns.
                        drawTime();
                        // progress bar
                        int progressX = guageX;
                        int progressY = guageY;
                        canvasGraphics.setClip(0, 0, canvasSize, canvasSize);
                        int progress;
                        // A position of -1 (stopped) or a negative duration gives an empty bar. An
                        // unknown duration of 0 scales against 240000 ms, so 60 s into a track of
                        // unknown length with guageLen 100 gives 25.
                        if (positionMs < 0) {
                            progress = 0;
                        } else if (durationMs < 0) {
                            progress = 0;
                        } else if (durationMs == 0) {
                            progress = (int) (guageLen*positionMs/240000L);
                        } else {
                            progress = (int) (guageLen*positionMs/durationMs);
                        }
                        if (progress>guageLen) progress = guageLen;
                        // Mode 0 moves the whole gauge image right by the progress; other modes
                        // clip it to the progress width.
                        if (guageType == 0) {
                            canvasGraphics.drawImage(gaugeImage, progress+progressX, progressY, 0);
                        } else {
                            canvasGraphics.setClip(progressX, progressY, progress, gaugeImage.getHeight());
                            canvasGraphics.drawImage(gaugeImage, progressX, progressY, 0);
                            canvasGraphics.setClip(0, 0, canvasSize, canvasSize);
                        }
                        // status / lyric line
                        int titleLeft = titleX;
                        int titleTop = titleY;
                        canvasGraphics.setClip(titleLeft, titleTop, titleWidth+1,
                                TextMeasure.getFontHeight(normalFont));

                        // The single lyric line is drawn only when brightness is outside 0..3, the
                        // play state is nonzero, isLyricMissing() is false and the source has
                        // lyrics. Every other case shows status text.
                        if (titleStyle >= 0 && titleStyle <= 3 || getPlayState() == 0
                                || isLyricMissing() || !lyricSource.hasLyric()) {
                            drawStatusText();
                        } else {
                            drawTitle();
                        }

                        canvasGraphics.setClip(0, 0, canvasSize, canvasSize);
                        if (lyricView) {
                            // The outer check already ensures lyricView, so only a missing
                            // lrcImage skips the LRC badge.
                            if (lyricView && lrcImage != null) {
                                canvasGraphics.drawImage(lrcImage, lrcX, lrcY, 0);
                            }
                            int boxX = lyricBoxX + (displayWidth != displayHeight ? 0 : textOffsetX);
                            int boxY = lyricBoxY + (displayWidth != displayHeight ? 0 : textOffsetY);
                            int spacing = lineSpacing;
                            // Rows are the box height plus 4 over the row spacing. A 100 px box
                            // with 16 px spacing gives 6 rows, so lineCount is 3.
                            int rows = (lyricBoxEndY - lyricBoxY + 4) / spacing;
                            int lineCount = rows >= 7 ? 4 : rows >= 5 ? 3 : 2;
                            int lineColor = colorSet >= 0 && colorSet < 8
                                    ? colorTable[colorSet][1] : lyricBoxColor;
                            canvasGraphics.setColor(lineColor);
                            canvasGraphics.setClip(boxX - 1, boxY, lyricBoxEndX - lyricBoxX, lyricBoxEndY - lyricBoxY);
                            canvasGraphics.setFont(lyricFont);
                            // Without a lyric the box shows three fixed language strings, each one
                            // font height plus 2 px below the last.
                            if (lyricSource != null && !lyricSource.hasLyric()) {
                                int fontHeight = TextMeasure.getFontHeight(canvasGraphics.getFont());
                                TextRenderer.drawText(canvasGraphics, LangLoader.langString20, boxX, boxY, 0);
                                TextRenderer.drawText(canvasGraphics, LangLoader.langString21, boxX, boxY + 2 + fontHeight, 0);
                                TextRenderer.drawText(canvasGraphics, LangLoader.langString22, boxX, boxY + 4 + fontHeight * 2, 0);
                            } else if (trackCount > 0) {
                                int anchor = 0;
                                // boxAlign 0, 1 and 2 select left, centre and right alignment;
                                // anchors 20, 17 and 24 are Graphics TOP|LEFT, TOP|HCENTER and
                                // TOP|RIGHT. Other values keep the earlier boxX with anchor 0.
                                if (boxAlign == 0) {
                                    boxX = lyricBoxX + (displayWidth != displayHeight ? 0 : textOffsetX);
                                    anchor = 20;
                                } else if (boxAlign == 1) {
                                    boxX = lyricBoxX + (lyricBoxEndX - lyricBoxX) / 2
                                            + (displayWidth != displayHeight ? 0 : textOffsetX);
                                    anchor = 17;
                                } else if (boxAlign == 2) {
                                    boxX = lyricBoxEndX + (displayWidth != displayHeight ? 0 : textOffsetX);
                                    anchor = 24;
                                }
                                // The current lyric line wrapped into segments. The code reads
                                // indexes 0 to 3, so the array must have at least four entries.
                                String[] lines = lyricSource.getLyricSegments();
                                int nextY;
                                if (lines[0] != null && !lines[0].equals("")) {
                                    TextRenderer.drawText(canvasGraphics, lines[0], boxX, boxY, anchor);
                                    // Each segment sits spacing - 2 below the previous one.
                                    // Missing segments still reserve their rows when lineCount
                                    // calls for them, so the next lyric starts at the same height
                                    // from line to line.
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
                                    // Adds 2 px per line back to the gap, making up for the 2 px
                                    // saved per row; lineCount 3 adds 6.
                                    nextY = y + (lineCount << 1);
                                } else {
                                    TextRenderer.drawText(canvasGraphics, "--------", boxX, boxY, anchor);
                                    // A placeholder row of dashes marks a blank lyric line, and
                                    // the next lyric starts one full lineCount block lower.
                                    nextY = boxY + lineCount * spacing;
                                }
                                // The following lyric line is drawn below the current one in the
                                // same colour and with the same segment spacing.
                                if (lyricSource.hasNextLine()) {
                                    String[] next = lyricSource.getNextLyricSegments();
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
                            }
                            canvasGraphics.setClip(0, 0, canvasSize, canvasSize);
                            canvasGraphics.setFont(normalFont);
                        } else {
                            drawInfoPanel();
                            // On square screens the list and the mode strip shift by the skin's
                            // textOffsetX and textOffsetY.
                            int stripX = modeX + (displayWidth != displayHeight ? 0 : textOffsetX);
                            int stripY = modeY + (displayWidth != displayHeight ? 0 : textOffsetY);
                            if (modeImage != null) {
                                // show one frame of the strip
                                canvasGraphics.setClip(stripX, stripY, modeWidth, modeHeight);
                                // modeImage is a vertical strip of frames, each modeHeight tall,
                                // and playOrder picks one by shifting the image up. modeHeight
                                // 16 with playOrder 2 draws it at stripY-32, so the third frame
                                // fills the clip.
                                canvasGraphics.drawImage(modeImage, stripX, stripY - modeHeight * playOrder, 0);
                                canvasGraphics.setClip(0, 0, canvasSize, canvasSize);
                            }
                        }
                    }

                    // The lock image is drawn on top in both views while keys are locked.
                    if (keysLocked && lockImage != null) {
                        canvasGraphics.drawImage(lockImage, lockX, lockY, 0);
                    }

                    // pause indicator (current time)
                    if (showClock) {
                        // TimeFormat gives the wall-clock time, drawn in a rounded box at the
                        // skin's clock position.
                        String str = TimeFormat.currentTime();
                        int textWidth = TextMeasure.getStringWidth(normalFont, str);
                        int drawX = clockX;
                        int drawY = clockY;
                        canvasGraphics.setColor(0xffff66);
                        canvasGraphics.drawRoundRect(drawX, drawY, textWidth+5,
                                TextMeasure.getFontHeight(normalFont)+4, 4, 4);
                        canvasGraphics.setColor(0xffffff);
                        canvasGraphics.fillRect(drawX+1, drawY+1, textWidth+4,
                                TextMeasure.getFontHeight(normalFont)+3);
                        canvasGraphics.setColor(0x222266);
                        TextRenderer.drawText(canvasGraphics, str, drawX+2, drawY+3, 0);
                    }

                    // pause indicator (progress)
                    if (showClock && durationMs > 0) {
                        String str = formatProgress(positionMs, durationMs);
                        int textWidth = TextMeasure.getStringWidth(normalFont, str);
                        // The progress box ends 15 px left of the time box: its left edge is
                        // clockX-20-textWidth and its width is textWidth+5.
                        int drawX = clockX-20-textWidth;
                        int drawY = clockY;
                        canvasGraphics.setColor(0xffff66);
                        canvasGraphics.drawRoundRect(drawX, drawY, textWidth+5,
                                TextMeasure.getFontHeight(normalFont)+4, 4, 4);
                        canvasGraphics.setColor(0xffffff);
                        canvasGraphics.fillRect(drawX+1, drawY+1, textWidth+4,
                                TextMeasure.getFontHeight(normalFont)+3);
                        canvasGraphics.setColor(0x222266);
                        TextRenderer.drawText(canvasGraphics, str, drawX+2, drawY+3, 0);
                    }

                    // centered message box
                    int messageWidth = 0;
                    int detailWidth = 0;
                    int boxWidth = 0;
                    int boxX = 0;
                    int boxY = 0;

                    // When nativeOrientation is false, width and height are swapped for centring the
                    // overlay boxes.
                    int viewWidth = nativeOrientation?displayWidth:displayHeight;
                    int viewHeight = nativeOrientation?displayHeight:displayWidth;
                    String message = "";
                    String detail = null;
                    boolean showMessage;
                    showMessage = false;

                    // shiftMessageTicks, lockMessageTicks and errorCode act as frame countdowns. A message
                    // shows while the magnitude is above 1, and each paint moves the value one
                    // step toward zero, so a value of 5 shows for four frames. Later blocks
                    // overwrite message and detail, so a positive error beats the seek preview, which
                    // beats the countdown, seek and scroll messages.
                    if (shiftMessageTicks>1 || shiftMessageTicks<-1) {
                        message = (shiftMessageTicks>0)?LangLoader.langString23:LangLoader.langString24;
                        showMessage = true;
                    }
                    if (shiftMessageTicks>0) {
                        shiftMessageTicks--;
                    } else if (shiftMessageTicks<0) {
                        shiftMessageTicks++;
                    }
                    if (lockMessageTicks>1 || lockMessageTicks<-1) {
                        if (lockMessageTicks>0) {
                            message = LangLoader.langString25;
                            detail = LangLoader.langString26;
                        } else {
                            message = LangLoader.langString27;
                        }
                        showMessage = true;
                    }
                    if (lockMessageTicks>0) {
                        lockMessageTicks--;
                    } else if (lockMessageTicks<0) {
                        lockMessageTicks++;
                    }
                    // sleepSeconds is compared with countdownTicks/1000, so the countdown appears once
                    // fewer than 10 whole units remain; sleepSeconds 30 and countdownTicks 25000 show
                    // 5. Remaining values below zero also show.
                    if (sleepSeconds != 0 && sleepSeconds - countdownTicks/1000 < 10) {
                        showMessage = true;
                        message = LangLoader.langString28;
                        detail = LangLoader.langString29+(sleepSeconds - countdownTicks/1000);
                    }
                    // Shows the pending seek in whole seconds and the target time clamped to
                    // 0..durationMs. boxY is preset to lift the box above centre by 5/16 of the
                    // bgfull box height; a 160 px box gives -50.
                    if (seekDeltaMicros != 0L) {
                        showMessage = true;
                        if (seekDeltaMicros>0) {
                            message = LangLoader.langString200+(seekDeltaMicros/1000000L)+LangLoader.langString202;
                        } else if (seekDeltaMicros<0) {
                            message = LangLoader.langString201+(-seekDeltaMicros/1000000L)+LangLoader.langString202;
                        }
                        long msecs = positionMs+seekDeltaMicros/1000L;
                        if (msecs>durationMs) msecs = durationMs;
                        if (msecs<0) msecs = 0;
                        detail = formatProgress(msecs, durationMs>0?durationMs:0);
                        boxY = -(bgfullEndY-bgfullY)*5/16;
                    }
                    // A positive count shows the error text. A negative one, set when no media was
                    // playing during a seek, shows the box with whatever message was chosen
                    // before.
                    if (errorCode>1 || errorCode<-1) {
                        showMessage = true;
                        if (errorCode>0) {
                            message = LangLoader.langString217;
                        }
                    }
                    if (errorCode>0) {
                        errorCode--;
                    } else if (errorCode<0) {
                        errorCode++;
                    }
                    if (showMessage) {
                        if (message != null) messageWidth = TextMeasure.getStringWidth(normalFont, message);
                        if (detail != null) detailWidth = TextMeasure.getStringWidth(normalFont, detail);
                        // The box is as wide as the wider string plus 8. It is one row plus 8
                        // tall, plus another row when detail is set. Strings of 60 and 80 px give a
                        // box 88 wide, placed at (viewWidth-88)/2.
                        boxWidth = (messageWidth>detailWidth?messageWidth:detailWidth)+8;
                        int rowHeight = TextMeasure.getFontHeight(normalFont)+2;
                        int boxHeight = rowHeight+8;
                        if (detail != null) boxHeight += rowHeight;
                        boxX = (viewWidth-boxWidth)/2;
                        boxY = (viewHeight-boxHeight)/2 + boxY;

                        canvasGraphics.setColor(0x999999);
                        canvasGraphics.drawRoundRect(boxX, boxY, boxWidth, boxHeight, 4, 4);
                        canvasGraphics.setColor(0xeeeeee);
                        canvasGraphics.fillRect(boxX+1, boxY+1, boxWidth-1, boxHeight-1);
                        canvasGraphics.setColor(0x222222);
                        canvasGraphics.setFont(normalFont);
                        int textY = boxY+6;
                        if (message != null) {
                            TextRenderer.drawText(canvasGraphics, message, viewWidth/2, textY, 17);
                        }
                        if (detail != null) {
                            TextRenderer.drawText(canvasGraphics, detail, viewWidth/2, textY+rowHeight, 17);
                        }
                    }
                    // Only one of these overlays is drawn, checked in the order loadingLyrics, savingLyrics,
                    // loadPending.
                    if (loadingLyrics) {
                        lyricSource.drawLoadProgress(canvasGraphics, viewWidth, viewHeight);
                    } else if (savingLyrics) {
                        lyricSource.drawSaveProgress(canvasGraphics, viewWidth, viewHeight);
                    } else if (loadPending) {
                        lyricSource.drawLoadLyric(canvasGraphics, viewWidth, viewHeight);
                    }
                    canvasGraphics.setClip(0, 0, canvasSize, canvasSize);
                } catch (RuntimeException err) {
                    err.printStackTrace();
                }
                // Copies the offscreen buffer to the screen through the superclass.
                super.paint(g);
                return;
            }

            // video shown: fill the area below the video
            canvasGraphics.setColor(0);
            // Without lyrics the video sits vertically centred (see updateTitle), so only the band
            // below it is filled; otherwise everything below the video is filled.
            if (lyricSource != null && !lyricSource.hasLyric() && displayHeight > videoHeight) {
                canvasGraphics.setClip(0, videoHeight + (displayHeight - videoHeight) / 2,
                        displayWidth + 1, (displayHeight - videoHeight) / 2);
                canvasGraphics.fillRect(0, videoHeight + (displayHeight - videoHeight) / 2,
                        displayWidth + 1, (displayHeight - videoHeight) / 2);
            } else {
                canvasGraphics.setClip(0, videoHeight, displayWidth + 1, displayHeight - videoHeight);
                canvasGraphics.fillRect(0, videoHeight, displayWidth + 1, displayHeight - videoHeight);
            }
            // Under a video only the first two segments of the current lyric line are drawn, in
            // white, at the left margin.
            if (trackCount > 0 && (lyricSource == null || lyricSource.hasLyric())) {
                // A vertical gap that grows with the screen height, one pixel per 132 px of
                // height; a 320 px screen gives 2.
                int gap = displayHeight / 132;
                int rowHeight = 2 + TextMeasure.getFontHeight(normalFont);
                canvasGraphics.setFont(normalFont);
                canvasGraphics.setColor(0xffffff);
                String[] lines = lyricSource.getLyricSegments();
                int textY = videoHeight + gap * 2 + 1;
                if (lines[0] != null && !lines[0].equals("")) {
                    TextRenderer.drawText(canvasGraphics, lines[0], 5, textY, 0);
                    TextRenderer.drawText(canvasGraphics, lines[1], 5, textY + 1 * rowHeight, 0);
                } else {
                    TextRenderer.drawText(canvasGraphics, "---------", 5, textY, 0);
                }
            }
            if (showClock) {
                // "mm:ss/mm:ss ... nn%"
                StringBuffer buffer = new StringBuffer("");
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
                    // The duration is rounded to the nearest second and the position truncated, so
                    // 125600 ms shows as 02:06.
                    long seconds = durationMs / 1000L + (durationMs % 1000L >= 500L ? 1 : 0);
                    buffer.append(seconds / 60L / 10L);
                    buffer.append(seconds / 60L % 10L);
                    buffer.append(':');
                    buffer.append(seconds % 60L / 10L);
                    buffer.append(seconds % 60L % 10L);
                    buffer.append(" ... ");
                    // The percentage is truncated and computed only when the duration is known, so
                    // no division by zero occurs.
                    buffer.append(positionMs * 100L / durationMs);
                    buffer.append('%');
                }
                canvasGraphics.setFont(normalFont);
                canvasGraphics.setColor(0xffff66);
                canvasGraphics.drawRoundRect(5, displayHeight - TextMeasure.getFontHeight(normalFont) - 4,
                        TextMeasure.getStringWidth(normalFont, buffer.toString()) + 8,
                        TextMeasure.getFontHeight(normalFont) + 3, 4, 4);
                canvasGraphics.setColor(0xffffff);
                canvasGraphics.fillRect(6, displayHeight - TextMeasure.getFontHeight(normalFont) - 3,
                        TextMeasure.getStringWidth(normalFont, buffer.toString()) + 7,
                        TextMeasure.getFontHeight(normalFont) + 2);
                canvasGraphics.setColor(0x222266);
                TextRenderer.drawText(canvasGraphics, buffer.toString(), 7,
                        displayHeight - TextMeasure.getFontHeight(normalFont) - 1, 0);
            }
            canvasGraphics.setClip(0, 0, canvasSize, canvasSize);
            // These fills go straight to the screen Graphics g, covering the strip to the right of
            // a video narrower than the screen.
            if (videoWidth < displayWidth) {
                g.setColor(0);
                g.setClip(videoWidth, 0, displayWidth - videoWidth, videoHeight);
                g.fillRect(videoWidth, 0, displayWidth - videoWidth, videoHeight);
            }
            // The band above a centred video is filled black directly on screen, and then only the
            // band below is copied from the buffer.
            if (lyricSource != null && !lyricSource.hasLyric() && displayHeight > videoHeight) {
                g.setClip(0, 0, displayWidth + 1, (displayHeight - videoHeight) / 2);
                g.fillRect(0, 0, displayWidth + 1, (displayHeight - videoHeight) / 2);
                g.setClip(0, videoHeight + (displayHeight - videoHeight) / 2,
                        displayWidth + 1, (displayHeight - videoHeight) / 2);
                // The clip limits the copy to the lower band, so only that part of offscreenImage
                // reaches the screen.
                g.drawImage(offscreenImage, 0, 0, 0);
                return;
            }
            g.setClip(0, videoHeight, displayWidth + 1, displayHeight - videoHeight);
            g.drawImage(offscreenImage, 0, 0, 0);
            return;
        }
    }

    private Image overlayImage;
    private boolean backlightOn = false;
    private int backlightLevel;
    /**
     * Number of key slots, fixed by buildKeyTable. keyCodes and keyActions both have this length.
     */
    private int keyCount;
    private int[] keyCodes;
    /**
     * Action number per keyCodes slot, with -1 for unbound. It is persisted as 4-byte values in
     * the key map record.
     */
    private int[] keyActions;
    /**
     * Keys bound to action 44, which open the superclass menu; performAction does nothing for that
     * action.
     */
    private int[] menuKeys;
    private int cursorPos;

    /**
     * Reads record 1 and, depending on its version bytes, records 2 to 5, undoing the biases
     * saveSettings applied. Several values are pushed to other classes right away (backlight,
     * font, file browser and menu options).
     */
    private void loadSettings() {
        RecordStore recordStore = null;
        byte[] data = new byte[128];
        try {
            recordStore = RecordStore.openRecordStore(RecordStoreUtil.lyricStore, true);
            int numRecords = recordStore.getNumRecords();
            // An empty store gets an all-zero block, so every setting below falls back to its
            // offset default, for example volume 50 and seekStepSeconds 5.
            if (numRecords <= 0) {
                recordStore.addRecord(data, 0, data.length);
            } else {
                data = recordStore.getRecord(1);
            }
            // A fresh block has version 0, so only record 1 is read, and currentPath comes from
            // the midlet's default path.
            int recordCount = data[0] * 100 + data[1];
            this.volume = data[3] + 50;
            this.muted = data[4] == 1;
            this.backlightOn = data[5] == 0;
            setBacklight(this.backlightOn);
            this.colorSet = data[6] + 8;
            // skinIndex is used with skinDir for the constructor's loadSkin call.
            this.skinIndex = data[7];
            this.showSpectrum = (data[8] == 0);
            this.playOrder = data[9];
            this.frameSeekSeconds = data[10];
            this.backlightLevel = 100 - data[11];
            if (this.backlightOn) {
                setBrightness(this.backlightLevel);
            }
            this.seekStepSeconds = data[12] + 5;
            this.titleStyle = data[13];
            this.volumeStepIndex = data[15];
            // This is a 16-bit little-endian value. For example, data[17]=0x2C and data[18]=0x01 give
            // 300.
            this.currentTrack = (data[17] & 0xFF) + ((data[18] & 0xFF) << 8);
            this.lyricSearchPlaces = data[19] + 1;
            this.lyricEncoding = data[20];
            this.pageSizeLines = data[21] + 2;
            this.fontSizeIndex = data[22];
            // setFontSize hands the font to lyricSource, which must already exist.
            setFontSize(this.fontSizeIndex);
            this.lyricVisible = data[23] == 0;
            // Byte 0 selects the lower-case extension and any other value the upper-case one.
            setLrcExtension(data[24]);
            setLrdExtension(data[25]);
            this.autoStopSeconds = (((data[28] & 0xFF) << 8) + (data[27] & 0xFF));
            this.lyricSource.setForcedEncoding(data[30]);
            MenuCanvas.setNumberStyle(data[31] + 1);
            FileBrowser.setWildcardFilter(data[32] == 0);
            this.lockMode = data[34] != 0;
            this.storeLyrics = data[36] == 0;
            FileBrowser.setCacheDisabled(data[37] != 0);
            this.showTrackNumbers = data[38] == 0;
            this.showExtensions = data[39] == 0;
            MenuCanvas.setShowPrefix(data[40] == 0);
            MenuCanvas.setShowIndex(data[41] == 0);
            setShowProgress(data[42] == 0);
            this.dropEmptyLyrics = data[43] == 0;
            FileBrowser.setSortOrder(data[44]);
            setRenameToTemp(data[45] != 0);
            this.autoSearchMissing = data[46] != 0;
            this.rotateKeys = data[47] == 0;
            setSkipAdLyric(data[48] == 0);
            setSkipBlankLyric(data[49] == 1);
            this.boxAlign = data[50];
            this.lyricStyle = data[51] + 1;
            MenuCanvas.setColorScheme(0x800080 + TextUtil.readIntLE(data, 84));
            // Versions above 1 mean the skin folder record exists; otherwise skinDir keeps its
            // field default.
            if (recordCount > 1) {
                this.skinDir = RecordStoreUtil.decodeString(
                                    recordStore.getRecord(2), 0);
            }
            if (recordCount > 2) {
                this.currentPath = RecordStoreUtil.decodeString(recordStore.getRecord(3), 0);
            } else {
                this.currentPath = this.elsaRex.getDefaultPath();
            }
            if (recordCount > 3) {
                byte[] colorBytes = recordStore.getRecord(4);
                int colorIndex = 0;
                // Record 4 holds 4-byte little-endian ints, filled five per scheme, row by row.
                // For example, the 7th int (colorIndex 6) goes to scheme 1, slot 1.
                for (int offset = 0; offset < colorBytes.length; offset += 4) {
                    int value = TextUtil.readIntLE(colorBytes, offset);
                    this.colorTable[colorIndex / 5][colorIndex % 5] = value;
                    colorIndex++;
                }
            } else {
                resetColors();
            }
            if (recordCount > 4) {
                this.backgroundPath = RecordStoreUtil.decodeString(
                                     recordStore.getRecord(5), 0);
            } else {
                this.backgroundPath = "";
            }
        } catch (Exception e) {
            // Any exception empties both paths and resets the colours. Settings read before the
            // failure keep their new values.
            this.skinDir = "";
            this.currentPath = "";
            resetColors();
            e.printStackTrace();
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * All eight rows get the same four colours in slots 0 to 3, and slot 4 (highlighted lyric)
     * takes its row's entry from baseColors.
     */
    private void resetColors() {
        int[] baseColors = { 0, 0xFF0000, 0xFF8000, 0xFFFF00, 0x00FF00, 0x00FFFF, 0x0000FF, 0xFF00FF };
        for (int scheme = 0; scheme < 8; scheme++) {
            this.colorTable[scheme][0] = 0xFFFF00;
            this.colorTable[scheme][1] = 0xFF00FF;
            this.colorTable[scheme][2] = 0x00FFFF;
            this.colorTable[scheme][3] = 0xFF0080;
            this.colorTable[scheme][4] = baseColors[scheme];
        }
    }

    /**
     * Reads playlist bytes from the RecordStore or the file system, as the midlet chooses, and
     * parses them only when there are more than 6 bytes. It returns the entry count: 0 for a null
     * path or short data. Only the current playlist is also added to this canvas's track list.
     */
    public final int loadPlaylist(String[] folders, String[] files, String path) {
        byte[] data = null;
        int count = 0;
        boolean isCurrent = false;
        if (path != null) {
            isCurrent = path.equals(this.currentPath);
            if (this.elsaRex.isUsingRecordStore()) {
                data = RecordStoreUtil.loadPlaylistData(path);
            } else {
                data = this.fileStore.readBytes(path);
            }
        }

        count = (data == null) ? 0 : data.length;
        if (count > 6) {
            count = parsePlaylist(folders, files, data, isCurrent);
        } else {
            count = 0;
        }

        return count;
    }

    /**
     * Reads the format savePlaylist writes: UTF-16LE text with a byte-order mark, a two-digit
     * count and CR LF, then for each track a folder line and a file line. Each line is two length
     * digits, a comma, the characters and CR LF. An exception while parsing stops it, keeping what
     * was read.
     */
    private int parsePlaylist(String[] folders, String[] files, byte[] data, boolean isCurrent) {
        int retCount = 0;
        char[] chars = new char[256];
        int stringsRead = 0;
        try {
            if (data != null) {
                // Header: entry count as two UTF-16 digits
                retCount = ((data[2] - 0x30) * 10 + (data[4] - 0x30));
                if (retCount < 0) {
                    retCount = 0;
                }
                if (retCount > maxTracks) {
                    retCount = maxTracks;
                }
                // Entries start after the byte-order mark (2 bytes), two digits (4) and CR LF (4).
                int pos = 10;
                // Reads 2 * retCount strings, alternating folder and file.
                for (int i = 0; i < (retCount << 1); i++) {
                    // Stops when fewer than 7 bytes remain, since no full length header and comma
                    // fit.
                    if (pos + 6 >= data.length)
                        break;
                    // Two length digits give the string length in characters, and pos then skips
                    // the digits and the comma (6 bytes).
                    int len = ((data[pos] - 0x30) * 10 + (data[pos + 2] - 0x30));
                    pos += 6;
                    if (len > chars.length) {
                        chars = new char[len];
                    }
                    for (int j = 0; j < (len << 1); j += 2) {
                        chars[j >> 1] = (char) ((data[pos + j] & 0xFF) + ((data[pos + j + 1] & 0xFF) << 8));
                    }
                    // Skips the characters (2 bytes each) and the trailing CR LF.
                    pos += (len << 1) + 4;
                    if (i % 2 == 0) {
                        folders[(i / 2)] = String.valueOf(chars, 0, len);
                    } else {
                        files[(i - 1) / 2] = String.valueOf(chars, 0, len);
                        if (isCurrent) {
                            addTrack(folders[(i - 1) / 2], files[(i - 1) / 2]);
                        }
                    }

                    stringsRead++;
                }
            }

        } catch (Exception e) {

        }
        // Returns only the pairs actually read: a header of 5 with data ending after 7 strings
        // gives 3.
        if (retCount > (stringsRead / 2)) {
            retCount = (stringsRead / 2);
        }
        return retCount;
    }

    /**
     * Writes the format parsePlaylist reads. A first pass sizes the buffer: per string 6 bytes of
     * length digits and comma, 2 bytes per character and 4 for CR LF. A folder "a" and a file
     * "b.mp3" need 10 + 12 + 20 = 42 bytes.
     */
    public final void savePlaylist(String[] folders, String[] files, int count, String path) {
        int n = 0;
        int pos = 10;
        int length;
        char[] chars = null;

        for (n = 0; n < count; n++) {
            pos = pos + 6 + (folders[n].length() << 1) + 4; // +4 for the CR LF after each string
            pos = pos + 6 + (files[n].length() << 1) + 4;
        }
        byte[] buf = new byte[pos];
        // Byte-order mark for UTF-16LE, followed by the count as two digit characters with zero
        // high bytes and a CR LF.
        buf[0] = (byte) 0xFF;
        buf[1] = (byte) 0xFE;
        buf[2] = (byte) (0x30 + count / 10);
        buf[3] = 0;
        buf[4] = (byte) (0x30 + count % 10);
        buf[5] = 0;
        buf[6] = 13;
        buf[7] = 0;
        buf[8] = 10;
        buf[9] = 0;

        pos = 10;
        for (n = 0; n < (count << 1); n++) {
            if (n % 2 == 0) {
                chars = folders[n / 2].toCharArray();
            } else {
                chars = files[(n - 1) / 2].toCharArray();
            }
            length = chars.length;
            // The string length is written as two digit characters, like the count.
            buf[pos] = (byte) (0x30 + length / 10);
            buf[pos + 1] = 0;
            buf[pos + 2] = (byte) (0x30 + length % 10);
            buf[pos + 3] = 0;
            buf[pos + 4] = (byte) ',';
            buf[pos + 5] = 0;
            pos += 6;
            for (int j = 0; j < chars.length; j++) {
                // Low byte first, matching how parsePlaylist rebuilds each char.
                buf[pos + (j << 1)] = (byte) (chars[j] % 256);
                buf[pos + (j << 1) + 1] = (byte) (chars[j] / 256);
            }
            pos += (chars.length << 1);
            buf[pos] = 13;
            buf[pos + 1] = 0;
            buf[pos + 2] = 10;
            buf[pos + 3] = 0;
            pos += 4;
        }
        // The list goes to the same place loadPlaylist reads from.
        if (this.elsaRex.isUsingRecordStore()) {
            RecordStoreUtil.savePlaylistData(path, buf, 0, pos);
        } else {
            this.fileStore.writeBytes(path, buf, 0, pos);
        }
    }

    // Each number key appears three times (plain, +4096, +8192), then the
    // navigation keys twice (plain, +4096), then the soft keys once.
    private void buildKeyTable() {
        int keyCharCount = AppConfig.keyChars.length;
        int primaryCount = AppConfig.primaryKeys.length;
        int secondaryCount = AppConfig.secondaryKeys.length;
        // Twelve number keys, seven navigation keys and two soft keys give 36 + 14 + 2 = 52 slots.
        this.keyCount = keyCharCount * 3 + (primaryCount << 1) + secondaryCount;
        this.keyCodes = new int[this.keyCount];
        int index = 0;
        for (int i = 0; i < keyCharCount; i++) {
            this.keyCodes[index++] = AppConfig.keyChars[i];
        }
        for (int i = 0; i < keyCharCount; i++) {
            // The +4096 copies stand for a held (repeated) key and the +8192 copies for a key
            // pressed while the overlay is shown, as keyRepeated, keyReleased and handleKey look
            // them up.
            this.keyCodes[index++] = AppConfig.keyChars[i] + 4096;
        }
        for (int i = 0; i < keyCharCount; i++) {
            this.keyCodes[index++] = AppConfig.keyChars[i] + 8192;
        }
        for (int i = 0; i < primaryCount; i++) {
            this.keyCodes[index++] = AppConfig.primaryKeys[i];
        }
        for (int i = 0; i < primaryCount; i++) {
            this.keyCodes[index++] = AppConfig.primaryKeys[i] + 4096;
        }
        for (int i = 0; i < secondaryCount; i++) {
            this.keyCodes[index++] = AppConfig.secondaryKeys[i];
        }
    }

    // Default action for every entry of keyCodes; -1 means unassigned.
    private void buildKeyMapping() {
        // Indices follow the layout from buildKeyTable: plain number keys, then +4096, then +8192,
        // then plain nav keys, then +4096 nav keys, then soft keys. keyCount must already be set
        // by buildKeyTable.
        this.keyActions = new int[this.keyCount];
        for (int i = 0; i < this.keyCount; i++) {
            this.keyActions[i] = -1;
        }
        int keyCharCount = AppConfig.keyChars.length;
        int primaryCount = AppConfig.primaryKeys.length;
        // Slot 0 is the first number key and slot keyCharCount its held form; both show the clock
        // (action 0).
        this.keyActions[0] = 0;
        this.keyActions[keyCharCount] = 0;
        this.keyActions[1] = 1;
        this.keyActions[2] = 2;
        this.keyActions[3] = 3;
        this.keyActions[4] = 4;
        this.keyActions[5] = 5;
        this.keyActions[6] = 6;
        this.keyActions[keyCharCount + 6] = 6;
        this.keyActions[7] = 7;
        this.keyActions[8] = 8;
        this.keyActions[keyCharCount + 8] = 8;
        // The fixed offsets up to keyCharCount + 11 and keyCharCount * 3 + primaryCount + 6 require at least 12
        // number keys and 7 nav keys.
        this.keyActions[keyCharCount + 1] = 15;
        this.keyActions[keyCharCount + 7] = 16;
        this.keyActions[keyCharCount + 3] = 17;
        this.keyActions[keyCharCount + 5] = 18;
        this.keyActions[keyCharCount + 2] = 38;
        this.keyActions[keyCharCount + 4] = 19;
        this.keyActions[9] = 12;
        this.keyActions[10] = 10;
        this.keyActions[11] = 11;
        this.keyActions[keyCharCount + 9] = 9;
        this.keyActions[keyCharCount + 10] = 13;
        this.keyActions[keyCharCount + 11] = 14;
        // Slots from keyCharCount * 2 on are the overlay forms of the number keys.
        this.keyActions[keyCharCount << 1] = 31;
        this.keyActions[(keyCharCount << 1) + 1] = 24;
        this.keyActions[(keyCharCount << 1) + 3] = 36;
        this.keyActions[(keyCharCount << 1) + 5] = -1;
        this.keyActions[(keyCharCount << 1) + 7] = -1;
        this.keyActions[(keyCharCount << 1) + 2] = 37;
        this.keyActions[(keyCharCount << 1) + 4] = 35;
        this.keyActions[(keyCharCount << 1) + 6] = -1;
        this.keyActions[(keyCharCount << 1) + 8] = -1;
        this.keyActions[(keyCharCount << 1) + 10] = -1;
        // keyCharCount * 3 starts the navigation keys. Their first four plain slots map to volume
        // up, volume down and moving the selection back and forward, and their held forms to seek
        // forward, seek back, previous and next track.
        this.keyActions[keyCharCount * 3] = 1;
        this.keyActions[keyCharCount * 3 + 1] = 7;
        this.keyActions[keyCharCount * 3 + 2] = 3;
        this.keyActions[keyCharCount * 3 + 3] = 5;
        this.keyActions[keyCharCount * 3 + primaryCount] = 15;
        this.keyActions[keyCharCount * 3 + primaryCount + 1] = 16;
        this.keyActions[keyCharCount * 3 + primaryCount + 2] = 17;
        this.keyActions[keyCharCount * 3 + primaryCount + 3] = 18;
        this.keyActions[keyCharCount * 3 + 4] = 4;
        this.keyActions[keyCharCount * 3 + primaryCount + 4] = 19;
        this.keyActions[keyCharCount * 3 + 5] = 20;
        this.keyActions[keyCharCount * 3 + primaryCount + 5] = 20;
        this.keyActions[keyCharCount * 3 + 6] = 23;
        this.keyActions[keyCharCount * 3 + primaryCount + 6] = -1;
        // The soft keys take rotation, volume up, volume down and play/pause, in the order
        // AppConfig.secondaryKeys lists them.
        this.keyActions[keyCharCount * 3 + (primaryCount << 1)] = 21;
        this.keyActions[keyCharCount * 3 + (primaryCount << 1) + 1] = 1;
        this.keyActions[keyCharCount * 3 + (primaryCount << 1) + 2] = 7;
        this.keyActions[keyCharCount * 3 + (primaryCount << 1) + 3] = 4;
    }

    // Key codes bound to the given action, padded with zeros.
    private int[] keysForAction(int action) {
        // The result always has keyCount entries, so lookups in it also scan the zero tail.
        int[] keys = new int[this.keyCount];
        for (int i = 0; i < this.keyCount; i++) {
            keys[i] = 0;
        }
        int count = 0;
        for (int i = 0; i < this.keyCount; i++) {
            if (this.keyActions[i] == action) {
                keys[count++] = this.keyCodes[i];
            }
        }
        return keys;
    }

    /**
     * Refreshes the key lists used by the isXxxKey checks and builds the menu text. There is one
     * row per number key whose overlay slot holds a valid action (in lock mode, unbound keys too),
     * plus a final item. onMenuAction counts rows the same way to map a choice back to a slot.
     */
    private void buildMenuItems() {
        this.clockKeys = keysForAction(0);
        this.lockKeys = keysForAction(14);
        this.menuKeys = keysForAction(44);
        this.stopKeys = keysForAction(6);
        this.previousKeys = keysForAction(17);
        this.nextKeys = keysForAction(18);
        this.seekBackKeys = keysForAction(16);
        this.seekForwardKeys = keysForAction(15);
        int length = AppConfig.keyChars.length;
        String[] items = new String[length + 1];
        int count = 0;
        for (int i = 0; i < length; i++) {
            // Looks up the overlay (+8192) form of each number key to find its slot.
            int index = mapKeyToIndex(this.keyCodes[(length << 1) + i]);
            String label = String.valueOf((char) AppConfig.keyChars[i]) + ":";
            if (index >= 0 && index < this.keyActions.length && this.keyActions[index] >= 0 && this.keyActions[index] < LangLoader.shortcutNames.length) {
                items[count++] = label + LangLoader.shortcutNames[this.keyActions[index]];
            } else if (this.lockMode) {
                items[count++] = label + LangLoader.shortcutNames[LangLoader.shortcutNames.length - 1];
            }
        }
        items[count++] = LangLoader.langString136;
        String[] menuItems = new String[count];
        System.arraycopy(items, 0, menuItems, 0, count);
        super.setMenuItems(menuItems);
    }

    private void loadKeyMapping() {
        // Overrides the defaults from buildKeyMapping, so it must run after it.
        byte[] data = RecordStoreUtil.loadRecord(RecordStoreUtil.lyricKeyMap);
        if (data != null) {
            // Each action takes 4 little-endian bytes. A short record leaves the remaining
            // defaults from buildKeyMapping in place.
            for (int i = 0; i < this.keyCount && i * 4 < data.length; i++) {
                this.keyActions[i] = TextUtil.readIntLE(data, i * 4);
            }
        }
    }

    /**
     * Writing zeros and reloading gives the biased default search settings.
     */
    public final void resetDefaults() {
        byte[] data = new byte[31];
        for (int i = 0; i < data.length; i++) {
            data[i] = 0;
        }
        RecordStoreUtil.saveRecord(RecordStoreUtil.lyricQuery, data, 0, data.length);
        loadDefaults();
    }

    private void loadDefaults() {
        byte[] data = RecordStoreUtil.loadRecord(RecordStoreUtil.lyricQuery);
        // A missing or short record becomes all zeros, which yields the defaults after the biases
        // below.
        if (data == null || data.length < 31) {
            data = new byte[31];
            for (int i = 0; i < data.length; i++) {
                data[i] = 0;
            }
        }
        // Sets the static checksumModulus again, replacing the value the constructor set earlier.
        checksumModulus = 2913;
        this.searchReadsTags = data[0];
        this.searchSwapsParts = data[1] + 1;
        this.searchSeparators = data[2] + 1;
        this.searchKeepsExtension = data[3] + 1;
        this.defaultSearchMode = data[4] + 2;
        this.autoSearchSource = data[5] + 1;
        this.defaultSearchType = data[6] + 1;
        int[] offsets = { 32, 2, 2, 1, 0, 1 };
        for (int i = 0; i < 6 && 7 + i * 4 < data.length; i++) {
            this.searchTypeOptions[i] = TextUtil.readIntLE(data, 7 + i * 4) + offsets[i];
        }
    }

    /**
     * Checks run in order: loading or saving ignores keys, an active superclass view takes them,
     * keys other than the left soft key and menu keys go to handleKey while no menu is open, and
     * the rest drive the superclass menu.
     */
    protected final void keyPressed(int keyCode) {
        // Any key press restarts the sleep and auto-stop countdowns.
        this.countdownTicks = 0;
        if (this.loadingLyrics || this.savingLyrics || this.loadPending) {
            return;
        }
        if (isActive()) {
            super.keyPressed(keyCode);
            repaint();
            return;
        }
        if (keyCode != AppConfig.leftSoftKey && !isMenuKey(keyCode) && !isMenuKey(keyCode + 4096) && !isOpen()) {
            this.pressedKey = keyCode;
            handleKey(keyCode);
            return;
        }
        // The superclass gets no extra keys while a menu is open and the menu keys otherwise,
        // before the key is passed on.
        if (isOpen()) {
            super.setKeys(null);
        } else {
            super.setKeys(this.menuKeys);
        }
        super.keyPressed(keyCode);
        if (isOpen()) {
            this.menuController.refreshMenus(getLevel());
            // Opening a menu over a playing video pauses it and switches to the list view, so the
            // menu is not hidden under the video.
            if (this.isVideo && this.player != null && this.videoControl != null && this.mediaPlaying) {
                pausePlayback();
                setLyricView(false);
                this.videoControl.setVisible(false);
            }
        }
        repaint();
    }

    /**
     * A held key acts once through its +4096 slot on the first repeat. Seek keys keep acting on
     * later repeats, which adds a seek step on each one.
     */
    protected final void keyRepeated(int keyCode) {
        if (this.loadingLyrics || this.savingLyrics || this.loadPending) {
            return;
        }
        if (isActive()) {
            return;
        }
        if (keyCode == AppConfig.leftSoftKey || isMenuKey(keyCode) || isMenuKey(keyCode + 4096) || isOpen()) {
            super.keyRepeated(keyCode);
            repaint();
            return;
        }
        if (this.repeatedKey == keyCode) {
            // Only seek keys keep acting while the same key is held
            int mapKey = this.rotateKeys ? mapKey(keyCode) : keyCode;
            if (!isSeekBackKey(mapKey + 4096) && !isSeekForwardKey(mapKey + 4096)) {
                return;
            }
        }
        this.repeatedKey = keyCode;
        // While the overlay is shown, repeats act like fresh presses.
        if (isOverlayVisible()) {
            handleKey(keyCode);
            return;
        }
        // Locked keys show the lock message; only keys bound to the lock action in held form get
        // through.
        if (this.keysLocked && !isLockKey(keyCode + 4096)) {
            showLockMessage();
            this.keyConsumed = true;
            return;
        }
        // Runs the action bound to the held form of the key, after rotation mapping when enabled.
        int index = mapKeyToIndex(keyCode + 4096);
        if (this.rotateKeys) {
            index = mapKeyToIndex(mapKey(keyCode) + 4096);
        }
        performAction(index);
        repaint();
    }

	private byte[] backgroundData;
	private Image skinImage;
	private Image progressImage;
	private Image volumeImage;
	private Image statusImage;
	private Image titleImage;
	private int pressedKey = 0;
	private Player player; // media player
	private boolean isVideo = false;
	private boolean videoAtSourceSize = false;
	private int currentTrack = 0; // selected track
	private int lastTrack = 0; // track last started
	private int playOrder = 0; // play order
	private String statusText;
	private long pauseTime = 0L;
	private long startTime = 0L;
	private long nokiaMediaTime = 0L;
	private boolean mediaPlaying = false; // media is playing
	private boolean playerStarted = false;
	private boolean mediaEnded = false; // set by the player's END_OF_MEDIA event
	private int errorCode = 0; // error message countdown
	private int[] stopKeys;
	private int[] previousKeys;
	private int[] nextKeys;

	/**
	 * On release, a short press runs the plain action that handleKey held back, a shown clock is
	 * hidden, and a pending seek is applied to the player. pressedKey and repeatedKey are then
	 * cleared.
	 */
	protected final void keyReleased(int keyCode) {
		if (loadPending || loadingLyrics || savingLyrics){
			return;
		}
		if (!isActive()) {
			if (keyCode == AppConfig.leftSoftKey || isMenuKey(keyCode) || isMenuKey(keyCode + 4096) || isOpen()) {
				super.keyReleased(keyCode);
			} else {

				if (!isOverlayVisible() && !keyConsumed) {
					// A repeatedKey different from pressedKey means the key was released before it
					// repeated, so this was a short press.
					if (pressedKey != 0 && repeatedKey != pressedKey) {
						int index = mapKeyToIndex(keyCode);
						int holdIndex = mapKeyToIndex(keyCode + 4096);
						int action = mapIndexToAction(index);
						int holdAction = mapIndexToAction(holdIndex);
						// The release only acts when the key's +4096 entry maps to an action that
						// differs from its plain entry. handleKey handles the other case on
						// press, so each key fires exactly one of the two paths.
						if (holdAction != -1 && action != holdAction) {
							if (rotateKeys) {
								index = mapKeyToIndex(super.mapKey(keyCode));
							}
							performAction(index);
							repaint();
						}
					}
				} else {
					keyConsumed = false;
				}

				// Both codes go through rotation mapping when enabled, so the checks below match
				// the stored key lists.
				int endCode = rotateKeys ? super.mapKey(pressedKey) : pressedKey;
				int startCode = rotateKeys ? super.mapKey(repeatedKey) : repeatedKey;
				if (isClockKey(endCode) || isClockKey(startCode + 4096) || isStopKey(endCode) || isStopKey(startCode + 4096) || isNextKey(endCode) || isNextKey(startCode + 4096) || isPreviousKey(endCode) || isPreviousKey(startCode + 4096)) {
					if (showClock) {
						showClock = false;
					}
					repaint();
				}

				if (isSeekForwardKey(endCode) || isSeekForwardKey(startCode + 4096) || isSeekBackKey(endCode) || isSeekBackKey(startCode + 4096)) {
					if (seekDeltaMicros != 0) {
						System.out.println("skipPlayingMediaTime. mst = " + seekDeltaMicros);
						if (player != null && mediaPlaying) {
							long mediaTime = player.getMediaTime();
							// Both values are in microseconds: the player's media time plus the
							// accumulated seek.
							long target = mediaTime + seekDeltaMicros;
							System.out.println("before skip mt = " + mediaTime);
							// seekDeltaMicros is in microseconds and durationMs in milliseconds,
							// so the duration is scaled by 1000. A seek past the end moves on to
							// the next track instead of clamping; 0 is an unknown duration.
							if (durationMs > 0 && target >= durationMs * 1000) {
								playNext();
								seekDeltaMicros = 0;
							} else {
								if (target < 0) {
									target = 0;
								}
								try {
									target = player.setMediaTime(target);
									System.out.println("after skip, st = " + target);

									// Reads back the position the player actually reached, which
									// may differ from the requested one.
									positionMs = player.getMediaTime() / 1000;
									// This rebuilds the wall-clock base that playback position is
									// measured from, less a 300 ms margin. For example, now =
									// 100000 and positionMs = 5000 gives startTime = 94700.
									startTime = System.currentTimeMillis() - 300;
									startTime -= positionMs;

									errorCode = 0;
								} catch (MediaException e) {
									errorCode = 5;
									e.printStackTrace();
								}
								seekDeltaMicros = 0;
							}

							// playNext leaves no player when the next track fails to open.
							long afterTime = player != null ? player.getMediaTime() : 0;

							System.out.println("after skip, mt = " + afterTime);
						} else {
							System.out.println("media not started...");
							// No playing media: the seek is dropped, and a negative count shows
							// the message box for a few frames without the error text.
							errorCode = -5;
							seekDeltaMicros = 0;
						}

						repaint();
					}
				}
			}
		}
		// Reached on every path except the early return for menu, loadingLyrics or options, which leaves
		// these values as they were.
		pressedKey = 0;
		repeatedKey = 0;
	}

	/**
	 * Handles a fresh press. With the overlay shown, digits, '*' and '#' run their +8192 slot and
	 * other keys go to the superclass. Locked keys show the lock message. Otherwise the plain slot
	 * runs now, unless the held slot has a different action; then keyRepeated or keyReleased
	 * decide later.
	 */
	private void handleKey(int code) {
		if (isOverlayVisible()) {
			// 42, 35 and 48 to 57 are the MIDP Canvas key codes for '*', '#' and '0' to '9'.
			if (code == 42 || code == 35 || code >= 48 && code <= 57) {
				int index = mapKeyToIndex(code + 8192);
				performAction(index);
				keyConsumed = true;
			} else {
				super.keyPressed(code);
				keyConsumed = true;
			}

			repaint();
		} else if (keysLocked && !isLockKey(code)) {
			showLockMessage();
			keyConsumed = true;
		} else {
			int index = mapKeyToIndex(code);
			int holdIndex = mapKeyToIndex(code + 4096);
			int action = mapIndexToAction(index);
			int holdAction = mapIndexToAction(holdIndex);
			if (holdAction == -1 || action == holdAction) {
				if (rotateKeys) {
					// The action choice uses the unrotated code, and only the slot finally run is
					// looked up with the rotated code.
					code = super.mapKey(code);
					index = mapKeyToIndex(code);
				}

				performAction(index);
				repaint();
			}
		}
	}

	private int mapKeyToIndex(int keyCode) {
		// The slot of the key code in keyCodes; a miss gives a negative index that
		// mapIndexToAction turns into no action.
		return MenuCanvas.indexOf(keyCodes, keyCode);
	}

	private int mapIndexToAction(int index) {
		int action = -1;
		// A lookup miss gives a negative index. Any index outside keyActions maps to -1, which
		// means no action.
		if (index >= 0 && index < keyActions.length) {
			action = keyActions[index];
		}

		return action;
	}

	private boolean isClockKey(int keyCode) {
		return MenuCanvas.indexOf(clockKeys, keyCode) != -1;
	}

	private boolean isLockKey(int keyCode) {
		return MenuCanvas.indexOf(lockKeys, keyCode) != -1;
	}

	private boolean isMenuKey(int keyCode) {
		return MenuCanvas.indexOf(menuKeys, keyCode) != -1;
	}

	private boolean isStopKey(int keyCode) {
		return MenuCanvas.indexOf(stopKeys, keyCode) != -1;
	}

	private boolean isNextKey(int keyCode) {
		return MenuCanvas.indexOf(nextKeys, keyCode) != -1;
	}

	private boolean isPreviousKey(int keyCode) {
		return MenuCanvas.indexOf(previousKeys, keyCode) != -1;
	}

	private boolean isSeekForwardKey(int keyCode) {
		return MenuCanvas.indexOf(seekForwardKeys, keyCode) != -1;
	}

	private boolean isSeekBackKey(int keyCode) {
		return MenuCanvas.indexOf(seekBackKeys, keyCode) != -1;
	}

	// Runs the action bound to a key slot
	private void performAction(int keySlot) {
		int action = mapIndexToAction(keySlot);
		switch (action) {
		case 0:
			showClock = true;
			break;

		case 1:
			volumeUp();
			break;

		case 2:
			// In lyric view this shifts lyric times by -500 ms; in list view it moves the
			// selection back by one page of listNum rows.
			if (lyricView) {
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
			if (isVideo && lyricView) {
				// switch the video between source size and screen width
				if (isVideo) {
					videoHeight = 0;
					videoAtSourceSize = !videoAtSourceSize;
					try {
						if (player != null && videoControl != null) {
							if (videoAtSourceSize) {
								videoHeight = videoControl.getSourceHeight();
								videoWidth = videoControl.getSourceWidth();
								videoControl.setDisplaySize(videoControl.getSourceWidth(), videoHeight);
							} else {
								videoWidth = videoControl.getSourceWidth();
								if (videoWidth < displayWidth) {
									videoHeight = videoControl.getSourceHeight();
								} else {
									// A video wider than the screen is scaled to the screen width:
									// a 320x240 source on a 240 px wide screen gets 180 px height.
									videoHeight = videoControl.getSourceHeight() * displayWidth / videoControl.getSourceWidth();
								}
								videoControl.setDisplaySize(displayWidth, videoHeight);
							}
							// Without lyrics the video is centred vertically; otherwise it sits at
							// the top, leaving room for lyric lines below.
							if (lyricSource != null && !lyricSource.hasLyric() && displayHeight > videoHeight) {
								videoControl.setDisplayLocation(0, (displayHeight - videoHeight) / 2);
							} else {
								videoControl.setDisplayLocation(0, 0);
							}
						}
					} catch (Exception e) {
					}
				}
			} else {
				// playOrder cycles 0, 1, 2, 3. Value 2 (ORDER_RANDOM) makes playNext and
				// playPrevious pick tracks at random.
				playOrder = (playOrder + 1) % 4;
			}
			break;

		case 11:
			if (lyricView) {
				lyricSource.shiftTimes(500L);
			} else {
				moveSelection(listNum);
			}
			break;

		case 12:
			showOverlay();
			return;

		case 13:
			selectSkin(skinIndex != 0 ? 0 : 1, "");
			break;

		case 14:
			toggleKeyLock();
			break;

		case 15:
			if (player != null && (mediaPlaying || mediaPaused)) {
				if (isVideo) {
					seekFrames(1);
				} else {
					// Each press adds seekStepSeconds seconds. With seekStepSeconds = 2 that is 2,000,000
					// µs per press, accumulated until the key is released.
					seekDeltaMicros += (long) (1 * (seekStepSeconds) * 1000 * 1000);
					System.out.println("playForward. mst = " + seekDeltaMicros + ", mst = " + seekStepSeconds);
					// Moves the lyric guide to the previewed position while the seek is still
					// pending.
					syncPosition();
				}
			}
			break;

		case 16:
			if (player != null && (mediaPlaying || mediaPaused)) {
				if (isVideo) {
					// Video seeks jump right away by frames instead of collecting a seek delta.
					seekFrames(-1);
				} else {
					seekDeltaMicros += (long) (-1 * (seekStepSeconds) * 1000 * 1000);
					System.out.println("playBackward. mst = " + seekDeltaMicros + ", mst = " + seekStepSeconds);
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
			toggleLyricView();
			break;

		case 21:
			toggleRotation();
			break;

		case 22:
			toggleBacklight();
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
			elsaRex.showChooser(0, colorSet);
			break;

		case 30:
			elsaRex.showSpecialMode();
			break;

		case 31:
			elsaRex.openEditor(1, currentPath);
			break;

		case 32:
			elsaRex.scanFiles();
			break;

		case 33:
			elsaRex.showLyricSearch();
			break;

		case 34:
			elsaRex.showSearchSettings();
			break;

		case 35:
			startLyricSearch();
			break;

		case 36:
			autoSearch(this);
			break;

		case 37:
			elsaRex.openLyricDatabase(this);
			break;

		case 38: {
			int lyricIndex;
			// Opens the lines of the current lyric when one is selected, otherwise the lyric
			// search.
			if ((lyricIndex = lyricSource.getLrc()) >= 0) {
				elsaRex.showLyricLines(1, lyricIndex);
			} else {
				elsaRex.showLyricSearch();
			}
			break;
		}

		case 39:
			if (lyricView) {
				lyricSource.alignLineToNow(1);
			} else {
				// In list view actions 39 to 41 jump to the first, a random or the last track; in
				// lyric view they call alignLineToNow with 1, 0 or -1.
				currentTrack = 0;
			}
			break;

		case 40:
			if (lyricView) {
				lyricSource.alignLineToNow(0);
			} else {
				currentTrack = TextUtil.randomInt(trackCount - 1);
				if (currentTrack < 0) {
					currentTrack = 0;
				}
			}
			break;

		case 41:
			if (lyricView) {
				lyricSource.alignLineToNow(-1);
			} else {
				currentTrack = trackCount - 1;
				if (currentTrack < 0) {
					currentTrack = 0;
				}
			}
			break;

		case 42:
			// Cycles 0..8; 8 is outside colorTable, so drawing uses the skin's colours.
			colorSet = (colorSet + 1) % 9;
			break;

		case 43:
			elsaRex.showChooser(0, colorSet);
			break;
			
		case 44:
			break;

		default:
			return;
		}

		hideOverlay();
	}

	private void setLyricView(boolean play) {
		// The backdrop depends on lyricView, so it is decoded again after every switch.
		lyricView = play;
		refreshBackground();
	}

	public final void toggleLyricView() {
		setLyricView(!lyricView);
		// A video plays only in lyric view: entering it resumes and leaving it pauses.
		if (isVideo && player != null && videoControl != null) {
			if (lyricView) {
				resumePlayback();
			} else {
				pausePlayback();
			}
			videoControl.setVisible(lyricView);
		}
	}

	/**
	 * Decodes one backdrop and nulls the other image, keeping one decoded background in memory.
	 * The order is the user picture in lyric view when set and readable, then the skin's bgfull in
	 * lyric view, then the normal bg.
	 */
	private void refreshBackground() {
		if (lyricVisible && lyricView && backgroundPath != null && !backgroundPath.equals("")) {
			bgImage = null;
			if (backgroundData == null) {
				// The picture's bytes are read only once; later calls reuse backgroundData.
				loadBackground(backgroundPath);
			}

			if (backgroundData != null) {
				bgFullImage = decodeImage(backgroundData, 0, backgroundData.length);
			} else {
				// A picture that cannot be read clears backgroundPath, so the recursive call takes
				// one of the skin branches.
				backgroundPath = null;
				refreshBackground();
			}
		} else if(lyricVisible && lyricView && bgFullData != null) {
			bgImage = null;
			bgFullImage = decodeImage(bgFullData, 0, bgFullData.length);
			
		} else if (bgData != null) {
			bgFullImage = null;
			bgImage = decodeImage(bgData, 0, bgData.length);
		}
	}

	public final void toggleRotation() {
		upright = !upright;
		// The four combinations of nativeOrientation and fullLayout each select their own orientation
		// code: 0, 3, 5 or 6.
		if (nativeOrientation && upright) {
			super.setOrientation(0);
		}

		if (nativeOrientation && !upright) {
			super.setOrientation(3);
		}

		if (!nativeOrientation && upright) {
			super.setOrientation(5);
		}

		if (!nativeOrientation && !upright) {
			super.setOrientation(6);
		}
	}

	public final void showAbout() {
		elsaRex.showExitPrompt();
	}

	public final void toggleKeyLock() {
		// Each toggle shows a message for a few frames; its text differs for locking and
		// unlocking.
		keysLocked = !keysLocked;
		showLockMessage();
	}

	/**
	 * lockMessageTicks is set to +5 or -5 depending on whether scrolling is on.
	 */
	private void showLockMessage() {
		if (keysLocked) {
			lockMessageTicks = 5;
		} else {
			lockMessageTicks = -5;
		}
	}

	public final void removeCurrentTrack() {
		removeTrack(currentTrack);
	}

	public final void openMenu() {
		elsaRex.showMenu(this);
	}

	public final void volumeUp() {
		// + binds tighter than <<, so the step is 100 / ((volumeStepIndex + 1) * 4). volumeStepIndex 0
		// gives 25 and volumeStepIndex 1 gives 12. The result is clamped to 0..100.
		volume += 100 / (volumeStepIndex + 1 << 2);
		if (volume > 100) {
			volume = 100;
		}

		// While muted the level is stored but not applied, so unmuting restores it.
		if (!muted && player != null && volumeControl != null) {
			volumeControl.setLevel(volume);
		}
	}

	public final void volumeDown() {
		// Same step as volumeUp; with volumeStepIndex 0 it moves 25 percent, clamped at 0.
		volume -= 100 / (volumeStepIndex + 1 << 2);
		if (volume < 0) {
			volume = 0;
		}
		if (!muted && player != null && volumeControl != null) {
			volumeControl.setLevel(volume);
		}
	}

	// Seeks the video by frames and moves the lyric line along
	private void seekFrames(int direction) {
		// Only single steps forward or back are accepted.
		if (direction != 1 && direction != -1) {
			return;
		}

		// The frame rate is taken from the position, so nothing moves before playback has one.
		if (isVideo && player != null && frameControl != null && positionMs > 0) {
			int curFrame = frameControl.mapTimeToFrame(positionMs * 1000L);
			// The frame rate from curFrame / positionMs, times frameSeekSeconds seconds, gives the
			// jump. For example, frame 250 at 10000 ms with frameSeekSeconds 10 gives 250 frames.
			int skipFrames = (int) (direction * frameSeekSeconds * 1000 * curFrame / positionMs);
			int newFrame = frameControl.seek(curFrame + skipFrames);
			// startTime is shifted by the time actually jumped so that the position derived from
			// the clock follows the new frame.
			startTime += positionMs - frameControl.mapFrameToTime(newFrame) / 1000L;
			// With frameSeekSeconds = 10 the line index moves by 0 going forward and by -4 going back.
			lyricSource.setIndexLine(lyricSource.getIndexLine() + (-2 + direction * (frameSeekSeconds / 5)));
		}
	}

	public final void toggleMute() {
		// The stored volume is never changed by muting; only the player's level goes to 0 and
		// back.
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

	/**
	 * Opens and starts one track. Any current player is released first, and updateTitle selects
	 * the track's lyric on every path, including when the player fails.
	 */
	private void playFile(String folder, String fileName) {
		String mediaFile = "file:///" + folder + "/" + fileName;
		playerStarted = false;
		isVideo = false;
		mediaPaused = true;
		stopPlayback();
		if (mediaFile.equals("") || mediaFile.length() == 0) {
			updateTitle(folder, fileName);
			return;
		}

		durationMs = 0L;
		mediaEnded = false;
		// openMedia sets player, or leaves it null when neither the file URL nor a stream produced
		// one.
		openMedia(mediaFile);

		if (player == null) {
			updateTitle(folder, fileName);
			return;
		}

		try {
			// The listener lets run() notice END_OF_MEDIA; the controls are asked for after
			// realize and prefetch.
			player.addPlayerListener(this);
			player.realize();
			player.prefetch();
			volumeControl = (VolumeControl) player.getControl("VolumeControl");
			videoControl = (VideoControl) player.getControl("VideoControl");
			frameControl = (FramePositioningControl) player.getControl("FramePositioningControl");

			// A player with a VideoControl becomes a video here, which also switches to the lyric
			// view.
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
				// getDuration returns microseconds, or a negative value when unknown; both cases
				// give milliseconds or 0.
				durationMs = (durationMs <= 0L ? 0L : durationMs / 1000L);
			}
			System.out.println("media started. duration = " + durationMs);
		} catch (Exception e) {
			e.printStackTrace();
			// A player that does not start is released, as when none could be made.
			stopPlayback();
			updateTitle(folder, fileName);
			return;
		}

		// The clock base for run(): the position is now minus startTime, so the first reading is
		// about 300 ms.
		startTime = System.currentTimeMillis() - 300;
		positionMs = 0;
		playerStarted = true;
		mediaPlaying = true;
		mediaPaused = false;
		lyricSource.setIndexLine(0);
		updateTitle(folder, fileName);
	}

	/**
	 * Called by the player, and it only records the end of media; run() stops and advances on its
	 * next tick.
	 */
	public final void playerUpdate(Player source, String event, Object data) {
		if (source == player && PlayerListener.END_OF_MEDIA.equals(event)) {
			mediaEnded = true;
		}
	}

	/**
	 * Selects the lyric for the file and builds statusText: the file name when no lyric was found
	 * or both tags are empty, otherwise "title - artist" with fill-in words for a missing part. It
	 * also starts an automatic search when the lyric is missing and that option is on.
	 */
	private void updateTitle(String folder, String fileName) {
		int status = lyricSource.selectLyric(folder, lyricPathFor(fileName), lyricSearchPlaces);

		if (trackCount > 0) {
			String title = lyricSource.getSongTitle();
			String artist = lyricSource.getSongArtist();

			// Groups as status <= 0, or both title and artist empty.
			if (status <= 0 || (title == null || title.length() == 0) && (artist == null || artist.length() == 0)) {
				statusText = trackFiles[currentTrack];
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

			// titleTextWidth keeps the text width. The scroll position starts one pixel beyond that
			// width to the left, so the text enters from off screen.
			titleScrollX = -(titleTextWidth = TextMeasure.getStringWidth(normalFont, statusText)) - 1;
			System.out.println("Media Title ========== " + statusText);
		}

		// Status -1 starts an automatic search on whichever of this canvas or the reader canvas is
		// current.
		if (status == -1 && autoSearchMissing) {
			if (elsaRex.getCurrentScreen() == this) {
				autoSearch(this);
			} else if (elsaRex.getCurrentScreen() == elsaRex.readerCanvas) {
				autoSearch(elsaRex.readerCanvas);
			}
		}

		// A video without lyrics is centred vertically, as paint and action 10 also expect.
		if (isVideo && player != null && videoControl != null && lyricSource != null && !lyricSource.hasLyric() && displayHeight > videoHeight) {
			videoControl.setDisplayLocation(0, (displayHeight - videoHeight) / 2);
		}
	}

	public final void playNext() {
		if (trackCount <= 0) {
			return;
		} else {
			// lastTrack then records the track being played, which getPlayingFile and removeTrack
			// rely on.
			moveTrack(1, playOrder == ORDER_RANDOM);
			lastTrack = currentTrack;
			playFile(trackFolders[currentTrack], trackFiles[currentTrack]);
			return;
		}
	}
	
	public final void playPrevious() {
		if (trackCount <= 0) {
			return;
		} else {
			moveTrack(-1, playOrder == ORDER_RANDOM);
			lastTrack = currentTrack;
			playFile(trackFolders[currentTrack], trackFiles[currentTrack]);
			return;
		}
	}
	
	/**
	 * Moves currentTrack only; playing it is the caller's job.
	 */
	private void moveTrack(int dir, boolean random) {
		if (trackCount <= 0) {
			return;
		}

		if (random) {
			// Random mode adds an offset of at least 1 and takes the result modulo trackCount.
			currentTrack = (currentTrack + TextUtil.randomInt(trackCount - 1) + 1) % trackCount;
			return;
		} else {
			// Adding trackCount keeps the sum positive: at track 0 of 5, dir -1 gives 4.
			currentTrack = (currentTrack + dir + trackCount) % trackCount;
			return;
		}
	}
	
	private void syncPosition() {
		if (player == null || !mediaPlaying) {
			return;
		} else {
			long position = currentPosition();
			long duration = durationMs > 0 ? durationMs : 0;
			lyricSource.setGuideLine(position, duration);
			return;
		}
	}
	
	/**
	 * The position including the pending seek, clamped to 0..durationMs. Position 30000 ms with a
	 * 5 s seek and a 200000 ms duration gives 35000; a duration of 0 (unknown) always gives 0.
	 */
	private long currentPosition() {
		long pos;

		if ((pos = positionMs + seekDeltaMicros / 1000) > durationMs) {
			pos = durationMs;
		}

		if (pos < 0) {
			pos = 0;
		}

		return pos;
	}
	
	/**
	 * deallocate comes before close and failures are ignored. A temporary rename is undone only
	 * after the player has let go of the file.
	 */
	private void releasePlayer() {
		if (player != null) {
			try {
				player.deallocate();
				player.close();
			} catch (Exception e) {
				// ignored
			}

			if (renameToTemp) {
				cleanupTempFile();
			}
		}

		player = null;
	}

	/**
	 * Resets every playback flag so getPlayState reports 0. positionMs -1 marks no position, and
	 * the title scroll returns to its off-screen start.
	 */
	public final void stopPlayback() {
		releasePlayer();
		volumeControl = null;
		videoControl = null;
		isVideo = false;
		mediaPlaying = false;
		mediaPaused = false;
		positionMs = -1;
		seekDeltaMicros = 0;
		titleScrollX = -titleTextWidth - 1;
		lyricSource.setGuideLine(0L, 0L);
		lyricSource.setIndexLine(0);
		System.gc();
	}
	
	/**
	 * Shifts later entries down over the removed index and stops playback when the selected track
	 * is the one playing.
	 */
	public final void removeTrack(int index) {
		if (trackCount <= 0) {
			trackCount = 0;
			return;
		}

		for (int i = index; i < trackCount - 1; i++) {
			trackFolders[i] = trackFolders[i + 1];
			trackFiles[i] = trackFiles[i + 1];
		}

		trackFolders[trackCount - 1] = null;
		trackFiles[trackCount - 1] = null;
		trackCount--;

		if (currentTrack == lastTrack && (mediaPlaying || mediaPaused)) {
			stopPlayback();
		}

		if (trackCount > 0) {
			// The selection moves back one when it was after the removed entry or on the removed
			// last slot. Removing 2 of 5 with the selection on 3 gives 2.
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
		// key toggles pause and resume (MicroEmulator's player always reports 0, so the own flags decide).
		if (player == null || player != null && player.getState() == 0 && !mediaPlaying && !mediaPaused) {
			try {
				lastTrack = currentTrack;
				playFile(trackFolders[currentTrack], trackFiles[currentTrack]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (player != null) {
			if (mediaPlaying) {
				pausePlayback();
			} else {
				resumePlayback();
			}
		}
	}
	
	/**
	 * When the MobilePhone application property starts with one specific maker prefix, the media
	 * time is stored so resumePlayback can restore it. pauseTime starts the interval that run()
	 * adds to startTime while paused.
	 */
	private void pausePlayback() {
		try {
			String phone = elsaRex.getAppProperty("MobilePhone");
			if (phone != null && phone.toUpperCase().startsWith("NOKIA") && player != null && durationMs > 0) {
				nokiaMediaTime = player.getMediaTime();
				System.out.println("1 = " + nokiaMediaTime);
			}
			player.stop();
			mediaPlaying = false;
			mediaPaused = true;
			// mediaPaused stays true while paused, so the seek actions and removeTrack still treat the
			// media as active.
			pauseTime = System.currentTimeMillis();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

    private boolean started;
    /**
     * Path of a media file and the temporary name it was renamed to; when they are equal or null,
     * no rename is pending.
     */
    private String sourcePath;
    private String tempPath;
    private int mediaTimeY;
    private int mediaTimeColor;

    /**
     * After start, the stored media time is applied only if the player has not passed 1000 ms of
     * its own and the stored time lies within the track. Resuming a video also returns to the
     * lyric view.
     */
    private void resumePlayback() {
        try {
            player.start();
            mediaPlaying = true;
            mediaPaused = false;
            String phone = elsaRex.getAppProperty("MobilePhone");
            String nokiaPhone = phone == null || !phone.toUpperCase().startsWith("NOKIA")
                ? null
                : phone;
            // Nokia devices: restore the saved media position after the player has started
            if (nokiaPhone != null && player != null && durationMs > 0L && nokiaMediaTime > 0L && nokiaMediaTime / 1000 < durationMs) {
                try {
                    if (player.getMediaTime() / 1000 > 1000L) {
                        System.out.println(new StringBuffer().append("3 = ").append(nokiaMediaTime).toString());
                    } else {
                        System.out.println(new StringBuffer().append("2 = ").append(nokiaMediaTime).toString());
                        nokiaMediaTime = player.setMediaTime(nokiaMediaTime);
                        positionMs = player.getMediaTime() / 1000;
                        // Sets the reference so that now minus startTime gives the position plus
                        // 300 ms; at now 10000 and position 4000 it is 5700.
                        startTime = System.currentTimeMillis() - 300L - positionMs;
                    }

                    nokiaMediaTime=0;
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            }
            if (isVideo && player != null && videoControl != null) {
                setLyricView(true);
                videoControl.setVisible(true);
            }
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clamps n into the list, then plays that track and records it as the one playing.
     */
    public final void selectTrack(int n) {
        if (trackCount > 0) {
            if (n < 0)
                n = 0;
            else if (n >= trackCount)
                n = trackCount - 1;
            currentTrack = n;
            lastTrack = currentTrack;
            // trackFiles holds the entry addTrack checked with getMediaType, and trackFolders the entry
            // passed alongside it.
            playFile(trackFolders[currentTrack], trackFiles[currentTrack]);
        }
    }

    /**
     * Wraps only from the exact ends; a jump that overshoots clamps instead. With 10 tracks,
     * selection 7 and a step of +5 gives 9, and another step from 9 wraps to 0.
     */
    private void moveSelection(int n) {
        if (trackCount > 0) {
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

    /**
     * Creates the player from the file URL. A MediaException or a null player leads to a retry
     * from an InputStream with a MIME type from the file's media type.
     */
    private void openMedia(String url) {
        boolean tryStream = false;
        // A file whose name holds non-ASCII characters is renamed to a temporary name first
        if (this.renameToTemp) {
            String path = null;
            String dir = null;
            String name = null;
            path = url.substring("file:///".length());
            String extension = null;
            int index = path.lastIndexOf('/');
            if (index != -1) {
                dir = path.substring(0, index + 1);
                name = path.substring(index + 1);
            }
            index = path.lastIndexOf('.');
            if (index != -1) {
                extension = path.substring(index);
            }
            boolean nonAscii = false;
            if (name != null) {
                char[] nameChars = name.toCharArray();
                for (int i = 0; i < nameChars.length; ++i) {
                    // Characters below 0x7f count as ASCII; any other character marks the name for
                    // renaming.
                    if (nameChars[i] < '\u007f') continue;
                    nonAscii = true;
                    break;
                }
            }
            String openPath = path;
            if (dir != null && name != null && extension != null && nonAscii) {
                // The temporary name keeps the folder and extension: "/E/m/x.mp3" becomes
                // "/E/m/_TEMP_.mp3".
                openPath = new StringBuffer().append(dir).append("_TEMP_").append(extension).toString();
            }
            this.sourcePath = path;
            this.tempPath = openPath;
            if (this.tempPath != null && this.sourcePath != null && !this.tempPath.equals(this.sourcePath)) {
                FileAccess.renameFile(path, openPath);
            }
            url = new StringBuffer().append("file:///").append(openPath).toString();
        }
        try {
            System.out.println("try to creat media in fname mode.");
            System.out.println(url);
            this.player = Manager.createPlayer(url);
            tryStream = this.player == null;
        } catch (MediaException mediaException) {
            // A MediaException or no player (MicroEmulator) leads to the stream fallback; IOException and
            // SecurityException leave player null.
            tryStream = true;
            this.player = null;
            mediaException.printStackTrace();
        }catch (IOException e) {
            this.player = null;
            e.printStackTrace();
        }catch (SecurityException e) {
            this.player = null;
            e.printStackTrace();
        }
        if (this.player == null && tryStream) {
            System.out.println("try to creat media in stream mode.");
            StreamConnection streamConnection = null;
            InputStream inputStream = null;
            try {
                streamConnection = (StreamConnection) Connector.open(url);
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
                    // The stream route needs a content type, which mimeTypeFor gives from the file
                    // name.
                    this.player = Manager.createPlayer(inputStream, LyricCanvas.mimeTypeFor(url));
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
            // A stream that no player took is closed with its connection.
            try {
                if (this.player == null && inputStream != null) inputStream.close();
                if (this.player == null && streamConnection != null) streamConnection.close();
            } catch (IOException e) {
            }
        }
        // When no player was made, a rename done above is undone right away.
        if (this.player == null && this.renameToTemp) {
            cleanupTempFile();
        }
    }

    /**
     * Puts the video on this canvas in direct video mode (initDisplayMode 1 is USE_DIRECT_VIDEO).
     * The displayed height is the source height when the video is narrower than the screen,
     * otherwise scaled to the screen width. An exception leaves isVideo false.
     */
    private void applyVideoLayout() {
        try {
            this.videoHeight = 0;
            if (this.videoControl == null) {
                return;
            }
            this.videoControl.initDisplayMode(1, this);
            this.videoWidth = this.videoControl.getSourceWidth();
            if (this.videoWidth < this.displayWidth) {
                this.videoHeight = this.videoControl.getSourceHeight();
            } else {
                this.videoHeight = this.videoControl.getSourceHeight() * this.displayWidth / this.videoControl.getSourceWidth();
            }
            this.videoControl.setDisplayLocation(0, 0);
            this.videoControl.setDisplayFullScreen(true);
            this.videoAtSourceSize = false;
            this.isVideo = true;
            // New videos start in the lyric view, which shows the video.
            this.setLyricView(true);
            if (this.lyricView) {
                this.videoControl.setVisible(true);
            } else {
                this.videoControl.setVisible(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps FileAccess media type codes to MIME types; type 7 and unknown codes give an empty
     * string.
     */
    private static String mimeTypeFor(String url) {
        String mimeType = "";
        switch (FileAccess.getMediaType(url)) {
            case 1: {
                mimeType = "audio/aac";
                break;
            }
            case 2: {
                mimeType = "audio/amr";
                break;
            }
            case 3: {
                mimeType = "audio/x-imelody";
                break;
            }
            case 4: {
                mimeType = "audio/midi";
                break;
            }
            case 5: {
                mimeType = "audio/mpeg";
                break;
            }
            case 6: {
                mimeType = "audio/x-wav";
                break;
            }
            case 8: {
                mimeType = "video/mpeg";
                break;
            }
            case 9: {
                mimeType = "video/3gpp";
            }
        }
        return mimeType;
    }

    /**
     * Renames the temporary file back, then forgets both paths, so a second call renames nothing.
     */
    private void cleanupTempFile() {
        if (this.tempPath != null && this.sourcePath != null && !this.tempPath.equals(this.sourcePath)) {
            FileAccess.renameFile(this.tempPath, this.sourcePath);
        }
        this.sourcePath = null;
        this.tempPath = null;
    }

    public final void clearTracks() {
        // Stops playback before the list is emptied, since the player's track is going away.
        stopPlayback();
        currentTrack = 0;
        trackCount = 0;
        titleTextWidth = 0;
        for (int i = 0; i < maxTracks; ++i) {
            trackFolders[i] = trackFiles[i] = null;
        }
        listDirty = true;
    }

    /**
     * Swaps the entry with the one before it and moves currentTrack along when it was either of
     * the two, so the same track stays selected.
     */
    public final void moveTrackUp(int index) {
        if (index > 0) {
            String folder = trackFolders[index - 1];
            String file = trackFiles[index - 1];
            trackFolders[index - 1] = trackFolders[index];
            trackFiles[index - 1] = trackFiles[index];
            trackFolders[index] = folder;
            trackFiles[index] = file;
            if (index == currentTrack) {
                --currentTrack;
            } else if (index - 1 == currentTrack) {
                ++currentTrack;
            }
            listDirty = true;
        }
    }

    /**
     * Mirror of moveTrackUp: swaps with the next entry and keeps the selection on the same track.
     */
    public final void moveTrackDown(int index) {
        if (index < trackCount - 1) {
            String folder = trackFolders[index + 1];
            String file = trackFiles[index + 1];
            trackFolders[index + 1] = trackFolders[index];
            trackFiles[index + 1] = trackFiles[index];
            trackFolders[index] = folder;
            trackFiles[index] = file;
            if (index == currentTrack) {
                ++currentTrack;
            } else if (index + 1 == currentTrack) {
                --currentTrack;
            }
            listDirty = true;
        }
    }

    public final void addTracks(String folder, String[] files, int count) {
        // Stops at count, at the array end, or at once for a null array.
        for (int i = 0; i < count && files != null && i < files.length; ++i) {
            addTrack(folder, files[i]);
        }
    }

    /**
     * Adds only names FileAccess types as 1..9 while room remains below maxTracks; other names are
     * skipped without notice.
     */
    public final void addTrack(String folder, String fileName) {
        int mediaType = FileAccess.getMediaType(fileName);
        if (trackCount < maxTracks && mediaType >= 1 && mediaType <= 9) {
            trackFolders[trackCount] = folder;
            trackFiles[trackCount] = fileName;
            ++trackCount;
            listDirty = true;
        }
    }

    public final void startLyricSearch() {
        String[] parts = null;
        String folder = this.getPlayingFolder();
        String fileName = this.getPlayingFile();
        // getPlayingFolder and getPlayingFile must not return null; empty results fall back to the
        // current entries.
        if (folder.length() == 0) {
            folder = this.getSelectedFolder();
        }
        if (fileName.length() == 0) {
            fileName = this.getSelectedFile();
        }
        // Uses the player's tags when enabled, and splits the file name into parts when there are
        // no tags.
        if (searchReadsTags != 0) {
            parts = readMetaData();
        }
        if (parts == null) {
            parts = splitArtistTitle(fileName, searchSeparators, searchSwapsParts);
        }
        // The lyric name to save under is the track name with lrcExt instead of its extension.
        String lyricName = this.lyricPathFor(fileName);
        boolean keepExtension = this.searchKeepsExtension == 1;
        int searchMode = this.defaultSearchMode;
        this.elsaRex.showSearchForm(folder, lyricName, parts[0], parts[1], parts[2], keepExtension, searchMode);
    }

    public final void refresh(boolean search) {
        // Clears the search form state and leaves the active superclass view before an optional
        // new search.
        SearchForm.reset();
        this.deactivate();
        this.repaint();
        if (search) {
            this.startLyricSearch();
        }
    }

    public final void autoSearch(OptionScreen optionScreen) {
        String folder = this.getPlayingFolder();
        String fileName = this.getPlayingFile();
        if (folder.length() == 0) {
            folder = this.getSelectedFolder();
        }
        if (fileName.length() == 0) {
            fileName = this.getSelectedFile();
        }
        if (this.trackCount > 0) {
            String[] parts = null;
            if (this.searchReadsTags != 0) {
                parts = readMetaData();
            }
            if (parts == null) {
                parts = splitArtistTitle(fileName, this.searchSeparators, this.searchSwapsParts);
            }
            String searchDir = null;
            // Source 0 passes no folder, 1 the track's folder, 2 and 3 the two storage roots and 4
            // the lyric path.
            if (this.autoSearchSource == 0) {
                searchDir = null;
            } else if (this.autoSearchSource == 1) {
                searchDir = folder;
            } else if (this.autoSearchSource == 2) {
                searchDir = this.elsaRex.getStorageRoot1();
            } else if (this.autoSearchSource == 3) {
                searchDir = this.elsaRex.getStorageRoot2();
            } else if (this.autoSearchSource == 4) {
                searchDir = this.elsaRex.getLyricPath();
            }
            if (searchDir != null && searchDir.length() > 0 && !searchDir.endsWith("/")) {
                searchDir = new StringBuffer().append(searchDir).append("/").toString();
            }
            String lyricName = this.lyricPathFor(fileName);
            if (lyricName != null && lyricName.length() > 0) {
                // defaultSearchType indexes the six-entry palette, so it must stay within 0 to 5.
                int searchType = this.defaultSearchType;
                int lowNibble = searchTypeOptions[searchType] & 15;
                int options = searchTypeOptions[searchType] >> 4 & 15;
                boolean keepExtension = this.searchKeepsExtension == 1;
                int searchMode = this.defaultSearchMode;
                int selection = 0;
                // Mode 0 packs two values into the low and high nibble
                if (searchType == 0) {
                    selection = options;
                    options = lowNibble;
                } else {
                    // Other search types pass their whole options value.
                    options = searchTypeOptions[searchType];
                }
                SearchForm.startSearch(optionScreen, this.lyricSource, searchDir, lyricName, searchType, parts[0], parts[1], parts[2], options, keepExtension, searchMode, selection);
                // A search was started, so the follow-up prompt is shown.
                this.showRemovePrompt();
            } else {
                this.elsaRex.showAlert("\u5f53\u524d\u6b4c\u66f2\u4e0d\u80fd\u81ea\u52a8\u641c\u7d22!", optionScreen, 3000);
            }
        } else {
            this.elsaRex.showAlert("\u5f53\u524d\u5217\u8868\u6ca1\u6709\u6b4c\u66f2!", optionScreen, 3000);
        }
    }

    /**
     * Returns title, author and album from the player's MetaDataControl, matching keys without
     * regard to case, or null when no key matched. Matched values are decoded, and missing ones
     * become empty strings.
     */
    private String[]readMetaData(){
        String[] keys ={
            "title","author","album"};
        String[] tags = null;
        MetaDataControl metaData = null;
        String[] metaKeys = null;
        if (this.player!=null && (metaData = (MetaDataControl)this.player.getControl("MetaDataControl")) != null){
            metaKeys = metaData.getKeys();
        }
        for (int i = 0; metaKeys != null && i < metaKeys.length; ++i){
            System.out.println(new StringBuffer().append(metaKeys[i]).append(" = ").append(metaData.getKeyValue(metaKeys[i])).toString());
            for (int j = 0; j < keys.length; ++j){
                if (metaKeys[i].toLowerCase().equals(keys[j].toLowerCase())){
                    if (tags == null){
                        tags = new String[3];
                    }
                    tags[j] = metaData.getKeyValue(metaKeys[i]);
                    if (tags[j] != null){
                        tags[j] = LyricCanvas.decodeFullWidth(tags[j]);
                    }
                }
            }
        }
        for (int k = 0; tags != null && k < tags.length; ++k){
            if (tags[k] == null){
                tags[k] = "";
            }
        }
        return tags;
    }
    // Characters in the 0xFF00 range carry raw bytes; byte pairs are decoded back into characters
    private static String decodeFullWidth(String string) {
        int first;
        char c;
        char[] decoded;
        char[] chars = string.toCharArray();
        int i = 0;
        int out = 0;
        byte[] pair = new byte[2];
        while (i < chars.length) {
            // 65280 is 0xFF00. The low byte of such a character plus 64 gives a raw byte, so
            // 0xFF41 gives 0x81; two such bytes are decoded as one character through the ANSI
            // codec.
            if (((c = chars[i]) & 65280) == 65280) {
                first = (c & 255) + 64;
                if (i + 1 < chars.length) {
                    c = chars[i + 1];
                    int second = (c & 255) + 64;
                    pair[0] = (byte) first;
                    pair[1] = (byte) second;
                    decoded = TextCodec.decodeAnsiChars(pair, 0, pair.length);
                    chars[out++] = decoded[0];
                    ++i;
                } else {
                    // A lone marked character at the end becomes its raw byte value without
                    // decoding.
                    chars[out++] = (char) first;
                }
            } else {
                chars[out++] = c;
            }
            ++i;
        }
        return String.valueOf(chars, 0, out);
    }

    // Splits a file name into up to three parts at the separators enabled in the bit mask
    private static String[] splitArtistTitle(String name, int separatorMask, int swapMode) {
        String[] parts = new String[3];
        char[] separators = new char[]{'-', '\uff0d', '+', '\uff0b', '&', '\uff06', '@', '\uff20', ' ', '\u3000'};
        StringBuffer stringBuffer = new StringBuffer();
        // Bit k enables the k-th pair of ASCII and full-width separators: bit 0 hyphens, bit 1
        // plus signs, bit 2 ampersands, bit 3 at signs, bit 4 spaces. Mask 1 enables only hyphens.
        for (int i = 0; i < separators.length; i += 2) {
            if ((separatorMask & 1 << i / 2) == 0) continue;
            stringBuffer.append(separators[i]).append(separators[i + 1]);
        }
        char[] enabled = stringBuffer.toString().toCharArray();
        int dot = name.lastIndexOf('.');
        if (dot != -1) {
            name = name.substring(0, dot);
        }
        for (int i = 0; i < parts.length; ++i) {
            int done;
            parts[i] = "";
            // Strips any leading separator from the full list of ten, enabled or not.
            for (done = 0; name.length() > 0 && done == 0; ) {
                done = 1;
                int k = 0;
                while (k < separators.length) {
                    if (name.charAt(0) == separators[k]) {
                        name = name.substring(1);
                        done = 0;
                        break;
                    }
                    ++k;
                }
            }
            int cut = -1;
            // Takes the first enabled separator in list order that occurs in the name at all, not
            // the one nearest the start.
            for (done = 0; enabled != null && done < enabled.length && (cut = name.indexOf(enabled[done])) == -1; ++done) {
            }
            String part;
            if (cut != -1) {
                part = name.substring(0, cut);
                name = name.substring(cut + 1);
            } else {
                part = name;
                name = "";
            }
            for (done = 0; part.length() > 0 && done == 0; ) {
                done = 1;
                int k = 0;
                while (k < separators.length) {
                    if (part.charAt(part.length() - 1) == separators[k]) {
                        part = part.substring(0, part.length() - 1);
                        done = 0;
                        break;
                    }
                    ++k;
                }
            }
            parts[i] = part;
        }
        // "Artist - Title.mp3" with mask 1 gives Artist, Title and an empty third part; swap mode
        // 1 exchanges the first two.
        if (swapMode == 1 && parts[0].length() > 0 && parts[1].length() > 0) {
            String swap = parts[1];
            parts[1] = parts[0];
            parts[0] = swap;
        }
        return parts;
    }

    /**
     * Replaces the extension with lrcExt: "song.mp3" gives "song.lrc". Names shorter than 3
     * characters or without a dot give an empty string.
     */
    private String lyricPathFor(String fileName) {
        if (fileName == null || fileName.length() < 3) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        if (dot == -1) {
            return "";
        }
        return new StringBuffer().append(fileName.substring(0, dot + 1)).append(this.lrcExt).toString();
    }

    private void drawTime() {
        long seconds = this.positionMs <= 0 ? 0 : this.positionMs / 1000;
        if (this.timeDigitsImage != null) {
            // Cell 10 of the strip holds the separator between minutes and seconds; the other
            // slots use their digit as the cell index.
            int[] arrn = new int[]{(int) (seconds / 60 / 10), (int) (seconds / 60 % 10), 10, (int) (seconds % 60 / 10), (int) (seconds % 60 % 10)};
            // timeDigitsImage is a strip of 12 equal cells; a glyph is shown by shifting the strip left
            // by its cell index inside a one-cell clip. A width of 96 gives 8-pixel cells, so
            // digit 7 in slot 2 is drawn at timeX + 16 - 56.
            int cellWidth = this.timeDigitsImage.getWidth() / 12;
            int cellHeight = this.timeDigitsImage.getHeight();
            for (int i = 0; i < 5; ++i) {
                this.canvasGraphics.setClip(this.timeX + i * cellWidth, this.timeY, cellWidth, cellHeight);
                this.canvasGraphics.drawImage(this.timeDigitsImage, this.timeX + i * cellWidth - cellWidth * arrn[i], this.timeY, 0);
            }
        } else {
            int[] arrn = new int[]{0, 16777215, 16711680, 16744448, 16776960, 65280, 65535, 255, 16711935, 0};
            // Without a digit image the time is drawn as text at the skin's mediaTime position.
            char[] chars = new char[]{(char) (seconds / 60 / 10 + 48), (char) (seconds / 60 % 10 + 48), ':', (char) (seconds % 60 / 10 + 48), (char) (seconds % 60 % 10 + 48)};
            // mediaTimeColor picks entries 1 to 9; any other value falls back to entry 1.
            this.canvasGraphics.setColor(this.mediaTimeColor < 1 || this.mediaTimeColor >= arrn.length ? arrn[1] : arrn[this.mediaTimeColor]);
            TextRenderer.drawChars(this.canvasGraphics, chars, 0, 5, this.mediaTimeX, this.mediaTimeY, 0);
        }
        this.canvasGraphics.setClip(0, 0, this.canvasSize, this.canvasSize);
    }

    /**
     * Lists tracks from the selected one downward for listNum rows. The selected row is indented
     * by modeWidth + 2 beside the mode strip, and the list wraps to its start when it runs out.
     */
    private void drawInfoPanel() {
        int x = this.lyricBoxX + (this.displayWidth != this.displayHeight ? 0 : this.textOffsetX);
        int y = this.lyricBoxY + (this.displayWidth != this.displayHeight ? 0 : this.textOffsetY);
        int rows = this.listNum;
        int rowHeight = this.listHeight;
        // colorSet picks a row of the 8-row table; other values use listColor.
        this.canvasGraphics.setColor(this.colorSet >= 0 && this.colorSet < 8 ? this.colorTable[this.colorSet][0] : this.listColor);
        this.canvasGraphics.setClip(0, 0, this.canvasSize, this.canvasSize);
        this.canvasGraphics.setFont(this.normalFont);
        if (this.trackCount <= 0) {
            TextRenderer.drawText(this.canvasGraphics, LangLoader.langString14, x + this.modeWidth + 2, y, 0);
            TextRenderer.drawText(this.canvasGraphics, LangLoader.langString15, x, y + rowHeight, 0);
            TextRenderer.drawText(this.canvasGraphics, LangLoader.langString218, x, y + rowHeight * 2, 0);
            TextRenderer.drawText(this.canvasGraphics, LangLoader.langString221, x, y + rowHeight * 3, 0);
        } else {
            // Clamps the selection here, since list edits can leave it past the end.
            if (this.currentTrack >= this.trackCount) {
                this.currentTrack = this.trackCount - 1;
            }
            if (this.currentTrack < 0) {
                this.currentTrack = 0;
            }
            String label = "";
            if (this.showTrackNumbers) {
                label = new StringBuffer().append(label).append(new StringBuffer().append(this.currentTrack + 1).append(":").toString()).toString();
            }
            label = new StringBuffer().append(label).append(this.trackFiles[this.currentTrack]).toString();
            int dot = 0;
            // With showExtensions false the text is cut at its last dot, after the number prefix was
            // added.
            if (!this.showExtensions && (dot = label.lastIndexOf(46)) >= 0) {
                label = label.substring(0, dot);
            }
            this.canvasGraphics.setClip(x - 1, y, this.lyricBoxEndX - this.lyricBoxX, this.lyricBoxEndY - this.lyricBoxY);
            TextRenderer.drawText(this.canvasGraphics, label, x + this.modeWidth + 2, y, 0);
            int track = this.currentTrack + 1;
            while (track < this.trackCount && track < this.currentTrack + rows) {
                label = "";
                if (this.showTrackNumbers) {
                    label = new StringBuffer().append(label).append(new StringBuffer().append(track + 1).append(":").toString()).toString();
                }
                label = new StringBuffer().append(label).append(this.trackFiles[track]).toString();
                dot = 0;
                if (!this.showExtensions && (dot = label.lastIndexOf(46)) >= 0) {
                    label = label.substring(0, dot);
                }
                TextRenderer.drawText(this.canvasGraphics, label, x, y + (track - this.currentTrack) * rowHeight, 0);
                ++track;
            }
            // Wrap around to the start of the list when the remaining tracks don't fill the view
            int wrapCount = 0;
            if (track - this.currentTrack < rows) {
                // With 10 tracks, 4 rows and selection 8, tracks 8 and 9 are drawn, and the wrap
                // then adds 4 - 2 = 2 rows for tracks 0 and 1.
                wrapCount = (this.trackCount < rows ? this.trackCount : rows) - (this.trackCount - this.currentTrack);
            }
            for (int i = 0; i < wrapCount; ++i) {
                label = "";
                if (this.showTrackNumbers) {
                    label = new StringBuffer().append(label).append(new StringBuffer().append(i + 1).append(":").toString()).toString();
                }
                label = new StringBuffer().append(label).append(this.trackFiles[i]).toString();
                dot = 0;
                if (!this.showExtensions && (dot = label.lastIndexOf(46)) >= 0) {
                    label = label.substring(0, dot);
                }
                TextRenderer.drawText(this.canvasGraphics, label, x, y + (track + i - this.currentTrack) * rowHeight, 0);
            }
            this.canvasGraphics.setClip(0, 0, this.canvasSize, this.canvasSize);
        }
    }

    /**
     * Exit timer in seconds; 0 turns it off. run() compares it with countdownTicks / 1000.
     */
    private int                sleepSeconds     = 0;
    private int                titleTextWidth   = 0;
    /**
     * Horizontal offset of the status text, moved by run() each tick according to titleStyle.
     */
    private int                titleScrollX     = 0;
    /**
     * 0 scrolls the status text and 1 to 3 place it left, centred or right; 4 to 6 show the
     * current lyric line aligned; 7 to 9 show it as a karaoke line.
     */
    private int                titleStyle       = 0;
    private boolean            noMedia          = false;
    private boolean            showSpectrum     = true;
    private int                lyricEncoding;
    /**
     * Seconds of idle time before run() calls onTimerExpired; 0 turns it off.
     */
    private int                autoStopSeconds;
    /**
     * In lock mode the key menu also lists number keys without an action.
     */
    private boolean            lockMode         = false;
    private boolean            loadPending      = false;
    private int                selectedLayout;
    private int                startPage;
    private int                headerHeight;
    /**
     * Height step of the spectrum bars in pixels, from the skin key waveRange. run() draws random
     * multiples of it up to the wave image height.
     */
    private int                barStep;
    private int                barX;
    private int                barY;
    private int                barAreaWidth;
    private int                titleX;
    private int                titleY;
    private int                titleWidth;
    private int                titleColor;
    /**
     * One entry per spectrum bar, holding how far down from the image top each bar starts; null
     * when no bar fits.
     */
    private int[]              barHeights       = null;

    /**
     * Paused media shows one text, playing audio with the spectrum on shows bars, video or the
     * spectrum off shows another text, and no media a third. All texts are centred in the bar
     * area.
     */
    private void drawSpectrum() {
        // A colorSet outside 0..7 falls back to the individual colour fields.
        int color = colorSet >= 0 && colorSet < 8 ? colorTable[colorSet][2] : titleColor;
        if (player != null && (mediaPlaying || mediaPaused)) { // MicroEmulator's player always reports CLOSED
            if (mediaPaused) {
                int textWidth = TextMeasure.getStringWidth(normalFont, LangLoader.langString11);
                canvasGraphics.setColor(color);
                int x = barX + (barAreaWidth - textWidth) / 2;
                int y = barY + (waveImage.getHeight() - TextMeasure.getFontHeight(normalFont)) / 2;
                TextRenderer.drawText(canvasGraphics, LangLoader.langString11, x, y, 0);
                return;
            }
            if (!isVideo && showSpectrum) {
                if (mediaPlaying && barHeights != null) {
                    for (int bar = 0; bar < barHeights.length; bar++) {
                        int top = barHeights[bar];
                        // Bars sit waveImage width + 1 pixels apart. Each is clipped from its top
                        // offset down to the bottom of the image.
                        canvasGraphics.setClip(barX + bar * (waveImage.getWidth() + 1), barY + top, waveImage.getWidth(), waveImage.getHeight() - top);
                        canvasGraphics.drawImage(waveImage, barX + bar * (waveImage.getWidth() + 1), barY, 0);
                    }
                    canvasGraphics.setClip(0, 0, canvasSize, canvasSize);
                }
                return;
            }
            int textWidth = TextMeasure.getStringWidth(normalFont, LangLoader.langString10);
            canvasGraphics.setColor(color);
            int x = barX + (barAreaWidth - textWidth) / 2;
            int y = barY + (waveImage.getHeight() - TextMeasure.getFontHeight(normalFont)) / 2;
            TextRenderer.drawText(canvasGraphics, LangLoader.langString10, x, y, 0);
            return;
        }
        int textWidth = TextMeasure.getStringWidth(normalFont, LangLoader.langString12);
        canvasGraphics.setColor(color);
        int x = barX + (barAreaWidth - textWidth) / 2;
        int y = barY + (waveImage.getHeight() - TextMeasure.getFontHeight(normalFont)) / 2;
        TextRenderer.drawText(canvasGraphics, LangLoader.langString12, x, y, 0);
    }

    // "mm:ss/mm:ss(pp%)"
    private static String formatProgress(long position, long duration) {
        char[] chars = new char[16];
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
        // An unknown (0) duration has no share to show.
        if (duration <= 0L) {
            return String.valueOf(chars, 0, 11);
        }
        chars[11] = '(';
        chars[12] = (char) (int) (48L + position * 100L / duration / 10L);
        chars[13] = (char) (int) (48L + position * 100L / duration % 10L);
        chars[14] = '%';
        chars[15] = ')';
        return String.valueOf(chars);
    }

    /**
     * Draws statusText at its scroll offset in the status colour. Nothing is drawn until
     * updateTitle has measured the text.
     */
    private void drawStatusText() {
        if (statusText != null && statusText.length() > 0) {
            if (titleTextWidth > 0) {
                int color = colorSet >= 0 && colorSet < 8 ? colorTable[colorSet][2] : titleColor;
                canvasGraphics.setColor(color);
                TextRenderer.drawText(canvasGraphics, statusText, titleX + titleScrollX, titleY, 0);
            }
        }
    }

    private void drawTitle() {
        canvasGraphics.setClip(titleX, titleY, titleWidth + 1, TextMeasure.getFontHeight(normalFont));
        try {
            // Styles 4 to 6 draw the plain current lyric line in white, left, centred or right
            // aligned in the title area.
            if (titleStyle >= 4 && titleStyle <= 6) {
                String line = lyricSource.getLineText();
                if (titleStyle == 4) {
                    if (line != null) {
                        canvasGraphics.setColor(16777215);
                        TextRenderer.drawText(canvasGraphics, line, titleX, titleY, 20);
                    }
                    return;
                }
                if (titleStyle == 5) {
                    if (line != null) {
                        canvasGraphics.setColor(16777215);
                        TextRenderer.drawText(canvasGraphics, line, titleX + titleWidth / 2, titleY, 17);
                    }
                    return;
                }
                if (titleStyle == 6 && line != null) {
                    canvasGraphics.setColor(16777215);
                    TextRenderer.drawText(canvasGraphics, line, titleX + titleWidth, titleY, 24);
                }
                return;
            }
            if (titleStyle < 7 || titleStyle > 9) {
                return;
            }
            // karaoke style: the sung part is drawn in the scheme colour, the rest in a fixed colour
            int[] sungWidth = new int[1];
            String line = lyricSource.getCurrentLyricRow(normalFont, titleWidth, sungWidth);
            if (line == null) {
                return;
            }
            // The sung width is clamped to the title width, and the rest of the line is drawn in a
            // fixed colour through the complementary clip.
            int split = sungWidth[0];
            if (split > titleWidth) {
                split = titleWidth;
            }
            int lineWidth = TextMeasure.getStringWidth(normalFont, line);
            int x = titleX;
            if (titleStyle == 7) {
                x = titleX;
            } else if (titleStyle == 8) {
                x = titleX + titleWidth / 2 - lineWidth / 2;
            } else if (titleStyle == 9) {
                x = titleX + titleWidth - 2 - lineWidth;
            }
            canvasGraphics.setColor(8433919);
            canvasGraphics.setClip(x + split, titleY, titleWidth - split, TextMeasure.getFontHeight(normalFont));
            TextRenderer.drawText(canvasGraphics, line, x, titleY, 20);
            int color = colorSet >= 0 && colorSet < 8 ? colorTable[colorSet][2] : titleColor;
            canvasGraphics.setColor(color);
            canvasGraphics.setClip(x, titleY, split, TextMeasure.getFontHeight(normalFont));
            TextRenderer.drawText(canvasGraphics, line, x, titleY, 20);
        } catch (RuntimeException e) {
            drawStatusText();
            e.printStackTrace();
        }
    }

    /**
     * getLrcText fills layout with the top offset and the first and end index of the current
     * lyric's lines, which are drawn in the active colour and the rest in the text colour.
     */
    private void drawLyrics() {
        int[] layout = new int[3];
        int x = bgfullX + (displayWidth != displayHeight ? 0 : textOffsetX);
        int y = bgfullY + (displayWidth != displayHeight ? 0 : textOffsetY);
        long position;
        // During a pending seek the lyrics preview the target position.
        if (seekDeltaMicros == 0L) {
            if ((position = positionMs) < 0L) {
                position = 0L;
            }
        } else {
            position = currentPosition();
        }
        String[] lines;
        try {
            lines = lyricSource.getLrcText(position, layout, bgfullEndX - bgfullX, bgfullEndY - bgfullY);
        } catch (RuntimeException e) {
            lines = null;
            e.printStackTrace();
        }
        if (lines == null) {
            drawNoLyricHint();
            return;
        }
        canvasGraphics.setClip(x - 1, y, bgfullEndX - bgfullX + 2, bgfullEndY - bgfullY);
        int textColor = colorSet >= 0 && colorSet < 8 ? colorTable[colorSet][3] : bgfullC1;
        int activeColor = colorSet >= 0 && colorSet < 8 ? colorTable[colorSet][4] : bgfullC2;
        int anchor = 0;
        // lyricStyle 0 to 2 place the lines left, centred or right within the bgfull box.
        if (lyricStyle == 0) {
            anchor = 20;
        } else if (lyricStyle == 1) {
            x += (bgfullEndX - bgfullX) / 2;
            anchor = 17;
        } else if (lyricStyle == 2) {
            x += bgfullEndX - bgfullX;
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
            TextRenderer.drawText(canvasGraphics, lines[line], x, lineY, anchor);
            lineY += TextMeasure.getFontHeight(lyricFont) + 2;
        }
        canvasGraphics.setClip(0, 0, canvasSize, canvasSize);
        canvasGraphics.setFont(normalFont);
    }

    private void drawNoLyricHint() {
        int lineHeight = TextMeasure.getFontHeight(lyricFont);
        int color = colorSet >= 0 && colorSet < 8 ? colorTable[colorSet][4] : bgfullC2;
        canvasGraphics.setColor(color);
        // Centred in the rotated frame when the background does not match the screen orientation.
        int centerX = (nativeOrientation ? displayWidth : displayHeight) / 2;
        int centerY = ((nativeOrientation ? displayHeight : displayWidth) - TextMeasure.getFontHeight(lyricFont)) / 2;
        String message;
        if (!mediaPlaying && !mediaPaused) {
            if (trackCount > 0) {
                message = LangLoader.langString16;
            } else {
                message = LangLoader.langString13;
            }
        } else {
            message = LangLoader.langString17;
        }
        TextRenderer.drawText(canvasGraphics, message, centerX, centerY - lineHeight - 2, 17);
        TextRenderer.drawText(canvasGraphics, LangLoader.langString18, centerX, centerY, 17);
        TextRenderer.drawText(canvasGraphics, LangLoader.langString19, centerX, centerY + lineHeight + 2, 17);
    }

    public final void run() {
        // Each tick runs in order: queued lyric loads, end-of-track handling, lyric guide, bars,
        // title scroll, repaints and timers, then sleep and the clock update.
        while (running) {
            try {
                long tickStart = System.currentTimeMillis();
                // Lyric loads take a whole tick and continue at once without sleeping, so the
                // stored-lyric load runs before the queued database load.
                if (loadingLyrics) {
                    lyricSource.loadFromStore(this);
                    loadingLyrics = false;
                    repaint();
                    continue;
                }
                if (loadPending) {
                    lyricSource.loadLrd(this, loadDir, loadName, lyricEncoding);
                    loadPending = false;
                    repaint();
                    continue;
                }
                // the player falls back to PREFETCHED, or reports END_OF_MEDIA, when a track has ended
                if (playerStarted && !mediaPaused && player != null && (player.getState() == Player.PREFETCHED || mediaEnded)) {
                    stopPlayback();
                    if (playOrder != 0) {
                        // Repeat-one steps back one so playNext lands on the same track again;
                        // order 0 just stops.
                        if (playOrder == ORDER_REPEAT_ONE && trackCount > 0) {
                            currentTrack = (trackCount + currentTrack - 1) % trackCount;
                        }
                        playNext();
                    }
                    repaint();
                }
                // The guide is not moved during a pending seek, so the seek preview keeps control
                // of it.
                if (seekDeltaMicros == 0L) {
                    long position = positionMs > 0L ? positionMs : 0L;
                    long duration = durationMs > 0L ? durationMs : 0L;
                    if (lyricSource != null) {
                        lyricSource.setGuideLine(position, duration);
                    }
                }
                if (barHeights != null && barStep > 0) {
                    // Bar tops are random multiples of barStep below the image height; a 40 px
                    // image with a step of 8 gives 5 steps.
                    int steps = waveImage.getHeight() / barStep;
                    for (int bar = 0; bar < barHeights.length; bar++) {
                        barHeights[bar] = barStep * TextUtil.randomInt(steps);
                    }
                }
                if (mediaPlaying || mediaPaused) {
                    if (titleStyle == 0) {
                        // Style 0 scrolls the text left 2 px per tick and restarts it at the right
                        // edge once it has fully left.
                        titleScrollX -= 2;
                        if (titleScrollX < -titleTextWidth) {
                            titleScrollX = titleWidth;
                        }
                    } else if (titleStyle != 1) {
                        if (titleStyle == 2) {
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
                if (isShown() && (mediaPlaying || mediaPaused)) {
                    repaint();
                }
                if (isShown() && (lockMessageTicks != 0 || shiftMessageTicks != 0 || seekDeltaMicros != 0L || errorCode != 0)) {
                    repaint();
                }
                // Timers count only while this screen is shown; tickMs is added per tick, and key
                // presses reset the count.
                if (isShown() && (sleepSeconds != 0 || autoStopSeconds != 0)) {
                    countdownTicks = (int) (countdownTicks + tickMs);
                    if (sleepSeconds != 0 && countdownTicks / 1000 > sleepSeconds) {
                        elsaRex.exitApp();
                    }
                    if (autoStopSeconds != 0 && countdownTicks / 1000 > autoStopSeconds) {
                        elsaRex.onTimerExpired();
                    }
                }
                long delay;
                // Subtracting the time this tick took keeps the period near tickMs. The 1 ms
                // floor keeps Thread.sleep from getting zero or a negative value, which it rejects
                // with IllegalArgumentException.
                if ((delay = tickMs - (System.currentTimeMillis() - tickStart)) < 1L) {
                    delay = 1L;
                }
                Thread.sleep(delay);
                // A position of -1 (stopped) is not advanced. While playing, the position is now
                // minus startTime; while paused, startTime moves forward instead, so the position
                // holds still.
                if (positionMs != -1L) {
                    if (mediaPlaying) {
                        positionMs = System.currentTimeMillis() - startTime;
                        continue;
                    }
                    if (mediaPaused) {
                        // keep the start time moving so the position stays frozen while paused
                        long now = System.currentTimeMillis();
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

    /**
     * A new skin can change the lyric box width, so a loaded lyric is laid out again.
     */
    public final void selectSkin(int skin, String name) {
        loadSkin(skin, name);
        if (lyricSource != null && lyricSource.hasLyric()) {
            lyricSource.resetGuide();
            lyricSource.resetGuide(bgfullEndX - bgfullX);
        }
        this.skinIndex = skin;
    }

    public final int getSkinIndex() {
        return skinIndex;
    }

    public final String getSkinDir() {
        return skinDir;
    }

    /**
     * Sets whether drawSpectrum draws bars for playing audio.
     */
    public final void setShowLyrics(boolean showSpectrum) {
        this.showSpectrum = showSpectrum;
    }

    public final boolean isShowLyrics() {
        return showSpectrum;
    }

    public final void toggleBacklight() {
        setBacklight(!backlightOn);
    }

    /**
     * Keeps the light setting in PlayerScreen too, and switches the light on or off right away.
     */
    public final void setBacklight(boolean backlightOn) {
        this.backlightOn = backlightOn;
        PlayerScreen.setKeepLightOn(backlightOn);
        if (this.backlightOn) {
            DeviceLight.lightOn();
            return;
        }
        DeviceLight.lightOff();
    }

    public final boolean isBacklightOn() {
        return backlightOn;
    }

    /**
     * Values outside 0..100 are ignored.
     */
    public final void setBrightness(int brightness) {
        if (brightness >= 0 && brightness <= 100) {
            DeviceLight.setBrightness(brightness);
            this.backlightLevel = brightness;
        }
    }

    public final int getBrightness() {
        return backlightLevel;
    }

    public final String[] getTrackFolders() {
        // Returns the live array, so callers see later edits; only the first getTrackCount entries
        // are valid.
        return trackFolders;
    }

    public final String[] getTrackFiles() {
        return trackFiles;
    }

    public final int getTrackCount() {
        return trackCount;
    }

    public final int getPlayIndex() {
        return lastTrack;
    }

    public final String getSelectedFile() {
        if (trackCount > 0) {
            return trackFiles[currentTrack];
        }
        return "";
    }

    public final String getSelectedFolder() {
        if (trackCount > 0) {
            return trackFolders[currentTrack];
        }
        return "";
    }

    /**
     * Empty while no player exists, which makes the lyric search fall back to the selected track.
     */
    public final String getPlayingFile() {
        if (trackCount > 0 && player != null) {
            return trackFiles[lastTrack];
        }
        return "";
    }

    public final String getPlayingFolder() {
        if (trackCount > 0 && player != null) {
            return trackFolders[lastTrack];
        }
        return "";
    }

    public final int getMediaKind() {
        // 0 for no media, 2 for video and 1 for audio.
        if (noMedia) {
            return 0;
        }
        if (isVideo) {
            return 2;
        }
        return 1;
    }

    /**
     * 1 playing, 2 paused, 0 stopped.
     */
    public final int getPlayState() {
        if (mediaPlaying) {
            return 1;
        }
        if (mediaPaused) {
            return 2;
        }
        return 0;
    }

    public final int getVolume() {
        if (muted) {
            return 0;
        }
        return volume;
    }

    public final int getPlayMode() {
        return playOrder;
    }

    public final void setPlayMode(int playMode) {
        this.playOrder = playMode;
    }

    public final int getLyricEffect() {
        return titleStyle;
    }

    public final void setLyricEffect(int titleStyle) {
        this.titleStyle = titleStyle;
    }

    public final int getVolumeStepIndex() {
        return volumeStepIndex;
    }

    public final void setVolumeStepIndex(int i) {
        volumeStepIndex = i;
    }

    public final void setFrameSeekSeconds(int frameSeekSeconds) {
        this.frameSeekSeconds = frameSeekSeconds;
    }

    public final int getFrameSeekSeconds() {
        return frameSeekSeconds;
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

    public final void setLyricSearchPlaces(int places) {
        this.lyricSearchPlaces = places;
    }

    public final int getLyricSearchPlaces() {
        return lyricSearchPlaces;
    }

    public final void setLyricEncoding(int lyricEncoding) {
        this.lyricEncoding = lyricEncoding;
    }

    public final int getLyricEncoding() {
        return lyricEncoding;
    }

    // 0-'.lrc' 1-'.LRC'
    public final void setLrcExtension(int i) {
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

    public final int getSeekStepSeconds() {
        return seekStepSeconds;
    }

    public final void setSeekStepSeconds(int seekStepSeconds) {
        this.seekStepSeconds = seekStepSeconds;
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

    public final int getLyricCharset() {
        return lyricSource.getForcedEncoding();
    }

    /**
     * A new forced encoding clears the cached lyric of the track last played and selects it again,
     * so it is read with the new encoding.
     */
    public final void setLyricCharset(int i) {
        if (i != lyricSource.getForcedEncoding()) {
            lyricSource.setForcedEncoding(i);
            String folder = trackFolders[lastTrack];
            String fileName = trackFiles[lastTrack];
            lyricSource.clear(folder, lyricPathFor(fileName));
            updateTitle(folder, fileName);
        }
    }

    public final boolean isLyricVisible() {
        return lyricVisible;
    }

    public final void setLyricVisible(boolean lyricVisible) {
        this.lyricVisible = lyricVisible;
        refreshBackground();
    }

    public final void toggleLyricVisible() {
        setLyricVisible(!lyricVisible);
    }

    public final int getFontSizeIndex() {
        return fontSizeIndex;
    }

    /**
     * Index 0 to 5 maps to small, medium or large system fonts, plain for even indexes and bold
     * for odd ones.
     */
    public final void setFontSize(int i) {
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
        lyricSource.setFont(lyricFont);
        // A size change during playback lays the lyric out again at the new line height.
        if (fontSizeIndex != i && (mediaPlaying || mediaPaused)) {
            lyricSource.resetGuide();
            lyricSource.resetGuide(bgfullEndX - bgfullX);
        }
        fontSizeIndex = i;
    }

    /**
     * The same path is ignored. Otherwise the new list is parsed into temporary arrays (not the
     * current path yet, so addTrack is not called), the old list is saved if changed, then the new
     * one is copied in and its lyric database queued.
     */
    public final void openPlaylist(String path) {
        if (path.equals(currentPath)) {
            return;
        }
        String[] folders = new String[maxTracks];
        String[] files = new String[maxTracks];
        int count = loadPlaylist(folders, files, path);
        if (listDirty) {
            savePlaylist(trackFolders, trackFiles, trackCount, currentPath);
        }
        listDirty = false;
        currentPath = path;
        trackCount = count;
        currentTrack = 0;
        stopPlayback();
        for (int i = 0; i < count; i++) {
            trackFolders[i] = folders[i];
            trackFiles[i] = files[i];
        }
        queueLrdLoad(path);
    }

    public final void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    private void queueLrdLoad(String path) {
        if (path != null) {
            loadPending = true;
            loadDir = elsaRex.getLyricDir();
            // The name is the part of the path after its last '/', up to and including its last
            // '.', plus lrdExt. "/m/song.mp3" gives "song.lrd". currentPath is the same as path
            // here because openPlaylist sets it first. The file itself is loaded later on the
            // worker thread in run().
            loadName = currentPath.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.') + 1) + lrdExt;
        }
    }

    public final LyricTrack getLyricTrack() {
        return lyricSource;
    }

    public final boolean isLyricMissing() {
        // A null lyricSource counts as not missing.
        if (lyricSource != null && !lyricSource.hasLyric()) {
            return true;
        }
        return false;
    }

    protected final void onSelect(MenuModel menu, int index) {
        menuController.onMenuItemSelected(menu, index);
        repaint();
    }

    /**
     * Without a menu the index picks one of eight top-level commands. Inside a menu the last item
     * shows the exit prompt, and the first rows map back to key slots counted in the order
     * buildMenuItems listed them.
     */
    protected final void onMenuAction(MenuModel menu, int index) {
        if (menu == null) {
            if (index == 0) {
                elsaRex.exitApp();
                return;
            }
            if (index == 1) {
                elsaRex.saveSettings();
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
            if (index == menu.getCount() - 1) {
                super.showExitPrompt();
                return;
            }
            if (index >= 0 && index < count) {
                // the menu only lists bound keys (or all of them in lock mode)
                int action = -1;
                int listed = 0;
                for (int i = 0; i < count; i++) {
                    int key = mapKeyToIndex(keyCodes[(count << 1) + i]);
                    if (lockMode || key >= 0 && key < keyActions.length && keyActions[key] != -1) {
                        if (listed == index) {
                            // The key slot, not an action number, is passed on; performAction
                            // looks up its action.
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
        return keyActions;
    }

    /**
     * Copies element by element into the existing array, so bindings must not be longer than
     * keyCount, and then rebuilds the key lists and menu text.
     */
    public final void setKeyBindings(int[] bindings) {
        for (int i = 0; bindings != null && i < bindings.length; i++) {
            keyActions[i] = bindings[i];
        }
        buildMenuItems();
    }

    /**
     * Restores the default bindings, rebuilds the menu text and shows this canvas again.
     */
    public final void resetKeyMap() {
        buildKeyMapping();
        buildMenuItems();
        elsaRex.showCanvas(this, 0);
    }

    public final boolean isLockMode() {
        return lockMode;
    }

    public final void setLockMode(boolean lockMode) {
        // Lock mode changes which keys the menu lists, so the menu text is rebuilt.
        this.lockMode = lockMode;
        buildMenuItems();
    }

    public final boolean isShowTitle() {
        return showTrackNumbers;
    }

    public final void setShowTitle(boolean showTitle) {
        this.showTrackNumbers = showTitle;
    }

    public final boolean isShowArtist() {
        return showExtensions;
    }

    public final void setShowArtist(boolean showArtist) {
        this.showExtensions = showArtist;
    }

    public final boolean isShowTime() {
        return storeLyrics;
    }

    public final void setShowTime(boolean showTime) {
        this.storeLyrics = showTime;
    }

    public final boolean isShowProgress() {
        return lyricSource.isEnableTempLyric();
    }

    public final void setShowProgress(boolean flag) {
        lyricSource.setEnableTempLyric(flag);
    }

    public final boolean isWrapLines() {
        return dropEmptyLyrics;
    }

    public final void setWrapLines(boolean wrapLines) {
        this.dropEmptyLyrics = wrapLines;
    }

    public final boolean isRenameToTemp() {
        return renameToTemp;
    }

    /**
     * Releases the player before switching, so a pending rename is undone under the old setting.
     */
    public final void setRenameToTemp(boolean enabled) {
        if (this.renameToTemp != enabled) {
            releasePlayer();
            this.renameToTemp = enabled;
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

    /**
     * layoutWidth and layoutHeight must hold the screen size before applySkinSettings runs, because every
     * '-' value is subtracted from them. Otherwise those offsets are taken from 0.
     */
    private int layoutWidth;
    private int layoutHeight;

    public final void setSearchReadsTags(int value) {
        this.searchReadsTags = value;
    }

    public final int getSearchSwapsParts() {
        return this.searchSwapsParts;
    }

    public final void setSearchSwapsParts(int value) {
        this.searchSwapsParts = value;
    }

    public final int getSearchSeparators() {
        return this.searchSeparators;
    }

    public final void setSearchSeparators(int value) {
        this.searchSeparators = value;
    }

    public final int getDefaultSearchMode() {
        return this.defaultSearchMode;
    }

    public final void setDefaultSearchMode(int value) {
        this.defaultSearchMode = value;
    }

    public final int getSearchKeepsExtension() {
        return this.searchKeepsExtension;
    }

    public final void setSearchKeepsExtension(int value) {
        this.searchKeepsExtension = value;
    }

    public final int[] getSearchTypeOptions() {
        return this.searchTypeOptions;
    }

    public final void setSearchTypeOptions(int[] value) {
        // Keeps the given array itself rather than a copy; it must have six entries.
        this.searchTypeOptions = value;
    }

    public final int getAutoSearchSource() {
        return this.autoSearchSource;
    }

    public final void setAutoSearchSource(int value) {
        this.autoSearchSource = value;
    }

    public final boolean isAutoSearchMissing() {
        return this.autoSearchMissing;
    }

    public final void setAutoSearchMissing(boolean value) {
        this.autoSearchMissing = value;
    }

    public final boolean isSkipAdLyric() {
        return this.lyricSource.isSkipAdLyric();
    }

    public final void setSkipAdLyric(boolean value) {
        this.lyricSource.setSkipAdLyric(value);
    }

    public final boolean isSkipBlankLyric() {
        return this.lyricSource.isSkipBlankLyric();
    }

    public final void setSkipBlankLyric(boolean value) {
        this.lyricSource.setSkipBlankLyric(value);
    }

    public final boolean isRotateKeys() {
        return this.rotateKeys;
    }

    public final void setRotateKeys(boolean value) {
        this.rotateKeys = value;
    }

    public final int[][] getColorTable() {
        return this.colorTable;
    }

    public final void setColorSet(int value) {
        this.colorSet = value;
    }

    public final int getColorSet() {
        return this.colorSet;
    }

    public final void setColorRow(int row, int[] colors) {
        // Copies as many entries as the array holds into that row. Rows have 5 columns, so a
        // longer array throws. A null array copies nothing.
        for (int i = 0; colors != null && i < colors.length; i++) {
            this.colorTable[row][i] = colors[i];
        }
    }

    public final int getBoxAlign() {
        return this.boxAlign;
    }

    public final void setBoxAlign(int value) {
        this.boxAlign = value;
    }

    public final int getLyricStyle() {
        return this.lyricStyle;
    }

    public final void setLyricStyle(int value) {
        this.lyricStyle = value;
    }

    /**
     * An empty path clears the picture. A new path, or missing data for the same path, reads the
     * file; empty content clears the path, so refreshBackground uses the skin. A failure while
     * decoding shows one of two alerts, one for exceptions and one for errors such as running out
     * of memory.
     */
    public final void loadBackground(String path) {
        if (path == null || path.equals("")) {
            this.backgroundPath = path;
            backgroundData = null;
            refreshBackground();
            return;
        }
        if (!path.equals(this.backgroundPath) || backgroundData == null) {
            backgroundData = null;
            byte[] readBytes = fileStore.readBytes(path);
            try {
                if (readBytes != null && readBytes.length > 0) {
                    backgroundData = readBytes;
                    this.backgroundPath = path;
                } else {
                    this.backgroundPath = null;
                    backgroundData = null;
                }
                refreshBackground();
            } catch (Exception e) {
                this.backgroundPath = null;
                backgroundData = null;
                elsaRex.showAlert(LangLoader.langString219, this, 3000);
                e.printStackTrace();
            } catch (Error e) {
                this.backgroundPath = null;
                backgroundData = null;
                elsaRex.showAlert(LangLoader.langString220, this, 3000);
                e.printStackTrace();
            }
        }
    }

    public final void showBackgroundPicker() {
        // The picker is made once and reused on later calls.
        if (backgroundPicker == null) {
            backgroundPicker = new PlayerBackgroundBrowser(this, this);
        }
        Display.getDisplay(elsaRex).setCurrent(backgroundPicker);
    }

    /**
     * Loads a skin package.
     *
     * The package starts with the skin settings text, followed by the PNG images one after another.
     *
     * @param canvasWidth	canvas width
     * @param canvasHeight	canvas height
     * @param path			path of the skin package
     */
    private boolean loadPngPackage(int canvasWidth, int canvasHeight, String path) {
        byte[] tmp = null;
        int allLen = 0;
        char[] strPngChar = null;
        try {
            allLen = (int) fileStore.open(path, FileSystem.MODE_READ, true);
            if (allLen > 0) {
                // Reads in chunks of at most 10240 bytes: 25000 bytes arrive as 10240, 10240 and
                // 4520.
                int perLen = 10240;
                tmp = new byte[allLen];
                for (int i = 0, needLen = 0; i < allLen; ) {
                    needLen = (i + perLen < allLen ? perLen : allLen - i);
                    i += fileStore.read(path, tmp, i, needLen);
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            try {
                fileStore.close();
            } catch (Exception e) {
                return false;
            }
        }

        if (tmp == null || allLen <= 3) {
            return false;
        }

        int str = 0, i = 0;
        // first find where the PNG data starts
        for (i = 0; i + 3 < tmp.length; ++i) {
            if (((tmp[i] & 0xFF) == 137) && ((tmp[i + 1] & 0xFF) == 80)
                    && ((tmp[i + 2] & 0xFF) == 78)
                    && ((tmp[i + 3] & 0xFF) == 71)) {
                break;
            }
        }
        if (i > 0) {
            try {
                // The settings text is decoded as UTF-8, Unicode or ANSI depending on the detected
                // encoding; any other result fails the load.
                switch (TextCodec.detectEncoding(tmp)) {
                    case 3:
                        strPngChar = TextCodec.decodeUtf8Chars(tmp, 0, i);
                        break;
                    case 2:
                        strPngChar = TextCodec.decodeUnicodeChars(tmp, 0, i);
                        break;
                    case 1:
                        strPngChar = TextCodec.decodeAnsiChars(tmp, 0, i);
                        break;
                    default:
                        return false;
                }
                if (strPngChar == null || strPngChar.length <= 0) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }

        // then cut out the PNG files
        str = i;
        int finChunkMarkerIndex = 0;
        // Each PNG signature records where an image starts, and each IEND marker closes it at i +
        // 8 (marker and CRC). The count of closed images picks the target field by position in the
        // package: the first is bg, the 16th the time digits.
        while (i + 3 < tmp.length) {

            if (((tmp[i] & 0xFF) == 137) && ((tmp[i + 1] & 0xFF) == 80)
                    && ((tmp[i + 2] & 0xFF) == 78)
                    && ((tmp[i + 3] & 0xFF) == 71)) {
                str = i;
            }
            // an IEND chunk ends the current PNG; its 4-byte CRC follows
            if (!(i + 7 < tmp.length && ((tmp[i] & 0xFF) == 73) && ((tmp[i + 1] & 0xFF) == 69)
                    && ((tmp[i + 2] & 0xFF) == 78) && ((tmp[i + 3] & 0xFF) == 68))) {
                i++;
                continue;
            }
            switch (finChunkMarkerIndex++) {
                default:
                    break;
                case 0:
                    // Both backgrounds are kept as bytes for refreshBackground; the other images
                    // are decoded now.
                    bgData = new byte[i + 8 - str];
                    System.arraycopy(tmp, str, bgData, 0, i + 8 - str);
                    break;
                case 1:
                    bottomImage = decodeImage(tmp, str, i + 8 - str);
                    break;
                case 2:
                    forwardImage = decodeImage(tmp, str, i + 8 - str);
                    break;
                case 3:
                    gaugeImage = decodeImage(tmp, str, i + 8 - str);
                    break;
                case 4:
                    lockImage = decodeImage(tmp, str, i + 8 - str);
                    break;
                case 5:
                    lrcImage = decodeImage(tmp, str, i + 8 - str);
                    break;
                case 6:
                    modeImage = decodeImage(tmp, str, i + 8 - str);
                    break;
                case 7:
                    pauseImage = decodeImage(tmp, str, i + 8 - str);
                    break;
                case 8:
                    previousImage = decodeImage(tmp, str, i + 8 - str);
                    break;
                case 9:
                    stopImage = decodeImage(tmp, str, i + 8 - str);
                    break;
                case 10:
                    topImage = decodeImage(tmp, str, i + 8 - str);
                    break;
                case 11:
                    volumeBarImage = decodeImage(tmp, str, i + 8 - str);
                    break;
                case 12:
                    waveImage = decodeImage(tmp, str, i + 8 - str);
                    break;
                case 13:
                    bgFullData = new byte[i + 8 - str];
                    System.arraycopy(tmp, str, bgFullData, 0, i + 8 - str);
                    break;
                case 14:
                    muteImage = decodeImage(tmp, str, i + 8 - str);
                    break;
                case 15:
                    timeDigitsImage = decodeImage(tmp, str, i + 8 - str);
                    break;
            }
            // Moves past the IEND marker and its CRC, so the scan goes on with the next image.
            i += 8;
        }

        refreshBackground();
        if (bgImage == null) {
            return false;
        }
        // set the layout width and height
        if (bgImage.getHeight() > bgImage.getWidth()) {
            layoutWidth = canvasWidth;
            layoutHeight = canvasHeight;
        } else {
            layoutWidth = canvasHeight;
            layoutHeight = canvasWidth;
        }
        // apply the skin settings
        applySkinSettings(strPngChar);

        int temp = 0;
        // The +1 keeps the divisor above zero for a zero-width cell. With barAreaWidth 176 and a
        // 10-pixel cell this gives 16 bands. A result of 0 leaves barHeights null.
        temp = (barAreaWidth / (waveImage.getWidth() + 1));
        if (temp <= 0) {
            barHeights = null;
        } else {
            barHeights = new int[temp];
        }
        System.out.println("Skin PKG, pngs = " + finChunkMarkerIndex);
        return true;
    }

    /**
     * Null on any decoding failure; callers check for it where a missing image matters.
     */
    private static Image decodeImage(final byte[] buf, final int off, final int len) {
        Image image = null;
        try {
            image = Image.createImage(buf, off, len);
        } catch (Exception e) {
        }
        return image;
    }

    /**
     * Loads a skin folder.
     *
     * It must hold skin.dat; "/pic0/" and "/pic1/" are read from the application resources.
     *
     * @param canvasWidth  canvas width
     * @param canvasHeight canvas height
     * @param path         The path of skin folder.
     */
    private boolean loadSkinFolder(final int canvasWidth, final int canvasHeight, final String path) {
        int allLen = 0;
        byte[] tmp = null;
        layoutWidth = canvasWidth;
        layoutHeight = canvasHeight;
        // skin.dat
        String abPath = null;
        // The built-in skins read skin.dat from the application resources, with available() taken
        // as its length.
        if (path.equals("/pic0/") || path.equals("/pic1/")) {
            try {
                final InputStream inputStream = "AAA".getClass()
                        .getResourceAsStream(path + "skin.dat");
                allLen = inputStream.available();
                if (allLen > 0) {
                    tmp = new byte[allLen];
                    allLen = inputStream.read(tmp);
                }
                if (inputStream != null) {
                    inputStream.close();
                }

            } catch (Exception e) {
                return false;
            }
        } else {
            // File-system skins read skin.dat from the folder, adding a '/' when the path lacks
            // one.
            if (path.charAt(path.length() - 1) == '/') {
                abPath = new StringBuffer().append(path).append("skin.dat").toString();
            } else {
                abPath = new StringBuffer().append(path).append("/").append("skin.dat").toString();
            }

            try {
                allLen = (int) fileStore.open(abPath, FileSystem.MODE_READ, true);
                if (allLen > 0) {
                    tmp = new byte[allLen];
                    allLen = fileStore.read(abPath, tmp, 0, allLen);
                }
            } catch (Exception e) {
                return false;
            } finally {
                try {
                    fileStore.close();
                } catch (Exception e) {
                    return false;
                }
            }
        }
        if (tmp == null || allLen <= 3) {
            return false;
        }

        // skin settings text
        char[] strSkin = null;
        try {
            // Encoding codes as in loadPngPackage: 3 UTF-8, 2 Unicode, 1 ANSI.
            final int encType = TextCodec.detectEncoding(tmp);
            if (encType == 3) {
                strSkin = TextCodec.decodeUtf8Chars(tmp, 0, allLen);
            } else if (encType == 2) {
                strSkin = TextCodec.decodeUnicodeChars(tmp, 0, allLen);
            } else if (encType == 1) {
                strSkin = TextCodec.decodeAnsiChars(tmp, 0, allLen);
            } else {
                return false;
            }
            if (strSkin == null || strSkin.length <= 0) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        // apply the skin settings
        applySkinSettings(strSkin);

        // A folder without a usable wave.png has no cell image and is not used.
        if (waveImage == null) {
            return false;
        }
        int temp = 0;
        // Same band count rule as for packages: zero bands leave barHeights null.
        temp = (barAreaWidth / (waveImage.getWidth() + 1));
        if (temp <= 0) {
            barHeights = null;
        } else {
            barHeights = new int[temp];
        }

        System.gc();
        return true;
    }

    private boolean active;
    /**
     * Image positions set by applySkinSettings; paint draws each image at its pair.
     */
    private int topX;
    private int topY;
    private int preX;
    private int preY;
    private int stopX;
    private int stopY;
    private int pauseX;
    private int pauseY;
    private int lockX;
    private int lockY;

    /*
     * Reads skin entries of the form [key:value]. A value starting with '-'
     * is measured from the right or bottom edge of the screen; colour keys
     * carry a '#' followed by a hex value.
     */
    private void applySkinSettings(char[] data)
    {
        int itemCount = 0;
        int pos = 0;
        while (pos < data.length) {
            if (data[pos] == '[') {
                int scan = pos;
                // Scans to the closing ']'; scan ends one past it, where the next search resumes.
                while (data[scan++] != ']') {}
                int end = scan - 1;
                int start = pos + 1;
                // end - start is the entry length. Each test needs at least one character after
                // the key before comparing the prefix, so "[topX:12]" with length 7 passes.
                if (end - start >= 6 && data[start] == 't' && String.valueOf(data, start, 5).equals("topX:")) {
                    if (data[start + 5] == '-') {
                        // A leading '-' measures the value from the right edge. If the digits
                        // after '-' parse to 30 and layoutWidth is 240, topX becomes 210. Y keys
                        // use layoutHeight in the same way.
                        this.topX = this.layoutWidth - parseInt(data, start + 6, end);
                    } else {
                        this.topX = parseInt(data, start + 5, end);
                    }
                } else if (end - start >= 6 && data[start] == 't' && String.valueOf(data, start, 5).equals("topY:")) {
                    if (data[start + 5] == '-') {
                        this.topY = this.layoutHeight - parseInt(data, start + 6, end);
                    } else {
                        this.topY = parseInt(data, start + 5, end);
                    }
                } else if (end - start >= 9 && data[start] == 'b' && String.valueOf(data, start, 8).equals("bottomX:")) {
                    if (data[start + 8] == '-') {
                        this.bottomX = this.layoutWidth - parseInt(data, start + 9, end);
                    } else {
                        this.bottomX = parseInt(data, start + 8, end);
                    }
                } else if (end - start >= 9 && data[start] == 'b' && String.valueOf(data, start, 8).equals("bottomY:")) {
                    if (data[start + 8] == '-') {
                        this.bottomY = this.layoutHeight - parseInt(data, start + 9, end);
                    } else {
                        this.bottomY = parseInt(data, start + 8, end);
                    }
                } else if (end - start >= 14 && data[start] == 'l' && String.valueOf(data, start, 13).equals("litleScreenX:")) {
                    if (data[start + 13] == '-') {
                        this.textOffsetX = this.layoutWidth - parseInt(data, start + 14, end);
                    } else {
                        this.textOffsetX = parseInt(data, start + 13, end);
                    }
                } else if (end - start >= 14 && data[start] == 'l' && String.valueOf(data, start, 13).equals("litleScreenY:")) {
                    if (data[start + 13] == '-') {
                        this.textOffsetY = this.layoutHeight - parseInt(data, start + 14, end);
                    } else {
                        this.textOffsetY = parseInt(data, start + 13, end);
                    }
                } else if (end - start >= 6 && data[start] == 'f' && String.valueOf(data, start, 5).equals("forX:")) {
                    if (data[start + 5] == '-') {
                        this.forX = this.layoutWidth - parseInt(data, start + 6, end);
                    } else {
                        this.forX = parseInt(data, start + 5, end);
                    }
                } else if (end - start >= 6 && data[start] == 'f' && String.valueOf(data, start, 5).equals("forY:")) {
                    if (data[start + 5] == '-') {
                        this.forY = this.layoutHeight - parseInt(data, start + 6, end);
                    } else {
                        this.forY = parseInt(data, start + 5, end);
                    }
                } else if (end - start >= 6 && data[start] == 'p' && String.valueOf(data, start, 5).equals("preX:")) {
                    if (data[start + 5] == '-') {
                        this.preX = this.layoutWidth - parseInt(data, start + 6, end);
                    } else {
                        this.preX = parseInt(data, start + 5, end);
                    }
                } else if (end - start >= 6 && data[start] == 'p' && String.valueOf(data, start, 5).equals("preY:")) {
                    if (data[start + 5] == '-') {
                        this.preY = this.layoutHeight - parseInt(data, start + 6, end);
                    } else {
                        this.preY = parseInt(data, start + 5, end);
                    }
                } else if (end - start >= 7 && data[start] == 's' && String.valueOf(data, start, 6).equals("stopX:")) {
                    if (data[start + 6] == '-') {
                        this.stopX = this.layoutWidth - parseInt(data, start + 7, end);
                    } else {
                        this.stopX = parseInt(data, start + 6, end);
                    }
                } else if (end - start >= 7 && data[start] == 's' && String.valueOf(data, start, 6).equals("stopY:")) {
                    if (data[start + 6] == '-') {
                        this.stopY = this.layoutHeight - parseInt(data, start + 7, end);
                    } else {
                        this.stopY = parseInt(data, start + 6, end);
                    }
                } else if (end - start >= 8 && data[start] == 'p' && String.valueOf(data, start, 7).equals("pauseX:")) {
                    if (data[start + 7] == '-') {
                        this.pauseX = this.layoutWidth - parseInt(data, start + 8, end);
                    } else {
                        this.pauseX = parseInt(data, start + 7, end);
                    }
                } else if (end - start >= 8 && data[start] == 'p' && String.valueOf(data, start, 7).equals("pauseY:")) {
                    if (data[start + 7] == '-') {
                        this.pauseY = this.layoutHeight - parseInt(data, start + 8, end);
                    } else {
                        this.pauseY = parseInt(data, start + 7, end);
                    }
                } else if (end - start >= 6 && data[start] == 'l' && String.valueOf(data, start, 5).equals("lrcX:")) {
                    if (data[start + 5] == '-') {
                        this.lrcX = this.layoutWidth - parseInt(data, start + 6, end);
                    } else {
                        this.lrcX = parseInt(data, start + 5, end);
                    }
                } else if (end - start >= 6 && data[start] == 'l' && String.valueOf(data, start, 5).equals("lrcY:")) {
                    if (data[start + 5] == '-') {
                        this.lrcY = this.layoutHeight - parseInt(data, start + 6, end);
                    } else {
                        this.lrcY = parseInt(data, start + 5, end);
                    }
                } else if (end - start >= 7 && data[start] == 'l' && String.valueOf(data, start, 6).equals("lockX:")) {
                    if (data[start + 6] == '-') {
                        this.lockX = this.layoutWidth - parseInt(data, start + 7, end);
                    } else {
                        this.lockX = parseInt(data, start + 6, end);
                    }
                } else if (end - start >= 7 && data[start] == 'l' && String.valueOf(data, start, 6).equals("lockY:")) {
                    if (data[start + 6] == '-') {
                        this.lockY = this.layoutHeight - parseInt(data, start + 7, end);
                    } else {
                        this.lockY = parseInt(data, start + 6, end);
                    }
                } else if (end - start >= 10 && data[start] == 't' && String.valueOf(data, start, 9).equals("timenumX:")) {
                    if (data[start + 9] == '-') {
                        this.timeX = this.layoutWidth - parseInt(data, start + 10, end);
                    } else {
                        this.timeX = parseInt(data, start + 9, end);
                    }
                } else if (end - start >= 10 && data[start] == 't' && String.valueOf(data, start, 9).equals("timenumY:")) {
                    if (data[start + 9] == '-') {
                        this.timeY = this.layoutHeight - parseInt(data, start + 10, end);
                    } else {
                        this.timeY = parseInt(data, start + 9, end);
                    }
                } else if (end - start >= 12 && data[start] == 'w' && String.valueOf(data, start, 11).equals("worldTimeX:")) {
                    if (data[start + 11] == '-') {
                        this.clockX = this.layoutWidth - parseInt(data, start + 12, end);
                    } else {
                        this.clockX = parseInt(data, start + 11, end);
                    }
                } else if (end - start >= 12 && data[start] == 'w' && String.valueOf(data, start, 11).equals("worldTimeY:")) {
                    if (data[start + 11] == '-') {
                        this.clockY = this.layoutHeight - parseInt(data, start + 12, end);
                    } else {
                        this.clockY = parseInt(data, start + 11, end);
                    }
                } else if (end - start >= 11 && data[start] == 'g' && String.valueOf(data, start, 10).equals("guageType:")) {
                    this.guageType = parseInt(data, start + 10, end);
                } else if (end - start >= 8 && data[start] == 'g' && String.valueOf(data, start, 7).equals("guageX:")) {
                    if (data[start + 7] == '-') {
                        this.guageX = this.layoutWidth - parseInt(data, start + 8, end);
                    } else {
                        this.guageX = parseInt(data, start + 7, end);
                    }
                } else if (end - start >= 8 && data[start] == 'g' && String.valueOf(data, start, 7).equals("guageY:")) {
                    if (data[start + 7] == '-') {
                        this.guageY = this.layoutHeight - parseInt(data, start + 8, end);
                    } else {
                        this.guageY = parseInt(data, start + 7, end);
                    }
                } else if (end - start >= 10 && data[start] == 'g' && String.valueOf(data, start, 9).equals("guageLen:")) {
                    this.guageLen = parseInt(data, start + 9, end);
                } else if (end - start >= 12 && data[start] == 'v' && String.valueOf(data, start, 11).equals("volumeType:")) {
                    this.volumeType = parseInt(data, start + 11, end);
                } else if (end - start >= 9 && data[start] == 'v' && String.valueOf(data, start, 8).equals("volumeX:")) {
                    if (data[start + 8] == '-') {
                        this.volumeX = this.layoutWidth - parseInt(data, start + 9, end);
                    } else {
                        this.volumeX = parseInt(data, start + 8, end);
                    }
                } else if (end - start >= 9 && data[start] == 'v' && String.valueOf(data, start, 8).equals("volumeY:")) {
                    if (data[start + 8] == '-') {
                        this.volumeY = this.layoutHeight - parseInt(data, start + 9, end);
                    } else {
                        this.volumeY = parseInt(data, start + 8, end);
                    }
                } else if (end - start >= 11 && data[start] == 'v' && String.valueOf(data, start, 10).equals("volumeLen:")) {
                    this.volumeLen = parseInt(data, start + 10, end);
                } else if (end - start >= 7 && data[start] == 'm' && String.valueOf(data, start, 6).equals("muteX:")) {
                    if (data[start + 6] == '-') {
                        this.muteX = this.layoutWidth - parseInt(data, start + 7, end);
                    } else {
                        this.muteX = parseInt(data, start + 6, end);
                    }
                } else if (end - start >= 7 && data[start] == 'm' && String.valueOf(data, start, 6).equals("muteY:")) {
                    if (data[start + 6] == '-') {
                        this.muteY = this.layoutHeight - parseInt(data, start + 7, end);
                    } else {
                        this.muteY = parseInt(data, start + 6, end);
                    }
                } else if (end - start >= 11 && data[start] == 'w' && String.valueOf(data, start, 10).equals("waveRange:")) {
                    this.barStep = parseInt(data, start + 10, end);
                } else if (end - start >= 7 && data[start] == 'w' && String.valueOf(data, start, 6).equals("waveX:")) {
                    if (data[start + 6] == '-') {
                        this.barX = this.layoutWidth - parseInt(data, start + 7, end);
                    } else {
                        this.barX = parseInt(data, start + 6, end);
                    }
                } else if (end - start >= 7 && data[start] == 'w' && String.valueOf(data, start, 6).equals("waveY:")) {
                    if (data[start + 6] == '-') {
                        this.barY = this.layoutHeight - parseInt(data, start + 7, end);
                    } else {
                        this.barY = parseInt(data, start + 6, end);
                    }
                } else if (end - start >= 9 && data[start] == 'w' && String.valueOf(data, start, 8).equals("waveLen:")) {
                    this.barAreaWidth = parseInt(data, start + 8, end);
                } else if (end - start >= 8 && data[start] == 't' && String.valueOf(data, start, 7).equals("titleX:")) {
                    if (data[start + 7] == '-') {
                        this.titleX = this.layoutWidth - parseInt(data, start + 8, end);
                    } else {
                        this.titleX = parseInt(data, start + 7, end);
                    }
                } else if (end - start >= 8 && data[start] == 't' && String.valueOf(data, start, 7).equals("titleY:")) {
                    if (data[start + 7] == '-') {
                        this.titleY = this.layoutHeight - parseInt(data, start + 8, end);
                    } else {
                        this.titleY = parseInt(data, start + 7, end);
                    }
                } else if (end - start >= 10 && data[start] == 't' && String.valueOf(data, start, 9).equals("titleLen:")) {
                    this.titleWidth = parseInt(data, start + 9, end);
                } else if (end - start >= 7 && data[start] == 't' && String.valueOf(data, start, 6).equals("textX:")) {
                    if (data[start + 6] == '-') {
                        this.lyricBoxX = this.layoutWidth - parseInt(data, start + 7, end);
                    } else {
                        this.lyricBoxX = parseInt(data, start + 6, end);
                    }
                } else if (end - start >= 7 && data[start] == 't' && String.valueOf(data, start, 6).equals("textY:")) {
                    if (data[start + 6] == '-') {
                        this.lyricBoxY = this.layoutHeight - parseInt(data, start + 7, end);
                    } else {
                        this.lyricBoxY = parseInt(data, start + 6, end);
                    }
                } else if (end - start >= 10 && data[start] == 't' && String.valueOf(data, start, 9).equals("textEndX:")) {
                    if (data[start + 9] == '-') {
                        this.lyricBoxEndX = this.layoutWidth - parseInt(data, start + 10, end);
                    } else {
                        this.lyricBoxEndX = parseInt(data, start + 9, end);
                    }
                } else if (end - start >= 10 && data[start] == 't' && String.valueOf(data, start, 9).equals("textEndY:")) {
                    if (data[start + 9] == '-') {
                        this.lyricBoxEndY = this.layoutHeight - parseInt(data, start + 10, end);
                    } else {
                        this.lyricBoxEndY = parseInt(data, start + 9, end);
                    }
                } else if (end - start >= 9 && data[start] == 'l' && String.valueOf(data, start, 8).equals("listNum:")) {
                    this.listNum = parseInt(data, start + 8, end);
                } else if (end - start >= 12 && data[start] == 'l' && String.valueOf(data, start, 11).equals("listHeight:")) {
                    this.listHeight = parseInt(data, start + 11, end);
                } else if (end - start >= 13 && data[start] == 'l' && String.valueOf(data, start, 12).equals("lyricHeight:")) {
                    this.lineSpacing = parseInt(data, start + 12, end);
                } else if (end - start >= 7 && data[start] == 'm' && String.valueOf(data, start, 6).equals("modeX:")) {
                    if (data[start + 6] == '-') {
                        this.modeX = this.layoutWidth - parseInt(data, start + 7, end);
                    } else {
                        this.modeX = parseInt(data, start + 6, end);
                    }
                } else if (end - start >= 7 && data[start] == 'm' && String.valueOf(data, start, 6).equals("modeY:")) {
                    if (data[start + 6] == '-') {
                        this.modeY = this.layoutHeight - parseInt(data, start + 7, end);
                    } else {
                        this.modeY = parseInt(data, start + 6, end);
                    }
                } else if (end - start >= 11 && data[start] == 'm' && String.valueOf(data, start, 10).equals("modeWidth:")) {
                    this.modeWidth = parseInt(data, start + 10, end);
                } else if (end - start >= 12 && data[start] == 'm' && String.valueOf(data, start, 11).equals("modeHeight:")) {
                    this.modeHeight = parseInt(data, start + 11, end);
                } else if (end - start >= 9 && data[start] == 'b' && String.valueOf(data, start, 8).equals("bgfullX:")) {
                    if (data[start + 8] == '-') {
                        this.bgfullX = this.layoutWidth - parseInt(data, start + 9, end);
                    } else {
                        this.bgfullX = parseInt(data, start + 8, end);
                    }
                } else if (end - start >= 9 && data[start] == 'b' && String.valueOf(data, start, 8).equals("bgfullY:")) {
                    if (data[start + 8] == '-') {
                        this.bgfullY = this.layoutHeight - parseInt(data, start + 9, end);
                    } else {
                        this.bgfullY = parseInt(data, start + 8, end);
                    }
                } else if (end - start >= 12 && data[start] == 'b' && String.valueOf(data, start, 11).equals("bgfullEndX:")) {
                    if (data[start + 11] == '-') {
                        this.bgfullEndX = this.layoutWidth - parseInt(data, start + 12, end);
                    } else {
                        this.bgfullEndX = parseInt(data, start + 11, end);
                    }
                } else if (end - start >= 12 && data[start] == 'b' && String.valueOf(data, start, 11).equals("bgfullEndY:")) {
                    if (data[start + 11] == '-') {
                        this.bgfullEndY = this.layoutHeight - parseInt(data, start + 12, end);
                    } else {
                        this.bgfullEndY = parseInt(data, start + 11, end);
                    }
                } else if (end - start >= 11 && data[start] == 'b' && String.valueOf(data, start, 10).equals("bgfullC1:#")) {
                    this.bgfullC1 = parseHexColor(data, start + 10, end);
                } else if (end - start >= 11 && data[start] == 'b' && String.valueOf(data, start, 10).equals("bgfullC2:#")) {
                    this.bgfullC2 = parseHexColor(data, start + 10, end);
                } else if (end - start >= 8 && data[start] == 'l' && String.valueOf(data, start, 7).equals("listC:#")) {
                    this.listColor = parseHexColor(data, start + 7, end);
                } else if (end - start >= 9 && data[start] == 'l' && String.valueOf(data, start, 8).equals("lyricC:#")) {
                    this.lyricBoxColor = parseHexColor(data, start + 8, end);
                } else if (end - start >= 9 && data[start] == 't' && String.valueOf(data, start, 8).equals("titleC:#")) {
                    this.titleColor = parseHexColor(data, start + 8, end);
                } else if (end - start >= 10 && data[start] == 's' && String.valueOf(data, start, 9).equals("silenceX:")) {
                    if (data[start + 9] == '-') {
                        this.circleX = this.layoutWidth - parseInt(data, start + 10, end);
                    } else {
                        this.circleX = parseInt(data, start + 9, end);
                    }
                } else if (end - start >= 10 && data[start] == 's' && String.valueOf(data, start, 9).equals("silenceY:")) {
                    if (data[start + 9] == '-') {
                        this.circleY = this.layoutHeight - parseInt(data, start + 10, end);
                    } else {
                        this.circleY = parseInt(data, start + 9, end);
                    }
                } else if (end - start >= 14 && data[start] == 's' && String.valueOf(data, start, 13).equals("silenceWidth:")) {
                    this.circleSize = parseInt(data, start + 13, end);
                } else if (end - start >= 12 && data[start] == 'm' && String.valueOf(data, start, 11).equals("mediaTimeX:")) {
                    if (data[start + 11] == '-') {
                        this.mediaTimeX = this.layoutWidth - parseInt(data, start + 12, end);
                    } else {
                        this.mediaTimeX = parseInt(data, start + 11, end);
                    }
                } else if (end - start >= 12 && data[start] == 'm' && String.valueOf(data, start, 11).equals("mediaTimeY:")) {
                    if (data[start + 11] == '-') {
                        this.mediaTimeY = this.layoutHeight - parseInt(data, start + 12, end);
                    } else {
                        this.mediaTimeY = parseInt(data, start + 11, end);
                    }
                } else if (end - start >= 9 && data[start] == 'M' && String.valueOf(data, start, 8).equals("MTColor:")) {
                    this.mediaTimeColor = parseInt(data, start + 8, end);
                }
                // Counts every bracketed entry, known or not.
                itemCount++;
                pos = scan;
                continue;
            }
            pos++;
        }
        System.out.println(new StringBuffer("Decode Skin Data, Skin Created --- ").append(itemCount).append(" items.")
                .toString());
    }

		/**
		 * Plain decimal with no sign or check; a non-digit adds its offset from '0'. "240" gives
		 * 240, and the third parameter is an end index, not a length.
		 */
		private static int parseInt(char[] arr, int offset, int len) {
			int num = 0;
			for (int i = offset; i < len; i++) {
				num = num * 10 + (arr[i] - '0');
			}
			return num;
		}

		/**
		 * Any other character still shifts by 4 bits and adds nothing; "FF8000" gives 0xFF8000.
		 */
		private static int parseHexColor(char[] arr, int offset, int len) {
	        int num = 0;
	        for (int i = offset; i < len; i++) {
	            num <<= 4;
	            if (arr[i] >= '0' && arr[i] <= '9') {
	                num += arr[i] - '0';
	            }
	            else if (arr[i] >= 'a' && arr[i] <= 'f') {
	                num += (arr[i] - 'a') + 10;
	            }
	            else if (arr[i] >= 'A' && arr[i] <= 'F') {
	                num += (arr[i] - 'A') + 10;
	            }
	        }
	        return num;
	    }

	    // Combines a running sum and product of all characters (folded modulo checksumModulus)
	    // while scrambling the character copies and updating the running checksum field.
	    public final String computeChecksum(String[] strings) {
	        boolean encode = false;
	        long sum = 0;
	        long multiplier = 1;
	        int c;
	        for (int s = 0; s < strings.length; s++) {
	            if ((strings[s] == null) || (strings[s].length() == 0)) {
	                continue;
	            }
	            String encodedValue = strings[s].replace((char)replacedChar, (char)replacementChar);
	            // The first character of each string is added to the running checksum field.
	            checksum += encodedValue.charAt(0);
	            char[] charArray = encodedValue.toCharArray();
	            for (int i = 0; i < charArray.length; i++) {
	                // Adding and then subtracting checksumOffset cancels out, so sum becomes (sum +
	                // c) % checksumModulus; with checksumModulus 10, sum 7 and c 5 it becomes 2.
	                long shifted = sum + checksumOffset;
	                c = charArray[i];
	                // Characters at or below half of checksumModulus are reflected, so with checksumModulus 10
	                // a value of 3 counts as 7.
	                if (c <= checksumModulus / 2) {
	                    c = checksumModulus - c;
	                }
	                sum = (shifted + c - checksumOffset) % checksumModulus;
	                multiplier = multiplier * c % checksumModulus;
	                // The delta grows with the running checksum, which doubles on each step plus
	                // the character value.
	                int delta = c + checksum;
	                checksum += delta;
	                charArray[i] += (char)delta;
	                encode = true;
	            }
	        }
	        long checkSum = 0;
	        if (encode) {
	            // Equals (sum + 1) * (multiplier + 1) - 1: sum 3 and multiplier 4 give 19. Input
	            // with no non-empty strings returns "0".
	            checkSum = sum + multiplier + sum * multiplier;
	        }
	        return String.valueOf(checkSum);
	    }

		/**
		 * Static access to the midlet for other classes in the package.
		 */
		static ElsaRex getElsaRex(LyricCanvas instance) {
			return instance.elsaRex;
		}

		// Gives access to the superclass implementation of mapKey.
		private int superMapKey(int value) {
			return super.mapKey(value);
		}

    /**
     * Clamps to 0..100, and applies the level to the player only while not muted.
     */
    public final void setVolume(int volume) {
        if (volume < 0) {
            volume = 0;
        } else if (volume > 100) {
            volume = 100;
        }
        this.volume = volume;
        if (!muted && player != null && volumeControl != null) {
            volumeControl.setLevel(volume);
        }
    }

    public final int getSortMode() {
        // The sort order lives in FileBrowser; this canvas only forwards it.
        return FileBrowser.getSortOrder();
    }

    public final void setSortMode(int order) {
        FileBrowser.setSortOrder(order);
    }

    public final int getSearchReadsTags() {
        return searchReadsTags;
    }

    public final int getDefaultSearchType() {
        return defaultSearchType;
    }

    public final void setDefaultSearchType(int type) {
        defaultSearchType = type;
    }
}
