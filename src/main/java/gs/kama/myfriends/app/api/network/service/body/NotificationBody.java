/*
 * Builder-style request body that collects notification id strings in insertion order and sends
 * them as notificationIds.
 */
package gs.kama.myfriends.app.api.network.service.body;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedList;
import java.util.List;

public interface NotificationBody {

    class NotificationIds {

        private final List<String> mIds = new LinkedList<>();

        /**
         * Returns this so calls can be chained; duplicates are not removed, so a repeated id is
         * sent twice.
         */
        public NotificationIds add(String notificationId) {
            mIds.add(notificationId);
            return this;
        }

        @JsonProperty("notificationIds")
        public List<String> getIds() {
            return mIds;
        }

    }

}
