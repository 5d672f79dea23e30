/*
 * Exercises JavaUtilKiwi and the SDK classes behind it against the local platform server from
 * LocalServers; each test clears cookies, starts the app and drains the engine calls made during
 * startup. Results come back two ways: as codes sent to a Handler, gathered by Codes, or as lines
 * in the native engine log, which engine() reads after TestApp.flush. Tests that need answers the
 * platform server does not give start their own HttpServer on a free port and stop it in a finally
 * block. Browser pages are checked through the intents the activity starts, and results are fed
 * back with receiveResult.
 */
package jp.obririx.mfcsp.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.draviria.android.sdk.Kiwi;
import jp.draviria.android.sdk.KiwiBase;
import jp.draviria.android.sdk.util.ConnectionUtils;
import jp.draviria.android.sdk.util.WebAPI;
import jp.draviria.android.sdk.view.BrowserActivity;
import jp.draviria.android.sdk.view.KiwiWebViewClient;
import jp.obririx.mfcsp.MainActivity;
import jp.obririx.mfcsp.TestApp;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.LocalServers;
import stubs.server.PlatformServer;

/** The Kiwi SDK's features, run through JavaUtilKiwi as the game calls them, against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JavaUtilKiwiTest {
    @After
    public void settle() throws Exception {
        TestApp.settle();
    }

    /**
     * Both are set in startApp before every test: activity receives the started-for-result
     * intents, and platform holds the accounts and the DAU records the tests read.
     */
    private MainActivity activity;
    private PlatformServer platform;

    /** Collects the codes a handler is sent. */
    static final class Codes extends Handler {
        /**
         * Filled on the main thread, so a code is present only after the main looper has handled
         * its message.
         */
        final List<Integer> codes = new ArrayList<Integer>();

        Codes() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            codes.add(msg.what);
        }

        /**
         * Waits until at least one code has arrived and returns the first one; later codes stay in
         * the list.
         */
        int await() throws InterruptedException {
            TestApp.await(() -> !codes.isEmpty());
            return codes.get(0);
        }
    }

    @Before
    public void startApp() throws Exception {
        // Clearing cookies before start means no test begins with cookies left by an earlier one.
        ConnectionUtils.clearCookie();
        activity = TestApp.start().get();
        platform = LocalServers.platform();
        // flush followed by take throws away what the engine was told during startup, so later
        // checks see only calls the test caused.
        TestApp.flush();
        EngineLog.take();
    }

    /**
     * Each take empties the log, so callers that wait for a callback append successive results
     * together before searching.
     */
    private static String engine() {
        TestApp.flush();
        return EngineLog.take();
    }

    @Test
    public void countryDauAndCookiesKeptAcrossPause() throws Exception {
        // The country code goes in as the number 81 and is read back from the SDK as the string
        // "81".
        JavaUtilKiwi.setCountryCode(81);
        assertEquals("81", KiwiBase.getCountryCode());
        // The DAU count is taken before login so the wait can look for exactly one new record.
        int dau = platform.dau().size();
        assertTrue(JavaUtilKiwi.startSession());
        JavaUtilKiwi.loginNotice();
        TestApp.await(() -> platform.dau().size() == dau + 1);

        // After pause, cookies are cleared and the SDK is created again on the same activity; the
        // new session must still give the same UUID, so the identity survives without the cookies.
        String uuid = JavaUtilKiwi.UUID();
        JavaUtilKiwi.pause();
        ConnectionUtils.clearCookie();
        JavaUtilKiwi.create(activity);
        assertTrue(JavaUtilKiwi.startSession());
        assertEquals(uuid, JavaUtilKiwi.UUID());
    }

    @Test
    public void sessionGivesTheUuidAndUserType() {
        // Before startSession no UUID exists and checkUUID reports 0.
        assertFalse(JavaUtilKiwi.isUUIDInExistence());
        assertEquals(0, JavaUtilKiwi.checkUUID());
        assertTrue(JavaUtilKiwi.startSession());
        assertNotNull(JavaUtilKiwi.UUID());
        assertTrue(JavaUtilKiwi.isUUIDInExistence());
        // a trial user: platform type 3 is the SDK's 23, the game's KID 6
        assertEquals(6, JavaUtilKiwi.checkUUID());
    }

    @Test
    public void authTrialReportsTheSdkCode() throws Exception {
        JavaUtilKiwi.authTrial();
        StringBuilder log = new StringBuilder();
        // The finish callback can arrive after several engine reads, so the log is built up until
        // it names authTrialDidFinish, and only then is its code checked to be 1.
        TestApp.await(() -> log.append(engine()).indexOf("authTrialDidFinish(") >= 0);
        assertTrue(log.toString(), log.toString().contains("authTrialDidFinish(1)"));
    }

    @Test
    public void passwordLoginSucceedsOnlyWithTheRightPassword() throws Exception {
        // The account is registered with the platform first; a wrong password gives code 2, the
        // right one code 1, and after success the registered nickname "Player" is readable.
        platform.addAccount("player", "secret", "Player");
        Codes wrong = new Codes();
        JavaUtilKiwi.kiwi.auth(wrong, "player", "wrong", null, null);
        assertEquals(2, wrong.await());
        Codes right = new Codes();
        JavaUtilKiwi.kiwi.auth(right, "player", "secret", null, null);
        assertEquals(1, right.await());
        assertEquals("Player", JavaUtilKiwi.kiwi.getNickName());
    }

    @Test
    public void loginPageOpensForAResultThatReachesTheEngine() throws Exception {
        JavaUtilKiwi.openLoginPage();
        Intent page = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        // The login page goes to the browser for a result, and webViewWillAppear is already in the
        // log without a flush, so it is reported at open time.
        assertTrue(page.getDataString(), page.getDataString().contains("/auth/appTrialSelect.php"));
        assertTrue(EngineLog.take().contains("webViewWillAppear()"));

        // Each result code has its own engine call: LOGIN_OK the successful login callback,
        // LOGIN_NG the failed one; the page is opened again before the second result.
        shadowOf(activity).receiveResult(page, Kiwi.BROWSER_RESULT_LOGIN_OK, null);
        assertTrue(engine().contains("webViewWillDisappearWithSuccessfulLogin()"));
        JavaUtilKiwi.openLoginPage();
        page = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(page, Kiwi.BROWSER_RESULT_LOGIN_NG, null);
        assertTrue(engine().contains("webViewWillDisappearWithFailedLogin()"));
    }

    @Test
    public void webViewAndDeepLinkOpenTheBrowser() throws Exception {
        // openWebView starts the browser from the application, not for a result, with the URL as
        // the intent data unchanged.
        JavaUtilKiwi.openWebView("http://127.0.0.1:18080/mfcsp/home.php");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/mfcsp/home.php", browser.getDataString());

        // The deep link carries the page URL, encoded, as its last path segment; checkIntent
        // decodes it and opens the browser for a result, so closing it reports
        // webViewWillDisappear.
        String page = URLEncoder.encode("http://127.0.0.1:18080/mfcsp/home.php", "utf-8");
        JavaUtilKiwi.checkIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("kiwimfcsp://open/webview/" + page)));
        Intent forResult = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("http://127.0.0.1:18080/mfcsp/home.php", forResult.getDataString());
        shadowOf(activity).receiveResult(forResult, Kiwi.BROWSER_RESULT_CLOSE, null);
        assertTrue(engine().contains("webViewWillDisappear()"));
    }

    @Test
    public void proxyRequestReturnsThePageAndTheProxyUrlIsRemembered() throws Exception {
        // Port 0 takes any free port; the handler answers with the opensocial_viewer_id query
        // value, so the body shows which viewer the proxied request carried.
        HttpServer app = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        app.createContext("/", exchange -> {
            byte[] body = ("viewer " + Uri.parse(exchange.getRequestURI().toString()).getQueryParameter("opensocial_viewer_id"))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        app.start();
        try {
            String url = "http://127.0.0.1:" + app.getAddress().getPort() + "/game";
            // The proxy URL holds the path /opensocial/1001/ and ends with url= followed by the
            // target unencoded; isKiwiProxyURL accepts it and rejects the bare target.
            String proxy = JavaUtilKiwi.getProxyRequestURLForURL(url);
            assertTrue(proxy, proxy.contains("/opensocial/1001/") && proxy.endsWith("url=" + url));
            assertTrue(JavaUtilKiwi.isKiwiProxyURL(proxy));
            assertFalse(JavaUtilKiwi.isKiwiProxyURL(url));

            // Once a session exists, loginProxyKiwi fetches the target through the proxy, and the
            // body shows the viewer id equals the session UUID.
            assertTrue(JavaUtilKiwi.startSession());
            assertEquals("viewer " + JavaUtilKiwi.UUID(), JavaUtilKiwi.loginProxyKiwi(url));
        } finally {
            app.stop(0);
        }
    }

    @Test
    public void loginTokenIsUpdatedAndDeleted() throws Exception {
        assertTrue(JavaUtilKiwi.startSession());
        Codes codes = new Codes();
        // One Codes handler serves both calls; the test waits on getLoginToken instead, first for
        // a token to appear, then for it to be gone after deleting that same token.
        JavaUtilKiwi.kiwi.updateLoginToken(codes, null, null);
        TestApp.await(() -> JavaUtilKiwi.kiwi.getLoginToken() != null);
        String token = JavaUtilKiwi.kiwi.getLoginToken();
        JavaUtilKiwi.kiwi.deleteLoginToken(token, codes, null, null);
        TestApp.await(() -> JavaUtilKiwi.kiwi.getLoginToken() == null);
    }

    @Test
    public void webViewClientReportsStartFinishErrorAndTimeout() throws Exception {
        Codes codes = new Codes();
        // The client's callbacks are called directly with no page loaded; their codes reach the
        // handler only after the main looper runs, and in call order.
        WebView view = new WebView(activity);
        KiwiWebViewClient client = new KiwiWebViewClient(codes);
        client.onPageStarted(view, "http://127.0.0.1:18080/mfcsp/home.php", null);
        client.onPageFinished(view, "http://127.0.0.1:18080/mfcsp/home.php");
        client.onReceivedError(view, -2, "failed", "http://127.0.0.1:18080/mfcsp/home.php");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Kiwi.BROWSER_STATUS_ON_PAGE_STARTED, Kiwi.BROWSER_STATUS_ON_PAGE_FINISHED,
                Kiwi.BROWSER_STATUS_ON_RECEIVED_ERROR), codes.codes);
        codes.codes.clear();
        // A page that starts and never finishes yields LOAD_TIMEOUT once 31 seconds of looper time
        // pass, so the client's limit is at most that.
        client.onPageStarted(view, "http://127.0.0.1:18080/mfcsp/slow.php", null);
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
        assertEquals(List.of(Kiwi.BROWSER_STATUS_ON_PAGE_STARTED, Kiwi.BROWSER_STATUS_LOAD_TIMEOUT), codes.codes);
    }

    @Test
    public void webApiCodesForReloginMaintenanceNotJsonTimeoutAndOffline() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/maintenance", exchange -> {
            byte[] body = "{\"status\":false,\"status_code\":503,\"kind\":\"maintenance\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/slow", exchange -> {
            try {
                // Holding the reply for 1500 ms lets a shorter client limit expire first.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                // the client has gone
            }
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Context context = RuntimeEnvironment.getApplication();
        try {
            // no session: the platform answers 401, the SDK logs in again and repeats the request
            Codes relogin = new Codes();
            // Each case uses a fresh Codes and checks only the first code sent.
            WebAPI.get(relogin, context, "http://127.0.0.1:18080/auth/appAuth/request.php");
            assertEquals(0, relogin.await());

            Codes maintenance = new Codes();
            // A 200 response whose JSON has status false and kind maintenance gives code 5 rather
            // than success.
            WebAPI.get(maintenance, context, base + "/maintenance");
            assertEquals(5, maintenance.await());

            Codes notJson = new Codes();
            // An HTML page from the platform server cannot be parsed as JSON and gives code 4.
            WebAPI.get(notJson, context, "http://127.0.0.1:18080/mfcsp/home.php");
            assertEquals(4, notJson.await());

            Codes timeout = new Codes();
            // With 300 as the last argument against the 1500 ms delay, the request gives code 1,
            // the timeout case.
            WebAPI.get(timeout, context, base + "/slow", null, 300);
            assertEquals(1, timeout.await());

            // With no active network the request gives code 6 and the SDK's app status becomes
            // APP_NO_CONNECTION.
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            Codes offline = new Codes();
            WebAPI.get(offline, context, base + "/maintenance");
            assertEquals(6, offline.await());
            assertEquals(Kiwi.APP_NO_CONNECTION, JavaUtilKiwi.kiwi.getAppStatus());
        } finally {
            server.stop(0);
        }
    }
}
