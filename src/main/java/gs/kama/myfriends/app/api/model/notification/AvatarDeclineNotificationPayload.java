/*
 * Notification payload for the AVATAR_DECLINED type, whose "message" JSON object is read into an
 * AvatarDeclinedNotificationMessage on top of the fields common to all payloads.
 */
package gs.kama.myfriends.app.api.model.notification;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.comet.message.AvatarDeclinedNotificationMessage;

public class AvatarDeclineNotificationPayload extends NotificationPayload {
    @JsonProperty("message") private AvatarDeclinedNotificationMessage mMessage;

    public AvatarDeclinedNotificationMessage getMessage() {
        return mMessage;
    }
}
