/*
 * Loads the residences for one country id from the location service and returns them as a
 * Residence.List.
 */
package gs.kama.myfriends.app.api.network.request.location;

import gs.kama.myfriends.app.api.model.profile.Residence;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.LocationApiService;

public class LocationCitiesRequest extends BaseRequest<Residence.List, LocationApiService> {

  /**
   * Fixed at construction, so each instance always queries the same country.
   */
  private final int mCountryId;

  public LocationCitiesRequest(int countryId) {
    super(Residence.List.class, LocationApiService.class);
    mCountryId = countryId;
  }

  @Override
  public Residence.List loadData() throws Exception {
    return getService().getCities(mCountryId).get();
  }
}
