// Stand-in for the app's backend: a local HTTP server that answers the app's /v1/ REST calls with JSON
// built from the seed files (stubs/seed/*.json) and from what clients sent, and the older screens' web
// service under /index.php/ws/ and its files (LegacyWs, seed stubs/seed/ws/*.json). Used by the tests and by the
// README's start command. Plain Java 17 (com.sun.net.httpserver) plus Gson.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * One server instance = one port + its own in-memory state (registered members, notifications seen
 * per device). Seed files are read once at start; the text {{origin}} in them becomes
 * http://127.0.0.1:PORT, and every "targetStudyInterest" list of interest values is expanded to
 * [{value,id,colorCode}] from studyinterests.json.
 */
public final class StubServer {
    /** One route: returns the value sent under "data", or throws {@link HttpError}. */
    @FunctionalInterface
    interface Route { Object handle(Req req); }

    /** A request below a prefix: path segments (URL-decoded), query parameters (decoded), raw body. */
    record Req(String method, List<String> path, Map<String, String> query, String body) {
        String deviceId() { return query.getOrDefault("deviceId", ""); }
        String seg(int i) { return path.get(i); }
        JsonObject json() {
            JsonElement e = body.isBlank() ? null : new JsonParser().parse(body);
            if (e == null || !e.isJsonObject()) throw new HttpError(400);
            return e.getAsJsonObject();
        }
    }

    /** A non-JSON reply (or JSON with its own status) that a route returns as is. */
    record Raw(int code, String type, byte[] bytes) {}

    static final class HttpError extends RuntimeException {
        final int code;
        HttpError(int code) { super("HTTP " + code, null, false, false); this.code = code; }
    }

    /** Study level ids that select the S6 apply link (applications.applyUrl). */
    static final Set<String> S6_LEVELS =
            Set.of("609ba54d9efb0e47068aff4c", "609ba54d9efb0e47068aff4d", "609ba54d9efb0e47068aff4e");
    static final List<String> CONTENT_KINDS = List.of("events", "videos", "gradsharings", "mediainfos");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final String origin;
    private final Map<String, JsonElement> seed = new HashMap<>();
    private final Map<String, JsonObject> members = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> seen = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final LegacyWs legacy;

    /** Starts on 127.0.0.1:port (0 = any free port) with the seed dir from -Dstubserver.seed or ./stubs/seed. */
    public static StubServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("stubserver.seed", "stubs/seed")));
    }

    public static StubServer start(int port, Path seedDir) throws IOException {
        return new StubServer(port, seedDir);
    }

    private StubServer(int port, Path seedDir) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port), 0);
        origin = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            loadSeed(seedDir);
            // The older web service and its files (seed dir ws/, left out when absent): see LegacyWs.
            legacy = Files.isDirectory(seedDir.resolve("ws")) ? new LegacyWs(origin, seedDir.resolve("ws")) : null;
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            throw e;
        }
        mount("/v1/", v1Routes());
        if (legacy != null) {
            serve("/index.php/ws/", false, q -> route(legacy.routes(), q));
            legacy.files().forEach((prefix, route) -> serve(prefix, false, route));
        }
        http.createContext("/img/", this::image);
        http.createContext("/", ex -> send(ex, 404, "application/json; charset=utf-8", envelope(null)));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver-" + port());
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return origin + "/v1/"; }

    /** The value for the older screens' serverRoot string: http://127.0.0.1:PORT (no trailing slash). */
    public String origin() { return origin; }

    /** The older web service's state (devices, AskVWA questions, content tables), or null without seed ws/. */
    public LegacyWs legacy() { return legacy; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Changes what GET verifyversion returns; version null keeps the seed's versionAndroid. */
    public synchronized void setForceUpdate(boolean enable, String version) {
        JsonObject fu = seed.get("version").getAsJsonObject().getAsJsonObject("forceUpdate");
        fu.addProperty("enable", enable);
        if (version != null) fu.addProperty("versionAndroid", version);
    }

    /** The member last stored by POST members for this device (a copy), or null. */
    public JsonObject member(String deviceId) {
        JsonObject m = members.get(deviceId);
        return m == null ? null : m.deepCopy();
    }

    /** Forgets registered members and seen notifications, and resets the older web service (LegacyWs.reset). */
    public void reset() {
        members.clear();
        seen.clear();
        if (legacy != null) legacy.reset();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    // ---- routes -------------------------------------------------------------------------------

    private Map<String, Route> v1Routes() {
        Map<String, Route> r = new LinkedHashMap<>();
        r.put("GET verifyversion", q -> copy("version"));
        r.put("GET studyinterests", q -> copy("studyinterests"));
        r.put("GET studylevels", q -> copy("studylevels"));
        r.put("GET contact", q -> copy("contact"));
        r.put("POST members", this::register);
        r.put("POST members/verifymember", q -> verify(q.deviceId()));
        r.put("GET getHome", q -> home(q.deviceId()));
        r.put("GET applications", q -> applications(q.deviceId()));
        r.put("GET notifications", q -> notifications(q.deviceId()));
        r.put("PUT notifications/*", q -> markSeen(q.seg(1), q.deviceId()));
        r.put("GET events/*", q -> byId(list("events"), q.seg(1)));
        for (String kind : CONTENT_KINDS) {
            r.put("GET " + kind, q -> list(kind));
            r.put("POST " + kind + "/clips", q -> clips(kind, q));
        }
        return r;
    }

    private JsonObject register(Req q) {
        JsonObject m = q.json();
        if (!m.has("deviceId") || !m.get("deviceId").isJsonPrimitive()) throw new HttpError(400);
        members.put(m.get("deviceId").getAsString(), m.deepCopy());
        return m;
    }

    private JsonObject verify(String deviceId) {
        JsonObject m = members.get(deviceId);
        JsonObject d = new JsonObject();
        d.addProperty("studyLevel", str(m, "studyLevel"));
        d.add("studyInterest", m != null && m.get("studyInterest") instanceof JsonArray a ? a.deepCopy() : new JsonArray());
        d.addProperty("registered", m != null);
        d.addProperty("deviceIdFCM", str(m, "deviceIdFCM"));
        return d;
    }

    private JsonObject home(String deviceId) {
        JsonObject h = copy("home").getAsJsonObject();
        List<JsonElement> events = new ArrayList<>(elements(list("events")));
        events.sort(Comparator.comparing(e -> str(e.getAsJsonObject(), "startDate")));
        h.add("events", toArray(events));
        h.addProperty("unreadCount", elements(notifications(deviceId)).stream()
                .filter(n -> !n.getAsJsonObject().get("seen").getAsBoolean()).count());
        return h;
    }

    /** applyUrl follows the member's study level: an S6 level gets s6applyLink, anyone else otherApplyLink. */
    private JsonObject applications(String deviceId) {
        JsonObject a = copy("applications").getAsJsonObject();
        boolean s6 = S6_LEVELS.contains(str(members.get(deviceId), "studyLevel"));
        a.addProperty("applyUrl", str(copy("version").getAsJsonObject(), s6 ? "s6applyLink" : "otherApplyLink"));
        return a;
    }

    private JsonArray notifications(String deviceId) {
        return toArray(elements(list("notifications")).stream().map(n -> notificationFor(n, deviceId)).toList());
    }

    private JsonObject notificationFor(JsonElement seedItem, String deviceId) {
        JsonObject n = seedItem.getAsJsonObject().deepCopy();
        n.addProperty("deviceId", deviceId);
        n.addProperty("timeReceived", str(n, "scheduleSendTime"));
        n.addProperty("seen", seen.getOrDefault(deviceId, Set.of()).contains(str(n, "id")));
        return n;
    }

    private JsonObject markSeen(String id, String deviceId) {
        JsonElement n = byId(list("notifications"), id);
        seen.computeIfAbsent(deviceId, k -> ConcurrentHashMap.newKeySet()).add(id);
        return notificationFor(n, deviceId);
    }

    /** Items of that kind whose id is in the body's "ids", in seed order; [] for none or no body. */
    private JsonArray clips(String kind, Req q) {
        JsonElement ids = q.body().isBlank() ? null : q.json().get("ids");
        Set<String> wanted = new HashSet<>();
        if (ids instanceof JsonArray a) a.forEach(e -> wanted.add(e.getAsString()));
        return toArray(elements(list(kind)).stream().filter(e -> wanted.contains(str(e.getAsJsonObject(), "id"))).toList());
    }

    private static JsonElement byId(JsonArray items, String id) {
        return elements(items).stream().filter(e -> id.equals(str(e.getAsJsonObject(), "id")))
                .findFirst().orElseThrow(() -> new HttpError(404));
    }

    // ---- seed ---------------------------------------------------------------------------------

    private void loadSeed(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) throw new IOException("stub seed dir not found: " + dir.toAbsolutePath());
        try (var files = Files.list(dir)) {
            for (Path f : files.filter(p -> p.toString().endsWith(".json")).toList()) {
                String text = Files.readString(f, StandardCharsets.UTF_8).replace("{{origin}}", origin);
                seed.put(f.getFileName().toString().replaceFirst("\\.json$", ""), new JsonParser().parse(text));
            }
        }
        Map<String, JsonObject> interests = new HashMap<>();
        for (JsonElement e : list("studyinterests")) {
            JsonObject i = e.getAsJsonObject(), t = new JsonObject();
            for (String k : List.of("value", "id", "colorCode")) t.add(k, i.get(k));
            interests.put(str(i, "value"), t);
        }
        seed.values().forEach(v -> expandInterests(v, interests));
    }

    /** Replaces "targetStudyInterest": ["Design", …] by [{value,id,colorCode}, …]. */
    private static void expandInterests(JsonElement e, Map<String, JsonObject> interests) {
        if (e instanceof JsonArray a) a.forEach(x -> expandInterests(x, interests));
        if (!(e instanceof JsonObject o)) return;
        for (Map.Entry<String, JsonElement> en : o.entrySet()) {
            if (en.getKey().equals("targetStudyInterest") && en.getValue() instanceof JsonArray a) {
                JsonArray out = new JsonArray();
                for (JsonElement v : a) {
                    JsonObject t = v.isJsonPrimitive() ? interests.get(v.getAsString()) : v.getAsJsonObject();
                    if (t == null) throw new IllegalStateException("unknown study interest in seed: " + v);
                    out.add(t.deepCopy());
                }
                en.setValue(out);
            } else {
                expandInterests(en.getValue(), interests);
            }
        }
    }

    private synchronized JsonElement copy(String name) {
        JsonElement e = seed.get(name);
        if (e == null) throw new IllegalStateException("missing seed file " + name + ".json");
        return e.deepCopy();
    }

    private JsonArray list(String name) { return copy(name).getAsJsonArray(); }

    private static List<JsonElement> elements(JsonArray a) {
        return StreamSupport.stream(a.spliterator(), false).collect(Collectors.toList());
    }

    private static JsonArray toArray(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    /** The string value of a key, "" when the object or value is missing or null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // ---- HTTP plumbing ------------------------------------------------------------------------

    /** Serves one route table below a prefix; each response is {"data": …}. */
    private void mount(String prefix, Map<String, Route> routes) {
        serve(prefix, true, q -> route(routes, q));
    }

    /** The route for "METHOD a/b/c", else for "METHOD a/b/*", else 404. */
    private static Object route(Map<String, Route> routes, Req req) {
        Route route = routes.get(req.method() + " " + String.join("/", req.path()));
        if (route == null && !req.path().isEmpty()) {
            List<String> wild = new ArrayList<>(req.path());
            wild.set(wild.size() - 1, "*");
            route = routes.get(req.method() + " " + String.join("/", wild));
        }
        if (route == null) throw new HttpError(404);
        return route.handle(req);
    }

    /** Serves a prefix with one route; JSON replies are wrapped as {"data": …} or bare ({"error": code} on errors). */
    private void serve(String prefix, boolean wrap, Route handler) {
        http.createContext(prefix, ex -> {
            int code = 200;
            Object data;
            try {
                String rest = ex.getRequestURI().getRawPath().substring(prefix.length());
                List<String> path = Arrays.stream(rest.split("/")).filter(s -> !s.isEmpty()).map(StubServer::decode).toList();
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                data = handler.handle(new Req(ex.getRequestMethod(), path, query(ex.getRequestURI().getRawQuery()), body));
            } catch (HttpError e) {
                code = e.code;
                data = null;
            } catch (JsonParseException e) {
                code = 400;
                data = null;
            } catch (RuntimeException e) {
                code = 500;
                data = null;
                e.printStackTrace();
            }
            if (data instanceof Raw r) {
                send(ex, r.code(), r.type(), r.bytes());
                return;
            }
            JsonElement bare = code == 200 ? (data instanceof JsonElement e ? e : GSON.toJsonTree(data)) : errorBody(code);
            send(ex, code, "application/json; charset=utf-8", wrap ? envelope(data) : json(bare));
        });
    }

    private static JsonElement errorBody(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        return o;
    }

    static byte[] json(JsonElement e) {
        return GSON.toJson(e).getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] envelope(Object data) {
        JsonObject o = new JsonObject();
        o.add("data", data == null ? JsonNull.INSTANCE : data instanceof JsonElement e ? e : GSON.toJsonTree(data));
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    /** GET /img/anything.png: a small solid-colour PNG; the colour depends on the name. */
    private void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath();
        send(ex, 200, "image/png", images.computeIfAbsent(name, n -> picture(n, "png", 32, 18)));
    }

    /** A solid-colour image ("png" or "jpg") whose colour depends on the name. */
    static byte[] picture(String name, String format, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.55f, 0.85f);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : bytes.length);
        if (!head) ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String p : raw.split("&")) {
            if (p.isEmpty()) continue;
            int i = p.indexOf('=');
            q.put(decode(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : decode(p.substring(i + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
