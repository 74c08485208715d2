/*
 * Holds a VIP state and two Joda timestamps read from JSON, and ProfileWrapper keeps the whole
 * object as one serialized column. A state string that does not parse falls back to UNSUBSCRIBED
 * instead of failing the whole parse.
 */
package gs.kama.myfriends.app.api.model.profile;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.util.L;

import java.io.Serializable;
import java.util.Locale;

import org.joda.time.DateTime;

public class VipSettings implements Serializable {

    /**
     * Must stay fixed while serialized copies are stored, or those copies stop deserializing.
     */
    private static final long serialVersionUID = 8869302893307900531L;

    public enum VipState {
        SUBSCRIBED, UNSUBSCRIBED, STARTED;

        @JsonCreator
        public static VipState create(String value) {
            try {
                value = value.toUpperCase(Locale.US).trim();
                return VipState.valueOf(value);
            } catch (Exception e) {
                L.w("Cannot parse enum type: " + value);
                return UNSUBSCRIBED;
            }
        }
    }

    @JsonProperty("state")
    private VipState mState;

    @JsonProperty("stateChangedAt")
    private DateTime mStateChangedAt;

    @JsonProperty("validUntil")
    private DateTime mValidUntil;

    // --- Getters ---

    public VipState getState() {
        return mState;
    }

    public DateTime getValidUntil() {
        return mValidUntil;
    }

    public DateTime getStateChangedAt() {
        return mStateChangedAt;
    }

    @Override
    public String toString() {
        return "VipSettings{" +
                "mState=" + mState +
                ", mValidUntil=" + mValidUntil +
                ", mStateChangedAt=" + mStateChangedAt +
                '}';
    }

}
