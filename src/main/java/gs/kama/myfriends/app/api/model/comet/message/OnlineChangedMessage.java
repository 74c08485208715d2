/*
 * Online-status change for one profile, plus three relation flags: follower, friend and whether a
 * chat exists. Jackson fills them from "profile", "follower", "friend" and "hasChat". The flags
 * are primitive booleans, so a missing key reads as false.
 */
package gs.kama.myfriends.app.api.model.comet.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.profile.Profile;

/**
 * Event message with data that is used to handle online-status change.
 */
@SuppressWarnings("unused")
public class OnlineChangedMessage {
    @JsonProperty("profile") private Profile mProfile;
    @JsonProperty("follower") private boolean mFollower;
    @JsonProperty("friend") private boolean mFriend;
    @JsonProperty("hasChat") private boolean mHasChat;

    /**
     * Profile, whose online status has been changed.
     *
     * @return profile.
     */
    public Profile getProfile() {
        return mProfile;
    }

    public boolean isFollower() {
        return mFollower;
    }

    public boolean isFriend() {
        return mFriend;
    }

    public boolean hasChat() {
        return mHasChat;
    }

    @Override
    public String toString() {
        return "OnlineChangedEventMessage{" +
                "profile=" + mProfile +
                ", follower=" + mFollower +
                ", friend=" + mFriend +
                ", hasChat=" + mHasChat +
                '}';
    }
}
