/*
 * Maps advertising-id kinds to and from their JSON strings through a table built once from every
 * constant. Strings it does not recognise read back as UNKNOWN instead of failing.
 */
package gs.kama.myfriends.app.analytics.grafana;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

public enum AdvertisementType {

    /**
     * UNKNOWN carries a null value, so it is written as JSON null. The table stores it under the
     * null key, which HashMap permits, so fromValue(null) finds UNKNOWN directly.
     */
    IDFA("IDFA"), AID("AID"), UNKNOWN(null);

    private final String mValue;
    private static final Map<String, AdvertisementType> CONSTANTS = new HashMap<>();

    static {
        for (AdvertisementType c : values()) {
            CONSTANTS.put(c.mValue, c);
        }
    }

    AdvertisementType(String value) {
        mValue = value;
    }

    @Override
    @JsonValue
    public String toString() {
        return this.mValue;
    }

    @JsonCreator
    public static AdvertisementType fromValue(String value) {
        AdvertisementType constant = CONSTANTS.get(value);
        if (constant == null) {
            constant = UNKNOWN;
        }
        return constant;
    }

}
