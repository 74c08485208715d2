/*
 * Carries only the id of a deleted wish, read from "wishId". A missing key leaves it at 0 because
 * the field is a primitive long.
 */
package gs.kama.myfriends.app.api.model.comet.message;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Wish has been deleted event message.
 */
@SuppressWarnings("unused")
public class WishDeleteMessage {
    @JsonProperty("wishId") private long mWishId;

    public long getWishId() {
        return mWishId;
    }

    @Override
    public String toString() {
        return "WishDeleteMessage{" +
                "wishId=" + mWishId +
                '}';
    }
}
