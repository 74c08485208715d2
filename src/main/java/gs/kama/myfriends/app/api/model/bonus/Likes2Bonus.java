/*
 * Describes the second likes bonus. It matches Likes1Bonus in its texts and placeholders, and
 * differs only in its type tag and dialog title key.
 */
package gs.kama.myfriends.app.api.model.bonus;

import gs.kama.myfriends.app.locale.Localization;

public class Likes2Bonus extends Bonus {
    @Override
    public String getType() {
        return Bonus.TYPE_LIKES_2;
    }

    @Override
    public String getDialogTitle() {
        return Localization.getString("$bonus.like2.title");
    }

    @Override
    public String getDialogMessage() {
        String result = Localization.getString("$popup.bonus.likes.message");

        // The bonus amount is filled in first, and the likes count from the context frequency is
        // filled in next.
        result = result.replace("{bonusAmount}", String.valueOf(getAmount()));

        // A context must be present here; with frequency 25 the placeholder "{likesAmount}"
        // becomes "25".
        return result.replace("{likesAmount}", String.valueOf(getBonusDataContext().getFrequency()));
    }

    @Override
    public String getNotificationMessage() {
        String result = Localization.getString("$notifications.bonus.likes.message");
        // The notification placeholder "{amount}" holds the likes count (the frequency), not
        // getAmount().
        return result.replace("{amount}", String.valueOf(getBonusDataContext().getFrequency()));
    }
}
