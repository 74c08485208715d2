/*
 * Fetches one page of notifications and drops the items whose payload is null. When the running
 * spice service is a NetworkService with an object mapper, each like notification's message then
 * updates its payload through that mapper. The filtered list is returned.
 */
package gs.kama.myfriends.app.api.network.request.notification;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.SpiceService;

import gs.kama.myfriends.app.api.model.comet.message.LikeNotificationMessage;
import gs.kama.myfriends.app.api.model.notification.LikeNotificationPayload;
import gs.kama.myfriends.app.api.model.notification.NotificationItem;
import gs.kama.myfriends.app.api.model.notification.NotificationPayload;
import gs.kama.myfriends.app.api.network.request.BasePagingRequest;
import gs.kama.myfriends.app.api.network.robospice.NetworkService;
import gs.kama.myfriends.app.api.network.service.NotificationApiService;

public class NotificationsRequest extends BasePagingRequest<NotificationItem.List, NotificationApiService, String> {
    public NotificationsRequest() {
        super(NotificationItem.List.class, NotificationApiService.class);
    }

    @Override
    public NotificationItem.List loadData() throws Exception {
        // Getting notifications list from backend.
        final NotificationItem.List notifications = getService()
                .getNotifications(getCount(), getFrom())
                .get();

        // Removing of notifications without payload.
        final NotificationItem.List notificationItemsCopy =
                new NotificationItem.List();
        // Looping over a copy lets items be removed from the original list without changing the
        // collection the for-each loop is walking, which for standard Java lists would raise a
        // ConcurrentModificationException.
        notificationItemsCopy.addAll(notifications);

        for (NotificationItem item : notificationItemsCopy) {
            final NotificationPayload payload = item.getPayload();
            // Example: a page of five items with two null payloads comes back with three items.
            if (payload == null) {
                notifications.remove(item);
            }
        }

        // Clearing notificationItemsCopy.
        notificationItemsCopy.clear();

        // Getting ObjectMapper from SpiceService.
        final SpiceService spiceService = getSpiceService();
        // If the service is another type or has no mapper, like messages are returned without
        // updatePayload being called.
        if (spiceService instanceof NetworkService) {
            final ObjectMapper mapper = ((NetworkService) spiceService).getObjectMapper();
            if (mapper != null) {
                // Updating of LikeNotificationPayloads with message payload.
                for (NotificationItem item : notifications) {
                    final NotificationPayload payload = item.getPayload();
                    // The instanceof check is false for other payload types, so only like payloads
                    // are touched.
                    if (payload instanceof LikeNotificationPayload) {
                        final LikeNotificationPayload likePayload = (LikeNotificationPayload) payload;
                        final LikeNotificationMessage message = likePayload.getMessage();
                        if (message != null) {
                            message.updatePayload(mapper);
                        }
                    }
                }
            }
        }

        return notifications;
    }
}
