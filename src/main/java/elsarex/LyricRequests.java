/*
 * Builds a lyric search request, fetches it and turns the reply into result rows. search picks one
 * of four query paths from queryType, adds a code from computeChecksum, downloads through
 * LyricFetcher and decodes the bytes with the chosen encoding. parseResults then cuts the text
 * into entries. For each entry, splitMetaData supplies the three metadata fields and extractURL
 * supplies the link. Each row is {field 0, field 1, field 2, link}.
 */
package elsarex;

import java.util.Vector;

public final class LyricRequests {

    /**
     * Returns null only when the download yields null, and an empty array when the reply has no
     * usable entries. Any queryType other than 0, 1 or 2 takes the last path.
     */
    public static String[][] search(int queryType, String host, String linkHost, String title, String artist, String album, int searchFlags, boolean viaProxy, int encoding) {
        String baseUrl = "";
        String[] sentFields = new String[]{"", "", ""};
        // The URL stays a relative path such as "lrc/so.asp?..." because host is passed to the
        // download separately.
        String finalUrl = new StringBuffer(String.valueOf(baseUrl)).append("lrc/").toString();
        if (queryType == 0) {
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("so.asp?").toString();
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("a=").toString();
            // Type 0 sends only title, and artist and album are ignored on this path.
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append(TextCodec.urlEncode(title)).toString();
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("&f=").toString();
            // For type 0, searchFlags is a selector from 0 to 4, not a bit mask. Any other value
            // leaves f empty.
            if (searchFlags == 0) {
                finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("song").toString();
            } else if (searchFlags == 1) {
                finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("singer").toString();
            } else if (searchFlags == 2) {
                finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("album").toString();
            } else if (searchFlags == 3) {
                finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("lyrics").toString();
            } else if (searchFlags == 4) {
                finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("all").toString();
            }
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("&code=").toString();
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append(ElsaRex.instance.playerCanvas.computeChecksum(new String[]{title})).toString();
        } else if (queryType == 1) {
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("so2.asp?").toString();
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("a=").toString();
            // For type 1, bits 2, 4 and 8 choose title, artist and album; bit 1 sends f=0 instead
            // of 1. For example, searchFlags 10 sends title and album with f=1. Fields left out stay
            // "" in sentFields, so the code covers only what was sent.
            if ((searchFlags & 2) != 0) {
                finalUrl = new StringBuffer(String.valueOf(finalUrl)).append(TextCodec.urlEncode(title)).toString();
                sentFields[0] = title;
            }
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("&b=").toString();
            if ((searchFlags & 4) != 0) {
                finalUrl = new StringBuffer(String.valueOf(finalUrl)).append(TextCodec.urlEncode(artist)).toString();
                sentFields[1] = artist;
            }
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("&c=").toString();
            if ((searchFlags & 8) != 0) {
                finalUrl = new StringBuffer(String.valueOf(finalUrl)).append(TextCodec.urlEncode(album)).toString();
                sentFields[2] = album;
            }

            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("&f=").toString();
            // A clear bit 1 sends f=1, so searchFlags 6 gives "a=<title>&b=<artist>&c=&f=1".
            finalUrl = ((searchFlags & 1) == 0)
              ? new StringBuffer(String.valueOf(finalUrl)).append(1).toString()
              : new StringBuffer(String.valueOf(finalUrl)).append(0).toString();
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("&code=").toString();
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append(ElsaRex.instance.playerCanvas.computeChecksum(sentFields)).toString();
        } else if (queryType == 2) {
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("so3.asp?").toString();
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("a=").toString();
            // Only title text is ever sent. The lowest set bit among 2, 4 and 8 picks y=1, 2 or
            // 3; for example, searchFlags 12 gives y=2. With none set, a stays empty and no y is
            // added.
            finalUrl = (searchFlags & 2) != 0 ? new StringBuffer(String.valueOf(finalUrl)).append(TextCodec.urlEncode(title)).append("&y=1").toString()
                       : ((searchFlags & 4) != 0 ? new StringBuffer(String.valueOf(finalUrl)).append(TextCodec.urlEncode(title)).append("&y=2").toString()
                          : ((searchFlags & 8) != 0 ? new StringBuffer(String.valueOf(finalUrl)).append(TextCodec.urlEncode(title)).append("&y=3").toString() : finalUrl));

            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("&go=").toString();
            // Bit 1 chooses between go=go (clear) and go=so (set).
            finalUrl = ((searchFlags & 1) == 0)
              ? new StringBuffer(String.valueOf(finalUrl)).append("go").toString()
              : new StringBuffer(String.valueOf(finalUrl)).append("so").toString();

            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("&code=").toString();
            // The code is built from title even when the path sent no a value.
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append(ElsaRex.instance.playerCanvas.computeChecksum(new String[]{title})).toString();
        } else {
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("so4.asp?").toString();
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("a=").toString();
            // Bits here are one position lower than type 1: 1 title, 2 artist, 4 album. No f
            // parameter is sent.
            if ((searchFlags & 1) != 0) {
                finalUrl = new StringBuffer(String.valueOf(finalUrl)).append(TextCodec.urlEncode(title)).toString();
                sentFields[0] = title;
            }
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("&b=").toString();
            if ((searchFlags & 2) != 0) {
                finalUrl = new StringBuffer(String.valueOf(finalUrl)).append(TextCodec.urlEncode(artist)).toString();
                sentFields[1] = artist;
            }
			
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("&c=").toString();
            if ((searchFlags & 4) != 0) {
                finalUrl = new StringBuffer(String.valueOf(finalUrl)).append(TextCodec.urlEncode(album)).toString();
                sentFields[2] = album;
            }
			
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("&code=").toString();
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append(ElsaRex.instance.playerCanvas.computeChecksum(sentFields)).toString();
        }
		
        String[][] searchResults = null;
        byte[] responseData = LyricFetcher.download(host, finalUrl, viaProxy);
        if (responseData != null) {
            int dataSize = responseData == null ? 0 : responseData.length;
            String decodedText = null;
            // An encoding outside 0 to 2 leaves decodedText null. parseResults then returns null
            // and the caller gets an empty array.
            if (encoding == 0) {
                decodedText = TextCodec.decodeAuto(responseData, 0, dataSize);
            } else if (encoding == 1) {
                decodedText = TextCodec.decodeUtf8(responseData, 0, dataSize);
            } else if (encoding == 2) {
                decodedText = TextCodec.decodeAnsi(responseData, 0, dataSize);
            }
            
			searchResults = parseResults(decodedText, linkHost);
            if (searchResults == null) {
                searchResults = new String[0][];
            }
        }
        return searchResults;
    }

    /**
     * Returns null instead of an empty array when no entry qualifies, and search replaces that
     * null.
     */
    private static String[][] parseResults(String searchHtml, String baseUrl) {
        String[][] parsedResults = null;
		
		String divStart = "<br/>";
		String divEnd = "<br/>";
		int divStartLen = divStart.length();
		
		int linkStartPos, linkEndPos, linkEndTagLen;
		String linkStart = "<a ";
		String linkEnd = "</a>";
		linkEndTagLen = linkEnd.length();
		
		Vector resultBuffer = new Vector();
		
		String[] metaData = null;
		
		String rest;
		String linkURL;
		String str;
		
        while (searchHtml != null && searchHtml.length() > 0) {
		    // Each entry is the text between one <br/> and the next one. The loop stops when
		    // either marker is missing, so text after the last <br/> is never read.
		    int divStartPos = searchHtml.indexOf(divStart);
		    int divEndPos;
			if (divStartPos != -1) {
                rest = searchHtml.substring(divStartPos + divStartLen);
                divEndPos = rest.indexOf(divEnd);
				if (divEndPos != -1) {
                    str = rest.substring(0, divEndPos);
                } else break;
			} else break;
			
			linkURL = null;
			linkStartPos = str.indexOf(linkStart);
			linkEndPos = str.indexOf(linkEnd);
			metaData = null;
			
			// Metadata is the text before "<a ". If there is no link tag, or nothing comes before
			// it, metaData stays null and the entry is dropped.
			if (linkStartPos != -1) {
			    metaData = splitMetaData(str.substring(0, linkStartPos));
			}
			
			String[] res = null;
			String linkTxt;
			
			if (linkStartPos != -1 && linkEndPos != -1) {
                // Keeps the link from "<a " through "</a>", so extractURL sees only the anchor and
                // not the metadata.
                linkTxt = str.substring(linkStartPos, linkEndPos + linkEndTagLen);
                str = linkTxt;
                linkURL = extractURL(str, baseUrl);
            }
			
			if (linkURL != null && linkURL.length() > 0 && metaData != null) {
			    res = new String[4];
                res[0] = metaData[0];
                res[1] = metaData[1];
                res[2] = metaData[2];
                res[3] = linkURL;
            }
			
            if (res != null) {
                resultBuffer.addElement(res);
			}
			
            // the closing <br/> also opens the next entry
            searchHtml = rest.substring(divEndPos);
        }
		
        if (resultBuffer.size() > 0) {
            String[][] allResults = new String[resultBuffer.size()][];
            for (int i = 0; i < resultBuffer.size(); ++i) {
                allResults[i] = (String[]) resultBuffer.elementAt(i);
            }
            parsedResults = allResults;
        }
        return parsedResults;
    }

    /**
     * Returns three fields split on "|". Missing fields stay "", so "A|B" gives {"A", "B", ""}.
     * Text after a third "|" is dropped, so "A|B|C|D" gives {"A", "B", "C"}. Empty or null input
     * returns null.
     */
    private static String[] splitMetaData(String metaData) {
        String[] fields = new String[]{"", "", ""};
		
		if (metaData == null || metaData.length() <= 0) {
		    return null;
        }
		
        String escapedAmp = "&amp;";
		int idx = 0;
		
		String ampersand = "&";
		
		// Searching again from the start collapses nested escapes: "&amp;amp;" becomes "&amp;"
		// then "&".
		while ((idx = metaData.indexOf(escapedAmp)) != -1) {
            metaData = new StringBuffer(String.valueOf(metaData.substring(0, idx)))
              .append(ampersand).append(metaData.substring(idx + escapedAmp.length())).toString();
        }
		
        // Every carriage return is removed before any line feed, because the second test runs only
        // after the first finds none. Breaks are deleted rather than replaced with spaces, so
        // "a\nb" becomes "ab".
        while ((idx = metaData.indexOf('\r')) != -1 || (idx = metaData.indexOf('\n')) != -1) {
            metaData = new StringBuffer(String.valueOf(metaData.substring(0, idx)))
              .append(metaData.substring(idx + 1)).toString();
        }
        
		int i = 0;
		// Each pass takes the text before the next "|" and keeps the remainder. At most three
		// pieces are taken.
		for (; i < fields.length && (idx = metaData.indexOf("|")) != -1; ++i) {
            fields[i] = metaData.substring(0, idx);
            metaData = metaData.substring(idx + 1);
        }
		
        // After fewer than three separators, the leftover text fills the next slot. After three,
        // the leftover text is discarded.
        if (i < fields.length) {
            fields[i] = metaData;
        }
        
		return fields;
    }

    /**
     * Returns the href value of the first `<a href="` up to the first `">`, or null when either
     * marker is absent. A null return makes parseResults skip the entry.
     */
    private static String extractURL(String result, String domainName) {
        String str = null;
        String strStart = "<a href=\"";
        String strEnd = "\">";
        String hostPrefix = "";
        hostPrefix = new StringBuffer("http://").append(domainName).append("/").toString();
        String amp = "&amp;";
		String ampersand = "&";
		int pos;
		int endPos;
		String resultLeft;
		String resultRight;
        pos = result.indexOf(strStart);
        endPos = result.indexOf(strEnd);
		
		if (pos != -1 && endPos != -1) {
		
		    str = result.substring(pos + strStart.length(), endPos);
		    
	        if ((pos = str.indexOf(hostPrefix)) != -1) {
	            str = str.substring(pos + hostPrefix.length());
            }
	        // Unescapes "&amp;" so query strings in the link can be requested as they are.
	        while ((pos = str.indexOf(amp)) != -1) {
                resultLeft = str.substring(0, pos);
                resultRight = str.substring(pos + amp.length());
                str = new StringBuffer(String.valueOf(resultLeft)).append(ampersand).append(resultRight).toString();
            }
		}
		
        return str;
    }
}
