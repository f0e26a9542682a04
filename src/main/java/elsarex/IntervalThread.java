/*
 * Calls onKeyRepeat on the canvas at once and then every 250 ms for as long as ListCanvas reports
 * key repeat active; exceptions are ignored and the loop continues.
 */
package elsarex;

final class IntervalThread extends Thread {
    private ListCanvas owner;
    private final int keyCode;

    IntervalThread(ListCanvas canvas, int keyCode) {
        this.owner = canvas;
        this.keyCode = keyCode;
    }

    public final void run() {
        while (ListCanvas.isKeyRepeatActive(this.owner)) {
            try {
                this.owner.onKeyRepeat(this.keyCode);
                Thread.sleep(250);
            } catch (Exception e) {
            }
        }
    }
}
