package elsarex;

import javax.microedition.lcdui.Graphics;

/**
 * Lists the playlists whose names end in ".pl" and marks one of them, currentListIndex, with its own
 * icon. Every path is built as midlet.getLibraryDir() plus a listed name.
 */
public final class PlaylistScreen extends ListCanvas {
    private ElsaRex midlet;
    private LyricCanvas player;
    private MenuModel menu;
    private String[] fileNames;
    private int currentListIndex = 0;
    private int fileCount = 0;

    public PlaylistScreen(ElsaRex midlet, LyricCanvas player) {
        super(midlet);
        this.midlet = midlet;
        this.player = player;

        String[] menuItems = {
            LangLoader.langString137,
            LangLoader.langString138,
            LangLoader.langString139,
            LangLoader.langString140,
            LangLoader.langString141,
            LangLoader.langString142,
            LangLoader.langString9
        };

        menu = new MenuModel(0, menuItems);

        setMenu(1, menu);

        super.setSoftkeys(LangLoader.langString134, LangLoader.langString9, LangLoader.langString135);
        super.setTitle(LangLoader.langString123);

        super.setTitleShown(true);
        super.setFooterShown(true);
        super.setShowNumbers(true);

        // Builds the list. With fromPlayer set, it also matches the marked entry against
        // player.getCurrentPath().
        refresh(true, true);
    }

    protected void onKeyRepeat(int key) {
        super.keyPressed(key);
    }

    protected void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);
        super.paint(g);
    }

    // Refreshes the list of all playlists
    public void refresh(boolean refreshList, boolean fromPlayer) {
        // remember the previous selection
        int sel = openSelected();

        // refreshList reloads the file list
        if (refreshList || midlet.isUsingRecordStore()) {
            // This runs when asked, or whenever midlet.isUsingRecordStore() holds. In that case the names come from
            // RecordStoreUtil; otherwise they come from the directory midlet.getLibraryDir() returns.
            fileCount = 0;

            String[] lst;

            if (midlet.isUsingRecordStore()) {
                midlet.getLibraryDir();
                lst = RecordStoreUtil.listPlaylists();
            } else {
                String dir = midlet.getLibraryDir();
                // list all files
                lst = FileAccess.listFilesFiltered(dir, "*", true);
            }

            // Both sources pass through the same suffix filter.
            lst = FileAccess.filterBySuffix(lst, ".pl");

            // An empty or null result still yields one entry, "default.pl", so after a rebuild
            // fileCount is at least 1.
            if (lst == null || lst.length <= 0) {
                fileNames = new String[1];
                fileNames[0] = "default.pl";
                fileCount = fileNames.length;
            } else {
                fileNames = lst;
                fileCount = fileNames.length;
            }

            // update the list
            this.setItemsAt(fileNames, null);
        }

        // mark the current playlist
        if (fromPlayer) {
            String fromPath = player.getCurrentPath();
            // Keeps the text after the last '/', e.g. "/music/rock.pl" gives "rock.pl". With no
            // '/', the whole path is kept.
            String name = fromPath.substring(fromPath.lastIndexOf('/') + 1);
            // the current playlist path
            if (name != null && fileNames != null) {
                // Matches on the bare name. With no match, currentListIndex keeps its old value.
                for (int i = 0; i < fileNames.length; ++i) {
                    if (name.equals(fileNames[i])) {
                        // select the current list
                        currentListIndex = i;
                        break;
                    }
                }
            }
            // restore the previous selection
            if (sel >= 0 && sel < fileCount) {
                this.setSelectedIndex(sel);
            }
        }

        // update the icons
        int[] icons = new int[fileCount];
        // Icons use currentListIndex as the fromPlayer block above leaves it.
        for (int i = 0; i < icons.length; ++i) {
            if (i == currentListIndex) {
                icons[i] = FileAccess.scaleToIcon(10);
            } else {
                icons[i] = FileAccess.scaleToIcon(9);
            }
        }
        this.setIconIndexes(icons);
    }

    // Keeps only the current playlist: deletes the others and empties the current one
    private void keepOnlyCurrent() {
        // Keeps the playlist midlet.getDefaultPath() names: it is loaded and cleared instead of deleted, and
        // every other listed entry is deleted. The match needs midlet.getDefaultPath() in the same form as
        // midlet.getLibraryDir() plus a name.
        String fileName = midlet.getDefaultPath();
        if (midlet.isUsingRecordStore()) {
            RecordStoreUtil.createPlaylist(fileName);
        } else {
            FileAccess.createFile(fileName);
        }
        // load the current playlist
        player.openPlaylist(fileName);

        for (int i = 0; i < fileCount; ++i) {
            String path = midlet.getLibraryDir() + fileNames[i];

            // delete the other playlists
            if (!path.equals(fileName)) {
                if (midlet.isUsingRecordStore()) {
                    RecordStoreUtil.deletePlaylist(path);
                } else {
                    FileAccess.deleteFile(path);
                }
            } else {
                // empty the current playlist
                player.clearTracks();
            }

        }

        // select the first playlist
        this.setSelectedIndex(0);

        // then refresh as usual
        refresh(true, true);
    }

    // Opens the selected file
    private void openInEditor(int curSelectIndex) {
        System.out.println(fileNames[curSelectIndex]);
        String path = midlet.getLibraryDir() + fileNames[curSelectIndex];

        midlet.openEditor(0, path);
    }

    /**
     * Returns a new array of the first fileCount names, so callers can change it without touching
     * fileNames. Returns null while fileCount is 0.
     */
    public String[] getPlaylistNames() {
        // return a copy of the name list
        if (fileCount == 0) {
            return null;
        } else {
            String[] lst = new String[fileCount];
            System.arraycopy(fileNames, 0, lst, 0, lst.length);
            return lst;
        }
    }

    // Handles the list and its menu
    // curSelectIndex is the position of the selected file
    protected void handleAction(MenuModel menu, int action, int curSelectIndex) {
        // A null menu means the list itself: -2 opens the entry and -3 calls midlet.showMainScreen(). Other
        // actions are ignored.
        if (menu == null) {
            // an item of the list itself
            switch (action) {
                case -2:
                    openInEditor(curSelectIndex);
                    break;
                case -3:
                    // back one level
                    midlet.showMainScreen();
                    break;
            }
        } else if (menu == this.menu) {
            // a menu command
            if (action == 0) {
                openInEditor(curSelectIndex);
            } else if (action == 1) {
                int sel = curSelectIndex;
                String path = midlet.getLibraryDir() + fileNames[sel];
                // switch playlist
                player.openPlaylist(path);
                // remember the chosen list
                currentListIndex = sel;
                refresh(false, true);
            } else if (action == 2) {
                midlet.a((String) null);
            } else if (action == 3) {
                String name = fileNames[curSelectIndex];
                // Drops the three characters of ".pl", e.g. "rock.pl" becomes "rock".
                int end = name.length() - 3;
                name = name.substring(0, end);

                midlet.a(name);
            } else if (action == 4) {
                int sel = curSelectIndex;
                // delete the chosen playlist
                String path = midlet.getDefaultPath();
                String newPath = null;

                if (fileCount <= 0) {
                    if (midlet.isUsingRecordStore()) {
                        RecordStoreUtil.createPlaylist(path);
                    } else {
                        FileAccess.createFile(path);
                    }

                    player.clearTracks();
                    player.openPlaylist(path);
                } else if (fileCount <= 1) {
                    // exactly one file left
                    String file = midlet.getLibraryDir() + fileNames[sel];

                    // With one entry left, the playlist midlet.getDefaultPath() names is only cleared, never
                    // deleted. Any other single entry is deleted after midlet.getDefaultPath() is loaded.
                    if (file.equals(path)) {
                        player.clearTracks();

                    } else {
                        // switch back to the current playlist file
                        if (midlet.isUsingRecordStore()) {
                            RecordStoreUtil.createPlaylist(path);
                        } else {
                            FileAccess.createFile(path);
                        }

                        player.clearTracks();
                        player.openPlaylist(path);

                        if (midlet.isUsingRecordStore()) {
                            RecordStoreUtil.deletePlaylist(file);
                        } else {
                            FileAccess.deleteFile(file);
                        }
                    }

                } else {
                    String file = midlet.getLibraryDir() + fileNames[sel];
                    // Deleting the marked entry loads the next one, wrapping around: with 3
                    // entries, deleting index 2 loads index 0.
                    if (sel == currentListIndex) {
                        // move on to the next list
                        newPath = midlet.getLibraryDir() + fileNames[(sel + 1) % fileCount];
                        // load the next list
                        player.clearTracks();
                        player.openPlaylist(newPath);
                    }

                    if (midlet.isUsingRecordStore()) {
                        RecordStoreUtil.deletePlaylist(file);
                    } else {
                        FileAccess.deleteFile(file);
                    }

                }

                // refresh the list
                refresh(true, true);

                // check the selection after the update
                if (fileCount > 0 && sel <= openSelected()) {
                    this.setSelectedIndex(sel % fileCount);
                }
            } else if (action == 5) {
                // keep only the current playlist
                keepOnlyCurrent();
            } else if (action == 6) {
                // back
                midlet.showMainScreen();
            }
        }
    }
}
