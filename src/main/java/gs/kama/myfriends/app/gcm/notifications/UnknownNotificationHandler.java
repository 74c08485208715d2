/*
 * Fallback handler for types the factory does not map; it always reports UNKNOWN, so all such
 * pushes share one notification id.
 */
package gs.kama.myfriends.app.gcm.notifications;

import android.content.Context;

import gs.kama.myfriends.app.gcm.GcmMessageType;

public class UnknownNotificationHandler extends NotificationHandler {

    public UnknownNotificationHandler(Context context) {
        super(context);
    }

    @Override
    public GcmMessageType getType() {
        return GcmMessageType.UNKNOWN;
    }

}
