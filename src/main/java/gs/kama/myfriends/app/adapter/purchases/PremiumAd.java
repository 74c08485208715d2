/*
 * Describes one premium advantage page: small and large drawable ids, a text color, and a key from
 * which the title and description are looked up in Localization. For example, the key
 * "invisibleMode" yields "$premiumAdvantages.invisibleMode.title" and
 * "$premiumAdvantages.invisibleMode.desc".
 */
package gs.kama.myfriends.app.adapter.purchases;

import gs.kama.myfriends.app.locale.Localization;

import java.io.Serializable;

/**
 * Premium ad info
 * <p/>
 */
public class PremiumAd implements Serializable {

    private static final long serialVersionUID = 5699397526348224315L;

    private final int mDrawableId;
    private final int mLargeDrawableId;
    private final String mKey;
    private final int mColor;

    public PremiumAd(int drawableId, int largeDrawableId, String key, int color) {
        mDrawableId = drawableId;
        mLargeDrawableId = largeDrawableId;
        mKey = key;
        mColor = color;
    }

    public int getDrawableId() {
        return mDrawableId;
    }

    public int getLargeDrawableId() {
        return mLargeDrawableId;
    }

    public int getColor() {
        return mColor;
    }

    private String getKey() {
        return String.format("$premiumAdvantages.%s", mKey);
    }

    private String getLocalizedKey(String localized) {
        return Localization.getString(localized);
    }

    public String getTitle() {
        // The text is looked up on each call and is not stored.
        return getLocalizedKey(String.format("%s.title", getKey()));
    }

    public String getDescription() {
        return getLocalizedKey(String.format("%s.desc", getKey()));
    }

}
