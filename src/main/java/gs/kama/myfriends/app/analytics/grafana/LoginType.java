/*
 * Lists the login methods reported in analytics, each written as its own name. A static table
 * filled from every constant turns incoming strings back into constants.
 */
package gs.kama.myfriends.app.analytics.grafana;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

public enum LoginType {

    /**
     * UNKNOWN has a real string, so it round-trips as "UNKNOWN", unlike the null-valued UNKNOWN of
     * AdvertisementType.
     */
    EMAIL("EMAIL"), PHONE("PHONE"), FACEBOOK("FACEBOOK"), VK("VK"), ODNOKLASSNIKI("ODNOKLASSNIKI"), FOURSQUARE("FOURSQUARE"), GOOGLE("GOOGLE"), LINKEDIN("LINKEDIN"), ORKUT("ORKUT"), TWITTER("TWITTER"), MAILRU("MAILRU"), INSTAGRAM("INSTAGRAM"), UNKNOWN("UNKNOWN");

    private final String mValue;
    private static final Map<String, LoginType> CONSTANTS = new HashMap<>();

    static {
        for (LoginType c : values()) {
            CONSTANTS.put(c.mValue, c);
        }
    }

    LoginType(String value) {
        mValue = value;
    }

    @Override
    @JsonValue
    public String toString() {
        return this.mValue;
    }

    @JsonCreator
    public static LoginType fromValue(String value) {
        LoginType constant = CONSTANTS.get(value);
        // Strings not in the table, and null, fall back to UNKNOWN instead of failing
        // deserialization.
        if (constant == null) {
            constant = UNKNOWN;
        }
        return constant;
    }

}
