package elsarex;

import javax.microedition.lcdui.Graphics;

/**
 * Color slots for one entry: five for settings (group 0), four for a color scheme (group 1). Edits
 * go to a private copy until confirmed.
 */
public final class ColorListScreen extends ListCanvas implements ValueListener {
	//頁面狀態
	private int group;	//0: settings; 1: color scheme
	private int index;
	private String[] labels;
	private int count = 0;
	private int[] colors2 = new int[0];
	//服務引用
	private ElsaRex owner;
	private LyricCanvas settingsStore;	//設置
	private ReaderCanvas colorStore;	//配色方案
	public ColorListScreen(ElsaRex owner, LyricCanvas settingsStore, ReaderCanvas colorStore) {
		super(owner);
		this.owner = owner;
		this.settingsStore = settingsStore;
		this.colorStore = colorStore;
		super.setSoftkeys(LangLoader.langString144, LangLoader.langString9, LangLoader.langString135);
		setTitleShown(true);
		setFooterShown(true);
		setShowColor(true);
	}

	/**
	 * Held keys repeat as presses so the selection keeps moving.
	 */
	protected final void onKeyRepeat(int keyCode) {
		keyPressed(keyCode);
	}

	protected final void paint(Graphics g) {
		//刷新底色
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);
		//刷新選項
		super.paint(g);
	}
	
	//返回上一頁
	private void rebuildNumberLabels() {
		owner.showChooser(group, index);
	}
	
	/**
	 * cs is copied, so Back discards edits. It needs at least five values for group 0 and four for
	 * group 1, or popLevel reads past its end.
	 */
	public final void setSelection(int grp, int index, int[] cs) {
		group = grp;
		this.index = index;
		colors2 = new int[cs.length];
		System.arraycopy(cs, 0, colors2, 0, cs.length);
		popLevel();
	}
	
	private void popLevel() {
		String[] vitems = null;
		switch (group) {
		case 0:	//settings
			vitems = new String[]{LangLoader.langString208, LangLoader.langString68, LangLoader.langString70, LangLoader.langString209, LangLoader.langString210};
			break;
		case 1:	//color scheme
			vitems = new String[]{LangLoader.langString332, LangLoader.langString333, LangLoader.langString334, LangLoader.langString335};
			break;
		}
		labels = vitems;
		if (labels==null || labels.length==0) {
			count = 0;
			labels = null;
		} else {
			count = labels.length;
		}
		
		setItemsAt(labels, null);
		int[] cc = new int[count];
		for (int i=0; i<cc.length; i++) {
			cc[i] = colors2[i];
		}
		setColors(cc);
		
		// index is zero-based; the title counts from 1.
		showTitle(LangLoader.langString459+" - "+LangLoader.langString454+(index+1), 20);
	}
	
	protected final void handleAction(MenuModel menu, int event, int sel) {
		if (menu==null) {
			// Confirm stores the edited copy before closing; Back closes without storing it.
			if (event == -1) {	//確定
				//保存圖層設置
				switch (group) {	//顔色配置
				case 0:
					settingsStore.setGridRow(index, colors2);
					break;
				case 1:	//保存圖層顔色
					colorStore.setColorScheme(index, colors2);
					break;
				}
				rebuildNumberLabels();
			} else if (event == -3) {	//返回
				rebuildNumberLabels();
			} else if (event == -2) {	//選中某項
				int cmd = sel;
				switch (group) {	//顔色配置
				case 0:
					if (cmd == 0) {
						// The opid given to the picker (1-5 here, 6-9 below) selects the slot
						// onChanged writes.
						owner.showColorPicker(this, this, LangLoader.langString208, 1, colors2[0]);
					} else if (cmd == 1) {
						owner.showColorPicker(this, this, LangLoader.langString68, 2, colors2[1]);
					} else if (cmd == 2) {
						owner.showColorPicker(this, this, LangLoader.langString70, 3, colors2[2]);
					} else if (cmd == 3) {
						owner.showColorPicker(this, this, LangLoader.langString209, 4, colors2[3]);
					} else if (cmd == 4) {
						owner.showColorPicker(this, this, LangLoader.langString210, 5, colors2[4]);
					}
					break;
				case 1:	//配色方案
					if (cmd == 0) {
						owner.showColorPicker(this, this, LangLoader.langString332, 6, colors2[0]);
					} else if (cmd == 1) {
						owner.showColorPicker(this, this, LangLoader.langString333, 7, colors2[1]);
					} else if (cmd == 2) {
						owner.showColorPicker(this, this, LangLoader.langString334, 8, colors2[2]);
					} else if (cmd == 3) {
						owner.showColorPicker(this, this, LangLoader.langString335, 9, colors2[3]);
					}
					break;
				}
			}
			
			return;
		}
	}

	/**
	 * Opids 1-5 and 6-9 map to slots 0-4 and 0-3. The list is rebuilt so the new color shows.
	 */
	public final void onChanged(int opid, int value) {
		System.out.println("applyColor = "+value);
		switch (opid) {
		case 1:colors2[0] = value;break;
		case 2:colors2[1] = value;break;
		case 3:colors2[2] = value;break;
		case 4:colors2[3] = value;break;
		case 5:colors2[4] = value;break;
		case 6:colors2[0] = value;break;
		case 7:colors2[1] = value;break;
		case 8:colors2[2] = value;break;
		case 9:colors2[3] = value;break;
		}
		popLevel();
	}
}
