/*
 * Immutable country entry that Jackson builds from the JSON fields isoCode, name and phoneCode,
 * with a nested List type for a list of entries. The lower-cased country code also picks the flag
 * drawable by resource name.
 */
package gs.kama.myfriends.app.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Locale;

public final class PhoneCode {
    public static class List extends ArrayList<PhoneCode> {

    }

    private final String mCountryCode;
    private final String mCountryName;
    private final String mPhoneCode;

    @JsonCreator
    public PhoneCode(@JsonProperty("isoCode") String countryCode, @JsonProperty("name") String countryName, @JsonProperty("phoneCode") String phoneCode) {
        // Lower-cases with Locale.US so the result does not depend on the device locale;
        // countryCode must not be null. For example, "DE" becomes "de".
        mCountryCode = countryCode.toLowerCase(Locale.US);
        mCountryName = countryName;
        mPhoneCode = phoneCode;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getCountry() {
        return mCountryName;
    }

    public String getCode() {
        return mPhoneCode;
    }

    /**
     * Looks up the drawable named "flag_" plus the code in the app package, for example "flag_de";
     * getIdentifier returns 0 when no such resource exists.
     */
    public int getFlagDrawableId(Context context) {
        return context.getResources().getIdentifier("flag_" + mCountryCode, "drawable", context.getPackageName());
    }

    @Override
    public String toString() {
        return "CountryCode{" +
                "mCountryCode='" + mCountryCode + '\'' +
                ", mCountryName='" + mCountryName + '\'' +
                ", mPhoneCode=" + mPhoneCode +
                '}';
    }
}
