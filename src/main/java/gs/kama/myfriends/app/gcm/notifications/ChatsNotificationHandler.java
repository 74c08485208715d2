/*
 * Handles unread-chat pushes keyed by opponentId and, on Android N and later, adds an inline reply
 * action whose typed text goes to ReplyReceiver. parse keeps the raw payload before delegating.
 * addActionIfNeeded and getReplyPendingIntent run later, from getNotification inside that same
 * parse call, so the stored payload is already set when they read it. The reply broadcast carries
 * every incoming extra, plus the text under REPLY_KEY.
 */
package gs.kama.myfriends.app.gcm.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.gcm.GcmMessageType;
import gs.kama.myfriends.app.receiver.ReplyReceiver;
import gs.kama.myfriends.app.ui.view.locale.LocaleHelper;

public class ChatsNotificationHandler extends EntityNotificationHandler {

    public static final String EXTRA_NO_REPLY = "noReply";

    /**
     * Raw payload from the latest parse call; it stays null until parse runs and is read only when
     * the reply action is built.
     */
    private Bundle bundle;

    public ChatsNotificationHandler(Context context) {
        super(context);
    }

    @Override
    protected String getKeyExtra() {
        return "opponentId";
    }

    @Override
    public GcmMessageType getType() {
        return GcmMessageType.UNREAD_CHATS;
    }


    @Override
    public void parse(Bundle bundle) {
        // Must be stored before super.parse, because that call may build the notification at once,
        // and building it reads this field.
        this.bundle = bundle;
        super.parse(bundle);
    }


    @Override
    protected NotificationCompat.Builder addActionIfNeeded(NotificationCompat.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A payload with noReply set to true leaves out the reply action; a missing key means
            // the action is shown.
            if (!bundle.getBoolean(EXTRA_NO_REPLY, false)) {
                String replyLabel = LocaleHelper.getText("$chat.placeholder.sendMessage").toString();
                RemoteInput remoteInput = new RemoteInput.Builder(REPLY_KEY)
                        .setLabel(replyLabel)
                        .build();

                // The RemoteInput uses REPLY_KEY as its result key, so the text the user types
                // arrives in the broadcast intent under that key.
                NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_reply_vector, LocaleHelper.getText("$notifications.reply").toString(), getReplyPendingIntent())
                        .addRemoteInput(remoteInput)
                        .build();
                builder.addAction(action);
            }
        }
        return builder;
    }


    protected PendingIntent getReplyPendingIntent() {
        PendingIntent pendingIntent;

        // Below N there is no inline reply, so the normal activity intent is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            pendingIntent = getPendingIntent();
        } else {
            // Using the type ordinal as request code keeps this broadcast apart from other types'
            // intents, and FLAG_UPDATE_CURRENT refreshes its extras with the newest payload.
            int messageType = getType().ordinal();
            Intent replyIntent = new Intent(getContext(), ReplyReceiver.class);
            replyIntent.putExtras(this.bundle);
            pendingIntent = PendingIntent.getBroadcast(getContext(), messageType, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

}
