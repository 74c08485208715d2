/*
 * Fills the app's database through the DAOs of DefaultDatabaseHelper and reads it back as screens
 * do, through the ContentResolver and the DefaultContract URIs. saveChat writes a parsed chat in
 * the order the chats request uses, and rows flattens each cursor row into one string so that
 * whole results can be compared. The tests check three things: every listed URI runs on an empty
 * database, the chat list joins each chat to its opponent and latest message, and messages carry
 * their sender's profile name.
 */
package gs.kama.myfriends.app.api.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import gs.kama.myfriends.app.StandInTest;
import gs.kama.myfriends.app.api.model.chats.Chat;
import gs.kama.myfriends.app.api.model.chats.ChatMessage;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.network.robospice.NetworkService;

import static org.junit.Assert.assertEquals;

/**
 * The app's database as screens read it: the provider's URIs over the helper's tables.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultProviderTest {

    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * The helper comes from getInstance, a process-wide singleton, so the singletons are ended
     * after each test. The empty-database checks rely on nothing being left over from an earlier
     * test.
     */
    @After
    public void endProcess() throws Exception {
        StandInTest.endProcessSingletons();
    }

    /**
     * Stores a chat as the chats request does: the opponent, the messages, then the chat.
     */
    private void saveChat(String json) throws Exception {
        DefaultDatabaseHelper helper = DefaultDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        ObjectMapper mapper = NetworkService.createDefaultObjectMapper();
        Chat chat = mapper.readValue(json.replace('\'', '"'), Chat.class);
        helper.getDao(Profile.class).createOrUpdate(chat.getOpponent());
        for (ChatMessage message : chat.getMessages()) {
            // The message JSON carries no chat id, and the queries match messages to chats by
            // chat_id, so the id is copied from the chat before each save.
            message.setChatId(chat.getChatId());
            ChatMessage.save(helper, message);
        }
        // The chat row is written last, after the opponent profile and the messages it refers to.
        helper.getDao(Chat.class).createOrUpdate(chat);
    }

    /**
     * Columns are joined with a bar, and a null column becomes the text null; for example, chat
     * 12, which has no message, reads 12|Bo|0|null. Try-with-resources closes the cursor even when
     * a read fails.
     */
    private List<String> rows(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = mResolver.query(uri, projection, selection, args, order)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.append(i == 0 ? "" : "|").append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void everyQueryOfTheContractFindsItsTables() {
        // No selection comes from the caller, so these arguments can only be bound by the
        // provider's own SQL for those URIs. Each pair repeats one id.
        String[] user = {"1001", "1001"};
        String[] feed = {"1", "1"};
        assertEquals(0, rows(DefaultContract.Chat.CHATS_FULL_URI, null, null, null, null).size());
        assertEquals(0, rows(DefaultContract.ChatMessage.CHAT_MESSAGES_URI, null, null, null, null).size());
        assertEquals(0, rows(DefaultContract.Feed.FEED_FULL_URI, null, null, null, null).size());
        assertEquals(0, rows(DefaultContract.Comment.FEED_WITH_COMMENTS_URI, null, null, feed, null).size());
        assertEquals(0, rows(DefaultContract.Subscription.SUBSCRIPTIONS_PROFILE_URI, null, null, null, null).size());
        assertEquals(0, rows(DefaultContract.Album.ALBUM_WITH_PHOTOS_URI, null, null, user, null).size());
        assertEquals(0, rows(DefaultContract.Photo.PHOTOS_URI, null, null, null, null).size());
    }

    @Test
    public void chatListHasEachChatOnceWithItsOpponentAndLatestMessage() throws Exception {
        saveChat("{'id':11,'folderId':0,'unseen':2,'updatedAt':2000,'opponent':{'id':'2001','name':'Ola'},"
                + "'messages':[{'messageType':'COMMON','id':1,'message':'first','creationDate':1000},"
                + "{'messageType':'COMMON','id':2,'message':'second','creationDate':2000}]}");
        saveChat("{'id':12,'folderId':0,'updatedAt':3000,'opponent':{'id':'2002','name':'Bo'},'messages':[]}");
        // Chat 13 is in folder 1, which the selection below leaves out.
        saveChat("{'id':13,'folderId':1,'updatedAt':4000,'opponent':{'id':'2003','name':'Ignored'},'messages':[]}");

        List<String> chats = rows(DefaultContract.Chat.CHATS_FULL_URI,
                new String[]{"chat.chat_id AS chat_id", "name", "chat.unseen AS unseen", "chat_message.message AS message"},
                "chat.folder_id != ? AND chat.filtered = ?", new String[]{"1", "0"}, "chat.updated_at DESC");

        // Ordering by updated_at descending puts chat 12 (3000) before chat 11 (2000). Chat 11
        // appears once despite having two messages, and shows second, the one with the later
        // creationDate, with its unseen count of 2. Chat 12 has no messages, so its message column
        // is null, and its unseen count, absent from its JSON, reads 0.
        List<String> expected = new ArrayList<>();
        expected.add("12|Bo|0|null");
        expected.add("11|Ola|2|second");
        assertEquals(expected, chats);
    }

    @Test
    public void messagesOfAChatCarryTheirSendersName() throws Exception {
        saveChat("{'id':21,'opponent':{'id':'3001','name':'Eve'},"
                + "'messages':[{'messageType':'COMMON','id':5,'fromUserId':'3001','message':'hello','creationDate':1000}]}");
        saveChat("{'id':22,'opponent':{'id':'3002','name':'Max'},"
                + "'messages':[{'messageType':'COMMON','id':6,'fromUserId':'3002','message':'other','creationDate':1000}]}");

        List<String> messages = rows(DefaultContract.ChatMessage.CHAT_MESSAGES_URI,
                new String[]{"chat_message.message AS message", "profile.name AS name"},
                "chat_message.chat_id = ?", new String[]{"21"}, null);

        assertEquals(1, messages.size());
        // Only chat 21's message comes back, and its name comes from the profile whose id matches
        // fromUserId 3001.
        assertEquals("hello|Eve", messages.get(0));
    }
}
