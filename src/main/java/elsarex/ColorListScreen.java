/*
 * Shows one row of editable colours (five for group 0, four for group 1) as a list whose items
 * each carry a colour swatch. setSelection copies the caller's colours and builds the list.
 * Choosing an item opens the owner's colour picker with this screen as the ValueListener, and
 * onChanged writes the picked value back into the copy and rebuilds the list. OK hands the copy to
 * the LyricCanvas (group 0) or the ReaderCanvas (group 1) at the stored index. Both OK and Back
 * return to the chooser at the same group and index.
 */
package elsarex;

import javax.microedition.lcdui.Graphics;

public final class ColorListScreen extends ListCanvas implements ValueListener {
	//page state
	private int group;	//0: settings; 1: color scheme
	private int index;
	private String[] labels;
	private int count = 0;
	private int[] colors = new int[0];
	//services
	private ElsaRex owner;
	private LyricCanvas player;	//settings
	private ReaderCanvas reader;	//colour schemes
	public ColorListScreen(ElsaRex owner, LyricCanvas player, ReaderCanvas reader) {
		super(owner);
		this.owner = owner;
		this.player = player;
		this.reader = reader;
		super.setSoftkeys(LangLoader.langString144, LangLoader.langString9, LangLoader.langString135);
		setTitleShown(true);
		setFooterShown(true);
		setShowColor(true);
	}

	protected final void onKeyRepeat(int keyCode) {
		// Repeats are fed through keyPressed, so holding a key acts like pressing it again and
		// again.
		keyPressed(keyCode);
	}

	protected final void paint(Graphics g) {
		//clear the background
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);
		//draw the items
		super.paint(g);
	}
	
	//back to the chooser
	private void backToChooser() {
		// Passing group and index back lets the chooser reopen on the row that was edited.
		owner.showChooser(group, index);
	}
	
	/**
	 * cs is copied, so Back discards edits. It needs at least five values for group 0 and four for
	 * group 1, or showColorItems reads past its end.
	 */
	public final void setSelection(int grp, int index, int[] cs) {
		group = grp;
		this.index = index;
		colors = new int[cs.length];
		System.arraycopy(cs, 0, colors, 0, cs.length);
		showColorItems();
	}
	
	/**
	 * Rebuilds labels, swatches and title from group, index and colors; it runs after every pick
	 * so the list always shows the newest values.
	 */
	private void showColorItems() {
		String[] itemLabels = null;
		switch (group) {
		case 0:	//settings
			itemLabels = new String[]{LangLoader.langString208, LangLoader.langString68, LangLoader.langString70, LangLoader.langString209, LangLoader.langString210};
			break;
		case 1:	//color scheme
			itemLabels = new String[]{LangLoader.langString332, LangLoader.langString333, LangLoader.langString334, LangLoader.langString335};
			break;
		}
		labels = itemLabels;
		if (labels==null || labels.length==0) {
			count = 0;
			labels = null;
		} else {
			count = labels.length;
		}
		
		setItemsAt(labels, null);
		// Only the first count colours are shown, one per label, so extra entries in colors are
		// kept but not displayed.
		int[] itemColors = new int[count];
		for (int i=0; i<itemColors.length; i++) {
			itemColors[i] = colors[i];
		}
		setColors(itemColors);
		
		// The title shows index one-based: index 2 gives a title ending in 3.
		showTitle(LangLoader.langString459+" - "+LangLoader.langString454+(index+1), 20);
	}
	
	protected final void handleAction(MenuModel menu, int event, int sel) {
		if (menu==null) {
			// Only here are the edited colours handed out; until then every pick lives only in the
			// private copy.
			if (event == -1) {	//OK
				//store the edited colours
				switch (group) {	//colour group
				case 0:
					player.setColorRow(index, colors);
					break;
				case 1:	//store the scheme colours
					reader.setColorScheme(index, colors);
					break;
				}
				backToChooser();
			} else if (event == -3) {	//back
				backToChooser();
			} else if (event == -2) {	//an item was chosen
				int cmd = sel;
				switch (group) {	//colour group
				case 0:
					// Picker ids 1 to 5 stand for slots 0 to 4 of group 0, and ids 6 to 9 stand
					// for slots 0 to 3 of group 1. onChanged maps them back, so both tables must
					// change together.
					if (cmd == 0) {
						owner.showColorPicker(this, this, LangLoader.langString208, 1, colors[0]);
					} else if (cmd == 1) {
						owner.showColorPicker(this, this, LangLoader.langString68, 2, colors[1]);
					} else if (cmd == 2) {
						owner.showColorPicker(this, this, LangLoader.langString70, 3, colors[2]);
					} else if (cmd == 3) {
						owner.showColorPicker(this, this, LangLoader.langString209, 4, colors[3]);
					} else if (cmd == 4) {
						owner.showColorPicker(this, this, LangLoader.langString210, 5, colors[4]);
					}
					break;
				case 1:	//colour schemes
					if (cmd == 0) {
						owner.showColorPicker(this, this, LangLoader.langString332, 6, colors[0]);
					} else if (cmd == 1) {
						owner.showColorPicker(this, this, LangLoader.langString333, 7, colors[1]);
					} else if (cmd == 2) {
						owner.showColorPicker(this, this, LangLoader.langString334, 8, colors[2]);
					} else if (cmd == 3) {
						owner.showColorPicker(this, this, LangLoader.langString335, 9, colors[3]);
					}
					break;
				}
			}
			
			return;
		}
	}

	public final void onChanged(int opid, int value) {
		System.out.println("applyColor = "+value);
		// The id alone picks the slot, e.g. id 7 writes colors[1]; unknown ids change nothing but
		// still rebuild the list.
		switch (opid) {
		case 1:colors[0] = value;break;
		case 2:colors[1] = value;break;
		case 3:colors[2] = value;break;
		case 4:colors[3] = value;break;
		case 5:colors[4] = value;break;
		case 6:colors[0] = value;break;
		case 7:colors[1] = value;break;
		case 8:colors[2] = value;break;
		case 9:colors[3] = value;break;
		}
		showColorItems();
	}
}
