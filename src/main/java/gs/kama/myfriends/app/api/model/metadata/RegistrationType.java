/*
 * Registration methods, parsed leniently from JSON strings.
 */
package gs.kama.myfriends.app.api.model.metadata;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Locale;

public enum RegistrationType {
    EMAIL,
    PHONE;

    private static final String TAG = RegistrationType.class.getSimpleName();

    @JsonCreator
    public static RegistrationType create(String code) {
        RegistrationType type;
        try {
            // Upper-cases with Locale.US, independent of the device locale, before trimming, so "
            // phone " becomes PHONE; a null code, an unknown name such as "sms", or any other
            // exception falls back to EMAIL with a warning.
            type = RegistrationType.valueOf(code.toUpperCase(Locale.US).trim());
        } catch (Exception e) {
            Log.w(TAG, "Cannot parse registration type. Use default email type.");
            type = EMAIL;
        }
        return type;
    }
}
