/*
 * Sends a fixed body of guest ids to the guest service's read operation and returns the Boolean
 * that get() yields.
 */
package gs.kama.myfriends.app.api.network.request.guest;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.GuestApiService;
import gs.kama.myfriends.app.api.network.service.body.GuestBody;

public class ReadGuestsRequest extends BaseRequest<Boolean, GuestApiService> {
  /**
   * Set once in the constructor and sent unchanged on every loadData call.
   */
  private final GuestBody.GuestIds mBody;

  public ReadGuestsRequest(GuestBody.GuestIds body) {
    super(Boolean.class, GuestApiService.class);
    mBody = body;
  }

  @Override
  public Boolean loadData() throws Exception {
    return getService().read(mBody).get();
  }
}
