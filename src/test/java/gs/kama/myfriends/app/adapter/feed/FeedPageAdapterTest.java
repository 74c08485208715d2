/*
 * Checks the tabs that FeedPageAdapter and HashTagFeedPageAdapter build. Each tab's fragment
 * carries its feed type in its arguments, and the titles come from the App's localization. setUp
 * fills the localization with just the keys the titles look up, on a plain FragmentActivity that
 * supplies the fragment manager and the App.
 */
package gs.kama.myfriends.app.adapter.feed;

import android.support.v4.app.FragmentActivity;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.locale.Localization;

import static org.junit.Assert.assertEquals;

/**
 * The feed screen's tabs, and the single tab of a hashtag's feed.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedPageAdapterTest {

    private FragmentActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // The localization JSON is written with single quotes, which are replaced by double quotes
        // before parsing, so that no escaping is needed.
        mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ((App) mActivity.getApplication()).setLocalization(new ObjectMapper().readValue(("{'result':{'messages':{"
                + "'feed.interesting':'Interesting','feed.friends':'Friends','profileFeed.headerFeed':'Feed'}}}")
                .replace('\'', '"'), Localization.class));
    }

    /**
     * Reads the feed type a tab's fragment was given, under the same arguments key the profile
     * tabs use.
     */
    private static Object typeOf(FeedPageAdapter adapter, int position) {
        return adapter.getItem(position).getArguments().getSerializable("EXTRA_KEY_FEED_TYPE");
    }

    @Test
    public void tabsAreTheRecommendedFriendsAndOwnFeeds() {
        FeedPageAdapter adapter = new FeedPageAdapter(mActivity.getSupportFragmentManager());

        assertEquals(3, adapter.getCount());
        // Order and titles match: RECOMMENDED under "Interesting", SELF under "Friends", OWN under
        // "Feed", each title found through the keys set in setUp.
        assertEquals(Action.FeedType.RECOMMENDED, typeOf(adapter, 0));
        assertEquals(Action.FeedType.SELF, typeOf(adapter, 1));
        assertEquals(Action.FeedType.OWN, typeOf(adapter, 2));
        assertEquals("Interesting", adapter.getPageTitle(0));
        assertEquals("Friends", adapter.getPageTitle(1));
        assertEquals("Feed", adapter.getPageTitle(2));
    }

    @Test
    public void hashTagFeedIsOneTabNamedAfterTheTag() {
        FeedPageAdapter adapter = new HashTagFeedPageAdapter(mActivity.getSupportFragmentManager(), "sunset");

        assertEquals(1, adapter.getCount());
        assertEquals(Action.FeedType.HASH_TAG, typeOf(adapter, 0));
        assertEquals("sunset", adapter.getItem(0).getArguments().getString("EXTRA_KEY_HASH_TAG"));
        // The tag goes into the arguments as given, while the title adds a leading "#".
        assertEquals("#sunset", adapter.getPageTitle(0));
    }
}
