/*
 * Keeps the current user's notification counts in a static array indexed by CounterType ordinal,
 * which any code can read through get() while a headless, retained fragment keeps it current.
 * create() adds that fragment once per activity. Its onCreate first restores counts cached in the
 * default SharedPreferences, then requests fresh counts from the server and subscribes to comet
 * counter events. A successful response replaces all counts, while a pushed event overwrites only
 * the types it carries; both paths save the result back to preferences. A failed request is
 * rescheduled on a Handler with a growing delay.
 */
package gs.kama.myfriends.app.ui.fragment.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.blandware.android.atleap.AppContext;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.retry.DefaultRetryPolicy;
import com.octo.android.robospice.retry.RetryPolicy;

import gs.kama.myfriends.app.api.model.Counter;
import gs.kama.myfriends.app.api.model.CounterType;
import gs.kama.myfriends.app.api.network.request.counter.CountersRequest;
import gs.kama.myfriends.app.event.comet.CometEvent;
import gs.kama.myfriends.app.event.comet.CometEventListener;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.L;

import java.util.HashSet;
import java.util.Set;

public class Counters extends BaseFragment implements RequestListener<Counter.List>, CometEventListener.CounterChanged {
    private static final String TAG = Counters.class.getSimpleName();
    private static final String PREF_USER_ID = Counters.class.getSimpleName();
    /**
     * Shared by every instance and every static caller, with one slot per CounterType keyed by
     * ordinal.
     */
    private static final SparseIntArray mCounters = new SparseIntArray(CounterType.values().length);

    private RetryPolicy mRetryPolicy;
    private final Handler mHandler = new Handler();

    static {
        reset();
    }

    public static int get(CounterType type) {
        return mCounters.get(type.ordinal());
    }

    /**
     * Looking the fragment up by TAG first turns repeated calls from the same activity into a
     * no-op, instead of adding a second requester and event subscriber.
     */
    public static void create(FragmentActivity activity) {
        if (activity == null) {
            L.w("Cannot init counters, activity is null?");
        } else if (null != activity.getSupportFragmentManager().findFragmentByTag(TAG)) {
            L.w("Counters fragment already exists, skip create.");
        } else {
            activity.getSupportFragmentManager().beginTransaction()
                    .add(new Counters(), TAG)
                    .commit();
        }
    }

    public static void reset() {
        for (CounterType type : CounterType.values()) {
            mCounters.put(type.ordinal(), 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained so that a configuration change keeps this instance and does not run onCreate,
        // the network request and the registration again.
        setRetainInstance(true);
        restoreCountersFromCache();
        getSpiceHelper().executeRequest(new CountersRequest(), this);
        // The maximum int priority puts this listener ahead of lower-priority subscribers on a
        // priority-ordered bus, so the shared counts are updated before those subscribers read
        // get().
        getEventBus().register(this, Integer.MAX_VALUE);

        resetRetryPolicy();
    }

    /**
     * The event posted here has a null header, which onEventMainThread ignores. Other subscribers
     * learn the cached values without this class saving them straight back.
     */
    private void restoreCountersFromCache() {
        Counter.List counters = load();
        updateCounters(counters);
        printCounters("Counters after loaded from cache: ");
        getEventBus().post(new CometEvent.CounterChanged(null, counters));
    }

    @Override
    public void onDestroy() {
        getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * The arguments are retry count, initial delay in ms and backoff multiplier. Each retry() call
     * multiplies the delay by 2, giving waits of 15, 30 and 60 seconds after successive failures.
     */
    private void resetRetryPolicy() {
        mRetryPolicy = new DefaultRetryPolicy(0, 15000L, 2.0F);
    }

    private void updateCounters(Counter.List counters) {
        // Null lists and counters without a type are skipped. Types missing from the list keep
        // their current value.
        if (null != counters) {
            for (Counter counter : counters) {
                if (null != counter.getType()) {
                    mCounters.put(counter.getType().ordinal(), counter.getValue());
                }
            }
        }
    }

    @Override
    public void onEventMainThread(CometEvent.CounterChanged event) {
        // Events posted by this class carry a null header and are skipped here, so only pushed
        // updates are applied and saved.
        if (null != event.getHeader()) {
            updateCounters(event.getMessage());
            printCounters("Counters from event: ");
            save();
        }
    }

    @Override
    public void onRequestSuccess(Counter.List counters) {
        L.i("Received counters: " + counters);
        // Zeroing first makes the response authoritative: if the cache had LIKES=5 and the
        // response omits LIKES, LIKES becomes 0 instead of staying 5.
        reset();
        updateCounters(counters);
        printCounters("Counters after request: ");
        save();
        getEventBus().post(new CometEvent.CounterChanged(null, counters));

        // A success restarts the backoff at 15 seconds for any later failure.
        resetRetryPolicy();
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        L.w("Receive counters failed. Currently its empty, try to resend request...");
        // The retry reports to this same listener, so another failure schedules another attempt.
        // The policy is advanced only after scheduling, so this attempt waits the current delay
        // and the next one waits double.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getSpiceHelper().executeRequest(new CountersRequest(), Counters.this);
            }
        }, mRetryPolicy.getDelayBeforeRetry());

        mRetryPolicy.retry(null);
    }

    private static void printCounters(String title) {
        StringBuffer sb;
        if (TextUtils.isEmpty(title)) {
            sb = new StringBuffer();
        } else {
            sb = new StringBuffer(title);
        }
        sb.append('{');
        final CounterType[] types = CounterType.values();
        for (int i = 0; i < types.length; i++) {
            final CounterType type = types[i];
            sb.append(type.name()).append('=').append(mCounters.get(type.ordinal()));
            if (i < types.length - 1) {
                sb.append(',').append(' ');
            }
        }
        sb.append('}');
        L.i(sb.toString());
    }

    private void save() {
        final Context context = AppContext.getContext();
        if (null != context) {
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = sp.edit();
            // The user id is stored with the counts so that load() can refuse counts cached for a
            // different account.
            editor.putString(PREF_USER_ID, AccountUtils.getCurrentUserId());
            for (CounterType type : CounterType.values()) {
                // Keys take the form "Counters.<TYPE>", for example Counters.LIKES, and sit beside
                // the plain "Counters" key that holds the user id.
                editor.putInt(TAG + "." + type.name(), mCounters.get(type.ordinal()));
            }
            editor.apply();
        }
    }

    /**
     * Returns an empty list when there is no context or the stored user id does not match the
     * current user, and restoreCountersFromCache then changes nothing. Types that were never saved
     * read as 0.
     */
    private Counter.List load() {
        final Counter.List result = new Counter.List();
        final Context context = AppContext.getContext();
        if (null != context) {
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            final String userId = sp.getString(PREF_USER_ID, null);
            if (AccountUtils.isCurrentUserId(userId)) {
                for (CounterType type : CounterType.values()) {
                    result.add(new Counter(type, sp.getInt(TAG + "." + type.name(), 0)));
                }
            }
        }
        return result;
    }

    /**
     * Builds a new set of the four types on each call, so a caller may modify the set it gets.
     */
    public static Set<CounterType> getOthersNotificationCounters() {
        final Set<CounterType> counters = new HashSet<>();
        counters.add(CounterType.LIKES);
        counters.add(CounterType.FOLLOWINGS);
        counters.add(CounterType.ACTIVITY_COMMENTS);
        counters.add(CounterType.SYSTEM);
        return counters;
    }

    /**
     * Sums the current counts of those types; for example, LIKES=2 and SYSTEM=1 with the other two
     * at 0 gives 3.
     */
    public static int getOthersNotificationCount() {
        final Set<CounterType> counters = getOthersNotificationCounters();
        int count = 0;
        for (CounterType counter : counters) {
            count += Counters.get(counter);
        }
        return count;
    }
}
