/*
 * New chat message pushed over comet: the sender's profile, the message itself under "payload",
 * and a correlation id, all filled by Jackson and exposed through plain getters. It implements
 * Serializable, so the Profile and ChatMessage held here must be serializable too, or writing a
 * filled instance throws.
 */
package gs.kama.myfriends.app.api.model.comet.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.chats.ChatMessage;
import gs.kama.myfriends.app.api.model.profile.Profile;

import java.io.Serializable;

/**
 * Comet messages that are sent when new chat message is received.
 */
@SuppressWarnings("unused")
public class ChatIncomingMessage implements Serializable {
    @JsonProperty("opponent") private Profile mOpponent;
    @JsonProperty("payload") private ChatMessage mChatMessage;
    @JsonProperty("correlationId") private String mCorrelationId;

    public Profile getOpponent() {
        return mOpponent;
    }

    public ChatMessage getChatMessage() {
        return mChatMessage;
    }

    public String getCorrelationId() {
        return mCorrelationId;
    }

    @Override
    public String toString() {
        return "ChatIncomingMessage{" +
                "mOpponent=" + mOpponent +
                ", mChatMessage=" + mChatMessage +
                ", mCorrelationId='" + mCorrelationId + '\'' +
                '}';
    }
}
