/*
 * Maps a recommended-feed response: the posts, a snapshot id, and a list of action ids that
 * becomes Snapshot records while Jackson reads the JSON.
 */
package gs.kama.myfriends.app.api.model.feed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class RecommendedFeed {
    @JsonProperty("posts")
    private ActionWrapper.List mPosts;
    @JsonProperty("snapshot")
    private String mSnapshotId;
    private final ArrayList<Snapshot> mSnapshots = new ArrayList<>();

    /**
     * Each Snapshot copies mSnapshotId as it stands when Jackson calls this setter, so records
     * carry the id only if the snapshot key was read before ids, and hold null otherwise; a null
     * element in ids throws on unboxing.
     */
    @JsonProperty("ids")
    private void setSnapshots(final ArrayList<Long> ids) {
        for (final long id : ids) {
            mSnapshots.add(new Snapshot(id, mSnapshotId));
        }
    }

    @Nullable
    public String getSnapshotId() {
        return mSnapshotId;
    }

    @NonNull
    public ArrayList<Snapshot> getSnapshots() {
        return mSnapshots;
    }

    public ActionWrapper.List getPosts() {
        return mPosts;
    }

    @Override
    public String toString() {
        return "RecommendedFeed{" +
                "mSnapshotId='" + mSnapshotId + '\'' +
                ", mSnapshots=" + mSnapshots +
                ", mPosts=" + mPosts +
                '}';
    }
}
