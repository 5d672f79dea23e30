/*
 * Robolectric tests of the SDK's video ad as the game opens it. Setup starts the game, waits for
 * the recommend ads to load, calls RecommendFacade.openVideo and builds the video activity from
 * the intent the game started. It then plays, pauses, resumes and completes the movie, waiting
 * after each step for the matching movie post on the ad server. Each test follows one end-card
 * link (/close, /store or /movie) by calling the card's WebViewClient directly, then checks the
 * listener's events and the server's analysis posts.
 */
package jp.obririx.mfcsp.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import jp.obririx.mfcsp.MainActivity;
import jp.obririx.mfcsp.TestApp;
import jp.valdelix.sdk.common.ValdelixListener;
import jp.valdelix.sdk.common.ValdelixVideoViewActivity;
import jp.valdelix.sdk.common.video.AdViewCore;
import jp.valdelix.sdk.common.video.MovieView;
import jp.valdelix.sdk.common.video.RecommendAdManager;
import jp.valdelix.sdk.recommend.RecommendFacade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.LocalServers;

/** The ad SDK's video ad, opened from the running game: play, end card, store link, close. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    private static final String BASE = "http://127.0.0.1:18081";
    /**
     * The ad, passed as a query string: creative_id=7 and the two ad ids reappear in the end-card
     * URL, and store_url, ad_id_to, ad_type and ad_model reappear in the store URL the store test
     * expects.
     */
    private static final String AD = "movie_url=" + BASE + "/m.mp4&poster_url_rect=" + BASE + "/p.png"
            + "&store_url=market://details?id=com.example.adapp.one&impression_id=9&ad_model=2&ad_type=4"
            + "&ad_location=ADL_TOP&appli_id_to=2001&creative_id=7&display_number=1&install_flg=0"
            + "&ad_id_to=101&ad_id_from=1";

    /**
     * Holds one entry per listener callback ("closed", or "error " plus the code); read with poll,
     * so a missing callback gives null instead of blocking.
     */
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
    private MainActivity game;
    /**
     * The game's start request for the video activity; its intent builds that activity and is
     * passed back with receiveResult in the close test.
     */
    private ShadowActivity.IntentForResult opened;
    private ActivityController<ValdelixVideoViewActivity> video;
    private MovieView movie;
    private AdViewCore endCard;
    private List<String> analysis;

    @After
    public void settle() throws Exception {
        TestApp.settle();
    }

    /**
     * Depth-first search that checks a view before its children and returns the first match of the
     * type, or null when none matches.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The game opens the video ad, which plays to its end. */
    @Before
    public void playToTheEnd() throws Exception {
        analysis = LocalServers.ads().analysisPosts();
        game = TestApp.start().get();
        // openVideo is called only after the recommend ad manager reports loaded.
        TestApp.await(RecommendAdManager::isLoaded);
        TestApp.settle();
        // Clearing here drops the game's startup posts, so the waits below match only posts made
        // by this video.
        analysis.clear();
        RecommendFacade.openVideo(game, AD, new ValdelixListener() {
            public void onClosed() {
                events.add("closed");
            }

            public void onError(int code, String message) {
                events.add("error " + code);
            }
        });
        // Robolectric only records the start, so the test checks its target and builds the
        // activity itself from the same intent.
        opened = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(ValdelixVideoViewActivity.class.getName(), opened.intent.getComponent().getClassName());
        video = Robolectric.buildActivity(ValdelixVideoViewActivity.class, opened.intent).setup();
        movie = find(video.get().getWindow().getDecorView(), MovieView.class);
        // the poster, laid out as the movie is, shows until play
        ViewGroup layout = (ViewGroup) movie.getParent();
        // A one-slot array lets the lambda below store the poster it finds.
        View[] poster = new View[1];
        TestApp.await(() -> {
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                // The poster is the ImageView holding the movie's own LayoutParams object; this is
                // an identity check, not a check of equal sizes.
                if (child instanceof ImageView && child.getLayoutParams() == movie.getLayoutParams()) poster[0] = child;
            }
            return poster[0] != null;
        });
        assertEquals(View.VISIBLE, poster[0].getVisibility());
        movie.play();
        assertTrue(movie.isPlaying());
        // Play hides the poster as INVISIBLE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, poster[0].getVisibility());
        TestApp.await(() -> analysis.contains("/analysis/movie/regist 1"));
        // Pausing and playing again show that playback resumes before the end.
        movie.pausePlayback();
        assertFalse(movie.isPlaying());
        movie.play();
        // Robolectric plays no media, so the end is signalled by calling the completion listener
        // the view holds; null is passed in place of the player.
        shadowOf(movie).getOnCompletionListener().onCompletion(null);
        TestApp.await(() -> analysis.contains("/analysis/movie/regist 2"));
        endCard = find(video.get().getWindow().getDecorView(), AdViewCore.class);
    }

    @Test
    public void theEndCardShowsAndItsCloseComesBackToTheGame() throws Exception {
        // Expected form: BASE +
        // "/recommend/movie/end?...creative_id=7...&ad_id_to=101&ad_id_from=1".
        String url = shadowOf((WebView) endCard).getLastLoadedUrl();
        assertTrue(url, url.startsWith(BASE + "/recommend/movie/end?") && url.contains("creative_id=7")
                && url.endsWith("&ad_id_to=101&ad_id_from=1"));
        // Robolectric loads no pages, so the page-finished callback is called by hand before the
        // visibility check.
        shadowOf((WebView) endCard).getWebViewClient().onPageFinished(endCard, url);
        assertEquals(View.VISIBLE, endCard.getVisibility());
        // a link with no path opens outside, and volume keys go on to the activity
        assertTrue(shadowOf((WebView) endCard).getWebViewClient().shouldOverrideUrlLoading(endCard, "mailto:ads@example.com"));
        assertFalse(endCard.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        assertTrue(shadowOf((WebView) endCard).getWebViewClient().shouldOverrideUrlLoading(endCard, BASE + "/close"));
        TestApp.flush();
        assertTrue(video.get().isFinishing());
        // Robolectric returns no results by itself, so the video activity's result is handed to
        // the game; the "closed" event is expected after that.
        shadowOf(game).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(video.get()).getResultIntent());
        assertEquals("closed", events.poll());
    }

    @Test
    public void theStoreLinkReportsTheClickAndOpensTheStore() throws Exception {
        // The /store link must produce a click post with status 4, then load store_url with
        // is_sdk=1, ad_id_to, ad_type and ad_model appended.
        assertTrue(shadowOf((WebView) endCard).getWebViewClient().shouldOverrideUrlLoading(endCard, BASE + "/store"));
        TestApp.await(() -> analysis.contains("/analysis/movie/regist 4"));
        assertEquals("market://details?id=com.example.adapp.one&is_sdk=1&ad_id_to=101&ad_type=4&ad_model=2",
                shadowOf((WebView) endCard).getLastLoadedUrl());
        assertTrue(video.get().isFinishing());
    }

    @Test
    public void theEndCardsReplayPlaysAgain() throws Exception {
        // Cleared again so that the status 1 awaited below comes from the replay and not from the
        // first play.
        analysis.clear();
        assertTrue(shadowOf((WebView) endCard).getWebViewClient().shouldOverrideUrlLoading(endCard, BASE + "/movie"));
        assertTrue(movie.isPlaying());
        assertTrue(endCard.getVisibility() != View.VISIBLE);
        TestApp.await(() -> analysis.contains("/analysis/movie/regist 1"));
    }
}
