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
    private TextField pathField;
    private ChoiceGroup pathChoice;

    private TextField customPathField;

    private ChoiceGroup encodingChoice;

    private int customPathIndex = 0;
    private int customPathItemIndex = -1;

    private String basePath;
    private LyricTrack lyricStore;
    private int itemIndex;
    private String[] extraLines;
    private int extraLineCount = 0;

    private Command customCommand;

    private Displayable returnScreen;
    private ElsaRex app;

    /**
     * 构造函数
     * 
     * @param app
     * @param basePath 根路径
     */
    public ExportForm(ElsaRex app, LyricTrack lyricStore,
            Displayable returnScreen, String basePath, String[] extraLines, int extraLineCount, int itemIndex) {
        super(LangLoader.langString527);
        this.app = app;
        this.lyricStore = lyricStore;
        this.returnScreen = returnScreen;
        this.extraLines = extraLines;
        this.extraLineCount = extraLineCount;
        this.itemIndex = itemIndex;
        setItemStateListener(this);
        setCommandListener(this);

        addCommand(new Command(LangLoader.langString8, Command.OK, 1));

        addCommand(new Command(LangLoader.langString9,
                Command.BACK, 98));
        customCommand = new Command(LangLoader.langString528, Command.ITEM, 2);
        addCommand(customCommand);
        pathField = new TextField(LangLoader.langString507, "",
                128, TextField.ANY);
        append(pathField);
        

        String name;
        if ((name = this.lyricStore.getLyricName(itemIndex)) != null) {
            pathField.setString(name);
        }

        // 进行本地/存储卡的选择
        
        
        if (basePath != null && !basePath.endsWith("/")) {
            basePath = basePath + "/";
        }

        this.basePath = basePath;
        pathChoice = new ChoiceGroup(LangLoader.langString508, ChoiceGroup.POPUP);

        pathChoice.append(new StringBuffer().append(LangLoader.langString509).append("(").append(basePath).append(")").toString(), null);

        pathChoice.append(new StringBuffer().append(LangLoader.langString510).append("1(").append(this.app.getStorageRoot1()).append(")").toString(), null);

        pathChoice.append(new StringBuffer().append(LangLoader.langString510).append("2(").append(this.app.getStorageRoot2()).append(")").toString(), null);

        pathChoice.append(LangLoader.langString511, null);

        customPathIndex = append(pathChoice);

        customPathField = new TextField(LangLoader.langString529, "",
                128, TextField.ANY);
        encodingChoice = new ChoiceGroup(LangLoader.langString381, ChoiceGroup.POPUP);

        encodingChoice.append("ANSI(GB2312)", null);
        encodingChoice.append("UNICODE", null);
        encodingChoice.append("UTF-8", null);

        append(encodingChoice);
        encodingChoice.setSelectedIndex(1, true);
    }

    /**
     * 路径选择改变时显示或隐藏自定义路径输入框
     * 
     * @param item
     */
    public final void itemStateChanged(Item item) {
        if (item == pathChoice) {
            if (customPathItemIndex == -1 &&
                    pathChoice.isSelected(3)) {
                customPathItemIndex = customPathIndex + 1;
                insert(customPathItemIndex, customPathField);
            } else if (customPathItemIndex != -1 &&
                    !pathChoice.isSelected(3)) {
                delete(customPathItemIndex);
                customPathItemIndex = -1;
            }
        }
    }

    /**
     * 处理命令
     * 
     * @param c
     * @param d
     */
    public final void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == 4) {
            saveLyricAndInfo();
        } else if (c.getCommandType() == Command.BACK) {
            // 取消
            Display.getDisplay(app).setCurrent(returnScreen);
        } else if (c == customCommand) {
            TextInputBrowser browser =
                    new TextInputBrowser(app, this, customPathField);
            Display.getDisplay(app).setCurrent(browser);
        }
    }

    private void saveLyricAndInfo() {
        String filePath;
        String fileName;
        String result;
      
        String prefix = LangLoader.langString167;
        int index = pathChoice.getSelectedIndex();
        

        if (index == 0) {
            filePath = basePath;
        } else if (index == 1) {
            filePath = this.app.getStorageRoot1();
        } else if (index == 2) {
            filePath = this.app.getStorageRoot2();
        } else {
            filePath = customPathField.getString();
        }

        if (!filePath.endsWith("/")) {
            filePath = filePath + "/";
        }

        fileName = pathField.getString();
        String oldFileName = fileName;

        if ((result = saveLyric(filePath, fileName, encodingChoice.getSelectedIndex() + 1
                                )) != null) {
            result = prefix + LangLoader.langString531 + "\n" + result;
            this.app.showAlert(result, this, 6000);
        } else {
            result = prefix + LangLoader.langString530 + "\n";
            result = result + LangLoader.langString520 +
                    filePath + oldFileName + "\n";
            this.app.showAlert(result, returnScreen, 3500);
        }
    }

    /**
     * 
     * 保存歌词
     * 
     * @param filePath
     * @param fileName
     * @param encoding
     * 
     * @return 错误信息, 成功时为 null
     */
    private String saveLyric(String filePath, String fileName, int encoding) {
        String errMsg = null;
        int errCode;

        try {

            byte[] dataBytes = null;
            String textData;
            LyricTrack store = lyricStore;

            int index = itemIndex;

            StringBuffer sb = new StringBuffer();

            String title = store.getSongTitle(index);
            String artist = store.getSongArtist(index);
            String album = store.getSongAlbum(index);
            // 拼装歌词数据
            sb.append(new StringBuffer().append("[ti:").append(title).append("]").toString()).append('\r').append('\n');
            sb.append(new StringBuffer().append("[ar:").append(artist).append("]").toString()).append('\r').append('\n');
            sb.append(new StringBuffer().append("[al:").append(album).append("]").toString()).append('\r').append('\n');


            for (int i = 0; i < extraLineCount; i++) {
                sb.append(extraLines[i]).append('\r').append('\n');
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

            // --------- 保存文件 ---------
            FileAccess.createDirectory(filePath);

            if (dataBytes != null) {

                String path = new StringBuffer().append(filePath).append(fileName).toString();
                errCode = FileAccess.writeBytes(path, dataBytes, 0, dataBytes.length
                       );
                if (errCode >= 0) {
                    FileBrowser.addCachedItem(filePath, fileName);
                }
                if (errCode < 0) {
                    errMsg = new StringBuffer().append("").append(errCode).append("").append(filePath).append(fileName).toString();
                }
            }
        } catch (Exception ex) {
            errMsg = ex.toString();
            ex.printStackTrace();
        }

        return errMsg;
    }

}
