/*
 * An id-and-name pair for a location that can be read from JSON and passed between Android
 * components as Parcelable or Serializable. writeToParcel writes the id and then the name, and
 * CREATOR reads them back in that same order, so the two must change together.
 */
package gs.kama.myfriends.app.api.model.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Contains profile location information
 */
public class LocationItem implements Parcelable, Serializable {
    private static final long serialVersionUID = 3926951017018721564L;
    /**
     * Always builds a plain LocationItem, so a parcelled subclass instance comes back as a
     * LocationItem holding only its id and name.
     */
    public static final Parcelable.Creator<LocationItem> CREATOR = new Parcelable.Creator<LocationItem>() {
        @Override
        public LocationItem createFromParcel(final Parcel in) {
            LocationItem locationItem = new LocationItem();
            locationItem.mId = in.readInt();
            locationItem.mName = in.readString();
            return locationItem;
        }

        @Override
        public LocationItem[] newArray(final int size) {
            return new LocationItem[size];
        }
    };

    /**
     * Protected so that subclasses and CREATOR can fill the fields directly, since no setters
     * exist.
     */
    @JsonProperty("id")
    protected int mId;
    @JsonProperty("name")
    protected String mName;

    /**
     * List of residences
     */
    public static class List extends ArrayList<Residence> {
        // nothing to implement here
    }

    /**
     * Returns location internal identifier
     *
     * @return location id
     */
    public int getId() {
        return mId;
    }

    /**
     * Returns location name
     *
     * @return location name
     */
    public String getName() {
        return mName;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors, only an int and a string.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, int flags) {
        // Writes through the getters, so a subclass that overrides getId or getName changes what
        // is written. The read side in CREATOR assigns the fields directly.
        parcel.writeInt(getId());
        parcel.writeString(getName());
    }

    @Override
    public String toString() {
        return "LocationItem{" +
                "id=" + mId +
                ", name='" + mName + '\'' +
                '}';
    }
}
