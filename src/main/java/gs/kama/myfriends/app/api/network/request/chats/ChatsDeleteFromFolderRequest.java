/*
 * Sends a move body to the chats service's delete-from-folder call and returns the resulting list
 * of move results, storing nothing locally. No folder id is passed, so the body alone decides what
 * is removed.
 */
package gs.kama.myfriends.app.api.network.request.chats;

import gs.kama.myfriends.app.api.model.chats.ChatsMoveBody;
import gs.kama.myfriends.app.api.model.chats.ChatsMoveResult;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.ChatsApiService;

public class ChatsDeleteFromFolderRequest extends BaseRequest<ChatsMoveResult.List, ChatsApiService> {

    private final ChatsMoveBody mChatsMoveBody;

    public ChatsDeleteFromFolderRequest(final ChatsMoveBody chatsMoveBody) {
        super(ChatsMoveResult.List.class, ChatsApiService.class);
        mChatsMoveBody = chatsMoveBody;
    }

    @Override
    public ChatsMoveResult.List loadData() throws Exception {
        return getService().chatsDeleteFromFolder(mChatsMoveBody).get();
    }
}
