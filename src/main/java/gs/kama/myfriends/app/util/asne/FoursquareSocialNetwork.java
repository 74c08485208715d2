package gs.kama.myfriends.app.util.asne;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.github.gorbin.asne.core.AccessToken;
import com.github.gorbin.asne.core.OAuthActivity;
import com.github.gorbin.asne.core.OAuthSocialNetwork;
import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.core.SocialNetworkAsyncTask;
import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestAccessTokenCompleteListener;

import java.util.UUID;

import standin.signin.SocialSignIn;

/**
 * OAuth2 authorization-code login. OAuthActivity shows the auth page, and the code from the
 * redirect is exchanged for a token ({@link SocialSignIn}) that is kept in shared preferences.
 */
public class FoursquareSocialNetwork extends OAuthSocialNetwork {
    public static final int ID = 10;
    /**
     * The request code is masked to 0..65535 so it fits the 16-bit request-code limit. For
     * example, a hash of 0x12345678 gives 0x5678. The value changes on every process start.
     */
    private static final int REQUEST_AUTH = UUID.randomUUID().hashCode() & 0xffff;
    private static final String SAVE_STATE_KEY_OAUTH_TOKEN =
            "FoursquareSocialNetwork.SAVE_STATE_KEY_OAUTH_TOKEN";
    /**
     * Despite the key's name, this entry holds the authorization code from the redirect.
     * isConnected needs it as well as the token.
     */
    private static final String SAVE_STATE_KEY_OAUTH_REQUEST_TOKEN =
            "FoursquareSocialNetwork.SAVE_STATE_KEY_OAUTH_SECRET";

    private String FS_API = "https://foursquare.com/oauth2/authenticate?response_type=code";

    private final String authURLString;
    private final String redirectURL;
    private final String consumerKey;

    public FoursquareSocialNetwork(final Fragment fragment, final String consumerKey,
                                   final String consumerSecret, final String callbackURL) {
        super(fragment);
        // Key and secret must be non-empty; callbackURL is not checked. Key and callback are appended
        // to the URL without encoding, so they must already be URL-safe.
        if (TextUtils.isEmpty(consumerKey) || TextUtils.isEmpty(consumerSecret)) {
            throw new IllegalArgumentException("TextUtils.isEmpty(ConsumerKey) || " +
                    "TextUtils.isEmpty(ConsumerSecret)");
        }
        this.redirectURL = callbackURL;
        this.consumerKey = consumerKey;
        this.authURLString = FS_API +
                "&client_id=" + consumerKey +
                "&redirect_uri=" + redirectURL;
    }

    @Override
    public boolean isConnected() {
        final String oauthToken = mSharedPreferences.getString
                (SAVE_STATE_KEY_OAUTH_TOKEN, null);
        final String oauthTokenSecret = mSharedPreferences.getString
                (SAVE_STATE_KEY_OAUTH_REQUEST_TOKEN, null);
        // Both entries must be present. A token stored without the code still counts as logged
        // out.
        return oauthToken != null && oauthTokenSecret != null;
    }

    @Override
    public void requestLogin(final OnLoginCompleteListener onLoginCompleteListener) {
        super.requestLogin(onLoginCompleteListener);
        initFoursquareLogin();
    }

    private void initFoursquareLogin() {
        final Intent i = new Intent(mSocialNetworkManager.getActivity(),
                OAuthActivity.class)
                .putExtra(OAuthActivity.PARAM_CALLBACK, redirectURL)
                .putExtra(OAuthActivity.PARAM_URL_TO_LOAD, authURLString);
        // The result comes back through onActivityResult and is matched on REQUEST_AUTH.
        mSocialNetworkManager.getActivity().startActivityForResult(i, REQUEST_AUTH);
    }

    @Override
    public void logout() {
        mSharedPreferences.edit()
                .remove(SAVE_STATE_KEY_OAUTH_TOKEN)
                .remove(SAVE_STATE_KEY_OAUTH_REQUEST_TOKEN)
                .apply();

    }

    @Override
    public int getID() {
        return ID;
    }

    @Override
    public AccessToken getAccessToken() {
        // Foursquare gives no secret. The token is null when nobody is logged in.
        return new AccessToken(mSharedPreferences.getString
                (SAVE_STATE_KEY_OAUTH_TOKEN, null), null);
    }

    @Override
    public void requestAccessToken(OnRequestAccessTokenCompleteListener onRequestAccessTokenCompleteListener) {
        // This reports the stored token right away without any network request, so the listener
        // can receive a null token.
        super.requestAccessToken(onRequestAccessTokenCompleteListener);
        ((OnRequestAccessTokenCompleteListener) mLocalListeners.get(SocialNetwork.REQUEST_ACCESS_TOKEN)).
                onRequestAccessTokenComplete(getID(), new AccessToken(mSharedPreferences.
                        getString(SAVE_STATE_KEY_OAUTH_TOKEN, null), null));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent
            data) {
        // request codes may carry extra high bits when started from a nested fragment
        final int requestCodeNormalized = requestCode % 65536;
        // For example, a nested-fragment code of 0x15678 becomes 0x5678 and matches.
        if (requestCodeNormalized == REQUEST_AUTH) {
            super.onActivityResult(requestCode, resultCode, data);
            final Uri uri = (data != null) ? data.getData() : null;
            // The verifier is the text after "code=". For example, callback?code=abc gives abc.
            if ((uri != null) && uri.toString().startsWith(redirectURL)) {
                String[] urlParts = uri.toString().split("code=");
                String verifier = urlParts[1];
                RequestLogin2AsyncTask requestLogin2AsyncTask = new RequestLogin2AsyncTask();
                // The task is tracked under REQUEST_LOGIN2 and is removed again once its result is
                // accepted.
                mRequests.put(SocialNetwork.REQUEST_LOGIN2, requestLogin2AsyncTask);
                Bundle parameters = new Bundle();
                parameters.putString(RequestLogin2AsyncTask.PARAM_VERIFIER, verifier);
                requestLogin2AsyncTask.execute(parameters);
            } else if (mLocalListeners.get(SocialNetwork.REQUEST_LOGIN) != null) {
                // no data means the user left the login page
                mLocalListeners.get(SocialNetwork.REQUEST_LOGIN)
                        .onError(
                                getID(),
                                SocialNetwork.REQUEST_LOGIN,
                                "incorrect URI returned: " + uri, (data == null)
                                        ? true
                                        : null);
                // The listener is dropped after reporting, so a later result cannot report a
                // second time.
                mLocalListeners.remove(SocialNetwork.REQUEST_LOGIN);
            }

        }

    }

    @Override
    public void cancelLoginRequest() {
        super.cancelLoginRequest();
    }


    private class RequestLogin2AsyncTask extends SocialNetworkAsyncTask {
        private static final String RESULT_ACCESS_TOKEN = "Login2AsyncTask" +
                ".RESULT_TOKEN";
        private static final String RESULT_REQUEST_TOKEN = "Login2AsyncTask" +
                ".RESULT_SECRET";
        public static final String PARAM_VERIFIER = "Login2AsyncTask" +
                ".PARAM_VERIFIER";

        @Override
        protected Bundle doInBackground(Bundle... params) {
            final String verifier = params[0].getString(PARAM_VERIFIER);
            final Bundle data = new Bundle();
            try {
                // Foursquare's token service can't be reached here: the sign-in stand-in issues
                // the token for the code.
                SocialSignIn.Grant grant = SocialSignIn.authorize("foursquare", consumerKey, false);
                data.putString(RESULT_ACCESS_TOKEN, grant.token);
                data.putString(RESULT_REQUEST_TOKEN, verifier);

            } catch (Exception ex) {
                data.putString(RESULT_ERROR, ex.getMessage());
            }
            return data;
        }

        @Override
        protected void onPostExecute(final Bundle values) {
            // Preferences are written and the listener is told of success only when
            // handleRequestResult accepts the bundle.
            if (handleRequestResult(values, REQUEST_LOGIN)) {
                mSharedPreferences.edit().putString(SAVE_STATE_KEY_OAUTH_TOKEN,
                        values.getString(RESULT_ACCESS_TOKEN))
                        .putString(SAVE_STATE_KEY_OAUTH_REQUEST_TOKEN,
                                values.getString(RESULT_REQUEST_TOKEN)).apply();
                mRequests.remove(REQUEST_LOGIN2);
                if (mLocalListeners.get(REQUEST_LOGIN) != null) {
                    ((OnLoginCompleteListener) mLocalListeners.get(REQUEST_LOGIN)).onLoginSuccess(getID());
                }

            }
        }

    }
}
