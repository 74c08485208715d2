/*
 * Holds the server time and the user's time-zone offset read from JSON; serverTime comes in
 * through the @JsonCreator constructor and stays final, while the offset is written straight into
 * its field.
 */
package gs.kama.myfriends.app.api.model.metadata;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.joda.time.DateTime;

public class TimeZoneInfo implements Serializable {
    private final DateTime mServerTime;
    /**
     * Has no getter; only toString reads it.
     */
    @JsonProperty("userTimeZoneOffset") private int mUserTimeZoneOffset;

    @JsonCreator
    public TimeZoneInfo(@JsonProperty("serverTime") DateTime serverTime) {
        mServerTime = serverTime;
    }

    public DateTime getServerTime() {
        return mServerTime;
    }

    @Override
    public String toString() {
        return "TimeZoneInfo{" +
                "serverTime=" + mServerTime +
                ", userTimeZoneOffset=" + mUserTimeZoneOffset +
                '}';
    }
}
