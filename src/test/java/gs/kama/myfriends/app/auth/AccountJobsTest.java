package gs.kama.myfriends.app.auth;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.StandInTest;
import gs.kama.myfriends.app.event.NavigationEvent;
import gs.kama.myfriends.app.feed.FeedJobsTest;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.activity.SplashActivity;
import gs.kama.myfriends.app.ui.activity.auth.AuthActivity;
import gs.kama.myfriends.app.ui.activity.auth.PasswordRecoveryActivity;
import gs.kama.myfriends.app.ui.fragment.auth.UpdateProfileFragment;
import gs.kama.myfriends.app.util.AccountUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The account jobs from the start: sign in and out, wrong input, second start, password recovery,
 * social sign-in.
 */
public class AccountJobsTest extends StandInTest {

    @Test
    public void signOutFromTheDrawerThenSignInAgain() {
        String id = server.getState().addUser("ann.signin@example.com", "secret1", "Ann", "FEMALE");
        MainActivity main = signIn("ann.signin@example.com", "secret1");
        assertEquals(id, AccountUtils.getCurrentUserId());

        // Posting the Logout navigation event stands in for picking that drawer item, and it leads
        // back to the splash screen.
        EventBus.getDefault().post(new NavigationEvent.ItemSelected(NavigationItem.NavigationItemId.Logout));
        next(main, SplashActivity.class);
        // Sign-out keeps the account but clears its stored password; the second sign-in must then
        // give the same user id.
        assertNull(AccountUtils.getAccount(main).getPassword());

        signIn("ann.signin@example.com", "secret1");
        assertEquals(id, AccountUtils.getCurrentUserId());
    }

    @Test
    public void theNextStartPicksTheAccountSignedInLast() {
        server.getState().addUser("pavel.first@example.com", "secret1", "Pavel", "MALE");
        String mira = server.getState().addUser("mira.second@example.com", "secret1", "Mira", "FEMALE");
        MainActivity pavels = signIn("pavel.first@example.com", "secret1");
        // This route signs out through the menu opened from the name in the drawer, not through
        // the event bus.
        pavels.findViewById(R.id.nameTextView).performClick();
        FeedJobsTest.pick(pavels, "Sign out");
        next(pavels, SplashActivity.class);
        signIn("mira.second@example.com", "secret1");

        // A fresh MainActivity loads whichever account is stored now, and that must be Mira's,
        // because she signed in after Pavel signed out.
        MainActivity main = launch(MainActivity.class);
        assertEquals(mira, AccountUtils.getAccount(main).getUser().getId());
    }

    @Test
    public void wrongPasswordAndEmptyFieldShowTheAppsMessages() {
        server.getState().addUser("bob.wrong@example.com", "secret1", "Bob", "MALE");
        final AuthActivity auth = launch(AuthActivity.class);

        final com.rengwuxian.materialedittext.MaterialEditText password =
                (com.rengwuxian.materialedittext.MaterialEditText) auth.findViewById(R.id.password_text);
        // The empty password is rejected on the form itself, so the localized error is already on
        // the field when the next line checks it.
        submitSignIn(auth, "bob.wrong@example.com", "");
        assertEquals(Localization.getString("$registrationError.password.invalidFieldValue"), password.getError());

        // The wrong password has to be judged by the server, so the test polls for the field's
        // error to change. The screen must stay open.
        submitSignIn(auth, "bob.wrong@example.com", "wrongpass");
        final String wrong = Localization.getString("$authError.password.userNotAuthenticated");
        waitUntil("the wrong password message", () -> wrong.equals(String.valueOf(password.getError())));
        assertFalse(auth.isFinishing());
    }

    @Test
    public void signedInUserStartsStraightOnTheMainScreen() {
        server.getState().addUser("cid.again@example.com", "secret1", "Cid", "MALE");
        signIn("cid.again@example.com", "secret1");
        // Even with the server's sessions ended, the start must reach the main screen with its
        // drawer, built from the stored account.
        server.getState().expireSessions();
        MainActivity main = launch(MainActivity.class);
        assertNotNull(main.getDrawerFragment());
    }

    @Test
    public void passwordRecoveryByEmailWithTheStandInsCode() {
        server.getState().addUser("dee.forgot@example.com", "oldpass1", "Dee", "FEMALE");
        final AuthActivity auth = launch(AuthActivity.class);
        tap(auth.findViewById(R.id.recovery_text));
        waitUntil("the recovery dialog", () -> dialogFragment(auth) != null);
        Dialog dialog = dialogFragment(auth).getDialog();
        ((TextView) dialog.findViewById(R.id.email)).setText("dee.forgot@example.com");
        tap(dialog.findViewById(R.id.confirmButton));

        waitUntil("the recovery screen", () -> org.robolectric.Shadows.shadowOf(auth).peekNextStartedActivity() != null);
        final PasswordRecoveryActivity recovery = next(auth, PasswordRecoveryActivity.class);
        String code = server.getState().lastCodeSentTo("dee.forgot@example.com");
        int[] boxes = {R.id.code_edit_0, R.id.code_edit_1, R.id.code_edit_2, R.id.code_edit_3};
        for (int i = 0; i < 4; i++) {
            ((TextView) recovery.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        tap(recovery.findViewById(R.id.check_button));
        waitUntil("the new password form", () -> recovery.findViewById(R.id.password_layout).isShown());
        ((TextView) recovery.findViewById(R.id.new_password_edit_text)).setText("newpass1");
        ((TextView) recovery.findViewById(R.id.confirm_password_edit_text)).setText("newpass1");
        // The done item in the menu submits the new password, and the test waits for the screen to
        // finish.
        org.robolectric.Shadows.shadowOf(recovery).clickMenuItem(R.id.menu_done);
        waitUntil("the recovery screen to close", recovery::isFinishing);

        // Signing in with the new password proves the change reached the server.
        signIn("dee.forgot@example.com", "newpass1");
    }

    @Test
    public void socialSignInGoesOnToTheProfileStep() {
        final AuthActivity auth = launch(AuthActivity.class);
        tap(auth.findViewById(R.id.social_login_button));
        waitUntil("the terms", () -> dialogFragment(auth) != null);
        tap(dialogFragment(auth).getDialog().findViewById(R.id.confirmButton));
        waitUntil("the profile step", () -> auth.getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame) instanceof UpdateProfileFragment);
        // The profile step must already hold a user with an id taken from the social sign-in.
        assertNotNull(auth.getUser_2().getId());
    }

    /**
     * The user swipes the auth screen's slide show on to its second slide (a finger dragged from
     * right to left) and turns the phone: the screen is made anew on that slide.
     */
    @Test
    public void theAuthScreenTurnedOnALaterSlideStillShows() {
        AuthActivity auth = launch(AuthActivity.class);
        ViewPager slides = (ViewPager) auth.findViewById(R.id.sliding_pager);
        waitUntil("the slide show", () -> slides.getWidth() > 0);
        // The drag runs right to left at mid height. It goes down at 90% of the width, then makes
        // eight moves, each 10% further left and 20 ms apart, so the eighth reaches 10%. It goes
        // up at 10% at 180 ms.
        int width = slides.getWidth();
        int y = slides.getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        slides.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            slides.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, width * (0.9f - 0.1f * i), y, 0));
        }
        slides.dispatchTouchEvent(MotionEvent.obtain(down, down + 180, MotionEvent.ACTION_UP, width * 0.1f, y, 0));
        waitUntil("the second slide", () -> slides.getCurrentItem() == 1);

        // Adding the land qualifier and recreating stands for turning the phone. The old instance
        // is destroyed, and the new one is found among the resumed activities.
        RuntimeEnvironment.setQualifiers("+land");
        auth.recreate();
        waitUntil("the turned auth screen", auth::isDestroyed);
        AuthActivity turned = (AuthActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
                .stream().filter(shown -> shown instanceof AuthActivity).findFirst().get();
        // The new screen must reopen on slide 1 and still show its login button.
        assertEquals(1, ((ViewPager) turned.findViewById(R.id.sliding_pager)).getCurrentItem());
        assertTrue(turned.findViewById(R.id.login_button).isShown());
    }

    /**
     * Searches only the children of each top-level fragment and returns the first DialogFragment
     * whose dialog exists. It returns null while none is open, which is what the callers'
     * waitUntil polls on.
     */
    private static DialogFragment dialogFragment(AuthActivity auth) {
        for (Fragment fragment : auth.getSupportFragmentManager().getFragments()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (child instanceof DialogFragment && ((DialogFragment) child).getDialog() != null) {
                    return (DialogFragment) child;
                }
            }
        }
        return null;
    }
}
