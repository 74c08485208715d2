/*
 * ORMLite row that links a feed action id to the snapshot id it arrived under; the database
 * generates the row key.
 */
package gs.kama.myfriends.app.api.model.feed;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@SuppressWarnings("UnusedDeclaration")
@DatabaseTable(tableName = "feed_snapshot")
public class Snapshot {
    /**
     * Boxed so it stays null until ORMLite assigns a generated key on insert.
     */
    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    private Long mId;

    @DatabaseField(columnName = "action_id")
    protected long mActionId;

    @DatabaseField(columnName = "snapshot_id")
    private String mSnapshotId;

    /**
     * Needed by ORMLite to build instances when reading rows.
     */
    public Snapshot() {
    }

    public Snapshot(final long actionId, final String snapshotId) {
        mActionId = actionId;
        mSnapshotId = snapshotId;
    }

    /**
     * Unboxes mId, so calling this on an instance that has no key yet throws NullPointerException.
     */
    public long getId() {
        return mId;
    }

    public long getActionId() {
        return mActionId;
    }

    public String getSnapshotId() {
        return mSnapshotId;
    }

    @Override
    public String toString() {
        return "Snapshot{" +
                "mId=" + mId +
                ", mActionId=" + mActionId +
                ", mSnapshotId='" + mSnapshotId + '\'' +
                '}';
    }
}
