/*
 * Subscription change between a follower id and a following id, carrying the mutual user's
 * profile, friendship state and sort values. isFollower and isFollowing compare the mutual user's
 * id with those two ids, and getSubscribedProfile wraps the mutual user with the sort value. These
 * three are marked @JsonIgnore so Jackson does not treat them as properties.
 */
package gs.kama.myfriends.app.api.model.comet.message;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.SubscriptionType;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.SubscribedProfile;

/**
 * Subscription has been changed event message.
 */
@SuppressWarnings("unused")
public class SubscriptionChangedMessage {
    @JsonProperty("type") private SubscriptionType mSubscriptionType;
    @JsonProperty("following") private String mFollowing;
    @JsonProperty("follower") private String mFollower;
    @JsonProperty("sortValue") private long mSortValue;
    @JsonProperty("mutualUser") private Profile mMutualUser;
    @JsonProperty("mutualState") private boolean mMutualState;
    @JsonProperty("mutualSortValue") private long mMutualSortValue;

    /**
     * Filled lazily by getSubscribedProfile and reused on later calls.
     */
    private SubscribedProfile mSubscribedProfile;

    @Nullable
    public SubscriptionType getSubscriptionType() {
        return mSubscriptionType;
    }

    public String getFollowing() {
        return mFollowing;
    }

    public String getFollower() {
        return mFollower;
    }

    public long getSortValue() {
        return mSortValue;
    }

    public Profile getMutualUser() {
        return mMutualUser;
    }

    /**
     * The annotation ties this getter to the "mutualState" key, so the method can be named
     * isFriend while the JSON name stays mutualState.
     */
    @JsonProperty("mutualState")
    public boolean isFriend() {
        return mMutualState;
    }

    public long getMutualSortValue() {
        return mMutualSortValue;
    }

    @JsonIgnore
    public boolean isFollower() {
        // Needs a mutual user with a non-null id; because equals is used, a null follower id
        // yields false.
        return mMutualUser.getId().equals(getFollower());
    }

    @JsonIgnore
    public boolean isFollowing() {
        return mMutualUser.getId().equals(getFollowing());
    }

    @JsonIgnore
    public SubscribedProfile getSubscribedProfile() {
        if (mSubscribedProfile == null) {
            // Wraps the main sort value, not mutualSortValue.
            mSubscribedProfile = new SubscribedProfile(getMutualUser(), getSortValue());
        }
        return mSubscribedProfile;
    }

    @Override
    public String toString() {
        return "SubscriptionChangedMessage{" +
                "type=" + mSubscriptionType +
                ", following='" + mFollowing + '\'' +
                ", follower='" + mFollower + '\'' +
                ", sortValue=" + mSortValue +
                ", mutualUser=" + mMutualUser +
                ", mutualState=" + mMutualState +
                ", mutualSortValue=" + mMutualSortValue +
                '}';
    }
}
