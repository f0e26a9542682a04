package elsarex;

import javax.microedition.lcdui.Displayable;

final class FolderBrowser extends FileBrowser {
    private ReaderCanvas navigator;

    private FolderBrowser(ReaderCanvas navigator, Displayable displayable, byte ignored) {
        super(ReaderCanvas.getElsaRex(navigator), displayable, false, false, 2, RecordStoreUtil.ebookImage, LangLoader.langString636);
        this.navigator = navigator;
    }

    protected final void onFolderPicked(String basePath) {
    }

    protected final void onItemsPicked(String basePath, String[] selectedNames, int count) {
    }

    protected final void onItemPicked(String path, String name) {
        this.navigator.loadBackgroundImage(new StringBuffer(String.valueOf(path)).append("/").append(name).toString());
    }

    FolderBrowser(ReaderCanvas navigator, Displayable displayable) {
        this(navigator, displayable, (byte) 0);
    }
}
