/*
 * Checks FriendsPageAdapter for one user id. It has three tabs: the followings, followers and
 * mutual friends lists, each given that id in its arguments. Their titles come from the
 * localization set on the App. The adapter is built from a host fragment, so the test first
 * attaches one to a started activity.
 */
package gs.kama.myfriends.app.adapter.friends;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.fragment.friends.FollowersListFragment;
import gs.kama.myfriends.app.ui.fragment.friends.FollowingsListFragment;
import gs.kama.myfriends.app.ui.fragment.friends.FriendsListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The friends screen's tabs of one user: followings, followers, mutual friends.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsPageAdapterTest {

    @Test
    public void tabsListTheUsersFollowingsFollowersAndFriends() throws Exception {
        // Only the three keys the tab titles read are set, written with single quotes that are
        // turned into double quotes before parsing.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ((App) activity.getApplication()).setLocalization(new ObjectMapper().readValue(("{'result':{'messages':{"
                + "'profile.followings':'Following','profile.followers':'Followers','feedFilter.tabFriends':'Friends'}}}")
                .replace('\'', '"'), Localization.class));
        Fragment host = new Fragment();
        // commitNow adds the host at once, so it is already in the activity when the adapter is
        // built from it.
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();

        FriendsPageAdapter adapter = new FriendsPageAdapter(host, "1001");

        assertEquals(3, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof FollowingsListFragment);
        assertTrue(adapter.getItem(1) instanceof FollowersListFragment);
        assertTrue(adapter.getItem(2) instanceof FriendsListFragment);
        // Every tab gets the same user id, not just the first.
        for (int i = 0; i < 3; i++) {
            assertEquals("1001", adapter.getItem(i).getArguments().getString("ARG_USER_ID"));
        }
        assertEquals("Following", adapter.getPageTitle(0));
        assertEquals("Followers", adapter.getPageTitle(1));
        assertEquals("Friends", adapter.getPageTitle(2));
    }
}
