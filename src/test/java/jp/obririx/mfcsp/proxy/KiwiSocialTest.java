/*
 * Exercises the Kiwi SDK's profile, friend, board, minimail, activity, payment, billing, push,
 * image and daily-report calls under Robolectric, against the local platform server from
 * LocalServers. Before each test, openSession clears cookies, launches MainActivity through
 * TestApp and opens a session; after each test, TestApp.settle runs. Most SDK calls answer
 * asynchronously through a Handler, so the nested Replies handler queues a copy of each message
 * and lets a test wait for the next one, or, through body, require a what of 0 and parse the JSON
 * string in obj. Later steps inside a test read server state left by earlier ones, so their order
 * matters.
 */
package jp.obririx.mfcsp.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.draviria.android.sdk.Kiwi;
import jp.draviria.android.sdk.billing.KiwiBilling;
import jp.draviria.android.sdk.billing.KiwiBillingResult;
import jp.draviria.android.sdk.billing.Purchase;
import jp.draviria.android.sdk.data.Minimail;
import jp.draviria.android.sdk.util.ConnectionUtils;
import jp.draviria.android.sdk.util.GCMIntentService;
import jp.draviria.android.sdk.util.ImageRequest;
import jp.draviria.android.sdk.view.BrowserActivity;
import jp.draviria.android.sdk.view.MinimailListAdapter;
import jp.obririx.mfcsp.MainActivity;
import jp.obririx.mfcsp.R;
import jp.obririx.mfcsp.TestApp;

import net.arnx.jsonic.JSON;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.LocalServers;
import stubs.server.PlatformServer;

/** The Kiwi SDK's social, payment, billing and push features, after a session is open. */
@RunWith(RobolectricTestRunner.class)
public class KiwiSocialTest {
    @After
    public void settle() throws Exception {
        // Runs after every test so the app's pending work finishes before the next test starts.
        TestApp.settle();
    }

    /**
     * The running activity, used as the context for dialogs, cache files, adapters and started
     * intents.
     */
    private MainActivity activity;
    /**
     * The SDK instance held by JavaUtilKiwi, on which openSession starts a session before each
     * test.
     */
    private Kiwi kiwi;
    /**
     * Local platform server, used to add accounts and to read back registered devices and
     * daily-report entries.
     */
    private PlatformServer platform;

    /** What a handler is sent. */
    static final class Replies extends Handler {
        /**
         * Replies in arrival order: handleMessage appends to the end and await removes from the
         * front.
         */
        final List<Message> messages = new ArrayList<Message>();

        Replies() {
            // Binds to the main looper, so a reply is recorded only when that looper dispatches
            // it.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Message.obtain copies the message, because the looper recycles the original after
            // dispatch and its fields would then be cleared.
            messages.add(Message.obtain(msg));
        }

        /**
         * Blocks in TestApp.await until at least one reply is queued, then returns the oldest, so
         * successive calls give replies in the order they were sent.
         */
        Message await() throws InterruptedException {
            TestApp.await(() -> !messages.isEmpty());
            return messages.remove(0);
        }

        JSONObject body() throws Exception {
            Message msg = await();
            // A what other than 0 fails the test with obj's text as the failure message; otherwise
            // obj is parsed as a JSON object.
            assertEquals(String.valueOf(msg.obj), 0, msg.what);
            return new JSONObject((String) msg.obj);
        }
    }

    @Before
    public void openSession() throws Exception {
        // Drops stored cookies before the app starts, so no session cookie from an earlier test is
        // sent.
        ConnectionUtils.clearCookie();
        activity = TestApp.start().get();
        platform = LocalServers.platform();
        kiwi = JavaUtilKiwi.kiwi;
        // startSession(0) must report true; every test below relies on this session.
        assertTrue(kiwi.startSession(0));
    }

    @Test
    public void peopleAndProfile() throws Exception {
        // Clearing the stored nickname lets the next assertion show that getPeople without a
        // handler stored the nickname again, as "guest".
        kiwi.putSharedPrefs("nickname", null);
        kiwi.getPeople((Integer) null, (Integer) null);
        assertEquals("guest", kiwi.getNickName());
        Replies people = new Replies();
        // The handler form returns the player's own record, whose info.uuid must equal the
        // session's UUID.
        kiwi.getPeople(people, null, null, null);
        assertEquals(kiwi.getUUID(), people.body().getJSONObject("info").getString("uuid"));
        Replies search = new Replies();
        // Searching by the nickname just confirmed must find at least one entry.
        kiwi.getPeopleByNickname(search, "guest", null, null, null, null, null);
        assertTrue(search.body().getJSONArray("list").length() > 0);
        Replies latest = new Replies();
        kiwi.getPeopleLatest(latest, null, null, null, null, null);
        assertTrue(latest.body().getJSONArray("list").length() > 0);

        // another player's profile reaches the handler; the player's own stays as it was
        String other = platform.addAccount("other", "pw", "Other");
        // Saved to check that fetching another player's record leaves the stored UUID unchanged.
        String me = kiwi.getUUID();
        Replies theirs = new Replies();
        kiwi.getPeople(theirs, other, null, null);
        assertEquals(other, theirs.body().getJSONObject("info").getString("uuid"));
        assertEquals(me, kiwi.getUUID());
        assertEquals("guest", kiwi.getNickName());
    }

    @Test
    public void friendsAreAskedApprovedAndRemoved() throws Exception {
        platform.addAccount("friend", "pw", "Friend");
        String me = kiwi.getUUID();
        Replies login = new Replies();
        // Logs in as the new account so its UUID can be read; the trial player's UUID was saved in
        // me first.
        kiwi.auth(login, "friend", "pw", null, null);
        // 4: logged in, with another user type than the trial user's before
        assertEquals(4, login.await().what);
        // After auth the session belongs to the friend account, so getUUID now yields the friend's
        // id.
        String friend = kiwi.getUUID();
        ConnectionUtils.clearCookie();
        // Without cookies or a stored uuid, startSession opens a session for a different player,
        // which the next assertion confirms.
        kiwi.putSharedPrefs("uuid", null);
        assertTrue(kiwi.startSession(0));
        assertFalse(friend.equals(kiwi.getUUID()));

        Replies ask = new Replies();
        kiwi.registMembers(ask, "friends", friend, null, null);
        // The group_id of the request identifies it for approval and removal below.
        String group = ask.body().getString("group_id");
        Replies list = new Replies();
        kiwi.getMembers(list, null, null, null, null, null, null, null);
        // The new request is listed with status "0".
        assertEquals("0", list.body().getJSONArray("list").getJSONObject(0).getString("status"));

        Replies friendLogin = new Replies();
        // Switches back to the friend account, the side that answers the request.
        kiwi.auth(friendLogin, "friend", "pw", null, null);
        friendLogin.await();
        // a refusal leaves the request open; an approval makes them friends
        for (boolean reception : new boolean[] {false, true}) {
            Replies answer = new Replies();
            kiwi.approveMembers(answer, group, reception);
            answer.body();
            Replies members = new Replies();
            kiwi.getMembers(members, null, null, null, null, null, null, null);
            assertEquals(reception ? "1" : "0", members.body().getJSONArray("list").getJSONObject(0).getString("status"));
        }
        Replies groups = new Replies();
        kiwi.getGroups(groups, null, null, null);
        // Only checks that the groups call succeeds; its body is not read.
        assertEquals(0, groups.await().what);
        Replies remove = new Replies();
        kiwi.deleteMembers(remove, group, null, null);
        // body() fails the test unless the removal reply has what 0.
        remove.body();
        assertTrue(me != null);
    }

    @Test
    public void boardTakesMessagesWithAndWithoutAnImage() throws Exception {
        Replies text = new Replies();
        kiwi.registBoard(text, null, "hello", null, null, null);
        assertEquals(0, text.await().what);
        // Writes a 4 by 4 PNG into the cache directory so a real file can be attached; its byte
        // length is matched below against image_size.
        File image = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Replies withImage = new Replies();
        kiwi.registBoard(withImage, null, "look", image, null, null);
        withImage.body();
        Replies board = new Replies();
        // Reads page 1 of the board, which must hold both posts.
        kiwi.getBoard(board, 1, null, null);
        String body = board.body().toString();
        assertTrue(body, body.contains("\"content\":\"hello\"") && body.contains("\"content\":\"look\""));
        // The image post reports the uploaded file's byte count as image_size.
        assertTrue(body, body.contains("\"image_size\":" + image.length()));
    }

    @Test
    public void boardDialogsPickAnImageAndPostTheComment() throws Exception {
        Replies posted = new Replies();
        // The posted handler receives the reply of the comment submitted from this dialog.
        kiwi.openImageCommentDialog(activity, posted, (String) null, (Integer) null, (Integer) null);
        AlertDialog comment = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button opens a second dialog for choosing an image source.
        comment.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AlertDialog select = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = select.getListView();
        // Choosing the first item starts an ACTION_PICK activity for a result, tagged with the
        // SDK's image upload request code.
        shadowOf(items).performItemClick(0);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(Kiwi.INTENT_REQUEST_CODE_IMAGE_UPLODE, pick.requestCode);

        // an empty comment keeps the dialog open; a comment is posted
        comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(comment.isShowing());
        ((EditText) comment.findViewById(R.id.text)).setText("from the dialog");
        comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, posted.await().what);
        Replies board = new Replies();
        kiwi.getBoard(board, 1, null, null);
        assertTrue(board.body().toString().contains("from the dialog"));
    }

    @Test
    public void minimailIsSentCountedListedAndShown() throws Exception {
        Replies checker = new Replies();
        // Starts the unread-mail checker reporting to checker; it is stopped and started again
        // below.
        kiwi.startMinimailChecker(checker, 1);
        Replies sent = new Replies();
        kiwi.registMinimail(sent, null, "Hi", "first mail", null, null);
        assertEquals(0, sent.await().what);
        kiwi.stopMinimailChecker();
        // Restarting after the mail is sent makes the next report count it: arg1 is 1 and obj is
        // "1".
        kiwi.startMinimailChecker(checker, 1);
        Message count = checker.await();
        assertEquals(1, count.arg1);
        assertEquals("1", count.obj);
        kiwi.stopMinimailChecker();

        Replies mails = new Replies();
        kiwi.getMinimail(mails, 1, null, null, null);
        String body = mails.body().toString();
        // JSONIC decodes the reply body into the SDK's Minimail type, whose list feeds the
        // adapter.
        Minimail minimail = JSON.decode(body, Minimail.class);
        MinimailListAdapter adapter = new MinimailListAdapter(activity, 0, minimail.getList());
        // Renders the first row with no recycled view and no parent, then reads the sender and
        // message views by the SDK's own layout ids.
        View row = adapter.getView(0, null, null);
        assertEquals("guest", ((TextView) row.findViewById(jp.draviria.android.sdk.R.id.messagelist_from)).getText().toString());
        assertEquals("first mail", ((TextView) row.findViewById(jp.draviria.android.sdk.R.id.messagelist_message)).getText().toString());
        // After the list has been fetched, the page info's mesg_info field reads "0".
        assertEquals("0", kiwi.getMypageInfo(null, null).getString("mesg_info"));
    }

    @Test
    public void socialCallsReachThePlatform() throws Exception {
        Replies activityPost = new Replies();
        kiwi.postActivity(activityPost, new JSONObject().put("title", "played"));
        assertEquals(0, activityPost.await().what);
        Replies activities = new Replies();
        kiwi.getActivity(activities);
        assertTrue(activities.body().getJSONArray("entry").length() > 0);

        Replies appdata = new Replies();
        // Map.of gives a one-entry map holding the app data to post.
        kiwi.postAppData(appdata, java.util.Map.of("level", "3"));
        assertEquals(0, appdata.await().what);
        Replies achievement = new Replies();
        kiwi.getAchievement(achievement, null, null);
        assertEquals(0, achievement.await().what);

        // Each of the four page calls is checked the same way: its reply body must carry a
        // non-empty path.
        for (String page : new String[] {"ranking", "respect", "alert", "event"}) {
            Replies reply = new Replies();
            switch (page) {
                case "ranking": kiwi.getRanking(reply, 1, null, null, null, null, null); break;
                case "respect": kiwi.respectIndex(reply, null, null, null, null, null, null); break;
                case "alert": kiwi.getAlert(reply, null, null, null); break;
                // Any value other than the first three calls getEvent; here only "event" reaches
                // it.
                default: kiwi.getEvent(reply); break;
            }
            assertTrue(page, reply.body().getString("path").length() > 0);
        }
        // The server's time must lie within 60000 ms, one minute, of the local clock.
        assertTrue(Math.abs(kiwi.getDateTime(null, null).getTime() - new Date().getTime()) < 60000);
        assertNotNull(kiwi.getMypageInfo(null, null));

        // without a session the REST call answers 401
        ConnectionUtils.clearCookie();
        // With no cookie and a uuid of "nobody", the reply's what carries the HTTP status 401
        // instead of 0.
        kiwi.putSharedPrefs("uuid", "nobody");
        Replies refused = new Replies();
        kiwi.getActivity(refused);
        assertEquals(401, refused.await().what);
    }

    @Test
    public void paymentsCoinsAndTheirPages() throws Exception {
        Replies post = new Replies();
        kiwi.postPayment(post, new JSONObject().put("itemId", "coin100").put("amount", 100));
        // Creates a payment and takes its id from entry.id; the put and get below use that id.
        String payment = post.body().getJSONObject("entry").getString("id");
        Replies put = new Replies();
        // Sets status "20" on the payment, which getPayment then reads back along with itemId.
        kiwi.putPayment(put, payment, "20", null, null);
        assertEquals(0, put.await().what);
        Replies get = new Replies();
        kiwi.getPayment(get, payment);
        JSONObject entry = get.body().getJSONObject("entry");
        assertEquals("coin100", entry.getString("itemId"));
        assertEquals("20", entry.getString("status"));
        Replies coin = new Replies();
        kiwi.postCoin(coin, new JSONObject().put("coin", 10));
        assertEquals(0, coin.await().what);
        Replies summary = new Replies();
        kiwi.getCoin(summary, null);
        summary.body();
        Replies monthly = new Replies();
        kiwi.getMonthlyPayment(monthly);
        monthly.body();
        // Checks only the end of the coin book URL's path.
        assertTrue(kiwi.getCoinBookUrl(), kiwi.getCoinBookUrl().endsWith("/coin/book.php"));

        // The payment page opens in the SDK's BrowserActivity with a URL ending in the payment
        // start path.
        kiwi.openPaymentPage();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getDataString().endsWith("/payment/paymentstart.php"));

        // Starts the store app's billing activity, passing the app id 1001 as an extra.
        kiwi.openKiwiAppForBilling(activity, new Bundle());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("jp.draviria.android.kiwiapp.BillingActivity", store.getComponent().getClassName());
        assertEquals(1001, store.getIntExtra("jp.draviria.android.kiwiapp.app_id", 0));
        // without the store app the player is asked to install it
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        kiwi.openKiwiAppForBilling(activity, new Bundle());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void kiwiBillingOverThePlayService() throws Exception {
        KiwiBilling billing = new KiwiBilling(activity);
        List<KiwiBillingResult> setup = new ArrayList<KiwiBillingResult>();
        // setup answers through a callback; the test waits until the first result has been
        // collected.
        billing.setup(setup::add);
        TestApp.await(() -> !setup.isEmpty());
        assertTrue(setup.get(0).isSuccess());
        // The billing service knows product id1 and starts with no owned in-app items.
        assertEquals("id1", billing.getProduct("id1", KiwiBilling.ITEM_TYPE_INAPP).getProductId());
        assertEquals(0, billing.getInventory(KiwiBilling.ITEM_TYPE_INAPP).size());

        // The first purchase returns the user-canceled code; after
        // TestApp.billing.grantNextPurchase the next returns 0 and starts the purchase screen for
        // a result.
        assertEquals(KiwiBilling.BILLING_RESPONSE_RESULT_USER_CANCELED, billing.purchase(activity, "id1", "inapp", 7));
        TestApp.billing.grantNextPurchase();
        assertEquals(0, billing.purchase(activity, "id1", "inapp", 7));
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        List<Purchase> bought = new ArrayList<Purchase>();
        // The verifier accepts the purchase data only when it names product id1; the signature
        // argument is not checked.
        KiwiBilling.OnBillingVerifySyncInterface verifier = (data, signature) -> data.contains("\"productId\":\"id1\"");
        // Feeds the purchase screen's intent back with the same request code 7 given to purchase;
        // the listener collects the purchase.
        billing.handleActivityResult(7, Activity.RESULT_OK, screen.intent, verifier, (result, purchase) -> bought.add(purchase));
        TestApp.await(() -> !bought.isEmpty());
        assertEquals(1, billing.getInventory(KiwiBilling.ITEM_TYPE_INAPP).size());
        // Consuming returns 0 and leaves the inventory empty again.
        assertEquals(0, billing.consume(bought.get(0)));
        assertEquals(0, billing.getInventory(KiwiBilling.ITEM_TYPE_INAPP).size());
        billing.dispose();
    }

    @Test
    public void pushRegistersTheDeviceAndShowsMessages() throws Exception {
        Intent open = new Intent(activity, MainActivity.class);
        // Sets the notification icon and the intent that opens MainActivity before any push
        // arrives.
        kiwi.initializeNotification(android.R.drawable.ic_dialog_info, open);
        Replies registered = new Replies();
        kiwi.registDevice(registered);
        // The registration id is read straight after registDevice, and must already be non-empty.
        String regId = GCMRegistrar.getRegistrationId(activity);
        assertFalse(regId.isEmpty());
        // The first broadcast sent by the application is the registration intent passed to the
        // service below.
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        // the host's messaging service hands the broadcast to the app's service
        Robolectric.buildIntentService(GCMIntentService.class, registration).create().get().onStartCommand(registration, 0, 1);
        // Waits until the platform lists the registration id among its devices.
        TestApp.await(() -> platform.devices().contains(regId));

        // A receive intent carries the push payload as JSON in the message extra.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "{\"message\":\"New mail\",\"target\":\"mypage\"}");
        Robolectric.buildIntentService(GCMIntentService.class, message).create().get().onStartCommand(message, 0, 2);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        TestApp.await(() -> notifications.getActiveNotifications().length == 1);
        // The notification's PendingIntent is unwrapped to its saved intent, whose data must start
        // with the app's webview link.
        Intent link = shadowOf(notifications.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent();
        assertTrue(link.getDataString(), link.getDataString().startsWith("kiwimfcsp://app.example/webview/"));
        // clearNotification removes the shown notification, leaving none active.
        Kiwi.clearNotification();
        assertEquals(0, notifications.getActiveNotifications().length);
        kiwi.unregistDevice();
        // After unregistDevice the stored registration id is empty again.
        assertTrue(GCMRegistrar.getRegistrationId(activity).isEmpty());
    }

    @Test
    public void imagesDownloadToTheirHandlerAndDauCarriesTheUser() throws Exception {
        Replies image = new Replies();
        // Downloads from the local file server on port 18081; the decoded bitmap is 1 pixel wide.
        ImageRequest.getImage(image, activity, "http://127.0.0.1:18081/files/kiwi_image.png");
        Message got = image.await();
        assertEquals(0, got.what);
        assertEquals(1, ((Bitmap) got.obj).getWidth());
        Replies missing = new Replies();
        ImageRequest.getImage(missing, activity, "http://127.0.0.1:18080/none.txt");
        // A file that does not exist ends with what 3.
        assertEquals(3, missing.await().what);

        // Counts daily-report entries first, waits for exactly one more, and checks that the new
        // entry, at index before, is this player's UUID.
        int before = platform.dau().size();
        kiwi.reportDAU();
        TestApp.await(() -> platform.dau().size() == before + 1);
        assertEquals(kiwi.getUUID(), platform.dau().get(before));
    }
}
