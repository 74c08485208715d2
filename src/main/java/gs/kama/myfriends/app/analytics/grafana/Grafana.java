/*
 * Queues analytics events in the local database for later sending. Callers add events directly, or
 * post watched-time data through a Handler that builds and saves the event on its own thread. A
 * consumer reads the pending rows and deletes each by id. All three storage methods use the
 * EventWrapper DAO from one shared database helper, and they log failures without rethrowing, so a
 * caller never sees an exception.
 */
package gs.kama.myfriends.app.analytics.grafana;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.blandware.android.atleap.AppContext;
import com.j256.ormlite.dao.Dao;

import gs.kama.myfriends.app.analytics.grafana.events.Event;
import gs.kama.myfriends.app.analytics.grafana.events.FeedPostWatchedTimeEvent;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.util.JsonUtils;
import gs.kama.myfriends.app.util.L;

import java.util.List;

public class Grafana {

    private static Grafana instance;
    private DefaultDatabaseHelper helper;
    private final PostWatchedEventHandler handler;

    /**
     * The no-argument Handler constructor binds to the current thread's Looper. Messages therefore
     * run on the thread that first built the singleton, and that thread must have a Looper.
     */
    public static class PostWatchedEventHandler extends Handler {

        public PostWatchedEventHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            synchronized (this) {
                // obj carries the boxed post id and arg1 the watched time, as packed by
                // addPostWatchedTimeEvent.
                long postId = (long) msg.obj;
                long watchedTime = (long) msg.arg1;
                Grafana.getInstance().addEvent(new FeedPostWatchedTimeEvent(EventType.FEED_POST_WATCHED, null, watchedTime, postId));
            }
        }
    }

    private Grafana() {
        helper = DefaultDatabaseHelper.getInstance(AppContext.getContext());
        handler = new PostWatchedEventHandler();
    }

    /**
     * Double null check around a class lock, so that only the first caller constructs the
     * instance.
     */
    public static Grafana getInstance() {
        if (instance == null) {
            synchronized (Grafana.class) {
                if (instance == null) {
                    instance = new Grafana();
                }
            }
        }
        return instance;
    }

    public void addPostWatchedTimeEvent(long postId, long watchedTime) {
        // Arguments are what 0, watched time in arg1, arg2 0 and the post id in obj. The event is
        // created and saved later, on the handler's thread.
        handler.sendMessage(Message.obtain(handler, 0, (int) watchedTime, 0, postId));
    }

    public void addEvent(Event event) {
        try {
            L.i("Saving event: " + JsonUtils.writeValueAsString(event));
            EventWrapper eventWrapper = new EventWrapper(event);
            Dao<EventWrapper, Long> dao = helper.getDao(EventWrapper.class);
            // A new wrapper still has the default id 0, so with a generated id createOrUpdate
            // inserts a new row.
            Dao.CreateOrUpdateStatus status = dao.createOrUpdate(eventWrapper);
            L.i("Event save status: isCreated=" + status.isCreated() + ", isUpdated=" + status.isUpdated() + ", linesChanged=" + status.getNumLinesChanged());
        } catch (Exception e) {
            L.e("Error saving event", e);
        }
    }

    @Nullable
    public List<EventWrapper> getPendingEvents() {
        List<EventWrapper> list = null;
        try {
            Dao<EventWrapper, Long> dao = helper.getDao(EventWrapper.class);
            list = dao.queryForAll();
            L.i("Events count from db: " + list.size());
        } catch (Exception e) {
            L.e("Error reading events", e);
            // Returns null instead of an empty list when the query throws, so callers must check
            // for null.
            list = null;
        }
        return list;
    }

    public void removeEvent(long eventWrapperId) {
        try {
            Dao<EventWrapper, Long> dao = helper.getDao(EventWrapper.class);
            // The count is 0 when no row has that id; the call does not treat that as an error.
            int deletedCount = dao.deleteById(eventWrapperId);
            L.i("Deleted events count: " + deletedCount);
        } catch (Exception e) {
            L.e("Error deleting event", e);
        }
    }
}
