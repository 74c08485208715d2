/*
 * Immutable pair of coordinates sent as lat and lon; UserApiService.setLocation sends it as the
 * body of its PUT.
 */
package gs.kama.myfriends.app.api.network.service.body;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LocationBody {

    private final double mLat;
    private final double mLon;

    public LocationBody(double lat, double lon) {
        mLat = lat;
        mLon = lon;
    }

    @JsonProperty("lat")
    public double getLat() {
        return mLat;
    }

    @JsonProperty("lon")
    public double getLon() {
        return mLon;
    }

    /**
     * Jackson writes this class from its getters, not from this text, so changing the format does
     * not change the request.
     */
    @Override
    public String toString() {
        return "LocationBody{" +
                "mLat=" + mLat +
                ", mLon=" + mLon +
                '}';
    }

}
