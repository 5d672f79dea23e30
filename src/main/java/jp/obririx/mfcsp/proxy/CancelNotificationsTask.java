/*
 * Runnable that cancels every delayed notification through AlarmReceiver, using the shared
 * JavaUtil.context.
 */
package jp.obririx.mfcsp.proxy;

import jp.obririx.mfcsp.AlarmReceiver;

/** 登録した通知をすべて解除する
 */
final class CancelNotificationsTask implements Runnable {
    /** {@inheritDoc}
     */
    @Override
    public final void run() {
        AlarmReceiver.cancelDelayedNotifications(JavaUtil.context);
    }
}
