/*
 * Wraps one notification payload as delivered in a list; the payload's "type" property decides
 * which subclass it becomes.
 */
package gs.kama.myfriends.app.api.model.notification;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class NotificationItem {
    @JsonProperty("payload") private NotificationPayload mPayload;

    public NotificationPayload getPayload() {
        return mPayload;
    }

    @Override
    public String toString() {
        return "NotificationItem{" +
                "payload=" + mPayload +
                '}';
    }

    /**
     * A concrete non-generic list type lets Jackson deserialize a JSON array of items without the
     * element type being lost to erasure.
     */
    public static class List extends ArrayList<NotificationItem> {}
}
