/*
 * Holds the bonus "context" JSON object, whose frequency the likes bonuses show as a likes count.
 */
package gs.kama.myfriends.app.api.model.bonus;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class BonusContext implements Serializable {
    @JsonProperty("frequency")
    private int frequency;

    public int getFrequency() {
        return frequency;
    }
}
