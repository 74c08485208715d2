/*
 * Models a country read from JSON, with its numeric id and its name.
 */
package gs.kama.myfriends.app.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Country {

    @JsonProperty("id")
    private long mId;

    @JsonProperty("name")
    private String mName;

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

}
