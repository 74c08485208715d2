/*
 * Describes a gift sent as a chat payload: the gift kind, the giver's profile, when it was given,
 * a message and whether it was anonymous. Jackson reads all of these from JSON.
 */
package gs.kama.myfriends.app.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.gift.Gift;
import gs.kama.myfriends.app.api.model.profile.Profile;

import java.io.Serializable;

import org.joda.time.DateTime;

public class GiftPayload extends MessagePayload implements Serializable {

    @JsonProperty("giftType")
    private Gift mGiftType;

    @JsonProperty("id")
    protected long mId;

    @JsonProperty("giver")
    private Profile mGiver;

    /**
     * Coordinates are read from JSON as doubles and default to 0 when the JSON has none.
     */
    @JsonProperty("lat")
    private double mLat;

    @JsonProperty("lon")
    private double mLon;

    /**
     * Filled from the "gifted" JSON key.
     */
    @JsonProperty("gifted")
    private DateTime mCreationDate;

    @JsonProperty("message")
    private String mMessage;

    @JsonProperty("anonymous")
    private boolean mAnonymous;

    public long getId() {
        return mId;
    }

    public Profile getGiver() {
        return mGiver;
    }

    public String getMessage() {
        return mMessage;
    }

    public DateTime getCreationDate() {
        return mCreationDate;
    }

    public Gift getGiftType() {
        return mGiftType;
    }

    public boolean isAnonymous() {
        return mAnonymous;
    }

}
