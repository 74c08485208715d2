/*
 * Handles NEW_GIFT pushes; the opponentId string from the payload is passed under the same key to
 * the activity opened by a tap.
 */
package gs.kama.myfriends.app.gcm.notifications;

import android.content.Context;

import gs.kama.myfriends.app.gcm.GcmMessageType;

public class NewGiftNotificationHandler extends EntityNotificationHandler {

    public NewGiftNotificationHandler(Context context) {
        super(context);
    }

    @Override
    protected String getKeyExtra() {
        return "opponentId";
    }

    @Override
    public GcmMessageType getType() {
        return GcmMessageType.NEW_GIFT;
    }

}
