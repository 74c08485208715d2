/*
 * Carries the same request type and user request context as RequestContextEvent but extends Event
 * directly. It adds an optional context string, which is set after construction.
 */
package gs.kama.myfriends.app.analytics.grafana.events;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.analytics.grafana.EventRequestType;
import gs.kama.myfriends.app.analytics.grafana.EventType;
import gs.kama.myfriends.app.analytics.grafana.UserRequestContext;
import gs.kama.myfriends.app.service.handler.StatHandler;
import gs.kama.myfriends.app.util.JsonUtils;

public class RequestExceptionContextEvent extends Event {

    @JsonProperty("event_request_type")
    private EventRequestType mEventRequestType;

    @JsonProperty("user_request_context")
    private UserRequestContext mUserRequestContext;

    @JsonProperty("context")
    private String mContext;

    public RequestExceptionContextEvent() {
    }

    public RequestExceptionContextEvent(EventType pEventType) {
        this(pEventType, null);
    }

    public RequestExceptionContextEvent(EventType pEventType, StatHandler.StatContext pStatContext) {
        super(pEventType);
        mEventRequestType = EventRequestType.EVENT;
        // The context is built the same way as in RequestContextEvent, with the stat context
        // optional.
        mUserRequestContext = UserRequestContext.create(App.getAppContext(), pStatContext);
    }

    /**
     * mContext stays null until this is called.
     */
    public void setContext(String context) {
        mContext = context;
    }

    @Override
    public String toString() {
        return JsonUtils.writeValueAsString(this);
    }
}
