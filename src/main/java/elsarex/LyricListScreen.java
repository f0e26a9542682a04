/*
 * Shows search results as a list canvas with one row per result, drawn as "col0/col1/col2", and
 * the best match is drawn with a different icon style. From the list the user can download a row,
 * open its page with the platform browser, save the last download through LyricSourceForm, or go
 * back. setResults stores the host, proxy flag, BOM choice and result table that the download and
 * link actions read. Downloads run on a LyricDownloadThread, which reads this screen's state
 * through the static accessors and calls clearBusy when done. findBestMatch is a static scorer
 * that the search threads also call to pick a row.
 */
package elsarex;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class LyricListScreen
        extends ListCanvas {

    private MenuModel menu; // menu holder
    private ElsaRex midlet; // host MIDlet
    private Displayable returnScreen; // previous screen
    /**
     * Set by the download thread; the menu's save item does nothing until it is non-null.
     */
    private byte[] lyricBytes; // lyric byte data
    private String fileName; // default save name
    private String songDir; // song folder offered by the save form
    private String host; // download host
    private String[] rows; // row text array
    /**
     * Each row needs at least four columns: 0-2 are the shown and scored fields, and 3 is the
     * download path.
     */
    private String[][] results; // searched lyric results
    private int itemCount; // number of search results
    /**
     * -1 when nothing matched, in which case no row gets the highlight style.
     */
    private int matchedIndex; // best matched result index
    private int lyricEncoding; // BOM added to the download (LyricFetcher.downloadWithBom)
    private boolean viaProxy; // download through the operator proxy
    /**
     * Set when a download thread starts and cleared by that thread, so a second request meanwhile
     * only changes the title.
     */
    private boolean busy = false; // a download is in progress

    public LyricListScreen(ElsaRex midlet) {
        super(midlet);

        this.midlet = midlet;

        // create menu: download, view website, save, exit
        menu = new MenuModel(0, new String[]{
            LangLoader.langString499,
            LangLoader.langString500,
            LangLoader.langString501,
            LangLoader.langString9
        });
        setMenu(1, menu);

        // refresh softkey labels
        setSoftkeyLabels();
        setTitleShown(true);
        setFooterShown(true);
        setSoftkeyLabels();

        setTitleShown(true);
        setFooterShown(true);
    }

    private void setSoftkeyLabels() {
        setSoftkeys(LangLoader.langString134, LangLoader.langString9, LangLoader.langString499);
    }

    /**
     * Key repeats go to keyPressed, so a held key acts as a series of presses.
     */
    protected final void onKeyRepeat(int keyCode) {
        super.keyPressed(keyCode);
    }

    /**
     * The white fill must come first, because the superclass draws the text lines over it.
     */
    protected final void paint(Graphics g) {

        // draw background
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);

        // draw text lines
        super.paint(g);
    }

    // refresh list items, highlighting the best match
    private void showRows() {
        // Builds one style per result: icon 14 for matchedIndex and 15 for every other row. The
        // current selection is passed back so the redraw does not move it.
        String[] items = rows;
        int[] styles = new int[this.itemCount];
        int i = 0;
        while (i < this.itemCount) {
            if (i == matchedIndex) {
                styles[i] = FileAccess.scaleToIcon(14);
            } else {
                styles[i] = FileAccess.scaleToIcon(15);
            }
            i++;
        }
        setItems(items, styles, getSelectedIndex());
    }

    // set matched lyric results
    public final void setResults(Displayable ownerScreen, String host,
            boolean viaProxy, int lyricEncoding,
            String[][] results, int selectedIndex,
            String songDir, String fileName) {
        // If results or host is null, only the return screen changes and the list is redrawn with
        // its previous contents. selectedIndex serves both as the highlight and as the initial
        // selection.
        int i;
        String[] items;

        // set return screen
        this.returnScreen = ownerScreen;

        // get results
        if ((results != null) && (host != null)) {

            // set server info
            this.host = host;
            this.viaProxy = viaProxy;
            this.lyricEncoding = lyricEncoding;

            // set result list
            this.results = results;

            // set item info
            this.songDir = songDir;
            this.fileName = fileName;
            matchedIndex = selectedIndex;
            itemCount = results.length;
            items = new String[itemCount];
            i = 0;
            // For example, a row {"Song", "Singer", "Album", path} is listed as
            // "Song/Singer/Album".
            while (i < results.length) {
                items[i] = new StringBuffer().append(results[i][0])
                        .append('/').append(results[i][1])
                        .append('/').append(results[i][2]).toString();
                i++;
            }
            this.rows = items;
        }

        // paint the canvas
        updateTitle();
        showRows();
        setSelectedIndex(selectedIndex);
        repaint();
    }

    // return to the previous screen
    private void returnToPrevious() {
        Display.getDisplay(midlet).setCurrent(returnScreen);
    }

    // download selected lyric
    private void startDownload(LyricListScreen parentScreen, String name, String path) {
        // With no preset name, the name is built from column 0 plus ".lrc", turning ':' '"' '*'
        // '?' '<' '>' '|' into '_' and both slashes into '@'. For example, "AC/DC: Live?" becomes
        // "AC@DC_ Live_.lrc". The result is stored in the field, so later downloads reuse it until
        // setResults supplies a new name.
        if ((fileName == null) || (fileName.length() <= 0)) {
            fileName = new StringBuffer().append(name).append(".lrc").toString();
            fileName = fileName.replace(':', '_');
            fileName = fileName.replace('\\', '@');
            fileName = fileName.replace('/', '@');
            fileName = fileName.replace('\"', '_');
            fileName = fileName.replace('*', '_');
            fileName = fileName.replace('?', '_');
            fileName = fileName.replace('<', '_');
            fileName = fileName.replace('>', '_');
            fileName = fileName.replace('|', '_');
        }
        setTitle(new StringBuffer().append(LangLoader.langString495).append(fileName).toString());
        // The title changes on every request, but a new thread starts only when no download is
        // running.
        if (!busy) {
            busy = true;
            new LyricDownloadThread(this, path, parentScreen).start();
        }
    }

    // update title
    private void updateTitle() {
        // For example, 12 results give langString502 + "(12):" + langString503.
        setTitle(new StringBuffer().append(LangLoader.langString502)
                .append('(').append(itemCount).append("):")
                .append(LangLoader.langString503).toString());
    }

    /**
     * Mode 0 compares row columns 0, 1 and 2 with artist, album and title; other modes compare
     * them with title, artist and album. Each non-empty pair scores 4 for an exact match, 3 if it
     * matches ignoring case, 2 if either starts with the other, and 1 if either contains the
     * other, up to 12 per row.
     */
    public static int findBestMatch(int mode, String[][] searchResult, String title, String artist, String album) {
        int bestIndex = -1;
        int maxScore = 0;
        // A null table gives no scores, so the method returns -1.
        int[] scores = new int[(searchResult == null ? 0 : searchResult.length)];
        String[] inputs = null;

        // get reference fields
        if (mode == 0) {
            inputs = new String[]{artist, album, title};
        } else {
            inputs = new String[]{title, artist, album};
        }

        // calculate similarity
        for (int i = 0; i < scores.length; i++) {
            scores[i] = 0;
            for (int j = 0; j < inputs.length; j++) {
                if ((inputs[j] == null) || (inputs[j].length() <= 0)) {
                    continue;
                } else if ((searchResult[i][j] == null) || (searchResult[i][j].length() <= 0)) {
                    continue;
                }
                // Example: title "Hello" against "Hello (Live)" scores 2 (prefix), and artist
                // "adele" against "Adele" scores 3 (case-insensitive), giving 5.
                if (inputs[j].equals(searchResult[i][j])) {
                    scores[i] += 4;
                } else if (inputs[j].toLowerCase().equals(searchResult[i][j].toLowerCase())) {
                    scores[i] += 3;
                } else if (inputs[j].startsWith(searchResult[i][j])) {
                    scores[i] += 2;
                } else if (searchResult[i][j].startsWith(inputs[j])) {
                    scores[i] += 2;
                } else if (inputs[j].indexOf(searchResult[i][j]) != -1) {
                    scores[i]++;
                } else if (searchResult[i][j].indexOf(inputs[j]) != -1) {
                    scores[i]++;
                }
            }
        }

        // select the best
        for (int i = 0; i < scores.length; i++) {
            // Strictly greater keeps the earliest row on a tie, and rows scoring 0 are never
            // chosen.
            if (scores[i] > maxScore) {
                maxScore = scores[i];
                bestIndex = i;
            }
        }
        return bestIndex;
    }

    /**
     * With no menu, -3 goes back and -2 downloads the selected row; other ids do nothing. Own-menu
     * ids 0-3 follow the four labels built in the constructor. Every action that reads results
     * first checks the selection against the table's bounds.
     */
    protected final void handleAction(MenuModel menu, int menuId, int action) {
        String downloadUrl;
        int selectedIndex;
        String openUrl;

        // action without a menu
        if (menu == null) {

            if (menuId != -1) {
                if (menuId == -3) {
                    returnToPrevious();
                    return;

                    // download the selected item
                } else if (menuId == -2) {
                    selectedIndex = getSelectedIndex();
                    if ((results != null) && (selectedIndex >= 0) && (selectedIndex < results.length)) {
                        downloadUrl = results[selectedIndex][3];
                        startDownload(this, results[selectedIndex][0], downloadUrl);
                        return;
                    }
                }
            }

        } // on own menu
        else if (menu == this.menu) {

            // download selected
            if (menuId == 0) {
                int id = getSelectedIndex();
                if ((results != null) && (id >= 0) && (id < results.length)) {
                    downloadUrl = results[id][3];
                    startDownload(this, results[id][0], downloadUrl);
                    return;
                }

                // check out originating website
            } else if (menuId == 1) {
                selectedIndex = getSelectedIndex();
                if ((results != null) && (selectedIndex >= 0) && (selectedIndex < results.length)) {
                    try {
                        openUrl = new StringBuffer().append("http://")
                                .append(host).append("/")
                                .append(results[selectedIndex][3]).toString();
                        midlet.platformRequest(openUrl);
                    } catch (ConnectionNotFoundException error) {
                        error.printStackTrace();
                    }
                    return;
                }

                // save with filename
            } else if (menuId == 2) {
                // Reopens the save form with the last downloaded bytes, so it works only after a
                // successful download.
                if (lyricBytes != null) {
                    LyricSourceForm form = new LyricSourceForm(midlet, this, songDir, fileName, lyricBytes);
                    Display.getDisplay(midlet).setCurrent(form);
                    return;
                }

                // exit to previous screen
            } else if (menuId == 3) {
                returnToPrevious();
            }
        }
    }

    // Accessors =============================================================================================

    static String getSongDir(LyricListScreen screen) {
        return screen.songDir;
    }

    static String getFileName(LyricListScreen screen) {
        return screen.fileName;
    }

    static String getHost(LyricListScreen screen) {
        return screen.host;
    }

    static boolean isViaProxy(LyricListScreen screen) {
        return screen.viaProxy;
    }

    static int getLyricEncoding(LyricListScreen screen) {
        return screen.lyricEncoding;
    }

    /**
     * Keeps the bytes on the screen so the menu's save item can reopen the form later.
     */
    static void setLyricBytes(LyricListScreen screen, byte[] lyricBytes) {
        screen.lyricBytes = lyricBytes;
    }

    static ElsaRex getMidlet(LyricListScreen screen) {
        return screen.midlet;
    }

    static void refreshTitle(LyricListScreen screen) {
        screen.updateTitle();
    }

    static void clearBusy(LyricListScreen screen, boolean busy) {
        screen.busy = false;
    }

}
