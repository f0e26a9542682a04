/*
 * Lets the user pick a book file and hands it to the reader canvas. The constructor copies the
 * reader's current folder and file name when a reader is given. Only single picks act: the
 * multi-item and folder callbacks are empty.
 */
package elsarex;

public final class BookFileBrowser extends FileBrowser {
    private String folderName = "";
    private String fileName = "";

    private ReaderCanvas reader = null;

    // Picks a book for the reader.
    public BookFileBrowser(ElsaRex app, ReaderCanvas reader) {
        super(app, reader, false, false, 0, RecordStoreUtil.ebookFile,
               LangLoader.langString448);
        if (reader != null) {
            this.reader = reader;
            this.folderName = reader.getFolder();
            this.fileName = reader.getFileName();
        }
    }

    protected final void onItemsPicked(String folder, String[] fileNames, int count) {

    }

    /**
     * Opens the picked file in the reader unless it is the book already open.
     */
    protected final void onItemPicked(String folder, String fileName) {
        System.out.println(new StringBuffer().append("applyFileName ... ").append(folder).append("/").append(fileName).toString());
        if (reader != null) {
            // The reader's current folder and name are read again here, so the comparison uses the
            // book open now rather than the one seen at construction. Nothing happens when the
            // reader is null.
            folderName = reader.getFolder();
            this.fileName = reader.getFileName();
            if (!folderName.equals(folder) || !this.fileName.equals(fileName)) {
                folderName = folder;
                this.fileName = fileName;
                reader.openFile(folder, fileName);
            }
        }
    }

    protected final void onFolderPicked(String folder) {

    }
}
