/*
 * Drives a signed-in user through one chat against the test server and checks the outcome both on
 * the server and on screen. Each test seeds users and messages in the server state, signs in, and
 * opens the chat by the other user's name or from that user's profile. It then acts on the chat's
 * views and waits until the server's record of the conversation, or the chat's rows, show the
 * result. The private helpers at the end cover a pull-to-refresh gesture, starting a chat from a
 * profile and deleting a message through its menus. Two tests lower the server's daily limit on
 * new chats to zero, and each puts it back to 20 in a finally block.
 */
package gs.kama.myfriends.app.chats;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.RemoteInput;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.imageio.ImageIO;

import gs.kama.myfriends.app.DeviceGallery;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.gcm.notifications.NotificationHandler;
import gs.kama.myfriends.app.receiver.ReplyReceiver;
import gs.kama.myfriends.app.service.ApplicationEventService;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.activity.chat.ChatImagePickActivity;
import gs.kama.myfriends.app.ui.dialog.purchase.PremiumAccountBottomSheetDialog;
import gs.kama.myfriends.app.ui.fragment.chats.ChatBaseFragment;
import gs.kama.myfriends.app.ui.fragment.profile.AbstractProfileFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileAboutFragment;
import gs.kama.myfriends.app.util.NavigationManager;
import gs.kama.myfriends.app.util.Permission;
import stubs.server.State;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A conversation: sending texts and photos, what the other user does arriving through the comet
 * socket, deleting a message, the restriction of users who pay nothing, replying from a
 * notification, loading older messages than the first page.
 */
public class ConversationJobsTest extends ChatsTest {

    @Test
    public void textGoesOutAndTheOtherUsersWritingSeenAndRepliesArriveLive() {
        State state = server.getState();
        state.addUser("cv.live@example.com", "secret1", "Mila", "FEMALE");
        state.addUser("cv.live.b@example.com", "secret1", "Oleg", "MALE");
        // The other user writes first, so the signed-in user has a chat to open by that user's
        // name.
        chats().write("cv.live.b@example.com", "cv.live@example.com", "hi there");
        MainActivity main = signIn("cv.live@example.com", "secret1");
        // Opens the event connection that carries the other user's typing, read and message
        // events; the finally block below destroys it.
        ApplicationEventService events = connect("cv.live@example.com");
        try {
            final ChatBaseFragment chat = openChat(main, "Oleg");
            waitShows(chat::getView, "hi there");

            input(chat).setText("hello Oleg");
            pass(2000);
            chat.getView().findViewById(R.id.avatar).performClick();
            // The typed text is lower-case, but the check expects "Hello Oleg". The app has
            // capitalised the first letter by the time the text reaches the server.
            waitUntil("the text at the stand-in", () -> chats().texts("cv.live.b@example.com", "cv.live@example.com").contains("Hello Oleg"));

            chats().type("cv.live.b@example.com", "cv.live@example.com");
            // The typing view may not exist until the first typing event arrives, so the null
            // check comes before the visibility check.
            waitUntil("the writing mark", () -> chat.getView().findViewById(R.id.typing_view) != null
                    && chat.getView().findViewById(R.id.typing_view).getVisibility() == View.VISIBLE);

            chats().read("cv.live.b@example.com", "cv.live@example.com");
            // The read event has to turn the sent message's status into "Seen".
            waitShows(chat::getView, "Hello Oleg", "Seen");

            chats().write("cv.live.b@example.com", "cv.live@example.com", "see you");
            waitShows(chat::getView, "See you");
        } finally {
            // Runs even when a wait above fails, so the event connection never outlives the test.
            events.onDestroy();
        }
    }

    @Test
    public void photoFromTheCameraIsUploadedAndSent() throws Exception {
        State state = server.getState();
        state.addUser("cv.photo@example.com", "secret1", "Polina", "FEMALE");
        state.addUser("cv.photo.b@example.com", "secret1", "Pavel", "MALE");
        chats().write("cv.photo.b@example.com", "cv.photo@example.com", "show me your cat");
        MainActivity main = signIn("cv.photo@example.com", "secret1");
        // The device has a camera app, and the user allowed the app to use the camera.
        Application app = RuntimeEnvironment.getApplication();
        // Without the camera permission the attach-from-camera choice could not start a capture.
        Shadows.shadowOf(app).grantPermissions(Permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "device.camera";
        camera.activityInfo.name = "device.camera.Capture";
        // Registers an activity for ACTION_IMAGE_CAPTURE with the package manager, so the app's
        // query for a camera app finds one.
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ChatBaseFragment chat = openChat(main, "Pavel");

        pass(2000);
        chat.getView().findViewById(R.id.attachPhoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.attach_photo_from_camera).performClick();
        // Takes the capture intent that the app started for a result; its EXTRA_OUTPUT names the
        // file the app will read the photo from.
        ShadowActivity.IntentForResult capture = Shadows.shadowOf(main).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 64×48 JPEG to that path, as a camera app would, before the result is delivered.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        // Delivers RESULT_OK for the capture intent, which makes the app read the file and upload
        // it.
        Shadows.shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());

        // The server records a sent photo as the text "[PHOTO]".
        waitUntil("the photo at the stand-in", () -> chats().texts("cv.photo.b@example.com", "cv.photo@example.com").contains("[PHOTO]"));
    }

    @Test
    public void twoPicturesFromTheGalleryGoOutAsTwoPhotoMessages() throws Exception {
        State state = server.getState();
        state.addUser("cv.gallery@example.com", "secret1", "Galina", "FEMALE");
        state.addUser("cv.gallery.b@example.com", "secret1", "Gennady", "MALE");
        chats().write("cv.gallery.b@example.com", "cv.gallery@example.com", "any photos from the trip?");
        // Puts three pictures of different sizes in the device gallery that the picker lists.
        DeviceGallery.takePicture(64, 48);
        DeviceGallery.takePicture(48, 64);
        DeviceGallery.takePicture(32, 32);
        MainActivity main = signIn("cv.gallery@example.com", "secret1");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.CAMERA);
        final ChatBaseFragment chat = openChat(main, "Gennady");

        pass(2000);
        chat.getView().findViewById(R.id.attachPhoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.attach_photo_from_gallery).performClick();
        ShadowActivity.IntentForResult started = Shadows.shadowOf(main).getNextStartedActivityForResult();
        // The picker is built from the very intent the chat started, so it gets the same extras
        // the app passed.
        ChatImagePickActivity picker = Robolectric.buildActivity(ChatImagePickActivity.class, started.intent).setup().get();
        RecyclerView pictures = (RecyclerView) picker.findViewById(R.id.recycler);
        // The grid has to have laid out all three pictures before its children can be tapped by
        // index.
        waitUntil("the device's pictures", () -> pictures.getChildCount() == 3);
        tap(pictures.getChildAt(0).findViewById(R.id.image));
        tap(pictures.getChildAt(2).findViewById(R.id.image));
        tap(picker.findViewById(R.id.next_button));
        // Forwards the picker's own result code and result intent to the chat screen, as the
        // system does when the picker finishes.
        Shadows.shadowOf(main).receiveResult(started.intent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());

        // An exact list: the seeded text followed by two photos. A third photo, or the unpicked
        // picture, would make it fail.
        waitUntil("two photos at the stand-in", () -> chats().texts("cv.gallery.b@example.com", "cv.gallery@example.com")
                .equals(Arrays.asList("any photos from the trip?", "[PHOTO]", "[PHOTO]")));
        RecyclerView messages = (RecyclerView) chat.getView().findViewById(R.id.recycler_view);
        // Counts the message rows whose image view is on screen; the two photo messages have to
        // show as two images, not just exist on the server.
        waitUntil("two photo messages shown", () -> {
            int photos = 0;
            for (int i = 0; i < messages.getChildCount(); i++) {
                View image = messages.getChildAt(i).findViewById(R.id.image_view);
                photos += image != null && image.isShown() ? 1 : 0;
            }
            return photos == 2;
        });
    }

    @Test
    public void aUserWhoPaysNothingPastTheDailyNewChatsIsOfferedPremium() {
        State state = server.getState();
        state.addUser("cv.limit@example.com", "secret1", "Dina", "FEMALE");
        String egor = state.addUser("cv.limit.b@example.com", "secret1", "Egor", "MALE");
        // With zero new chats allowed per day, the first message to a user with no chat yet goes
        // over the limit.
        chats().setNewChatsPerDay(0);
        try {
            MainActivity main = signIn("cv.limit@example.com", "secret1");
            final ChatBaseFragment chat = writeFromProfile(main, egor);

            input(chat).setText("hello Egor");
            pass(2000);
            chat.getView().findViewById(R.id.avatar).performClick();
            // The premium offer is looked up by tag among the chat fragment's child fragments.
            waitUntil("the premium offer", () -> chat.getChildFragmentManager().findFragmentByTag(PremiumAccountBottomSheetDialog.TAG) != null);
            // Nothing may have reached the server once the offer is shown.
            assertTrue(chats().texts("cv.limit@example.com", "cv.limit.b@example.com").isEmpty());
        } finally {
            // Puts the limit back even when an assertion above fails, so other tests get the usual
            // limit.
            chats().setNewChatsPerDay(20);
        }
    }

    @Test
    public void aMessageIsDeletedFromTheConversation() {
        State state = server.getState();
        state.addUser("cv.del@example.com", "secret1", "Daria", "FEMALE");
        state.addUser("cv.del.b@example.com", "secret1", "Denis", "MALE");
        chats().write("cv.del.b@example.com", "cv.del@example.com", "keep this");
        chats().write("cv.del.b@example.com", "cv.del@example.com", "oops, wrong chat");
        MainActivity main = signIn("cv.del@example.com", "secret1");
        final ChatBaseFragment chat = openChat(main, "Denis");
        // Both messages have to show before one is deleted, so the delete starts from a full list.
        waitShows(chat::getView, "keep this", "oops, wrong chat");

        deleteMessage(chat, "oops");
        // Both sides have to agree: the server keeps only the first message, and the chat shows no
        // row with the deleted text.
        waitUntil("the message deleted", () -> chats().texts("cv.del@example.com", "cv.del.b@example.com").equals(Arrays.asList("keep this"))
                && !shows(chat.getView(), "oops"));
    }

    @Test
    public void theSecondConversationOpenedTodayShowsItsOwnDayHeader() {
        State state = server.getState();
        state.addUser("cv.day@example.com", "secret1", "Sonya", "FEMALE");
        state.addUser("cv.day.b@example.com", "secret1", "Boris", "MALE");
        state.addUser("cv.day.c@example.com", "secret1", "Kirill", "MALE");
        chats().write("cv.day.b@example.com", "cv.day@example.com", "morning from Boris");
        chats().write("cv.day.c@example.com", "cv.day@example.com", "morning from Kirill");
        // The day header's text: the day of the month as two digits, a space, then the month's
        // full name in the default locale. For example, the 5th of March gives "05 March".
        String today = LocalDate.now().toString("dd") + " " + LocalDate.now().toString("MMMM");
        MainActivity main = signIn("cv.day@example.com", "secret1");
        final ChatBaseFragment first = openChat(main, "Boris");
        waitShows(first::getView, "morning from Boris", today);

        // Back closes the first chat, so the second chat is a new fragment that has to build its
        // own header.
        main.onBackPressed();
        final ChatBaseFragment second = openChat(main, "Kirill");
        waitShows(second::getView, "morning from Kirill", today);
    }

    @Test
    public void deletingOneUnsentMessageKeepsTheOtherUnsentOne() {
        State state = server.getState();
        state.addUser("cv.unsent@example.com", "secret1", "Nina", "FEMALE");
        String fedor = state.addUser("cv.unsent.b@example.com", "secret1", "Fedor", "MALE");
        // The zero limit makes every send fail, so both messages stay on the screen as unsent.
        chats().setNewChatsPerDay(0);
        try {
            MainActivity main = signIn("cv.unsent@example.com", "secret1");
            final ChatBaseFragment chat = writeFromProfile(main, fedor);
            for (String text : Arrays.asList("first try", "second try")) {
                input(chat).setText(text);
                pass(2000);
                // Each pass types one text and taps the send view, giving two failed sends in
                // order.
                chat.getView().findViewById(R.id.avatar).performClick();
            }
            RecyclerView messages = (RecyclerView) chat.getView().findViewById(R.id.recycler_view);
            // Counts rows whose text is exactly "Not sent"; both messages have to be marked before
            // one is deleted.
            waitUntil("two unsent messages", () -> texts(messages).stream().filter(text -> text.equals("Not sent")).count() == 2);
            // The app capitalises the first letter, so the row shows "First try" rather than the
            // typed "first try".
            deleteMessage(chat, "First try");
            waitUntil("the message deleted", () -> !shows(chat.getView(), "First try"));
            // The failure message carries the list's texts, so a missing row shows what the screen
            // held instead.
            assertTrue("Expected the other unsent message in " + texts(messages), shows(chat.getView(), "Second try"));
        } finally {
            chats().setNewChatsPerDay(20);
        }
    }

    @Test
    public void replyTypedIntoAChatNotificationReachesTheChat() {
        State state = server.getState();
        state.addUser("cv.reply@example.com", "secret1", "Vera", "FEMALE");
        String oleg = state.addUser("cv.reply.b@example.com", "secret1", "Oleg", "MALE");
        chats().write("cv.reply.b@example.com", "cv.reply@example.com", "are you free tonight?");
        signIn("cv.reply@example.com", "secret1");

        // The push of the new message, as the chat notification's reply action carries it.
        Application app = RuntimeEnvironment.getApplication();
        // An explicit intent for ReplyReceiver, carrying the extras the notification's reply
        // action holds: the message type, the other user's id, the title and the message.
        Intent reply = new Intent(app, ReplyReceiver.class);
        reply.putExtra("messageType", "UNREAD_CHATS");
        reply.putExtra("opponentId", oleg);
        reply.putExtra("title", "Oleg");
        reply.putExtra("message", "are you free tonight?");
        Bundle typed = new Bundle();
        typed.putCharSequence(NotificationHandler.REPLY_KEY, "Yes, at six");
        // Puts the typed text into the intent the way the system does for a notification reply,
        // under NotificationHandler.REPLY_KEY, where the receiver reads it.
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder(NotificationHandler.REPLY_KEY).build()}, reply, typed);
        // The broadcast alone has to send the reply; no chat screen is opened.
        app.sendBroadcast(reply);

        waitUntil("the reply at the stand-in", () -> chats().texts("cv.reply.b@example.com", "cv.reply@example.com").contains("Yes, at six"));
    }

    @Test
    public void olderMessagesLoadWhenTheTopOfTheConversationIsPulledDown() throws Exception {
        State state = server.getState();
        state.addUser("cv.more@example.com", "secret1", "Alla", "FEMALE");
        state.addUser("cv.more.b@example.com", "secret1", "Gleb", "MALE");
        // 35 messages from "01 of 35" to "35 of 35". The zero padding keeps each text from being a
        // part of another: "05 of 35" is not found inside "15 of 35".
        for (int i = 1; i <= 35; i++) {
            chats().write("cv.more.b@example.com", "cv.more@example.com", String.format("%02d of 35", i));
        }
        MainActivity main = signIn("cv.more@example.com", "secret1");
        final ChatBaseFragment chat = openChat(main, "Gleb");
        final RecyclerView messages = (RecyclerView) chat.getView().findViewById(R.id.recycler_view);
        waitUntil("the newest message", () -> {
            // Scrolls to the last item on each check, because the adapter's item count grows while
            // the page loads.
            messages.scrollToPosition(messages.getAdapter().getItemCount() - 1);
            return shows(chat.getView(), "35 of 35");
        });

        // The user scrolls to the top of the first page (the newest 30) and pulls it down. The
        // chat may show the newest message alone before the page comes in and moves to its end.
        waitUntil("the top of the first page", () -> {
            messages.scrollToPosition(0);
            // A first page of the newest 30 messages is 06 to 35, so "06 of 35" is its top row.
            return shows(chat.getView(), "06 of 35");
        });
        // "05 of 35" must not show yet; otherwise the pull down would prove nothing.
        assertFalse(shows(chat.getView(), "05 of 35"));
        pullDown((ViewGroup) chat.getView().findViewById(R.id.swipe_refresh_layout));
        waitUntil("the older messages above", () -> {
            messages.scrollToPosition(0);
            return shows(chat.getView(), "01 of 35");
        });
    }

    /**
     * The user's pull down from the top of the list. On a device the next frames end the spinner's
     * animation and report that to the spinner view, which starts the refresh; Robolectric runs the
     * animation but draws no frames, so that report is made here.
     */
    private static void pullDown(ViewGroup swipe) throws Exception {
        // Every event of the gesture shares one down time, as one touch stream does.
        long start = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // The finger goes down at y = 10, near the top of the list.
        swipe.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 20 ms apart, each 60 px lower than the last. The tenth reaches y = 610,
            // 200 ms after the down.
            swipe.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        // Lifts at y = 610, 220 ms after the down, which releases the drag past the refresh point.
        swipe.dispatchTouchEvent(MotionEvent.obtain(start, start + 220, MotionEvent.ACTION_UP, x, 610, 0));
        // Lets the spinner's return animation run its course before its end is reported.
        pass(1000);
        // View.onAnimationEnd is not public, so it is reached by reflection and made accessible.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            // Picks the spinner child by its simple class name, so only that child gets the
            // animation-end call.
            if (swipe.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                animationEnd.invoke(swipe.getChildAt(i));
            }
        }
    }

    /** Opens the user's profile and taps its write button, as a new chat is started; returns the chat. */
    private static ChatBaseFragment writeFromProfile(MainActivity main, String userId) {
        // Pushes a profile screen for the user onto the navigation stack, with search as the place
        // it was opened from.
        NavigationManager.getInstance().addChild(AbstractProfileFragment.newInstance(userId, AbstractProfileFragment.ProfileViewSource.search));
        final ProfileAboutFragment about = fragment(main.getSupportFragmentManager(), ProfileAboutFragment.class);
        // The write button has to be on screen, not just inflated, before it is clicked.
        waitUntil("the write button", () -> about.getView().findViewById(R.id.new_message_button) != null
                && about.getView().findViewById(R.id.new_message_button).isShown());
        pass(2000);
        about.getView().findViewById(R.id.new_message_button).performClick();
        // The chat that the write button opened becomes the fragment the caller works with.
        return fragment(main.getSupportFragmentManager(), ChatBaseFragment.class);
    }

    /** Long-presses the message that shows the text, taps Delete in its menu and confirms. */
    private static void deleteMessage(ChatBaseFragment chat, String shown) {
        // Only rows that are laid out are children of the list, so the message has to be on
        // screen.
        RecyclerView messages = (RecyclerView) chat.getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < messages.getChildCount(); i++) {
            // Every visible row that shows the text gets a long press, not just the first one.
            if (shows(messages.getChildAt(i), shown)) {
                messages.getChildAt(i).findViewById(R.id.bubble).performLongClick();
            }
        }
        // Taps Delete in the message menu; the confirmation that follows is the newest dialog, and
        // its positive button is clicked.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_button));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
