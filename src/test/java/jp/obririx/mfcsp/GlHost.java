/*
 * Lets tests run a MainGLSurfaceView's renderer without a GL thread or native EGL. createSurface
 * reads GLSurfaceView's private window-surface factory by reflection, calls it with a do-nothing
 * EGL, then calls the view's onSurfaceCreated and onSurfaceChanged with its current size.
 * drawFrames then calls onDrawFrame on the caller's thread. The tests call createSurface before
 * drawing, in the order a real GL thread follows, and every call shares the same GL and EGL
 * objects.
 */
package jp.obririx.mfcsp;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * The host's part of GLSurfaceView's thread, which has no EGL under Robolectric: it creates the
 * window surface through the view's factory and calls the renderer's callbacks, with a GL and EGL
 * that do nothing.
 */
final class GlHost {
    /**
     * The dynamic proxy answers boolean methods with false and all others with null, so only void,
     * boolean and reference-returning GL10 methods can be called through it; a method returning
     * another primitive would throw on unboxing null.
     */
    static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
    static final EGL10 EGL = new NoEgl();

    private GlHost() {
    }

    /** The surface appears: the factory makes it, then onSurfaceCreated and onSurfaceChanged. */
    static void createSurface(MainGLSurfaceView view) throws ReflectiveOperationException {
        // Reading the factory from the view reaches whichever factory the view installed, so its
        // code runs as it would on a device; reflection throws NoSuchFieldException if the
        // framework lacks this field.
        Field factory = GLSurfaceView.class.getDeclaredField("mEGLWindowSurfaceFactory");
        factory.setAccessible(true);
        ((GLSurfaceView.EGLWindowSurfaceFactory) factory.get(view)).createWindowSurface(EGL, null, null, view.getHolder());
        // There is no real EGLConfig, so null is passed and the renderer must not rely on it.
        view.onSurfaceCreated(GL, null);
        // These are the view's laid-out width and height, the same values MainActivityTest expects
        // in the engine's initWithFrame call.
        view.onSurfaceChanged(GL, view.getWidth(), view.getHeight());
    }

    static void drawFrames(MainGLSurfaceView view, int frames) {
        for (int i = 0; i < frames; i++) {
            // Each frame runs synchronously on the calling thread with the shared do-nothing GL.
            view.onDrawFrame(GL);
        }
    }

    /** An EGL with nothing behind it (Proxy can't stand in: the interface's initializer needs the native EGL). */
    private static final class NoEgl implements EGL10 {
        public boolean eglChooseConfig(EGLDisplay d, int[] a, EGLConfig[] c, int n, int[] m) { return true; }
        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return true; }
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
        /**
         * Window-surface creation is the only create call here that returns an object, an empty
         * anonymous EGLSurface, so the factory gets a non-null surface.
         */
        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return new EGLSurface() {}; }
        public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }
        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }
        public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int a, int[] v) { return true; }
        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] m) { return true; }
        public EGLContext eglGetCurrentContext() { return null; }
        public EGLDisplay eglGetCurrentDisplay() { return null; }
        public EGLSurface eglGetCurrentSurface(int r) { return null; }
        public EGLDisplay eglGetDisplay(Object d) { return null; }
        /**
         * 0x3000 is EGL_SUCCESS in the EGL standard, so any error check sees no error.
         */
        public int eglGetError() { return 0x3000; }
        public boolean eglInitialize(EGLDisplay d, int[] v) { return true; }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface a, EGLSurface b, EGLContext c) { return true; }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return true; }
        /**
         * String queries return empty text rather than null.
         */
        public String eglQueryString(EGLDisplay d, int n) { return ""; }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return true; }
        public boolean eglReleaseThread() { return true; }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return true; }
        public boolean eglTerminate(EGLDisplay d) { return true; }
        public boolean eglWaitGL() { return true; }
        public boolean eglWaitNative(int e, Object b) { return true; }
    }
}
