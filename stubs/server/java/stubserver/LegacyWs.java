// Stand-in for the older web service the Java screens call (serverRoot + /index.php/ws/…), with the files around it:
// /uploads/ (menu icons, posted voice questions), /youtube/ (YouTube Data API v3 stand-in and thumbnails),
// /coursedata/ (the course data plist) and /pages/ (a tiny HTML page for each link the seed holds).
// Seed: stubs/seed/ws/*.json, where {{origin}} is http://127.0.0.1:PORT and {{host}} is 127.0.0.1:PORT.
// Replies are bare JSON (no {"data":…} envelope), HTTP 200, as the app's JsonHttpResponseHandlers need.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** State and routes of the older web service; one per {@link StubServer}, reached by {@link StubServer#legacy()}. */
public final class LegacyWs {
    /** The text of the push the app routes to the AskVWA screen (GCMIntentService). */
    public static final String ANSWER_PUSH = "V娃已經回答你的問題！";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern PAGE = Pattern.compile("pages/[A-Za-z0-9_./-]+");

    private final String origin;
    private final Path dir;
    private JsonObject content, messages, courses, youtube;
    private JsonArray asks;
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, byte[]> audio = new HashMap<>();
    private final List<JsonObject> pushes = new ArrayList<>();

    LegacyWs(String origin, Path dir) throws IOException {
        this.origin = origin;
        this.dir = dir;
        load();
    }

    private synchronized void load() throws IOException {
        content = read("content").getAsJsonObject();
        messages = read("messages").getAsJsonObject();
        courses = read("courses").getAsJsonObject();
        youtube = read("youtube").getAsJsonObject();
        asks = read("askvwa").getAsJsonArray();
        for (int i = 0; i < asks.size(); i++) asks.get(i).getAsJsonObject().addProperty("Id", i + 1);
    }

    private JsonElement read(String name) throws IOException {
        String host = origin.substring("http://".length());
        String text = Files.readString(dir.resolve(name + ".json"), StandardCharsets.UTF_8);
        return new JsonParser().parse(text.replace("{{origin}}", origin).replace("{{host}}", host));
    }

    // ---- Java API for tests ---------------------------------------------------------------------

    /** Restores the seed content and forgets devices, questions, audio and pushes. */
    public synchronized void reset() {
        try {
            load();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        devices.clear();
        audio.clear();
        pushes.clear();
    }

    /** The device last stored by updatepush under this DeviceId (a copy), or null. */
    public synchronized JsonObject device(String deviceId) {
        JsonObject d = devices.get(deviceId);
        return d == null ? null : d.deepCopy();
    }

    /** Every device stored by updatepush, in first-registration order (copies). */
    public synchronized List<JsonObject> devices() {
        return devices.values().stream().map(JsonObject::deepCopy).toList();
    }

    /** Questions stored for this TargetId, in order, as getAskVWA returns them. */
    public synchronized JsonArray questions(String targetId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : asks) if (str(e, "TargetId").equals(targetId)) out.add(e.deepCopy());
        return out;
    }

    /**
     * Answers question {@code id} of this TargetId as staff would (id <= 0: its oldest unanswered one), and
     * records the push "V娃已經回答你的問題！…" for that device when updatepush stored it live. Returns the
     * answered question, or null when there is none.
     */
    public synchronized JsonObject answer(String targetId, int id, String reply) {
        for (JsonElement e : asks) {
            JsonObject q = e.getAsJsonObject();
            if (!str(q, "TargetId").equals(targetId)) continue;
            if (id > 0 ? q.get("Id").getAsInt() != id : !str(q, "ReplyMessage").isEmpty()) continue;
            q.addProperty("ReplyMessage", reply);
            q.addProperty("ReplyTime", now());
            JsonObject d = devices.get(targetId);
            if (d != null && d.get("IsLive").getAsBoolean()) {
                JsonObject p = new JsonObject();
                p.addProperty("DeviceId", targetId);
                p.addProperty("DeviceToken", str(d, "DeviceToken"));
                p.addProperty("message", ANSWER_PUSH + reply);
                pushes.add(p);
            }
            return q.deepCopy();
        }
        return null;
    }

    /** Pushes the server would have sent ({DeviceId, DeviceToken, message}), oldest first. */
    public synchronized List<JsonObject> sentPushes() {
        return pushes.stream().map(JsonObject::deepCopy).toList();
    }

    /** Rows of a content table as checkcontentupdate sends them. */
    public synchronized JsonArray rows(String table) {
        return table(table).getAsJsonArray("rows").deepCopy();
    }

    /** Inserts or replaces (by _id) a row of a content table and marks the table changed now. */
    public synchronized void putRow(String table, JsonObject row) {
        JsonArray rows = table(table).getAsJsonArray("rows");
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getAsJsonObject().get("_id").equals(row.get("_id"))) {
                rows.set(i, row.deepCopy());
                touch(table);
                return;
            }
        }
        rows.add(row.deepCopy());
        touch(table);
    }

    /** Deletes the row with this _id from a content table and marks the table changed now. */
    public synchronized void deleteRow(String table, int id) {
        JsonArray rows = table(table).getAsJsonArray("rows");
        for (int i = rows.size() - 1; i >= 0; i--) if (rows.get(i).getAsJsonObject().get("_id").getAsInt() == id) rows.remove(i);
        touch(table);
    }

    /** Marks a content table (and its icons) changed now, so the next checkcontentupdate sends it. */
    public synchronized void touch(String table) {
        table(table).addProperty("updated", now());
    }

    /** Adds a news message (getpushmessage) for the audience bitmask, timed now; returns it. */
    public synchronized JsonObject addMessage(int tag, String message) {
        JsonObject m = new JsonObject();
        m.addProperty("Tag", tag);
        m.addProperty("Message", message);
        m.addProperty("AlertTime", now());
        messages.getAsJsonArray("messages").add(m);
        return m.deepCopy();
    }

    // ---- /index.php/ws/ ---------------------------------------------------------------------------

    Map<String, StubServer.Route> routes() {
        Map<String, StubServer.Route> r = new LinkedHashMap<>();
        r.put("POST checkcontentupdate", q -> contentUpdate(since(q)));
        r.put("POST checkiconupdate", q -> iconUpdate(since(q)));
        r.put("GET getBanner", q -> copy(messages, "banners"));
        r.put("GET getpushmessage", q -> pushMessages());
        r.put("GET getLastUpdateTime", q -> lastUpdate());
        r.put("POST updatepush", this::updatePush);
        r.put("POST askVWA", this::askVWA);
        r.put("POST getAskVWA", q -> questions(q.body().isBlank() ? "" : str(q.json(), "TargetId")));
        r.put("POST answerAskVWA", this::answerAskVWA);
        r.put("GET getMockChoicePage", q -> mockPage());
        r.put("POST getCourse", this::course);
        r.put("GET getOtherCourse", q -> otherCourse());
        r.put("GET getRemarks", q -> one("Remarks", copy(courses, "remarks")));
        return r;
    }

    /** The posted LastUpdate, or null (= everything) for an empty body or no usable time. */
    private static String since(StubServer.Req q) {
        if (q.body().isBlank()) return null;
        String t = str(q.json(), "LastUpdate");
        return t.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d") ? t : null;
    }

    private synchronized JsonObject contentUpdate(String since) {
        JsonArray names = new JsonArray(), updated = new JsonArray();
        for (Map.Entry<String, JsonElement> t : content.getAsJsonObject("tables").entrySet()) {
            if (!changed(t.getValue(), since)) continue;
            names.add(t.getKey());
            updated.add(t.getValue().getAsJsonObject().getAsJsonArray("rows").deepCopy());
        }
        return updateReply(names, updated);
    }

    private synchronized JsonObject iconUpdate(String since) {
        JsonArray names = new JsonArray(), updated = new JsonArray();
        for (JsonElement name : content.getAsJsonArray("iconTables")) {
            JsonObject t = table(name.getAsString());
            if (!changed(t, since)) continue;
            JsonArray ids = new JsonArray();
            t.getAsJsonArray("rows").forEach(r -> ids.add(r.getAsJsonObject().get("_id")));
            names.add(name);
            updated.add(ids);
        }
        return updateReply(names, updated);
    }

    private static JsonObject updateReply(JsonArray names, JsonArray updated) {
        JsonObject o = new JsonObject();
        o.addProperty("IsUpdated", names.size() > 0);
        o.add("Result", names);
        o.add("Updated", updated);
        return o;
    }

    private static boolean changed(JsonElement table, String since) {
        return since == null || str(table, "updated").compareTo(since) > 0;
    }

    private synchronized JsonArray pushMessages() {
        List<JsonElement> all = new ArrayList<>();
        copy(messages, "messages").forEach(all::add);
        all.sort(Comparator.comparing((JsonElement m) -> str(m, "AlertTime")).reversed());
        JsonArray out = new JsonArray();
        all.forEach(out::add);
        return out;
    }

    private synchronized JsonObject lastUpdate() {
        String max = "";
        for (Map.Entry<String, JsonElement> t : content.getAsJsonObject("tables").entrySet()) {
            String u = str(t.getValue(), "updated");
            if (u.compareTo(max) > 0) max = u;
        }
        JsonObject o = new JsonObject();
        o.addProperty("UpdateTime", max);
        return o;
    }

    /** Stores {DeviceId, DeviceToken, IsiOS, DebugMode, IsLive (boolean), TagId, UpdateTime} by DeviceId. */
    private synchronized JsonObject updatePush(StubServer.Req q) {
        JsonObject b = q.json();
        String id = str(b, "DeviceId");
        if (id.isEmpty()) throw new StubServer.HttpError(400);
        JsonObject d = new JsonObject();
        d.addProperty("DeviceId", id);
        d.addProperty("DeviceToken", str(b, "DeviceToken"));
        d.addProperty("IsiOS", truth(b.get("IsiOS")) ? 1 : 0);
        d.addProperty("DebugMode", truth(b.get("DebugMode")) ? 1 : 0);
        d.addProperty("IsLive", truth(b.get("IsLive")));
        d.addProperty("TagId", b.has("TagId") ? b.get("TagId").getAsInt() : -1);
        d.addProperty("UpdateTime", now());
        devices.put(id, d);
        return status("OK");
    }

    /** IsLive and the like come as true/false (TagActivity) or 1/0 (GCMIntentService). */
    private static boolean truth(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) return false;
        String s = e.getAsString();
        try {
            return s.equals("true") || Double.parseDouble(s) != 0;
        } catch (NumberFormatException x) {
            return false;
        }
    }

    /** Stores each posted item in order; audio items' Base64 Message becomes a file under /uploads/askvwa/. */
    private synchronized JsonObject askVWA(StubServer.Req q) {
        JsonObject b = q.json();
        String target = str(b, "TargetId");
        if (target.isEmpty() || !(b.get("unsent") instanceof JsonArray items)) throw new StubServer.HttpError(400);
        int n = 0;
        for (JsonElement item : items) {
            if (!item.isJsonObject() || truth(item.getAsJsonObject().get("IsReply"))) continue;
            JsonObject s = new JsonObject();
            s.addProperty("Id", asks.size() + 1);
            s.addProperty("TargetId", target);
            String url = "";
            if (truth(item.getAsJsonObject().get("IsAudio"))) {
                String name = str(item, "AudioNoteUrl").replaceAll(".*/", "").replaceAll("[^A-Za-z0-9._-]", "");
                if (name.isEmpty() || name.startsWith(".")) name = "voice" + s.get("Id") + ".3gp";
                byte[] bytes = Base64.getMimeDecoder().decode(str(item, "Message"));
                String key = URLEncoder.encode(target, StandardCharsets.UTF_8) + "/" + name;
                audio.put(key, bytes);
                url = origin + "/uploads/askvwa/" + key;
                s.addProperty("Message", "");
            } else {
                s.addProperty("Message", str(item, "Message"));
            }
            s.addProperty("AudioNoteUrl", url);
            s.addProperty("ReplyMessage", "");
            s.addProperty("AskTime", now());
            s.addProperty("ReplyTime", "");
            asks.add(s);
            n++;
        }
        JsonObject o = status("OK");
        o.addProperty("Count", n);
        return o;
    }

    /** Body {"TargetId", "Id" (optional: oldest unanswered), "ReplyMessage"}; replies with the answered item. */
    private JsonObject answerAskVWA(StubServer.Req q) {
        JsonObject b = q.json();
        String reply = str(b, "ReplyMessage");
        if (reply.isEmpty()) throw new StubServer.HttpError(400);
        JsonObject a = answer(str(b, "TargetId"), b.has("Id") ? b.get("Id").getAsInt() : 0, reply);
        if (a == null) throw new StubServer.HttpError(404);
        return a;
    }

    private synchronized JsonObject mockPage() {
        int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
        for (JsonElement c : courses.getAsJsonArray("courses")) {
            if (!c.getAsJsonObject().has("Marks")) continue;
            int m = c.getAsJsonObject().get("Marks").getAsInt();
            lo = Math.min(lo, m);
            hi = Math.max(hi, m);
        }
        JsonArray rate = new JsonArray();
        for (int m : new int[] {lo, hi}) rate.add(one("Marks", new JsonPrimitive(m)));
        JsonObject o = one("Text", copy(courses, "mockText"));
        o.add("MarksRate", rate);
        return o;
    }

    /** {"Interest":[{id, Name, Course:[…]}]}: interests with a course whose Marks lie in [LowMarks, HighMarks]. */
    private synchronized JsonObject course(StubServer.Req q) {
        JsonObject b = q.body().isBlank() ? new JsonObject() : q.json();
        int lo = b.has("LowMarks") ? b.get("LowMarks").getAsInt() : Integer.MIN_VALUE;
        int hi = b.has("HighMarks") ? b.get("HighMarks").getAsInt() : Integer.MAX_VALUE;
        int chi = b.has("Chi") ? b.get("Chi").getAsInt() : -1, eng = b.has("Eng") ? b.get("Eng").getAsInt() : -1;
        JsonArray wanted = b.get("Interest") instanceof JsonArray a ? a : null;
        JsonArray out = new JsonArray();
        for (JsonElement i : courses.getAsJsonArray("interests")) {
            if (wanted != null && !wanted.contains(i.getAsJsonObject().get("id"))) continue;
            JsonArray list = new JsonArray();
            for (JsonElement e : courses.getAsJsonArray("courses")) {
                JsonObject c = e.getAsJsonObject();
                if (!c.has("Marks") || !c.get("InterestId").equals(i.getAsJsonObject().get("id"))) continue;
                int m = c.get("Marks").getAsInt();
                if (m < lo || m > hi) continue;
                if (chi >= 0 && c.get("ChiLevel").getAsInt() > chi || eng >= 0 && c.get("EngLevel").getAsInt() > eng) continue;
                list.add(c.deepCopy());
            }
            if (list.size() == 0) continue;
            JsonObject o = i.getAsJsonObject().deepCopy();
            o.add("Course", list);
            out.add(o);
        }
        return one("Interest", out);
    }

    private synchronized JsonObject otherCourse() {
        JsonArray out = new JsonArray();
        for (JsonElement c : courses.getAsJsonArray("courses")) if (!c.getAsJsonObject().has("Marks")) out.add(c.deepCopy());
        return one("Course", out);
    }

    // ---- files ---------------------------------------------------------------------------------

    /** Whole-prefix handlers: /uploads/, /youtube/, /coursedata/, /pages/. */
    Map<String, StubServer.Route> files() {
        Map<String, StubServer.Route> r = new LinkedHashMap<>();
        r.put("/uploads/", this::upload);
        r.put("/youtube/", this::youtube);
        r.put("/coursedata/", q -> {
            if (!String.join("/", q.path()).equals("admission/data/course_tc.xml")) throw new StubServer.HttpError(404);
            return raw(200, "application/xml; charset=utf-8", courseData());
        });
        r.put("/pages/", this::page);
        return r;
    }

    /** GET /uploads/<table>/<_id>/icon@2x.png (a row of an icon table) or /uploads/askvwa/<TargetId>/<file>. */
    private synchronized Object upload(StubServer.Req q) {
        List<String> p = q.path();
        if (p.size() == 3 && p.get(0).equals("askvwa")) {
            byte[] a = audio.get(URLEncoder.encode(p.get(1), StandardCharsets.UTF_8) + "/" + p.get(2));
            if (a == null) throw new StubServer.HttpError(404);
            return raw(200, "audio/3gpp", a);
        }
        if (p.size() != 3 || !p.get(2).equals("icon@2x.png") || !content.getAsJsonArray("iconTables").contains(new JsonPrimitive(p.get(0))))
            throw new StubServer.HttpError(404);
        for (JsonElement r : table(p.get(0)).getAsJsonArray("rows"))
            if (str(r, "_id").equals(p.get(1))) return raw(200, "image/png", StubServer.picture(p.get(0) + "/" + p.get(1), "png", 88, 88));
        throw new StubServer.HttpError(404);
    }

    /** GET /youtube/v3/playlists?channelId=…&key=…, /youtube/v3/playlistItems?playlistId=…&key=…, /youtube/vi/<id>/default.jpg. */
    private synchronized Object youtube(StubServer.Req q) {
        String path = String.join("/", q.path());
        if (path.matches("vi/[^/]+/default\\.jpg")) {
            for (JsonElement pl : youtube.getAsJsonArray("playlists"))
                for (JsonElement v : pl.getAsJsonObject().getAsJsonArray("videos"))
                    if (str(v, "videoId").equals(q.seg(1))) return raw(200, "image/jpeg", StubServer.picture(q.seg(1), "jpg", 120, 90));
            throw new StubServer.HttpError(404);
        }
        boolean lists = path.equals("v3/playlists"), items = path.equals("v3/playlistItems");
        if (!lists && !items) throw new StubServer.HttpError(404);
        // Any non-empty key passes; the YouTube Data API also rejects keys it does not recognise.
        if (q.query().getOrDefault("key", "").isEmpty()) return ytError(403, "The request is missing a valid API key.");
        // The part parameter is never read and every item has its snippet; the API refuses a
        // request without part and returns only the parts it names.
        int max = Math.max(0, Math.min(50, Integer.parseInt(q.query().getOrDefault("maxResults", "5"))));
        JsonArray out = new JsonArray();
        int total = 0;
        for (JsonElement e : youtube.getAsJsonArray("playlists")) {
            JsonObject pl = e.getAsJsonObject();
            // Only channelId selects playlists here; the API's id and mine filters are not read,
            // and a request with no filter gets an empty list where the API answers with an error.
            if (lists && str(pl, "channelId").equals(q.query().getOrDefault("channelId", ""))) {
                if (total++ < max) out.add(playlist(pl));
            } else if (items && str(pl, "id").equals(q.query().getOrDefault("playlistId", ""))) {
                JsonArray videos = pl.getAsJsonArray("videos");
                for (int i = 0; i < videos.size(); i++) if (total++ < max) out.add(playlistItem(pl, videos.get(i).getAsJsonObject(), i));
                return ytList("youtube#playlistItemListResponse", out, total, max);
            }
        }
        if (items) return ytError(404, "The playlist identified with the request's playlistId parameter cannot be found.");
        return ytList("youtube#playlistListResponse", out, total, max);
    }

    private JsonObject playlist(JsonObject pl) {
        JsonObject s = new JsonObject(), loc = new JsonObject();
        s.addProperty("publishedAt", str(pl, "publishedAt"));
        s.addProperty("channelId", str(pl, "channelId"));
        s.addProperty("title", str(pl, "title"));
        s.addProperty("description", str(pl, "description"));
        JsonArray videos = pl.getAsJsonArray("videos");
        s.add("thumbnails", thumbnails(videos.size() > 0 ? str(videos.get(0), "videoId") : null));
        loc.addProperty("title", str(pl, "title"));
        loc.addProperty("description", str(pl, "description"));
        s.add("localized", loc);
        return ytItem("youtube#playlist", str(pl, "id"), s);
    }

    private JsonObject playlistItem(JsonObject pl, JsonObject v, int position) {
        JsonObject s = new JsonObject(), res = new JsonObject();
        s.addProperty("publishedAt", str(v, "publishedAt"));
        s.addProperty("channelId", str(pl, "channelId"));
        s.addProperty("title", str(v, "title"));
        s.addProperty("description", str(v, "description"));
        s.add("thumbnails", thumbnails(str(v, "videoId")));
        s.addProperty("playlistId", str(pl, "id"));
        s.addProperty("position", position);
        res.addProperty("kind", "youtube#video");
        res.addProperty("videoId", str(v, "videoId"));
        s.add("resourceId", res);
        return ytItem("youtube#playlistItem", str(pl, "id") + "." + str(v, "videoId"), s);
    }

    /**
     * Only the default size is listed; the API also gives medium and high thumbnails, and larger
     * ones when the video has them.
     */
    private JsonObject thumbnails(String videoId) {
        JsonObject t = new JsonObject();
        if (videoId == null) return t;
        JsonObject d = new JsonObject();
        d.addProperty("url", origin + "/youtube/vi/" + videoId + "/default.jpg");
        d.addProperty("width", 120);
        d.addProperty("height", 90);
        t.add("default", d);
        return t;
    }

    private static JsonObject ytItem(String kind, String id, JsonObject snippet) {
        JsonObject o = new JsonObject();
        o.addProperty("kind", kind);
        o.addProperty("id", id);
        o.add("snippet", snippet);
        return o;
    }

    /**
     * No nextPageToken is given and pageToken is not read, so items past the first max cannot be
     * fetched though totalResults counts them; the API pages through them.
     */
    private static JsonObject ytList(String kind, JsonArray items, int total, int max) {
        JsonObject o = new JsonObject(), page = new JsonObject();
        o.addProperty("kind", kind);
        page.addProperty("totalResults", total);
        page.addProperty("resultsPerPage", max);
        o.add("pageInfo", page);
        o.add("items", items);
        return o;
    }

    private static StubServer.Raw ytError(int code, String message) {
        // The API's error body also holds an errors list with a reason for each error, which this
        // reply leaves out.
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        return raw(code, "application/json; charset=utf-8", StubServer.json(one("error", e)));
    }

    /** Interests and every course as an XML property list (readable with xmlwise.Plist), built from courses.json. */
    private synchronized byte[] courseData() {
        JsonObject root = one("Interest", copy(courses, "interests"));
        root.add("Course", copy(courses, "courses"));
        root.add("Remarks", copy(courses, "remarks"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\""
                + " \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n<plist version=\"1.0\">\n");
        plist(root, sb);
        return sb.append("</plist>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void plist(JsonElement e, StringBuilder sb) {
        if (e instanceof JsonObject o) {
            sb.append("<dict>\n");
            for (Map.Entry<String, JsonElement> en : o.entrySet()) {
                sb.append("<key>").append(xml(en.getKey())).append("</key>");
                plist(en.getValue(), sb);
            }
            sb.append("</dict>\n");
        } else if (e instanceof JsonArray a) {
            sb.append("<array>\n");
            a.forEach(x -> plist(x, sb));
            sb.append("</array>\n");
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()) {
            sb.append(e.getAsBoolean() ? "<true/>\n" : "<false/>\n");
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            sb.append("<integer>").append(e.getAsLong()).append("</integer>\n");
        } else {
            sb.append("<string>").append(e.isJsonNull() ? "" : xml(e.getAsString())).append("</string>\n");
        }
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** GET /pages/<path>: a tiny HTML page when some seed or content value names "pages/<path>", else 404. */
    private synchronized Object page(StubServer.Req q) {
        String path = "pages/" + String.join("/", q.path());
        String all = content.toString() + messages + courses + asks;
        TreeSet<String> known = new TreeSet<>();
        Matcher m = PAGE.matcher(all);
        while (m.find()) known.add(m.group());
        if (!known.contains(path)) throw new StubServer.HttpError(404);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + xml(path) + "</title></head><body><h1>"
                + xml(path) + "</h1><p>Stand-in page.</p></body></html>";
        return raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers -------------------------------------------------------------------------------

    private JsonObject table(String name) {
        JsonElement t = content.getAsJsonObject("tables").get(name);
        if (t == null) throw new IllegalArgumentException("no content table " + name);
        return t.getAsJsonObject();
    }

    private static JsonArray copy(JsonObject o, String key) {
        return o.getAsJsonArray(key).deepCopy();
    }

    private static JsonObject one(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject status(String s) {
        JsonObject o = new JsonObject();
        o.addProperty("status", s);
        return o;
    }

    private static StubServer.Raw raw(int code, String type, byte[] bytes) {
        return new StubServer.Raw(code, type, bytes);
    }

    /** A string member ("" when missing, null or not an object); numbers come as their text. */
    static String str(JsonElement o, String key) {
        JsonElement e = o instanceof JsonObject j ? j.get(key) : null;
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }
}
