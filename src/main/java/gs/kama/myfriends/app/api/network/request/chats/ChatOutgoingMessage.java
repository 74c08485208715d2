/*
 * Base for sending a chat message: subclasses perform the network send in getMessageId(), and
 * loadData() then writes the returned server id and the SENT state into the locally stored message
 * found by the payload's correlation id. The update is guarded so that rows whose state already
 * compares at or above SENT are left alone, and listeners on the chat messages URI are notified
 * afterwards. Database errors are logged and swallowed, so the send result is still returned.
 */
package gs.kama.myfriends.app.api.network.request.chats;

import com.blandware.android.atleap.AppContext;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import gs.kama.myfriends.app.api.model.MessageState;
import gs.kama.myfriends.app.api.model.chats.ChatMessage;
import gs.kama.myfriends.app.api.model.chats.ChatOutgoingMessagePayload;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.ChatsApiService;
import gs.kama.myfriends.app.api.provider.DefaultContract;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.util.DbUtils;
import gs.kama.myfriends.app.util.L;

import java.sql.SQLException;

public abstract class ChatOutgoingMessage extends BaseRequest<Long, ChatsApiService> {

    protected final String mOpponentId;
    protected final ChatOutgoingMessagePayload mMessagePayload;

    public ChatOutgoingMessage(String opponentId, ChatOutgoingMessagePayload messagePayload) {
        super(Long.class, ChatsApiService.class);
        this.mOpponentId = opponentId;
        this.mMessagePayload = messagePayload;
    }

    @Override
    public Long loadData() throws Exception {
        Long messageId = getMessageId();
        // If the send throws, this line is skipped and the local row keeps its earlier state and
        // id.
        updateChatMessageIdAndState(mMessagePayload.getCorrelationId(), messageId, MessageState.SENT);
        return messageId;
    }

    private void updateChatMessageIdAndState(String correlationId, Long messageId, MessageState messageState) {
        try {
            DefaultDatabaseHelper helper = DefaultDatabaseHelper.getInstance(AppContext.getContext());
            Dao<ChatMessage, Long> mMessageDao = helper.getDao(ChatMessage.class);

            UpdateBuilder<ChatMessage, Long> builder = mMessageDao.updateBuilder();
            builder.updateColumnValue("message_id", messageId)
                    .updateColumnValue("message_state", messageState);
            // The lt guard only moves state forward in the stored ordering of MessageState values;
            // a row already at or above SENT is not touched, so the logged update count can be 0.
            builder.where()
                    .eq("correlation_id", correlationId)
                    .and()
                    .lt("message_state", messageState);
            int updated = mMessageDao.update(builder.prepare());
            L.i("updated: " + updated + ", messageId: " + messageId + ", new state: " + messageState);
            DbUtils.notifyChange(DefaultContract.ChatMessage.CHAT_MESSAGES_URI);
        } catch (SQLException e) {
            L.e("Error updating chat message", e);
        }
    }

    protected abstract Long getMessageId() throws Exception;
}
