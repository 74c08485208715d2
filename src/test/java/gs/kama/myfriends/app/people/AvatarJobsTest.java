package gs.kama.myfriends.app.people;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import gs.kama.myfriends.app.DeviceGallery;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.service.ApplicationEventService;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.dialog.profile.AvatarActionDialogFragment;
import gs.kama.myfriends.app.ui.dialog.profile.AvatarNoticeDialogFragment;
import gs.kama.myfriends.app.ui.fragment.notifications.NotificationListFragment;
import gs.kama.myfriends.app.ui.fragment.notifications.NotificationsFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileAvatarFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileFragment;
import gs.kama.myfriends.app.ui.fragment.settings.SettingsFAQFragment;
import stubs.server.State;

/**
 * The own avatar: a new one from the gallery (through the crop screen) waits for the moderators,
 * and a declined one is told of in the notifications, which lead to the help on avatars.
 */
public class AvatarJobsTest extends PeopleTest {

    @Test
    public void avatarFromTheGalleryGoesToModerationAndADeclineIsNotified() throws Exception {
        State state = server.getState();
        String id = state.addUser("ava.avatar@example.com", "secret1", "Ava", "FEMALE");
        DeviceGallery.takePicture(800, 600);
        MainActivity main = signIn("ava.avatar@example.com", "secret1");
        // The user allowed the camera and the storage earlier.
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        open(main, NavigationItem.NavigationItemId.Profile, ProfileFragment.class);
        waitUntil("the avatar", () -> find(main.getSupportFragmentManager(), ProfileAvatarFragment.class) != null);
        final View avatar = find(main.getSupportFragmentManager(), ProfileAvatarFragment.class).getView();
        tap(avatar.findViewById(R.id.author_avatar));
        waitUntil("the avatar actions", () -> find(main.getSupportFragmentManager(), AvatarActionDialogFragment.class) != null);
        find(main.getSupportFragmentManager(), AvatarActionDialogFragment.class).getView()
                .findViewById(R.id.change_avatar_from_gallery).performClick();
        waitUntil("the avatar notice", () -> find(main.getSupportFragmentManager(), AvatarNoticeDialogFragment.class) != null);
        AlertDialog notice = (AlertDialog) ((AvatarNoticeDialogFragment) find(main.getSupportFragmentManager(),
                AvatarNoticeDialogFragment.class)).getDialog();
        waitForTexts(() -> notice.getWindow().getDecorView(), "Add a photo", "Add a photo of yourself!");
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        DeviceGallery.pickNewest(main);
        waitUntil("the avatar under moderation", () -> state.avatarCandidate("ava.avatar@example.com") != null
                && avatar.findViewById(R.id.avatar_moderation).getVisibility() == View.VISIBLE);

        // The moderators decline it; the app hears of it on its event socket.
        Robolectric.setupService(ApplicationEventService.class);
        waitUntil("the event socket", () -> state.chats().sockets("ava.avatar@example.com") > 0);
        state.moderateAvatar(id, false);
        waitUntil("the moderation over", () -> avatar.findViewById(R.id.avatar_moderation).getVisibility() != View.VISIBLE);
        open(main, NavigationItem.NavigationItemId.Notifications, NotificationsFragment.class);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        waitUntil("the notifications", () -> find(main.getSupportFragmentManager(), NotificationListFragment.class) != null);
        final View list = find(main.getSupportFragmentManager(), NotificationListFragment.class).getView();
        waitForTexts(() -> list, "Avatar declined");
        tap(list, "Avatar declined");
        // It leads to the help on avatars, opened at the question.
        final SettingsFAQFragment faq = page(SettingsFAQFragment.class);
        waitForTexts(faq::getView, "An avatar must show your face clearly.");
    }
}
