/*
 * A form that takes lyric bytes, decodes them for display, and lets the user import them into the
 * player's lyric track, save them to a chosen folder, or both. The constructor detects the
 * encoding, shows the decoded text, and adds an item command that opens a LyricTextBox only when
 * decoding succeeds. setLyricText takes edited text and re-encodes it into data. OK starts run on
 * a background thread, guarded by running so that only one run is active at a time. run reads the
 * checkboxes, the folder choice and the file name, then reports the outcome in an alert.
 */
package elsarex;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class LyricSourceForm extends Form implements Runnable, CommandListener {
	/**
	 * Last folder created by saveToFile, shared by all instances, so repeated saves to the same
	 * folder skip createDirectory.
	 */
	private static String lastPath = null;
	
	private LyricListScreen previous;
	private ChoiceGroup optionGroup;
	private ChoiceGroup sourceGroup;
	private TextField textField;
	private StringItem  statusItem;
	private String songDir;
	
	/**
	 * Encoding index from TextCodec.detectEncoding, where 1 is ANSI, 2 is Unicode and 3 is UTF-8;
	 * it stays -1 when no data was given.
	 */
	private int format;
	private byte[] data;
	/**
	 * True once the data decoded without an exception; the item command opens the text box only
	 * when this is set.
	 */
	private boolean loaded;
	
	private ElsaRex elsaRex;
	private boolean running = false;
	private String text;
	
	public LyricSourceForm(ElsaRex elsaRex, LyricListScreen parent, String songDir,	String filename, byte[] data) {
		super(LangLoader.langString504);
		this.elsaRex = elsaRex;
		
		this.previous = parent;
		setCommandListener(this);
		addCommand(new Command(LangLoader.langString8, Command.OK, 0));
		addCommand(new Command(LangLoader.langString9, Command.BACK, 2));
		
		optionGroup = new ChoiceGroup("", Choice.MULTIPLE);
		optionGroup.append(LangLoader.langString505, null);
		optionGroup.append(LangLoader.langString506, null);
		
		optionGroup.setSelectedIndex(0, true);
		optionGroup.setSelectedIndex(1, true);
		append(optionGroup);
		
		textField = new TextField(LangLoader.langString507, "", 256, TextField.ANY);
		append(textField);
		if(filename != null) {
			textField.setString(filename);
		}
		
		// Folders keep a trailing slash so that a file name can be appended directly.
		if(songDir != null && !songDir.endsWith("/")) {
			songDir = songDir + "/";
		}
		this.songDir = songDir;
		sourceGroup = new ChoiceGroup(LangLoader.langString508, Choice.POPUP);
		sourceGroup.append(LangLoader.langString509 + "("+songDir+")", null);
		sourceGroup.append(LangLoader.langString510 + "1(" + elsaRex.getStorageRoot1() + ")", null);
		sourceGroup.append(LangLoader.langString510 + "2(" + elsaRex.getStorageRoot2() + ")", null);
		sourceGroup.append(LangLoader.langString511  + "(" + elsaRex.getLyricPath() + ")", null);
		append(sourceGroup);
		
		statusItem = new StringItem(LangLoader.langString512, "");
		append(statusItem);
		
		this.format = -1;
		this.data = data;
		if(data != null) {
			try {
				// detect the text encoding and decode accordingly
				int index = TextCodec.detectEncoding(data);
				String text;
				if(index == 1) {
					text = TextCodec.decodeAnsi(data, 0, data.length);
				}else if(index == 2) {
					text = TextCodec.decodeUnicode(data, 0, data.length);
				}else if(index == 3) {
					text = TextCodec.decodeUtf8(data, 0, data.length);
				}else {
					// An unrecognised encoding still counts as loaded; the status then shows a
					// fixed message in place of the lyric.
					text = LangLoader.langString513;
				}
				this.format = index;
				this.text = text;
				
				statusItem.setText(text);
				loaded = true;
				
				addCommand(new Command(LangLoader.langString515, Command.ITEM, 1));
			}catch(Exception e) {
				loaded = false;
				statusItem.setText("data.length = " + data.length + "\n" + e.toString());
				e.printStackTrace();
			}
		}else {
			loaded = false;
			statusItem.setText(LangLoader.langString514);
		}
	}
    
	public void commandAction(Command cmd, Displayable disp) {
		if(cmd.getCommandType() == Command.BACK) {
			Display.getDisplay(elsaRex).setCurrent(previous);
		}else if(cmd.getCommandType() == Command.ITEM) {
			if(loaded) {
				Display.getDisplay(elsaRex).setCurrent(new LyricTextBox(this, this, text));
			}
		}else {
			if(!running) {
				running = true;
				new Thread(this).start();
			}
		}
	}

	public void run() {
		Displayable parent;
		
		boolean imported = false;
		String error = null;
		
		String filename = this.textField.getString();
		
		String dir;
		// The index order matches the entries appended to sourceGroup: song folder, storage root
		// 1, storage root 2, lyric path.
		if(this.sourceGroup.getSelectedIndex() == 0) {
			dir = this.songDir;
		}else if(this.sourceGroup.getSelectedIndex() == 1) {
			dir = this.elsaRex.getStorageRoot1();
		}else if(this.sourceGroup.getSelectedIndex() == 2) {
			dir = this.elsaRex.getStorageRoot2();
		}else {
			dir = this.elsaRex.getLyricPath();
		}
		
		if(!dir.endsWith("/")) {
			dir = dir + "/";
		}
			
		parent = this;
		
		String message = LangLoader.langString167;	
		
		if(this.optionGroup.isSelected(0)) {
			int result = this.elsaRex.playerCanvas.getLyricTrack().setLyricData(filename, this.data, true);
			// setLyricData reports success with a positive result; zero or a negative result
			// counts as not imported.
			imported = (result > 0);
			if(imported) {
				message += LangLoader.langString516 + "\n" + LangLoader.langString520 + filename + "\n";
			}else {
				message += LangLoader.langString517 + "\n";
			}
		}
		
		if(this.optionGroup.isSelected(1)) {
			error = saveToFile(dir, filename, this.data);
			if(error == null) {
				message += LangLoader.langString518 + "\n" + LangLoader.langString520 + dir + filename + "\n";
			}else { 
				message += LangLoader.langString519 + "\n" + error;
			}
		}
		
		// The alert leads to the mode canvas only when the import succeeded and the save gave no
		// error. For example, with only saving ticked, imported stays false and the alert returns
		// to this form.
		if((imported && error == null) || parent == null) {
			this.elsaRex.showAlert(message, this.elsaRex.getModeCanvas(), 3000);
		}else {
			this.elsaRex.showAlert(message, parent, 3000);
		}
		
		running = false;
	}
    private static String saveToFile(String dir, String filename, byte[] data) {
    	String errorMessage = null;
    	try {
    		if(lastPath == null || !lastPath.equals(dir)) {
    			FileAccess.createDirectory(dir);
    			lastPath = dir;
    		}

	    	// With no data, nothing is written and no error is reported.
	    	if (data != null) {  
        		int result = FileAccess.writeBytes(dir + filename, data, 0, data.length);
        		if(result >= 0) {
        			FileBrowser.addCachedItem(dir, filename);
        		}
        		// A negative write result becomes the error text, made of the code followed by the
        		// full path.
        		if(result < 0) {
        			errorMessage = "" + result + "" + dir + filename;
        		}
	    	}
    	}catch(Exception e) {
    		errorMessage = e.toString();
    		e.printStackTrace();
    	}
    	return errorMessage;
    }

	public void setLyricText(String text) {
		if(text != null) {
			try {
				this.text = text;
				statusItem.setText(text);
			}catch(Exception e) {
				loaded = false;
				statusItem.setText(LangLoader.langString521 + "\n" + "text.length() = " + text.length() + "\n" + e.toString());
				e.printStackTrace();
			}

			// re-encode with the format detected on load
			if(format == 1) {
				data = TextCodec.encodeAnsi(text);
			}else if(format == 2) {
				data = TextCodec.encodeUnicode(text, new byte[]{});
			}else if(format == 3) {
				data = TextCodec.encodeUtf8(text, new byte[]{});
			}
		}
	}

	/**
	 * Static accessor that hands other classes this form's ElsaRex instance.
	 */
	static ElsaRex getElsaRex(LyricSourceForm form) {
		return form.elsaRex;
	}
}
