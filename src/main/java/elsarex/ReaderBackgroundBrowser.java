/*
 * Lets the user pick an image file as the reader's background. A single pick joins the folder and
 * name with "/" and hands the path to the reader. Folder and multi-item picks do nothing.
 */
package elsarex;

import javax.microedition.lcdui.Displayable;

final class ReaderBackgroundBrowser extends FileBrowser {
    private ReaderCanvas reader;

    /**
     * The byte parameter is never read. It only keeps this constructor apart from the two-argument
     * one.
     */
    private ReaderBackgroundBrowser(ReaderCanvas reader, Displayable displayable, byte ignored) {
        super(ReaderCanvas.getElsaRex(reader), displayable, false, false, 2, RecordStoreUtil.ebookImage, LangLoader.langString636);
        this.reader = reader;
    }

    protected final void onFolderPicked(String basePath) {
    }

    protected final void onItemsPicked(String basePath, String[] selectedNames, int count) {
    }

    protected final void onItemPicked(String path, String name) {
        this.reader.loadBackgroundImage(new StringBuffer(String.valueOf(path)).append("/").append(name).toString());
    }

    ReaderBackgroundBrowser(ReaderCanvas reader, Displayable displayable) {
        this(reader, displayable, (byte) 0);
    }
}
