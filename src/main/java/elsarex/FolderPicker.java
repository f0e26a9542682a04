package elsarex;

import javax.microedition.lcdui.Displayable;

final class FolderPicker extends FileBrowser {
    private LyricCanvas owner;

    private FolderPicker(LyricCanvas owner, Displayable returnScreen, byte b) {
        super(LyricCanvas.getElsaRex(owner), returnScreen, false, false, 2, RecordStoreUtil.lyricBgImage, LangLoader.langString637);
        this.owner = owner;
    }

    FolderPicker(LyricCanvas owner, Displayable returnScreen) {
        this(owner, returnScreen, (byte) 0);
    }

    // 这个里面不使用回调
    protected void onFolderPicked(String dir) {
    }

    protected void onItemsPicked(String dir, String[] list, int size) {
    }

    protected void onItemPicked(String dir, String file) {
        // Joins the folder and file with "/" and passes the path to owner.loadBackground. The folder
        // and multi-item callbacks do nothing.
        owner.loadBackground(dir + "/" + file);
    }
}
