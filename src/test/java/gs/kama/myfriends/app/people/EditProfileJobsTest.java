/*
 * Edits the own profile's Education through its dialog, picking University and pressing done. It
 * checks that the value shows at once and again on a profile page built anew after going to
 * Friends and back. Fragments are found through the fragment managers with the PeopleTest helpers,
 * and each step polls for texts instead of sleeping.
 */
package gs.kama.myfriends.app.people;

import android.support.v4.app.Fragment;

import org.junit.Test;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.dialog.profile.AdvancedProfileDialogFragment;
import gs.kama.myfriends.app.ui.fragment.friends.FriendsFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileFragment;
import stubs.server.State;

/**
 * Editing the own profile: a value chosen in a dialog is saved to the stand-in and shown again
 * when the profile is opened anew.
 */
public class EditProfileJobsTest extends PeopleTest {

    @Test
    public void educationChosenInTheDialogIsSavedAndShownAfterReopening() {
        State state = server.getState();
        state.addUser("ed.education@example.com", "secret1", "Eddie", "MALE");
        MainActivity main = signIn("ed.education@example.com", "secret1");

        final ProfileFragment profile = open(main, NavigationItem.NavigationItemId.Profile, ProfileFragment.class);
        waitForTexts(profile::getView, "Education");
        tap(profile.getView(), "Education");
        // The dialog is a child of the profile fragment, so it is looked up in the profile's child
        // fragment manager, not the activity's.
        waitUntil("the education dialog", () -> find(profile.getChildFragmentManager(), AdvancedProfileDialogFragment.class) != null);
        final Fragment dialog = find(profile.getChildFragmentManager(), AdvancedProfileDialogFragment.class);
        waitForTexts(dialog::getView, "University");
        tap(dialog.getView(), "University");
        dialog.getView().findViewById(R.id.doneButton).performClick();
        // Checked right after done, before any reload of the profile.
        waitForTexts(profile::getView, "University");

        open(main, NavigationItem.NavigationItemId.Friends, FriendsFragment.class);
        final ProfileFragment reopened = open(main, NavigationItem.NavigationItemId.Profile, ProfileFragment.class);
        // The identity check makes sure the text below comes from a freshly built ProfileFragment,
        // which had to load the saved value from the server rather than keep the old view.
        waitUntil("the reopened profile", () -> reopened != profile);
        waitForTexts(reopened::getView, "University");
    }
}
