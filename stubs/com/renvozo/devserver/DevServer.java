package com.renvozo.devserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own servers (the *.example hosts of its test mode) and for DNSPod: a small
 * HTTP server on 127.0.0.1, on the JDK's HTTP server. The JDK's HTTP proxy setting points plain
 * http requests at it, so a request keeps its host and path; the hosts file of jdk.net.hosts.file
 * maps the host names to 127.0.0.1. It keeps every request it gets (what is posted is stored) and
 * answers from, in order: the handlers registered for matching path prefixes (longest first), a
 * body put for the path, the file of that path in the data folder (a folder answers its index.html;
 * Range requests are answered in part). From its start it serves DNS, the A/B allot, the push token
 * registration, the accounts, the feedback, the ibon and the material module lists (built-in
 * handlers).
 */
public class DevServer {

    /** What one request brought: method, host, path, query, form fields, headers and body. */
    public static class Request {
        public String method;
        public String host;
        public String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();
        public final Map<String, List<String>> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        public String bodyString() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** An answer: status code, content type and body. */
    public static class Response {
        public final int code;
        public final String contentType;
        public final byte[] body;

        public Response(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        /** Returned by a handler that answered the exchange itself. */
        public static final Response HANDLED = new Response(0, null, null);

        public static Response text(String text) {
            return new Response(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Answers the requests of one path prefix; null hands the request on to the handler of the next
     * shorter prefix, then to the put bodies and files; {@link Response#HANDLED} says the handler
     * answered through the exchange itself.
     */
    public interface Handler {
        Response handle(Request request, HttpExchange exchange) throws IOException;
    }

    private static DevServer instance;

    private final HttpServer server;
    private final File dataDir;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, Response> bodies = new ConcurrentHashMap<>();
    private AccountsServer accounts;
    private FeedbackServer feedback;
    private IbonServer ibon;

    private DevServer() throws IOException {
        dataDir = new File(System.getProperty("devserver.data", "stubs/server-data"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        addBuiltInHandlers();
    }

    /**
     * Starts the server once (later calls give the same one) and points the JDK's http proxy
     * setting at it.
     */
    public static synchronized DevServer start() {
        if (instance == null) {
            try {
                instance = new DevServer();
            } catch (IOException e) {
                throw new IllegalStateException("dev server could not start", e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(instance.getPort()));
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        return instance;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public File getDataDir() {
        return dataDir;
    }

    /** The account and member services it serves (profiles kept since start or reset). */
    public AccountsServer accounts() {
        return accounts;
    }

    /** The feedback service it serves. */
    public FeedbackServer feedback() {
        return feedback;
    }

    /** The ibon services it serves. */
    public IbonServer ibon() {
        return ibon;
    }

    /** Registers the handler of the paths that start with prefix (the longest prefix wins). */
    public void addHandler(String pathPrefix, Handler handler) {
        handlers.put(pathPrefix, handler);
    }

    public void removeHandler(String pathPrefix) {
        handlers.remove(pathPrefix);
    }

    /** Serves body for path (exact path) until reset, ahead of the data folder. */
    public void put(String path, Response body) {
        bodies.put(path, body);
    }

    /** The requests kept so far whose path starts with pathPrefix, oldest first. */
    public List<Request> requests(String pathPrefix) {
        List<Request> result = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.startsWith(pathPrefix)) {
                result.add(request);
            }
        }
        return result;
    }

    /**
     * Forgets the kept requests and the put bodies, drops the handlers added since start and serves
     * new (empty) built-in services.
     */
    public void reset() {
        requests.clear();
        bodies.clear();
        handlers.clear();
        addBuiltInHandlers();
    }

    private void addBuiltInHandlers() {
        // DNSPod's HTTP lookup: "/d?dn=host" answers "ip;ip,ttl" from the hosts file, empty when unknown
        addHandler("/d", (request, exchange) -> {
            List<String> ips = hostsFileAddresses(request.query.get("dn"));
            return Response.text(ips.isEmpty() ? "" : String.join(";", ips) + ",60");
        });
        // A/B allot: the app's packet (version, length, app key, key version, AES body) answered
        // with the codes of abtest/codes.json (or a body put for "/ab_allot"), AES with the app's key
        addHandler("/ab_allot", (request, exchange) -> abAllot(request));
        // the push service's token registration (old_token, token): code 0 when a token is posted
        addHandler("/index/token_upgrade", (request, exchange) -> {
            String token = request.form.containsKey("token") ? request.form.get("token") : request.query.get("token");
            return Response.json("{\"code\":" + (token == null || token.isEmpty() ? 1 : 0) + "}");
        });
        accounts = AccountsServer.register(this);
        feedback = FeedbackServer.register(this);
        ibon = IbonServer.register(this);
        CameraMaterialServer.register(this);
    }

    private Response abAllot(Request request) throws IOException {
        byte[] in = request.body;
        int status = 1;
        byte[] data = new byte[0];
        try {
            String appKey = hex(java.util.Arrays.copyOfRange(in, 5, 13));
            String keys = new String(Files.readAllBytes(new File(dataDir, "abtest/keys.json").toPath()), StandardCharsets.UTF_8);
            String encryptKey = new org.json.JSONObject(keys).optString(appKey, null);
            if (encryptKey == null) {
                status = 202;
            } else {
                javax.crypto.spec.SecretKeySpec key = new javax.crypto.spec.SecretKeySpec(unhex(encryptKey), "AES");
                javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES");
                cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key);
                cipher.doFinal(java.util.Arrays.copyOfRange(in, 14, in.length));
                Response codes = bodies.get("/ab_allot");
                byte[] plain = codes != null ? codes.body
                        : Files.readAllBytes(new File(dataDir, "abtest/codes.json").toPath());
                cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
                data = cipher.doFinal(plain);
            }
        } catch (Exception e) {
            status = 203;
        }
        int length = 6 + data.length;
        byte[] out = new byte[length];
        out[0] = (byte) (length >>> 24);
        out[1] = (byte) (length >>> 16);
        out[2] = (byte) (length >>> 8);
        out[3] = (byte) length;
        out[4] = (byte) (status >>> 8);
        out[5] = (byte) status;
        System.arraycopy(data, 0, out, 6, data.length);
        return new Response(200, "application/octet-stream", out);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private List<String> hostsFileAddresses(String host) throws IOException {
        List<String> ips = new ArrayList<>();
        String path = System.getProperty("jdk.net.hosts.file");
        File hosts = path == null ? new File(dataDir, "hosts") : new File(path);
        if (host == null || !hosts.isFile()) {
            return ips;
        }
        for (String line : Files.readAllLines(hosts.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+");
            for (int i = 1; i < parts.length && !parts[0].startsWith("#"); i++) {
                if (parts[i].equalsIgnoreCase(host)) {
                    ips.add(parts[0]);
                }
            }
        }
        return ips;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Request request = read(exchange);
            requests.add(request);
            Response response = null;
            for (Handler handler : findHandlers(request.path)) {
                response = handler.handle(request, exchange);
                if (response == Response.HANDLED) {
                    return;
                }
                if (response != null) {
                    break;
                }
            }
            if (response == null) {
                response = bodies.get(request.path);
            }
            if (response == null) {
                File file = new File(dataDir, request.path);
                if (file.isDirectory()) {
                    file = new File(file, "index.html");
                }
                if (file.isFile() && file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
                    sendFile(exchange, file, request.header("Range"));
                    return;
                }
                response = new Response(404, "text/plain", new byte[0]);
            }
            send(exchange, response);
        } finally {
            exchange.close();
        }
    }

    /** The handlers whose prefix path starts with, longest prefix first. */
    private List<Handler> findHandlers(String path) {
        List<String> prefixes = new ArrayList<>();
        for (String prefix : handlers.keySet()) {
            if (path.startsWith(prefix)) {
                prefixes.add(prefix);
            }
        }
        prefixes.sort((a, b) -> b.length() - a.length());
        List<Handler> found = new ArrayList<>();
        for (String prefix : prefixes) {
            Handler handler = handlers.get(prefix);
            if (handler != null) {
                found.add(handler);
            }
        }
        return found;
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        URI uri = exchange.getRequestURI();
        request.method = exchange.getRequestMethod();
        request.host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        request.path = uri.getPath() == null ? "/" : uri.getPath();
        request.headers.putAll(exchange.getRequestHeaders());
        request.body = readAll(exchange.getRequestBody());
        parseQuery(uri.getRawQuery(), request.query);
        String type = request.header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(request.bodyString(), request.form);
        }
        return request;
    }

    private static void parseQuery(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, Response response) throws IOException {
        if (response.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
        }
        byte[] body = response.body == null ? new byte[0] : response.body;
        exchange.sendResponseHeaders(response.code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Sends the file, or its tail from "Range: bytes=N-" as a 206. */
    public static void sendFile(HttpExchange exchange, File file, String range) throws IOException {
        long length = file.length();
        long start = 0;
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            start = Long.parseLong(range.substring(6, range.length() - 1));
        }
        String name = file.getName();
        String type = name.endsWith(".json") ? "application/json; charset=utf-8"
                : java.net.URLConnection.guessContentTypeFromName(name);
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        if (start > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
        }
        exchange.sendResponseHeaders(start > 0 ? 206 : 200, length - start == 0 ? -1 : length - start);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
