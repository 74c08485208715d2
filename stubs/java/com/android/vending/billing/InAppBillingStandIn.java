/*
 * Stand-in for the Google Play Store's in-app billing service, which cannot be had here. It
 * answers as an account that has paid for nothing: billing is supported, every SKU asked for has
 * details (with a price only when one was set for it), no purchases are owned, and every buy ends
 * with the user cancelling, so nothing is ever paid. Only a test's own call may add an owned
 * purchase (addPurchaseForTest); it must carry a signature made with the key pair whose public
 * key the app holds, since the app verifies every purchase.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class InAppBillingStandIn implements IInAppBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final InAppBillingStandIn sInstance = new InAppBillingStandIn();

    /** Owned purchases: purchase token to {item type, purchase JSON, signature, sku}. */
    private final Map<String, String[]> mPurchases = new HashMap<>();
    /** Prices known for SKUs: sku to {formatted price, micros, currency code}. */
    private final Map<String, String[]> mPrices = new HashMap<>();

    private InAppBillingStandIn() {
    }

    /**
     * The service an app gets when it binds to the Play Store's billing.
     */
    public static IInAppBillingService getService() {
        return sInstance;
    }

    /** For tests only: the account owns this purchase (as signed by the store). */
    public static synchronized void addPurchaseForTest(String itemType, String purchaseJson, String signature)
            throws JSONException {
        JSONObject o = new JSONObject(purchaseJson);
        String token = o.optString("purchaseToken", o.optString("token"));
        sInstance.mPurchases.put(token, new String[]{itemType, purchaseJson, signature, o.optString("productId")});
    }

    /** For tests only: the store's price of a SKU. */
    public static synchronized void setPriceForTest(String sku, String price, long priceMicros, String currencyCode) {
        sInstance.mPrices.put(sku, new String[]{price, String.valueOf(priceMicros), currencyCode});
    }

    /** For tests only: forget purchases and prices. */
    public static synchronized void resetForTest() {
        sInstance.mPurchases.clear();
        sInstance.mPrices.clear();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> skus = skusBundle != null ? skusBundle.getStringArrayList("ITEM_ID_LIST") : null;
        if (skus != null) {
            for (String sku : skus) {
                try {
                    JSONObject o = new JSONObject();
                    o.put("productId", sku);
                    o.put("type", type);
                    o.put("title", sku);
                    o.put("description", "");
                    String[] price = mPrices.get(sku);
                    if (price != null) {
                        o.put("price", price[0]);
                        o.put("price_amount_micros", Long.parseLong(price[1]));
                        o.put("price_currency_code", price[2]);
                    }
                    details.add(o.toString());
                } catch (JSONException ignored) {
                    // not reached: only strings and numbers are put
                }
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    /**
     * The buy screen is never shown here: the user always cancels, nothing is paid.
     */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : mPurchases.values()) {
            if (purchase[0].equals(type)) {
                skus.add(purchase[3]);
                data.add(purchase[1]);
                signatures.add(purchase[2]);
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mPurchases.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
