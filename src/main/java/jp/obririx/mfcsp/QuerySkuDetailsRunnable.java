/*
 * Fetches in-app product details for a list of SKUs and reports them to native code through the
 * callback queue. The details found are kept in the activity's purchases list and sent as one
 * '/'-joined string in request order. Any failure sends a null response instead.
 */
package jp.obririx.mfcsp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.obririx.mfcsp.billing.util.BillingException;
import jp.obririx.mfcsp.billing.util.BillingResult;
import jp.obririx.mfcsp.billing.util.Inventory;
import jp.obririx.mfcsp.billing.util.SkuDetails;
import jp.obririx.mfcsp.proxy.CallbackQueue;

/** アイテム情報取得処理
 */
final class QuerySkuDetailsRunnable implements Runnable {
    private MainActivity activity;
    private String[] skus;

    /** コンストラクタ
     * @param activity アクティビティ
     * @param skus 商品ID
     */
    QuerySkuDetailsRunnable(MainActivity activity, String[] skus) {
        this.activity = activity;
        this.skus = skus;
    }

    /** {@inheritDoc}
     */
    @Override
    public final void run() {
        try {
            Inventory inv = activity.billingHelper.querySkuDetails("inapp", Arrays.asList(skus));
            if (inv == null) {
                // A null inventory becomes an exception, so the catch below sends the null
                // response.
                throw new BillingException(new BillingResult(-1002, "error querySkuDetails."));
            }

            //nativeクラスにわたすインベントリ情報
            List<String> inventoryList = new ArrayList<String>();
            // Replaced before the loop, so a failure partway through leaves a partial list.
            activity.purchases = new ArrayList<SkuDetails>();

            //アイテムIDからインベントリを取得
            for (String sku : skus){
                SkuDetails p = inv.getSkuDetails(sku);
                // Unknown SKUs are skipped: for skus {a, b, c} with b missing, the string is
                // "Da/Dc", where Da and Dc are the detail strings.
                if (p != null) {
                    inventoryList.add(p.getDetailString());
                    activity.purchases.add(p);
                }
            }

            //正常に取得したインベントリをnativeに返す
            final StringBuilder builder = new StringBuilder();
            // When no details are found, the result is an empty string, which native code receives
            // as a normal response rather than as null.
            for (int i = 0; i < inventoryList.size(); i++) {
                builder.append(inventoryList.get(i));
                if (i + 1 < inventoryList.size()) {
                    builder.append('/');
                }
            }
            CallbackQueue.enqueue(new ProductsResponseRunnable(this, builder));
        }
        //エラーが発生した場合はインベントリ無しで返す
        catch (Exception e) {
            e.printStackTrace();
            CallbackQueue.enqueue(new NullProductsResponseRunnable(this));
        }
    }
}
