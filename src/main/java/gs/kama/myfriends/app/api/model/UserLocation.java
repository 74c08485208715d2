/*
 * Carries a latitude and longitude pair to and from JSON and converts it to a Mapbox LatLng for
 * map use.
 */
package gs.kama.myfriends.app.api.model;

import android.location.Location;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class UserLocation {

    @JsonProperty("latitude")
    private double mLatitude;

    @JsonProperty("longitude")
    private double mLongitude;

    public UserLocation() { }

    /**
     * A null Location leaves both coordinates at 0.0.
     */
    public UserLocation(Location location) {
        if (location != null) {
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
        }
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Builds a new LatLng on each call; JsonIgnore keeps this getter from being written as an
     * extra JSON property.
     */
    @JsonIgnore
    public LatLng getGeoPoint() {
        return new LatLng(getLatitude(), getLongitude());
    }

    @Override
    public String toString() {
        return "UserLocation{" +
                "mLatitude=" + mLatitude +
                ", mLongitude=" + mLongitude +
                '}';
    }
}
