// Stand-in for the online lyric sites the player searches (LyricFetcher's fixed hosts), which cannot
// be reached here. It listens on 127.0.0.1 only, as the HTTP proxy the emulator's JVM is pointed
// at (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so requests arrive in absolute form
// ("GET http://host/path?query"). It routes by path, matches each query against the .lrc files of
// one folder ([ti:]/[ar:]/[al:] tags, lyric text, "Artist - Title.lrc" names) and answers in the
// page format that search type's parser reads (see shared/design/network.md §3-§6), in UTF-8 (type 5: UTF-16LE).
// Usage: java -cp target/elsarex-stubs.jar lyricserver.LyricServer <port> <folder of .lrc files>
package lyricserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricServer {
    private static final Pattern TAG = Pattern.compile("\\[(ti|ar|al):([^\\]]*)\\]", Pattern.CASE_INSENSITIVE);
    private static final String HEAD = "\uFEFF<html><head><meta charset=\"utf-8\"></head><body>\n";
    private static final String TAIL = "</body></html>\n";

    private final HttpServer server;
    private final File folder;

    private LyricServer(HttpServer server, File folder) {
        this.server = server;
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        LyricServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Lyric server on 127.0.0.1:" + s.getPort() + " serving " + s.folder.getAbsolutePath());
    }

    /** Starts a server on 127.0.0.1 (port 0: a free port) serving the .lrc files of folder. */
    public static LyricServer start(int port, File folder) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        final LyricServer s = new LyricServer(http, folder);
        http.createContext("/", ex -> {
            try {
                s.handle(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply(ex, 500, "error".getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        });
        http.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        System.out.println("lyric server: GET " + ex.getRequestURI());
        String path = ex.getRequestURI().getRawPath();
        path = decode(path == null ? "" : path, false).replaceAll("^/+", "");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String a = get(q, "a"), b = get(q, "b"), c = get(q, "c");
        String[] fields = {"title", "artist", "album"};
        String[] keyFields = {"title", "artist", "album", "lyrics", "any"};
        if (path.equals("lrc/")) {
            reply(ex, 200, "ok".getBytes(StandardCharsets.UTF_8), "text/plain");
        } else if (path.equals("lrc/so.asp")) {
            int f = indexOf(new String[] {"song", "singer", "album", "lyrics", "all"}, get(q, "f"));
            page(ex, 'A', true, find(keyFields[f < 0 ? 4 : f], a));
        } else if (path.equals("lrc/so2.asp") || path.equals("lrc/so4.asp")) {
            page(ex, 'A', false, find(fields, new String[] {a, b, c}));
        } else if (path.equals("lrc/so3.asp")) {
            int y = indexOf(new String[] {"1", "2", "3"}, get(q, "y"));
            page(ex, 'A', false, find(y < 0 ? "any" : fields[y], a));
        } else if (path.equals("so.asp")) {
            int y = indexOf(new String[] {"1", "2", "3"}, get(q, "y"));
            page(ex, 'B', false, find(y < 0 ? "album" : fields[y], get(q, "key")));
        } else if (path.equals("gc/search.php")) {
            page(ex, 'C', false, find(fields, new String[] {get(q, "song"), get(q, "singer"), get(q, "album")}));
        } else if (path.startsWith("dl/") && lrc(path.substring(3)) != null) {
            reply(ex, 200, Files.readAllBytes(lrc(path.substring(3)).toPath()), "application/octet-stream");
        } else {
            reply(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    /** Hits for one field ("title", "artist", "album", "lyrics" or "any"). */
    private List<String[]> find(String field, String value) {
        return find(new String[] {field}, new String[] {value});
    }

    /**
     * The files whose every named field holds its value (case-insensitive substring; an empty
     * value does not narrow), each as {title, artist, album, lyric text, file name}. A title also
     * matches the file name; "any" is title, artist, album and lyric text.
     */
    private List<String[]> find(String[] names, String[] values) {
        List<String[]> hits = new ArrayList<String[]>();
        File[] files = folder.listFiles();
        files = files == null ? new File[0] : files;
        java.util.Arrays.sort(files);
        for (File file : files) {
            if (!file.isFile() || !file.getName().toLowerCase().endsWith(".lrc")) {
                continue;
            }
            String[] m = meta(file);
            String title = (m[0] + "\n" + m[4]).toLowerCase(), artist = m[1].toLowerCase();
            String album = m[2].toLowerCase(), text = m[3].toLowerCase();
            boolean ok = true;
            for (int i = 0; i < names.length; i++) {
                String in = names[i].equals("title") ? title : names[i].equals("artist") ? artist
                        : names[i].equals("album") ? album : names[i].equals("lyrics") ? text
                        : title + "\n" + artist + "\n" + album + "\n" + text;
                ok &= in.contains(values[i].toLowerCase());
            }
            if (ok) {
                hits.add(m);
            }
        }
        return hits;
    }

    /** Reads a .lrc file's tags and text; missing title/artist come from "Artist - Title.lrc". */
    private static String[] meta(File file) {
        String s;
        try {
            s = decode(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            s = "";
        }
        String[] m = {"", "", "", "", file.getName()};
        Matcher t = TAG.matcher(s);
        while (t.find()) { // ti, ar, al -> 0, 1, 2
            m["ti ar al".indexOf(t.group(1).toLowerCase()) / 3] = t.group(2).trim();
        }
        m[3] = s.replaceAll("\\[[^\\]\\r\\n]*\\]", "").trim();
        String base = file.getName().substring(0, file.getName().length() - 4);
        int dash = base.indexOf(" - ");
        if (m[0].isEmpty()) {
            m[0] = dash < 0 ? base.trim() : base.substring(dash + 3).trim();
        }
        if (m[1].isEmpty() && dash >= 0) {
            m[1] = base.substring(0, dash).trim();
        }
        return m;
    }

    /** Renders the hits in format A (LyricRequests), B (LyricSearch) or C (SearchResultParser). */
    private static void page(HttpExchange ex, char format, boolean artistFirst, List<String[]> hits) throws IOException {
        StringBuilder p = new StringBuilder(HEAD);
        p.append("<p>").append(hits.size()).append(" result(s)</p>\n");
        for (String[] m : hits) {
            String t = clean(m[0]), ar = clean(m[1]), al = clean(m[2]), link = "dl/" + link(m[4]);
            if (format == 'A') {
                p.append("<br/>").append(artistFirst ? ar + "|" + al + "|" + t : t + "|" + ar + "|" + al)
                        .append("<a href=\"").append(link).append("\">LRC</a>\n");
            } else if (format == 'B') {
                p.append("<li><div class=\"slmc\"><a>").append(t).append("</a></div><div class=\"acll\"><a>")
                        .append(ar).append("</a></div><div class=\"acrr\"><a>").append(al)
                        .append("</a></div><div class=\"slczt\"><a href=\"").append(link).append("\">LRC</a></div></li>\n");
            } else {
                p.append("<TR><TD>").append(hits.indexOf(m) + 1).append("</TD><TD></TD><TD class=r1><a href=\"")
                        .append(link).append("\">").append(t).append("</a></TD><TD></TD><TD><a>").append(ar)
                        .append("</a></TD><TD><a>").append(al).append("</a></TD><TD></TD><TD></TD><TD></TD><TD><a href=\"")
                        .append(link).append("\">LRC</a></TD></TR>\n");
            }
        }
        if (format == 'A' && !hits.isEmpty()) {
            p.append("<br/>\n");
        }
        // type 5's parser reads its page as Unicode (UTF-16LE) at the default reply charset setting
        reply(ex, 200, p.append(TAIL).toString().getBytes(format == 'C' ? StandardCharsets.UTF_16LE : StandardCharsets.UTF_8),
                format == 'C' ? "text/html; charset=utf-16le" : "text/html; charset=utf-8");
    }

    /** Drops the characters that would end a field in the result pages. */
    private static String clean(String s) {
        return s.replaceAll("[<>|\"\\r\\n]", " ");
    }

    /** Percent-encodes a file name as ASCII, with its extension in the lower case the parsers want. */
    private static String link(String name) {
        StringBuilder sb = new StringBuilder();
        for (byte b : (name.substring(0, name.length() - 4) + ".lrc").getBytes(StandardCharsets.UTF_8)) {
            char ch = (char) (b & 0xff);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || "-_.~".indexOf(ch) >= 0) {
                sb.append(ch);
            } else {
                sb.append('%').append(String.format("%02X", b & 0xff));
            }
        }
        return sb.toString();
    }

    /** The .lrc file of the folder with this name (any case), or null. */
    private File lrc(String name) {
        File[] files = folder.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.isFile() && f.getName().equalsIgnoreCase(name) && name.toLowerCase().endsWith(".lrc")) {
                return f;
            }
        }
        return null;
    }

    private static void reply(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(decode(eq < 0 ? pair : pair.substring(0, eq), true), eq < 0 ? "" : decode(pair.substring(eq + 1), true));
        }
        return q;
    }

    private static String get(Map<String, String> q, String key) {
        return q.containsKey(key) ? q.get(key).trim() : "";
    }

    private static int indexOf(String[] values, String v) {
        return java.util.Arrays.asList(values).indexOf(v);
    }

    /** Percent-decodes (form-style: '+' is a space) and reads the bytes as UTF-8, else GBK. */
    private static String decode(String s, boolean form) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                    && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (ch == '+' && form) {
                out.write(' ');
            } else {
                byte[] b = String.valueOf(ch).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return decode(out.toByteArray());
    }

    /** Text of a file or query: by its BOM, else strict UTF-8, else GBK. */
    private static String decode(byte[] b) {
        if (b.length >= 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xFE) {
            return new String(b, 2, b.length - 2, StandardCharsets.UTF_16LE);
        }
        int off = b.length >= 3 && (b[0] & 0xff) == 0xEF && (b[1] & 0xff) == 0xBB && (b[2] & 0xff) == 0xBF ? 3 : 0;
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(b, off, b.length - off)).toString();
        } catch (CharacterCodingException e) {
            return new String(b, Charset.forName("GBK"));
        }
    }
}
