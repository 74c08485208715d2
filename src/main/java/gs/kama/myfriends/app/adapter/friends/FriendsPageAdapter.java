/*
 * Supplies three friends-list tabs for one user to a pager hosted inside a fragment, so the child
 * fragment manager owns the tab fragments. getItem builds a new list fragment for the stored user
 * id, and titles are localization keys resolved per position. The length of the key array sets the
 * tab count. instantiateItem and destroyItem keep a sparse array of live fragments that
 * getFragment reads.
 */
package gs.kama.myfriends.app.adapter.friends;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.fragment.friends.FollowersListFragment;
import gs.kama.myfriends.app.ui.fragment.friends.FollowingsListFragment;
import gs.kama.myfriends.app.ui.fragment.friends.FriendsListFragment;

/**
 * The friends tabs of one user: followings at 0, followers at 1 and mutual friends at 2. A null
 * user id means the signed-in user.
 */
public class FriendsPageAdapter extends FragmentStatePagerAdapter {
    /**
     * Only the first two positions have names; getItem's default branch builds the mutual friends
     * list for position 2.
     */
    private static final int POSITION_TAB_FOLLOWINGS = 0;
    private static final int POSITION_TAB_FOLLOWERS = 1;

    /**
     * These are literal localization keys, and their order must match the positions handled in
     * getItem.
     */
    private static final String[] TITLES = {"$profile.followings", "$profile.followers", "$feedFilter.tabFriends"};

    /**
     * Passed unchanged to every tab fragment; it may be null.
     */
    private final String mUserId;
    /**
     * Tracks only currently instantiated fragments, keyed by tab position.
     */
    private final SparseArray<Fragment> mFragments = new SparseArray<>();

    public FriendsPageAdapter(Fragment fragment, String userId) {
        // The child fragment manager ties the tab fragments to the hosting fragment's lifecycle,
        // so they are restored along with it.
        super(fragment.getChildFragmentManager());
        mUserId = userId;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case POSITION_TAB_FOLLOWINGS:
                fragment = FollowingsListFragment.newInstance(mUserId);
                break;
            case POSITION_TAB_FOLLOWERS:
                fragment = FollowersListFragment.newInstance(mUserId);
                break;
            // Reached by position 2 and by any higher position.
            default:
                fragment = FriendsListFragment.newInstance(mUserId);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Localization.getString(TITLES[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Stores the fragment the superclass returns, which after a state restore is the restored
        // one rather than a new getItem result.
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before destruction so that getFragment returns null for pages the
        // pager has released.
        mFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null for a tab whose fragment is not currently instantiated.
     */
    public Fragment getFragment(int position) {
        return mFragments.get(position);
    }
}
