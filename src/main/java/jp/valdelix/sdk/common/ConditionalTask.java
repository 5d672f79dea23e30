package jp.valdelix.sdk.common;

/**
 * Work that waits for a condition: TaskRunner polls isReady() and then calls onFinished with
 * whether it became ready in time.
 */
public abstract class ConditionalTask {
    /**
     * Polled over and over until it is true or the timeout passes, so it should return quickly.
     */
    public abstract boolean isReady();

    /**
     * Called exactly once, on TaskRunner's background thread. False means the timeout passed or
     * the wait was interrupted.
     */
    public abstract void onFinished(boolean ready);
}
