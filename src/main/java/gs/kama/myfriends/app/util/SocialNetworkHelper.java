/*
 * Builds ASNE SocialNetwork objects for Facebook, VK, Odnoklassniki, Instagram, Google+, Twitter,
 * LinkedIn and Foursquare, each bound to the fragment passed in. App ids, keys, secrets and
 * redirect URLs come from resources read through the global AppContext application. A missing
 * resource makes the Resources lookup throw. getSocialNetworkManager finds the
 * SocialNetworkManager fragment that the activity registered under SOCIAL_NETWORK_MANAGER_TAG.
 */
package gs.kama.myfriends.app.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.blandware.android.atleap.AppContext;
import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.core.SocialNetworkManager;
import com.github.gorbin.asne.instagram.InstagramSocialNetwork;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.util.asne.FacebookSocialNetwork;
import gs.kama.myfriends.app.util.asne.FoursquareSocialNetwork;
import gs.kama.myfriends.app.util.asne.GooglePlusSocialNetwork;
import gs.kama.myfriends.app.util.asne.linkedin.LinkedInSocialNetwork;
import gs.kama.myfriends.app.util.asne.odnoklassniki.OkSocialNetwork;
import gs.kama.myfriends.app.util.asne.twitter.TwitterSocialNetwork;
import gs.kama.myfriends.app.util.asne.vkontakte.VkSocialNetwork;

import java.util.ArrayList;

public final class SocialNetworkHelper {

    /**
     * The manager fragment has to be added under exactly this tag, or getSocialNetworkManager will
     * not find it.
     */
    public static final String SOCIAL_NETWORK_MANAGER_TAG = SocialNetworkManager.class.getSimpleName();

    /**
     * Only asks for basic profile and email; any other Facebook data would need more permission
     * strings here.
     */
    public static SocialNetwork configureFacebookNetwork(final Fragment fragment) {
        final ArrayList<String> permissions = new ArrayList<>();
        permissions.add("public_profile");
        permissions.add("email");

        return new FacebookSocialNetwork(fragment, permissions);
    }

    public static SocialNetwork configureVkNetwork(final Fragment fragment) {
        // The VK app id is an integer resource, read through getResources().getInteger() rather
        // than getString().
        final int vkAppId = getAppInteger(R.integer.vk_app_id);

        return new VkSocialNetwork(fragment, vkAppId, VkSocialNetwork.PERMISSIONS);
    }

    /**
     * The three permission names are passed to the Odnoklassniki network exactly as written.
     */
    public static SocialNetwork configureOdnoklassnikiNetwork(final Fragment fragment) {
        final String[] permissions = {"VALUABLE_ACCESS", "PHOTO_CONTENT", "LONG_ACCESS_TOKEN"};
        return new OkSocialNetwork(fragment,
                getAppString(R.string.ok_app_id),
                getAppString(R.string.ok_public_key),
                getAppString(R.string.ok_secret_key),
                permissions);
    }

    public static SocialNetwork configureInstagramNetwork(final Fragment fragment) {
        final String scope = "basic";
        return new InstagramSocialNetwork(fragment,
                getAppString(R.string.ig_client_id),
                getAppString(R.string.ig_client_secret),
                getAppString(R.string.ig_redirect_url),
                scope);
    }

    public static SocialNetwork configureGooglePlusNetwork(final Fragment fragment) {
        return new GooglePlusSocialNetwork(fragment);
    }

    public static SocialNetwork configureTwitterNetwork(final Fragment fragment) {
        return new TwitterSocialNetwork(fragment,
                getAppString(R.string.twitter_consumer_key),
                getAppString(R.string.twitter_consumer_secret),
                getAppString(R.string.twitter_redirect_url));
    }

    public static SocialNetwork configureLinkedInNetwork(final Fragment fragment) {
        // Both LinkedIn scopes go in one space-separated string, not a list.
        final String scope = "r_basicprofile r_emailaddress";

        return new LinkedInSocialNetwork(fragment,
                getAppString(R.string.linkedin_consumer_key),
                getAppString(R.string.linkedin_consumer_secret),
                getAppString(R.string.linkedin_redirect_url),
                scope);
    }

    public static SocialNetwork configureFoursquareNetwork(final Fragment fragment) {
        return new FoursquareSocialNetwork(fragment,
                getAppString(R.string.fs_consumer_key),
                getAppString(R.string.fs_consumer_secret),
                getAppString(R.string.fs_redirect_url));
    }

    private static String getAppString(final int resId) {
        return AppContext.getApplication().getString(resId);
    }

    private static int getAppInteger(final int resId) {
        return AppContext.getApplication().getResources().getInteger(resId);
    }

    /**
     * Returns null when activity is null or no fragment has the tag. A fragment of another type
     * under that tag causes a ClassCastException.
     */
    public static SocialNetworkManager getSocialNetworkManager(final FragmentActivity activity) {
        return activity != null
                ? (SocialNetworkManager) activity.getSupportFragmentManager()
                .findFragmentByTag(SOCIAL_NETWORK_MANAGER_TAG)
                : null;
    }
}
