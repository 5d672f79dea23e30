/* Stand-in for the ad server (the ad network's server can't be had here). It keeps a login
 * session by cookie (the reward side needs a user id), records installs, install reports, reads
 * and analysis posts as they come, and serves its own small catalogue of ads: the ad data and
 * templates in the JSON shapes the SDK parses, a template and images as files, and plain HTML
 * pages for the list and the end card. Its logins, the web view's too, answer JSON with the
 * session cookie. */
package stubs.server;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdServer extends StandInServer {
    static final String COOKIE = "VSID";
    static final String OK_CODE = "100000000";
    static final String AUTH_ERROR_CODE = "202403001";
    /** A 1x1 PNG, the catalogue's image. */
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 1, 0, 0, 0, 1,
        8, 2, 0, 0, 0, (byte) 0x90, 'w', 'S', (byte) 0xde, 0, 0, 0, 12, 'I', 'D', 'A', 'T', 8, (byte) 0xd7, 99, (byte) 0xf8, (byte) 0xcf,
        (byte) 0xc0, 0, 0, 3, 1, 1, 0, 0x18, (byte) 0xdd, (byte) 0x8d, (byte) 0xb0, 0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xae, 'B', 0x60, (byte) 0x82};

    private final String base;
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private final Set<String> installs = ConcurrentHashMap.newKeySet();
    private final Set<String> reads = ConcurrentHashMap.newKeySet();
    private final List<String> reported = new CopyOnWriteArrayList<String>();
    private final List<String> analysis = new CopyOnWriteArrayList<String>();

    public AdServer(String base) {
        this.base = base;
    }

    /** The devices (UDIDs) that reported an install. */
    public Set<String> installs() {
        return installs;
    }

    /** The app ids that install reports named. */
    public List<String> reportedAppIds() {
        return reported;
    }

    /** The analysis posts, as "path status", a click as "path ad id". */
    public List<String> analysisPosts() {
        return analysis;
    }

    /** The ad ids registered as read. */
    public Set<String> reads() {
        return reads;
    }

    @Override
    protected Response answer(Request request) {
        try {
            String session = sessions.get(String.valueOf(request.cookies.get(COOKIE)));
            switch (request.path) {
                case "/recommend/auth/login":
                    return login(request, "recommend");
                case "/reward/auth/login":
                    if (request.param("user_id") == null || request.param("user_id").isEmpty()) {
                        return Response.json(envelope(false, AUTH_ERROR_CODE).toString());
                    }
                    return login(request, "reward");
                case "/recommend/auth/check":
                case "/reward/auth/check":
                    return Response.json(new JSONObject().put("status", true).put("login_status", session != null).toString());
                case "/app/info":
                    return Response.json(new JSONObject().put("list", appList(false)).toString());
                case "/recommend/app/install":
                    installs.add(String.valueOf(request.param("udid")));
                    return Response.json(envelope(true, OK_CODE).toString());
                case "/reward/app/install":
                    installs.add(String.valueOf(request.param("udid")));
                    return Response.json(envelope(true, OK_CODE).put("campaign_flg", "1").toString());
                case "/reward/install/index":
                    return Response.json(new JSONObject().put("list", appList(true)).toString());
                case "/reward/install/report":
                    reported.addAll(request.params("appli_id_list[]"));
                    return Response.json(envelope(true, OK_CODE).toString());
                case "/recommend/display/template":
                    return Response.json(templates().toString());
                case "/recommend/display/data":
                    return Response.json(adData().toString());
                case "/recommend/read/check":
                    return Response.json(envelope(true, OK_CODE).put("unread_count", unread()).toString());
                case "/recommend/read/regist":
                    reads.addAll(request.params("ad_id_list[]"));
                    return Response.json(envelope(true, OK_CODE).toString());
                case "/analysis/click/regist":
                    analysis.add(request.path + " " + request.param("ad_id_to"));
                    return Response.json(envelope(true, OK_CODE).toString());
                case "/analysis/display/regist":
                case "/analysis/movie/regist":
                    analysis.add(request.path + " " + request.param("status"));
                    return Response.json(envelope(true, OK_CODE).toString());
                case "/recommend/movie/end":
                    return Response.html("<html><body><a href=\"/movie\">replay</a> <a href=\"/store\">store</a>"
                            + " <a href=\"/close\">close</a></body></html>");
                case "/recommend/app/index":
                case "/reward/app/index":
                    return Response.html("<html><body><p>ads</p></body></html>");
                case "/files/template_2.html":
                    return Response.html("<html><head><base href=\"[[BASE_URL]]\"></head><body data-model=\"[[AD_MODEL]]\""
                            + " data-location=\"[[AD_LOCATION]]\"><script>var apps = [[SDK_APPS]];</script></body></html>");
                default:
                    break;
            }
            if (request.path.endsWith(".png")) {
                return new Response(200, "image/png", PNG);
            }
            return null;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Response login(Request request, String side) throws JSONException {
        String id = UUID.randomUUID().toString();
        sessions.put(id, side + ":" + request.param("udid"));
        return Response.json(envelope(true, OK_CODE).toString()).header("Set-Cookie", COOKIE + "=" + id + "; Path=/");
    }

    private static JSONObject envelope(boolean status, String code) throws JSONException {
        return new JSONObject().put("status", status).put("error_code", code);
    }

    /** The catalogue: two apps with one banner ad each. */
    private static final String[][] CATALOGUE = {
        {"101", "2001", "com.example.adapp.one", "One \"Pro\" $1"},
        {"102", "2002", "com.example.adapp.two", "Two \"Pro\" $2"},
    };

    private static JSONArray appList(boolean nested) throws JSONException {
        JSONArray list = new JSONArray();
        for (String[] ad : CATALOGUE) {
            JSONObject app = new JSONObject().put("appli_id", ad[1]).put("default_package", ad[2]);
            list.put(nested ? new JSONObject().put("appli_info", app) : app);
        }
        return list;
    }

    private int unread() {
        int count = 0;
        for (String[] ad : CATALOGUE) {
            if (!reads.contains(ad[0])) count++;
        }
        return count;
    }

    private JSONObject templates() throws JSONException {
        JSONObject file = new JSONObject().put("path", "template_2.html").put("file_name", "template_2.html")
                .put("url", base + "/files/template_2.html");
        return new JSONObject().put("list", new JSONArray().put(file));
    }

    private JSONObject adData() throws JSONException {
        JSONArray ads = new JSONArray();
        for (String[] ad : CATALOGUE) {
            ads.put(new JSONObject().put("ad_id", Integer.parseInt(ad[0])).put("appli_id", ad[1]).put("ad_type", 2)
                    .put("title", ad[3]).put("default_package", ad[2]).put("launch_class", ad[2] + ".Main")
                    .put("banner_url", base + "/files/banner_" + ad[0] + ".png")
                    .put("interstitial_banner_url", base + "/files/interstitial_" + ad[0] + ".png")
                    .put("target_url", base + "/store/" + ad[2]).put("incentive_type", "0").put("primary_flg", true)
                    .put("external_ad_disp_mng", new JSONObject().put("start_date", "2000-01-01 00:00:00")
                            .put("end_date", "2099-12-31 23:59:59")));
        }
        JSONArray models = new JSONArray();
        for (String model : new String[] {"1", "2"}) {
            models.put(new JSONObject().put("ad_model", Integer.parseInt(model)).put("ad_location", "ADL_TOP").put("ad_type", 2));
        }
        JSONObject spec = new JSONObject()
                .put("ad_display_spec", new JSONArray().put(new JSONObject().put("ad_type", 2).put("priority", 1)))
                .put("ad_location_display_spec", new JSONArray().put(new JSONObject().put("ad_type", 2).put("ad_location", "ADL_TOP")));
        JSONArray statuses = new JSONArray();
        for (String model : new String[] {"1", "2"}) {
            statuses.put(new JSONObject().put("ad_model", Integer.parseInt(model)).put("status", 1));
        }
        return new JSONObject().put("ad_id", "0").put("NS", "ns").put("self", "self").put("list", ads)
                .put("ad_model_setting_list", models).put("interstitial_spec_list", spec)
                .put("banner_display_status_list", statuses);
    }
}
