/*
 * Sends links starting with "http", which includes https, to an external viewer activity instead
 * of loading them in the web view.
 */
package jp.obririx.mfcsp;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class UrlOpenerWebViewClient extends WebViewClient {

    /** {@inheritDoc}
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean override = false;
        if (url.startsWith("http") == true) {
            view.stopLoading();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            WebViewBridge.activity.startActivity(intent);
            // Returning true keeps the web view from loading the link; other schemes load in
            // place.
            override = true;
        }
        return override;
    }
}
