/*
 * Records one received gift: who gave it, the message, when it was given, which Gift type it is
 * and whether it is anonymous. Jackson fills it from JSON, mapping giver to a Profile and giftType
 * to a Gift, and the anonymous flag is the only field with a setter.
 */
package gs.kama.myfriends.app.api.model.gift;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.profile.Profile;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

public class GiftUser implements Serializable {
    @JsonProperty("id")
    protected long mId;

    @JsonProperty("giver")
    private Profile mProfile;

    @JsonProperty("message")
    private String mMessage;

    @JsonProperty("gifted")
    private DateTime mGifted;

    @JsonProperty("giftType")
    private Gift mGift;

    @JsonProperty("anonymous")
    private boolean mAnonymous;

    public long getId() {
        return mId;
    }

    public Profile getGiver() {
        return mProfile;
    }

    public String getMessage() {
        return mMessage;
    }

    public DateTime getGifted() {
        return mGifted;
    }

    public Gift getGift() {
        return mGift;
    }

    public boolean isAnonymous() {
        return mAnonymous;
    }

    /**
     * Setting true does not clear mProfile, so getGiver still returns the giver; code that shows
     * the gift has to check isAnonymous itself.
     */
    public void setAnonymous(final boolean anonymous) {
        mAnonymous = anonymous;
    }

    @Override
    public String toString() {
        return "GiftUser{" +
                "id=" + mId +
                ", giver='" + mProfile + '\'' +
                ", message='" + mMessage + '\'' +
                ", gifted='" + mGifted + '\'' +
                ", giftType='" + mGift + '\'' +
                ", anonymous='" + mAnonymous + '\'' +
                '}';
    }

    public static class List extends ArrayList<GiftUser> {
    }
}
