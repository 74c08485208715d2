/*
 * Loads the country list from the location service with no arguments and returns it as a
 * LocationItem.List.
 */
package gs.kama.myfriends.app.api.network.request.location;

import gs.kama.myfriends.app.api.model.profile.LocationItem;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.LocationApiService;

public class LocationCountriesRequest extends BaseRequest<LocationItem.List, LocationApiService> {
  public LocationCountriesRequest() {
    super(LocationItem.List.class, LocationApiService.class);
  }

  @Override
  public LocationItem.List loadData() throws Exception {
    return getService().getCountries().get();
  }
}
