/*
 * Drives the wish screens end to end: each test seeds users and wishes in the server state, signs
 * in, opens WishesFragment through the navigation, and works its tabs, the add button's type
 * sheet, a wish's detail page and the map views. It then polls the server state or the screen with
 * waitUntil. Tabs are found among WishesFragment's child fragments by expiration id, pages through
 * page and child, and map views by a depth-first search of the view tree. The two private find
 * overloads differ only in argument types: one searches views, the other list fragments.
 */
package gs.kama.myfriends.app.wishes;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.views.MapView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.fragment.wishes.WishAddFragment;
import gs.kama.myfriends.app.ui.fragment.wishes.WishAddPageFragment;
import gs.kama.myfriends.app.ui.fragment.wishes.WishDetailFragment;
import gs.kama.myfriends.app.ui.fragment.wishes.WishDetailPageFragment;
import gs.kama.myfriends.app.ui.fragment.wishes.WishSelectTypeFragment;
import gs.kama.myfriends.app.ui.fragment.wishes.WishViewMapFragment;
import gs.kama.myfriends.app.ui.fragment.wishes.WishesFragment;
import gs.kama.myfriends.app.ui.fragment.wishes.WishesListFragment;
import stubs.server.State;

/**
 * The wish jobs from the start against the stand-in: the list tabs, adding a wish, its details,
 * joining and deleting, the map.
 */
public class WishesJobsTest extends WishesAreaTest {

    @Test
    public void tabsListOthersWishesByExpiration() {
        State state = server.getState();
        state.addUser("wl.me@example.com", "secret1", "Wendy", "FEMALE");
        state.addUser("wl.a@example.com", "secret1", "Arno", "MALE");
        state.addUser("wl.b@example.com", "secret1", "Bea", "FEMALE");
        state.wishes().place("wl.a@example.com", 1, 1, 55.75, 37.61);
        state.wishes().place("wl.b@example.com", 2, 2, 55.76, 37.62);
        MainActivity main = signIn("wl.me@example.com", "secret1");

        WishesFragment wishes = open(main, NavigationItem.NavigationItemId.Wishes, WishesFragment.class);
        WishesListFragment all = list(wishes, 0);
        WishesListFragment today = list(wishes, 1);
        WishesListFragment week = list(wishes, 2);
        // All three tabs are checked in one wait: the all tab (0) must show both users, while tabs
        // 1 and 2 each show only one of them.
        waitUntil("the wishes in their tabs", () -> shows(all.getView(), "Arno") && shows(all.getView(), "Bea")
                && shows(today.getView(), "Arno") && !shows(today.getView(), "Bea")
                && shows(week.getView(), "Bea") && !shows(week.getView(), "Arno"));
        // The titles are looked for from the root view, which reaches views outside the fragment's
        // own view.
        waitUntil("the tab titles", () -> shows(wishes.getView().getRootView(), "Today") && shows(wishes.getView().getRootView(), "All"));
    }

    @Test
    public void addWishWhenCreationIsAvailableElseTheAppsMessage() {
        State state = server.getState();
        state.addUser("wa.me@example.com", "secret1", "Wade", "MALE");
        state.wishes().place("wa.me@example.com", 1, 1, 50.11, 8.68);
        MainActivity main = signIn("wa.me@example.com", "secret1");
        WishesFragment wishes = open(main, NavigationItem.NavigationItemId.Wishes, WishesFragment.class);

        // While the user's own wish is in place, type 0 must bring the dialog with the localized
        // text kept under $wishCreationLimitError.
        chooseType(wishes, 0);
        String limit = Localization.getString("$wishCreationLimitError");
        waitUntil("the app's message", () -> ShadowDialog.getLatestDialog() != null
                && visibleTexts(ShadowDialog.getLatestDialog()).contains(limit));
        // Dismissing it keeps ShadowDialog.getLatestDialog from offering this dialog again later.
        ShadowDialog.getLatestDialog().dismiss();

        // Two days (2 * 24 * 60 * 60 * 1000 = 172800000 ms) are passed for the user's wishes on
        // the server. After that, type 1 must open the add page.
        state.wishes().passTime("wa.me@example.com", 2 * 24 * 60 * 60 * 1000L);
        chooseType(wishes, 1);
        WishAddFragment add = child(page(WishAddPageFragment.class), WishAddFragment.class);
        WishViewMapFragment map = child(add, WishViewMapFragment.class);
        ((ViewPager) add.getView().findViewById(R.id.pager_stub)).setCurrentItem(1);
        // The map first goes to the user's place; the user's tap comes after.
        MapView mapView = (MapView) map.getView().findViewById(R.id.mapview);
        // A latitude of 0 means the map has not yet moved to the user's place, so the tap waits
        // for it.
        waitUntil("the user's place on the map", () -> mapView.getCenter().getLatitude() != 0);
        // onTapMap is called directly with a null first argument. The tapped 48.85, 2.35 must then
        // appear in the wish the server lists as active.
        map.onTapMap(null, new LatLng(48.85, 2.35));
        add.getView().findViewById(R.id.add_wish_button).performClick();
        waitUntil("the wish on the stand-in", () -> state.wishes().activeOf("wa.me@example.com").contains("2:2:48.85:2.35"));
        // The list page must come back on top once the wish is added.
        page(WishesFragment.class);
    }

    @Test
    public void detailsShowTheWishOnItsMapAndJoinIt() {
        State state = server.getState();
        state.addUser("wj.me@example.com", "secret1", "Jill", "FEMALE");
        state.addUser("wj.other@example.com", "secret1", "Kurt", "MALE");
        long id = state.wishes().place("wj.other@example.com", 1, 1, 52.52, 13.40);
        MainActivity main = signIn("wj.me@example.com", "secret1");

        WishDetailFragment detail = openWish(main, "Kurt");
        waitUntil("the wish's text", () -> shows(detail.getView(), "Today wants to have a coffee"));
        MapView mapView = mapOf(detail);
        // The map must center within 0.01 degrees of the wish's place, 52.52 and 13.40.
        waitUntil("the map at the wish's place", () -> Math.abs(mapView.getCenter().getLatitude() - 52.52) < 0.01
                && Math.abs(mapView.getCenter().getLongitude() - 13.40) < 0.01);

        pause();
        detail.getView().findViewById(R.id.join_wish_button).performClick();
        // The join counts once the server lists this user among those joined to the wish's id.
        waitUntil("the join on the stand-in", () -> state.wishes().joinedBy(id).contains("wj.me@example.com"));
    }

    @Test
    public void deleteOwnWishAfterConfirming() {
        State state = server.getState();
        state.addUser("wd.me@example.com", "secret1", "Dora", "FEMALE");
        state.wishes().place("wd.me@example.com", 3, 3, 41.90, 12.49);
        MainActivity main = signIn("wd.me@example.com", "secret1");

        WishDetailFragment detail = openWish(main, "Dora");
        pause();
        // On the user's own wish, the same join_wish_button brings an AlertDialog. Its positive
        // button confirms the deletion.
        detail.getView().findViewById(R.id.join_wish_button).performClick();
        waitUntil("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The user's active wishes must end up empty.
        waitUntil("the wish deleted", () -> state.wishes().activeOf("wd.me@example.com").isEmpty());
        page(WishesFragment.class);
    }

    /** Taps the add button and the wish type at the position in the type sheet. */
    private static void chooseType(WishesFragment wishes, int position) {
        // The hint is tapped away first, and the add button is tapped only once it is enabled.
        tapHintAway(wishes.getActivity());
        waitUntil("the add button", () -> wishes.getView().findViewById(R.id.wish_add_fab).isEnabled());
        wishes.getView().findViewById(R.id.wish_add_fab).performClick();
        // The type sheet lives in the wishes page's own fragment manager, not in its child
        // manager, and is used only once it has a view.
        waitUntil("the wish types", () -> wishes.getFragmentManager().findFragmentByTag(WishSelectTypeFragment.TAG) != null
                && wishes.getFragmentManager().findFragmentByTag(WishSelectTypeFragment.TAG).getView() != null);
        RecyclerView types = (RecyclerView) wishes.getFragmentManager().findFragmentByTag(WishSelectTypeFragment.TAG)
                .getView().findViewById(R.id.list);
        // A row can be clicked only once the RecyclerView has laid out a view holder at that
        // position.
        waitUntil("the type rows", () -> types.findViewHolderForAdapterPosition(position) != null);
        types.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Opens the wishes, taps the wish of the user named so in the "all" tab, returns its details. */
    private static WishDetailFragment openWish(MainActivity main, String name) {
        WishesFragment wishes = open(main, NavigationItem.NavigationItemId.Wishes, WishesFragment.class);
        WishesListFragment all = list(wishes, 0);
        RecyclerView rows = (RecyclerView) all.getView().findViewById(R.id.recycler_view);
        // Only rows attached to the RecyclerView are searched, so the wish must be among the
        // visible rows.
        waitUntil("the wish of " + name, () -> row(rows, name) != null);
        row(rows, name).performClick();
        return child(page(WishDetailPageFragment.class), WishDetailFragment.class);
    }

    private static View row(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (shows(rows.getChildAt(i), name)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static MapView mapOf(Fragment fragment) {
        WishViewMapFragment map = child(fragment, WishViewMapFragment.class);
        // The MapView is found by type inside the map fragment's view, since no id is used here.
        return find(map.getView(), MapView.class);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The search is depth-first and includes the view itself. It returns the first match, or
        // null when none is found.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list page of the expiration id (0: all) once it has a view. */
    private static WishesListFragment list(final WishesFragment wishes, final int expirationId) {
        // A tab counts only once its fragment has a view, so the caller can read the list right
        // away.
        waitUntil("the list of expiration " + expirationId, () -> find(wishes, expirationId) != null);
        return find(wishes, expirationId);
    }

    private static WishesListFragment find(WishesFragment wishes, int expirationId) {
        for (Fragment fragment : wishes.getChildFragmentManager().getFragments()) {
            // Tabs are matched by the id of their expiration type, not by their position in the
            // fragment list.
            if (fragment instanceof WishesListFragment && fragment.getView() != null
                    && ((WishesListFragment) fragment).getWishExpirationType().getId() == expirationId) {
                return (WishesListFragment) fragment;
            }
        }
        return null;
    }
}
