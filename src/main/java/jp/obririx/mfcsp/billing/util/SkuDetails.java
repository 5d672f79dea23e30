package jp.obririx.mfcsp.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details as the billing service gives them. */
public class SkuDetails {
    private final String sku;
    private final String title;
    private final String price;

    /**
     * Missing fields read as empty strings; malformed JSON throws JSONException.
     */
    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        title = o.optString("title");
        price = o.optString("price");
    }

    /** What the game is told of the product: its id. */
    public String getDetailString() {
        // Inventory keys details by this value, so it must stay the product id.
        return sku;
    }

    public String getName() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
