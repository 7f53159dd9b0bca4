// Stand-in for the GetStream feed API that the alerts client reads (notification feeds, with the
// read and seen marks), for development and tests. Activities come from the "streamActivities"
// collection; each names its feed ("slug:user") and its group, and groups are answered newest first.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.backend.BackendServer.ApiError;
import stubs.backend.BackendServer.Request;

import static stubs.backend.BackendServer.str;

/**
 * Serves both feed routes from one handler, grouping the feed's activities and marking groups read
 * or seen before it pages them with id_lt, offset and limit.
 */
final class StreamRoutes {
    private final BackendServer s;

    StreamRoutes(BackendServer s) {
        this.s = s;
    }

    void register() {
        s.route("GET", "/api/v1.0/enrich/feed/{slug}/{user}", this::feed);
        s.route("GET", "/api/v1.0/feed/{slug}/{user}", this::feed);
    }

    /** One page of the feed's groups; mark_read / mark_seen ("true" or ids) mark groups first. */
    private Object feed(Request r) throws ApiError {
        String user = r.p("user");
        // The expected token is only the MD5 hex of the user id, compared with the whole header,
        // unlike Stream, which checks a signed JWT.
        if (!token(user).equals(r.header("Authorization"))) {
            throw new ApiError(403, "NotAllowedException", "The token does not grant this feed");
        }
        String feed = r.p("slug") + ":" + user;
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        for (JsonObject a : s.find("streamActivities", a -> feed.equals(str(a, "feed")))) {
            groups.computeIfAbsent(str(a, "group"), g -> new ArrayList<>()).add(a);
        }
        List<JsonObject> all = new ArrayList<>();
        for (Map.Entry<String, List<JsonObject>> e : groups.entrySet()) {
            all.add(group(feed, e.getKey(), e.getValue()));
        }
        all.sort((a, b) -> str(b, "id").compareTo(str(a, "id")));
        mark(feed, all, r.q("mark_read"), "is_read");
        mark(feed, all, r.q("mark_seen"), "is_seen");
        String before = r.q("id_lt");
        int limit = r.qi("limit", 25), offset = r.qi("offset", 0), unread = 0, unseen = 0;
        JsonArray results = new JsonArray();
        for (JsonObject g : all) {
            unread += g.get("is_read").getAsBoolean() ? 0 : 1;
            unseen += g.get("is_seen").getAsBoolean() ? 0 : 1;
            if ((before == null || str(g, "id").compareTo(before) < 0) && offset-- <= 0 && results.size() < limit) {
                results.add(g);
            }
        }
        JsonObject page = new JsonObject();
        page.add("results", results);
        // This is always empty here, unlike Stream, which puts the next page's URL here when more
        // results remain.
        page.addProperty("next", "");
        page.addProperty("duration", "0ms");
        page.addProperty("unread", unread);
        page.addProperty("unseen", unseen);
        return page;
    }

    /** A group's id sorts by its newest activity, so id_lt pages towards older groups. */
    private JsonObject group(String feed, String name, List<JsonObject> activities) {
        activities.sort((a, b) -> str(b, "time").compareTo(str(a, "time")));
        JsonObject g = new JsonObject(), marks = s.get("streamMarks", feed + "|" + name);
        String newest = str(activities.get(0), "time"), oldest = str(activities.get(activities.size() - 1), "time");
        g.addProperty("id", newest + "|" + name);
        g.addProperty("group", name);
        g.addProperty("verb", str(activities.get(0), "verb"));
        JsonArray list = new JsonArray();
        activities.forEach(list::add);
        g.add("activities", list);
        g.addProperty("activity_count", activities.size());
        g.addProperty("actor_count", activities.stream().map(a -> String.valueOf(a.get("actor"))).distinct().count());
        g.addProperty("created_at", oldest);
        g.addProperty("updated_at", newest);
        g.addProperty("is_read", marks != null && marks.get("is_read").getAsBoolean());
        g.addProperty("is_seen", marks != null && marks.get("is_seen").getAsBoolean());
        return g;
    }

    private void mark(String feed, List<JsonObject> groups, String ids, String flag) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        Set<String> chosen = Set.of(ids.split(","));
        for (JsonObject g : groups) {
            if (ids.equals("true") || chosen.contains(str(g, "id"))) {
                g.addProperty(flag, true);
                JsonObject m = s.get("streamMarks", feed + "|" + str(g, "group"));
                if (m == null) {
                    m = new JsonObject();
                    m.addProperty("s9id", feed + "|" + str(g, "group"));
                    m.addProperty("is_read", false);
                    m.addProperty("is_seen", false);
                }
                m.addProperty(flag, true);
                s.put("streamMarks", m);
            }
        }
    }

    /** The user token that /v1/notifications/token hands out for this Stream user id. */
    static String token(String user) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(user.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(d);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
