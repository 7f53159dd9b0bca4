// Stand-in for the app's backend, for development and tests: the endpoints the app's API
// interfaces call, each computed from the in-memory state of BackendServer and the request.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import stubs.backend.BackendServer.ApiError;
import stubs.backend.BackendServer.Raw;
import stubs.backend.BackendServer.Request;

import static stubs.backend.BackendServer.arr;
import static stubs.backend.BackendServer.contains;
import static stubs.backend.BackendServer.str;

final class Routes {
    private static final long DAY = 86_400_000L;
    private final BackendServer s;
    private final SearchIndexes indexes;

    Routes(BackendServer s) {
        this.s = s;
        this.indexes = new SearchIndexes(s);
    }

    void register() {
        auth();
        accountsAndSites();
        content();
        courses();
        teamsAndReporting();
        notices();
        liveView();
        ask();
        forms();
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static ApiError notFound(String what) {
        return new ApiError(404, "ResourceNotFound", what + " not found");
    }

    private JsonObject need(String coll, String id) throws ApiError {
        JsonObject o = s.get(coll, id);
        if (o == null) {
            throw notFound(coll + " " + id);
        }
        return o;
    }

    private JsonObject account(String username, String organizationId) {
        for (JsonObject a : s.find("accounts", a -> username != null && username.equalsIgnoreCase(str(a, "username")))) {
            if (organizationId == null || organizationId.equals(str(a, "organizationId"))) {
                return a;
            }
        }
        return null;
    }

    /** The public profile of an account, as the app's User model names it. */
    private static JsonObject profile(JsonObject a) {
        JsonObject u = new JsonObject();
        for (String f : new String[] {"s9id", "username", "firstName", "lastName"}) {
            u.add(f, a.get(f));
        }
        return u;
    }

    private JsonObject issueToken(JsonObject account, String deviceId, String deviceType, String siteId) {
        JsonObject t = new JsonObject();
        t.addProperty("accessToken", BackendServer.newId());
        t.addProperty("refreshToken", BackendServer.newId());
        t.addProperty("userId", str(account, "s9id"));
        t.addProperty("userKey", str(account, "s9id") + "-key");
        t.addProperty("deviceId", deviceId);
        t.addProperty("deviceType", deviceType);
        t.addProperty("siteId", siteId);
        t.addProperty("issuedAt", now() / 1000);
        t.addProperty("passwordResetNeeded", account.has("passwordResetNeeded") && account.get("passwordResetNeeded").getAsBoolean());
        t.addProperty("securityQuestionsNeeded", bool(account, "securityQuestionsNeeded"));
        t.addProperty("userConsentNeeded", consentMissing(account, s.get("sites", siteId)));
        return s.put("tokens", t);
    }

    private boolean consentMissing(JsonObject account, JsonObject site) {
        String formId = str(site, "consentFormId");
        return formId != null && s.find("userConsents", c -> formId.equals(str(c, "formId"))
                && str(account, "s9id").equals(str(c, "userId"))).isEmpty();
    }

    private static JsonObject tokenView(JsonObject t) {
        JsonObject o = new JsonObject();
        for (String f : new String[] {"accessToken", "refreshToken", "userId", "userKey", "passwordResetNeeded", "securityQuestionsNeeded", "userConsentNeeded"}) {
            o.add(f, t.get(f));
        }
        return o;
    }

    // ---- access tokens, passwords, consent, SSO ---------------------------------------------

    private void auth() {
        s.route("POST", "/accesstokens", r -> {
            JsonObject b = r.jsonObject();
            if ("refresh_token".equals(str(b, "grantType")) || b.has("refreshToken")) {
                JsonObject old = s.get("tokens", str(b, "accessToken"));
                if (old == null || !str(old, "refreshToken").equals(str(b, "refreshToken"))) {
                    throw new ApiError(401, "RefreshTokenExpired", "Refresh token is not valid");
                }
                s.coll("tokens").remove(str(old, "accessToken"));
                JsonObject a = need("accounts", str(old, "userId"));
                return s.core(r, tokenView(issueToken(a, str(old, "deviceId"), str(old, "deviceType"), str(old, "siteId"))));
            }
            JsonObject a = account(str(b, "username"), str(b, "organizationId"));
            if (a == null || !String.valueOf(str(a, "password")).equals(str(b, "password"))) {
                throw new ApiError(401, "InvalidCredentials", "Wrong username or password");
            }
            JsonObject site = s.get("sites", str(b, "siteId"));
            if (site != null && !str(site, "organizationId").equals(str(a, "organizationId"))) {
                throw new ApiError(403, "InvalidForSite", "This account is not part of the site");
            }
            r.status = 201;
            return s.core(r, tokenView(issueToken(a, str(b, "deviceId"), str(b, "deviceType"), str(b, "siteId"))));
        });
        s.route("GET", "/accesstokens/{t}", r -> {
            JsonObject t = s.get("tokens", r.p("t"));
            if (t == null) {
                throw new ApiError(401, "InvalidAccessToken", "Unknown access token");
            }
            JsonObject a = need("accounts", str(t, "userId"));
            JsonObject o = new JsonObject();
            o.addProperty("org", str(a, "organizationId"));
            o.add("sit", t.get("siteId"));
            o.add("did", t.get("deviceId"));
            o.add("dev", t.get("deviceType"));
            o.add("iat", t.get("issuedAt"));
            o.add("nbf", t.get("issuedAt"));
            o.addProperty("exp", t.get("issuedAt").getAsLong() + 86_400);
            o.add("jti", t.get("accessToken"));
            o.add("rti", t.get("refreshToken"));
            o.add("userKey", t.get("userKey"));
            o.addProperty("cte", !t.get("userConsentNeeded").getAsBoolean());
            return s.core(r, o);
        });
        s.route("DELETE", "/accesstokens/{t}", r -> {
            if (s.coll("tokens").remove(r.p("t")) == null) {
                throw new ApiError(401, "InvalidAccessToken", "Unknown access token");
            }
            return s.core(r, null);
        });
        s.route("GET", "/resettype", r -> {
            JsonObject a = account(r.q("username"), r.q("organizationId"));
            if (a == null) {
                throw notFound("user");
            }
            return s.core(r, Map.of("resetType", arr(a, "securityQuestionAnswers").isEmpty() ? "emailReset" : "questionReset"));
        });
        s.route("GET", "/securityquestions", r -> s.core(r, s.settings().has("securityQuestions")
                ? s.settings().get("securityQuestions") : new JsonArray()));
        s.route("GET", "/securityquestionanswers", r -> {
            JsonObject a = account(r.q("username"), r.q("organizationId"));
            if (a == null) {
                throw notFound("user");
            }
            List<Map<String, String>> qs = new ArrayList<>();
            arr(a, "securityQuestionAnswers").forEach(e -> qs.add(Map.of("question", str(e.getAsJsonObject(), "question"))));
            return s.core(r, qs);
        });
        s.route("POST", "/securityquestionanswers", r -> {
            JsonObject a = r.user();
            JsonArray answers = new JsonArray();
            for (Map.Entry<String, JsonElement> e : r.jsonObject().entrySet()) {
                e.getValue().getAsJsonArray().forEach(answers::add);
            }
            a.add("securityQuestionAnswers", answers);
            a.addProperty("securityQuestionsNeeded", false);
            return s.core(r, null);
        });
        s.route("POST", "/passwordresettokens", r -> {
            JsonObject b = r.jsonObject();
            JsonObject a = account(str(b, "username"), str(b, "organizationId"));
            if (a == null) {
                throw notFound("user");
            }
            JsonObject reset = new JsonObject();
            reset.addProperty("userId", str(a, "s9id"));
            if (b.has("securityQuestions")) {
                Map<String, String> expected = new LinkedHashMap<>();
                arr(a, "securityQuestionAnswers").forEach(e -> expected.put(str(e.getAsJsonObject(), "question"),
                        str(e.getAsJsonObject(), "answer")));
                for (JsonElement e : arr(b, "securityQuestions")) {
                    for (Map.Entry<String, JsonElement> qa : e.getAsJsonObject().entrySet()) {
                        String want = expected.get(qa.getKey());
                        if (want == null || qa.getValue().isJsonNull() || !want.equalsIgnoreCase(qa.getValue().getAsString().trim())) {
                            throw new ApiError(401, "InvalidCredentials", "Answers do not match");
                        }
                    }
                }
            }
            reset.addProperty("s9id", BackendServer.newId());
            s.put("passwordResetTokens", reset);
            // An email request only records the token (the mail goes to the account's address).
            return s.core(r, b.has("securityQuestions")
                    ? Map.of("userId", str(a, "s9id"), "passwordResetToken", str(reset, "s9id")) : null);
        });
        s.route("PUT", "/passwords/{userId}", r -> {
            JsonObject a = need("accounts", r.p("userId"));
            JsonObject b = r.jsonObject();
            String token = r.q("password_reset_token");
            JsonObject reset = s.get("passwordResetTokens", token);
            if (reset != null && r.p("userId").equals(str(reset, "userId"))) {
                s.coll("passwordResetTokens").remove(token);
            } else if (token != null) {
                throw new ApiError(401, "ExpiredPasswordResetToken", "Reset token is not valid");
            } else {
                JsonObject caller = r.user();
                boolean self = caller == a;
                // A forced reset (first login with a given password) needs no old password.
                if (self && !bool(a, "passwordResetNeeded") && !String.valueOf(str(a, "password")).equals(str(b, "oldPassword"))) {
                    throw new ApiError(401, "InvalidCredentials", "Old password is wrong");
                }
                if (!self && !managesUser(str(caller, "s9id"), r.p("userId")) && !contains(arr(caller, "roles"), "team-admin")) {
                    throw new ApiError(403, "Forbidden", "Not allowed to set this password");
                }
            }
            // A team manager's reset names the team and no password: the member gets the organisation's temporary one.
            boolean temporary = token == null && str(b, "password") == null && roleIn(String.valueOf(str(b, "teamId")), r.p("userId")) != null;
            if (temporary) {
                b.add("password", need("organizations", str(a, "organizationId")).get("defaultPassword"));
            }
            if (str(b, "password") == null || str(b, "password").isEmpty()) {
                throw new ApiError(400, "PasswordNotSet", "A new password is needed");
            }
            a.addProperty("password", str(b, "password"));
            a.addProperty("passwordResetNeeded", temporary);
            return s.core(r, null);
        });
        s.route("GET", "/userconsent", r -> {
            String uid = r.userId();
            List<JsonObject> found = s.find("userConsents", c -> uid.equals(str(c, "userId")) && r.q("formId").equals(str(c, "formId")));
            if (found.isEmpty()) {
                throw new ApiError(404, "MissingConsent", "No consent given");
            }
            return s.core(r, found.get(0));
        });
        s.route("POST", "/userconsent", r -> {
            JsonObject a = r.user();
            JsonObject b = r.jsonObject();
            b.addProperty("userId", str(a, "s9id"));
            b.addProperty("organizationId", str(a, "organizationId"));
            b.addProperty("createdAt", now());
            b.addProperty("updatedAt", now());
            s.coll("userConsents").values().removeIf(c -> str(a, "s9id").equals(str(c, "userId")) && str(b, "formId").equals(str(c, "formId")));
            b.remove("s9id");
            s.put("userConsents", b);
            JsonObject t = s.get("tokens", r.token());
            t.addProperty("userConsentNeeded", false);
            r.status = 201;
            return s.core(r, Map.of("accessToken", str(t, "accessToken"), "userId", str(a, "s9id"),
                    "trackingConsent", b.has("trackingConsent") && b.get("trackingConsent").getAsBoolean(), "consentFormId", str(b, "formId")));
        });
        // SSO: the app's WebView opens this on the API host; the sign-in form comes from the other
        // loopback name (an "identity provider" page), and the answer page holds Response<SSO> in a <pre>.
        s.route("GET", "/saml/v2/sso", r -> {
            String host = r.header("Host");
            String idp = (host.startsWith("127.0.0.1") ? "localhost" : "127.0.0.1") + host.substring(host.lastIndexOf(':'));
            String query = r.exchange.getRequestURI().getRawQuery();
            // The redirect passes the app's own query string on to the sign-in page. A SAML
            // service provider would instead send the identity provider an encoded AuthnRequest in
            // a SAMLRequest parameter.
            return new Raw(302, "text/plain", new byte[0], "http://" + idp + "/saml/idp?" + (query == null ? "" : query + "&") + "back=" + host);
        });
        // The sign-in form posts the username and password straight to the ACS path, and
        // /saml/v2/acs checks them against the accounts itself. In SAML, the identity provider
        // checks the password and then posts a signed SAMLResponse assertion to the ACS.
        s.route("GET", "/saml/idp", r -> Raw.html("<html><body><h3>Sign in</h3><form method='post' action='http://"
                + esc(r.q("back")) + "/saml/v2/acs'>"
                + "<input type='hidden' name='siteSlug' value='" + esc(r.q("siteSlug")) + "'>"
                + "<input type='hidden' name='deviceId' value='" + esc(r.q("deviceId")) + "'>"
                + "<input type='hidden' name='deviceType' value='" + esc(r.q("deviceType")) + "'>"
                + "<p>Username <input name='username'></p><p>Password <input name='password' type='password'></p>"
                + "<p><button type='submit'>Sign in</button></p></form></body></html>"));
        s.route("POST", "/saml/v2/acs", r -> {
            Map<String, String> f = r.form();
            JsonObject site = s.find("sites", x -> String.valueOf(f.get("siteSlug")).equals(str(x, "slug"))).stream().findFirst().orElse(null);
            JsonObject a = account(f.get("username"), null);
            JsonObject answer = new JsonObject();
            JsonObject status = new JsonObject();
            if (a == null || !String.valueOf(str(a, "password")).equals(f.get("password"))) {
                status.addProperty("statusCode", "ResourceNotFound");
            } else if (site == null || !str(site, "organizationId").equals(str(a, "organizationId"))) {
                status.addProperty("statusCode", "InvalidForSite");
            } else {
                JsonObject t = issueToken(a, f.get("deviceId"), f.get("deviceType"), str(site, "s9id"));
                JsonObject sso = new JsonObject();
                sso.add("accessToken", tokenView(t));
                sso.add("refreshToken", t.get("refreshToken"));
                answer.add("result", sso);
                status.addProperty("statusCode", "HTTPOK");
            }
            answer.add("status", status);
            return Raw.html("<html><body><pre>" + esc(BackendServer.GSON.toJson(answer)) + "</pre></body></html>");
        });
    }

    private static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }

    // ---- accounts, organisations, sites, features, profiles, devices, events, feedback ------

    private void accountsAndSites() {
        s.route("GET", "/sites", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject site : s.find("sites", x -> r.q("slug") == null || r.q("slug").equalsIgnoreCase(str(x, "slug")))) {
                JsonObject copy = site.deepCopy();
                copy.remove("password");
                if ("consentForm".equals(r.q("deref"))) {
                    JsonObject form = s.get("consentForms", str(site, "consentFormId"));
                    if (form != null) {
                        copy.add("consentForm", form);
                    }
                }
                out.add(copy);
            }
            return s.core(r, out);
        });
        s.route("GET", "/organizations/{id}", r -> {
            r.user();
            return s.core(r, need("organizations", r.p("id")));
        });
        s.route("GET", "/orgfeatures/{id}", r -> {
            r.user();
            JsonObject f = s.get("orgFeatures", r.p("id"));
            if (f == null) {
                f = new JsonObject();
                f.addProperty("s9id", r.p("id"));
                f.add("enabledFeatures", new JsonArray());
            }
            return s.core(r, f);
        });
        s.route("GET", "/accounts/{id}", r -> {
            r.user();
            JsonObject copy = need("accounts", r.p("id")).deepCopy();
            copy.remove("password");
            copy.remove("securityQuestionAnswers");
            return s.core(r, copy);
        });
        s.route("PUT", "/accounts/{id}", r -> {
            if (!r.userId().equals(r.p("id"))) {
                throw new ApiError(403, "Forbidden", "Only the account's owner may change it");
            }
            JsonObject a = need("accounts", r.p("id"));
            for (String f : new String[] {"firstName", "lastName", "email"}) {
                JsonObject b = r.jsonObject();
                if (b.has(f)) {
                    a.add(f, b.get(f));
                }
            }
            return s.core(r, null);
        });
        s.route("POST", "/accounts/{id}/deregisteralldevices", r -> {
            String uid = r.userId();
            s.coll("devices").values().removeIf(d -> uid.equals(str(d, "userId")));
            s.coll("tokens").values().removeIf(t -> uid.equals(str(t, "userId")) && !str(t, "accessToken").equals(r.token()));
            return s.core(r, null);
        });
        s.route("GET", "/profiles/{id}", r -> {
            r.user();
            return s.core(r, profile(need("accounts", r.p("id"))));
        });
        s.route("GET", "/profiles", r -> {
            String org = str(r.user(), "organizationId");
            String part = r.q("username").toLowerCase(Locale.ROOT);
            List<JsonObject> out = new ArrayList<>();
            s.find("accounts", a -> org.equals(str(a, "organizationId")) && str(a, "username").toLowerCase(Locale.ROOT).contains(part))
                    .forEach(a -> out.add(profile(a)));
            return s.core(r, out);
        });
        // Each requested id answers with its own response envelope, as MultiGetResponse reads it.
        s.route("POST", "/multiget", r -> {
            r.user();
            JsonObject result = new JsonObject();
            for (Map.Entry<String, JsonElement> e : r.jsonObject().entrySet()) {
                JsonObject q = e.getValue().getAsJsonObject();
                String coll = Map.of("profile", "accounts", "bundle", "bundles", "title", "titles").getOrDefault(e.getKey(), e.getKey());
                List<String> fields = new ArrayList<>();
                arr(q, "fields").forEach(f -> fields.add(f.getAsString()));
                JsonObject byId = new JsonObject();
                for (JsonElement id : arr(q, "ids")) {
                    JsonObject o = s.get(coll, id.getAsString());
                    if (o != null) {
                        JsonObject node = s.core(r, BackendServer.pick(coll.equals("accounts") ? profile(o) : o, fields, "s9id"));
                        // each node of a multiget answers with its own HTTP status, which the manager's profile lookup checks
                        node.getAsJsonObject("status").addProperty("statusCode", "HTTPOK");
                        byId.add(id.getAsString(), node);
                    }
                }
                result.add(e.getKey(), byId);
            }
            return s.core(r, result);
        });
        s.route("GET", "/userattributes", r -> {
            r.user();
            return s.core(r, s.find("userAttributes", a -> r.q("userId").equals(str(a, "userId"))
                    && (r.q("key") == null || r.q("key").equals(str(a, "key")))));
        });
        s.route("POST", "/userattributes", r -> {
            String uid = r.userId();
            JsonObject b = r.jsonObject();
            b.addProperty("userId", uid);
            if (str(b, "s9id") == null || str(b, "s9id").isEmpty()) {
                b.remove("s9id");
            }
            r.status = 201;
            return s.core(r, s.put("userAttributes", b));
        });
        s.route("PUT", "/userattributes/{id}", r -> {
            JsonObject a = own(r, "userAttributes", new ApiError(403, "Forbidden", "Not your attribute"));
            a.add("value", r.jsonObject().get("value"));
            return s.core(r, a);
        });
        s.route("POST", "/events", r -> {
            JsonElement b = r.json();
            JsonObject event = b.isJsonObject() ? b.getAsJsonObject() : new JsonObject();
            if (!b.isJsonObject()) {
                event.add("events", b);
            }
            event.addProperty("receivedAt", now());
            if (r.token() != null) {
                event.addProperty("userId", r.userId());
            }
            event.remove("s9id");
            r.status = 201;
            return s.core(r, Map.of("s9id", str(s.put("events", event), "s9id")));
        });
        s.route("POST", "/v1/devices", r -> {
            JsonObject b = r.jsonObject();
            // The device is kept under its push token, which the answer gives back and a later delete names.
            JsonObject d = new JsonObject();
            d.add("deviceId", b.get("token"));
            d.addProperty("userId", r.userId());
            d.add("request", b);
            d.add("token", b.get("token"));
            s.put("devices", d);
            r.status = 201;
            return s.node(d);
        });
        s.route("DELETE", "/v1/devices/{id}", r -> {
            own(r, "devices", new ApiError(403, "Forbidden", "Not your device"));
            s.coll("devices").remove(r.p("id"));
            return s.node(r.p("id"));
        });
        s.route("POST", "/v1/feedback/inkdoc", r -> {
            JsonObject b = r.jsonObject();
            b.addProperty("userId", r.userId());
            b.addProperty("createdAt", now());
            b.remove("s9id");
            r.status = 201;
            return s.node(s.put("feedback", b));
        });
    }

    // ---- titles, collections, bundles, parts, files, search, CSOs, notations, locks ----------

    private boolean visible(JsonObject user, JsonObject item) {
        String org = str(item, "organizationId");
        return org == null || org.equals(str(user, "organizationId"));
    }

    private void content() {
        s.route("GET", "/titles", r -> {
            JsonObject u = r.user();
            List<JsonObject> titles = s.find("titles", t -> visible(u, t));
            BackendServer.sortBy(titles, "updatedAt", !"0".equals(r.q("reverse")));
            return s.corePage(r, titles, "pageStart", r.qi("count", 0));
        });
        s.route("GET", "/titles/{id}", r -> {
            JsonObject t = need("titles", r.p("id"));
            if (!visible(r.user(), t)) {
                throw notFound("title");
            }
            return s.core(r, t);
        });
        s.route("GET", "/storeentries/bh-{id}", r -> {
            r.user();
            JsonObject t = need("titles", r.p("id"));
            JsonObject o = new JsonObject();
            o.addProperty("s9id", "bh-" + r.p("id"));
            for (String f : r.qs("field")) {
                o.add(f, t.get(f));
            }
            return s.core(r, o);
        });
        s.route("GET", "/collections", r -> {
            JsonObject u = r.user();
            String org = r.q("organizationId") != null ? r.q("organizationId") : str(u, "organizationId");
            List<JsonObject> c = s.find("collections", x -> org.equals(str(x, "organizationId")));
            BackendServer.sortBy(c, "rank", false);
            return s.corePage(r, c, "pageStart", r.qi("count", 0));
        });
        s.route("GET", "/bundleparts/{id}", r -> {
            JsonObject u = r.user();
            List<String> fields = r.qs("field");
            // Renewing a reading licence asks for the key alone; the licence server always refuses.
            if (fields.size() == 1 && fields.get(0).equals("userBundleKey")) {
                throw new ApiError(403, "RenewalNotAllowed", "The licence can't be renewed");
            }
            JsonObject part = s.get("bundleParts", r.p("id"));
            if (part == null) {
                List<JsonObject> byBundle = s.find("bundleParts", p -> r.p("id").equals(str(p, "bundleId")));
                part = byBundle.isEmpty() ? null : byBundle.get(0);
            }
            if (part == null || !visible(u, part)) {
                throw notFound("bundle part");
            }
            Integer from = r.q("fromRevision") == null ? null : Integer.valueOf(r.q("fromRevision"));
            if (from != null && part.has("revision") && part.get("revision").getAsInt() <= from) {
                throw new ApiError(404, "ResourceNotFound", "No newer revision");
            }
            JsonObject out = part.deepCopy();
            byte[] bytes = indexes.tocPart(part, fileBytes(part));
            out.remove("content");
            out.remove("contentBase64");
            out.addProperty("size", bytes.length);
            out.addProperty("checksum", md5(bytes));
            if ("true".equals(r.q("includeUrl"))) {
                out.addProperty("temporaryUrl", "http://" + r.header("Host") + "/files/" + str(part, "s9id"));
            }
            return s.core(r, BackendServer.pick(out, fields, "s9id"));
        });
        s.route("GET", "/files/{id}", r -> {
            JsonObject part = s.get("bundleParts", r.p("id"));
            if (part == null) {
                throw notFound("file");
            }
            return new Raw(200, "application/octet-stream", indexes.tocPart(part, fileBytes(part)), null);
        });
        s.route("POST", "/bundlehistorylocks", r -> {
            r.user();
            JsonObject b = r.jsonObject();
            if (b.has("expire")) {
                return s.core(r, null); // releasing a lock never held is a no-op
            }
            // Concurrent-viewing licence: the lock server always refuses.
            throw new ApiError(409, "LockAlreadyExists", "The viewing limit is reached");
        });
        s.route("GET", "/searchindex", r -> {
            r.user();
            List<JsonObject> idx = s.find("searchIndexes", i -> r.q("bundleHistoryId").equals(str(i, "bundleHistoryId")));
            JsonObject o = new JsonObject();
            if (idx.isEmpty()) {
                o.addProperty("status", "failure");
                return s.core(r, o);
            }
            JsonObject i = idx.get(0);
            o.addProperty("status", "success");
            o.add("revision", i.get("revision"));
            o.add("indexVersion", i.get("indexVersion"));
            o.addProperty("url", "http://" + r.header("Host") + "/searchindexfiles/" + str(i, "s9id"));
            return s.core(r, o);
        });
        s.route("GET", "/searchindexfiles/{id}", r -> new Raw(200, "application/octet-stream", indexes.luceneZip(need("searchIndexes", r.p("id"))), null));
        s.route("GET", "/librarysearchsuggestions", r -> {
            JsonObject u = r.user();
            String q = r.q("query").toLowerCase(Locale.ROOT);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : titlesIn(u, r.q("collectionId"))) {
                String title = str(t, "title");
                if (title != null && title.toLowerCase(Locale.ROOT).contains(q)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("type", "title");
                    o.add("bundleHistoryId", t.get("s9id"));
                    o.addProperty("rawSuggestion", title);
                    o.addProperty("suggestion", highlight(title, q, r.q("highlightPreTag"), r.q("highlightPostTag")));
                    out.add(o);
                }
            }
            return s.core(r, out);
        });
        s.route("GET", "/librarysearchresults", r -> {
            JsonObject u = r.user();
            String q = r.q("query").toLowerCase(Locale.ROOT);
            String pre = r.q("highlightPreTag"), post = r.q("highlightPostTag");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : titlesIn(u, r.q("collectionId"))) {
                String title = String.valueOf(str(t, "title"));
                if (!"exhibit".equals(r.q("documentType")) && title.toLowerCase(Locale.ROOT).contains(q)) {
                    out.add(searchResult(t, "title", highlight(title, q, pre, post), q, null));
                }
                if ("title".equals(r.q("documentType"))) {
                    continue;
                }
                for (JsonObject ex : s.find("liveExhibits", e -> str(t, "s9id").equals(str(e, "bundleHistoryId")))) {
                    String text = String.valueOf(str(ex, "content"));
                    if (text.toLowerCase(Locale.ROOT).contains(q)) {
                        out.add(searchResult(t, "exhibit", highlight(snippet(text, q), q, pre, post), q, ex));
                    }
                }
            }
            return s.corePage(r, out, "pageStart", r.qi("count", 0));
        });
        s.route("GET", "/csos", r -> {
            String uid = r.userId();
            String root = r.q("rootId") != null ? r.q("rootId") : uid;
            // A first page asks for the objects updated after a time ("1.5E12"); later pages by offset.
            Double since = r.q("pageStart") != null && r.q("pageStart").matches(".*[.E].*") ? Double.valueOf(r.q("pageStart")) : null;
            List<JsonObject> list = s.find("csos", c -> uid.equals(str(c, "userId")) && root.equals(str(c, "rootId"))
                    && (r.q("csoType") == null || r.q("csoType").equals(str(c, "csoType")))
                    && (!"true".equals(r.q("onlyActive")) || c.get("active").getAsBoolean())
                    && (since == null || c.get("updatedAt").getAsDouble() > since));
            return s.corePage(r, list, "pageStart", r.qi("count", 0));
        });
        s.route("POST", "/csos", r -> {
            String uid = r.userId();
            JsonObject b = r.jsonObject();
            if (!b.has("rootId")) {
                b.addProperty("rootId", uid);
            }
            List<JsonObject> same = s.find("csos", c -> uid.equals(str(c, "userId")) && str(b, "rootId").equals(str(c, "rootId"))
                    && java.util.Objects.equals(str(b, "csoType"), str(c, "csoType")) && java.util.Objects.equals(str(b, "objectId"), str(c, "objectId"))
                    && java.util.Objects.equals(str(b, "subObjectId"), str(c, "subObjectId")));
            JsonObject cso = same.isEmpty() ? new JsonObject() : same.get(0);
            b.entrySet().forEach(e -> cso.add(e.getKey(), e.getValue()));
            cso.addProperty("userId", uid);
            if (!cso.has("active")) {
                cso.addProperty("active", true);
            }
            if (!cso.has("createdAt")) {
                cso.addProperty("createdAt", now());
            }
            cso.addProperty("updatedAt", now());
            if (same.isEmpty()) {
                cso.remove("s9id");
                r.status = 201;
            }
            return s.core(r, s.put("csos", cso));
        });
        s.route("DELETE", "/csos/{id}", r -> {
            JsonObject c = own(r, "csos", notFound("cso"));
            c.addProperty("active", false);
            c.addProperty("updatedAt", now());
            return s.core(r, c);
        });
        s.route("GET", "/notations", r -> {
            String uid = r.userId();
            List<JsonObject> list = s.find("notations", n -> uid.equals(str(n, "userId"))
                    && (r.q("bundleHistoryId") == null || r.q("bundleHistoryId").equals(str(n, "bundleHistoryId"))));
            return s.corePage(r, list, "pageStart", r.qi("count", 0));
        });
        s.route("POST", "/notations", r -> {
            JsonObject n = r.jsonObject();
            n.addProperty("userId", r.userId());
            n.addProperty("producerId", r.userId());
            n.remove("s9id");
            n.addProperty("active", true);
            n.addProperty("lastModified", now());
            n.addProperty("createdAt", now() / 1000.0);
            r.status = 201;
            return s.core(r, s.put("notations", n));
        });
        s.route("PUT", "/notations/{id}", r -> {
            JsonObject n = ownNotation(r);
            r.jsonObject().entrySet().forEach(e -> n.add(e.getKey(), e.getValue()));
            n.addProperty("s9id", r.p("id"));
            n.addProperty("lastModified", now());
            return s.core(r, n);
        });
        s.route("DELETE", "/notations/{id}", r -> {
            JsonObject n = ownNotation(r);
            n.addProperty("active", false);
            n.addProperty("lastModified", now());
            return s.core(r, n);
        });
    }

    /** The record {id} of the collection, when it is the caller's; else the given refusal. */
    private JsonObject own(Request r, String coll, ApiError refused) throws ApiError {
        JsonObject o = need(coll, r.p("id"));
        if (!r.userId().equals(str(o, "userId"))) {
            throw refused;
        }
        return o;
    }

    private JsonObject ownNotation(Request r) throws ApiError {
        return own(r, "notations", notFound("notation"));
    }

    private List<JsonObject> titlesIn(JsonObject user, String collectionId) {
        return s.find("titles", t -> visible(user, t) && (collectionId == null || collectionId.isEmpty()
                || contains(arr(t, "collectionIds"), collectionId)));
    }

    private static JsonObject searchResult(JsonObject title, String type, String contents, String q, JsonObject ex) {
        JsonObject o = new JsonObject();
        o.add("bookTitle", title.get("title"));
        o.add("author", title.get("author"));
        o.add("bundleHistoryId", title.get("s9id"));
        o.addProperty("type", type);
        o.addProperty("contents", contents);
        o.add("title", ex == null ? title.get("title") : ex.get("exhibitTitle"));
        // The query's words, those in a CJK script apart (the app highlights both lists).
        JsonArray tokens = new JsonArray(), cjkTokens = new JsonArray();
        for (String w : q.split("\\s+")) {
            (w.codePoints().anyMatch(Routes::cjk) ? cjkTokens : tokens).add(w);
        }
        o.add("highlightingTokens", tokens);
        o.add("highlightingCJKTokens", cjkTokens);
        if (ex != null) {
            for (String f : new String[] {"chapterId", "chapterTitle", "exhibitId", "exhibitTitle"}) {
                o.add(f, ex.get(f));
            }
        }
        return o;
    }

    private static boolean cjk(int c) {
        Character.UnicodeScript script = Character.UnicodeScript.of(c);
        return script == Character.UnicodeScript.HAN || script == Character.UnicodeScript.HIRAGANA
                || script == Character.UnicodeScript.KATAKANA || script == Character.UnicodeScript.HANGUL;
    }

    private static String highlight(String text, String lowerQuery, String pre, String post) {
        int i = text.toLowerCase(Locale.ROOT).indexOf(lowerQuery);
        if (i < 0 || pre == null || post == null) {
            return text;
        }
        return text.substring(0, i) + pre + text.substring(i, i + lowerQuery.length()) + post + text.substring(i + lowerQuery.length());
    }

    private static String snippet(String text, String lowerQuery) {
        int i = Math.max(0, text.toLowerCase(Locale.ROOT).indexOf(lowerQuery) - 60);
        return text.substring(i, Math.min(text.length(), i + 200));
    }

    static byte[] fileBytes(JsonObject o) {
        String b64 = str(o, "contentBase64");
        return b64 != null ? Base64.getDecoder().decode(b64) : String.valueOf(str(o, "content")).getBytes(StandardCharsets.UTF_8);
    }

    private static String md5(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- published and assigned courses, steps, sign-offs, SCORM, gated steps ----------------

    private static boolean done(JsonObject ac) {
        return ac.has("assigneeCompletionTimestamp") && !ac.get("assigneeCompletionTimestamp").isJsonNull()
                && (!bool(ac, "courseLevelSignOffRequired") || ac.has("trainerSignOffTimestamp") && !ac.get("trainerSignOffTimestamp").isJsonNull());
    }

    private static boolean bool(JsonObject o, String f) {
        return o.has(f) && !o.get(f).isJsonNull() && o.get(f).getAsBoolean();
    }

    private static Long due(JsonObject ac) {
        String d = str(ac, "dueDate");
        if (d == null || d.isEmpty()) {
            return null;
        }
        try {
            return Instant.parse(d).toEpochMilli();
        } catch (RuntimeException e) {
            return LocalDate.parse(d.substring(0, 10)).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        }
    }

    private static boolean pastDue(JsonObject ac) {
        Long d = due(ac);
        return d != null && !done(ac) && d < now();
    }

    private static boolean dueWithin(JsonObject ac, int days) {
        Long d = due(ac);
        return d != null && !done(ac) && d >= now() && d < now() + days * DAY;
    }

    /** Team roles: the caller's active role in a team, or null. */
    private String roleIn(String teamId, String userId) {
        for (JsonObject m : s.find("memberships", m -> teamId.equals(str(m, "teamId")) && userId.equals(str(m, "userId")) && bool(m, "active"))) {
            return str(m, "role");
        }
        return null;
    }

    private boolean manages(String teamId, String userId) {
        String role = roleIn(teamId, userId);
        return "manager".equals(role) || "supervisor".equals(role);
    }

    private boolean managesUser(String managerId, String userId) {
        for (JsonObject m : s.find("memberships", m -> userId.equals(str(m, "userId")) && bool(m, "active"))) {
            if (manages(str(m, "teamId"), managerId)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject assigned(Request r) throws ApiError {
        JsonObject ac = need("assignedCourses", r.p("assignedCourseId"));
        String uid = r.userId();
        if (!uid.equals(str(ac, "assigneeId")) && !contains(arr(ac, "supervisorIds"), uid)
                && (str(ac, "teamId") == null || !manages(str(ac, "teamId"), uid))) {
            throw notFound("assigned course");
        }
        return ac;
    }

    private boolean canSignOff(JsonObject ac, String uid) {
        return contains(arr(ac, "supervisorIds"), uid) || str(ac, "teamId") != null && manages(str(ac, "teamId"), uid);
    }

    /** The caller, when they may sign off the assignment's learner. */
    private JsonObject trainer(Request r, JsonObject ac) throws ApiError {
        JsonObject u = r.user();
        if (!canSignOff(ac, str(u, "s9id"))) {
            throw new ApiError(403, "Forbidden", "Not a trainer of this learner");
        }
        return u;
    }

    private JsonObject step(JsonObject ac, String stepId) throws ApiError {
        for (JsonElement e : arr(ac, "steps")) {
            if (stepId.equals(str(e.getAsJsonObject(), "assignedCourseStepId"))) {
                return e.getAsJsonObject();
            }
        }
        throw notFound("step");
    }

    private List<JsonObject> sortedAssignments(List<JsonObject> list, boolean dueSorting) {
        BackendServer.sortBy(list, dueSorting ? "dueDate" : "createdAt", !dueSorting);
        return list;
    }

    private void courses() {
        s.route("GET", "/v1/publishedCourses", r -> {
            JsonObject u = r.user();
            List<JsonObject> list = s.find("publishedCourses", c -> visible(u, c) && !bool(c, "isDeleted") && !bool(c, "isRevoked") && !bool(c, "draft")
                    && (r.q("audienceId") == null || r.q("audienceId").equals(str(c, "audienceId")) || r.q("audienceId").equals(str(c, "organizationId"))));
            return s.nodePage(list, r.q("start"), r.qi("count", 0), false);
        });
        s.route("POST", "/v1/assignedCourses", r -> {
            JsonObject u = r.user();
            String uid = str(u, "s9id");
            List<JsonObject> created = new ArrayList<>();
            for (JsonElement e : r.json().getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                JsonObject pc = need("publishedCourses", str(p, "publishedCourseId"));
                String assignee = str(p, "assigneeId");
                need("accounts", assignee);
                JsonObject ac = new JsonObject();
                for (String f : new String[] {"publishedCourseId", "version", "organizationId", "title", "description", "coverImageId",
                        "coverColor", "authoredCourseId", "requiresOrderedCompletion", "courseLevelSignOffRequired", "dueDate"}) {
                    ac.add(f, pc.get(f));
                }
                ac.addProperty("isRTL", bool(pc, "isRtl"));
                ac.addProperty("assigneeId", assignee);
                ac.add("supervisorIds", p.has("supervisorIds") && !p.get("supervisorIds").isJsonNull() ? p.get("supervisorIds") : new JsonArray());
                ac.addProperty("assignedBy", uid);
                ac.addProperty("createdAt", now());
                ac.addProperty("updatedAt", now());
                for (JsonObject m : s.find("memberships", m -> assignee.equals(str(m, "userId")) && bool(m, "active"))) {
                    if (manages(str(m, "teamId"), uid) || !ac.has("teamId")) {
                        ac.add("teamId", m.get("teamId"));
                    }
                }
                s.put("assignedCourses", ac);
                JsonArray steps = new JsonArray();
                for (JsonElement se : arr(pc, "steps")) {
                    JsonObject st = se.getAsJsonObject().deepCopy();
                    st.addProperty("assignedCourseStepId", BackendServer.newId());
                    st.add("assignedCourseId", ac.get("assignedCourseId"));
                    st.addProperty("createdAt", now());
                    st.addProperty("updatedAt", now());
                    steps.add(st);
                }
                ac.add("steps", steps);
                JsonObject c = new JsonObject();
                for (String f : new String[] {"publishedCourseId", "version", "assigneeId", "supervisorIds", "assignedCourseId", "assignedBy",
                        "organizationId", "createdAt", "updatedAt"}) {
                    c.add(f, ac.get(f));
                }
                created.add(c);
            }
            r.status = 201;
            return s.node(created);
        });
        s.route("GET", "/v1/assignedCourses", r -> {
            String uid = r.userId();
            String state = r.q("state"), teamId = r.q("teamId"), authored = r.q("authoredCourseId");
            if (teamId != null && !manages(teamId, uid)) {
                throw new ApiError(403, "Forbidden", "Not a manager of this team");
            }
            List<JsonObject> mine = s.find("assignedCourses", ac -> (teamId != null ? teamId.equals(str(ac, "teamId")) : uid.equals(str(ac, "assigneeId")))
                    && (authored == null || authored.equals(str(ac, "authoredCourseId"))));
            List<JsonObject> list = new ArrayList<>(mine);
            list.removeIf(ac -> "completed".equals(state) != done(ac) && state != null && !state.equals("all"));
            JsonObject page = s.nodePage(sortedAssignments(list, "true".equals(r.q("dueDatesSorting"))), r.q("start"), r.qi("count", 0), false);
            JsonObject overview = new JsonObject();
            overview.addProperty("totalPastDue", mine.stream().filter(Routes::pastDue).count());
            overview.addProperty("totalDueSoon", mine.stream().filter(ac -> dueWithin(ac, 7)).count());
            page.add("overview", overview);
            return page;
        });
        s.route("GET", "/v1/assignedCourses/signOffRequestedCourses", r -> {
            String uid = r.userId();
            List<JsonObject> list = s.find("assignedCourses", ac -> canSignOff(ac, uid) && bool(ac, "courseLevelSignOffRequired")
                    && ac.has("assigneeCompletionTimestamp") && !done(ac)
                    && (r.q("authoredCourseId") == null || r.q("authoredCourseId").isEmpty() || r.q("authoredCourseId").equals(str(ac, "authoredCourseId"))));
            return s.nodePage(list, r.q("start"), r.qi("count", 0), false);
        });
        s.route("GET", "/v1/authoredCourses/assigned", r -> {
            String uid = r.userId();
            // No team: the courses assigned in every team the user manages or supervises.
            boolean anyTeam = r.q("teamId") == null || r.q("teamId").isEmpty();
            if (!anyTeam && !manages(r.q("teamId"), uid)) {
                throw new ApiError(403, "Forbidden", "Not a manager of this team");
            }
            Map<String, JsonObject> byAuthored = new LinkedHashMap<>();
            for (JsonObject ac : s.find("assignedCourses", ac -> (anyTeam ? manages(str(ac, "teamId"), uid) : r.q("teamId").equals(str(ac, "teamId")))
                    && (r.q("authoredCourseId") == null || r.q("authoredCourseId").equals(str(ac, "authoredCourseId"))))) {
                JsonObject o = new JsonObject();
                for (String f : new String[] {"authoredCourseId", "title", "coverImageId"}) {
                    o.add(f, ac.get(f));
                }
                byAuthored.putIfAbsent(str(ac, "authoredCourseId"), o);
            }
            return s.nodePage(new ArrayList<>(byAuthored.values()), r.q("start"), r.qi("count", 0), false);
        });
        s.route("GET", "/v1/assignedCourses/{assignedCourseId}", r -> s.node(assigned(r)));
        s.route("DELETE", "/v1/assignedCourses/{assignedCourseId}", r -> {
            JsonObject ac = assigned(r);
            if (!canSignOff(ac, r.userId())) {
                throw new ApiError(403, "Forbidden", "Only a manager may remove an assignment");
            }
            s.coll("assignedCourses").remove(r.p("assignedCourseId"));
            JsonObject removed = ac.deepCopy();
            removed.addProperty("comment", r.q("comment"));
            removed.addProperty("reason", r.q("reason"));
            s.put("removedAssignments", removed);
            return s.node(r.p("assignedCourseId"));
        });
        s.route("POST", "/v1/assignedCourses/{assignedCourseId}/completion", r -> {
            JsonObject ac = assigned(r);
            if (!r.userId().equals(str(ac, "assigneeId"))) {
                throw new ApiError(403, "Forbidden", "Only the learner completes a course");
            }
            for (JsonElement e : arr(ac, "steps")) {
                if (!e.getAsJsonObject().has("assigneeCompletionTimestamp")) {
                    throw new ApiError(409, "StepsIncomplete", "Complete every step first");
                }
            }
            JsonObject b = r.jsonObject();
            ac.addProperty("assigneeCompletionTimestamp", now());
            if (str(b, "signOffTrainerName") != null && bool(ac, "courseLevelSignOffRequired")) {
                ac.add("signOffTrainerName", b.get("signOffTrainerName"));
                ac.add("signOffTrainerUsername", b.get("signOffTrainerUsername"));
                ac.addProperty("trainerSignOffTimestamp", now());
            }
            ac.addProperty("updatedAt", now());
            return s.node(ac);
        });
        s.route("POST", "/v1/assignedCourses/{assignedCourseId}/steps/{stepId}/completion", r -> {
            JsonObject ac = assigned(r);
            JsonObject st = step(ac, r.p("stepId"));
            if (bool(ac, "requiresOrderedCompletion")) {
                for (JsonElement e : arr(ac, "steps")) {
                    if (e.getAsJsonObject() == st) {
                        break;
                    }
                    if (!e.getAsJsonObject().has("assigneeCompletionTimestamp")) {
                        throw new ApiError(409, "StepOrder", "Complete the earlier steps first");
                    }
                }
            }
            JsonObject b = r.jsonObject();
            b.entrySet().forEach(e -> st.add(e.getKey(), e.getValue()));
            st.addProperty("assigneeCompletionTimestamp", now());
            if (str(b, "trainerInitials") != null) {
                st.addProperty("trainerSignOffTimestamp", now()); // the trainer's initials sign the step off
            }
            st.addProperty("updatedAt", now());
            ac.addProperty("updatedAt", now());
            return s.node(ac);
        });
        s.route("POST", "/v1/assignedCourses/{assignedCourseId}/signoff", r -> {
            JsonObject ac = assigned(r);
            signOff(ac, trainer(r, ac), r.jsonObject());
            return s.node(ac);
        });
        s.route("POST", "/v1/assignedCourses/{assignedCourseId}/steps/{stepId}/signoff", r -> {
            JsonObject ac = assigned(r);
            JsonObject u = trainer(r, ac);
            signOff(step(ac, r.p("stepId")), u, r.jsonObject());
            return s.node(ac);
        });
        s.route("POST", "/v1/assignedCourses/{assignedCourseId}/managerCompletion", r -> {
            JsonObject ac = assigned(r);
            if (!canSignOff(ac, r.userId())) {
                throw new ApiError(403, "Forbidden", "Not a manager of this learner");
            }
            JsonObject b = r.jsonObject();
            b.entrySet().forEach(e -> ac.add(e.getKey(), e.getValue()));
            ac.addProperty("assigneeCompletionTimestamp", now());
            ac.addProperty("trainerSignOffTimestamp", now());
            ac.addProperty("signedOffBy", r.userId());
            ac.addProperty("signedOffAt", now());
            return s.node(ac);
        });
        s.route("POST", "/v1/scorm/registration", r -> {
            r.user();
            JsonObject b = r.jsonObject();
            String id = str(b.getAsJsonObject("learnerInfo"), "id") + "-" + str(b, "courseStepId");
            JsonObject reg = s.get("registrations", id);
            if (reg == null) {
                reg = new JsonObject();
                reg.addProperty("id", id);
                reg.add("learner", b.get("learnerInfo"));
                reg.addProperty("registrationCompletion", "INCOMPLETE");
                reg.addProperty("registrationSuccess", "UNKNOWN");
                reg.addProperty("registrationCompletionAmount", 0);
                reg.addProperty("firstAccessDate", Instant.now().toString());
                JsonObject course = new JsonObject();
                course.add("id", b.get("rusticiCourseId"));
                reg.add("course", course);
                s.put("registrations", reg);
            }
            reg.add("redirectOnExitUrl", b.get("redirectOnExitUrl"));
            JsonObject link = new JsonObject();
            link.addProperty("registrationId", id);
            link.addProperty("launchLink", "http://" + r.header("Host") + "/scorm/launch/" + id);
            link.add("redirectOnExitUrl", b.get("redirectOnExitUrl"));
            return s.node(link);
        });
        s.route("GET", "/scorm/launch/{id}", r -> {
            JsonObject reg = need("registrations", r.p("id"));
            reg.addProperty("lastAccessDate", Instant.now().toString());
            if ("1".equals(r.q("complete"))) {
                reg.addProperty("registrationCompletion", "COMPLETED");
                reg.addProperty("registrationSuccess", "PASSED");
                reg.addProperty("registrationCompletionAmount", 100);
                reg.addProperty("completedDate", Instant.now().toString());
                String exit = str(reg, "redirectOnExitUrl");
                return exit == null ? Raw.html("<p>Completed</p>") : new Raw(302, "text/plain", new byte[0], exit);
            }
            return Raw.html("<html><body><h3>" + esc(str(reg.getAsJsonObject("course"), "id")) + "</h3><a href='?complete=1'>Finish</a></body></html>");
        });
        s.route("GET", "/v1/scorm/registrationProgress", r -> {
            r.user();
            return s.node(need("registrations", r.q("userId") + "-" + r.q("courseStepId")));
        });
        s.route("POST", "/v1/gatedStepCompletion", r -> {
            JsonObject b = r.jsonObject();
            b.addProperty("userId", r.userId());
            b.remove("gatedStepCompletionId");
            s.coll("gatedSteps").values().removeIf(g -> str(b, "assignedCourseId").equals(str(g, "assignedCourseId"))
                    && str(b, "publishedCourseStepId").equals(str(g, "publishedCourseStepId")));
            b.addProperty("s9id", BackendServer.newId());
            b.add("gatedStepCompletionId", b.get("s9id"));
            s.put("gatedSteps", b);
            r.status = 201;
            return s.node(b);
        });
        s.route("GET", "/v1/gatedStepCompletion", r -> {
            r.user();
            for (JsonObject g : s.find("gatedSteps", g -> r.q("assignedCourseId").equals(str(g, "assignedCourseId"))
                    && r.q("publishedCourseStepId").equals(str(g, "publishedCourseStepId")))) {
                int value = g.get("value").getAsInt(), max = Math.max(1, g.get("maxValue").getAsInt());
                JsonObject o = new JsonObject();
                o.addProperty("score", value * 100 / max);
                o.addProperty("gatedResult", value >= g.get("passingValue").getAsInt());
                return s.node(o);
            }
            throw notFound("gated step completion");
        });
        s.route("GET", "/v1/notifications/token", r -> {
            JsonObject u = r.user();
            if (!s.settings().has("streamApiKey")) {
                r.status = 204; // notifications are off
                return null;
            }
            JsonObject o = new JsonObject();
            o.add("apiKey", s.settings().get("streamApiKey"));
            o.add("appId", s.settings().get("streamAppId"));
            o.addProperty("userToken", md5((str(u, "organizationId") + "-" + str(u, "s9id")).getBytes(StandardCharsets.UTF_8)));
            return s.node(o);
        });
    }

    private static void signOff(JsonObject target, JsonObject trainer, JsonObject body) {
        target.addProperty("trainerSignOffTimestamp", now());
        target.add("signedOffBy", trainer.get("s9id"));
        target.addProperty("signedOffAt", now());
        target.addProperty("signOffTrainerName", str(trainer, "firstName") + " " + str(trainer, "lastName"));
        target.add("signOffTrainerUsername", trainer.get("username"));
        if (body.has("comment")) {
            target.add("signOffComment", body.get("comment"));
        }
        if (body.has("trainerInitials")) {
            target.add("trainerInitials", body.get("trainerInitials"));
        }
    }

    // ---- teams, members, roles, reporting, due dates, reasons --------------------------------

    private JsonObject teamView(JsonObject team, String uid) {
        JsonObject t = team.deepCopy();
        t.addProperty("role", roleIn(str(team, "teamId"), uid));
        t.addProperty("activeMembers", members(str(team, "teamId")).size());
        return t;
    }

    private List<JsonObject> members(String teamId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : s.find("memberships", m -> teamId.equals(str(m, "teamId")) && bool(m, "active"))) {
            JsonObject a = s.get("accounts", str(m, "userId"));
            JsonObject v = m.deepCopy();
            if (a != null) {
                for (String f : new String[] {"username", "firstName", "lastName"}) {
                    v.add(f, a.get(f));
                }
            }
            out.add(v);
        }
        return out;
    }

    private JsonObject teamForManager(Request r) throws ApiError {
        JsonObject team = need("teams", r.p("teamId"));
        JsonObject u = r.user();
        if (!manages(r.p("teamId"), str(u, "s9id")) && !contains(arr(u, "roles"), "team-admin")) {
            throw new ApiError(403, "Forbidden", "Not a manager of this team");
        }
        return team;
    }

    /** One row a course among the assignments of the given teams that match the type filter and query, with its stats. */
    private List<JsonObject> courseRows(Request r, Predicate<JsonObject> inTeams, boolean teamCount) {
        Map<String, List<JsonObject>> byCourse = new LinkedHashMap<>();
        s.find("assignedCourses", ac -> inTeams.test(ac) && typeFilter(ac, r.q("courseTypeFilter")) && matches(r.q("q"), str(ac, "title")))
                .forEach(ac -> byCourse.computeIfAbsent(str(ac, "authoredCourseId"), k -> new ArrayList<>()).add(ac));
        List<JsonObject> rows = new ArrayList<>();
        byCourse.forEach((id, acs) -> {
            JsonObject o = stats(acs);
            o.addProperty("authoredCourseId", id);
            o.add("courseName", acs.get(0).get("title"));
            o.add("coverColor", acs.get(0).get("coverColor"));
            if (teamCount) {
                Set<String> teamIds = new LinkedHashSet<>();
                acs.forEach(ac -> teamIds.add(str(ac, "teamId")));
                o.addProperty("teamCount", teamIds.size());
            }
            rows.add(o);
        });
        return rows;
    }

    private JsonObject stats(List<JsonObject> acs) {
        JsonObject o = new JsonObject();
        long completed = acs.stream().filter(Routes::done).count();
        o.addProperty("totalAssigned", acs.size());
        o.addProperty("totalCompleted", completed);
        o.addProperty("completionPercentage", acs.isEmpty() ? 0f : completed * 100f / acs.size());
        o.addProperty("pastDueCount", acs.stream().filter(Routes::pastDue).count());
        o.addProperty("dueSoonCount", acs.stream().filter(ac -> dueWithin(ac, 7)).count());
        return o;
    }

    private static boolean typeFilter(JsonObject ac, String filter) {
        if (filter == null || filter.isEmpty() || filter.equals("all")) {
            return true;
        }
        for (String f : filter.split(",")) {
            if (f.equals("active") && !done(ac) || f.equals("pastDue") && pastDue(ac)
                    || f.equals("dueIn7") && dueWithin(ac, 7) || f.equals("dueIn30") && dueWithin(ac, 30)) {
                return true;
            }
        }
        return false;
    }

    private static int stepsDone(JsonObject ac) {
        int n = 0;
        for (JsonElement e : arr(ac, "steps")) {
            n += e.getAsJsonObject().has("assigneeCompletionTimestamp") ? 1 : 0;
        }
        return n;
    }

    /**
     * One learner's assignment as the reporting rows name it, for the viewer (the caller): roleForLearner is the viewer's
     * role in the assignment's team; signOff is 0 while a course sign-off is awaited, 1 once signed off, -1 otherwise.
     */
    private JsonObject assignmentRow(JsonObject ac, String viewer) {
        JsonObject o = new JsonObject();
        for (String f : new String[] {"assignedCourseId", "coverColor", "dueDate", "signedOffAt", "signedOffBy", "signOffTrainerName",
                "signOffTrainerUsername", "courseLevelSignOffRequired", "assigneeCompletionTimestamp", "trainerSignOffTimestamp", "teamId"}) {
            o.add(f, ac.get(f));
        }
        int total = arr(ac, "steps").size(), doneSteps = stepsDone(ac);
        o.add("learnerId", ac.get("assigneeId"));
        o.add("courseName", ac.get("title"));
        o.add("courseVersion", ac.get("version"));
        o.add("startTime", ac.get("createdAt"));
        o.addProperty("totalSteps", total);
        o.addProperty("stepsCompleted", doneSteps);
        o.addProperty("totalStepsCompleted", doneSteps);
        o.addProperty("completionPercentage", done(ac) ? 100f : total == 0 ? 0f : doneSteps * 100f / total);
        boolean signedOff = ac.has("trainerSignOffTimestamp") && !ac.get("trainerSignOffTimestamp").isJsonNull();
        o.addProperty("signOff", signedOff ? 1 : bool(ac, "courseLevelSignOffRequired") && ac.has("assigneeCompletionTimestamp")
                && !ac.get("assigneeCompletionTimestamp").isJsonNull() ? 0 : -1);
        JsonObject team = s.get("teams", str(ac, "teamId"));
        o.add("teamName", team == null ? null : team.get("name"));
        o.addProperty("roleForLearner", str(ac, "teamId") == null ? null : roleIn(str(ac, "teamId"), viewer));
        return o;
    }

    private JsonObject numeric(Request r, List<JsonObject> rows, Object context) {
        String sort = r.q("sort");
        BackendServer.sortBy(rows, sort, "desc".equals(r.q("direction")));
        JsonObject page = s.nodePage(rows, r.q("start"), r.qi("count", 0), true);
        if (context != null) {
            page.add("context", BackendServer.GSON.toJsonTree(context));
        }
        return page;
    }

    private List<String> managedTeamIds(JsonObject u) {
        List<String> ids = new ArrayList<>();
        boolean admin = contains(arr(u, "roles"), "team-admin");
        for (JsonObject t : s.find("teams", t -> str(u, "organizationId").equals(str(t, "organizationId")))) {
            if (admin || manages(str(t, "teamId"), str(u, "s9id"))) {
                ids.add(str(t, "teamId"));
            }
        }
        return ids;
    }

    private static boolean matches(String q, String... values) {
        if (q == null || q.isEmpty()) {
            return true;
        }
        String needle = BackendServer.decode(q).toLowerCase(Locale.ROOT);
        for (String v : values) {
            if (v != null && v.toLowerCase(Locale.ROOT).contains(needle)) {
                return true;
            }
        }
        return false;
    }

    private void teamsAndReporting() {
        s.route("GET", "/v1/teams", r -> {
            String uid = r.q("userId") != null ? r.q("userId") : r.userId();
            r.user();
            List<String> roles = r.qs("roles");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject t : s.coll("teams").values()) {
                String role = roleIn(str(t, "teamId"), uid);
                if (role != null && (roles.isEmpty() || roles.contains(role)) && !Boolean.FALSE.equals(t.has("active") ? bool(t, "active") : null)) {
                    list.add(teamView(t, uid));
                }
            }
            return s.nodePage(list, r.q("start"), r.qi("count", 0), false);
        });
        s.route("POST", "/v1/teams", r -> {
            JsonObject u = r.user();
            JsonObject b = r.jsonObject();
            if (str(b, "name") == null || str(b, "name").isBlank()) {
                throw new ApiError(400, "InvalidParameter", "A team needs a name");
            }
            JsonObject t = new JsonObject();
            t.add("name", b.get("name"));
            t.add("organizationId", u.get("organizationId"));
            t.addProperty("onlyHabitatModifiable", false);
            t.addProperty("active", true);
            t.addProperty("createdAt", now());
            t.addProperty("updatedAt", now());
            s.put("teams", t);
            addMember(str(t, "teamId"), str(t, "organizationId"), str(b, "managerId") != null ? str(b, "managerId") : str(u, "s9id"), "manager", true);
            r.status = 201;
            return s.node(teamView(t, str(u, "s9id")));
        });
        s.route("GET", "/v1/teams/{teamId}", r -> s.node(teamView(need("teams", r.p("teamId")), r.userId())));
        s.route("PUT", "/v1/teams/{teamId}", r -> {
            JsonObject t = teamForManager(r);
            t.add("name", r.jsonObject().get("name"));
            t.addProperty("updatedAt", now());
            return s.node(teamView(t, r.userId()));
        });
        s.route("GET", "/v1/teams/{teamId}/members", r -> {
            need("teams", r.p("teamId"));
            r.user();
            return s.nodePage(members(r.p("teamId")), r.q("start"), r.qi("count", 0), false);
        });
        s.route("POST", "/v1/teams/{teamId}/memberships", r -> {
            JsonObject t = teamForManager(r);
            for (JsonElement e : arr(r.jsonObject(), "memberships")) {
                JsonObject m = e.getAsJsonObject();
                need("accounts", str(m, "userId"));
                addMember(r.p("teamId"), str(t, "organizationId"), str(m, "userId"), str(m, "role"), !m.has("active") || bool(m, "active"));
            }
            r.status = 201;
            return s.node(members(r.p("teamId")));
        });
        s.route("GET", "/v1/roles", r -> {
            JsonObject u = r.q("userId") != null ? need("accounts", r.q("userId")) : r.user();
            r.user();
            return s.node(arr(u, "roles"));
        });
        s.route("GET", "/v1/reasons", r -> {
            r.user();
            List<String> reasons = new ArrayList<>();
            s.find("reasons", x -> r.q("type") == null || r.q("type").equals(str(x, "type"))).forEach(x -> reasons.add(str(x, "text")));
            return s.node(BackendServer.slice(reasons, 0, r.qi("count", 0)));
        });
        s.route("GET", "/v1/reporting/learner/{learnerId}", r -> {
            String uid = r.userId(), learner = r.p("learnerId");
            if (!uid.equals(learner) && !managesUser(uid, learner)) {
                throw new ApiError(403, "Forbidden", "Not a manager of this learner");
            }
            List<JsonObject> rows = new ArrayList<>();
            s.find("assignedCourses", ac -> learner.equals(str(ac, "assigneeId")) && typeFilter(ac, r.q("courseTypeFilter"))).forEach(ac -> rows.add(assignmentRow(ac, uid)));
            return numeric(r, rows, Map.of("role", uid.equals(learner) ? "self" : "manager"));
        });
        s.route("GET", "/v1/reporting/courses", r -> {
            List<String> teams = managedTeamIds(r.user());
            return numeric(r, courseRows(r, ac -> teams.contains(str(ac, "teamId")), true), null);
        });
        s.route("GET", "/v1/reporting/teams", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (String teamId : managedTeamIds(r.user())) {
                JsonObject t = s.get("teams", teamId);
                if (matches(r.q("q"), str(t, "name"))) {
                    rows.add(teamRow(t, r.q("courseTypeFilter"), null));
                }
            }
            return numeric(r, rows, null);
        });
        s.route("GET", "/v1/reporting/team/{teamId}/courses", r -> {
            teamForManager(r);
            return numeric(r, courseRows(r, ac -> r.p("teamId").equals(str(ac, "teamId")), false), null);
        });
        s.route("GET", "/v1/reporting/team/{teamId}/members", r -> {
            teamForManager(r);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : members(r.p("teamId"))) {
                if (!matches(r.q("q"), str(m, "username"), str(m, "firstName"), str(m, "lastName"))) {
                    continue;
                }
                JsonObject o = stats(s.find("assignedCourses", ac -> str(m, "userId").equals(str(ac, "assigneeId"))
                        && r.p("teamId").equals(str(ac, "teamId")) && typeFilter(ac, r.q("courseTypeFilter"))));
                o.add("learnerId", m.get("userId"));
                o.addProperty("learnerName", str(m, "firstName") + " " + str(m, "lastName"));
                rows.add(o);
            }
            return numeric(r, rows, null);
        });
        s.route("GET", "/v1/reporting/team/{teamId}/assignedCourses/{authoredCourseId}", r -> {
            JsonObject t = teamForManager(r);
            String uid = r.userId();
            List<JsonObject> acs = s.find("assignedCourses", ac -> r.p("teamId").equals(str(ac, "teamId"))
                    && r.p("authoredCourseId").equals(str(ac, "authoredCourseId")) && typeFilter(ac, r.q("courseTypeFilter")));
            List<JsonObject> rows = new ArrayList<>();
            acs.forEach(ac -> rows.add(assignmentRow(ac, uid)));
            if ("true".equals(r.q("dueDatesSorting"))) {
                BackendServer.sortBy(rows, "dueDate", false);
            }
            return numeric(r, rows, teamContext(t, r, acs));
        });
        s.route("GET", "/v1/reporting/course/{authoredCourseId}/due", r -> {
            List<String> teams = managedTeamIds(r.user());
            String uid = r.userId();
            List<JsonObject> acs = s.find("assignedCourses", ac -> teams.contains(str(ac, "teamId"))
                    && r.p("authoredCourseId").equals(str(ac, "authoredCourseId")) && typeFilter(ac, r.q("dueDateFilter")));
            List<JsonObject> rows = new ArrayList<>();
            acs.forEach(ac -> rows.add(assignmentRow(ac, uid)));
            List<JsonObject> any = s.find("assignedCourses", ac -> r.p("authoredCourseId").equals(str(ac, "authoredCourseId")));
            return numeric(r, rows, Map.of("courseName", any.isEmpty() ? "" : str(any.get(0), "title")));
        });
        s.route("GET", "/v1/reporting/course/{authoredCourseId}/team/{teamId}/due", r -> {
            JsonObject t = teamForManager(r);
            String uid = r.userId();
            List<JsonObject> acs = s.find("assignedCourses", ac -> r.p("teamId").equals(str(ac, "teamId"))
                    && r.p("authoredCourseId").equals(str(ac, "authoredCourseId")) && typeFilter(ac, r.q("dueDateFilter")));
            List<JsonObject> rows = new ArrayList<>();
            acs.forEach(ac -> rows.add(assignmentRow(ac, uid)));
            return numeric(r, rows, teamContext(t, r, acs));
        });
        s.route("GET", "/v1/reporting/team/{teamId}/due", r -> {
            JsonObject t = teamForManager(r);
            String uid = r.userId();
            List<JsonObject> rows = new ArrayList<>();
            s.find("assignedCourses", ac -> r.p("teamId").equals(str(ac, "teamId")) && typeFilter(ac, r.q("dueDateFilter")))
                    .forEach(ac -> rows.add(assignmentRow(ac, uid)));
            return numeric(r, rows, Map.of("teamName", str(t, "name"), "role", String.valueOf(roleIn(r.p("teamId"), r.userId()))));
        });
        s.route("GET", "/v1/reporting/team/{teamId}/learner/{learnerId}/due", r -> {
            JsonObject t = teamForManager(r);
            String uid = r.userId();
            List<JsonObject> rows = new ArrayList<>();
            s.find("assignedCourses", ac -> r.p("teamId").equals(str(ac, "teamId")) && r.p("learnerId").equals(str(ac, "assigneeId"))
                    && typeFilter(ac, r.q("dueDateFilter"))).forEach(ac -> rows.add(assignmentRow(ac, uid)));
            return numeric(r, rows, Map.of("teamName", str(t, "name"), "role", String.valueOf(roleIn(r.p("teamId"), r.userId()))));
        });
        s.route("GET", "/v1/reporting/course/{authoredCourseId}/teams", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (String teamId : managedTeamIds(r.user())) {
                JsonObject t = s.get("teams", teamId);
                if (matches(r.q("q"), str(t, "name")) && !s.find("assignedCourses", ac -> teamId.equals(str(ac, "teamId"))
                        && r.p("authoredCourseId").equals(str(ac, "authoredCourseId"))).isEmpty()) {
                    rows.add(teamRow(t, null, r.p("authoredCourseId")));
                }
            }
            return numeric(r, rows, null);
        });
    }

    private JsonObject teamRow(JsonObject t, String filter, String authoredCourseId) {
        String teamId = str(t, "teamId");
        JsonObject o = stats(s.find("assignedCourses", ac -> teamId.equals(str(ac, "teamId")) && typeFilter(ac, filter)
                && (authoredCourseId == null || authoredCourseId.equals(str(ac, "authoredCourseId")))));
        o.addProperty("teamId", teamId);
        o.add("teamName", t.get("name"));
        o.addProperty("memberCount", members(teamId).size());
        return o;
    }

    private Map<String, String> teamContext(JsonObject t, Request r, List<JsonObject> acs) throws ApiError {
        Map<String, String> c = new LinkedHashMap<>();
        c.put("teamName", str(t, "name"));
        c.put("courseName", acs.isEmpty() ? "" : str(acs.get(0), "title"));
        c.put("role", String.valueOf(roleIn(str(t, "teamId"), r.userId())));
        return c;
    }

    private void addMember(String teamId, String orgId, String userId, String role, boolean active) {
        JsonObject m = s.find("memberships", x -> teamId.equals(str(x, "teamId")) && userId.equals(str(x, "userId"))).stream().findFirst().orElse(new JsonObject());
        m.addProperty("teamId", teamId);
        m.addProperty("organizationId", orgId);
        m.addProperty("userId", userId);
        m.addProperty("role", role == null ? "member" : role);
        m.addProperty("active", active);
        if (!m.has("createdAt")) {
            m.addProperty("createdAt", now());
        }
        m.addProperty("updatedAt", now());
        s.put("memberships", m);
    }

    // ---- notices and featured content ---------------------------------------------------------

    private JsonObject noticeFor(JsonObject n, String uid) {
        JsonObject v = n.deepCopy();
        JsonObject read = s.get("noticeReads", uid + ":" + str(n, "noticeId"));
        v.add("lastReadAt", read == null ? null : read.get("lastReadAt"));
        return v;
    }

    private List<JsonObject> activeNotices(JsonObject u) {
        long t = now();
        return s.find("notices", n -> visible(u, n) && !bool(n, "draft") && !"inactive".equals(str(n, "state"))
                && (!n.has("startAt") || n.get("startAt").getAsLong() <= t) && (!n.has("endAt") || n.get("endAt").isJsonNull() || n.get("endAt").getAsLong() > t));
    }

    private void notices() {
        s.route("GET", "/v1/notices", r -> {
            JsonObject u = r.user();
            List<JsonObject> list = new ArrayList<>();
            activeNotices(u).forEach(n -> list.add(noticeFor(n, str(u, "s9id"))));
            BackendServer.sortBy(list, r.q("sortBy") != null ? r.q("sortBy") : "startAt", !"ASC".equalsIgnoreCase(r.q("sortByDir")));
            return s.nodePage(list, r.q("start"), r.qi("count", 0), false);
        });
        s.route("GET", "/v1/notices/{noticeId}", r -> {
            JsonObject u = r.user();
            JsonObject n = need("notices", r.p("noticeId"));
            if (!visible(u, n)) {
                throw notFound("notice");
            }
            return s.node(noticeFor(n, str(u, "s9id")));
        });
        s.route("PUT", "/v1/notices/{noticeId}/readStatus", r -> {
            String uid = r.userId();
            need("notices", r.p("noticeId"));
            JsonObject read = new JsonObject();
            read.addProperty("s9id", uid + ":" + r.p("noticeId"));
            read.addProperty("lastReadAt", now());
            s.put("noticeReads", read);
            r.status = 204;
            return null;
        });
        s.route("PUT", "/v1/notices/seenStatus", r -> {
            String uid = r.userId();
            JsonElement b = r.json();
            JsonArray ids = b.isJsonArray() ? b.getAsJsonArray() : new JsonArray();
            if (ids.isEmpty()) {
                activeNotices(r.user()).forEach(n -> ids.add(str(n, "noticeId")));
            }
            for (JsonElement id : ids) {
                JsonObject seen = new JsonObject();
                seen.addProperty("s9id", uid + ":" + id.getAsString());
                seen.addProperty("seenAt", now());
                s.put("noticeSeen", seen);
            }
            r.status = 204;
            return null;
        });
    }

    // ---- Live View (read host): TOC, search, autocomplete, glossary, notebook ------------------

    private String book(Request r) {
        return r.q("bookName");
    }

    private void liveView() {
        s.route("GET", "/read/tocs/{id}", r -> {
            for (JsonObject t : s.coll("liveTocs").values()) {
                JsonObject meta = t.getAsJsonObject("metadata");
                if (r.p("id").equals(str(t, "bundleHistoryId")) || meta != null && r.p("id").equals(str(meta, "shortname"))) {
                    return t;
                }
            }
            throw notFound("toc");
        });
        s.route("GET", "/read/searchresults", r -> {
            String q = String.valueOf(r.q("q")).toLowerCase(Locale.ROOT);
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject e : s.find("liveExhibits", e -> (book(r) == null || book(r).equals(str(e, "bookName")))
                    && String.valueOf(str(e, "content")).toLowerCase(Locale.ROOT).contains(q))) {
                JsonObject o = new JsonObject();
                for (String f : new String[] {"unitTitle", "exhibitId", "path", "chapterTitle", "exhibitTitle"}) {
                    o.add(f, e.get(f));
                }
                o.addProperty("content", snippet(str(e, "content"), q));
                hits.add(o);
            }
            int count = r.qi("count", 10), page = r.qi("pageStart", 0);
            JsonObject res = new JsonObject();
            res.add("searchResults", BackendServer.GSON.toJsonTree(BackendServer.slice(hits, page * count, count)));
            return s.core(r, res);
        });
        s.route("GET", "/read/autocomplete", r -> {
            String q = String.valueOf(r.q("q")).toLowerCase(Locale.ROOT);
            Set<String> terms = new java.util.TreeSet<>();
            for (JsonObject e : s.find("liveExhibits", e -> book(r) == null || book(r).equals(str(e, "bookName")))) {
                for (String w : String.valueOf(str(e, "content")).split("[^\\p{L}\\p{N}]+")) {
                    if (w.toLowerCase(Locale.ROOT).startsWith(q) && !w.isEmpty()) {
                        terms.add(w.toLowerCase(Locale.ROOT));
                    }
                }
            }
            int count = r.qi("count", 10), page = r.qi("pageStart", 0);
            return s.core(r, BackendServer.slice(new ArrayList<>(terms), page * count, count));
        });
        s.route("GET", "/read/glossaries", r -> {
            List<JsonObject> terms = s.find("glossaryTerms", g -> book(r) == null || book(r).equals(str(g, "bookName")));
            BackendServer.sortBy(terms, "term", false);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : BackendServer.slice(terms, r.qi("pageStart", 0), 50)) {
                JsonObject o = g.deepCopy();
                o.remove("bookName");
                o.remove("s9id");
                out.add(o);
            }
            return s.core(r, out);
        });
        s.route("GET", "/read/notebook", r -> {
            String uid = r.userId();
            List<JsonObject> notes = new ArrayList<>();
            for (JsonObject n : s.find("notations", n -> uid.equals(str(n, "userId")) && bool(n, "active")
                    && (r.q("bundleHistoryId") == null || r.q("bundleHistoryId").equals(str(n, "bundleHistoryId"))))) {
                JsonObject o = n.deepCopy();
                o.add("id", n.get("s9id"));
                o.addProperty("modified", n.get("lastModified").getAsLong() / 1000.0);
                o.add("displayDate", n.get("createdAt"));
                o.addProperty("producerId", uid);
                notes.add(o);
            }
            JsonObject page = s.corePage(r, notes, "pageStart", 20);
            return page;
        });
    }

    // ---- Ask gateway (/ai/): sources, queries, feedback, summaries, FAQs, prompt check --------

    private void askAuth(Request r) throws ApiError {
        String key = r.header("x-api-key"), auth = r.header("Authorization");
        String want = s.settings().has("aiApiKey") ? s.settings().get("aiApiKey").getAsString() : null;
        if (key == null || key.isEmpty() || auth == null || auth.isEmpty() || want != null && !want.equals(key)) {
            throw new ApiError(403, "Forbidden", "Missing or wrong API key");
        }
    }

    private static JsonObject ai(Object result) {
        JsonObject o = new JsonObject();
        o.add("result", BackendServer.GSON.toJsonTree(result));
        o.addProperty("statusCode", 200);
        return o;
    }

    private List<JsonObject> sources(String slug, String bundleId) {
        return s.find("askSources", x -> slug.equals(str(x, "slug")) && (bundleId == null || bundleId.isEmpty() || bundleId.equals(str(x, "bundleId"))));
    }

    private void ask() {
        s.route("GET", "/ai/v1/s3-inkdoc-list", r -> {
            askAuth(r);
            // The indexed titles: their bundle ids, once each.
            List<String> ids = new ArrayList<>();
            sources(r.q("slug"), r.q("bundleId")).forEach(x -> {
                if (!ids.contains(str(x, "bundleId"))) {
                    ids.add(str(x, "bundleId"));
                }
            });
            return ai(ids);
        });
        s.route("GET", "/ai/v1/polly-summary-list", r -> {
            askAuth(r);
            List<String> names = new ArrayList<>();
            s.find("summaries", x -> r.header("slug").equals(str(x, "slug")) && "audio".equals(str(x, "type"))).forEach(x -> names.add(str(x, "bundleId")));
            return ai(names);
        });
        s.route("POST", "/ai/v1/queries", r -> {
            askAuth(r);
            JsonArray bundleIds = arr(r.jsonObject(), "bundleIds");
            String[] words = r.q("query").toLowerCase(Locale.ROOT).split("\\W+");
            JsonObject sourcesMap = new JsonObject();
            JsonArray resultIds = new JsonArray();
            StringBuilder answer = new StringBuilder();
            for (JsonObject src : sources(r.q("slug"), null)) {
                if (!bundleIds.isEmpty() && !contains(bundleIds, str(src, "bundleId"))) {
                    continue;
                }
                String text = String.valueOf(str(src, "text"));
                int score = 0;
                for (String w : words) {
                    score += w.length() > 2 && text.toLowerCase(Locale.ROOT).contains(w) ? 1 : 0;
                }
                if (score > 0) {
                    sourcesMap.addProperty(str(src, "key"), str(src, "title") != null ? str(src, "title") : String.valueOf(score));
                    resultIds.add(str(src, "s9id"));
                    for (String sentence : text.split("(?<=[.!?])\\s+")) {
                        for (String w : words) {
                            if (w.length() > 2 && sentence.toLowerCase(Locale.ROOT).contains(w)) {
                                answer.append(answer.length() > 0 ? " " : "").append(sentence);
                                break;
                            }
                        }
                    }
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("completion", answer.length() == 0 ? "No answer was found in the selected sources." : answer.toString());
            result.addProperty("stop_reason", "stop_sequence");
            JsonObject q = new JsonObject();
            q.addProperty("query", r.q("query"));
            q.addProperty("slug", r.q("slug"));
            q.addProperty("languageCode", r.q("languageCode"));
            s.put("askQueries", q);
            JsonObject o = new JsonObject();
            o.add("result", result);
            o.add("sources", sourcesMap);
            o.add("resultIds", resultIds);
            o.add("queryId", q.get("queryId"));
            return o;
        });
        s.route("POST", "/ai/v1/feedback", r -> {
            askAuth(r);
            need("askQueries", r.q("queryId"));
            JsonObject f = r.jsonObject();
            f.addProperty("queryId", r.q("queryId"));
            f.addProperty("relevance", r.q("relevance"));
            f.addProperty("slug", r.q("slug"));
            s.put("askFeedback", f);
            JsonObject meta = new JsonObject();
            meta.add("RequestId", f.get("s9id"));
            meta.addProperty("HTTPStatusCode", 200);
            meta.addProperty("RetryAttempts", 0);
            return ai(Map.of("ResponseMetadata", meta));
        });
        s.route("GET", "/ai/v1/summaries", r -> {
            askAuth(r);
            for (JsonObject x : s.find("summaries", x -> r.q("slug").equals(str(x, "slug")) && r.q("bundleId").equals(str(x, "bundleId"))
                    && r.q("type").equals(str(x, "type")))) {
                return ai(str(x, "text"));
            }
            return ai(null);
        });
        s.route("GET", "/ai/v1/faqs", r -> {
            askAuth(r);
            List<JsonObject> faqs = new ArrayList<>();
            for (JsonObject x : s.find("faqs", x -> r.q("slug").equals(str(x, "slug")) && r.q("bundleId").equals(str(x, "bundleId")))) {
                JsonObject f = new JsonObject();
                f.addProperty("id", faqs.size() + 1);
                f.add("question", x.get("question"));
                f.add("answer", x.get("answer"));
                faqs.add(f);
            }
            return ai(faqs.isEmpty() ? null : faqs);
        });
        s.route("POST", "/ai/v1/sanitize-prompt", r -> {
            askAuth(r);
            String prompt = String.valueOf(str(r.jsonObject(), "prompt")).toLowerCase(Locale.ROOT);
            JsonObject o = new JsonObject();
            for (JsonElement term : arr(s.settings(), "blockedTerms")) {
                if (prompt.contains(term.getAsString().toLowerCase(Locale.ROOT))) {
                    JsonObject props = new JsonObject();
                    props.addProperty("classification", "toxic");
                    props.addProperty("toxicityScore", 1.0);
                    o.add("comprehendProperties", props);
                    o.addProperty("statusCode", 200);
                    return o;
                }
            }
            o.addProperty("success", "true");
            o.addProperty("statusCode", 200);
            return o;
        });
    }

    // ---- forms server (/forms/API/) and sheet lookup (/sheets/) ----------------------------------

    /** The forms server's time stamps: "yyyy-MM-dd HH:mm:ss", in its own zone (New York). */
    private static String formsNow() {
        return java.time.LocalDateTime.now(java.time.ZoneId.of("America/New_York"))
                .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private JsonObject formKey(Request r) throws ApiError {
        JsonObject k = s.get("formKeys", r.q("apiKey"));
        if (k == null) {
            throw new ApiError(401, "Unauthorized", "Unknown API key");
        }
        return k;
    }

    private static JsonObject wf(Object content) {
        JsonObject o = new JsonObject();
        o.addProperty("responseCode", 200);
        o.addProperty("message", "success");
        o.add("content", BackendServer.GSON.toJsonTree(content));
        o.addProperty("duration", "1ms");
        return o;
    }

    private static List<String> excludedStatuses(String filterJson) {
        List<String> out = new ArrayList<>();
        if (filterJson == null || filterJson.isEmpty()) {
            return out;
        }
        JsonObject f = com.google.gson.JsonParser.parseString(filterJson).getAsJsonObject();
        JsonObject inner = f.has("form") ? f.getAsJsonObject("form") : f;
        arr(inner, "status:ne").forEach(e -> out.add(e.getAsString()));
        return out;
    }

    /** Turns submission[3]=x, submission[3_first]=y fields into answers keyed by question id. */
    private JsonObject answers(String formId, Map<String, String> fields) {
        JsonObject questions = s.get("formQuestions", formId);
        JsonObject out = new JsonObject();
        fields.forEach((k, v) -> {
            String key = k.startsWith("submission[") ? k.substring(11, k.length() - 1) : k;
            String qid = key.contains("_") ? key.substring(0, key.indexOf('_')) : key;
            JsonObject q = questions != null && questions.has(qid) ? questions.getAsJsonObject(qid) : null;
            JsonObject a = out.has(qid) ? out.getAsJsonObject(qid) : new JsonObject();
            if (q != null) {
                for (String f : new String[] {"name", "order", "text", "type"}) {
                    a.add(f, q.get(f));
                }
            }
            if (key.equals(qid)) {
                a.addProperty("answer", v);
            } else {
                JsonObject parts = a.has("answer") && a.get("answer").isJsonObject() ? a.getAsJsonObject("answer") : new JsonObject();
                parts.addProperty(key.substring(qid.length() + 1), v);
                a.add("answer", parts);
            }
            out.add(qid, a);
        });
        return out;
    }

    private void forms() {
        s.route("GET", "/forms/API/user/{userName}/keys", r -> {
            formKey(r);
            return wf(s.find("formKeys", k -> r.p("userName").equals(str(k, "username"))));
        });
        s.route("GET", "/forms/API/team/user/me", r -> {
            String user = str(formKey(r), "username");
            List<JsonObject> teams = new ArrayList<>();
            for (JsonObject t : s.find("formTeams", t -> contains(arr(t, "members"), user))) {
                JsonObject o = new JsonObject();
                o.add("id", t.get("id"));
                o.add("name", t.get("name"));
                teams.add(o);
            }
            return wf(BackendServer.slice(teams, 0, r.qi("limit", 0)));
        });
        s.route("GET", "/forms/API/listings/team/{teamId}/assets", r -> {
            formKey(r);
            List<String> excluded = excludedStatuses(r.q("_filter"));
            return wf(BackendServer.slice(s.find("formAssets", a -> r.p("teamId").equals(str(a, "teamId"))
                    && !excluded.contains(str(a, "status"))), 0, r.qi("limit", 0)));
        });
        s.route("GET", "/forms/API/form/{formId}/properties", r -> {
            formKey(r);
            JsonObject p = s.get("formProperties", r.p("formId"));
            return wf(p == null ? Map.of("assigneeSubmissionPermission", "", "conditions", List.of()) : p);
        });
        s.route("GET", "/forms/API/form/{formId}/questions", r -> {
            formKey(r);
            JsonObject q = need("formQuestions", r.p("formId")).deepCopy();
            q.remove("s9id");
            return wf(q);
        });
        s.route("POST", "/forms/API/form/{formId}/submissions", r -> {
            JsonObject k = formKey(r);
            need("formQuestions", r.p("formId"));
            JsonObject sub = new JsonObject();
            sub.addProperty("form_id", r.p("formId"));
            sub.addProperty("ip", r.exchange.getRemoteAddress().getAddress().getHostAddress());
            sub.addProperty("created_at", formsNow());
            sub.addProperty("updated_at", (String) null);
            sub.addProperty("status", "ACTIVE");
            sub.addProperty("new", "1");
            sub.addProperty("flag", "0");
            sub.addProperty("notes", "");
            sub.add("username", k.get("username"));
            sub.addProperty("teamId", r.header("jf-team-id"));
            sub.add("answers", answers(r.p("formId"), r.form()));
            s.put("submissions", sub);
            return wf(Map.of("submissionID", str(sub, "id")));
        });
        s.route("POST", "/forms/API/submission/{submissionId}", r -> {
            formKey(r);
            JsonObject sub = need("submissions", r.p("submissionId"));
            JsonObject fresh = answers(str(sub, "form_id"), r.form());
            fresh.entrySet().forEach(e -> sub.getAsJsonObject("answers").add(e.getKey(), e.getValue()));
            sub.addProperty("updated_at", formsNow());
            return wf(Map.of("submissionID", r.p("submissionId")));
        });
        s.route("GET", "/forms/API/form/{formId}/submissions", r -> {
            String user = str(formKey(r), "username");
            List<String> excluded = excludedStatuses(r.q("filter"));
            return wf(BackendServer.slice(s.find("submissions", x -> r.p("formId").equals(str(x, "form_id")) && user.equals(str(x, "username"))
                    && !excluded.contains(str(x, "status"))), 0, r.qi("limit", 0)));
        });
        s.route("POST", "/forms/API/sheets/{formId}/form/{formId2}/automation/{automationId}/run", r -> {
            JsonObject k = formKey(r);
            JsonObject run = new JsonObject();
            run.addProperty("formId", r.p("formId"));
            run.addProperty("automationID", r.p("automationId"));
            run.add("username", k.get("username"));
            run.add("fields", BackendServer.GSON.toJsonTree(r.form()));
            return wf(s.put("automationRuns", run));
        });
        s.route("GET", "/forms/API/sheets/{formId}/sheet/{formId2}/view/{formId3}/columns", r -> {
            formKey(r);
            JsonObject c = s.get("formColumns", r.p("formId"));
            JsonObject out = c == null ? new JsonObject() : c.deepCopy();
            out.remove("s9id");
            return wf(out);
        });
        s.route("POST", "/sheets/spreadsheettoform/server.php", r -> {
            Map<String, String> f = r.form();
            for (JsonObject row : s.coll("sheetRows").values()) {
                if ((!f.containsKey("formID") || String.valueOf(f.get("formID")).equals(str(row, "formId")))
                        && f.containsValue(str(row, "lookup"))) {
                    JsonObject o = new JsonObject();
                    JsonObject result = new JsonObject();
                    result.add("values", row.get("values"));
                    result.add("labels", row.get("labels"));
                    o.add("result", result);
                    o.addProperty("success", true);
                    o.addProperty("message", "found");
                    o.addProperty("duration", "1ms");
                    return o;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("success", false);
            o.addProperty("message", "No matching row");
            o.addProperty("duration", "1ms");
            return o;
        });
    }
}
