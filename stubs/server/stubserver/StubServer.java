// Stand-in for the app's back end (not served here): one small in-memory server on loopback for
// the REST API at NetworkConstants' hosts, the object store the OSS SDK talks to, the link preview
// of UrlParserRequest and the live message socket. Its address comes from the system property
// baob.server (default http://127.0.0.1:8765); the socket listens on that port + 1.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start with StubServer.start() (tests) or main (the start command). Requests: GET and DELETE
 * params in the query string; POST/PATCH/DELETE bodies as url-encoded or multipart forms. Errors
 * are 4xx with {"code":"<error code>"}. Socket: ws://host:port+1/?token=<token> (or header
 * Authorization: token <token>); each text frame it sends is one ConversationMessage as JSON.
 */
public class StubServer {

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer http;
    private static Socket socket;
    private static State state;

    /** The one setting: base URL of the API (no trailing slash). */
    public static String base() {
        String b = System.getProperty("baob.server", "http://127.0.0.1:8765");
        return b.endsWith("/") ? b.substring(0, b.length() - 1) : b;
    }

    public static String socketUrl() {
        URI u = URI.create(base());
        return "ws://" + u.getHost() + ":" + (port(u) + 1) + "/";
    }

    private static int port(URI u) {
        return u.getPort() != -1 ? u.getPort() : 80;
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() {
        if (http != null) return;
        URI u = URI.create(base());
        state = new State(base());
        Api.install(state);
        try {
            http = bind(new InetSocketAddress(u.getHost(), port(u)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        http.createContext("/", StubServer::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        socket = new Socket(new InetSocketAddress(u.getHost(), port(u) + 1));
        socket.setReuseAddr(true);
        socket.setDaemon(true);
        socket.start();
    }

    /**
     * Binds the port. If a stub server of this same process holds it (one started under another
     * class loader, e.g. another Robolectric sandbox), that one is stopped first.
     */
    private static HttpServer bind(InetSocketAddress address) throws IOException {
        for (int i = 0; ; i++) {
            try {
                return HttpServer.create(address, 0);
            } catch (BindException e) {
                if (i == 0) {
                    try {
                        HttpURLConnection c = (HttpURLConnection) new URL(base() + "/_stubserver/stop").openConnection();
                        c.setRequestMethod("POST");
                        c.setDoOutput(true);
                        c.getOutputStream().write(("pid=" + ProcessHandle.current().pid()).getBytes(StandardCharsets.UTF_8));
                        if (c.getResponseCode() != 200) i = 50;
                    } catch (IOException other) {
                        // no clear answer: keep trying for a while
                    }
                }
                if (i >= 50) throw new BindException("port " + address.getPort() + " is taken by another process");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    throw new IOException(ie);
                }
            }
        }
    }

    /** Forgets all data: a new, empty space. */
    public static synchronized void reset() {
        state = new State(base());
        Api.install(state);
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        SOCKET_USERS.clear();
        try {
            socket.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        http = null;
        socket = null;
    }

    /** The live data (null before start). */
    public static State state() {
        return state;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server at " + base() + ", socket at " + socketUrl());
        Thread.currentThread().join();
    }

    // ---- routing ----

    /** One API request: method, path, params, uploaded files, the session token. */
    public static class Req {
        public String method, path, token;
        public String[] args;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public HttpExchange exchange;

        public String get(String k) {
            String v = params.get(k);
            return v == null || v.isEmpty() ? null : v;
        }

        public String need(String k) {
            String v = get(k);
            if (v == null) throw new Fail(422, "invalid_param");
            return v;
        }

        public int num(String k, int def) {
            try {
                return get(k) == null ? def : Integer.parseInt(get(k));
            } catch (NumberFormatException e) {
                throw new Fail(422, "invalid_param");
            }
        }
    }

    /** An answer of its own kind (not JSON). */
    public static class Raw {
        final int status;
        final String type;
        final byte[] body;

        public Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** A 4xx answer {"code": code}. */
    public static class Fail extends RuntimeException {
        public final int status;
        public final String code;

        public Fail(int status, String code) {
            super(code);
            this.status = status;
            this.code = code;
        }
    }

    public interface Handler {
        Object run(Req r) throws Exception;
    }

    private static final List<Object[]> ROUTES = new ArrayList<>(); // {method, Pattern, Handler, locked}

    /** Registers a handler; "{}" in the pattern is one path segment, "{*}" the rest of the path. */
    public static void route(String method, String pattern, Handler h) {
        route(method, pattern, h, true);
    }

    /** locked: the handler runs while holding the state (false for ones that may wait on the network). */
    public static void route(String method, String pattern, Handler h, boolean locked) {
        String re = "^" + pattern.replace("{*}", "(.+)").replace("{}", "([^/]+)") + "/?$";
        ROUTES.add(new Object[]{method, Pattern.compile(re), h, locked});
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req r = parse(ex);
            Object result = dispatch(r);
            if (result instanceof Raw) {
                status = ((Raw) result).status;
                type = ((Raw) result).type;
                out = ((Raw) result).body;
            } else {
                out = GSON.toJson(result == null ? State.m() : result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            out = GSON.toJson(State.m("code", f.code, "message", f.code.replace('_', ' '))).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = GSON.toJson(State.m("code", "internal_error")).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head || out.length == 0 ? -1 : out.length);
        if (!head) try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        ex.close();
    }

    private static Object dispatch(Req r) throws Exception {
        String path = r.path;
        for (int pass = 0; pass < 2; pass++) {
            boolean pathFound = false;
            for (Object[] route : ROUTES) {
                Matcher m = ((Pattern) route[1]).matcher(path);
                if (!m.matches()) continue;
                pathFound = true;
                if (!route[0].equals(r.method) && !(route[0].equals("GET") && r.method.equals("HEAD"))) continue;
                r.args = new String[m.groupCount()];
                for (int i = 0; i < r.args.length; i++) r.args[i] = m.group(i + 1);
                if (!(Boolean) route[3]) return ((Handler) route[2]).run(r);
                synchronized (state) {
                    return ((Handler) route[2]).run(r);
                }
            }
            if (pathFound) throw new Fail(405, "not_found");
            // Hub builds call /hub/... on the same server; those answer as their plain twins.
            if (!path.startsWith("/hub/")) break;
            path = path.substring(4);
        }
        throw new Fail(404, "not_found");
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.exchange = ex;
        r.method = ex.getRequestMethod();
        URI uri = ex.getRequestURI();
        // The OSS SDK, given an IP endpoint, sends "//<key>" (its bucket goes in the Host header),
        // which parses as an authority: that is the object <bucket>/<key>.
        r.path = uri.getScheme() == null && uri.getAuthority() != null
                ? "/" + state.bucket + "/" + uri.getAuthority() + uri.getPath() : uri.getPath();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("token ")) r.token = auth.substring(6).trim();
        form(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct == null || body.length == 0) {
            r.files.put("", body);
        } else if (ct.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), r.params);
        } else if (ct.startsWith("multipart/form-data")) {
            multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
        } else {
            r.files.put("", body); // raw body (object store uploads)
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Form fields go to params; file parts (with a filename) to files. */
    private static void multipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String data = part.substring(split + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) r.files.put(name.group(1), bytes);
            else r.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        in.transferTo(bos);
        return bos.toByteArray();
    }

    // ---- object store ----

    /** PUT/GET/HEAD/DELETE of one object, path style: key is "bucket/object". */
    static Object object(Req r, String key) throws Exception {
        switch (r.method) {
            case "PUT": {
                byte[] data = r.files.getOrDefault("", new byte[0]);
                state.objects.put(key, data);
                String type = r.exchange.getRequestHeaders().getFirst("Content-Type");
                state.objectTypes.put(key, type == null ? "application/octet-stream" : type);
                r.exchange.getResponseHeaders().set("ETag", etag(data));
                r.exchange.getResponseHeaders().set("x-oss-request-id", State.newId());
                return new Raw(200, "text/plain", new byte[0]);
            }
            case "GET":
            case "HEAD": {
                byte[] data = state.objects.get(key);
                if (data == null) {
                    String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                            + "<Message>The specified key does not exist.</Message><RequestId>" + State.newId()
                            + "</RequestId><HostId>127.0.0.1</HostId></Error>";
                    return new Raw(404, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
                }
                r.exchange.getResponseHeaders().set("ETag", etag(data));
                r.exchange.getResponseHeaders().set("x-oss-request-id", State.newId());
                return new Raw(200, state.objectTypes.getOrDefault(key, "application/octet-stream"), data);
            }
            case "DELETE":
                state.objects.remove(key);
                return new Raw(204, "text/plain", new byte[0]);
            default:
                throw new Fail(405, "not_found");
        }
    }

    private static String etag(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder("\"");
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02X", b));
        return sb.append('"').toString();
    }

    // ---- link preview ----

    /** Reads title, description, image, icon and site name of a page; null if it cannot be read. */
    static Map<String, String> preview(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            c.setInstanceFollowRedirects(true);
            if (c.getResponseCode() >= 400) return null;
            String html = new String(readAll(c.getInputStream()), StandardCharsets.UTF_8);
            org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(html, c.getURL().toString());
            Map<String, String> meta = new HashMap<>();
            for (org.jsoup.nodes.Element e : doc.select("meta[content]")) {
                String key = e.hasAttr("property") ? e.attr("property") : e.attr("name");
                if (!key.isEmpty()) meta.putIfAbsent(key.toLowerCase(Locale.ROOT), e.attr("content"));
            }
            if (!meta.containsKey("og:title") && !doc.title().isEmpty()) meta.put("og:title", doc.title().trim());
            org.jsoup.nodes.Element icon = doc.selectFirst("link[rel~=(?i)\\bicon\\b][href]");
            if (icon != null) meta.put("icon", icon.absUrl("href"));
            return meta;
        } catch (Exception e) {
            return null;
        }
    }

    // ---- live message socket ----

    private static final Map<WebSocket, String> SOCKET_USERS = new ConcurrentHashMap<>();

    /** How many sockets of the user are open. */
    public static int sockets(String userId) {
        int n = 0;
        for (Map.Entry<WebSocket, String> e : SOCKET_USERS.entrySet()) {
            if (e.getValue().equals(userId) && e.getKey().isOpen()) n++;
        }
        return n;
    }

    /** Sends a message (JSON) to every open socket of a user. */
    static void push(String userId, Object message) {
        String json = GSON.toJson(message);
        for (Map.Entry<WebSocket, String> e : SOCKET_USERS.entrySet()) {
            if (e.getValue().equals(userId) && e.getKey().isOpen()) e.getKey().send(json);
        }
    }

    private static class Socket extends WebSocketServer {
        Socket(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String token = null;
            String auth = handshake.getFieldValue("Authorization");
            if (auth != null && auth.startsWith("token ")) token = auth.substring(6).trim();
            Matcher m = Pattern.compile("[?&]token=([^&]+)").matcher(handshake.getResourceDescriptor());
            if (m.find()) token = URLDecoder.decode(m.group(1), StandardCharsets.UTF_8);
            String userId;
            synchronized (state) {
                userId = token == null ? null : state.sessions.get(token);
            }
            if (userId == null) {
                conn.close(4001, "unauthorized");
            } else {
                SOCKET_USERS.put(conn, userId);
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            SOCKET_USERS.remove(conn);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            if (message.equals("ping")) conn.send("pong");
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn != null) SOCKET_USERS.remove(conn);
        }

        @Override
        public void onStart() {
        }
    }
}
