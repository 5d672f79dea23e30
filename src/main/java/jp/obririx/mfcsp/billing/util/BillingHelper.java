/*
 * Wraps the IInAppBillingService AIDL interface. startSetup's connection must have delivered
 * service before any query, purchase or consume call, because those call service directly. A
 * purchase takes two steps: launchPurchaseFlow stores the request code, item type and listener,
 * and handleActivityResult, fed from the activity's onActivityResult, matches that code and
 * reports the outcome once. consumeAsync runs the remote call on a new thread and posts the result
 * to the main looper. dispose unbinds and drops any pending purchase listener.
 */
package jp.obririx.mfcsp.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Client of the Play billing service (version 3): connects to it, queries products and purchases,
 * runs the purchase flow and consumes purchases.
 */
public class BillingHelper {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    /**
     * The negative codes are produced by this helper itself, kept apart from the service's
     * non-negative response codes.
     */
    static final int HELPER_REMOTE_EXCEPTION = -1001;
    static final int HELPER_BAD_RESPONSE = -1002;
    static final int HELPER_USER_CANCELLED = -1005;
    static final int HELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    private static final String TAG = "BillingHelper";
    /**
     * Passed to every service call.
     */
    private static final int API_VERSION = 3;

    private final Context context;
    /**
     * Used only to deliver consume results on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    private IInAppBillingService service;
    private ServiceConnection connection;
    private int purchaseRequestCode;
    private String purchaseItemType;
    private OnPurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context) {
        // Keeping the application context avoids holding an activity; the binding lives until
        // dispose.
        this.context = context.getApplicationContext();
    }

    public void setDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    private void debug(String message) {
        if (debugLogging) Log.d(TAG, message);
    }

    /** Binds the billing service; the listener hears whether in-app billing can be used. */
    public void startSetup(final OnSetupFinishedListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // asInterface returns null only for a null binder.
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    // The service's code goes to the listener unchanged; only 0 gets the success
                    // message.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), "inapp");
                    listener.onSetupFinished(new BillingResult(response,
                            response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support."));
                } catch (RemoteException e) {
                    listener.onSetupFinished(new BillingResult(HELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // service stays null until the system reconnects and onServiceConnected runs
                // again.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // setPackage makes the service intent explicit, which newer Android versions require for
        // bindService.
        intent.setPackage("com.android.vending");
        // On false, the listener hears it at once, inside startSetup. On true, the result comes
        // later through onServiceConnected.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        if (connection != null) {
            // unbindService must receive the same connection object that was bound.
            context.unbindService(connection);
            connection = null;
        }
        service = null;
        // With the listener gone, a later handleActivityResult returns false.
        purchaseListener = null;
    }

    /** Details of the given products. */
    public Inventory querySkuDetails(String itemType, List<String> skus) throws RemoteException, JSONException {
        Inventory inventory = new Inventory();
        addSkuDetails(inventory, itemType, skus);
        return inventory;
    }

    private void addSkuDetails(Inventory inventory, String itemType, List<String> skus) throws RemoteException, JSONException {
        Bundle query = new Bundle();
        // Copied because Bundle.putStringArrayList takes an ArrayList.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
        Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), itemType, query);
        ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
        // A failed response or a missing list adds nothing and raises no error, so the inventory
        // can come back empty.
        if (details.getInt("RESPONSE_CODE") == BILLING_RESPONSE_RESULT_OK && list != null) {
            for (String json : list) {
                // SkuDetails parses the JSON, and a JSONException propagates out of the query.
                inventory.addSkuDetails(new SkuDetails(json));
            }
        }
    }

    /** The owned purchases, with the details of the given products when asked for. */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws RemoteException, JSONException {
        Inventory inventory = new Inventory();
        String continueToken = null;
        // Requests page after page, passing the continuation token, until the service returns
        // none. The first request passes null.
        do {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), "inapp", continueToken);
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // A failed page stops paging but keeps the purchases from earlier pages.
            if (owned.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK || data == null) {
                break;
            }
            for (int i = 0; i < data.size(); i++) {
                // Data and signatures are paired by index.
                inventory.addPurchase(new OrderIdFetcher("inapp", data.get(i), signatures.get(i)));
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null);
        // Product details are fetched only for inapp items, and only when a non-empty list is
        // given.
        if (querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) {
            addSkuDetails(inventory, "inapp", moreSkus);
        }
        return inventory;
    }

    /** Starts the purchase flow; its end comes to the listener through handleActivityResult. */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
            OnPurchaseFinishedListener listener, String extraData) {
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            int response = buy.getInt("RESPONSE_CODE");
            // A refused buy intent sends the service's code straight to the listener and leaves no
            // pending purchase.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            // Stored before launching so handleActivityResult can match the request code. A second
            // launch before the result replaces the first listener.
            purchaseRequestCode = requestCode;
            purchaseItemType = itemType;
            purchaseListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            debug("purchase flow failed: " + e);
            listener.onPurchaseFinished(new BillingResult(HELPER_REMOTE_EXCEPTION, "Failed to send intent."), null);
        }
    }

    /** Ends a purchase flow with the activity's result; false when the result is not one of ours. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes belong to the activity's own results; false tells the caller to
        // handle them itself.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnPurchaseFinishedListener listener = purchaseListener;
        // Cleared before delivery so the listener runs only once, even if the same result arrives
        // again.
        purchaseListener = null;
        if (data == null) {
            listener.onPurchaseFinished(new BillingResult(HELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE extra counts as OK, so success then depends on resultCode and
        // the purchase data.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Example: resultCode RESULT_OK and response 0 with no purchase data fails this test. It
        // is not a cancel either, so it ends as HELPER_UNKNOWN_PURCHASE_RESPONSE.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
            try {
                listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                        new OrderIdFetcher(purchaseItemType, purchaseData, signature));
            } catch (JSONException e) {
                listener.onPurchaseFinished(new BillingResult(HELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_CANCELED || response == BILLING_RESPONSE_RESULT_USER_CANCELED) {
            // A cancelled activity or the service's cancel code both count as the user cancelling.
            listener.onPurchaseFinished(new BillingResult(HELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new BillingResult(HELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /** Consumes the purchase in the background; the listener hears the result on the main thread. */
    public void consumeAsync(final OrderIdFetcher purchase, final OnConsumeFinishedListener listener) {
        new Thread(() -> {
            BillingResult result;
            try {
                // The AIDL call blocks until the service answers, which is why it runs on its own
                // thread.
                int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                result = new BillingResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
            } catch (RemoteException | RuntimeException e) {
                // A null service or token surfaces here as a RuntimeException. Every failure maps
                // to HELPER_REMOTE_EXCEPTION.
                result = new BillingResult(HELPER_REMOTE_EXCEPTION, "Error consuming purchase.");
            }
            final BillingResult finalResult = result;
            // Whatever the outcome, the listener runs on the main thread.
            mainHandler.post(() -> listener.onConsumeFinished(purchase, finalResult));
        }).start();
    }
}
