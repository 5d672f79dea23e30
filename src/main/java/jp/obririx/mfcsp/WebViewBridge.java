/*
 * Shows and removes one web view laid over the GL surface, keeping the activity, handler, current
 * view, overlay layout and container in static fields. init must run first. The scaled show and
 * the async remove post runnables to the handler, and these run the package-level show and remove
 * on the handler's thread. A scaled show removes the previous overlay first.
 */
package jp.obririx.mfcsp;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public final class WebViewBridge {
    private static RelativeLayout overlayLayout = null;
    static MainActivity activity = null;
    private static Handler handler = null;
    private static WebView webView = null;
    private static ViewGroup container = null;
    private static String userAgent = null;

    /** WebViewを終了します(非同期)
     */
    public static void removeWebViewAsync() {
        Runnable runnable = new RemoveWebViewRunnable();
        handler.post(runnable);
    }

    /** UserAgentを設定します
     */
    public static void setUserAgent(String userAgent) {
        // Only web views created after this call get the agent, which is the given string with "
        // deviceName:Android" appended.
        WebViewBridge.userAgent = userAgent + " deviceName:Android";
    }

    /** WebViewでHTMLを表示します
     * @param url URL
     * @param rateX 画面サイズに対するX座標の割合
     * @param rateY 画面サイズに対するY座標の割合
     * @param rateW 画面サイズに対する幅の割合
     * @param rateH 画面サイズに対する高さの割合
     */
    public static void showWebViewScaled(final String url, float rateX, float rateY, float rateW, float rateH) {
        Runnable runnable = new ShowWebViewRunnable(rateX, rateY, rateW, rateH, url);
        handler.post(runnable);
    }

    /** WebViewでHTMLを表示します
     * @param url URL
     * @param x 画面の左上からのX座標
     * @param y 画面の左上からのY座標
     * @param width 幅
     * @param height 高さ
     */
    static void showWebView(String url, int x, int y, int width, int height) {
        WebView webView = new WebView(activity);
        // JavaScript is enabled, and links starting with "http" open outside the app through
        // UrlOpenerWebViewClient.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new UrlOpenerWebViewClient());
        WebViewBridge.webView = webView;
        overlayLayout = new RelativeLayout(activity);
        overlayLayout.setBackgroundColor(Color.argb(0, 0, 0, 0)); // transparent
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        // The overlay is sized width by height and placed by margins from the root's top left
        // corner; the web view sizes to its content and is centred inside it.
        params.leftMargin = x;
        params.topMargin = y;
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_VERTICAL);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        overlayLayout.addView(webView, params2);
        // The container is the R.id.root ancestor of the GL view, kept so that removeWebView can
        // detach the overlay.
        WebViewBridge.container = MfcspUtils.findRootViewGroup(activity.getGLSurfaceView(), R.id.root);
        container.addView(overlayLayout, params);
        if (userAgent != null) {
            webView.getSettings().setUserAgentString(userAgent);
        }
        webView.loadUrl(url);
    }

    /** 初期化
     * @param activity アクティビティ
     */
    public static void init(MainActivity activity) {
        WebViewBridge.activity = activity;
        // The handler binds to the looper of the thread that calls init, so posted runnables run
        // on that thread.
        handler = new Handler();
    }

    /** 画面サイズを取得します
     * @return 画面サイズ
     */
    static Point getDisplaySize() {
        Point point = new Point();
        MainGLSurfaceView glView = activity.getGLSurfaceView();
        point.x = glView.getMeasuredWidth();
        point.y = glView.getMeasuredHeight();
        // Swapped so that x is the longer side; a measured 1080x1920 becomes 1920x1080.
        if(point.x < point.y) {
            int temp = point.x;
            point.x = point.y;
            point.y = temp;
        }
        return point;
    }

    /** WebViewを終了します(同期)
     */
    static void removeWebView() {
        // Does nothing when no overlay exists, so a second call has no effect.
        if (overlayLayout != null) {
            overlayLayout.removeAllViews();
            if (webView != null) {
                webView.destroy();
            }
            webView = null;
            if (container != null) {
                container.removeView(overlayLayout);
                overlayLayout = null;
            }
        }
    }
}
