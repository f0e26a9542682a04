/*
 * Runs one automatic lyric lookup on a background thread. It builds a status line from the search
 * fields, picks a host pair by mode, runs that mode's search, picks the best-scoring row with
 * LyricListScreen.findBestMatch, downloads it, stores it through the LyricTrack and, when a
 * directory is set, writes it to a file. Progress lives in SearchForm's static state (stage,
 * status text, last message), and stage changes are followed by SearchForm.updateCanvas on the
 * progress screen. SearchForm.isIdle is checked after the search and after each slow step. A stop
 * there returns at once, which skips the five-second reset and the final clearRunning(false) call.
 */
package elsarex;

final class LyricFetchThread extends Thread {

    private final int mode; // search mode (0-5)
    private final String title; // song title
    private final String artist; // artist
    private final String album; // album title
    /**
     * Modes 0 and 4 read this as a plain value (0-4 and 0-2). Modes 1, 2, 3 and 5 test it as bits.
     * Modes 1 and 2 use bit 0x01 only to pick the status suffix, while modes 3 and 5 use it to
     * select the title.
     */
    private final int searchFlags; // field selector or field bit flags, depending on mode
    private final boolean viaProxy; // fetch through the operator proxy
    private final String cacheDir; // lyric save directory
    private final String cacheName; // lyric file name
    private final OptionScreen progress; // progress screen
    private final int searchEncoding; // reply encoding of the search page (0 detect, 1 UTF-8, 2 GBK/Unicode)
    private final int lyricEncoding; // BOM added to the downloaded lyric (LyricFetcher.downloadWithBom)
    private final LyricTrack saver; // stores the downloaded lyric

    LyricFetchThread(int mode, String title, String artist, String album,
            int searchFlags, boolean viaProxy, String cacheDir, String cacheName,
            OptionScreen progress, int searchEncoding, int lyricEncoding, LyricTrack saver) {

        this.mode = mode;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.searchFlags = searchFlags;
        this.viaProxy = viaProxy;
        this.cacheDir = cacheDir;
        this.cacheName = cacheName;
        this.progress = progress;
        this.searchEncoding = searchEncoding;
        this.lyricEncoding = lyricEncoding;
        this.saver = saver;

    }

    public final void run() {

        boolean flag;
        byte[] lyric;
        int id;
        int writeResult;
        StringBuffer sb;
        String statusText;
        String errorText;

        // search results: one row per song
        String[][] results = null;
        // host is where the search runs; altHost is where the chosen row's lyric path is later
        // downloaded from.
        String host = null;
        String altHost = null;
        lyric = null;

        // Any exception from the search, download, cache store or file write lands in the catch
        // below, which sets stage -8 and shows the exception text.
        try {

            // init last error message
            SearchForm.setLastMessage((String) null);

            // set search status text
            sb = new StringBuffer();
            // Example for mode 1 with flags 0x0B (bits 0x01, 0x02, 0x08): the result is
            // langString470 ':' title ',' langString472 ':' album '(' langString477 ')'. Artist is
            // left out because bit 0x04 is clear.
            if ((mode >= 0) && (mode <= 3)) {

                sb.append("");
                if (mode == 0) {

                    // single field chosen by value
                    if (searchFlags == 0) {
                        // A value outside 0-4 adds no label, so the status is just the bare title.
                        sb.append(LangLoader.langString470).append(':');
                    } else if (searchFlags == 1) {
                        sb.append(LangLoader.langString471).append(':');
                    } else if (searchFlags == 2) {
                        sb.append(LangLoader.langString472).append(':');
                    } else if (searchFlags == 3) {
                        sb.append(LangLoader.langString473).append(':');
                    } else if (searchFlags == 4) {
                        sb.append(LangLoader.langString474).append(':');
                    }
                    sb.append(title);

                } else if (mode == 1) {

                    // fields chosen by bits 0x02/0x04/0x08, bit 0x01 selects the suffix
                    if ((searchFlags & 0x02) != 0) {
                        // The comma is added only once text is already present, so the first
                        // chosen field has no leading separator.
                        if (sb.length() > 0) {
                            sb.append(',');
                        }
                        sb.append(LangLoader.langString470).append(':').append(title);
                    }
                    if ((searchFlags & 0x04) != 0) {
                        if (sb.length() > 0) {
                            sb.append(',');
                        }
                        sb.append(LangLoader.langString471).append(':').append(artist);
                    }
                    if ((searchFlags & 0x08) != 0) {
                        if (sb.length() > 0) {
                            sb.append(',');
                        }
                        sb.append(LangLoader.langString472).append(':').append(album);
                    }
                    // The suffix is added only when at least one field bit was set; with no bits
                    // the mode 1 status stays empty.
                    if (sb.length() > 0) {
                        sb.append("(");
                        if ((searchFlags & 0x01) == 0) {
                            sb.append(LangLoader.langString476);
                        } else {
                            sb.append(LangLoader.langString477);
                        }
                        sb.append(")");
                    }

                } else if (mode == 2) {

                    // one label chosen by bits, followed by the title keyword
                    if ((searchFlags & 0x02) != 0) {
                        // Bits are tried in the order 0x02, 0x04, 0x08 and the first set bit wins.
                        // For example, flags 0x06 give only the langString470 label.
                        sb.append(LangLoader.langString470).append(':');
                    } else if ((searchFlags & 0x04) != 0) {
                        sb.append(LangLoader.langString471).append(':');
                    } else if ((searchFlags & 0x08) != 0) {
                        sb.append(LangLoader.langString472).append(':');
                    }
                    sb.append(title);
                    // Unlike mode 1, the title is always appended, so the suffix appears even when
                    // no label bit is set.
                    if (sb.length() > 0) {
                        sb.append("(");
                        if ((searchFlags & 0x01) == 0) {
                            sb.append(LangLoader.langString476);
                        } else {
                            sb.append(LangLoader.langString477);
                        }
                        sb.append(")");
                    }

                } else { // mode == 3

                    // fields chosen by bits 0x01/0x02/0x04
                    if ((searchFlags & 0x01) != 0) {
                        // Mode 3 maps bit 0x01 to the title and adds no suffix, unlike mode 1's
                        // layout.
                        if (sb.length() > 0) {
                            sb.append(',');
                        }
                        sb.append(LangLoader.langString470).append(':').append(title);
                    }
                    if ((searchFlags & 0x02) != 0) {
                        if (sb.length() > 0) {
                            sb.append(',');
                        }
                        sb.append(LangLoader.langString471).append(':').append(artist);
                    }
                    if ((searchFlags & 0x04) != 0) {
                        if (sb.length() > 0) {
                            sb.append(',');
                        }
                        sb.append(LangLoader.langString472).append(':').append(album);
                    }

                }

            } else if (mode == 4) {

                // single field chosen by value
                if (searchFlags == 0) { // ti
                    // Values other than 0-2 leave the status empty.
                    sb.append(LangLoader.langString470).append(':').append(title);
                } else if (searchFlags == 1) { // ar
                    sb.append(LangLoader.langString471).append(':').append(artist);
                } else if (searchFlags == 2) { // al
                    sb.append(LangLoader.langString472).append(':').append(album);
                }

            } else if (mode == 5) {

                // fields chosen by bits 0x01/0x02/0x04
                if ((searchFlags & 0x01) != 0) { // ti
                    if (sb.length() > 0) {
                        sb.append(',');
                    }
                    sb.append(LangLoader.langString470).append(':').append(title);
                }
                if ((searchFlags & 0x02) != 0) { // ar
                    if (sb.length() > 0) {
                        sb.append(',');
                    }
                    sb.append(LangLoader.langString471).append(':').append(artist);
                }
                if ((searchFlags & 0x04) != 0) { // al
                    if (sb.length() > 0) {
                        sb.append(',');
                    }
                    sb.append(LangLoader.langString472).append(':').append(album);
                }

            }
            // For a mode outside 0-5, setStatusText is never called here.
            if ((mode >= 0) && (mode <= 5)) {
                SearchForm.setStatusText(sb.toString());
            }

            // publish the search parameters to the progress screen
            SearchForm.setFetchEngine(mode);
            SearchForm.setUseAlt(viaProxy);
            SearchForm.setSaveDir(cacheDir);
            SearchForm.setSaveName(cacheName);
            SearchForm.setStage(1); // => Status: Searching
            SearchForm.updateCanvas(progress);

            // Modes 0-3 all search on primaryHost and differ only in the alternate host passed to
            // LyricRequests.search. A mode outside 0-5 runs no search, so results stays null and
            // the run ends at stage -1.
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

                // LyricSearch receives only the secondary host; altHost here serves only the later
                // download.
                host = String.valueOf(LyricFetcher.secondaryHost);
                altHost = String.valueOf(LyricFetcher.sixthHost);
                results = LyricSearch.search(host, title, artist, album,
                        searchFlags, viaProxy, searchEncoding);

            } else if (mode == 5) {

                host = String.valueOf(LyricFetcher.thirdHost);
                altHost = String.valueOf(LyricFetcher.seventhHost);
                results = SearchResultParser.searchSongs(host, altHost, title, artist, album, searchFlags, viaProxy, searchEncoding);

            }

            // abort search
            if (SearchForm.isIdle()) {
                // A stop during the search leaves here with no message, no stage reset and no
                // clearRunning call.
                return;
            }

            // show total search results
            SearchForm.setPageIndex(-1);
            // The result table is published even when it is null or empty.
            SearchForm.setEntries(results);
            statusText = "";
            // The outcome ladder runs as follows: null results give stage -1, an empty table -2,
            // no usable match -3, a failed download -4. Otherwise the save stages below follow.
            if (results != null) {
                if (results.length > 0) {

                    // find best matched result index
                    id = LyricListScreen.findBestMatch(mode, results, title, artist, album);
                    // findBestMatch returns -1 when no row scores above zero, so results with no
                    // matching field end at stage -3 instead of downloading the first row.
                    SearchForm.setPageIndex(id);
                    SearchForm.setStage(2); // => Status: Downloading
                    SearchForm.updateCanvas(progress);
                    // Column 3 of the chosen row is the path fetched from altHost, and
                    // lyricEncoding selects the BOM added to the bytes.
                    if ((id >= 0) && (id < results.length)) {

                        // download from URL
                        lyric = LyricFetcher.downloadWithBom(altHost, results[id][3], viaProxy, lyricEncoding);

                        // abort if stop is pressed
                        if (SearchForm.isIdle()) {
                            return;
                        }
                        if (lyric != null) {
                            // The cache store counts as done only if setLyricData returns a
                            // positive value. Its outcome is kept in flag and reported only after
                            // the file write has also been tried.
                            SearchForm.setStage(3); // => Status: Saving
                            SearchForm.updateCanvas(progress);

                            // save lyric info
                            flag = (saver.setLyricData(cacheName, lyric, true) > 0);

                            // abort if stop is pressed
                            if (SearchForm.isIdle()) {
                                return;
                            }

                            SearchForm.setStage(4); // => Status: Writing
                            SearchForm.updateCanvas(progress);

                            // save lyric into file (if a directory is set)
                            writeResult = lyric.length;
                            sb = new StringBuffer();
                            // writeResult was preset to lyric.length, which is never negative, so
                            // with no directory no write error is reported. Otherwise it holds
                            // writeBytes's return, and a negative value skips adding the file to
                            // the browser. cacheDir is joined directly to cacheName, so any
                            // separator must already end cacheDir.
                            if ((cacheDir != null)
                                    && ((writeResult = FileAccess.writeBytes(cacheDir + cacheName, lyric, 0, lyric.length)) >= 0)) {

                                // add the downloaded item into file manager
                                FileBrowser.addCachedItem(cacheDir, cacheName);
                            }

                            // report save errors, if any
                            SearchForm.setStage(0); // => Status: STOPPED
                            // The stage is set to 0 and then overwritten: -5 if the cache store
                            // failed, -6 if the file write failed, -7 if both failed. For example,
                            // flag false with writeResult -1 passes -5 and -6, ends at -7 and
                            // joins both messages in statusText.
                            if (!flag) {
                                SearchForm.setStage(-5); // cache error
                                sb.append(LangLoader.langString487).append('\n').append(cacheName);
                            }
                            if ((cacheDir != null) && (writeResult < 0)) {
                                SearchForm.setStage(-6); // save LRC error
                                sb.append(LangLoader.langString488).append('\n')
                                        .append("ID = ").append(writeResult).append(", fn = ").append(cacheDir).append(cacheName);
                            }
                            if (!flag && (cacheDir != null) && (writeResult < 0)) {
                                SearchForm.setStage(-7); // cache/save error
                            }
                            statusText = sb.toString();
                            SearchForm.updateCanvas(progress);

                        } else {
                            SearchForm.setStage(-4); // => Error: download failed
                            statusText = LangLoader.langString489;
                        }
                    } else {
                        SearchForm.setStage(-3); // => Error: index out of bounds
                        statusText = LangLoader.langString490;
                    }

                } else {
                    SearchForm.setStage(-2); // => Error: nothing found
                    statusText = LangLoader.langString491;
                }

            } else {
                SearchForm.setStage(-1); // => Error: search failed
                statusText = LangLoader.langString492;
            }

            // On full success statusText is empty, so the last message is cleared.
            SearchForm.setLastMessage(statusText);
            SearchForm.updateCanvas(progress);

        } catch (Exception error) {

            // show exception info
            SearchForm.setLastMessage((String) null);
            // The message is cleared first and then replaced by the exception's toString.
            SearchForm.setStage(-8); // => Exception running
            errorText = error.toString();
            SearchForm.setLastMessage(errorText);
        }

        // after 5 seconds to reset progress screen
        if (SearchForm.getStage() != 0) {
            // Only the error codes can leave a non-zero stage here, since success already set 0
            // and stop requests returned earlier. An error stays shown for five seconds before the
            // screen drops back to stage 0.
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ie) {
                // An interrupted sleep only prints a trace; the reset below still runs.
                ie.printStackTrace();
            }
            SearchForm.setStage(0); // => Status: STOPPED
            SearchForm.updateCanvas(progress);
        }

        // stop this thread
        SearchForm.clearRunning(false);
    }
}
