package gs.kama.myfriends.app.util.asne.twitter;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.github.gorbin.asne.core.AccessToken;
import com.github.gorbin.asne.core.OAuthSocialNetwork;
import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestAccessTokenCompleteListener;

import standin.signin.SocialSignIn;

/**
 * Twitter sign-in (OAuth 1): login gives a token and a token secret, kept in shared preferences.
 * Twitter's sign-in service cannot be reached here, so the token comes from
 * {@link SocialSignIn}. Only login, logout and access token requests are supported.
 */
public class TwitterSocialNetwork extends OAuthSocialNetwork {

    public static final int ID = 1;

    private static final String SAVE_STATE_KEY_OAUTH_TOKEN = "TwitterSocialNetwork.SAVE_STATE_KEY_OAUTH_TOKEN";
    private static final String SAVE_STATE_KEY_OAUTH_SECRET = "TwitterSocialNetwork.SAVE_STATE_KEY_OAUTH_SECRET";
    private static final String SAVE_STATE_KEY_USER_ID = "TwitterSocialNetwork.SAVE_STATE_KEY_USER_ID";

    private final String mConsumerKey;

    /**
     * @param consumerSecret the app's consumer secret; must be set, though the stand-in sign-in
     *                       signs nothing with it
     * @param redirectURL    the callback of the sign-in page; not used, no page is shown
     */
    public TwitterSocialNetwork(Fragment fragment, String consumerKey, String consumerSecret, String redirectURL) {
        super(fragment);
        if (TextUtils.isEmpty(consumerKey) || TextUtils.isEmpty(consumerSecret)) {
            throw new IllegalArgumentException("TextUtils.isEmpty(consumerKey) || TextUtils.isEmpty(consumerSecret)");
        }
        mConsumerKey = consumerKey;
    }

    @Override
    public boolean isConnected() {
        return mSharedPreferences.getString(SAVE_STATE_KEY_OAUTH_TOKEN, null) != null
                && mSharedPreferences.getString(SAVE_STATE_KEY_OAUTH_SECRET, null) != null;
    }

    @Override
    public void requestLogin(OnLoginCompleteListener onLoginCompleteListener) {
        super.requestLogin(onLoginCompleteListener);
        SocialSignIn.Grant grant;
        try {
            grant = SocialSignIn.authorize("tw", mConsumerKey, true);
        } catch (RuntimeException e) {
            OnLoginCompleteListener failed = (OnLoginCompleteListener) mLocalListeners.remove(REQUEST_LOGIN);
            if (failed != null) {
                failed.onError(getID(), REQUEST_LOGIN, e.getMessage(), null);
            }
            return;
        }
        mSharedPreferences.edit()
                .putString(SAVE_STATE_KEY_OAUTH_TOKEN, grant.token)
                .putString(SAVE_STATE_KEY_OAUTH_SECRET, grant.secret)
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
                .remove(SAVE_STATE_KEY_OAUTH_SECRET)
                .remove(SAVE_STATE_KEY_USER_ID)
                .apply();
    }

    @Override
    public int getID() {
        return ID;
    }

    /**
     * Both values are null until a login has succeeded.
     */
    @Override
    public AccessToken getAccessToken() {
        return new AccessToken(mSharedPreferences.getString(SAVE_STATE_KEY_OAUTH_TOKEN, null),
                mSharedPreferences.getString(SAVE_STATE_KEY_OAUTH_SECRET, null));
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
