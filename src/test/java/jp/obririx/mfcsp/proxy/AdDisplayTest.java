/*
 * Checks the valdelix SDK's ads inside the running game against a local ad server. Before each
 * test, JavaUtilKiwi's process flags are reset and the app starts; setup then waits for the engine
 * to hear chgInitSuccessStatus(1), calls the resume hook, waits for the recommend ads to load and
 * lets background requests stop. Tests find the AdViewCore in the view tree with findAd, read its
 * loaded URL and page, and call the web view client's callbacks by hand in place of real loads and
 * taps. Results are read from the engine log, started intents, and the posts and reads the ad
 * server recorded.
 */
package jp.obririx.mfcsp.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.obririx.mfcsp.MainActivity;
import jp.obririx.mfcsp.TestApp;
import jp.valdelix.sdk.common.AdModel;
import jp.valdelix.sdk.common.ApiEndpoint;
import jp.valdelix.sdk.common.ValdelixWebViewActivity;
import jp.valdelix.sdk.common.video.AdViewCore;
import jp.valdelix.sdk.common.video.RecommendAdManager;
import jp.valdelix.sdk.recommend.RecommendFacade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.AdServer;
import stubs.server.LocalServers;

/** The ad SDK's ads shown in the running game: banner, displayable checks, list ad, unread count. */
@RunWith(RobolectricTestRunner.class)
public class AdDisplayTest {
    private MainActivity activity;
    /**
     * Kept to check the click and read reports the server received.
     */
    private AdServer ads;

    @After
    public void settle() throws Exception {
        TestApp.settle();
    }

    /** The app runs with the SDK initialised and its ads preloaded. */
    @Before
    public void startWithAds() throws Exception {
        ads = LocalServers.ads();
        // a fresh process: no banner or list ad is open yet
        JavaUtilKiwi.bannerState = 0;
        JavaUtilKiwi.bannerShown = false;
        JavaUtilKiwi.listOpened = false;
        // Drops lines left by earlier tests so the wait below sees only this start.
        EngineLog.take();
        activity = TestApp.start().get();
        StringBuilder log = new StringBuilder();
        // Each poll flushes and appends, because take() empties the log and the marker may arrive
        // in any poll.
        TestApp.await(() -> {
            TestApp.flush();
            return log.append(EngineLog.take()).indexOf("chgInitSuccessStatus(1)") >= 0;
        });
        JavaUtilKiwi.valdelix_informResume();
        TestApp.await(RecommendAdManager::isLoaded);
        // Settling lets preload requests finish, so each test begins with a quiet server.
        TestApp.settle();
        EngineLog.take();
    }

    /**
     * Depth-first search that returns the first AdViewCore in child order, or null if the tree has
     * none.
     */
    private static AdViewCore findAd(View view) {
        if (view instanceof AdViewCore) return (AdViewCore) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdViewCore found = findAd(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void bannerShowsTheDrawnTemplateOverTheGame() throws Exception {
        JavaUtilKiwi.valdelix_displayBanner();
        View content = activity.findViewById(android.R.id.content);
        // Waits for both the view to appear and a URL to load; checking only one could read a
        // banner not yet loaded.
        TestApp.await(() -> findAd(content) != null && shadowOf(findAd(content)).getLastLoadedUrl() != null);
        AdViewCore banner = findAd(content);
        String url = shadowOf(banner).getLastLoadedUrl();
        // The banner loads a local file, template 2, with the top location in its query.
        assertTrue(url, url.startsWith("file://") && url.contains("_template_2.html") && url.contains("ad_location=ADL_TOP"));
        // the template is drawn with the location and the drawn ad
        String page = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(url.substring(7, url.indexOf('?') < 0 ? url.length() : url.indexOf('?')))), "utf-8");
        // The page must show ad 101 or 102 and no leftover [[ marker.
        assertTrue(page, page.contains("data-location=\"ADL_TOP\"") && page.matches("(?s).*\"ad_id\":\"?10[12].*") && !page.contains("[["));
        // the ads go in as JSON, titles with quotes and a dollar sign as they are
        String apps = page.substring(page.indexOf("var apps = ") + 11, page.indexOf(";</script>"));
        // The pattern requires each title's quotes written as \" and its dollar sign kept;
        // JSONTokener then confirms the whole apps value still parses.
        assertTrue(apps, apps.matches("(?s).*\"title\":\"(One|Two) \\\\\"Pro\\\\\" \\$[12]\".*") && new org.json.JSONTokener(apps).nextValue() != null);
        // Until the page finishes loading, the banner stays GONE.
        assertEquals(View.GONE, banner.getVisibility());
        // the page has loaded: the ad shows
        WebViewClient client = shadowOf(banner).getWebViewClient();
        client.onPageFinished(banner, url);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(JavaUtilKiwi.bannerShown);
        // a tap on the drawn ad's link goes out through the ad server and its click is reported
        // with that ad; back stays with the game
        java.util.regex.Matcher drawn = java.util.regex.Pattern.compile("\"target_url\":\"([^\"]+)\".*?\"ad_id\":(\\d+)").matcher(page);
        assertTrue(page, drawn.find());
        // JSON writes slashes as \/, which are undone before the URL goes to the client; true
        // means the client took the link instead of the web view.
        assertTrue(client.shouldOverrideUrlLoading(banner, drawn.group(1).replace("\\/", "/")));
        // The started activity opens the click-registration endpoint, not the target URL itself.
        assertEquals(ApiEndpoint.RECOMMEND_L5_APP_CLICK_REGIST.getUrl(), shadowOf(activity).getNextStartedActivity().getDataString());
        TestApp.await(() -> ads.analysisPosts().contains("/analysis/click/regist " + drawn.group(2)));
        // Both back events return false, leaving back to the game, and the banner stays visible.
        assertFalse(banner.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(banner.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void displayableChecksReachTheEngine() throws Exception {
        JavaUtilKiwi.valdelix_ad_displayable();
        StringBuilder log = new StringBuilder();
        // The two status calls may arrive in separate flushes, so the log accumulates until both
        // have appeared.
        TestApp.await(() -> {
            TestApp.flush();
            log.append(EngineLog.take());
            return log.indexOf("chgListDisplayStatus(") >= 0 && log.indexOf("chgBannerDisplayStatus(") >= 0;
        });
        assertTrue(log.toString(), log.toString().contains("chgListDisplayStatus(1)"));
        assertTrue(log.toString(), log.toString().contains("chgBannerDisplayStatus(1)"));
    }

    @Test
    public void listAdOpensFullScreenAndBackClosesIt() throws Exception {
        JavaUtilKiwi.valdelix_openListAD();
        // The flag is set at once, before the page activity is started.
        assertTrue(JavaUtilKiwi.listOpened);
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        TestApp.await(() -> (opened[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        Intent page = opened[0].intent;
        assertEquals(ValdelixWebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        // The list opens at the login page on the local server at port 18081, with an rturl
        // parameter and the app index URL encoded in the query.
        assertTrue(url, url.startsWith("http://127.0.0.1:18081/recommend/auth/login?") && url.contains("rturl="));
        assertTrue(url, url.contains(java.net.URLEncoder.encode("http://127.0.0.1:18081/recommend/app/index", "utf-8")));

        // the page shows once loaded; its links go out, and back closes it
        ValdelixWebViewActivity screen = Robolectric.buildActivity(ValdelixWebViewActivity.class, page).setup().get();
        AdViewCore ad = findAd(screen.getWindow().getDecorView());
        assertEquals(url, shadowOf(ad).getLastLoadedUrl());
        assertEquals(View.GONE, ad.getVisibility());
        // Calling onPageFinished by hand reveals the ad, as a finished load would.
        shadowOf(ad).getWebViewClient().onPageFinished(ad, url);
        assertEquals(View.VISIBLE, ad.getVisibility());
        String store = "market://details?id=com.example.adapp.one";
        assertTrue(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "valdelix://ext-app:80/send?url="
                + java.net.URLEncoder.encode(store, "utf-8")));
        assertEquals(store, shadowOf(screen).getNextStartedActivity().getDataString());
        // An ordinary http link returns false, so the web view loads it itself.
        assertFalse(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "http://127.0.0.1:18081/recommend/app/index"));
        // Back on the ad view is consumed and finishes the page activity.
        assertTrue(ad.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(screen.isFinishing());

        // Returning the page's result to the game clears listOpened.
        shadowOf(activity).receiveResult(page, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertFalse(JavaUtilKiwi.listOpened);
    }

    @Test
    public void unreadCountReachesItsListener() throws Exception {
        // Answers land in a queue, which the wait below polls.
        ValdelixTest.Answers first = new ValdelixTest.Answers();
        RecommendFacade.loadCategoryLocation(AdModel.LIST, "ADL_TOP", first);
        Object[] got = new Object[1];
        TestApp.await(() -> (got[0] = first.answers.poll()) != null);
        // the catalogue's two ads, less those that a shown banner registered as read
        assertEquals(Integer.valueOf(2 - ads.reads().size()), got[0]);
    }
}
