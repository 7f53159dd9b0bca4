// Stand-in for the app's backend (accounts, content, courses, teams, reporting, notices, Live View,
// the Ask gateway and the forms server), for development and tests. It keeps its state in memory.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the stand-in on one port. Every base URL of the app points at it: the API hosts at the root,
 * the Ask gateway under /ai/, the forms server under /forms/API/, the sheet widget under /sheets/.
 */
public class BackendServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** Collection name to the field that holds each object's id. */
    private static final Map<String, String> ID_FIELDS = Map.ofEntries(
            Map.entry("teams", "teamId"), Map.entry("memberships", "teamMembershipId"),
            Map.entry("publishedCourses", "publishedCourseId"), Map.entry("assignedCourses", "assignedCourseId"),
            Map.entry("notices", "noticeId"), Map.entry("formKeys", "key"), Map.entry("submissions", "id"),
            Map.entry("formAssets", "id"), Map.entry("formTeams", "id"), Map.entry("tokens", "accessToken"),
            Map.entry("askQueries", "queryId"), Map.entry("registrations", "id"), Map.entry("devices", "deviceId"));

    private final Map<String, Map<String, JsonObject>> db = new LinkedHashMap<>();
    private JsonObject settings = new JsonObject();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;

    public BackendServer() {
        new Routes(this).register();
        new StreamRoutes(this).register();
    }

    // ---- life cycle -------------------------------------------------------------------------

    /** Starts on the given port (0 picks a free one) and returns the base URL, ending in '/'. */
    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return baseUrl();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Adds the objects of a seed document: {"settings": {...}, "<collection>": [{...}, ...]}. */
    public synchronized void seed(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (e.getKey().equals("settings")) {
                e.getValue().getAsJsonObject().entrySet().forEach(s -> settings.add(s.getKey(), s.getValue()));
                continue;
            }
            for (JsonElement item : e.getValue().getAsJsonArray()) {
                put(e.getKey(), item.getAsJsonObject().deepCopy());
            }
        }
    }

    public void seed(Path file) throws IOException {
        seed(Files.readString(file));
    }

    /** Usage: java stubs.backend.BackendServer PORT [seed.json] */
    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer();
        if (args.length > 1) {
            backend.seed(Path.of(args[1]));
        }
        System.out.println("Backend stand-in at " + backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    // ---- store ------------------------------------------------------------------------------

    Map<String, JsonObject> coll(String name) {
        return db.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    String idField(String collection) {
        return ID_FIELDS.getOrDefault(collection, "s9id");
    }

    JsonObject put(String collection, JsonObject o) {
        String field = idField(collection);
        if (!o.has(field) || o.get(field).isJsonNull()) {
            o.addProperty(field, newId());
        }
        // A course's steps each carry trainerSignOffRequired, as the app reads it: false unless the course sets it.
        if ((collection.equals("publishedCourses") || collection.equals("assignedCourses")) && o.get("steps") instanceof JsonArray) {
            for (JsonElement step : o.getAsJsonArray("steps")) {
                JsonObject st = step.getAsJsonObject();
                if (!st.has("trainerSignOffRequired") || st.get("trainerSignOffRequired").isJsonNull()) {
                    st.addProperty("trainerSignOffRequired", false);
                }
            }
        }
        coll(collection).put(o.get(field).getAsString(), o);
        return o;
    }

    JsonObject get(String collection, String id) {
        return id == null ? null : coll(collection).get(id);
    }

    List<JsonObject> find(String collection, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : coll(collection).values()) {
            if (p.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    JsonObject settings() {
        return settings;
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- routing ----------------------------------------------------------------------------

    interface Handler {
        Object handle(Request r) throws ApiError;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(template);
            StringBuilder regex = new StringBuilder();
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(template.substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(template.substring(last))).append("/?");
            this.pattern = Pattern.compile(regex.toString());
        }
    }

    /** Registers a handler; {name} in the path template matches one path segment. */
    void route(String method, String template, Handler handler) {
        routes.add(new Route(method, template, handler));
    }

    /** An error answer: HTTP status, the backend's status code and a message. */
    static final class ApiError extends Exception {
        final int http;
        final String code;

        ApiError(int http, String code, String message) {
            super(message);
            this.http = http;
            this.code = code;
        }
    }

    /** A raw answer: content type and bytes, for pages and files. */
    record Raw(int status, String contentType, byte[] body, String location) {
        static Raw html(String html) {
            return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
        }
    }

    /** One request: method, path parameters, query (repeated names kept), headers, body. */
    final class Request {
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final HttpExchange exchange;
        final String body;
        int status = 200;

        Request(HttpExchange ex, String body) {
            this.exchange = ex;
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getRawPath();
            this.body = body;
            parseForm(ex.getRequestURI().getRawQuery(), query);
        }

        String q(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> qs(String name) {
            return query.getOrDefault(name, List.of());
        }

        int qi(String name, int dflt) {
            String v = q(name);
            return v == null || v.isEmpty() ? dflt : Integer.parseInt(v);
        }

        String p(String name) {
            return params.get(name);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        JsonElement json() throws ApiError {
            try {
                return body.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(body);
            } catch (RuntimeException e) {
                throw new ApiError(400, "InvalidParameter", "Body is not JSON");
            }
        }

        JsonObject jsonObject() throws ApiError {
            JsonElement e = json();
            if (!e.isJsonObject()) {
                throw new ApiError(400, "InvalidParameter", "Body must be a JSON object");
            }
            return e.getAsJsonObject();
        }

        /** Form-encoded body fields (forms endpoints). */
        Map<String, String> form() {
            Map<String, List<String>> m = new LinkedHashMap<>();
            parseForm(body, m);
            Map<String, String> out = new LinkedHashMap<>();
            m.forEach((k, v) -> out.put(k, v.get(0)));
            return out;
        }

        /** The access token the client sent: "Authorization: Bearer T", "authentication: T" or ?access_token=T. */
        String token() {
            String h = header("Authorization");
            if (h == null) {
                h = header("authentication");
            }
            if (h == null) {
                h = q("access_token");
            }
            if (h != null && h.regionMatches(true, 0, "Bearer ", 0, 7)) {
                h = h.substring(7);
            }
            return h == null ? null : h.trim();
        }

        /** The signed-in account, or 401 InvalidAccessToken. */
        JsonObject user() throws ApiError {
            JsonObject t = get("tokens", token());
            JsonObject account = t == null ? null : get("accounts", t.get("userId").getAsString());
            if (account == null) {
                throw new ApiError(401, "InvalidAccessToken", "Sign in first");
            }
            // A device that the organisation banned ("bannedDevices", by device id) may do nothing signed in.
            if (get("bannedDevices", str(t, "deviceId")) != null) {
                throw new ApiError(401, "DeviceBanned", "This device is banned");
            }
            return account;
        }

        String userId() throws ApiError {
            return user().get("s9id").getAsString();
        }
    }

    static void parseForm(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Request r = new Request(ex, body);
            Object answer;
            int status;
            try {
                synchronized (this) {
                    answer = dispatch(r);
                }
                status = r.status;
            } catch (ApiError e) {
                status = e.http;
                answer = errorBody(r.path, e);
            } catch (RuntimeException e) {
                status = 400;
                answer = errorBody(r.path, new ApiError(400, "InvalidParameter", String.valueOf(e.getMessage())));
            }
            if (answer instanceof Raw raw) {
                if (raw.location() != null) {
                    ex.getResponseHeaders().add("Location", raw.location());
                }
                ex.getResponseHeaders().add("Content-Type", raw.contentType());
                send(ex, raw.status(), raw.body());
            } else if (answer == null || status == 204) {
                ex.sendResponseHeaders(status == 200 ? 204 : status, -1);
            } else {
                ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
                send(ex, status, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private Object dispatch(Request r) throws ApiError {
        boolean pathFound = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(r.path);
            if (!m.matches()) {
                continue;
            }
            pathFound = true;
            if (!route.method.equals(r.method) && !(r.method.equals("HEAD") && route.method.equals("GET"))) {
                continue;
            }
            for (int i = 0; i < route.names.size(); i++) {
                r.params.put(route.names.get(i), decode(m.group(i + 1)));
            }
            return route.handler.handle(r);
        }
        throw new ApiError(pathFound ? 405 : 404, "ResourceNotFound", "No endpoint " + r.method + " " + r.path);
    }

    /** Errors take the shape of the API family the path belongs to. */
    private static Object errorBody(String path, ApiError e) {
        JsonObject o = new JsonObject();
        if (path.startsWith("/v1/")) {
            JsonObject err = new JsonObject();
            err.addProperty("message", e.getMessage());
            o.add("error", err);
            JsonObject info = new JsonObject();
            info.addProperty("code", e.code);
            o.add("info", info);
        } else if (path.startsWith("/ai/")) {
            o.addProperty("statusCode", e.http);
            o.addProperty("message", e.getMessage());
        } else if (path.startsWith("/forms/") || path.startsWith("/sheets/")) {
            o.addProperty("responseCode", e.http);
            o.addProperty("message", e.getMessage());
        } else {
            JsonObject status = new JsonObject();
            status.addProperty("statusCode", e.code);
            status.addProperty("statusMsg", e.getMessage());
            o.add("status", status);
        }
        return o;
    }

    // ---- answer shapes ----------------------------------------------------------------------

    /** Core API envelope: {info, status, result}; list paging uses pageStart/pageNext offsets. */
    JsonObject core(Request r, Object result) {
        JsonObject o = new JsonObject();
        JsonObject info = new JsonObject();
        JsonObject t = get("tokens", r.token());
        if (t != null) {
            info.add("userId", t.get("userId"));
        }
        o.add("info", info);
        JsonObject status = new JsonObject();
        status.addProperty("statusCode", "HTTPOK");
        o.add("status", status);
        o.add("result", GSON.toJsonTree(result));
        return o;
    }

    JsonObject corePage(Request r, List<JsonObject> all, String startName, int count) {
        int start = parseStart(r.q(startName));
        List<JsonObject> page = slice(all, start, count);
        JsonObject o = core(r, page);
        JsonObject paging = new JsonObject();
        paging.addProperty("count", page.size());
        paging.addProperty("pageStart", String.valueOf(start));
        boolean more = start + page.size() < all.size();
        paging.addProperty("moreResults", more);
        paging.addProperty("pageNext", more ? String.valueOf(start + page.size()) : null);
        paging.addProperty("totalCount", all.size());
        o.getAsJsonObject("info").add("paging", paging);
        return o;
    }

    /** Node API envelope: {info, result, paging:{start, next, count, remaining}}. */
    JsonObject node(Object result) {
        JsonObject o = new JsonObject();
        o.add("info", new JsonObject());
        o.add("result", GSON.toJsonTree(result));
        return o;
    }

    JsonObject nodePage(List<? extends Object> all, String start, int count, boolean numeric) {
        // Numeric paging (the reporting API) counts items from 1; the others from 0.
        int from = numeric ? Math.max(0, parseStart(start) - 1) : parseStart(start);
        List<?> page = slice(all, from, count);
        JsonObject o = node(page);
        JsonObject paging = new JsonObject();
        int next = from + page.size();
        if (numeric) {
            paging.addProperty("start", from + 1);
            paging.addProperty("totalCount", all.size());
        } else {
            paging.addProperty("start", String.valueOf(from));
        }
        if (next >= all.size()) {
            paging.add("next", JsonNull.INSTANCE);
        } else if (numeric) {
            paging.addProperty("next", next + 1);
        } else {
            paging.addProperty("next", String.valueOf(next));
        }
        paging.addProperty("count", page.size());
        paging.addProperty("remaining", all.size() - next);
        o.add("paging", paging);
        return o;
    }

    static int parseStart(String s) {
        try {
            return s == null || s.isEmpty() ? 0 : Math.max(0, Integer.parseInt(s));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static <T> List<T> slice(List<T> all, int start, int count) {
        int end = count <= 0 ? all.size() : Math.min(all.size(), start + count);
        return start >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(start, end));
    }

    /** Sorts objects by one field, numbers and strings alike, nulls last. */
    static void sortBy(List<JsonObject> list, String field, boolean descending) {
        if (field == null || field.isEmpty()) {
            return;
        }
        Comparator<JsonObject> c = (a, b) -> compare(a.get(field), b.get(field));
        list.sort(descending ? c.reversed() : c);
    }

    static int compare(JsonElement a, JsonElement b) {
        boolean an = a == null || a.isJsonNull(), bn = b == null || b.isJsonNull();
        if (an || bn) {
            return an == bn ? 0 : an ? 1 : -1;
        }
        if (a.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber() && b.isJsonPrimitive()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return a.getAsString().compareToIgnoreCase(b.getAsString());
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonArray arr(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) {
            if (!e.isJsonNull() && e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** Keeps only the named fields (plus the id field); no names keeps all. */
    static JsonObject pick(JsonObject o, List<String> fields, String idField) {
        if (fields == null || fields.isEmpty()) {
            return o;
        }
        JsonObject out = new JsonObject();
        out.add(idField, o.get(idField));
        for (String f : fields) {
            if (o.has(f)) {
                out.add(f, o.get(f));
            }
        }
        return out;
    }
}
