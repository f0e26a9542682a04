/*
 * Runs a manual search on a background thread. It picks hosts by mode in the same way as the
 * automatic fetch, runs the mode's search and, if SearchForm still reports running and a return
 * screen was given, hands the results, the best-match index and the alternate host to the MIDlet's
 * result list. That alternate host is the one the list later downloads from and builds website
 * links with. Exceptions only print a trace, and clearRunning(false) follows on both the normal
 * and the exception path.
 */
package elsarex;

import javax.microedition.lcdui.Displayable;

final class LyricSearchThread extends Thread {

    private SearchForm form; // owning search form
    private final int mode; // search mode (0-5)
    private final String title; // song title
    private final String artist; // artist
    private final String album; // album title
    private final int searchFlags; // field selector or field bit flags, depending on mode
    private final boolean viaProxy; // fetch through the operator proxy
    private final int searchEncoding; // reply encoding of the search page (0 detect, 1 UTF-8, 2 GBK/Unicode)
    private final Displayable screen; // screen to return to from the result list
    private final int lyricEncoding; // BOM added to the downloaded lyric (LyricFetcher.downloadWithBom)

    LyricSearchThread(SearchForm form, int mode, String title,
            String artist, String album,
            int searchFlags, boolean viaProxy,
            int searchEncoding, Displayable screen, int lyricEncoding) {

        this.form = form;
        this.mode = mode;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.searchFlags = searchFlags;
        this.viaProxy = viaProxy;
        this.searchEncoding = searchEncoding;
        this.screen = screen;
        this.lyricEncoding = lyricEncoding;

    }

    public final void run() {

        int idx;

        // search results: one row per song
        String[][] results = null;
        String host = null;
        String altHost = null;

        try {
            // A mode outside 0-5 runs no search and leaves results null.
            if ((mode >= 0) && (mode <= 3)) {

                if (mode == 0) {
                    host = String.valueOf(LyricFetcher.primaryHost);
                    altHost = String.valueOf(LyricFetcher.fourthHost);
                } else if (mode == 1) {
                    host = String.valueOf(LyricFetcher.primaryHost);
                    altHost = String.valueOf(LyricFetcher.fifthHost);
                } else if (mode == 2) {
                    host = String.valueOf(LyricFetcher.primaryHost);
                    altHost = String.valueOf(LyricFetcher.sixthHost);
                } else if (mode == 3) {
                    host = String.valueOf(LyricFetcher.primaryHost);
                    altHost = String.valueOf(LyricFetcher.seventhHost);
                }
                results = LyricRequests.search(mode, host, altHost,
                        title, artist, album,
                        searchFlags, viaProxy, searchEncoding);

            } else if (mode == 4) {

                host = String.valueOf(LyricFetcher.secondaryHost);
                altHost = String.valueOf(LyricFetcher.sixthHost);
                results = LyricSearch.search(host, title, artist, album,
                        searchFlags, viaProxy, searchEncoding);

            } else if (mode == 5) {

                host = String.valueOf(LyricFetcher.thirdHost);
                altHost = String.valueOf(LyricFetcher.seventhHost);
                results = SearchResultParser.searchSongs(host, altHost, title, artist, album, searchFlags, viaProxy, searchEncoding);

            }

            // show the results if the search is still running
            if (SearchForm.isRunning() && (screen != null)) {
                // Checking isRunning drops results that arrive after the user stopped the search.
                // A null table still goes on, with index -1 from findBestMatch. The source path
                // and file name come from the form and seed the list's save defaults.
                idx = LyricListScreen.findBestMatch(mode, results, title, artist, album);
                SearchForm.getElsaRex(form).showSearchResults(results, idx, screen, altHost,
                        viaProxy, lyricEncoding,
                        SearchForm.getSourcePath(form),
                        SearchForm.getFileName(form));
            }

        } catch (Exception error) {

            // show exception info
            error.printStackTrace();
        }

        // stop this thread
        SearchForm.clearRunning(false);
    }
}
