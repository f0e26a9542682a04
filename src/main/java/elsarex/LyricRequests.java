package elsarex;

import java.util.Vector;

/**
 * Builds search paths for four query endpoints, downloads the response and turns it into rows of
 * three text fields plus a link.
 */
public final class LyricRequests {

    /**
     * Returns null when the download yields nothing. Returns an empty array when the response
     * holds no usable entries or encoding is not 0, 1 or 2. Any queryType other than 0 to 2 uses
     * so4.asp.
     */
    public static String[][] buildLyricUrl(int queryType, String host, String root, String artist, String album, String song, int fuzzyFlag, boolean secure, int encoding) {
        String baseUrl = "";
        String[] optimizedInfo = new String[]{"", "", ""};
        // The path is relative to host, which travels separately to the downloader.
        String finalUrl = new StringBuffer(String.valueOf(baseUrl)).append("lrc/").toString();
        if (queryType == 0) {
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("so.asp?").toString();
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("a=").toString();
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append(TextCodec.urlEncode(artist)).toString();
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("&f=").toString();
            // For type 0, fuzzyFlag is a selector from 0 to 4, not a bit mask. Any other value
            // leaves f empty.
            if (fuzzyFlag == 0) {
                finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("song").toString();
            } else if (fuzzyFlag == 1) {
                finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("singer").toString();
            } else if (fuzzyFlag == 2) {
                finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("album").toString();
            } else if (fuzzyFlag == 3) {
                finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("lyrics").toString();
            } else if (fuzzyFlag == 4) {
                finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("all").toString();
            }
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("&code=").toString();
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append(ElsaRex.instance.playerCanvas.computeChecksum(new String[]{artist})).toString();
        } else if (queryType == 1) {
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("so2.asp?").toString();
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("a=").toString();
            // For type 1, bits 2, 4 and 8 choose artist, album and song; bit 1 sends f=0 instead
            // of 1. For example, fuzzyFlag 10 sends artist and song with f=1. Fields left out stay
            // "" in optimizedInfo, so the code covers only what was sent.
            if ((fuzzyFlag & 2) != 0) {
                finalUrl = new StringBuffer(String.valueOf(finalUrl)).append(TextCodec.urlEncode(artist)).toString();
                optimizedInfo[0] = artist;
            }
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("&b=").toString();
            if ((fuzzyFlag & 4) != 0) {
                finalUrl = new StringBuffer(String.valueOf(finalUrl)).append(TextCodec.urlEncode(album)).toString();
                optimizedInfo[1] = album;
            }
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("&c=").toString();
            if ((fuzzyFlag & 8) != 0) {
                finalUrl = new StringBuffer(String.valueOf(finalUrl)).append(TextCodec.urlEncode(song)).toString();
                optimizedInfo[2] = song;
            }

            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("&f=").toString();
            finalUrl = ((fuzzyFlag & 1) == 0)
              ? new StringBuffer(String.valueOf(finalUrl)).append(1).toString()
              : new StringBuffer(String.valueOf(finalUrl)).append(0).toString();
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("&code=").toString();
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append(ElsaRex.instance.playerCanvas.computeChecksum(optimizedInfo)).toString();
        } else if (queryType == 2) {
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("so3.asp?").toString();
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("a=").toString();
            // Only artist text is ever sent. The lowest set bit among 2, 4 and 8 picks y=1, 2 or
            // 3; for example, fuzzyFlag 12 gives y=2. With none set, a stays empty and no y is
            // added.
            finalUrl = (fuzzyFlag & 2) != 0 ? new StringBuffer(String.valueOf(finalUrl)).append(TextCodec.urlEncode(artist)).append("&y=1").toString()
                       : ((fuzzyFlag & 4) != 0 ? new StringBuffer(String.valueOf(finalUrl)).append(TextCodec.urlEncode(artist)).append("&y=2").toString()
                          : ((fuzzyFlag & 8) != 0 ? new StringBuffer(String.valueOf(finalUrl)).append(TextCodec.urlEncode(artist)).append("&y=3").toString() : finalUrl));

            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("&go=").toString();
            finalUrl = ((fuzzyFlag & 1) == 0)
              ? new StringBuffer(String.valueOf(finalUrl)).append("go").toString()
              : new StringBuffer(String.valueOf(finalUrl)).append("so").toString();

            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("&code=").toString();
            // The code is built from artist even when the path sent no a value.
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append(ElsaRex.instance.playerCanvas.computeChecksum(new String[]{artist})).toString();
        } else {
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("so4.asp?").toString();
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("a=").toString();
            // Bits here are one position lower than type 1: 1 artist, 2 album, 4 song. No f
            // parameter is sent.
            if ((fuzzyFlag & 1) != 0) {
                finalUrl = new StringBuffer(String.valueOf(finalUrl)).append(TextCodec.urlEncode(artist)).toString();
                optimizedInfo[0] = artist;
            }
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("&b=").toString();
            if ((fuzzyFlag & 2) != 0) {
                finalUrl = new StringBuffer(String.valueOf(finalUrl)).append(TextCodec.urlEncode(album)).toString();
                optimizedInfo[1] = album;
            }
			
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("&c=").toString();
            if ((fuzzyFlag & 4) != 0) {
                finalUrl = new StringBuffer(String.valueOf(finalUrl)).append(TextCodec.urlEncode(song)).toString();
                optimizedInfo[2] = song;
            }
			
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append("&code=").toString();
            finalUrl = new StringBuffer(String.valueOf(finalUrl)).append(ElsaRex.instance.playerCanvas.computeChecksum(optimizedInfo)).toString();
        }
        String searchUrl = finalUrl;
		
        String[][] searchResults = null;
        byte[] responseData = LyricFetcher.download(host, searchUrl, secure);
        if (responseData != null) {
            String baseUrl2 = root;
            int encodingFormat = encoding;
			byte[] responseBytes = responseData;
            int dataSize = responseData == null ? 0 : responseData.length;
            String decodedText = null;
            if (encodingFormat == 0) {
                decodedText = TextCodec.decodeAuto(responseBytes, 0, dataSize);
            } else if (encodingFormat == 1) {
                decodedText = TextCodec.decodeUtf8(responseBytes, 0, dataSize);
            } else if (encodingFormat == 2) {
                decodedText = TextCodec.decodeAnsi(responseBytes, 0, dataSize);
            }
            
			// An empty array, rather than null, lets callers tell "no matches" from a failed
			// download.
			searchResults = parseResults(decodedText, baseUrl2);
            if (searchResults == null) {
                searchResults = new String[0][];
            }
        }
        return searchResults;
    }

    /**
     * Each entry is the text between one <br/> and the next. Up to three |-separated fields
     * precede the first "<a ", and the link supplies the URL. Entries missing the link, its URL or
     * the leading text are dropped. Returns null when nothing survives.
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
		
		String stringBytes;
		String linkURL;
		String str;
		
        // Stops as soon as no further pair of <br/> markers exists.
        while (searchHtml != null && searchHtml.length() > 0) {
		    int divStartPos = searchHtml.indexOf(divStart);
		    int divEndPos;
			if (divStartPos != -1) {
                stringBytes = searchHtml.substring(divStartPos + divStartLen);
                divEndPos = stringBytes.indexOf(divEnd);
				if (divEndPos != -1) {
                    str = stringBytes.substring(0, divEndPos);
                } else break;
			} else break;
			
			linkURL = null;
			linkStartPos = str.indexOf(linkStart);
			linkEndPos = str.indexOf(linkEnd);
			metaData = null;
			
			if (linkStartPos != -1) {
			    // A link at the very start gives empty leading text, which splitMetaData turns
			    // into null, so that entry is dropped.
			    metaData = splitMetaData(str.substring(0, linkStartPos));
			}
			
			String[] res = null;
			String linkTxt;
			
			if (linkStartPos != -1 && linkEndPos != -1) {
                // Keep from "<a " through "</a>" so extractURL sees the whole anchor.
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
            searchHtml = stringBytes.substring(divEndPos);
        }
		
        if (resultBuffer.size() > 0) {
            String[][] allResults = new String[resultBuffer.size()][];
            // Copy in Vector order so results keep page order.
            for (int i = 0; i < resultBuffer.size(); ++i) {
                allResults[i] = (String[]) resultBuffer.elementAt(i);
            }
            parsedResults = allResults;
        }
        return parsedResults;
    }

    /**
     * Returns null for null or empty text. Missing fields stay "", and anything after a third | is
     * discarded: "A|B|C|D" gives A, B, C, while "A|B" gives A, B, "".
     */
    private static String[] splitMetaData(String metaData) {
        String[] elementary = new String[]{"", "", ""};
		
		if (metaData == null || metaData.length() <= 0) {
		    return null;
        }
		
        String title = "&amp;";
		int idx = 0;
		
		String ampersand = "&";
		
		// Searching again from the start collapses nested escapes: "&amp;amp;" becomes "&amp;"
		// then "&".
		while ((idx = metaData.indexOf(title)) != -1) {
            metaData = new StringBuffer(String.valueOf(metaData.substring(0, idx)))
              .append(ampersand).append(metaData.substring(idx + title.length())).toString();
        }
		
        // Removes every CR and LF character; all CRs go before any LF.
        while ((idx = metaData.indexOf('\r')) != -1 || (idx = metaData.indexOf('\n')) != -1) {
            metaData = new StringBuffer(String.valueOf(metaData.substring(0, idx)))
              .append(metaData.substring(idx + 1)).toString();
        }
        
		int i = 0;
		for (; i < elementary.length && (idx = metaData.indexOf("|")) != -1; ++i) {
            elementary[i] = metaData.substring(0, idx);
            metaData = metaData.substring(idx + 1);
        }
		
        if (i < elementary.length) {
            elementary[i] = metaData;
        }
        
		return elementary;
    }

    private static String extractURL(String result, String domainName) {
        String str = null;
        String strStart = "<a href=\"";
        String strEnd = "\">";
        String domenUrl = "";
        domenUrl = new StringBuffer("http://").append(domainName).append("/").toString();
        String amp = "&amp;";
		String ampersand = "&";
		int pos;
		int leftShift;
		String resultLeft;
		String resultRight;
        pos = result.indexOf(strStart);
        leftShift = result.indexOf(strEnd);
		
		if (pos != -1 && leftShift != -1) {
		
		    str = result.substring(pos + strStart.length(), leftShift);
		    
	        // Only the plain http form of the prefix is stripped.
	        if ((pos = str.indexOf(domenUrl)) != -1) {
	            str = str.substring(pos + domenUrl.length());
            }
	        while ((pos = str.indexOf(amp)) != -1) {
                resultLeft = str.substring(0, pos);
                resultRight = str.substring(pos + amp.length());
                str = new StringBuffer(String.valueOf(resultLeft)).append(ampersand).append(resultRight).toString();
            }
		}
		
        return str;
    }
}
