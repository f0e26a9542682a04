/*
 * A form for exporting the current lyric to a text file. The user picks the file name, one of four
 * folder options and one of three text encodings. Choosing the fourth folder option shows a custom
 * folder field, whose text can also be filled from a browser screen. On OK, saveLyricAndInfo works
 * out the folder and calls saveLyric, which writes title, artist and album tags followed by the
 * lyric lines, then shows an alert for success or failure.
 */
package elsarex;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class ExportForm extends Form implements CommandListener, ItemStateListener {
    private TextField fileNameField;
    private ChoiceGroup folderChoice;

    private TextField customFolderField;

    private ChoiceGroup encodingChoice;

    /**
     * folderChoiceRow holds the form index that append returned for the folder choice.
     * customFolderRow is -1 while the custom folder field is hidden, and otherwise holds the form
     * index where it was inserted.
     */
    private int folderChoiceRow = 0;
    private int customFolderRow = -1;

    private String defaultDir;
    private LyricTrack lyricStore;
    private int lyricIndex;
    /**
     * Only the first lineCount entries of lines are written, so the array may be longer than the
     * lyric.
     */
    private String[] lines;
    private int lineCount = 0;

    private Command browseCommand;

    private Displayable returnScreen;
    private ElsaRex app;

    /**
     * @param defaultDir the default lyric folder, the first folder offered
     */
    public ExportForm(ElsaRex app, LyricTrack lyricStore,
            Displayable returnScreen, String defaultDir, String[] lines, int lineCount, int lyricIndex) {
        // The constructor's defaultDir parameter shadows the field, so the slash normalization
        // below changes the local copy first and is then stored.
        super(LangLoader.langString527);
        this.app = app;
        this.lyricStore = lyricStore;
        this.returnScreen = returnScreen;
        this.lines = lines;
        this.lineCount = lineCount;
        this.lyricIndex = lyricIndex;
        setItemStateListener(this);
        setCommandListener(this);

        addCommand(new Command(LangLoader.langString8, Command.OK, 1));

        addCommand(new Command(LangLoader.langString9,
                Command.BACK, 98));
        // The browse command has ITEM type, so commandAction has to match it by identity rather
        // than by type.
        browseCommand = new Command(LangLoader.langString528, Command.ITEM, 2);
        addCommand(browseCommand);
        fileNameField = new TextField(LangLoader.langString507, "",
                128, TextField.ANY);
        append(fileNameField);
        

        String name;
        // The file name starts as the stored lyric name when the store has one, otherwise it is
        // left empty.
        if ((name = this.lyricStore.getLyricName(lyricIndex)) != null) {
            fileNameField.setString(name);
        }

        // choice of the default folder, a storage root or a custom folder
        
        
        if (defaultDir != null && !defaultDir.endsWith("/")) {
            defaultDir = defaultDir + "/";
        }

        // defaultDir is stored with a trailing slash so that a file name can be appended to it
        // directly.
        this.defaultDir = defaultDir;
        folderChoice = new ChoiceGroup(LangLoader.langString508, ChoiceGroup.POPUP);

        // The order of these four entries is fixed: saveLyricAndInfo maps indexes 0 to 3 to
        // default, root 1, root 2 and custom, and itemStateChanged treats index 3 as the custom
        // folder.
        folderChoice.append(new StringBuffer().append(LangLoader.langString509).append("(").append(defaultDir).append(")").toString(), null);

        folderChoice.append(new StringBuffer().append(LangLoader.langString510).append("1(").append(this.app.getStorageRoot1()).append(")").toString(), null);

        folderChoice.append(new StringBuffer().append(LangLoader.langString510).append("2(").append(this.app.getStorageRoot2()).append(")").toString(), null);

        folderChoice.append(LangLoader.langString511, null);

        // The file name field sits at index 0, so this is 1, and the custom folder field is later
        // inserted at 2, between the folder choice and the encoding choice.
        folderChoiceRow = append(folderChoice);

        customFolderField = new TextField(LangLoader.langString529, "",
                128, TextField.ANY);
        encodingChoice = new ChoiceGroup(LangLoader.langString381, ChoiceGroup.POPUP);

        encodingChoice.append("ANSI(GB2312)", null);
        encodingChoice.append("UNICODE", null);
        encodingChoice.append("UTF-8", null);

        append(encodingChoice);
        // The entry order matters because saveLyricAndInfo passes the selected index plus one as
        // the encoding code. Preselecting index 1 therefore defaults to code 2, Unicode.
        encodingChoice.setSelectedIndex(1, true);
    }

    /**
     * Shows the custom folder field while the custom folder is chosen, and hides it otherwise.
     */
    public final void itemStateChanged(Item item) {
        if (item == folderChoice) {
            // The -1 test keeps the field from being inserted twice while index 3 stays selected,
            // and from being deleted when it is not shown.
            if (customFolderRow == -1 &&
                    folderChoice.isSelected(3)) {
                customFolderRow = folderChoiceRow + 1;
                insert(customFolderRow, customFolderField);
            } else if (customFolderRow != -1 &&
                    !folderChoice.isSelected(3)) {
                delete(customFolderRow);
                customFolderRow = -1;
            }
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.OK) {
            saveLyricAndInfo();
        } else if (c.getCommandType() == Command.BACK) {
            Display.getDisplay(app).setCurrent(returnScreen);
        } else if (c == browseCommand) {
            // The browser is given customFolderField so that it can write a chosen path into it.
            TextInputBrowser browser =
                    new TextInputBrowser(app, this, customFolderField);
            Display.getDisplay(app).setCurrent(browser);
        }
    }

    private void saveLyricAndInfo() {
        String filePath;
        String fileName;
        String result;
      
        String prefix = LangLoader.langString167;
        int index = folderChoice.getSelectedIndex();
        

        if (index == 0) {
            filePath = defaultDir;
        } else if (index == 1) {
            filePath = this.app.getStorageRoot1();
        } else if (index == 2) {
            filePath = this.app.getStorageRoot2();
        } else {
            // The custom field is read only when index 3 is chosen, the same case in which
            // itemStateChanged shows it.
            filePath = customFolderField.getString();
        }

        // For example, a custom folder typed as "e:/lrc" becomes "e:/lrc/", so the saved path is
        // "e:/lrc/" plus the file name.
        if (!filePath.endsWith("/")) {
            filePath = filePath + "/";
        }

        fileName = fileNameField.getString();

        // Encoding index 0, 1 or 2 becomes code 1, 2 or 3, as saveLyric expects.
        if ((result = saveLyric(filePath, fileName, encodingChoice.getSelectedIndex() + 1
                                )) != null) {
            result = prefix + LangLoader.langString531 + "\n" + result;
            // On failure the alert returns to this form, so the user can change the inputs and try
            // again. On success the alert goes back to returnScreen.
            this.app.showAlert(result, this, 6000);
        } else {
            result = prefix + LangLoader.langString530 + "\n";
            result = result + LangLoader.langString520 +
                    filePath + fileName + "\n";
            this.app.showAlert(result, returnScreen, 3500);
        }
    }

    /**
     * Writes the lyric with its tags in the given encoding (1 ANSI, 2 Unicode, 3 UTF-8).
     *
     * @return the error text, or null on success
     */
    private String saveLyric(String filePath, String fileName, int encoding) {
        String errMsg = null;
        int errCode;

        try {

            byte[] dataBytes = null;
            String textData;
            StringBuffer sb = new StringBuffer();

            String title = lyricStore.getSongTitle(lyricIndex);
            String artist = lyricStore.getSongArtist(lyricIndex);
            String album = lyricStore.getSongAlbum(lyricIndex);
            // tags, then the lines
            sb.append(new StringBuffer().append("[ti:").append(title).append("]").toString()).append('\r').append('\n');
            sb.append(new StringBuffer().append("[ar:").append(artist).append("]").toString()).append('\r').append('\n');
            sb.append(new StringBuffer().append("[al:").append(album).append("]").toString()).append('\r').append('\n');


            // The lyric lines follow the three tag lines, each one ended with CR LF.
            for (int i = 0; i < lineCount; i++) {
                sb.append(lines[i]).append('\r').append('\n');
            }

            textData = sb.toString();

            if (encoding == 1) {
                dataBytes = TextCodec.encodeAnsi(textData);
            } else if (encoding == 2) {
                byte[] head = new byte[] {
                    
                };

                dataBytes = TextCodec.encodeUnicode(textData, head);

            } else if (encoding == 3) {
                byte[] head = new byte[] {
                    
                };

                dataBytes = TextCodec.encodeUtf8(textData, head);
            }

            // write the file
            FileAccess.createDirectory(filePath);

            if (dataBytes != null) {

                String path = new StringBuffer().append(filePath).append(fileName).toString();
                errCode = FileAccess.writeBytes(path, dataBytes, 0, dataBytes.length
                       );
                // A non-negative code means the write succeeded, and the new file is added to
                // FileBrowser's cached listing for that folder.
                if (errCode >= 0) {
                    FileBrowser.addCachedItem(filePath, fileName);
                }
                if (errCode < 0) {
                    errMsg = new StringBuffer().append("").append(errCode).append("").append(filePath).append(fileName).toString();
                }
            }
        } catch (Exception ex) {
            // Any exception during encoding or writing becomes the returned message, so the caller
            // reports it as a failed save.
            errMsg = ex.toString();
            ex.printStackTrace();
        }

        return errMsg;
    }

}
