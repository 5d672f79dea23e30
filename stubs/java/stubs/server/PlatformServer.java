/* Stand-in for the Kiwi platform server (a sign-in service that can't be had here). It keeps
 * sessions by cookie: a login with no credentials opens a trial session for the device, one with a
 * known account's name and password opens that account's session, a wrong password is refused.
 * The session's user (UUID, nickname, type) and login token come back in the JSON shapes the SDK
 * reads; the proxy fetches a page on this machine for the logged-in user. */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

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
    private final AtomicInteger dau = new AtomicInteger();

    public PlatformServer(String appDir, String appId) {
        this.appDir = appDir;
        this.appId = appId;
    }

    /** An account that can log in with this name and password. */
    public void addAccount(String username, String password, String nickname) {
        passwords.put(username, password);
        User user = new User(nickname, "1");
        accounts.put(username, user);
        byUuid.put(user.uuid, user);
    }

    /** How many daily-active reports came in. */
    public int dauCount() {
        return dau.get();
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
                    dau.incrementAndGet();
                    return new Response(200, "image/gif", new byte[] {'G', 'I', 'F', '8', '9', 'a'});
                default:
                    break;
            }
            if (path.equals("/opensocial/" + appId + "/")) {
                return proxy(request, session);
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
                .put("token", user.token == null ? newToken(user) : user.token)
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
}
