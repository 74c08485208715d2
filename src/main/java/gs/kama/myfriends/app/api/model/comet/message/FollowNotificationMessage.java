/*
 * Follow notification with a single flag read from "isFriends". As a primitive boolean, the flag
 * is false when the key is missing.
 */
package gs.kama.myfriends.app.api.model.comet.message;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Comet message with follow notification information.
 */
@SuppressWarnings("unused")
public class FollowNotificationMessage {
    @JsonProperty("isFriends") private boolean mFriends;

    public boolean isFriends() {
        return mFriends;
    }

    @Override
    public String toString() {
        return "FollowNotificationMessage{" +
                "isFriends=" + mFriends +
                '}';
    }
}
