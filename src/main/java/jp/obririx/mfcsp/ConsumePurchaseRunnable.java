/*
 * Consumes one owned item by SKU. It queries the current inventory for that SKU and starts an
 * asynchronous consume whose completion goes to the activity's inventoryListener.
 */
package jp.obririx.mfcsp;

import java.util.Arrays;

import jp.obririx.mfcsp.billing.util.Inventory;
import jp.obririx.mfcsp.billing.util.OrderIdFetcher;

/** 購入アイテム消費処理
 */
final class ConsumePurchaseRunnable implements Runnable {
    private MainActivity activity;
    private String sku;

    /** コンストラクタ
     * @param activity アクティビティ
     * @param sku 商品ID
     */
    ConsumePurchaseRunnable(MainActivity activity, String sku) {
        this.activity = activity;
        this.sku = sku;
    }

    /** {@inheritDoc}
     */
    @Override
    public final void run() {
        if (activity.billingHelper != null) {
            try {
                // Built only to carry the SKU; the order id and the other fields are null.
                OrderIdFetcher p = new OrderIdFetcher(null, this.sku, null);
                Inventory inv = activity.billingHelper.queryInventory(true, Arrays.asList(p.getSku()));
                activity.billingHelper.consumeAsync(inv.getPurchase(p.getSku()), activity.inventoryListener);
                // Runs as soon as the consume is started, not when it finishes; an exception above
                // skips it and leaves the local receipt in place.
                activity.clearLocalReceipt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
