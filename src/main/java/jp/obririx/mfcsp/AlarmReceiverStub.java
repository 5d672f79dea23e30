/*
 * Does nothing; the constructor ignores the AlarmReceiver it is given.
 */
package jp.obririx.mfcsp;

final class AlarmReceiverStub {
    AlarmReceiverStub(AlarmReceiver alarmReceiver) {
        super();
    }
}
