/*
 * Logs in with a social network token. It builds a token body from the caller's token plus a
 * secret and app id read from app resources, then posts it under a short network name. It then
 * attaches the auth cookie to the returned user and makes that user current, or clears the current
 * id and rethrows on failure. The three public static helpers, for the network name, secret and
 * app id, are also used by ProfileFromSocialRequest.
 */
package gs.kama.myfriends.app.api.network.request.auth;

import android.app.Application;
import android.text.TextUtils;

import com.blandware.android.atleap.AppContext;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.User;
import gs.kama.myfriends.app.api.model.metadata.SocialNetworkType;
import gs.kama.myfriends.app.api.network.http.CookieHelper;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.AuthApiService;
import gs.kama.myfriends.app.api.network.service.body.AuthBody;
import gs.kama.myfriends.app.util.AccountUtils;

import java.util.Locale;

public class AuthLoginSocialRequest extends BaseRequest<User, AuthApiService> {

    private final SocialNetworkType mSocialNetworkType;
    private final String mToken;
    /**
     * Only read for Twitter, and only when not empty; every other network takes its secret from
     * resources.
     */
    private final String mSecret;

    public AuthLoginSocialRequest(SocialNetworkType socialNetworkType, String token, String secret) {
        super(User.class, AuthApiService.class);
        mSocialNetworkType = socialNetworkType;
        mToken = token;
        mSecret = secret;
    }

    @Override
    public User loadData() throws Exception {
        try {
            User user = getUserFromApi();

            user.setAuthCookie(CookieHelper.getAuthCookie());
            AccountUtils.setCurrentUserId(user.getId());

            return user;
        } catch (Exception e) {
            // Any exception thrown after the call, for example while reading the cookie, also
            // clears the current id before it is rethrown unchanged.
            AccountUtils.setCurrentUserId(null);
            throw e;
        }
    }

    protected User getUserFromApi() {
        AuthApiService service = getService();
        // For an enum type with no case in the helpers, both the secret and the app id are null in
        // this body.
        AuthBody.TokenV2 socialToken = new AuthBody.TokenV2(mToken, getSecret(mSocialNetworkType, mSecret), getAppId(mSocialNetworkType));
        return service.socialLogin(
                getSocialNetworkTypeAsString(mSocialNetworkType),
                socialToken).get();
    }

    public static String getSocialNetworkTypeAsString(SocialNetworkType socialNetworkType) {

        // Odnoklassniki is sent as "ok". Every other type uses its enum name in lower case, and
        // Locale.ROOT keeps that independent of the device locale, so GOOGLE always gives
        // "google". A null type reaches name() and throws NullPointerException.
        return socialNetworkType == SocialNetworkType.ODNOKLASSNIKI
                ? "ok"
                : socialNetworkType.name().toLowerCase(Locale.ROOT);

    }

    /**
     * Returns the network's secret from string resources, discarding the passed secret except for
     * Twitter. A null type throws from the switch.
     */
    @SuppressWarnings("ConstantConditions")
    public static String getSecret(SocialNetworkType socialNetworkType, String secret) {
        final Application context = AppContext.getApplication();

        switch (socialNetworkType) {
            case FACEBOOK:
                secret = context.getString(R.string.fb_secret_key);
                break;
            case VK:
                secret = context.getString(R.string.vk_secret_key);
                break;
            case ODNOKLASSNIKI:
                secret = context.getString(R.string.ok_secret_key);
                break;
            case INSTAGRAM:
                secret = context.getString(R.string.ig_client_secret);
                break;
            case TWITTER:
                // TextUtils.isEmpty covers both null and "", so a caller's Twitter secret is kept
                // unless it is null or empty, and only then replaced by the consumer secret
                // resource.
                if (TextUtils.isEmpty(secret)) {
                    secret = context.getString(R.string.twitter_consumer_secret);
                }
                break;
            case LINKEDIN:
                secret = context.getString(R.string.linkedin_consumer_secret);
                break;
            case FOURSQUARE:
                secret = context.getString(R.string.fs_consumer_secret);
                break;
            case GOOGLE:
                secret = context.getString(R.string.gplus_secret_key);
                break;
            default:
                // Any enum constant without a case gets a null secret, even if the caller passed
                // one.
                secret = null;
                break;
        }

        return secret;
    }

    /**
     * Returns the app id or consumer key for the network from resources, or null for a type
     * without a case; a null type throws from the switch.
     */
    @SuppressWarnings("ConstantConditions")
    public static String getAppId(SocialNetworkType socialNetworkType) {
        final Application context = AppContext.getApplication();

        String appId;

        switch (socialNetworkType) {
            case FACEBOOK:
                appId = context.getString(R.string.fb_app_id);
                break;
            case VK:
                // The VK id is an integer resource, so it is turned into its decimal string to
                // match the other ids.
                appId = String.valueOf(context.getResources().getInteger(R.integer.vk_app_id));
                break;
            case ODNOKLASSNIKI:
                appId = context.getString(R.string.ok_app_id);
                break;
            case INSTAGRAM:
                appId = context.getString(R.string.ig_client_id);
                break;
            case TWITTER:
                appId = context.getString(R.string.twitter_consumer_key);
                break;
            case LINKEDIN:
                appId = context.getString(R.string.linkedin_consumer_key);
                break;
            case FOURSQUARE:
                appId = context.getString(R.string.fs_consumer_key);
                break;
            case GOOGLE:
                appId = context.getString(R.string.gplus_app_id);
                break;
            default:
                appId = null;
                break;
        }

        return appId;
    }
}
