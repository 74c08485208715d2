/*
 * Fetches one chat, with its messages and opponent profile, from the chats service by opponent id
 * and writes all three to the local database, then notifies listeners of the chats and chat
 * messages URIs. Messages already stored under the same message id are left as they are, while the
 * profile and the chat are created or updated.
 */
package gs.kama.myfriends.app.api.network.request.chats;

import android.content.ContentResolver;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import gs.kama.myfriends.app.api.model.chats.Chat;
import gs.kama.myfriends.app.api.model.chats.ChatMessage;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.network.request.BaseDbRequest;
import gs.kama.myfriends.app.api.network.service.ChatsApiService;
import gs.kama.myfriends.app.api.provider.DefaultContract;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.util.DbUtils;

import java.util.ArrayList;

public class ChatRequest extends BaseDbRequest<Chat, ChatsApiService> {

    private String mOpponentId;

    public ChatRequest(final String opponentId) {
        super(Chat.class, ChatsApiService.class);
        mOpponentId = opponentId;
    }

    @Override
    public Chat loadData() throws Exception {
        return getService().getChat(mOpponentId).get();
    }

    @Override
    protected Class<?> getSavedClass() {
        return Chat.class;
    }

    @Override
    protected void save(DefaultDatabaseHelper helper, Chat data) throws Exception {
        super.save(helper, data);
        // A chat without an update time takes the creation time of the last message in the list,
        // in whatever order the server sent them; a last element that is null or undated leaves it
        // at zero.
        if (data.getUpdatedAt() == 0 && data.getMessages() != null && !data.getMessages().isEmpty()) {
            final ArrayList<ChatMessage> messages = data.getMessages();
            final ChatMessage message = messages.get(messages.size() - 1);
            if (message != null && message.getCreationDate() != null) {
                data.setUpdatedAt(message.getCreationDate().getMillis());
            }
        }

        final Dao<ChatMessage, Long> messagesDao = helper.getDao(ChatMessage.class);
        final QueryBuilder<ChatMessage, Long> builder = messagesDao.queryBuilder();
        // An absent message list is treated as empty, so the opponent profile and chat are still
        // saved.
        for (ChatMessage message : data.getMessages() != null ? data.getMessages() : new ArrayList<ChatMessage>()) {
            if (message != null) {
                message.setChatId(data.getChatId());
                builder.where().eq("message_id", message.getMessageId());
                // Only message ids not yet stored are inserted, so a message saved earlier keeps
                // its stored fields.
                if (builder.queryForFirst() == null) {
                    ChatMessage.save(helper, message);
                }
            }
        }

        final Dao<Profile, String> profilesDao = helper.getDao(Profile.class);
        profilesDao.createOrUpdate(data.getOpponent());

        // The chat row is written last, after its update time has been filled in above.
        final Dao<Chat, String> daoChat = helper.getDao(Chat.class);
        daoChat.createOrUpdate(data);
    }

    @Override
    protected void saved(ContentResolver cr, Chat data) {
        DbUtils.notifyChange(DefaultContract.Chat.CHATS_FULL_URI);
        DbUtils.notifyChange(DefaultContract.ChatMessage.CHAT_MESSAGES_URI);
    }
}
