/*
 * Holds the map point of a single tap-up, captured at construction as a Mapbox LatLng and exposed
 * read-only.
 */
package gs.kama.myfriends.app.event.map;

import com.mapbox.mapboxsdk.geometry.LatLng;

public interface MapEvent {
    class SingleTapUpEvent {
        private final LatLng mGeoPoint;

        public SingleTapUpEvent(LatLng geoPoint) {
            mGeoPoint = geoPoint;
        }

        public LatLng getGeoPoint() {
            return mGeoPoint;
        }
    }
}
