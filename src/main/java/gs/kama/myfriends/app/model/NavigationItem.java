/*
 * Describes one navigation menu entry: an id from the nested enum, a drawable resource id and
 * whether the entry can be selected. The enum also carries a "$menu." locale key for each entry.
 */
package gs.kama.myfriends.app.model;

public class NavigationItem {
    private final NavigationItemId mId;
    private final int mDrawableResId;
    private final boolean mIsSelectable;

    /**
     * Defaults the drawable to -1 and makes the entry not selectable.
     */
    public NavigationItem(NavigationItemId id) {
        this(id, -1, false);
    }

    public NavigationItem(NavigationItemId id, int drawable, boolean isSelectable) {
        mId = id;
        mDrawableResId = drawable;
        mIsSelectable = isSelectable;
    }

    public NavigationItemId getId() {
        return mId;
    }

    public int getDrawableResId() {
        return mDrawableResId;
    }

    public boolean isSelectable() {
        return mIsSelectable;
    }

    /**
     * Whether an item is a divider comes from its id alone; the Divider id has an empty locale
     * key.
     */
    public boolean isDivider() {
        return mId == NavigationItemId.Divider;
    }

    public enum NavigationItemId {
        Profile("$menu.profile"),
        Feed("$menu.feed"),
        Search("$menu.search"),
        Wishes("$menu.wishes"),
        Dialogs("$menu.messages"),
        Notifications("$menu.notifications"),
        Friends("$menu.friends"),
        Settings("$menu.settings"),
        Logout("$menu.singOut"),
        Divider("");

        private String mLocaleKey;

        NavigationItemId(String localeKey) {
            mLocaleKey = localeKey;
        }

        public String getLocaleKey() {
            return mLocaleKey;
        }
    }
}
