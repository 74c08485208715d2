/*
 * Lists the premium features a purchase prompt can promote. Each one holds a drawable id and
 * localization keys for its title, description and activate button.
 * PremiumAccountBottomSheetDialog reads them through the getters and receives the constant as a
 * Serializable argument.
 */
package gs.kama.myfriends.app.ui.dialog.purchase;

import android.support.annotation.DrawableRes;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.locale.Localization;

import java.io.Serializable;

public enum PremiumFeature implements Serializable {

    INVISIBLE_MODE_SELF(R.drawable.ic_perm_hidden_small, "$permission.hiddenUser",
            "$premiumAdvantages.invisibleMode.desc", "$controls.permission.becomeInvisible"),

    INVISIBLE_MODE_OTHER(R.drawable.ic_perm_hidden_small, "$permission.hiddenUser",
            "$notifications.hiddenUser", "$controls.permission.becomeInvisible"),

    /**
     * This constant and PREMIUM_GIFTS_ACCESS have icon 0 and no button key, and reuse the generic
     * purchase popup title key.
     */
    PROFILE_ALLOCATION(0, "$premium.buyPopupTitle",
            "$premiumAdvantages.profileAllocation.desc", null),

    ONLINE_STATUS_MANAGEMENT(R.drawable.ic_perm_status_small, "$permission.hiddenStatus",
            "$premiumAdvantages.onlineStatusManagement.desc", "$controls.permission.hideStatus"),

    ADVANCED_SEARCH(R.drawable.ic_perm_search_small, "$permission.advancedSearch",
            "$premiumAdvantages.advancedSearch.desc", "$controls.activate"),

    ADVANCED_CONTACT_LIMIT(R.drawable.ic_perm_limit_small, "$permission.contactsLimit",
            "$premiumAdvantages.advancedContactsLimit.desc", "$controls.permission.limit"),

    PREMIUM_GIFTS_ACCESS(0, "$premium.buyPopupTitle",
            "$premiumAdvantages.premiumGiftsAccess.desc", null);

    private int mIcon;
    private String mTitle;
    private String mDescription;
    private String mButtonKey;

    PremiumFeature(@DrawableRes final int icon, final String title, final String description, final String buttonKey) {
        mIcon = icon;
        mTitle = title;
        mDescription = description;
        mButtonKey = buttonKey;
    }

    @DrawableRes
    public int getIcon() {
        return mIcon;
    }

    /**
     * Returns the title key unchanged, while the description and button getters resolve their keys
     * through Localization.
     */
    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return Localization.getString(mDescription);
    }

    public String getButtonKey() {
        return Localization.getString(mButtonKey);
    }
}
