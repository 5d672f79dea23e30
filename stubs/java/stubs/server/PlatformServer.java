/* Stand-in for the Kiwi platform server (a sign-in service that can't be had here). It keeps
 * sessions by cookie: a login with no credentials opens a trial session for the device, one with a
 * known account's name and password opens that account's session, a wrong password is refused.
 * The session's user (UUID, nickname, type) and login token come back in the JSON shapes the SDK
 * reads; the proxy fetches a page on this machine for the logged-in user. The social pages
 * (people, friends, board, minimail, my page) and the REST API (signed with the app's OAuth
 * consumer, the user named by xoauth_requestor_id) keep what the users post and answer from it. */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer extends StandInServer {
    static final String COOKIE = "KSID";

    /** A platform user. Type is the platform's user type, "1" joined to "4" alliance ("3" trial). */
    public static final class User {
        final String uuid = UUID.randomUUID().toString();
        final String nickname;
        final String type;
        String token;

        User(String nickname, String type) {
            this.nickname = nickname;
            this.type = type;
        }
    }

    private final String appDir;
    private final String appId;
    private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
    private final Map<String, User> accounts = new ConcurrentHashMap<String, User>();
    private final Map<String, User> sessions = new ConcurrentHashMap<String, User>();
    private final Map<String, User> byUuid = new ConcurrentHashMap<String, User>();
    private final List<String> dau = new CopyOnWriteArrayList<String>();
    private final AtomicInteger ids = new AtomicInteger();
    /** Friend requests: group id to {from uuid, to uuid, status}. */
    private final Map<String, String[]> friends = new ConcurrentHashMap<String, String[]>();
    /** Board and minimail messages, newest last. */
    private final List<JSONObject> board = new CopyOnWriteArrayList<JSONObject>();
    private final List<JSONObject> minimail = new CopyOnWriteArrayList<JSONObject>();
    /** REST collections: path to entries. */
    private final Map<String, List<JSONObject>> collections = new ConcurrentHashMap<String, List<JSONObject>>();
    private final List<String> devices = new CopyOnWriteArrayList<String>();

    private final String consumerKey;

    public PlatformServer(String appDir, String appId, String consumerKey) {
        this.appDir = appDir;
        this.appId = appId;
        this.consumerKey = consumerKey;
    }

    /** An account that can log in with this name and password; answers its uuid. */
    public String addAccount(String username, String password, String nickname) {
        passwords.put(username, password);
        User user = new User(nickname, "1");
        accounts.put(username, user);
        byUuid.put(user.uuid, user);
        return user.uuid;
    }

    /** The uuids that the daily-active reports named, in order. */
    public List<String> dau() {
        return dau;
    }

    /** The push device ids registered. */
    public List<String> devices() {
        return devices;
    }

    @Override
    protected Response answer(Request request) {
        String path = request.path;
        if (path.startsWith("/" + appDir + "/")) {
            path = path.substring(appDir.length() + 1);
        }
        User session = sessions.get(String.valueOf(request.cookies.get(COOKIE)));
        try {
            switch (path) {
                case "/auth/login.php":
                    return login(request, session);
                case "/auth/checkLoginStatus.php":
                    return Response.json(check(session).toString());
                case "/auth/checkUuid.php":
                    return checkUuid(request.param("uuid"));
                case "/auth/appAuth/request.php":
                    return session == null ? failure(401, "authorization", "no session")
                            : Response.json(ok().put("token", newToken(session)).toString());
                case "/auth/appAuth/delete.php":
                    if (session != null && session.token != null && session.token.equals(request.param("token"))) {
                        session.token = null;
                    }
                    return Response.json(ok().toString());
                case "/dau.gif":
                    dau.add(request.param("uuid"));
                    return new Response(200, "image/gif", new byte[] {'G', 'I', 'F', '8', '9', 'a'});
                default:
                    break;
            }
            if (path.equals("/opensocial/" + appId + "/")) {
                return proxy(request, session);
            }
            if (path.startsWith("/rest/")) {
                return rest(request, path);
            }
            Response social = social(request, path, session);
            if (social != null) {
                return social;
            }
            if (path.endsWith(".php")) {
                return Response.html("<html><body><p>" + path + "</p></body></html>");
            }
            return null;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Response login(Request request, User session) throws JSONException {
        String username = request.param("username");
        User user;
        if (username != null) {
            String password = passwords.get(username);
            if (password == null || !password.equals(request.param("password"))) {
                return failure(403, "login_failed", "wrong name or password");
            }
            user = accounts.get(username);
        } else {
            user = session != null ? session : new User("guest", "3");
        }
        byUuid.put(user.uuid, user);
        String id = UUID.randomUUID().toString();
        sessions.put(id, user);
        return Response.json(check(user).toString()).header("Set-Cookie", COOKIE + "=" + id + "; Path=/");
    }

    private JSONObject check(User user) throws JSONException {
        if (user == null) {
            return ok().put("login_status", false);
        }
        JSONObject viewer = new JSONObject().put("uuid", user.uuid).put("nickname", user.nickname)
                .put("thumbnail_url", "").put("type", user.type);
        return ok().put("login_status", true).put("app_id", appId).put("app_installed", true)
                .put("info", new JSONObject().put("uuid", user.uuid).put("nickname", user.nickname).put("thumbnail_url", ""))
                .put("NS", new JSONObject().put("profile_viewer", viewer));
    }

    private Response checkUuid(String uuid) throws JSONException {
        User user = uuid == null ? null : byUuid.get(uuid);
        if (user == null) {
            return failure(404, "not_found", "unknown uuid");
        }
        return Response.json(ok().put("user_status", 1).put("user_type", Integer.parseInt(user.type)).toString());
    }

    /** Fetches a page on this machine for the logged-in user and hands back its body as content. */
    private Response proxy(Request request, User session) throws JSONException {
        if (session == null) {
            return failure(401, "authorization", "no session");
        }
        String target = request.param("url");
        if (target == null || !(target.startsWith("http://127.0.0.1") || target.startsWith("http://localhost"))) {
            return failure(400, "parameter_error", "url must be on this machine");
        }
        try {
            String separator = target.contains("?") ? "&" : "?";
            HttpURLConnection c = (HttpURLConnection) new URL(target + separator + "opensocial_app_id=" + appId
                    + "&opensocial_viewer_id=" + session.uuid).openConnection();
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return Response.json(ok().put("content", new String(out.toByteArray(), StandardCharsets.UTF_8)).toString());
            } finally {
                c.disconnect();
            }
        } catch (java.io.IOException e) {
            return failure(502, "proxy_error", String.valueOf(e));
        }
    }

    private static String newToken(User user) {
        user.token = UUID.randomUUID().toString();
        return user.token;
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", true);
    }

    static Response failure(int statusCode, String kind, String message) throws JSONException {
        return Response.json(new JSONObject().put("status", false).put("status_code", statusCode)
                .put("kind", kind).put("message", message).toString());
    }

    private JSONObject profile(User user) throws JSONException {
        return new JSONObject().put("uuid", user.uuid).put("nickname", user.nickname).put("thumbnail_url", "");
    }

    private JSONObject page(List<JSONObject> list, String page) throws JSONException {
        return ok().put("list", new JSONArray(list)).put("max_page", 1).put("page_index", 1)
                .put("page_now", page == null ? "1" : page).put("total_count", list.size());
    }

    /** The social pages of a logged-in user; null when the path is none of them. */
    private Response social(Request request, String path, User session) throws JSONException {
        if (!path.startsWith("/people/") && !path.startsWith("/groups/") && !path.startsWith("/board/")
                && !path.startsWith("/minimail/") && !path.startsWith("/base/") && !path.startsWith("/auth/device/")
                && !path.startsWith("/app/") && !path.startsWith("/coin/") && !path.startsWith("/payment/")
                && !path.startsWith("/ranking/") && !path.startsWith("/respect/") && !path.startsWith("/alert/")
                && !path.startsWith("/auth//globalSession/")) {
            return null;
        }
        if (session == null) {
            return failure(401, "authorization", "no session");
        }
        switch (path) {
            case "/people/": {
                User owner = request.param("owner") == null ? session : byUuid.get(request.param("owner"));
                if (owner == null) return failure(404, "not_found", "unknown owner");
                JSONObject viewer = profile(session).put("type", session.type);
                return Response.json(ok().put("info", profile(owner)).put("NS", new JSONObject().put("profile_viewer", viewer)).toString());
            }
            case "/people/search.php":
            case "/people/latest.php": {
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (User user : byUuid.values()) {
                    String name = request.param("nickname");
                    if (name == null || user.nickname.contains(name)) found.add(profile(user));
                }
                return Response.json(ok().put("list", new JSONArray(found)).toString());
            }
            case "/groups/": {
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (Map.Entry<String, String[]> friend : friends.entrySet()) {
                    String[] f = friend.getValue();
                    if (f[0].equals(session.uuid) || f[1].equals(session.uuid)) {
                        User other = byUuid.get(f[0].equals(session.uuid) ? f[1] : f[0]);
                        list.add(new JSONObject().put("group_id", friend.getKey()).put("group_name", request.param("group"))
                                .put("status", f[2]).put("profile_from", other == null ? JSONObject.NULL : profile(other)));
                    }
                }
                return Response.json(page(list, request.param("page")).toString());
            }
            case "/groups/regist.php": {
                String id = String.valueOf(ids.incrementAndGet());
                friends.put(id, new String[] {session.uuid, request.param("uuid_to"), "0"});
                return Response.json(ok().put("group_id", id).toString());
            }
            case "/groups/approval.php": {
                String[] f = friends.get(String.valueOf(request.param("group_id")));
                if (f == null || !f[1].equals(session.uuid)) return failure(404, "not_found", "no such request");
                if ("1".equals(request.param("reception"))) f[2] = "1";
                return Response.json(ok().toString());
            }
            case "/groups/deleteRegist.php":
                return friends.remove(String.valueOf(request.param("group_id"))) == null
                        ? failure(404, "not_found", "no such request") : Response.json(ok().toString());
            case "/board/":
                return Response.json(page(board, request.param("page")).toString());
            case "/board/regist.php": {
                Map<String, byte[]> parts = multipart(request);
                board.add(message(session, new String(parts.getOrDefault("comment", new byte[0]), StandardCharsets.UTF_8),
                        new String(parts.getOrDefault("owner", new byte[0]), StandardCharsets.UTF_8))
                        .put("image_size", parts.containsKey("file1") ? parts.get("file1").length : 0));
                return Response.json(ok().toString());
            }
            case "/minimail/": {
                List<JSONObject> mine = new ArrayList<JSONObject>();
                for (JSONObject mail : minimail) {
                    if (mail.getJSONObject("profile_to").getString("uuid").equals(session.uuid)) {
                        mine.add(mail);
                        mail.put("read", true);
                    }
                }
                return Response.json(page(mine, request.param("page")).toString());
            }
            case "/base/mypage.php": {
                int unread = 0;
                for (JSONObject mail : minimail) {
                    if (mail.getJSONObject("profile_to").getString("uuid").equals(session.uuid) && !mail.optBoolean("read")) unread++;
                }
                return Response.json(ok().put("info", new JSONObject().put("mesg_info", String.valueOf(unread))).toString());
            }
            case "/base/dateTime.php":
            {
                // the platform's time is Japan's
                java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
                format.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
                return Response.json(ok().put("date_time", format.format(new java.util.Date())).toString());
            }
            case "/coin/history/coinBookUrl.php":
                return Response.json(ok().put("coinBookUrl", "http://" + request.headers.get("Host").get(0) + "/coin/book.php").toString());
            case "/auth/device/regist.php":
                devices.add(request.param("device_id"));
                return Response.json(ok().toString());
            default:
                // the other pages answer with what they were asked
                return Response.json(ok().put("path", path).put("params", new JSONObject(firstValues(request))).toString());
        }
    }

    private JSONObject message(User from, String body, String to) throws JSONException {
        User recipient = byUuid.get(to);
        return new JSONObject().put("message_id", String.valueOf(ids.incrementAndGet()))
                .put("comment", new JSONObject().put("content", body)).put("entry_date", "2026-01-01 00:00:00")
                .put("profile_from", profile(from)).put("profile_to", recipient == null ? new JSONObject().put("uuid", to) : profile(recipient));
    }

    private static Map<String, String> firstValues(Request request) {
        Map<String, String> values = new java.util.TreeMap<String, String>();
        for (String key : request.params.keySet()) values.put(key, request.param(key));
        return values;
    }

    /** The parts of a multipart/form-data body, by name. */
    static Map<String, byte[]> multipart(Request request) {
        Map<String, byte[]> parts = new java.util.HashMap<String, byte[]>();
        String type = request.headers.get("Content-Type").get(0);
        String mark = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0];
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(mark))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) continue;
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(split + 4, part.length() - 2);
            parts.put(key, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    /**
     * The REST API: a request must carry the app's OAuth signature; its user is the
     * xoauth_requestor_id. Messages go to the board (public) or to minimail (private); every other
     * path is a collection that keeps what is posted or put and answers with it.
     */
    private Response rest(Request request, String path) throws JSONException {
        String authorization = request.headers.containsKey("Authorization") ? request.headers.get("Authorization").get(0) : "";
        User user = byUuid.get(String.valueOf(request.param("xoauth_requestor_id")));
        // Only checks that an oauth_signature is present and that the consumer key matches; the
        // signature itself is never verified here, unlike an OAuth 1.0 provider, which rejects a
        // request whose signature does not match.
        if (!authorization.contains("oauth_signature=") || !authorization.contains("oauth_consumer_key=\"" + consumerKey + "\"") || user == null) {
            return new Response(401, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        }
        JSONObject posted = request.body.length == 0 ? null : new JSONObject(new String(request.body, StandardCharsets.UTF_8));
        if (path.equals("/rest/messages/@me/@outbox") && "POST".equals(request.method)) {
            JSONArray to = posted.getJSONArray("recipients");
            JSONObject mail = message(user, posted.getString("body"), to.getString(0));
            if ("PUBLIC_MESSAGE".equals(posted.optString("type"))) {
                board.add(mail);
            } else {
                minimail.add(mail.put("minimail_id", mail.getString("message_id"))
                        .put("title", new JSONObject().put("content", posted.optString("title")))
                        .put("body", new JSONObject().put("content", posted.getString("body"))));
            }
            return new Response(201, "application/json", new JSONObject().put("entry", mail).toString().getBytes(StandardCharsets.UTF_8));
        }
        if (path.startsWith("/rest/people/")) {
            return Response.json(new JSONObject().put("entry", profile(user).put("id", user.uuid)).toString());
        }
        String collection = path.replace("@me", user.uuid);
        JSONObject one = entry(collection);
        if (one != null) {
            // one entry of a collection: its path is the collection's and the entry's id (and a status to put)
            if ("PUT".equals(request.method)) one.put("status", collection.substring(collection.lastIndexOf('/') + 1));
            return Response.json(new JSONObject().put("entry", one).toString());
        }
        List<JSONObject> entries = collections.computeIfAbsent(collection, k -> new CopyOnWriteArrayList<JSONObject>());
        switch (request.method) {
            case "POST":
            case "PUT": {
                JSONObject entry = posted == null ? new JSONObject() : posted;
                entry.put("id", String.valueOf(ids.incrementAndGet()));
                entries.add(entry);
                return new Response(201, "application/json", new JSONObject().put("entry", entry).toString().getBytes(StandardCharsets.UTF_8));
            }
            case "DELETE": {
                String fields = request.param("fields");
                for (JSONObject entry : entries) {
                    if (fields == null) {
                        entries.remove(entry);
                    } else {
                        for (String field : fields.split(",")) entry.remove(field);
                    }
                }
                return Response.json("{}");
            }
            default:
                return Response.json(new JSONObject().put("entry", new JSONArray(entries)).put("totalResults", entries.size()).toString());
        }
    }

    /** The entry that a path under a collection names by its id, or null. */
    private JSONObject entry(String path) throws JSONException {
        for (String parent = path; parent.lastIndexOf('/') > 0; parent = parent.substring(0, parent.lastIndexOf('/'))) {
            String id = path.substring(parent.length()).split("/").length > 1 ? path.substring(parent.length()).split("/")[1] : null;
            List<JSONObject> entries = collections.get(parent);
            if (entries != null && id != null) {
                for (JSONObject e : entries) {
                    if (id.equals(e.optString("id"))) return e;
                }
            }
        }
        return null;
    }
}
