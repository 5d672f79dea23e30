/*
 * Wraps one product-details JSON string, parsing it once in the constructor and exposing the raw
 * text and selected fields through getters.
 */
package jp.draviria.android.sdk.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Product {
  
  private String itemType;
  private String productData;
  private String productId;
  private String price;
  private String title;
  private String description;
  
  public Product(String itemType, String data) throws JSONException {
    this.itemType = itemType;
    productData = data;
    // Malformed data throws JSONException here, so no Product is built.
    JSONObject object = new JSONObject(data);
    productId = object.optString("productId");
    // This replaces the itemType argument with the JSON "type" field; optString gives an empty
    // string for absent keys.
    this.itemType = object.optString("type");
    price = object.optString("price");
    title = object.optString("title");
    description = object.optString("description");
  }
  
  public String getDescription() {
    return description;
  }
  
  public String getItemType() {
    return itemType;
  }
  
  public String getPrice() {
    return price;
  }
  
  public String getProductData() {
    return productData;
  }
  
  public String getProductId() {
    return productId;
  }
  
  public String getTitle() {
    return title;
  }
}
