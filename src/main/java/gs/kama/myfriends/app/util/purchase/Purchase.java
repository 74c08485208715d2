/*
 * Reads one owned purchase from the billing service's JSON once, in the constructor, and keeps the
 * raw string next to the parsed fields. Missing keys give "" or 0, and only malformed JSON throws.
 */
package gs.kama.myfriends.app.util.purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase the account owns, read from the billing service's signed JSON.
 */
public class Purchase {

    private final String mItemType;
    private final String mSku;
    private final long mPurchaseTime;
    private final String mDeveloperPayload;
    private final String mToken;
    private final String mOriginalJson;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mDeveloperPayload = o.optString("developerPayload");
        // The token comes from "token" and falls back to "purchaseToken" when that key is absent.
        // If neither key exists, the token is an empty string.
        mToken = o.optString("token", o.optString("purchaseToken"));
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
