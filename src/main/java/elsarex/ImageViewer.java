package elsarex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Shows one image of the folder centred (its name if it cannot be read); 4/6 or left/right step
 * to the previous/next image entry, 5, fire and the soft keys go back to returnScreen.
 */
final class ImageViewer extends Canvas {
	private MIDlet midlet;
	private Displayable returnScreen;
	private String currentDir;
	private String[] items;
	private int index;
	private int itemCount;
	private Image image;

	public ImageViewer(FileBrowser browser, MIDlet midlet, Displayable returnScreen,
			String currentDir, String[] items, int index, int itemCount) {
		this.midlet = midlet;
		this.returnScreen = returnScreen;
		this.currentDir = currentDir;
		this.items = items;
		this.index = index;
		this.itemCount = itemCount;
		loadImage();
	}

	private void loadImage() {
		image = null;
		try {
			byte[] data = FileAccess.readFile(currentDir + items[index]);
			image = Image.createImage(data, 0, data.length);
		} catch (Exception e) {
		}
	}

	protected void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (image != null) {
			g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		} else {
			g.setColor(0);
			TextRenderer.drawText(g, items[index], getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
		}
	}

	protected void keyPressed(int keyCode) {
		int step = 0;
		if (keyCode == KEY_NUM4 || keyCode == AppConfig.keyCode3) {
			step = -1;
		} else if (keyCode == KEY_NUM6 || keyCode == AppConfig.keyCode4) {
			step = 1;
		} else if (keyCode == KEY_NUM5 || keyCode == AppConfig.keyCode5 || keyCode == AppConfig.keyCode6
				|| keyCode == AppConfig.keyCode7 || keyCode == AppConfig.keyCode8) {
			image = null;
			Display.getDisplay(midlet).setCurrent(returnScreen);
			return;
		}
		if (step != 0) {
			for (int i = index + step; i >= 0 && i < itemCount; i += step) {
				if (FileAccess.isImage(items[i])) {
					index = i;
					loadImage();
					repaint();
					break;
				}
			}
		}
	}
}
