/*
 * Collects a file name, a target folder and two text fields, then on OK writes the chosen tracks
 * from a LyricTrack into a single pack file on a background thread. itemStateChanged keeps the
 * folder choice and the optional custom-folder field in step. commandAction starts run at most
 * once at a time; run resolves the folder and calls writePack, which writes a 128-byte header from
 * buildHeader followed by one length-prefixed record per track from buildLyricRecord. The outcome
 * goes to an alert that leads back to the calling screen on success or to this form on failure.
 */
package elsarex;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
 * Lyric pack form: writes the chosen lyrics into one .lrd pack file.
 */
public final class LyricPackForm extends Form implements Runnable, CommandListener, ItemStateListener {
	private ElsaRex app;
	private LyricTrack lyricStore;
	private Displayable returnScreen;
	/**
	 * Slots in lyricStore to pack, in file order; only the first trackCount entries are read.
	 */
	private int[] trackIndexes;

	private int trackCount = 0;
	private String defaultDir;
	
	private TextField fileNameField;
	private ChoiceGroup folderGroup;
	/**
	 * Form row of customDirField while it is shown, -1 while it is hidden.
	 */
	private int customDirRow = -1;
	private int folderGroupRow = 0;
	private TextField customDirField;
	
	private TextField artistField;
	private TextField albumField;
	
	private Command browseCommand;
	
	/**
	 * Set by commandAction before starting run and cleared at the end of run, so pressing OK again
	 * during a write starts no second thread.
	 */
	private boolean isRunning = false;
	
	public LyricPackForm(ElsaRex app, LyricTrack lyricStore, Displayable returnScreen, String defaultDir, String prefilledName, int[] trackIndexes, int trackCount) {
		super(LangLoader.langString532);
		this.app = app;
		this.lyricStore = lyricStore;
		this.returnScreen = returnScreen;
		this.trackIndexes = trackIndexes;
		this.trackCount = trackCount;
		
		setItemStateListener(this);
		setCommandListener(this);
		addCommand(new Command(LangLoader.langString8, Command.OK, 1));
		addCommand(new Command(LangLoader.langString9, Command.BACK, 98));
		addCommand(browseCommand = new Command(LangLoader.langString528, Command.ITEM, 2));
		
		fileNameField = new TextField(LangLoader.langString533,  "", 128, TextField.ANY);
		append(fileNameField);
		if (prefilledName != null) {
			fileNameField.setString(prefilledName);
		}

		// A trailing slash lets run join the default folder straight onto the file name, e.g.
		// "/a/b" becomes "/a/b/"; null stays null.
		if (defaultDir!=null && !defaultDir.endsWith("/")) defaultDir += "/";
		this.defaultDir = defaultDir;
		// The choice order is fixed: run maps indices 0 to 4 to default dir, first root, second
		// root, defaultDir and the custom folder field.
		folderGroup = new ChoiceGroup(LangLoader.langString534, Choice.POPUP);
		
		folderGroup.append(LangLoader.langString535+"("+this.app.getLyricDir()+")", null);

		folderGroup.append(LangLoader.langString510+"1("+this.app.getStorageRoot1()+")", null);
		folderGroup.append(LangLoader.langString510+"2("+this.app.getStorageRoot2()+")", null);

		folderGroup.append(LangLoader.langString509+"("+defaultDir+")", null);
		folderGroup.append(LangLoader.langString511, null);
		// append returns the group's row, so the custom folder field is inserted just below it, above
		// artist and album.
		folderGroupRow = append(folderGroup);
		customDirField = new TextField(LangLoader.langString529,  "", 128, TextField.ANY);
		artistField = new TextField(LangLoader.langString536,  "", 24, TextField.ANY);
		append(artistField);
		albumField = new TextField(LangLoader.langString537,  "", 16, TextField.ANY);
		append(albumField);
	}
	
	public final void itemStateChanged(Item item) {
		if (item == folderGroup) {
			// customDirRow is -1 while the folder field is hidden; the checks keep it from being
			// inserted or deleted twice.
			if (customDirRow==-1 && folderGroup.isSelected(4)) {
				// With the file-name field at row 0 the group is row 1, so the folder field goes
				// in at row 2 and artist and album move down one.
				customDirRow = folderGroupRow + 1;
				insert(customDirRow, customDirField);
			} else if (customDirRow!=-1 && !folderGroup.isSelected(4)) {
				delete(customDirRow);
				customDirRow = -1;
			}
		}
	}
	
	public final void commandAction(Command command, Displayable displayable) {
		if (command.getCommandType() == Command.OK) {
			if (!isRunning) {
				isRunning = true;
				(new Thread(this)).start();
			}
		} else if (command.getCommandType() == Command.BACK) {
			// Back leaves without writing anything.
			Display.getDisplay(app).setCurrent(returnScreen);
		} else if (command == browseCommand) {
			// customDirField is handed to the browser even while hidden; run reads it only when
			// the last folder choice is selected.
			TextInputBrowser tib = new TextInputBrowser(app, this, customDirField);
			Display.getDisplay(app).setCurrent(tib);
		}
	}
	
	public final void run() {
		String status = LangLoader.langString167;
		String dir = null;
		
		int sel;
		// Choice indices follow the append order in the constructor; anything past 3 reads the
		// custom field, which may be empty.
		if ((sel=folderGroup.getSelectedIndex()) == 0) {
			dir = app.getLyricDir();
		} else if (sel == 1) {
			dir = app.getStorageRoot1();
		} else if (sel == 2) {
			dir = app.getStorageRoot2();
		} else if (sel == 3) {
			dir = defaultDir;
		} else {
			dir = customDirField.getString();
		}
		if (!dir.endsWith("/")) dir += "/";
		
		String fileName = fileNameField.getString();
		
		String artist = artistField.getString();
		String album = albumField.getString();

		String err = null;
		// writePack returns null on success and an error text otherwise. The success alert leads
		// back to returnScreen, while the failure alert leads back to this form so the entries can
		// be changed and retried.
		if ((err = writePack(dir, fileName, trackIndexes, trackCount, artist, album)) == null) {
			status += LangLoader.langString538+"\n";
			status += LangLoader.langString520+""+dir+fileName+"\n";
			app.showAlert(status, returnScreen, 3500);
		} else {
			status += LangLoader.langString539+"\n";
			status += err;
			app.showAlert(status, this, 6000);
		}
		
		// Cleared only after the alert is raised, so OK stays locked for the whole write.
		isRunning = false;
	}
	
	/**
	 * Builds one record for a track slot: a 4-byte big-endian total length, the name block and the
	 * encoded lyric text. It returns null when the slot has no text or no name, and writePack then
	 * writes nothing for that track.
	 */
	private byte[] buildLyricRecord(int slot) {
		byte[] record = null;
		
		byte[] data = null;
		String[] groupedTexts = lyricStore.getLyricText(slot);
		String lrcName = lyricStore.getLyricName(slot);
		
		if (groupedTexts!=null && lrcName!=null) {
			byte[] head = null;
			{
				// Name block: a 2-byte big-endian byte count, then each char as two bytes, low
				// byte first; e.g. "ab" gives 00 04 61 00 62 00.
				byte[] brn = new byte[2 + (lrcName.length() << 1)];
				int namelen = lrcName.length();
				char[] nchars = lrcName.toCharArray();
				brn[0] = (byte)(((namelen<<1)>>8) & 0x00ff);	//high
				brn[1] = (byte)(((namelen<<1)>>0) & 0x00ff);	//low
				for (int m=0; m<namelen; m++) {
					brn[2+(m<<1)+0] = (byte)((nchars[m]>>0) & 0x00ff);
					brn[2+(m<<1)+1] = (byte)((nchars[m]>>8) & 0x00ff);
				}
				head = brn;
			}
			
			// the lyric text
			{
				StringBuffer body = new StringBuffer();
				String title = lyricStore.getSongTitle(slot);
				String artist = lyricStore.getSongArtist(slot);
				String album = lyricStore.getSongAlbum(slot);
				body.append("[ti:"+title+"]").append('\r').append('\n');
				body.append("[ar:"+artist+"]").append('\r').append('\n');
				body.append("[al:"+album+"]").append('\r').append('\n');
				
				long[] ts = lyricStore.getTime(slot);
				long t;
				
				// Sorting an index array leaves groupedTexts and the times untouched; ts must have
				// at least as many entries as groupedTexts.
				int[] sl = new int[groupedTexts.length];
				boolean swapped = true;
				for (int i=0; i<sl.length; i++) {
					sl[i] = i;
				}

				// sort by time
				for (int i=sl.length-1; swapped&&(i>0); i--) {
					swapped = false;
					for (int j=0; j<i; j++) {
						if (ts[sl[j]] > ts[sl[j+1]]) {
							swapped = true;
							int swap = sl[j+0];
							sl[j+0] = sl[j+1];
							sl[j+1] = swap;
						}
					}
				}
				for (int m=0; m<groupedTexts.length; m++) {
					t = ts[sl[m]];
					String s = "";
					// Negative times are written with a leading minus and their magnitude.
					if (t < 0) {
						s = "-";
						t = -t;
					}
					// Times of an hour or more use hh:mm:ss, shorter ones mm:ss, followed by the
					// tenths and hundredths digits; e.g. 83456 ms gives [01:23.45].
					body.append("["+s+(t>=1000*60*60 ? TimeFormat.formatTime(t) : TimeFormat.formatShortTime(t))+"."+((t%1000)/100)+""+((t%100)/10)+"]").append(groupedTexts[sl[m]]).append('\r').append('\n');
				}
				data = TextCodec.encodeUnicode(body.toString(), null);
			}
			
			// join the record
			{
				// reclen counts its own four length bytes too: a 6-byte name block and 100 bytes
				// of text give 110.
				record = new byte[4 + head.length + data.length];
				int rd = 0;
				int reclen = record.length;
				record[rd + 0] = (byte)(((reclen)>>>24) & 0x00ff);	//highest
				record[rd + 1] = (byte)(((reclen)>>16) & 0x00ff);
				record[rd + 2] = (byte)(((reclen)>>8) & 0x00ff);	//high
				record[rd + 3] = (byte)(((reclen)>>0) & 0x00ff);	//low
				System.arraycopy(head, 0, record, 4, head.length);
				System.arraycopy(data, 0, record, 4+head.length, data.length);
			}
			
		}
		
		return record;
	}
	/** Builds the pack file's header (lrdmakerV0.2). */
	private static byte[] buildHeader(int tracks, String title, String artist) {
		// Fixed 128-byte layout: the signature at 0–11, the track count big-endian at 16–17 and
		// the creation time at 24–31. Up to 24 chars of title go at 32–79 and up to 16 chars of
		// the second string at 80–111, each as low-then-high byte pairs; all other bytes stay
		// zero.
		byte[] headerData = new byte[128];
		
		for (int m=0; m<128; m++) headerData[m] = '\0';
		headerData[0] = 'l';
		headerData[1] = 'r';
		headerData[2] = 'd';
		headerData[3] = 'm';
		headerData[4] = 'a';
		headerData[5] = 'k';
		headerData[6] = 'e';
		headerData[7] = 'r';
		headerData[8] = 'V';
		headerData[9] = '0';
		headerData[10] = '.';
		headerData[11] = '2';

		headerData[16] = (byte)(((tracks)>>8) & 0x00ff);
		headerData[17] = (byte)(((tracks)>>0) & 0x00ff);
		headerData[18] = '\0';
		headerData[19] = '\0';
		headerData[20] = '\0';
		headerData[21] = '\0';
		headerData[22] = '\0';
		headerData[23] = '\0';

		long time = System.currentTimeMillis();

		// Time of day comes from the epoch milliseconds with no zone offset; e.g. 3723500 ms into
		// the day gives h=1, m=2, s=3 and a byte of 50 for ms/10.
		time %= 1000*60*60*24;
		char h = (char)(time / (1000*60*60));
		time %= 1000*60*60;
		char m = (char)(time / (1000*60*1));
		time %= 1000*60*1;
		char s = (char)(time / (1000*1));
		time %= 1000*1;
		char ms = (char)(time / (1));
		
		//Create Time
		headerData[24] = (byte)(((2009)>>8) & 0x00ff);
		headerData[25] = (byte)(((2009)>>0) & 0x00ff);
		headerData[26] = (byte)(((((byte)(1))&0xff)<<0));
		headerData[27] = (byte)(((((byte)(1))&0xff)<<0));
		headerData[28] = (byte)(((((byte)(h))&0xff)<<0));
		headerData[29] = (byte)(((((byte)(m))&0xff)<<0));
		headerData[30] = (byte)(((((byte)(s))&0xff)<<0));
		headerData[31] = (byte)(((((byte)(ms/10))&0xff)<<0));
		
		if (title != null && title.length()>0) {
			int tlen = title.length();
			char[] tchars = title.toCharArray();
			for (int i=0; i<tlen && i<24; i++) {
				headerData[32 + (i<<1) + 0] = (byte)((tchars[i]>>0) & 0x00ff);
				headerData[32 + (i<<1) + 1] = (byte)((tchars[i]>>8) & 0x00ff);
			}
		}

		if (artist != null && artist.length()>0) {
			int t2len = artist.length();
			char[] t2chars = artist.toCharArray();
			for (int i=0; i<t2len && i<16; i++) {
				headerData[80 + (i<<1) + 0] = (byte)((t2chars[i]>>0) & 0x00ff);
				headerData[80 + (i<<1) + 1] = (byte)((t2chars[i]>>8) & 0x00ff);
			}
		}
		
		return headerData;
	}
	
	private String writePack(String dir, String fileName, int[] trackIndexes, int trackCount, String artist, String album) {
		String err = null;
		String s = LangLoader.langString540;
		setTitle(s);
		
		FileSystem fs = null;
		try {
			String path = dir+fileName;

			FileAccess.createDirectory(dir);

			// trackIndexes needs at least trackCount entries.
			int currentTrack = 0;
			byte[] header = buildHeader(trackCount, artist, album);

			fs = FileAccess.createFileSystem();
			fs.open(path, FileSystem.MODE_WRITE, false);
			// The header goes first, and the records follow in trackIndexes order.
			fs.write(path, header, 0, header.length);

			for (currentTrack=0; currentTrack<trackCount; currentTrack++) {
				// Progress counts the track being built: with 3 tracks the title shows 33%, 66%
				// then 100%. With trackCount 0 the loop never runs, so no division by zero
				// happens.
				setTitle(s+((currentTrack+1)*100/trackCount)+"%");
				byte[] buf = null;
				if ((buf=buildLyricRecord(trackIndexes[currentTrack])) != null) {
					fs.write(path, buf, 0, buf.length);
				}
			}
			fs.close();
			// The new file is registered with FileBrowser's cache only after the file has been
			// closed without error.
			FileBrowser.addCachedItem(dir, fileName);
			setTitle(LangLoader.langString541);
		} catch (Exception ex) {
			// Any failure becomes text holding the full path and the exception, which run shows in
			// its alert. The open file is closed, and errors from that close are ignored.
			err = "fn = "+dir+fileName+"\n"+ex.toString();
			ex.printStackTrace();
			setTitle(LangLoader.langString542);
			if (fs != null) {
				try {
					fs.close();
				} catch (Exception closeError) {
				}
			}
		}
		return err;
	}
}
