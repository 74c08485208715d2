/*
 * Carries a profile's follower, following, friend and post counts and a follow flag. Jackson reads
 * them from JSON, and ProfileWrapper keeps them as one serialized column.
 */
package gs.kama.myfriends.app.api.model.profile;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SubscriptionProfileInfo implements Serializable {

    /**
     * Must stay fixed because copies are stored as serialized blobs; a new value makes stored
     * profiles fail to deserialize.
     */
    private static final long serialVersionUID = -7640479429370866885L;

    @JsonProperty("followersCount")
    private int mFollowersCount;

    @JsonProperty("followingsCount")
    private int mFollowingsCount;

    @JsonProperty("friendsCount")
    private int mFriendsCount;

    @JsonProperty("postsCount")
    private int mPostsCount;

    @JsonProperty("isFollow")
    private boolean mFollow;

    public int getFollowersCount() {
        return mFollowersCount;
    }

    public int getFollowingsCount() {
        return mFollowingsCount;
    }

    public int getFriendsCount() {
        return mFriendsCount;
    }

    public int getPostsCount() {
        return mPostsCount;
    }

    public boolean isFollow() {
        return mFollow;
    }

    /**
     * This is the only setter, so the follow flag can change locally while the counts stay as last
     * received.
     */
    public void setFollow(boolean follow) {
        mFollow = follow;
    }

    @Override
    public String toString() {
        return "SubscriptionProfileInfo{" +
                "mFollowersCount=" + mFollowersCount +
                ", mFollowingsCount=" + mFollowingsCount +
                ", mFriendsCount=" + mFriendsCount +
                ", mPostsCount=" + mPostsCount +
                ", mFollow=" + mFollow +
                '}';
    }

}
