package elsarex;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

// Search settings form: display, server, encodings, save place and the search engine's options.
public final class SearchSettingsForm extends Form implements CommandListener, ItemStateListener {
	private Command okCommand = null;

	private Command resetCommand = null;

	private Command browseCommand = null;

	private ChoiceGroup directionGroup = null; // Direction

	private ChoiceGroup alignmentGroup = null; // Alignment

	private ChoiceGroup flagsGroup = null; // Lyric display flags

	private ChoiceGroup searchEncodingGroup = null; // Search encoding

	private ChoiceGroup serverGroup = null; // Server

	private ChoiceGroup saveToGroup = null; // Save to

	private ChoiceGroup engineGroup = null; // Search engine, one of six

	private ChoiceGroup searchByGroup1 = null; // Search by (engine 1)

	private ChoiceGroup replyEncodingGroup1 = null; // Reply encoding (engine 1)

	private ChoiceGroup searchByGroup2 = null; // Search by (engine 2)

	private ChoiceGroup matchGroup2 = null; // Match (engine 2)

	private ChoiceGroup searchByGroup4 = null; // Search by (engine 4)

	private ChoiceGroup matchGroup3 = null; // Match (engine 3)

	private ChoiceGroup searchByGroup3 = null; // Search by (engine 3)

	private ChoiceGroup searchByGroup5 = null; // Search by (engine 5)

	private ChoiceGroup searchByGroup6 = null; // Search by (engine 6)

	private TextField customFolderField = null; // Custom folder

	private ElsaRex elsaRex = null;

	private LyricCanvas player = null;

	private Displayable returnDisplay = null;

	private int engineItemIndex = 0; // index of the engine group in the form

	public SearchSettingsForm(ElsaRex elsaRex, LyricCanvas player, Displayable returnDisplay) {
		super(LangLoader.langString181);
		this.elsaRex = elsaRex;
		this.player = player;
		this.returnDisplay = returnDisplay;
		this.setCommandListener(this);
		// The last argument is the priority, and lower values are more important.
		this.okCommand = new Command(LangLoader.langString8, Command.OK, 0);
		this.addCommand(this.okCommand);
		this.resetCommand = new Command(LangLoader.langString392, Command.OK, 1);
		this.addCommand(this.resetCommand);
		this.browseCommand = new Command(LangLoader.langString528, Command.ITEM, 2);
		this.addCommand(this.browseCommand);
		this.setItemStateListener(this);

		// Direction
		this.directionGroup = new ChoiceGroup(LangLoader.langString609, ChoiceGroup.POPUP);
		this.directionGroup.append(LangLoader.langString610, null);
		this.directionGroup.append(LangLoader.langString611, null);
		this.append(this.directionGroup);
		// Alignment
		this.alignmentGroup = new ChoiceGroup(LangLoader.langString613, ChoiceGroup.POPUP);
		this.alignmentGroup.append(LangLoader.langString614, null);
		this.alignmentGroup.append(LangLoader.langString615, null);
		this.alignmentGroup.append(LangLoader.langString616, null);
		this.append(this.alignmentGroup);
		// Lyric display flags
		this.flagsGroup = new ChoiceGroup(LangLoader.langString617, ChoiceGroup.MULTIPLE);
		this.flagsGroup.append(LangLoader.langString618, null);
		this.flagsGroup.append(LangLoader.langString619, null);
		this.flagsGroup.append(LangLoader.langString620, null);
		this.flagsGroup.append(LangLoader.langString621, null);
		this.flagsGroup.append(LangLoader.langString622, null);
		this.append(this.flagsGroup);
		// Server
		this.serverGroup = new ChoiceGroup(LangLoader.langString478, ChoiceGroup.POPUP);
		this.serverGroup.append(LangLoader.langString479, null);
		this.serverGroup.append(LangLoader.langString480, null);
		this.append(this.serverGroup);
		// Search encoding
		this.searchEncodingGroup = new ChoiceGroup(LangLoader.langString481, ChoiceGroup.POPUP);
		this.searchEncodingGroup.append("ANSI(GB2312)", null);
		this.searchEncodingGroup.append("Unicode", null);
		this.searchEncodingGroup.append("UTF-8", null);
		this.append(this.searchEncodingGroup);
		// Save to
		this.saveToGroup = new ChoiceGroup(LangLoader.langString508 + " ("
				+ LangLoader.langString467 + ")", ChoiceGroup.POPUP);
		this.saveToGroup.append(LangLoader.langString623, null);
		this.saveToGroup.append(LangLoader.langString509, null);
		this.saveToGroup.append(this.elsaRex.getLyricFolderLabel1(), null);
		this.saveToGroup.append(this.elsaRex.getLyricFolderLabel2(), null);
		this.saveToGroup.append(LangLoader.langString511, null);
		this.append(this.saveToGroup);
		// Custom folder
		this.customFolderField = new TextField(LangLoader.langString529, "",
				128, TextField.ANY);
		this.append(this.customFolderField);
		// Search engine
		this.engineGroup = new ChoiceGroup(LangLoader.langString464 + " ("
				+ LangLoader.langString467 + ")", ChoiceGroup.POPUP);
		this.engineGroup.append(LangLoader.langString465 + "1(3GOPO)",
				null);
		this.engineGroup.append(LangLoader.langString465 + "2(3GOPO)",
				null);
		this.engineGroup.append(LangLoader.langString465 + "3(3GOPO)",
				null);
		this.engineGroup.append(LangLoader.langString465 + "4(3GOPO)",
				null);
		this.engineGroup.append(LangLoader.langString465 + "5("
				+ LangLoader.langString466 + ")", null);
		this.engineGroup.append(
				LangLoader.langString465 + "6(" + LangLoader.langString466 + ")",
				null);
		// append returns the new item's index. loadSettings deletes and rebuilds everything after
		// this index, so any item that must survive has to be appended before the engine group.
		this.engineItemIndex = this.append(this.engineGroup); // the items after it follow the engine
		// Search by (engine 2)
		this.searchByGroup2 = new ChoiceGroup(LangLoader.langString469 + " ("
				+ LangLoader.langString467 + "2)", ChoiceGroup.MULTIPLE);
		this.searchByGroup2.append(LangLoader.langString470, null);
		this.searchByGroup2.append(LangLoader.langString471, null);
		this.searchByGroup2.append(LangLoader.langString472, null);
		// Search by (engine 4)
		this.searchByGroup4 = new ChoiceGroup(LangLoader.langString469 + " ("
				+ LangLoader.langString467 + "4)", ChoiceGroup.MULTIPLE);
		this.searchByGroup4.append(LangLoader.langString470, null);
		this.searchByGroup4.append(LangLoader.langString471, null);
		this.searchByGroup4.append(LangLoader.langString472, null);
		// Search by (engine 6)
		this.searchByGroup6 = new ChoiceGroup(LangLoader.langString469 + " ("
				+ LangLoader.langString467 + "6)", ChoiceGroup.MULTIPLE);
		this.searchByGroup6.append(LangLoader.langString470, null);
		this.searchByGroup6.append(LangLoader.langString471, null);
		this.searchByGroup6.append(LangLoader.langString472, null);
		// Search by (engine 3)
		this.searchByGroup3 = new ChoiceGroup(LangLoader.langString469 + " ("
				+ LangLoader.langString467 + "3)", ChoiceGroup.MULTIPLE);
		this.searchByGroup3.append(LangLoader.langString470, null);
		this.searchByGroup3.append(LangLoader.langString471, null);
		this.searchByGroup3.append(LangLoader.langString472, null);
		// Search by (engine 5)
		this.searchByGroup5 = new ChoiceGroup(LangLoader.langString469 + " ("
				+ LangLoader.langString467 + "5)", ChoiceGroup.POPUP);
		this.searchByGroup5.append(LangLoader.langString470, null);
		this.searchByGroup5.append(LangLoader.langString471, null);
		this.searchByGroup5.append(LangLoader.langString472, null);
		// Search by (engine 1)
		this.searchByGroup1 = new ChoiceGroup(LangLoader.langString469 + " ("
				+ LangLoader.langString467 + "1)", ChoiceGroup.POPUP);
		this.searchByGroup1.append(LangLoader.langString470, null);
		this.searchByGroup1.append(LangLoader.langString471, null);
		this.searchByGroup1.append(LangLoader.langString472, null);
		this.searchByGroup1.append(LangLoader.langString473, null);
		this.searchByGroup1.append(LangLoader.langString474, null);
		// Match (engine 2)
		this.matchGroup2 = new ChoiceGroup(LangLoader.langString475 + " ("
				+ LangLoader.langString467 + "2)", ChoiceGroup.POPUP);
		this.matchGroup2.append(LangLoader.langString476, null);
		this.matchGroup2.append(LangLoader.langString477, null);
		// Match (engine 3)
		this.matchGroup3 = new ChoiceGroup(LangLoader.langString475 + " ("
				+ LangLoader.langString467 + "3)", ChoiceGroup.POPUP);
		this.matchGroup3.append(LangLoader.langString476, null);
		this.matchGroup3.append(LangLoader.langString477, null);
		// Reply encoding (engine 1)
		this.replyEncodingGroup1 = new ChoiceGroup(LangLoader.langString482 + "("
				+ LangLoader.langString467 + "1)", ChoiceGroup.POPUP);
		this.replyEncodingGroup1.append(LangLoader.langString483, null);
		this.replyEncodingGroup1.append(LangLoader.langString484, null);
		this.replyEncodingGroup1.append(LangLoader.langString485, null);
	}

	// Loads the settings into the form.
	public final void loadSettings() {
		int value = 0;
		if ((value = this.player.getSearchReadsTags()) >= 0
				&& value < this.directionGroup.size()) {
			this.directionGroup.setSelectedIndex(value, true);
		}

		if ((value = this.player.getSearchSwapsParts()) >= 0
				&& value < this.alignmentGroup.size()) {
			this.alignmentGroup.setSelectedIndex(value, true);
		}

		// Bit n of this value checks flag item n; e.g. 21 (binary 10101) checks items 0, 2 and 4.
		value = this.player.getSearchSeparators();

		for (int bit = 0; bit < this.flagsGroup.size(); ++bit) {
			this.flagsGroup.setSelectedIndex(bit, (value & 1 << bit) != 0);
		}

		if ((value = this.player.getSearchKeepsExtension()) >= 0
				&& value < this.serverGroup.size()) {
			this.serverGroup.setSelectedIndex(value, true);
		}

		if ((value = this.player.getDefaultSearchMode()) >= 0
				&& value < this.searchEncodingGroup.size()) {
			this.searchEncodingGroup.setSelectedIndex(value, true);
		}

		if ((value = this.player.getAutoSearchSource()) >= 0
				&& value < this.saveToGroup.size()) {
			this.saveToGroup.setSelectedIndex(value, true);
		}

		this.customFolderField.setString(this.elsaRex.getLyricPath());
		value = this.player.getDefaultSearchType();
		// This value is not range-checked. It must be 0-5, or setSelectedIndex throws
		// IndexOutOfBoundsException, and it also picks which engine groups are appended below.
		this.engineGroup.setSelectedIndex(value, true);

		int optionValue;
		// Deletes from the end so the remaining indices stay valid, and keeps items up to and
		// including the engine group.
		for (optionValue = this.size() - 1; optionValue >= this.engineItemIndex + 1; --optionValue) {
			this.delete(optionValue);
		}

		// Engines 0-2 show a search-by group plus its extra group, and engines 3-5 a single group.
		// Groups that are not shown keep their selections, and saveSettings still reads them.
		if (value == 0) {
			this.append(this.searchByGroup1);
			this.append(this.replyEncodingGroup1);
		} else if (value == 1) {
			this.append(this.searchByGroup2);
			this.append(this.matchGroup2);
		} else if (value == 2) {
			this.append(this.searchByGroup3);
			this.append(this.matchGroup3);
		} else if (value == 3) {
			this.append(this.searchByGroup4);
		} else if (value == 4) {
			this.append(this.searchByGroup5);
		} else if (value == 5) {
			this.append(this.searchByGroup6);
		}

		// Layout, mirrored by saveSettings: [0] has the engine 1 index in the low nibble and the
		// engine 1 extra index in the next nibble. In [1] and [2], bit 0 is the extra index and
		// bits 1 and up are the engine 2 or 3 flags. [3] and [5] are the engine 4 and 6 flag masks,
		// and [4] is the engine 5 index. The array needs at least 6 entries.
		int[] engineOptions = this.player.getSearchTypeOptions();
		if ((optionValue = engineOptions[0] & 0xf) >= 0 && optionValue < this.searchByGroup1.size()) {
			this.searchByGroup1.setSelectedIndex(optionValue, true);
		}

		if ((optionValue = engineOptions[0] >> 4 & 0xf) >= 0 && optionValue < this.replyEncodingGroup1.size()) {
			this.replyEncodingGroup1.setSelectedIndex(optionValue, true);
		}

		// e.g. 11 (binary 1011) gives flags 5 (items 0 and 2) here and extra index 1 below.
		optionValue = engineOptions[1] >> 1;

		int bit;
		for (bit = 0; bit < this.searchByGroup2.size(); ++bit) {
			this.searchByGroup2.setSelectedIndex(bit, (optionValue & 1 << bit) != 0);
		}

		if ((optionValue = engineOptions[1] & 1) >= 0 && optionValue < this.matchGroup2.size()) {
			this.matchGroup2.setSelectedIndex(optionValue, true);
		}

		optionValue = engineOptions[2] >> 1;

		for (bit = 0; bit < this.searchByGroup3.size(); ++bit) {
			this.searchByGroup3.setSelectedIndex(bit, (optionValue & 1 << bit) != 0);
		}

		if ((optionValue = engineOptions[2] & 1) >= 0 && optionValue < this.matchGroup3.size()) {
			this.matchGroup3.setSelectedIndex(optionValue, true);
		}

		optionValue = engineOptions[3];

		for (bit = 0; bit < this.searchByGroup4.size(); ++bit) {
			this.searchByGroup4.setSelectedIndex(bit, (optionValue & 1 << bit) != 0);
		}

		if ((optionValue = engineOptions[4]) >= 0 && optionValue < this.searchByGroup5.size()) {
			this.searchByGroup5.setSelectedIndex(optionValue, true);
		}

		optionValue = engineOptions[5];

		for (bit = 0; bit < this.searchByGroup6.size(); ++bit) {
			this.searchByGroup6.setSelectedIndex(bit, (optionValue & 1 << bit) != 0);
		}

	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == this.okCommand) {
			this.saveSettings();
			// With no return screen, OK goes to ElsaRex's main screen.
			if (this.returnDisplay == null) {
				this.elsaRex.showMainScreen();
			} else {
				Display.getDisplay(this.elsaRex).setCurrent(
						this.returnDisplay);
			}
		} else {
			if (command == this.resetCommand) {
				// Defaults are restored in settings first, then reloaded so the form shows them.
				this.player.resetDefaults();
				this.loadSettings();
			} else if (command == this.browseCommand) {
				TextInputBrowser browser = new TextInputBrowser(this.elsaRex,
						this, this.customFolderField);
				Display.getDisplay(this.elsaRex).setCurrent(browser);
			}

		}
	}

	/**
	 * Saving first keeps edits made in the other items, since loadSettings reloads every item from
	 * settings. It then rebuilds the engine items for the new engine.
	 */
	public final void itemStateChanged(Item item) {
		if (item == this.saveToGroup) {

		} else if (item == this.engineGroup) { // Search engine
			this.saveSettings();
			this.loadSettings();
		}

	}

	/**
	 * Writes every group, including engine groups not currently on the form, so their last loaded
	 * or edited selections are stored too.
	 */
	private void saveSettings() {
		int value = this.directionGroup.getSelectedIndex();
		this.player.setSearchReadsTags(value);
		value = this.alignmentGroup.getSelectedIndex();
		this.player.setSearchSwapsParts(value);
		value = 0;

		int bits;
		for (bits = 0; bits < this.flagsGroup.size(); ++bits) { // Lyric display flags
			if (this.flagsGroup.isSelected(bits)) {
				// Inverse of loadSettings: each checked item n adds 2^n.
				value += 1 << bits;
			}
		}

		this.player.setSearchSeparators(value);
		value = this.serverGroup.getSelectedIndex();
		this.player.setSearchKeepsExtension(value);
		value = this.searchEncodingGroup.getSelectedIndex();
		this.player.setDefaultSearchMode(value);
		value = this.saveToGroup.getSelectedIndex();
		this.player.setAutoSearchSource(value);
		this.elsaRex.setLyricPath(this.customFolderField.getString());
		value = this.engineGroup.getSelectedIndex();
		this.player.setDefaultSearchType(value);
		// The palette array is filled in place, then passed to setSearchTypeOptions.
		int[] engineOptions = this.player.getSearchTypeOptions();
		// e.g. engine 1 index 3 with extra index 2 stores 3 + (2 << 4) = 35.
		engineOptions[0] = this.searchByGroup1.getSelectedIndex()
				+ (this.replyEncodingGroup1.getSelectedIndex() << 4); // Search by (engine 1)
		bits = 0;

		int index;
		for (index = 0; index < this.searchByGroup2.size(); ++index) {
			// Search by (engine 2)
			if (this.searchByGroup2.isSelected(index)) {
				bits += 1 << index;
			}
		}

		// Bit 0 holds the extra index, which fits because matchGroup2 has two items (0 or 1).
		// e.g. items 0 and 2 checked with extra 1 gives (5 << 1) + 1 = 11.
		engineOptions[1] = (bits << 1) + this.matchGroup2.getSelectedIndex(); // Search by (engine 2)
		bits = 0;

		for (index = 0; index < this.searchByGroup3.size(); ++index) {
			// Search by (engine 3)
			if (this.searchByGroup3.isSelected(index)) {
				bits += 1 << index;
			}
		}

		// Same packing as engine 2; matchGroup3 also has two items.
		engineOptions[2] = (bits << 1) + this.matchGroup3.getSelectedIndex(); // Search by (engine 3)
		bits = 0;

		for (index = 0; index < this.searchByGroup4.size(); ++index) {
			// Search by (engine 4)
			if (this.searchByGroup4.isSelected(index)) {
				bits += 1 << index;
			}
		}

		engineOptions[3] = bits; // Search by (engine 4)
		engineOptions[4] = this.searchByGroup5.getSelectedIndex(); // Search by (engine 5)
		bits = 0;

		for (index = 0; index < this.searchByGroup6.size(); ++index) {
			// Search by (engine 6)
			if (this.searchByGroup6.isSelected(index)) {
				bits += 1 << index;
			}
		}

		engineOptions[5] = bits; // Search by (engine 6)
		this.player.setSearchTypeOptions(engineOptions);
	}
}
