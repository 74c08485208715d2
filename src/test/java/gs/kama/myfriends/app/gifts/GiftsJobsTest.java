/*
 * Drives whole user journeys through MainActivity against the test server's State: presenting
 * gifts with coins, making one anonymous, ending on the coin packs when the balance is short,
 * buying packs and premium through billing that ends unpaid, and marking notifications and guests
 * seen. Each test seeds users, coins, notifications or visits in State, signs in, moves between
 * screens with NavigationManager or EventBus navigation events, and then waits on both the screen
 * and State. The private helpers walk view trees to find the visible view with an id, the
 * clickable row around a text, and the gift list on the pager's current page. The shadow class
 * lets a test switch Google Play services on, and the @After method switches it back off.
 */
package gs.kama.myfriends.app.gifts;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.StandInTest;
import gs.kama.myfriends.app.event.NavigationEvent;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.fragment.chats.ChatFragment;
import gs.kama.myfriends.app.ui.fragment.gifts.GiftCategoriesFragment;
import gs.kama.myfriends.app.ui.fragment.gifts.GiftPresentFragment;
import gs.kama.myfriends.app.ui.fragment.notifications.GuestListFragment;
import gs.kama.myfriends.app.ui.fragment.notifications.NotificationListFragment;
import gs.kama.myfriends.app.ui.fragment.notifications.NotificationsFragment;
import gs.kama.myfriends.app.ui.fragment.profile.AbstractProfileFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileFragment;
import gs.kama.myfriends.app.ui.fragment.purchases.GoldPackListFragment;
import gs.kama.myfriends.app.ui.fragment.purchases.PremiumAccountFragment;
import gs.kama.myfriends.app.ui.view.menu.PopupActionsMenu;
import gs.kama.myfriends.app.util.NavigationManager;
import stubs.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The jobs of gifts, coins and premium, notifications and guests, from the start against the
 * server stand-in.
 */
@Config(shadows = GiftsJobsTest.PlayServicesOnTheDevice.class)
public class GiftsJobsTest extends StandInTest {

    /**
     * sInstalled is static and would otherwise carry over into the next test, so it is reset after
     * every test.
     */
    @After
    public void removePlayServices() {
        PlayServicesOnTheDevice.sInstalled = false;
    }

    /**
     * The giver starts with 12 coins and the first gift costs 5, as the balances show: 12 becomes
     * 7, then 2, and 2 is too few for a third gift.
     */
    @Test
    public void giftsArePresentedFromCoinsAndMadeAnonymous() throws Exception {
        State state = server.getState();
        state.addUser("gail.gifts@example.com", "secret1", "Gail", "FEMALE");
        String rob = state.addUser("rob.gifts@example.com", "secret1", "Rob", "MALE");
        state.setCoins("gail.gifts@example.com", 12);
        MainActivity main = signIn("gail.gifts@example.com", "secret1");

        // Opens the receiver's profile directly with the search source, instead of going through
        // the search screen.
        NavigationManager.getInstance().addChild(AbstractProfileFragment.newInstance(rob, AbstractProfileFragment.ProfileViewSource.search));
        ProfileFragment profile = page(ProfileFragment.class);
        waitUntil("the profile", () -> main.findViewById(R.id.present_gift_button) != null && visibleTexts(main).toString().contains("Rob"));
        tap(main.findViewById(R.id.present_gift_button));
        page(GiftCategoriesFragment.class);
        waitUntil("the categories and gifts", () -> visibleTexts(main).containsAll(Arrays.asList("Love", "Friendship", "5", "10", "50")));

        // Sends the first gift of the open category with a message and the anonymous switch off.
        // The receiver's record in State names it gift.101 from the giver.
        present(main, 0, "For you", false);
        waitUntil("the open gift", () -> state.giftsReceived("rob.gifts@example.com").size() == 1);
        assertEquals("gift.101 from gail.gifts@example.com", state.giftsReceived("rob.gifts@example.com").get(0));
        assertEquals(7, state.coins("gail.gifts@example.com"));
        // Sending must return to the same profile fragment instance that page() returned earlier.
        waitUntil("back on the profile", () -> NavigationManager.getInstance().getContentFragment() == profile);

        ((ViewPager) profile.getView().findViewById(R.id.pager)).setCurrentItem(3);
        // Page 3 of the profile pager is expected to list the received gift with its message and
        // the giver's shown name.
        waitUntil("the gift on the receiver's profile", () -> shows(profile.getView(), "For you") && shows(profile.getView(), "Gail Known"));

        // The giver makes the gift anonymous from its menu.
        PopupActionsMenu more = (PopupActionsMenu) visible(profile.getView(), R.id.more);
        tap(more);
        // The popup is a private field of PopupActionsMenu, so reflection reads it to click the
        // first action. That action is expected to open the anonymity confirmation.
        Field popup = PopupActionsMenu.class.getDeclaredField("mPopupWindow");
        popup.setAccessible(true);
        ListPopupWindow actions = (ListPopupWindow) popup.get(more);
        assertTrue("the menu shows", actions != null && actions.performItemClick(0));
        // Confirms only the showing dialog with the matching text, so other dialogs in the
        // shadow's list are left alone.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && visibleTexts(dialog).contains("Make this gift anonymous? Your name will be hidden.")) {
                ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        waitUntil("the gift made anonymous", () -> state.giftsReceived("rob.gifts@example.com").get(0).endsWith("(anonymous)"));
        // Once the gift is anonymous, the giver's more menu must no longer be shown; visible()
        // returns null for a view that is hidden or not in the tree.
        waitUntil("the menu gone", () -> visible(profile.getView(), R.id.more) == null);

        tap(main.findViewById(R.id.present_gift_button));
        page(GiftCategoriesFragment.class);
        // Sent with the switch on. The earlier gift at index 0 must keep the anonymous mark it was
        // given above.
        present(main, 0, "Guess who", true);
        waitUntil("the anonymous gift", () -> state.giftsReceived("rob.gifts@example.com").size() == 2);
        waitUntil("back on the profile", () -> NavigationManager.getInstance().getContentFragment() == profile);
        assertEquals("gift.101 from gail.gifts@example.com (anonymous)", state.giftsReceived("rob.gifts@example.com").get(0));
        assertEquals(2, state.coins("gail.gifts@example.com"));

        // Too few coins now: the app's own way to buy coins opens.
        tap(main.findViewById(R.id.present_gift_button));
        page(GiftCategoriesFragment.class);
        // A null message leaves the description field as it is. With 2 coins, the send leads to
        // GoldPackListFragment and no third gift is recorded.
        present(main, 0, null, false);
        page(GoldPackListFragment.class);
        assertEquals(2, state.giftsReceived("rob.gifts@example.com").size());

        // The open gift shows in the two users' chat.
        for (int i = 0; i < 3 && NavigationManager.getInstance().getContentFragment() != profile; i++) {
            main.onBackPressed();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The new-message button opens the chat with the receiver, which must show the first
        // gift's picture and its message.
        tap(main.findViewById(R.id.new_message_button));
        waitUntil("the gift in the chat", () -> NavigationManager.getInstance().getContentFragment() instanceof ChatFragment
                && visible(NavigationManager.getInstance().getContentFragment().getView(), R.id.gift_image) != null
                && shows(NavigationManager.getInstance().getContentFragment().getView(), "For you"));
    }

    /**
     * The packs and premium offers show; buying one goes through the billing client to the store's
     * stand-in, which answers unpaid, so the failure is reported and nothing is granted.
     */
    @Test
    public void goldPacksAndPremiumShowTheOffersAndNothingIsPaid() {
        // The host's part: the device has Google Play services and a Google account.
        PlayServicesOnTheDevice.sInstalled = true;
        // Grants the accounts permission and registers one account of the com.google type in the
        // shadow AccountManager.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        Shadows.shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("cora@gmail.com", "com.google"));
        State state = server.getState();
        state.addUser("cora.coins@example.com", "secret1", "Cora", "FEMALE");
        state.setCoins("cora.coins@example.com", 42);
        MainActivity main = signIn("cora.coins@example.com", "secret1");
        // The coin view must show the 42 seeded in State before it is tapped.
        waitUntil("the balance", () -> "42".equals(((TextView) main.findViewById(R.id.user_coins)).getText().toString()));

        tap(main.findViewById(R.id.user_coins));
        GoldPackListFragment packs = page(GoldPackListFragment.class);
        RecyclerView rows = (RecyclerView) packs.getView().findViewById(R.id.recycler_view);
        // Idles the main looper for a second on each check, so the list's pending work runs until
        // the four packs are in the adapter.
        waitUntil("the gold packs", () -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return rows.getAdapter().getItemCount() == 4;
        });
        // RecyclerView lays out only rows in view, so it is scrolled before the last pack's texts
        // can be found.
        rows.scrollToPosition(3);
        waitUntil("the last pack", () -> shows(rows, "1 200 coins") && shows(rows, "+20% coins"));
        rows.scrollToPosition(2);
        waitUntil("a pack", () -> shows(rows, "550 coins"));
        // Taps the row around the pack text, not the text view itself, so the row's click handler
        // starts the buy.
        tap(row(rows, "550 coins"));
        // The buy must leave exactly one FAILED transaction in State, and the balance must stay at
        // 42.
        waitUntil("the unpaid buy recorded", () -> Arrays.asList("FAILED").equals(state.transactions("cora.coins@example.com")));
        assertEquals(42, state.coins("cora.coins@example.com"));

        NavigationManager.getInstance().addChild(PremiumAccountFragment.newInstance());
        PremiumAccountFragment premium = page(PremiumAccountFragment.class);
        RecyclerView offers = (RecyclerView) premium.getView().findViewById(R.id.recycler_view);
        // Four premium offers are expected, loaded the same way as the packs above.
        waitUntil("the premium offers", () -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return offers.getAdapter().getItemCount() == 4;
        });
        // A later update of the list can bring it back to its top, so the user scrolls down again
        // until the last offer shows.
        waitUntil("the last offer", () -> {
            offers.scrollToPosition(3);
            pass(100);
            return shows(offers, "12 months") && shows(offers, "Save 34%");
        });
        // Buying the twelve-month offer also ends unpaid, and State counts one failed
        // subscription.
        tap(row(offers, "12 months"));
        waitUntil("the unpaid premium reported", () -> state.failedSubscriptions("cora.coins@example.com") == 1);
    }

    @Test
    public void notificationsShowWhatOthersDidAndAreMarkedSeen() {
        State state = server.getState();
        state.addUser("nora.notes@example.com", "secret1", "Nora", "FEMALE");
        state.addUser("nick.notes@example.com", "secret1", "Nick", "MALE");
        // notify returns the notification's id in State; the id is used below to check whether it
        // was seen.
        String follow = state.notify("nora.notes@example.com", "nick.notes@example.com", "FOLLOW", map("isFriends", false));
        // A marketing notification has no sender, so its from user is null. map() keeps the null
        // link values as entries.
        String marketing = state.notify("nora.notes@example.com", null, "MARKETING",
                map("subject", "Spring sale", "text", "Gifts for less", "redirectLink", null, "photoLink", null));
        MainActivity main = signIn("nora.notes@example.com", "secret1");

        // Posting the navigation event selects the Notifications item. Pager page 1 is the one
        // expected to list notifications.
        EventBus.getDefault().post(new NavigationEvent.ItemSelected(NavigationItem.NavigationItemId.Notifications));
        ((ViewPager) page(NotificationsFragment.class).getView().findViewById(R.id.pager)).setCurrentItem(1);
        waitUntil("the notifications", () -> visibleTexts(main).containsAll(Arrays.asList("Spring sale", "User subscribed")));
        NotificationListFragment list = child(NotificationListFragment.class);

        // Opening the follow notification's row leads to a profile and marks only that
        // notification seen; the marketing one stays unseen.
        tap(row(list.getView(), "User subscribed"));
        page(ProfileFragment.class);
        waitUntil("the follow marked seen", () -> state.notificationSeen("nora.notes@example.com", follow));
        assertFalse(state.notificationSeen("nora.notes@example.com", marketing));

        // A refresh of the list is expected to mark the remaining notifications seen in State.
        list.onRefresh();
        waitUntil("all marked seen", () -> state.notificationSeen("nora.notes@example.com", marketing));
    }

    @Test
    public void guestsShowWhoVisitedAndAreMarkedSeen() {
        State state = server.getState();
        state.addUser("gina.guests@example.com", "secret1", "Gina", "FEMALE");
        state.addUser("gus.guests@example.com", "secret1", "Gus", "MALE");
        state.addUser("gil.guests@example.com", "secret1", "Gil", "MALE");
        // Two visits to the signed-in user give her two guests.
        state.visit("gus.guests@example.com", "gina.guests@example.com");
        state.visit("gil.guests@example.com", "gina.guests@example.com");
        MainActivity main = signIn("gina.guests@example.com", "secret1");

        EventBus.getDefault().post(new NavigationEvent.ItemSelected(NavigationItem.NavigationItemId.Notifications));
        page(NotificationsFragment.class);
        waitUntil("the guests", () -> visibleTexts(main).toString().contains("Gus Known") && visibleTexts(main).toString().contains("Gil Known"));
        GuestListFragment list = child(GuestListFragment.class);

        // Opening one guest's row marks only that visit seen; the refresh below is expected to
        // mark the other visit seen.
        tap(row(list.getView(), "Gus Known"));
        page(ProfileFragment.class);
        waitUntil("the visit marked seen", () -> state.guestSeen("gina.guests@example.com", "gus.guests@example.com"));
        assertFalse(state.guestSeen("gina.guests@example.com", "gil.guests@example.com"));

        list.onRefresh();
        waitUntil("all marked seen", () -> state.guestSeen("gina.guests@example.com", "gil.guests@example.com"));
    }

    /** On the gift screen of the open category: picks the gift, writes the message and sends. */
    private static void present(MainActivity main, int position, String message, boolean anonymous) {
        // The gift category screen must be the content fragment, because its pager is read to find
        // the page on screen.
        ViewPager pager = (ViewPager) NavigationManager.getInstance().getContentFragment().getView().findViewById(R.id.pager);
        // Waits until the shown page's list has laid out at least position + 1 child views.
        waitUntil("the gifts", () -> shownGifts(pager) != null && shownGifts(pager).getChildCount() > position);
        // getChildAt counts laid-out child views, so position counts from the first gift on
        // screen, not from the adapter's start.
        tap(shownGifts(pager).getChildAt(position));
        GiftPresentFragment present = page(GiftPresentFragment.class);
        waitUntil("the gift form", () -> present.getView().findViewById(R.id.gift_send) != null);
        if (message != null) {
            ((TextView) present.getView().findViewById(R.id.descriptionEditText)).setText(message);
        }
        ((CompoundButton) present.getView().findViewById(R.id.anonymousSwitch)).setChecked(anonymous);
        tap(present.getView().findViewById(R.id.gift_send));
    }

    /** The fragment of the type among the pages of the screen on show. */
    private static <T extends Fragment> T child(Class<T> type) {
        // Returns the first child fragment of the type, in the fragment manager's list order, and
        // fails the test when none matches.
        for (Fragment fragment : NavigationManager.getInstance().getContentFragment().getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("No " + type.getSimpleName());
    }

    /** The first shown view with the id inside the view, or null. */
    private static View visible(View view, int id) {
        // A hidden or gone view stops the search of its whole subtree. The search is depth-first
        // and the first match wins.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = visible(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The gift list of the category on screen (the pager keeps its neighbours laid out beside it). */
    private static RecyclerView shownGifts(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll offset is the one on screen. For
            // example, with pages 480 pixels wide and a scrollX of 480, the page with left 480 is
            // chosen. No match, as during a scroll, gives null.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (RecyclerView) visible(pager.getChildAt(i), R.id.recycler_view);
            }
        }
        return null;
    }

    /** The clickable row that shows the text. */
    private static View row(View view, String text) {
        View found = find(view, text);
        // Climbs from the matching text view to its nearest ancestor with a click listener, so a
        // tap reaches the row's handler.
        while (found != null && !found.hasOnClickListeners()) {
            found = (View) found.getParent();
        }
        if (found == null) {
            throw new AssertionError("No row with " + text);
        }
        return found;
    }

    private static View find(View view, String text) {
        // Searches only visible views, depth-first, and matches text by substring, so the first
        // text view that contains the text wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Reads the arguments as alternating keys and values in insertion order. A later duplicate
        // key replaces the earlier value, and an odd count throws at pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Google Play services, which a device has and Robolectric's doesn't: installed once a test
     * says so (the app's start then runs as in the other tests).
     */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesOnTheDevice {
        /**
         * Static because the shadowed method is static; it is false unless a test sets it.
         */
        static boolean sInstalled;

        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            // SERVICE_MISSING unless a test has set sInstalled, so by default the app starts
            // without Play services.
            return sInstalled ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
        }
    }
}
