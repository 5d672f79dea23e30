/*
 * Handles the end of an asynchronous consume of a purchased item. It logs the outcome, shows the
 * failure text as a toast, and then resumes the activity in every case.
 */
package jp.obririx.mfcsp;

import android.widget.Toast;

import jp.obririx.mfcsp.billing.util.BillingResult;
import jp.obririx.mfcsp.billing.util.OnConsumeFinishedListener;
import jp.obririx.mfcsp.billing.util.OrderIdFetcher;
import jp.obririx.mfcsp.proxy.JavaUtil;

/** 購入アイテム消費終了リスナ
 */
final class ConsumeFinishedListener implements OnConsumeFinishedListener {
    private MainActivity activity;

    /** コンストラクタ
     * @param activity アクティビティ
     */
    ConsumeFinishedListener(MainActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc}
     */
    @Override
    public final void onConsumeFinished(OrderIdFetcher p, BillingResult result) {
        //トラッキングログ
        JavaUtil.putPurchaseLog("responce consume purchase", (p != null ? p.getOrderId() : null), "" + result.isSuccess(), null);

        // A null purchase counts as a failure even when the result reports success; result itself
        // must not be null, because the log line above already reads it.
        if (result.isFailure() || p == null) {
            // handle error
            Toast.makeText(activity, result.toString(), Toast.LENGTH_LONG).show();
        }

        activity.doResume();
    }
}
