/*
 * Base class for every notification payload: it holds the id, creation time, seen flag and source
 * user profile shared by all kinds. Jackson picks the concrete subclass from the JSON "type"
 * property. Each subclass adds only its own typed "message" field and getter.
 */
package gs.kama.myfriends.app.api.model.notification;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import gs.kama.myfriends.app.api.model.profile.Profile;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * The type name is read from a "type" property inside the payload object; with defaultImpl
 * Void.class, a missing or unrecognized type name yields null instead of an exception.
 */
@JsonTypeInfo(defaultImpl = Void.class, use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        // COMMENT_REPLY maps to a subclass of the COMMENT payload, so an instanceof check for
        // CommentNotificationPayload is true for both kinds.
        @JsonSubTypes.Type(value = GuestNotificationPayload.class, name = "GUEST"),
        @JsonSubTypes.Type(value = LikeNotificationPayload.class, name = "LIKE"),
        @JsonSubTypes.Type(value = CommentNotificationPayload.class, name = "COMMENT"),
        @JsonSubTypes.Type(value = CommentReplyNotificationPayload.class, name = "COMMENT_REPLY"),
        @JsonSubTypes.Type(value = FollowNotificationPayload.class, name = "FOLLOW"),
        @JsonSubTypes.Type(value = AvatarDeclineNotificationPayload.class, name = "AVATAR_DECLINED"),
        @JsonSubTypes.Type(value = MarketingNotificationPayload.class, name = "MARKETING"),
        @JsonSubTypes.Type(value = ContestNotificationPayload.class, name = "CONTEST"),
        @JsonSubTypes.Type(value = BonusNotificationPayload.class, name = "BONUS"),
})
public class NotificationPayload implements Serializable {
    @JsonProperty("id") private String mId;
    @JsonProperty("created") private DateTime mCreated;
    // Defaults to false when the JSON omits it; setSeen is the only setter in the class.
    @JsonProperty("seen") private boolean mSeen;
    // The JSON key is sourceUserProfileInfo, while the getter is named getSourceUserProfile.
    @JsonProperty("sourceUserProfileInfo") private Profile mSourceUserProfile;

    public String getId() {
        return mId;
    }

    public DateTime getCreated() {
        return mCreated;
    }

    public boolean isSeen() {
        return mSeen;
    }

    public void setSeen(boolean seen) {
        mSeen = seen;
    }

    public Profile getSourceUserProfile() {
        return mSourceUserProfile;
    }

    @Override
    public String toString() {
        return "NotificationPayload{" +
                "id='" + mId + '\'' +
                ", created=" + mCreated +
                ", seen=" + mSeen +
                ", sourceUserProfile=" + mSourceUserProfile +
                '}';
    }
}
