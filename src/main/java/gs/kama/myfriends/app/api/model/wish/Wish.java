/*
 * A wish read by Jackson. It holds an id, a latitude and longitude, integer type and expiration
 * ids, a creation time and the profile under the key user. Identity rests on the id alone: equals
 * and hashCode both use it, so hashed collections treat two copies with the same id as one. It
 * also builds a Mapbox LatLng from its coordinates.
 */
package gs.kama.myfriends.app.api.model.wish;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.mapbox.mapboxsdk.geometry.LatLng;

import gs.kama.myfriends.app.api.model.MessagePayload;
import gs.kama.myfriends.app.api.model.profile.Profile;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

public class Wish extends MessagePayload implements Serializable {

	private static final long serialVersionUID = 56073671693623366L;

	@JsonProperty("id")
	protected long mId;

	@JsonProperty("lat")
	private double mLat;

	@JsonProperty("lon")
	private double mLon;

	@JsonProperty("wishType")
	private int mWishType;

	@JsonProperty("wishExpirationType")
	private int mWishExpirationType;

	@JsonProperty("creationTime")
	private DateTime mCreationTime;

	@JsonProperty("user")
	private Profile mProfile;

	public long getId() {
		return mId;
	}

	public double getLat() {
		return mLat;
	}

	public double getLon() {
		return mLon;
	}

	public int getWishType() {
		return mWishType;
	}

	public int getWishExpirationType() {
		return mWishExpirationType;
	}

	public DateTime getCreationTime() {
		return mCreationTime;
	}

	public Profile getProfile() {
		return mProfile;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Wish wish = (Wish) o;

		return mId == wish.mId;

	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by XORing the high half into the low half, the same mix
		// Long.hashCode uses. For an id of (1L << 32) | 5, the result is 1 ^ 5 = 4.
		return (int) (mId ^ (mId >>> 32));
	}

	public static class List extends ArrayList<Wish> {
	}

	@Override
	public String toString() {
		return "WishType{" +
				"id=" + mId +
				", lat='" + mLat + '\'' +
				", lon='" + mLon + '\'' +
				'}';
	}

	public LatLng getGeoPoint() {
		// Builds a new LatLng on each call from the current latitude and longitude.
		return new LatLng(getLat(), getLon());
	}
}
