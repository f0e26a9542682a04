/*
 * A text box that either jumps to a line number or searches the lines for a substring, depending
 * on mode. The constructor prefills the text and title from the owner's remembered values.
 * commandAction then checks the input or runs the search, moves the owner's selection, stores the
 * typed text back in the owner, and returns to returnScreen. On a bad number or no match it shows
 * an alert over itself and stays open.
 */
package elsarex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

final class LineSearchBox extends TextBox implements CommandListener {
	private ListCanvas owner;
	private ListCanvas returnScreen;
	   
	/**
	 * 0 selects line-number mode; any other value selects text search.
	 */
	private int mode;
	private String[] lines;
	/**
	 * Number of usable entries in lines; only indexes below it are accepted or searched.
	 */
	private int lineCount;
	
	public LineSearchBox(ListCanvas owner, ListCanvas returnScreen,
			int mode, String[] lines, int lineCount) {
		// These constraints are replaced below once mode is known.
		super("", "", 1024, TextField.ANY);
		this.owner = owner;
		this.returnScreen = returnScreen;
		this.mode = mode;
		this.lines = lines;
		this.lineCount = lineCount;
		
		setCommandListener(this);
		addCommand(new Command(LangLoader.langString8, Command.OK, 1));
		addCommand(new Command(LangLoader.langString9, Command.BACK, 99));
		
		setString((mode == 0)? ListCanvas.getLineNumberText(owner) : ListCanvas.getSearchText(owner));
		setTitle((mode == 0)? LangLoader.langString548 : LangLoader.langString549);
		setConstraints((mode == 0)? TextField.NUMERIC : TextField.ANY);
	}

	public void commandAction(Command cmd, Displayable disp) {
		if(cmd.getCommandType() == Command.OK) {
			int index = -1;
			String error = null;
			String str = getString();		
			if(this.mode == 0) {
				try {
					// Numbers are 1-based on screen: typing 1 gives index 0, and with lineCount 10
					// the input 11 gives 10, which is rejected.
					int n = Integer.parseInt(str) - 1;
					if(n >= 0 && n < lineCount) {
			    		index = n;
			    		ListCanvas.setLineNumberText(owner, getString());
					}else {
						error = str + "\n" + LangLoader.langString550;
					}
				}catch(NumberFormatException e) {
					error = str + "\n" + LangLoader.langString551;
		            e.printStackTrace();
				}
			}else {
				str = str.toLowerCase();
				int[] match = new int[lineCount];
				for(int i = 0; i < lineCount; i++) {
					match[i] = 0;
					if(lines[i] != null) {
						String line = lines[i].toLowerCase();
						if(line.indexOf(str) != -1) {
							match[i] += 1;
						}
					}
				}
				// search starts after the current line and wraps around
				int start = (owner.getSelectedIndex() + 1) % lineCount;
				int count = match[start];
				index = start;
				for(int i = 0; i < lineCount; i++) {
					int n = (i + start) % lineCount;
					if(match[n] > count) {
						count = match[n];
						index = n;
					}
				}
				if(count <= 0) {
					error = getString() + "\n" + LangLoader.langString552;
				}else {
					ListCanvas.setSearchText(owner, getString());
				}
			}
			
			if(error != null) {
				owner.showAlert(error, this, 3000);
				return;
			}else {
				owner.setSelectedIndex(index);
			}
		}else if(cmd.getCommandType() == Command.BACK) {
			// Back also remembers the typed text, so the box reopens with it.
			if(mode == 0) {
				ListCanvas.setLineNumberText(owner, getString());
			}else {
				ListCanvas.setSearchText(owner, getString());
			}
		}else {
			return;
		}
		Display.getDisplay(ListCanvas.getMidlet(owner)).setCurrent(returnScreen);
	}
}
