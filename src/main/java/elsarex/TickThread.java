/*
 * Waits 80 ms and then advances the canvas marquee, repeating while ListCanvas reports scrolling;
 * exceptions are ignored, and running out of memory is printed without stopping the loop.
 */
package elsarex;

final class TickThread extends Thread {
    private ListCanvas owner;

    TickThread(ListCanvas canvas) {
        this.owner = canvas;
    }

    public final void run() {
        while (ListCanvas.isScrolling(this.owner)) {
            try {
                Thread.sleep(80);
                this.owner.stepMarquee();
            } catch (Exception e) {
            } catch (OutOfMemoryError e2) {
                e2.printStackTrace();
            }
        }
    }
}
