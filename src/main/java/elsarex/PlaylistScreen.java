package elsarex;

import javax.microedition.lcdui.Graphics;

/**
 * Lists the playlists whose names end in ".pl" and marks one of them, selectedIndex3, with its own
 * icon. Every path is built as midlet.getLibraryDir() plus a listed name.
 */
public final class PlaylistScreen extends ListCanvas {
    private ElsaRex midlet;
    private LyricCanvas fileStore;
    private MenuModel menu;
    private String[] fileNames;
    private int selectedIndex3 = 0;
    private int fileCount = 0;

    public PlaylistScreen(ElsaRex midlet, LyricCanvas fileStore) {
        super(midlet);
        this.midlet = midlet;
        this.fileStore = fileStore;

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
        // fileStore.getCurrentPath().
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

    // 刷新 列出所有 的列表
    public void refresh(boolean refreshList, boolean fromPlayer) {
        // 记住之前的选择位置
        int sel = openSelected();

        // refreshList 刷新文件列表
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
                // 列出所有文件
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

            // 更新列表
            this.setItemsAt(fileNames, null);
        }

        // 标记当前播放列表
        if (fromPlayer) {
            String fromPath = fileStore.getCurrentPath();
            // Keeps the text after the last '/', e.g. "/music/rock.pl" gives "rock.pl". With no
            // '/', the whole path is kept.
            String name = fromPath.substring(fromPath.lastIndexOf('/') + 1);
            // 设置当前播放路径
            if (name != null && fileNames != null) {
                // Matches on the bare name. With no match, selectedIndex3 keeps its old value.
                for (int i = 0; i < fileNames.length; ++i) {
                    if (name.equals(fileNames[i])) {
                        // 选择当前的列表
                        selectedIndex3 = i;
                        break;
                    }
                }
            }
            // 恢复之前的选择
            if (sel >= 0 && sel < fileCount) {
                this.setSelectedIndex(sel);
            }
        }

        // 更新图标
        int[] icons = new int[fileCount];
        // Icons use selectedIndex3 as the fromPlayer block above leaves it.
        for (int i = 0; i < icons.length; ++i) {
            if (i == selectedIndex3) {
                icons[i] = FileAccess.scaleToIcon(10);
            } else {
                icons[i] = FileAccess.scaleToIcon(9);
            }
        }
        this.setIconIndexes(icons);
    }

    // 只保留当前播放列表：删除其余的播放列表，并清空当前播放列表
    private void popLevel() {
        // Keeps the playlist midlet.getDefaultPath() names: it is loaded and cleared instead of deleted, and
        // every other listed entry is deleted. The match needs midlet.getDefaultPath() in the same form as
        // midlet.getLibraryDir() plus a name.
        String fileName = midlet.getDefaultPath();
        if (midlet.isUsingRecordStore()) {
            RecordStoreUtil.createPlaylist(fileName);
        } else {
            FileAccess.createFile(fileName);
        }
        // 载入当前播放列表
        fileStore.loadLyric(fileName);

        for (int i = 0; i < fileCount; ++i) {
            String path = midlet.getLibraryDir() + fileNames[i];

            // 删除其他的播放列表
            if (!path.equals(fileName)) {
                if (midlet.isUsingRecordStore()) {
                    RecordStoreUtil.deletePlaylist(path);
                } else {
                    FileAccess.deleteFile(path);
                }
            } else {
                // 清空当前播放列表
                fileStore.clearTracks();
            }

        }

        // 默认选择第一个playlist文件
        this.setSelectedIndex(0);

        // 继续正常的刷新
        refresh(true, true);
    }

    // 打开选中的文件
    private void openChoiceScreen(int curSelectIndex) {
        System.out.println(fileNames[curSelectIndex]);
        String path = midlet.getLibraryDir() + fileNames[curSelectIndex];

        midlet.openEditor(0, path);
    }

    /**
     * Returns a new array of the first fileCount names, so callers can change it without touching
     * fileNames. Returns null while fileCount is 0.
     */
    public String[] rebuildNumberLabels() {
        // 返回文件名列表的副本
        if (fileCount == 0) {
            return null;
        } else {
            String[] lst = new String[fileCount];
            System.arraycopy(fileNames, 0, lst, 0, lst.length);
            return lst;
        }
    }

    // 选中列表内容
    // curSelectIndex是当前选中的文件的位置
    protected void handleAction(MenuModel menu, int action, int curSelectIndex) {
        // A null menu means the list itself: -2 opens the entry and -3 calls midlet.showMainScreen(). Other
        // actions are ignored.
        if (menu == null) {
            // 选中正常的内容
            switch (action) {
                case -2:
                    openChoiceScreen(curSelectIndex);
                    break;
                case -3:
                    // 回到上一层
                    midlet.showMainScreen();
                    break;
            }
        } else if (menu == this.menu) {
            // 按钮点击
            if (action == 0) {
                openChoiceScreen(curSelectIndex);
            } else if (action == 1) {
                int sel = curSelectIndex;
                String path = midlet.getLibraryDir() + fileNames[sel];
                // 切换播放列表
                fileStore.loadLyric(path);
                // 记住之前选择的列表
                selectedIndex3 = sel;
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
                // 删除选择播放列表
                String path = midlet.getDefaultPath();
                String newPath = null;

                if (fileCount <= 0) {
                    if (midlet.isUsingRecordStore()) {
                        RecordStoreUtil.createPlaylist(path);
                    } else {
                        FileAccess.createFile(path);
                    }

                    fileStore.clearTracks();
                    fileStore.loadLyric(path);
                } else if (fileCount <= 1) {
                    // 正好只有一个文件
                    String file = midlet.getLibraryDir() + fileNames[sel];

                    // With one entry left, the playlist midlet.getDefaultPath() names is only cleared, never
                    // deleted. Any other single entry is deleted after midlet.getDefaultPath() is loaded.
                    if (file.equals(path)) {
                        fileStore.clearTracks();

                    } else {
                        // 切回到当前播放列表文件
                        if (midlet.isUsingRecordStore()) {
                            RecordStoreUtil.createPlaylist(path);
                        } else {
                            FileAccess.createFile(path);
                        }

                        fileStore.clearTracks();
                        fileStore.loadLyric(path);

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
                    if (sel == selectedIndex3) {
                        // 自动切换到下一个列表
                        newPath = midlet.getLibraryDir() + fileNames[(sel + 1) % fileCount];
                        // 载入下一个列表
                        fileStore.clearTracks();
                        fileStore.loadLyric(newPath);
                    }

                    if (midlet.isUsingRecordStore()) {
                        RecordStoreUtil.deletePlaylist(file);
                    } else {
                        FileAccess.deleteFile(file);
                    }

                }

                // 刷新列表
                refresh(true, true);

                // 更新完毕后检查选择位
                if (fileCount > 0 && sel <= openSelected()) {
                    this.setSelectedIndex(sel % fileCount);
                }
            } else if (action == 5) {
                // 只保留当前播放列表
                popLevel();
            } else if (action == 6) {
                // 返回
                midlet.showMainScreen();
            }
        }
    }
}
