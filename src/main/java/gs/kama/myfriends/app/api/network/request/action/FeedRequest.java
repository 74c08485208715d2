/*
 * Base for feed-loading requests that share one caching scheme; subclasses supply the feed type,
 * an optional owner and hash tag, and their own loadData. save first runs the superclass save. On
 * a first page (no from) it then deletes stored actions with the same feed type, owner and hash
 * tag. It tags each returned wrapper with those three values before saving it. saved notifies
 * observers of the full feed URI.
 */
package gs.kama.myfriends.app.api.network.request.action;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.model.feed.ActionWrapper;
import gs.kama.myfriends.app.api.network.request.BaseQueryDbRequest;
import gs.kama.myfriends.app.api.network.service.ActionApiService;
import gs.kama.myfriends.app.api.provider.DefaultContract;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.util.DbUtils;

public abstract class FeedRequest extends BaseQueryDbRequest<ActionWrapper.List,
        ActionApiService> {
    public FeedRequest() {
        super(ActionWrapper.List.class, ActionApiService.class);
    }

    /**
     * Null by default; the owner filter is then left out of the stale-row delete and a null owner
     * is stored.
     */
    protected String getOwner() {
        return null;
    }

    protected abstract Action.FeedType getFeedType();

    protected String getHashTag() {
        return null;
    }

    @Override
    protected Class<?> getSavedClass() {
        return Action.class;
    }

    @Override
    protected void save(DefaultDatabaseHelper dbHelper, ActionWrapper.List data) throws Exception {
        super.save(dbHelper, data);

        if (getFrom() == null) {
            deleteLegacy(dbHelper);
        }

        for (ActionWrapper actionWrapper : data) {
            actionWrapper.setOwner(getOwner());
            actionWrapper.setFeedType(getFeedType());
            actionWrapper.setHashTag(getHashTag());
            actionWrapper.save(dbHelper);
        }
    }

    /**
     * Builds an ORMLite delete on the ActionWrapper table that always matches the type column.
     * Owner and hash tag conditions are joined with AND only when non-empty, so SelfFeedRequest,
     * which has neither, clears every stored SELF row.
     */
    private void deleteLegacy(DefaultDatabaseHelper dbHelper) throws Exception {
        Dao<ActionWrapper, String> dao = dbHelper.getDao(ActionWrapper.class);
        DeleteBuilder<ActionWrapper, String> where = dao.deleteBuilder();
        Where<ActionWrapper, String> thereWhere = where.where();
        thereWhere.eq("type", getFeedType());
        if (!TextUtils.isEmpty(getOwner())) {
            thereWhere.and().eq("owner", getOwner());
        }
        if (!TextUtils.isEmpty(getHashTag())) {
            thereWhere.and().eq("hash_tag", getHashTag());
        }
        dao.delete(where.prepare());
    }

    @Override
    protected void saved(ContentResolver resolver, ActionWrapper.List data) {
        DbUtils.notifyChange(DefaultContract.Feed.FEED_FULL_URI);
    }
}
