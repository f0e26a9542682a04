package elsarex;

import javax.microedition.lcdui.Displayable;

final class ReaderBackgroundBrowser extends FileBrowser {
    private LyricCanvas2 navigator;

    private ReaderBackgroundBrowser(LyricCanvas2 navigator, Displayable displayable, byte ignored) {
        super(LyricCanvas2.getElsaRex(navigator), displayable, false, false, 2, RecordStoreUtil.ebookImage, LangLoader.langString636);
        this.navigator = navigator;
    }

    protected final void onFolderPicked(String basePath) {
    }

    protected final void onItemsPicked(String basePath, String[] selectedNames, int count) {
    }

    protected final void onItemPicked(String path, String name) {
        this.navigator.loadBackgroundImage(new StringBuffer(String.valueOf(path)).append("/").append(name).toString());
    }

    ReaderBackgroundBrowser(LyricCanvas2 navigator, Displayable displayable) {
        this(navigator, displayable, (byte) 0);
    }
}
