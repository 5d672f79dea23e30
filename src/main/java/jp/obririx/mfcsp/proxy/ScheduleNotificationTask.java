/*
 * Runnable that registers one delayed notification with AlarmReceiver, using the shared
 * JavaUtil.context and the target time and text given to its constructor.
 */
package jp.obririx.mfcsp.proxy;

import jp.obririx.mfcsp.AlarmReceiver;

/** 指定時刻(UTCミリ秒)の通知を登録する
 */
final class ScheduleNotificationTask implements Runnable {
    private long targetTime;
    private String body;

    ScheduleNotificationTask(long targetTime, String body) {
        this.targetTime = targetTime;
        this.body = body;
    }

    /** {@inheritDoc}
     */
    @Override
    public final void run() {
        AlarmReceiver.setDelayedNotification(JavaUtil.context, targetTime, body, 0);
    }
}
