package elsarex;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class RenameForm extends Form implements CommandListener {
    private TextField nameField;

    // The playlist's name before renaming; null or empty for a new playlist.
    private String originalName = null;

    private String basePath;

    private ElsaRex app;
    private LyricCanvas player;

    public RenameForm(ElsaRex app, LyricCanvas player) {
        super(LangLoader.langString168);
        this.app = app;
        this.player = player;
        this.setCommandListener(this);
        this.addCommand(new Command(LangLoader.langString8, Command.OK, 1));
        this.addCommand(new Command(LangLoader.langString9, Command.BACK, 99));
        nameField = new TextField("", "",
                128, TextField.ANY);
        this.append(nameField);

        basePath = this.app.getLibraryDir();
    }

    public final void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.BACK) {
            app.showMainScreen(false, false);
        }
        if (c.getCommandType() == Command.OK) {
            String name;
            if ((name = nameField.getString()) == null || name.equals("")) {
                app.showAlert(LangLoader.langString169, this,
                        AlertType.INFO);
                return;
            }

            boolean result = false;

            
            String path =
                    new StringBuffer().append(basePath).append(name).append(".pl").toString();

           
            boolean useRecordStore = app.isUsingRecordStore();

            // Check whether the target name already exists
            if (useRecordStore) {
                result = RecordStoreUtil.playlistExists(path);
            } else {
                result = FileAccess.exists(path);
            }

            if (result) {
                app.showAlert(LangLoader.langString170, this, AlertType.ERROR);
                return;
            }

            if (originalName != null && !originalName.equals("")) {
                String oldPath =
                        new StringBuffer().append(basePath).append(originalName).append(".pl").toString();

                if (useRecordStore) {
                    result = RecordStoreUtil.renamePlaylist(oldPath, path);
                } else {
                    result = FileAccess.renameFile(oldPath, path);
                }

                if (result) {
                    if (oldPath.equals(player.getCurrentPath())) {
                        player.setCurrentPath(path);
                    }
                    app.showMainScreen(true, true);
                } else {
                    app.showAlert(LangLoader.langString172, this, AlertType.ERROR);
                }

            } else {
                if (useRecordStore) {
                    result = RecordStoreUtil.createPlaylist(path);
                } else {

                    result = FileAccess.createFile(path);
                }

                if (result) {
                    app.showMainScreen(true, true);
                } else {
                    app.showAlert(LangLoader.langString171, this, AlertType.ERROR);
                }
            }
        }
    }

    public final void setOriginalName(String str) {
        originalName = str;
        if (originalName != null) {
            nameField.setString(str);
        }
    }
}
