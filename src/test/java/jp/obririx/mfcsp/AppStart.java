package jp.obririx.mfcsp;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the app runs under Robolectric, its GL loop driven as the host's GL thread would for
 * a few seconds, and then the system ends it. The engine stand-in's stderr shows what it was told.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @After
    public void settle() throws Exception {
        TestApp.settle();
    }

    @Test
    public void runsAndQuits() throws Exception {
        ActivityController<MainActivity> controller = TestApp.start();
        MainActivity activity = controller.get();
        MainGLSurfaceView view = activity.getGLSurfaceView();
        GlHost.createSurface(view);
        // Three seconds at about one frame per 16 ms takes the loop well past its first frame and
        // the frames it skips before mainloop runs.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            GlHost.drawFrames(view, 1);
            // Work the frames post to the main looper runs between frames, as it would on a
            // device.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(16);
        }
        // The system ends the app as Android does: pause, then stop, then destroy.
        controller.pause().stop().destroy();
        assertTrue(view.isSurfaceReady());
    }
}
