package elsarex;

import javax.microedition.lcdui.Displayable;

final class PlayerBackgroundBrowser extends FileBrowser {
    private LyricCanvas owner;

    private PlayerBackgroundBrowser(LyricCanvas owner, Displayable returnScreen, byte b) {
        super(LyricCanvas.getElsaRex(owner), returnScreen, false, false, 2, RecordStoreUtil.lyricBgImage, LangLoader.langString637);
        this.owner = owner;
    }

    PlayerBackgroundBrowser(LyricCanvas owner, Displayable returnScreen) {
        this(owner, returnScreen, (byte) 0);
    }

    // The folder and multi-item callbacks are not used here.
    protected void onFolderPicked(String dir) {
    }

    protected void onItemsPicked(String dir, String[] list, int count) {
    }

    protected void onItemPicked(String dir, String file) {
        // Joins the folder and file with "/" and passes the path to owner.loadSkinPath. The folder
        // and multi-item callbacks do nothing.
        owner.loadSkinPath(dir + "/" + file);
    }
}
