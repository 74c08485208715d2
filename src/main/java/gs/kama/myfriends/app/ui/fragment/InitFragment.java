/*
 * Runs app startup as a chain of asynchronous steps: load metadata, authenticate the stored
 * account, then fetch the profile, and report the outcome as an InitEvent.Complete holding the
 * user or an error. Each request listener hands off to the next step by posting a Runnable to the
 * shared Handler rather than calling it inline. Login cannot start until metadata handling has
 * finished, and the profile is requested only after a user is known. mUser is set during login and
 * is the value reported once the profile check passes.
 */
package gs.kama.myfriends.app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.blandware.android.atleap.AppContext;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.api.model.User;
import gs.kama.myfriends.app.api.model.metadata.Metadata;
import gs.kama.myfriends.app.api.model.metadata.SocialNetworkType;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.network.request.auth.AuthLoginRequest;
import gs.kama.myfriends.app.api.network.request.auth.AuthLoginSocialRequest;
import gs.kama.myfriends.app.api.network.request.common.MetadataRequest;
import gs.kama.myfriends.app.api.network.request.profile.ProfileRequest;
import gs.kama.myfriends.app.event.InitEvent;
import gs.kama.myfriends.app.model.AccountWrapper;
import gs.kama.myfriends.app.ui.activity.settings.AccountRecoveryActivity;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.L;

/**
 * Class completes initialization process:
 * 1). Load metadata, falling back to the cached copy if the request fails.
 * 2). Check is current user covered by this device and retrieve authorization information
 * if so.
 */
public class InitFragment extends BaseFragment implements RequestListener<Metadata> {

    public static final String TAG = InitFragment.class.getSimpleName();

    /**
     * Matches the result of AccountRecoveryActivity in onActivityResult; it is launched when the
     * fetched profile is deleted or being deleted.
     */
    private static final int REQUEST_CODE_ACCOUNT_RECOVERY = 100;

    /**
     * Limits a null metadata response to one repeat request; a second null ends initialization
     * with no user.
     */
    private boolean mMetadataRetried;
    /**
     * Bound to the Looper of the thread that creates the fragment, so each posted step runs on a
     * later turn of that loop instead of inside the current callback.
     */
    private final Handler mHandler = new Handler();
    /**
     * Filled in by login, by the login listener or by the offline fallback, and reported by
     * setResult(mUser) after the profile passes its checks.
     */
    private User mUser;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each creation of the fragment restarts the whole chain from the metadata request.
        requestMetadata();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        switch (requestCode) {
            case REQUEST_CODE_ACCOUNT_RECOVERY:
                if (resultCode == Activity.RESULT_OK) {
                    // Recovery succeeded, so the profile is fetched again and goes through the
                    // same deleted check.
                    mHandler.post(mProfileRequest);
                } else {
                    // cancelled.
                    setResult(null, null);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void requestMetadata() {
        getSpiceHelper().executeRequest(new MetadataRequest(), this);
    }

    private void setResult(final User user) {
        setResult(user, null);
    }

    /**
     * Only completion is posted sticky; the MetadataLoaded notifications use a plain post. A null
     * user with a null error means there was no usable account, the user cancelled recovery, or
     * the profile was empty.
     */
    private void setResult(final User user, final Throwable error) {
        getEventBus().postSticky(new InitEvent.Complete(user, error));
    }

    ////////////////
    // Metadata request
    ////////////////

    @Override
    public void onRequestSuccess(final Metadata metadata) {
        if (metadata != null) {

            // store in memory.
            L.v("Metadata parsed.");
            final App app = (App) AppContext.getApplication();
            app.setMetadata(metadata);

            // update cache
            getSpiceHelper().putInCache(new MetadataRequest(), metadata);

            // notify listeners.
            getEventBus().post(new InitEvent.MetadataLoaded());

            // Login is queued only after the metadata has been stored in App and cached.
            mHandler.post(mLoginRequest);

        } else {
            // empty metadata returned, this is unexpected.
            L.e("Error getting metadata.");
            // Example: the first null response sets the flag and sends a new request; a second
            // null finds the flag set and ends with setResult(null).
            if (!mMetadataRetried) {
                mMetadataRetried = true;
                requestMetadata();
            } else {
                setResult(null);
            }
        }
    }

    @Override
    public void onRequestFailure(final SpiceException spiceException) {
        L.e("Getting metadata failed.", spiceException);

        // Network failures skip the retry flag and go straight to the cached copy.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                getSpiceHelper().getFromCache(new MetadataRequest(), mCacheMetadataListener);
            }
        });
    }

    private RequestListener<Metadata> mCacheMetadataListener = new RequestListener<Metadata>() {
        @Override
        public void onRequestSuccess(final Metadata metadata) {
            // When the cache holds nothing, no metadata is set, yet listeners are still notified
            // and login still proceeds.
            if (metadata != null) {
                metadata.setOffline(true);

                L.w("Metadata loaded from cache as fallback mode!");
                // store in memory.
                final App app = (App) AppContext.getApplication();
                app.setMetadata(metadata);
            }

            // notify listeners.
            getEventBus().post(new InitEvent.MetadataLoaded());

            mHandler.post(mLoginRequest);

        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            // A failed cache read also continues to login, so startup goes on without metadata
            // rather than stopping.
            mHandler.post(mLoginRequest);
        }
    };

    ////////////////
    // Login
    ////////////////

    private Runnable mLoginRequest = new Runnable() {

        @Override
        public void run() {
            login();
        }
    };

    /**
     * Reads the account from current storage. If the user, name and password are all present,
     * network authentication is skipped and the profile is fetched directly. Otherwise a login
     * request matching the account type is tried, and the legacy storage is used when no request
     * could be sent.
     */
    private void login() {
        final AccountWrapper account = AccountUtils.getAccount(getActivity());

        if (account == null) {
            L.w("No account, need to register or login.");

            tryOldLogin();

        } else {
            mUser = account.getUser();
            final String name = account.getName();
            final String password = account.getPassword();

            // Example: a stored user with an empty password lands here and goes to
            // loginByEmailPhone, which sends nothing and returns false, so tryOldLogin runs next.
            if (mUser == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
                L.w("User, login or password empty, cant authorize.");

                final boolean offlineSuccess;
                if (account.isSocial()) {
                    offlineSuccess = loginBySocial(account);
                } else {
                    offlineSuccess = loginByEmailPhone(account);
                }

                if (!offlineSuccess) {
                    tryOldLogin();
                }

            } else {
                L.i("User authorized as: " + account.getName());
                // The current user id has to be set before the profile request runs.
                AccountUtils.setCurrentUserId(mUser.getId());
                mHandler.post(mProfileRequest);
            }
        }

    }

    /**
     * Capable of using deprecated way of storing account information.
     */
    private void tryOldLogin() {
        // Reads the legacy account. An empty legacy password is replaced by the stored user's
        // password, which is then passed explicitly to the login methods.
        final AccountWrapper account = AccountUtils.getOldAccount(getActivity());
        if (account == null) {
            L.w("No account, need to register or login.");

            setResult(null);

        } else {
            mUser = account.getUser();
            final String name = account.getName();
            String password = account.getPassword();
            if (TextUtils.isEmpty(password) && mUser != null) {
                password = mUser.getPassword();
            }

            final boolean offlineSuccess;
            if (account.isSocial()) {
                offlineSuccess = loginBySocial(account, password);
            } else {
                offlineSuccess = loginByEmailPhone(account, password);
            }

            // No request could be sent, so initialization ends here without a user and without an
            // error.
            if (!offlineSuccess) {
                setResult(null);
            }
        }
    }

    private boolean loginByEmailPhone(final AccountWrapper account) {
        return loginByEmailPhone(account, null);
    }

    /**
     * A null password means the account's own password is used; an empty but non-null one is kept
     * as is and fails the check below. Returning true means a request was sent, not that it
     * succeeded; the outcome arrives in mLoginRequestListener.
     */
    private boolean loginByEmailPhone(final AccountWrapper account, String password) {

        boolean offlineSuccess = false;

        final String name = account.getName();
        if (password == null) {
            password = account.getPassword();
        }

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            L.w("Login or password empty, cant authorize.");
        } else {
            offlineSuccess = true;
            getSpiceHelper().executeRequest(new AuthLoginRequest(name, password), mLoginRequestListener);
        }

        return offlineSuccess;
    }

    private boolean loginBySocial(final AccountWrapper account) {
        return loginBySocial(account, null);
    }

    /**
     * Same contract as loginByEmailPhone, using the token in place of the password. The secret is
     * passed along without an emptiness check.
     */
    private boolean loginBySocial(final AccountWrapper account, String token) {
        boolean offlineSuccess = false;

        final SocialNetworkType networkType = account.getSocialNetworkType();
        if (token == null) {
            token = account.getPassword();
        }
        final String secret = account.getSecret();

        if (networkType == null || TextUtils.isEmpty(token)) {
            L.w("NetworkType or token empty, cant authorize.");
        } else {
            offlineSuccess = true;
            getSpiceHelper().executeRequest(new AuthLoginSocialRequest(networkType, token, secret), mLoginRequestListener);
        }

        return offlineSuccess;
    }

    private RequestListener<User> mLoginRequestListener = new RequestListener<User>() {
        @Override
        public void onRequestSuccess(final User user) {
            // The account is re-read from current storage only, so after a legacy login it may be
            // null; mUser is updated in either case.
            final AccountWrapper account = AccountUtils.getAccount(getActivity());
            if (account != null) {
                account.setUser(user);
                L.i("User authorized as: " + account.getName());
            }
            mUser = user;
            mHandler.post(mProfileRequest);
        }

        @Override
        public void onRequestFailure(final SpiceException exception) {
            // Only NoNetworkException falls back to the locally stored user of the current
            // account. Any other failure ends initialization with that exception.
            if (!(exception instanceof NoNetworkException)) {
                L.e("Authorization failed.", exception);
                setResult(null, exception);

            } else {
                final AccountWrapper account = AccountUtils.getAccount(getActivity());

                if (account == null) {
                    setResult(null, exception);
                } else {
                    mUser = account.getUser();

                    if (mUser == null) {
                        setResult(null, exception);
                    } else {
                        L.w("Offline user authorized as: " + account.getName());
                        // Mirrors the already-authorized branch of login, setting the id before
                        // the profile is fetched.
                        AccountUtils.setCurrentUserId(mUser.getId());

                        // No network: continue with the locally stored user.
                        mHandler.post(mProfileRequest);
                    }
                }
            }
        }
    };

    ////////////////
    // Profile requests
    ////////////////

    private final Runnable mProfileRequest = new Runnable() {

        @Override
        public void run() {
            getSpiceHelper().executeRequest(new ProfileRequest(), mProfileRequestListener);
        }
    };

    private RequestListener<ProfileWrapper> mProfileRequestListener = new RequestListener<ProfileWrapper>() {
        @Override
        public void onRequestSuccess(final ProfileWrapper wrapper) {

            // Three outcomes: an empty profile ends with no user, a deleted or deleting profile
            // opens recovery, and any other profile reports mUser.
            final Profile profile = wrapper.getProfile();
            if (profile == null) {
                L.w("Empty profile returned.");
                setResult(null);

            } else if (profile.isDeletedOrDeleting()) {

                // No result is posted on this path; it continues in onActivityResult when recovery
                // finishes.
                final Intent intent = new Intent(getActivity(), AccountRecoveryActivity.class);
                getActivity().startActivityForResult(intent, REQUEST_CODE_ACCOUNT_RECOVERY);

            } else {
                setResult(mUser);
            }

        }

        @Override
        public void onRequestFailure(final SpiceException exception) {
            // A failed profile fetch ends with no user, even when login has already succeeded.
            setResult(null, exception);
        }

    };

}
