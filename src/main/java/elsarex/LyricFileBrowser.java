/*
 * Hands picked lyric files from the file browser to a LyricLibraryScreen, sorting them by
 * extension without regard to case.
 */
package elsarex;

import java.util.Vector;

/**
 * Lyric picker: .lrc files go to enqueueLyrics, .lrd files to enqueuePacks; other files and folder
 * picks are ignored.
 */
public final class LyricFileBrowser extends FileBrowser {
	private static boolean extended = true;
	private LyricLibraryScreen fileListener;
	private String[] fileNames;
	private int selectedCount;
	private String currentPath;

	public LyricFileBrowser(ElsaRex app, LyricLibraryScreen listener) {
		super(app, listener, extended, false, 0, RecordStoreUtil.lyricFile, LangLoader.langString449);
		this.fileListener = listener;
	}

	/**
	 * The folder, names and count are stored in fields before being split; fileCount may be
	 * smaller than the array, and only that many leading names are examined.
	 */
	protected final void onItemsPicked(String folderPath, String[] fileNames, int fileCount) {
		this.currentPath = folderPath;
		this.fileNames = fileNames;
		this.selectedCount = fileCount;
		String dir = this.currentPath;
		String[] files = this.fileNames;

		// Split the selection into .lrc and .lrd files
		Vector lrcs = null;
		Vector lrds = null;
		// A null array examines nothing, and a count past the array end stops at the end. Example:
		// SONG.LRC and a.lrd go to the two lists, while notes.txt goes nowhere.
		for (int i = 0; i < selectedCount && files != null && i < files.length; i++) {
			if (files[i].toLowerCase().endsWith(".lrc")) {
				if (lrcs == null) {
					lrcs = new Vector();
				}
				lrcs.addElement(files[i]);
			} else if (files[i].toLowerCase().endsWith(".lrd")) {
				if (lrds == null) {
					lrds = new Vector();
				}
				lrds.addElement(files[i]);
			}
		}

		// Each listener call is made only when its list is non-empty, lyrics before packs.
		if (lrcs != null && lrcs.size() > 0) {
			String[] arr = new String[lrcs.size()];
			lrcs.copyInto(arr);
			this.fileListener.enqueueLyrics(dir, arr);
		}
		if (lrds != null && lrds.size() > 0) {
			String[] arr = new String[lrds.size()];
			lrds.copyInto(arr);
			this.fileListener.enqueuePacks(dir, arr);
		}
	}

	protected final void onItemPicked(String folderPath, String fileName) {
		if (fileName.toLowerCase().endsWith(".lrc")) {
			this.fileListener.enqueueLyrics(folderPath, new String[]{fileName});
		} else if (fileName.toLowerCase().endsWith(".lrd")) {
			this.fileListener.enqueuePacks(folderPath, new String[]{fileName});
		}
	}

	protected final void onFolderPicked(String folderPath) {
	}
}
