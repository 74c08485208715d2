package gs.kama.myfriends.app.api.model.chats;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.comet.message.ChatSeenMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the seen markers for several messages into one request body. The list starts empty, and
 * each call to addChatSeenMessage adds one entry.
 */
public class ChatSeenBody {
    @JsonProperty("messages")
    private List<ChatSeenMessage> mChatSeenMessageList = new ArrayList<>();

    public void addChatSeenMessage(ChatSeenMessage message) {
        mChatSeenMessageList.add(message);
    }
}
