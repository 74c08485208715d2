/*
 * Event that adds a request type and a user request context to the base fields. The request type
 * is set to EVENT, and the context is built from the application context together with an optional
 * stat context.
 */
package gs.kama.myfriends.app.analytics.grafana.events;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.analytics.grafana.EventRequestType;
import gs.kama.myfriends.app.analytics.grafana.EventType;
import gs.kama.myfriends.app.analytics.grafana.UserRequestContext;
import gs.kama.myfriends.app.service.handler.StatHandler;
import gs.kama.myfriends.app.util.JsonUtils;

@JsonInclude(value = JsonInclude.Include.ALWAYS)
public class RequestContextEvent extends Event {

    @JsonProperty("event_request_type")
    private EventRequestType mEventRequestType;

    @JsonProperty("user_request_context")
    private UserRequestContext mUserRequestContext;

    public RequestContextEvent() {
    }

    public RequestContextEvent(EventType pEventType) {
        // This constructor is for events that have no stat context, so it passes null.
        this(pEventType, null);
    }

    public RequestContextEvent(EventType pEventType, StatHandler.StatContext pStatContext) {
        super(pEventType);
        // The typed constructors always set EVENT, and only the no-arg Jackson path leaves this
        // field null.
        mEventRequestType = EventRequestType.EVENT;
        // App.getAppContext() must already be available when the event is created.
        mUserRequestContext = UserRequestContext.create(App.getAppContext(), pStatContext);
    }

    @Override
    public String toString() {
        return JsonUtils.writeValueAsString(this);
    }
}
