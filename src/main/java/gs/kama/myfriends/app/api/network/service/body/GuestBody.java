/*
 * Builder-style request body that collects guest id strings into a list sent as guestIds; add
 * returns the same object for chaining.
 */
package gs.kama.myfriends.app.api.network.service.body;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedList;
import java.util.List;

public interface GuestBody {

    class GuestIds {

        /**
         * The list keeps insertion order and keeps duplicates, so an id added twice is sent twice.
         */
        private final List<String> mIds = new LinkedList<>();

        public GuestIds add(String guestId) {
            mIds.add(guestId);
            return this;
        }

        @JsonProperty("guestIds")
        public List<String> getIds() {
            return mIds;
        }

    }

}
