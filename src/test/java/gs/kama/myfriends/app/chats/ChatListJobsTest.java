package gs.kama.myfriends.app.chats;

import org.junit.Test;

import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.fragment.chats.ChatsFragment;
import gs.kama.myfriends.app.ui.fragment.chats.ChatsListFragment;
import stubs.server.State;

/**
 * The chat list: chats with their last message and unseen counts, filtering by name.
 */
public class ChatListJobsTest extends ChatsTest {

    @Test
    public void listShowsChatsWithLastMessageAndUnseenCount() {
        State state = server.getState();
        state.addUser("cl.list@example.com", "secret1", "Lena", "FEMALE");
        state.addUser("cl.list.b@example.com", "secret1", "Boris", "MALE");
        chats().write("cl.list.b@example.com", "cl.list@example.com", "first one");
        chats().write("cl.list.b@example.com", "cl.list@example.com", "are you there?");
        MainActivity main = signIn("cl.list@example.com", "secret1");

        ChatsFragment screen = openChats(main);
        final ChatsListFragment list = list(screen, 0);
        waitShows(list::getView, "Boris", "are you there?", "2");
    }

    @Test
    public void listIsFilteredByName() {
        State state = server.getState();
        state.addUser("cl.edit@example.com", "secret1", "Lida", "FEMALE");
        state.addUser("cl.edit.b@example.com", "secret1", "Bogdan", "MALE");
        state.addUser("cl.edit.c@example.com", "secret1", "Kira", "FEMALE");
        chats().write("cl.edit.b@example.com", "cl.edit@example.com", "from Bogdan");
        chats().write("cl.edit.c@example.com", "cl.edit@example.com", "from Kira");
        MainActivity main = signIn("cl.edit@example.com", "secret1");
        final ChatsListFragment all = list(openChats(main), 0);
        waitShows(all::getView, "Bogdan", "Kira");

        all.filter("Ki");
        waitUntil("the filtered list", () -> shows(all.getView(), "Kira") && !shows(all.getView(), "Bogdan"));
    }
}
