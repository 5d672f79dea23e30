/*
 * Drives AdMobWrapper and Firebase_wrapper the way the game engine would: each test starts the
 * app, initializes the ad wrapper, and ends with TestApp.settle. The video tests step the main
 * looper by hand, one task or all pending tasks at a time, so the codes from AdMob_getStatus can
 * be read between the steps of loading and showing. The analytics test reads what the wrappers
 * write to the Android log through ShadowLog and compares it with exact event strings.
 */
package jp.obririx.mfcsp.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.obririx.mfcsp.TestApp;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Rewarded video and analytics, called as the engine calls them once the app runs. */
@RunWith(RobolectricTestRunner.class)
public class AdMobFirebaseTest {
    @After
    public void settle() throws Exception {
        TestApp.settle();
    }

    /**
     * Ad unit id used for the successful load; the failure test passes the plain string "unit"
     * instead.
     */
    static final String UNIT = "ca-app-pub-3940256099942544/5224354917";

    @Before
    public void startApp() throws Exception {
        // idle() runs whatever initialization left queued on the main looper, so every test starts
        // with no pending tasks.
        TestApp.start();
        AdMobWrapper.AdMob_initialize();
        idle();
    }

    /**
     * Runs every task that is due on the paused main looper, including tasks those tasks post, but
     * not delayed ones whose time has not come.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videoLoadsShowsAndFinishes() {
        // Before any load the status is 0, and a show request at that point leaves it at 0 instead
        // of starting anything.
        assertNotNull(AdMobWrapper.mVideoAd);
        assertEquals(0, AdMobWrapper.AdMob_getStatus());
        AdMobWrapper.AdMob_showVideo();
        idle();
        assertEquals(0, AdMobWrapper.AdMob_getStatus());

        // Running a single task after the load call catches the intermediate status 1; draining
        // the rest reaches 2, the state in which showing proceeds.
        AdMobWrapper.AdMob_loadVideo(UNIT);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(1, AdMobWrapper.AdMob_getStatus());
        idle();
        assertEquals(2, AdMobWrapper.AdMob_getStatus());

        // Showing sets 3 before any task runs; the loop then steps one task at a time and records
        // each status, because 4 is passed through during the drain and a plain idle() would only
        // expose the final 5.
        AdMobWrapper.AdMob_showVideo();
        assertEquals(3, AdMobWrapper.AdMob_getStatus());
        List<Integer> seen = new ArrayList<Integer>();
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            seen.add(AdMobWrapper.AdMob_getStatus());
        }
        assertTrue(seen.toString(), seen.contains(4));
        assertEquals(5, AdMobWrapper.AdMob_getStatus());
    }

    @Test
    public void badUnitFailsWithAReasonAndForceFinishEnds() {
        // A rejected unit id ends in status 6 with the reason "error code 1", and
        // AdMob_forceFinish then gives 5, the same end value a finished video reaches.
        AdMobWrapper.AdMob_loadVideo("unit");
        idle();
        assertEquals(6, AdMobWrapper.AdMob_getStatus());
        assertEquals("error code 1", AdMobWrapper.AdMob_getFailReason());
        AdMobWrapper.AdMob_forceFinish();
        assertEquals(5, AdMobWrapper.AdMob_getStatus());
    }

    /**
     * Collects the messages logged under the FirebaseAnalytics tag, in order, so each event can be
     * compared as one string.
     */
    private static List<String> analytics() {
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void analyticsLogsTokenAndEventsByTheirRules() {
        // The token line is checked only for its prefix, and it must be logged at DEBUG level
        // under the Firebase tag.
        Firebase_wrapper.FB_output_notificationToken();
        assertTrue(ShadowLog.getLogsForTag("Firebase").get(0).msg.startsWith("Firebase registration token = "));
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("Firebase").get(0).type);

        // A free amount of 3 names jong_stone_free with value 3; free 0 with a recorded 2 names
        // jong_stone_record with value 2; the last argument appears in neither event.
        Firebase_wrapper.FB_sendLog_SpendJongStone("gacha", 3, 0, 5);
        assertEquals(List.of("event spend_virtual_currency {item_name=gacha, value=3, virtual_currency_name=jong_stone_free}"),
                analytics());
        // Clearing the log keeps each analytics() call to the newest event only.
        ShadowLog.reset();
        Firebase_wrapper.FB_sendLog_SpendJongStone("gacha", 0, 2, 0);
        assertEquals(List.of("event spend_virtual_currency {item_name=gacha, value=2, virtual_currency_name=jong_stone_record}"),
                analytics());
        ShadowLog.reset();
        // With a null second key that pair is dropped, so only stage=4 is logged and the 9 is not
        // sent.
        Firebase_wrapper.FB_sendLogEvent("stage_clear", "stage", 4, null, 9);
        assertEquals(List.of("event stage_clear {stage=4}"), analytics());
    }
}
