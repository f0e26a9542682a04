/*
 * Draws strings on a Graphics, passing them straight to drawString while useNativeDraw is set.
 * Otherwise it resolves the anchor itself and walks the characters. Codes 0x00-0x7f are drawn with
 * drawChar or as ARGB pixel rows. Other characters are converted by TextCodec.toGbCode and drawn
 * from a 1-bit bitmap of glyphSize-square glyphs when glyphData returns one.
 */
package elsarex;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {

  static private boolean useNativeDraw = true;
  static private boolean bitmapEnabled = true;

  static private int glyphSize = 16;
  /**
   * Bytes per glyph row, rounded up: 16 gives 2 + 0 = 2, and 12 would give 1 + 1 = 2.
   */
  static private int glyphRowBytes = (glyphSize/8) + ((glyphSize%8>0)?1:0);

  static private int[] glyphPixels = new int[glyphSize*glyphSize];
  /**
   * Picks a column's bit within a row byte, with the most significant bit as the leftmost pixel.
   */
  static private byte[] bitMasks = { (byte)0x80, (byte)0x40, (byte)0x20, (byte)0x10, (byte)0x08, (byte)0x04, (byte)0x02, (byte)0x01 };
  static private int[] rowPixels = new int[1024];
  static private int fixedCharWidth = -1;
  static private int fixedLineHeight = -1;

  static private boolean useGlyphDraw = true;

  public static void drawChar(Graphics graphics, char ch, int x, int y, int anchor) {
    drawText(graphics, String.valueOf(ch), x, y, anchor);
  }
  
  public static void drawChars(Graphics graphics, char[] ch, int offset, int length, int x, int y, int anchor) {
    drawText(graphics, String.valueOf(ch, offset, length), x, y, anchor);  
  }
  
  /**
   * Pixels are placed from the top-left corner, so the anchor is applied by hand; e.g. width 40
   * with HCENTER moves x left by 20.
   */
  public static void drawText(Graphics graphics, String string, int x, int y, int anchor) {
    if (useNativeDraw) {
      graphics.drawString(string, x, y, anchor);
      return;
    }
    Font font = graphics.getFont();
    int width = TextMeasure.getStringWidth(font, string);
    int height = TextMeasure.getFontHeight(font);

    // Check anchor
    if ((anchor & Graphics.RIGHT)!=0) {
      x -= width;
    } else if ((anchor & Graphics.HCENTER)!=0) {
      x -= width/2;
    }
    if ((anchor & Graphics.BOTTOM)!=0) {
      y -= height;
    } else if ((anchor & Graphics.VCENTER)!=0) {
      y -= height/2;
    }

    // Draw each character
    char[] chArray = string.toCharArray();
    boolean ascii;
    char code;
    int glyphIndex;
    byte[] bitmap;
    int rgbColor0, rgbColor1;

    for (int i=0; i < chArray.length; i++) {
      ascii  = (chArray[i] >= 0x20 && chArray[i] <= 0x7f);
      if (ascii) {
        if (useGlyphDraw) {
          int w = charWidth(chArray[i]), h = lineHeight();
          // Ink is forced opaque with alpha 0xff, and the background has alpha 0, so drawRGB with
          // processAlpha true leaves it unpainted.
          rgbColor0 = 0xff000000 | graphics.getColor();
          rgbColor1 = 0x00ffffff;
          code = chArray[i];
          if (useGlyphDraw) {
            int glyphW = charWidth('A');
            int glyphH = lineHeight();
            for (int row=0; row<glyphH; row++) {
              for (int col=0; col<glyphW; col++) {
                // No ASCII glyph table is bundled
                rowPixels[row*glyphW+col] = ((byte[]) null)[(((code-0x20)%16)*glyphW) + (((code-0x20)/16*glyphH)<<4)*glyphW + (row<<4)*glyphW + col] != 0 ? rgbColor0 : rgbColor1;
              }
            }
          }
          try {
            // A failing drawRGB is ignored, and x still advances by the character width.
            graphics.drawRGB(rowPixels,0, w, x, y, w,h, true);
          } catch (RuntimeException e) {
          }
          x += w;
        } else {
          graphics.drawChar(chArray[i], x, y, 0);
          x += TextMeasure.getCharWidth(font, chArray[i]);
        }
      } else if (chArray[i] >= 0 && chArray[i] < 0x80) {
        graphics.drawChar(chArray[i], x, y, 0);
        x += TextMeasure.getCharWidth(font, chArray[i]);
      } else  {
        // Correct charcode
        glyphIndex = TextCodec.toGbCode(chArray[i]);
        // Indexes a 94-wide table from the 0xa1 offsets of both bytes, low byte times 94 plus high
        // byte; e.g. 0xB0A1 gives 0 * 94 + 15 = 15.
        glyphIndex = ((glyphIndex % 256 - 0xa1) * 94 + (glyphIndex / 256 - 0xa1));
        bitmap = glyphData();
        // Each glyph occupies glyphSize * glyphRowBytes bytes, 32 at size 16, so the start must
        // lie inside the bitmap.
        if (bitmap != null && glyphIndex >= 0 && (glyphIndex * glyphSize * glyphRowBytes < bitmap.length)) {
          rgbColor0 = 0xff000000 | graphics.getColor();
          rgbColor1 = 0x00ffffff;
          bitmap = glyphData();
          int origin = glyphIndex * glyphSize * glyphRowBytes;
          for (int row=0; row<glyphSize; row++) {
            for (int col=0; col<glyphSize; col++) {
              glyphPixels[row*glyphSize+col] = (bitmap[origin+row*glyphRowBytes+col/8]&bitMasks[col%8])!=0 ?rgbColor0 :rgbColor1;
            }
          }
          graphics.drawRGB(glyphPixels, 0, glyphSize, x, y, glyphSize, glyphSize, true);
          // GB glyphs always advance by the fixed glyphSize, whatever the current font.
          x += glyphSize;
        }
      }
    }
  }

  private static byte[] glyphData() {
    if (!bitmapEnabled) return null;
    return null;
  }

  // Utils
  static public int charWidth(char ch) {
    // With a fixed width set, ASCII gets that width and every other character 1. Otherwise the
    // default font measures it, not the font on the Graphics.
    if (fixedCharWidth > 0) {
      if (ch >= 0x20 && ch <= 0x7f) {
        return fixedCharWidth;
      }
      return 1;
    } else {
      return Font.getDefaultFont().charWidth(ch);
    }
  }
  static public int lineHeight() {
    if (fixedLineHeight > 0) {
      return fixedLineHeight;
    } else {
      return Font.getDefaultFont().getHeight();
    }
  }

  // Accessors
  static public boolean isNativeDraw() {
    return useNativeDraw;
  }

}
