package jp.valdelix.sdk.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.valdelix.sdk.common.cache.SdkLog;
import jp.valdelix.sdk.common.login.ApiClient;
import jp.valdelix.sdk.common.login.JsonHandler;
import jp.valdelix.sdk.common.video.AdViewCore;

import org.json.JSONObject;

/**
 * Web view client of an ad: once its page has loaded the ad shows, without its spinner, and the
 * listener hears it opened. An ad link (valdelix://ext-app:80/send?url=&suburl=) reports the click
 * to suburl and opens url outside; a link off the ad server opens outside too.
 */
public class AdWebViewClient extends WebViewClient {
    /**
     * Links with this prefix are handled here and never loaded in the view.
     */
    static final String SEND_PREFIX = "valdelix://ext-app:80/send";

    private final Activity activity;
    private final AdViewListener listener;

    public AdWebViewClient(Activity activity, AdViewListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Only an AdViewCore is made visible; any other view just gets the opened event.
        if (view instanceof AdViewCore) {
            AdViewCore ad = (AdViewCore) view;
            ad.setVisibilityEnabled(true);
            ad.restoreVisibility();
            ad.hideProgress();
        }
        if (listener != null) {
            // Runs on every finished page, so a page that loads again reports opened again.
            listener.onOpened();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // Matched by prefix, so any link that begins this way is taken as an ad link, whatever
        // follows.
        if (url.startsWith(SEND_PREFIX)) {
            String suburl = uri.getQueryParameter("suburl");
            if (suburl != null) {
                // The click report's answer is only logged; the link opens whether or not it
                // succeeds.
                ApiClient.create(SdkType.SDK_RECOMMEND).get(suburl, null, new ClickReport());
            }
            String target = uri.getQueryParameter("url");
            if (target != null) {
                openOutside(target);
            }
            // true keeps the web view from loading the link itself.
            return true;
        }
        String serverHost = Uri.parse(AppConfig.getEnvironment().getBaseUrl()).getHost();
        // Only links on the ad server's host stay in the view; a link with no host opens outside.
        if (uri.getHost() != null && uri.getHost().equals(serverHost)) {
            return false;
        }
        openOutside(url);
        return true;
    }

    private void openOutside(String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            SdkLog.log(e);
        }
    }

    /** Logs the server's answer to a click report. */
    private static final class ClickReport extends JsonHandler {
        @Override
        protected void onSuccess(JSONObject response) {
            SdkLog.log("click reported: " + response);
        }

        @Override
        protected void onError(Throwable throwable, JSONObject errorResponse) {
            SdkLog.log(throwable);
        }
    }
}
