/*
 * Base analytics event that Jackson writes as JSON. The typed constructor stamps an id, a
 * wall-clock creation time and the current user id. The send time stays 0 until setSendTime is
 * called. An "@class" property holds the concrete class name, so reading the JSON back rebuilds
 * the matching subclass. toString returns the JSON form, and each subclass overrides it the same
 * way.
 */
package gs.kama.myfriends.app.analytics.grafana.events;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import gs.kama.myfriends.app.analytics.grafana.EventType;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.JsonUtils;

@JsonInclude(value = JsonInclude.Include.ALWAYS)
@JsonTypeInfo(
        use = JsonTypeInfo.Id.MINIMAL_CLASS,
        include = JsonTypeInfo.As.PROPERTY,
        property = "@class",
        defaultImpl = Event.class
)
@JsonSubTypes( {
       @JsonSubTypes.Type(value = RequestContextEvent.class),
       @JsonSubTypes.Type(value = RequestContextTimedEvent.class),
       @JsonSubTypes.Type(value = FeedPostWatchedTimeEvent.class),
       @JsonSubTypes.Type(value = LoginButtonClickedEvent.class),
       @JsonSubTypes.Type(value = PushEvent.class)
})
public class Event {
    @JsonProperty("id")
    private String mId;

    @JsonProperty("event_type")
    private EventType mEventType;

    @JsonProperty("generated_time")
    private long mGeneratedTime;

    @JsonProperty("send_time")
    private long mSendTime;

    @JsonProperty("user_id")
    private String mUserId;

    // The no-arg constructor leaves every field unset so Jackson can create the object and then
    // fill it.
    public Event() {
    }

    public Event(EventType pEventType) {
        // nanoTime is not wall-clock time, so this id tells events apart only as far as two calls
        // return different values.
        mId = String.valueOf(System.nanoTime());
        mEventType = pEventType;
        mGeneratedTime = System.currentTimeMillis();
        mUserId = AccountUtils.getCurrentUserId();
    }

    // Without this call the JSON reports a send_time of 0.
    public void setSendTime(long pSendTime) {
        mSendTime = pSendTime;
    }

    @Override
    public String toString() {
        return JsonUtils.writeValueAsString(this);
    }
}
