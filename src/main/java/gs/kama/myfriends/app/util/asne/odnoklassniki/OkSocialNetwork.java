/*
 * Connects the ASNE social network framework to the Odnoklassniki client. Login hands the
 * fragment's current activity and the chosen permissions to the client's authorization, and
 * reports the outcome through a listener callback. Connection state and the access token are read
 * back from the client on each call, not kept here. A login request needs the fragment attached to
 * an activity, and a token request is answered at once from what the client holds.
 */
package gs.kama.myfriends.app.util.asne.odnoklassniki;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.github.gorbin.asne.core.AccessToken;
import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.core.SocialNetworkException;
import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestAccessTokenCompleteListener;
import com.github.gorbin.asne.core.listener.base.SocialNetworkListener;

import org.json.JSONObject;

/**
 * Odnoklassniki sign-in over {@link Odnoklassniki}: the session is the client's kept access token
 * and session secret key. Only login, logout and access token requests are supported.
 */
public class OkSocialNetwork extends SocialNetwork {

    /**
     * Returned by getID and passed to every listener callback, so callers can tell which network
     * answered.
     */
    public static final int ID = 6;

    private final Fragment mFragment;
    private final String[] mPermissions;
    private final Odnoklassniki mOdnoklassniki;

    /**
     * @param permissions scopes asked for on login, e.g. "VALUABLE_ACCESS", "PHOTO_CONTENT"
     */
    public OkSocialNetwork(Fragment fragment, String appId, String publicKey, String secretKey, String[] permissions) {
        super(fragment);
        mFragment = fragment;
        mPermissions = permissions;
        // The client is built once, from the activity the fragment has at construction; login
        // later uses whatever activity the fragment has at that moment.
        mOdnoklassniki = Odnoklassniki.createInstance(fragment.getActivity(), appId, secretKey, publicKey);
    }

    @Override
    public boolean isConnected() {
        // Delegates to the client's hasAccessToken; this class keeps no login state of its own.
        return mOdnoklassniki.hasAccessToken();
    }

    @Override
    public void requestLogin(OnLoginCompleteListener onLoginCompleteListener) {
        // The callbacks below look the listener up under REQUEST_LOGIN in mLocalListeners, which
        // this base call fills.
        super.requestLogin(onLoginCompleteListener);
        Activity activity = mFragment.getActivity();
        // A detached fragment has no activity to start authorization from; the check comes before
        // the client's listener is replaced.
        if (activity == null) {
            throw new SocialNetworkException("Activity not found.");
        }
        mOdnoklassniki.setOkListener(new OkListener() {
            @Override
            public void onSuccess(JSONObject json) {
                // Removing the listener rather than reading it lets each login request be answered
                // once; a later callback finds null and does nothing.
                SocialNetworkListener listener = mLocalListeners.remove(REQUEST_LOGIN);
                if (listener != null) {
                    ((OnLoginCompleteListener) listener).onLoginSuccess(getID());
                }
            }

            @Override
            public void onError(String error, boolean cancelled) {
                SocialNetworkListener listener = mLocalListeners.remove(REQUEST_LOGIN);
                if (listener != null) {
                    // The last argument is true on cancel and null for any other failure.
                    listener.onError(getID(), REQUEST_LOGIN, error, cancelled ? true : null);
                }
            }
        });
        mOdnoklassniki.requestAuthorization(activity, false, mPermissions);
    }

    @Override
    public void logout() {
        // Logout only clears the client's tokens; no listener is called.
        mOdnoklassniki.clearTokens();
    }

    @Override
    public int getID() {
        return ID;
    }

    /**
     * The access token and the session secret key; both null until a login has succeeded.
     */
    @Override
    public AccessToken getAccessToken() {
        return new AccessToken(mOdnoklassniki.getAccessToken(), mOdnoklassniki.getSessionSecretKey());
    }

    @Override
    public void requestAccessToken(OnRequestAccessTokenCompleteListener onRequestAccessTokenCompleteListener) {
        super.requestAccessToken(onRequestAccessTokenCompleteListener);
        // Answered inside this call with the tokens the client holds at this moment.
        OnRequestAccessTokenCompleteListener listener =
                (OnRequestAccessTokenCompleteListener) mLocalListeners.remove(REQUEST_ACCESS_TOKEN);
        if (listener != null) {
            listener.onRequestAccessTokenComplete(getID(), getAccessToken());
        }
    }
}
