/*
 * Drives each account settings job end to end through a signed-in MainActivity while the server's
 * state records the results: every test adds a user to that state, signs in, opens a settings page
 * through settingsPage or account, acts on its widgets, then polls with waitUntil until the server
 * profile or the account kept on the device shows the change. The helpers share one pattern: wait
 * until a view, adapter row or child fragment exists, pause so the app takes the next tap, then
 * tap. Dialogs are found by tag in the parent page's child fragment manager. Server profiles are
 * read back as maps keyed by field name.
 */
package gs.kama.myfriends.app.wishes;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Map;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.model.settings.AccountSettingsItem;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.activity.settings.AccountRecoveryActivity;
import gs.kama.myfriends.app.ui.dialog.purchase.PremiumAccountBottomSheetDialog;
import gs.kama.myfriends.app.ui.dialog.settings.EmailDialogFragment;
import gs.kama.myfriends.app.ui.dialog.settings.NicknameDialogFragment;
import gs.kama.myfriends.app.ui.dialog.settings.PasswordDialogFragment;
import gs.kama.myfriends.app.ui.dialog.settings.PhoneDialogFragment;
import gs.kama.myfriends.app.ui.fragment.settings.AccountDeleteFragment;
import gs.kama.myfriends.app.ui.fragment.settings.AccountSettingsFragment;
import gs.kama.myfriends.app.ui.fragment.settings.PersonalDataSettingsFragment;
import gs.kama.myfriends.app.ui.fragment.settings.SettingsFAQFragment;
import gs.kama.myfriends.app.ui.fragment.settings.SettingsFragment;
import gs.kama.myfriends.app.ui.fragment.settings.SettingsHelpFragment;
import gs.kama.myfriends.app.ui.fragment.settings.SettingsNotificationsFragment;
import gs.kama.myfriends.app.ui.fragment.settings.SettingsPinCodePageFragment;
import gs.kama.myfriends.app.ui.fragment.settings.SettingsPrivacyFragment;
import gs.kama.myfriends.app.ui.fragment.settings.SupportSettingsFragment;
import gs.kama.myfriends.app.util.AccountUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The settings jobs from the start against the stand-in: account, personal data, notifications,
 * privacy, the PIN code, FAQ and help, support, deleting and recovering the account.
 */
public class SettingsJobsTest extends WishesAreaTest {

    @Test
    public void changeEmailConfirmedWithTheCodeSent() {
        server.getState().addUser("se.mail@example.com", "secret1", "Sean", "MALE");
        MainActivity main = signIn("se.mail@example.com", "secret1");
        AccountSettingsFragment account = account(main);

        tapAccountItem(account, AccountSettingsItem.AccountSettingsItemId.Email);
        DialogFragment dialog = dialog(account, EmailDialogFragment.TAG);
        ((TextView) dialog.getView().findViewById(R.id.emailEditText)).setText("se.new@example.com");
        // The same confirmButton is clicked twice. The first click asks for a code. The wait needs
        // both a code recorded for the new address and the dialog's code field shown, so the code
        // read back from the server state is typed only after the dialog has moved to its code
        // step.
        dialog.getView().findViewById(R.id.confirmButton).performClick();
        waitUntil("the code sent", () -> server.getState().lastCodeSentTo("se.new@example.com") != null
                && dialog.getView().findViewById(R.id.confirmationCodeEditText).getVisibility() == View.VISIBLE);
        ((TextView) dialog.getView().findViewById(R.id.confirmationCodeEditText))
                .setText(server.getState().lastCodeSentTo("se.new@example.com"));
        dialog.getView().findViewById(R.id.confirmButton).performClick();
        // The dialog counts as closed when it has lost its Dialog or no longer shows it. Only then
        // is the profile looked up, under the new address rather than the old login.
        waitUntil("the dialog closed", () -> dialog.getDialog() == null || !dialog.getDialog().isShowing());
        assertEquals("se.new@example.com", server.getState().support().profileOf("se.new@example.com").get("email"));
    }

    @Test
    public void changePhoneConfirmedWithTheCodeSent() {
        server.getState().addUser("se.phone@example.com", "secret1", "Pia", "FEMALE");
        MainActivity main = signIn("se.phone@example.com", "secret1");
        AccountSettingsFragment account = account(main);

        tapAccountItem(account, AccountSettingsItem.AccountSettingsItemId.Phone);
        DialogFragment dialog = dialog(account, PhoneDialogFragment.TAG);
        ((TextView) dialog.getView().findViewById(R.id.phoneEditText)).setText("+1 202 555 0147");
        dialog.getView().findViewById(R.id.confirmButton).performClick();
        // The number is typed with a plus sign and spaces but looked up as +12025550147, so both
        // waits depend on the app sending it without spaces.
        waitUntil("the code sent", () -> server.getState().lastCodeSentTo("+12025550147") != null
                && dialog.getView().findViewById(R.id.confirmationCodeEditText).getVisibility() == View.VISIBLE);
        ((TextView) dialog.getView().findViewById(R.id.confirmationCodeEditText))
                .setText(server.getState().lastCodeSentTo("+12025550147"));
        // Between the two clicks, two seconds of main-looper time pass, so the second click is not
        // dropped as too quick.
        pause();
        dialog.getView().findViewById(R.id.confirmButton).performClick();
        waitUntil("the dialog closed", () -> dialog.getDialog() == null || !dialog.getDialog().isShowing());
        // Only the ending "555 0147" is checked, which leaves the stored prefix format open. The
        // failure message is the whole profile, to show what was stored.
        assertTrue(String.valueOf(server.getState().support().profileOf("+12025550147")),
                String.valueOf(server.getState().support().profileOf("+12025550147").get("phone")).endsWith("555 0147"));
    }

    @Test
    public void changeNicknameAndPassword() {
        server.getState().addUser("se.nick@example.com", "secret1", "Nina", "FEMALE");
        MainActivity main = signIn("se.nick@example.com", "secret1");
        AccountSettingsFragment account = account(main);

        tapAccountItem(account, AccountSettingsItem.AccountSettingsItemId.Nickname);
        DialogFragment nickname = dialog(account, NicknameDialogFragment.TAG);
        ((TextView) nickname.getView().findViewById(R.id.nicknameEditText)).setText("nina_settings");
        nickname.getView().findViewById(R.id.confirmButton).performClick();
        // The nickname dialog is not waited on to close: the test waits instead until the server
        // profile holds the new nickname.
        waitUntil("the nickname saved", () -> "nina_settings".equals(server.getState().support().profileOf("se.nick@example.com").get("nickname")));

        // The pause separates the nickname step from the tap that opens the second dialog.
        pause();
        tapAccountItem(account, AccountSettingsItem.AccountSettingsItemId.Password);
        DialogFragment password = dialog(account, PasswordDialogFragment.TAG);
        ((TextView) password.getView().findViewById(R.id.currentPasswordEditText)).setText("secret1");
        ((TextView) password.getView().findViewById(R.id.newPasswordEditText)).setText("secret2");
        ((TextView) password.getView().findViewById(R.id.confirmPasswordEditText)).setText("secret2");
        password.getView().findViewById(R.id.confirmButton).performClick();
        waitUntil("the password dialog closed", () -> password.getDialog() == null || !password.getDialog().isShowing());
        // The new password is checked in the account kept on the device through AccountUtils, not
        // in the server profile.
        assertEquals("secret2", AccountUtils.getAccount(main).getPassword());
    }

    @Test
    public void personalDataSavesTheNewSurname() {
        server.getState().addUser("se.personal@example.com", "secret1", "Pete", "MALE");
        MainActivity main = signIn("se.personal@example.com", "secret1");
        PersonalDataSettingsFragment personal = settingsPage(main, R.id.button_personal, PersonalDataSettingsFragment.class);
        // The page has loaded the profile once its surname field shows "Known". Typing before that
        // could be overwritten when the profile arrives.
        waitUntil("the profile", () -> "Known".equals(text(personal, R.id.lastNameEditText)));

        ((TextView) personal.getView().findViewById(R.id.lastNameEditText)).setText("Newman");
        // The page's options handler is called directly with a RoboMenuItem of id 100, without the
        // page building a menu. The wait below then watches the server profile's surname.
        personal.onOptionsItemSelected(new RoboMenuItem(100));
        waitUntil("the surname saved", () -> "Newman".equals(server.getState().support().profileOf("se.personal@example.com").get("surname")));
    }

    @Test
    public void notificationSettingsAreSaved() {
        server.getState().addUser("se.notify@example.com", "secret1", "Nell", "FEMALE");
        MainActivity main = signIn("se.notify@example.com", "secret1");
        SettingsNotificationsFragment notifications = settingsPage(main, R.id.button_notificatins, SettingsNotificationsFragment.class);
        waitUntil("the settings", () -> notifications.getView().findViewById(R.id.notifyGuest_email).isShown());

        android.widget.CheckBox guestsByEmail = (android.widget.CheckBox) notifications.getView().findViewById(R.id.notifyGuest_email);
        // wanted is the opposite of the loaded state, so the test works whether the option starts
        // checked or not.
        boolean wanted = !guestsByEmail.isChecked();
        guestsByEmail.performClick();
        notifications.onOptionsItemSelected(new RoboMenuItem(100));
        // The saved value is read from the profile's properties map under
        // PUSH_EMAIL_GUEST_NOTIFICATION. It must be a Boolean equal to wanted, so a missing key
        // never matches.
        waitUntil("the setting saved", () -> Boolean.valueOf(wanted).equals(properties("se.notify@example.com").get("PUSH_EMAIL_GUEST_NOTIFICATION")));
    }

    @Test
    public void pinCodeIsSetAndResetOnItsScreens() {
        server.getState().addUser("se.pin@example.com", "secret1", "Pim", "MALE");
        MainActivity main = signIn("se.pin@example.com", "secret1");
        SettingsPrivacyFragment privacy = settingsPage(main, R.id.button_privacy, SettingsPrivacyFragment.class);
        waitUntil("the settings", () -> privacy.getView().findViewById(R.id.pin_code_switch).isShown());

        // Turning the switch on opens the PIN code page. The code is typed on pager position 0,
        // typed again on position 1, and then confirmed with next_button after a pause.
        privacy.getView().findViewById(R.id.pin_code_switch).performClick();
        pause();
        SettingsPinCodePageFragment pin = page(SettingsPinCodePageFragment.class);
        enterPin(pin, 0, "2468");
        enterPin(pin, 1, "2468");
        pause();
        pin.getView().findViewById(R.id.next_button).performClick();
        // The code is checked in the device account. page(SettingsPrivacyFragment.class) then
        // waits for the privacy page to be on top again before the switch is tapped a second time.
        waitUntil("the PIN code kept", () -> "2468".equals(AccountUtils.getAccount(main).getPinCode()));
        page(SettingsPrivacyFragment.class);

        privacy.getView().findViewById(R.id.pin_code_switch).performClick();
        pause();
        // Turning the switch off opens the PIN page anew. Typing the current code once, on
        // position 0, is followed by no button: the wait expects the code gone after that alone.
        enterPin(page(SettingsPinCodePageFragment.class), 0, "2468");
        waitUntil("the PIN code removed", () -> !AccountUtils.getAccount(main).hasPinCode());
    }

    @Test
    public void hidingPresenceNeedsPremiumAndIsSavedWithIt() {
        server.getState().addUser("se.hide@example.com", "secret1", "Hal", "MALE");
        MainActivity main = signIn("se.hide@example.com", "secret1");
        SettingsPrivacyFragment privacy = settingsPage(main, R.id.button_privacy, SettingsPrivacyFragment.class);
        waitUntil("the settings", () -> privacy.getView().findViewById(R.id.hide_site_switch).isShown());
        pause();
        CompoundButton hide = (CompoundButton) privacy.getView().findViewById(R.id.hide_site_switch);
        // Without premium, the tap must open the premium bottom sheet as a child of the privacy
        // page and leave the switch unchecked.
        hide.performClick();
        dialog(privacy, PremiumAccountBottomSheetDialog.TAG);
        assertFalse(hide.isChecked());

        // Premium is granted until one day from now (24 * 60 * 60 * 1000 = 86400000 ms). The
        // privacy page is then opened anew before the same tap, which must now save
        // HIDE_SITE_PRESENCE as true.
        server.getState().setVipUntil("se.hide@example.com", System.currentTimeMillis() + 86400000L);
        SettingsPrivacyFragment again = settingsPage(main, R.id.button_privacy, SettingsPrivacyFragment.class);
        waitUntil("the settings", () -> again.getView().findViewById(R.id.hide_site_switch).isShown());
        pause();
        again.getView().findViewById(R.id.hide_site_switch).performClick();
        waitUntil("hiding saved", () -> Boolean.TRUE.equals(properties("se.hide@example.com").get("HIDE_SITE_PRESENCE")));
    }

    @Test
    public void faqAndHelpPagesShowTheirQuestions() {
        server.getState().addUser("se.faq@example.com", "secret1", "Fay", "FEMALE");
        MainActivity main = signIn("se.faq@example.com", "secret1");
        SettingsFAQFragment faq = settingsPage(main, R.id.button_faq, SettingsFAQFragment.class);
        waitUntil("the FAQ", () -> shows(faq.getView(), "How do I add a wish?"));

        // Back leaves the FAQ page before settingsPage opens the settings again and taps the help
        // row.
        main.onBackPressed();
        SettingsHelpFragment help = settingsPage(main, R.id.button_help, SettingsHelpFragment.class);
        waitUntil("the help", () -> shows(help.getView(), "How do I change my e-mail?"));
    }

    @Test
    public void supportRequestWithAProblemFromTheList() {
        server.getState().addUser("se.support@example.com", "secret1", "Sue", "FEMALE");
        MainActivity main = signIn("se.support@example.com", "secret1");
        SupportSettingsFragment support = settingsPage(main, R.id.button_support, SupportSettingsFragment.class);
        Spinner problems = (Spinner) support.getView().findViewById(R.id.reasons);
        // At least five problems must be loaded, so that position 3 exists when it is chosen.
        waitUntil("the problem list", () -> problems.getAdapter().getCount() >= 5);

        choose(problems, 3);
        ((TextView) support.getView().findViewById(R.id.commentEditText)).setText("My coins did not arrive");
        // The send action is reached through the menu's action view, not through
        // onOptionsItemSelected. The test therefore builds the page's menu into a RoboMenu and
        // clicks the action view of item 100.
        RoboMenu menu = new RoboMenu(main);
        support.onCreateOptionsMenu(menu, main.getMenuInflater());
        menu.findItem(100).getActionView().performClick();
        // Exactly one request must exist for this user. The first one is then read back, with the
        // typed comment under problemText and the login under email.
        waitUntil("the request sent", () -> server.getState().support().requestsOf("se.support@example.com").size() == 1);
        Map<String, Object> request = server.getState().support().requestsOf("se.support@example.com").get(0);
        assertEquals("My coins did not arrive", request.get("problemText"));
        assertEquals("se.support@example.com", request.get("email"));
    }

    @Test
    public void deleteTheAccountWithAReasonThenRecoverIt() throws Exception {
        server.getState().addUser("se.delete@example.com", "secret1", "Dan", "MALE");
        MainActivity main = signIn("se.delete@example.com", "secret1");
        AccountSettingsFragment account = account(main);
        // The delete row opens AccountDeleteFragment as a page, not as a dialog.
        tapAccountItem(account, AccountSettingsItem.AccountSettingsItemId.DeleteAccount);
        AccountDeleteFragment delete = page(AccountDeleteFragment.class);
        Spinner reasons = (Spinner) delete.getView().findViewById(R.id.reasons);
        waitUntil("the reasons", () -> reasons.getAdapter().getCount() >= 5);

        choose(reasons, 1);
        delete.onOptionsItemSelected(new RoboMenuItem(100));
        // The server's userState must turn DELETED. checkStatus then waits for main to have
        // started a next activity, tapping the check status button if it shows first.
        waitUntil("the account deleted", () -> "DELETED".equals(userState("se.delete@example.com")));
        checkStatus(delete.getView(), () -> Shadows.shadowOf(main).peekNextStartedActivity() != null);

        // The button may not exist yet in the recovery activity, so the wait checks for null
        // before isShown.
        AccountRecoveryActivity recovery = next(main, AccountRecoveryActivity.class);
        waitUntil("the recover button", () -> recovery.findViewById(R.id.recover_button) != null
                && recovery.findViewById(R.id.recover_button).isShown());
        recovery.findViewById(R.id.recover_button).performClick();
        waitUntil("the account recovered", () -> "ACTIVE".equals(userState("se.delete@example.com")));
        // Recovery ends when the activity is finishing. The check status button is searched in the
        // whole window through the decor view.
        checkStatus(recovery.getWindow().getDecorView(), recovery::isFinishing);
    }

    // --- Helpers ---

    /** After the screen's wait, the user asks for the account's state with its button. */
    private static void checkStatus(View screen, java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Four pauses of two seconds each idle the main looper for eight seconds, so the screen's
        // own wait runs out before the button is looked for.
        for (int i = 0; i < 4; i++) {
            pause();
        }
        View button = screen.findViewById(R.id.check_status_button);
        // The wait ends on either the button showing or the goal already reached, so a screen that
        // moves on by itself does not stall here.
        waitUntil("the check status button", () -> button.isShown() || done.call());
        // done is asked again, since it may have turned true during the wait. In that case no
        // click is made.
        if (!done.call()) {
            button.performClick();
        }
        waitUntil("the state checked", done);
    }

    private static String userState(String login) {
        // String.valueOf turns a missing userState into "null", which neither DELETED nor ACTIVE
        // equals, so the callers keep waiting.
        return String.valueOf(server.getState().support().profileOf(login).get("userState"));
    }

    private static AccountSettingsFragment account(MainActivity main) {
        return settingsPage(main, R.id.button_profile, AccountSettingsFragment.class);
    }

    /** Opens the settings and taps the row button, returning the page it opens. */
    private static <T extends Fragment> T settingsPage(MainActivity main, int button, Class<T> type) {
        // Each call opens the settings anew through the navigation, so it can start from any page.
        SettingsFragment settings = open(main, NavigationItem.NavigationItemId.Settings, SettingsFragment.class);
        ListView rows = (ListView) settings.getView().findViewById(R.id.listView);
        // The rows are tapped only once the adapter has at least one row, followed by a pause so
        // the tap is not dropped.
        waitUntil("the settings rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        pause();
        // findViewById finds only rows already built on screen. If it finds none, each row is
        // built from the adapter until one holds the button.
        View tap = settings.getView().findViewById(button);
        for (int i = 0; tap == null && i < rows.getAdapter().getCount(); i++) {
            // A row below the screen's end: the list makes it as it scrolls there.
            tap = rows.getAdapter().getView(i, null, rows).findViewById(button);
        }
        tap.performClick();
        // page waits for the opened page of the given type and returns it.
        return page(type);
    }

    private static void tapAccountItem(AccountSettingsFragment account, AccountSettingsItem.AccountSettingsItemId id) {
        ListView list = (ListView) account.getView().findViewById(R.id.content);
        // The row is located by its AccountSettingsItem id, not by a fixed index. After the pause
        // the position is found again, in case the list changed meanwhile.
        waitUntil("the account rows", () -> position(list, id) >= 0);
        pause();
        int position = position(list, id);
        // A fresh row view from the adapter, its position and its item id are passed on, as a
        // user's tap on that row would send them to the list's click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    private static int position(ListView list, AccountSettingsItem.AccountSettingsItemId id) {
        // The adapter is checked on each pass. A list without one gives -1, which the wait in
        // tapAccountItem treats as not yet.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AccountSettingsItem && ((AccountSettingsItem) item).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    private static DialogFragment dialog(Fragment parent, String tag) {
        // The dialog must also have its view, so callers can call getView().findViewById right
        // away.
        waitUntil(tag, () -> parent.getChildFragmentManager().findFragmentByTag(tag) != null
                && parent.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return (DialogFragment) parent.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Touches the spinner, as the user opens it, and picks the item. */
    private static void choose(Spinner spinner, int position) {
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.setSelection(position);
        // setSelection is followed by a wait until the spinner reports the chosen position.
        waitUntil("the choice", () -> spinner.getSelectedItemPosition() == position);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> properties(String login) {
        // The properties entry is cast without checking. A profile without one gives null.
        return (Map<String, Object>) server.getState().support().profileOf(login).get("properties");
    }
}
