/*
 * GIF chat message stored in the shared chat_message table, with its GiphyPayload Java-serialized
 * into the message_payload column. Messages come from the seven-argument constructor or from the
 * Builder, whose build forwards the collected values in constructor order. The nested List offers
 * a concrete collection type.
 */
package gs.kama.myfriends.app.api.model.chats;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import gs.kama.myfriends.app.api.model.GiphyPayload;
import gs.kama.myfriends.app.api.model.MessageState;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

@DatabaseTable(tableName = "chat_message")
public class GiphyChatMessage extends ChatMessage implements Serializable {

    /**
     * Apart from JSON binding and the database column, the constructor is the only code here that
     * sets this field.
     */
    @DatabaseField(columnName = "message_payload", dataType = DataType.SERIALIZABLE)
    @JsonProperty(value = "messagePayload")
    private GiphyPayload mMessagePayload;

    public GiphyChatMessage() {
    }

    /**
     * Fills the fields inherited from ChatMessage plus the payload; no value is checked, so nulls
     * pass straight through.
     */
    public GiphyChatMessage(long chatId, String fromUserId, String toUserId, GiphyPayload giphyPayload, DateTime creationDate, MessageState messageState, String correlationId) {
        mChatId = chatId;
        mFromUserId = fromUserId;
        mToUserId = toUserId;
        mMessagePayload = giphyPayload;
        mCreationDate = creationDate;
        mMessageState = messageState;
        mCorrelationId = correlationId;
    }

    public GiphyPayload getMessagePayload() {
        return mMessagePayload;
    }

    @SuppressWarnings("serial")
    public static class List extends ArrayList<GiphyChatMessage> {
    }

    /**
     * Chained setters return this. Any value left unset reaches the constructor as 0 or null, and
     * each build call yields a new message.
     */
    public static class Builder {

        private long mChatId;
        private String mFromUserId;
        private String mToUserId;
        private GiphyPayload mGiphyPayload;
        private DateTime mCreationDate;
        private MessageState mMessageState;
        private String mCorrelationId;

        public Builder setChatId(long chatId) {
            mChatId = chatId;
            return this;
        }

        public Builder setFromUserId(String fromUserId) {
            mFromUserId = fromUserId;
            return this;
        }

        public Builder setToUserId(String toUserId) {
            mToUserId = toUserId;
            return this;
        }

        public Builder setGiphyPayload(GiphyPayload giphyPayload) {
            mGiphyPayload = giphyPayload;
            return this;
        }

        /**
         * Sets the creation date.
         */
        public Builder setDateTime(DateTime dateTime) {
            mCreationDate = dateTime;
            return this;
        }

        public Builder setMessageState(MessageState messageState) {
            mMessageState = messageState;
            return this;
        }

        public Builder setCorrelationId(String correlationId) {
            mCorrelationId = correlationId;
            return this;
        }

        /**
         * The payload goes in fourth position, matching the constructor's parameter order.
         */
        public GiphyChatMessage build() {
            return new GiphyChatMessage(mChatId, mFromUserId, mToUserId, mGiphyPayload, mCreationDate, mMessageState, mCorrelationId);
        }
    }
}
