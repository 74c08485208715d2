/*
 * Follows a chat's photos through three screens: the chat's message list, the pager of its photos,
 * and the grid of them, where a photo is picked and deleted. The server side of the chat receives
 * two generated JPEG photos and a text message from the other user; the signed-in user opens that
 * chat, taps a photo to open the pager, and then uses the grid button. The deletion is checked on
 * the server, whose chat texts list a photo as "[PHOTO]". photo finds the first visible image
 * among the message rows, and jpeg makes small blank images to send.
 */
package gs.kama.myfriends.app.chats;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.fragment.chats.ChatBaseFragment;
import gs.kama.myfriends.app.ui.fragment.chats.ChatPhotosGridFragment;
import gs.kama.myfriends.app.ui.fragment.chats.ChatPhotosListFragment;

/**
 * The photos of a chat: tapping one opens the list (a pager over the chat's photos), whose grid
 * button opens the grid of them, where photos are picked and deleted.
 */
public class ChatPhotosJobsTest extends ChatsTest {

    @Test
    public void aChatsPhotosShowInThePagerAndTheGrid() throws Exception {
        server.getState().addUser("ph.grid@example.com", "secret1", "Rita", "FEMALE");
        server.getState().addUser("ph.grid.b@example.com", "secret1", "Roman", "MALE");
        // Two photos of different orientation, 80x60 and 60x80, so the pager and grid must handle
        // both.
        chats().sendPhoto("ph.grid.b@example.com", "ph.grid@example.com", jpeg(80, 60));
        chats().sendPhoto("ph.grid.b@example.com", "ph.grid@example.com", jpeg(60, 80));
        chats().write("ph.grid.b@example.com", "ph.grid@example.com", "two photos for you");
        MainActivity main = signIn("ph.grid@example.com", "secret1");
        ChatBaseFragment chat = openChat(main, "Roman");
        final RecyclerView messages = (RecyclerView) chat.getView().findViewById(R.id.recycler_view);
        // The chat rows may be bound before the photos load, so the wait is for a visible image
        // rather than for rows.
        waitUntil("the photos in the chat", () -> photo(messages) != null);

        // Lets the chat settle before the tap, so the click reaches a bound image.
        pass(2000);
        photo(messages).performClick();
        final ChatPhotosListFragment list = fragment(main.getSupportFragmentManager(), ChatPhotosListFragment.class);
        // The pager needs an adapter before its count means anything; 2 shows it covers every
        // photo of the chat and not just the tapped one.
        waitUntil("the pager of both photos", () -> ((ViewPager) list.getView().findViewById(R.id.pager)).getAdapter() != null
                && ((ViewPager) list.getView().findViewById(R.id.pager)).getAdapter().getCount() == 2);

        pass(2000);
        list.getView().findViewById(R.id.grid_view_button).performClick();
        final ChatPhotosGridFragment grid = fragment(main.getSupportFragmentManager(), ChatPhotosGridFragment.class);
        // At least two child views, since the grid may also hold other children besides the two
        // photos.
        waitUntil("the grid of both photos", () -> ((RecyclerView) grid.getView().findViewById(R.id.recycler_view)).getChildCount() >= 2);

        // A long press picks a photo in edit mode; deleting it takes it out of the chat.
        pass(2000);
        ((RecyclerView) grid.getView().findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.image).performLongClick();
        // The delete item only appears once the long press has put the grid in edit mode.
        tap(main.findViewById(R.id.menu_item_chats_delete));
        // Waits until the confirmation is actually showing, not just created, before pressing its
        // positive button.
        waitUntil("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One of the two photos remains, listed as "[PHOTO]" ahead of the text message that was
        // sent after it.
        waitUntil("one photo left in the chat", () -> chats().texts("ph.grid@example.com", "ph.grid.b@example.com")
                .equals(Arrays.asList("[PHOTO]", "two photos for you")));
    }

    /**
     * Returns the first message row whose image view exists and is shown, or null; rows without a
     * photo have no such view or a hidden one.
     */
    private static View photo(RecyclerView messages) {
        for (int i = 0; i < messages.getChildCount(); i++) {
            View image = messages.getChildAt(i).findViewById(R.id.image_view);
            if (image != null && image.isShown()) {
                return image;
            }
        }
        return null;
    }

    private static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A new BufferedImage is all black; ImageIO encodes it as JPEG, which gives real image
        // bytes of the asked size.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }
}
