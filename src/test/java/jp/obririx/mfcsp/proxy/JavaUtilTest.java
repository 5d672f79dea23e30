/*
 * Calls JavaUtil's static services the way the engine does, after starting MainActivity and
 * discarding the engine calls made during startup, and checks the effect through Robolectric
 * shadows or the native engine log. Dialog and input tests take the latest AlertDialog, act on it
 * and look for callbacks such as willDismissWithButtonIndex. Drawing works through integer
 * handles: createCGContext and createUIImage return ids that later calls take and the release
 * calls free. Network tests start an HttpServer on a free port and wait on the engine log, and the
 * web view test checks the overlay's place over the letterboxed game view on two screen shapes.
 */
package jp.obririx.mfcsp.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import jp.obririx.mfcsp.AlarmReceiver;
import jp.obririx.mfcsp.MainActivity;
import jp.obririx.mfcsp.MainGLSurfaceView;
import jp.obririx.mfcsp.R;
import jp.obririx.mfcsp.TestApp;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** JavaUtil's services to the engine, called as the engine calls them once the app runs. */
@RunWith(RobolectricTestRunner.class)
public class JavaUtilTest {
    @After
    public void settle() throws Exception {
        TestApp.settle();
    }

    private MainActivity activity;

    @Before
    public void startApp() throws Exception {
        // idle runs the activity's queued startup tasks, then flush and take discard the engine
        // calls made so far.
        activity = TestApp.start().get();
        idle();
        TestApp.flush();
        EngineLog.take();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each take empties the log, so waiting callers append results until the call they need
     * appears.
     */
    private static String engine() {
        TestApp.flush();
        return EngineLog.take();
    }

    @Test
    public void alertDialogReportsItsButtonIndex() {
        // Arguments are title, message, negative label, positive label and a flag; pressing the
        // positive button reports index 1, and closeDialog(0) reports index 0.
        JavaUtil.openDialog("Title", "Text", "No", "Yes", false);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Text", shadowOf(dialog).getMessage().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // willPresentAlertView is logged once the dialog has been shown by idle().
        assertTrue(engine().contains("willPresentAlertView()"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(engine().contains("willDismissWithButtonIndex(1)"));

        JavaUtil.openDialog("Title", "Text", "No", "Yes", false);
        idle();
        JavaUtil.closeDialog(0);
        idle();
        assertTrue(engine().contains("willDismissWithButtonIndex(0)"));
    }

    @Test
    public void stringInputTypedThenEnterEndsEditing() {
        JavaUtil.OpenStringInputDialog("Name", "Your name", "OK", "Cancel");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText edit = dialog.findViewById(R.id.edit);
        assertEquals("Your name", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // setText is reported to the engine at once as textFieldShouldChangeCharactersInRange
        // carrying the new text, readable by take without a flush.
        edit.setText("abc");
        assertTrue(EngineLog.take().contains("textFieldShouldChangeCharactersInRange(0,0,3,abc)"));
        JavaUtil.openIME();
        // Enter in the field ends editing: textFieldShouldReturn(0) and a dismiss with index 1 are
        // both logged, and the typed text stays readable afterwards.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        String log = engine();
        assertTrue(log, log.contains("textFieldShouldReturn(0)"));
        assertTrue(log, log.contains("willDismissWithButtonIndex(1)"));
        assertEquals("abc", JavaUtil.getTextFieldString());
        JavaUtil.closeIME();
    }

    @Test
    public void numberInputShowsItsFieldAndEmptyEntryGivesEmptyText() {
        JavaUtil.openNumInputDialog("Count", "How many", "OK", "Cancel");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText edit = dialog.findViewById(R.id.edit);
        assertNotNull(edit);
        // An empty entry confirmed with the positive button still dismisses, and the text read
        // back is the empty string, not null.
        edit.setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(engine().contains("willDismissWithButtonIndex("));
        assertEquals("", JavaUtil.getTextFieldString());
    }

    @Test
    public void drawingStringsAndImagesIntoTheContext() {
        // createCGContext returns -1 when it fails, so any other value is a usable handle.
        int context = JavaUtil.createCGContext(256, 64);
        assertNotEquals(-1, context);
        // drawString returns the drawn width and height; the height agrees with getStringHeight to
        // within one pixel.
        int[] size = JavaUtil.drawString(context, 0, 0, "Hi", 32, 0, 1, 1, 1, 1, 256);
        assertTrue(size[0] > 0 && size[1] > 0);
        assertEquals(JavaUtil.getStringHeight("Hi", 32), size[1], 1);
        assertTrue(JavaUtil.getStringWidth("Hi", 32) > 0);
        // At least one pixel inside the returned size must be non-transparent.
        Bitmap pixels = JavaUtil.getCGContextBitmap(context);
        assertTrue(hasInk(pixels, size[0], size[1]));
        JavaUtil.releaseCGContext(context);

        // A 4x2 red PNG is decoded into an image handle whose size, colour and alpha flags are
        // read back.
        Bitmap red = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        int image = JavaUtil.createUIImage(png.toByteArray());
        assertEquals(4, JavaUtil.getUIImageWidth(image));
        assertEquals(2, JavaUtil.getUIImageHeight(image));
        assertTrue(JavaUtil.getUIImageHasColor(image));
        assertTrue(JavaUtil.getUIImageHasAlpha(image));
        context = JavaUtil.createCGContext(16, 16);
        // At scale 2.0 the 4x2 image covers 8x4 pixels of the 16x16 context, so (7,3) is its last
        // red pixel; at scale 1.0 below it is (3,1).
        JavaUtil.drawImage(context, image, 2.0f);
        assertEquals(Color.RED, JavaUtil.getCGContextBitmap(context).getPixel(7, 3));
        JavaUtil.releaseCGContext(context);
        // the same image draws again
        context = JavaUtil.createCGContext(16, 16);
        JavaUtil.drawImage(context, image, 1.0f);
        assertEquals(Color.RED, JavaUtil.getCGContextBitmap(context).getPixel(3, 1));
        JavaUtil.releaseCGContext(context);
        // After release the handle reads as width 0, and bytes that are not an image make
        // createUIImage return -1.
        JavaUtil.releaseUIImage(image);
        assertEquals(0, JavaUtil.getUIImageWidth(image));

        assertEquals(-1, JavaUtil.createUIImage("not an image".getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Depth-first search of the view tree; returns the first WebView met, or null when there is
     * none.
     */
    private static WebView findWebView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof WebView) return (WebView) group.getChildAt(i);
            if (group.getChildAt(i) instanceof ViewGroup) {
                WebView found = findWebView((ViewGroup) group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * True as soon as any pixel in the top-left width by height region has non-zero alpha.
     */
    private static boolean hasInk(Bitmap bitmap, int width, int height) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) return true;
            }
        }
        return false;
    }

    @Test
    public void deviceAndStorage() {
        assertEquals("1.0", JavaUtil.getClientVersion());
        assertTrue(JavaUtil.getDocumentsDir().endsWith("/documents"));
        // The network type is only checked to be at least 2 here.
        assertTrue(JavaUtil.getActiveNetwork() >= 2);
        assertTrue(JavaUtil.isFileExist(JavaUtil.getResourcesDir() + "/mfcsp_phn_0.dat"));
        JavaUtil.putPreferencesString("key", "value");
        assertEquals("value", JavaUtil.getPreferencesString("key"));

        // Each purchase entry is order, user and item after a leading field, ended by a semicolon;
        // after clearing, the log is null or empty.
        JavaUtil.clearPurchaseLog();
        JavaUtil.putPurchaseLog("order1", "user1", "item1", null);
        String log = JavaUtil.getPurchaseLog();
        assertTrue(log, log.contains(",order1,user1,item1;"));
        JavaUtil.clearPurchaseLog();
        assertTrue(JavaUtil.getPurchaseLog() == null || JavaUtil.getPurchaseLog().isEmpty());
    }

    @Test
    public void timesAndEpochs() throws Exception {
        double since1970 = JavaUtil.timeIntervalSince1970();
        double since2001 = JavaUtil.timeIntervalSince2001();
        // The two epochs differ by 978307200 seconds, the span from 1970 to 2001, and the two
        // calls may fall up to a second apart.
        assertEquals(978307200.0, since1970 - since2001, 1.0);
        // The leap-day time in Tokyo, nine hours ahead of UTC, gives 1582947015; read back in UTC
        // only the hour changes, from 12 to 3, and months count from 1.
        double interval = JavaUtil.getTimeInterval(2020, 2, 29, 12, 30, 15, "Asia/Tokyo");
        assertEquals(1582947015.0, interval, 0.0);
        assertArrayEquals(new int[] {2020, 2, 29, 12, 30, 15}, JavaUtil.getTimes(1582947015.0, "Asia/Tokyo"));
        assertArrayEquals(new int[] {2020, 2, 29, 3, 30, 15}, JavaUtil.getTimes(1582947015.0, "UTC"));
        assertNotEquals(JavaUtil.genUUID(), JavaUtil.genUUID());

        // After a 5 ms sleep both split and stop report at least 5000000, so the stopwatch counts
        // in nanoseconds.
        JavaUtil.startSW(1);
        Thread.sleep(5);
        assertTrue(JavaUtil.splitSW(1) >= 5000000L);
        assertTrue(JavaUtil.stopSW(1) >= 5000000L);
        JavaUtil.vibrate(100);
    }

    @Test
    public void httpGetPostFailureAndCancel() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The reply is "got", the method and the request body, with status 201; on /slow it waits
        // two seconds first.
        server.createContext("/", exchange -> {
            byte[] in = exchange.getRequestBody().readAllBytes();
            byte[] body = ("got " + exchange.getRequestMethod() + " " + new String(in, StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            if (exchange.getRequestURI().getPath().equals("/slow")) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    return;
                }
            }
            exchange.sendResponseHeaders(201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // A GET has an empty body, so the reply "got GET " with its trailing space is 8 bytes,
            // delivered after didReceiveResponse(201) and before connectionDidFinishLoading.
            assertTrue(JavaUtil.getHttp(base + "/a", 5, 0, 1));
            StringBuilder log = new StringBuilder();
            TestApp.await(() -> log.append(engine()).indexOf("connectionDidFinishLoading()") >= 0);
            assertTrue(log.toString(), log.toString().contains("didReceiveResponse(201)\ndidReceiveData(8 bytes)\n"));

            // POSTing xyz gives "got POST xyz", 12 bytes.
            assertTrue(JavaUtil.postHttp(base + "/b", "xyz".getBytes(StandardCharsets.UTF_8), 2));
            StringBuilder post = new StringBuilder();
            TestApp.await(() -> post.append(engine()).indexOf("connectionDidFinishLoading()") >= 0);
            assertTrue(post.toString(), post.toString().contains("didReceiveData(12 bytes)"));

            // A request to port 1 fails, and the engine is told didFailWithError with -1 as its
            // first value.
            JavaUtil.getHttp("http://127.0.0.1:1/none", 1, 1, 3);
            StringBuilder failure = new StringBuilder();
            TestApp.await(() -> failure.append(engine()).indexOf("didFailWithError(-1,") >= 0);

            // Cancelling right after starting the slow request and waiting past the server's
            // two-second delay must leave no didReceiveResponse in the log.
            JavaUtil.getHttp(base + "/slow", 5, 0, 4);
            JavaUtil.cancelHttp();
            Thread.sleep(2500);
            assertTrue(!engine().contains("didReceiveResponse"));
        } finally {
            server.stop(0);
        }
    }

    /** The game view's letterbox offsets, and the overlay's place and size. */
    private static void assertOverlay(MainActivity activity, int... expected) {
        // Expected values are the game view's offsetX and offsetY, then the overlay's left and top
        // margins, width and height.
        MainGLSurfaceView view = activity.getGLSurfaceView();
        View overlay = (View) findWebView(activity.findViewById(R.id.root)).getParent();
        ViewGroup.MarginLayoutParams place = (ViewGroup.MarginLayoutParams) overlay.getLayoutParams();
        assertArrayEquals(expected, new int[] {view.offsetX, view.offsetY, place.leftMargin, place.topMargin, place.width, place.height});
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-land")
    public void webViewOverTheGameAndItsCommands() throws Exception {
        // The agent string set for id 1 before opening must begin the web view's user agent.
        JavaUtil.WebViewInterfaceStr(1, "agent/1");
        // Position and size are fractions of the game picture: on 4:3, 0.25 of 1024 is 256, 0.25
        // of 577 is 144, and 0.5 gives 512 by 288.
        JavaUtil.WebViewOpen("http://127.0.0.1/page", 0.25f, 0.25f, 0.5f, 0.5f);
        idle();
        WebView web = findWebView(activity.findViewById(R.id.root));
        assertNotNull(web);
        assertEquals("http://127.0.0.1/page", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().startsWith("agent/1"));
        // 4:3: the picture is 1024x577, with half of the 191 pixels left over above it
        assertOverlay(activity, 0, 191, 256, 144 + 95, 512, 288);
        // WebViewInterfaceBool with id 1 and true removes the web view from the tree.
        JavaUtil.WebViewInterfaceBool(1, true);
        idle();
        assertNull(findWebView(activity.findViewById(R.id.root)));

        // a wide screen: the picture is 1917x1080, with half of the 483 pixels left over beside it
        RuntimeEnvironment.setQualifiers("w2400dp-h1080dp-land");
        MainActivity wide = TestApp.start().get();
        // Here 0.25 of 1917 is 479, plus 241 of the leftover, and 0.25 of 1080 is 270; half the
        // picture is 958 by 540.
        JavaUtil.WebViewOpen("http://127.0.0.1/page", 0.25f, 0.25f, 0.5f, 0.5f);
        idle();
        assertOverlay(wide, 483, 0, 479 + 241, 270, 958, 540);

        // openURL starts an activity from the application with the URL as its intent data.
        JavaUtil.openURL("http://127.0.0.1/open");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://127.0.0.1/open", started.getDataString());
    }

    @Test
    public void notificationsAreScheduledPostedAndCancelled() {
        Application app = RuntimeEnvironment.getApplication();
        // The time goes in as seconds with a fraction, and the alarm is checked to the second,
        // within 1000 ms.
        long at = System.currentTimeMillis() + 60000;
        JavaUtil.scheduleNotification(at / 1000.0, "Asia/Tokyo", "Come back");
        idle();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(at / 1000 * 1000, alarm.triggerAtTime, 1000);
        // The alarm's saved intent is delivered by hand to AlarmReceiver, which posts a
        // notification with the message; cancelAllNotifications then removes both the alarm and
        // the notification.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new AlarmReceiver().onReceive(app, fired);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Come back", shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText());
        JavaUtil.cancelAllNotifications();
        idle();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void clipboardReviewPageAndQuit() {
        JavaUtil.setClipboard("copied");
        idle();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The review page opens from the activity as a market details link for the app's package.
        JavaUtil.openReviewPage();
        idle();
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=jp.obririx.mfcsp", review.getDataString());

        // terminateAppllication is checked right away, with no idle(), by the quit request on the
        // GL view.
        JavaUtil.terminateAppllication();
        assertTrue(activity.getGLSurfaceView().isQuitRequested());
    }
}
