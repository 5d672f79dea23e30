/*
 * Covers two tracking paths. An AdTracker must send a GET to a local HTTP server whose URI carries
 * the original query, then the hashed advertising id and a flag. The server's thread records each
 * request on a queue, which the test polls while the main looper runs. Starting the app must log
 * conversion, session start and reengagement calls under the AdManager tag, and an LTV send must
 * log its value and member.
 */
package jp.co.galterix.android.ltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;

import jp.co.galterix.android.HashAlgorithm;
import jp.co.galterix.android.HashUtil;
import jp.obririx.mfcsp.TestApp;
import jp.obririx.mfcsp.proxy.JavaUtilKiwi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The tracker sends its URL with the hashed advertising id and the tracking flag appended. */
@RunWith(RobolectricTestRunner.class)
public class AdTrackerTest {
    @After
    public void settle() throws Exception {
        TestApp.settle();
    }

    @Test
    public void sendsTheUrlWithTheAdIdAndFlag() throws Exception {
        LinkedBlockingQueue<String> received = new LinkedBlockingQueue<String>();
        // Port 0 lets the system choose a free port, read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // A length of -1 sends no body, and closing the exchange completes the response.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/track?id=1";
            new AdTracker(RuntimeEnvironment.getApplication(), url).send();
            // The expected value is computed from the id the advertising client reports here,
            // hashed with XUNIQ, so the check holds whatever that id is.
            String adId = AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()).getId();
            String expected = "GET /track?id=1&_adid=" + HashUtil.hash(adId, HashAlgorithm.XUNIQ) + "&_adte=1";
            // The one-slot array lets the lambda keep what it polled; await runs the main looper
            // until a request has arrived or ten seconds pass.
            String[] got = new String[1];
            TestApp.await(() -> (got[0] = received.poll()) != null);
            assertEquals(expected, got[0]);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void conversionTrackingStandInIsCalledAtStartAndResume() throws Exception {
        ShadowLog.reset();
        TestApp.start();
        String log = ShadowLog.getLogsForTag("AdManager").toString();
        // Start must log all three: a conversion naming the package, a session start and a
        // reengagement.
        assertTrue(log, log.contains("conversion jp.obririx.mfcsp") && log.contains("start session") && log.contains("reengagement"));
        // The call takes member 5 and value 12, and the log shows them as ltv 12 member 5.
        JavaUtilKiwi.fox_sendLtv(5, 12);
        assertTrue(ShadowLog.getLogsForTag("AdManager").toString().contains("ltv 12 member 5"));
    }
}
