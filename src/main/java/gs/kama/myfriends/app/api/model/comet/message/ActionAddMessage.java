/*
 * Holds the payload of an activity-added comet event. Jackson fills the single action from the
 * "payload" key, and the getter and toString only read it back.
 */
package gs.kama.myfriends.app.api.model.comet.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.feed.Action;

/**
 * Action has been added event message.
 */
@SuppressWarnings("unused")
public class ActionAddMessage {
    @JsonProperty("payload") private Action mAction;

    public Action getAction() {
        return mAction;
    }

    @Override
    public String toString() {
        return "ActionAddMessage{" +
                "action=" + mAction +
                '}';
    }
}
