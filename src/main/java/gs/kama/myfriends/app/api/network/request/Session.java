/*
 * Restores the server session with the account stored on the device: it loads metadata, then logs
 * in either with social credentials or with a login and password. open runs this on the
 * NetworkService executor and blocks the caller until the attempt finishes. Callers that arrive
 * while an attempt is pending wait on the same Future, so only one login runs at a time. Once the
 * attempt ends, the Future is cleared so that a later open starts afresh. Any failure, including a
 * missing account or empty credentials, makes open return false.
 */
package gs.kama.myfriends.app.api.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.blandware.android.atleap.AppContext;
import com.octo.android.robospice.priority.PriorityRunnable;

import gs.kama.myfriends.app.api.model.metadata.SocialNetworkType;
import gs.kama.myfriends.app.api.network.request.auth.AuthLoginRequest;
import gs.kama.myfriends.app.api.network.request.auth.AuthLoginSocialRequest;
import gs.kama.myfriends.app.api.network.request.common.MetadataRequest;
import gs.kama.myfriends.app.api.network.robospice.NetworkService;
import gs.kama.myfriends.app.api.network.service.AuthApiService;
import gs.kama.myfriends.app.api.network.service.CommonApiService;
import gs.kama.myfriends.app.model.AccountWrapper;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.L;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Session process.
 */
public class Session {

    private final NetworkService mNetworkService;

    /**
     * Guarded by this; it is non-null while an attempt is pending and until the first waiter
     * clears it.
     */
    private Future<Boolean> mOpenSession;

    public Session(NetworkService networkService) {
        mNetworkService = networkService;
    }

    public boolean open() {
        Future<Boolean> future;
        synchronized (this) {
        // Only the first caller submits a task; later callers reuse the pending Future.
        if (mOpenSession == null) {
            // submit with result true makes get return true on normal completion, while an
            // exception thrown from run surfaces as ExecutionException.
            mOpenSession = mNetworkService.getExecutorService().submit(new PriorityRunnable() {
                @Override
                public void run() {
                    try {
                        if (!openSession()) {
                            // A false result is turned into an exception; otherwise the Future
                            // would still yield true.
                            throw new IllegalStateException("Cannot authorize with stored account.");
                        }
                    } catch (Exception e) {
                        // run cannot throw checked exceptions, so they are wrapped to reach the
                        // Future.
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public int getPriority() {
                    return 0;
                }
            }, true);
        }
        future = mOpenSession;
        }
        try {
            // Waits outside the lock so that other callers can join the same attempt meanwhile.
            return future.get();
        } catch (InterruptedException | ExecutionException cannotOpenSession) {
            // The cause is discarded; any interruption or failure counts as not reopened.
            return false;
        } finally {
            synchronized (this) {
                // The identity check clears only this attempt's Future, so a newer attempt started
                // by another caller is left in place.
                if (mOpenSession == future) {
                    mOpenSession = null;
                }
            }
        }
    }

    /**
     * Loads metadata and logs in again with the stored account.
     *
     * @throws Exception if there is no account or a request failed
     */
    private boolean openSession() throws Exception {
        Context context = AppContext.getContext();
        AccountWrapper accountWrapper = AccountUtils.getAccount(context);
        if (accountWrapper == null) {
            throw new IllegalStateException("No account to restore session.");
        } else {
            // load metadata
            MetadataRequest request = new MetadataRequest();
            // Requests run synchronously on the executor thread, bypassing the spice queue; a
            // metadata failure throws and stops the login.
            request.setService(mNetworkService.getRetrofitService(CommonApiService.class));
            request.loadDataFromNetwork();
            // login
            return accountWrapper.isSocial() ? loginBySocial(accountWrapper) : loginByEmailPhone(accountWrapper);
        }
    }

    private boolean loginByEmailPhone(AccountWrapper account) throws Exception {
        boolean success;
        String login = account.getName();
        String password = account.getPassword();
        // Success means only that the login call did not throw; its result is not inspected here.
        if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
            AuthLoginRequest request = new AuthLoginRequest(login, password);
            request.setService(mNetworkService.getRetrofitService(AuthApiService.class));
            request.loadDataFromNetwork();
            success = true;
        } else {
            L.w("Login or password empty, cant authorize.");
            success = false;
        }
        return success;
    }

    private boolean loginBySocial(AccountWrapper account) throws Exception {
        boolean success;
        SocialNetworkType socialNetworkType = account.getSocialNetworkType();
        String token = account.getPassword();
        String secret = account.getSecret();
        // The account's password field carries the social token; the secret is passed through even
        // when empty, and only the network type and token are required.
        if (socialNetworkType != null && !TextUtils.isEmpty(token)) {
            AuthLoginSocialRequest socialRequest = new AuthLoginSocialRequest(socialNetworkType, token, secret);
            socialRequest.setService(mNetworkService.getRetrofitService(AuthApiService.class));
            socialRequest.loadDataFromNetwork();
            success = true;
        } else {
            L.w("NetworkType or token empty, cant authorize.");
            success = false;
        }
        return success;
    }
}
