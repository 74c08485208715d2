package gs.kama.myfriends.app.util.asne;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.github.gorbin.asne.core.AccessToken;
import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestAccessTokenCompleteListener;
import com.github.gorbin.asne.core.listener.base.SocialNetworkListener;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import gs.kama.myfriends.app.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import standin.signin.SocialSignIn;

/**
 * Facebook sign-in on the Facebook SDK: the session is the SDK's current access token (kept by
 * the SDK), logout is the SDK's. Facebook's sign-in service cannot be reached here, so the token
 * a login makes current comes from {@link SocialSignIn}. Only login, logout and access token
 * requests are supported.
 */
public class FacebookSocialNetwork extends SocialNetwork {

    public static final int ID = 4;

    /** Facebook's long-lived user tokens last 60 days. */
    private static final long TOKEN_LIFETIME_MS = TimeUnit.DAYS.toMillis(60);

    private final ArrayList<String> mPermissions;

    /**
     * @param permissions read permissions asked for on login, e.g. "public_profile", "email"
     */
    public FacebookSocialNetwork(Fragment fragment, ArrayList<String> permissions) {
        super(fragment);
        mPermissions = permissions;
        initializeSdk(fragment.getActivity().getApplicationContext());
    }

    private static void initializeSdk(Context context) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(context.getString(R.string.fb_app_id));
            FacebookSdk.sdkInitialize(context);
        }
    }

    @Override
    public boolean isConnected() {
        com.facebook.AccessToken token = com.facebook.AccessToken.getCurrentAccessToken();
        return token != null && !token.isExpired();
    }

    @Override
    public void requestLogin(OnLoginCompleteListener onLoginCompleteListener) {
        super.requestLogin(onLoginCompleteListener);
        SocialNetworkListener listener = mLocalListeners.remove(REQUEST_LOGIN);
        try {
            SocialSignIn.Grant grant = SocialSignIn.authorize("fb", FacebookSdk.getApplicationId(), false);
            Date now = new Date();
            com.facebook.AccessToken.setCurrentAccessToken(new com.facebook.AccessToken(grant.token,
                    FacebookSdk.getApplicationId(), grant.userId, mPermissions, null,
                    AccessTokenSource.WEB_VIEW, new Date(now.getTime() + TOKEN_LIFETIME_MS), now));
        } catch (RuntimeException e) {
            if (listener != null) {
                listener.onError(getID(), REQUEST_LOGIN, "Facebook login failed: " + e.getMessage(), null);
            }
            return;
        }
        if (listener != null) {
            ((OnLoginCompleteListener) listener).onLoginSuccess(getID());
        }
    }

    @Override
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public int getID() {
        return ID;
    }

    /**
     * Facebook gives no secret; the token is null while nobody is logged in.
     */
    @Override
    public AccessToken getAccessToken() {
        com.facebook.AccessToken token = com.facebook.AccessToken.getCurrentAccessToken();
        return new AccessToken(token != null ? token.getToken() : null, null);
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
