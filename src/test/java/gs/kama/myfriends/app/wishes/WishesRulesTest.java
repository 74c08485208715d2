/*
 * Drives the signed-in app against a server whose state the test seeds, to check three rules. The
 * first is that a PIN code is kept only after a matching second entry and is removed only by that
 * same code. The second is that a new wish offers the expirations Today, Week and Month, and that
 * after two days only Wes's wish is still listed. The third is that a delete or recover request
 * reports its in-between state once, rejects a repeat with invalidUserState, and the server later
 * reaches DELETED or ACTIVE. Both private helpers send the app's own requests through the
 * activity's spice helper and block in waitUntil until a listener fills a shared one-slot array.
 */
package gs.kama.myfriends.app.wishes;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.profile.DeleteProfile;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.wish.WishWrapper;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.request.profile.DeleteProfileRequest;
import gs.kama.myfriends.app.api.network.request.profile.RecoverProfileRequest;
import gs.kama.myfriends.app.api.network.request.wish.WishRequest;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.fragment.settings.SettingsFragment;
import gs.kama.myfriends.app.ui.fragment.settings.SettingsPinCodePageFragment;
import gs.kama.myfriends.app.ui.fragment.settings.SettingsPrivacyFragment;
import gs.kama.myfriends.app.ui.fragment.wishes.WishAddFragment;
import gs.kama.myfriends.app.ui.fragment.wishes.WishAddPageFragment;
import gs.kama.myfriends.app.ui.fragment.wishes.WishSelectTypeFragment;
import gs.kama.myfriends.app.ui.fragment.wishes.WishesFragment;
import gs.kama.myfriends.app.util.AccountUtils;
import stubs.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the jobs rest on: the PIN code checks, the wish expiration choices and the states of
 * deleting and recovering an account.
 */
public class WishesRulesTest extends WishesAreaTest {

    /**
     * 24 * 60 * 60 is int arithmetic giving 86,400, and the 1000L factor makes the product a long,
     * 86,400,000 ms, so 2 * DAY_MS is 172,800,000 ms.
     */
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    @Test
    public void pinCodeMustBeRepeatedAndOnlyTheSameCodeResetsIt() {
        server.getState().addUser("ru.pin@example.com", "secret1", "Rupert", "MALE");
        MainActivity main = signIn("ru.pin@example.com", "secret1");
        SettingsFragment settings = open(main, NavigationItem.NavigationItemId.Settings, SettingsFragment.class);
        // findViewById gives null until the row is in the view, so the click further down has to
        // wait for it.
        waitUntil("the settings rows", () -> settings.getView().findViewById(R.id.button_privacy) != null);
        pause();
        settings.getView().findViewById(R.id.button_privacy).performClick();
        SettingsPrivacyFragment privacy = page(SettingsPrivacyFragment.class);

        // With no PIN set, toggling the switch opens the PIN entry page.
        privacy.getView().findViewById(R.id.pin_code_switch).performClick();
        pause();
        SettingsPinCodePageFragment pin = page(SettingsPinCodePageFragment.class);
        enterPin(pin, 0, "1357");
        // The repeat differs from the first entry, so the error must show, next must stay disabled
        // and no PIN may be stored.
        enterPin(pin, 1, "1358");
        View again = pin.getView().findViewById(R.id.view_pager);
        assertTrue(shows(again, Localization.getString("$pageSettings.errorPinCode")));
        assertFalse(pin.getView().findViewById(R.id.next_button).isEnabled());
        assertFalse(AccountUtils.getAccount(main).hasPinCode());
        // The matching repeat, followed by next, stores the code; the wait below allows for it
        // reaching the account later.
        enterPin(pin, 1, "1357");
        pause();
        pin.getView().findViewById(R.id.next_button).performClick();
        waitUntil("the PIN code kept", () -> "1357".equals(AccountUtils.getAccount(main).getPinCode()));

        // Toggling the switch again while a PIN is set opens the page that removes it.
        page(SettingsPrivacyFragment.class).getView().findViewById(R.id.pin_code_switch).performClick();
        pause();
        SettingsPinCodePageFragment reset = page(SettingsPinCodePageFragment.class);
        // A code other than the stored one must leave the PIN unchanged.
        enterPin(reset, 0, "7531");
        assertEquals("1357", AccountUtils.getAccount(main).getPinCode());
        enterPin(reset, 0, "1357");
        waitUntil("the PIN code removed", () -> !AccountUtils.getAccount(main).hasPinCode());
    }

    @Test
    public void wishesLastAsLongAsTheExpirationChosen() {
        State state = server.getState();
        state.addUser("ru.wish@example.com", "secret1", "Rita", "FEMALE");
        state.addUser("ru.today@example.com", "secret1", "Tod", "MALE");
        state.addUser("ru.week@example.com", "secret1", "Wes", "MALE");
        state.wishes().place("ru.today@example.com", 1, 1, 59.33, 18.06);
        state.wishes().place("ru.week@example.com", 2, 2, 59.34, 18.07);
        MainActivity main = signIn("ru.wish@example.com", "secret1");
        WishesFragment wishes = open(main, NavigationItem.NavigationItemId.Wishes, WishesFragment.class);

        wishes.getView().findViewById(R.id.wish_add_fab).setEnabled(true);
        wishes.getView().findViewById(R.id.wish_add_fab).performClick();
        // getView() stays null until the fragment's view is created, so the wait checks both the
        // tag lookup and the view.
        waitUntil("the wish types", () -> wishes.getFragmentManager().findFragmentByTag(WishSelectTypeFragment.TAG) != null
                && wishes.getFragmentManager().findFragmentByTag(WishSelectTypeFragment.TAG).getView() != null);
        RecyclerView types = (RecyclerView) wishes.getFragmentManager().findFragmentByTag(WishSelectTypeFragment.TAG)
                .getView().findViewById(R.id.list);
        // findViewHolderForAdapterPosition gives null until the list has laid out that row.
        waitUntil("the type rows", () -> types.findViewHolderForAdapterPosition(0) != null);
        types.findViewHolderForAdapterPosition(0).itemView.performClick();
        WishAddFragment add = child(page(WishAddPageFragment.class), WishAddFragment.class);
        ViewPager choices = (ViewPager) add.getView().findViewById(R.id.pager_stub);
        List<String> titles = new ArrayList<>();
        // The titles of the expiration pager's pages, in order.
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(choices.getAdapter().getPageTitle(i)));
        }
        assertEquals("[Today, Week, Month]", titles.toString());

        // Both seeded wishes are listed before any time passes.
        assertEquals("[Tod, Wes]", authors(main));
        // Both wishes age by the same two days, yet only Wes's may remain.
        state.wishes().passTime("ru.today@example.com", 2 * DAY_MS);
        state.wishes().passTime("ru.week@example.com", 2 * DAY_MS);
        assertEquals("[Wes]", authors(main));
    }

    @Test
    public void deletingAndRecoveringPassThroughTheirStatesOnce() throws Exception {
        server.getState().addUser("ru.delete@example.com", "secret1", "Rob", "MALE");
        MainActivity main = signIn("ru.delete@example.com", "secret1");

        // The first delete answers with the profile's state, DELETING.
        assertEquals("DELETING", run(main, new DeleteProfileRequest(new DeleteProfile(DeleteProfile.Reason.RUDE, ""))));
        // A second delete while still deleting must fail, and run's error text carries
        // invalidUserState.
        assertTrue(run(main, new DeleteProfileRequest(new DeleteProfile(DeleteProfile.Reason.OTHER, "again"))).contains("invalidUserState"));
        // The server finishes the deletion later, so its support view of the profile is polled.
        waitUntil("the deletion done", () -> "DELETED".equals(userState("ru.delete@example.com")));

        assertEquals("RECOVERING", run(main, new RecoverProfileRequest()));
        assertTrue(run(main, new RecoverProfileRequest()).contains("invalidUserState"));
        waitUntil("the recovery done", () -> "ACTIVE".equals(userState("ru.delete@example.com")));
    }

    /** The authors of the wishes in the app's "all" list (its own request), of this test's users. */
    private static String authors(MainActivity main) {
        WishRequest request = new WishRequest(0);
        // Up to 50 wishes, starting from 0.
        request.setFrom(0L);
        request.setLimit(50);
        final List<String> names = new ArrayList<>();
        // A one-slot array, because the anonymous listener can only capture effectively final
        // locals but must set the flag.
        final boolean[] done = new boolean[1];
        main.getSpiceHelper().executeRequest(request, new RequestListener<WishWrapper.List>() {
            @Override
            public void onRequestSuccess(WishWrapper.List wishes) {
                for (WishWrapper wish : wishes) {
                    // String.matches needs the whole name to match, so only exactly "Tod" or "Wes"
                    // pass and other users' wishes are skipped.
                    if (wish.get().getProfile().getName().matches("Tod|Wes")) {
                        // Adding at index 0 reverses the server's order: a reply of Wes then Tod
                        // gives "[Tod, Wes]".
                        names.add(0, wish.get().getProfile().getName());
                    }
                }
                done[0] = true;
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                // A failure also ends the wait, leaving names empty, so the result is "[]".
                done[0] = true;
            }
        });
        waitUntil("the wishes", () -> done[0]);
        return names.toString();
    }

    private static String userState(String login) {
        // String.valueOf turns a null value into the text "null", so the callers' equality checks
        // just stay false until the state appears.
        return String.valueOf(server.getState().support().profileOf(login).get("userState"));
    }

    /** Runs the app's request; the state of the profile it returns, or the error. */
    private static String run(MainActivity main, BaseRequest<Profile, ?> request) {
        // One slot the listener fills; while it is null the request is still running.
        final String[] outcome = new String[1];
        main.getSpiceHelper().executeRequest(request, new RequestListener<Profile>() {
            @Override
            public void onRequestSuccess(Profile profile) {
                // String.valueOf means a profile without a state still gives a non-null "null" and
                // ends the wait.
                outcome[0] = String.valueOf(profile.getUserState());
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                // The exception and its cause are both written out, so the tests can search the
                // text for the server's invalidUserState.
                outcome[0] = "error " + e + " " + e.getCause();
            }
        });
        waitUntil("the reply", () -> outcome[0] != null);
        return outcome[0];
    }
}
