package elsarex;

import javax.microedition.lcdui.Display;

/**
 * Downloads one chosen result and opens the save form with its bytes.
 */
final class LyricDownloadThread extends Thread {
    private LyricListScreen owner; // lyric list of origin screen
    private final String path; // lyric download URL path
    private final LyricListScreen parentScreen; // return screen

    LyricDownloadThread(LyricListScreen owner, String path, LyricListScreen parentScreen) {
        this.owner = owner;
        this.path = path;
        this.parentScreen = parentScreen;
    }

    public final void run() {


        // get selected lyric
        String songDir = LyricListScreen.getSongDir(owner);
        String fileName = LyricListScreen.getFileName(owner);

        byte[] savedBytes;

        // download the selected lyric
        if (((savedBytes = LyricFetcher.downloadWithBom(LyricListScreen.getHost(owner), path, LyricListScreen.isViaProxy(owner), LyricListScreen.getLyricEncoding(owner))) != null) && (savedBytes.length > 0)) {

            // keep the lyric and open the save form
            LyricListScreen.setLyricBytes(owner, savedBytes);

            LyricSourceForm saveScreen = new LyricSourceForm(LyricListScreen.getMidlet(owner), parentScreen, songDir, fileName, savedBytes);

            Display.getDisplay(LyricListScreen.getMidlet(owner)).setCurrent(saveScreen);
            LyricListScreen.refreshTitle(owner);

        } else {

            // download failed: show alert with 3 sec
            String errorMessage = LangLoader.langString489;
            // The alert shows for 3000 ms and then returns to parentScreen.
            owner.showAlert(errorMessage, parentScreen, 3000);
            owner.setTitle(errorMessage);
        }

        // unlock owner for next download
        LyricListScreen.clearBusy(owner, false);
    }

}
