/*
 * Sends the text typed into a notification's inline reply as a chat message, then refreshes that
 * notification from the intent's own extras. The extras must carry "opponentId" for the request
 * and "messageType" for the refresh. On success they are flagged "noReply" before the notification
 * handler sees them. On failure they are passed back unflagged, and in both cases sound and
 * vibration are switched off.
 */
package gs.kama.myfriends.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.analytics.TrackingHelper;
import gs.kama.myfriends.app.analytics.google.GoogleAnalyticsEventSender;
import gs.kama.myfriends.app.api.model.chats.ChatMessage;
import gs.kama.myfriends.app.api.model.chats.ChatOutgoingCommonMessagePayload;
import gs.kama.myfriends.app.api.network.request.chats.ChatOutgoingCommonMessage;
import gs.kama.myfriends.app.api.network.robospice.DefaultSpiceManager;
import gs.kama.myfriends.app.api.network.robospice.NetworkService;
import gs.kama.myfriends.app.gcm.GcmMessageType;
import gs.kama.myfriends.app.gcm.notifications.NotificationHandler;
import gs.kama.myfriends.app.gcm.notifications.NotificationHandlerFactory;

public class ReplyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Null when the intent did not come from a remote input action; then nothing is sent.
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);

        if (remoteInput != null) {
            final Bundle extras = intent.getExtras();

            CharSequence message = remoteInput.getCharSequence("replyKey");
            // Each outgoing message gets a freshly generated correlation id.
            ChatOutgoingCommonMessagePayload messagePayload = new ChatOutgoingCommonMessagePayload(ChatMessage.generateCorrelationId(), String.valueOf(message));
            ChatOutgoingCommonMessage request = new ChatOutgoingCommonMessage(extras.getString("opponentId"), messagePayload);
            // A new spice manager is created and started on this receiver's context for every
            // reply.
            final SpiceManager spiceManager = new DefaultSpiceManager(NetworkService.class);
            spiceManager.start(context);

            spiceManager.execute(request, new RequestListener<Long>() {

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    updateNotification(extras, context);
                }

                @Override
                public void onRequestSuccess(Long messageId) {
                    TrackingHelper.measureEventWroteMessage();
                    // Set before updateNotification so the handler receives it along with the rest
                    // of the extras.
                    extras.putBoolean("noReply", true);
                    updateNotification(extras, context);
                    GoogleAnalyticsEventSender.getInstance().chatsMessageSent();
                }
            });
        }
    }

    /**
     * Rebuilds the notification by handing the same extras to the handler for their message type.
     * Nothing happens when no type is resolved, when the bundle is empty, or when the factory
     * returns no handler.
     */
    private void updateNotification(Bundle extras, Context context) {
        GcmMessageType messageType = GcmMessageType.create(extras.getString("messageType"));
        if (messageType != null && !extras.isEmpty()) {
            // Muted so refreshing the notification after a reply does not ring or vibrate again.
            extras.putBoolean("sound", false);
            extras.putBoolean("vibrate", false);
            NotificationHandler handler = NotificationHandlerFactory.create(context, messageType);
            if (handler != null) {
                handler.parse(extras);
            }
        }
    }

}
