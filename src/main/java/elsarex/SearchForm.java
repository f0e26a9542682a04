/*
 * Builds a lyric search form whose first item is a search-type popup; choosing a type rebuilds the
 * rest of the form from fields and groups created once, so typed text survives type changes. The
 * search command packs the visible choices into an options number for the chosen type and starts a
 * LyricSearchThread. The static running flag guards both that path and startSearch, which starts a
 * LyricFetchThread, so no thread starts while it is set. Package-level static setters store stage,
 * page, entries, save names and status, and updateCanvas turns them into the title text of an
 * OptionScreen; this state is shared by every instance.
 */
package elsarex;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

// Form for entering lyric search parameters. The fields shown depend on the
// selected search type. The static fields hold the progress state shared
// with the background search and fetch threads, shown by updateCanvas().
public final class SearchForm extends Form
implements CommandListener, ItemStateListener {
   private Command searchCommand;
   private Command resultsCommand;
   private Command swapCommand;
   private Command resetCountCommand;
   private Command closeCommand;
   /**
    * Starts true and is replaced by showFileInfo; passed to the search thread and the results
    * screen.
    */
   private boolean viaProxy = true;
   /**
    * Starts at 3 and is replaced by showFileInfo; only the search thread started here receives it.
    */
   private int searchEncoding = 3;
   /**
    * This is static, so it survives across forms. Only search type 0 sets it from encodingGroup;
    * the other types set it to 0. It is passed on to the file browser and the search threads.
    */
   private static int lyricEncoding = 0;
   /**
    * Always item 0 of the form; updateGroups deletes only the items after it.
    */
   private ChoiceGroup modeGroup;
   /**
    * The fields and groups below are created once and moved in and out of the form by
    * updateGroups, so their contents persist while hidden.
    */
   private TextField nameField;
   private TextField titleField;
   private TextField artistField;
   private TextField albumField;
   private ChoiceGroup fieldsGroup;
   private ChoiceGroup fieldGroup;
   private ChoiceGroup keyGroup;
   private ChoiceGroup matchGroup;
   private ChoiceGroup encodingGroup;
   private String sourcePath;
   private String fileName;
   private ElsaRex elsaRex;
   /**
    * Set before a thread is started, so a second search command or startSearch call starts nothing
    * until reset, clearRunning or the close command clears it.
    */
   private static boolean running = false;
   private static int fetchEngine;
   private static boolean useAlt;
   private static String saveDir = null;
   private static String saveName = null;
   private static String statusText = null;
   /**
    * 0 is idle, 1 to 4 select a progress view in updateCanvas, and a negative value shows
    * lastMessage.
    */
   private static int stage = 0;
   /**
    * Zero-based; updateCanvas shows it plus one.
    */
   private static int pageIndex = 0;
   /**
    * Rows are read at columns 0, 1 and 2 in stage 2, so each row needs at least three elements
    * there.
    */
   private static String[][] entries = null;
   private static String lastMessage = null;

   public SearchForm(ElsaRex elsaRex) {
      // The title stays empty until showFileInfo sets it.
      super("");
      this.elsaRex = elsaRex;
      this.setCommandListener(this);
      // commandAction compares command identity, not type, so these four OK commands can share a
      // type.
      this.searchCommand = new Command(LangLoader.langString460, Command.OK, 0);
      this.addCommand(this.searchCommand);
      this.resultsCommand = new Command(LangLoader.langString461, Command.OK, 1);
      this.addCommand(this.resultsCommand);
      this.swapCommand = new Command(LangLoader.langString462, Command.OK, 2);
      this.addCommand(this.swapCommand);
      this.resetCountCommand = new Command(LangLoader.langString463, Command.OK, 3);
      this.addCommand(this.resetCountCommand);
      this.closeCommand = new Command(LangLoader.langString9, Command.BACK, 4);
      this.addCommand(this.closeCommand);
      this.setItemStateListener(this);
      this.modeGroup = new ChoiceGroup(LangLoader.langString464, ChoiceGroup.POPUP);
      // Entries 0 to 5 are the search types that updateGroups and commandAction branch on.
      this.modeGroup.append(new StringBuffer(String.valueOf(LangLoader.langString465)).append("1(3GOPO)").toString(), null);
      this.modeGroup.append(new StringBuffer(String.valueOf(LangLoader.langString465)).append("2(3GOPO)").toString(), null);
      this.modeGroup.append(new StringBuffer(String.valueOf(LangLoader.langString465)).append("3(3GOPO)").toString(), null);
      this.modeGroup.append(new StringBuffer(String.valueOf(LangLoader.langString465)).append("4(3GOPO)").toString(), null);
      this.modeGroup.append(new StringBuffer(String.valueOf(LangLoader.langString465)).append("5(").append(LangLoader.langString466).append(")").toString(), null);
      this.modeGroup.append(new StringBuffer(String.valueOf(LangLoader.langString465)).append("6(").append(LangLoader.langString466).append(")").toString(), null);
      this.append(this.modeGroup);
      this.nameField = new TextField(LangLoader.langString468, "", 128, TextField.ANY);
      this.titleField = new TextField(LangLoader.langString470, "", 128, TextField.ANY);
      this.artistField = new TextField(LangLoader.langString471, "", 128, TextField.ANY);
      this.albumField = new TextField(LangLoader.langString472, "", 128, TextField.ANY);
      // Only fieldsGroup is MULTIPLE; the other groups are POPUP with a single selection.
      this.fieldsGroup = new ChoiceGroup(LangLoader.langString469, ChoiceGroup.MULTIPLE);
      this.fieldsGroup.append(LangLoader.langString470, null);
      this.fieldsGroup.append(LangLoader.langString471, null);
      this.fieldsGroup.append(LangLoader.langString472, null);
      this.fieldGroup = new ChoiceGroup(LangLoader.langString469, ChoiceGroup.POPUP);
      this.fieldGroup.append(LangLoader.langString470, null);
      this.fieldGroup.append(LangLoader.langString471, null);
      this.fieldGroup.append(LangLoader.langString472, null);
      this.keyGroup = new ChoiceGroup(LangLoader.langString469, ChoiceGroup.POPUP);
      this.keyGroup.append(LangLoader.langString470, null);
      this.keyGroup.append(LangLoader.langString471, null);
      this.keyGroup.append(LangLoader.langString472, null);
      this.keyGroup.append(LangLoader.langString473, null);
      this.keyGroup.append(LangLoader.langString474, null);
      this.matchGroup = new ChoiceGroup(LangLoader.langString475, ChoiceGroup.POPUP);
      this.matchGroup.append(LangLoader.langString476, null);
      this.matchGroup.append(LangLoader.langString477, null);
      this.encodingGroup = new ChoiceGroup(LangLoader.langString482, ChoiceGroup.POPUP);
      this.encodingGroup.append(LangLoader.langString483, null);
      this.encodingGroup.append(LangLoader.langString484, null);
      this.encodingGroup.append(LangLoader.langString485, null);
      // MIDP does not call itemStateChanged for changes the application makes itself, so type 1's
      // items are appended here directly.
      this.modeGroup.setSelectedIndex(1, true);
      this.updateGroups(1);
      // Each group starts with its first entry chosen, except encodingGroup, which starts at index
      // 2.
      this.fieldsGroup.setSelectedIndex(0, true);
      this.fieldGroup.setSelectedIndex(0, true);
      this.keyGroup.setSelectedIndex(0, true);
      this.matchGroup.setSelectedIndex(0, true);
      this.encodingGroup.setSelectedIndex(2, true);
   }

   /**
    * Stores the file's path, name and search settings for later commands and fills the text fields
    * from the given tags.
    */
   public final void showFileInfo(String sourcePath, String fileName, String titleText, String artistText, String albumText, boolean viaProxy, int searchEncoding) {
      this.sourcePath = sourcePath;
      this.fileName = fileName;
      this.viaProxy = viaProxy;
      this.searchEncoding = searchEncoding;
      String baseName = "";
      // Drops the extension: "song.mp3" gives "song", while a null name or one without a dot
      // leaves the name field empty.
      int dotIndex = -1;
      if(fileName != null) {
         dotIndex = fileName.lastIndexOf('.');
      }

      if(dotIndex != -1) {
         baseName = fileName.substring(0, dotIndex);
      }

      this.nameField.setString(baseName);
      // A null text leaves what the field already holds.
      if(titleText != null) {
         this.titleField.setString(titleText);
      }

      if(artistText != null) {
         this.artistField.setString(artistText);
      }

      if(albumText != null) {
         this.albumField.setString(albumText);
      }

      long downloadedBytes = LyricFetcher.getDownloadedBytes();
      // The title shows the downloaded byte count in FileAccess.formatSize form; resetCountCommand
      // does not redraw it.
      this.setTitle(new StringBuffer(String.valueOf(LangLoader.langString486)).append(FileAccess.formatSize(downloadedBytes)).toString());
   }

   // Removes every item after the mode group and appends the ones for the given search type.
   private void updateGroups(int searchType) {
      // Deleting from the end keeps lower indices stable; stopping at 1 keeps the mode group.
      for(int i = this.size() - 1; i >= 1; --i) {
         this.delete(i);
      }

      // Types 3 and 5 append the same items; a type outside 0 to 5 leaves only the mode group.
      if(searchType == 0) {
         this.append(this.nameField);
         this.append(this.keyGroup);
         this.append(this.encodingGroup);
      } else if(searchType == 1) {
         this.append(this.titleField);
         this.append(this.artistField);
         this.append(this.albumField);
         this.append(this.fieldsGroup);
         this.append(this.matchGroup);
      } else if(searchType == 2) {
         this.append(this.nameField);
         this.append(this.fieldGroup);
         this.append(this.matchGroup);
      } else if(searchType == 3) {
         this.append(this.titleField);
         this.append(this.artistField);
         this.append(this.albumField);
         this.append(this.fieldsGroup);
      } else if(searchType == 4) {
         this.append(this.titleField);
         this.append(this.artistField);
         this.append(this.albumField);
         this.append(this.fieldGroup);
      } else if(searchType == 5) {
         this.append(this.titleField);
         this.append(this.artistField);
         this.append(this.albumField);
         this.append(this.fieldsGroup);
      }
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(command == this.searchCommand) {
         // The final else handles every index above 4, which the six-entry popup limits to 5.
         int searchType = this.modeGroup.getSelectedIndex();
         String titleText;
         String artistText;
         String albumText;
         int options;
         // multi-choice searches pass the checked options as a bit mask
         if(searchType == 0) {
            titleText = this.nameField.getString();
            artistText = "";
            albumText = "";
            // Type 0 passes the chosen keyGroup index, 0 to 4, rather than a bit mask.
            options = this.keyGroup.getSelectedIndex();
            SearchForm.lyricEncoding = this.encodingGroup.getSelectedIndex();
         } else if(searchType == 1) {
            titleText = this.titleField.getString();
            artistText = this.artistField.getString();
            albumText = this.albumField.getString();
            // Bit 0 comes from matchGroup and bits 1-3 from fieldsGroup; for example,
            // matchGroup's second entry plus fieldsGroup's first and third gives 1 + 2 + 8 = 11.
            options = 0 + (this.matchGroup.isSelected(1)?1:0);
            options += this.fieldsGroup.isSelected(0)?2:0;
            options += this.fieldsGroup.isSelected(1)?4:0;
            options += this.fieldsGroup.isSelected(2)?8:0;
            SearchForm.lyricEncoding = 0;
         } else if(searchType == 2) {
            titleText = this.nameField.getString();
            artistText = "";
            albumText = "";
            options = 0 + (this.matchGroup.isSelected(1)?1:0);
            // fieldGroup is a popup, so exactly one of 2, 4 or 8 is set here.
            options += this.fieldGroup.isSelected(0)?2:0;
            options += this.fieldGroup.isSelected(1)?4:0;
            options += this.fieldGroup.isSelected(2)?8:0;
            SearchForm.lyricEncoding = 0;
         } else if(searchType == 3) {
            titleText = this.titleField.getString();
            artistText = this.artistField.getString();
            albumText = this.albumField.getString();
            // Bits 0-2 map to fieldsGroup's entries; for example, the first and third give 1 + 4
            // = 5.
            options = 0 + (this.fieldsGroup.isSelected(0)?1:0);
            options += this.fieldsGroup.isSelected(1)?2:0;
            options += this.fieldsGroup.isSelected(2)?4:0;
            SearchForm.lyricEncoding = 0;
         } else if(searchType == 4) {
            titleText = this.titleField.getString();
            artistText = this.artistField.getString();
            albumText = this.albumField.getString();
            // Type 4 also passes a plain index, 0 to 2, rather than a mask.
            options = this.fieldGroup.getSelectedIndex();
            SearchForm.lyricEncoding = 0;
         } else {
            titleText = this.titleField.getString();
            artistText = this.artistField.getString();
            albumText = this.albumField.getString();
            // Same mask as type 3: each checked fieldsGroup entry adds 1, 2 or 4.
            options = 0 + (this.fieldsGroup.isSelected(0)?1:0);
            options += this.fieldsGroup.isSelected(1)?2:0;
            options += this.fieldsGroup.isSelected(2)?4:0;
            SearchForm.lyricEncoding = 0;
         }

         // The title changes even when a search is already running and no thread starts.
         this.setTitle(LangLoader.langString494);
         if(!running) {
            running = true;
            (new LyricSearchThread(this, searchType, titleText, artistText, albumText, options, this.viaProxy, this.searchEncoding, this, lyricEncoding)).start();
         }

      } else if(command == this.resultsCommand) {
         // Passes the static lyricEncoding, which holds whatever the last search command on any
         // form set.
         this.elsaRex.showSearchResults(null, -1, this, null, this.viaProxy, lyricEncoding, this.sourcePath, this.fileName);
      } else if(command == this.swapCommand) {
         // Swaps only the title and artist texts; the album field is untouched.
         String first = this.titleField.getString();
         String second = this.artistField.getString();
         this.titleField.setString(second);
         this.artistField.setString(first);
      } else if(command == this.resetCountCommand) {
         // The title's byte count is not redrawn until showFileInfo runs again.
         LyricFetcher.resetDownloadedBytes();
      } else if(command == this.closeCommand) {
         this.elsaRex.showMainScreen();
         // Cleared after leaving the form, whether or not a started thread has finished, so the
         // next search can start.
         running = false;
      }
   }

   public final void itemStateChanged(Item item) {
      if(item == this.modeGroup) {
         // Other items need no handling here, since their state is read only when a command runs.
         this.updateGroups(this.modeGroup.getSelectedIndex());
      }
   }

   public static void startSearch(OptionScreen screen, LyricTrack track, String saveDir, String saveName, int searchType, String title, String artist, String album, int options, boolean viaProxy, int searchEncoding, int lyricEncoding) {
      if(!running) {
         // Shares the running guard with the search command, so while the flag is set this call
         // returns without starting anything.
         running = true;
         (new LyricFetchThread(searchType, title, artist, album, options, viaProxy, saveDir, saveName, screen, searchEncoding, lyricEncoding, track)).start();
      }

   }

   public static void reset() {
      // Clears the flag, the message and the stage but keeps pageIndex, entries, save names and
      // status text.
      running = false;
      lastMessage = null;
      stage = 0;
   }

   public static boolean isIdle() {
      // Depends only on stage; running is tracked separately by isRunning.
      return stage == 0;
   }

   static boolean isRunning() {
      return running;
   }

   /**
    * Package-level access to the form's private fields; callers pass the form itself.
    */
   static ElsaRex getElsaRex(SearchForm form) {
      return form.elsaRex;
   }

   static String getSourcePath(SearchForm form) {
      return form.sourcePath;
   }

   static String getFileName(SearchForm form) {
      return form.fileName;
   }

   static void clearRunning(boolean flag) {
      // The argument is ignored; running is always cleared.
      running = false;
   }

   static void setLastMessage(String message) {
      lastMessage = message;
   }

   static void setStatusText(String text) {
      statusText = text;
   }

   static void setFetchEngine(int index) {
      fetchEngine = index;
   }

   static void setUseAlt(boolean alt) {
      useAlt = alt;
   }

   static void setSaveDir(String dir) {
      saveDir = dir;
   }

   static void setSaveName(String name) {
      saveName = name;
   }

   /**
    * Also decides isIdle and which view updateCanvas builds.
    */
   static void setStage(int value) {
      stage = value;
   }

   // Shows the current search progress on the screen; stage 0 deactivates it,
   // a negative stage shows the last message.
   static void updateCanvas(OptionScreen screen) {
      // Stays null for a positive stage outside 1 to 4, so the title keeps its old text and only a
      // repaint follows.
      String[] parts = null;
      if(stage == 0) {
         screen.deactivate();
      } else if(stage > 0) {
         switch(stage) {
         case 1:
            parts = new String[4];
            parts[0] = new StringBuffer(String.valueOf(LangLoader.langString493)).append("\n").toString();
            parts[1] = new StringBuffer(String.valueOf(LangLoader.langString494)).append("\n").toString();
            // fetchEngine is shown 1-based, and useAlt picks which label follows it.
            parts[2] = new StringBuffer(String.valueOf(LangLoader.langString465)).append(fetchEngine + 1)
                  .append(useAlt ? new StringBuffer("(").append(LangLoader.langString480).append(")").toString()
                  : new StringBuffer("(").append(LangLoader.langString479).append(")").toString()).append("\n").toString();
            // statusText is appended as is, so a null value shows as "null".
            parts[3] = statusText;
            break;
         // Shows a 1-based page counter, with "/total" only when entries is set, then the current
         // row's three columns joined by slashes: pageIndex 1 with 4 rows reads "2/4".
         case 2:
            parts = new String[]{new StringBuffer(String.valueOf(LangLoader.langString493)).append("\n").toString(),
                  new StringBuffer(String.valueOf(LangLoader.langString495)).append(pageIndex + 1)
                  .append(entries != null ? new StringBuffer("/").append(entries.length).toString() : "").append("\n").toString(),
                  entries != null && pageIndex >= 0 && pageIndex < entries.length
                  ? new StringBuffer(String.valueOf(entries[pageIndex][0])).append("/").append(entries[pageIndex][1]).append("/")
                  .append(entries[pageIndex][2]).toString() : ""};
            break;
         case 3:
            parts = new String[3];
            parts[0] = new StringBuffer(String.valueOf(LangLoader.langString493)).append("\n").toString();
            parts[1] = new StringBuffer(String.valueOf(LangLoader.langString496)).append(pageIndex + 1)
                  .append(entries != null ? new StringBuffer("/").append(entries.length).toString() : "").append("\n").toString();
            // A null saveName is appended as the text "null".
            parts[2] = saveName;
            break;
         // Like stage 3 but with saveDir on its own line; String.valueOf turns a null saveDir into
         // "null".
         case 4:
            parts = new String[]{new StringBuffer(String.valueOf(LangLoader.langString493)).append("\n").toString(),
                  new StringBuffer(String.valueOf(LangLoader.langString497)).append(pageIndex + 1)
                  .append(entries != null ? new StringBuffer("/").append(entries.length).toString() : "").append("\n").toString(),
                  new StringBuffer(String.valueOf(saveDir)).append("\n").toString(), saveName};
            break;
         default:
            break;
         }
      } else {
         parts = new String[2];
         parts[0] = new StringBuffer(String.valueOf(LangLoader.langString498)).append("\n").toString();
         // Shows "NONE" when lastMessage is null.
         parts[1] = lastMessage == null ? "NONE" : lastMessage;
      }

      if(parts != null) {
         String text = "";

         // Every part but the last ends with a newline, so the title shows one part per line.
         for(int i = 0; i < parts.length; ++i) {
            text = new StringBuffer(String.valueOf(text)).append(parts[i]).toString();
         }

         screen.setTitleText(text);
      }

      screen.repaint();
      // serviceRepaints blocks until the queued repaint has been painted, so the new text appears
      // before this returns.
      screen.serviceRepaints();
   }

   /**
    * No range check here; updateCanvas shows a row only when the index lies inside entries.
    */
   static void setPageIndex(int index) {
      pageIndex = index;
   }

   /**
    * Stored as passed, not copied; updateCanvas reads its length and rows.
    */
   static void setEntries(String[][] list) {
      entries = list;
   }

   static int getStage() {
      return stage;
   }
}
