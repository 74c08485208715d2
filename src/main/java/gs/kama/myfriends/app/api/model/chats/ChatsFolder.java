/*
 * Describes a chat folder that is both read from JSON and stored by ORMLite in the chats_folders
 * table. Its type decides the display name key and the circle drawable, and the nested enum maps
 * numeric ids to types. Folders sort by folderId through compareTo.
 */
package gs.kama.myfriends.app.api.model.chats;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import gs.kama.myfriends.app.R;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

@DatabaseTable(tableName = "chats_folders")
public class ChatsFolder implements Comparable<ChatsFolder> {

    /**
     * Primary key of the local table, hidden from JSON; neither constructor assigns it.
     */
    @JsonIgnore
    @DatabaseField(id = true, columnName = "_id")
    private String primaryId;

    @JsonProperty(value = "folderId")
    @DatabaseField(columnName = "folder_id")
    private long mFolderId;

    @JsonProperty(value = "folderName")
    @DatabaseField(columnName = "folder_name")
    private String mFolderName;

    @JsonProperty(value = "folderType")
    @DatabaseField(columnName = "folder_type")
    private ChatFolderType mFolderType;

    @JsonProperty(value = "chatCount")
    @DatabaseField(columnName = "chats_count")
    private long mChatCount;

    /**
     * No-argument constructor so Jackson and ORMLite can create an instance before filling its
     * fields.
     */
    public ChatsFolder() {
        // Empty
    }

    public ChatsFolder(long folderId, String folderName, ChatFolderType folderType, long chatCount) {
        mFolderId = folderId;
        mFolderName = folderName;
        mFolderType = folderType;
        mChatCount = chatCount;
    }

    public long getFolderId() {
        return mFolderId;
    }

    /**
     * ALL, FAVORITES and IGNORE get a fixed "$"-prefixed key instead of the stored name, while
     * UNREAD and USER return mFolderName. mFolderType must be non-null, since switching on a null
     * enum throws NullPointerException.
     */
    public String getFolderName() {
        String folderName;
        switch (mFolderType) {
            case ALL:
                folderName = "$chats.controlsAll";
                break;
            case FAVORITES:
                folderName = "$chats.favoritesFolder";
                break;
            case IGNORE:
                folderName = "$chats.ignoreFolder";
                break;
            default:
                folderName = mFolderName;
        }
        return folderName;
    }

    public ChatFolderType getFolderType() {
        return mFolderType;
    }

    public long getChatCount() {
        return mChatCount;
    }

    /**
     * ALL maps to the transparent circle, IGNORE to red and FAVORITES to green, while UNREAD and
     * USER fall through to grey; mFolderType must again be non-null.
     */
    public int getDrawableResId() {
        int drawableRes;
        switch (mFolderType) {
            case ALL:
                drawableRes = R.drawable.shape_circle_folder_transparent;
                break;
            case IGNORE:
                drawableRes = R.drawable.shape_circle_folder_red;
                break;
            case FAVORITES:
                drawableRes = R.drawable.shape_circle_folder_green;
                break;
            default:
                drawableRes = R.drawable.shape_circle_folder_grey;
        }
        return drawableRes;
    }

    @Override
    public int compareTo(@NonNull ChatsFolder another) {
        // Orders ascending by folder id using Long comparison, which cannot overflow as
        // subtracting two longs could; for ids 2 and 0 the result is positive.
        return Long.valueOf(mFolderId).compareTo(another.getFolderId());
    }

    public enum ChatFolderType {
        ALL(0, "dialogs"),
        UNREAD(4, "unread"),
        FAVORITES(2, "favorites"),
        IGNORE(1, "ignores"),
        USER(-1, "user");

        final long mId;
        final String mAnalyticsName;

        ChatFolderType(long id, String analyticsName) {
            mId = id;
            mAnalyticsName = analyticsName;
        }

        public long getId() {
            return mId;
        }

        public String getAnalyticsName() {
            return mAnalyticsName;
        }

        /**
         * Scans values() in declaration order and returns the first match. An id with no match,
         * such as 3, yields USER, and so does -1, which is USER's own id.
         */
        @NotNull
        public static ChatFolderType getValueById(long id) {
            for (ChatFolderType chatFolderType : ChatFolderType.values()) {
                if (chatFolderType.getId() == id) {
                    return chatFolderType;
                }
            }
            return ChatFolderType.USER;
        }
    }

    /**
     * Concrete subclass that fixes the element type, so a JSON array can be bound to it despite
     * generic erasure.
     */
    @SuppressWarnings("serial")
    public static class List extends ArrayList<ChatsFolder> {

        public List() {
            super();
        }

        public List(int capacity) {
            super(capacity);
        }

        public List(Collection<? extends ChatsFolder> collection) {
            super(collection);
        }
    }
}
