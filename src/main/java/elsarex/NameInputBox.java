package elsarex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

final class NameInputBox extends TextBox implements CommandListener {

    private LyricLibraryScreen owner;
    private int index;

    public NameInputBox(LyricLibraryScreen owner, int index, String name) {
        // Accepts up to 128 characters of any text.
        super("", "", 128, TextField.ANY);
        this.owner = owner;
        this.index = index;

        if (name != null) {
            super.setString(name);
        }

        super.setCommandListener(this);
        super.addCommand(new Command(LangLoader.langString8, Command.OK, 1));
        super.addCommand(new Command(LangLoader.langString9, Command.BACK, 99));
    }

    public void commandAction(Command c, Displayable d) {
        // OK hands the index and the entered text to the lyric database's setLyricName. Every command,
        // including back, then shows the lyric database anew, its list rebuilt.
        if (c.getCommandType() == Command.OK) {
            LyricLibraryScreen.getLyricTrack(owner).setLyricName(index, super.getString());
        }

        LyricLibraryScreen.getMidlet(owner).openLyricDatabase(LyricLibraryScreen.getMidlet(owner).playerCanvas);
    }
}
