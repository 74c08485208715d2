package gs.kama.myfriends.app.service.handler;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.api.model.Counter;
import gs.kama.myfriends.app.api.model.comet.EventHeader;
import gs.kama.myfriends.app.event.comet.CometEvent;
import gs.kama.myfriends.app.util.L;

import java.util.LinkedHashMap;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Decides whether and when comet counter changes reach the event bus. The server sends a burst of
 * counter changes for one user action (often one the app itself caused, e.g. reading a chat), so
 * changes that arrive within {@link #DELAY_MS} of each other are merged and posted once, with the
 * latest value of each counter; the intermediate events are skipped. An event created before the
 * last one posted is stale (it arrived out of order) and is skipped too.
 */
public class WebSocketSkipEventManager {

    static final long DELAY_MS = 500;

    private final Handler mHandler;
    private final EventBus mEventBus;
    /** Pending counters keyed by type and object id, in arrival order. */
    private final Map<String, Counter> mPendingCounters = new LinkedHashMap<>();
    private EventHeader mPendingHeader;
    private DateTime mLastPostedCreated;
    private boolean mDestroyed;

    private final Runnable mPostRunnable = new Runnable() {
        @Override
        public void run() {
            postPending();
        }
    };

    public static WebSocketSkipEventManager newInstance() {
        return new WebSocketSkipEventManager(new Handler(Looper.getMainLooper()), EventBus.getDefault());
    }

    WebSocketSkipEventManager(Handler handler, EventBus eventBus) {
        mHandler = handler;
        mEventBus = eventBus;
    }

    /**
     * Takes a counter change from the comet channel; it is posted (merged with any other change
     * that follows it closely) after {@link #DELAY_MS}, or skipped when it is stale.
     */
    public synchronized void fireEvent(EventHeader header, CometEvent.CounterChanged event) {
        if (mDestroyed || event == null) {
            return;
        }
        DateTime created = header != null ? header.getCreated() : null;
        if (created != null && mLastPostedCreated != null && created.isBefore(mLastPostedCreated)) {
            L.i("Skipped stale counter event: " + header);
            return;
        }
        Counter.List counters = event.getMessage();
        if (counters != null) {
            for (Counter counter : counters) {
                if (counter != null) {
                    mPendingCounters.put(counter.getType() + "/" + counter.getObjectId(), counter);
                }
            }
        }
        mPendingHeader = header;
        mHandler.removeCallbacks(mPostRunnable);
        mHandler.postDelayed(mPostRunnable, DELAY_MS);
    }

    private void postPending() {
        CometEvent.CounterChanged event;
        synchronized (this) {
            if (mDestroyed || mPendingHeader == null) {
                return;
            }
            Counter.List counters = new Counter.List();
            counters.addAll(mPendingCounters.values());
            event = new CometEvent.CounterChanged(mPendingHeader, counters);
            if (mPendingHeader.getCreated() != null) {
                mLastPostedCreated = mPendingHeader.getCreated();
            }
            mPendingCounters.clear();
            mPendingHeader = null;
        }
        mEventBus.post(event);
    }

    /**
     * Drops pending changes; nothing is posted after this.
     */
    public synchronized void destroy() {
        mDestroyed = true;
        mHandler.removeCallbacks(mPostRunnable);
        mPendingCounters.clear();
        mPendingHeader = null;
    }
}
