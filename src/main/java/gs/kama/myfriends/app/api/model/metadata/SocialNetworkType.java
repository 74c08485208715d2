/*
 * Translates a social network between the string Jackson reads from JSON, the integer id of an
 * ASNE SocialNetwork, and client UI values (a drawable background and a "$"-prefixed localization
 * key). create parses names leniently and returns null on failure. fromNetwork and getNetworkId
 * map the same eight ids in opposite directions, so an id from getNetworkId always resolves back
 * to the same constant.
 */
package gs.kama.myfriends.app.api.model.metadata;

import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.github.gorbin.asne.core.SocialNetwork;

import gs.kama.myfriends.app.R;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public enum SocialNetworkType {
    FACEBOOK,
    GOOGLE,
    ODNOKLASSNIKI,
    INSTAGRAM,
    VK,
    TWITTER,
    LINKEDIN,
    FOURSQUARE,;

    /**
     * Log tag used only by create when a value cannot be parsed.
     */
    private static final String TAG = SocialNetworkType.class.getSimpleName();

    /**
     * Jackson calls this with the raw JSON text, which is upper-cased and trimmed before valueOf,
     * so " vk " or "Vk" both give VK.
     */
    @JsonCreator
    public static SocialNetworkType create(String stringValue) {
        SocialNetworkType value = null;
        try {
            // Locale.US keeps upper-casing independent of the device locale; a Turkish locale
            // would turn "linkedin" into a form with dotted capitals that matches no constant.
            stringValue = stringValue.toUpperCase(Locale.US).trim();
            value = SocialNetworkType.valueOf(stringValue);
        } catch (Exception e) {
            Log.w(TAG, "Cannot parse social type: " + stringValue);
        }
        return value;
    }

    @Nullable
    public static SocialNetworkType fromNetwork(@NotNull SocialNetwork network) {
        return fromNetwork(network.getID());
    }

    // ids are the ones reported by the social network SDK
    @Nullable
    public static SocialNetworkType fromNetwork(int id) {
        // Ids not listed here, such as 0, fall through and give null.
        switch (id) {
            case 10:
                return FOURSQUARE;
            case 5:
                return VK;
            case 6:
                return ODNOKLASSNIKI;
            case 4:
                return FACEBOOK;
            case 1:
                return TWITTER;
            case 2:
                return LINKEDIN;
            case 3:
                return GOOGLE;
            case 7:
                return INSTAGRAM;
        }
        return null;
    }

    /**
     * Inverse of fromNetwork(int); the trailing 0 is reached only by a constant that has no case
     * here.
     */
    public int getNetworkId() {
        switch (this) {
            case FACEBOOK:
                return 4;
            case ODNOKLASSNIKI:
                return 6;
            case VK:
                return 5;
            case FOURSQUARE:
                return 10;
            case GOOGLE:
                return 3;
            case TWITTER:
                return 1;
            case LINKEDIN:
                return 2;
            case INSTAGRAM:
                return 7;
        }
        return 0;
    }

    @DrawableRes
    public int getBackgroundResId() {
        switch (this) {
            case FACEBOOK:
                return R.drawable.selector_facebook_button_background;
            case ODNOKLASSNIKI:
                return R.drawable.selector_odnoklassniki_button_background;
            case VK:
                return R.drawable.selector_vk_button_background;
            case GOOGLE:
                return R.drawable.selector_google_button_background;
            case TWITTER:
                return R.drawable.selector_twitter_button_background;
            case LINKEDIN:
                return R.drawable.selector_linkedin_button_background;
            case FOURSQUARE:
                return R.drawable.selector_foursquare_button_background;
            case INSTAGRAM:
                return R.drawable.selector_instagram_button_background;
        }
        return 0;
    }

    /**
     * Returns a localization key, not display text, in the same "$"-prefixed form that UpdateInfo
     * passes to Localization.getString.
     */
    @Nullable
    public String getNetworkName() {
        switch (this) {
            case FACEBOOK:
                return "$layoutAuth.nameFacebook";
            case ODNOKLASSNIKI:
                return "$layoutAuth.nameOdnoklassniki";
            case VK:
                return "$layoutAuth.nameVkontakte";
            case GOOGLE:
                return "$layoutAuth.nameGoogle";
            case TWITTER:
                return "$layoutAuth.nameTwitter";
            case LINKEDIN:
                return "$layoutAuth.nameLinkedin";
            case FOURSQUARE:
                return "$layoutAuth.nameFoursquare";
            case INSTAGRAM:
                return "$layoutAuth.nameInstagram";
        }
        return null;
    }
}
