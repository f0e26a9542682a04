/*
 * Runs a lyric search by building a query path whose song, singer and album values are chosen by a
 * bit mask, downloading it through LyricFetcher, and decoding the reply with TextCodec in the
 * requested encoding. parseRows then cuts the text into <TR> blocks and hands each one to
 * parseCells. parseCells counts the <TD> cells in a block and keeps only columns 2, 4, 5 and 9 as
 * a four-entry row. The result is null when the download fails and an empty array when no row
 * parses.
 */
package elsarex;

import java.util.Vector;

/**
 * Searches an online lyric site and parses its result table.
 */
public final class SearchResultParser {

	public static String[][] searchSongs(String server, String linkHost, String title, String artist,
			String album, int mask, boolean viaProxy, int encoding) {
		String[][] result = null;
		byte[] data = null;
		String params = "";
		params = params + "gc/search.php?";
		params = params + "page=";
		params = params + 1;
		params = params + "&song=";
		// Bit 1 includes the title, bit 2 the artist and bit 4 the album; the parameter names are
		// always sent, so mask 5 gives "&song=<title>&singer=&album=<album>".
		if ((mask & 0x1) != 0) {
			params = params + TextCodec.urlEncode(title);
		}
		params = params + "&singer=";
		if ((mask & 0x2) != 0) {
			params = params + TextCodec.urlEncode(artist);
		}
		params = params + "&album=";
		if ((mask & 0x4) != 0) {
			params = params + TextCodec.urlEncode(album);
		}

		data = LyricFetcher.download(server, params, viaProxy);
		if (data != null) {
			String[][] tmp = null;
			int bufLen = (data == null) ? 0 : data.length;
			String raw = null;
			// Any encoding other than 0, 1 or 2 leaves raw null, which parseRows treats as no
			// rows.
			switch (encoding) {
			default:
				break;
			case 0:
				raw = TextCodec.decodeAuto(data, 0, bufLen);
				break;
			case 1:
				raw = TextCodec.decodeUtf8(data, 0, bufLen);
				break;
			case 2:
				raw = TextCodec.decodeUnicode(data, 0, bufLen);
				break;
			}
			tmp = parseRows(raw, linkHost);
			// Turns "nothing parsed" into an empty array so callers can tell a failed download
			// (null) from a search with no hits.
			if (tmp == null) {
				tmp = new String[0][];
			}
			result = tmp;
		}
		return result;
	}

	/**
	 * Matching is case sensitive on "<TR>" and "</TR>", and parsing stops at the first unclosed
	 * row.
	 */
	private static String[][] parseRows(String content, String linkHost) {
		String[][] result = null;
		Vector vRows = new Vector();
		String tagStart = "<TR>";
		String tagEnd = "</TR>";
		while (content != null && content.length() > 0) {
			int openIndex = content.indexOf(tagStart);
			if (openIndex == -1) break;
			content = content.substring(openIndex + tagStart.length());
			int closeIndex = content.indexOf(tagEnd);
			if (closeIndex == -1) break;
			String row = content.substring(0, closeIndex);
			String[] rowData = parseCells(row, linkHost);
			if (rowData != null) {
				vRows.addElement(rowData);
			}
			content = content.substring(closeIndex + tagEnd.length());
		}
		if (vRows.size() > 0) {
			result = new String[vRows.size()][];
			for (int i = 0; i < vRows.size(); i++) {
				result[i] = (String[]) vRows.elementAt(i);
			}
		}
		return result;
	}

	/**
	 * The cell counter advances once per "</TD>" consumed, so column numbers start at 0 and follow
	 * the order of the closing tags.
	 */
	private static String[] parseCells(String content, String linkHost) {
		String[] cells = null;
		String tagStart = "<TD";
		String tagEnd = "</TD>";
		int cellIndex = 0;
		for (;;) {
			if (content == null || content.length() <= 0) {
				break;
			}
			int openIndex = content.indexOf(tagStart);
			if (openIndex == -1) {
				break;
			}
			int closeIndex = content.indexOf(tagEnd);
			if (closeIndex == -1) {
				break;
			}
			if (cellIndex == 2 || cellIndex == 4 || cellIndex == 5 || cellIndex == 9) {
				// Skips "<TD" plus one more character, which is the '>' of a bare "<TD>" or the
				// space before its attributes.
				String cell = content.substring(openIndex + tagStart.length() + 1, closeIndex);
				String startMark = null;
				String endMark = null;
				if (cellIndex == 2) {
					startMark = ">";
					endMark = "<";
					String linkMark = "class=r1>";
					int linkIdx = cell.indexOf(linkMark);
					if (linkIdx != -1) {
						cell = cell.substring(linkIdx + linkMark.length());
					}
				} else if (cellIndex == 4) {
					startMark = ">";
					endMark = "<";
				} else if (cellIndex == 5) {
					startMark = ">";
					endMark = "<";
				} else {
					startMark = "\"";
					endMark = "\"";
				}

				String value = null;
				// For a column 4 cell "<a href=\"x\">Song</a>", the text after the first '>' is
				// "Song</a>", and cutting at the next '<' gives "Song".
				int startIdx = cell.indexOf(startMark);
				if (startIdx == -1) {
					value = "";
				} else {
					cell = cell.substring(startIdx + startMark.length());
					int endIdx = cell.indexOf(endMark);
					if (endIdx == -1) {
						value = "";
					} else {
						value = cell.substring(0, endIdx);
					}
				}
				// A row exists only when at least one kept column produced a non-empty value; its
				// four slots are title column 2, then columns 4, 5 and 9, with unset slots later
				// filled with "".
				if (value != null && value.length() > 0) {
					if (cells == null) {
						cells = new String[4];
					}
					if (cellIndex == 2) {
						cells[0] = value;
					} else if (cellIndex == 4) {
						cells[1] = value;
					} else if (cellIndex == 5) {
						cells[2] = value;
					} else if (cellIndex == 9) {
						// Column 9 keeps only the part after the first match of linkHost, dropping
						// linkHost itself.
						int sepIdx = value.indexOf(linkHost);
						if (sepIdx != -1) {
							value = value.substring(sepIdx + linkHost.length());
						}
						cells[3] = value;
					}
				}
			}
			content = content.substring(closeIndex + tagEnd.length());
			cellIndex++;
		}
		if (cells != null) {
			for (int i = 0; i < cells.length; i++) {
				if (cells[i] == null) {
					cells[i] = "";
				}
			}
		}
		return cells;
	}
}
