/*
 * Loads localized text from classpath resources under /lang and keeps all of it in static fields.
 * The order of calls matters. loadLanguageList reads lang.ini first and fills the per-language
 * arrays. selectLanguage, helpTextSize, openHelpText and openHelpBitmap all use those arrays to
 * build paths of the form /lang/<code>/... selectLanguage then feeds strings.lng through readLines
 * into applyStrings, and keysdef.lng into buildKeyTables. Every text file is decoded by hand:
 * bytes are paired little-endian into chars, carriage returns are dropped and line feeds end
 * lines.
 */
package elsarex;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Every member is static and nothing is synchronized, so one global state is shared by every
 * caller and each load overwrites what an earlier load left.
 */
public final class LangLoader {
	/**
	 * Number of non-blank lines found in lang.ini. It can be smaller than the arrays below,
	 * because they are sized before blank lines are subtracted. It keeps its earlier value if
	 * lang.ini cannot be opened.
	 */
	public  static int languageCount;
	/**
	 * First field of each lang.ini line, stored without trimming. It names the directory
	 * /lang/<code>/ that every per-language resource path is built from, so it must match the
	 * directory exactly.
	 */
	public  static String[] languageCodes;
	/**
	 * Second field of each lang.ini line, stored exactly as written; slots past languageCount stay
	 * null.
	 */
	public  static String[] languageNames;
	/**
	 * Third field of each line parsed as a decimal int; it is 0 when the field is absent, empty or
	 * not a plain number.
	 */
	public  static int[] languageXs;
	/**
	 * Fourth field of each line parsed as a decimal int; it is 0 when the field cannot be parsed.
	 */
	public  static int[] languageYs;

	/**
	 * Decodes all of lang.ini into a char buffer, counts its lines to size the arrays, then splits
	 * each non-blank line on commas. Each entry and the total are printed to standard output. Any
	 * exception stops the work silently: entries parsed before it stay in place and the rest stay
	 * empty.
	 */
	public static void loadLanguageList(){
		// Counts every line feed decoded, including the one appended after the data, so it is an
		// upper bound on the number of entries.
		int lines = 0;
		// rn is how many chars were kept in ret after carriage returns are removed; left is the
		// index in ret where the current line begins.
		int rn = 0, left;
		InputStream in = null;
		// The resource is looked up through the String class with an absolute path, so it resolves
		// from the classpath root. If it is missing, in is null, the available() call throws, and
		// control goes to the catch below.
		try {
			in = "AAA".getClass().getResourceAsStream("/lang/lang.ini");
			// The whole file is taken in one read sized by available(); len is the number of bytes
			// that read actually returned.
			int available = in.available();
			// Two spare bytes hold a synthetic line-feed char that is appended after the data.
			byte[] b = new byte[available + 2];
			// The decode loop yields at most len/2 chars plus the appended one. For a 10-byte
			// file, i takes 2, 4, 6, 8 and 10, which gives 5 chars, and the capacity is 6.
			char[] ret = new char[available / 2 + 1];
			int len = in.read(b);
			// The stream is no longer needed after the single read; everything below works on the
			// byte buffer.
			if (in!= null) in.close();
			// Appends a line feed as a little-endian pair (0x0A, 0x00), so the last line is
			// terminated even when the file lacks a final newline. A file that already ends in a
			// newline gets an extra empty line, which the splitting loop skips.
			b[len+1] = 0; b[len] = (byte)'\n';
			len += 2;
			// little-endian UTF-16 text, the first two bytes are skipped
			for (int i = 2; i < len; i+= 2){
				// The low byte comes first: bytes 0x41, 0x00 give 0x0041, which is 'A'. Masking
				// with 0xFF stops sign extension, so byte 0xE4 (-28 as a Java byte) contributes
				// 228 and not a negative value.
				int d = (((b[i + 1] & 0xFF) << 8) + (b[i] & 0xFF));
				char ch = (char)d;
				// Counted before the carriage-return filter; that filter never removes a line
				// feed, so each line feed is counted exactly once.
				if (ch == '\n') lines ++;
				// Dropping carriage returns makes CRLF and LF files parse the same. Any chars left
				// past rn in ret are never read.
				if (ch != '\r') {
					ret[rn] = ch;
					rn ++; 
				}
			}
			// Splitting starts at the beginning of the decoded text.
			left = 0;
			// Starts as the line-feed count and is reduced once for each blank line, while the
			// four arrays keep the original size.
			languageCount = lines;
			languageCodes = new String[languageCount];
			languageNames = new String[languageCount];
			languageXs = new int[languageCount];
			languageYs = new int[languageCount];
			// li is the next free slot. It only advances for non-blank lines, so entries are
			// packed with no gaps.
			int li = 0;
			// len2 receives the index of each line feed, which ends the current line.
			int len2 = 0;
			// each line: code,name,x,y
			String[] items = new String[4];
			// Each line feed closes the line that runs from left to i - 1.
			for (int i = 0; i < rn; i++){
				if (ret[i] == '\n'){
					len2 = i;
					// A zero-length line, such as the one produced by the appended terminator,
					// takes no slot and lowers languageCount by one.
					if ((len2 - left) == 0){
						languageCount --;
						left = i + 1;
						continue;
					}
					int start = left;
					int item_index = 0;
					// j runs up to and including the line-feed index, so the last field, which has
					// no trailing comma, is cut there. For "en,English,10,20" the commas at 2, 10
					// and 13 give "en", "English", "10" and "20".
					for (int j = left; j <= len2; j++){
						if ((ret[j] == ',') || (j == len2)){
							// items has four slots and is reused for every line. A fifth field
							// would index past it and throw, and the outer catch would end all
							// parsing. A line with fewer fields keeps the later slots from the
							// line before; on the first line those slots are null.
							items[item_index++] = String.valueOf(ret, start, j - start);
							start = j + 1;
						}
					}
					// Fields are stored untrimmed, so a space after a comma becomes part of the
					// code and therefore part of the resource path.
					languageCodes[li] = items[0];
					languageNames[li] = items[1];
					// parseInt throws NumberFormatException on null, empty text, surrounding
					// spaces or non-digits; catching it maps all of these to 0.
					try {
						languageXs[li] = Integer.parseInt(items[2]);
					} catch (RuntimeException e) {
						languageXs[li] = 0;
					}
					// The same rule applies to the fourth field.
					try {
						languageYs[li] = Integer.parseInt(items[3]);
					} catch (RuntimeException e) {
						languageYs[li] = 0;
					}
					// Echoes the parsed entry to standard output.
					System.out.println(li+", "+languageCodes[li]+
							", "+languageNames[li]+", x = "+
							languageXs[li]+", y = "+languageYs[li]); 
					// The next line starts just after this line feed.
					left = i + 1;
					li ++;
				}
			}
			// Reports the count after blank lines have been subtracted.
			System.out.println("Total "+languageCount+" Languages."); 
		} catch (Exception e){
			// On failure the stream is closed if it was obtained. The exception is swallowed, so
			// callers see the problem only through languageCount and the arrays.
			try {
				if (in!= null) in.close();
			} catch (IOException t){
			}
		}
	}
	
	/**
	 * @return index of the loaded language; an out-of-range index falls back to 0
	 */
	public static int selectLanguage(int index)
	{
		// Precondition: loadLanguageList must have produced at least one entry. With no languages
		// loaded, the fallback index 0 still reads languageCodes[0], which throws out of this
		// method. The check uses languageCount and not the array length, because slots past the
		// count may be null.
		if (index < 0 || index >= languageCount)
			index = 0;
		// The position of each line in strings.lng decides which langString field it fills.
		String[] lang = readLines("/lang/"+languageCodes[index]+"/"+"strings.lng");
		// Strings are applied before the key file is read, so they stay in place even if the key
		// step throws.
		applyStrings(lang);
		// keysdef.lng must hold at least 108 lines; a shorter file makes buildKeyTables throw out
		// of this method.
		lang = readLines("/lang/"+languageCodes[index]+"/"+"keysdef.lng");
		buildKeyTables(lang);
		// Returns the index actually used, so a caller that passed an invalid index learns that 0
		// was loaded.
		return index;
	}
	
	/**
	 * Copies line i of a strings file into field langString<i>. Fields with no matching line are
	 * not touched, so a shorter file leaves the values from an earlier call, or null if none was
	 * ever set. Lines whose index has no case are skipped but still take up their position.
	 */
	private static void applyStrings( String[] s )
	{
		// A null array simply skips the loop, so no field changes.
		for( int i = 0; s != null && i < s.length; i++ ) {
			String value = s[i];
			if( value == null || value.equals("") ) {
				value = " ";
			}
			// The case label is the zero-based line index in the file.
			switch( i )
			{
			case 0:
				langString0 = value;
				break;
			case 1:
				langString1 = value;
				break;
			case 2:
				langString2 = value;
				break;
			case 3:
				langString3 = value;
				break;
			case 4:
				langString4 = value;
				break;
			case 5:
				langString5 = value;
				break;
			case 6:
				langString6 = value;
				break;
			case 7:
				langString7 = value;
				break;
			case 8:
				langString8 = value;
				break;
			case 9:
				langString9 = value;
				break;
			case 10:
				langString10 = value;
				break;
			case 11:
				langString11 = value;
				break;
			case 12:
				langString12 = value;
				break;
			case 13:
				langString13 = value;
				break;
			case 14:
				langString14 = value;
				break;
			case 15:
				langString15 = value;
				break;
			case 16:
				langString16 = value;
				break;
			case 17:
				langString17 = value;
				break;
			case 18:
				langString18 = value;
				break;
			case 19:
				langString19 = value;
				break;
			case 20:
				langString20 = value;
				break;
			case 21:
				langString21 = value;
				break;
			case 22:
				langString22 = value;
				break;
			case 23:
				langString23 = value;
				break;
			case 24:
				langString24 = value;
				break;
			case 25:
				langString25 = value;
				break;
			case 26:
				langString26 = value;
				break;
			case 27:
				langString27 = value;
				break;
			case 28:
				langString28 = value;
				break;
			case 29:
				langString29 = value;
				break;
			case 30:
				langString30 = value;
				break;
			case 31:
				langString31 = value;
				break;
			case 33:
				langString33 = value;
				break;
			case 34:
				langString34 = value;
				break;
			case 35:
				langString35 = value;
				break;
			case 36:
				langString36 = value;
				break;
			case 37:
				langString37 = value;
				break;
			case 38:
				langString38 = value;
				break;
			case 39:
				langString39 = value;
				break;
			case 41:
				langString41 = value;
				break;
			case 42:
				langString42 = value;
				break;
			case 43:
				langString43 = value;
				break;
			case 44:
				langString44 = value;
				break;
			case 45:
				langString45 = value;
				break;
			case 46:
				langString46 = value;
				break;
			case 47:
				langString47 = value;
				break;
			case 48:
				langString48 = value;
				break;
			case 49:
				langString49 = value;
				break;
			case 50:
				langString50 = value;
				break;
			case 51:
				langString51 = value;
				break;
			case 52:
				langString52 = value;
				break;
			case 53:
				langString53 = value;
				break;
			case 54:
				langString54 = value;
				break;
			case 55:
				langString55 = value;
				break;
			case 56:
				langString56 = value;
				break;
			case 57:
				langString57 = value;
				break;
			case 60:
				langString60 = value;
				break;
			case 61:
				langString61 = value;
				break;
			case 62:
				langString62 = value;
				break;
			case 63:
				langString63 = value;
				break;
			case 64:
				langString64 = value;
				break;
			case 65:
				langString65 = value;
				break;
			case 66:
				langString66 = value;
				break;
			case 67:
				langString67 = value;
				break;
			case 68:
				langString68 = value;
				break;
			case 69:
				langString69 = value;
				break;
			case 70:
				langString70 = value;
				break;
			case 80:
				langString80 = value;
				break;
			case 81:
				langString81 = value;
				break;
			case 82:
				langString82 = value;
				break;
			case 83:
				langString83 = value;
				break;
			case 84:
				langString84 = value;
				break;
			case 85:
				langString85 = value;
				break;
			case 86:
				langString86 = value;
				break;
			case 87:
				langString87 = value;
				break;
			case 88:
				langString88 = value;
				break;
			case 89:
				langString89 = value;
				break;
			case 90:
				langString90 = value;
				break;
			case 91:
				langString91 = value;
				break;
			case 92:
				langString92 = value;
				break;
			case 93:
				langString93 = value;
				break;
			case 94:
				langString94 = value;
				break;
			case 95:
				langString95 = value;
				break;
			case 96:
				langString96 = value;
				break;
			case 97:
				langString97 = value;
				break;
			case 98:
				langString98 = value;
				break;
			case 99:
				langString99 = value;
				break;
			case 100:
				langString100 = value;
				break;
			case 101:
				langString101 = value;
				break;
			case 102:
				langString102 = value;
				break;
			case 103:
				langString103 = value;
				break;
			case 104:
				langString104 = value;
				break;
			case 113:
				langString113 = value;
				break;
			case 114:
				langString114 = value;
				break;
			case 115:
				langString115 = value;
				break;
			case 116:
				langString116 = value;
				break;
			case 117:
				langString117 = value;
				break;
			case 118:
				langString118 = value;
				break;
			case 119:
				langString119 = value;
				break;
			case 120:
				langString120 = value;
				break;
			case 121:
				langString121 = value;
				break;
			case 122:
				langString122 = value;
				break;
			case 123:
				langString123 = value;
				break;
			case 124:
				langString124 = value;
				break;
			case 125:
				langString125 = value;
				break;
			case 126:
				langString126 = value;
				break;
			case 127:
				langString127 = value;
				break;
			case 128:
				langString128 = value;
				break;
			case 129:
				langString129 = value;
				break;
			case 130:
				langString130 = value;
				break;
			case 131:
				langString131 = value;
				break;
			case 132:
				langString132 = value;
				break;
			case 133:
				langString133 = value;
				break;
			case 134:
				langString134 = value;
				break;
			case 135:
				langString135 = value;
				break;
			case 136:
				langString136 = value;
				break;
			case 137:
				langString137 = value;
				break;
			case 138:
				langString138 = value;
				break;
			case 139:
				langString139 = value;
				break;
			case 140:
				langString140 = value;
				break;
			case 141:
				langString141 = value;
				break;
			case 142:
				langString142 = value;
				break;
			case 143:
				langString143 = value;
				break;
			case 144:
				langString144 = value;
				break;
			case 146:
				langString146 = value;
				break;
			case 147:
				langString147 = value;
				break;
			case 148:
				langString148 = value;
				break;
			case 149:
				langString149 = value;
				break;
			case 150:
				langString150 = value;
				break;
			case 151:
				langString151 = value;
				break;
			case 152:
				langString152 = value;
				break;
			case 153:
				langString153 = value;
				break;
			case 154:
				langString154 = value;
				break;
			case 155:
				langString155 = value;
				break;
			case 156:
				langString156 = value;
				break;
			case 158:
				langString158 = value;
				break;
			case 159:
				langString159 = value;
				break;
			case 160:
				langString160 = value;
				break;
			case 161:
				langString161 = value;
				break;
			case 162:
				langString162 = value;
				break;
			case 163:
				langString163 = value;
				break;
			case 164:
				langString164 = value;
				break;
			case 165:
				langString165 = value;
				break;
			case 166:
				langString166 = value;
				break;
			case 167:
				langString167 = value;
				break;
			case 168:
				langString168 = value;
				break;
			case 169:
				langString169 = value;
				break;
			case 170:
				langString170 = value;
				break;
			case 171:
				langString171 = value;
				break;
			case 172:
				langString172 = value;
				break;
			case 173:
				langString173 = value;
				break;
			case 174:
				langString174 = value;
				break;
			case 175:
				langString175 = value;
				break;
			case 176:
				langString176 = value;
				break;
			case 177:
				langString177 = value;
				break;
			case 178:
				langString178 = value;
				break;
			case 179:
				langString179 = value;
				break;
			case 180:
				langString180 = value;
				break;
			case 181:
				langString181 = value;
				break;
			case 182:
				langString182 = value;
				break;
			case 183:
				langString183 = value;
				break;
			case 184:
				langString184 = value;
				break;
			case 185:
				langString185 = value;
				break;
			case 186:
				langString186 = value;
				break;
			case 187:
				langString187 = value;
				break;
			case 188:
				langString188 = value;
				break;
			case 189:
				langString189 = value;
				break;
			case 190:
				langString190 = value;
				break;
			case 191:
				langString191 = value;
				break;
			case 192:
				langString192 = value;
				break;
			case 193:
				langString193 = value;
				break;
			case 194:
				langString194 = value;
				break;
			case 195:
				langString195 = value;
				break;
			case 196:
				langString196 = value;
				break;
			case 197:
				langString197 = value;
				break;
			case 198:
				langString198 = value;
				break;
			case 199:
				langString199 = value;
				break;
			case 200:
				langString200 = value;
				break;
			case 201:
				langString201 = value;
				break;
			case 202:
				langString202 = value;
				break;
			case 203:
				langString203 = value;
				break;
			case 204:
				langString204 = value;
				break;
			case 205:
				langString205 = value;
				break;
			case 206:
				langString206 = value;
				break;
			case 207:
				langString207 = value;
				break;
			case 208:
				langString208 = value;
				break;
			case 209:
				langString209 = value;
				break;
			case 210:
				langString210 = value;
				break;
			case 212:
				langString212 = value;
				break;
			case 213:
				langString213 = value;
				break;
			case 214:
				langString214 = value;
				break;
			case 215:
				langString215 = value;
				break;
			case 216:
				langString216 = value;
				break;
			case 217:
				langString217 = value;
				break;
			case 218:
				langString218 = value;
				break;
			case 219:
				langString219 = value;
				break;
			case 220:
				langString220 = value;
				break;
			case 221:
				langString221 = value;
				break;
			case 222:
				langString222 = value;
				break;
			case 223:
				langString223 = value;
				break;
			case 224:
				langString224 = value;
				break;
			case 225:
				langString225 = value;
				break;
			case 226:
				langString226 = value;
				break;
			case 227:
				langString227 = value;
				break;
			case 228:
				langString228 = value;
				break;
			case 229:
				langString229 = value;
				break;
			case 230:
				langString230 = value;
				break;
			case 231:
				langString231 = value;
				break;
			case 232:
				langString232 = value;
				break;
			case 233:
				langString233 = value;
				break;
			case 234:
				langString234 = value;
				break;
			case 235:
				langString235 = value;
				break;
			case 236:
				langString236 = value;
				break;
			case 238:
				langString238 = value;
				break;
			case 239:
				langString239 = value;
				break;
			case 240:
				langString240 = value;
				break;
			case 242:
				langString242 = value;
				break;
			case 243:
				langString243 = value;
				break;
			case 244:
				langString244 = value;
				break;
			case 245:
				langString245 = value;
				break;
			case 246:
				langString246 = value;
				break;
			case 247:
				langString247 = value;
				break;
			case 248:
				langString248 = value;
				break;
			case 249:
				langString249 = value;
				break;
			case 250:
				langString250 = value;
				break;
			case 251:
				langString251 = value;
				break;
			case 252:
				langString252 = value;
				break;
			case 253:
				langString253 = value;
				break;
			case 254:
				langString254 = value;
				break;
			case 255:
				langString255 = value;
				break;
			case 256:
				langString256 = value;
				break;
			case 257:
				langString257 = value;
				break;
			case 258:
				langString258 = value;
				break;
			case 259:
				langString259 = value;
				break;
			case 260:
				langString260 = value;
				break;
			case 261:
				langString261 = value;
				break;
			case 262:
				langString262 = value;
				break;
			case 263:
				langString263 = value;
				break;
			case 264:
				langString264 = value;
				break;
			case 265:
				langString265 = value;
				break;
			case 266:
				langString266 = value;
				break;
			case 267:
				langString267 = value;
				break;
			case 268:
				langString268 = value;
				break;
			case 269:
				langString269 = value;
				break;
			case 270:
				langString270 = value;
				break;
			case 271:
				langString271 = value;
				break;
			case 272:
				langString272 = value;
				break;
			case 273:
				langString273 = value;
				break;
			case 274:
				langString274 = value;
				break;
			case 275:
				langString275 = value;
				break;
			case 276:
				langString276 = value;
				break;
			case 277:
				langString277 = value;
				break;
			case 278:
				langString278 = value;
				break;
			case 279:
				langString279 = value;
				break;
			case 280:
				langString280 = value;
				break;
			case 281:
				langString281 = value;
				break;
			case 282:
				langString282 = value;
				break;
			case 283:
				langString283 = value;
				break;
			case 284:
				langString284 = value;
				break;
			case 285:
				langString285 = value;
				break;
			case 286:
				langString286 = value;
				break;
			case 287:
				langString287 = value;
				break;
			case 288:
				langString288 = value;
				break;
			case 289:
				langString289 = value;
				break;
			case 290:
				langString290 = value;
				break;
			case 291:
				langString291 = value;
				break;
			case 292:
				langString292 = value;
				break;
			case 293:
				langString293 = value;
				break;
			case 294:
				langString294 = value;
				break;
			case 295:
				langString295 = value;
				break;
			case 296:
				langString296 = value;
				break;
			case 297:
				langString297 = value;
				break;
			case 298:
				langString298 = value;
				break;
			case 299:
				langString299 = value;
				break;
			case 300:
				langString300 = value;
				break;
			case 301:
				langString301 = value;
				break;
			case 302:
				langString302 = value;
				break;
			case 303:
				langString303 = value;
				break;
			case 304:
				langString304 = value;
				break;
			case 305:
				langString305 = value;
				break;
			case 306:
				langString306 = value;
				break;
			case 307:
				langString307 = value;
				break;
			case 308:
				langString308 = value;
				break;
			case 309:
				langString309 = value;
				break;
			case 310:
				langString310 = value;
				break;
			case 311:
				langString311 = value;
				break;
			case 312:
				langString312 = value;
				break;
			case 313:
				langString313 = value;
				break;
			case 314:
				langString314 = value;
				break;
			case 315:
				langString315 = value;
				break;
			case 316:
				langString316 = value;
				break;
			case 317:
				langString317 = value;
				break;
			case 318:
				langString318 = value;
				break;
			case 319:
				langString319 = value;
				break;
			case 320:
				langString320 = value;
				break;
			case 321:
				langString321 = value;
				break;
			case 322:
				langString322 = value;
				break;
			case 323:
				langString323 = value;
				break;
			case 324:
				langString324 = value;
				break;
			case 325:
				langString325 = value;
				break;
			case 326:
				langString326 = value;
				break;
			case 327:
				langString327 = value;
				break;
			case 328:
				langString328 = value;
				break;
			case 329:
				langString329 = value;
				break;
			case 330:
				langString330 = value;
				break;
			case 331:
				langString331 = value;
				break;
			case 332:
				langString332 = value;
				break;
			case 333:
				langString333 = value;
				break;
			case 334:
				langString334 = value;
				break;
			case 335:
				langString335 = value;
				break;
			case 336:
				langString336 = value;
				break;
			case 337:
				langString337 = value;
				break;
			case 338:
				langString338 = value;
				break;
			case 339:
				langString339 = value;
				break;
			case 340:
				langString340 = value;
				break;
			case 341:
				langString341 = value;
				break;
			case 342:
				langString342 = value;
				break;
			case 343:
				langString343 = value;
				break;
			case 344:
				langString344 = value;
				break;
			case 345:
				langString345 = value;
				break;
			case 346:
				langString346 = value;
				break;
			case 347:
				langString347 = value;
				break;
			case 348:
				langString348 = value;
				break;
			case 349:
				langString349 = value;
				break;
			case 350:
				langString350 = value;
				break;
			case 351:
				langString351 = value;
				break;
			case 352:
				langString352 = value;
				break;
			case 353:
				langString353 = value;
				break;
			case 354:
				langString354 = value;
				break;
			case 355:
				langString355 = value;
				break;
			case 356:
				langString356 = value;
				break;
			case 357:
				langString357 = value;
				break;
			case 358:
				langString358 = value;
				break;
			case 359:
				langString359 = value;
				break;
			case 360:
				langString360 = value;
				break;
			case 361:
				langString361 = value;
				break;
			case 362:
				langString362 = value;
				break;
			case 363:
				langString363 = value;
				break;
			case 364:
				langString364 = value;
				break;
			case 365:
				langString365 = value;
				break;
			case 366:
				langString366 = value;
				break;
			case 367:
				langString367 = value;
				break;
			case 368:
				langString368 = value;
				break;
			case 369:
				langString369 = value;
				break;
			case 370:
				langString370 = value;
				break;
			case 371:
				langString371 = value;
				break;
			case 372:
				langString372 = value;
				break;
			case 373:
				langString373 = value;
				break;
			case 374:
				langString374 = value;
				break;
			case 375:
				langString375 = value;
				break;
			case 376:
				langString376 = value;
				break;
			case 377:
				langString377 = value;
				break;
			case 378:
				langString378 = value;
				break;
			case 379:
				langString379 = value;
				break;
			case 380:
				langString380 = value;
				break;
			case 381:
				langString381 = value;
				break;
			case 382:
				langString382 = value;
				break;
			case 383:
				langString383 = value;
				break;
			case 384:
				langString384 = value;
				break;
			case 385:
				langString385 = value;
				break;
			case 386:
				langString386 = value;
				break;
			case 387:
				langString387 = value;
				break;
			case 388:
				langString388 = value;
				break;
			case 389:
				langString389 = value;
				break;
			case 390:
				langString390 = value;
				break;
			case 391:
				langString391 = value;
				break;
			case 392:
				langString392 = value;
				break;
			case 394:
				langString394 = value;
				break;
			case 395:
				langString395 = value;
				break;
			case 396:
				langString396 = value;
				break;
			case 397:
				langString397 = value;
				break;
			case 401:
				langString401 = value;
				break;
			case 402:
				langString402 = value;
				break;
			case 403:
				langString403 = value;
				break;
			case 404:
				langString404 = value;
				break;
			case 405:
				langString405 = value;
				break;
			case 406:
				langString406 = value;
				break;
			case 407:
				langString407 = value;
				break;
			case 408:
				langString408 = value;
				break;
			case 409:
				langString409 = value;
				break;
			case 410:
				langString410 = value;
				break;
			case 411:
				langString411 = value;
				break;
			case 412:
				langString412 = value;
				break;
			case 413:
				langString413 = value;
				break;
			case 414:
				langString414 = value;
				break;
			case 415:
				langString415 = value;
				break;
			case 416:
				langString416 = value;
				break;
			case 417:
				langString417 = value;
				break;
			case 418:
				langString418 = value;
				break;
			case 419:
				langString419 = value;
				break;
			case 420:
				langString420 = value;
				break;
			case 421:
				langString421 = value;
				break;
			case 422:
				langString422 = value;
				break;
			case 423:
				langString423 = value;
				break;
			case 426:
				langString426 = value;
				break;
			case 427:
				langString427 = value;
				break;
			case 428:
				langString428 = value;
				break;
			case 429:
				langString429 = value;
				break;
			case 430:
				langString430 = value;
				break;
			case 431:
				langString431 = value;
				break;
			case 432:
				langString432 = value;
				break;
			case 433:
				langString433 = value;
				break;
			case 434:
				langString434 = value;
				break;
			case 435:
				langString435 = value;
				break;
			case 436:
				langString436 = value;
				break;
			case 437:
				langString437 = value;
				break;
			case 438:
				langString438 = value;
				break;
			case 439:
				langString439 = value;
				break;
			case 440:
				langString440 = value;
				break;
			case 441:
				langString441 = value;
				break;
			case 442:
				langString442 = value;
				break;
			case 443:
				langString443 = value;
				break;
			case 444:
				langString444 = value;
				break;
			case 445:
				langString445 = value;
				break;
			case 446:
				langString446 = value;
				break;
			case 447:
				langString447 = value;
				break;
			case 448:
				langString448 = value;
				break;
			case 449:
				langString449 = value;
				break;
			case 450:
				langString450 = value;
				break;
			case 451:
				langString451 = value;
				break;
			case 452:
				langString452 = value;
				break;
			case 453:
				langString453 = value;
				break;
			case 454:
				langString454 = value;
				break;
			case 455:
				langString455 = value;
				break;
			case 456:
				langString456 = value;
				break;
			case 457:
				langString457 = value;
				break;
			case 458:
				langString458 = value;
				break;
			case 459:
				langString459 = value;
				break;
			case 460:
				langString460 = value;
				break;
			case 461:
				langString461 = value;
				break;
			case 462:
				langString462 = value;
				break;
			case 463:
				langString463 = value;
				break;
			case 464:
				langString464 = value;
				break;
			case 465:
				langString465 = value;
				break;
			case 466:
				langString466 = value;
				break;
			case 467:
				langString467 = value;
				break;
			case 468:
				langString468 = value;
				break;
			case 469:
				langString469 = value;
				break;
			case 470:
				langString470 = value;
				break;
			case 471:
				langString471 = value;
				break;
			case 472:
				langString472 = value;
				break;
			case 473:
				langString473 = value;
				break;
			case 474:
				langString474 = value;
				break;
			case 475:
				langString475 = value;
				break;
			case 476:
				langString476 = value;
				break;
			case 477:
				langString477 = value;
				break;
			case 478:
				langString478 = value;
				break;
			case 479:
				langString479 = value;
				break;
			case 480:
				langString480 = value;
				break;
			case 481:
				langString481 = value;
				break;
			case 482:
				langString482 = value;
				break;
			case 483:
				langString483 = value;
				break;
			case 484:
				langString484 = value;
				break;
			case 485:
				langString485 = value;
				break;
			case 486:
				langString486 = value;
				break;
			case 487:
				langString487 = value;
				break;
			case 488:
				langString488 = value;
				break;
			case 489:
				langString489 = value;
				break;
			case 490:
				langString490 = value;
				break;
			case 491:
				langString491 = value;
				break;
			case 492:
				langString492 = value;
				break;
			case 493:
				langString493 = value;
				break;
			case 494:
				langString494 = value;
				break;
			case 495:
				langString495 = value;
				break;
			case 496:
				langString496 = value;
				break;
			case 497:
				langString497 = value;
				break;
			case 498:
				langString498 = value;
				break;
			case 499:
				langString499 = value;
				break;
			case 500:
				langString500 = value;
				break;
			case 501:
				langString501 = value;
				break;
			case 502:
				langString502 = value;
				break;
			case 503:
				langString503 = value;
				break;
			case 504:
				langString504 = value;
				break;
			case 505:
				langString505 = value;
				break;
			case 506:
				langString506 = value;
				break;
			case 507:
				langString507 = value;
				break;
			case 508:
				langString508 = value;
				break;
			case 509:
				langString509 = value;
				break;
			case 510:
				langString510 = value;
				break;
			case 511:
				langString511 = value;
				break;
			case 512:
				langString512 = value;
				break;
			case 513:
				langString513 = value;
				break;
			case 514:
				langString514 = value;
				break;
			case 515:
				langString515 = value;
				break;
			case 516:
				langString516 = value;
				break;
			case 517:
				langString517 = value;
				break;
			case 518:
				langString518 = value;
				break;
			case 519:
				langString519 = value;
				break;
			case 520:
				langString520 = value;
				break;
			case 521:
				langString521 = value;
				break;
			case 522:
				langString522 = value;
				break;
			case 523:
				langString523 = value;
				break;
			case 524:
				langString524 = value;
				break;
			case 525:
				langString525 = value;
				break;
			case 526:
				langString526 = value;
				break;
			case 527:
				langString527 = value;
				break;
			case 528:
				langString528 = value;
				break;
			case 529:
				langString529 = value;
				break;
			case 530:
				langString530 = value;
				break;
			case 531:
				langString531 = value;
				break;
			case 532:
				langString532 = value;
				break;
			case 533:
				langString533 = value;
				break;
			case 534:
				langString534 = value;
				break;
			case 535:
				langString535 = value;
				break;
			case 536:
				langString536 = value;
				break;
			case 537:
				langString537 = value;
				break;
			case 538:
				langString538 = value;
				break;
			case 539:
				langString539 = value;
				break;
			case 540:
				langString540 = value;
				break;
			case 541:
				langString541 = value;
				break;
			case 542:
				langString542 = value;
				break;
			case 543:
				langString543 = value;
				break;
			case 544:
				langString544 = value;
				break;
			case 545:
				langString545 = value;
				break;
			case 546:
				langString546 = value;
				break;
			case 547:
				langString547 = value;
				break;
			case 548:
				langString548 = value;
				break;
			case 549:
				langString549 = value;
				break;
			case 550:
				langString550 = value;
				break;
			case 551:
				langString551 = value;
				break;
			case 552:
				langString552 = value;
				break;
			case 553:
				langString553 = value;
				break;
			case 554:
				langString554 = value;
				break;
			case 555:
				langString555 = value;
				break;
			case 556:
				langString556 = value;
				break;
			case 557:
				langString557 = value;
				break;
			case 558:
				langString558 = value;
				break;
			case 559:
				langString559 = value;
				break;
			case 560:
				langString560 = value;
				break;
			case 561:
				langString561 = value;
				break;
			case 562:
				langString562 = value;
				break;
			case 563:
				langString563 = value;
				break;
			case 564:
				langString564 = value;
				break;
			case 565:
				langString565 = value;
				break;
			case 566:
				langString566 = value;
				break;
			case 567:
				langString567 = value;
				break;
			case 568:
				langString568 = value;
				break;
			case 569:
				langString569 = value;
				break;
			case 570:
				langString570 = value;
				break;
			case 571:
				langString571 = value;
				break;
			case 572:
				langString572 = value;
				break;
			case 573:
				langString573 = value;
				break;
			case 574:
				langString574 = value;
				break;
			case 575:
				langString575 = value;
				break;
			case 576:
				langString576 = value;
				break;
			case 577:
				langString577 = value;
				break;
			case 578:
				langString578 = value;
				break;
			case 579:
				langString579 = value;
				break;
			case 580:
				langString580 = value;
				break;
			case 581:
				langString581 = value;
				break;
			case 582:
				langString582 = value;
				break;
			case 583:
				langString583 = value;
				break;
			case 584:
				langString584 = value;
				break;
			case 585:
				langString585 = value;
				break;
			case 586:
				langString586 = value;
				break;
			case 587:
				langString587 = value;
				break;
			case 588:
				langString588 = value;
				break;
			case 589:
				langString589 = value;
				break;
			case 590:
				langString590 = value;
				break;
			case 591:
				langString591 = value;
				break;
			case 592:
				langString592 = value;
				break;
			case 593:
				langString593 = value;
				break;
			case 594:
				langString594 = value;
				break;
			case 595:
				langString595 = value;
				break;
			case 596:
				langString596 = value;
				break;
			case 597:
				langString597 = value;
				break;
			case 598:
				langString598 = value;
				break;
			case 599:
				langString599 = value;
				break;
			case 600:
				langString600 = value;
				break;
			case 601:
				langString601 = value;
				break;
			case 602:
				langString602 = value;
				break;
			case 603:
				langString603 = value;
				break;
			case 604:
				langString604 = value;
				break;
			case 605:
				langString605 = value;
				break;
			case 606:
				langString606 = value;
				break;
			case 607:
				langString607 = value;
				break;
			case 608:
				langString608 = value;
				break;
			case 609:
				langString609 = value;
				break;
			case 610:
				langString610 = value;
				break;
			case 611:
				langString611 = value;
				break;
			case 613:
				langString613 = value;
				break;
			case 614:
				langString614 = value;
				break;
			case 615:
				langString615 = value;
				break;
			case 616:
				langString616 = value;
				break;
			case 617:
				langString617 = value;
				break;
			case 618:
				langString618 = value;
				break;
			case 619:
				langString619 = value;
				break;
			case 620:
				langString620 = value;
				break;
			case 621:
				langString621 = value;
				break;
			case 622:
				langString622 = value;
				break;
			case 623:
				langString623 = value;
				break;
			case 624:
				langString624 = value;
				break;
			case 625:
				langString625 = value;
				break;
			case 626:
				langString626 = value;
				break;
			case 627:
				langString627 = value;
				break;
			case 628:
				langString628 = value;
				break;
			case 629:
				langString629 = value;
				break;
			case 630:
				langString630 = value;
				break;
			case 631:
				langString631 = value;
				break;
			case 632:
				langString632 = value;
				break;
			case 633:
				langString633 = value;
				break;
			case 634:
				langString634 = value;
				break;
			case 635:
				langString635 = value;
				break;
			case 636:
				langString636 = value;
				break;
			case 637:
				langString637 = value;
				break;
			case 638:
				langString638 = value;
				break;
			case 639:
				langString639 = value;
				break;
			case 640:
				langString640 = value;
				break;
			case 641:
				langString641 = value;
				break;
			case 643:
				langString643 = value;
				break;
			case 644:
				langString644 = value;
				break;
			case 645:
				langString645 = value;
				break;
			case 646:
				langString646 = value;
				break;
			case 647:
				langString647 = value;
				break;
			case 648:
				langString648 = value;
				break;
			case 649:
				langString649 = value;
				break;
			case 650:
				langString650 = value;
				break;
			case 651:
				langString651 = value;
				break;
			case 652:
				langString652 = value;
				break;
			case 653:
				langString653 = value;
				break;
			case 654:
				langString654 = value;
				break;
			case 655:
				langString655 = value;
				break;
			case 656:
				langString656 = value;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns the lines of a classpath text resource, decoded the same way as lang.ini. Blank
	 * lines are kept so that indexes stay aligned with file positions. It never returns null: a
	 * resource that cannot be opened or read gives an empty array. For bytes decoding to "a\r\nb"
	 * the result is {"a", "b"}.
	 */
	private static String[] readLines( String file )
	{
		String src;
		// A raw Vector collects the lines, which are copied into a String[] at the end.
		Vector list = new Vector();
		int lines = 0;
		int left, rn = 0;
		InputStream in = null;
		// The lookup is the same as in loadLanguageList; a missing resource throws at available()
		// and leaves the list empty.
		try {
			in = "AAA".getClass().getResourceAsStream(file);
			int available = in.available();
			byte[] b = new byte[available + 2];
			// Holds at most len/2 chars plus the appended line feed, as in loadLanguageList.
			char[] ret = new char[available / 2 + 1];
			// The byte count actually read, not the value available() reported, bounds the
			// decoding.
			int len = in.read(b);
			if (in != null)
				in.close();
			// The appended line-feed pair guarantees that the last line is added. A file ending in
			// a newline therefore yields one extra empty string at the end.
			b[len + 1] = 0;
			b[len] = (byte)'\n';
			len += 2;
			// Two bytes per char, low byte first, starting after the first two bytes of the
			// resource.
			for (int i = 2; i < len; i += 2) {
				int d = (((b[i + 1] & 0xFF) << 8) + (b[i] & 0xFF));
				char ch = (char) d;
				// Dropping carriage returns lets a CRLF file split into the same lines as an LF
				// file.
				if (ch != '\r') {
					ret[rn] = ch;
					rn++;
				}
			}
			left = 0;
			int len2 = 0;
			for (int i = 0; i < rn; i++) {
				if (ret[i] == '\n') {
					len2 = i;
					// The line runs from left up to, but not including, the line feed; a blank
					// line becomes "".
					src = String.valueOf(ret, left, len2 - left);
					list.addElement(src);
					left = i + 1;
					lines++;
				}
			}
			// The printed count includes any trailing empty line.
			System.out.println(file + " : " + lines + " Strings."); 
		} catch (Exception e) {
			// The stream is closed on failure and the error swallowed; lines are only added after
			// decoding finishes, so a failure leaves the list empty.
			try {
				if (in != null)
					in.close();
			} catch (IOException t) {
			}
		}
		// The returned array's length equals the number of line feeds decoded, or 0 after a
		// failure.
		String[] result = new String[list.size()];
		list.copyInto(result);
		return result;
	}
	
	/**
	 * Returns the byte count that available() reports for this language's help.txt, or -1 when
	 * anything fails. Failures include a missing file, an index outside languageCodes, or a list
	 * that was never loaded. Unlike selectLanguage, the index is not clamped.
	 */
	public static int helpTextSize(int index)
	{
		InputStream in = null;
		try {
			in = "AAA".getClass().getResourceAsStream("/lang/"+languageCodes[index]+"/help.txt");
			int size = in.available();
			// Closed at once because only the size is wanted.
			if (in != null)
				in.close();
			return size;
		}
		catch (Exception e) {
		}
		return -1;
	}
	
	/**
	 * Returns the open help.txt stream for the caller to read and close. It returns null if the
	 * file is missing or the index is invalid, because the exception from a bad index is caught.
	 */
	public static InputStream openHelpText(int index)
	{
		InputStream in = null;
		try {
			in = "AAA".getClass().getResourceAsStream("/lang/"+languageCodes[index]+"/help.txt");
		}
		catch (Exception e) {
		}
		return in;
	}

	/**
	 * Same contract as openHelpText, for the help_txt.bm resource of the language.
	 */
	public static InputStream openHelpBitmap(int index)
	{
		InputStream in = null;
		try {
			in = "AAA".getClass().getResourceAsStream("/lang/"+languageCodes[index]+"/help_txt.bm");
		}
		catch (Exception e) {
		}
		return in;
	}

	/**
	 * Reads the keysdef.lng lines in a fixed layout. s[0..2] are three prefixes, s[3..9] are seven
	 * key labels and s[10..13] are four standalone labels. s[14..59] are shortcut names and
	 * s[60..107] are toolbar names. Combos are built by joining prefixes with characters from
	 * AppConfig and with the labels. Lines past 107 are ignored.
	 */
	private static void buildKeyTables( String[] s )
	{
		// Only the lengths of these AppConfig arrays are used here, apart from the characters in
		// keyChars.
		int keySize = AppConfig.keyChars.length;
		int primaryKeysSize = AppConfig.primaryKeys.length;
		int secondaryKeysSize = AppConfig.secondaryKeys.length;

		// The slice sizes 3, 7 and 4 fix where the later sections of the file start.
		String[] c= new String[3];
		String[] ks = new String[7];
		String[] ss = new String[4];
		// arraycopy throws IndexOutOfBoundsException if s has fewer lines than a slice needs, and
		// the exception leaves the method with the tables half built.
		System.arraycopy(s, 0, c, 0, c.length);
		System.arraycopy(s, c.length, ks, 0, ks.length);
		System.arraycopy(s, (c.length + ks.length), ss, 0, ss.length);
		
		// Holds one block per prefix over keyChars, two blocks over primaryKeys and one over
		// secondaryKeys. With 10 key chars, 7 primary keys and 4 secondary keys the size is 30 +
		// 14 + 4 = 48.
		keyCombos = new String[(keySize*3) + (primaryKeysSize<<1) + secondaryKeysSize];
		// ind advances through the blocks in a fixed order, so positions in keyCombos depend on
		// the order of these loops.
		int ind = 0;
		for( int i = 0; i < AppConfig.keyChars.length; i++ )
			keyCombos[ind++] = c[0] + (char)AppConfig.keyChars[i];
		for( int i = 0; i < AppConfig.keyChars.length; i++ )
			keyCombos[ind++] = c[1] + (char)AppConfig.keyChars[i];
		for( int i = 0; i < AppConfig.keyChars.length; i++ )
			keyCombos[ind++] = c[2] + (char)AppConfig.keyChars[i];
		// The i-th primary combo pairs a prefix with the i-th key label. ks has seven slots, so
		// more than seven primary keys would index past it.
		for( int i = 0; i < AppConfig.primaryKeys.length; i++ )
			keyCombos[ind++] = c[0] + ks[i];
		for( int i = 0; i < AppConfig.primaryKeys.length; i++ )
			keyCombos[ind++] = c[1] + ks[i];
		// Secondary entries are the labels alone with no prefix; ss holds four, which limits
		// secondaryKeys to four.
		for( int i = 0; i < AppConfig.secondaryKeys.length; i++ )
			keyCombos[ind++] = ss[i];
		// Both names refer to the same array, so a change made through either one is seen through
		// the other.
		keyCombosAlias = keyCombos;
		
		// Fixed sizes of 46 and 48 make the file need at least 3 + 7 + 4 + 46 + 48 = 108 lines.
		shortcutNames = new String[46];
		toolbarNames = new String[48];
		System.arraycopy(s, (c.length + ks.length + ss.length), shortcutNames, 0, shortcutNames.length);
		System.arraycopy(s, (c.length + ks.length + ss.length + shortcutNames.length), toolbarNames, 0, toolbarNames.length);
	}
	
	public static String[] shortcutNames;
	public static String[] toolbarNames;
	/**
	 * Built by buildKeyTables in the block order prefix-0 chars, prefix-1 chars, prefix-2 chars,
	 * prefix-0 labels, prefix-1 labels, then standalone labels.
	 */
	public static String[] keyCombos;
	/**
	 * The same array object as keyCombos, not a copy.
	 */
	public static String[] keyCombosAlias;
	
	/**
	 * Each field takes the line of strings.lng with the same zero-based index. The field is null
	 * until selectLanguage has run and is never empty once set. Numbers with no field match the
	 * lines that applyStrings skips.
	 */
	public static String 
		langString0,
		langString1,
		langString2,
		langString3,
		langString4,
		langString5,
		langString6,
		langString7,
		langString8,
		langString9,
		langString10,
		langString11,
		langString12,
		langString13,
		langString14,
		langString15,
		langString16,
		langString17,
		langString18,
		langString19,
		langString20,
		langString21,
		langString22,
		langString23,
		langString24,
		langString25,
		langString26,
		langString27,
		langString28,
		langString29,
		langString30,
		langString31,
		langString33,
		langString34,
		langString35,
		langString36,
		langString37,
		langString38,
		langString39,
		langString41,
		langString42,
		langString43,
		langString44,
		langString45,
		langString46,
		langString47,
		langString48,
		langString49,
		langString50,
		langString51,
		langString52,
		langString53,
		langString54,
		langString55,
		langString56,
		langString57,
		langString60,
		langString61,
		langString62,
		langString63,
		langString64,
		langString65,
		langString66,
		langString67,
		langString68,
		langString69,
		langString70,
		langString80,
		langString81,
		langString82,
		langString83,
		langString84,
		langString85,
		langString86,
		langString87,
		langString88,
		langString89,
		langString90,
		langString91,
		langString92,
		langString93,
		langString94,
		langString95,
		langString96,
		langString97,
		langString98,
		langString99,
		langString100,
		langString101,
		langString102,
		langString103,
		langString104,
		langString113,
		langString114,
		langString115,
		langString116,
		langString117,
		langString118,
		langString119,
		langString120,
		langString121,
		langString122,
		langString123,
		langString124,
		langString125,
		langString126,
		langString127,
		langString128,
		langString129,
		langString130,
		langString131,
		langString132,
		langString133,
		langString134,
		langString135,
		langString136,
		langString137,
		langString138,
		langString139,
		langString140,
		langString141,
		langString142,
		langString143,
		langString144,
		langString146,
		langString147,
		langString148,
		langString149,
		langString150,
		langString151,
		langString152,
		langString153,
		langString154,
		langString155,
		langString156,
		langString158,
		langString159,
		langString160,
		langString161,
		langString162,
		langString163,
		langString164,
		langString165,
		langString166,
		langString167,
		langString168,
		langString169,
		langString170,
		langString171,
		langString172,
		langString173,
		langString174,
		langString175,
		langString176,
		langString177,
		langString178,
		langString179,
		langString180,
		langString181,
		langString182,
		langString183,
		langString184,
		langString185,
		langString186,
		langString187,
		langString188,
		langString189,
		langString190,
		langString191,
		langString192,
		langString193,
		langString194,
		langString195,
		langString196,
		langString197,
		langString198,
		langString199,
		langString200,
		langString201,
		langString202,
		langString203,
		langString204,
		langString205,
		langString206,
		langString207,
		langString208,
		langString209,
		langString210,
		langString212,
		langString213,
		langString214,
		langString215,
		langString216,
		langString217,
		langString218,
		langString219,
		langString220,
		langString221,
		langString222,
		langString223,
		langString224,
		langString225,
		langString226,
		langString227,
		langString228,
		langString229,
		langString230,
		langString231,
		langString232,
		langString233,
		langString234,
		langString235,
		langString236,
		langString238,
		langString239,
		langString240,
		langString242,
		langString243,
		langString244,
		langString245,
		langString246,
		langString247,
		langString248,
		langString249,
		langString250,
		langString251,
		langString252,
		langString253,
		langString254,
		langString255,
		langString256,
		langString257,
		langString258,
		langString259,
		langString260,
		langString261,
		langString262,
		langString263,
		langString264,
		langString265,
		langString266,
		langString267,
		langString268,
		langString269,
		langString270,
		langString271,
		langString272,
		langString273,
		langString274,
		langString275,
		langString276,
		langString277,
		langString278,
		langString279,
		langString280,
		langString281,
		langString282,
		langString283,
		langString284,
		langString285,
		langString286,
		langString287,
		langString288,
		langString289,
		langString290,
		langString291,
		langString292,
		langString293,
		langString294,
		langString295,
		langString296,
		langString297,
		langString298,
		langString299,
		langString300,
		langString301,
		langString302,
		langString303,
		langString304,
		langString305,
		langString306,
		langString307,
		langString308,
		langString309,
		langString310,
		langString311,
		langString312,
		langString313,
		langString314,
		langString315,
		langString316,
		langString317,
		langString318,
		langString319,
		langString320,
		langString321,
		langString322,
		langString323,
		langString324,
		langString325,
		langString326,
		langString327,
		langString328,
		langString329,
		langString330,
		langString331,
		langString332,
		langString333,
		langString334,
		langString335,
		langString336,
		langString337,
		langString338,
		langString339,
		langString340,
		langString341,
		langString342,
		langString343,
		langString344,
		langString345,
		langString346,
		langString347,
		langString348,
		langString349,
		langString350,
		langString351,
		langString352,
		langString353,
		langString354,
		langString355,
		langString356,
		langString357,
		langString358,
		langString359,
		langString360,
		langString361,
		langString362,
		langString363,
		langString364,
		langString365,
		langString366,
		langString367,
		langString368,
		langString369,
		langString370,
		langString371,
		langString372,
		langString373,
		langString374,
		langString375,
		langString376,
		langString377,
		langString378,
		langString379,
		langString380,
		langString381,
		langString382,
		langString383,
		langString384,
		langString385,
		langString386,
		langString387,
		langString388,
		langString389,
		langString390,
		langString391,
		langString392,
		langString394,
		langString395,
		langString396,
		langString397,
		langString401,
		langString402,
		langString403,
		langString404,
		langString405,
		langString406,
		langString407,
		langString408,
		langString409,
		langString410,
		langString411,
		langString412,
		langString413,
		langString414,
		langString415,
		langString416,
		langString417,
		langString418,
		langString419,
		langString420,
		langString421,
		langString422,
		langString423,
		langString426,
		langString427,
		langString428,
		langString429,
		langString430,
		langString431,
		langString432,
		langString433,
		langString434,
		langString435,
		langString436,
		langString437,
		langString438,
		langString439,
		langString440,
		langString441,
		langString442,
		langString443,
		langString444,
		langString445,
		langString446,
		langString447,
		langString448,
		langString449,
		langString450,
		langString451,
		langString452,
		langString453,
		langString454,
		langString455,
		langString456,
		langString457,
		langString458,
		langString459,
		langString460,
		langString461,
		langString462,
		langString463,
		langString464,
		langString465,
		langString466,
		langString467,
		langString468,
		langString469,
		langString470,
		langString471,
		langString472,
		langString473,
		langString474,
		langString475,
		langString476,
		langString477,
		langString478,
		langString479,
		langString480,
		langString481,
		langString482,
		langString483,
		langString484,
		langString485,
		langString486,
		langString487,
		langString488,
		langString489,
		langString490,
		langString491,
		langString492,
		langString493,
		langString494,
		langString495,
		langString496,
		langString497,
		langString498,
		langString499,
		langString500,
		langString501,
		langString502,
		langString503,
		langString504,
		langString505,
		langString506,
		langString507,
		langString508,
		langString509,
		langString510,
		langString511,
		langString512,
		langString513,
		langString514,
		langString515,
		langString516,
		langString517,
		langString518,
		langString519,
		langString520,
		langString521,
		langString522,
		langString523,
		langString524,
		langString525,
		langString526,
		langString527,
		langString528,
		langString529,
		langString530,
		langString531,
		langString532,
		langString533,
		langString534,
		langString535,
		langString536,
		langString537,
		langString538,
		langString539,
		langString540,
		langString541,
		langString542,
		langString543,
		langString544,
		langString545,
		langString546,
		langString547,
		langString548,
		langString549,
		langString550,
		langString551,
		langString552,
		langString553,
		langString554,
		langString555,
		langString556,
		langString557,
		langString558,
		langString559,
		langString560,
		langString561,
		langString562,
		langString563,
		langString564,
		langString565,
		langString566,
		langString567,
		langString568,
		langString569,
		langString570,
		langString571,
		langString572,
		langString573,
		langString574,
		langString575,
		langString576,
		langString577,
		langString578,
		langString579,
		langString580,
		langString581,
		langString582,
		langString583,
		langString584,
		langString585,
		langString586,
		langString587,
		langString588,
		langString589,
		langString590,
		langString591,
		langString592,
		langString593,
		langString594,
		langString595,
		langString596,
		langString597,
		langString598,
		langString599,
		langString600,
		langString601,
		langString602,
		langString603,
		langString604,
		langString605,
		langString606,
		langString607,
		langString608,
		langString609,
		langString610,
		langString611,
		langString613,
		langString614,
		langString615,
		langString616,
		langString617,
		langString618,
		langString619,
		langString620,
		langString621,
		langString622,
		langString623,
		langString624,
		langString625,
		langString626,
		langString627,
		langString628,
		langString629,
		langString630,
		langString631,
		langString632,
		langString633,
		langString634,
		langString635,
		langString636,
		langString637,
		langString638,
		langString639,
		langString640,
		langString641,
		langString643,
		langString644,
		langString645,
		langString646,
		langString647,
		langString648,
		langString649,
		langString650,
		langString651,
		langString652,
		langString653,
		langString654,
		langString655,
		langString656;

}
