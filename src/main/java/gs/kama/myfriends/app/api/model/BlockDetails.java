/*
 * Carries the start, end and type of a block as read from JSON, with times as Joda DateTime
 * values. Any field missing from the JSON stays null.
 */
package gs.kama.myfriends.app.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.joda.time.DateTime;

public class BlockDetails implements Serializable {

    @JsonProperty("started")
    private DateTime mStarted;

    @JsonProperty("finished")
    DateTime mFinished;

    @JsonProperty("type")
    String mType;


    public DateTime getStarted() {
        return mStarted;
    }

    public DateTime getFinished() {
        return mFinished;
    }
    
    public String getType() {
        return mType;
    }
}
