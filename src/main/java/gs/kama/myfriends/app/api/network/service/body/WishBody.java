/*
 * Holds a wish's coordinates, type and expiration type for Jackson to serialize. Here the
 * @JsonProperty annotations are on the getters, so the JSON keys come from those methods rather
 * than from the private fields.
 */
package gs.kama.myfriends.app.api.network.service.body;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public interface WishBody {

    class Values implements Serializable {

        private static final long serialVersionUID = -1003063003845625544L;

        private double mLat;
        private double mLon;

        /**
         * Left at the int default of 0 unless setWishType is called.
         */
        private int mWishType;
        /**
         * Starts at -1, so a body whose expiration type is never set still serializes an explicit
         * -1 rather than 0.
         */
        private int mWishExpirationType = -1;

        @JsonProperty("lat")
        public double getLat() {
            return mLat;
        }

        public void setLat(double lat) {
            mLat = lat;
        }

        @JsonProperty("lon")
        public double getLon() {
            return mLon;
        }

        public void setLon(double lon) {
            mLon = lon;
        }

        @JsonProperty("wishType")
        public int getWishType() {
            return mWishType;
        }

        public void setWishType(int wishType) {
            mWishType = wishType;
        }

        @JsonProperty("wishExpirationType")
        public int getWishExpirationType() {
            return mWishExpirationType;
        }

        public void setWishExpirationType(int wishExpirationType) {
            mWishExpirationType = wishExpirationType;
        }

    }

}
