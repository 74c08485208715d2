/*
 * Asks the chats service to move the chats described by the body into the given folder and returns
 * the list of move results; the local database is not touched here.
 */
package gs.kama.myfriends.app.api.network.request.chats;

import gs.kama.myfriends.app.api.model.chats.ChatsMoveBody;
import gs.kama.myfriends.app.api.model.chats.ChatsMoveResult;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.ChatsApiService;

public class ChatsMoveRequest extends BaseRequest<ChatsMoveResult.List, ChatsApiService> {

    private final ChatsMoveBody mChatsMoveBody;

    /**
     * Target folder id, sent alongside the body.
     */
    private final long mFolderId;

    public ChatsMoveRequest(final long folderId, final ChatsMoveBody chatsMoveBody) {
        super(ChatsMoveResult.List.class, ChatsApiService.class);
        mFolderId = folderId;
        mChatsMoveBody = chatsMoveBody;
    }

    @Override
    public ChatsMoveResult.List loadData() throws Exception {
        return getService().chatsMove(mFolderId, mChatsMoveBody).get();
    }
}
