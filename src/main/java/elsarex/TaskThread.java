package elsarex;

// Runs FileBrowser.rebuildNumberLabels() on a background thread.
final class TaskThread extends Thread {
   private FileBrowser task;

   TaskThread(FileBrowser task) {
      this.task = task;
   }

   /**
    * The rebuild runs on this thread only when started with start(); calling run() does it on the
    * caller's thread.
    */
   public final void run() {
      this.task.rebuildNumberLabels();
   }
}
