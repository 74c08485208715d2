package gs.kama.myfriends.app.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import gs.kama.myfriends.app.gcm.notifications.NotificationHandler;
import gs.kama.myfriends.app.gcm.notifications.NotificationHandlerFactory;

/**
 * Receives push messages (action com.google.android.c2dm.intent.RECEIVE), including the local
 * AWAY alarm of {@link AlarmNotification}, and hands each one to the notification handler of its
 * type.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    /** Set by GCM on service messages (deleted_messages, send_error...); absent or "gcm" on data. */
    private static final String EXTRA_MESSAGE_TYPE = "message_type";
    private static final String MESSAGE_TYPE_MESSAGE = "gcm";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        String gcmType = extras != null ? extras.getString(EXTRA_MESSAGE_TYPE) : null;
        if (extras == null || extras.isEmpty()
                || (gcmType != null && !MESSAGE_TYPE_MESSAGE.equals(gcmType))) {
            Log.i(Gcm.TAG, "Push skipped, no data message: " + gcmType);
        } else {
            GcmMessageType type = GcmMessageType.create(extras.getString(Gcm.KEY_TYPE));
            if (type == null) {
                type = GcmMessageType.UNKNOWN;
            }
            NotificationHandler handler = NotificationHandlerFactory.create(context, type);
            handler.parse(extras);
        }
        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
        }
    }
}
