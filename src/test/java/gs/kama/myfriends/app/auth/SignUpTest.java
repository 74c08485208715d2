package gs.kama.myfriends.app.auth;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import gs.kama.myfriends.app.DeviceGallery;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.StandInTest;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.activity.auth.AuthActivity;
import gs.kama.myfriends.app.ui.dialog.auth.TosDialogFragment;
import gs.kama.myfriends.app.ui.dialog.profile.AvatarNoticeDialogFragment;
import gs.kama.myfriends.app.ui.fragment.auth.ConfirmationFormFragment;
import gs.kama.myfriends.app.ui.fragment.auth.PhoneConfirmationFormFragment;
import gs.kama.myfriends.app.ui.fragment.auth.UpdateAvatarFragment;
import gs.kama.myfriends.app.ui.fragment.auth.UpdateProfileFragment;
import gs.kama.myfriends.app.util.AccountUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * A new user signs up from the start: form, terms, confirmation code, profile, avatar step (skipped,
 * or a picture picked from the gallery), main screen.
 */
public class SignUpTest extends StandInTest {

    @Test
    public void signUpWithEmailReachesTheMainScreen() {
        final AuthActivity auth = toAvatarStep("new.user@example.com");
        // Saving with no picture skips the avatar. The auth screen must then finish into the main
        // screen, with the new user's name on the account.
        tap(auth.findViewById(R.id.save_button));

        waitUntil("the main screen", auth::isFinishing);
        MainActivity main = next(auth, MainActivity.class);
        assertNotNull(main.getDrawerFragment());
        assertNotNull(AccountUtils.getAccount(main));
        assertEquals("Nina", AccountUtils.getAccount(main).getUser().getName());
    }

    @Test
    public void signUpWithAPictureFromTheGalleryUploadsTheAvatar() throws Exception {
        // A 640 by 480 picture is put into the device gallery before the flow starts, so the
        // picker has one to take.
        DeviceGallery.takePicture(640, 480);
        final AuthActivity auth = toAvatarStep("pia.picture@example.com");
        // The user allowed the camera and the storage earlier.
        Shadows.shadowOf(auth.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(auth.findViewById(R.id.new_photo_button));
        waitUntil("the photo sources", () -> ShadowDialog.getLatestDialog().findViewById(R.id.gallery_button) != null);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.gallery_button));
        // A notice on what makes a good avatar comes before the first pick.
        waitUntil("the avatar notice", () -> findFragment(auth, AvatarNoticeDialogFragment.class) != null);
        ((AlertDialog) findFragment(auth, AvatarNoticeDialogFragment.class).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // pickNewest takes the picture added at the start; after saving, the server must hold an
        // avatar candidate for this email.
        DeviceGallery.pickNewest(auth);
        tap(auth.findViewById(R.id.save_button));
        waitUntil("the main screen", auth::isFinishing);
        assertNotNull(server.getState().avatarCandidate("pia.picture@example.com"));
    }

    /** Signs up with the email and fills in the profile: the avatar step. */
    private static AuthActivity toAvatarStep(String email) {
        final AuthActivity auth = launch(AuthActivity.class);
        tap(auth.findViewById(R.id.register_text));
        // The sign-in link disappearing means the form has switched to sign-up, and submitSignIn
        // fills that form too.
        waitUntil("the sign-up form", () -> auth.findViewById(R.id.register_text) == null);
        submitSignIn(auth, email, "secret12");

        waitUntil("the terms", () -> findFragment(auth, TosDialogFragment.class) != null);
        tap(findFragment(auth, TosDialogFragment.class).getDialog().findViewById(R.id.confirmButton));

        waitUntil("the code form", () -> content(auth) instanceof ConfirmationFormFragment);
        enterCode(auth, server.getState().lastCodeSentTo(email));

        waitUntil("the profile form", () -> content(auth) instanceof UpdateProfileFragment);
        ((TextView) auth.findViewById(R.id.name)).setText("Nina");
        ((TextView) auth.findViewById(R.id.surname)).setText("New");
        ((RadioGroup) auth.findViewById(R.id.gender)).check(R.id.female);
        tap(auth.findViewById(R.id.birthday));
        waitUntil("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument of updateDate is zero-based, so 2 is the third month.
        picker.updateDate(1995, 2, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((TextView) auth.findViewById(R.id.residence)).setText("Ber");
        waitUntil("the city search", () -> auth.findViewById(R.id.searchEditText) != null);
        final RecyclerView cities = (RecyclerView) auth.findViewById(R.id.recycler_view);
        waitUntil("cities", () -> cities.getChildCount() > 0);
        tap(cities.getChildAt(0));
        waitUntil("the profile form again", () -> auth.findViewById(R.id.save_button) != null);
        tap(auth.findViewById(R.id.save_button));

        waitUntil("the avatar step", () -> content(auth) instanceof UpdateAvatarFragment);
        return auth;
    }

    @Test
    public void signUpWithPhoneConfirmsTheSmsCode() {
        // With phone listed first, the submitted number must lead to the phone code form. The
        // finally block restores the server's order even when a step fails, since the change is
        // made on the server's state and not the test's.
        server.getState().setRegistrationTypes("PHONE", "EMAIL");
        try {
            final AuthActivity auth = launch(AuthActivity.class);
            tap(auth.findViewById(R.id.register_text));
            waitUntil("the sign-up form", () -> auth.findViewById(R.id.register_text) == null);
            submitSignIn(auth, "+14155550134", "secret12");
            waitUntil("the terms", () -> findFragment(auth, TosDialogFragment.class) != null);
            tap(findFragment(auth, TosDialogFragment.class).getDialog().findViewById(R.id.confirmButton));

            waitUntil("the code form", () -> content(auth) instanceof PhoneConfirmationFormFragment);
            enterCode(auth, server.getState().lastCodeSentTo("+14155550134"));
            waitUntil("the profile form", () -> content(auth) instanceof UpdateProfileFragment);
        } finally {
            server.getState().setRegistrationTypes("EMAIL", "PHONE");
        }
    }

    /**
     * The code must have at least four characters, one per box, or substring throws.
     */
    private static void enterCode(AuthActivity auth, String code) {
        int[] boxes = {R.id.code_edit_0, R.id.code_edit_1, R.id.code_edit_2, R.id.code_edit_3};
        for (int i = 0; i < 4; i++) {
            ((TextView) auth.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        tap(auth.findViewById(R.id.confirm_button));
    }

    /**
     * The step on screen is whichever fragment sits in contentFrame, or null when none does.
     */
    static Fragment content(AuthActivity auth) {
        return auth.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    /**
     * Looks only at the children of top-level fragments, as the dialog search in AccountJobsTest
     * does. It returns the first match of the type, or null, without checking whether a dialog is
     * showing.
     */
    static <T extends Fragment> T findFragment(AuthActivity auth, Class<T> type) {
        for (Fragment fragment : auth.getSupportFragmentManager().getFragments()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        return null;
    }
}
