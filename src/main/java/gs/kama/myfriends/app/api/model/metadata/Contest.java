/*
 * Contest settings read from JSON: an enabled flag, start and finish times, and a contest URL. No
 * code in this class compares the current time with start or finish.
 */
package gs.kama.myfriends.app.api.model.metadata;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.joda.time.DateTime;

public class Contest implements Serializable {
    @JsonProperty("enabled")
    private boolean mEnabled;
    @JsonProperty("start")
    private DateTime mStart;
    @JsonProperty("finish")
    private DateTime mFinish;
    @JsonProperty("contestUrl")
    private String mContestUrl;

    public boolean isEnabled() {
        return mEnabled;
    }

    public DateTime getStart() {
        return mStart;
    }

    public DateTime getFinish() {
        return mFinish;
    }

    public String getContestUrl() {
        return mContestUrl;
    }
}
