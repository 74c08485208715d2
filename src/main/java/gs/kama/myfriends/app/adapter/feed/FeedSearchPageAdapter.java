/*
 * Supplies the two search tabs to a view pager. getItem builds a new tag or nickname search
 * fragment, and getPageTitle resolves the title key for each position. The page count comes from
 * the title array. instantiateItem and destroyItem keep a sparse array of live fragments, so
 * getFragment can reach the one the pager holds.
 */
package gs.kama.myfriends.app.adapter.feed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.locale.LocalizationKeys;
import gs.kama.myfriends.app.ui.fragment.feed.FeedSearchNicknameFragment;
import gs.kama.myfriends.app.ui.fragment.feed.FeedSearchTagsFragment;

/**
 * The feed search tabs: hash tags at position 0, users by nickname at position 1.
 */
public class FeedSearchPageAdapter extends FragmentStatePagerAdapter {
    /**
     * Only the tags position has a name; getItem sends every other position to the nickname
     * search.
     */
    private static final int POSITION_TAB_TAGS = 0;

    private static final String[] TITLES = {
            LocalizationKeys.Feed.FEED_TAGS,
            LocalizationKeys.Feed.FEED_NICKNAME};

    /**
     * Tracks only currently instantiated fragments, keyed by tab position.
     */
    private final SparseArray<Fragment> mFragments = new SparseArray<>();

    public FeedSearchPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // getCount is fixed at 2, so position 1 is the only one that reaches the nickname branch.
        return position == POSITION_TAB_TAGS ?
                FeedSearchTagsFragment.newInstance() : FeedSearchNicknameFragment.newInstance();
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
        // This keeps the fragment returned by the superclass, which may be restored from saved
        // state rather than a fresh getItem result.
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is cleared first so that getFragment returns null once the pager drops this
        // page.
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
