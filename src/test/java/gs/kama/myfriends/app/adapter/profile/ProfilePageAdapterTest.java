/*
 * Checks ProfilePageAdapter's four tabs for a given user id: about, photos, feed and gifts, where
 * the feed and gifts fragments receive that id in their arguments. With a null user id, the first
 * tab is ProfileAboutSelfFragment instead. setUp attaches a host fragment to a started activity,
 * because the adapter is built from a fragment.
 */
package gs.kama.myfriends.app.adapter.profile;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.ui.fragment.albums.AlbumsWithPhotoListFragment;
import gs.kama.myfriends.app.ui.fragment.feed.FeedListFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileAboutFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileAboutSelfFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileGiftsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The profile screen's tabs: about (editable on one's own profile), photos, feed and gifts.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePageAdapterTest {

    private Fragment mHost;

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        mHost = new Fragment();
        // commitNow attaches the host before the test builds an adapter on it, with no transaction
        // left pending.
        activity.getSupportFragmentManager().beginTransaction().add(mHost, "host").commitNow();
    }

    @Test
    public void anotherUsersTabsShowThatUser() {
        ProfilePageAdapter adapter = new ProfilePageAdapter(mHost, "2002");

        assertEquals(4, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof ProfileAboutFragment);
        assertTrue(adapter.getItem(1) instanceof AlbumsWithPhotoListFragment);
        Fragment feed = adapter.getItem(2);
        assertTrue(feed instanceof FeedListFragment);
        // The feed tab uses type OWN, the same type as the feed screen's third tab, scoped here to
        // the given user id.
        assertEquals(Action.FeedType.OWN, feed.getArguments().getSerializable("EXTRA_KEY_FEED_TYPE"));
        assertEquals("2002", feed.getArguments().getString("EXTRA_KEY_USER_ID"));
        assertTrue(adapter.getItem(3) instanceof ProfileGiftsFragment);
        // The gifts tab is given the same user id as the feed tab.
        assertEquals("2002", adapter.getItem(3).getArguments().getString("EXTRA_KEY_USER_ID"));
    }

    @Test
    public void ownProfileOpensTheEditableAboutTab() {
        // A null user id selects the editable about fragment for the first tab.
        assertTrue(new ProfilePageAdapter(mHost, null).getItem(0) instanceof ProfileAboutSelfFragment);
    }
}
