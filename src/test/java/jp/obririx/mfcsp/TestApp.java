package jp.obririx.mfcsp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import jp.obririx.mfcsp.proxy.CallbackQueue;
import jp.obririx.mfcsp.proxy.Native;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.LocalServers;

/** Starts the app as the host would, with the stand-in servers up, and waits on its work. */
public final class TestApp {
    private TestApp() {
    }

    public static ActivityController<MainActivity> start() throws Exception {
        LocalServers.platform();
        LocalServers.ads();
        // the host installs the app's native libraries in its library folder
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** One frame's delivery of the queued callbacks, as the GL thread does it. */
    public static void flush() {
        synchronized (Native.class) {
            CallbackQueue.flush();
        }
    }
}
