/*
 * Wraps a single numeric "id" read from JSON.
 */
package gs.kama.myfriends.app.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Id {

    @JsonProperty("id")
    private long mId;

    public long getId() {
        return mId;
    }

}
