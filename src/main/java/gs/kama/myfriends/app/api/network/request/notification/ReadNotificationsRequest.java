/*
 * Sends a fixed NotificationIds body to the notification service's read operation and returns the
 * Boolean that get() yields.
 */
package gs.kama.myfriends.app.api.network.request.notification;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.NotificationApiService;
import gs.kama.myfriends.app.api.network.service.body.NotificationBody;

public class ReadNotificationsRequest extends BaseRequest<Boolean, NotificationApiService> {
  /**
   * Set once in the constructor and reused unchanged on every loadData call.
   */
  private final NotificationBody.NotificationIds mBody;

  public ReadNotificationsRequest(NotificationBody.NotificationIds body) {
    super(Boolean.class, NotificationApiService.class);
    mBody = body;
  }

  @Override
  public Boolean loadData() throws Exception {
    return getService().read(mBody).get();
  }
}
