/*
 * Converts a text file from one encoding to another on a background thread. The constructor fills
 * the form with the folder, the source name, a suggested target name and two encoding pickers.
 * commandAction checks the choices and starts run on a new thread, guarded by the running flag.
 * run reads the source in 5120-byte chunks, decodes each chunk with TextCodec, re-encodes it and
 * appends it to the target, carrying incomplete trailing bytes into the next chunk. Progress shows
 * in the title, and the run ends with a summary message or an alert.
 */
package elsarex;

import java.io.IOException;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

final class ConvertForm extends Form implements Runnable, CommandListener {
    private MIDlet midlet;
    private Displayable returnDisplayable;
    private ChoiceGroup sourceEncoding;
    private ChoiceGroup targetEncoding;
    private TextField targetField;
    private StringItem folderItem;
    private StringItem fileItem;
    /**
     * True from the moment commandAction starts the worker until the end of run. commandAction
     * checks it first, so while a conversion runs, every command (Back too) only shows a busy
     * message.
     */
    private boolean running;
    private FileBrowser owner;

    public ConvertForm(FileBrowser fileBrowser, MIDlet midlet, Displayable returnDisplayable, String basePath, String fileName) {
        super(LangLoader.langString589);
        this.owner = fileBrowser;
        this.running = false;
        this.midlet = midlet;
        this.returnDisplayable = returnDisplayable;
        setCommandListener(this);
        addCommand(new Command(LangLoader.langString8, Command.OK, 1));
        addCommand(new Command(LangLoader.langString9, Command.BACK, 99));
        if (basePath == null) {
            basePath = "";
        }
        String sourceName = fileName != null ? fileName : "";
        String suggestedName = sourceName;
        // lastIndexOf puts the marker before the final extension: "song.txt" becomes
        // "song_new.txt" and "a.b.c" becomes "a.b_new.c". With no dot the suggestion equals the
        // source name, which commandAction rejects until the user edits it.
        int pos = sourceName.lastIndexOf('.');
        if (pos != -1) {
            suggestedName = new StringBuffer(String.valueOf(sourceName.substring(0, pos))).append("_new").append(sourceName.substring(pos)).toString();
        }
        // run joins this folder text and the file name directly, adding no separator between them.
        this.folderItem = new StringItem(LangLoader.langString590, basePath);
        append(this.folderItem);
        this.fileItem = new StringItem(LangLoader.langString591, sourceName);
        append(this.fileItem);
        this.targetField = new TextField(LangLoader.langString592, suggestedName, 128, TextField.ANY);
        append(this.targetField);
        // Index 0 means detect the encoding. Indexes 1 to 3 equal the encoding codes run uses: 1
        // ANSI(GB2312), 2 Unicode, 3 UTF-8.
        this.sourceEncoding = new ChoiceGroup(LangLoader.langString593, ChoiceGroup.POPUP);
        this.sourceEncoding.append(LangLoader.langString378, null);
        this.sourceEncoding.append("ANSI(GB2312)", null);
        this.sourceEncoding.append("Unicode", null);
        this.sourceEncoding.append("UTF-8", null);
        append(this.sourceEncoding);
        // This list has no detect entry, so its index plus one gives the same codes 1 to 3 as the
        // source list.
        this.targetEncoding = new ChoiceGroup(LangLoader.langString594, ChoiceGroup.POPUP);
        this.targetEncoding.append("ANSI(GB2312)", null);
        this.targetEncoding.append("Unicode", null);
        this.targetEncoding.append("UTF-8", null);
        append(this.targetEncoding);
    }

    public final void commandAction(Command c, Displayable s) {
        if (this.running) {
            FileBrowser.showMessageFor(this.owner, LangLoader.langString595, this);
        } else if (c.getCommandType() == Command.BACK) {
            Display.getDisplay(this.midlet).setCurrent(this.returnDisplayable);
        } else if (c.getCommandType() == Command.OK) {
            String sourceName = this.fileItem.getText();
            String targetName = this.targetField.getString();
            int srcEncodingIndex = this.sourceEncoding.getSelectedIndex();
            int dstEncodingIndex = this.targetEncoding.getSelectedIndex() + 1;
            // An empty target name, or one equal to the source name, is rejected so the source is
            // never opened for writing.
            if (targetName.length() <= 0 || targetName.equals(sourceName)) {
                FileBrowser.showAlertFor(this.owner, LangLoader.langString249, this);
            } else if (srcEncodingIndex == dstEncodingIndex) {
                FileBrowser.showAlertFor(this.owner, LangLoader.langString596, this);
            } else if (!this.running) {
                this.running = true;
                new Thread(this).start();
            }
        }
    }

    public final void run() {
        // A value of -1 marks that the files never opened. It becomes 0 only after both opens
        // succeed, and the check after the try block relies on that.
        long bytesProcessed = -1;
        FileSystem reader = FileAccess.createFileSystem();
        FileSystem writer = FileAccess.createFileSystem();
        String basePath = this.folderItem.getText();
        String srcPath = new StringBuffer(String.valueOf(basePath)).append(this.fileItem.getText()).toString();
        String dstPath = new StringBuffer(String.valueOf(basePath)).append(this.targetField.getString()).toString();
        boolean detectSrcEncoding = this.sourceEncoding.getSelectedIndex() == 0;
        int srcEncoding = this.sourceEncoding.getSelectedIndex();
        int dstEncoding = this.targetEncoding.getSelectedIndex() + 1;
        try {
            try {
                // The returned length bounds the loop and is the base for the percentage. Example:
                // srcLen 12000 is read as 5120, 5120 and 1760 bytes.
                long srcLen = reader.open(srcPath, FileSystem.MODE_READ, true);
                writer.open(dstPath, FileSystem.MODE_WRITE, true);
                byte[] inputBuffer = new byte[0];
                byte[] chunkBuffer = new byte[5120];
                int[] leftoverCount = new int[1];
                long startTime = System.currentTimeMillis();
                bytesProcessed = 0;
                long processed = 0;
                while (true) {
                    if (processed >= srcLen) {
                        break;
                    }
                    // The percentage is computed before each read, multiplying first to avoid
                    // integer truncation to zero: for 12000 bytes the titles are 0%, 42% and 85%.
                    setTitle(new StringBuffer(String.valueOf((processed * 100) / srcLen)).append("%").toString());
                    int remaining = (int) (srcLen - processed);
                    int readLen = reader.read(srcPath, chunkBuffer, 0, remaining < chunkBuffer.length ? remaining : chunkBuffer.length);
                    // Detection runs only once, on the first chunk, and its code is then used for
                    // every later chunk.
                    if (detectSrcEncoding) {
                        srcEncoding = TextCodec.detectEncoding(chunkBuffer);
                        detectSrcEncoding = false;
                    }
                    // Before the first output, a byte-order mark is written: FF FE for Unicode, EF
                    // BB BF for UTF-8, and none for ANSI. It counts toward the reported size.
                    if (processed == 0) {
                        if (dstEncoding == 2) {
                            bytesProcessed += 2;
                            writer.write(dstPath, new byte[]{(byte) 0xFF, (byte) 0xFE}, 0, 2);
                        }
                        if (dstEncoding == 3) {
                            bytesProcessed += 3;
                            writer.write(dstPath, new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, 0, 3);
                        }
                    }
                    processed += (long) readLen;
                    char[] chars = null;
                    int remainingBytes = readLen;
                    byte[] bytesToConvert = chunkBuffer;
                    // Bytes left from the previous chunk go in front of the new ones. Example: 1
                    // leftover byte plus 5120 read gives a 5121-byte buffer.
                    if (inputBuffer.length != 0) {
                        byte[] mergedBuffer = new byte[(inputBuffer.length + readLen)];
                        System.arraycopy(inputBuffer, 0, mergedBuffer, 0, inputBuffer.length);
                        System.arraycopy(chunkBuffer, 0, mergedBuffer, inputBuffer.length, readLen);
                        bytesToConvert = mergedBuffer;
                        remainingBytes = inputBuffer.length + readLen;
                    }
                    // If detection gave a code outside 1 to 3, chars stays null and the chunk
                    // produces no output.
                    if (srcEncoding == 1) {
                        chars = TextCodec.decodeAnsiChars(bytesToConvert, 0, remainingBytes, leftoverCount, true);
                    } else if (srcEncoding == 2) {
                        chars = TextCodec.decodeUnicodeChars(bytesToConvert, 0, remainingBytes, leftoverCount);
                    } else if (srcEncoding == 3) {
                        chars = TextCodec.decodeUtf8Chars(bytesToConvert, 0, remainingBytes, leftoverCount);
                    }
                    byte[] outputBytes = null;
                    if (chars != null) {
                        if (dstEncoding == 1) {
                            outputBytes = TextCodec.encodeAnsiChars(chars);
                        } else if (dstEncoding == 2) {
                            outputBytes = TextCodec.encodeUnicodeChars(chars, null);
                        } else if (dstEncoding == 3) {
                            outputBytes = TextCodec.encodeUtf8Chars(chars, null);
                        }
                    }
                    // undecoded trailing bytes are carried over to the next chunk
                    byte[] leftover = new byte[leftoverCount[0]];
                    // The leftover bytes are the last leftoverCount[0] of the decoded range. With
                    // 5121 bytes and 1 leftover, the byte at index 5120 is kept.
                    if (leftoverCount[0] > 0) {
                        System.arraycopy(bytesToConvert, remainingBytes - leftoverCount[0], leftover, 0, leftoverCount[0]);
                    }
                    inputBuffer = leftover;
                    int writeLen = outputBytes == null ? 0 : outputBytes.length;
                    if (writeLen > 0) {
                        writer.write(dstPath, outputBytes, 0, writeLen);
                    }
                    // The reported size counts bytes written to the target, not bytes read from
                    // the source.
                    bytesProcessed += (long) writeLen;
                }
                // Elapsed time is in whole seconds by integer division, so 2500 ms shows as 2.
                long endTime = System.currentTimeMillis();
                setTitle(LangLoader.langString597);
                // The summary lists the done text, the target path, the formatted size and the
                // seconds, and leads back to the returning screen.
                FileBrowser.showMessageFor(this.owner, new StringBuffer(String.valueOf(new StringBuffer(String.valueOf(new StringBuffer(String.valueOf(new StringBuffer(String.valueOf(LangLoader.langString597)).append("\n").append(dstPath).toString())).append("\n").append(FileAccess.formatSize(bytesProcessed)).toString())).append("\n").append((endTime - startTime) / 1000).toString())).append("").toString(), this.returnDisplayable);
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (writer != null) {
                        writer.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (IOException e2) {
                setTitle(LangLoader.langString598);
                FileBrowser.showAlertFor(this.owner, new StringBuffer(String.valueOf(new StringBuffer(String.valueOf(LangLoader.langString598)).append("\n").append(e2.toString()).toString())).toString(), this);
                e2.printStackTrace();
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (writer != null) {
                        writer.close();
                    }
                } catch (Exception e6) {
                    e6.printStackTrace();
                }
            } catch (Exception e3) {
                setTitle(LangLoader.langString599);
                FileBrowser.showAlertFor(this.owner, new StringBuffer(String.valueOf(new StringBuffer(String.valueOf(LangLoader.langString599)).append("\n").append(e3.toString()).toString())).toString(), this);
                e3.printStackTrace();
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (writer != null) {
                        writer.close();
                    }
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
        } catch (Throwable th) {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception e5) {
                e5.printStackTrace();
            }
            throw th;
        }
        // This is reached whenever both files opened, even if a later caught exception stopped the
        // conversion partway.
        if (bytesProcessed >= 0) {
            FileBrowser.addCachedItem(basePath, this.targetField.getString());
        }
        // Clearing the flag lets commandAction accept the next conversion.
        this.running = false;
    }
}
