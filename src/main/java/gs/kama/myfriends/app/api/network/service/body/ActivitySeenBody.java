/*
 * Serializable request body with one count; it has no getter, so only the field annotation exposes
 * it to Jackson as count.
 */
package gs.kama.myfriends.app.api.network.service.body;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public interface ActivitySeenBody {

    class Values implements Serializable {

        private static final long serialVersionUID = -2692311276410829921L;

        @JsonProperty("count")
        private long mCount;

        public Values(long count) {
            mCount = count;
        }

    }

}
