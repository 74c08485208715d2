package gs.kama.myfriends.app.chats;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.fragment.chats.ChatBaseFragment;
import gs.kama.myfriends.app.ui.view.image.GiphyView;
import stubs.server.State;

/**
 * GIFs in a conversation: the GIF panel shows Giphy's trending GIFs, a word typed into it searches
 * them, and the picked GIF is sent as a GIF message.
 */
@Config(shadows = GifMessagesJobsTest.ShadowGifInfoHandle.class)
public class GifMessagesJobsTest extends ChatsTest {

    @Test
    public void aTrendingGifAndAFoundGifAreSent() {
        State state = server.getState();
        state.addUser("gif.a@example.com", "secret1", "Lena", "FEMALE");
        state.addUser("gif.b@example.com", "secret1", "Boris", "MALE");
        chats().write("gif.b@example.com", "gif.a@example.com", "send me a gif");
        MainActivity main = signIn("gif.a@example.com", "secret1");
        ChatBaseFragment chat = openChat(main, "Boris");
        RecyclerView gifs = (RecyclerView) chat.getView().findViewById(R.id.recycler_view_gifs);

        tap(chat.getView().findViewById(R.id.attachGif));
        waitUntil("the trending GIFs", () -> gif(gifs, "cat-wave") != null);
        tap(gif(gifs, "cat-wave"));
        tap(chat.getView().findViewById(R.id.avatar));
        waitUntil("the trending GIF at the stand-in", () -> chats().texts("gif.b@example.com", "gif.a@example.com").contains("[GIPHY cat-wave]"));

        tap(chat.getView().findViewById(R.id.attachGif));
        input(chat).setText("dog");
        pass(1500);
        waitUntil("the GIFs found", () -> gif(gifs, "dog-dance") != null);
        tap(gif(gifs, "dog-dance"));
        tap(chat.getView().findViewById(R.id.avatar));
        waitUntil("the found GIF at the stand-in", () -> chats().texts("gif.b@example.com", "gif.a@example.com").contains("[GIPHY dog-dance]"));
    }

    /** While the next page of found GIFs loads, a loading row shows at the end of the GIF list. */
    @Test
    public void theNextPageOfFoundGifsShowsALoadingRowWhileItLoads() {
        State state = server.getState();
        state.addUser("gif.more.a@example.com", "secret1", "Lena", "FEMALE");
        state.addUser("gif.more.b@example.com", "secret1", "Boris", "MALE");
        chats().write("gif.more.b@example.com", "gif.more.a@example.com", "more otters please");
        for (int i = 1; i <= 12; i++) {
            state.addGif("otter-" + i, "Otter " + i, "otter swim");
        }
        MainActivity main = signIn("gif.more.a@example.com", "secret1");
        ChatBaseFragment chat = openChat(main, "Boris");
        RecyclerView gifs = (RecyclerView) chat.getView().findViewById(R.id.recycler_view_gifs);

        tap(chat.getView().findViewById(R.id.attachGif));
        input(chat).setText("otter");
        pass(1500);
        waitUntil("the GIFs found", () -> gif(gifs, "otter-1") != null);
        // The stand-in holds the next page until the loading row was seen.
        synchronized (state) {
            gifs.scrollBy(100000, 0);
            waitUntil("the loading row at the end of the GIFs", () -> loading(gifs));
        }
        waitUntil("the next GIFs", () -> gif(gifs, "otter-11") != null);
    }

    /** True when the last row the GIF panel shows is the visible loading row. */
    private static boolean loading(RecyclerView gifs) {
        View last = gifs.getChildAt(gifs.getChildCount() - 1);
        return last != null && last.isShown() && find(last, ProgressBar.class, View.NO_ID) != null;
    }

    /** The GIF of the id in the panel, or null when it shows no such GIF. */
    private static GiphyView gif(RecyclerView gifs, String id) {
        for (int i = 0; i < gifs.getChildCount(); i++) {
            GiphyView gif = (GiphyView) gifs.getChildAt(i).findViewById(R.id.image_view);
            if (gif != null && gif.getGiphy() != null && id.equals(gif.getGiphy().getId())) {
                return gif;
            }
        }
        return null;
    }

    /**
     * Plays the device's native GIF decoder (the GIF library's libpl_droidsonroids_gif.so, built
     * for Android ABIs only, so not loaded here): opening a GIF file decodes its first frame with
     * javax.imageio, and rendering draws that frame into the drawable's bitmap as a still.
     */
    @Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
    public static class ShadowGifInfoHandle {

        private static final Map<Long, BufferedImage> FRAMES = new ConcurrentHashMap<>();
        private static final AtomicLong LAST = new AtomicLong();

        /** The library would load its native decoder here. */
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static long openFile(String path, boolean justDecodeMetaData) throws IOException {
            BufferedImage frame = ImageIO.read(new File(path));
            if (frame == null) {
                throw new IOException("Not a GIF: " + path);
            }
            long handle = LAST.incrementAndGet();
            FRAMES.put(handle, frame);
            return handle;
        }

        @Implementation
        protected static int getWidth(long handle) {
            return FRAMES.get(handle).getWidth();
        }

        @Implementation
        protected static int getHeight(long handle) {
            return FRAMES.get(handle).getHeight();
        }

        @Implementation
        protected static int getNumberOfFrames(long handle) {
            return 1;
        }

        /** Draws the frame; -1: no next frame. */
        @Implementation
        protected static long renderFrame(long handle, Bitmap buffer) {
            BufferedImage frame = FRAMES.get(handle);
            int[] pixels = frame.getRGB(0, 0, frame.getWidth(), frame.getHeight(), null, 0, frame.getWidth());
            buffer.setPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
            return -1;
        }

        @Implementation
        protected static void free(long handle) {
            FRAMES.remove(handle);
        }
    }
}
