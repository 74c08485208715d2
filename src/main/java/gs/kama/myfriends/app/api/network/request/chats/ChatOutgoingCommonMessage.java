/*
 * Sends a plain chat message to an opponent via sendNewMessage and yields the server-assigned
 * message id, which the parent then writes into the local message row.
 */
package gs.kama.myfriends.app.api.network.request.chats;

import gs.kama.myfriends.app.api.model.chats.ChatOutgoingCommonMessagePayload;
import gs.kama.myfriends.app.api.network.service.ChatsApiService;

public class ChatOutgoingCommonMessage extends ChatOutgoingMessage {

    public ChatOutgoingCommonMessage(String opponentId, ChatOutgoingCommonMessagePayload messagePayload) {
        super(opponentId, messagePayload);
    }

    @Override
    public Long getMessageId() throws Exception {
        return getService().sendNewMessage(mOpponentId, mMessagePayload).get();
    }
}
