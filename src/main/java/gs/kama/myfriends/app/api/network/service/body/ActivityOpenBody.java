/*
 * Serializable request body with a single activity id, which Jackson writes as activityId straight
 * from the annotated private field.
 */
package gs.kama.myfriends.app.api.network.service.body;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public interface ActivityOpenBody {

    class Values implements Serializable {

        private static final long serialVersionUID = -2692311276410829921L;

        @JsonProperty("activityId")
        private long mActivityId;

        public Values(long activityId) {
            mActivityId = activityId;
        }

    }

}
