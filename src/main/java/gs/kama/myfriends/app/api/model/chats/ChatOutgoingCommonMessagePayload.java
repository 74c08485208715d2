/*
 * Builds the outgoing body of a text message: the correlation id from the base class plus the
 * message text under "message".
 */
package gs.kama.myfriends.app.api.model.chats;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ChatOutgoingCommonMessagePayload extends ChatOutgoingMessagePayload {
    @JsonProperty("message")
    private String mMessage;

    /**
     * The correlation id comes before the text here, while the giphy payload takes it last.
     */
    public ChatOutgoingCommonMessagePayload(String correlationId, String message) {
        super(correlationId);

        mMessage = message;
    }
}
