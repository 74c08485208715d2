/*
 * Describes the first likes bonus. Its dialog and notification texts show both the bonus amount
 * and the likes count, which comes from the context frequency.
 */
package gs.kama.myfriends.app.api.model.bonus;

import gs.kama.myfriends.app.locale.Localization;

public class Likes1Bonus extends Bonus {
    @Override
    public String getType() {
        return Bonus.TYPE_LIKES_1;
    }

    @Override
    public String getDialogTitle() {
        return Localization.getString("$bonus.like1.title");
    }

    @Override
    public String getDialogMessage() {
        // Shares the message template with Likes2Bonus; only the title key is different.
        String result = Localization.getString("$popup.bonus.likes.message");

        result = result.replace("{bonusAmount}", String.valueOf(getAmount()));

        // Needs a context object, because the likes count is read from it. With amount 20 and
        // frequency 10, "{bonusAmount}" becomes "20" and "{likesAmount}" becomes "10".
        return result.replace("{likesAmount}", String.valueOf(getBonusDataContext().getFrequency()));
    }

    @Override
    public String getNotificationMessage() {
        String result = Localization.getString("$notifications.bonus.likes.message");
        // In this template the likes count fills "{amount}", not the bonus amount.
        return result.replace("{amount}", String.valueOf(getBonusDataContext().getFrequency()));
    }
}
