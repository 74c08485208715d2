package gs.kama.myfriends.app.api.model.comet;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Event response, returned as response to comet messages.
 */
@SuppressWarnings("unused")
public class EventResponse {
    private final EventHeader mEventHeader;

    @JsonCreator
    public EventResponse(@JsonProperty("header") EventHeader header) {
        mEventHeader = header;
    }

    /**
     * Get response metadata.
     *
     * @return response metadata.
     */
    public EventHeader get() {
        return mEventHeader;
    }
}
