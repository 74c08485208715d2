/*
 * Drives the chat list screen end to end through the app's UI against the test server's chats: a
 * list row shows the other user's name, the last message and the count of unseen messages, the
 * list can be filtered directly or through the toolbar search box, chats picked in edit mode can
 * be moved into the favorites folder, and a chat found by search can be deleted. Each test creates
 * its own users and messages through the server state, signs in, opens the chats screen and waits
 * for the list of folder 0 before acting. Checks on the server side read folders and message texts
 * back through chats(), while checks on the screen go through shows and waitShows on the list's
 * view. waitLoaded is called before each filter so that a late unfiltered page cannot overwrite
 * the filtered rows.
 */
package gs.kama.myfriends.app.chats;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.chats.ChatsFolder;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.fragment.chats.ChatsFragment;
import gs.kama.myfriends.app.ui.fragment.chats.ChatsListFragment;
import stubs.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

/**
 * The chat list: chats with their last message and unseen counts, filtering by name, filing
 * chats picked in the edit mode into a folder.
 */
public class ChatListJobsTest extends ChatsTest {

    @Test
    public void listShowsChatsWithLastMessageAndUnseenCount() {
        // Logins in each test carry their own prefix, so users and chats created by different
        // tests do not collide in the shared server state.
        State state = server.getState();
        state.addUser("cl.list@example.com", "secret1", "Lena", "FEMALE");
        state.addUser("cl.list.b@example.com", "secret1", "Boris", "MALE");
        // Both messages come from the other user, so the signed-in user has two unseen messages in
        // one chat.
        chats().write("cl.list.b@example.com", "cl.list@example.com", "first one");
        chats().write("cl.list.b@example.com", "cl.list@example.com", "are you there?");
        MainActivity main = signIn("cl.list@example.com", "secret1");

        ChatsFragment screen = openChats(main);
        final ChatsListFragment list = list(screen, 0);
        // The row must show the sender's name, the later of the two messages as the last one, and
        // the unseen count of 2.
        waitShows(list::getView, "Boris", "are you there?", "2");
    }

    @Test
    public void listIsFilteredByName() throws Exception {
        State state = server.getState();
        state.addUser("cl.edit@example.com", "secret1", "Lida", "FEMALE");
        state.addUser("cl.edit.b@example.com", "secret1", "Bogdan", "MALE");
        state.addUser("cl.edit.c@example.com", "secret1", "Kira", "FEMALE");
        chats().write("cl.edit.b@example.com", "cl.edit@example.com", "from Bogdan");
        chats().write("cl.edit.c@example.com", "cl.edit@example.com", "from Kira");
        MainActivity main = signIn("cl.edit@example.com", "secret1");
        final ChatsListFragment all = list(openChats(main), 0);
        waitShows(all::getView, "Bogdan", "Kira");
        // Waits for the list's pending requests so a page stored after the filter cannot bring
        // back the unfiltered rows.
        waitLoaded(all);

        // Filters the fragment directly, without the search box; "Ki" matches one of the two names
        // only.
        all.filter("Ki");
        waitUntil("the filtered list", () -> shows(all.getView(), "Kira") && !shows(all.getView(), "Bogdan"));
    }

    @Test
    public void firstSearchInTheOpenedSearchBoxFiltersAndBackClosesIt() throws Exception {
        State state = server.getState();
        state.addUser("cl.find@example.com", "secret1", "Ada", "FEMALE");
        // Four chats with distinct names, so a four-letter prefix such as "Cord" matches exactly
        // one of them.
        for (String name : new String[]{"Bartholomew", "Cordelia", "Desmond", "Evangeline"}) {
            String login = "cl.find." + name.toLowerCase() + "@example.com";
            state.addUser(login, "secret1", name, "MALE");
            chats().write(login, "cl.find@example.com", "hello");
        }
        MainActivity main = signIn("cl.find@example.com", "secret1");
        final ChatsFragment screen = openChats(main);
        final ChatsListFragment all = list(screen, 0);
        waitShows(all::getView, "Bartholomew", "Cordelia", "Desmond", "Evangeline");
        waitLoaded(all);

        searchFor(main, screen, "Cord");
        waitUntil("only Cordelia", () -> shows(all.getView(), "Cordelia") && !shows(all.getView(), "Desmond"));

        // The first back press only collapses the expanded search box; the two checks below show
        // that the search view is closed and the chats screen is still the content.
        main.onBackPressed();
        assertFalse(screen.getSearchMenuItem().isActionViewExpanded());
        assertSame(screen, main.getNavigationManager().getContentFragment());
    }

    @Test
    public void chatsPickedInEditModeAreFiledInFavorites() {
        State state = server.getState();
        state.addUser("cl.fold@example.com", "secret1", "Fedora", "FEMALE");
        state.addUser("cl.fold.b@example.com", "secret1", "Boris", "MALE");
        state.addUser("cl.fold.c@example.com", "secret1", "Kira", "FEMALE");
        state.addUser("cl.fold.d@example.com", "secret1", "Olga", "FEMALE");
        for (String login : new String[]{"cl.fold.b@example.com", "cl.fold.c@example.com", "cl.fold.d@example.com"}) {
            chats().write(login, "cl.fold@example.com", "hello");
        }
        MainActivity main = signIn("cl.fold@example.com", "secret1");
        final ChatsFragment screen = openChats(main);
        final ChatsListFragment all = list(screen, 0);
        waitShows(all::getView, "Boris", "Kira", "Olga");

        // Lets the freshly shown list settle before the long press, so the press lands on bound
        // rows.
        pass(2000);
        // A long press enters edit mode and picks the first chat; from then on a plain tap adds a
        // chat to the selection.
        row(all, "Boris").performLongClick();
        tap(row(all, "Kira"));
        // Moving the picked chats opens a dialog listing the folders to choose from.
        tap(main.findViewById(R.id.menu_item_chats_move));
        waitUntil("the folders to pick from", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The folder list in the dialog has no id, so it is found as the first ListView in the
        // dialog's view tree.
        ListView folders = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, View.NO_ID);
        for (int i = 0; i < folders.getCount(); i++) {
            // Only the favorites entry is clicked; its position is also passed as the item id.
            if (((ChatsFolder) folders.getItemAtPosition(i)).getFolderType() == ChatsFolder.ChatFolderType.FAVORITES) {
                folders.performItemClick(folders.getChildAt(i), i, i);
            }
        }
        final long favoritesId = ChatsFolder.ChatFolderType.FAVORITES.getId();
        // Both chats must be filed under the favorites id on the server, not just shown in the
        // favorites tab.
        waitUntil("both chats in favorites at the stand-in", () -> chats().folder("cl.fold@example.com", "cl.fold.b@example.com") == favoritesId
                && chats().folder("cl.fold@example.com", "cl.fold.c@example.com") == favoritesId);

        // The tab strip is the first child of the tabs view, and its second child is the tab that
        // opens favorites.
        tap(((ViewGroup) screen.getTabs().getChildAt(0)).getChildAt(1));
        final ChatsListFragment favorites = list(screen, favoritesId);
        // The unpicked third chat must not appear in favorites.
        waitUntil("the favorites", () -> shows(favorites.getView(), "Boris") && shows(favorites.getView(), "Kira")
                && !shows(favorites.getView(), "Olga"));
    }

    @Test
    public void theOnlyChatFoundBySearchIsTheOneDeleted() throws Exception {
        State state = server.getState();
        state.addUser("cl.del@example.com", "secret1", "Dina", "FEMALE");
        state.addUser("cl.del.c@example.com", "secret1", "Kira", "FEMALE");
        state.addUser("cl.del.b@example.com", "secret1", "Bogdan", "MALE");
        chats().write("cl.del.c@example.com", "cl.del@example.com", "from Kira");
        chats().write("cl.del.b@example.com", "cl.del@example.com", "from Bogdan");
        MainActivity main = signIn("cl.del@example.com", "secret1");
        final ChatsFragment screen = openChats(main);
        final ChatsListFragment all = list(screen, 0);
        waitShows(all::getView, "Bogdan", "Kira");
        waitLoaded(all);

        // Searches through the toolbar box this time, so the deletion acts on a list narrowed by
        // the search.
        searchFor(main, screen, "Ki");
        waitUntil("only Kira", () -> shows(all.getView(), "Kira") && !shows(all.getView(), "Bogdan"));
        // An unfiltered page stored after the search would clear the search's rows, so the
        // requests are awaited again before picking a row.
        waitLoaded(all);

        row(all, "Kira").performLongClick();
        tap(main.findViewById(R.id.menu_item_chats_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Ends as soon as either chat is emptied, so a wrong deletion also ends the wait and is
        // then caught by the two assertions below.
        waitUntil("a chat deleted at the stand-in", () -> chats().texts("cl.del@example.com", "cl.del.c@example.com").isEmpty()
                || chats().texts("cl.del@example.com", "cl.del.b@example.com").isEmpty());
        // The chat that did not match the search keeps its message.
        assertEquals(Arrays.asList("from Bogdan"), chats().texts("cl.del@example.com", "cl.del.b@example.com"));
        assertEquals(Collections.emptyList(), chats().texts("cl.del@example.com", "cl.del.c@example.com"));
    }

    /** Taps the search icon and types the text into the search box. */
    private static void searchFor(MainActivity main, ChatsFragment screen, String text) {
        // Tapping the search icon expands the menu item's SearchView, which only then has a text
        // field to type into.
        tap(main.findViewById(R.id.menu_item_chats_search));
        SearchView search = (SearchView) screen.getSearchMenuItem().getActionView();
        ((EditText) search.findViewById(android.support.v7.appcompat.R.id.search_src_text)).setText(text);
        // Gives the typed query time to reach the list before the caller waits for the filtered
        // rows.
        pass(2000);
    }
}
