/*
 * Reports a failed billing setup to the user as a long toast; a successful setup leads to no
 * further work.
 */
package jp.obririx.mfcsp;

import android.widget.Toast;

import jp.obririx.mfcsp.billing.util.BillingResult;
import jp.obririx.mfcsp.billing.util.OnSetupFinishedListener;

/** セットアップ完了リスナ
 */
final class SetupFinishedListener implements OnSetupFinishedListener {
    private MainActivity activity;

    /** コンストラクタ
     * @param activity アクティビティ
     */
    SetupFinishedListener(MainActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc}
     */
    @Override
    public final void onSetupFinished(BillingResult result) {
        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            Toast.makeText(activity,
                    "Problem setting up in-app billing: " + result,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Reached only after a successful setup, and both outcomes of this check return without
        // further work.
        if (activity.billingHelper == null) { return; }
    }
}
