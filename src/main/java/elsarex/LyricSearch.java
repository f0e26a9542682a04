/*
 * Queries a lyric server's search page and turns the returned HTML into rows of four strings.
 * search builds the query path, downloads it through LyricFetcher, decodes the bytes in the chosen
 * encoding and hands the text to parseItems. parseItems cuts out each <li> element and lets
 * parseItem pull values from its div elements by class name. A null result means the download
 * returned nothing, and an empty array means the page held no usable item.
 */
package elsarex;

import java.util.Vector;

/**
 * Searches a lyric server for LRC lyrics.
 */
public final class LyricSearch {
	
	/** Searches for LRC lyrics. */
	public static String[][] search(String host, String title, String artist, String album, int keyType, boolean viaProxy, int encoding) {
		String[][] ret = null;
		byte[] doc = null;
		String path = "";

		path += "so.asp?";
		// The y parameter is keyType plus one, and key carries the URL-encoded title (0), artist
		// (1) or album (any other value); e.g. keyType 1 gives so.asp?y=2&key= followed by the
		// encoded artist.
		path += "y="+(keyType+1);
		path += "&key=";
		if (keyType == 0) {
			path += TextCodec.urlEncode(title);
		} else if (keyType == 1) {
			path += TextCodec.urlEncode(artist);
		} else {
			path += TextCodec.urlEncode(album);
		}

		if ((doc = LyricFetcher.download(host, path, viaProxy)) != null) {
			String s = null;
			int dlen = (doc==null ? 0 : doc.length);
			// 0: detect; 1: UTF-8; 2: GBK
			if (encoding == 0) {
				s = TextCodec.decodeAuto(doc, 0, dlen);
			} else if (encoding == 1) {
				s = TextCodec.decodeUtf8(doc, 0, dlen);
			} else if (encoding == 2) {
				s = TextCodec.decodeAnsi(doc, 0, dlen);
			}
			
			// An encoding other than 0 to 2 leaves s null, which parseItems treats as a page with
			// no items.
			ret = parseItems(s);
			if (ret == null) {
				ret = new String[0][];
			}
		}

		return ret;
	}
	
	private static String[][] parseItems(String doc) {
		String[][] ret = null;
		
		Vector items = new Vector();
		String activePart = doc;
		String item;
		
		final String itemTag = "<li>";
		final String itemEndTag = "</li>";
		int p0, p1;
		// Each pass skips past the next <li>, takes the text up to its </li> and continues after
		// it. An item with no closing tag ends the scan, and items whose parseItem result is null
		// are dropped.
		while (activePart!=null && activePart.length()>0 && (p0=activePart.indexOf(itemTag))!=-1) {
			activePart = activePart.substring(p0+itemTag.length());
			if ((p1=activePart.indexOf(itemEndTag)) == -1) {
				break;
			}
			item = activePart.substring(0, p1);
			
			String[] dat = parseItem(item);
			if (dat != null) {
				items.addElement(dat);
			}
			
			activePart = activePart.substring(p1+itemEndTag.length());
		}

		if (items.size() > 0) {
			ret = new String[items.size()][];
			for (int i=0; i<items.size(); i++) {
				ret[i] = (String[])items.elementAt(i);
			}
		}

		return ret;
	}
	
	private static String[] parseItem(String doc) {
		String[] ret = null;
		
		String item = doc;
		String activePart;
		
		final String[] divClasses = {
			"slmc",
			"acll",
			"acrr",
			"slczt"
		};
		
		int p;
		final String divTag = "<div";
		final String divTagEnd = ">";
		final String divEnd = "</div>";
		int p0, p1;
		// For each div, the attributes sit between <div and the next >, and the body runs only up
		// to the first </div>, so nested divs are cut short.
		while (item!=null && item.length()>0 && (p0=item.indexOf(divTag))!=-1 && (p1=item.indexOf(divTagEnd, p0))!=-1) {
			String divAttrs = item.substring(p0+divTag.length(), p1);
			activePart = item.substring(p1+divTagEnd.length());
			if ((p=activePart.indexOf(divEnd)) != -1) {
				String divBody = activePart;
				
				int slot = -1;
				final String classAttr = "class=\"";
				final String classAttrEnd = "\"";
				int s = 0;
				if ((s=slot=divAttrs.indexOf(classAttr)) != -1) {
					if ((s=slot=(divAttrs=divAttrs.substring(slot+classAttr.length())).indexOf(classAttrEnd)) != -1) {
						divAttrs = divAttrs.substring(0, slot);
						// The class value must match exactly, and its position in divClasses is
						// the slot in the result. A missing or unknown class leaves slot at -1, so
						// the div is skipped.
						for (slot = 0; slot<divClasses.length; slot++) {
							if (divAttrs.equals(divClasses[slot])) {
								break;
							}
						}
						// unknown class
						if (slot == divClasses.length) {
							slot = -1;
						}
					}
				}
				if (slot >= 0) {
					if (ret == null) {
						ret = new String[4];
					}

					divBody = activePart.substring(0, p);
					String valueStart = "";
					String valueEnd = "";
					String v = "";
					// Slots 0 to 2 take the text between the body's first > and the following <,
					// e.g. <a>Name</a> gives Name; slot 3 takes the first double-quoted value
					// instead.
					if (slot>=0 && slot<=2) {
						valueStart = ">";
						valueEnd = "<";
					} else {
						valueStart = "\"";
						valueEnd = "\"";
					}
					if ((s=divBody.indexOf(valueStart)) == -1) {
						v = "";
					} else if ((s=(divBody=divBody.substring(s+valueStart.length())).indexOf(valueEnd)) == -1) {
						v = "";
					} else {
						v = divBody.substring(0, s);
					}
					
					// A slot-3 value is kept only if it ends in .lrc, otherwise it becomes an
					// empty string; slots for classes never seen stay null.
					if ((slot>=0 && slot<=2) || (slot==3 && v.endsWith(".lrc"))) {
						ret[slot] = v;
					} else {
						ret[slot] = "";
					}
				}
			} else {
				break;
			}
			item = activePart.substring(p+divEnd.length());
		}
		
		return ret;
	}
}
