package elsarex;

import javax.microedition.lcdui.Displayable;

final class PlayerBackgroundBrowser extends FileBrowser {
    private LyricCanvas player;

    private PlayerBackgroundBrowser(LyricCanvas player, Displayable returnScreen, byte b) {
        super(LyricCanvas.getElsaRex(player), returnScreen, false, false, 2, RecordStoreUtil.lyricBgImage, LangLoader.langString637);
        this.player = player;
    }

    PlayerBackgroundBrowser(LyricCanvas player, Displayable returnScreen) {
        this(player, returnScreen, (byte) 0);
    }

    // The folder and multi-item callbacks are not used here.
    protected void onFolderPicked(String dir) {
    }

    protected void onItemsPicked(String dir, String[] list, int count) {
    }

    protected void onItemPicked(String dir, String file) {
        // Joins the folder and file with "/" and passes the path to player.loadBackground. The folder
        // and multi-item callbacks do nothing.
        player.loadBackground(dir + "/" + file);
    }
}
