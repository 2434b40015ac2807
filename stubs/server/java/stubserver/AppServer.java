// Stand-in for the app's own server (every http://www.*.example host the app names; stubs/hosts
// points them at this machine). JDK only: it answers the app's .action calls on port 80 of the hosts' address (127.0.0.1) from
// what it is sent and from the seed data in stubs/server/seed.tsv, and serves stored uploads by
// path. Start it with `java stubserver.AppServer` or AppServer.start() (tests).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class AppServer {

    /** One call of the app: its form fields and uploaded files. */
    public static class Req {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();

        Req(String path) {
            this.path = path;
        }

        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    /** Answers one path; the result (Map, List, String, byte[]) is sent back as JSON or as is. */
    public interface Api {
        Object handle(Req req) throws Exception;
    }

    static final Map<String, Api> ROUTES = new ConcurrentHashMap<>();
    /** Files kept by path, e.g. uploaded photos "/upload/1.jpg", served back by GET. */
    public static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static HttpServer server;

    public static void route(String path, Api api) {
        ROUTES.put(path, api);
    }

    /** Registers every area's calls on a fresh store. */
    public static synchronized void reset() {
        ROUTES.clear();
        FILES.clear();
        Store.reset();
        AccountApi.register();
        HomeApi.register();
        SettingsApi.register();
        FuelApi.register();
        ClaimApi.register();
        ClaimHistoryApi.register();
        MarketApi.register();
        NearbyApi.register();
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.app-server.example"), 80), 50);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "app-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", AppServer::serve);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("app server on 127.0.0.1:" + server.getAddress().getPort());
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        Req req = new Req(path);
        parseForm(ex.getRequestURI().getRawQuery(), req);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), req);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), req);
        }
        int status = 200;
        byte[] out;
        String contentType = "application/json;charset=UTF-8";
        try {
            Api api = ROUTES.get(path);
            Object result;
            if (api != null) {
                result = api.handle(req);
            } else if (FILES.containsKey(path)) {
                result = FILES.get(path);
            } else {
                result = null;
            }
            if (result == null) {
                status = 404;
                out = new byte[0];
            } else if (result instanceof byte[]) {
                out = (byte[]) result;
                contentType = path.endsWith(".html") ? "text/html;charset=UTF-8" : "application/octet-stream";
            } else if (result instanceof String) {
                out = ((String) result).getBytes(StandardCharsets.UTF_8);
                contentType = "text/html;charset=UTF-8";
            } else {
                out = Json.write(result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static void parseForm(String s, Req req) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                req.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> starts = new ArrayList<>();
        for (int i = indexOf(body, delim, 0); i >= 0; i = indexOf(body, delim, i + delim.length)) {
            starts.add(i);
        }
        for (int k = 0; k + 1 < starts.size(); k++) {
            int from = starts.get(k) + delim.length + 2;
            int to = starts.get(k + 1) - 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            if (headEnd < 0 || headEnd > to) {
                continue;
            }
            String head = new String(body, from, headEnd - from, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, to);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                req.files.put(name, data);
                req.fileNames.put(name, fileName);
            } else if (name != null) {
                req.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Reads a file beside the server, e.g. the seed data. */
    static List<String> lines(String name) throws IOException {
        return Files.readAllLines(Paths.get(System.getProperty("stubs.dir", "stubs"), "server", name), StandardCharsets.UTF_8);
    }
}
