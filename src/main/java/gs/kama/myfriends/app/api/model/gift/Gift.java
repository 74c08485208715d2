/*
 * Gift definition filled by Jackson from JSON keys such as id, code, price and previousPrice; the
 * class declares no setters, so its values come from deserialization or from subclasses.
 */
package gs.kama.myfriends.app.api.model.gift;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class Gift implements Serializable {
    @JsonProperty("id")
    protected long mId;
    @JsonProperty("code")
    protected String mCode;
    @JsonProperty("sortValue")
    protected int mSortValue;
    /**
     * Private, like mPremium, while the other mapped fields are protected, so subclasses can reach
     * every field except storage id and premium.
     */
    @JsonProperty("storageId")
    private long mStorageId;
    @JsonProperty("price")
    protected int mPrice;
    @JsonProperty("previousPrice")
    protected int mPricePrevious;
    @JsonProperty("premium")
    private boolean mPremium;

    public long getId() {
        return mId;
    }

    public String getCode() {
        return mCode;
    }

    public int getSortValue() {
        return mSortValue;
    }

    public long getStorageId() {
        return mStorageId;
    }

    public int getPrice() {
        return mPrice;
    }

    public int getPricePrevious() {
        return mPricePrevious;
    }

    public boolean isPremium() {
        return mPremium;
    }

    @Override
    public String toString() {
        return "Gift{" +
                "id=" + mId +
                ", code='" + mCode + '\'' +
                ", sortValue='" + mSortValue + '\'' +
                ", storageId='" + mStorageId + '\'' +
                ", price='" + mPrice + '\'' +
                ", previousPrice='" + mPricePrevious + '\'' +
                ", mPremium='" + mPremium + '\'' +
                '}';
    }

    /**
     * This ArrayList subclass lets Jackson read a JSON array of gifts from the class alone,
     * because the Gift element type survives in the superclass signature where a raw ArrayList
     * would lose it.
     */
    public static class List extends ArrayList<Gift> {
    }
}
