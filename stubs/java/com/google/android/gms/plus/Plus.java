// Stand-in for com.google.android.gms.plus.Plus (play-services-plus, not served here). Google+
// sign-in is a service that cannot be reached here; its part is played on the device: connecting
// chooses the device's first Google account (as the account picker does when there is one) and
// fails with SIGN_IN_REQUIRED when the device has none. Tokens for the account come from the
// device's Google Play services (GoogleAuthUtil), not from this API.
package com.google.android.gms.plus;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

/**
 * The Google+ API for GoogleApiClient, its login scope and its account calls.
 */
public final class Plus {

    private static final Api.ClientKey<PlusClient> CLIENT_KEY = new Api.ClientKey<>();

    private static final Api.AbstractClientBuilder<PlusClient, PlusOptions> CLIENT_BUILDER =
            new Api.AbstractClientBuilder<PlusClient, PlusOptions>() {
                @Override
                public PlusClient buildClient(Context context, Looper looper, ClientSettings settings,
                                              PlusOptions options,
                                              GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                              GoogleApiClient.OnConnectionFailedListener failedListener) {
                    // Options and the failure listener are ignored here; a failed connect is
                    // reported only through the progress callbacks passed to connect, whereas the
                    // real Plus client binds to Google Play services.
                    return new PlusClient(context, looper, connectionCallbacks);
                }
            };

    public static final Api<PlusOptions> API = new Api<>("Plus.API", CLIENT_BUILDER, CLIENT_KEY);

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final Account AccountApi = new Account() {
        @Override
        public void clearDefaultAccount(GoogleApiClient googleApiClient) {
            checkConnected(googleApiClient);
            // The next connection chooses again.
            googleApiClient.getClient(CLIENT_KEY).mAccountName = null;
        }

        @Override
        public String getAccountName(GoogleApiClient googleApiClient) {
            checkConnected(googleApiClient);
            return googleApiClient.getClient(CLIENT_KEY).mAccountName;
        }
    };

    private Plus() {
    }

    private static void checkConnected(GoogleApiClient googleApiClient) {
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            throw new IllegalStateException("GoogleApiClient must be connected.");
        }
    }

    /**
     * Account calls of the Google+ API; the client must be connected.
     */
    public interface Account {

        void clearDefaultAccount(GoogleApiClient googleApiClient);

        String getAccountName(GoogleApiClient googleApiClient);
    }

    public static final class PlusOptions implements Api.ApiOptions.Optional {

        private PlusOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {

            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }

    /**
     * The API's client: connected once an account is chosen, reporting it to the GoogleApiClient
     * on the client's looper as a bound service does.
     */
    private static final class PlusClient implements Api.Client {

        private final Context mContext;
        private final Handler mHandler;
        private final GoogleApiClient.ConnectionCallbacks mConnectionCallbacks;
        private volatile boolean mConnected;
        private volatile String mAccountName;

        PlusClient(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
            mContext = context;
            mHandler = new Handler(looper);
            mConnectionCallbacks = connectionCallbacks;
        }

        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The account comes from the device's Google accounts through AccountManager,
                    // and the first one is kept unless an account name is already held; the real
                    // client gets its account through its Play services connection.
                    android.accounts.Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
                    if (accounts.length == 0) {
                        callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
                        return;
                    }
                    if (mAccountName == null) {
                        mAccountName = accounts[0].name;
                    }
                    mConnected = true;
                    callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                    mConnectionCallbacks.onConnected(null);
                }
            });
        }

        @Override
        public void disconnect() {
            mConnected = false;
        }

        @Override
        public boolean isConnected() {
            return mConnected;
        }

        @Override
        public boolean isConnecting() {
            // This stub always returns false, even before the posted connect has run, whereas a
            // real Play services client reports true between connect and its result.
            return false;
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks signOutCallbacks) {
            signOutCallbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        /** The service is played here, in the app, not by Google Play services. */
        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            throw new UnsupportedOperationException("Plus.API does not provide sign-in");
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
            writer.append(prefix).append("PlusClient: connected=").append(String.valueOf(mConnected)).println();
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return "com.google.android.gms";
        }

        @Override
        public int getMinApkVersion() {
            return GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}
