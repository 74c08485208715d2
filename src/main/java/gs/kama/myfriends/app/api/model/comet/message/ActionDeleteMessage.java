/*
 * Carries the id of a deleted activity action, read by Jackson from the "payload" key. Because the
 * field is a primitive long, it stays 0 when that key is absent.
 */
package gs.kama.myfriends.app.api.model.comet.message;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Action has been deleted event message.
 */
@SuppressWarnings("unused")
public class ActionDeleteMessage {
    @JsonProperty("payload") private long mActionId;

    public long getActionId() {
        return mActionId;
    }

    @Override
    public String toString() {
        return "ActionDeleteMessage{" +
                "actionId=" + mActionId +
                '}';
    }
}
