/*
 * GUEST notification payload whose "message" is read as a Guest model rather than a comet message
 * class.
 */
package gs.kama.myfriends.app.api.model.notification;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.Guest;

public class GuestNotificationPayload extends NotificationPayload {
    @JsonProperty("message") private Guest mMessage;

    public Guest getMessage() {
        return mMessage;
    }
}
