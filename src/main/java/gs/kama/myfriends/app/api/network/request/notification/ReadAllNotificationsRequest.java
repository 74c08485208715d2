/*
 * Calls the notification service's readAll operation, which takes no arguments, and returns the
 * Boolean that its get() yields.
 */
package gs.kama.myfriends.app.api.network.request.notification;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.NotificationApiService;

public class ReadAllNotificationsRequest extends BaseRequest<Boolean, NotificationApiService> {
  public ReadAllNotificationsRequest() {
    super(Boolean.class, NotificationApiService.class);
  }

  @Override
  public Boolean loadData() throws Exception {
    return getService().readAll().get();
  }
}
