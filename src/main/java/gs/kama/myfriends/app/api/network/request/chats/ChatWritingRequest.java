/*
 * Posts a writing body to the chats service and returns its Boolean answer; nothing is written to
 * the local database.
 */
package gs.kama.myfriends.app.api.network.request.chats;

import gs.kama.myfriends.app.api.model.chats.ChatWritingBody;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.ChatsApiService;

public class ChatWritingRequest extends BaseRequest<Boolean, ChatsApiService>{

    /**
     * Sent as given each time loadData runs.
     */
    private final ChatWritingBody mChatWritingBody;

    public ChatWritingRequest(ChatWritingBody chatWritingBody) {
        super(Boolean.class, ChatsApiService.class);
        mChatWritingBody = chatWritingBody;
    }

    @Override
    public Boolean loadData() throws Exception {
        return getService().chatsWriting(mChatWritingBody).get();
    }
}
