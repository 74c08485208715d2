/*
 * Callbacks for taps on the following, followers and friends rows of a profile, each given the
 * tapped row's item.
 */
package gs.kama.myfriends.app.adapter.profile;

public interface OnProfileAboutFriendsClickListener {
    public void onFollowingItemClick(AbstractProfileDetailItemType aboutDetailItem);
    public void onFollowersItemClick(AbstractProfileDetailItemType aboutDetailItem);
    public void onFriendsItemClick(AbstractProfileDetailItemType aboutDetailItem);
}
