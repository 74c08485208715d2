/*
 * Sends a caller-built ChatDeleteBody to the chat service's delete endpoint and returns the
 * per-chat results as a ChatDeleteResult.List, waiting synchronously for the response.
 */
package gs.kama.myfriends.app.api.network.request.chats;

import gs.kama.myfriends.app.api.model.chats.ChatDeleteBody;
import gs.kama.myfriends.app.api.model.chats.ChatDeleteResult;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.ChatsApiService;

public class ChatDeleteRequest extends BaseRequest<ChatDeleteResult.List, ChatsApiService> {
    /**
     * Passed to the service unchanged; this class does not inspect it.
     */
    private final ChatDeleteBody mChatDeleteBody;

    public ChatDeleteRequest(ChatDeleteBody chatDeleteBody) {
        super(ChatDeleteResult.List.class, ChatsApiService.class);
        this.mChatDeleteBody = chatDeleteBody;
    }

    @Override
    public ChatDeleteResult.List loadData() throws Exception {
        return getService().chatsDelete(mChatDeleteBody).get();
    }
}
