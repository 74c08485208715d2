/*
 * Request-context event that also carries a duration and the id of a feed post. Both values are
 * taken as given from the caller and written under "duration" and "postId".
 */
package gs.kama.myfriends.app.analytics.grafana.events;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.analytics.grafana.EventType;
import gs.kama.myfriends.app.service.handler.StatHandler;
import gs.kama.myfriends.app.util.JsonUtils;

@JsonInclude(value = JsonInclude.Include.ALWAYS)
public class FeedPostWatchedTimeEvent extends RequestContextEvent {

    @JsonProperty("duration")
    private long duration;

    @JsonProperty("postId")
    private long postId;

    public FeedPostWatchedTimeEvent() {
    }

    /**
     * The stat context goes up to RequestContextEvent, which builds the user request context from
     * it.
     */
    public FeedPostWatchedTimeEvent(EventType pEventType, StatHandler.StatContext pStatContext, long pDuration, long pPostId) {
        super(pEventType, pStatContext);
        duration = pDuration;
        postId = pPostId;
    }

    @Override
    public String toString() {
        return JsonUtils.writeValueAsString(this);
    }
}
