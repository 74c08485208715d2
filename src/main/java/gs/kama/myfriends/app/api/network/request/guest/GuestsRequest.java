/*
 * Fetches one page of guests from the guest service, passing the superclass's count and from
 * paging values, and returns the Guest.List that get() yields.
 */
package gs.kama.myfriends.app.api.network.request.guest;

import gs.kama.myfriends.app.api.model.Guest;
import gs.kama.myfriends.app.api.network.request.BasePagingRequest;
import gs.kama.myfriends.app.api.network.service.GuestApiService;

import org.joda.time.DateTime;

public class GuestsRequest extends BasePagingRequest<Guest.List, GuestApiService, DateTime> {
  public GuestsRequest() {
    super(Guest.List.class, GuestApiService.class);
  }

  @Override
  public Guest.List loadData() throws Exception {
    return getService().getGuests(getCount(), getFrom()).get();
  }
}
