/*
 * Holds the advertising identifier and its kind for analytics JSON. The ALWAYS inclusion keeps
 * both keys in the output even when a value is null.
 */
package gs.kama.myfriends.app.analytics.grafana;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.App;

@JsonInclude(JsonInclude.Include.ALWAYS)
public class Advertisement {
    @JsonProperty("id")
    private String mId;

    @JsonProperty("type")
    private AdvertisementType mAdvertisementType;

    /**
     * Empty constructor lets Jackson build an instance when reading JSON.
     */
    public Advertisement() {
    }

    public Advertisement(String id, AdvertisementType advertisementType) {
        mId = id;
        mAdvertisementType = advertisementType;
    }

    /**
     * Takes the id from App.ADVERTISING_ID and always tags it as AID.
     */
    public static Advertisement create() {
        Advertisement advertisement = new Advertisement();
        advertisement.mId = App.ADVERTISING_ID;
        advertisement.mAdvertisementType = AdvertisementType.AID;
        return advertisement;
    }
}
