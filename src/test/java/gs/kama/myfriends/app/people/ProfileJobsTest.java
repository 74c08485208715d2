package gs.kama.myfriends.app.people;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import org.junit.Test;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.fragment.friends.FriendsFragment;
import gs.kama.myfriends.app.ui.fragment.profile.AbstractProfileFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileFragment;
import gs.kama.myfriends.app.util.NavigationManager;
import stubs.server.State;

/**
 * Another user's profile: its header and about pages from the stand-in, follow, block and
 * unblock.
 */
public class ProfileJobsTest extends PeopleTest {

    @Test
    public void anotherUsersProfileOffersFollowBlockAndUnblock() {
        State state = server.getState();
        String me = state.addUser("pr.other@example.com", "secret1", "Paula", "FEMALE");
        final String oscar = state.addUser("pr.other.o@example.com", "secret1", "Oscar", "MALE");
        MainActivity main = signIn("pr.other@example.com", "secret1");

        NavigationManager.getInstance().addChild(AbstractProfileFragment.newInstance(oscar, AbstractProfileFragment.ProfileViewSource.search));
        final ProfileFragment profile = page(ProfileFragment.class);
        waitForTexts(profile::getView, "Oscar Known", "Moscow", "Male", "Personal photos");

        final View follow = profile.getView().findViewById(R.id.subscribe_button);
        waitUntil("the follow button", follow::isEnabled);
        follow.performClick();
        waitUntil("the follow", () -> state.follows(me, oscar));

        menu(main).performIdentifierAction(R.id.menu_item_profile_block, 0);
        waitUntil("the block", () -> state.bans(me, oscar));

        // Opened again from another page, the profile offers to unblock.
        open(main, NavigationItem.NavigationItemId.Friends, FriendsFragment.class);
        NavigationManager.getInstance().addChild(AbstractProfileFragment.newInstance(oscar, AbstractProfileFragment.ProfileViewSource.search));
        waitUntil("the unblock item", () -> NavigationManager.getInstance().getContentFragment() != profile
                && NavigationManager.getInstance().getContentFragment() instanceof ProfileFragment
                && "Unlock".equals(blockTitle(main)));
        menu(main).performIdentifierAction(R.id.menu_item_profile_block, 0);
        waitUntil("the unblock", () -> !state.bans(me, oscar));
    }

    /** The toolbar's menu as it is now (the screen rebuilds it after a change). */
    private static Menu menu(MainActivity main) {
        return ((ProfileFragment) NavigationManager.getInstance().getContentFragment()).getToolbar().getMenu();
    }

    private static String blockTitle(MainActivity main) {
        MenuItem item = menu(main).findItem(R.id.menu_item_profile_block);
        return item == null ? null : String.valueOf(item.getTitle());
    }
}
