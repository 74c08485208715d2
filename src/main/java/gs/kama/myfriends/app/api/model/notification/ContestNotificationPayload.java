/*
 * Notification payload for the CONTEST type, holding the "message" object as a
 * ContestNotificationMessage.
 */
package gs.kama.myfriends.app.api.model.notification;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.comet.message.ContestNotificationMessage;

public class ContestNotificationPayload extends NotificationPayload {

    @JsonProperty("message") private ContestNotificationMessage mMessage;

    public ContestNotificationMessage getMessage() {
        return mMessage;
    }

    /**
     * Like the bonus payload, prints only the message and omits the inherited fields.
     */
    @Override
    public String toString() {
        return "ContestNotificationPayload{" +
                "mMessage=" + mMessage +
                '}';
    }
}
