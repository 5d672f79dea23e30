/*
 * Receives the result of the purchase flow. A failure or a missing purchase is queued to native
 * code as an error; a success is first saved locally as a receipt and then queued as a finished
 * purchase. The activity is resumed afterwards in both cases.
 */
package jp.obririx.mfcsp;

import jp.obririx.mfcsp.billing.util.BillingResult;
import jp.obririx.mfcsp.billing.util.OnPurchaseFinishedListener;
import jp.obririx.mfcsp.billing.util.OrderIdFetcher;
import jp.obririx.mfcsp.proxy.CallbackQueue;
import jp.obririx.mfcsp.proxy.JavaUtil;

/** 購入終了時のリスナ
 */
final class PurchaseFinishedListener implements OnPurchaseFinishedListener {
    private MainActivity activity;

    /** コンストラクタ
     * @param activity アクティビティ
     */
    PurchaseFinishedListener(MainActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc}
     */
    @Override
    public final void onPurchaseFinished(BillingResult result, OrderIdFetcher p) {
        // if we were disposed of in the meantime, quit.
        if (activity.billingHelper == null) {
            return;
        }

        //トラッキングログ
        JavaUtil.putPurchaseLog("responce request purchase", (p != null ? p.getOrderId() : null), "" + result.isSuccess(), null);

        // A null purchase counts as a failure even if the result reports success.
        if (result.isFailure() || p == null) {
            CallbackQueue.enqueue(new PurchaseFailedRunnable(this, result));
        }
        else {
            StringBuilder builder = new StringBuilder();
            // The receipt is the purchase JSON, then "&&&&", then the signature; for JSON J and
            // signature S it reads J&&&&S.
            builder.append(p.getOriginalJson());
            builder.append("&&&&");
            builder.append(p.getSignature());
            //ローカルストレージに一旦保存
            activity.saveLocalReceipt(builder.toString());
            CallbackQueue.enqueue(new PurchaseFinishedRunnable(this, builder));
        }

        // Skipped only by the early return taken when the billing helper has been released.
        activity.doResume();
    }
}
