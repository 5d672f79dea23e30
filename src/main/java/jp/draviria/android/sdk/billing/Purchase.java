package jp.draviria.android.sdk.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its JSON data and signature.
 */
public class Purchase {
  private final String itemType;
  private final String originalJson;
  private final String signature;
  private final String purchaseToken;

  public Purchase(String itemType, String json, String signature) throws JSONException {
    this.itemType = itemType;
    this.originalJson = json;
    this.signature = signature;
    JSONObject o = new JSONObject(json);
    this.purchaseToken = o.optString("token", o.optString("purchaseToken"));
  }

  public String getPurchaseToken() {
    return purchaseToken;
  }
}
