/*
 * Holds one Kiwi client plus flags for the Valdelix recommend ads, all reached through static
 * methods. create() must run first: it stores the activity, builds the client, restores its cookie
 * store and checks the launch intent, and most methods later use kiwi or activity without a null
 * check. Activity results for request codes 1 and 3 become runnables on CallbackQueue, while web
 * view outcomes go straight to Native. The Fox methods send session, conversion and LTV events.
 * The Valdelix methods initialize the SDK and open a banner or list at most once while their guard
 * flags stay set.
 */
package jp.obririx.mfcsp.proxy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;

import jp.appAdForce.android.AdManager;
import jp.appAdForce.android.AnalyticsManager;
import jp.appAdForce.android.LtvManager;
import jp.valdelix.sdk.common.AdLayer;
import jp.valdelix.sdk.common.AdModel;
import jp.valdelix.sdk.common.Environment;
import jp.valdelix.sdk.init.SdkInitializer;
import jp.valdelix.sdk.recommend.RecommendFacade;
import jp.draviria.android.sdk.Kiwi;
import jp.draviria.android.sdk.KiwiBase;
import jp.obririx.mfcsp.MainActivity;

/**
 * Static bridge between the native game layer and the Kiwi, Fox (appAdForce) and Valdelix SDKs.
 * All state is static, so only one activity is served at a time.
 */
public abstract class JavaUtilKiwi {
    /**
     * Set by create() and cleared by destory(); the login page, LTV, banner and list methods pass
     * it to the SDKs.
     */
    private static MainActivity activity;
    static Kiwi kiwi;
    /**
     * Last URL returned by getProxyRequestURLForURL, the one isKiwiProxyURL compares against.
     */
    private static String proxyUrl;
    /**
     * Result codes of checkUUID: 0 for no existing UUID, 1 for a failed session, and one code per
     * user type 20 to 24; types 22, 23 and 24 map to 7, 6 and 5.
     */
    private static int kidNone = 0;
    private static int kidNoSession = 1;
    private static int kidType20 = 2;
    private static int kidType21 = 4;
    private static int kidType24 = 5;
    private static int kidType23 = 6;
    private static int kidType22 = 7;
    static boolean bannerShown = false;
    static int initState = 0;
    private static int bannerStateShown = 1;
    static int compeFlag = 2;
    /**
     * 0 until valdelix_displayBanner runs, then bannerStateShown (1), which blocks further banner
     * displays.
     */
    static int bannerState = 0;
    private static boolean isSessionReady = false;
    private static boolean isInitialized = false;
    private static boolean isPaused = false;
    private static int unreadCount = 0;
    /**
     * Placement passed to both showRecommend and openRecommend.
     */
    static String adPosition = "ADL_TOP";
    /**
     * Set when the list ad opens; while it is true, valdelix_openListAD does nothing.
     */
    public static boolean listOpened = false;

    public static void create(MainActivity ctx) {
        activity = ctx;
        kiwi = new Kiwi(activity.getApplication());
        kiwi.restoreCookieStore();
        // Request code 3 here is the one handleActivityResult turns into a
        // CheckIntentResultRunnable.
        kiwi.checkIntent(activity.getIntent(), activity, 3);
    }

    public static void destory() {
        activity = null;
    }

    public static void setCountryCode(int country) {
        KiwiBase.setCountryCode(country + "");
    }

    /**
     * Queues a runnable carrying resultCode on CallbackQueue for codes 1 and 3 and returns true;
     * any other request code returns false with nothing queued.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = true;
        switch (requestCode) {
            // request code passed to openStartPageForResult
            case 1:
                CallbackQueue.enqueue(new LoginPageResultRunnable(resultCode));
                break;
            // request code passed to checkIntent
            case 3:
                CallbackQueue.enqueue(new CheckIntentResultRunnable(resultCode));
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    public static void pause() {
        // Saves the cookie store so that the next create() can restore it.
        kiwi.saveCookieStore();
    }

    public static void resume() {
    }

    public static boolean isKiwiProxyURL(String url) {
        // A null or empty stored URL never matches, not even an empty url argument.
        if (proxyUrl == null || proxyUrl.length() <= 0) {
            return false;
        }
        return proxyUrl.equals(url);
    }

    public static String getProxyRequestURLForURL(String url) {
        // Stores the returned proxy URL as a side effect, so this must run before isKiwiProxyURL
        // can match that URL.
        return proxyUrl = KiwiBase.getProxyRequestURL(url);
    }

    public static String loginProxyKiwi(String url) {
        return kiwi.proxyRequest(url, null);
    }

    public static void openLoginPage() {
        // A return of 0 announces the web view to native code, 6 reports it disappearing, and any
        // other value sends nothing.
        int ret = kiwi.openStartPageForResult(activity, 1);
        if (ret == 0) {
            Native.webViewWillAppear();
        } else if (ret == 6) {
            Native.webViewWillDisappear();
        }
    }

    public static void checkIntent(Intent intent) {
        // Unlike the other Kiwi methods, this one tolerates being called before create().
        if (kiwi != null) {
            kiwi.checkIntent(intent, activity, 3);
        }
    }

    public static void openWebView(String url) {
        // A return of 0 announces the web view; 6 shows native error dialog 0 instead.
        int ret = kiwi.openBrowserActivity(url);
        if (ret == 0) {
            Native.webViewWillAppear();
        } else if (ret == 6) {
            Native.displayErrorDlg(0);
        }
    }

    public static void loginNotice() {
        kiwi.reportDAU();
    }

    public static String UUID() {
        return kiwi.getUUID();
    }

    public static boolean isUUIDInExistence() {
        // App status 10 counts as an existing UUID; any other status means none.
        if (kiwi.getAppStatus() == 10) {
            return true;
        }
        return false;
    }

    public static boolean startSession() {
        // Each call builds a fresh SessionStarter and returns whether its start attempt succeeded.
        return new SessionStarter().tryStart();
    }

    public static void authTrial() {
        // The handler is bound to the main looper, so the trial result is handled on the main
        // thread.
        kiwi.authTrial(new AuthTrialHandler(Looper.getMainLooper()), null);
    }

    public static int checkUUID() {
        // Example: an existing UUID, a started session and user type 22 give kidType22, which is
        // 7; a failed session gives 1 without reading the user type.
        int kid = kidNone;
        if (isUUIDInExistence()) {
            if (!startSession()) {
                kid = kidNoSession;
            } else {
                switch (kiwi.getUserType()) {
                    case 20:
                        kid = kidType20;
                        break;
                    case 21:
                        kid = kidType21;
                        break;
                    case 22:
                        kid = kidType22;
                        break;
                    case 23:
                        kid = kidType23;
                        break;
                    case 24:
                        kid = kidType24;
                        break;
                    default:
                        kid = 0;
                        break;
                }
            }
        }
        return kid;
    }

    public static void fox_sendStartSession(MainActivity act) {
        AnalyticsManager.sendStartSession(act);
    }

    public static void fox_sendConversionWithStartPage(MainActivity act) {
        new AdManager(act).sendConversion();
    }

    public static void fox_sendReengagementConversion(MainActivity act) {
        new AdManager(act).sendReengagementConversion(act.getIntent());
    }

    public static void fox_sendLtv(int mId, int ltvS) {
        // Uses the stored activity rather than a parameter, so create() must have run; mId is sent
        // as its decimal string, 42 becoming "42".
        AdManager adManager = new AdManager(activity);
        LtvManager ltvManager = new LtvManager(adManager);
        String mIdS = String.valueOf(mId);
        ltvManager.sendLtvConversion(ltvS, mIdS);
    }

    public static void valdelix_initialize(MainActivity act) {
        // ValdelixInitListener receives the outcome of this initialization.
        SdkInitializer.initialize(act, "17", Environment.RELEASE, new ValdelixInitListener());
    }

    public static void valdelix_initialize() {
    }

    public static boolean valdelix_listDisplayable() {
        return false;
    }

    public static boolean valdelix_bannerDisplayable() {
        return false;
    }

    public static void valdelix_setUserId(String m_id) {
        SdkInitializer.setUserId(m_id);
    }

    public static void valdelix_resetUnreadNum() {
        unreadCount = 0;
    }

    public static int valdelix_getUnreadNum() {
        return 0;
    }

    public static void valdelix_handleActivityResult(int requestCode, int resultCode, Intent data) {
        SdkInitializer.onActivityResult(requestCode, resultCode, data);
    }

    public static void valdelix_informResume() {
        SdkInitializer.runPostInitTasks();
    }

    public static void valdelix_displayBanner() {
        // Runs only from state 0, so a second call while bannerState is 1 shows nothing.
        if (bannerState == 0) {
            bannerState = bannerStateShown;
            bannerShown = true;
            Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // always treat the display as landscape
            if (size.x < size.y) {
                int t = size.x;
                size.x = size.y;
                size.y = t;
            }
            // Scales fixed sizes by width/2413: at 1920x1080 the scale is about 0.796, so left is
            // 1920-763=1157 and bottom is 1080-179=901.
            float scale = ((float) size.x) / 2413.0f;
            Rect rect = new Rect(size.x - ((int) (960.0f * scale)), 0, 0, size.y - ((int) (226.0f * scale)));
            RecommendFacade.showRecommend(activity, null, null, rect, AdModel.AREA_RECTANGLE, adPosition, AdLayer.TOP, new BannerDisplayListener());
        }
    }

    public static void valdelix_ad_displayable() {
        // Starts two loads whose listeners receive the list result and the banner result.
        RecommendFacade.loadList(new ListDisplayableListener());
        RecommendFacade.loadCategory(AdModel.AREA_RECTANGLE, new BannerDisplayableListener());
    }

    public static void valdelix_openListAD() {
        if (!listOpened) {
            listOpened = true;
            RecommendFacade.openRecommend(activity, null, AdModel.LIST, adPosition, new ListAdOpenListener());
        }
    }

    public static void valdelix_closeBanner() {
        // bannerState is left unchanged here; only the shown flag is cleared.
        bannerShown = false;
        if (bannerState != bannerStateShown) {
            RecommendFacade.prepare(activity, null);
        }
    }

    public static boolean valdelix_isSucceededInit() {
        return false;
    }
}
