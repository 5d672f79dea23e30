package jp.draviria.android.sdk.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import jp.draviria.android.sdk.Kiwi;

import org.json.JSONException;

/**
 * Wraps the in-app billing service, using API version 3 in every call. setup must finish
 * successfully first; until then consume, getInventory, getProduct, purchase and
 * handleActivityResult throw IllegalStateException.
 */
public class KiwiBilling {
  
  public static final int BILLING_RESPONSE_RESULT_OK = 0;
 /**
  * <ul>
  * <li>1: User pressed back or canceled a dialog
  * </ul>
  */
  public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
 /**
  * <ul>
  * <li>3: Billing API version is not supported for the type requested
  * </ul>
  */
  public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
 /**
  * <ul>
  * <li>4: Requested product (SKU) is not available for purchase
  * </ul>
  */
  public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
 /**
  * <ul>
  * <li>5: Developer error, such as an invalid argument passed to the API
  * </ul>
  */
  public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
 /**
  * <ul>
  * <li>6: Error during the API action
  * </ul>
  */
  public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
 /**
  * <ul>
  * <li>7: Item is already purchased.
  * </ul>
  */
  public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
 /**
  * <ul>
  * <li>8: Item is not owned, so it cannot be consumed.
  * </ul>
  */
  public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
 
  public static final String ITEM_TYPE_INAPP = "inapp";
  public static final String ITEM_TYPE_SUBS = "subs";
  
  /**
   * Local error codes are negative, so they never overlap the service's response codes, which
   * start at 0.
   */
  public static final int BILLING_ERROR_BASE = -1000;
  public static final int BILLING_REMOTE_EXCEPTION = -1001;
  public static final int BILLING_BAD_RESPONSE = -1002;
  public static final int BILLING_VERIFICATION_FAILED = -1003;
  public static final int BILLING_SEND_INTENT_FAILED = -1004;
  public static final int BILLING_USER_CANCELLED = -1005;
  public static final int BILLING_UNKNOWN_PURCHASE_RESPONSE = -1006;
  public static final int BILLING_MISSING_TOKEN = -1007;
  public static final int BILLING_UNKNOWN_ERROR = -1008;
  public static final int BILLING_BIND_SERVICE_FAILED = -1009;
  
  /**
   * Set in onServiceConnected. purchase refuses "subs" while mSubscriptionsSupported is false.
   */
  boolean mSubscriptionsSupported = false;
  boolean mSetupDone = false;
  Context mContext;
  
  IInAppBillingService mService;
  private ServiceConnection mServiceConn;
  
 /**
  * the request code used to launch the purchase activity.
  */
  private int mRequestCode;
  
  public KiwiBilling(Context context) {
    mContext = context;
  }
  
  public interface OnBillingSetUpFinishedListener {
   /**
    * This method called after the initialization of KiwiBilling.
    * 
    * @param result
    *        the result of initialization.
    */
    void onBillingSetUpFinished(KiwiBillingResult result);
  }
  
  /**
   * This interface is the event to execute the verification after the billing transaction.
   * There are two types of implementation exists.
   * 
   * @see {@link KiwiBilling.OnBillingVerifySyncInterface}
   * @see {@link KiwiBilling.OnBillingVerifyAsyncInterface}
   * @see {@link KiwiBilling#handleActivityResult(int, int, Intent, OnBillingVerifyInterface, OnBillingPurchaseFinishedListener)}
   */
  public interface OnBillingVerifyInterface {}
  
  /**
   * <strong>verify the signature with synchronous process.</strong>
   * the verifyPurchase method runs on a separate thread and its return value is the result,
   * so heavy work inside it does not block the UI thread.
   */
  public interface OnBillingVerifySyncInterface extends OnBillingVerifyInterface {

   /**
    * This method is invoked after the purchase was done, with the purchase data and
    * signature returned by the in-app billing service.
    * 
    * @param purchaseData the purchase data returned by the billing service.
    * @param signature the purchase signature returned by the billing service.
    * @return true if the signature was verified, false if not.
    */
    boolean verifyPurchase(String purchaseData, String signature);
  }
  
  /**
   * <strong>verify the signature with asynchronous process.</strong>
   * the verifyPurchase method is started on a separate thread and reports its result
   * through the given Handler.
   */
  public interface OnBillingVerifyAsyncInterface extends OnBillingVerifyInterface {
    /**
     * <strong>verify the purchase data.</strong>
     * the result is sent with Handler.sendMessage(android.os.Message):
     * a message whose what is 0 means the verification succeeded,
     * any other value means it failed.
     * 
     * @param purchaseData the purchase data response from market.
     * @param signature the purchase signature response .
     * @param handler the handler object to pass the response on view thread.
     */
    void verifyPurchase(String purchaseData, String signature, Handler handler);
  }
  
 /**
  * This method checks that the Billing API is prepared in the KiwiBilling instance to use billing API.
  * if not, the call is treated as an error.
  * 
  * @param operation
  *        the operation name of KiwiBilling.
  */
  private void checkSetupDone(String operation) {
    // The log tag is this object's toString.
    if (!mSetupDone) {
      Log.e(toString(), "Illegal state for operation (" + operation + "): KiwiBilling is not set up.");
      throw new IllegalStateException("KiwiBilling is not set up. Can't perform operation: " + operation);
    }
  }
  
  /**
   * A missing RESPONSE_CODE counts as OK. A Long is narrowed to int, and any other type throws
   * RuntimeException.
   */
  private int getResponseCodeFromBundle(Bundle bundle) {
    Object code = bundle.get("RESPONSE_CODE");
    if(code == null) {
      return BILLING_RESPONSE_RESULT_OK;
    } else if(code instanceof Integer) {
      return ((Integer) code).intValue();
    } else if(code instanceof Long) {
      return (int) ((Long) code).longValue();
    }
    throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
 }
  
  private int getResponseCodeFromIntent(Intent intent) {
    // Same rules as getResponseCodeFromBundle, read from the intent's extras.
    Object code = intent.getExtras().get("RESPONSE_CODE");
    if(code == null) {
      return BILLING_RESPONSE_RESULT_OK;
    } else if(code instanceof Integer) {
      return ((Integer) code).intValue();
    } else if(code instanceof Long) {
      return (int) ((Long) code).longValue();
    }
    throw new RuntimeException("Unexpected type for intent response code: " + code.getClass().getName());
 }
  
 /**
  * This method consumes the purchase identified by the given purchase token.
  * 
  * @param token
  *        the purchase token.
  * @return the response code of the billing service.
  * @throws RemoteException
  * @see {@link #consume(Purchase)}
  */
  public int consume(String token) throws RemoteException {
    // Returns the raw service code; 0 means the purchase was consumed.
    checkSetupDone("consume");
    String packageName = mContext.getPackageName();
    return mService.consumePurchase(3, packageName, token);
  }
  
 /** This method is an overload of {@link #consume(String)}, passing the purchase token of the given purchase.<br>
  * 
  * @param purchase
  * @return the response code of the billing service.
  * @throws RemoteException
  * @see {@link #consume(String)}
  */
  public int consume(Purchase purchase) throws RemoteException {
    return consume(purchase.getPurchaseToken());
  }
  
 /**
  * This method unbinds the billing service.<br>
  * 
  * @see {@link #setup(OnBillingSetUpFinishedListener)}
  */
  public void dispose() {
   // Does nothing if setup was never called or bound nothing, or after an earlier dispose.
   if (mServiceConn != null) {
     mContext.unbindService(mServiceConn);
     mServiceConn = null;
   }
  }
  
  /**
   * Collects every owned purchase of type, following INAPP_CONTINUATION_TOKEN across pages.
   * Bundle.getInt gives 0 for a missing key, so an absent RESPONSE_CODE reads as OK.
   */
  public ArrayList<Purchase> getInventory(String type) throws RemoteException, JSONException {
    checkSetupDone("getInventory");
    int response;
    String continueToken = null;
    ArrayList<Purchase> purchases = new ArrayList<Purchase>();
    do {
      Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), type, continueToken);
      response = ownedItems.getInt("RESPONSE_CODE");
      if(response == BILLING_RESPONSE_RESULT_OK) {
        ArrayList<String> products = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
        if(products != null) {
          // A null or empty token ends the loop after this page.
          continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
          for(int i = 0; i < products.size(); i++) {
            // Without a signature list, each purchase gets an empty signature.
            String signature = signatures != null ? signatures.get(i) : "";
            purchases.add(new Purchase(type, products.get(i), signature));
          }
          // In a do-while, continue jumps to the token test rather than skipping it.
          continue;
        }
        // A successful page with no data list stops paging.
        break;
      }
    } while(!TextUtils.isEmpty(continueToken));
    return purchases;
  }
  
  /**
   * Asks for all skus in one getSkuDetails call and builds one Product per DETAILS_LIST entry.
   */
  public ArrayList<Product> getProduct(ArrayList<String> skus, String type) throws RemoteException, JSONException {
    checkSetupDone("getProduct");
    ArrayList<String> productIds = new ArrayList<String>();
    productIds.addAll(skus);
    
    Bundle productUris = new Bundle();
    productUris.putStringArrayList("ITEM_ID_LIST", productIds);
    String packageName = mContext.getPackageName();
    Bundle response = mService.getSkuDetails(3, packageName, type, productUris);
    ArrayList<String> list = response.getStringArrayList("DETAILS_LIST");
    
    ArrayList<Product> products = new ArrayList<Product>();
    // An error answer carries no details, and gives no products.
    if(response.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK) {
      return products;
    }
    for(String temp : list) {
      Kiwi.debug("response=" + temp);
      products.add(new Product(type, temp));
    }
    return products;
  }
  
  /**
   * Returns the first detail for sku, or null when the service returns none.
   */
  public Product getProduct(String sku, String type) throws RemoteException, JSONException {
    checkSetupDone("getProduct");
    ArrayList<String> skus = new ArrayList<String>();
    skus.add(sku);
    ArrayList<Product> products = getProduct(skus, type);
    Product product = (products != null && !products.isEmpty() ? products.get(0): null);
    return product;
  }
  
  /**
   * Ignores results whose request code differs from mRequestCode. Result callbacks go through a
   * Handler created here, so this must run on a thread with a Looper, normally the UI thread.
   */
  @SuppressLint("HandlerLeak")
  public void handleActivityResult(int requestCode, int resultCode, Intent data, OnBillingVerifyInterface verifyInterface, OnBillingPurchaseFinishedListener listener) {
   // Only the request code from the last purchase call that obtained a buy intent matches.
   if( requestCode == mRequestCode) {
     int response;
     checkSetupDone("handleActivityResult");
     
     // With null data the listener gets BILLING_BAD_RESPONSE and a null purchase.
     if (data == null) {
       Kiwi.debug("Null data in activity result.");
       if(listener != null) {
         KiwiBillingResult result = new KiwiBillingResult(KiwiBilling.BILLING_BAD_RESPONSE, "Null data in IAB result");
         listener.onBillingPurchaseFinished(result, null);
       }
       return;
     } else {
       response = getResponseCodeFromIntent(data);
     }
     
     // Both the activity result and the service's RESPONSE_CODE must be OK before the purchase
     // data is read.
     if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
       final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
       final String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
       Purchase temp;
       try {
         // The item type is not known here, so the Purchase is built with null.
         temp = new Purchase(null, purchaseData, signature);
       } catch(JSONException e) {
         if(listener != null) {
           KiwiBillingResult result = new KiwiBillingResult(KiwiBilling.BILLING_BAD_RESPONSE, "response JSONParseError");
           listener.onBillingPurchaseFinished(result, null);
         }
         // The parse failure has already been reported. purchase stays null for the verification
         // step below.
         temp = null;
       }
       final Purchase purchase = temp;
       
       /*
        * the purchase data and signature verification.
        */
       if(verifyInterface != null) {
         if(verifyInterface instanceof KiwiBilling.OnBillingVerifySyncInterface) {
           Kiwi.debug("verify as sync");
           // Created on the calling thread, so the result runnable runs there and not on the
           // worker thread.
           final Handler handler = new Handler();
           new Thread(new Runnable() {
            @Override
            public void run() {
              // Runs on the worker thread, so verifyPurchase may block.
              final boolean verified = 
                  ((KiwiBilling.OnBillingVerifySyncInterface) verifyInterface).verifyPurchase(purchaseData, signature);
              Runnable runnable = new Runnable() {
                @Override
                public void run() {
                  if(verified) {
                    Kiwi.debug("in-app billing purchase:SUCCESS");
                    KiwiBillingResult result = new KiwiBillingResult(BILLING_RESPONSE_RESULT_OK, "verification succeed.");
                    listener.onBillingPurchaseFinished(result, purchase);
                  } else {
                    Kiwi.debug("in-app billing purchase:FAILURE");
                    KiwiBillingResult result = new KiwiBillingResult(BILLING_VERIFICATION_FAILED, "signature is not match.");
                    listener.onBillingPurchaseFinished(result, purchase);
                  }
                }
              };
              // With no listener, verification still runs but its result is dropped.
              if(listener != null) {
                handler.post(runnable);
              }
            }
           }).start();
         } else if(verifyInterface instanceof KiwiBilling.OnBillingVerifyAsyncInterface) {
           Kiwi.debug("verify as async");
           // Bound to the calling thread's Looper, so the verifier may send its message from any
           // thread.
           final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
              // what == 0 means the verification succeeded
              if(message.what == 0) {
                Kiwi.debug("in-app billing purchase:SUCCESS");
                KiwiBillingResult result = new KiwiBillingResult(BILLING_RESPONSE_RESULT_OK, "verification succeed.");
                listener.onBillingPurchaseFinished(result, purchase);
              } else {
                Kiwi.debug("in-app billing purchase:FAILURE");
                KiwiBillingResult result = new KiwiBillingResult(BILLING_VERIFICATION_FAILED, "signature is not match.");
                listener.onBillingPurchaseFinished(result, purchase);
              }
            }
           };
           // Each message the verifier sends to handler produces one listener call.
           new Thread(new Runnable() {
             @Override
             public void run() {
               ((KiwiBilling.OnBillingVerifyAsyncInterface) verifyInterface).verifyPurchase(purchaseData, signature, handler);
             }
           }).start();
         }
       }
     } else if (resultCode == Activity.RESULT_OK) {
       // result code was OK, but in-app billing response was not OK.
       if(listener != null) {
         // The service's response code is passed to the listener unchanged.
         KiwiBillingResult result = new KiwiBillingResult(response, "Problem purchashing item."); 
         listener.onBillingPurchaseFinished(result, null);
       }
     } else if (resultCode == Activity.RESULT_CANCELED) {
       if(listener != null) {
         KiwiBillingResult result = new KiwiBillingResult(BILLING_USER_CANCELLED, "User canceled."); 
         listener.onBillingPurchaseFinished(result, null);
       }
     } else {
       if(listener != null) {
         KiwiBillingResult result = new KiwiBillingResult(BILLING_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."); 
         listener.onBillingPurchaseFinished(result, null);
       }
     }
   }
  }
  
 /**
  * This method starts the purchase flow for the given product id.<br>
  * the result is delivered to {@link #handleActivityResult(int, int, Intent, OnBillingVerifyInterface, OnBillingPurchaseFinishedListener)}
  * with the given request code.
  * 
  * @param activity
  *        the activity that launches the purchase flow.
  * @param productId
  *        the product id to buy.
  * @param type
  *        the item type, "inapp" or "subs".
  * @param requestCode
  *        the request code used to launch the purchase activity.
  * @return the response code of the billing service.
  */
  public int purchase(Activity activity, String productId, String type, int requestCode) throws IntentSender.SendIntentException, RemoteException {
    checkSetupDone("purchase");
    // type must be non-null. "subs" is rejected unless setup found that subscriptions are
    // supported.
    if(type.equals("subs") && !mSubscriptionsSupported) {
      throw new RuntimeException("Subscriptions are not available.");
    }
    // The last argument, left null, is the developer payload.
    Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), productId, type, null);
    int response = getResponseCodeFromBundle(buyIntentBundle);
    if(response == BILLING_RESPONSE_RESULT_OK) {
      // Stored only when a buy intent was obtained, so handleActivityResult matches the most
      // recently launched flow.
      mRequestCode = requestCode;
      // The three zeros are flagsMask, flagsValues and extraFlags.
      activity.startIntentSenderForResult(
        ((PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT")).getIntentSender(),
        requestCode,
        new Intent(), 0,
        0,
        0
      );
    }
    return response;
  }
  
  /**
   * Binding is asynchronous. The listener, which may be null, is told from onServiceConnected, and
   * mSetupDone stays false until then.
   */
  public void setup(OnBillingSetUpFinishedListener listener) {
   mServiceConn = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
      mService = IInAppBillingService.Stub.asInterface(binder);
      String packageName = mContext.getPackageName();
      try {
        // In-app support is required. Subscription support is optional and only sets
        // mSubscriptionsSupported.
        int response = mService.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
        if(response != BILLING_RESPONSE_RESULT_OK) {
          mSetupDone = false;
          mSubscriptionsSupported = false;
          if(listener != null) {
            listener.onBillingSetUpFinished(new KiwiBillingResult(response, "Error checking for billing v3 support."));
          }
          return;
        } else {
          response = mService.isBillingSupported(3, packageName, ITEM_TYPE_SUBS);
          if(response == BILLING_RESPONSE_RESULT_OK) {
            mSubscriptionsSupported = true;
          }
        }
      } catch(RemoteException e) {
        e.printStackTrace();
        mService = null;
        mSetupDone = false;
        if(listener != null) {
          listener.onBillingSetUpFinished(new KiwiBillingResult(BILLING_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
        }
        return;
      } catch(Exception e) {
        e.printStackTrace();
        mService = null;
        mSetupDone = false;
        if(listener != null) {
          listener.onBillingSetUpFinished(new KiwiBillingResult(BILLING_UNKNOWN_ERROR, "Exception while setting up in-app billing."));
        }
        return;
      }
      // Reached only after both checks returned without an exception.
      mSetupDone = true;
      if(listener != null) {
        listener.onBillingSetUpFinished(new KiwiBillingResult(BILLING_RESPONSE_RESULT_OK, "setup successful."));
      }
    }
    
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      // Only the service reference is cleared here.
      mService = null;
    }
  };
  Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    // setPackage limits the bind intent to that one package.
    serviceIntent.setPackage("com.android.vending");
    // Binding is skipped when no matching service is installed.
    if(!mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
      // 1 is Context.BIND_AUTO_CREATE.
      mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    } else {
      mServiceConn = null;
      if(listener != null) {
        listener.onBillingSetUpFinished(new KiwiBillingResult(BILLING_BIND_SERVICE_FAILED, "Billing service unavailable on device."));
        mSetupDone = false;
      }
    }
  }
  
  public static interface OnBillingPurchaseFinishedListener {
  /**
   * the method will be invoked when the purchase transaction is finished.<br>
   * after verification, it is invoked with {@link KiwiBilling#BILLING_RESPONSE_RESULT_OK}
   * if the verification succeeded, and with {@link KiwiBilling#BILLING_VERIFICATION_FAILED} if not.<br>
   * 
   * @param resul the result of the purchase.
   * @param purchase the purchase, or null if there is none.
   */
   void onBillingPurchaseFinished(KiwiBillingResult resul, Purchase purchase);
  }
}
