package gs.kama.myfriends.app.chats;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import android.support.v7.widget.RecyclerView;

import com.octo.android.robospice.SpiceManager;
import org.robolectric.Robolectric;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.StandInTest;
import gs.kama.myfriends.app.api.network.robospice.SpiceManagerHelper;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.service.ApplicationEventService;
import gs.kama.myfriends.app.ui.fragment.chats.ChatBaseFragment;
import gs.kama.myfriends.app.event.NavigationEvent;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.fragment.chats.ChatsFragment;
import gs.kama.myfriends.app.ui.fragment.chats.ChatsListFragment;
import gs.kama.myfriends.app.util.NavigationManager;
import stubs.server.ChatsApi;

/**
 * Helpers of the chat tests: the stand-in's chats (whose hooks play the other user), opening the
 * chats screen from the drawer, finding a fragment and the texts a view shows.
 */
public abstract class ChatsTest extends StandInTest {

    protected static ChatsApi chats() {
        return server.getState().chats();
    }

    /** Opens "Messages" from the drawer, as a tap on it does. */
    protected static ChatsFragment openChats(MainActivity main) {
        main.getEventBus().post(new NavigationEvent.ItemSelected(NavigationItem.NavigationItemId.Dialogs));
        waitUntil("the chats screen", () -> NavigationManager.getInstance().getContentFragment() instanceof ChatsFragment);
        return (ChatsFragment) NavigationManager.getInstance().getContentFragment();
    }

    /** Opens the chat with the named user from the chat list, as a tap on it does. */
    protected static ChatBaseFragment openChat(MainActivity main, String name) {
        final ChatsListFragment list = list(openChats(main), 0);
        waitShows(list::getView, name);
        row(list, name).performClick();
        return fragment(main.getSupportFragmentManager(), ChatBaseFragment.class);
    }

    /** The row of the chat list that shows the text. */
    protected static View row(ChatsListFragment list, String text) {
        RecyclerView recycler = (RecyclerView) list.getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (shows(recycler.getChildAt(i), text)) {
                return recycler.getChildAt(i);
            }
        }
        throw new AssertionError("No row shows " + text + " in " + texts(recycler));
    }

    /** Starts the app's event service (the comet socket), as the app does on start, and waits until it is connected. */
    protected static ApplicationEventService connect(final String login) {
        ApplicationEventService service = Robolectric.setupService(ApplicationEventService.class);
        waitUntil("the comet socket", () -> chats().sockets(login) > 0);
        return service;
    }

    /** The chat's message field (message rows hold text views of the same id). */
    protected static EditText input(ChatBaseFragment chat) {
        return find(chat.getView(), EditText.class, R.id.message);
    }

    /** The first view of the type with the id (View.NO_ID: none) inside the view. */
    protected static <T extends View> T find(View view, Class<T> type, int id) {
        if (type.isInstance(view) && view.getId() == id) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The chat list of the folder (0 all, 1 ignored, 2 favorites) on the chats screen, once it has a view. */
    protected static ChatsListFragment list(final ChatsFragment screen, final long folderId) {
        waitUntil("the list of folder " + folderId, () -> list(screen.getChildFragmentManager(), folderId) != null);
        return list(screen.getChildFragmentManager(), folderId);
    }

    private static ChatsListFragment list(FragmentManager manager, long folderId) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof ChatsListFragment && fragment.getView() != null
                    && fragment.getArguments().getLong("EXTRA_KEY_FOLDER_ID", -1) == folderId) {
                return (ChatsListFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Waits until the list's own requests are answered and stored: the page after the first may
     * still be loading when the first shows, and an unfiltered page stored after a search clears
     * the search's rows.
     */
    protected static void waitLoaded(ChatsListFragment list) throws Exception {
        Field helper = BaseFragment.class.getDeclaredField("mSpiceManagerHelper");
        helper.setAccessible(true);
        final SpiceManager manager = ((SpiceManagerHelper) helper.get(list)).getSpiceManager();
        waitUntil("the list's requests", () -> manager.getRequestToLaunchCount() + manager.getPendingRequestCount() == 0);
    }

    /** The first fragment of the type among the manager's fragments and their children, once it has a view. */
    protected static <T extends Fragment> T fragment(final FragmentManager manager, final Class<T> type) {
        waitUntil(type.getSimpleName(), () -> find(manager, type) != null && find(manager, type).getView() != null);
        return find(manager, type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Waits until the view shows each part; on timeout the failure names what it showed. */
    protected static void waitShows(final Callable<View> view, final String... parts) {
        try {
            waitUntil("texts", () -> {
                for (String part : parts) {
                    if (!shows(view.call(), part)) {
                        return false;
                    }
                }
                return true;
            });
        } catch (AssertionError e) {
            try {
                View root = view.call();
                throw new AssertionError("Expected " + Arrays.toString(parts) + " in " + texts(root)
                        + (root == null ? " (no view)" : " (shown " + root.isShown() + ", all " + allTexts(root) + ")") + recyclers(root));
            } catch (Exception ex) {
                throw e;
            }
        }
    }

    private static String recyclers(View view) {
        if (view instanceof RecyclerView) {
            RecyclerView r = (RecyclerView) view;
            String chain = "";
            for (View v = r; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                chain += " < " + v.getClass().getSimpleName() + (v.getId() > 0 ? "#" + v.getResources().getResourceEntryName(v.getId()) : "") + ":" + v.getHeight() + "/" + v.getMeasuredHeight();
            }
            return chain + " [recycler " + r.getWidth() + "x" + r.getHeight() + " items " + (r.getAdapter() == null ? -1 : r.getAdapter().getItemCount()) + " children " + r.getChildCount() + " shown " + r.isShown() + "]";
        }
        String result = "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result += recyclers(((ViewGroup) view).getChildAt(i));
            }
        }
        return result;
    }

    private static List<String> allTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText() + (view.isShown() ? "" : "(hidden)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(allTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

}
