/*
 * Handles BONUS pushes by reading an optional numeric bonusId from the payload and passing it as a
 * long extra to the activity opened by a tap.
 */
package gs.kama.myfriends.app.gcm.notifications;

import android.content.Context;
import android.os.Bundle;

import gs.kama.myfriends.app.gcm.GcmMessageType;

public class BonusNotificationHandler extends NotificationHandler {

    private long bonusId;

    public BonusNotificationHandler(Context context) {
        super(context);
    }

    @Override
    public GcmMessageType getType() {
        return GcmMessageType.BONUS;
    }

    @Override
    protected void parseDetails(Bundle bundle) {
        super.parseDetails(bundle);

        if (bundle.containsKey("bonusId")) {
            // The payload carries the id as a string, and a non-numeric value makes parseLong
            // throw NumberFormatException.
            bonusId = Long.parseLong(bundle.getString("bonusId"));
        }
    }

    @Override
    protected Bundle getDetailsExtras() {
        Bundle bundle = new Bundle();

        // Zero, which is the default when the key was absent, means no extra is sent; negative ids
        // are dropped too.
        if (bonusId > 0) {
            bundle.putLong("bonusId", bonusId);
        }
        return bundle;
    }

}
