/*
 * Signs in to Google through Play services and returns an OAuth token to the login listener. The
 * GoogleApiClient is built in onCreate, connected in onStart and disconnected in onStop.
 * requestLogin fetches a token at once if the client is connected; otherwise it marks a login as
 * pending and connects. A failed connection with a resolution launches it under RC_SIGN_IN and
 * onActivityResult reconnects, while one without a resolution shows the Play services error dialog
 * or reports an error. Once connected with a login pending, fetchAccessToken gets the token on a
 * background thread, signs out and reports; with none pending, onConnected signs out at once.
 */
package gs.kama.myfriends.app.util.asne;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.github.gorbin.asne.core.AccessToken;
import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

public class GooglePlusSocialNetwork extends SocialNetwork
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * This tag will identify our plugin in all the LogCat messages.
     */
    private static final String TAG = "GooglePlusSocialPlugin";

    /**
     * A unique ID that identifies this plugin to the SocialNetworkManager class.
     */
    public static final int ID = 3;

    /**
     * Set only by a successful fetchAccessToken and never cleared; it is held in memory only,
     * since isConnected always returns false and logout does nothing.
     */
    private AccessToken mAccessToken;
    /**
     * Tells onConnected whether to fetch a token or sign out; signIn sets it, and signOut and an
     * unrecoverable error clear it.
     */
    private boolean mLoginRequestInProgress;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Holds STATE_DEFAULT, STATE_SIGN_IN or STATE_IN_PROGRESS; onConnectionFailed resolves a
     * failure only in STATE_SIGN_IN and ignores failures in STATE_IN_PROGRESS.
     */
    private int mSignInProgress;
    /**
     * Resolution from the last connection failure that was handled; when it is null,
     * resolveSignInError falls back to the error dialog built from mSignInError.
     */
    private PendingIntent mSignInIntent;
    private int mSignInError;
    /**
     * Request code for both the resolution intent and the error dialog, so both results come back
     * to onActivityResult.
     */
    private static final int RC_SIGN_IN = 0;
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_SIGN_IN = 1;
    private static final int STATE_IN_PROGRESS = 2;

    public GooglePlusSocialNetwork(final Fragment fragment) {
        super(fragment);
    }

    private FragmentActivity getActivity() {
        return mSocialNetworkManager.getActivity();
    }

    @Override
    public int getID() {
        return ID;
    }

    @Override
    public void requestLogin(final OnLoginCompleteListener onLoginCompleteListener) {
        super.requestLogin(onLoginCompleteListener);
        // Relies on onCreate having built the client; a client that is already connected skips
        // sign-in and goes straight to the token.
        if (mGoogleApiClient.isConnected()) {
            fetchAccessToken();
        } else {
            signIn();
        }
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void logout() {
    }

    @Override
    public AccessToken getAccessToken() {
        // Never returns null: before any login, both parts of the token are null.
        return mAccessToken == null ? new AccessToken(null, null) : mAccessToken;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGoogleApiClient = buildGoogleApiClient();
    }

    private GoogleApiClient buildGoogleApiClient() {
        Log.v(TAG, "Build google api client for google plus auth.");
        return new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // If no login is pending, this connect leads onConnected to sign out right away, and a
        // failure is only stored, not resolved.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int responseCode, final Intent
            intent) {
        // RESULT_OK returns the state to STATE_SIGN_IN so that a further failure is resolved
        // again. Any other result resets the state and reports the cancellation. In both cases the
        // client reconnects unless it is already connecting.
        if (requestCode == RC_SIGN_IN) {
            if (responseCode == Activity.RESULT_OK) {
                mSignInProgress = STATE_SIGN_IN;
            } else {
                mSignInProgress = STATE_DEFAULT;
                // A cancelled resolution is reported as an error to the login listener, if one is
                // registered.
                if (mLocalListeners.get(SocialNetwork.REQUEST_LOGIN) != null) {
                    mLocalListeners.get(SocialNetwork.REQUEST_LOGIN)
                            .onError(getID(), SocialNetwork.REQUEST_LOGIN, "Cancelled", true);
                }
            }
            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * Sign-in into google
     */
    private void signIn() {
        mLoginRequestInProgress = true;
        mSignInProgress = STATE_SIGN_IN;
        // A connect already under way (the one onStart began) now counts as this login: a success
        // reaches onConnected, which fetches the token because mLoginRequestInProgress is set, and
        // a failure reaches onConnectionFailed, which resolves it because the state is
        // STATE_SIGN_IN.
        if (!mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Sign-out from google
     */
    private void signOut() {
        mLoginRequestInProgress = false;
        // The account is cleared and the client disconnected only on a settled connection; while
        // it is connecting, only the flag is cleared.
        if (!mGoogleApiClient.isConnecting() && mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(final Bundle bundle) {
        Log.i(TAG, "onConnected");
        // Any completed connection ends the sign-in sequence, whatever step it had reached.
        mSignInProgress = STATE_DEFAULT;
        if (mLoginRequestInProgress) {
            fetchAccessToken();
        } else {
            signOut();
        }
    }

    @Override
    public void onConnectionSuspended(final int i) {
        // A suspended connection is reopened at once; onConnected then runs again with whatever
        // the flag holds at that time.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull final ConnectionResult connectionResult) {
        Log.w(TAG, "onConnectionFailed: error code = " + connectionResult.getErrorCode());
        // An unavailable API is only logged; the login listener gets no callback.
        if (connectionResult.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {
            Log.w(TAG, "API Unavailable.");
        } else if (mSignInProgress != STATE_IN_PROGRESS) {
            mSignInIntent = connectionResult.getResolution();
            mSignInError = connectionResult.getErrorCode();
            if (mSignInProgress == STATE_SIGN_IN) {
                resolveSignInError();
            }
        }
    }

    private void resolveSignInError() {
        if (mSignInIntent != null) {
            try {
                // Set before launching, so onConnectionFailed ignores failures that arrive while
                // the resolution is on screen.
                mSignInProgress = STATE_IN_PROGRESS;
                getActivity().startIntentSenderForResult(mSignInIntent.getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                Log.i(TAG, "Sign in intent could not be sent: "
                        + e.getLocalizedMessage());
                // Going back to STATE_SIGN_IN and reconnecting lets the next failure bring a new
                // resolution to try.
                mSignInProgress = STATE_SIGN_IN;
                mGoogleApiClient.connect();
            }
        } else {
            showErrorDialog();
        }
    }

    private void showErrorDialog() {
        if (GooglePlayServicesUtil.isUserRecoverableError(mSignInError)) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(mSignInError, getActivity(), RC_SIGN_IN, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    Log.e(TAG, "Google Play services resolution cancelled");
                    // Cancelling the dialog only resets the state; the login listener is not told,
                    // and mLoginRequestInProgress stays set.
                    mSignInProgress = STATE_DEFAULT;
                }
            });
            dialog.show();
        } else {
            // Unrecoverable errors end the login and report "Unknown error"; a login listener must
            // be registered, since the result of get is not null-checked.
            mSignInProgress = STATE_DEFAULT;
            mLoginRequestInProgress = false;
            mLocalListeners.get(SocialNetwork.REQUEST_LOGIN).onError(getID(), SocialNetwork.REQUEST_LOGIN, "Unknown error", null);
        }
    }

    /**
     * Fetch a token for authenticated user.
     */
    private void fetchAccessToken() {
        // GoogleAuthUtil.getToken blocks on the network, so it runs on the AsyncTask's worker
        // thread, with the activity passed in as its context.
        AsyncTask<Activity, Void, String> task = new AsyncTask<Activity, Void, String>() {
            @Override
            protected String doInBackground(final Activity... params) {
                // getToken expects a scope string that starts with "oauth2:".
                final String scope = "oauth2:" + Plus.SCOPE_PLUS_LOGIN;
                String token = null;
                String accountName = null;
                try {
                    accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
                    token = GoogleAuthUtil.getToken(params[0], accountName, scope);
                } catch (Exception e) {
                    Log.e(TAG, "Cannot processed getToken for: " + accountName + ", with scope: " + scope, e);
                }

                return token;
            }

            @Override
            protected void onPostExecute(String token) {
                // Signing out first clears the flag and disconnects whatever the result; the token
                // itself is kept in mAccessToken.
                GooglePlusSocialNetwork.this.signOut();
                if (token != null) {
                    mAccessToken = new AccessToken(token, null);
                    ((OnLoginCompleteListener) mLocalListeners.get(REQUEST_LOGIN)).onLoginSuccess(getID());
                } else {
                    // The error carries no message; both branches assume a login listener is
                    // registered.
                    mLocalListeners.get(REQUEST_LOGIN).onError(getID(), REQUEST_LOGIN, null, null);
                }
            }
        };
        task.execute(mSocialNetworkManager.getActivity());
    }
}
