/*
 * Records a visit to the user's profile: the visitor's profile, the access time, and seen and
 * hidden flags from JSON. setSeen is the only mutator, so the seen flag can change after parsing.
 */
package gs.kama.myfriends.app.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.profile.Profile;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class Guest {

    @JsonProperty("user")
    private Profile mProfile;

    @JsonProperty("accessTime")
    private DateTime mAccessTime;

    @JsonProperty("seen")
    private boolean mSeen;

    @JsonProperty("hidden")
    private boolean mHidden;

    public Profile getProfile() {
        return mProfile;
    }

    public DateTime getAccessTime() {
        return mAccessTime;
    }

    public boolean isSeen() {
        return mSeen;
    }

    public void setSeen(boolean seen) {
        mSeen = seen;
    }

    public boolean isHidden() {
        return mHidden;
    }

    @Override
    public String toString() {
        return "Guest{" +
                "mProfile=" + mProfile +
                ", mAccessTime=" + mAccessTime +
                ", mSeen=" + mSeen +
                ", mHidden=" + mHidden +
                '}';
    }


    /**
     * A concrete subclass keeps the Guest element type at runtime, so a whole JSON array can be
     * read in one call.
     */
    public static class List extends ArrayList<Guest> {
    }
}
