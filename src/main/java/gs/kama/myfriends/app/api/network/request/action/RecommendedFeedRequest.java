/*
 * Loads the recommended feed, which is paged through a stored list of snapshot action ids instead
 * of by from and limit on the server. On the first page (no from) it requests the recommended feed
 * and keeps the response in mRecommendedFeed, and save then replaces the local Snapshot table with
 * its snapshots. Later pages read the stored snapshots to find up to LIMIT ids after the given
 * action id and fetch those actions as one selection. FeedRequest caches the actions themselves as
 * the RECOMMENDED feed type.
 */
package gs.kama.myfriends.app.api.network.request.action;

import android.text.TextUtils;

import com.blandware.android.atleap.AppContext;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.model.feed.ActionWrapper;
import gs.kama.myfriends.app.api.model.feed.RecommendedFeed;
import gs.kama.myfriends.app.api.model.feed.Snapshot;
import gs.kama.myfriends.app.api.network.service.ActionApiService;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.util.DbUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendedFeedRequest extends FeedRequest {

    public static final long LIMIT = 10L;
    private final String mSnapshot;
    private final long mLimit;
    /**
     * Set only by a first-page load and cleared at the start of every load, so save can tell
     * whether fresh snapshots arrived.
     */
    private RecommendedFeed mRecommendedFeed;

    public RecommendedFeedRequest() {
        this(null, LIMIT);
    }

    public RecommendedFeedRequest(String snapshot, long limit) {
        this.mSnapshot = snapshot;
        this.mLimit = limit;
    }

    @Override
    protected Action.FeedType getFeedType() {
        return Action.FeedType.RECOMMENDED;
    }

    @Override
    public ActionWrapper.List loadData() throws Exception {
        ActionWrapper.List result;
        mRecommendedFeed = null;
        if (getFrom() == null) {
            mRecommendedFeed = getService().getRecommendedFeed(mSnapshot, mLimit).get();
            result = mRecommendedFeed.getPosts();
        } else {
            result = loadDataForPage(getFrom());
        }
        return result;
    }

    private ActionWrapper.List loadDataForPage(long from) throws Exception {
        ActionWrapper.List result;
        List<Long> ids = getIds(from);
        // An empty id list yields an empty page without a network call; this happens when from is
        // the last stored snapshot or is not stored at all.
        if (ids.isEmpty()) {
            result = new ActionWrapper.List();
        } else {
            // The ids are sent as one comma-separated string, for example 5,6,7.
            result = getService().getFeedSelection(TextUtils.join(",", ids)).get();
        }
        return result;
    }

    // Collects up to LIMIT action ids from the stored snapshot that follow the given action id
    private List<Long> getIds(long from) throws Exception {
        List<Long> ids = new ArrayList<>();
        DefaultDatabaseHelper dbHelper = DbUtils.getDbHelper(AppContext.getContext());
        Dao<Snapshot, Long> dao = dbHelper.getDao(Snapshot.class);
        QueryBuilder<Snapshot, Long> builder = dao.queryBuilder();
        builder.orderBy("_id", true);
        CloseableIterator<Snapshot> iterator = dao.iterator(builder.prepare());
        boolean add = false;
        try {
            while (iterator.hasNext()) {
                Snapshot snapshot = iterator.next();
                // The size check runs before any add, so collection stops at exactly LIMIT ids.
                // The cap is the LIMIT constant, not mLimit.
                if (ids.size() >= LIMIT) {
                    break;
                }
                if (add) {
                    ids.add(snapshot.getActionId());
                }
                // The flag is set after the add check, so the row matching from is itself
                // excluded; for stored ids 1,2,3,4 and from 2 the result is 3,4.
                if (snapshot.getActionId() == from) {
                    add = true;
                }
            }
        } finally {
            iterator.close();
        }
        return ids;
    }

    @Override
    protected void save(DefaultDatabaseHelper dbHelper, ActionWrapper.List data) throws Exception {
        super.save(dbHelper, data);
        if (mRecommendedFeed != null && getFrom() == null) {
            // The table is cleared before inserting, so ids from an earlier recommended feed do
            // not mix with the new ordering that later pages walk.
            TableUtils.clearTable(dbHelper.getConnectionSource(), Snapshot.class);
            List<Snapshot> snapshots = mRecommendedFeed.getSnapshots();
            if (snapshots != null && !snapshots.isEmpty()) {
                final Dao<Snapshot, Long> dao = dbHelper.getDao(Snapshot.class);
                for (Snapshot snapshot : snapshots) {
                    dao.createOrUpdate(snapshot);
                }
            }
        }
    }

}
