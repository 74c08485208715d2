package gs.kama.myfriends.app.util.asne.linkedin;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.github.gorbin.asne.core.AccessToken;
import com.github.gorbin.asne.core.OAuthSocialNetwork;
import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestAccessTokenCompleteListener;

import standin.signin.SocialSignIn;

/**
 * LinkedIn sign-in (OAuth 2): login gives an access token for the requested scope, kept in shared
 * preferences. LinkedIn's sign-in service cannot be reached here, so the token comes from
 * {@link SocialSignIn}. Only login, logout and access token requests are supported.
 */
public class LinkedInSocialNetwork extends OAuthSocialNetwork {

    public static final int ID = 2;

    private static final String SAVE_STATE_KEY_OAUTH_TOKEN = "LinkedInSocialNetwork.SAVE_STATE_KEY_OAUTH_TOKEN";
    private static final String SAVE_STATE_KEY_USER_ID = "LinkedInSocialNetwork.SAVE_STATE_KEY_USER_ID";

    private final String mConsumerKey;

    /**
     * @param consumerSecret the app's client secret; must be set, though the stand-in sign-in
     *                       makes no code-for-token exchange with it
     * @param redirectURL    the callback of the sign-in page; not used, no page is shown
     * @param scope          space separated permissions, e.g. "r_basicprofile r_emailaddress";
     *                       the stand-in sign-in grants them all
     */
    public LinkedInSocialNetwork(Fragment fragment, String consumerKey, String consumerSecret,
                                 String redirectURL, String scope) {
        super(fragment);
        if (TextUtils.isEmpty(consumerKey) || TextUtils.isEmpty(consumerSecret)) {
            throw new IllegalArgumentException("TextUtils.isEmpty(consumerKey) || TextUtils.isEmpty(consumerSecret)");
        }
        mConsumerKey = consumerKey;
    }

    @Override
    public boolean isConnected() {
        return mSharedPreferences.getString(SAVE_STATE_KEY_OAUTH_TOKEN, null) != null;
    }

    @Override
    public void requestLogin(OnLoginCompleteListener onLoginCompleteListener) {
        super.requestLogin(onLoginCompleteListener);
        SocialSignIn.Grant grant;
        try {
            grant = SocialSignIn.authorize("li", mConsumerKey, false);
        } catch (RuntimeException e) {
            OnLoginCompleteListener failed = (OnLoginCompleteListener) mLocalListeners.remove(REQUEST_LOGIN);
            if (failed != null) {
                failed.onError(getID(), REQUEST_LOGIN, e.getMessage(), null);
            }
            return;
        }
        mSharedPreferences.edit()
                .putString(SAVE_STATE_KEY_OAUTH_TOKEN, grant.token)
                .putString(SAVE_STATE_KEY_USER_ID, grant.userId)
                .apply();
        OnLoginCompleteListener listener = (OnLoginCompleteListener) mLocalListeners.remove(REQUEST_LOGIN);
        if (listener != null) {
            listener.onLoginSuccess(getID());
        }
    }

    @Override
    public void logout() {
        mSharedPreferences.edit()
                .remove(SAVE_STATE_KEY_OAUTH_TOKEN)
                .remove(SAVE_STATE_KEY_USER_ID)
                .apply();
    }

    @Override
    public int getID() {
        return ID;
    }

    /**
     * LinkedIn gives no secret; the token is null until a login has succeeded.
     */
    @Override
    public AccessToken getAccessToken() {
        return new AccessToken(mSharedPreferences.getString(SAVE_STATE_KEY_OAUTH_TOKEN, null), null);
    }

    @Override
    public void requestAccessToken(OnRequestAccessTokenCompleteListener onRequestAccessTokenCompleteListener) {
        super.requestAccessToken(onRequestAccessTokenCompleteListener);
        OnRequestAccessTokenCompleteListener listener =
                (OnRequestAccessTokenCompleteListener) mLocalListeners.remove(REQUEST_ACCESS_TOKEN);
        if (listener != null) {
            listener.onRequestAccessTokenComplete(getID(), getAccessToken());
        }
    }
}
