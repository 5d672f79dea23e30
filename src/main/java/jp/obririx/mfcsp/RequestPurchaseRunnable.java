/*
 * Starts the in-app purchase flow for one SKU when the billing helper exists, using the MD5 of the
 * payload as the extra payload, and then logs the request.
 */
package jp.obririx.mfcsp;

import jp.obririx.mfcsp.proxy.JavaUtil;

/** アイテム購入処理
 */
final class RequestPurchaseRunnable implements Runnable {
    private MainActivity activity;
    private String payload;
    private String sku;

    /** コンストラクタ
     * @param activity アクティビティ
     * @param payload 認証文字列
     * @param sku SKU情報
     */
    RequestPurchaseRunnable(MainActivity activity, String payload, String sku) {
        this.activity = activity;
        this.payload = payload;
        this.sku = sku;
    }

    /** {@inheritDoc}
     */
    @Override
    public final void run() {
        if (activity.billingHelper != null) {
            // The payload is hashed to 32 lower-case hex characters, so the same payload always
            // gives the same digest.
            String digest = MfcspUtils.toHexString(MfcspUtils.computeMd5OfString(payload));
            activity.billingHelper.launchPurchaseFlow(activity, sku,
                    "inapp", 100001, activity.purchaseListener, digest);
            //トラッキングログ
            JavaUtil.putPurchaseLog("request purchase", sku, null, null);

        }
    }
}
