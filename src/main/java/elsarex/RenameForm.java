package elsarex;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class RenameForm extends Form implements CommandListener {
    private TextField nameField;

    // 原始的名称
    private String originalName = null;

    private String basePath;

    private ElsaRex app;
    private LyricCanvas lyricStore;

    /**
     * 构造函数
     * 
     * @param app
     * @param lyricStore
     */
    public RenameForm(ElsaRex app, LyricCanvas lyricStore) {
        super(LangLoader.langString168);
        this.app = app;
        this.lyricStore = lyricStore;
        this.setCommandListener(this);
        this.addCommand(new Command(LangLoader.langString8, Command.OK, 1));
        this.addCommand(new Command(LangLoader.langString9, Command.BACK, 99));
        nameField = new TextField("", "",
                128, TextField.ANY);
        this.append(nameField);

        basePath = this.app.getLibraryDir();
    }

    /**
     * 处理命令
     * 
     * @param c
     * @param d
     */
    public final void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.BACK) {
            app.showMainScreen(false, false);
        }
        // 确定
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

           
            boolean isPlaylist = app.isUsingRecordStore();

            // 检查目标名称是否已存在
            if (isPlaylist) {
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

                if (isPlaylist) {
                    result = RecordStoreUtil.renamePlaylist(oldPath, path);
                } else {
                    result = FileAccess.renameFile(oldPath, path);
                }

                if (result) {
                    if (oldPath.equals(lyricStore.getCurrentPath())) {
                        lyricStore.setCurrentPath(path);
                    }
                    app.showMainScreen(true, true);
                } else {
                    app.showAlert(LangLoader.langString172, this, AlertType.ERROR);
                }

            } else {
                if (isPlaylist) {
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

    /**
     * 设置原始的名称
     * 
     * @param str
     */
    public final void setOriginalName(String str) {
        originalName = str;
        if (originalName != null) {
            nameField.setString(str);
        }
    }
}
