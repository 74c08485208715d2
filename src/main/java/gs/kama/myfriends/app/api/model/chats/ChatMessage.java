/*
 * Models a chat message that Jackson reads from the server and ORMLite stores in the
 * "chat_message" table. The "messageType" JSON property chooses the subclass when the message is
 * read, and save() sends each subclass to its own DAO. A server id of Long.MAX_VALUE means the
 * server has not assigned one yet. Until then, a correlation id built on the device lets equals
 * and compareTo match a pending outgoing message with the copy the server later returns. Messages
 * with no match are ordered by creation date.
 */
package gs.kama.myfriends.app.api.model.chats;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import gs.kama.myfriends.app.api.model.MessagePayload;
import gs.kama.myfriends.app.api.model.MessageState;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.util.AccountUtils;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

/**
 * Jackson picks the subclass from "messageType". Any other value, or a missing one, falls back to
 * a plain ChatMessage, which getMessageType reports as UNKNOWN.
 */
@JsonSubTypes({
        @JsonSubTypes.Type(name = "WISH", value = WishChatMessage.class),
        @JsonSubTypes.Type(name = "GIFT", value = GiftChatMessage.class),
        @JsonSubTypes.Type(name = "PHOTO", value = PhotoChatMessage.class),
        @JsonSubTypes.Type(name = "GIPHY", value = GiphyChatMessage.class),
        @JsonSubTypes.Type(name = "COMMON", value = CommonChatMessage.class),
})
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, property = "messageType", defaultImpl = ChatMessage.class)
@DatabaseTable(tableName = "chat_message")
public class ChatMessage implements Serializable, Comparable<ChatMessage> {

    // A row key that the database generates and that stays on the device. It is separate from the
    // server's message id.
    @JsonIgnore
    @DatabaseField(columnName = "_id", canBeNull = false, generatedId = true)
    protected long mId;

    // Long.MAX_VALUE marks a message that has no server id yet. Both equals and compareTo refuse
    // to match on that value.
    @JsonProperty("id")
    @DatabaseField(columnName = "message_id", canBeNull = false)
    protected long mMessageId = Long.MAX_VALUE;

    @JsonProperty("fromUserId")
    @DatabaseField(columnName = "from_user_id")
    protected String mFromUserId;

    @JsonProperty("toUserId")
    @DatabaseField(columnName = "to_user_id")
    protected String mToUserId;

    @JsonProperty("message")
    @DatabaseField(columnName = "message")
    protected String mMessage;

    @JsonProperty("creationDate")
    @DatabaseField(columnName = "creation_date")
    protected DateTime mCreationDate;

    // Stored as an integer ordinal with a default of 0 in the table. Jackson's default for it is
    // "UNKNOWN".
    @JsonProperty(value = "state", defaultValue = "UNKNOWN")
    @DatabaseField(columnName = "message_state", dataType = DataType.ENUM_INTEGER, defaultValue = "0")
    protected MessageState mMessageState;

    @JsonIgnore
    @DatabaseField(columnName = "message_payload", dataType = DataType.SERIALIZABLE)
    protected MessagePayload mMessagePayload;

    // With useGetSet, ORMLite reaches this column through getMessageType and setMessageType. The
    // stored value therefore comes from the subclass of the object, and a loaded value sets this
    // field.
    @JsonIgnore
    @DatabaseField(useGetSet = true, columnName = "message_type")
    protected MessageType messageType;

    @JsonProperty("correlationId")
    @DatabaseField(columnName = "correlation_id")
    protected String mCorrelationId;

    @JsonIgnore
    @DatabaseField(columnName = "chat_id")
    protected long mChatId;

    @JsonIgnore
    @DatabaseField(columnName = "is_header")
    protected boolean mIsHeader;

    @JsonIgnore
    @DatabaseField(columnName = "message_photo_uri")
    protected String mPhotoPath;

    // The filter can be null, which means no type filter was applied.
    @Nullable
    @JsonIgnore
    @DatabaseField(columnName = "filter")
    protected MessageType mFilter;

    public ChatMessage() {

    }

    // Builds a header row rather than a real message. Its text is the fixed "HEADER", it has no
    // server id, which keeps the MAX_VALUE sentinel, and it has no state or correlation id.
    public ChatMessage(long chatId, String fromUserId, String toUserId, DateTime creationDate, boolean isHeader) {
        mChatId = chatId;
        mFromUserId = fromUserId;
        mToUserId = toUserId;
        mMessage = "HEADER";
        mCreationDate = creationDate;
        mIsHeader = isHeader;
    }

    public long getId() {
        return mId;
    }

    public long getMessageId() {
        return mMessageId;
    }

    public void setMessageId(Long messageId) {
        mMessageId = messageId;
    }

    public String getFromUserId() {
        return mFromUserId;
    }

    public String getToUserId() {
        return mToUserId;
    }

    public String getMessage() {
        return mMessage;
    }

    public DateTime getCreationDate() {
        return mCreationDate;
    }

    @NonNull
    @JsonIgnore
    @Deprecated
    public MessageType getMessageType() {
        // Maps the subclass to its enum constant. A plain ChatMessage, or any other subclass,
        // gives UNKNOWN.
        return this instanceof GiftChatMessage ? MessageType.GIFT :
                (this instanceof WishChatMessage ? MessageType.WISH :
                        (this instanceof CommonChatMessage ? MessageType.COMMON :
                                (this instanceof PhotoChatMessage ? MessageType.PHOTO :
                                        (this instanceof GiphyChatMessage ? MessageType.GIPHY : MessageType.UNKNOWN))));
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    // Fills messageType from the subclass the first time it is read, unless a value was already
    // set or loaded. Later calls return that cached value.
    public MessageType getType() {
        if (messageType == null) {
            messageType = getMessageType();
        }
        return messageType;
    }

    public MessageState getMessageState() {
        return mMessageState;
    }

    public void setMessageState(MessageState messageState) {
        mMessageState = messageState;
    }

    public String getCorrelationId() {
        return mCorrelationId;
    }

    public void setCorrelationId(String correlationId) {
        mCorrelationId = correlationId;
    }

    public long getChatId() {
        return mChatId;
    }

    public void setChatId(long chatId) {
        mChatId = chatId;
    }

    public boolean isHeader() {
        return mIsHeader;
    }

    public String getPhotoPath() {
        return mPhotoPath;
    }

    public MessageType getFilter() {
        return mFilter;
    }

    public void setFilter(MessageType filter) {
        mFilter = filter;
    }

    public boolean isSelf() {
        // Compares the sender with the account that is signed in, so the result changes if the
        // account changes.
        return AccountUtils.isCurrentUserId(mFromUserId);
    }

    public boolean isSeen() {
        return mMessageState == MessageState.SEEN;
    }

    public void setMessage(String message){
        mMessage = message;
    }

    public boolean isCanCopy(){
        // Only COMMON messages can be copied, going by getType.
        return getType() == MessageType.COMMON;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ChatMessage other = (ChatMessage) obj;
        // Equal when both share a positive, assigned server id, or when this has a correlation id
        // matching the other's.
        return mMessageId > 0 && mMessageId != Long.MAX_VALUE && mMessageId == other.mMessageId
                || mCorrelationId != null && TextUtils.equals(mCorrelationId, other.getCorrelationId());
    }

    @Override
    public int compareTo(@NotNull ChatMessage other) {
        // Gives 0 under the same rule as equals, so a pending message (MAX_VALUE id, correlation
        // "u.5") counts the same as the server copy (id 77, correlation "u.5").
        if (mMessageId > 0 && mMessageId != Long.MAX_VALUE && mMessageId == other.getMessageId() || mCorrelationId != null && TextUtils.equals(mCorrelationId, other.getCorrelationId())) {
            return 0;
        } else {
            // In all other cases the order goes by creation time in milliseconds, earlier first,
            // so both dates must be set. Two different messages made in the same millisecond also
            // compare as 0.
            return mCreationDate.isBefore(other.getCreationDate().getMillis()) ? -1 : (mCreationDate.isAfter(other.getCreationDate().getMillis()) ? 1 : 0);
        }
    }

    @Override
    public String toString() {
        return "ChatMessage{" +
                "mId=" + mId +
                ", mMessageId=" + mMessageId +
                ", mFromUserId='" + mFromUserId + '\'' +
                ", mToUserId='" + mToUserId + '\'' +
                ", mMessage='" + mMessage + '\'' +
                ", mCreationDate=" + mCreationDate +
                ", mMessageState=" + mMessageState +
                ", mMessagePayload=" + mMessagePayload +
                ", messageType=" + messageType +
                ", mCorrelationId='" + mCorrelationId + '\'' +
                ", mChatId=" + mChatId +
                ", mIsHeader=" + mIsHeader +
                ", mPhotoPath='" + mPhotoPath + '\'' +
                '}';
    }

    // This named subclass keeps the element type so Jackson can read a JSON array of messages.
    public static class List extends ArrayList<ChatMessage> {
    }

    // Does nothing when the message is null. Otherwise it casts to the exact subclass, so the DAO
    // for that class writes it with the class's own field mapping. CommonChatMessage and plain
    // messages go through the ChatMessage DAO.
    public static void save(@NonNull DefaultDatabaseHelper defaultDatabaseHelper, @Nullable ChatMessage chatMessage) throws SQLException {
        if (chatMessage != null) {
            if (chatMessage instanceof GiftChatMessage) {
                Dao<GiftChatMessage, Long> dao = defaultDatabaseHelper.getDao(GiftChatMessage.class);
                // createOrUpdate inserts the message or updates the row that has the same
                // generated _id.
                dao.createOrUpdate((GiftChatMessage) chatMessage);
            } else if (chatMessage instanceof WishChatMessage) {
                Dao<WishChatMessage, Long> dao = defaultDatabaseHelper.getDao(WishChatMessage.class);
                dao.createOrUpdate((WishChatMessage) chatMessage);
            } else if (chatMessage instanceof PhotoChatMessage) {
                Dao<PhotoChatMessage, Long> dao = defaultDatabaseHelper.getDao(PhotoChatMessage.class);
                dao.createOrUpdate((PhotoChatMessage) chatMessage);
            } else if (chatMessage instanceof GiphyChatMessage) {
                Dao<GiphyChatMessage, Long> dao = defaultDatabaseHelper.getDao(GiphyChatMessage.class);
                dao.createOrUpdate((GiphyChatMessage) chatMessage);
            } else {
                Dao<ChatMessage, Long> dao = defaultDatabaseHelper.getDao(ChatMessage.class);
                dao.createOrUpdate(chatMessage);
            }
        }
    }

    @SuppressLint("DefaultLocale")
    @NonNull
    public static String generateCorrelationId() {
        // Joins the current user id and the current time in milliseconds with a dot, for example
        // user "abc" at 1700000000000 gives "abc.1700000000000". The lint suppression allows %d to
        // be formatted in the default locale.
        return String.format("%s.%d", AccountUtils.getCurrentUserId(), DateTime.now().getMillis());
    }

}
