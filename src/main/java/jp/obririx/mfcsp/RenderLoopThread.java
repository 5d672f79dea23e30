/*
 * Requests a frame from the GL view about every 16 ms until requestStop is called.
 */
package jp.obririx.mfcsp;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;

class RenderLoopThread extends Thread {
    private volatile boolean running = true;
    private GLSurfaceView glView;

    public RenderLoopThread(GLSurfaceView glView) {
        super(RenderLoopThread.class.getSimpleName());
        this.glView = glView;
    }

    public final void requestStop() {
        this.running = false;
    }

    @Override
    public void run() {
        while (running) {
            long startTime = SystemClock.elapsedRealtime();
            //Render
            glView.requestRender();

            // 1000 / 60 is integer division and gives 16 ms; polling in 1 ms sleeps lets a stop
            // request end the wait within about a millisecond.
            long waitTime = (1000 / 60);
            while (running && (SystemClock.elapsedRealtime() - startTime) < waitTime) {
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                }
            }
        }
    }
}
