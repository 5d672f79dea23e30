package jp.draviria.android.sdk.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it (type, JSON data, signature); the SDK uses its token.
 */
public class Purchase {
  private final String purchaseToken;

  public Purchase(String itemType, String json, String signature) throws JSONException {
    JSONObject o = new JSONObject(json);
    // Invalid JSON throws JSONException from the constructor; a missing purchaseToken gives
    // optString's default.
    this.purchaseToken = o.optString("purchaseToken");
  }

  public String getPurchaseToken() {
    return purchaseToken;
  }
}
