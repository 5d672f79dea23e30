/*
 * Parses one purchase's JSON once, at construction, into order id, product id and purchase token,
 * and keeps the raw JSON and the signature unchanged beside them.
 */
package jp.obririx.mfcsp.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase: the service's purchase data (JSON) and its signature, and what they hold. */
public class OrderIdFetcher {
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String sku;
    private final String token;

    public OrderIdFetcher(String itemType, String json, String signature) throws JSONException {
        this.originalJson = json;
        this.signature = signature;
        // Malformed JSON throws JSONException out of the constructor; a missing field becomes the
        // empty string through optString.
        JSONObject o = new JSONObject(json);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        token = o.optString("purchaseToken");
    }

    /** The purchase's order id. */
    public String fetch() {
        return orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Package-private, so only code in the billing package can read the token.
     */
    String getToken() {
        return token;
    }
}
