/*
 * List screen that shows one track's lyric lines as "[time]text" rows sorted by timestamp, with a
 * menu to edit a line, shift one or all times, export, or go back. reload reads the text and times
 * from the LyricTrack and builds order, which maps list position i to the original line order[i].
 * updateLine and shiftTimes write through that mapping and then reload. showLyric sets the mode,
 * which chooses where goBack returns to, and keeps the selection in place.
 */
package elsarex;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class LyricLinesScreen extends ListCanvas {

	private ElsaRex app;
	private MenuModel menu;
	private LyricTrack track;
	private int trackIndex;
	private int mode;
	private String[] labels;
	private int count = 0;
	/**
	 * List position the pending edit targets. The value -1 tells shiftTimes to shift every line.
	 */
	private int selected;
	private String[] lines;
	private long[] times;
	/**
	 * Maps list position to the original line index, rebuilt on every reload.
	 */
	private int[] order;
	/**
	 * Static, so the value last entered in the offset form becomes the form's default on every
	 * screen. It becomes 500 when the input does not parse.
	 */
	private static long offset = -500L;

	public LyricLinesScreen (ElsaRex app, LyricTrack track) {
		super(app);
		this.app = app;
		this.track = track;

		this.menu = new MenuModel(0, new String[]{
				LangLoader.langString304,
				LangLoader.langString305,
				LangLoader.langString306,
				LangLoader.langString525,
				LangLoader.langString9
		});

		this.setMenu(1, this.menu);
		super.setSoftkeys(LangLoader.langString134, LangLoader.langString9, LangLoader.langString135);
		this.setTitleShown(true);
		this.setFooterShown(true);

		this.reload();
	}

	protected final void paint(Graphics graphics) {
		graphics.setColor(16777215);
		graphics.fillRect(0, 0, this.width, this.height);
		super.paint(graphics);
	}


	private void showLabels() {
		String[] currentLabels = this.labels;
		int[] iconIndexes = new int[this.count];
		for (int i = 0; i < this.count; i++) {
			// Every row uses the same icon cell, index 20.
			iconIndexes[i] = FileAccess.scaleToIcon(20);
		}

		this.setItemsAt(currentLabels, iconIndexes);

	}
	private void goBack() {
		switch (this.mode) {
			case 0:
				this.app.backToLyricDatabase();
				break;
			case 1:
			this.app.showPlayerScreen();
				break;
			case 2:
			this.app.showReaderScreen(0);
				break;
		}
	}
	public final void showLyric(int newMode, int newTrackIndex) {
		this.mode = newMode;
		this.trackIndex = newTrackIndex;
		// The selection is saved before reload rebuilds the rows and restored afterwards, so the
		// cursor stays on the edited line.
		int lastSel = this.getSelectedIndex();
		reload();
		this.setSelectedIndex(lastSel);
	}

	private void reload () {
		String[] texts;
		if ((texts = this.track.getLyricText(this.trackIndex)) != null &&
				texts.length != 0) {

			this.count = texts.length;
			this.order = new int[this.count];
			this.lines = texts;
			this.times = this.track.getTime(this.trackIndex);
			this.labels = new String[this.count];

			// Sort line indices by time with a bubble sort
			for (int i = 0; i < this.count; i++) {
				this.order[i] = i;
			}

			boolean swapped = true;
			// Bubble sort over the index array only; lines and times are not moved. Only a strict
			// '>' swaps, so lines with equal times keep their original order. The loop stops after
			// a pass with no swaps.
			for (int i = this.count - 1; swapped && i > 0; i--) {
				swapped = false;
				for (int j = 0; j < i; j++) {
					boolean compare = this.times[this.order[j]] > this.times[this.order[j + 1]];
					if (compare) {
						int temp = this.order[j];
						this.order[j] = this.order[j + 1];
						this.order[j + 1] = temp;
						swapped = true;
					}
				}
			}

			// Build the labels in time order
			for (int i = 0; i < this.count; i++) {
				long time = this.times[this.order[i]];
				String label = "";
				// A negative time is shown as '-' followed by its magnitude.
				if (time < 0L) {
					label = "-";
					time = -time;
				}
				// Times of 3,600,000 ms (one hour) or more use the longer format.
				label = new StringBuffer(String.valueOf(label)).append(time >= 3600000L ? TimeFormat.formatTime(time) : TimeFormat.formatShortTime(time)).toString();
				label = new StringBuffer(String.valueOf(label)).append(".").toString();
				// Appends tenths and hundredths of a second. For example, 65,437 ms adds ".43"
				// because 437 / 100 = 4 and 37 / 10 = 3.
				label = new StringBuffer(String.valueOf(label)).append(time % 1000L / 100L).toString();
				label = new StringBuffer(String.valueOf(label)).append(time % 100L / 10L).toString();
				this.labels[i] = new StringBuffer("[").append(label).append("]").append(this.lines[this.order[i]]).toString();
			}
		} else {
			this.count = 0;
			this.order = null;
			this.lines = null;
			this.times = null;
			this.labels = null;
		}

		this.showLabels();
		super.setTitle(new StringBuffer(String.valueOf(LangLoader.langString307)).append(" (").append(this.count).append(LangLoader.langString308).append(")").toString());
	}

	public final void updateLine (String text) {
		// selected is a list position, so order converts it to the original line index before the
		// text is stored.
		this.track.setLineText(this.trackIndex, this.order[this.selected], text);
		this.showLyric(mode, trackIndex);
	}

	public final void shiftTimes(String value) {
		int shift = 0;

		try {
			// If parsing fails, shift stays 0, so the times do not change, but offset becomes 500.
			shift = Integer.parseInt(value);
			this.offset = shift;
		} catch (Exception e) {
			offset = 500L;
		}

		int i;
		// The times array is written back to the track even when selected is out of range and no
		// time changed.
		if (this.selected == -1) {
			for (i = 0; i < this.count; ++i) {
				this.times[this.order[i]] += shift;
			}
		} else if (this.selected >= 0 && this.selected < this.count) {
			this.times[this.order[this.selected]] += shift;
		}

		track.setTime(this.trackIndex, this.times);
		showLyric(mode, trackIndex);
	}

	protected final void onKeyRepeat(int key) {
		super.keyPressed(key);
	}

	protected final void handleAction(MenuModel model, int action, int key) {
		if (model == null) {
			if (action != -1) {
				// Action -3 goes back, and -2 opens the line editor, the same as menu item 0.
				if (action == -3) {
					goBack();
					return;
				}

				if (action == -2) {
					this.selected = this.getSelectedIndex();
					this.openEditor(LangLoader.langString304);

					return;
				}
			}
		} else if (model == this.menu) {
			// The action numbers follow the order of the labels passed to MenuModel in the
			// constructor.
			if (action == 0) {
				this.selected = this.getSelectedIndex();
				this.openEditor(LangLoader.langString304);
			} else if (action == 1) {
				this.selected = this.getSelectedIndex();
				this.openOffsetBox(LangLoader.langString309);
			} else if (action == 2) {
				this.selected = -1;
				this.openOffsetBox(LangLoader.langString310);
			} else if (action == 3) {
				this.app.showExportForm(this, this.labels, this.count, this.trackIndex);
			} else if (action == 4) {
				goBack();
			}
		}
	}

	private void openEditor(String title) {
		// With no lines there is none to edit.
		if (this.count == 0) {
			return;
		}
		TextInputBox editor = new TextInputBox(this, this, title, this.lines[this.order[this.selected]]);
		Display.getDisplay(this.app).setCurrent(editor);
	}

	private void openOffsetBox(String title) {
		NumberInputForm offsetForm = new NumberInputForm(this, this, title, offset);
		Display.getDisplay(this.app).setCurrent(offsetForm);
	}

	static ElsaRex getApp(LyricLinesScreen screen) {
		return screen.app;
	}
}
