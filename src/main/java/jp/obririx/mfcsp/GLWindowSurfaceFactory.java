/*
 * Ties a render-request thread to the life of the GL window surface. Each surface creation starts
 * a new RenderLoopThread, and each destruction stops that thread before the EGL surface is
 * destroyed. The updateThread field holds the running thread between the two calls.
 */
package jp.obririx.mfcsp;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

final class GLWindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory{
    private RenderLoopThread updateThread;
    private MainGLSurfaceView view;

   /** コンストラクタ
     * @param view GLViewのサーフェイス
     */
    public GLWindowSurfaceFactory(MainGLSurfaceView view) {
        this.view = view;
    }

    /** {@inheritDoc}
     */
    @Override
    public final EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
        Thread.currentThread().setName("Mfcsp:GLThread");
        // Resets the view's skipFrames to 10 for each new surface.
        this.view.skipFrames = 10;

        //更新スレッド開始
        updateThread = new RenderLoopThread(this.view);
        updateThread.setName("Mfcsp:UpdateThread");
        updateThread.start();

        EGLSurface surface = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
        // No surface, which the call reports with an EGL error, means no destroySurface call, so
        // the update thread stops here.
        if (surface == null || egl.eglGetError() != EGL10.EGL_SUCCESS) {
            updateThread.requestStop();
            updateThread = null;
        }
        return surface;
    }

    /** {@inheritDoc}
     */
    @Override
    public final void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
        if (updateThread != null) {
            updateThread.requestStop();
            try {
                // Waits at most 100 ms for the thread to exit; an interrupt is ignored, and the
                // surface is destroyed either way.
                updateThread.join(100);

            } catch (InterruptedException e) {
            }
            updateThread = null;
        }

        egl.eglDestroySurface(display, surface);
    }
}
