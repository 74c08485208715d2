/*
 * Stores action ids as caller-supplied primary keys in the feed_google_analytics_wrapper table, so
 * each action id occupies at most one row.
 */
package gs.kama.myfriends.app.api.model.feed;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@SuppressWarnings("UnusedDeclaration")
@DatabaseTable(tableName = "feed_google_analytics_wrapper")
public class FeedGoogleAnalyticsWrapper {
    @DatabaseField(id = true, columnName = BaseColumns._ID, canBeNull = false)
    private long mActionId;

    /**
     * ORMLite builds rows through this no-arg constructor.
     */
    public FeedGoogleAnalyticsWrapper() {
    }

    public FeedGoogleAnalyticsWrapper(final long actionId) {
        mActionId = actionId;
    }
}
