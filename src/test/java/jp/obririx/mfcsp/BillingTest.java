/*
 * Drives purchases through JavaUtil's static calls against the billing service that TestApp binds,
 * and reads what reached the engine from EngineLog. Each test starts the activity, idles the main
 * looper and flushes queued callbacks, then discards the log so later reads hold only what the
 * test caused. A purchase completes when the activity's for-result intent is answered with
 * RESULT_OK; its receipt is the text inside purchaseDidFinish(...), data and signature joined by
 * four ampersands. Other tests cover setup failure, product data, refusal, consuming and the
 * stored receipt backup.
 */
package jp.obririx.mfcsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import jp.obririx.mfcsp.proxy.EngineLog;
import jp.obririx.mfcsp.proxy.JavaUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** In-app purchase through JavaUtil, over the Play billing service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    @After
    public void settle() throws Exception {
        TestApp.settle();
    }

    /**
     * Set by start() and used by buy() and the backup test to reach the running activity and its
     * shadow.
     */
    private MainActivity activity;

    private MainActivity start() throws Exception {
        activity = TestApp.start().get();
        idle();
        // Flushing before the take drains start-up callbacks, so they cannot show up in a later
        // test read.
        TestApp.flush();
        EngineLog.take();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Callbacks reach EngineLog only once flushed, so every read flushes first.
     */
    private static String engine() {
        TestApp.flush();
        return EngineLog.take();
    }

    /** A purchase the store lets through: its screen returns the buy intent's data. */
    private String buy(String sku) throws Exception {
        TestApp.billing.grantNextPurchase();
        JavaUtil.purchase("120", sku);
        idle();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, screen.intent);
        String log = engine();
        assertTrue(log, log.contains("purchaseDidFinish("));
        // The receipt runs from just after the opening text to the first ")\n" after it, so a ')'
        // inside the JSON data does not cut it short unless a newline follows.
        return log.substring(log.indexOf("purchaseDidFinish(") + "purchaseDidFinish(".length(), log.indexOf(")\n", log.indexOf("purchaseDidFinish(")));
    }

    @Test
    public void setupConnectsOrShowsTheProblem() throws Exception {
        start();
        assertNull(ShadowToast.getTextOfLatestToast());
        // Declaring the bind action unbindable makes the second start's bind fail; that start must
        // show a toast with the setup-problem text, while the first showed none.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        start();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Problem setting up in-app billing"));
    }

    @Test
    public void productDataReachesTheEngineAndAnswersByIndex() throws Exception {
        start();
        JavaUtil.requestProductData("id1/id2");
        idle();
        assertTrue(engine().contains("productsRequestDidReceiveResponse(id1/id2)"));
        assertEquals("id1", JavaUtil.getProductItemName(0));
        // Indexes follow the order of the requested ids, so index 1 is id2 here.
        assertEquals("¥120", JavaUtil.getProductItemPrice(1));
    }

    @Test
    public void unpaidPurchaseFails() throws Exception {
        start();
        // Without grantNextPurchase the store refuses, and the engine gets error code 1 with its
        // message.
        JavaUtil.purchase("120", "id1");
        idle();
        assertTrue(engine().contains("purchaseDidFailWithError(1,Unable to buy item)"));
    }

    @Test
    public void grantedPurchaseFinishesWithDataAndSignature() throws Exception {
        start();
        String receipt = buy("id1");
        String[] parts = receipt.split("&&&&");
        assertEquals(2, parts.length);
        assertEquals("id1", new JSONObject(parts[0]).getString("productId"));
        // The stored receipt is the same data&&&&signature string the engine received.
        assertEquals(receipt, JavaUtil.resumeReceite());
        assertEquals(new JSONObject(parts[0]).getString("orderId"), JavaUtil.getPurchaseOrderId(parts[0]));
    }

    @Test
    public void consumingEndsTheOwnershipAndTheBackup() throws Exception {
        start();
        String receipt = buy("id1");
        JavaUtil.consumePurchase(receipt.split("&&&&")[0]);
        idle();
        // Consuming completes off the calling path, so the test waits for the stored receipt to
        // clear before asking the service, with API version 3, the app's package and type inapp,
        // for owned items.
        TestApp.await(() -> JavaUtil.resumeReceite() == null);
        assertEquals(0, TestApp.billing.getPurchases(3, "jp.obririx.mfcsp", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
    }

    @Test
    public void receiptFallsBackToTheEncryptedBackup() throws Exception {
        start();
        assertNull(JavaUtil.resumeReceite());
        activity.saveLocalReceipt("data&&&&sig");
        // The value kept under receipt_backup differs from the plain text, yet resumeReceite
        // returns the plain text, so it is converted back on read.
        assertNotEquals("data&&&&sig", JavaUtil.getPreferencesString("receipt_backup"));
        assertEquals("data&&&&sig", JavaUtil.resumeReceite());
        activity.clearLocalReceipt();
        assertNull(JavaUtil.resumeReceite());
    }
}
