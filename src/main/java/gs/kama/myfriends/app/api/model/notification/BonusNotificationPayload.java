/*
 * Notification payload for the BONUS type; Jackson fills its "message" object as a
 * BonusNotificationMessage.
 */
package gs.kama.myfriends.app.api.model.notification;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.comet.message.BonusNotificationMessage;

public class BonusNotificationPayload extends NotificationPayload {

    @JsonProperty("message") private BonusNotificationMessage mMessage;

    public BonusNotificationMessage getMessage() {
        return mMessage;
    }

    /**
     * Prints only the message, not the inherited id, creation time or seen flag.
     */
    @Override
    public String toString() {
        return "BonusNotificationPayload{" +
                "mMessage=" + mMessage +
                '}';
    }
}
