// Stand-in for com.google.android.gms.analytics.ecommerce.ProductAction (play-services-analytics,
// whose pre-AndroidX versions are not served here).
package com.google.android.gms.analytics.ecommerce;

/**
 * What was done with the products of a hit; sent as the hit parameter "&amp;pa".
 */
public class ProductAction {

    public static final String ACTION_ADD = "add";
    public static final String ACTION_DETAIL = "detail";
    public static final String ACTION_PURCHASE = "purchase";

    private final String mAction;

    public ProductAction(String action) {
        mAction = action;
    }

    public String getAction() {
        return mAction;
    }

    @Override
    public String toString() {
        return "ProductAction{" + mAction + "}";
    }
}
