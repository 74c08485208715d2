/*
 * Serves as the base model for a bonus read from JSON, and also as the concrete class for the
 * START bonus. The "type" property picks the subclass when the JSON is read. Each subclass
 * overrides getType and some of the localized texts. Every text is read through Localization, and
 * the amount or context numbers are then put into its placeholders.
 */
package gs.kama.myfriends.app.api.model.bonus;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import gs.kama.myfriends.app.locale.Localization;

import java.io.Serializable;

/**
 * Jackson matches the JSON "type" value against these names: START builds a plain Bonus and each
 * of the other three builds its subclass. Because defaultImpl is Void, an unrecognized type id
 * gives null rather than an object.
 */
@JsonSubTypes({
        @JsonSubTypes.Type(name = Bonus.TYPE_START, value = Bonus.class),
        @JsonSubTypes.Type(name = Bonus.TYPE_AVATAR, value = AvatarBonus.class),
        @JsonSubTypes.Type(name = Bonus.TYPE_LIKES_1, value = Likes1Bonus.class),
        @JsonSubTypes.Type(name = Bonus.TYPE_LIKES_2, value = Likes2Bonus.class),
})
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, property = "type", defaultImpl = Void.class)
public class Bonus implements Serializable {
    public static final String TYPE_START = "START";
    public static final String TYPE_AVATAR = "AVATAR";
    public static final String TYPE_LIKES_1 = "LIKES_1";
    public static final String TYPE_LIKES_2 = "LIKES_2";
    @JsonProperty("amount")
    private int amount;
    @JsonProperty("context")
    private BonusContext context;

    // Always START here; each subclass returns its own constant, which keeps getType in line with
    // the JSON name that chose the class.
    public String getType() {
        return TYPE_START;
    }

    public int getAmount() {
        return amount;
    }

    public String getDialogTitle() {
        return Localization.getString("$bonus.start.title");
    }

    public String getDialogMessage() {
        String result = Localization.getString("$bonus.start.message");

        // The placeholder "{coins}" is replaced with the amount; a START bonus of 100 shows "100"
        // there.
        return result.replace("{coins}", String.valueOf(getAmount()));
    }

    public String getNotificationTitle() {
        // Appends the amount after one space, so a localized title "Bonus" with an amount of 50
        // becomes "Bonus 50".
        return Localization.getString("$notifications.bonus.title") + " " + getAmount();
    }

    public String getNotificationMessage() {
        // Empty by default; only subclasses that override this supply a notification body.
        return "";
    }

    public BonusContext getBonusDataContext() {
        return context;
    }
}
