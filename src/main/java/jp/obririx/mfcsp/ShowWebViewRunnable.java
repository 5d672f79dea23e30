package jp.obririx.mfcsp;

import android.graphics.Point;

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
        x = (int) ((float) point.x * rateX);
        y = (int) ((float) point.y * rateY);
        w = (int) ((float) point.x * rateW);
        h = (int) ((float) point.y * rateH);

        //GLSurfaceViewの空白もオフセットする
        MainGLSurfaceView glView = WebViewBridge.activity.getGLSurfaceView();
        int x_b = x + (int) (glView.offsetX / 2);
        int y_b = y + (int) (glView.offsetY / 2);

        new StringBuilder("getDisplaySize width=").append(WebViewBridge.getDisplaySize().x).append(", height=").append(WebViewBridge.getDisplaySize().y);
        new StringBuilder("blankSpace_W=").append(glView.offsetX).append(", blankSpace_H=").append(glView.offsetY);
        new StringBuilder("final x=").append(x_b).append(", y=").append(y_b).append(", w=").append(w).append(", h=").append(h);

        WebViewBridge.removeWebView();
        WebViewBridge.showWebView(url, x_b, y_b, w, h);
    }
};
