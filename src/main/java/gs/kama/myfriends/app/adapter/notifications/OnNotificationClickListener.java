/*
 * Callback pair for notification rows: a tap on the avatar yields the sender's profile, and any
 * other tap yields the whole item.
 */
package gs.kama.myfriends.app.adapter.notifications;

import gs.kama.myfriends.app.api.model.notification.NotificationItem;
import gs.kama.myfriends.app.api.model.profile.Profile;

public interface OnNotificationClickListener {
    void onProfileClick(Profile profile);

    void onNotificationClick(NotificationItem item);
}
