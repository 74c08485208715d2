/*
 * Gift category with an id, a code and a sort value, filled by Jackson; no code in this class
 * sorts by mSortValue, which is only carried for callers.
 */
package gs.kama.myfriends.app.api.model.gift;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class GiftCategory implements Serializable {
    private static final long serialVersionUID = -3009735826501641252L;

    @JsonProperty("id")
    protected int mId;

    @JsonProperty("code")
    protected String mCode;

    @JsonProperty("sortValue")
    protected int mSortValue;

    public int getId() {
        return mId;
    }

    public String getCode() {
        return mCode;
    }

    public int getSortValue() {
        return mSortValue;
    }

    @Override
    public String toString() {
        return "GiftCategory{" +
                "id=" + mId +
                ", code='" + mCode + '\'' +
                ", sortValue='" + mSortValue + '\'' +
                '}';
    }


    /**
     * Concrete list type, so a JSON array can be bound to categories without passing generic type
     * information to the mapper.
     */
    public static class List extends ArrayList<GiftCategory> {
    }
}
