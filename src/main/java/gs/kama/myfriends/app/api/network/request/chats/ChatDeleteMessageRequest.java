/*
 * Deletes a single chat message by id through the chat service and returns the service's Boolean
 * result, blocking until the call completes.
 */
package gs.kama.myfriends.app.api.network.request.chats;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.ChatsApiService;

public class ChatDeleteMessageRequest extends BaseRequest<Boolean, ChatsApiService> {
    private final long mMessageId;

    public ChatDeleteMessageRequest(long messageId) {
        super(Boolean.class, ChatsApiService.class);
        this.mMessageId = messageId;
    }

    @Override
    public Boolean loadData() throws Exception {
        return getService().chatsDeleteMessage(mMessageId).get();
    }
}
