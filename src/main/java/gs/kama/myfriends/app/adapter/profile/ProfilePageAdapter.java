/*
 * Supplies four profile tabs for one user to a pager inside a fragment, through that fragment's
 * child fragment manager. getItem creates a new fragment per position. For the about tab it checks
 * whether the stored id is empty or belongs to the signed-in user, and the other tabs receive the
 * id as is. Titles are localization keys resolved per position, and their count sets the tab
 * count. instantiateItem and destroyItem keep a sparse array of live fragments for getFragment.
 */
package gs.kama.myfriends.app.adapter.profile;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.locale.LocalizationKeys;
import gs.kama.myfriends.app.ui.fragment.albums.AlbumsWithPhotoListFragment;
import gs.kama.myfriends.app.ui.fragment.feed.FeedListFragmentFactory;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileAboutFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileAboutSelfFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileGiftsFragment;
import gs.kama.myfriends.app.util.AccountUtils;

/**
 * The profile tabs of one user: about at 0 (the editable variant for the signed-in user), photos
 * at 1, the user's feed at 2 and gifts at 3.
 */
public class ProfilePageAdapter extends FragmentStatePagerAdapter {
    /**
     * Gifts has no constant; it is position 3, reached through getItem's default branch.
     */
    private static final int POSITION_TAB_ABOUT = 0;
    private static final int POSITION_TAB_PHOTOS = 1;
    private static final int POSITION_TAB_FEED = 2;

    /**
     * The order must match getItem's positions: about, photos, feed, then gifts.
     */
    private static final String[] TITLES = {
            LocalizationKeys.Profile.ABOUT,
            LocalizationKeys.Profile.PHOTOS,
            LocalizationKeys.Feed.FEED_PROFILE,
            LocalizationKeys.Profile.GIFTS};

    private final String mUserId;
    /**
     * Tracks only currently instantiated fragments, keyed by tab position.
     */
    private final SparseArray<Fragment> mFragments = new SparseArray<>();

    public ProfilePageAdapter(Fragment fragment, String userId) {
        super(fragment.getChildFragmentManager());
        mUserId = userId;
    }

    /**
     * True for a null or empty id as well as for the signed-in user's own id, so either way of
     * opening one's own profile gets the editable about tab.
     */
    private boolean isOwnProfile() {
        return TextUtils.isEmpty(mUserId) || AccountUtils.isCurrentUserId(mUserId);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case POSITION_TAB_ABOUT:
                // The self variant takes no id, while the other variant needs mUserId.
                fragment = isOwnProfile() ? ProfileAboutSelfFragment.newInstance() : ProfileAboutFragment.newInstance(mUserId);
                break;
            case POSITION_TAB_PHOTOS:
                fragment = AlbumsWithPhotoListFragment.newInstance(mUserId);
                break;
            case POSITION_TAB_FEED:
                // Unlike the about tab, this tab gets mUserId even when it is empty.
                fragment = FeedListFragmentFactory.getOwnFeedFragment(mUserId);
                break;
            default:
                // Reached by position 3 and by any higher position.
                fragment = ProfileGiftsFragment.newInstance(mUserId);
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
        // Overwrites any earlier entry at this position.
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is dropped first so that getFragment does not hand out a destroyed fragment.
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
