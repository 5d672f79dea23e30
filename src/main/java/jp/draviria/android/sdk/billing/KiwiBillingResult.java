package jp.draviria.android.sdk.billing;

import android.util.SparseArray;

/**
 * Pairs a response code with a message that ends with the code's description.
 */
public class KiwiBillingResult {
  
  /**
   * Rebuilt for every instance by an instance initializer. SparseArray.append falls back to a
   * sorted insert when a key is not larger than the last one, so the negative codes added after 8
   * are still found.
   */
  final SparseArray<String> codeMap = new SparseArray<String>() { 
    {
    append(KiwiBilling.BILLING_RESPONSE_RESULT_OK, "OK");
    append(KiwiBilling.BILLING_RESPONSE_RESULT_USER_CANCELED, "User Canceled");
    append(0x00000002, "Unknown");
    append(KiwiBilling.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing Unavailable");
    append(KiwiBilling.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable");
    append(KiwiBilling.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR, "Developer Error");
    append(KiwiBilling.BILLING_RESPONSE_RESULT_ERROR, "Error");
    append(KiwiBilling.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item Already Owned");
    append(KiwiBilling.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned");
    
    append(KiwiBilling.BILLING_REMOTE_EXCEPTION, "Remote exception during initialization");
    append(KiwiBilling.BILLING_BAD_RESPONSE, "Bad response received");
    append(KiwiBilling.BILLING_VERIFICATION_FAILED, "Purchase signature verification failed");
    append(KiwiBilling.BILLING_SEND_INTENT_FAILED, "Send intent failed");
    append(KiwiBilling.BILLING_USER_CANCELLED, "User cancelled");
    append(KiwiBilling.BILLING_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response");
    append(KiwiBilling.BILLING_MISSING_TOKEN, "Missing token");
    append(KiwiBilling.BILLING_UNKNOWN_ERROR, "Unknown error");
    }
  };
  
  int mResponse;
  String mMessage;
  
  public KiwiBillingResult(int response, String message) {
    mResponse = response;
    // For example, (BILLING_USER_CANCELLED, "User canceled.") gives "User canceled.(response: User
    // cancelled)". SparseArray.get returns null for an unmapped code, so the text then reads
    // "(response: null)".
    mMessage = message + "(response: " + codeMap.get(response) + ")";
  }
  
 /**
  * This method returns the message string.
  * 
  * @return
  *        the response message,
  *        followed in brackets by the description of the response code.
  */
  public String getMessage() {
    return mMessage;
  }
  
 /**
  * This method returns the response code of this billing transaction.
  * the codes are the response codes of the billing service, or the
  * negative error codes defined in {@link KiwiBilling}.
  * 
  * @return
  *        the response code. only {@link KiwiBilling#BILLING_RESPONSE_RESULT_OK} counts as success.
  */
  public int getResponse() {
    return mResponse;
  }
  
 /**
  * This method returns whether the response is a failure or not.<br>
  * internally, this method works as the negative of {@link #isSuccess()} method.
  * 
  * @return
  *        true if the transaction failed.
  *        false if not.
  */
  public boolean isFailure() {
    return !isSuccess();
  }
  
 /**
  * This method returns whether the response is successful or not.<br>
  * 
  * @return
  *        true if the purchase transaction is successfully done.
  *        false if not.
  */
  public boolean isSuccess() {
    // Only 0 is success; every nonzero service code and every negative local code is a failure.
    return mResponse == KiwiBilling.BILLING_RESPONSE_RESULT_OK;
  }
  
  @Override
  public String toString() {
    return "KiwiBillingResult: " + getMessage();
  }
}
