/*
 * Fetches a page of photo messages for one chat from the service's recent-messages endpoint,
 * filtered by the PHOTO type name and paged by getFrom() and getLimit(). The messages are stored
 * locally as PhotoChatMessage rows. On the first page, the photo rows already stored for this chat
 * are deleted before the new ones are written, so rows left from earlier fetches are removed.
 */
package gs.kama.myfriends.app.api.network.request.chats;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import gs.kama.myfriends.app.api.model.chats.ChatMessage;
import gs.kama.myfriends.app.api.model.chats.MessageType;
import gs.kama.myfriends.app.api.model.chats.PhotoChatMessage;
import gs.kama.myfriends.app.api.network.request.BaseQueryDbRequest;
import gs.kama.myfriends.app.api.network.service.ChatsApiService;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.util.L;

public class ChatPhotosRequest extends BaseQueryDbRequest<ChatMessage.List, ChatsApiService> {

    private final long mChatId;
    private final String mOpponentId;
    /**
     * Always PHOTO; used both as the server type filter and as the value of the local filter
     * column.
     */
    private final MessageType mMessageType;

    public ChatPhotosRequest(long chatId, String opponentId) {
        super(ChatMessage.List.class, ChatsApiService.class);
        mChatId = chatId;
        mOpponentId = opponentId;
        mMessageType = MessageType.PHOTO;
    }

    @Override
    public ChatMessage.List loadData() throws Exception {
        return getService().getChatRecent(mOpponentId, mMessageType.name(), getFrom(), getLimit()).get();
    }

    @Override
    protected Class<?> getSavedClass() {
        return ChatMessage.class;
    }

    @Override
    protected void save(DefaultDatabaseHelper dbHelper, ChatMessage.List data) throws Exception {
        super.save(dbHelper, data);
        if (getFrom() == null) {
            deleteLegacy(dbHelper);
        }

        Dao<PhotoChatMessage, Long> chatMessageDao = dbHelper.getDao(PhotoChatMessage.class);
        for (ChatMessage obj : data) {
            // Only PhotoChatMessage items are stored; other message types in the response are
            // skipped. Each gets this chat's id and the filter value so that deleteLegacy can
            // match it later.
            if (obj instanceof PhotoChatMessage) {
                obj.setChatId(mChatId);
                obj.setFilter(mMessageType);
                chatMessageDao.createOrUpdate((PhotoChatMessage) obj);
            }
        }
    }

    private void deleteLegacy(DefaultDatabaseHelper dbHelper) throws Exception {
        Dao<PhotoChatMessage, Long> chatMessageDao = dbHelper.getDao(PhotoChatMessage.class);

        DeleteBuilder<PhotoChatMessage, Long> db = chatMessageDao.deleteBuilder();

        // Matches the rows of this chat whose type and filter are both PHOTO.
        Where<PhotoChatMessage, Long> where = db.where();
        where.eq("chat_id", mChatId).and()
                .eq("message_type", mMessageType).and()
                .eq("filter", mMessageType);

        L.i(db.prepareStatementString());

        int delete = chatMessageDao.delete(db.prepare());
        L.i("delete: " + delete);
    }
}
