/*
 * Every minute, and once right after construction, pings the user service when the app is in the
 * foreground, the user is not blocked and a network is available. Each tick blocks the handler
 * thread on the ping future.
 */
package gs.kama.myfriends.app.service.handler;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.blandware.android.atleap.AppContext;
import com.octo.android.robospice.networkstate.DefaultNetworkStateChecker;
import com.octo.android.robospice.networkstate.NetworkStateChecker;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.network.service.UserApiService;

import java.util.concurrent.TimeUnit;

public final class PingHandler extends ServiceHandler {

    private final static String TAG = PingHandler.class.getSimpleName();

    private final long WAIT_TIME = TimeUnit.MINUTES.toMillis(1);

    private final Context mContext;
    private final UserApiService mUserService;

    private final NetworkStateChecker mNetworkStateChecker = new DefaultNetworkStateChecker();

    public PingHandler(Looper looper, Context context, UserApiService userService) {
        super(looper);
        mContext = context;
        mUserService = userService;
        // The first ping runs as soon as the looper processes this message; later pings come from
        // waitAndSend.
        sendEmptyMessage(0);
    }

    @Override
    protected void onMessage(Message msg) {
        ping();
        // Rescheduled after every ping, whether it succeeded, was skipped or threw, because ping
        // catches all exceptions.
        waitAndSend();
    }

    private void waitAndSend() {
        // Clearing the queue first keeps at most one pending ping.
        removeCallbacksAndMessages(null);
        sendEmptyMessageDelayed(0, WAIT_TIME);
    }

    private void ping() {
        try {
            boolean result = false;
            final App app = (App) AppContext.getApplication();
            if (!app.isApplicationForeground()) {
                Log.v(TAG, "Ping skipped, application is in background...");
            } else if (ProfileWrapper.isBlocked()) {
                Log.v(TAG, "Ping skipped, user is blocked");
            } else {
                final boolean isNetworkAvailable = mNetworkStateChecker.isNetworkAvailable(mContext);
                if (isNetworkAvailable) {
                    // Waiting on get() keeps the next tick from being scheduled until this request
                    // finishes.
                    result = mUserService.ping().get();
                    Log.v(TAG, "User ping request complete with result: " + result);
                } else {
                    Log.v(TAG, "Ping skipped, no network...");
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "User ping failed.", ex);
        }
    }
}
