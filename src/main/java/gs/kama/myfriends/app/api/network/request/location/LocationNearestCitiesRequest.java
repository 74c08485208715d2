/*
 * Asks the location service for the cities nearest a longitude and latitude, and returns them as a
 * Residence.List.
 */
package gs.kama.myfriends.app.api.network.request.location;

import gs.kama.myfriends.app.api.model.profile.Residence;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.LocationApiService;

public class LocationNearestCitiesRequest extends BaseRequest<Residence.List, LocationApiService> {
    /**
     * Both coordinates stay null when the no-argument constructor is used, and that null is passed
     * straight to getNearestCities.
     */
    private Double mLongitude;
    private Double mLatitude;

    public LocationNearestCitiesRequest() {
        super(Residence.List.class, LocationApiService.class);
    }

    /**
     * The primitive doubles are autoboxed into the Double fields, so this path never leaves them
     * null.
     */
    public LocationNearestCitiesRequest(double longitude, double latitude) {
        this();
        mLongitude = longitude;
        mLatitude = latitude;
    }

    @Override
    public Residence.List loadData() throws Exception {
        return getService().getNearestCities(mLongitude, mLatitude).get();
    }
}
