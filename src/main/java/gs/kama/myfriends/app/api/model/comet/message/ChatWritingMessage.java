package gs.kama.myfriends.app.api.model.comet.message;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Comet messages that are sent when some profile is writing a chat message.
 */
@SuppressWarnings("unused")
public class ChatWritingMessage {
    /**
     * Id of the profile that is typing.
     */
    @JsonProperty("opponentId") private String mOpponentId;

    public String getOpponentId() {
        return mOpponentId;
    }

    @Override
    public String toString() {
        return "ChatWritingMessage{" +
                "opponentId='" + mOpponentId + '\'' +
                '}';
    }
}
