/*
 * Holds the display data shared by the settings rows: title, description, icon resource,
 * description color resource, an enabled flag and whether the row is only a divider. Subclasses
 * add an id. All values are fixed at construction except the enabled flag.
 */
package gs.kama.myfriends.app.model.settings;

import gs.kama.myfriends.app.R;

public class BaseSettingsItem {

    private String mText;
    private String mDescription;
    private int mDrawableResId;
    private boolean mIsDivider;
    /**
     * Rows start enabled; only setEnabled changes this.
     */
    private boolean mEnabled = true;
    /**
     * Default description color, kept unless the four-argument constructor replaces it.
     */
    private int mColorDescResId = R.color.settings_item_desc;

    public BaseSettingsItem(String text, String description, int drawableResId) {
        mText = text;
        mDescription = description;
        mDrawableResId = drawableResId;
        mIsDivider = false;
    }

    /**
     * A divider row leaves text and description null and the drawable id at zero.
     */
    public BaseSettingsItem(boolean isDivider) {
        mIsDivider = isDivider;
    }

    public BaseSettingsItem(String text, String description, int drawableResId, int colorDescResId) {
        // Chains to the three-argument constructor first so text, icon and the divider flag are
        // set, then overrides the default color.
        this (text, description, drawableResId);
        mColorDescResId = colorDescResId;
    }

    public String getText() {
        return mText;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getDrawableResId() {
        return mDrawableResId;
    }

    public boolean isDivider() {
        return mIsDivider;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.mEnabled = enabled;
    }

    public int getColorDescResId() {
        return mColorDescResId;
    }

}
