/*
 * Defines the three counter row types in display order. Each pairs an icon resource with a
 * '$'-prefixed key as its title, the same form of key that other classes here pass to
 * Localization.getString.
 */
package gs.kama.myfriends.app.adapter.profile;

import gs.kama.myfriends.app.R;

public enum ProfileFriendsType implements AbstractProfileDetailItemType {

    FRIENDS(R.drawable.friends_icn, "$feedFilter.tabFriends"),
    FOLLOWERS(R.drawable.subscribers_icn, "$profile.followers"),
    FOLLOWING(R.drawable.subscription_icn, "$profile.followings");

    private int mIconResId;

    private String mTitle;

    ProfileFriendsType(int iconResId, String title) {
        mIconResId = iconResId;
        mTitle = title;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public int getIconResId() {
        return mIconResId;
    }
}
