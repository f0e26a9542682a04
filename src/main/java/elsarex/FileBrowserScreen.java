package elsarex;

import javax.microedition.lcdui.Displayable;

public final class FileBrowserScreen extends FileBrowser {

	/**
	 * Static, so the same settings are passed to every instance.
	 */
	private static boolean extended = true;

	private static boolean zipEnabled = false;

	private ElsaRex elsaRex;

	public FileBrowserScreen(ElsaRex owner, Displayable returnDisplay) {
		super(owner, returnDisplay, extended, zipEnabled, 0,
				RecordStoreUtil.playlistFile, LangLoader.langString447);
		elsaRex = owner;
	}

	protected final void onFolderPicked(String path) {
	}

	protected final void onItemPicked(String path, String itemDisplayName) {
		System.out.println("File Name === " + path + "/" + itemDisplayName);

		// The main screen gets the pick only when it shows the same list as the list screen, or
		// when there is no list screen.
		boolean sameList = showsMainList();

		if (sameList) {
			elsaRex.mainScreen.addTrack(path, itemDisplayName);
		}

		// The list screen also gets the pick when the browser returns to it, so both screens may
		// receive the same file.
		if (getReturnDisplay() == elsaRex.listScreen) {
			elsaRex.listScreen.addFile(path, itemDisplayName);
		}
	}

	protected final void onItemsPicked(String path, String[] itemDisplayNames,
			int count) {
		System.out.println("File Path === " + path);

		boolean sameList = showsMainList();

		if (sameList) {
			elsaRex.mainScreen.addTracks(path, itemDisplayNames, count);
		}
		if (getReturnDisplay() == elsaRex.listScreen) {
			elsaRex.listScreen.addAll(path, itemDisplayNames, count);
		}
	}

	// True when there is no list screen or it shows the main screen's current list.
	private boolean showsMainList() {
		if (elsaRex.listScreen != null) {
			if ((elsaRex.listScreen == null)
					|| (!elsaRex.listScreen.getPath().equals(
							elsaRex.mainScreen.getCurrentPath()))) {
				return false;
			}
		}
		return true;
	}
}
