/*
 * Stand-in for the app's servers, written from dao/ServerAccesser: the sign-in (token) server, the
 * account API, the service registration API, the sports data API (profiles, putter sets, puttings
 * with their raw data) and the news pages. One small HTTP server on localhost. The token and
 * account parts are plain: the sign-in page creates an account for an e-mail address it has not
 * seen and issues tokens for it; there is no real identity provider. The data API stores what the
 * app sends and answers from it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {

    /** One stored putting: its JSON and its raw data parts by data id. */
    private static final class Putting {
        JSONObject json;
        final Map<String, byte[]> data = new LinkedHashMap<>();
    }

    /** Everything the servers keep for one user. */
    private static final class User {
        final JSONObject account = new JSONObject();
        String password;
        boolean registered;
        JSONObject profile;
        JSONObject putterSet;
        final Map<String, Putting> puttings = new LinkedHashMap<>();
    }

    private static final Pattern ACCOUNT = Pattern.compile(".*/users/([^/]+)/");
    private static final Pattern SERVICE = Pattern.compile(".*/users/([^/]+)/(get_service|register_service|unregister_service)/");
    private static final Pattern ONE_TIME_KEY = Pattern.compile(".*/auth/subjects/user/([^/]+)/login_onetime_keys/");
    private static final Pattern GOLF = Pattern.compile(".*/sports/users/([^/]+)/golf/(profile/|putterset/|puttings/?(?:([^/]+)/?(?:data/([^/]+)/)?)?)");

    private final HttpServer server;
    private final AtomicInteger counter = new AtomicInteger(1000);
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, Long> pages = new HashMap<>();
    private final long started = System.currentTimeMillis() / 1000 * 1000;
    private int failStatus;
    private String failError;
    private volatile long delay;

    public AppServer() throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The server goes down: connections are refused from now on. */
    public void stop() {
        server.stop(0);
    }

    /** The next data or account request is answered with this HTTP error and error code (no body when null). */
    public synchronized void failNext(int status, String error) {
        failStatus = status;
        failError = error;
    }

    /** Each request is answered this many milliseconds late, as over a slow network. */
    public void delay(long ms) {
        delay = ms;
    }

    /** Every access token issued so far stops being accepted (refresh tokens too). */
    public synchronized void revokeTokens() {
        accessTokens.clear();
        refreshTokens.clear();
    }

    /** A news page changes now. */
    public synchronized void touchPage(String path) {
        pages.put(path, System.currentTimeMillis() / 1000 * 1000);
    }

    public synchronized int puttingCount(String userId) {
        User user = users.get(userId);
        return user == null ? 0 : user.puttings.size();
    }

    public synchronized String userIdOf(String email) {
        for (Map.Entry<String, User> e : users.entrySet()) {
            if (email.equals(e.getValue().account.optString("email_address"))) {
                return e.getKey();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String method = exchange.getRequestMethod();
            Matcher m;
            if (delay > 0) {
                Thread.sleep(delay);
            }
            synchronized (this) {
                if (path.endsWith("/login")) {
                    login(exchange);
                } else if (path.endsWith("/auth/token/")) {
                    token(exchange);
                } else if (path.contains("/pages/")) {
                    page(exchange, path);
                } else if (failStatus != 0) {
                    int status = failStatus;
                    failStatus = 0;
                    error(exchange, status, failError);
                } else if ((m = GOLF.matcher(path)).matches()) {
                    golf(exchange, method, m);
                } else if ((m = SERVICE.matcher(path)).matches()) {
                    service(exchange, method, m.group(1), m.group(2));
                } else if ((m = ONE_TIME_KEY.matcher(path)).matches()) {
                    User user = authorized(exchange, m.group(1));
                    if (user != null) {
                        send(exchange, 201, new JSONObject().put("login_onetime_key", "k" + counter.incrementAndGet()));
                    }
                } else if ((m = ACCOUNT.matcher(path)).matches()) {
                    account(exchange, method, m.group(1));
                } else {
                    error(exchange, 404, "not_found");
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (JSONException e) {
            byte[] bytes = "{\"error\":\"invalid_request\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(400, bytes.length);
            exchange.getResponseBody().write(bytes);
        } finally {
            exchange.close();
        }
    }

    // ---------------------------------------------------------------- sign-in and tokens

    /**
     * The sign-in page: signs the user in, or signs up an e-mail address it has not seen, and sends
     * the browser back to the app with a one-time code.
     */
    private void login(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> q = form(exchange.getRequestURI().getRawQuery());
        String email = q.get("email");
        String userId = userIdOf(email);
        String redirect = "epsonmtracerputter://login?";
        if (userId == null) {
            userId = "u" + counter.incrementAndGet();
            User user = new User();
            user.password = q.get("password");
            user.account.put("id", userId).put("email_address", email).put("email_address_verified", true)
                    .put("sex", 0).put("registration_completed", true).put("sensing_id", false)
                    .put("language", "en").put("country", "us").put("time_zone", "UTC");
            users.put(userId, user);
        }
        if (users.get(userId).password.equals(q.get("password"))) {
            String code = "c" + counter.incrementAndGet();
            codes.put(code, userId);
            redirect += "code=" + code;
        } else {
            redirect += "error=access_denied";
        }
        redirect += "&state=" + URLEncoder.encode(q.getOrDefault("state", ""), "UTF-8");
        exchange.getResponseHeaders().set("Location", redirect);
        exchange.sendResponseHeaders(302, -1);
    }

    private void token(HttpExchange exchange) throws IOException, JSONException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Any Basic credentials are accepted because only the scheme prefix is checked; an OAuth
        // 2.0 token endpoint would authenticate the client and answer invalid_client for a wrong
        // client id or secret.
        if (auth == null || !auth.startsWith("Basic ")) {
            error(exchange, 401, "invalid_client");
            return;
        }
        Map<String, String> form = form(new String(body(exchange), StandardCharsets.UTF_8));
        String grant = form.get("grant_type");
        String userId = null;
        if ("authorization_code".equals(grant)) {
            userId = codes.remove(form.get("code"));
        } else if ("password".equals(grant)) {
            String id = userIdOf(form.getOrDefault("username", ""));
            if (id != null && users.get(id).password.equals(form.get("password"))) {
                userId = id;
            }
        } else if ("refresh_token".equals(grant)) {
            userId = refreshTokens.get(form.get("refresh_token"));
        }
        if (userId == null) {
            error(exchange, 400, "invalid_grant");
            return;
        }
        String access = "a" + counter.incrementAndGet();
        String refresh = "r" + counter.incrementAndGet();
        accessTokens.put(access, userId);
        refreshTokens.put(refresh, userId);
        long now = System.currentTimeMillis() / 1000;
        JSONObject payload = new JSONObject().put("iss", "standin").put("sub", "user:" + userId)
                .put("aud", "app").put("exp", now + 3600).put("iat", now).put("acr", "1").put("sid", access);
        // The id_token only has a JWT's three-part shape: its header and signature parts are fixed
        // text, so it carries no real signature, unlike an OpenID Connect provider's signed ID
        // token.
        String idToken = "h." + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)) + ".s";
        send(exchange, 200, new JSONObject().put("access_token", access).put("token_type", "Bearer")
                .put("expires_in", 3600).put("refresh_token", refresh).put("subject_type", "user")
                .put("subject_id", userId).put("id_token", idToken));
    }

    /** The user the bearer token belongs to, when it is this user; otherwise answers 401. */
    private User authorized(HttpExchange exchange, String userId) throws IOException, JSONException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String owner = auth == null ? null : accessTokens.get(auth.replaceFirst("^Bearer ", ""));
        if (owner == null || !owner.equals(userId) || !users.containsKey(userId)) {
            error(exchange, 401, "access_token_verification_failed");
            return null;
        }
        return users.get(userId);
    }

    // ---------------------------------------------------------------- accounts and service

    private void account(HttpExchange exchange, String method, String userId) throws IOException, JSONException {
        User user = authorized(exchange, userId);
        if (user == null) {
            return;
        }
        if ("PUT".equals(method)) {
            JSONObject change = new JSONObject(new String(body(exchange), StandardCharsets.UTF_8));
            for (String key : keys(change)) {
                if (!"id".equals(key) && !"email_address".equals(key)) {
                    user.account.put(key, change.get(key));
                }
            }
        }
        send(exchange, 200, user.account);
    }

    private void service(HttpExchange exchange, String method, String userId, String action) throws IOException, JSONException {
        User user = authorized(exchange, userId);
        if (user == null) {
            return;
        }
        if ("register_service".equals(action)) {
            if (user.registered) {
                error(exchange, 400, "already_registered");
                return;
            }
            user.registered = true;
            user.profile = stamp(new JSONObject(new String(body(exchange), StandardCharsets.UTF_8))
                    .getJSONObject("profile"));
        } else if ("unregister_service".equals(action)) {
            user.registered = false;
            user.profile = null;
            user.putterSet = null;
            user.puttings.clear();
        }
        JSONObject service = new JSONObject().put("registered", user.registered);
        if (user.profile != null) {
            service.put("profile", user.profile);
        }
        send(exchange, 200, service);
    }

    // ---------------------------------------------------------------- sports data

    private void golf(HttpExchange exchange, String method, Matcher m) throws IOException, JSONException {
        User user = authorized(exchange, m.group(1));
        if (user == null) {
            return;
        }
        if (!user.registered) {
            error(exchange, 404, "sports_user_not_registered");
            return;
        }
        String part = m.group(2);
        if (part.equals("profile/")) {
            if ("PUT".equals(method)) {
                user.profile = stamp(new JSONObject(new String(body(exchange), StandardCharsets.UTF_8)));
            }
            send(exchange, 200, user.profile == null ? new JSONObject() : user.profile);
        } else if (part.equals("putterset/")) {
            if ("PUT".equals(method)) {
                user.putterSet = stamp(new JSONObject(new String(body(exchange), StandardCharsets.UTF_8)));
                send(exchange, 200, new JSONObject().put("etag", user.putterSet.get("etag"))
                        .put("updated_at", user.putterSet.get("updated_at")));
            } else {
                send(exchange, 200, user.putterSet == null ? new JSONObject() : user.putterSet);
            }
        } else if (m.group(3) == null) {
            if ("POST".equals(method)) {
                registerPutting(exchange, user);
            } else {
                listPuttings(exchange, user);
            }
        } else {
            Putting putting = user.puttings.get(m.group(3));
            if (putting == null) {
                error(exchange, 404, "not_found");
            } else if (m.group(4) != null) {
                byte[] data = putting.data.get(m.group(4));
                if (data == null) {
                    error(exchange, 404, "not_found");
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, data.length);
                exchange.getResponseBody().write(data);
            } else if ("DELETE".equals(method)) {
                user.puttings.remove(m.group(3));
                send(exchange, 200, new JSONObject());
            } else {
                if ("PUT".equals(method)) {
                    JSONObject change = new JSONObject(new String(body(exchange), StandardCharsets.UTF_8));
                    for (String key : keys(change)) {
                        if (!"id".equals(key) && !"measurement".equals(key)) {
                            putting.json.put(key, change.get(key));
                        }
                    }
                    stamp(putting.json);
                }
                send(exchange, 200, project(putting.json, exchange.getRequestURI().getRawQuery()));
            }
        }
    }

    /** A new putting, as multipart parts: "putting", "environment" and one part per raw data id. */
    private void registerPutting(HttpExchange exchange, User user) throws IOException, JSONException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = multipart(body(exchange), type.substring(type.indexOf("boundary=") + 9));
        JSONObject json = new JSONObject(new String(parts.remove("putting"), StandardCharsets.UTF_8));
        parts.remove("environment");
        for (Putting other : user.puttings.values()) {
            if (json.optString("measured_at").equals(other.json.optString("measured_at"))) {
                error(exchange, 400, "resource_duplicated");
                return;
            }
        }
        Putting putting = new Putting();
        putting.data.putAll(parts);
        json.put("id", "p" + counter.incrementAndGet());
        putting.json = stamp(json);
        user.puttings.put(json.getString("id"), putting);
        send(exchange, 201, new JSONObject().put("id", json.get("id")).put("etag", json.get("etag")));
    }

    /** The user's puttings, newest measurement first, paged by limit and offset. */
    private void listPuttings(HttpExchange exchange, User user) throws IOException, JSONException {
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> q = form(query);
        List<JSONObject> all = new ArrayList<>();
        for (Putting p : user.puttings.values()) {
            all.add(p.json);
        }
        all.sort((a, b) -> b.optString("measured_at").compareTo(a.optString("measured_at")));
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "100"));
        JSONArray items = new JSONArray();
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
            items.put(project(all.get(i), query));
        }
        send(exchange, 200, new JSONObject().put("total", all.size()).put("items", items));
    }

    /** Only the top-level keys that ?filter= names, or all of them without a filter. */
    private static JSONObject project(JSONObject json, String query) throws JSONException {
        String filter = form(query).get("filter");
        if (filter == null) {
            return json;
        }
        JSONObject result = new JSONObject();
        for (String key : filter.split(",")) {
            if (json.has(key)) {
                result.put(key, json.get(key));
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- news pages

    /** A page answers 304 when it has not changed since If-Modified-Since; the Date header says when. */
    private void page(HttpExchange exchange, String path) throws IOException, JSONException {
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        long modified = pages.getOrDefault(path, started);
        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        try {
            if (since != null && http.parse(since).getTime() >= modified) {
                exchange.sendResponseHeaders(304, -1);
                return;
            }
        } catch (java.text.ParseException e) {
            // an unreadable date counts as none
        }
        byte[] html = "<html><body>news</body></html>".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        exchange.sendResponseHeaders(200, html.length);
        exchange.getResponseBody().write(html);
    }

    // ---------------------------------------------------------------- helpers

    /** A new etag and update time on a stored object. */
    private JSONObject stamp(JSONObject json) throws JSONException {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        json.remove("dirtyFlag");
        json.put("etag", "e" + counter.incrementAndGet());
        json.put("updated_at", iso.format(new Date()));
        return json;
    }

    private static List<String> keys(JSONObject json) {
        List<String> keys = new ArrayList<>();
        json.keys().forEachRemaining(keys::add);
        return keys;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null) {
            return values;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return values;
    }

    /** Splits a multipart/form-data body into its parts by name. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, headersEnd);
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                int dataStart = headersEnd + 4;
                int dataEnd = next - 2;
                byte[] data = new byte[dataEnd - dataStart];
                System.arraycopy(body, dataStart, data, 0, data.length);
                parts.put(name.group(1), data);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] body(HttpExchange exchange) throws IOException, JSONException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, JSONObject json) throws IOException, JSONException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
    }

    private static void error(HttpExchange exchange, int status, String error) throws IOException, JSONException {
        if (error == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        send(exchange, status, new JSONObject().put("error", error));
    }
}
