package elsarex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Abstract file browser over a stack of directory paths. The bottom of pathStack is the rootPath
 * marker, so size 1 means the list of roots. Every deeper list has "..." at index 0 and its sorted
 * entries from index 1. Directory names end with '/', so paths are built by plain concatenation.
 * Picks go to the abstract callbacks, after which the caller's display is restored.
 */
public abstract class FileBrowser extends ListCanvas {
	/**
	 * Marker path at the bottom of pathStack. It is also the dirCache key for the list of roots.
	 */
	private String rootPath = "_Root";
	private boolean hasSingleRoot = false;

	private MIDlet midlet;

	private Displayable returnDisplay;

	private boolean extended;

	private boolean zipEnabled;

	private int mode;

	private String recordName;

	private String[] entries = null;

	private boolean[] selected;

	private Vector pathStack = new Vector();

	/**
	 * Written at index pathStack.size() just before a level is pushed, and read back by
	 * refreshList at the same size, so each depth keeps its own cursor. Depth must stay below 256.
	 */
	private int[] cursorStack = new int[256];

	private MenuModel mainMenu;

	private MenuModel actionMenu;

	private MenuModel encodingMenu;

	private MenuModel selectMenu;

	private MenuModel sortMenu;

	private static int MODE_COPY = 0;

	private static int MODE_MOVE = 1;

	/**
	 * The clipboard is static, so a copy or cut in one browser instance can be pasted from
	 * another.
	 */
	private static String clipboardPath = null;

	private static String[] clipboardNames = null;

	private static int clipboardMode;

	/**
	 * These static settings are shared by every browser instance.
	 */
	private static boolean cacheDisabled = false;

	private static boolean wildcardFilter = false;

	public static void initDirCache() {
		getDirCache();
	}

	private static boolean persistEnabled = true;

	/**
	 * Shared listing cache keyed by directory path. Each value is the array shown for that
	 * directory, slot 0 included.
	 */
	private static Hashtable dirCache = null;

	private static int sortOrder = 0;

	private String title;

	public FileBrowser(MIDlet midlet, Displayable returnDisplay,
			boolean extended, boolean zipEnabled, int mode,
			String recordName, String title) {
		super(midlet);
		this.midlet = midlet;
		this.returnDisplay = returnDisplay;
		this.extended = extended;
		this.zipEnabled = zipEnabled;
		this.mode = mode;
		this.recordName = recordName;
		this.title = title;

		if (mode == 1) {
			mainMenu = new MenuModel(0, new String[] {
					LangLoader.langString574, LangLoader.langString235,
					LangLoader.langString156, LangLoader.langString158 });
		} else {

			if (this.extended) {
				mainMenu = new MenuModel(0, new String[] {
						LangLoader.langString228, LangLoader.langString428,
						LangLoader.langString225, LangLoader.langString152,
						LangLoader.langString348, LangLoader.langString235,
						LangLoader.langString156, LangLoader.langString158 });
				selectMenu = new MenuModel(1,
						new String[] { LangLoader.langString150,
								LangLoader.langString153,
								LangLoader.langString154,
								LangLoader.langString155,
								LangLoader.langString151 });
				mainMenu.setSubMenu(2, selectMenu);
			} else {

				mainMenu = new MenuModel(0, new String[] {
						LangLoader.langString228, LangLoader.langString428,
						LangLoader.langString235, LangLoader.langString156,
						LangLoader.langString158 });
			}

			this.actionMenu = new MenuModel(1,
					new String[] { LangLoader.langString349,
							LangLoader.langString229,
							LangLoader.langString230,
							LangLoader.langString231,
							LangLoader.langString232,
							LangLoader.langString233,
							LangLoader.langString234,
							LangLoader.langString350,
							LangLoader.langString575 });

			this.mainMenu.setSubMenu(0, actionMenu);
			this.encodingMenu = new MenuModel(2,
					new String[] { LangLoader.langString351,
							LangLoader.langString352,
							LangLoader.langString353,
							LangLoader.langString354 });
			this.actionMenu.setSubMenu(0, this.encodingMenu);
			this.sortMenu = new MenuModel(1,
					new String[] { LangLoader.langString429,
							LangLoader.langString430,
							LangLoader.langString431,
							LangLoader.langString432 });
			this.mainMenu.setSubMenu(1, this.sortMenu);
		}

		setMenu(3, this.mainMenu);
		updateCommands();
		setTitleShown(true);
		setFooterShown(true);
		new TaskThread(this).start();
	}

	protected final void restoreLastPath() {
		pathStack.addElement(rootPath);
		String[] roots = FileAccess.getRoots();

		if (roots.length == 1) {
			hasSingleRoot = true;
			System.out.println("No more than one driver.");
		}

		if (this.recordName != null) {
			char[] record = null;
			String[] array = null;
			RecordStore rs = null;
			try {
				rs = RecordStore.openRecordStore(recordName, true);

				// Record 1 holds the last opened path as two bytes per char, low byte first, the
				// same layout saveState writes. An odd trailing byte is dropped by the halving. For
				// example '/' (0x2F) is stored as 2F 00.
				if (rs.getNumRecords() > 0) {
					byte[] b = rs.getRecord(1);
					if (b != null) {
						record = new char[b.length / 2];
						for (int i = 0; i < record.length; i++) {
							int c1 = b[i * 2] & 0xff;
							int c2 = b[i * 2 + 1] & 0xff;
							record[i] = (char) (c1 + (c2 << 8));
						}
				
						// Every prefix ending in '/' is pushed, so "e:/Music/Pop/" restores "e:/",
						// "e:/Music/" and "e:/Music/Pop/" as separate levels, and going back walks
						// up through each. Text after the last '/' is ignored, and a path with no
						// '/' restores nothing.
						int cnum = 0;
						for (int i = 0; i < record.length; i++) {
							if (record[i] == '/')
								cnum++;
						}
						if (cnum > 0) {
							array = new String[cnum];
							cnum = 0;
							for (int i = 0; i < record.length; i++) {
								if (record[i] == '/') {
									String s = String.valueOf(record, 0, i + 1);
									array[cnum++] = s;

								}
							}
						}
					}
				}
			} catch (Exception e) {
				array = null;

			} finally {
				try {
					if (rs != null) {
						rs.closeRecordStore();
						rs = null;
					}
				} catch (Exception e1) {
					array = null;
				}
			}

			if (array != null) {
				for (int i = 0; i < array.length; i++) {
					pathStack.addElement(array[i]);
				}
			} else {
				// Without a stored path, a device with a single root skips the root list and opens
				// that root directly. This matches the "back to root" actions, which keep
				// pathStack at size 2 in that case.
				if ((roots = FileAccess.getRoots()) != null && roots.length == 1) {
					pathStack.addElement(roots[0]);
				}
			}
		}
		refreshList();
	}

	public void showNotify() {
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
	}

	/**
	 * Saves the current path under recordName, writes the shared cache to the store, then drops
	 * the cache.
	 */
	public final void saveState() {
		if (recordName != null) {
			String filenames = recordName;
			String lastpath = (String) pathStack.lastElement();
			RecordStore rs = null;
			try {
				rs = RecordStore.openRecordStore(filenames, true);
				if (lastpath != null && lastpath.length() > 0) {
					char[] chars = lastpath.toCharArray();
					// This mirrors the read in restoreLastPath: two bytes per char, low byte
					// then high byte. Only the deepest path is saved, and its ancestors are
					// rebuilt from its prefixes.
					byte[] bytes = new byte[chars.length << 1];
					for (int i = 0; i < chars.length; i++) {
						bytes[i * 2] = (byte) chars[i];
						bytes[i * 2 + 1] = (byte) (chars[i] >>> 8);
					}
					if (rs.getNumRecords() < 1)
						rs.addRecord(bytes, 0, bytes.length);
					else
						rs.setRecord(1, bytes, 0, bytes.length);
				}
			} catch (Exception e) {

			} finally {
				try {
					if (rs != null) {
						rs.closeRecordStore();
						rs = null;
					}
				} catch (Exception e) {

				}
			}
		}
		if (dirCache != null) {
			if (persistEnabled) {
				String filename = RecordStoreUtil.fileHashTable;
				Hashtable hash = dirCache;

				if (hash != null && hash.size() > 0) {
					// The cache is flattened into one string array. For each directory it holds
					// the key, then its entries (slot 0 "..." included), then the "//////" marker.
					// getDirCache parses the same layout, so both must change together.
					Vector vecKey = new Vector();
					Enumeration keys = hash.keys();

					while (keys.hasMoreElements()) {
						String key = (String) keys.nextElement();
						vecKey.addElement(key);
						String[] values = (String[]) hash.get(key);
						for (int i = 0; values != null && i < values.length; i++) {
							vecKey.addElement(values[i]);
						}
						vecKey.addElement("//////");
					}
					String[] strs = new String[vecKey.size()];
					vecKey.copyInto(strs);
					RecordStoreUtil.saveStringArray(filename, strs, 0,
							strs.length);
				}

			}
			// Dropping the table makes the next getDirCache call reload from the store, or start
			// empty when persistence is off.
			dirCache = null;
		}
	}

	protected void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, this.width, this.height);
		super.paint(g);
	}

	private void updateCommands() {
		String leftLabel = LangLoader.langString134;
		String rightLabel = null;
		String middleLabel = null;
		// The cursor's item index, used to pick labels for the item under it.
		int itemIndex = openSelected();
		if (mode == 1) {
			middleLabel = LangLoader.langString9;
			if (pathStack.size() == 1 || itemIndex == 0) {
				rightLabel = LangLoader.langString135;
			} else if (entries != null && itemIndex >= 0
					&& itemIndex < entries.length
					&& FileAccess.isFile(entries[itemIndex])) {
				// In folder mode a file offers no right action.
				rightLabel = "";
			} else {
				rightLabel = LangLoader.langString576;
			}
		} else if (mode == 2) {
			middleLabel = LangLoader.langString9;
			rightLabel = LangLoader.langString135;
		} else {
			if (!hasSelection()) {
				middleLabel = LangLoader.langString9;
			} else {
				middleLabel = LangLoader.langString227;
			}
			if (!hasSelection() || !isSelectableFile(itemIndex)) {
				boolean isImage = entries != null && itemIndex >= 0
						&& itemIndex < entries.length
						&& FileAccess.isImage(entries[itemIndex]);
				if (isImage) {
					rightLabel = LangLoader.langString577;
				} else {
					rightLabel = LangLoader.langString135;
				}
			} else {
				itemIndex = openSelected();
				if (selected != null ? selected[itemIndex] : false) {
					rightLabel = LangLoader.langString226;
				} else {
					rightLabel = LangLoader.langString225;
				}
			}
		}
		super.setSoftkeys(leftLabel, middleLabel, rightLabel);
	}

	private void updateItemIcons() {
		int[] iconIndexes = new int[getItemCount()];
		for (int i = 0; i < iconIndexes.length; i++) {
			// At the root level every item gets the same icon. Below it, index 0 is "...", and
			// selection takes precedence over file type.
			if (pathStack.size() <= 1) {

				iconIndexes[i] = FileAccess.scaleToIcon(6);
			} else if (i == 0) {
				iconIndexes[i] = FileAccess.scaleToIcon(8);
			} else if (selected[i]) {

				iconIndexes[i] = FileAccess
						.scaleToIcon(12);
			} else if (FileAccess.isImage(entries[i])) {
				iconIndexes[i] = FileAccess.scaleToIcon(16);
			} else if (FileAccess.isFile(entries[i])) {

				iconIndexes[i] = FileAccess.getIconOffset(entries[i]);
			} else {

				iconIndexes[i] = FileAccess
						.scaleToIcon(7);
			}
		}
		setIconIndexes(iconIndexes);
	}

	protected void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		updateCommands();
		repaint();
	}

	protected final void onKeyRepeat(int keyCode) {
		keyPressed(keyCode);
	}

	private void saveSelectedItems() {
		if (!hasSelection() || pathStack.size() <= 1) {
			return;
		}
		String dirPath = (String) pathStack.lastElement();
		// The trailing '/' is removed for the subscriber, so "e:/Music/" becomes "e:/Music".
		if (dirPath.charAt(dirPath.length() - 1) == '/') {
			dirPath = dirPath.substring(0, dirPath.length() - 1);
		}
		// Sized for every item, but only the first count slots are filled, which is why
		// onItemsPicked also receives count.
		String[] saved = new String[this.entries.length];
		int count = 0;
		for (int i = 0; i < this.entries.length; i++) {
			if (selected[i]) {
				saved[count] = this.entries[i];
				count = count + 1;
			}
		}
		onItemsPicked(dirPath, saved, count);
		returnToCaller();
	}

	private void addDirectory(int itemIndex) {
		Vector stack = new Vector(128);
		int fileCount = 0;
		String item = entries[itemIndex];
		if (pathStack.size() == 1) {

			fileCount += collectDirectory(item, stack);
		} else if (!FileAccess.isFile(item)) {
			String current = (String) pathStack.lastElement();
			stack.addElement(current.concat(item));
		}
		// Breadth-first walk: the vector is used as a queue, taking from the front while
		// collectDirectory appends subdirectories at the back.
		while (stack.size() > 0) {
			String currDir = (String) stack.firstElement();

			if (!FileAccess.isFile(currDir)) {
				stack.removeElementAt(0);
				fileCount += collectDirectory(currDir, stack);
			}
		}
		returnToCaller();
		System.out.println("add dir finished. dir count = " + fileCount);
	}

	/**
	 * Reports each file in currDir through onItemPicked and queues its subdirectories. It returns
	 * the number of files reported. Listings read here are cached for later browsing.
	 */
	private int collectDirectory(String currDir, Vector stack) {
		int fileCount = 0;
		String[] fileNames = null;
		if (cacheDisabled || !getDirCache().containsKey(currDir)) {

			fileNames = null;
			if (wildcardFilter) {
				fileNames = FileAccess
						.listFilesFiltered(currDir, "*", true);
			} else {
				fileNames = FileAccess.listFiles(currDir);
			}
			String[] names0 = null;
			if (fileNames == null) {
				names0 = new String[1];
			} else {
				FileAccess.sortEntries(fileNames, 0, sortOrder);
				names0 = new String[fileNames.length + 1];
				System.arraycopy(fileNames, 0, names0, 1, fileNames.length);
			}
			names0[0] = "...";

			getDirCache().put(currDir, names0);
		} else {

			// Cached arrays carry "..." at slot 0, which is skipped so only real entries are
			// walked.
			String[] tmp = (String[]) getDirCache().get(currDir);
			if (tmp == null || tmp.length < 1) {

				fileNames = null;
			} else {

				fileNames = new String[tmp.length - 1];
				System.arraycopy(tmp, 1, fileNames, 0, fileNames.length);
			}
		}

		for (int i = 0; fileNames != null && i < fileNames.length; i++) {
			if (!FileAccess.isFile(fileNames[i])) {
				stack.addElement(currDir.concat(fileNames[i]));
			} else {
				String index = currDir;
				// Subscribers get the directory without its trailing '/', as in saveSelectedItems
				// and handleAction.
				if (index.endsWith("/"))
					index = index.substring(0, index.length() - 1);
				onItemPicked(index, fileNames[i]);
				fileCount++;
			}
		}
		return fileCount;
	}

	private static Hashtable getDirCache() {
		if (dirCache == null) {
			Hashtable hash = null;
			if (dirCache != null) {
				hash = dirCache;
			} else if (persistEnabled) {
				String filename = RecordStoreUtil.fileHashTable;
				hash = null;

				// load array
				String[] strs = RecordStoreUtil.loadStringArray(filename);

				int i = 0;
				if (strs != null) {
					hash = new Hashtable();
					Vector temp = new Vector();
					// Each group is read as the key, then entries up to the "//////" marker. A
					// final group with no marker runs to the end of the array.
					while (i < strs.length) {
						String key = strs[i++];
						temp.setSize(0);
						while (i < strs.length) {
							if (strs[i].equals("//////")) {
								i++;
								break; // finished load a table
							}
							temp.addElement(strs[i++]);
						}
						String[] values = new String[temp.size()];
						temp.copyInto(values);
						hash.put(key, values);
					}
				}
			}
			dirCache = hash;
			if (hash == null)
				dirCache = new Hashtable();
		}
		return dirCache;
	}

	private void refreshList() {
		String currentDir = (String) pathStack.lastElement();
		// The root list has no "..." entry. Every other directory gets one at index 0, even when
		// it is empty or cannot be listed. The array stored in the cache is the same one shown.
		if (cacheDisabled || !getDirCache().containsKey(currentDir)) {
			if (currentDir.equals(this.rootPath)) {
				this.entries = FileAccess.getRoots();
			} else {

				String[] fileNames = null;
				if (wildcardFilter) {
					fileNames = FileAccess.listFilesFiltered(currentDir, "*",
							true);
				} else {
					fileNames = FileAccess.listFiles(currentDir);
				}
				if (fileNames == null || fileNames.length == 0) {
					this.entries = new String[1];
				} else {
					FileAccess.sortEntries(fileNames, 0, sortOrder);
					this.entries = new String[fileNames.length + 1];
					System.arraycopy(fileNames, 0, this.entries, 1,
							fileNames.length);
				}
				this.entries[0] = "...";
			}
			getDirCache().put(currentDir, this.entries);
		} else {

			this.entries = (String[]) getDirCache().get(currentDir);
		}

		if (this.entries != null && this.entries.length > 0) {
			// A fresh listing starts with nothing selected.
			selected = new boolean[this.entries.length];
		}
		String[] itemLabels = new String[getItemCount()];
		System.arraycopy(this.entries, 0, itemLabels, 0,
				getItemCount());
		setItemsAt(itemLabels, null);
		updateItemIcons();
		// Restores the cursor saved when this level was left. For example, opening item 5 at size
		// 2 stores cursorStack[2] = 5, and going back to size 2 selects item 5 again.
		setSelectedIndex(cursorStack[pathStack.size()]);

		if (pathStack.size() == 1) {
			super.setTitle(title);
		} else {
			// currentDir ends in '/', so the title is its last segment with the slash kept.
			// "e:/Music/Pop/" shows "Pop/", and "e:/" (no earlier '/') shows "e:/".
			String s = currentDir.substring(0, currentDir.length() - 1);
			int index = s.lastIndexOf('/');
			String dirShown = s + "/";

			if (index >= 0) {
				super.setTitle(dirShown.substring(index + 1));
			} else {
				super.setTitle(dirShown);
			}
		}
		repaint();
	}

	private void goBack() {
		// Callers only go back when pathStack holds more than the root marker.
		pathStack.setSize(pathStack.size() - 1);
		refreshList();
	}

	private void returnToCaller() {
		Display.getDisplay(this.midlet).setCurrent(this.returnDisplay);
		clearSelection();
	}

	private void selectAll() {
		// Forcing false before toggling leaves exactly the selectable files selected.
		// clearSelection forces true first, so every slot ends false.
		for (int i = 0; i < selected.length; i++) {
			selected[i] = false;
			toggleSelection(i);
		}
	}

	private int getItemCount() {
		return entries != null && entries.length > 0 ? entries.length : 0;
	}

	private void clearSelection() {
		for (int i = 0; i < selected.length; i++) {
			selected[i] = true;
			toggleSelection(i);
		}
	}

	/**
	 * Anything that is not a file below the root (a root, a directory or "...") is forced
	 * unselected, so selected only ever marks files.
	 */
	private void toggleSelection(int itemIndex) {
		if (isSelectableFile(itemIndex)) {
			selected[itemIndex] = !selected[itemIndex];
		} else {
			selected[itemIndex] = false;
		}
	}

	private void invertSelection() {
		for (int i = 0; i < selected.length; i++) {
			toggleSelection(i);
		}
	}

	private String[] getSelectedNames() {
		int count = getSelectedCount();
		String[] names = null;
		if (count >= 0) {
			names = new String[count];
			count = 0;
			for (int i = 0; i < selected.length; i++) {
				if (selected[i]) {
					names[count] = entries[i];
					count = count + 1;
				}
			}
		}
		return names;
	}

	private int getSelectedCount() {
		int count = 0;
		for (int item = 0; selected != null && item < selected.length; item = item + 1) {
			if (selected[item]) {
				count = count + 1;
			}
		}
		return count;
	}

	private boolean hasSelection() {
		boolean b = false;
		for (int item = 0; selected != null && item < selected.length; item = item + 1) {
			if (selected[item]) {
				b = true;
				break;
			}
		}
		return b;
	}

	/**
	 * Index 0 below the root is "...", and nothing at the root level counts as a file.
	 */
	private boolean isSelectableFile(int itemIndex) {
		return pathStack.size() > 1 && itemIndex > 0
				&& FileAccess.isFile(entries[itemIndex]);
	}

	public final void setReturnDisplay(Displayable display) {
		this.returnDisplay = display;
	}

	public final Displayable getReturnDisplay() {
		return this.returnDisplay;
	}

	/**
	 * The alert shows for three seconds, then resultDisplay is shown.
	 */
	private void showError(String message, Displayable resultDisplay) {
		Alert error = new Alert("", message, null,
				AlertType.ERROR);
		error.setTimeout(3000);
		ElsaRex.showOver(Display.getDisplay(this.midlet), error, resultDisplay);
	}

	private void pasteClipboard() {
		if (clipboardNames == null) {
			showError(LangLoader.langString242, this);
			return;
		}
		String currentDir = (String) pathStack.lastElement();
		String sourceDir = clipboardPath;
		// Pasting into the directory the names came from is refused.
		if (currentDir.equals(sourceDir)) {
			showError(LangLoader.langString238, this);
			return;
		}
		System.out.println("oldpath = " + sourceDir);
		System.out.println("newpath = " + currentDir);
		String message = null;
		boolean pasteSucceeded = true;
		if (clipboardMode == MODE_COPY) {
			message = LangLoader.langString243;
			for (int item = 0; item < clipboardNames.length; item++) {
				String name = clipboardNames[item];
				System.out.println(name);
				String source = sourceDir + name;
				String target = currentDir + name;
				boolean copied = FileAccess.copyFile(source, target);
				if (copied) {
					// The cache is patched per name, so the refreshList below shows the result
					// without relisting.
					addCachedItem(currentDir, name);
				} else {
					pasteSucceeded = false;
					message = message.concat("\n").concat(name);
				}
			}
			if (!pasteSucceeded) {
				showError(message, this);
			}
			// COPYING
		} else if (clipboardMode == MODE_MOVE) {
			message = LangLoader.langString244;
			for (int item = 0; item < clipboardNames.length; item++) {
				String name = clipboardNames[item];
				System.out.println(name);
				String source = sourceDir + name;
				String target = currentDir + name;
				boolean moved = FileAccess.moveFile(source, target);
				if (moved) {
					addCachedItem(currentDir, name);
					removeCachedItem(sourceDir, name);
				} else {
					pasteSucceeded = false;
					message = message.concat("\n").concat(name);
				}
			}
			if (!pasteSucceeded) {
				showError(message, this);
			} else {
				// After a copy the clipboard is kept so it can be pasted again. After a move it is
				// cleared only when every name moved.
				clipboardNames = null;
			}
		}
		refreshList();
	}

	private void deleteItems(int itemIndex) {
		// At the root list or on "..." there is nothing to act on unless something is selected.
		if ((pathStack.size() <= 1 || itemIndex == 0) && getSelectedCount() == 0) {
			showError(LangLoader.langString236, this);
			return;
		}
		if (getSelectedCount() > 0) {
			String currentDir = (String) pathStack.lastElement();
			String[] names = getSelectedNames();
			String message = LangLoader.langString245;
			boolean deleteSucceeded = true;
			for (int item = 0; item < names.length; item++) {
				String name = names[item];
				String path = currentDir + name;
				boolean deleted = FileAccess.deleteFile(path);
				if (deleted) {
					removeCachedItem(currentDir, name);
				} else {
					deleteSucceeded = false;
					message = message.concat("\n").concat(name);
				}
			}
			if (!deleteSucceeded) {
				showError(message, this);
			}
		} else {
			String currentDir = (String) pathStack.lastElement();
			String name = entries[itemIndex];
			String path = currentDir + name;
			boolean deleted = FileAccess.deleteFile(path);
			if (deleted) {
				removeCachedItem(currentDir, name);
			} else {
				String message = LangLoader.langString245.concat("\n").concat(
						name);
				showError(message, this);
				return;
			}
		}
		refreshList();
	}

	private void forgetDirectory() {
		String currDir = (String) pathStack.lastElement();
		// Removing the entry makes refreshList reread the directory from the file system.
		getDirCache().remove(currDir);
		refreshList();
	}

	public static void addCachedItem(String dir, String name) {
		String[] oldValue = (String[]) getDirCache().get(dir);
		// Only directories already cached are updated, and a name already present is not added
		// twice. Sorting from index 1 keeps "..." in slot 0.
		if (oldValue != null
				&& (oldValue.length > 0 && indexOfItem(oldValue, name) < 0 || oldValue.length == 0)) {
			String[] newValue = new String[oldValue.length + 1];
			System.arraycopy(oldValue, 0, newValue, 0, oldValue.length);
			newValue[oldValue.length] = name;
			FileAccess.sortEntries(newValue, 1, sortOrder);
			getDirCache().put(dir, newValue);
		}
	}

	public static void removeCachedItem(String dir, String name) {
		String[] oldValue = (String[]) getDirCache().get(dir);
		// A directory not in the cache gives -1 here, so nothing changes.
		int index = indexOfItem(oldValue, name);
		if (index >= 0) {
			String[] newValue = new String[oldValue.length - 1];
			for (int i = 0; i < index; i++)
				newValue[i] = oldValue[i];
			for (int i = index; i < newValue.length; i++)
				newValue[i] = oldValue[i + 1];
			getDirCache().put(dir, newValue);
		}
	}

	private static int indexOfItem(String[] strs, String s) {
		if (strs != null && strs.length > 0) {
			for (int i = 0; i < strs.length; i++) {
				if (s.equals(strs[i]))
					return i;
			}
			return -1;
		} else
			return -1;
	}

	private static void resortCache() {
		Enumeration keys = getDirCache().keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String[] strs = (String[]) getDirCache().get(key);
			// Sorting starts at index 1 so "..." stays first.
			FileAccess.sortEntries(strs, 1, sortOrder);
			getDirCache().put(key, strs);
		}
	}

	protected abstract void onItemPicked(String currentDir, String fileName);

	protected abstract void onItemsPicked(String currentDir,
			String[] selectedNames, int count);

	protected abstract void onFolderPicked(String dirPath);

	protected final void handleAction(MenuModel menu, int actionIndex,
			int itemIndex) {
		if (menu == null) {
			if (actionIndex == -3) {
				if (hasSelection()) {
					clearSelection();
				} else if (pathStack.size() == 1) {
					returnToCaller();
				} else {
					goBack();
				}
			} else if (actionIndex == -2) {
				if (hasSelection() && isSelectableFile(itemIndex)) {
					toggleSelection(itemIndex);
				} else {
					// Below the root, item 0 is "..." and opens the parent.
					if (itemIndex == 0 && pathStack.size() > 1) {
						goBack();
					} else {
						// At the root level, items are root names already usable as full paths, so
						// nothing is prefixed.
						String currentDir = pathStack.size() > 1 ? (String) pathStack
								.lastElement() : "";

						if (FileAccess.isFile(entries[itemIndex])) {
							// Mode 1 picks folders, so opening a file does nothing there. Mode 2
							// returns the file at once, before the pick runs, so an alert of the
							// pick shows over the caller.
							if (mode != 1) {
								if (mode == 2) {
									if (currentDir.endsWith("/"))
										currentDir = currentDir.substring(0,
												currentDir.length() - 1);
									returnToCaller();
									onItemPicked(currentDir, entries[itemIndex]);
								} else if (FileAccess.isImage(entries[itemIndex])) {
									ImageViewer viewer = new ImageViewer(
											this, this.midlet, this, currentDir,
											this.entries, itemIndex, getItemCount());
									Display.getDisplay(this.midlet).setCurrent(
											viewer);

								} else if (zipEnabled
										&& FileAccess.getMediaType(entries[itemIndex]) == 12) {
									cursorStack[pathStack.size()] = itemIndex;
									pathStack.addElement(currentDir
											.concat(entries[itemIndex]));
									System.out.println("Open ZIP === " + currentDir
											+ entries[itemIndex]);
									refreshList();
									setSelectedIndex(0);

								} else {
									if (currentDir.endsWith("/"))
										currentDir = currentDir.substring(0,
												currentDir.length() - 1);
									onItemPicked(currentDir, entries[itemIndex]);
									returnToCaller();
								}
							}
						} else {
							// Directory names carry their trailing '/', so the joined path is
							// ready for the next level.
							cursorStack[pathStack.size()] = itemIndex;
							pathStack.addElement(currentDir + entries[itemIndex]);
							refreshList();
							setSelectedIndex(0);
						}
					}
				}
			}
		} else if (menu == mainMenu) {
			if (mode == 1) {
				if (actionIndex == 0) {
					if (pathStack.size() > 1) {
						String dirPath = (String) pathStack.lastElement();
						onFolderPicked(dirPath);
						returnToCaller();
					}
				} else if (actionIndex == 1) {
					forgetDirectory();
				} else if (actionIndex == 2) {
					// With a single root, size 2 keeps that root open instead of showing a
					// one-item root list; on the root list itself there is no root to keep.
					if (hasSingleRoot && pathStack.size() > 1) {
						pathStack.setSize(2);
					} else {
						pathStack.setSize(1);
					}
					refreshList();
				} else if (actionIndex == 3) {
					returnToCaller();
				}
			} else {

				// These entries open submenus, so there is nothing to do here.
				if (!extended && actionIndex == 0 || extended
						&& actionIndex == 0 || !extended && actionIndex == 1
						|| extended && actionIndex == 1 || extended
						&& actionIndex == 2) {
					/* submenu */
				}
				else if (extended && actionIndex == 3) {
					// Picks every file in the current directory in one step.
					selectAll();
					saveSelectedItems();
				} else if (extended && actionIndex == 4) {
					/* add all files */
					addDirectory(itemIndex);
				}
				/* forget */
				else if (!extended && actionIndex == 2 || extended
						&& actionIndex == 5) {
					forgetDirectory();
				}
				/* back to the roots */
				else if (!extended && actionIndex == 3 || extended
						&& actionIndex == 6) {
					if (hasSingleRoot && pathStack.size() > 1) {
						pathStack.setSize(2);
					} else {
						pathStack.setSize(1);
					}
					refreshList();
				}
				/* exit */
				else if (!extended && actionIndex == 4 || extended
						&& actionIndex == 7) {
					returnToCaller();
				}
			}
			updateItemIcons();
		} else if (menu == actionMenu) {
			switch (actionIndex) {
			case 1: {
				if ((pathStack.size() <= 1 || itemIndex == 0)
						&& getSelectedCount() == 0) {
					showError(LangLoader.langString236, this);
				} else if (getSelectedCount() > 0) {
					clipboardPath = (String) pathStack.lastElement();
					clipboardNames = getSelectedNames();
					clipboardMode = MODE_COPY;
				} else {
					String currentDir = (String) pathStack.lastElement();
					String name = entries[itemIndex];
					String path = currentDir + name;
					if (FileAccess.isFile(path)) {
						clipboardPath = currentDir;
						clipboardNames = new String[] { name };
						clipboardMode = MODE_COPY;
					} else {
						showError(LangLoader.langString239, this);
					}
				}
				break;
			}
			case 2: {
				if ((pathStack.size() <= 1 || itemIndex == 0)
						&& getSelectedCount() == 0) {
					showError(LangLoader.langString236, this);
				} else if (getSelectedCount() > 0) {
					clipboardPath = (String) pathStack.lastElement();
					clipboardNames = getSelectedNames();
					clipboardMode = MODE_MOVE;
				} else {
					String currentDir = (String) pathStack.lastElement();
					String name = entries[itemIndex];
					String path = currentDir + name;
					if (FileAccess.isFile(path)) {
						clipboardPath = currentDir;
						clipboardNames = new String[] { name };
						clipboardMode = MODE_MOVE;
					} else {
						showError(LangLoader.langString240, this);
					}
				}
				break;
			}
			case 3:
				pasteClipboard();
				break;
			case 4:
				deleteItems(itemIndex);
				break;
			case 5: {
				if ((pathStack.size() <= 1 || itemIndex == 0)
						&& getSelectedCount() == 0) {
					showError(LangLoader.langString236, this);
				} else if (getSelectedCount() > 1) {
					showError(LangLoader.langString247, this);
				} else {
					String currentDir = (String) pathStack.lastElement();
					String oldName = entries[itemIndex];
					boolean isFolder = !FileAccess
							.isFile(currentDir + oldName);
					if (isFolder) {
						// Directory names end with '/', which is dropped before renaming.
						oldName = oldName.substring(0, oldName.length() - 1);
					}
					RenameBox renameBox = new RenameBox(
							this, this.midlet, this, currentDir, oldName,
							isFolder);
					Display.getDisplay(this.midlet).setCurrent(renameBox);
				}
				break;
			}
			case 6: /* properties */
			{
				if (pathStack.size() > 1 && itemIndex == 0
						&& getSelectedCount() == 0) {
					showError(LangLoader.langString236, this);
				} else if (getSelectedCount() > 1) {
					showError(LangLoader.langString247, this);
				} else {
					String currentDir = (String) pathStack.lastElement();
					if (pathStack.size() == 1)
						currentDir = ""; // a root name is already its path
					String name = entries[itemIndex];
					String path = currentDir + name;
					FileInfo info = FileAccess.getFileEntry(path);
					if (info != null) {
						if (pathStack.size() == 1) {
							long total = info.getTotalSpace();
							long free = info.getFreeSize();
							// Used space is derived, so a total of 1000 with 400 free gives 600.
							long used = total - free;
							String message = LangLoader.langString253;
							message = message.concat(FileAccess
									.formatSize(total)).concat("\n");
							message = message.concat(LangLoader.langString254);
							message = message.concat(FileAccess
									.formatSize(free)).concat("\n");
							message = message.concat(LangLoader.langString255);
							message = message.concat(FileAccess
									.formatSize(used));
							super.showAlert(message, this,
									Alert.FOREVER);
						} else {
							FileInfoForm infoForm = new FileInfoForm(
									this, this.midlet, this, info);
							Display.getDisplay(this.midlet).setCurrent(
									infoForm);
						}
					} else {
						showError(LangLoader.langString248, this);
					}
				}
				break;
			}
			case 7: {
				if ((pathStack.size() <= 1 || itemIndex == 0)
						&& getSelectedCount() == 0) {
					showError(LangLoader.langString236, this);
				} else if (getSelectedCount() > 1) {
					showError(LangLoader.langString247, this);
				} else {
					String currentDir = (String) pathStack.lastElement();
					String name = entries[itemIndex];
					boolean isFolder = !FileAccess
							.isFile(currentDir + name);
					if (isFolder) {
						showError(LangLoader.langString355, this);
					} else if (FileAccess.isImage(name)) {
						ImageViewer viewer = new ImageViewer(
								this, this.midlet, this, currentDir,
								this.entries, itemIndex, getItemCount());
						Display.getDisplay(this.midlet).setCurrent(viewer);
					} else {
						TextFileBox textFileBox = new TextFileBox(this,
								this.midlet, this, currentDir, name);
						Display.getDisplay(this.midlet).setCurrent(
								textFileBox);
					}
				}
				break;
			}
			case 8: {
				if ((pathStack.size() <= 1 || itemIndex == 0)
						&& getSelectedCount() == 0) {
					showError(LangLoader.langString236, this);
				} else if (getSelectedCount() > 1) {
					showError(LangLoader.langString247, this);
				} else {
					String currentDir = (String) pathStack.lastElement();
					String name = entries[itemIndex];
					boolean isFolder = !FileAccess
							.isFile(currentDir + name);
					if (isFolder) {
						showError(LangLoader.langString355, this);
					} else if (FileAccess.isImage(name)) {

						showError(LangLoader.langString578, this);
					}

					else {
						ConvertForm convertForm = new ConvertForm(
								this, this.midlet, this, currentDir, name);
						Display.getDisplay(this.midlet).setCurrent(
								convertForm);
					}
				}
				break;
			}
			}
		} else if (menu == encodingMenu) {
			switch (actionIndex) {
			case 0:
			case 1:
			case 2:
			case 3:
				boolean isFolder = false;
				byte[] bom = null;
				switch (actionIndex) {
				// Case 0 makes a folder, case 1 an empty file, cases 2 and 3 a file holding only a
				// mark. FF FE is the UTF-16 little-endian mark and EF BB BF the UTF-8 mark.
				case 0:
					isFolder = true;
					break;
				case 1:
					bom = null;
					break;
				case 2:
					bom = new byte[] { (byte) 0xff, (byte) 0xfe };
					break;
				case 3:
					bom = new byte[] { (byte) 0xef, (byte) 0xbb, (byte) 0xbf };
					break;
				}
				String currentDir = (String) pathStack.lastElement();
				NewFileBox newFileBox = new NewFileBox(this, this.midlet,
						this, currentDir, isFolder, bom);
				Display.getDisplay(this.midlet).setCurrent(newFileBox);
				break;
			}
		} else if (menu == selectMenu) {
			switch (actionIndex) {
			case 0:
				toggleSelection(itemIndex);
				break;
			case 1:
				selectAll();
				break;
			case 2:
				clearSelection();
				break;
			case 3:
				invertSelection();
				break;
			case 4:
				saveSelectedItems();
				break;
			}
		} else if (menu == sortMenu && sortOrder != actionIndex) {
			sortOrder = actionIndex;
			resortCache();
			clearSelection();
			cursorStack[pathStack.size()] = 0;
			refreshList();
		}
		updateItemIcons();
	}

	public static boolean getPersistEnabled() {
		return persistEnabled;
	}

	public static void setPersistEnabled(boolean value) {
		persistEnabled = value;
	}

	public static boolean getCacheDisabled() {
		return cacheDisabled;
	}

	public static void setCacheDisabled(boolean value) {
		cacheDisabled = value;
	}

	public static boolean getWildcardFilter() {
		return wildcardFilter;
	}

	public static void setWildcardFilter(boolean value) {
		wildcardFilter = value;
	}

	public static int getSortOrder() {
		return sortOrder;
	}

	/**
	 * Only stores the order. Cached lists are resorted when the sort menu is used, and fresh
	 * listings are sorted as they are read.
	 */
	public static void setSortOrder(int order) {
		sortOrder = order;
	}

	/**
	 * Package-level entry points let other screens reach this browser's private alert and refresh.
	 */
	static void showAlertFor(FileBrowser browser, String message,
			Displayable next) {
		browser.showError(message, next);
	}

	static void refreshFor(FileBrowser browser) {
		browser.refreshList();
	}

	static void showMessageFor(FileBrowser browser, String message,
			Displayable next) {
		browser.showAlert(message, next, 3000);
	}
}
