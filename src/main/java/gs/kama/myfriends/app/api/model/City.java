/*
 * Models a city read from JSON, with its id, its name and a nested Country object. toString prints
 * all three fields, including the country.
 */
package gs.kama.myfriends.app.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class City {

    @JsonProperty("id")
    private long mId;

    @JsonProperty("name")
    private String mName;

    @JsonProperty("country")
    private Country mCountry;

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public Country getCountry() {
        return mCountry;
    }

    @Override
    public String toString() {
        return "City{" +
                "mId=" + mId +
                ", mName='" + mName + '\'' +
                ", mCountry=" + mCountry +
                '}';
    }
}
