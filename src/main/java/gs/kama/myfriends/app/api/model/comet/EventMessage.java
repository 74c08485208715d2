package gs.kama.myfriends.app.api.model.comet;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Event message with {@link EventHeader}.
 *
 * @param <T> specific message type.
 */
public class EventMessage<T> {
    private final T mMessage;

    @JsonCreator
    public EventMessage(@JsonProperty("message") T payload) {
        mMessage = payload;
    }

    /**
     * Get message data.
     *
     * @return message data.
     */
    public T get() {
        return mMessage;
    }
}
