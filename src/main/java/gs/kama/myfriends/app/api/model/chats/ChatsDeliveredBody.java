/*
 * Builds a JSON request body whose "messages" array holds one entry per opponent. Each entry
 * carries an opponent id and a from/to message id range. Callers create DeliveredMessage objects
 * and append them with addMessage, and Jackson writes the private fields under their JsonProperty
 * names.
 */
package gs.kama.myfriends.app.api.model.chats;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class ChatsDeliveredBody {

    /**
     * Starts as an empty list, so a body with nothing added serializes as an empty array rather
     * than null.
     */
    @JsonProperty(value = "messages")
    private List<DeliveredMessage> mMessages = new ArrayList<>();

    public void addMessage(DeliveredMessage message) {
        mMessages.add(message);
    }

    public static class DeliveredMessage {

        @JsonProperty(value = "opponentId")
        private String mOpponentId;

        @JsonProperty(value = "fromMessageId")
        private long mFromMessageId;

        @JsonProperty(value = "toMessageId")
        private long mToMessageId;

        public DeliveredMessage(String opponentId, long fromMessageId, long toMessageId) {
            mOpponentId = opponentId;
            mFromMessageId = fromMessageId;
            mToMessageId = toMessageId;
        }
    }
}
