/*
 * Handles the AVATAR_DECLINED push, showing only the common title and message with no extra data
 * for the activity it opens.
 */
package gs.kama.myfriends.app.gcm.notifications;

import android.content.Context;

import gs.kama.myfriends.app.gcm.GcmMessageType;

public class AvatarDeclinedNotificationHandler extends NotificationHandler {

    public AvatarDeclinedNotificationHandler(Context context) {
        super(context);
    }

    @Override
    public GcmMessageType getType() {
        return GcmMessageType.AVATAR_DECLINED;
    }

}
