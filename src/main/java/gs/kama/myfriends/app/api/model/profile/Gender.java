package gs.kama.myfriends.app.api.model.profile;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Locale;

/**
 * User gender
 */
public enum Gender {
    /**
     * Male gender.
     */
    MALE("$profileFields.gender.male"),
    /**
     * Female gender.
     */
    FEMALE("$profileFields.gender.female"),
    /**
     * Hint for registration.
     */
    HINT("$profileFields.gender");

    private static final String TAG = Gender.class.getSimpleName();

    private final String mLocaleKey;

    /**
     * To create Gender object with default locale key.
     *
     * @param localeKey locale key
     */
    Gender(final String localeKey) {
        mLocaleKey = localeKey;
    }

    /**
     * Returns gender locale key.
     *
     * @return gender locale key
     */
    public String getLocaleKey() {
        return mLocaleKey;
    }

    @JsonCreator
    public static Gender create(final String value) {
        try {
            // Case and surrounding spaces are ignored, so " female" becomes FEMALE.
            return valueOf(value.toUpperCase(Locale.US).trim());
        } catch (final Exception e) {
            Log.w(TAG, "Cannot parse user gender. Use MALE as default");
            return MALE;
        }
    }
}
