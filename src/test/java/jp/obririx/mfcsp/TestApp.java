package jp.obririx.mfcsp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import jp.obririx.mfcsp.proxy.CallbackQueue;
import jp.obririx.mfcsp.proxy.Native;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.billing.PlayBillingService;
import stubs.server.LocalServers;

/** Starts the app as the host would, with the stand-in servers up, and waits on its work. */
public final class TestApp {
    private TestApp() {
    }

    /** The Play billing service that the host's store offers. */
    public static PlayBillingService billing;

    public static ActivityController<MainActivity> start() throws Exception {
        // The servers are up before the activity starts, because its SDKs call them during start.
        LocalServers.platform();
        LocalServers.ads();
        // the host's graphics are up before the app's threads decode images
        android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)
                .copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        Application app = RuntimeEnvironment.getApplication();
        // the host installs the app's native libraries in its library folder
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        // and its store offers the billing service
        billing = new PlayBillingService(app);
        // The billing bind intent with the store's package, bound to billing under the store's
        // component name.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, store, billing);
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = store.getPackageName();
        service.serviceInfo.name = store.getClassName();
        // With this entry the package manager finds the store's service when asked for the bind
        // intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, service);
        // setup takes the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each idle, so one that already holds returns at once;
        // after ten seconds the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Waits until the stand-in servers hear nothing more for a while: the app's background work
     * (the SDKs' init and preload) is done before the test ends and the host resets its state.
     */
    public static void settle() throws Exception {
        // Returns once two counts taken 300 ms apart match, or after about five seconds, and never
        // fails.
        long end = System.currentTimeMillis() + 5000;
        int served;
        do {
            served = LocalServers.ads().requests().size() + LocalServers.platform().requests().size();
            Thread.sleep(300);
        } while (served != LocalServers.ads().requests().size() + LocalServers.platform().requests().size()
                && System.currentTimeMillis() < end);
    }

    /** One frame's delivery of the queued callbacks, as the GL thread does it. */
    public static void flush() {
        // Holds Native's lock while delivering, as the GL thread does, so delivery does not
        // interleave with other calls under that lock.
        synchronized (Native.class) {
            CallbackQueue.flush();
        }
    }
}
