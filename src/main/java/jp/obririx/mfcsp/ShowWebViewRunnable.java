package jp.obririx.mfcsp;

import android.graphics.Point;

/**
 * Converts screen-relative rates into pixels and shows a web view at that spot, replacing any web
 * view already shown.
 */
final class ShowWebViewRunnable implements Runnable {
    private float rateX;
    private float rateY;
    private float rateW;
    private float rateH;
    private String url;

    ShowWebViewRunnable(float rateX, float rateY, float rateW, float rateH, String url) {
        this.rateX = rateX;
        this.rateY = rateY;
        this.rateW = rateW;
        this.rateH = rateH;
        this.url = url;
    }

    /** {@inheritDoc}
     */
    @Override
    public final void run() {
        int x, y, w, h;
        Point point = WebViewBridge.getDisplaySize();
        // The rates scale the landscape display size: for 1920x1080, rateX 0.25 and rateW 0.5 give
        // x = 480 and w = 960, truncated toward zero.
        x = (int) ((float) point.x * rateX);
        y = (int) ((float) point.y * rateY);
        w = (int) ((float) point.x * rateW);
        h = (int) ((float) point.y * rateH);

        //GLSurfaceViewの空白もオフセットする
        MainGLSurfaceView glView = WebViewBridge.activity.getGLSurfaceView();
        // Only x and y get half of the GL view's offsets; the width and height are not changed.
        int screenX = x + glView.offsetX / 2;
        int screenY = y + glView.offsetY / 2;

        WebViewBridge.removeWebView();
        WebViewBridge.showWebView(url, screenX, screenY, w, h);
    }
};
