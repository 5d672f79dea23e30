package jp.valdelix.sdk.common;

/**
 * Runs a ConditionalTask on a background thread: it polls isReady() until it is true or the
 * timeout passes, then calls onFinished. Tasks given the same lock run one after another.
 */
public final class TaskRunner {
    /**
     * With 20 ms between polls, 30 seconds allows about 1500 polls.
     */
    static final long TIMEOUT_MS = 30000;
    static final long POLL_MS = 20;

    private TaskRunner() {
    }

    public static void execute(final Object lock, final ConditionalTask task) {
        // A new thread for every task, and onFinished runs on it.
        new Thread(() -> {
            if (lock == null) {
                run(task);
            } else {
                // The lock is held for the whole wait, so a second task with the same lock can
                // wait up to 30 seconds before it starts.
                synchronized (lock) {
                    run(task);
                }
            }
        }).start();
    }

    private static void run(ConditionalTask task) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        // Checked before the first sleep, so a task that is already ready finishes at once.
        boolean ready = task.isReady();
        while (!ready && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early with the last answer. Catching it clears the
                // interrupt flag.
                break;
            }
            ready = task.isReady();
        }
        task.onFinished(ready);
    }
}
