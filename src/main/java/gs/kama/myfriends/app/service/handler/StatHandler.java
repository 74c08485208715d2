/*
 * Collects per-screen activity counts in a set of enum constants and uploads them once a minute.
 * Any thread can add to a counter through increaseCounter, which updates an AtomicLong. Each tick
 * walks every context, sends only positive counts when a network is available and the user is not
 * blocked, and zeroes a counter once the service confirms it. A counter whose send fails keeps its
 * value for the next tick.
 */
package gs.kama.myfriends.app.service.handler;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.octo.android.robospice.networkstate.DefaultNetworkStateChecker;
import com.octo.android.robospice.networkstate.NetworkStateChecker;

import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.network.service.StatApiService;
import gs.kama.myfriends.app.api.network.service.body.ActivitySeenBody;
import gs.kama.myfriends.app.util.L;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class StatHandler extends ServiceHandler {

    /**
     * Each constant holds the key sent to the service and its own counter. A counter lives as long
     * as the class, not as long as a handler.
     */
    public enum StatContext {

        UNKNOWN(null),

        RECOMMENDED_FEED("RECOMMENDED_FEED"),
        TAG_FEED("TAG_FEED"),
        FRIENDS_FEED("FRIENDS_FEED"),
        OWN_FEED("OWN_FEED"),
        OTHER_PROFILE_FEED("OTHER_PROFILE_FEED"),
        OWN_GALLERY("OWN_GALLERY"),
        OTHER_PROFILE_GALLERY("OTHER_PROFILE_GALLERY"),
        NOTIFICATIONS("NOTIFICATIONS"),
        CHATS("CHATS");

        final String mKey;
        final AtomicLong mCounter;

        StatContext(String key) {
            mKey = key;
            mCounter = new AtomicLong();
        }

        public String getKey() {
            return mKey;
        }

        public AtomicLong getCounter() {
            return mCounter;
        }
    }

    private final static long WAIT_TIME = TimeUnit.MINUTES.toMillis(1);

    private final NetworkStateChecker mNetworkStateChecker = new DefaultNetworkStateChecker();

    private final Context mContext;
    private final StatApiService mStatService;

    public StatHandler(Looper looper, Context context, StatApiService statService) {
        super(looper);
        mContext = context;
        mStatService = statService;
        // The first upload runs right after construction; later ones come every minute from
        // waitAndSend.
        sendEmptyMessage(0);
    }

    @Override
    protected void onMessage(Message msg) {
        uploadStat();
        waitAndSend();
    }

    private void waitAndSend() {
        // Clearing the queue before scheduling keeps a single pending upload.
        removeCallbacksAndMessages(null);
        sendEmptyMessageDelayed(0, WAIT_TIME);
    }

    private void uploadStat() {
        // Each context is sent separately, so a failure in one is caught in
        // uploadStat(StatContext) and does not stop the rest.
        for (StatContext context : StatContext.values()) {
            uploadStat(context);
        }
    }

    private void uploadStat(StatContext context) {
        try {
            if (!mNetworkStateChecker.isNetworkAvailable(mContext)) {
                L.w("Stat send skipped, no network...");
            } else if (ProfileWrapper.isBlocked()) {
                L.w("Stat send skipped, user is blocked");
            } else {
                long count = context.getCounter().get();
                // Counters at zero or below, including ones driven negative by a negative delta,
                // are not sent.
                if (count <= 0) {
                    L.i("Stat send skipped, context=" + context + ", counter=" + count);
                } else {
                    ActivitySeenBody.Values body = new ActivitySeenBody.Values(count);

                    boolean result = mStatService.activitySeen(context.getKey(), body).get();
                    L.i("User stat send request complete with result: " + result + ", context=" + context + ", count=" + count);
                    if (result) {
                        // Reset only on a confirmed result. Example: two increases of 3 give 6; a
                        // successful send zeroes it, while a failed one keeps 6 for the next
                        // minute.
                        context.getCounter().set(0);
                    }
                }
            }
        } catch (Exception ex) {
            L.e("User stat send failed.", ex);
        }
    }

    /**
     * A null context is ignored. The delta is added atomically, so calls from several threads all
     * count.
     */
    public static void increaseCounter(StatContext context, int delta) {
        if (context != null) {
            long count = context.getCounter().addAndGet(delta);
            L.i("Couner increased, context=" + context + ", count=" + count);
        }
    }
}
