/*
 * Reports whether Google Play Services is usable on this device. It returns false for a null
 * context, any non-SUCCESS status, or an exception thrown during the check.
 */
package gs.kama.myfriends.app.util;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public abstract class PlayServicesUtils {

    public static boolean isAvailable(final Context context) {
        try {
            return context != null && GooglePlayServicesUtil
                    .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (final Exception e) {
            return false;
        }
    }
}
