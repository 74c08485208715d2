/*
 * Delivery receipt for chat messages exchanged with one opponent. The from and to message ids
 * bound the delivered messages, and Jackson sets all three fields from keys of the same names.
 */
package gs.kama.myfriends.app.api.model.comet.message;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Comet messages that are sent when messages are delivered in "A" from "B".
 */
@SuppressWarnings("unused")
public class ChatDeliveredMessage {
    @JsonProperty("opponentId") private String mOpponentId;
    /**
     * The message ids are primitive longs, so a missing key reads as 0 rather than null.
     */
    @JsonProperty("fromMessageId") private long mFromMessageId;
    @JsonProperty("toMessageId") private long mToMessageId;

    public String getOpponentId() {
        return mOpponentId;
    }

    public long getFromMessageId() {
        return mFromMessageId;
    }

    public long getToMessageId() {
        return mToMessageId;
    }

    @Override
    public String toString() {
        return "ChatDeliveredMessage{" +
                "opponentId='" + mOpponentId + '\'' +
                ", fromMessageId='" + mFromMessageId + '\'' +
                ", toMessageId='" + mToMessageId + '\'' +
                '}';
    }
}
