/*
 * Serves as the base of every outgoing message body. It holds the correlation id that lets the
 * server's copy be matched with the pending ChatMessage.
 */
package gs.kama.myfriends.app.api.model.chats;

import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class ChatOutgoingMessagePayload {
    @JsonProperty("correlationId")
    private String mCorrelationId;

    /**
     * Each subclass must pass its correlation id up here, since the class has no other way to set
     * it.
     */
    public ChatOutgoingMessagePayload(String correlationId) {
        mCorrelationId = correlationId;
    }

    public String getCorrelationId() {
        return mCorrelationId;
    }
}
