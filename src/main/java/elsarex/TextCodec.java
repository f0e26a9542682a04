package elsarex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Text codec over the runtime's charsets. Encoding numbers: 0 = none (null data), 1 = ANSI (GBK),
 * 2 = Unicode (UTF-16LE, BOM FF FE), 3 = UTF-8 (BOM EF BB BF). Decoders skip a leading BOM; the
 * encoders that take a head write BOM, head, text when head != null, and the text only for null.
 */
final class TextCodec {
    private static final byte[] BOM_UNICODE = {(byte) 0xFF, (byte) 0xFE};
    private static final byte[] BOM_UTF8 = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};

    public static int detectEncoding(byte[] b) {
        return b == null ? 0 : bomAt(b, 0, b.length);
    }

    private static int bomAt(byte[] b, int off, int len) {
        return startsWith(b, off, len, BOM_UNICODE) ? 2 : startsWith(b, off, len, BOM_UTF8) ? 3 : 1;
    }

    private static boolean startsWith(byte[] b, int off, int len, byte[] bom) {
        if (len < bom.length) return false;
        for (int i = 0; i < bom.length; i++) if (b[off + i] != bom[i]) return false;
        return true;
    }

    public static String decodeAnsi(byte[] b, int off, int len) { return new String(decodeAnsiChars(b, off, len)); }
    public static String decodeUnicode(byte[] b, int off, int len) { return new String(decodeUnicodeChars(b, off, len)); }
    public static String decodeUtf8(byte[] b, int off, int len) { return new String(decodeUtf8Chars(b, off, len)); }

    public static String decodeAuto(byte[] b, int off, int len) {
        int e = bomAt(b, off, len);
        return e == 2 ? decodeUnicode(b, off, len) : e == 3 ? decodeUtf8(b, off, len) : decodeAnsi(b, off, len);
    }

    public static char[] decodeAnsiChars(byte[] b, int off, int len) { return decodeAnsiChars(b, off, len, new int[1], false); }
    public static char[] decodeUnicodeChars(byte[] b, int off, int len) { return decodeUnicodeChars(b, off, len, new int[1]); }
    public static char[] decodeUtf8Chars(byte[] b, int off, int len) { return decodeUtf8Chars(b, off, len, new int[1]); }

    /** GBK; with keepTail a trailing lone lead byte (0x81 and up) is left undecoded, rest[0] = 1. */
    public static char[] decodeAnsiChars(byte[] b, int off, int len, int[] rest, boolean keepTail) {
        int i = 0;
        while (keepTail && i < len) i += (b[off + i] & 0xFF) >= 0x81 ? 2 : 1;
        rest[0] = i > len ? 1 : 0;
        return chars(b, off, len - rest[0], "GBK");
    }

    /** UTF-16LE; rest[0] = an odd trailing byte. */
    public static char[] decodeUnicodeChars(byte[] b, int off, int len, int[] rest) {
        int s = startsWith(b, off, len, BOM_UNICODE) ? 2 : 0;
        rest[0] = (len - s) % 2;
        return chars(b, off + s, len - s - rest[0], "UTF-16LE");
    }

    /** UTF-8; rest[0] = the bytes of an incomplete trailing sequence. */
    public static char[] decodeUtf8Chars(byte[] b, int off, int len, int[] rest) {
        int s = startsWith(b, off, len, BOM_UTF8) ? 3 : 0;
        rest[0] = 0;
        for (int i = 1; i <= 3 && i <= len - s; i++) {
            int c = b[off + len - i] & 0xFF;
            if (c < 0x80) break;
            if (c >= 0xC0) {
                if ((c >= 0xF0 ? 4 : c >= 0xE0 ? 3 : 2) > i) rest[0] = i;
                break;
            }
        }
        return chars(b, off + s, len - s - rest[0], "UTF-8");
    }

    public static byte[] encodeAnsi(String s) { return bytes(s, "GBK", null, null); }
    public static byte[] encodeUnicode(String s, byte[] head) { return bytes(s, "UTF-16LE", BOM_UNICODE, head); }
    public static byte[] encodeUtf8(String s, byte[] head) { return bytes(s, "UTF-8", BOM_UTF8, head); }
    public static byte[] encodeAnsiChars(char[] c) { return encodeAnsi(new String(c)); }
    public static byte[] encodeUnicodeChars(char[] c, byte[] head) { return encodeUnicode(new String(c), head); }
    public static byte[] encodeUtf8Chars(char[] c, byte[] head) { return encodeUtf8(new String(c), head); }

    private static char[] chars(byte[] b, int off, int len, String charset) {
        try {
            return new String(b, off, len, charset).toCharArray();
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
    }

    private static byte[] bytes(String s, String charset, byte[] bom, byte[] head) {
        byte[] t;
        try {
            t = s.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
        if (head == null) return t;
        byte[] r = new byte[bom.length + head.length + t.length];
        System.arraycopy(bom, 0, r, 0, bom.length);
        System.arraycopy(head, 0, r, bom.length, head.length);
        System.arraycopy(t, 0, r, bom.length + head.length, t.length);
        return r;
    }

    /** Percent-encodes the UTF-8 bytes of a query value, keeping A-Z a-z 0-9 - _ . ~ */
    public static String urlEncode(String s) {
        byte[] b = bytes(s, "UTF-8", null, null);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            int c = b[i] & 0xFF;
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || "-_.~".indexOf(c) >= 0) {
                sb.append((char) c);
            } else {
                sb.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        return sb.toString();
    }

    /** Reads a resource of the jar fully; null if missing. */
    public static byte[] readFile(String name) {
        InputStream in = "AAA".getClass().getResourceAsStream(name);
        if (in == null) return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** GB2312 code of c, the row byte in the low 8 bits ('啊' = B0 A1 gives 0xA1B0); 0 if none. */
    public static int toGbCode(char c) {
        byte[] b = bytes(String.valueOf(c), "GB2312", null, null);
        return b.length == 2 ? (b[0] & 0xFF) | (b[1] & 0xFF) << 8 : 0;
    }
}
