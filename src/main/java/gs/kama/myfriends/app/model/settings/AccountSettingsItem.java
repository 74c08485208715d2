/*
 * Settings rows for the account screen, each tagged with an AccountSettingsItemId so a click can
 * be routed by id rather than by its text. Display data is kept by the base class, and the id-only
 * constructor builds a divider row with no text.
 */
package gs.kama.myfriends.app.model.settings;

public class AccountSettingsItem extends BaseSettingsItem {

    private AccountSettingsItemId mId;

    public enum AccountSettingsItemId {
        Email,
        Phone,
        Password,
        Language,
        DeleteAccount,
        Divider,
        Nickname
    }

    public AccountSettingsItem(AccountSettingsItemId id) {
        super(true);
        mId = id;
    }

    public AccountSettingsItem(AccountSettingsItemId id, String text, String description, int drawable) {
        super(text, description, drawable);
        mId = id;
    }

    public AccountSettingsItem(AccountSettingsItemId id, String text, String description, int drawable, int colorDescResId) {
        super(text, description, drawable, colorDescResId);
        mId = id;
    }

    public AccountSettingsItemId getId() {
        return mId;
    }

}
