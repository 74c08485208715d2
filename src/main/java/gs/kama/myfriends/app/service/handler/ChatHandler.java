/*
 * Sends a delivered receipt to the chats API for each incoming chat message it handles. onMessage
 * takes the ChatIncomingMessage from the message bundle, and performMessageDeliveredRequest posts
 * a receipt body listing that one message. No receipt is sent when the message came from the
 * current user or when ProfileWrapper reports a block. Failures are logged and not retried.
 */
package gs.kama.myfriends.app.service.handler;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import gs.kama.myfriends.app.api.model.chats.ChatMessage;
import gs.kama.myfriends.app.api.model.chats.ChatsDeliveredBody;
import gs.kama.myfriends.app.api.model.comet.message.ChatIncomingMessage;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.network.service.ChatsApiService;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.L;

public final class ChatHandler extends ServiceHandler {

	private static final String TAG = ChatHandler.class.getSimpleName();

	/**
	 * Senders must set what to this value and put a Serializable ChatIncomingMessage under
	 * EXTRA_KEY_MESSAGE.
	 */
	public static final int MESSAGE_NEW_CHAT_MESSAGE = 1;

	public static final String EXTRA_KEY_MESSAGE = "EXTRA_KEY_MESSAGE";

	private final ChatsApiService mChatsService;

	public ChatHandler(Looper looper, ChatsApiService chatsService) {
		super(looper);
		mChatsService = chatsService;
	}

	@Override
	protected void onMessage(Message msg) {
		switch (msg.what) {
			case MESSAGE_NEW_CHAT_MESSAGE:
				Bundle data = msg.getData();
				// Messages that lack the extra are dropped without a log entry.
				if (data.containsKey(EXTRA_KEY_MESSAGE)) {
					ChatIncomingMessage message = (ChatIncomingMessage) data.getSerializable(EXTRA_KEY_MESSAGE);
					performMessageDeliveredRequest(message);
				}
				break;

			default:
				Log.w(TAG, "Unknown message, what: " + msg.what);
				break;
		}
	}

	private void performMessageDeliveredRequest(ChatIncomingMessage message) {
		try {
			ChatMessage chatMessage = message.getChatMessage();
			// A receipt goes out only for messages from another user, and only while the profile
			// is not blocked.
			final boolean sendReceipt = !AccountUtils
					.isCurrentUserId(chatMessage.getFromUserId()) && !ProfileWrapper.isBlocked();
			if (sendReceipt) {
				// The single entry is built from the opponent's id and the same message id, passed
				// twice.
				ChatsDeliveredBody.DeliveredMessage deliveredMessage = new ChatsDeliveredBody.DeliveredMessage(
						message.getOpponent().getId(),
						chatMessage.getMessageId(),
						chatMessage.getMessageId()
				);
				ChatsDeliveredBody chatsDeliveredBody = new ChatsDeliveredBody();
				chatsDeliveredBody.addMessage(deliveredMessage);
				mChatsService.chatsDelivered(chatsDeliveredBody);
				L.i("Chat message delivered request success.");
			}
		} catch (Exception e) {
			// Any failure, including a null message or a failed API call, is only logged, and the
			// message is not queued again.
			Log.e(TAG, "Chat message delivered request failed.", e);
		}
	}
}
