/*
 * Describes a bonus for the avatar type. It overrides the type tag and the localized dialog title,
 * dialog message and notification text, and keeps the notification title from Bonus.
 */
package gs.kama.myfriends.app.api.model.bonus;

import gs.kama.myfriends.app.locale.Localization;

public class AvatarBonus extends Bonus {
    @Override
    public String getType() {
        return Bonus.TYPE_AVATAR;
    }

    @Override
    public String getDialogTitle() {
        return Localization.getString("$bonus.avatar.title");
    }

    @Override
    public String getDialogMessage() {
        String result = Localization.getString("$popup.bonus.avatar.message");

        // The placeholder "{bonusAmount}" is filled with getAmount(), so an amount of 30 puts "30"
        // in its place.
        return result.replace("{bonusAmount}", String.valueOf(getAmount()));
    }

    @Override
    public String getNotificationMessage() {
        return Localization.getString("$notifications.bonus.avatar.message");
    }
}
