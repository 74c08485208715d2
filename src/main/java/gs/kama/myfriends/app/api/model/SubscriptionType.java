/*
 * Maps subscription type text from JSON onto FOLLOW or UNFOLLOW, and anything else onto null.
 */
package gs.kama.myfriends.app.api.model;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Locale;

public enum SubscriptionType {

    FOLLOW,
    UNFOLLOW;

    private static final String TAG = SubscriptionType.class.getSimpleName();

    @SuppressWarnings("unused")
    @JsonCreator
    public static SubscriptionType create(String subscriptionType) {
        SubscriptionType type;
        try {
            // The text is upper-cased with a fixed US locale before trimming, so " follow" becomes
            // FOLLOW. A null input or an unknown name throws, is logged, and yields null.
            type = valueOf(subscriptionType.toUpperCase(Locale.US).trim());
        } catch (Exception ex) {
            Log.w(TAG, "Cannot parse subscription type.");
            type = null;
        }
        return type;
    }
}
