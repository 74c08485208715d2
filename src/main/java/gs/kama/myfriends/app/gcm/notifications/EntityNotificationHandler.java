/*
 * Base for pushes that point at one entity: each subclass names a payload key, and the string id
 * under that key is passed back, under the same key, to the activity opened by a tap.
 */
package gs.kama.myfriends.app.gcm.notifications;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

public abstract class EntityNotificationHandler extends NotificationHandler {

    private String mEntityId;
    public EntityNotificationHandler(Context context) {
        super(context);
    }

    @Override
    protected void parseDetails(Bundle bundle) {
        // The id is kept as a string exactly as received, with no parsing.
        if (bundle.containsKey(getKeyExtra())) {
            mEntityId = bundle.getString(getKeyExtra());
        }
    }

    @Override
    protected Bundle getDetailsExtras() {
        Bundle bundle;
        // A null or empty id yields a null bundle, so the launch intent carries only the message
        // type.
        if (TextUtils.isEmpty(mEntityId)) {
            bundle = null;
        } else {
            bundle = new Bundle();
            bundle.putString(getKeyExtra(), mEntityId);
        }
        return bundle;
    }

    protected abstract String getKeyExtra();
}
