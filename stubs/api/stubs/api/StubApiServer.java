// Stand-in for the app's API server: serves config, countries and servers from data.json over HTTP,
// records server reports and feedback, and echoes bytes on the loopback ports the server configs name.
// The paths that the system property stub.down lists (comma-separated) answer 503, as a failing server does;
// it is read on each request.
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubApiServer {
    private static final Pattern REMOTE = Pattern.compile("(?m)^remote\\s+\\S+\\s+(\\d+)");
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    private final Gson gson = new Gson();
    private final JsonObject config;
    private final JsonArray countries = new JsonArray();
    private final Map<String, JsonObject> servers = new HashMap<>();
    private final List<Integer> echoPorts;
    private final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    private final List<String> feedback = Collections.synchronizedList(new ArrayList<>());
    private final List<ServerSocket> echoSockets = new ArrayList<>();
    private final Set<Socket> echoConnections = ConcurrentHashMap.newKeySet();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-api");
        t.setDaemon(true);
        return t;
    });
    private HttpServer http;

    private StubApiServer(JsonObject data) {
        config = data.getAsJsonObject("config");
        List<Integer> closed = new ArrayList<>();
        data.getAsJsonArray("closedPorts").forEach(p -> closed.add(p.getAsInt()));
        List<Integer> ports = new ArrayList<>();
        for (JsonElement c : data.getAsJsonArray("countries")) {
            JsonObject country = c.getAsJsonObject().deepCopy();
            for (JsonElement s : country.getAsJsonArray("server")) {
                JsonObject server = s.getAsJsonObject();
                String text = server.get("config").getAsString();
                Matcher m = REMOTE.matcher(text);
                if (m.find() && !closed.contains(Integer.valueOf(m.group(1)))) {
                    ports.add(Integer.valueOf(m.group(1)));
                }
                server.addProperty("config",
                        Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
                servers.put(server.get("id").getAsString(), server);
            }
            countries.add(country);
        }
        echoPorts = ports;
    }

    /**
     * Loads the data file (system property stub.data) and starts HTTP on port plus the echo listeners.
     */
    public static StubApiServer start(int port) throws IOException {
        JsonObject data;
        try (Reader r = Files.newBufferedReader(Paths.get(System.getProperty("stub.data", "stubs/api/data.json")))) {
            data = new Gson().fromJson(r, JsonObject.class);
        }
        StubApiServer stub = new StubApiServer(data);
        try {
            for (int p : stub.echoPorts) {
                ServerSocket ss = new ServerSocket();
                ss.setReuseAddress(true);
                stub.echoSockets.add(ss);
                ss.bind(new InetSocketAddress(LOOPBACK, p));
                stub.executor.execute(() -> stub.accept(ss));
            }
            stub.http = HttpServer.create(new InetSocketAddress(LOOPBACK, port), 0);
        } catch (IOException e) {
            stub.stop();
            throw e;
        }
        stub.http.createContext("/", stub::handle);
        stub.http.setExecutor(stub.executor);
        stub.http.start();
        return stub;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        for (ServerSocket ss : echoSockets) {
            close(ss);
        }
        for (Socket s : echoConnections) {
            close(s);
        }
        executor.shutdownNow();
    }

    public List<String> reports() {
        return new ArrayList<>(reports);
    }

    public List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("stub API on http://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }

    private void accept(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                echoConnections.add(s);
                executor.execute(() -> {
                    try (Socket c = s; InputStream in = c.getInputStream(); OutputStream out = c.getOutputStream()) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            out.flush();
                        }
                    } catch (IOException ignored) {
                        // the peer or stop() closed the connection
                    } finally {
                        echoConnections.remove(s);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
        if ("POST".equals(method)) {
            params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        int status = 200;
        Object body;
        JsonObject server = path.startsWith("/server/") ? servers.get(path.substring(8)) : null;
        if (Arrays.asList(System.getProperty("stub.down", "").split(",")).contains(path)) {
            status = 503;
            body = Map.of("error", "unavailable");
        } else if ("GET".equals(method) && path.equals("/ask")) {
            String token = params.get("token");
            boolean ok = token != null && !token.isEmpty();
            status = ok ? 200 : 403;
            body = ok ? config : Map.of("error", "token required");
        } else if ("GET".equals(method) && (path.equals("/country") || path.equals("/server/sync"))) {
            body = countries;
        } else if ("GET".equals(method) && server != null) {
            body = server;
        } else if ("POST".equals(method) && server != null) {
            String id = path.substring(8);
            reports.add(params.containsKey("success") ? "success " + id
                    : "error " + id + " force=" + params.getOrDefault("force", ""));
            body = server;
        } else if ("POST".equals(method) && path.equals("/feedback")) {
            feedback.add(params.getOrDefault("rate", "") + " " + params.getOrDefault("message", ""));
            body = new JsonObject();
        } else {
            status = 404;
            body = Map.of("error", "not found");
        }
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        System.out.println("stub-api " + method + " " + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void close(AutoCloseable c) {
        try {
            c.close();
        } catch (Exception ignored) {
            // already closed
        }
    }
}
