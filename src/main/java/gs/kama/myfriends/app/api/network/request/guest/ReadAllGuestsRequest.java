/*
 * Calls the guest service's readAll operation, which takes no arguments, and returns the Boolean
 * that its get() yields.
 */
package gs.kama.myfriends.app.api.network.request.guest;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.GuestApiService;

public class ReadAllGuestsRequest extends BaseRequest<Boolean, GuestApiService> {
  public ReadAllGuestsRequest() {
    super(Boolean.class, GuestApiService.class);
  }

  @Override
  public Boolean loadData() throws Exception {
    return getService().readAll().get();
  }
}
