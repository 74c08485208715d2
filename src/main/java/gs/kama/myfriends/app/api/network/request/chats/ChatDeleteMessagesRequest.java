/*
 * Deletes several messages in one conversation: the ids are wrapped in a ChatMessagesDeleteBody
 * and sent with the opponent id to the chat service. The service's Boolean result is returned
 * after a blocking get().
 */
package gs.kama.myfriends.app.api.network.request.chats;

import gs.kama.myfriends.app.api.model.chats.ChatMessagesDeleteBody;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.ChatsApiService;

import java.util.List;

public class ChatDeleteMessagesRequest extends BaseRequest<Boolean, ChatsApiService> {
    private final String mOpponentId;
    private final List<Long> mMessages;

    public ChatDeleteMessagesRequest(String opponentId, List<Long> messages) {
        super(Boolean.class, ChatsApiService.class);
        this.mOpponentId = opponentId;
        this.mMessages = messages;
    }

    @Override
    public Boolean loadData() throws Exception {
        ChatMessagesDeleteBody body = new ChatMessagesDeleteBody(mMessages);
        return getService().chatsDeleteMessages(mOpponentId, body).get();
    }
}
