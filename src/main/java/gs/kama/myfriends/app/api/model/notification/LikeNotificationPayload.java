/*
 * Notification payload for the LIKE type; the "message" object is deserialized into a
 * LikeNotificationMessage.
 */
package gs.kama.myfriends.app.api.model.notification;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.comet.message.LikeNotificationMessage;

public class LikeNotificationPayload extends NotificationPayload {

    @JsonProperty("message") private LikeNotificationMessage mMessage;

    public LikeNotificationMessage getMessage() {
        return mMessage;
    }
}
