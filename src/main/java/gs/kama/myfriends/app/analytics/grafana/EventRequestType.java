/*
 * Maps request kinds to and from their JSON strings via a table filled once in the static block,
 * with toString supplying the written form.
 */
package gs.kama.myfriends.app.analytics.grafana;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

public enum EventRequestType {

    EVENT("EVENT"), TIMING("TIMING"), EXCEPTION("EXCEPTION");

    private final String mValue;
    private static final Map<String, EventRequestType> CONSTANTS = new HashMap<>();

    static {
        for (EventRequestType c : values()) {
            CONSTANTS.put(c.mValue, c);
        }
    }

    EventRequestType(String value) {
        mValue = value;
    }

    @Override
    @JsonValue
    public String toString() {
        return this.mValue;
    }

    @JsonCreator
    public static EventRequestType fromValue(String value) {
        EventRequestType constant = CONSTANTS.get(value);
        if (constant == null) {
            // Unlike the other enums in this package, there is no fallback constant. Any unlisted
            // string, null included, throws here, so reading JSON with an unknown type fails
            // instead of degrading.
            throw new IllegalArgumentException(value);
        }
        return constant;
    }

}
