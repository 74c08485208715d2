/*
 * Handles the NEW_GUESTS push, showing only the common title and message with no extras for the
 * opened activity.
 */
package gs.kama.myfriends.app.gcm.notifications;

import android.content.Context;

import gs.kama.myfriends.app.gcm.GcmMessageType;

public class GuestsNotificationHandler extends NotificationHandler {

    public GuestsNotificationHandler(Context context) {
        super(context);
    }

    @Override
    public GcmMessageType getType() {
        return GcmMessageType.NEW_GUESTS;
    }
}
