package jp.obririx.mfcsp.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.LinkedBlockingQueue;

import jp.obririx.mfcsp.MainActivity;
import jp.obririx.mfcsp.TestApp;
import jp.valdelix.sdk.common.AdModel;
import jp.valdelix.sdk.common.ValdelixWebViewActivity;
import jp.valdelix.sdk.common.login.ResultListener;
import jp.valdelix.sdk.common.video.AdViewCore;
import jp.valdelix.sdk.common.video.RecommendAdManager;
import jp.valdelix.sdk.recommend.RecommendFacade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.LocalServers;

/** The ad SDK's ads shown in the running game: banner, displayable checks, list ad, unread count. */
@RunWith(RobolectricTestRunner.class)
public class AdDisplayTest {
    private MainActivity activity;

    @After
    public void settle() throws Exception {
        TestApp.settle();
    }

    /** The app runs with the SDK initialised and its ads preloaded. */
    @Before
    public void startWithAds() throws Exception {
        LocalServers.ads();
        // a fresh process: no banner or list ad is open yet
        JavaUtilKiwi.bannerState = 0;
        JavaUtilKiwi.bannerShown = false;
        JavaUtilKiwi.listOpened = false;
        EngineLog.take();
        activity = TestApp.start().get();
        StringBuilder log = new StringBuilder();
        TestApp.await(() -> {
            TestApp.flush();
            return log.append(EngineLog.take()).indexOf("chgInitSuccessStatus(1)") >= 0;
        });
        JavaUtilKiwi.valdelix_informResume();
        TestApp.await(RecommendAdManager::isLoaded);
        TestApp.settle();
        EngineLog.take();
    }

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
        TestApp.await(() -> findAd(content) != null && shadowOf(findAd(content)).getLastLoadedUrl() != null);
        AdViewCore banner = findAd(content);
        String url = shadowOf(banner).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://") && url.contains("_template_2.html") && url.contains("ad_location=ADL_TOP"));
        assertEquals(View.GONE, banner.getVisibility());
        // the page has loaded: the ad shows
        WebViewClient client = shadowOf(banner).getWebViewClient();
        client.onPageFinished(banner, url);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(JavaUtilKiwi.bannerShown);
    }

    @Test
    public void displayableChecksReachTheEngine() throws Exception {
        JavaUtilKiwi.valdelix_ad_displayable();
        StringBuilder log = new StringBuilder();
        TestApp.await(() -> {
            TestApp.flush();
            log.append(EngineLog.take());
            return log.indexOf("chgListDisplayStatus(") >= 0 && log.indexOf("chgBannerDisplayStatus(") >= 0;
        });
        assertTrue(log.toString(), log.toString().contains("chgListDisplayStatus(1)"));
        assertTrue(log.toString(), log.toString().contains("chgBannerDisplayStatus(1)"));
    }

    @Test
    public void listAdOpensFullScreenAndItsCloseComesBack() throws Exception {
        JavaUtilKiwi.valdelix_openListAD();
        assertTrue(JavaUtilKiwi.listOpened);
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        TestApp.await(() -> (opened[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        Intent page = opened[0].intent;
        assertEquals(ValdelixWebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        assertTrue(url, url.startsWith("http://127.0.0.1:18081/recommend/auth/login?") && url.contains("rturl="));
        assertTrue(url, url.contains(java.net.URLEncoder.encode("http://127.0.0.1:18081/recommend/app/index", "utf-8")));

        shadowOf(activity).receiveResult(page, Activity.RESULT_OK, null);
        assertFalse(JavaUtilKiwi.listOpened);
    }

    /** Collects a listener's answers. */
    static final class Answers extends ResultListener {
        final LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();

        @Override
        public void onSuccess(Object response) {
            answers.add(response);
        }

        @Override
        public void onError(Throwable throwable) {
            answers.add(throwable);
        }
    }

    @Test
    public void unreadCountReachesItsListener() throws Exception {
        Answers first = new Answers();
        RecommendFacade.loadCategoryLocation(AdModel.LIST, "ADL_TOP", first);
        Object[] got = new Object[1];
        TestApp.await(() -> (got[0] = first.answers.poll()) != null);
        assertTrue(String.valueOf(got[0]), got[0] instanceof Integer);
    }
}
