/*
 * Jackson-bound reply item holding a recipient id and a success flag; the nested List gives
 * Jackson a concrete element type for a JSON array.
 */
package gs.kama.myfriends.app.api.model.chats;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class ChatsDeliveredResult {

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

    public static class List extends ArrayList<ChatsDeliveredResult> {

    }
}
