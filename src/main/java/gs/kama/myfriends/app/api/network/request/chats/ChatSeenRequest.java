/*
 * Sends a seen body to the chats service and returns the service's list of seen results, storing
 * nothing locally.
 */
package gs.kama.myfriends.app.api.network.request.chats;

import gs.kama.myfriends.app.api.model.chats.ChatSeenBody;
import gs.kama.myfriends.app.api.model.chats.ChatSeenResult;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.ChatsApiService;

public class ChatSeenRequest extends BaseRequest<ChatSeenResult.List, ChatsApiService> {

    /**
     * Body sent unchanged each time loadData runs.
     */
    private final ChatSeenBody mChatSeenBody;

    public ChatSeenRequest(final ChatSeenBody chatSeenBody) {
        super(ChatSeenResult.List.class, ChatsApiService.class);
        mChatSeenBody = chatSeenBody;
    }

    @Override
    public ChatSeenResult.List loadData() throws Exception {
        return getService().chatsSeen(mChatSeenBody).get();
    }
}
