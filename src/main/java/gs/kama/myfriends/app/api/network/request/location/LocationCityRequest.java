/*
 * Loads a single residence by its integer city id from the location service and returns the
 * Residence that get() yields.
 */
package gs.kama.myfriends.app.api.network.request.location;

import gs.kama.myfriends.app.api.model.profile.Residence;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.LocationApiService;

public class LocationCityRequest extends BaseRequest<Residence, LocationApiService> {

  private final int mCity;

  public LocationCityRequest(int city) {
    super(Residence.class, LocationApiService.class);
    mCity = city;
  }

  @Override
  public Residence loadData() throws Exception {
    return getService().getCity(mCity).get();
  }
}
