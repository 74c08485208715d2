/*
 * Request-context event for a push message. It records the message type and whether the push
 * vibrated or played a sound.
 */
package gs.kama.myfriends.app.analytics.grafana.events;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.analytics.grafana.EventType;
import gs.kama.myfriends.app.gcm.GcmMessageType;
import gs.kama.myfriends.app.util.JsonUtils;

@JsonInclude(value = JsonInclude.Include.ALWAYS)
public class PushEvent extends RequestContextEvent {

    @JsonProperty("message_type")
    private GcmMessageType mMessageType;

    @JsonProperty("vibrate")
    private boolean mVibrate;

    @JsonProperty("with_sound")
    private boolean mWithSound;

    public PushEvent() {
    }

    public PushEvent(EventType pEventType, GcmMessageType pGcmMessageType, boolean pVibrate, boolean pWithSound) {
        // A null stat context is always passed here, so the user request context is built without
        // one.
        super(pEventType, null);
        mMessageType = pGcmMessageType;
        mVibrate = pVibrate;
        mWithSound = pWithSound;
    }

    @Override
    public String toString() {
        return JsonUtils.writeValueAsString(this);
    }
}
