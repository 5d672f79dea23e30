/*
 * Holds product details and owned purchases in two maps keyed by product id. Package-private
 * adders fill the maps, and the lookups return null for an unknown id.
 */
package jp.obririx.mfcsp.billing.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the billing service reported: product details and owned purchases, by product id. */
public class Inventory {
    private final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
    private final Map<String, OrderIdFetcher> purchases = new HashMap<String, OrderIdFetcher>();

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    public OrderIdFetcher getPurchase(String sku) {
        return purchases.get(sku);
    }

    public List<OrderIdFetcher> getPurchases() {
        // Returns a fresh list on each call, so callers can change it without touching the map;
        // its order follows the HashMap and is unspecified.
        return new ArrayList<OrderIdFetcher>(purchases.values());
    }

    void addSkuDetails(SkuDetails d) {
        // An entry whose id is already present replaces the earlier one.
        details.put(d.getDetailString(), d);
    }

    void addPurchase(OrderIdFetcher p) {
        purchases.put(p.getSku(), p);
    }
}
