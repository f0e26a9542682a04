/*
 * Loads a file into an editable text box and lets the user save it back to the same path. loadText
 * reads the whole file, detects its encoding, decodes it and sets the text. The detected code, or
 * a negative error code, decides which commands are offered. commandAction saves in the loaded
 * encoding or in a chosen one, refreshes the browser on success and returns, or shows an alert and
 * stays.
 */
package elsarex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

final class TextFileBox extends TextBox implements CommandListener {
    private MIDlet midlet;
    private Displayable returnDisplayable;
    private String basePath;
    private String fileName;
    /**
     * After loading, this holds the detected code 0 to 3, or -1 when the file could not be read,
     * -2 on a runtime error, or -3 when memory ran out. Save reuses it, and it is not updated when
     * saving in another encoding.
     */
    private int encoding;
    private Command clearCommand;
    private Command lengthCommand;
    private Command saveCommand;
    private Command ansiCommand;
    private Command unicodeCommand;
    private Command utf8Command;
    private FileBrowser owner;

    public TextFileBox(FileBrowser fileBrowser, MIDlet midlet, Displayable returnDisplayable, String basePath, String fileName) {
        // The initial limit of 1024 is raised in loadText to 1024 plus the text length, so a
        // 3000-character file allows 4024 characters.
        super(LangLoader.langString358, "", 1024, TextField.ANY);
        this.owner = fileBrowser;
        this.midlet = midlet;
        this.returnDisplayable = returnDisplayable;
        this.basePath = basePath;
        this.fileName = fileName;
        setCommandListener(this);
        this.encoding = loadText();
        // On any load failure the box shows the error with folder and file, and only Back is
        // added. The six command fields stay null, so only the Back branch of commandAction can
        // fire.
        if (this.encoding < 0) {
            setString(new StringBuffer(String.valueOf(new StringBuffer(String.valueOf(new StringBuffer(String.valueOf(new StringBuffer(String.valueOf(LangLoader.langString359)).append("\n").append(LangLoader.langString360).toString())).append(this.basePath).toString())).append("\n").append(LangLoader.langString361).toString())).append(this.fileName).toString());
        } else if (this.encoding >= 0) {
            this.clearCommand = new Command(LangLoader.langString142, Command.OK, 1);
            addCommand(this.clearCommand);
            this.lengthCommand = new Command(LangLoader.langString362, Command.OK, 2);
            addCommand(this.lengthCommand);
            this.saveCommand = new Command(LangLoader.langString144, Command.OK, 3);
            addCommand(this.saveCommand);
            // All six commands share the OK type and differ only by identity and priority.
            // commandAction therefore tests clear and length by identity before its general OK
            // branch.
            this.ansiCommand = new Command(LangLoader.langString588, Command.OK, 4);
            addCommand(this.ansiCommand);
            this.unicodeCommand = new Command(LangLoader.langString363, Command.OK, 5);
            addCommand(this.unicodeCommand);
            this.utf8Command = new Command(LangLoader.langString364, Command.OK, 6);
            addCommand(this.utf8Command);
        }
        addCommand(new Command(LangLoader.langString9, Command.BACK, 99));
    }

    private int loadText() {
        int encoding = 0;
        String text = null;
        byte[] bytes = FileAccess.readFile(new StringBuffer(String.valueOf(this.basePath)).append(this.fileName).toString());
        if (bytes == null) {
            return -1;
        }
        try {
            encoding = TextCodec.detectEncoding(bytes);
            // For code 0 no text is set: the box stays empty but still gets the commands, and a
            // plain Save then produces no bytes and ends in the failure alert.
            switch (encoding) {
                case 0:
                    break;
                case 1:
                    text = TextCodec.decodeAnsi(bytes, 0, bytes.length);
                    break;
                case 2:
                    if (bytes.length >= 2) {
                        // The first two bytes are skipped as the byte-order mark that ConvertForm
                        // writes for Unicode; a file shorter than two bytes leaves the text null.
                        text = TextCodec.decodeUnicode(bytes, 2, bytes.length - 2);
                        break;
                    }
                    break;
                case 3:
                    if (bytes.length >= 3) {
                        // The first three bytes are skipped as the UTF-8 byte-order mark; a file
                        // shorter than three bytes leaves the text null.
                        text = TextCodec.decodeUtf8(bytes, 3, bytes.length - 3);
                        break;
                    }
                    break;
                default:
                    break;
            }
            if (text != null) {
                System.out.println(new StringBuffer("textlen = ").append(text.length()).toString());
                setMaxSize(1024 + text.length());
                setString(text);
            }
        } catch (RuntimeException x) {
            x.printStackTrace();
            encoding = -2;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            encoding = -3;
        }
        return encoding;
    }

    public final void commandAction(Command c, Displayable s) {
        if (c.getCommandType() == Command.BACK) {
            Display.getDisplay(this.midlet).setCurrent(this.returnDisplayable);
        } else if (c == this.clearCommand) {
            setString("");
        } else if (c == this.lengthCommand) {
            FileBrowser.showMessageFor(this.owner, new StringBuffer(String.valueOf(LangLoader.langString365)).append(getString().length()).toString(), this);
        } else if (c.getCommandType() == Command.OK) {
            boolean saved = false;
            String text = getString();
            byte[] bytes = null;
            try {
                // Encoding code 0 matches none of the encoder branches, so bytes stays null and
                // saved stays false.
                int saveEncoding = 0;
                if (c == this.saveCommand) {
                    saveEncoding = this.encoding;
                } else if (c == this.ansiCommand) {
                    saveEncoding = 1;
                } else if (c == this.unicodeCommand) {
                    saveEncoding = 2;
                } else if (c == this.utf8Command) {
                    saveEncoding = 3;
                }
                if (saveEncoding == 1) {
                    bytes = TextCodec.encodeAnsi(text);
                } else if (saveEncoding == 2) {
                    bytes = TextCodec.encodeUnicode(text, new byte[0]);
                } else if (saveEncoding == 3) {
                    bytes = TextCodec.encodeUtf8(text, new byte[0]);
                }
                if (bytes != null) {
                    // The write counts as successful when FileAccess.writeBytes returns zero or
                    // more.
                    saved = FileAccess.writeBytes(new StringBuffer(String.valueOf(this.basePath)).append(this.fileName).toString(), bytes, 0, bytes.length) >= 0;
                }
            } catch (RuntimeException r) {
                saved = false;
            } catch (OutOfMemoryError e) {
                saved = false;
            }
            if (saved) {
                FileBrowser.refreshFor(this.owner);
                Display.getDisplay(this.midlet).setCurrent(this.returnDisplayable);
                return;
            }
            FileBrowser.showAlertFor(this.owner, new StringBuffer(String.valueOf(new StringBuffer(String.valueOf(new StringBuffer(String.valueOf(new StringBuffer(String.valueOf(LangLoader.langString366)).append("\n").append(LangLoader.langString360).toString())).append(this.basePath).toString())).append("\n").append(LangLoader.langString361).toString())).append(this.fileName).toString(), this);
        }
    }
}
