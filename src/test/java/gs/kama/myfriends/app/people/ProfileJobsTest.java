/*
 * Drives another user's profile through the app against the stub server. Each test seeds the
 * shared State with two users, where Oscar follows the signed-in user. It signs in, opens Oscar's
 * profile through openFollower, then acts through the about page's follow button or the toolbar
 * menu. It then polls with waitUntil until the server state and the screen both show the change.
 * The about and title helpers look the child fragment and the menu up again on every call, so the
 * polling lambdas always read the current views.
 */
package gs.kama.myfriends.app.people;

import android.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.melnykov.fab.FloatingActionButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.fragment.friends.FollowersListFragment;
import gs.kama.myfriends.app.ui.fragment.friends.FriendsFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileAboutFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileFragment;
import stubs.server.State;

import static org.junit.Assert.assertTrue;

/**
 * Another user's profile, opened from the followers list: its write, follow and gift buttons and
 * its block and complain items; follow and unfollow, block and unblock, a complaint.
 */
public class ProfileJobsTest extends PeopleTest {

    @Test
    public void followAndUnfollowFromTheProfile() {
        State state = server.getState();
        String me = state.addUser("pj.follow@example.com", "secret1", "Paula", "FEMALE");
        String oscar = state.addUser("pj.follow.o@example.com", "secret1", "Oscar", "MALE");
        // Oscar must follow the signed-in user, because openFollower reaches his profile only
        // through the followers tab.
        state.follow(oscar, me);
        MainActivity main = signIn("pj.follow@example.com", "secret1");

        ProfileFragment profile = openFollower(main, "Oscar Known");
        View about = about(profile).getView();
        // On a profile of someone else, the write and gift buttons must both be on screen.
        assertTrue(about.findViewById(R.id.new_message_button).isShown() && about.findViewById(R.id.present_gift_button).isShown());
        FloatingActionButton follow = (FloatingActionButton) about.findViewById(R.id.subscribe_button);
        // The follow button's state is judged by its normal colour, read once here from the app's
        // resources.
        int unfollowColor = main.getResources().getColor(R.color.fab_unsubscribe);
        tap(follow);
        // Both conditions must hold together, so the check fails if only the server or only the
        // button has changed.
        waitUntil("the follow", () -> state.follows(me, oscar) && follow.getColorNormal() == unfollowColor);
        tap(follow);
        // The second tap on the same button reverses the first; since the follow colour is never
        // read, the check is only that the unfollow colour is gone.
        waitUntil("the unfollow", () -> !state.follows(me, oscar) && follow.getColorNormal() != unfollowColor);
    }

    @Test
    public void blockThenUnblockFromTheProfile() {
        State state = server.getState();
        String me = state.addUser("pj.block@example.com", "secret1", "Paula", "FEMALE");
        String oscar = state.addUser("pj.block.o@example.com", "secret1", "Oscar", "MALE");
        state.follow(oscar, me);
        MainActivity main = signIn("pj.block@example.com", "secret1");

        ProfileFragment profile = openFollower(main, "Oscar Known");
        // title returns null while the item is missing or hidden, so this also waits for the
        // toolbar menu to be inflated.
        waitUntil("the block item", () -> "Block".equals(title(profile, R.id.menu_item_profile_block)));
        // The menu item is run as a tap would run it; the same item id serves both block and
        // unblock, and its title says which comes next.
        profile.getToolbar().getMenu().performIdentifierAction(R.id.menu_item_profile_block, 0);
        // The ban must reach the server and the item's title must flip to "Unblock" before the
        // test goes on.
        waitUntil("the block", () -> state.bans(me, oscar) && "Unblock".equals(title(profile, R.id.menu_item_profile_block)));
        profile.getToolbar().getMenu().performIdentifierAction(R.id.menu_item_profile_block, 0);
        waitUntil("the unblock", () -> !state.bans(me, oscar) && "Block".equals(title(profile, R.id.menu_item_profile_block)));
    }

    @Test
    public void complainAboutTheProfile() {
        State state = server.getState();
        String me = state.addUser("pj.complain@example.com", "secret1", "Paula", "FEMALE");
        String oscar = state.addUser("pj.complain.o@example.com", "secret1", "Oscar", "MALE");
        state.follow(oscar, me);
        MainActivity main = signIn("pj.complain@example.com", "secret1");

        ProfileFragment profile = openFollower(main, "Oscar Known");
        waitUntil("the complain item", () -> "Complain".equals(title(profile, R.id.menu_item_profile_complain)));
        profile.getToolbar().getMenu().performIdentifierAction(R.id.menu_item_profile_complain, 0);
        // The reasons list is a plain AlertDialog; the test waits until the latest dialog is one
        // and is showing.
        waitUntil("the reasons", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView reasons = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Only rows that are laid out are children of the ListView, so the "Commerce" row has to
        // be among the visible ones.
        for (int i = 0; i < reasons.getChildCount(); i++) {
            if (shows(reasons.getChildAt(i), "Commerce")) {
                reasons.performItemClick(reasons.getChildAt(i), i, reasons.getItemIdAtPosition(i));
            }
        }
        // The server records the complaint against the profile under the reason code COMMERCE.
        waitUntil("the complaint", () -> state.complaintsAbout("profiles", oscar).contains("COMMERCE"));
    }

    /**
     * Opens the follower's profile from the friends screen's followers tab, as a tap on the name
     * does, and waits for its about page.
     */
    private static ProfileFragment openFollower(MainActivity main, String name) {
        // open switches the drawer to the friends screen and returns its fragment.
        FriendsFragment friends = open(main, NavigationItem.NavigationItemId.Friends, FriendsFragment.class);
        // The followers fragment may not exist yet, so it is looked up again on each check until
        // it exists and shows the name.
        waitUntil("the followers list", () -> find(friends.getChildFragmentManager(), FollowersListFragment.class) != null
                && shows(find(friends.getChildFragmentManager(), FollowersListFragment.class).getView(), name));
        // The tap lands on the view that shows the name, as a user's finger would.
        tap(find(friends.getChildFragmentManager(), FollowersListFragment.class).getView(), name);
        ProfileFragment profile = page(ProfileFragment.class);
        // The about page is a child fragment that may appear after the profile itself, so its
        // existence, its view and the name are all awaited.
        waitUntil("the about page", () -> about(profile) != null && about(profile).getView() != null
                && shows(about(profile).getView(), name));
        // The first profile the app shows (this process) keeps its follow button off until its
        // hint has shown; the user taps the hint away.
        View follow = about(profile).getView().findViewById(R.id.subscribe_button);
        // The hint is dismissed before waiting; otherwise the follow button stays disabled and the
        // wait below runs out.
        tapHintAway(main);
        waitUntil("the follow button", follow::isEnabled);
        return profile;
    }

    private static ProfileAboutFragment about(ProfileFragment profile) {
        // Returns null until the profile's child manager holds the about fragment, which the
        // callers' waits rely on.
        return (ProfileAboutFragment) find(profile.getChildFragmentManager(), ProfileAboutFragment.class);
    }

    private static String title(ProfileFragment profile, int item) {
        Menu menu = profile.getToolbar().getMenu();
        MenuItem found = menu.findItem(item);
        // Gives null for a missing or hidden item, so callers never compare against a title the
        // user cannot see.
        return found == null || !found.isVisible() ? null : String.valueOf(found.getTitle());
    }
}
