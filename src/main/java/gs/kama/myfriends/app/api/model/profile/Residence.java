/*
 * Extends a location item with a region and a country; Jackson fills it from JSON, and Android
 * components pass it as a Parcelable. The id and name come from the LocationItem parent. The
 * parcel code writes and reads the four values in one fixed order.
 */
package gs.kama.myfriends.app.api.model.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class Residence extends LocationItem implements Parcelable, Serializable {

    private static final long serialVersionUID = 3764772839321134178L;

    // --- Parcelable implementation ---

    public static final Creator<Residence> CREATOR = new Creator<Residence>() {
        @Override
        public Residence createFromParcel(Parcel source) {
            Residence item = new Residence();

            // Reads must follow writeToParcel exactly: id, name, region, country. Reordering
            // either side shifts every later value.
            item.mId = source.readInt();
            item.mName = source.readString();

            // The parent's class loader is passed so the nested items can be rebuilt; a null
            // written for a missing region or country reads back as null.
            item.mRegion = source.readParcelable(LocationItem.class.getClassLoader());
            item.mCountry = source.readParcelable(LocationItem.class.getClassLoader());

            return item;
        }

        @Override
        public Residence[] newArray(int size) {
            return new Residence[size];
        }
    };

    // --- List ---

    public static class List extends ArrayList<Residence> {
    }

    // --- JSON deserialization ---

    @JsonProperty("region")
    private LocationItem mRegion;

    @JsonProperty("country")
    private LocationItem mCountry;

    // --- Getters ---

    public LocationItem getRegion() {
        return mRegion;
    }

    public LocationItem getCountry() {
        return mCountry;
    }

    /**
     * Writes the inherited id and name through the getters, then the two nested items with no
     * flags.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getId());
        dest.writeString(getName());
        dest.writeParcelable(mRegion, 0);
        dest.writeParcelable(mCountry, 0);
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        String toString = "Residence{" +
                "id=" + mId +
                ", name='" + mName + '\'' +
                ", region='" + mRegion + '\'' +
                ", country='" + mCountry + '\'' +
                '}';
        return toString;
    }

}
