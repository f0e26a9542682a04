package elsarex;

import javax.microedition.lcdui.Displayable;

final class ReaderBackgroundBrowser extends FileBrowser {
    private LyricCanvas2 reader;

    private ReaderBackgroundBrowser(LyricCanvas2 reader, Displayable displayable, byte ignored) {
        super(LyricCanvas2.getElsaRex(reader), displayable, false, false, 2, RecordStoreUtil.ebookImage, LangLoader.langString636);
        this.reader = reader;
    }

    protected final void onFolderPicked(String basePath) {
    }

    protected final void onItemsPicked(String basePath, String[] selectedNames, int count) {
    }

    protected final void onItemPicked(String path, String name) {
        this.reader.loadBackgroundImage(new StringBuffer(String.valueOf(path)).append("/").append(name).toString());
    }

    ReaderBackgroundBrowser(LyricCanvas2 reader, Displayable displayable) {
        this(reader, displayable, (byte) 0);
    }
}
