package elsarex;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that shows the language chooser over a logo splash, or a clock/caption screen once
 * released, and runs a polling thread for clock repaints and backlight refresh.
 */
public final class PlayerScreen extends Canvas implements Runnable {
  private Image logoImage;
  private javax.microedition.lcdui.Image[] captionImages;
  private javax.microedition.lcdui.Image selectImage;
  private javax.microedition.lcdui.Image startImage;
  private javax.microedition.lcdui.Image hintImage;
  private int width;
  private int height;
  private int selection = -1;
  private int cursor = 0;
  private boolean languageChooser = true;
  private boolean running = false;
  private Thread thread;
  private long tickMs = 150L;
  private int mode;
  private boolean idleScreenOpen = false;
  private long lastRepaint;
  private long currentTime;
  private Font titleFont;
  private Font smallFont;
  private static boolean keepLightOn = false;
  private int lightElapsedMs;
  private boolean splash;
  private boolean pendingReset;
  private boolean ready;
  private ElsaRex app;
  private int variant;

  public PlayerScreen(ElsaRex app, boolean languageChooser) {
    this.titleFont = Font.getFont(32, 1, 16);
    this.smallFont = Font.getFont(32, 1, 8);
    this.lightElapsedMs = 0;
    this.splash = true;
    this.pendingReset = false;
    this.ready = false;
    this.setFullScreenMode(true);
    this.app = app;
    this.width = this.getWidth();
    this.height = this.getHeight();
    this.languageChooser = languageChooser;
    if (this.languageChooser) {
      // Images are loaded only while active; enterMode loads them later if the splash is still to
      // be shown.
      this.loadResources();
    }

    // The thread starts before lastRepaint is set, so its first pass may compare against zero and
    // repaint at once.
    this.running = true;
    this.thread = new Thread(this);
    this.thread.start();
    this.lastRepaint = this.currentTime = System.currentTimeMillis();
  }

  private void loadResources() {
    this.logoImage = loadImage("/icons/logo.png");
    // Missing logo resource: build a splash image in memory so drawBackground always has something
    // to draw.
    if (this.logoImage == null) {
      // no logo resource: draw a plain replacement splash
      Image image = Image.createImage(this.getWidth(), this.getHeight());
      Graphics graphics = image.getGraphics();
      Font font = Font.getFont(0, 1, 0);
      graphics.setColor(3137359);
      graphics.fillRect(0, 0, this.width, this.height);
      graphics.setColor(16777215);
      graphics.setFont(font);
      String text = " Версия 0.9.5";
      graphics.drawString(text, (this.width - font.stringWidth(text)) / 2, 20, 0);
      text = "ElsaRex Player";
      graphics.drawString(text, (this.width - font.stringWidth(text)) / 2, 30 + font.getHeight(), 0);
      text = "2009 год";
      graphics.drawString(text, this.width / 2, this.height - 2 * font.getHeight() - 14, 17);
      graphics.drawLine((this.width - font.stringWidth(text)) / 2, this.height - font.getHeight() - 12, (this.width + font.stringWidth(text)) / 2, this.height - font.getHeight() - 12);
      this.logoImage = image;
    }

    this.selectImage = loadImage("/icons/select.png");
    this.startImage = loadImage("/data/1");
    this.hintImage = loadImage("/data/2");
    this.variant = TextUtil.randomInt(4) == 0 ? 0 : 1;
    // Captions load only once per lifetime of the array; release clears it, so a later call
    // reloads them.
    if (this.captionImages == null) {
      String[] codes = LangLoader.languageCodes;
      int count = LangLoader.languageCount;
      this.captionImages = new javax.microedition.lcdui.Image[count];

      for (int index = 0; index < count; ++index) {
        try {
          this.captionImages[index] = javax.microedition.lcdui.Image.createImage((new StringBuffer()).append("/lang/").append(codes[index]).append("/caption.png").toString());
        } catch (IOException e) {
          // A missing caption falls back to drawing the language name as text.
          this.captionImages[index] = null;
        }
      }
    }
  }

  /**
   * Any failure, not only IOException, yields null; every caller must handle a null image.
   */
  private static javax.microedition.lcdui.Image loadImage(String path) {
    try {
      return javax.microedition.lcdui.Image.createImage(path);
    } catch (Exception e) {
      return null;
    }
  }

  protected final void keyPressed(int key) {
    if (this.languageChooser) {
      // Once a language is picked, all keys are ignored, including the idleScreenOpen close below.
      if (this.selection != -1) {
        return;
      }

      if (key == AppConfig.keyCode1 || key == AppConfig.keyCode3) {
        // Wraps around, e.g. with 3 languages cursor 0 moves to (0 - 1 + 3) % 3 = 2.
        this.cursor = (this.cursor - 1 + LangLoader.languageCount) % LangLoader.languageCount;
      }

      if (key == AppConfig.keyCode2 || key == AppConfig.keyCode4) {
        this.cursor = (this.cursor + 1 + LangLoader.languageCount) % LangLoader.languageCount;
      }

      if (key == AppConfig.keyCode5 || key == AppConfig.keyCode6 || key == AppConfig.keyCode7) {
        this.selection = this.cursor;
        // The stored selection is whatever selectLanguage returns, which may differ from the
        // cursor.
        this.selection = LangLoader.selectLanguage(this.selection);
        this.app.openLanguage(this.selection);
      }
    }

    // Any key on the open menu screen closes it and drops the images.
    if (this.idleScreenOpen) {
      this.app.showMainScreen();
      this.release();
    } else {
      this.repaint();
    }
  }

  protected final void paint(Graphics g) {
    try {
      // After release, nothing is drawn unless enterMode has opened the menu screen.
      if (!this.languageChooser) {
        if (!this.idleScreenOpen) {
          return;
        }

        if (this.splash) {
          this.drawBackground(g);
          this.drawCaptions(g, false);
          this.drawBottomImage(g);
          return;
        }

        // modes 0 and 2 use dark text on white, the others light text on black
        g.setColor(this.mode == 0 || this.mode == 2 ? 16777215 : 0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setColor(this.mode == 0 || this.mode == 2 ? 0 : 16777215);
        if (this.mode >= 2) {
          g.setFont(this.titleFont);
          int top = (this.height - this.titleFont.getHeight()) / 2;
          g.drawString(TimeFormat.currentTime(), this.width / 2, top, 17);
        }

        g.setFont(this.smallFont);
        // A new caption is picked at random on every repaint, so the text can change between clock
        // refreshes.
        int choice = TextUtil.randomInt(2);
        String caption = "";
        if (choice == 0) {
          caption = (new StringBuffer()).append(caption).append(MenuController.captionFour).toString();
        } else if (choice == 1) {
          caption = (new StringBuffer()).append(caption).append(MenuController.captionFive).toString();
        }

        TextUtil.drawWrappedText(g, caption, -1, this.width / 2, this.height - (this.smallFont.getHeight() << 1) - 2, this.width, this.height, 33);
        return;
      }

      this.drawBackground(g);
      if (this.selection == -1) {
        this.drawCaptions(g, true);
      } else {
        // a language was chosen: show only the selected caption
        String[] names = LangLoader.languageNames;
        int count = LangLoader.languageCount;
        int[] xs = LangLoader.languageXs;
        int[] ys = LangLoader.languageYs;
        Font font = Font.getFont(0, 1, 0);
        g.setColor(0);
        g.setFont(font);
        if (this.cursor < count) {
          if (this.captionImages != null && this.captionImages[this.cursor] != null) {
            g.drawImage(this.captionImages[this.cursor], xs[this.cursor], ys[this.cursor], 20);
          } else {
            g.drawString(names[this.cursor], xs[this.cursor], ys[this.cursor], 20);
          }

          this.drawCursor(g, this.cursor);
        }
      }

      this.drawBottomImage(g);
    } catch (RuntimeException e) {
      e.printStackTrace();
      return;
    }
  }

  private void drawBottomImage(Graphics g) {
    Font font = Font.getFont(0, 0, 8);
    g.setFont(font);
    g.setColor(16777215);
    // variant is 0 about one time in four (randomInt(4) == 0), showing the hint image; otherwise
    // the start image.
    if (this.variant == 0) {
      if (this.hintImage != null) {
        g.drawImage(this.hintImage, this.width / 2, this.height - 2, 33);
      } else {
        g.drawString("", this.width / 2, this.height - 2, 33);
      }
    }

    if (this.variant == 1) {
      if (this.startImage != null) {
        g.drawImage(this.startImage, this.width / 2, this.height - 2, 33);
      } else {
        g.drawString("", this.width / 2, this.height - 2, 33);
      }
    }
  }

  private void drawBackground(Graphics g) {
    g.setClip(0, 0, this.width, this.height);
    if (this.logoImage != null) {
      g.drawImage(this.logoImage, 0, 0, 0);
    } else {
      g.fillRect(0, 0, this.width, this.height);
    }
  }

  private void drawCaptions(Graphics g, boolean handleSelect) {
    String[] names = LangLoader.languageNames;
    int count;
    if ((count = LangLoader.languageCount) <= 0) {
      return;
    }

    int[] x = LangLoader.languageXs;
    int[] y = LangLoader.languageYs;
    Font font = Font.getFont(0, 1, 0);
    g.setColor(8388736);
    g.setFont(font);

    for (int index = 0; index < count; ++index) {
      // Expects captionImages to have been loaded for every language index.
      if (this.captionImages[index] != null) {
        g.drawImage(this.captionImages[index], x[index], y[index], 20);
      } else {
        g.drawString(names[index], x[index], y[index], 20);
      }

      if (index == this.cursor && handleSelect) {
        this.drawCursor(g, index);
      }
    }
  }

  private void drawCursor(Graphics g, int idx) {
    int[] x = LangLoader.languageXs;
    int[] y = LangLoader.languageYs;
    Font f = Font.getFont(0, 1, 0);
    if (this.selectImage != null) {
      int imageHeight = this.selectImage.getHeight();
      int left = x[idx] - this.selectImage.getWidth() - 3;
      // vertically centred on the caption
      int top = y[idx] + (this.captionImages[idx] == null ? f.getHeight() : this.captionImages[idx].getHeight()) / 2 + -imageHeight / 2;
      g.drawImage(this.selectImage, left, top, 20);
    } else {
      // Fallback marker is a filled circle three quarters of the font height, placed 2 pixels left
      // of the caption.
      int size = f.getHeight() * 3 / 4;
      g.fillArc(x[idx] - size - 2, y[idx] + (this.captionImages[idx] == null ? f.getHeight() : this.captionImages[idx].getHeight()) / 2 + -size / 2, size, size, 0, 360);
    }
  }

  /**
   * Drops the large images and leaves the language chooser; paint then depends on idleScreenOpen.
   */
  public final void release() {
    this.logoImage = null;
    this.captionImages = null;
    this.selectImage = null;
    this.languageChooser = false;
    this.ready = false;
    System.gc();
  }

  public final void run() {
    while (this.running) {
      try {
        // refresh the clock display roughly every ten seconds
        if ((!this.languageChooser || this.selection != -1) && this.idleScreenOpen && this.mode >= 2 && this.isShown()) {
          this.currentTime = System.currentTimeMillis();
          if (this.currentTime - this.lastRepaint > 9800L) {
            this.repaint();
            this.lastRepaint = this.currentTime;
          }
        }

        // keep the backlight on while enabled
        if (keepLightOn) {
          // At 150 ms per pass, lightElapsedMs passes 7900 after 53 passes (7950 ms), so the light is
          // refreshed about every 8 seconds.
          this.lightElapsedMs = (int)(this.lightElapsedMs + this.tickMs);
          if (this.lightElapsedMs > 7900) {
            DeviceLight.lightOn();
            this.lightElapsedMs = 0;
          }
        }

        Thread.sleep(this.tickMs);
      } catch (Exception e) {
      }
    }

  }

  /**
   * Static, so the setting applies to every PlayerScreen instance.
   */
  public static void setKeepLightOn(boolean flag) {
    keepLightOn = flag;
  }

  public final void enterMode(int mode) {
    this.idleScreenOpen = true;
    this.mode = mode;
    // The splash paint path needs the logo and caption images, so load them if they are not yet
    // there.
    if (this.splash) {
      this.loadResources();
    }

  }

  public final void setSelection(int selection, int cursor) {
    this.selection = selection;
    // An out-of-range cursor is ignored and the old one kept; selection is stored without any
    // check.
    if (cursor >= 0 && cursor < LangLoader.languageCount) {
      this.cursor = cursor;
    }

  }

  public final boolean getSplash() {
    return this.splash;
  }

  public final void setSplash(boolean splash) {
    this.splash = splash;
  }
}
