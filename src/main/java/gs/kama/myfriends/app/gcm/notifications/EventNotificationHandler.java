/*
 * Handles NEW_EVENTS pushes; the activityId string from the payload is passed under the same key
 * to the activity opened by a tap.
 */
package gs.kama.myfriends.app.gcm.notifications;

import android.content.Context;

import gs.kama.myfriends.app.gcm.GcmMessageType;

public class EventNotificationHandler extends EntityNotificationHandler {

    public EventNotificationHandler(Context context) {
        super(context);
    }

    @Override
    public GcmMessageType getType() {
        return GcmMessageType.NEW_EVENTS;
    }

    @Override
    protected String getKeyExtra() {
        return "activityId";
    }

}
