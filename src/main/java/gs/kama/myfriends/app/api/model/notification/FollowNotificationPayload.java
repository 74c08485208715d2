/*
 * Notification payload for the FOLLOW type; its "message" JSON object becomes a
 * FollowNotificationMessage.
 */
package gs.kama.myfriends.app.api.model.notification;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.comet.message.FollowNotificationMessage;

public class FollowNotificationPayload extends NotificationPayload {
    @JsonProperty("message") private FollowNotificationMessage mMessage;

    public FollowNotificationMessage getMessage() {
        return mMessage;
    }
}
