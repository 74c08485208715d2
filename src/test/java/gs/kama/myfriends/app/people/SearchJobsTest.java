package gs.kama.myfriends.app.people;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileFragment;
import gs.kama.myfriends.app.ui.fragment.search.SearchDrawerFragment;
import gs.kama.myfriends.app.ui.fragment.search.SearchFragment;
import gs.kama.myfriends.app.ui.fragment.search.SearchParamsFragment;
import stubs.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * People search: the drawer's Search page lists the stand-in's users; gender and age range in the
 * search drawer narrow the list to the matching ones, and a result opens that user's profile.
 */
public class SearchJobsTest extends PeopleTest {

    @Test
    public void genderAndAgeShowTheMatchingUsersAndAResultOpensTheProfile() {
        State state = server.getState();
        state.addUser("se.me@example.com", "secret1", "Sam", "MALE");
        String hana = state.addUser("se.h@example.com", "secret1", "Hana", "FEMALE");
        state.setBirthDate(hana, "2000-01-10");
        state.setBirthDate(state.addUser("se.i@example.com", "secret1", "Ines", "FEMALE"), "1998-03-02");
        state.setBirthDate(state.addUser("se.o@example.com", "secret1", "Olga", "FEMALE"), "1960-07-07");
        state.addUser("se.p@example.com", "secret1", "Pavel", "MALE");
        MainActivity main = signIn("se.me@example.com", "secret1");

        final SearchFragment search = open(main, NavigationItem.NavigationItemId.Search, SearchFragment.class);
        // The drawer's form, once filled, runs the search again with its (default) values.
        waitUntil("the search drawer", () -> find(main.getSupportFragmentManager(), SearchParamsFragment.class) != null
                && find(main.getSupportFragmentManager(), SearchParamsFragment.class).getView() != null);
        waitForTexts(search::getView, "Hana", "Ines", "Olga", "Pavel");
        main.openRightDrawer();
        View params = find(main.getSupportFragmentManager(), SearchParamsFragment.class).getView();
        tap(params, "F");
        dragUpperAgeTo(params, 40);
        tap(find(main.getSupportFragmentManager(), SearchDrawerFragment.class).getView().findViewById(R.id.doneView));
        waitUntil("only the women of 18 to 40", () -> shows(search.getView(), "Hana") && shows(search.getView(), "Ines")
                && !shows(search.getView(), "Olga") && !shows(search.getView(), "Pavel"));

        RecyclerView results = (RecyclerView) search.getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < results.getChildCount(); i++) {
            if (shows(results.getChildAt(i), "Hana")) {
                tap(results.getChildAt(i));
                break;
            }
        }
        ProfileFragment profile = page(ProfileFragment.class);
        assertEquals(hana, profile.getArguments().getString("EXTRA_KEY_USER_ID"));
    }

    @Test
    public void pullingTheListDownListsThePeopleAgain() {
        State state = server.getState();
        state.addUser("se.pull@example.com", "secret1", "Rita", "FEMALE");
        state.addUser("se.pull.b@example.com", "secret1", "Boris", "MALE");
        MainActivity main = signIn("se.pull@example.com", "secret1");

        final SearchFragment search = open(main, NavigationItem.NavigationItemId.Search, SearchFragment.class);
        waitUntil("the search drawer", () -> find(main.getSupportFragmentManager(), SearchParamsFragment.class) != null
                && find(main.getSupportFragmentManager(), SearchParamsFragment.class).getView() != null);
        waitForTexts(search::getView, "Boris");
        // The city holds everybody, so the world page asked for after it adds nobody; once it is in,
        // the user pulls the list down.
        waitUntil("the world page", () -> main.getSpiceHelper().getSpiceManager().getPendingRequestCount() == 0);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) search.getView().findViewById(R.id.content);
        pullDown(swipe);
        assertTrue(swipe.isRefreshing());
        // On a device the spinner's animation ends in a drawn frame, which calls the layout's
        // listener; Robolectric draws no frames (its views' drawing time stays 0), so that call is
        // made here.
        search.onRefresh();
        waitForTexts(search::getView, "Boris");
    }

    /** The user's pull down from the top of the list. */
    private static void pullDown(ViewGroup swipe) {
        long start = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(start, start + 220, MotionEvent.ACTION_UP, x, 610, 0));
    }

    /** Drags the age bar's upper thumb leftwards, as a finger does, until its label reads the age. */
    private static void dragUpperAgeTo(View params, int age) {
        View bar = params.findViewById(R.id.ageRangeSeekBar);
        TextView label = (TextView) params.findViewById(R.id.toTextView);
        float x = bar.getWidth() - 1;
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        while (x > 0 && Integer.parseInt(label.getText().toString()) > age) {
            x -= 1;
            bar.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, bar.getHeight() / 2f, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        assertEquals(String.valueOf(age), label.getText().toString());
    }
}
