/*
 * An empty holder whose constructor ignores the receiver it is given.
 */
package jp.obririx.mfcsp;

final class ReceiverHelper {
	ReceiverHelper(AlarmReceiver $this) {
		// intentionally empty
	}
}
