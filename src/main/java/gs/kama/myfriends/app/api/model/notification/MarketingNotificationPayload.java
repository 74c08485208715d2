/*
 * MARKETING notification payload holding a MarketingNotificationMessage; its Serializable clause
 * repeats what NotificationPayload already provides.
 */
package gs.kama.myfriends.app.api.model.notification;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.comet.message.MarketingNotificationMessage;

import java.io.Serializable;

public class MarketingNotificationPayload extends NotificationPayload implements Serializable {
    @JsonProperty("message") private MarketingNotificationMessage mMessage;

    public MarketingNotificationMessage getMessage() {
        return mMessage;
    }
}
