/*
 * Queued task for startSession. isReady is true while SessionManager.sessionBusy is false, and
 * onFinished, whatever its argument, starts checkLoginStatus with the stored listener.
 */
package jp.valdelix.sdk.common.login;

import jp.valdelix.sdk.common.ConditionalTask;

final class SessionCallback extends ConditionalTask {
    private ResultListener callback;

    private SessionManager manager;

    SessionCallback(SessionManager manager, ResultListener resultListener) {
        this.manager = manager;
        this.callback = resultListener;
    }

    @Override
    public final void onFinished(boolean finished) {
        manager.checkLoginStatus(callback);
    }

    @Override
    public final boolean isReady() {
        return !SessionManager.sessionBusy;
    }
}
