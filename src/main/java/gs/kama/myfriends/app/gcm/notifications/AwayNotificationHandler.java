/*
 * Handles the AWAY push, showing only the common title and message with no extra data for the
 * opened activity.
 */
package gs.kama.myfriends.app.gcm.notifications;

import android.content.Context;

import gs.kama.myfriends.app.gcm.GcmMessageType;

public class AwayNotificationHandler extends NotificationHandler {
    public AwayNotificationHandler(Context context) {
        super(context);
    }

    @Override
    public GcmMessageType getType() {
        return GcmMessageType.AWAY;
    }
}
