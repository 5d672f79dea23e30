/*
 * Drives the score competition client through RmcWrapper, RMCManager and JavaUtil under
 * Robolectric, with MainActivity started by TestApp before each test and TestApp.settle after it.
 * Init and score sending run in the background: progress reads 1 while work is under way, and the
 * tests wait for it to change to a final code. The user-id test shows that a stored id is kept
 * until "0" clears it. The last test starts a local JDK HttpServer that counts requests and echoes
 * the body after "echo", then checks the summary that JavaUtil.connectHttp leaves for
 * check_connect_result_event and rmc_get_message.
 */
package jp.obririx.mfcsp.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import jp.jalletia.rmc.JavaUtil;
import jp.jalletia.rmc.RMCManager;
import jp.obririx.mfcsp.MainActivity;
import jp.obririx.mfcsp.TestApp;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The score competition client, as the game calls RmcWrapper once the app runs, and its HTTP. */
@RunWith(RobolectricTestRunner.class)
public class RmcTest {
    @After
    public void settle() throws Exception {
        TestApp.settle();
    }

    private MainActivity activity;

    @Before
    public void startApp() throws Exception {
        activity = TestApp.start().get();
    }

    @Test
    public void initEndsInAFinalCodeAndAnswersParticipation() throws Exception {
        RmcWrapper.rmc_init(false);
        assertEquals(1, RmcWrapper.rmc_get_init_progress());
        // rmc_init returns with progress 1; the final code is read once it differs from 1.
        TestApp.await(() -> RmcWrapper.rmc_get_init_progress() != 1);
        // the competition client reports no competition under way
        assertEquals(2, RmcWrapper.rmc_get_init_progress());
        assertFalse(RmcWrapper.rmc_isParticipating_compe());
    }

    @Test
    public void scoresEndInAFinalCode() throws Exception {
        RmcWrapper.rmc_send_score(1200);
        assertEquals(1, RmcWrapper.rmc_get_score_progress());
        TestApp.await(() -> RmcWrapper.rmc_get_score_progress() != 1);
        // A sent score ends with progress 10; the string form "1300" reaches 10 again.
        assertEquals(10, RmcWrapper.rmc_get_score_progress());
        RmcWrapper.rmc_send_score("1300");
        TestApp.await(() -> RmcWrapper.rmc_get_score_progress() == 10);
    }

    @Test
    public void urlSchemeResetsInitAndTheAppLinkOpens() throws Exception {
        RmcWrapper.rmc_init(true);
        TestApp.await(() -> RmcWrapper.rmc_get_init_progress() != 1);
        // An ACTION_VIEW intent with the app's rmc scheme, passed through rmc_regist_urlScheme,
        // sets init progress back to 0.
        activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("jp.obririx.mfcsp://rmc/return")));
        RmcWrapper.rmc_regist_urlScheme(activity);
        assertEquals(0, RmcWrapper.rmc_get_init_progress());

        // The app link is opened as an ACTION_VIEW intent with a fixed data URI.
        RmcWrapper.rmc_open_roundone_app();
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("raupokebrowser://round1_rmc", app.getDataString());
    }

    @Test
    public void userIdTerminalAndOs() {
        RMCManager rmc = RMCManager.getInstance();
        assertEquals(null, rmc.rmc_get_user_id());
        rmc.rmc_set_user_id("u1");
        assertEquals("u1", JavaUtil.rmcGetUserId());
        // a stored id is not replaced, "0" clears it
        rmc.rmc_set_user_id("u2");
        assertEquals("u1", rmc.rmc_get_user_id());
        rmc.rmc_set_user_id("0");
        assertEquals(null, rmc.rmc_get_user_id());
        // The terminal id contains a comma and the OS type begins with "0;".
        assertTrue(JavaUtil.rmcGetTermId().contains(","));
        assertTrue(JavaUtil.rmcGetOSType().startsWith("0;"));
    }

    @Test
    public void httpDeliversItsEventsOnceToTheClientLibrary() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is read back to build base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] in = exchange.getRequestBody().readAllBytes();
            // Echoing "echo" plus the request body makes the length show what was sent: 4 bytes
            // for the empty GET, 7 for the POST of "abc".
            byte[] body = ("echo" + new String(in, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // The /missing path answers 404 with the same 4-byte body, yet the summary reports
            // bytes=0 and errors=1.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        RMCManager rmc = RMCManager.getInstance();
        try {
            // synchronous GET
            JavaUtil.connectHttp(base + "/get", null, 5, true);
            rmc.check_connect_result_event();
            assertEquals("http status=200 bytes=4 finished=1 errors=0", rmc.rmc_get_message());

            // asynchronous POST: sent once, not again after it succeeded
            JavaUtil.connectHttp(base + "/post", "abc".getBytes(StandardCharsets.UTF_8), 5, false);
            TestApp.await(() -> requests.get() == 2);
            // A 300 ms pause after the second request gives any repeated send time to arrive
            // before the count is checked to be still 2.
            Thread.sleep(300);
            rmc.check_connect_result_event();
            assertEquals("http status=200 bytes=7 finished=1 errors=0", rmc.rmc_get_message());
            assertEquals(2, requests.get());

            JavaUtil.connectHttp(base + "/missing", null, 5, true);
            rmc.check_connect_result_event();
            assertEquals("http status=404 bytes=0 finished=0 errors=1", rmc.rmc_get_message());

            JavaUtil.connectHttp(base + "/get", null, 5, false);
            // Cancelling right after an asynchronous start must not log a NullPointerException.
            JavaUtil.cancelHttp();
            Thread.sleep(300);
            assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.throwable instanceof NullPointerException));
        } finally {
            // Stopping with delay 0 closes the server even when an assertion above has failed.
            server.stop(0);
        }
    }
}
