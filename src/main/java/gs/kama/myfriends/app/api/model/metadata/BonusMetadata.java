/*
 * Pairs an enabled flag with Bonus data from the bonus key; the Bonus defaults to a new instance
 * when that key is absent.
 */
package gs.kama.myfriends.app.api.model.metadata;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.bonus.Bonus;

import java.io.Serializable;

public class BonusMetadata implements Serializable {
    @JsonProperty("enabled")
    private boolean enabled;

    @JsonProperty("bonus")
    private Bonus bonus = new Bonus();

    public boolean isEnabled() {
        return enabled;
    }

    public Bonus getBonusData() {
        return bonus;
    }
}
