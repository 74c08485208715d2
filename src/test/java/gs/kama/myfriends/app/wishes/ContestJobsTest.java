/*
 * End-to-end tests of the contest and bonus features against the stub server. Each test seeds the
 * shared State with users, posts, notifications or bonuses, then signs in. It reaches a feature
 * either through the notifications list with tapNotification or by sending a request straight
 * through the SpiceHelper. waitUntil polls both the server state and the views. The live-bonus
 * test starts ApplicationEventService itself and always destroys it in a finally block.
 */
package gs.kama.myfriends.app.wishes;

import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.analytics.google.GoogleAnalyticsEvent;
import gs.kama.myfriends.app.api.model.contest.ContestTask;
import gs.kama.myfriends.app.api.network.request.contest.PostMarkContestRequest;
import gs.kama.myfriends.app.api.network.request.contest.PostUnmarkContestRequest;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.service.ApplicationEventService;
import gs.kama.myfriends.app.util.NavigationManager;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.dialog.bonus.BonusDialogFragment;
import gs.kama.myfriends.app.ui.dialog.contest.ContestDialogFragment;
import gs.kama.myfriends.app.ui.fragment.contest.ContestDetailsFragment;
import gs.kama.myfriends.app.ui.fragment.notifications.NotificationListFragment;
import gs.kama.myfriends.app.ui.fragment.notifications.NotificationsFragment;
import stubs.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The contest and bonus jobs from the start against the stand-in: points, a task's details,
 * sending a post to the contest and taking it back, marketing details, a granted bonus.
 */
public class ContestJobsTest extends WishesAreaTest {

    /**
     * A four-byte photo body for the seeded post; the tests only need the post to exist.
     */
    private static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};

    @Test
    public void pointsAndTaskDetailsShowAndAPostIsSentToTheContestAndTakenBack() {
        State state = server.getState();
        state.addUser("co.post@example.com", "secret1", "Cora", "FEMALE");
        long post = state.feed().addPost("co.post@example.com", PHOTO, "Sunset at the lake");
        MainActivity main = signIn("co.post@example.com", "secret1");
        TextView points = (TextView) main.findViewById(R.id.contest_points);
        // A new post alone is worth 2 points, which the header counter shows as its leading
        // number.
        waitUntil("the points of the new post", () -> points.getText().toString().startsWith("2 "));

        // The mark request goes straight through the app's request helper, with the SEARCH_POST
        // task id, not through the UI.
        main.getSpiceHelper().executeRequest(new PostMarkContestRequest(post, ContestTask.TaskType.SEARCH_POST.getId()));
        // Marking stores contest type 2 for the post and raises the points from 2 to 12, the 10
        // that the notification announces.
        waitUntil("the post in the contest", () -> Integer.valueOf(2).equals(state.contests().typeOf(post))
                && state.contests().points("co.post@example.com") == 12);

        tapNotification(main, "Your post is in the contest: 10 points!");
        waitUntil("the task's details", () -> dialog(main, ContestDialogFragment.class) != null);
        // Closing them is reported under the contest's own category, apart from the push events.
        tap(dialog(main, ContestDialogFragment.class).getView().findViewById(R.id.button_close));
        String category = null;
        // Sent hits are maps keyed by measurement-protocol parameters, &ea for event action and
        // &ec for category; the last close-click hit decides the category.
        for (Map<String, String> hit : App.getTrackerGoogleAnalytics().getSentHits()) {
            if (GoogleAnalyticsEvent.CONTEST_POPUP_CLOSE_CLICK.getAction().equals(hit.get("&ea"))) {
                category = hit.get("&ec");
            }
        }
        assertEquals("contest", category);

        // Unmarking must take the 10 points back and clear the post's contest type.
        main.getSpiceHelper().executeRequest(new PostUnmarkContestRequest(post));
        waitUntil("the post out of the contest", () -> state.contests().points("co.post@example.com") == 2);
        assertNull(state.contests().typeOf(post));
    }

    @Test
    public void marketingDetailsOpenFromTheirNotification() {
        State state = server.getState();
        state.addUser("co.news@example.com", "secret1", "Ned", "MALE");
        state.addUser("co.team@example.com", "secret1", "Team", "FEMALE");
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("subject", "Winter contest");
        message.put("text", "Post your best snow photo");
        message.put("redirectLink", null);
        // The banner link points at the stub server, so the banner load is answered by it.
        message.put("photoLink", server.getBaseUrl() + "/banners/7");
        // A MARKETING notification for the user who signs in below, sent by the second user,
        // carrying the message map.
        state.notify("co.news@example.com", "co.team@example.com", "MARKETING", message);
        MainActivity main = signIn("co.news@example.com", "secret1");

        tapNotification(main, "Winter contest");
        // The details open once the banner is in; its loader hands it over a moment after it comes.
        waitUntil("the banner", () -> {
            // Each check first calls pass(100), so the loader's delayed handover can run between
            // checks.
            pass(100);
            return NavigationManager.getInstance().getContentFragment() instanceof ContestDetailsFragment;
        });
        ContestDetailsFragment details = page(ContestDetailsFragment.class);
        waitUntil("the details", () -> shows(details.getView(), "Post your best snow photo"));
    }

    @Test
    public void grantedBonusShowsInItsDialog() {
        State state = server.getState();
        state.addUser("co.bonus@example.com", "secret1", "Bo", "MALE");
        state.bonuses().grant("co.bonus@example.com", "AVATAR");
        // Granting the AVATAR bonus gives 20 coins, the amount the notification title ends with.
        assertEquals(20, state.coins("co.bonus@example.com"));
        MainActivity main = signIn("co.bonus@example.com", "secret1");

        // The row's text is the localized bonus title followed by the amount.
        tapNotification(main, Localization.getString("$notifications.bonus.title") + " 20");
        waitUntil("the bonus dialog", () -> dialog(main, BonusDialogFragment.class) != null
                && dialog(main, BonusDialogFragment.class).getView() != null);
        DialogFragment dialog = dialog(main, BonusDialogFragment.class);
        // On failure, the message lists every text the dialog shows.
        assertTrue(texts(dialog.getView()).toString(), shows(dialog.getView(), Localization.getString("$bonus.avatar.title")));
    }

    @Test
    public void bonusGrantedWhileTheAppRunsArrivesInTheOpenNotifications() {
        State state = server.getState();
        state.addUser("co.live@example.com", "secret1", "Liv", "FEMALE");
        state.bonuses().grant("co.live@example.com", "AVATAR");
        MainActivity main = signIn("co.live@example.com", "secret1");
        // The service is started here so the app opens its comet socket; it is destroyed in
        // finally even when a wait fails.
        ApplicationEventService events = Robolectric.setupService(ApplicationEventService.class);
        try {
            // The socket must be open before the next grant, or the live bonus would not come over
            // it.
            waitUntil("the comet socket", () -> state.chats().sockets("co.live@example.com") > 0);
            NotificationsFragment notifications = open(main, NavigationItem.NavigationItemId.Notifications, NotificationsFragment.class);
            ((ViewPager) notifications.getView().findViewById(R.id.pager)).setCurrentItem(1);
            RecyclerView rows = (RecyclerView) child(notifications, NotificationListFragment.class).getView().findViewById(R.id.recycler_view);
            String title = Localization.getString("$notifications.bonus.title");
            // The bonus granted before sign-in must show first, with its 20.
            waitUntil("the earlier bonus", () -> row(rows, title + " 20") != null);

            // The server grants the next bonus while the list is open: it comes over the comet socket.
            state.bonuses().grant("co.live@example.com", "LIKES_2");
            // The second grant must appear in the already open list, with 30 in its row, without
            // reopening the screen.
            waitUntil("the live bonus", () -> row(rows, title + " 30") != null);
        } finally {
            events.onDestroy();
        }
    }

    /** The dialog of the type shown on the screen or on its page, or null. */
    private static DialogFragment dialog(MainActivity main, Class<? extends DialogFragment> type) {
        // Looks at the activity's fragments and then one level of their children, returning the
        // first of the type.
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (DialogFragment) fragment;
            }
            for (android.support.v4.app.Fragment inner : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(inner)) {
                    return (DialogFragment) inner;
                }
            }
        }
        // Null means no fragment of the type at either level; callers wait on this.
        return null;
    }

    /** Opens the notifications and returns the row that shows the text. */
    /**
     * Opens the notifications and taps the row that shows the text, found again once the list has
     * settled (marking them seen binds the rows anew).
     */
    private static void tapNotification(MainActivity main, String text) {
        // The notification list is on the pager's second page, index 1.
        NotificationsFragment notifications = open(main, NavigationItem.NavigationItemId.Notifications, NotificationsFragment.class);
        ((ViewPager) notifications.getView().findViewById(R.id.pager)).setCurrentItem(1);
        NotificationListFragment list = child(notifications, NotificationListFragment.class);
        RecyclerView rows = (RecyclerView) list.getView().findViewById(R.id.recycler_view);
        waitUntil("the notification " + text, () -> row(rows, text) != null);
        // Marking the notifications seen binds the rows anew, so the row is looked up again after
        // the pauses and right before the click.
        pause();
        pause();
        waitUntil("the notification " + text, () -> row(rows, text) != null);
        row(rows, text).performClick();
    }

    /**
     * Scans only rows that are laid out now and returns the first that shows the text, or null.
     */
    private static View row(RecyclerView rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (shows(rows.getChildAt(i), text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }
}
