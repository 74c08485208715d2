/*
 * Builds the request body that lists the server ids of the messages to be deleted.
 */
package gs.kama.myfriends.app.api.model.chats;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ChatMessagesDeleteBody {
    @JsonProperty("messages")
    private List<Long> mMessages;

    public ChatMessagesDeleteBody(List<Long> messageIds) {
        // Keeps the list it was given as is, with no copy, so later changes to that list show up
        // in the body.
        mMessages = messageIds;
    }
}
