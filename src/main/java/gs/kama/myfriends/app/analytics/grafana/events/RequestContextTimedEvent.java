/*
 * Request-context event that adds a caller-supplied duration, written under the key "duration".
 */
package gs.kama.myfriends.app.analytics.grafana.events;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.analytics.grafana.EventType;
import gs.kama.myfriends.app.service.handler.StatHandler;
import gs.kama.myfriends.app.util.JsonUtils;

@JsonInclude(value = JsonInclude.Include.ALWAYS)
public class RequestContextTimedEvent extends RequestContextEvent {

    @JsonProperty("duration")
    private long mDuration;

    public RequestContextTimedEvent() {
    }

    /**
     * The duration is stored as given, with no check for sign or unit.
     */
    public RequestContextTimedEvent(EventType pEventType, StatHandler.StatContext pStatContext, long pDuration) {
        super(pEventType, pStatContext);
        mDuration = pDuration;
    }

    @Override
    public String toString() {
        return JsonUtils.writeValueAsString(this);
    }
}
