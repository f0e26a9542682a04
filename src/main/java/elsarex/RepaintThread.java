/*
 * While the picker reports a held key, each pass adjusts the current channel in the current
 * direction, repaints only the grid area, then sleeps for a time picked by the repeat count.
 */
package elsarex;

final class RepaintThread extends Thread {
	private ColorPickerScreen canvas;

	RepaintThread(ColorPickerScreen screen) {
		this.canvas = screen;
	}

	public final void run() {
		// Delay shrinks as the key stays held
		int[] delays = new int[]{300, 200, 140, 100, 70, 50, 35, 20, 10};

		while (ColorPickerScreen.isRepeating(this.canvas)) {
			ColorPickerScreen.adjustChannelOf(this.canvas, ColorPickerScreen.getChannel(this.canvas), ColorPickerScreen.getDirection(this.canvas));
			this.canvas.repaint(ColorPickerScreen.getGridX(this.canvas), ColorPickerScreen.getGridY(this.canvas), ColorPickerScreen.getGridWidth(this.canvas), ColorPickerScreen.getGridHeight(this.canvas));

			try {
				// A repeat count of 0 waits 300 ms and 8 waits 10 ms; any count outside 0 to 8
				// waits 2 ms. An interrupt is printed and the loop goes on, stopping only when
				// isRepeating turns false.
				if (ColorPickerScreen.getRepeatCount(this.canvas) >= 0 && ColorPickerScreen.getRepeatCount(this.canvas) < delays.length) {
					Thread.sleep(delays[ColorPickerScreen.getRepeatCount(this.canvas)]);
				} else {
					Thread.sleep(2L);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
