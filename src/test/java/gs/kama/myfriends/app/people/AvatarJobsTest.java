package gs.kama.myfriends.app.people;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import gs.kama.myfriends.app.DeviceGallery;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.service.ApplicationEventService;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.activity.avatar.AvatarCameraActivity;
import gs.kama.myfriends.app.ui.dialog.profile.AvatarActionDialogFragment;
import gs.kama.myfriends.app.ui.dialog.profile.AvatarNoticeDialogFragment;
import gs.kama.myfriends.app.ui.fragment.notifications.NotificationListFragment;
import gs.kama.myfriends.app.ui.fragment.notifications.NotificationsFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileAvatarFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileFragment;
import gs.kama.myfriends.app.ui.fragment.settings.SettingsFAQFragment;
import gs.kama.myfriends.app.util.PrefUtils;
import stubs.server.State;

import static org.junit.Assert.assertTrue;

/**
 * The own avatar: a new one from the gallery (through the crop screen) or the camera waits for
 * the moderators, and a declined one is told of in the notifications, which lead to the help on
 * avatars.
 */
public class AvatarJobsTest extends PeopleTest {

    /**
     * Each test's app starts as a new process would: without the in-memory copy of the boolean
     * preferences (an earlier test's "avatar notice shown" would skip the notice).
     */
    @Before
    public void forgetPreferences() throws Exception {
        java.lang.reflect.Field booleans = PrefUtils.class.getDeclaredField("mBooleansCache");
        booleans.setAccessible(true);
        ((java.util.Map<?, ?>) booleans.get(null)).clear();
    }

    @Test
    public void avatarFromTheGalleryGoesToModerationAndADeclineIsNotified() throws Exception {
        State state = server.getState();
        String id = state.addUser("ava.avatar@example.com", "secret1", "Ava", "FEMALE");
        DeviceGallery.takePicture(800, 600);
        MainActivity main = signIn("ava.avatar@example.com", "secret1");
        // The user allowed the camera and the storage earlier.
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        final View avatar = changeAvatar(main, R.id.change_avatar_from_gallery);
        DeviceGallery.pickNewest(main);
        waitUntil("the avatar under moderation", () -> state.avatarCandidate("ava.avatar@example.com") != null
                && avatar.findViewById(R.id.avatar_moderation).getVisibility() == View.VISIBLE);

        // The moderators decline it; the app hears of it on its event socket.
        Robolectric.setupService(ApplicationEventService.class);
        waitUntil("the event socket", () -> state.chats().sockets("ava.avatar@example.com") > 0);
        state.moderateAvatar(id, false);
        waitUntil("the moderation over", () -> avatar.findViewById(R.id.avatar_moderation).getVisibility() != View.VISIBLE);
        // The notifications page's own tabs: the page before may still be fading out with its pager.
        NotificationsFragment notifications = open(main, NavigationItem.NavigationItemId.Notifications, NotificationsFragment.class);
        ((ViewPager) notifications.getView().findViewById(R.id.pager)).setCurrentItem(1);
        waitUntil("the notifications", () -> find(main.getSupportFragmentManager(), NotificationListFragment.class) != null);
        final View list = find(main.getSupportFragmentManager(), NotificationListFragment.class).getView();
        waitForTexts(() -> list, "Avatar declined");
        tap(list, "Avatar declined");
        // It leads to the help on avatars, opened at the question.
        final SettingsFAQFragment faq = page(SettingsFAQFragment.class);
        waitForTexts(faq::getView, "An avatar must show your face clearly.");
    }

    @Test
    @Config(shadows = DeviceGallery.Lens.class)
    public void avatarFromTheCameraGoesToModeration() throws Exception {
        server.getState().addUser("cam.avatar@example.com", "secret1", "Cam", "FEMALE");
        MainActivity main = signIn("cam.avatar@example.com", "secret1");
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final View avatar = changeAvatar(main, R.id.change_avatar_from_camera);

        // The avatar camera shoots after its one-second countdown and hands the photo back.
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitUntil("the avatar camera to start", () -> (started[0] = Shadows.shadowOf(main).getNextStartedActivityForResult()) != null
                && AvatarCameraActivity.class.getName().equals(started[0].intent.getComponent().getClassName()));
        AvatarCameraActivity camera = Robolectric.buildActivity(AvatarCameraActivity.class, started[0].intent).setup().get();
        tap(camera.findViewById(R.id.shutter_button));
        pass(2000);
        assertTrue("the camera screen closed", camera.isFinishing());
        Shadows.shadowOf(main).receiveResult(started[0].intent, Shadows.shadowOf(camera).getResultCode(),
                Shadows.shadowOf(camera).getResultIntent());
        waitUntil("the avatar under moderation", () -> server.getState().avatarCandidate("cam.avatar@example.com") != null
                && avatar.findViewById(R.id.avatar_moderation).getVisibility() == View.VISIBLE);
    }

    /**
     * From the own profile's avatar, the user picks the avatar source (camera or gallery) and
     * reads the notice on avatars; returns the avatar view.
     */
    private static View changeAvatar(MainActivity main, int source) {
        open(main, NavigationItem.NavigationItemId.Profile, ProfileFragment.class);
        waitUntil("the avatar", () -> find(main.getSupportFragmentManager(), ProfileAvatarFragment.class) != null);
        final View avatar = find(main.getSupportFragmentManager(), ProfileAvatarFragment.class).getView();
        tap(avatar.findViewById(R.id.author_avatar));
        waitUntil("the avatar actions", () -> find(main.getSupportFragmentManager(), AvatarActionDialogFragment.class) != null);
        find(main.getSupportFragmentManager(), AvatarActionDialogFragment.class).getView()
                .findViewById(source).performClick();
        waitUntil("the avatar notice", () -> find(main.getSupportFragmentManager(), AvatarNoticeDialogFragment.class) != null);
        AlertDialog notice = (AlertDialog) ((AvatarNoticeDialogFragment) find(main.getSupportFragmentManager(),
                AvatarNoticeDialogFragment.class)).getDialog();
        waitForTexts(() -> notice.getWindow().getDecorView(), "Add a photo", "Add a photo of yourself!");
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return avatar;
    }
}
