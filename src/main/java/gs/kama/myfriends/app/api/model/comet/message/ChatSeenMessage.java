/*
 * Seen receipt naming an opponent and the last message id seen. Unlike most of these messages, it
 * can be built by hand through the two-argument constructor as well as read by Jackson.
 */
package gs.kama.myfriends.app.api.model.comet.message;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Message sent to "B" from "A" to notify that "A" has seen messages from "B".
 */
public class ChatSeenMessage {
    @JsonProperty("opponentId") private String mOpponentId;
    @JsonProperty("toMessageId") private long mToMessageId;

    /**
     * The no-argument constructor lets Jackson create an instance and then set the annotated
     * fields.
     */
    public ChatSeenMessage() {}

    public ChatSeenMessage(String opponentId, long toMessageId) {
        mOpponentId = opponentId;
        mToMessageId = toMessageId;
    }

    public String getOpponentId() {
        return mOpponentId;
    }

    public long getToMessageId() {
        return mToMessageId;
    }

    @Override
    public String toString() {
        return "ChatSeenMessage{" +
                "opponentId='" + mOpponentId + '\'' +
                ", toMessageId='" + mToMessageId + '\'' +
                '}';
    }
}
