/*
 * Handles the MARKETING push, showing only the common title and message with no extras for the
 * opened activity.
 */
package gs.kama.myfriends.app.gcm.notifications;

import android.content.Context;

import gs.kama.myfriends.app.gcm.GcmMessageType;

public class MarketingNotificationHandler extends NotificationHandler {

    public MarketingNotificationHandler(Context context) {
        super(context);
    }

    @Override
    public GcmMessageType getType() {
        return GcmMessageType.MARKETING;
    }
}
