/*
 * Builds the request body for reporting something, carrying one Reason.
 */
package gs.kama.myfriends.app.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Complaint {

    @JsonProperty("reason")
    private final Reason mReason;

    public Complaint(Reason reason) {
        this.mReason = reason;
    }

    public enum Reason {

        /**
         * Each reason keeps a localization key for its display text. The key does not go into the
         * JSON.
         */
        SPAM("$moderation.reason.spam"),
        COMMERCE("$moderation.reason.commerce"),
        INAPPROPRIATE_BEHAVIOR("$moderation.reason.inappropriate.behavior"),
        INAPPROPRIATE_CONTENT("$moderation.reason.inappropriate.content"),
        INAPPROPRIATE_PROFILE("$moderation.reason.inappropriate.profile");

        private final String mLocaleKey;

        Reason(String localeKey) {
            mLocaleKey = localeKey;
        }

        public String getLocaleKey() {
            return mLocaleKey;
        }
    }

    /**
     * Lower-case constants, so their names are used exactly as written wherever they are turned
     * into text.
     */
    public static enum Type {
        profiles, comments, activities
    }
}
