package elsarex;

// Runs FileBrowser.restoreLastPath() on a background thread.
final class TaskThread extends Thread {
   private FileBrowser browser;

   TaskThread(FileBrowser browser) {
      this.browser = browser;
   }

   /**
    * The restore runs on this thread only when started with start(); calling run() does it on the
    * caller's thread.
    */
   public final void run() {
      this.browser.restoreLastPath();
   }
}
