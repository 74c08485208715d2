/*
 * Signs a user in to Foursquare through an OAuth 2 authorization-code flow and keeps the result in
 * the base class's shared preferences. The constructor fixes an authorization URL and a token URL
 * from the client key, secret and callback. requestLogin shows the authorization URL in
 * OAuthActivity, and onActivityResult takes the code from the redirect and hands it to
 * RequestLogin2AsyncTask. That task POSTs the code to the token URL off the main thread and reads
 * access_token from the JSON reply; on success it stores the token and the code and tells the
 * login listener. isConnected, getAccessToken and requestAccessToken only read those stored
 * values, and logout removes them.
 */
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

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.json.JSONTokener;

public class FoursquareSocialNetwork extends OAuthSocialNetwork {
    public static final int ID = 10;
    /**
     * Random per class load and masked to the low 16 bits (0..65535), the range
     * startActivityForResult from a FragmentActivity accepts; onActivityResult compares it after
     * reducing the incoming code modulo 65536.
     */
    private static final int REQUEST_AUTH = UUID.randomUUID().hashCode() & 0xffff;
    private static final String SAVE_STATE_KEY_OAUTH_TOKEN =
            "FoursquareSocialNetwork.SAVE_STATE_KEY_OAUTH_TOKEN";
    /**
     * Despite its text, this key stores the authorization code saved as RESULT_REQUEST_TOKEN;
     * isConnected requires it alongside the token.
     */
    private static final String SAVE_STATE_KEY_OAUTH_REQUEST_TOKEN =
            "FoursquareSocialNetwork.SAVE_STATE_KEY_OAUTH_SECRET";

    private String FS_API = "https://foursquare.com/oauth2/authenticate?response_type=code";
    /**
     * The token endpoint's host comes from the system property myfriends.foursquare when set and
     * from the default host otherwise; the authorization endpoint is fixed.
     */
    private String FS_TOKEN = System.getProperty("myfriends.foursquare", "https://foursquare.com") + "/oauth2/access_token?grant_type=authorization_code";

    private final String authURLString;
    private final String tokenURLString;
    private final String redirectURL;

    public FoursquareSocialNetwork(final Fragment fragment, final String consumerKey,
                                   final String consumerSecret, final String callbackURL) {
        super(fragment);
        // TextUtils.isEmpty is true for null as well as "", so a missing key or secret is
        // rejected; callbackURL is not checked.
        if (TextUtils.isEmpty(consumerKey) || TextUtils.isEmpty(consumerSecret)) {
            throw new IllegalArgumentException("TextUtils.isEmpty(ConsumerKey) || " +
                    "TextUtils.isEmpty(ConsumerSecret)");
        }
        this.redirectURL = callbackURL;
        // Both base strings already contain a query, so each appended parameter starts with '&'.
        // The secret goes only into the token URL used by the background exchange, not into the
        // URL shown in OAuthActivity.
        this.authURLString = FS_API +
                "&client_id=" + consumerKey +
                "&redirect_uri=" + redirectURL;

        this.tokenURLString = FS_TOKEN +
                "&client_id=" + consumerKey +
                "&client_secret=" + consumerSecret +
                "&redirect_uri=" + redirectURL;
    }

    @Override
    public boolean isConnected() {
        final String oauthToken = mSharedPreferences.getString
                (SAVE_STATE_KEY_OAUTH_TOKEN, null);
        final String oauthTokenSecret = mSharedPreferences.getString
                (SAVE_STATE_KEY_OAUTH_REQUEST_TOKEN, null);
        // Connected means both the token and the stored code are present; if either is missing,
        // e.g. after logout, the result is false.
        return oauthToken != null && oauthTokenSecret != null;
    }

    @Override
    public void requestLogin(final OnLoginCompleteListener onLoginCompleteListener) {
        // The listener given here is read back later under REQUEST_LOGIN by onActivityResult and
        // onPostExecute.
        super.requestLogin(onLoginCompleteListener);
        initFoursquareLogin();
    }

    private void initFoursquareLogin() {
        final Intent i = new Intent(mSocialNetworkManager.getActivity(),
                OAuthActivity.class)
                .putExtra(OAuthActivity.PARAM_CALLBACK, redirectURL)
                .putExtra(OAuthActivity.PARAM_URL_TO_LOAD, authURLString);
        // The result arrives in onActivityResult under REQUEST_AUTH, possibly with extra high
        // bits.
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
        // Only the token part is filled; it is null when no login has been stored.
        return new AccessToken(mSharedPreferences.getString
                (SAVE_STATE_KEY_OAUTH_TOKEN, null), null);
    }

    @Override
    public void requestAccessToken(OnRequestAccessTokenCompleteListener onRequestAccessTokenCompleteListener) {
        // No network request is made: the listener stored under REQUEST_ACCESS_TOKEN is answered
        // at once with the stored token, which may be null.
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
        // Results for other request codes are ignored entirely, including the call to super.
        // Example: an incoming 70196 (65536 + 4660) normalizes to 4660 and matches when
        // REQUEST_AUTH is 4660.
        if (requestCodeNormalized == REQUEST_AUTH) {
            super.onActivityResult(requestCode, resultCode, data);
            final Uri uri = (data != null) ? data.getData() : null;
            if ((uri != null) && uri.toString().startsWith(redirectURL)
                    && uri.toString().contains("code=")) {
                // The text after the first "code=", up to any later "code=", becomes the code; a
                // redirect of the callback plus "?code=abc" splits into the callback prefix and
                // "abc".
                String[] urlParts = uri.toString().split("code=");
                String verifier = urlParts[1];
                RequestLogin2AsyncTask requestLogin2AsyncTask = new RequestLogin2AsyncTask();
                // The task is kept in mRequests under REQUEST_LOGIN2 until onPostExecute removes
                // it after a successful result.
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
                // Removing the listener after the error means this login reports only once; when
                // no login listener is registered the else branch does nothing.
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
                // All parameters, the code included, travel in the query string; the POST sends no
                // body.
                URL url = new URL(tokenURLString + "&code=" + verifier);
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                // getInputStream throws for an error response. A reply that is not a JSON object,
                // or has no access_token, throws in the next lines. Each such case ends in the
                // catch.
                InputStream in = urlConnection.getInputStream();
                String response = streamToString(in);
                JSONObject json = null;
                JSONTokener tokener = new JSONTokener(response);
                Object tokenNext = tokener.nextValue();
                json = (JSONObject) tokenNext;
                String access_token = json.getString("access_token");
                data.putString(RESULT_ACCESS_TOKEN, access_token);
                // The code itself is kept as the second stored value, which isConnected depends
                // on.
                data.putString(RESULT_REQUEST_TOKEN, verifier);

            } catch (Exception ex) {
                // RESULT_ERROR is the base task's error key; handleRequestResult in onPostExecute
                // sees it instead of a token.
                data.putString(RESULT_ERROR, ex.getMessage());
            }
            return data;
        }

        @Override
        protected void onPostExecute(final Bundle values) {
            // Token and code are written only when handleRequestResult accepts the result;
            // otherwise the task stays in mRequests.
            if (handleRequestResult(values, REQUEST_LOGIN)) {
                mSharedPreferences.edit().putString(SAVE_STATE_KEY_OAUTH_TOKEN,
                        values.getString(RESULT_ACCESS_TOKEN))
                        .putString(SAVE_STATE_KEY_OAUTH_REQUEST_TOKEN,
                                values.getString(RESULT_REQUEST_TOKEN)).apply();
                mRequests.remove(REQUEST_LOGIN2);
                // The login listener is optional here: without one the token is still stored and
                // nothing is reported.
                if (mLocalListeners.get(REQUEST_LOGIN) != null) {
                    ((OnLoginCompleteListener) mLocalListeners.get(REQUEST_LOGIN)).onLoginSuccess(getID());
                }

            }
        }

    }

    /**
     * Joins all lines with no separators, so the lines "{" and "}" become "{}", which is still
     * valid JSON; if reading fails it prints the trace and returns null.
     */
    private String streamToString(InputStream is) {
        String str = null;


        try {
            StringBuilder m_outString = new StringBuilder();
            BufferedReader m_br = null;
            String m_read = "";

            m_br = new BufferedReader(new InputStreamReader(is));
            m_read = m_br.readLine();

            while (m_read != null) {
                m_outString.append(m_read);
                m_read = m_br.readLine();
            }

            str = m_outString.toString();
        } catch (Exception p_ex) {
            p_ex.printStackTrace();
        }


        return str;
    }
}
