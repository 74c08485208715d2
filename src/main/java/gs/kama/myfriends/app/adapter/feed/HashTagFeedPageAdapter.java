/*
 * A one-page pager for a single hash tag. Its title is the tag prefixed with "#", and its page is
 * the factory's hash tag feed fragment.
 */
package gs.kama.myfriends.app.adapter.feed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import gs.kama.myfriends.app.ui.fragment.feed.FeedListFragmentFactory;

public class HashTagFeedPageAdapter extends FeedPageAdapter {

    private final String mHashTag;

    public HashTagFeedPageAdapter(FragmentManager fm, String hashTag) {
        super(fm);
        mHashTag = hashTag;
    }

    @Override public CharSequence getPageTitle(int position) {
        return "#" + mHashTag;
    }

    /**
     * Ignores position and asks the factory for the fragment on every call.
     */
    @Override public Fragment getItem(int position) {
        return FeedListFragmentFactory.getHashTagFeedFragment(mHashTag);
    }

    @Override public int getCount() {
        return 1;
    }
}
