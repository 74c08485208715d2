package gs.kama.myfriends.app.api.model.chats;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * Holds the server's seen outcome for one recipient. The nested List gives Jackson a concrete
 * element type for reading arrays.
 */
public class ChatSeenResult {
    @JsonProperty("recipientId")
    private String mRecipientId;
    @JsonProperty("success")
    private boolean mSuccess;

    public String getRecipientId() {
        return mRecipientId;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public static class List extends ArrayList<ChatSeenResult> {
    }
}
