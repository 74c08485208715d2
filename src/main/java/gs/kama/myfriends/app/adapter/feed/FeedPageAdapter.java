/*
 * Supplies the three feed tabs to a view pager. getItem builds a new feed-list fragment through
 * the factory for each position, getPageTitle resolves a fixed localization key per position, and
 * getCount is the length of that key array, so titles and tabs stay in step. instantiateItem and
 * destroyItem mirror the pager's live fragments into a sparse array. getFragment therefore returns
 * the fragment the pager holds, restored or new, rather than one that getItem would create afresh.
 */
package gs.kama.myfriends.app.adapter.feed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.locale.LocalizationKeys;
import gs.kama.myfriends.app.ui.fragment.feed.FeedListFragmentFactory;
import gs.kama.myfriends.app.util.AccountUtils;

/**
 * The feed tabs: recommended posts around the user, the friends feed and the user's own feed.
 */
public class FeedPageAdapter extends FragmentStatePagerAdapter {
    /**
     * Positions must match the order of TITLES, and getCount is taken from TITLES, so adding a tab
     * means adding both a key there and a case in getItem.
     */
    private static final int POSITION_TAB_RECOMMENDED = 0;
    private static final int POSITION_TAB_FRIENDS = 1;
    private static final int POSITION_TAB_OWN = 2;

    /**
     * These are localization keys, not display text; getPageTitle resolves one on each call.
     */
    private static final String[] TITLES = {
            LocalizationKeys.Feed.FEED_RECOMMENDED,
            LocalizationKeys.Feed.FEED_FRIENDS,
            LocalizationKeys.Feed.FEED_PROFILE};

    /**
     * Tracks only currently instantiated fragments, keyed by tab position.
     */
    private final SparseArray<Fragment> mFragments = new SparseArray<>();

    public FeedPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Any position other than 0 and 1 falls through to the own feed, and getCount limits the
        // pager to positions 0 through 2.
        switch (position) {
            case POSITION_TAB_RECOMMENDED:
                fragment = FeedListFragmentFactory.getRecommendedFeedFragment();
                break;
            case POSITION_TAB_FRIENDS:
                fragment = FeedListFragmentFactory.getSelfFeedFragment();
                break;
            case POSITION_TAB_OWN:
            default:
                // The own feed is bound to whatever user id is signed in at the moment the
                // fragment is built.
                fragment = FeedListFragmentFactory.getOwnFeedFragment(AccountUtils.getCurrentUserId());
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
        // Records the fragment the pager actually uses, whether restored or newly created.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // put overwrites any entry already at this position, so a re-instantiated tab replaces its
        // older fragment.
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before the superclass destroys the page, so getFragment never
        // returns a fragment the pager has released.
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
