package elsarex;

public final class RenameFileForm extends FileBrowser {
    private static boolean flagB = false;
    private static boolean flagF = false;

    private String folderName = "";
    private String fileName = "";

    private ReaderCanvas fileInfo = null;

    // 选择文件
    public RenameFileForm(ElsaRex app, ReaderCanvas fileInfo) {
        super(app, fileInfo, false, false, 0, RecordStoreUtil.ebookFile,
               LangLoader.langString448);
        if (fileInfo != null) {
            this.fileInfo = fileInfo;
            this.folderName = fileInfo.getFolder();
            this.fileName = fileInfo.getFileName();
        }
    }

    protected final void onItemsPicked(String folder, String[] fileNames, int mode) {

    }

    /**
     * 重载父类方法可定制操作
     * 
     * @param folder   当前文件夹
     * @param fileName 选取的文件名
     */
    protected final void onItemPicked(String folder, String fileName) {
        System.out.println(new StringBuffer().append("applyFileName ... ").append(folder).append("/").append(fileName).toString());
        if (fileInfo != null) {
            folderName = fileInfo.getFolder();
            this.fileName = fileInfo.getFileName();
            if (!folderName.equals(folder) || !this.fileName.equals(fileName)) {
                folderName = folder;
                this.fileName = fileName;
                fileInfo.openFile(folder, fileName);
            }
        }
    }

    protected final void onFolderPicked(String folder) {

    }
}
