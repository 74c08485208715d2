/*
 * Models a chat with one opponent. Jackson reads it from the server, and ORMLite also stores it in
 * the local "chat" table. The database key comes from the chat id together with a local filtered
 * flag, so one server chat can be kept twice, once filtered and once unfiltered. It also holds the
 * folder, unseen counter, ban flags and update time, plus any messages that came with it.
 */
package gs.kama.myfriends.app.api.model.chats;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import gs.kama.myfriends.app.api.model.profile.Profile;

import java.io.Serializable;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

@DatabaseTable(tableName = "chat")
public class Chat implements Serializable {

    /**
     * With useGetSet, ORMLite gets this key through getPrimaryId() rather than from the field
     * itself. It is left out of JSON because it only exists locally.
     */
    @JsonIgnore
    @DatabaseField(columnName = "_id", canBeNull = false, id = true, useGetSet = true)
    private String primaryId;

    @JsonProperty("id")
    @DatabaseField(columnName = "chat_id")
    private long mId;

    @JsonProperty("opponent")
    @DatabaseField(columnName = "opponent", foreign = true, foreignAutoRefresh = true)
    private Profile mOpponent;

    /**
     * The column cannot be null and defaults to 0. The getters still guard against null, since
     * Jackson may leave the boxed value empty.
     */
    @JsonProperty("folderId")
    @DatabaseField(columnName = "folder_id", canBeNull = false, defaultValue = "0")
    private Long mFolderId;

    @JsonProperty("unseen")
    @DatabaseField(columnName = "unseen")
    private int mUnseen;

    @JsonProperty("banned")
    @DatabaseField(columnName = "banned")
    private boolean mBanned;

    @JsonProperty("bannedByCurrent")
    @DatabaseField(columnName = "banned_by_current")
    private boolean mBannedByCurrent;

    @JsonProperty("updatedAt")
    @DatabaseField(columnName = "updated_at")
    private long mUpdatedAt;

    /**
     * This flag is set only on the device and never comes from JSON. It is indexed so that
     * filtered and unfiltered chats can be queried apart.
     */
    @JsonIgnore
    @DatabaseField(columnName = "filtered", index = true)
    private boolean mFiltered;

    /**
     * There is no database column, so messages come only with JSON and are absent on a chat loaded
     * from the table.
     */
    @JsonProperty("messages")
    private ArrayList<ChatMessage> mMessages;

    public Chat() {
    }

    /**
     * Builds a chat on the device before the server has given it an id: the id is 0, it sits in
     * the ALL folder, it has no unseen messages or bans, its update time is now and its message
     * list is empty.
     */
    public Chat(Profile opponent) {
        this.mId = 0;
        this.mOpponent = opponent;
        this.mFolderId = ChatsFolder.ChatFolderType.ALL.getId();
        this.mUnseen = 0;
        this.mBanned = false;
        this.mBannedByCurrent = false;
        this.mUpdatedAt = System.currentTimeMillis();
        mMessages = new ArrayList<>();
    }

    public String getPrimaryId() {
        // For example, chat 42 gives "42-1" when filtered and "42-0" when not, so both rows can
        // exist side by side.
        return mId + "-" + (mFiltered ? "1" : "0");
    }

    public void setPrimaryId(String primaryId) {
        this.primaryId = primaryId;
    }

    public long getChatId() {
        return mId;
    }

    public Profile getOpponent() {
        return mOpponent;
    }

    public void setOpponent(Profile opponent) {
        mOpponent = opponent;
    }

    public Long getFolderId() {
        // A missing folder counts as 0, and getChatFolderType relies on that.
        return mFolderId == null ? 0 : mFolderId;
    }

    @JsonIgnore
    @NotNull
    public ChatsFolder.ChatFolderType getChatFolderType() {
        // The @JsonIgnore stops Jackson from writing this derived value as a "chatFolderType"
        // property.
        return ChatsFolder.ChatFolderType.getValueById(getFolderId());
    }

    public void setFolderId(Long folderId) {
        mFolderId = folderId;
    }

    public int getUnseen() {
        return mUnseen;
    }

    public void setUnseen(int unseen) {
        mUnseen = unseen;
    }

    public void incrementUnseen() {
        mUnseen++;
    }

    public boolean isBanned() {
        return mBanned;
    }

    public void setBanned(boolean banned) {
        mBanned = banned;
    }

    public boolean isBannedByCurrent() {
        return mBannedByCurrent;
    }

    public boolean isFavorite() {
        // The null check comes first because unboxing a null mFolderId would throw.
        return mFolderId != null && mFolderId == ChatsFolder.ChatFolderType.FAVORITES.getId();
    }

    public long getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        mUpdatedAt = updatedAt;
    }

    public ArrayList<ChatMessage> getMessages() {
        return mMessages;
    }

    public boolean isFiltered() {
        return mFiltered;
    }

    public void setFiltered(boolean filtered) {
        mFiltered = filtered;
    }

    public long getLastMessageId() {
        // Returns 0 when messages are missing or empty; otherwise it takes the server id of the
        // first element in the list.
        return (mMessages == null || mMessages.isEmpty()) ? 0 : mMessages.get(0).getMessageId();
    }

    @Override
    public String toString() {
        return "Chat{" +
                "mId=" + mId +
                ", mOpponent=" + mOpponent +
                ", mFolderId=" + mFolderId +
                ", mUnseen=" + mUnseen +
                ", mBanned=" + mBanned +
                ", mBannedByCurrent=" + mBannedByCurrent +
                ", mUpdatedAt=" + mUpdatedAt +
                ", mMessages=" + mMessages +
                '}';
    }

    /**
     * This named subclass keeps the Chat element type, so Jackson can read a JSON array into it
     * despite type erasure.
     */
    public static class List extends ArrayList<Chat> {
    }
}
