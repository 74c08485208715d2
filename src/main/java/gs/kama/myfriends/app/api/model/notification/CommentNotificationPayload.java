/*
 * Notification payload for COMMENT, carrying a CommentNotificationMessage;
 * CommentReplyNotificationPayload reuses this field and getter.
 */
package gs.kama.myfriends.app.api.model.notification;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.comet.message.CommentNotificationMessage;

public class CommentNotificationPayload extends NotificationPayload {
    @JsonProperty("message") private CommentNotificationMessage mMessage;

    public CommentNotificationMessage getMessage() {
        return mMessage;
    }
}
