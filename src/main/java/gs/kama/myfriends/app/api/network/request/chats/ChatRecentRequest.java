/*
 * Loads a page of recent messages in the chat with one opponent from the chats service and mirrors
 * them into the local ChatMessage table under a local chat id. On the first page the chat's stored
 * rows are cleared first, and an optional message type narrows both the server query and that
 * clear-out. Day header rows are generated from the fetched messages and saved with them, and
 * saved notifies listeners of the chat messages URI.
 */
package gs.kama.myfriends.app.api.network.request.chats;

import android.content.ContentResolver;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import gs.kama.myfriends.app.api.model.MessageState;
import gs.kama.myfriends.app.api.model.chats.ChatMessage;
import gs.kama.myfriends.app.api.model.chats.MessageType;
import gs.kama.myfriends.app.api.network.request.BaseQueryDbRequest;
import gs.kama.myfriends.app.api.network.service.ChatsApiService;
import gs.kama.myfriends.app.api.provider.DefaultContract;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.util.DbUtils;
import gs.kama.myfriends.app.util.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.MutableDateTime;

public class ChatRecentRequest extends BaseQueryDbRequest<ChatMessage.List, ChatsApiService> {

    /**
     * Local chat id stamped on every saved row and used in the delete and header lookups; the
     * server is queried by opponent id instead.
     */
    private final long mChatId;

    private final String mOpponentId;

    /**
     * Null means every type: no type is sent to the service and the delete adds no type condition.
     */
    private final MessageType mMessageType;

    public ChatRecentRequest(final long chatId, final String opponentId) {
        super(ChatMessage.List.class, ChatsApiService.class);
        mChatId = chatId;
        mOpponentId = opponentId;
        mMessageType = null;
    }

    public ChatRecentRequest(final long chatId, final String opponentId, final MessageType type) {
        super(ChatMessage.List.class, ChatsApiService.class);
        mChatId = chatId;
        mOpponentId = opponentId;
        mMessageType = type;
    }

    @Override
    public ChatMessage.List loadData() throws Exception {
        return getService()
                .getChatRecent(mOpponentId,
                        mMessageType != null ? mMessageType.name() : null,
                        getFrom(),
                        getLimit())
                .get();
    }

    @Override
    protected Class<?> getSavedClass() {
        return ChatMessage.class;
    }

    @Override
    protected void save(final DefaultDatabaseHelper helper, final ChatMessage.List data) throws Exception {
        super.save(helper, data);
        // A null from marks the first page, so the stored copy is replaced rather than extended;
        // later pages only add rows.
        if (getFrom() == null) {
            deleteLegacy(helper);
        }

        // The fetched list is copied because generateHeaders sorts its argument and removes header
        // rows from it, which would otherwise reorder and trim data itself.
        final List<ChatMessage> messages = new ArrayList<>();
        messages.addAll(data);
        final List<ChatMessage> headers = generateHeaders(messages);
        messages.addAll(headers);

        final Dao<ChatMessage, Long> dao = helper.getDao(ChatMessage.class);
        for (final ChatMessage message : messages) {
            if (message != null) {
                message.setChatId(mChatId);
                // A header is skipped when a stored row of this chat already has the same creation_date,
                // which is midnight of its day, so reloading a page adds no second header for that
                // day.
                if (message.isHeader()) {
                    final QueryBuilder<ChatMessage, Long> builder = dao.queryBuilder();
                    builder.where().eq("creation_date", message.getCreationDate())
                            .and()
                            .eq("chat_id", mChatId);
                    if (builder.queryForFirst() != null) {
                        continue;
                    }
                }
                ChatMessage.save(helper, message);
            }
        }
        // The count includes every generated header, even those skipped as already stored.
        L.i("saved: " + messages.size());
    }

    /**
     * Deletes this chat's stored messages of the requested type, or of all types, except rows in
     * SENDING or ERROR state and rows with a non-null filter, so those survive a refresh.
     */
    private void deleteLegacy(final DefaultDatabaseHelper helper) throws Exception {
        final Dao<ChatMessage, Long> dao = helper.getDao(ChatMessage.class);
        final DeleteBuilder<ChatMessage, Long> builder = dao.deleteBuilder();
        final Where<ChatMessage, Long> where = builder.where()
                .eq("chat_id", mChatId)
                .and()
                .ne("message_state", MessageState.SENDING)
                .and()
                .ne("message_state", MessageState.ERROR)
                .and()
                .isNull("filter");
        if (mMessageType != null) {
            where.and().eq("message_type", mMessageType);
        }
        L.i(builder.prepareStatementString());
        final int deleted = dao.delete(builder.prepare());
        L.i("delete: " + deleted);
    }

    @Override
    protected void saved(final ContentResolver cr, final ChatMessage.List data) {
        DbUtils.notifyChange(DefaultContract.ChatMessage.CHAT_MESSAGES_URI);
    }

    /**
     * Sorts the given list oldest first, strips header rows from it and returns one midnight
     * header per distinct day. Since the list is sorted, comparing with the previous message's day
     * finds each new day: messages at 09:00 and 18:00 on one day and 08:00 on the next give two
     * headers, carrying the ids of the 09:00 and 08:00 messages.
     */
    private List<ChatMessage> generateHeaders(final List<ChatMessage> messages) {
        LocalDate prev = null;
        final List<ChatMessage> headers = new ArrayList<>();
        Collections.sort(messages, new Comparator<ChatMessage>() {
            @Override
            public int compare(ChatMessage lhs, ChatMessage rhs) {
                // Negating rhs against lhs gives the sign of lhs against rhs, so the order is
                // ascending by creation date.
                return -rhs.getCreationDate().compareTo(lhs.getCreationDate());
            }
        });
        final Iterator<ChatMessage> iterator = messages.iterator();
        while (iterator.hasNext()) {
            final ChatMessage message = iterator.next();
            if (message != null) {
                if (message.isHeader()) {
                    iterator.remove();
                    continue;
                }
                final DateTime date = message.getCreationDate();
                // A message with no creation date gets no header and leaves prev unchanged.
                if (date != null && (prev == null || !prev.equals(date.toLocalDate()))) {
                    prev = date.toLocalDate();
                    long messageId = message.getMessageId();
                    MutableDateTime dateTime = new MutableDateTime(date);
                    // setTime(0) moves the time of day to midnight, keeping the message's date and
                    // zone.
                    dateTime.setTime(0L);
                    ChatMessage header = new ChatMessage(mChatId,
                            message.getFromUserId(),
                            message.getToUserId(),
                            dateTime.toDateTime(),
                            true);
                    header.setMessageId(messageId);
                    headers.add(header);
                }
            }
        }
        return headers;
    }
}
