/*
 * Runs MainActivity under Robolectric and checks its calls into the engine through EngineLog,
 * which each test drains with take() so it sees only the calls it triggered. GlHost supplies the
 * surface and frames, the main looper is idled by hand, and TestApp.flush delivers queued
 * callbacks as a frame would. The tests cover start-up files and services, the frame sequence of
 * init, skipped frames and mainloop, touch phases, the back-key quit dialog, lifecycle notices,
 * activity results, new intents and the hidden debug controls. After each test, settle waits for
 * background requests to stop.
 */
package jp.obririx.mfcsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.obririx.mfcsp.proxy.EngineLog;
import jp.obririx.mfcsp.proxy.JavaUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The game app's start, its frames, input, quit flow, lifecycle and debug overlay. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void settle() throws Exception {
        TestApp.settle();
    }

    @Test
    public void startPreparesFilesFontEngineAndBilling() throws Exception {
        // Clearing the log first keeps output from an earlier test out of the Init check.
        EngineLog.take();
        ActivityController<MainActivity> controller = TestApp.start();
        MainActivity activity = controller.get();
        // Each directory JavaUtil reports must already exist once start returns.
        for (String dir : new String[] {JavaUtil.getResourcesDir(), JavaUtil.getDocumentsDir(),
                JavaUtil.getApplicationSupportDir(), JavaUtil.getIpsoundBgmDir()}) {
            assertTrue(dir, new File(dir).isDirectory());
        }
        File data = new File(JavaUtil.getResourcesDir(), "mfcsp_phn_0.dat");
        assertTrue(data.isFile());
        assertNotNull(activity.fontTypeface);
        // Init receives the java.library.path that TestApp set as the app's native library folder.
        assertTrue(EngineLog.take().contains("Init(" + System.getProperty("java.library.path") + ")"));
        assertNotNull(activity.billingHelper);
        // A bound service connection shows start reached the billing service that TestApp
        // registered.
        assertFalse(shadowOf(activity.getApplication()).getBoundServiceConnections().isEmpty());

        // the same data is not copied again on the next start
        assertTrue(data.setLastModified(1000000L));
        // The marked modification time of 1000000 ms survives the restart only if the second start
        // leaves the file unwritten.
        controller.pause().stop().destroy();
        TestApp.start();
        assertEquals(1000000L, data.lastModified());
    }

    @Test
    public void framesInitThenSkipThenRunTheLoop() throws Exception {
        MainActivity activity = TestApp.start().get();
        MainGLSurfaceView view = activity.getGLSurfaceView();
        EngineLog.take();
        GlHost.createSurface(view);
        GlHost.drawFrames(view, 1);
        // The first frame initialises the engine with origin 0,0 and the size that
        // onSurfaceChanged received.
        assertTrue(EngineLog.take().contains("initWithFrame(0,0," + view.getWidth() + "," + view.getHeight() + ")"));
        // After the init frame, ten frames run no mainloop; the twelfth frame overall is the first
        // to call it.
        GlHost.drawFrames(view, 10);
        assertFalse(EngineLog.take().contains("mainloop"));
        GlHost.drawFrames(view, 1);
        assertTrue(EngineLog.take().contains("mainloop()"));
    }

    @Test
    public void touchesReachTheEngineWithPhaseAndPosition() throws Exception {
        MainGLSurfaceView view = TestApp.start().get().getGLSurfaceView();
        EngineLog.take();
        // All three events share one timestamp, since only action and position are checked.
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 15, 25, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 15, 25, 0));
        // Flushing delivers the queued calls so the taps appear in the log.
        TestApp.flush();
        StringBuilder taps = new StringBuilder();
        for (String line : EngineLog.take().split("\n")) {
            // Other engine calls may be logged too, so only handleTap lines are kept.
            if (line.startsWith("handleTap")) taps.append(line).append('\n');
        }
        // DOWN, MOVE and UP arrive as phases 0, 1 and 2, each with the event's x and y as
        // integers.
        assertEquals("handleTap(0,10,20)\nhandleTap(1,15,25)\nhandleTap(2,15,25)\n", taps.toString());
    }

    @Test
    public void backKeyAsksBeforeQuitting() throws Exception {
        ActivityController<MainActivity> controller = TestApp.start();
        MainActivity activity = controller.get();
        MainGLSurfaceView view = activity.getGLSurfaceView();
        GlHost.createSurface(view);
        // The surface and one frame come before the key, as in a running game.
        GlHost.drawFrames(view, 1);

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit", shadowOf(dialog).getTitle().toString());
        assertEquals("Quit the game?", shadowOf(dialog).getMessage().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Cancel closes the dialog, and a further frame must still leave the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        GlHost.drawFrames(view, 1);
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        EngineLog.take();
        // Confirming quits, but the finish shows only after another frame and looper runs, so the
        // test waits for isFinishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        GlHost.drawFrames(view, 1);
        TestApp.await(activity::isFinishing);
        controller.pause();
        String log = EngineLog.take();
        // applicationWillTerminate must come first in the log, and Quit must follow somewhere
        // after it.
        assertTrue(log, log.startsWith("applicationWillTerminate()\n"));
        assertTrue(log, log.contains("Quit()"));
    }

    @Test
    public void lifecycleTellsTheEngineAndHandsOnResultsAndIntents() throws Exception {
        ActivityController<MainActivity> controller = TestApp.start();
        MainActivity activity = controller.get();
        MainGLSurfaceView view = activity.getGLSurfaceView();
        GlHost.createSurface(view);
        GlHost.drawFrames(view, 1);
        EngineLog.take();
        controller.pause();
        // A second pause must add nothing; splitting on the name and subtracting one counts its
        // occurrences, which must be exactly one.
        controller.pause();
        assertEquals(1, EngineLog.take().split("applicationWillResignActive").length - 1);
        controller.resume();
        // Window focus is given after resume, and then applicationDidBecomeActive must be in the
        // log.
        activity.onWindowFocusChanged(true);
        assertTrue(EngineLog.take().contains("applicationDidBecomeActive()"));

        // the login page's result goes to Kiwi's handler and then to the engine
        shadowOf(activity).callOnActivityResult(1, 2, null);
        // The handler's engine call is queued and shows only after a flush; request code 1 with
        // result code 2 and no data must read as a failed login.
        TestApp.flush();
        assertTrue(EngineLog.take().contains("webViewWillDisappearWithFailedLogin()"));

        // newIntent must replace the activity's intent, so getIntent returns the deep link.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("kiwimfcsp://open/webview/x")));
        assertEquals("kiwimfcsp://open/webview/x", activity.getIntent().getDataString());
    }

    @Test
    public void debugOverlayIsHiddenAndItsButtonsWork() throws Exception {
        MainActivity activity = TestApp.start().get();
        MainGLSurfaceView view = activity.getGLSurfaceView();
        TextView text = activity.findViewById(R.id.textViewDebug);
        View counter = activity.findViewById(R.id.buttonDebug);
        View sound = activity.findViewById(R.id.buttonDebugSound);
        // All three debug views start hidden.
        assertEquals(View.GONE, text.getVisibility());
        assertEquals(View.GONE, counter.getVisibility());
        assertEquals(View.GONE, sound.getVisibility());

        // Three clicks on the hidden counter still leave debugFlags at 0.
        counter.performClick();
        counter.performClick();
        counter.performClick();
        assertEquals(0, view.debugFlags);

        // The sound system is initialised for the sound button and released once its queued work
        // has been waited on.
        JavaUtil.ipsInit();
        sound.performClick();
        CountDownLatch ran = new CountDownLatch(1);
        // The latch counts down when the view runs its queued events, which must happen within ten
        // seconds of the click.
        view.queueEvent(ran::countDown);
        assertTrue(ran.await(10, TimeUnit.SECONDS));
        JavaUtil.ipsRelease();
    }
}
