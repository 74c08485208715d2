/*
 * Searches cities by name prefix through the location service, paged by from and limit, optionally
 * near a longitude and latitude, with a whole-world flag. All six values are fixed at construction
 * and passed through unchanged.
 */
package gs.kama.myfriends.app.api.network.request.location;

import gs.kama.myfriends.app.api.model.profile.Residence;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.LocationApiService;

public class LocationCitiesSearchRequest extends BaseRequest<Residence.List, LocationApiService> {
    private String mPrefix;
    private int mFrom;
    private int mLimit;
    /**
     * Boxed Double, so a caller can pass null for either coordinate, and that null reaches the
     * service call as given.
     */
    private Double mLon;
    private Double mLat;
    private boolean mWholeWorld;

    public LocationCitiesSearchRequest(String prefix, int from, int limit,
                                       Double lon, Double lat,
                                       boolean wholeWorld) {
        super(Residence.List.class, LocationApiService.class);
        mPrefix = prefix;
        mFrom = from;
        mLimit = limit;
        mLon = lon;
        mLat = lat;
        mWholeWorld = wholeWorld;
    }

    @Override
    public Residence.List loadData() throws Exception {
        return getService().getLocationCitiesSearch(mPrefix,
                mFrom, mLimit, mLon, mLat, mWholeWorld).get();
    }
}
