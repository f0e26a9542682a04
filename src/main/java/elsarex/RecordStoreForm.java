package elsarex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

// RecordStore management interface
// Used to view and manage all RecordStore data in Storage
public final class RecordStoreForm extends ListCanvas {

    private int count = 0;                     // Number of RecordStore
    private ElsaRex elsaRex;               // Parent scene reference

    private int[] storeSizes;                  // RecordStore Size
    private String[] labels;           // Display label list
    private String[] recordNames;   // RecordStore name list

    private MenuModel menu;          // Option menu model

    public RecordStoreForm(ElsaRex app) {
        super(app);
        elsaRex = app;
        menu = new MenuModel(0, new String[] { LangLoader.langString232,
                LangLoader.langString142, LangLoader.langString235,
                LangLoader.langString9 });
        setMenu(1, menu);
        
        setSoftkeys(LangLoader.langString134, LangLoader.langString9, "");

        setTitleShown(true);
        setFooterShown(true);
        // The list and title are filled once here, then reloaded after each menu action.
        reload();
    }

    protected final void onKeyRepeat(int keyCode) {
        // Holding a key acts as repeated presses.
        keyPressed(keyCode);
    }

    // Paint interface: white background under the list
    protected final void paint(Graphics g) {
        // Fill white first so areas the list does not draw show white.
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        super.paint(g);
    }

    private void showLabels() {
        // With no stores, labels is null and imgs is empty.
        int[] imgs = new int[count];
        // Every entry uses the same icon.
        for (int i = 0; i < count; ++i)
            imgs[i] = FileAccess.scaleToIcon('\u0012');
        setItemsAt(labels, imgs);
    }

    // Deletes the RecordStore at the given index.
    private void deleteStore(int index) {
        try {
            // Out-of-range indices are ignored.
            if (index < 0 || index >= count)
                return;
            // The store is deleted before the name checks. Only an exact lyricDbName match does
            // further work, clearing the player's lyric table. A failed delete, for example on a
            // store still open, lands in the catch, so the refresh in handleAction still runs.
            RecordStore.deleteRecordStore(recordNames[index]);
            String rname = recordNames[index];
            if (rname.startsWith(RecordStoreUtil.playlistPrefix)) {
                return;
            } else if (rname.startsWith(RecordStoreUtil.bookmarkPrefix)) {
                return;
            } else if (rname.equals(RecordStoreUtil.lyricDbName)) {
                elsaRex.playerCanvas.getLyricTrack().clear();
            } else if (rname.equals(RecordStoreUtil.fileHashTable)) {
                return;
            } else if (rname.equals(RecordStoreUtil.playlistFile)) {
                return;
            } else if (rname.equals(RecordStoreUtil.ebookFile)) {
                return;
            } else if (rname.equals(RecordStoreUtil.lyricFile)) {
                return;
            } else if (rname.equals(RecordStoreUtil.lyricLangStore)) {
                return;
            } else if (rname.equals(RecordStoreUtil.lyricStore)) {
                return;
            } else if (rname.equals(RecordStoreUtil.ebookStore)) {
                return;
            } else if (rname.equals(RecordStoreUtil.playerColor)) {
                return;
            } else if (rname.equals(RecordStoreUtil.bookmarkFile)) {
                return;
            } else if (rname.equals(RecordStoreUtil.lyricKeyMap)) {

            } else if (rname.equals(RecordStoreUtil.ebookKeyMap)) {
                return;
            } else if (rname.equals(RecordStoreUtil.lyricQuery)) {
                return;
            } else if (rname.equals(RecordStoreUtil.ebookImage)) {
                return;
            } else if (rname.equals(RecordStoreUtil.lyricBgImage)) {

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Reloads the RecordStore list and shows used and free space in the title.
    private void reload() {
        int used = 0;
        int free;
        // Get the RecordStore names and sizes
        recordNames = RecordStoreUtil.listRecordStoreNames("*");
        storeSizes = RecordStoreUtil.getStoreSizes("*");
        if (recordNames == null || recordNames.length == 0) {
            count = 0;
            labels = null;
            free = RecordStoreUtil.getFreeSpace(null);
        } else {
            count = recordNames.length;
            // Create a label.
            labels = new String[count];
            // Sort records by size from largest to smallest.
            for (int i = 0; i < count; i++)
                for (int j = i + 1; j < count; j++)
                    if (storeSizes[j] > storeSizes[i]) {
                        // Names swap together with sizes, so recordNames[i] is always the store
                        // whose size is storeSizes[i]. For example, sizes 10, 40, 20 end up as 40,
                        // 20, 10.
                        int tempSize = storeSizes[j];
                        storeSizes[j] = storeSizes[i];
                        storeSizes[i] = tempSize;
                        String tempName = recordNames[j];
                        recordNames[j] = recordNames[i];
                        recordNames[i] = tempName;
                    }
            // Sum up the sizes and build the display labels.
            for (int i = 0; i < count; i++) {
                // used is the sum of all listed store sizes and is shown in the title.
                used += storeSizes[i];
                String label = recordNames[i];
                String desc = label;
                if (label.startsWith(RecordStoreUtil.playlistPrefix)) {
                    int len = RecordStoreUtil.playlistPrefix.length();
                    desc = LangLoader.langString433 + ":"
                            + label.substring(len);
                } else if (label.startsWith(RecordStoreUtil.bookmarkPrefix)) {
                    int len = RecordStoreUtil.bookmarkPrefix.length();
                    desc = LangLoader.langString434 + ":" + label.substring(len);
                } else if (label.startsWith(RecordStoreUtil.lyricDbName)) {
                    int len = RecordStoreUtil.lyricDbName.length();
                    desc = LangLoader.langString435 + label.substring(len);
                } else if (label.equals(RecordStoreUtil.fileHashTable)) {
                    desc = LangLoader.langString436;
                } else if (label.equals(RecordStoreUtil.playlistFile)) {
                    desc = LangLoader.langString437;
                } else if (label.equals(RecordStoreUtil.ebookFile)) {
                    desc = LangLoader.langString438;
                } else if (label.equals(RecordStoreUtil.lyricFile)) {
                    desc = LangLoader.langString439;
                } else if (label.equals(RecordStoreUtil.lyricLangStore)) {
                    desc = LangLoader.langString440;
                } else if (label.equals(RecordStoreUtil.lyricStore)) {
                    desc = LangLoader.langString441;
                } else if (label.equals(RecordStoreUtil.ebookStore)) {
                    desc = LangLoader.langString442;
                } else if (label.equals(RecordStoreUtil.playerColor)) {
                    desc = LangLoader.langString443;
                } else if (label.equals(RecordStoreUtil.bookmarkFile)) {
                    desc = LangLoader.langString444;
                } else if (label.equals(RecordStoreUtil.lyricKeyMap)) {
                    desc = LangLoader.langString445;
                } else if (label.equals(RecordStoreUtil.ebookKeyMap)) {
                    desc = LangLoader.langString446;
                } else if (label.equals(RecordStoreUtil.lyricQuery)) {
                    desc = LangLoader.langString638;
                } else if (label.equals(RecordStoreUtil.ebookImage)) {
                    desc = LangLoader.langString639;
                } else if (label.equals(RecordStoreUtil.lyricBgImage)) {
                    desc = LangLoader.langString640;
                }
                // Names with no match keep the raw store name. Every label ends with its formatted
                // size in parentheses.
                labels[i] = desc + "("
                        + FileAccess.formatSize(storeSizes[i]) + ")";
            }
            free = RecordStoreUtil.getFreeSpace(null);
        }
        showLabels();

        String text0 = "";

        text0 += LangLoader.langString367 + FileAccess.formatSize(used);
        text0 += LangLoader.langString368 + FileAccess.formatSize(free);
        setTitle(text0);
    }

    // Menu command processing
    protected final void handleAction(MenuModel menu, int cmd, int index) {
        // Events without a menu
        if (menu == null) {
            // Only -3 has an effect here. -1 and other codes do nothing.
            if (cmd == -1) {
            } else if (cmd == -3) {
                elsaRex.showMainScreen();
            }
        }
        // Option menu events
        else if (menu == this.menu) {
            if (cmd == 0) {
                deleteStore(index);
                // Reload after deleting so the list indices match the stores again.
                reload();
            } else if (cmd == 1) {
                // Delete all record stores
                for (int i = 0; i < count; i++)
                    deleteStore(i);
                // Reload only after the loop. deleteStore leaves count and recordNames
                // unchanged, so each index stayed valid throughout.
                reload();
            } else if (cmd == 2) {
                reload();
            } else if (cmd == 3) {
                elsaRex.showMainScreen();
            }
        }
    }
}
