/*
 * Age range that defaults to 18 to 100 when JSON omits a bound, with each bound turned into a
 * birth-date cutoff measured from the current clock.
 */
package gs.kama.myfriends.app.api.model.metadata;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.joda.time.DateTime;

public class AgeRestriction implements Serializable {
    @JsonProperty("from")
    private int mFrom = 18;

    @JsonProperty("to")
    private int mTo = 100;

    public int getFrom() {
        return mFrom;
    }

    @JsonIgnore
    public DateTime getFromDate() {
        // With mFrom 18 this gives now minus 18 years minus one day, and each call reads the clock
        // anew.
        return DateTime.now().minusYears(mFrom).minusDays(1);
    }

    public int getTo() {
        return mTo;
    }

    @JsonIgnore
    public DateTime getToDate() {
        // With mTo 100 this gives now minus 100 years plus one day, so the day shifts the other
        // way.
        return DateTime.now().minusYears(mTo).plusDays(1);
    }

    @Override
    public String toString() {
        return "AgeRestriction{" +
                "from=" + mFrom +
                ", to=" + mTo +
                '}';
    }
}
