/*
 * Base for feed items that carry an id, a like count and the viewer's liked flag, mapped both from
 * JSON and to ORMLite columns; subclasses name their kind through getLikeEndpoint.
 */
package gs.kama.myfriends.app.api.model.feed;

import android.provider.BaseColumns;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public abstract class Likeable implements Serializable {
    private static final long serialVersionUID = 1576124968976023221L;

    /**
     * Doubles as the ORMLite primary key, so the id is set from the JSON id field, not generated
     * by the database.
     */
    @JsonProperty("id")
    @DatabaseField(id = true, columnName = BaseColumns._ID)
    protected long mId;

    @JsonProperty("likeCount")
    @DatabaseField(columnName = "like_count")
    protected int mLikeCount;

    @JsonProperty("liked")
    @DatabaseField(columnName = "liked")
    protected boolean mLiked;

    @JsonIgnore
    public long getId() {
        return mId;
    }

    @JsonIgnore
    public int getLikeCount() {
        return mLikeCount;
    }

    public void setLikeCount(final int likeCount) {
        mLikeCount = likeCount;
    }

    @SuppressWarnings("UnusedDeclaration")
    @JsonIgnore
    public boolean isLiked() {
        return mLiked;
    }

    /**
     * The count moves by one toward newValue without comparing against the old flag: with count 5,
     * setLiked(true, true) gives 6 and repeating it gives 7, while count 0 with setLiked(false,
     * true) gives -1; pass updateCount false to change only the flag.
     */
    public void setLiked(final boolean newValue, final boolean updateCount) {
        mLiked = newValue;

        if (updateCount) {
            mLikeCount += mLiked ? 1 : -1;
        }
    }

    @JsonIgnore
    public abstract LikeEndpoint getLikeEndpoint();

    @Override
    public String toString() {
        return "Likeable{" +
                "mId=" + mId +
                ", mLikeCount=" + mLikeCount +
                ", mLiked=" + mLiked +
                '}';
    }
}
