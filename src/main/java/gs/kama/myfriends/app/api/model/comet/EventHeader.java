package gs.kama.myfriends.app.api.model.comet;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTime;

/**
 * General event header to be applied in every event message.
 */
@SuppressWarnings("unused")
public class EventHeader {
    @JsonProperty("messageId") private String mMessageId;
    /**
     * Converted through EventMessageType.create, so an unrecognised type arrives as null rather
     * than as an error.
     */
    @JsonProperty("messageType") private EventMessageType mMessageType;
    @JsonProperty("recipient") private String mRecipient;
    @JsonProperty("created") private DateTime mCreated;

    /**
     * Get unique message id.
     *
     * @return message id.
     */
    public String getMessageId() {
        return mMessageId;
    }

    /**
     * Get message type.
     *
     * @return message type. null is returned if the type is unknown.
     */
    @Nullable
    public EventMessageType getMessageType() {
        return mMessageType;
    }

    /**
     * Get the recipient user id.
     *
     * @return user id.
     */
    public String getRecipient() {
        return mRecipient;
    }

    /**
     * Get the time, when event was created.
     *
     * @return event creation time.
     */
    public DateTime getCreated() {
        return mCreated;
    }

    @Override
    public String toString() {
        return "EventHeader{" +
                "messageId='" + mMessageId + '\'' +
                ", messageType=" + mMessageType +
                ", recipient='" + mRecipient + '\'' +
                ", created=" + mCreated +
                '}';
    }
}
