/*
 * Per-recipient outcome read from JSON, made of a recipient id and a success flag; the nested List
 * binds a JSON array of such results.
 */
package gs.kama.myfriends.app.api.model.chats;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class ChatsMoveResult {

    @JsonProperty(value = "recipientId")
    private String mRecipientId;

    @JsonProperty(value = "success")
    private boolean mSuccess;

    public String getRecipientId() {
        return mRecipientId;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public static class List extends ArrayList<ChatsMoveResult> {

    }
}
