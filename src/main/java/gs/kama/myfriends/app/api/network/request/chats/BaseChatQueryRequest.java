/*
 * Base for chat-list requests that store fetched chats locally through OrmLite: subclasses supply
 * the fetch and the two delete steps, and save() decides which stale rows to clear before writing
 * each chat. Before a chat row is written, its opponent profile is upserted, and its messages are
 * inserted only when their message_id is not already stored. A chat is marked filtered when a name
 * prefix is set. After saving, listeners on the full chats URI are notified.
 */
package gs.kama.myfriends.app.api.network.request.chats;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import gs.kama.myfriends.app.api.model.chats.Chat;
import gs.kama.myfriends.app.api.model.chats.ChatMessage;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.network.request.BaseQueryDbRequest;
import gs.kama.myfriends.app.api.network.service.ChatsApiService;
import gs.kama.myfriends.app.api.provider.DefaultContract;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.util.DbUtils;

import java.sql.SQLException;
import java.util.ArrayList;

public abstract class BaseChatQueryRequest extends BaseQueryDbRequest<Chat.List, ChatsApiService> {

    /**
     * Optional search prefix; when non-empty, saved chats are flagged as filtered and the
     * prefix-dependent delete rules in save() apply.
     */
    private String mPrefix;
    /**
     * Optional online filter held for subclasses; the no-arg and prefix-only constructors leave it
     * null.
     */
    private Boolean mOnline;

    public BaseChatQueryRequest() {
        this(null, null);
    }

    public BaseChatQueryRequest(String prefix) {
        this(prefix, null);
    }

    public BaseChatQueryRequest(boolean online) {
        this(null, online);
    }

    public BaseChatQueryRequest(String prefix, Boolean online) {
        super(Chat.List.class, ChatsApiService.class);
        this.mPrefix = prefix;
        this.mOnline = online;
    }

    public String getPrefix() {
        return mPrefix;
    }

    public void setPrefix(String prefix) {
        mPrefix = prefix;
    }

    public Boolean getOnline() {
        return mOnline;
    }

    public void setOnline(Boolean online) {
        mOnline = online;
    }

    @Override
    protected Class<?> getSavedClass() {
        return Chat.class;
    }

    @Override
    protected void save(DefaultDatabaseHelper dbHelper, Chat.List data) throws Exception {
        super.save(dbHelper, data);

        // Filtered rows are cleared when there is no prefix, or when a prefix is set and this is
        // the first page (getFrom() is null); so with a prefix on a later page they are kept.
        if (TextUtils.isEmpty(mPrefix) || !TextUtils.isEmpty(mPrefix) && getFrom() == null) {
            deleteFiltered(dbHelper);
        }
        // Legacy rows are cleared only for an unfiltered first page, i.e. no prefix and getFrom()
        // null.
        if (TextUtils.isEmpty(mPrefix) && getFrom() == null) {
            deleteLegacy(dbHelper);
        }

        for (Chat chat : data) {
            if (chat != null) {
                saveItem(dbHelper, chat);
            }
        }
    }

    @Override
    protected void saved(ContentResolver resolver, Chat.List data) {
        DbUtils.notifyChange(DefaultContract.Chat.CHATS_FULL_URI);
    }

    private void saveItem(DefaultDatabaseHelper dbHelper, Chat chat) throws SQLException {
        // first we must update opponent in profile table
        Dao<Profile, String> mProfileDao = dbHelper.getDao(Profile.class);
        mProfileDao.createOrUpdate(chat.getOpponent());

        Dao<ChatMessage, Long> chatMessageDao = dbHelper.getDao(ChatMessage.class);
        QueryBuilder<ChatMessage, Long> builder = chatMessageDao.queryBuilder();

        // A null message list is treated as empty, so the chat itself is still saved.
        for (ChatMessage chatMessage : chat.getMessages() != null ? chat.getMessages() : new ArrayList<ChatMessage>()) {
            if (chatMessage != null) {
                chatMessage.setChatId(chat.getChatId());

                // save only messages not stored yet
                builder.where().eq("message_id", chatMessage.getMessageId());
                ChatMessage result = builder.queryForFirst();

                if (result == null) {
                    ChatMessage.save(dbHelper, chatMessage);
                }
            }
        }

        // The flag follows this request's prefix, so the same chat can flip between filtered and
        // unfiltered depending on which request saved it last.
        chat.setFiltered(!TextUtils.isEmpty(mPrefix));

        Dao<Chat, String> chatDao = dbHelper.getDao(Chat.class);
        chatDao.createOrUpdate(chat);
    }

    protected abstract void deleteFiltered(DefaultDatabaseHelper dbHelper) throws Exception;

    protected abstract void deleteLegacy(DefaultDatabaseHelper dbHelper) throws Exception;
}
