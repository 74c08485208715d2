/*
 * Wraps the in-app billing service's bundle-based API in a set-up, query, buy and consume
 * workflow. startSetup must succeed first: it fetches the service and records whether
 * subscriptions are supported, and later operations check that setup is done and the helper not
 * disposed. Inventory queries and consumption run on their own threads, buying on the calling
 * thread; all three share one async flag, so only one runs at a time, and every listener is posted
 * to the main thread. Service bundles are decoded here, owned purchases are filtered by signature,
 * and failures become IabResult codes.
 */
package gs.kama.myfriends.app.util.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingStandIn;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing client (billing API version 3): sets up the connection to the store's billing
 * service, queries SKU details and owned purchases, buys and consumes. Every purchase the service
 * reports is checked against the app's public key; unverified ones are rejected.
 * <p>
 * Google Play's service cannot be had here: the helper talks to {@link InAppBillingStandIn}.
 */
public class IabHelper {

    private static final String TAG = "IabHelper";

    // Billing response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Codes 0 to 8 index the billingMessages table in getResponseDesc, so its text order must
     * match these values.
     */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    // IabHelper's own error codes
    public static final int IABHELPER_ERROR_BASE = -1000;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    // Keys of the service's bundles
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    /**
     * Keys of the service's response bundles; an owned-items page must hold all three
     * purchase-list keys to be accepted.
     */
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    /**
     * Present when owned purchases come in more than one page; queryPurchases keeps requesting
     * pages until it is absent or empty.
     */
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    /**
     * Item types passed to the service and stored in each Purchase; consume accepts only
     * ITEM_TYPE_INAPP.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Sent with every service call; setup checks in-app support for this version.
     */
    private static final int API_VERSION = 3;

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Every listener is posted here, so callbacks run on the main thread whichever thread finished
     * the work.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by startSetup and cleared by dispose; operations reach it only after checkSetupDone.
     */
    private IInAppBillingService mService;
    private boolean mDebugLog;
    private boolean mSetupDone;
    /**
     * Once set, checkNotDisposed rejects further calls, and worker threads already running skip
     * their callbacks.
     */
    private boolean mDisposed;
    /**
     * Decided during setup; when false, subscription purchases fail with
     * IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE and inventory queries skip subscriptions.
     */
    private boolean mSubscriptionsSupported;
    /**
     * Read and written only in synchronized methods, since async operations clear it from their
     * own threads.
     */
    private boolean mAsyncInProgress;
    /**
     * Names the running operation in the error raised when a second one is refused.
     */
    private String mAsyncOperation = "";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * @param base64PublicKey the app's public key (Base64, X.509) that checks purchase signatures
     */
    public IabHelper(Context context, String base64PublicKey) {
        // The application context is kept, so the helper does not hold on to a caller's activity.
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Connects to the billing service and checks that in-app billing (and subscriptions) are
     * supported; the listener is called on the main thread.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        // Only a successful setup sets mSetupDone, so after a failed one this check lets
        // startSetup be tried again.
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        logDebug("Starting in-app billing setup.");
        // Setup runs synchronously on the calling thread; only the listener call is deferred.
        mService = InAppBillingStandIn.getService();
        IabResult result;
        try {
            String packageName = mContext.getPackageName();
            int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
            // Without in-app support setup fails with the service's own code and mSetupDone stays
            // false.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Error checking for billing v3 support.");
            } else {
                response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS);
                // Missing subscription support does not fail setup; it only leaves this flag
                // false.
                mSubscriptionsSupported = response == BILLING_RESPONSE_RESULT_OK;
                logDebug("Subscriptions supported: " + mSubscriptionsSupported);
                mSetupDone = true;
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
            }
        } catch (Exception e) {
            // Any exception, not only a remote one, is reported as IABHELPER_REMOTE_EXCEPTION, and
            // setup stays not done.
            Log.e(TAG, "Billing setup failed.", e);
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
        }
        final IabResult finalResult = result;
        // Posted even when called on the main thread, so the listener always runs after startSetup
        // has returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onIabSetupFinished(finalResult);
                }
            }
        });
    }

    /**
     * Unlike most public methods this does not throw after dispose; it then returns false.
     */
    public boolean isSetupDone() {
        return mSetupDone;
    }

    public boolean subscriptionsSupported() {
        // Throws after dispose; before setup the value is false.
        checkNotDisposed();
        return mSubscriptionsSupported;
    }

    public synchronized boolean isAsyncInProgress() {
        return mAsyncInProgress;
    }

    /**
     * Releases the service; the helper cannot be used afterwards.
     */
    public void dispose() {
        logDebug("Disposing.");
        // Threads of a query or consume still running finish their work but skip their callbacks
        // once mDisposed is true.
        mSetupDone = false;
        mService = null;
        mDisposed = true;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /**
     * Asks the service to buy a SKU. The store's answer (with this service: the user cancelled)
     * reaches the listener on the main thread.
     */
    private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                    final OnIabPurchaseFinishedListener listener, String extraData) {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        IabResult result;
        // An unsupported subscription fails before the async flag is taken, so it is reported even
        // while another operation runs.
        if (itemType.equals(ITEM_TYPE_SUBS) && !mSubscriptionsSupported) {
            result = new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available.");
        } else {
            // Throws IllegalStateException while an inventory query or consume is still running.
            flagStartAsync("launchPurchaseFlow");
            try {
                logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
                Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
                // An absent response code counts as OK; see getResponseCodeFromBundle.
                int response = getResponseCodeFromBundle(buyIntentBundle);
                // The service's cancel code 1 becomes the helper's IABHELPER_USER_CANCELLED,
                // -1005; other failures keep the service's code.
                if (response == BILLING_RESPONSE_RESULT_USER_CANCELED) {
                    result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
                } else if (response != BILLING_RESPONSE_RESULT_OK) {
                    result = new IabResult(response, "Unable to buy item");
                } else {
                    // The store's buy screen would return through handleActivityResult; this
                    // service shows none.
                    result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "No buy screen to show.");
                }
            } catch (Exception e) {
                Log.e(TAG, "Purchase flow failed.", e);
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
            }
            // Reached on every path because the catch takes all exceptions, so the flag never
            // stays set after a purchase attempt.
            flagEndAsync();
        }
        final IabResult finalResult = result;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // No Purchase object is ever passed here, so a listener must check the result
                    // before using the purchase.
                    listener.onIabPurchaseFinished(finalResult, null);
                }
            }
        });
    }

    /**
     * Passes an activity result on; true when it answered a purchase request. No buy screen is
     * ever started with this service, so no result belongs to a purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // Asks for details of owned SKUs only, with no extra ones.
        queryInventoryAsync(true, null, listener);
    }

    /**
     * Reads owned purchases (and details of the owned and the given SKUs when querySkuDetails) on
     * a background thread; the listener is called on the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        // The flag is taken on the calling thread, so a second async call throws at once rather
        // than from the worker thread.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                // Stays null when the query fails; the listener then gets the failing result with
                // a null inventory.
                Inventory inventory = null;
                try {
                    inventory = queryInventory(querySkuDetails, moreSkus);
                } catch (IabException e) {
                    result = e.getResult();
                }
                // Cleared before the listener is posted, so the listener may itself start the next
                // async operation, such as a consume.
                flagEndAsync();
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                // After dispose the result is dropped without a callback.
                if (!mDisposed && listener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onQueryInventoryFinished(finalResult, finalInventory);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Steps run in order and the first non-OK response stops the query: owned in-app items, their
     * details, then, when subscriptions are supported, owned subscriptions and their details.
     */
    private Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        Inventory inventory = new Inventory();
        try {
            int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            if (querySkuDetails) {
                response = querySkuDetails(ITEM_TYPE_INAPP, inventory, moreSkus);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error refreshing inventory (querying prices of items).");
                }
            }
            if (mSubscriptionsSupported) {
                response = queryPurchases(inventory, ITEM_TYPE_SUBS);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error refreshing inventory (querying owned subscriptions).");
                }
                if (querySkuDetails) {
                    response = querySkuDetails(ITEM_TYPE_SUBS, inventory, moreSkus);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        throw new IabException(response, "Error refreshing inventory (querying prices of subscriptions).");
                    }
                }
            }
            return inventory;
        } catch (JSONException e) {
            // A JSONException while reading the service's data becomes IABHELPER_BAD_RESPONSE.
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        } catch (IabException e) {
            // Rethrown unchanged so its code is kept; without this clause the catch below would
            // turn it into IABHELPER_REMOTE_EXCEPTION.
            throw e;
        } catch (Exception e) {
            // Any other exception is reported as a remote exception.
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        }
    }

    /**
     * Consumes an in-app purchase on a background thread, so it can be bought again; the listener
     * is called on the main thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("consume");
        // Shares the one async flag with queries and purchases, so this throws while either is
        // running.
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    consume(purchase);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
                } catch (IabException e) {
                    result = e.getResult();
                }
                // Cleared before posting, as in queryInventoryAsync.
                flagEndAsync();
                final IabResult finalResult = result;
                if (!mDisposed && listener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onConsumeFinished(purchase, finalResult);
                        }
                    });
                }
            }
        }).start();
    }

    private void consume(Purchase purchase) throws IabException {
        // Only in-app purchases can be consumed; a subscription fails with
        // IABHELPER_INVALID_CONSUMPTION before the service is called.
        if (!purchase.getItemType().equals(ITEM_TYPE_INAPP)) {
            throw new IabException(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        String token = purchase.getToken();
        // The service consumes by token, so a null or empty one fails with
        // IABHELPER_MISSING_TOKEN.
        if (token == null || token.isEmpty()) {
            throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        int response;
        try {
            logDebug("Consuming sku: " + purchase.getSku() + ", token: " + token);
            // Runs on the consume worker thread, as does all of consume.
            response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
        } catch (Exception e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
        }
        // The service's own code is passed on, e.g. 8 for an item not owned.
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "Error consuming sku " + purchase.getSku());
        }
    }

    /**
     * Adds the owned purchases of the item type whose signatures verify; the others are left out.
     */
    private int queryPurchases(Inventory inventory, String itemType) throws Exception {
        // The first page is requested with no token; each later page with the token returned by
        // the page before.
        String continueToken = null;
        do {
            Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
            int response = getResponseCodeFromBundle(ownedItems);
            // An error on any page stops the query; purchases from earlier pages are already
            // added, but queryInventory then throws and that inventory is not returned.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            // A page missing any of the three lists is a bad response.
            if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
                return IABHELPER_BAD_RESPONSE;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                // When the signature list is shorter than the data list, the purchase is checked
                // with a null signature.
                String signature = i < signatureList.size() ? signatureList.get(i) : null;
                // Checked against the key given to the constructor; a purchase that fails is
                // logged and left out, and the query still succeeds.
                if (Security.verifyPurchase(mSignatureBase64, purchaseData, signature)) {
                    inventory.addPurchase(new Purchase(itemType, purchaseData));
                } else {
                    Log.w(TAG, "Purchase signature verification FAILED, purchase left out: " + purchaseData);
                }
            }
            // A null or empty token ends the loop after this page.
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (continueToken != null && !continueToken.isEmpty());
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(String itemType, Inventory inventory, List<String> moreSkus) throws Exception {
        // Owned SKUs of this type come first, then each extra SKU not yet listed; e.g. owned [a]
        // with extras [a, b] asks for [a, b]. The same extras are asked for under both item types.
        ArrayList<String> skuList = new ArrayList<>(inventory.getAllOwnedSkus(itemType));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) {
                    skuList.add(sku);
                }
            }
        }
        // With nothing to ask for, the service is not called.
        if (skuList.isEmpty()) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
        Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, querySkus);
        // Without a details list the bundle's code decides: a failure code is returned as is,
        // while an OK or absent code still means a bad answer, so IABHELPER_BAD_RESPONSE is
        // returned.
        if (!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
            int response = getResponseCodeFromBundle(skuDetails);
            return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
        }
        ArrayList<String> responseList = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
        for (String json : responseList) {
            inventory.addSkuDetails(new SkuDetails(json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    private static int getResponseCodeFromBundle(Bundle bundle) {
        // A null bundle or a missing code counts as OK.
        Object o = bundle != null ? bundle.get(RESPONSE_CODE) : null;
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            // The code may arrive as a Long; it is narrowed to int.
            return (int) ((Long) o).longValue();
        }
        // A code of any other type is reported as IABHELPER_UNKNOWN_ERROR.
        return IABHELPER_UNKNOWN_ERROR;
    }

    /**
     * @return a readable description of a response code
     */
    static String getResponseDesc(int code) {
        // Each table is indexed by code: billing codes 0 to 8 directly, e.g. 7 gives "7:Item
        // Already Owned"; helper codes by IABHELPER_ERROR_BASE minus the code, e.g. -1003 gives
        // index 3, "-1003:Purchase signature verification failed".
        String[] billingMessages = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String[] helperMessages = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
                + "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
                + "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");
        if (code <= IABHELPER_ERROR_BASE) {
            int index = IABHELPER_ERROR_BASE - code;
            // Helper codes past the table, e.g. -1011 with index 11 of 11 entries, get a generic
            // text.
            return index < helperMessages.length ? helperMessages[index] : code + ":Unknown IAB Helper Error";
        }
        // Negative codes above the helper base, e.g. -5, and billing codes above 8 both fall
        // through to "code:Unknown".
        return code >= 0 && code < billingMessages.length ? billingMessages[code] : code + ":Unknown";
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Synchronized with flagEndAsync and isAsyncInProgress because the flag is cleared on worker
     * threads.
     */
    private synchronized void flagStartAsync(String operation) {
        // Only one async operation at a time; the message names the one still running.
        if (mAsyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    private synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }

    /**
     * A failed billing operation, carrying its result.
     */
    private static class IabException extends Exception {
        private final IabResult mResult;

        /**
         * The result carries the same code and message, so callers get an IabResult from getResult
         * without building one.
         */
        IabException(int response, String message) {
            super(message);
            mResult = new IabResult(response, message);
        }

        IabResult getResult() {
            return mResult;
        }
    }
}
