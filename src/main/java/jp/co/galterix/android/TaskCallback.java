package jp.co.galterix.android;

/** Work that runs once a background step has finished. */
public interface TaskCallback {
    /**
     * Runs on the thread that calls it; AdTracker calls it off the main thread.
     */
    void run();
}
