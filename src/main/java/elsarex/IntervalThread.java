package elsarex;

final class IntervalThread extends Thread {
    private ListCanvas owner;
    private final int interval;

    IntervalThread(ListCanvas canvas, int interval) {
        this.owner = canvas;
        this.interval = interval;
    }

    public final void run() {
        while (ListCanvas.isKeyRepeatActive(this.owner)) {
            try {
                this.owner.onKeyRepeat(this.interval);
                Thread.sleep(250);
            } catch (Exception e) {
            }
        }
    }
}
