/*
 * Bonus comet notification. Jackson fills a nested like notification from "payload", the bonus
 * data, and the current and previous balances, but only the bonus and the like message have
 * getters.
 */
package gs.kama.myfriends.app.api.model.comet.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.bonus.Bonus;

import java.io.Serializable;

/**
 * Comet message with bonus notification information.
 */
@SuppressWarnings("unused")
public class BonusNotificationMessage implements Serializable {
    @JsonProperty("payload") private LikeNotificationMessage like;

    /**
     * Starts as an empty Bonus, so getBonusData returns an object even when the message has no
     * "bonus" key.
     */
    @JsonProperty("bonus")
    private Bonus bonus = new Bonus();

    @JsonProperty("balance") private int balance;

    @JsonProperty("previousBalance") private int previousBalance;

    public Bonus getBonusData() {
        return bonus;
    }

    public LikeNotificationMessage getLikeMessage() {
        return like;
    }
}
