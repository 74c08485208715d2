/*
 * Handles NEW_FOLLOWS pushes; the followerId string from the payload is passed under the same key
 * to the activity opened by a tap.
 */
package gs.kama.myfriends.app.gcm.notifications;

import android.content.Context;

import gs.kama.myfriends.app.gcm.GcmMessageType;

public class FollowsNotificationHandler extends EntityNotificationHandler {

    public FollowsNotificationHandler(Context context) {
        super(context);
    }

    @Override
    protected String getKeyExtra() {
        return "followerId";
    }

    @Override
    public GcmMessageType getType() {
        return GcmMessageType.NEW_FOLLOWS;
    }
}
