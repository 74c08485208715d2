/*
 * Sends a Giphy chat message and returns the server message id; the payload stored by the parent
 * is cast back to the Giphy type for sendGiphyMessage.
 */
package gs.kama.myfriends.app.api.network.request.chats;

import gs.kama.myfriends.app.api.model.chats.ChatOutgoingGiphyMessagePayload;
import gs.kama.myfriends.app.api.network.service.ChatsApiService;

public class ChatOutgoingGiphyMessage extends ChatOutgoingMessage {

    public ChatOutgoingGiphyMessage(String opponentId, ChatOutgoingGiphyMessagePayload message) {
        super(opponentId, message);
    }

    @Override
    public Long getMessageId() throws Exception {
        return getService().sendGiphyMessage(mOpponentId, (ChatOutgoingGiphyMessagePayload) mMessagePayload).get();
    }
}
