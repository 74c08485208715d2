/*
 * Drives the friends screen against follows set up on the test server. It covers the followings,
 * followers and mutual friends tabs, the name filter, and search by nickname leading to a profile.
 * It also leaves the screen while its lists are still loading. Each tab is a child fragment of
 * FriendsFragment, reached with the local list and find helpers, and every check polls the views
 * with waitUntil and shows. The last test holds the monitor of the server's State while it
 * navigates, so the lists' answers come only after the page has changed.
 */
package gs.kama.myfriends.app.people;

import android.support.v4.app.Fragment;
import android.view.View;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;

import gs.kama.myfriends.app.R;

import gs.kama.myfriends.app.event.NavigationEvent;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.fragment.friends.AbstractFriendsListFragment;
import gs.kama.myfriends.app.ui.fragment.friends.FollowersListFragment;
import gs.kama.myfriends.app.ui.fragment.friends.FollowingsListFragment;
import gs.kama.myfriends.app.ui.fragment.friends.FriendsFragment;
import gs.kama.myfriends.app.ui.fragment.friends.FriendsListFragment;
import gs.kama.myfriends.app.ui.fragment.friends.SearchNicknameFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileFragment;
import stubs.server.State;

import static org.junit.Assert.assertEquals;

/**
 * The friends screen: followings, followers and friends tabs from the stand-in's follows, the
 * name filter, search by nickname.
 */
public class FriendsJobsTest extends PeopleTest {

    @Test
    public void tabsListFollowingsFollowersAndFriendsAndFilterByName() {
        State state = server.getState();
        String me = state.addUser("fr.tabs@example.com", "secret1", "Fiona", "FEMALE");
        String abby = state.addUser("fr.tabs.a@example.com", "secret1", "Abby", "FEMALE");
        String bert = state.addUser("fr.tabs.b@example.com", "secret1", "Bert", "MALE");
        String cleo = state.addUser("fr.tabs.c@example.com", "secret1", "Cleo", "FEMALE");
        String dora = state.addUser("fr.tabs.d@example.com", "secret1", "Dora", "FEMALE");
        // These follows give Fiona the followings Bert, Cleo and Dora and the followers Abby and
        // Cleo. Cleo is the only follow in both directions, so she is the only friend.
        state.follow(abby, me);
        state.follow(me, bert);
        state.follow(me, cleo);
        state.follow(cleo, me);
        state.follow(me, dora);
        MainActivity main = signIn("fr.tabs@example.com", "secret1");

        FriendsFragment friends = open(main, NavigationItem.NavigationItemId.Friends, FriendsFragment.class);
        final AbstractFriendsListFragment followings = list(friends, FollowingsListFragment.class);
        final AbstractFriendsListFragment followers = list(friends, FollowersListFragment.class);
        final AbstractFriendsListFragment mutual = list(friends, FriendsListFragment.class);
        // Besides who must appear, the negative checks pin the direction. Abby follows only one
        // way, so she is absent from followings and friends. Bert is followed but does not follow
        // back, so he is no follower.
        waitUntil("the three lists", () -> shows(followings.getView(), "Bert") && shows(followings.getView(), "Cleo")
                && shows(followings.getView(), "Dora") && !shows(followings.getView(), "Abby")
                && shows(followers.getView(), "Abby") && shows(followers.getView(), "Cleo") && !shows(followers.getView(), "Bert")
                && shows(mutual.getView(), "Cleo") && !shows(mutual.getView(), "Abby"));

        // Filtering by "Cl" must keep Cleo and drop Bert and Dora from the followings tab.
        followings.filter("Cl");
        waitUntil("the filtered followings", () -> shows(followings.getView(), "Cleo") && !shows(followings.getView(), "Bert")
                && !shows(followings.getView(), "Dora"));
    }

    @Test
    public void searchByNicknameFindsAUserAndOpensTheProfile() {
        State state = server.getState();
        state.addUser("fr.nick@example.com", "secret1", "Nina", "FEMALE");
        String oscar = state.addUser("fr.nick.o@example.com", "secret1", "Oscar", "MALE");
        state.setNickname(oscar, "oscar_nick");
        MainActivity main = signIn("fr.nick@example.com", "secret1");

        FriendsFragment friends = open(main, NavigationItem.NavigationItemId.Friends, FriendsFragment.class);
        friends.getView().findViewById(R.id.search_nickname_button).performClick();
        final SearchNicknameFragment search = page(SearchNicknameFragment.class);
        ((TextView) main.findViewById(R.id.search_edit_text)).setText("oscar_nick");
        pass(600);
        waitUntil("the user found", () -> shows(search.getView(), "Oscar"));

        final RecyclerView results = (RecyclerView) search.getView().findViewById(R.id.recycler_view);
        // Oscar is the only user with that nickname, so the first row is his. Its click opens a
        // profile whose arguments carry his id under EXTRA_KEY_USER_ID.
        results.getChildAt(0).performClick();
        ProfileFragment profile = page(ProfileFragment.class);
        assertEquals(oscar, profile.getArguments().getString("EXTRA_KEY_USER_ID"));
    }

    @Test
    public void leavingTheScreenWhileItsListsLoadShowsTheNextPage() throws InterruptedException {
        State state = server.getState();
        state.addUser("fr.leave@example.com", "secret1", "Lena", "FEMALE");
        MainActivity main = signIn("fr.leave@example.com", "secret1");

        // The stand-in holds its answers until the user has picked the next page.
        synchronized (state) {
            // Opening the screen, creating the friends tab and posting the move to Profile all
            // happen while this thread holds the lock. Their list requests are therefore still
            // unanswered when the page changes.
            FriendsFragment friends = open(main, NavigationItem.NavigationItemId.Friends, FriendsFragment.class);
            list(friends, FriendsListFragment.class);
            main.getEventBus().post(new NavigationEvent.ItemSelected(NavigationItem.NavigationItemId.Profile));
        }
        // The lists' answers come while the friends screen fades out.
        Thread.sleep(1000);
        // The test fails unless the profile page is shown and loads the user's name after the
        // lists' late answers have come.
        final ProfileFragment profile = page(ProfileFragment.class);
        waitForTexts(profile::getView, "Lena");
    }

    /**
     * Waits until the tab of that type exists and has a view, then returns it. The cast needs
     * every type passed to be an AbstractFriendsListFragment.
     */
    private static AbstractFriendsListFragment list(final FriendsFragment friends, final Class<? extends Fragment> type) {
        waitUntil(type.getSimpleName(), () -> find(friends, type) != null && find(friends, type).getView() != null);
        return (AbstractFriendsListFragment) find(friends, type);
    }

    /**
     * Looks only at the direct children of the friends screen, unlike PeopleTest.find, which
     * descends into nested managers. A FriendsFragment argument selects this overload.
     */
    private static Fragment find(FriendsFragment friends, Class<? extends Fragment> type) {
        for (Fragment fragment : friends.getChildFragmentManager().getFragments()) {
            // isInstance is false for null entries, so empty slots in the manager's list are
            // skipped.
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        // Null while the tab is not yet created; list waits this out.
        return null;
    }
}
