/*
 * Pairs a CounterType with an integer value and an optional object id, read from JSON. A List
 * subclass carries the element type for deserialization.
 */
package gs.kama.myfriends.app.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class Counter {

    @JsonProperty("type")
    private CounterType mType;

    @JsonProperty("objectId")
    private String mObjectId;

    @JsonProperty("value")
    private int mValue;

    /**
     * The no-argument constructor lets Jackson create the object before setting fields.
     */
    public Counter() {
    }

    /**
     * Leaves mObjectId null.
     */
    public Counter(CounterType type, int value) {
        this.mType = type;
        this.mValue = value;
    }

    public CounterType getType() {
        return mType;
    }

    public String getObjectId() {
        return mObjectId;
    }

    public int getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return "Counter{" +
                "type=" + mType +
                ", objectId='" + mObjectId + '\'' +
                ", value=" + mValue +
                '}';
    }

    public static class List extends ArrayList<Counter> {
    }
}
