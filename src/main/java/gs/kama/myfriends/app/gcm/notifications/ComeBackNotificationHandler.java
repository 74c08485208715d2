/*
 * Handles the COMEBACK_MESSAGE push, showing only the common title and message with no extras for
 * the opened activity.
 */
package gs.kama.myfriends.app.gcm.notifications;

import android.content.Context;

import gs.kama.myfriends.app.gcm.GcmMessageType;

public class ComeBackNotificationHandler extends NotificationHandler {

    public ComeBackNotificationHandler(Context context) {
        super(context);
    }

    @Override
    public GcmMessageType getType() {
        return GcmMessageType.COMEBACK_MESSAGE;
    }
}
