/*
 * splitLines measures text character by character through TextMeasure and returns the start offset
 * of every wrapped line. drawWrappedText calls it with the box width and slices the text between
 * consecutive starts, drawing a scroll bar first when the lines outnumber the rows that fit.
 * intToBytes and longToBytes write the least significant byte first, the order that readIntLE and
 * readLongLE read back. The Random and the cached Image are static and shared by every caller.
 */
package elsarex;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers for wrapping and drawing text, little-endian byte conversion, random
 * numbers and a shared off-screen image.
 */
public final class TextUtil {
	private static Image cachedImage = null;
	private static Random random = new Random();

	// Returns the start index of each wrapped line, or null for empty text.
	public static int[] splitLines(String text, int maxWidth, Font font) {
		// lineStarts grows by 256 whenever the next index would not fit, so the store of the
		// closing offset after the loop always has a slot.
		int lineCount = 0;
		int lastSpace = -1;
		int[] lineStarts = new int[256];
		int[] result = null;

		if (text != null && text.length() > 0) {
			char[] chars = text.toCharArray();
			int length = chars.length;
			lineStarts[0] = 0;
			int lineWidth = 0;
			int i = 0;

			while (i < length) {
				lineWidth += TextMeasure.getCharWidth(font, chars[i]);
				if (chars[i] == ' ') {
					lastSpace = i;
				}

				// A line breaks when its width reaches maxWidth or at a newline; the newline's own
				// width counts, and the newline stays at the end of its line for drawWrappedText
				// to strip.
				boolean flush = lineWidth >= maxWidth || chars[i] == '\n';
				if (flush) {
					lineCount++;
					if (lineCount + 1 >= lineStarts.length) {
						int[] bigger = new int[lineStarts.length + 256];
						System.arraycopy(lineStarts, 0, bigger, 0, lineStarts.length);
						lineStarts = bigger;
					}

					if (chars[i] == '\n') {
						lineStarts[lineCount] = i + 1;
					} else if (lastSpace == -1) {
						// No space on this line, so it breaks before the char that overflowed;
						// stepping back makes that char be measured again on the new line. A char
						// that overflows alone keeps its line and the next line starts after it.
						if (lineStarts[lineCount - 1] == i) {
							i++;
						}
						lineStarts[lineCount] = i;
						i--;
					} else {
						// With a space on the line, the next line starts after the last space, and
						// the scan resumes there so the following word is measured again. Example:
						// 4 px per char, maxWidth 10, text ab cd: the space brings the width to
						// 12, so the lines start at 0 and 3.
						lineStarts[lineCount] = lastSpace + 1;
						i = lastSpace + 1;
						i--;
					}

					lineWidth = 0;
					lastSpace = -1;
				}
				i++;
			}

			// The closing offset is stored at lineCount, but only the first lineCount entries are
			// copied, so the result holds one start per line and no end.
			lineCount++;
			lineStarts[lineCount] = length;
		} else {
			lineCount = 0;
		}

		if (lineCount > 0) {
			result = new int[lineCount];
			System.arraycopy(lineStarts, 0, result, 0, lineCount);
		}

		return result;
	}

	// Draws the wrapped text from firstLine on, with a scroll bar when it does not fit.
	public static int drawWrappedText(Graphics g, String text, int firstLine, int x, int y, int width, int height, int anchor) {
		int lineHeight = TextMeasure.getFontHeight(g.getFont());
		int[] lineStarts = splitLines(text, width, g.getFont());
		int maxLines = height / lineHeight;
		int linesDrawn = 0;

		if (text != null && text.length() > 0) {
			if (lineStarts != null && lineStarts.length > 0) {
				int totalLines = lineStarts.length;
				if (firstLine < 0) {
					firstLine = 0;
				}
				// firstLine is clamped into 0 to totalLines; at totalLines no line is drawn.
				if (firstLine > totalLines) {
					firstLine = totalLines;
				}
				// When height / lineHeight comes to -1, every line from firstLine on is drawn.
				if (maxLines == -1) {
					maxLines = totalLines - firstLine;
				}

				int barX = x + width - 3;
				int oldColor = g.getColor();

				// Example: lineHeight 10, 5 rows, 20 lines, firstLine 10: the track is 50 px, the
				// thumb starts 25 px down, and its computed height of 2 is raised to the 15 px
				// minimum.
				if (totalLines > maxLines) {
					int trackHeight = lineHeight * maxLines;
					int thumbTop = y + trackHeight * firstLine / totalLines;
					int thumbHeight = trackHeight / totalLines;
					if (thumbHeight < 15) {
						thumbHeight = 15;
					}

					int thumbColor = 0xd66bd6;
					int trackColor = 0x791e79;
					g.setColor(trackColor);
					drawDashedLine(g, barX, y, y + trackHeight);
					drawDashedLine(g, barX + 1, y + 1, y + trackHeight + 1);
					g.setColor(thumbColor);
					g.fillRect(barX, thumbTop, 2, thumbHeight);
				}

				g.setColor(oldColor);

				int drawY = y;
				for (int i = firstLine; i < totalLines && i < firstLine + maxLines; i++) {
					int start;
					int end;
					// The last line runs to the text end; the others end where the next one
					// begins, minus a trailing newline.
					if (i == totalLines - 1) {
						start = lineStarts[i];
						end = text.length();
					} else {
						start = lineStarts[i];
						end = lineStarts[i + 1];
					}

					if (end - 1 >= start && text.charAt(end - 1) == '\n') {
						end--;
					}

					String line = text.substring(start, end);
					TextRenderer.drawText(g, line, x, drawY, anchor);
					drawY += lineHeight;
				}

				// Returns the row capacity, not the number of lines actually drawn.
				linesDrawn = maxLines;
			}
		}

		return linesDrawn;
	}

	public static void drawOutlinedText(Graphics g, int outlineColor, int textColor, String text, int x, int y, int anchor) {
		// The text is drawn at all eight one-pixel neighbours in the outline color, then once at
		// the centre in the text color, so the fill lies on top of the halo.
		int[] dx = new int[]{1, 1, 1, 0, -1, -1, -1, 0};
		int[] dy = new int[]{1, 0, -1, -1, -1, 0, 1, 1};

		g.setColor(outlineColor);
		for (int i = 0; i < dx.length; i++) {
			TextRenderer.drawText(g, text, x + dx[i], y + dy[i], anchor);
		}

		g.setColor(textColor);
		TextRenderer.drawText(g, text, x, y, anchor);
	}

	private static void drawDashedLine(Graphics g, int x, int startY, int endY) {
		for (int y = startY; y < endY; y += 2) {
			g.drawLine(x, y, x, y);
		}
	}

	public static int readIntLE(byte[] b, int offset) {
		// Least significant byte first; bytes past the array end count as zero. Example: the bytes
		// 52, 18 give 18 * 256 + 52 = 4660.
		int w = 0;
		if (offset < b.length) {
			w += b[offset] & 255;
		}
		if (offset + 1 < b.length) {
			w += (b[offset + 1] & 255) << 8;
		}
		if (offset + 2 < b.length) {
			w += (b[offset + 2] & 255) << 16;
		}
		if (offset + 3 < b.length) {
			w += (b[offset + 3] & 255) << 24;
		}
		return w;
	}

	// Little-endian long from eight bytes at offset; bytes past the array end count as zero.
	public static long readLongLE(byte[] b, int offset) {
		long w = 0L;
		if (offset < b.length) {
			w += b[offset] & 255;
		}
		if (offset + 1 < b.length) {
			w += ((long) (b[offset + 1] & 255)) << 8;
		}
		if (offset + 2 < b.length) {
			w += ((long) (b[offset + 2] & 255)) << 16;
		}
		if (offset + 3 < b.length) {
			w += ((long) (b[offset + 3] & 255)) << 24;
		}
		if (offset + 4 < b.length) {
			w += ((long) (b[offset + 4] & 255)) << 32;
		}
		if (offset + 5 < b.length) {
			w += ((long) (b[offset + 5] & 255)) << 40;
		}
		if (offset + 6 < b.length) {
			w += ((long) (b[offset + 6] & 255)) << 48;
		}
		if (offset + 7 < b.length) {
			w += ((long) (b[offset + 7] & 255)) << 56;
		}
		return w;
	}

	public static byte[] intToBytes(int value) {
		// Writes the least significant byte first, the order readIntLE reads: 4660 gives 52, 18,
		// 0, 0.
		byte[] out = new byte[4];
		out[0] = (byte) value;
		out[1] = (byte) (value >>> 8);
		out[2] = (byte) (value >>> 16);
		out[3] = (byte) (value >>> 24);
		return out;
	}

	public static byte[] longToBytes(long value) {
		byte[] out = new byte[8];
		out[0] = (byte) ((int) (value & 255L));
		out[1] = (byte) ((int) (value >>> 8 & 255L));
		out[2] = (byte) ((int) (value >>> 16 & 255L));
		out[3] = (byte) ((int) (value >>> 24 & 255L));
		out[4] = (byte) ((int) (value >>> 32 & 255L));
		out[5] = (byte) ((int) (value >>> 40 & 255L));
		out[6] = (byte) ((int) (value >>> 48 & 255L));
		out[7] = (byte) ((int) (value >>> 56 & 255L));
		return out;
	}

	public static int randomInt(int maxExclusive) {
		if (maxExclusive <= 1) {
			return 0;
		} else {
			// The remainder of a random int lies between -(maxExclusive - 1) and maxExclusive - 1,
			// and negating negative values folds it into 0 to maxExclusive - 1. Example: -7 % 5 is
			// -2, returned as 2.
			int n = random.nextInt() % maxExclusive;
			if (n >= 0) {
				return n;
			} else {
				return -n;
			}
		}
	}

	// Shared off-screen image, only recreated when a larger size is requested.
	public static Image getOrCreateImage(int width, int height) {
		// The returned image may be larger than requested, and every caller shares it; zero or
		// negative sizes return whatever is cached, which may be null.
		if (width > 0 && height > 0) {
			if (cachedImage == null || width > cachedImage.getWidth() || height > cachedImage.getHeight()) {
				cachedImage = Image.createImage(width, height);
			}
			return cachedImage;
		} else {
			return cachedImage;
		}
	}
}
