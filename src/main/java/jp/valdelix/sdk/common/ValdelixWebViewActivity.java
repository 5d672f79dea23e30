package jp.valdelix.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.valdelix.sdk.common.video.AdViewCore;
import jp.valdelix.sdk.common.video.FullScreenAd;

/**
 * Shows an ad page (the intent's "url") full screen. When the ad closes the activity finishes,
 * and its result reaches the listener registered under "requestCode".
 */
public class ValdelixWebViewActivity extends Activity {
    private AdViewCore webView;

    /** A full-screen ad web view, which the back key closes. */
    public static AdViewCore createWebView(Activity activity, SdkType sdkType, AdViewListener listener) {
        return new FullScreenAd(activity, sdkType, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra gives 0. CallbackRegistry hands out codes from 0x5600 upward, so 0
        // matches none of them.
        int requestCode = intent.getIntExtra("requestCode", 0);
        AdViewListener listener = new AdViewListener(String.valueOf(requestCode), null, null,
                new ResultCallback(this, requestCode));
        // A missing or unknown sdktype gives a null type.
        webView = createWebView(this, SdkUtil.sdkTypeOf(intent.getStringExtra("sdktype")), listener);
        webView.setWebViewClient(new AdWebViewClient(this, listener));
        // The client and JavaScript are set before loadUrl, so the first page already goes through
        // AdWebViewClient.
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(intent.getStringExtra("url"));
    }
}
