/*
 * Photo chat message in the shared chat_message table, whose ChatPhotoPayload is Java-serialized
 * into the message_payload column. The constructor and Builder take a local photo path rather than
 * a payload and store it in an inherited ChatMessage field. The payload is filled through JSON or
 * the database column, not by this code.
 */
package gs.kama.myfriends.app.api.model.chats;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import gs.kama.myfriends.app.api.model.ChatPhotoPayload;
import gs.kama.myfriends.app.api.model.MessageState;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

@DatabaseTable(tableName = "chat_message")
public class PhotoChatMessage extends ChatMessage implements Serializable {

    /**
     * DataType.SERIALIZABLE requires ChatPhotoPayload to implement Serializable.
     */
    @DatabaseField(columnName = "message_payload", dataType = DataType.SERIALIZABLE)
    @JsonProperty(value = "messagePayload")
    private ChatPhotoPayload mMessagePayload;

    public PhotoChatMessage() {
    }

    /**
     * The path goes to the inherited mPhotoPath field, and mMessagePayload keeps its default null.
     */
    public PhotoChatMessage(long chatId, String fromUserId, String toUserId, String photoPath, DateTime creationDate, MessageState messageState, String correlationId) {
        mChatId = chatId;
        mFromUserId = fromUserId;
        mToUserId = toUserId;
        mPhotoPath = photoPath;
        mCreationDate = creationDate;
        mMessageState = messageState;
        mCorrelationId = correlationId;
    }

    public ChatPhotoPayload getMessagePayload() {
        return mMessagePayload;
    }

    @SuppressWarnings("serial")
    public static class List extends ArrayList<PhotoChatMessage> {
    }

    /**
     * Chained setters return this. Values left unset reach the constructor as 0 or null, and every
     * build call creates a new message.
     */
    public static class Builder {

        private long mChatId;
        private String mFromUserId;
        private String mToUserId;
        private String mPhotoPath;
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

        public Builder setPhotoPath(String photoPath) {
            mPhotoPath = photoPath;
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
         * The photo path sits in fourth position, matching the constructor.
         */
        public PhotoChatMessage build() {
            return new PhotoChatMessage(mChatId, mFromUserId, mToUserId, mPhotoPath, mCreationDate, mMessageState, mCorrelationId);
        }
    }
}
