package elsarex;

import java.util.Vector;

/**
 * 通过网络访问服务器检索LRC歌词。
 */
public final class LyricSearch {
	
	/**检索LRC歌词。*/
	public static String[][] search(String host, String s_title, String s_artist, String s_album, int s_key_type, boolean ssl, int encoding) {
		// Returns null when the download fails and an empty array when the page has no usable
		// items, so callers can tell the two apart.
		String[][] ret = null;
		byte[] doc = null;
		String list_site = "";

		// y is the key type plus one: 0 searches by title (y=1), 1 by artist (y=2), any other
		// value by album (y=3).
		list_site += "so.asp?";
		list_site += "y="+(s_key_type+1);
		list_site += "&key=";
		if (s_key_type == 0) {
			list_site += TextCodec.urlEncode(s_title);
		} else if (s_key_type == 1) {
			list_site += TextCodec.urlEncode(s_artist);
		} else {
			list_site += TextCodec.urlEncode(s_album);
		}

		if ((doc = LyricFetcher.download(host, list_site, ssl)) != null) {
			String s = null;
			int dlen = (doc==null ? 0 : doc.length);
			//0: 自动识别；1: UTF-8；2: GBK
			if (encoding == 0) {
				s = TextCodec.decodeAuto(doc, 0, dlen);
			} else if (encoding == 1) {
				s = TextCodec.decodeUtf8(doc, 0, dlen);
			} else if (encoding == 2) {
				s = TextCodec.decodeAnsi(doc, 0, dlen);
			}
			
			// An encoding outside 0 to 2 leaves s null, which ends up as an empty result.
			ret = parseItems(s);
			if (ret == null) {
				ret = new String[0][];
			}
		}

		return ret;
	}
	
	/**
	 * One row per <li>...</li> block. Blocks without a known div are dropped, and an unclosed <li>
	 * ends the scan.
	 */
	private static String[][] parseItems(String doc) {
		String[][] ret = null;
		
		Vector items = new Vector();
		String activePart = doc;
		String item;
		
		final String git = "<li>";
		final String git_end = "</li>";
		int p0, p1;
		while (activePart!=null && activePart.length()>0 && (p0=activePart.indexOf(git))!=-1) {
			activePart = activePart.substring(p0+git.length());
			if ((p1=activePart.indexOf(git_end)) == -1) {
				break;
			}
			item = activePart.substring(0, p1);
			
			String[] dat = parseItem(item);
			if (dat != null) {
				items.addElement(dat);
			}
			
			activePart = activePart.substring(p1+git_end.length());
		}

		if (items.size() > 0) {
			ret = new String[items.size()][];
			for (int i=0; i<items.size(); i++) {
				ret[i] = (String[])items.elementAt(i);
			}
		}

		return ret;
	}
	
	/**
	 * Class slmc, acll, acrr or slczt fills slot 0 to 3. Absent classes leave the slot null, and
	 * null is returned if none appear.
	 */
	private static String[] parseItem(String doc) {
		String[] ret = null;
		
		String item = doc;
		String activePart;
		
		final String[] div_keys = {
			"slmc",
			"acll",
			"acrr",
			"slczt"
		};
		
		int p;
		final String div_git = "<div";
		final String div_git_end = ">";
		final String div_end = "</div>";
		int p0, p1;
		while (item!=null && item.length()>0 && (p0=item.indexOf(div_git))!=-1 && (p1=item.indexOf(div_git_end, p0))!=-1) {
			String div_attrs = item.substring(p0+div_git.length(), p1);
			activePart = item.substring(p1+div_git_end.length());
			if ((p=activePart.indexOf(div_end)) != -1) {
				String div_body = activePart;
				
				int soff = -1;
				final String div_class_set = "class=\"";
				final String div_class_set_end = "\"";
				int s = 0;
				if ((s=soff=div_attrs.indexOf(div_class_set)) != -1) {
					if ((s=soff=(div_attrs=div_attrs.substring(soff+div_class_set.length())).indexOf(div_class_set_end)) != -1) {
						div_attrs = div_attrs.substring(0, soff);
						for (soff = 0; soff<div_keys.length; soff++) {
							if (div_attrs.equals(div_keys[soff])) {
								break;
							}
						}
						//未知的class
						if (soff == div_keys.length) {
							soff = -1;
						}
					}
				}
				if (soff >= 0) {
					if (ret == null) {
						ret = new String[4];
					}

					// The body ends at the first </div>, so nested divs are cut short.
					div_body = activePart.substring(0, p);
					String sep_git = "";
					String sep_end = "";
					String v = "";
					// Slots 0 to 2 take the text between '>' and the next '<'. Slot 3 takes the
					// first quoted value, e.g. href="a/b.lrc" gives a/b.lrc.
					if (soff>=0 && soff<=2) {
						sep_git = ">";
						sep_end = "<";
					} else {
						sep_git = "\"";
						sep_end = "\"";
					}
					if ((s=div_body.indexOf(sep_git)) == -1) {
						v = "";
					} else if ((s=(div_body=div_body.substring(s+sep_git.length())).indexOf(sep_end)) == -1) {
						v = "";
					} else {
						v = div_body.substring(0, s);
					}
					
					// Slot 3 keeps only values ending in .lrc; others become "".
					if ((soff>=0 && soff<=2) || (soff==3 && v.endsWith(".lrc"))) {
						ret[soff] = v;
					} else {
						ret[soff] = "";
					}
				}
			} else {
				// An unclosed div ends parsing of this item.
				break;
			}
			item = activePart.substring(p+div_end.length());
		}
		
		return ret;
	}
}
