package elsarex;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

// 设置 显示效果 图层 界面
public final class SettingsForm3 extends Form implements CommandListener, ItemStateListener {
	private Command okCommand = null;

	private Command resetCommand = null;

	private Command previewCommand = null; // 预览命令

	private ChoiceGroup directionGroup = null; // 显示方向

	private ChoiceGroup alignmentGroup = null; // 歌词对齐

	private ChoiceGroup flagsGroup = null; // 各种显示标志

	private ChoiceGroup charsetGroup = null; // 字符集

	private ChoiceGroup orientationGroup = null; // 歌词定位

	private ChoiceGroup colorGroup = null; // 图层颜色

	private ChoiceGroup effectGroup = null; // 显示风格 6种显示方式

	private ChoiceGroup layer1Group = null; // 图层1

	private ChoiceGroup layer1ExtraGroup = null; // 图层1 追加

	private ChoiceGroup layer2Group = null; // 图层2

	private ChoiceGroup layer2ExtraGroup = null; // 图层2 追加

	private ChoiceGroup layer4Group = null; // 图层4

	private ChoiceGroup layer3ExtraGroup = null; // 图层3 追加

	private ChoiceGroup layer3Group = null; // 图层3

	private ChoiceGroup layer5Group = null; // 图层5

	private ChoiceGroup layer6Group = null; // 图层6

	private TextField pathField = null; // 歌词文件路径

	private ElsaRex elsaRex = null;

	private LyricCanvas settings = null; // 歌词设置对象

	private Displayable returnDisplay = null; // 退回到上一页面

	private int baseItemCount = 0; // 显示风格项在表单中的索引

	public SettingsForm3(ElsaRex elsaRex, LyricCanvas settings, Displayable returnDisplay) { // 构造函数
		super(LangLoader.langString181); // 菜单标题
		this.elsaRex = elsaRex;
		this.settings = settings;
		this.returnDisplay = returnDisplay;
		this.setCommandListener(this);
		// Command type 4 is Command.OK and 8 is Command.ITEM. The last argument is the priority,
		// and lower values are more important.
		this.okCommand = new Command(LangLoader.langString8, 4, 0); // 创建 确认 命令
		this.addCommand(this.okCommand);
		this.resetCommand = new Command(LangLoader.langString392, 4, 1); // 创建
																			// 恢复默认设置
																			// 命令
		this.addCommand(this.resetCommand);
		this.previewCommand = new Command(LangLoader.langString528, 8, 2); // 创建
																			// 预览
																			// 命令
		this.addCommand(this.previewCommand);
		this.setItemStateListener(this); // 给表单设置项目状态监听器

		// 设置显示方向
		this.directionGroup = new ChoiceGroup(LangLoader.langString609, 4);
		this.directionGroup.append(LangLoader.langString610, (Image) null);
		this.directionGroup.append(LangLoader.langString611, (Image) null);
		this.append(this.directionGroup);
		// 歌词对齐
		this.alignmentGroup = new ChoiceGroup(LangLoader.langString613, 4);
		this.alignmentGroup.append(LangLoader.langString614, (Image) null);
		this.alignmentGroup.append(LangLoader.langString615, (Image) null);
		this.alignmentGroup.append(LangLoader.langString616, (Image) null);
		this.append(this.alignmentGroup);
		// 各种显示标记
		this.flagsGroup = new ChoiceGroup(LangLoader.langString617, 2);
		this.flagsGroup.append(LangLoader.langString618, (Image) null);
		this.flagsGroup.append(LangLoader.langString619, (Image) null);
		this.flagsGroup.append(LangLoader.langString620, (Image) null);
		this.flagsGroup.append(LangLoader.langString621, (Image) null);
		this.flagsGroup.append(LangLoader.langString622, (Image) null);
		this.append(this.flagsGroup);
		// 歌词定位
		this.orientationGroup = new ChoiceGroup(LangLoader.langString478, 4);
		this.orientationGroup.append(LangLoader.langString479, (Image) null);
		this.orientationGroup.append(LangLoader.langString480, (Image) null);
		this.append(this.orientationGroup);
		// 字符集
		this.charsetGroup = new ChoiceGroup(LangLoader.langString481, 4);
		this.charsetGroup.append("ANSI(GB2312)", (Image) null);
		this.charsetGroup.append("Unicode", (Image) null);
		this.charsetGroup.append("UTF-8", (Image) null);
		this.append(this.charsetGroup);
		// 图层颜色
		this.colorGroup = new ChoiceGroup(LangLoader.langString508 + " ("
				+ LangLoader.langString467 + ")", 4);
		this.colorGroup.append(LangLoader.langString623, (Image) null);
		this.colorGroup.append(LangLoader.langString509, (Image) null);
		this.colorGroup.append(this.elsaRex.getFirstPresetName(), (Image) null);
		this.colorGroup.append(this.elsaRex.getSecondPresetName(), (Image) null);
		this.colorGroup.append(LangLoader.langString511, (Image) null);
		this.append(this.colorGroup);
		// 歌词文件路径
		this.pathField = new TextField(LangLoader.langString529, (String) "",
				128, 0);
		this.append(this.pathField);
		// 显示风格
		this.effectGroup = new ChoiceGroup(LangLoader.langString464 + " ("
				+ LangLoader.langString467 + ")", 4);
		this.effectGroup.append(LangLoader.langString465 + "1(3GOPO)",
				(Image) null);
		this.effectGroup.append(LangLoader.langString465 + "2(3GOPO)",
				(Image) null);
		this.effectGroup.append(LangLoader.langString465 + "3(3GOPO)",
				(Image) null);
		this.effectGroup.append(LangLoader.langString465 + "4(3GOPO)",
				(Image) null);
		this.effectGroup.append(LangLoader.langString465 + "5("
				+ LangLoader.langString466 + ")", (Image) null);
		this.effectGroup.append(
				LangLoader.langString465 + "6(" + LangLoader.langString466 + ")",
				(Image) null);
		// append returns the new item's index. loadSettings deletes and rebuilds everything after
		// this index, so any item that must survive has to be appended before the display style.
		this.baseItemCount = this.append(this.effectGroup); // 其后的项目随显示风格变化
		// 图层2
		this.layer2Group = new ChoiceGroup(LangLoader.langString469 + " ("
				+ LangLoader.langString467 + "2)", 2);
		this.layer2Group.append(LangLoader.langString470, (Image) null);
		this.layer2Group.append(LangLoader.langString471, (Image) null);
		this.layer2Group.append(LangLoader.langString472, (Image) null);
		// 图层4
		this.layer4Group = new ChoiceGroup(LangLoader.langString469 + " ("
				+ LangLoader.langString467 + "4)", 2);
		this.layer4Group.append(LangLoader.langString470, (Image) null);
		this.layer4Group.append(LangLoader.langString471, (Image) null);
		this.layer4Group.append(LangLoader.langString472, (Image) null);
		// 图层6
		this.layer6Group = new ChoiceGroup(LangLoader.langString469 + " ("
				+ LangLoader.langString467 + "6)", 2);
		this.layer6Group.append(LangLoader.langString470, (Image) null);
		this.layer6Group.append(LangLoader.langString471, (Image) null);
		this.layer6Group.append(LangLoader.langString472, (Image) null);
		// 图层3
		this.layer3Group = new ChoiceGroup(LangLoader.langString469 + " ("
				+ LangLoader.langString467 + "3)", 2);
		this.layer3Group.append(LangLoader.langString470, (Image) null);
		this.layer3Group.append(LangLoader.langString471, (Image) null);
		this.layer3Group.append(LangLoader.langString472, (Image) null);
		// 图层5
		this.layer5Group = new ChoiceGroup(LangLoader.langString469 + " ("
				+ LangLoader.langString467 + "5)", 4);
		this.layer5Group.append(LangLoader.langString470, (Image) null);
		this.layer5Group.append(LangLoader.langString471, (Image) null);
		this.layer5Group.append(LangLoader.langString472, (Image) null);
		// 图层1
		this.layer1Group = new ChoiceGroup(LangLoader.langString469 + " ("
				+ LangLoader.langString467 + "1)", 4);
		this.layer1Group.append(LangLoader.langString470, (Image) null);
		this.layer1Group.append(LangLoader.langString471, (Image) null);
		this.layer1Group.append(LangLoader.langString472, (Image) null);
		this.layer1Group.append(LangLoader.langString473, (Image) null);
		this.layer1Group.append(LangLoader.langString474, (Image) null);
		// 图层2 追加
		this.layer2ExtraGroup = new ChoiceGroup(LangLoader.langString475 + " ("
				+ LangLoader.langString467 + "2)", 4);
		this.layer2ExtraGroup.append(LangLoader.langString476, (Image) null);
		this.layer2ExtraGroup.append(LangLoader.langString477, (Image) null);
		// 图层3 追加
		this.layer3ExtraGroup = new ChoiceGroup(LangLoader.langString475 + " ("
				+ LangLoader.langString467 + "3)", 4);
		this.layer3ExtraGroup.append(LangLoader.langString476, (Image) null);
		this.layer3ExtraGroup.append(LangLoader.langString477, (Image) null);
		// 图层1 追加
		this.layer1ExtraGroup = new ChoiceGroup(LangLoader.langString482 + "("
				+ LangLoader.langString467 + "1)", 4);
		this.layer1ExtraGroup.append(LangLoader.langString483, (Image) null);
		this.layer1ExtraGroup.append(LangLoader.langString484, (Image) null);
		this.layer1ExtraGroup.append(LangLoader.langString485, (Image) null);
	}

	// 加载设置数据
	public final void loadSettings() {
		int value = 0;
		if ((value = this.settings.getSearchReadsTags()) >= 0
				&& value < this.directionGroup.size()) {
			this.directionGroup.setSelectedIndex(value, true);
		}

		if ((value = this.settings.getSearchSwapsParts()) >= 0
				&& value < this.alignmentGroup.size()) {
			this.alignmentGroup.setSelectedIndex(value, true);
		}

		// Bit n of this value checks flag item n; e.g. 21 (binary 10101) checks items 0, 2 and 4.
		value = this.settings.getSearchSeparators();

		for (int bit = 0; bit < this.flagsGroup.size(); ++bit) {
			this.flagsGroup.setSelectedIndex(bit, (value & 1 << bit) != 0);
		}

		if ((value = this.settings.getSearchKeepsExtension()) >= 0
				&& value < this.orientationGroup.size()) {
			this.orientationGroup.setSelectedIndex(value, true);
		}

		if ((value = this.settings.getDefaultSearchMode()) >= 0
				&& value < this.charsetGroup.size()) {
			this.charsetGroup.setSelectedIndex(value, true);
		}

		if ((value = this.settings.getAutoSearchSource()) >= 0
				&& value < this.colorGroup.size()) {
			this.colorGroup.setSelectedIndex(value, true);
		}

		this.pathField.setString(this.elsaRex.getLyricPath());
		value = this.settings.getDefaultSearchType();
		// This value is not range-checked. It must be 0-5, or setSelectedIndex throws
		// IndexOutOfBoundsException, and it also picks which layer groups are appended below.
		this.effectGroup.setSelectedIndex(value, true);

		int layerValue;
		// Deletes from the end so the remaining indices stay valid, and keeps items up to and
		// including the display style.
		for (layerValue = this.size() - 1; layerValue >= this.baseItemCount + 1; --layerValue) {
			this.delete(layerValue);
		}

		// Styles 0-2 show a layer group plus its extra group, and styles 3-5 a single group.
		// Groups that are not shown keep their selections, and saveSettings still reads them.
		if (value == 0) {
			this.append(this.layer1Group);
			this.append(this.layer1ExtraGroup);
		} else if (value == 1) {
			this.append(this.layer2Group);
			this.append(this.layer2ExtraGroup);
		} else if (value == 2) {
			this.append(this.layer3Group);
			this.append(this.layer3ExtraGroup);
		} else if (value == 3) {
			this.append(this.layer4Group);
		} else if (value == 4) {
			this.append(this.layer5Group);
		} else if (value == 5) {
			this.append(this.layer6Group);
		}

		// Layout, mirrored by saveSettings: [0] has the layer 1 index in the low nibble and the
		// layer 1 extra index in the next nibble. In [1] and [2], bit 0 is the extra index and
		// bits 1 and up are the layer 2 or 3 flags. [3] and [5] are the layer 4 and 6 flag masks,
		// and [4] is the layer 5 index. The array needs at least 6 entries.
		int[] layerSettings = this.settings.getSearchTypeOptions();
		if ((layerValue = layerSettings[0] & 0xf) >= 0 && layerValue < this.layer1Group.size()) {
			this.layer1Group.setSelectedIndex(layerValue, true);
		}

		if ((layerValue = layerSettings[0] >> 4 & 0xf) >= 0 && layerValue < this.layer1ExtraGroup.size()) {
			this.layer1ExtraGroup.setSelectedIndex(layerValue, true);
		}

		// e.g. 11 (binary 1011) gives flags 5 (items 0 and 2) here and extra index 1 below.
		layerValue = layerSettings[1] >> 1;

		int bit;
		for (bit = 0; bit < this.layer2Group.size(); ++bit) {
			this.layer2Group.setSelectedIndex(bit, (layerValue & 1 << bit) != 0);
		}

		if ((layerValue = layerSettings[1] & 1) >= 0 && layerValue < this.layer2ExtraGroup.size()) {
			this.layer2ExtraGroup.setSelectedIndex(layerValue, true);
		}

		layerValue = layerSettings[2] >> 1;

		for (bit = 0; bit < this.layer3Group.size(); ++bit) {
			this.layer3Group.setSelectedIndex(bit, (layerValue & 1 << bit) != 0);
		}

		if ((layerValue = layerSettings[2] & 1) >= 0 && layerValue < this.layer3ExtraGroup.size()) {
			this.layer3ExtraGroup.setSelectedIndex(layerValue, true);
		}

		layerValue = layerSettings[3];

		for (bit = 0; bit < this.layer4Group.size(); ++bit) {
			this.layer4Group.setSelectedIndex(bit, (layerValue & 1 << bit) != 0);
		}

		if ((layerValue = layerSettings[4]) >= 0 && layerValue < this.layer5Group.size()) {
			this.layer5Group.setSelectedIndex(layerValue, true);
		}

		layerValue = layerSettings[5];

		for (bit = 0; bit < this.layer6Group.size(); ++bit) {
			this.layer6Group.setSelectedIndex(bit, (layerValue & 1 << bit) != 0);
		}

	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == this.okCommand) { // 确定命令
			this.saveSettings();
			// With no return screen, OK goes to ElsaRex's main screen.
			if (this.returnDisplay == null) {
				this.elsaRex.showMainScreen(); // 没有退回页面
			} else {
				Display.getDisplay(this.elsaRex).setCurrent(
						this.returnDisplay); // 恢复到上个界面
			}
		} else { // 恢复默认设置 | 预览
			if (command == this.resetCommand) { // 恢复默认设置
				// Defaults are restored in settings first, then reloaded so the form shows them.
				this.settings.resetDefaults();
				this.loadSettings();
			} else if (command == this.previewCommand) { // 预览
				TextInputBrowser browser = new TextInputBrowser(this.elsaRex,
						this, this.pathField);
				Display.getDisplay(this.elsaRex).setCurrent(browser);
			}

		}
	}

	/**
	 * Saving first keeps edits made in the other items, since loadSettings reloads every item from
	 * settings. It then rebuilds the layer items for the new style.
	 */
	public final void itemStateChanged(Item item) { // 显示风格改变时保存设置并重建表单
		if (item == this.colorGroup) {

		} else if (item == this.effectGroup) { // 显示风格
			this.saveSettings();
			this.loadSettings();
		}

	}

	/**
	 * Writes every group, including layer groups not currently on the form, so their last loaded
	 * or edited selections are stored too.
	 */
	private void saveSettings() { // 保存设置
		int value = this.directionGroup.getSelectedIndex(); // 显示方向索引0-1
		this.settings.setSearchReadsTags(value); // 设置显示方向
		value = this.alignmentGroup.getSelectedIndex(); // 歌词对齐方式 0-2
		this.settings.setSearchSwapsParts(value); // 设置歌词对齐
		value = 0;

		int bits;
		for (bits = 0; bits < this.flagsGroup.size(); ++bits) { // 各种显示标记
			if (this.flagsGroup.isSelected(bits)) {
				// Inverse of loadSettings: each checked item n adds 2^n.
				value += 1 << bits;
			}
		}

		this.settings.setSearchSeparators(value); // 设置各种显示标记
		value = this.orientationGroup.getSelectedIndex(); // 歌词定位 0-1
		this.settings.setSearchKeepsExtension(value); // 设置歌词定位
		value = this.charsetGroup.getSelectedIndex(); // 字符集 0-2
		this.settings.setDefaultSearchMode(value); // 设置字符集
		value = this.colorGroup.getSelectedIndex(); // 图层颜色 0-4
		this.settings.setAutoSearchSource(value); // 设置图层颜色
		this.elsaRex.setLyricPath(this.pathField.getString());
		value = this.effectGroup.getSelectedIndex(); // 显示风格索引 0-5
		this.settings.setDefaultSearchType(value); // 设置显示模式
		// The palette array is filled in place, then passed to setSearchTypeOptions.
		int[] layerSettings = this.settings.getSearchTypeOptions(); // 获取图层设置
		// e.g. layer 1 index 3 with extra index 2 stores 3 + (2 << 4) = 35.
		layerSettings[0] = this.layer1Group.getSelectedIndex()
				+ (this.layer1ExtraGroup.getSelectedIndex() << 4); // 图层1
		bits = 0;

		int index;
		for (index = 0; index < this.layer2Group.size(); ++index) {
			// 图层2
			if (this.layer2Group.isSelected(index)) {
				bits += 1 << index;
			}
		}

		// Bit 0 holds the extra index, which fits because layer2ExtraGroup has two items (0 or 1).
		// e.g. items 0 and 2 checked with extra 1 gives (5 << 1) + 1 = 11.
		layerSettings[1] = (bits << 1) + this.layer2ExtraGroup.getSelectedIndex(); // 图层2
		bits = 0;

		for (index = 0; index < this.layer3Group.size(); ++index) {
			// 图层3
			if (this.layer3Group.isSelected(index)) {
				bits += 1 << index;
			}
		}

		// Same packing as layer 2; layer3ExtraGroup also has two items.
		layerSettings[2] = (bits << 1) + this.layer3ExtraGroup.getSelectedIndex(); // 图层3
		bits = 0;

		for (index = 0; index < this.layer4Group.size(); ++index) {
			// 图层4
			if (this.layer4Group.isSelected(index)) {
				bits += 1 << index;
			}
		}

		layerSettings[3] = bits; // 图层4
		layerSettings[4] = this.layer5Group.getSelectedIndex(); // 图层5
		bits = 0;

		for (index = 0; index < this.layer6Group.size(); ++index) {
			// 图层6
			if (this.layer6Group.isSelected(index)) {
				bits += 1 << index;
			}
		}

		layerSettings[5] = bits; // 图层6
		this.settings.setSearchTypeOptions(layerSettings);
	}
}
