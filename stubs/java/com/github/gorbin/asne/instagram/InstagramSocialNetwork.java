// Stand-in for com.github.gorbin.asne.instagram.InstagramSocialNetwork (ASNE Instagram module,
// not served by any registry). Instagram sign-in is a service that cannot be reached here: login
// succeeds at once with an access token from the sign-in stand-in (standin.signin.SocialSignIn),
// which the server stand-in accepts.
package com.github.gorbin.asne.instagram;

import android.support.v4.app.Fragment;

import com.github.gorbin.asne.core.AccessToken;
import com.github.gorbin.asne.core.OAuthSocialNetwork;
import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestAccessTokenCompleteListener;

import standin.signin.SocialSignIn;

/**
 * Instagram network (id 7). The session is the token kept in the shared preferences: login
 * stores a new one and reports success, logout removes it.
 */
public class InstagramSocialNetwork extends OAuthSocialNetwork {

    public static final int ID = 7;

    private static final String SAVE_STATE_KEY_OAUTH_TOKEN = "InstagramSocialNetwork.SAVE_STATE_KEY_OAUTH_TOKEN";

    private final String mClientId;

    /**
     * @param clientId     the app's Instagram client id, part of every token made here
     * @param clientSecret not used: no token exchange takes place
     * @param redirectURL  not used: no authorization page is shown
     * @param scope        not used
     */
    public InstagramSocialNetwork(Fragment fragment, String clientId, String clientSecret,
                                  String redirectURL, String scope) {
        super(fragment);
        mClientId = clientId;
    }

    @Override
    public boolean isConnected() {
        return mSharedPreferences.getString(SAVE_STATE_KEY_OAUTH_TOKEN, null) != null;
    }

    @Override
    public void requestLogin(OnLoginCompleteListener onLoginCompleteListener) {
        super.requestLogin(onLoginCompleteListener);
        String token = SocialSignIn.authorize("ig", mClientId, false).token;
        mSharedPreferences.edit().putString(SAVE_STATE_KEY_OAUTH_TOKEN, token).apply();
        OnLoginCompleteListener listener = (OnLoginCompleteListener) mLocalListeners.remove(REQUEST_LOGIN);
        if (listener != null) {
            listener.onLoginSuccess(getID());
        }
    }

    @Override
    public void logout() {
        mSharedPreferences.edit().remove(SAVE_STATE_KEY_OAUTH_TOKEN).apply();
    }

    @Override
    public int getID() {
        return ID;
    }

    @Override
    public AccessToken getAccessToken() {
        return new AccessToken(mSharedPreferences.getString(SAVE_STATE_KEY_OAUTH_TOKEN, null), null);
    }

    @Override
    public void requestAccessToken(OnRequestAccessTokenCompleteListener listener) {
        super.requestAccessToken(listener);
        OnRequestAccessTokenCompleteListener registered =
                (OnRequestAccessTokenCompleteListener) mLocalListeners.remove(REQUEST_ACCESS_TOKEN);
        if (registered != null) {
            registered.onRequestAccessTokenComplete(getID(), getAccessToken());
        }
    }
}
