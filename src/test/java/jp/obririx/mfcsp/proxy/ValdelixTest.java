/*
 * Tests the ad SDK's initialization, resume preload, user-id reporting, file cache, session reuse
 * and ad-id file under Robolectric, against the local ad server from LocalServers. Before each
 * test, host flushes TestApp's pending work, drains EngineLog, sets a fixed ANDROID_ID and marks
 * external storage mounted; after each test the valdelix.server property is cleared and TestApp
 * settles. Progress is read from engine log lines such as chgInitSuccessStatus(1) or
 * chgInitSuccessStatus(0), which awaitEngine gathers across polls, and from the request lines the
 * ad server records, counted by count.
 */
package jp.obririx.mfcsp.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.LinkedBlockingQueue;

import jp.obririx.mfcsp.MainActivity;
import jp.obririx.mfcsp.TestApp;
import jp.valdelix.sdk.common.AppConfig;
import jp.valdelix.sdk.common.SdkType;
import jp.valdelix.sdk.common.SdkUtil;
import jp.valdelix.sdk.common.cache.AdIdCache;
import jp.valdelix.sdk.common.cache.CacheCallback;
import jp.valdelix.sdk.common.cache.CacheManager;
import jp.valdelix.sdk.common.login.ResultListener;
import jp.valdelix.sdk.common.login.SessionManager;
import jp.valdelix.sdk.common.video.RecommendAdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.AdServer;
import stubs.server.LocalServers;

/** The ad SDK's init chain, post-init work and file cache, against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ValdelixTest {
    @After
    public void settle() throws Exception {
        TestApp.settle();
    }

    /**
     * Ad server whose recorded requests, installs and reported app ids the tests compare against.
     */
    private AdServer ads;

    @Before
    public void host() throws Exception {
        ads = LocalServers.ads();
        TestApp.flush();
        // Drains log text left by earlier work so waits see only this test's calls.
        EngineLog.take();
        Context context = RuntimeEnvironment.getApplication();
        // The ANDROID_ID "device-1" matches the device field written into the ad-id files below.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // External storage is marked mounted because the SDK keeps shared ad-id files there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void restore() {
        // aServerErrorReportsFailure points the SDK elsewhere through this property; clearing it
        // leaves the next test with the default server.
        System.clearProperty("valdelix.server");
    }

    private static String awaitEngine(String call) throws InterruptedException {
        StringBuilder log = new StringBuilder();
        TestApp.await(() -> {
            // Each poll flushes pending work, then appends the newly taken text, since take drains
            // the log; the search runs over everything gathered so far.
            TestApp.flush();
            return log.append(EngineLog.take()).indexOf(call) >= 0;
        });
        // Returns all the log text gathered while waiting.
        return log.toString();
    }

    /** Waits until the ad server hears nothing more for a while: the SDK's background work is done. */
    private void awaitQuiet() throws InterruptedException {
        int served;
        do {
            served = ads.requests().size();
            // Samples the request count, sleeps 700 ms and repeats until two samples match, so it
            // returns only after a 700 ms window with no new request.
            Thread.sleep(700);
        } while (served != ads.requests().size());
    }

    private long count(String request) {
        // Counts exact matches of a "METHOD /path" line among the recorded requests.
        return ads.requests().stream().filter(request::equals).count();
    }

    @Test
    public void initCompletesAndASecondCallWaitsForIt() throws Exception {
        EngineLog.take();
        // Install posts counted before start, so only the ones made by this test are compared.
        long installs = count("POST /recommend/app/install");
        MainActivity activity = TestApp.start().get();
        // A second initialization right after app start, while the app's own init is also running.
        JavaUtilKiwi.valdelix_initialize(activity);
        StringBuilder log = new StringBuilder();
        TestApp.await(() -> {
            TestApp.flush();
            // Splitting on the success line yields more than two parts once it has appeared at
            // least twice, one per initialization.
            return log.append(EngineLog.take()).toString().split("chgInitSuccessStatus\\(1\\)").length > 2;
        });
        // the second init found the install registered by the first
        assertEquals(installs + 1, count("POST /recommend/app/install"));
        // The install is recorded under the udid, which must equal the advertising id.
        assertTrue(ads.installs().contains(AppConfig.getUdid()));
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), AppConfig.getUdid());
    }

    @Test
    public void aServerErrorReportsFailure() throws Exception {
        // Points the SDK at port 1 on loopback, where no server is expected to answer, so init
        // logs status 0.
        System.setProperty("valdelix.server", "http://127.0.0.1:1");
        EngineLog.take();
        TestApp.start();
        awaitEngine("chgInitSuccessStatus(0)");
    }

    @Test
    public void resumeCleansUpAndPreloadsTheAds() throws Exception {
        File shared = new File(Environment.getExternalStorageDirectory(), SdkType.SDK_VALDELIX.getCacheDirName());
        shared.mkdirs();
        // Writes a stale ad-id file into the shared cache directory, in the same id;flag;device
        // form that AdIdCache writes; resume is expected to delete it.
        File stale = new File(shared, "com.example.adapp.one.txt");
        try (FileOutputStream out = new FileOutputStream(stale)) {
            out.write("ad-1;false;device-1".getBytes());
        }
        EngineLog.take();
        TestApp.start();
        awaitEngine("chgInitSuccessStatus(1)");
        JavaUtilKiwi.valdelix_informResume();
        // Resume both removes the stale file and loads the recommend ads.
        TestApp.await(() -> !stale.exists() && RecommendAdManager.isLoaded());
        awaitQuiet();
        // The preload leaves template_2.html in the SDK's cache directory.
        assertTrue(new File(CacheManager.getCacheDir(), "template_2.html").exists());
    }

    @Test
    public void userIdRerunsThePostInitWorkWithTheRewardReport() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.adapp.one";
        // Marks com.example.adapp.one as installed before start; the report after setUserId then
        // includes app id 2001 but not 2002.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        EngineLog.take();
        TestApp.start();
        awaitEngine("chgInitSuccessStatus(1)");
        JavaUtilKiwi.valdelix_setUserId("user-1");
        assertEquals("user-1", AppConfig.getUserId());
        TestApp.await(() -> ads.reportedAppIds().contains("2001"));
        assertFalse(ads.reportedAppIds().contains("2002"));
    }

    /** Collects the cache's answers. */
    static final class Fetched implements CacheCallback {
        /**
         * Each answer as a string: the cached path on success, or "error " followed by the
         * exception.
         */
        final LinkedBlockingQueue<String> paths = new LinkedBlockingQueue<String>();

        @Override
        public void onError(String key, Exception e) {
            paths.add("error " + e);
        }

        @Override
        public void onSuccess(String key, String cachePath) {
            paths.add(cachePath);
        }

        String await() throws InterruptedException {
            String[] got = new String[1];
            // The polled element is kept in a one-cell array because the lambda cannot assign to a
            // local variable.
            TestApp.await(() -> (got[0] = paths.poll()) != null);
            return got[0];
        }
    }

    @Test
    public void fileCacheDownloadsOnceAndAgainWhenTheFileIsBroken() throws Exception {
        TestApp.start();
        awaitEngine("chgInitSuccessStatus(1)");
        // the ads' preload clears the cache first: let it finish, until the server hears no more
        JavaUtilKiwi.valdelix_informResume();
        TestApp.await(RecommendAdManager::isLoaded);
        awaitQuiet();
        String url = "http://127.0.0.1:18081/files/cache_test.png";
        long before = count("GET /files/cache_test.png");
        Fetched first = new Fetched();
        CacheManager.fetchCached(url, "res/cache_test.png", first);
        String path = first.await();
        assertTrue(path, new File(path).exists());
        // The first fetch downloads the file exactly once.
        assertEquals(before + 1, count("GET /files/cache_test.png"));

        Fetched second = new Fetched();
        CacheManager.fetchCached(url, "res/cache_test.png", second);
        // A second fetch returns the same path without another download.
        assertEquals(path, second.await());
        assertEquals(before + 1, count("GET /files/cache_test.png"));

        // same size, other bytes: the CRC no longer matches, so it is fetched again
        byte[] broken = java.nio.file.Files.readAllBytes(new File(path).toPath());
        broken[broken.length - 1] ^= 1;
        java.nio.file.Files.write(new File(path).toPath(), broken);
        Fetched third = new Fetched();
        CacheManager.fetchCached(url, "res/cache_test.png", third);
        third.await();
        // The corrupted file costs exactly one more download.
        assertEquals(before + 2, count("GET /files/cache_test.png"));
    }

    /** Collects a listener's answers. */
    static final class Answers extends ResultListener {
        /**
         * Successes and errors share one queue, so await returns whichever arrives first.
         */
        final LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();

        @Override
        public void onSuccess(Object response) {
            answers.add(response);
        }

        @Override
        public void onError(Throwable throwable) {
            answers.add(throwable);
        }

        Object await() throws InterruptedException {
            Object[] got = new Object[1];
            TestApp.await(() -> (got[0] = answers.poll()) != null);
            return got[0];
        }
    }

    @Test
    public void aSessionIsReusedAndOpenedAgainWhenTheServerForgetsIt() throws Exception {
        EngineLog.take();
        TestApp.start();
        awaitEngine("chgInitSuccessStatus(1)");
        Thread.sleep(500);
        Answers first = new Answers();
        // Each SessionManager is newly built, so any reuse comes from stored state rather than
        // from the object.
        new SessionManager(SdkType.SDK_RECOMMEND).startSession(first);
        assertEquals(Boolean.TRUE, first.await());
        long afterFirst = count("POST /recommend/auth/login");

        Answers reused = new Answers();
        new SessionManager(SdkType.SDK_RECOMMEND).startSession(reused);
        assertEquals(Boolean.TRUE, reused.await());
        // No extra login request: the stored session was reused.
        assertEquals(afterFirst, count("POST /recommend/auth/login"));

        // the stored session cookie is gone: the check fails and the SDK logs in again
        SdkUtil.preferences(SdkType.SDK_RECOMMEND).edit().clear().commit();
        Answers again = new Answers();
        new SessionManager(SdkType.SDK_RECOMMEND).startSession(again);
        assertEquals(Boolean.TRUE, again.await());
        assertEquals(afterFirst + 1, count("POST /recommend/auth/login"));
    }

    @Test
    public void theSharedAdIdFileReadsBackAsWritten() throws Exception {
        TestApp.start();
        AdIdCache cache = new AdIdCache(SdkType.SDK_REWARD);
        // saveAdIdFile writes id;flag;device into a file named after the package, under the reward
        // SDK's external cache directory; the package name itself is not stored.
        cache.saveAdIdFile("ad-9", "true", "device-1", "jp.obririx.mfcsp");
        File file = new File(new File(Environment.getExternalStorageDirectory(), SdkType.SDK_REWARD.getCacheDirName()),
                "jp.obririx.mfcsp.txt");
        assertEquals("ad-9;true;device-1", new String(java.nio.file.Files.readAllBytes(file.toPath())));
        // Loading gives back only the first two fields, the ad id and the flag.
        assertArrayEquals(new String[] {"ad-9", "true"}, invokeLoad(cache, "jp.obririx.mfcsp"));
    }

    private static String[] invokeLoad(AdIdCache cache, String packageName) throws Exception {
        java.lang.reflect.Method load = AdIdCache.class.getDeclaredMethod("loadAdIdFile", String.class);
        // loadAdIdFile is private, so it is reached through reflection with its access check
        // turned off.
        load.setAccessible(true);
        return (String[]) load.invoke(cache, packageName);
    }
}
