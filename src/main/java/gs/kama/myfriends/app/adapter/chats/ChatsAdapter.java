/*
 * Shows the chats stored in the local database for one folder as a RecyclerView list. It queries
 * CHATS_FULL_URI with a projection that joins each chat with its opponent's profile fields and its
 * last message, sorted by newest update first. swapCursor merges each non-null cursor with one
 * extra row whose _id is ITEM_ID_FOOTER; the last position is then the loading footer, and the
 * data getters skip it through getDataRow. The write methods change chats, messages or profiles
 * through ORMLite DAOs or the content resolver, then send a change notification for
 * CHATS_FULL_URI. Text search goes through the adapter's filter, with this class as the
 * FilterQueryProvider.
 */
package gs.kama.myfriends.app.adapter.chats;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.android.multiselector.MultiSelector;
import com.blandware.android.atleap.loader.SimpleCursorRecyclerAdapter;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.Collections;
import java.util.List;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.BaseCursorRecyclerAdapter;
import gs.kama.myfriends.app.api.model.chats.Chat;
import gs.kama.myfriends.app.api.model.chats.ChatMessage;
import gs.kama.myfriends.app.api.model.chats.ChatsFolder;
import gs.kama.myfriends.app.api.model.profile.Gender;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.provider.DefaultContract;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.fragment.chats.ChatsListFragment;
import gs.kama.myfriends.app.util.DbUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.PicassoUtils;

/**
 * Cursor-backed list of the chats of one folder, newest first, each row showing the opponent and
 * the last message. The "all" folder holds every chat except ignored ones. One synthetic footer
 * row is always appended after the data for the loading indicator. Rows can be multi-selected
 * for the edit action mode, and on tablets the open chat is highlighted.
 */
public class ChatsAdapter extends BaseCursorRecyclerAdapter implements FilterQueryProvider {

    /**
     * The _id of the synthetic footer row; getDataRow treats a row with this _id as no data.
     */
    private static final long ITEM_ID_FOOTER = -2L;
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_FOOTER = 1;

    private final ChatsListFragment mFragment;
    private final long mFolderId;
    private final MultiSelector mMultiSelector;
    private final OnChatClickListener mListener;
    private final LayoutInflater mLayoutInflater;
    /**
     * Pixel size passed to PicassoUtils for every avatar.
     */
    private final int mAvatarSize;
    /**
     * Names of the user's own folders, by folder id, shown beside chats of the "all" list.
     */
    private final LongSparseArray<String> mUserFolderNames = new LongSparseArray<>();

    private boolean mShowLoading;
    private boolean mShowSelection;
    /**
     * Server chat id highlighted when mShowSelection is on; 0 highlights nothing, because bind
     * requires a non-zero id.
     */
    private long mSelectedChatId;
    /**
     * Current search text; setQuery stores an empty query as null.
     */
    private String mQuery;
    /**
     * Action waiting to be reported once the next non-null cursor arrives.
     */
    private PendingAction mPendingAction;

    public ChatsAdapter(ChatsListFragment chats, long folderId, MultiSelector multiSelector,
                        OnChatClickListener chatClickListener) {
        super(chats.getActivity(), DefaultContract.Chat.CHATS_FULL_URI);
        mFragment = chats;
        mFolderId = folderId;
        mMultiSelector = multiSelector;
        mListener = chatClickListener;
        mLayoutInflater = LayoutInflater.from(chats.getActivity());
        mAvatarSize = chats.getResources().getDimensionPixelSize(R.dimen.chats_list_item_avatar);
        // With this adapter registered as the provider, the filter calls runQuery for each query.
        setFilterQueryProvider(this);
    }

    @Override
    protected String[] getProjection() {
        // Bare columns such as name, sex and onlineState come from the joined profile. Chat and
        // message columns are aliased to plain names, so bind and the getters can find them with
        // getColumnIndex.
        return new String[]{
                "chat._id AS _id",
                "chat.chat_id AS chat_id",
                "chat.opponent AS opponent",
                "chat.folder_id AS folder_id",
                "chat.unseen AS unseen",
                "chat.updated_at AS updated_at",
                "name",
                "surname",
                "sex",
                "avatarStorageId",
                "onlineState",
                "userState",
                "chat_message.message_id AS message_id",
                "chat_message.message AS message",
                "chat_message.message_type AS message_type"};
    }

    @Override
    protected String getSelection() {
        // The "all" list shows every folder except the ignored one.
        String selection = mFolderId == ChatsFolder.ChatFolderType.ALL.getId() ?
                "chat.folder_id != ?" : "chat.folder_id = ?";
        // The two placeholders are filled by getSelectionArgs in this order: folder id, then the
        // filtered flag.
        return selection + " AND chat.filtered = ?";
    }

    @Override
    protected String[] getSelectionArgs() {
        // For the all list the argument is the IGNORE folder id, matched with "!=" above. For a
        // user folder with id 7 in a plain list, the args are "7" and "0".
        long folderId = mFolderId == ChatsFolder.ChatFolderType.ALL.getId() ?
                ChatsFolder.ChatFolderType.IGNORE.getId() : mFolderId;
        return new String[]{String.valueOf(folderId), isFiltered() ? "1" : "0"};
    }

    @Override
    protected String getSortOrder() {
        return "chat.updated_at DESC";
    }

    /**
     * Subclasses return true to read the rows stored by a server-side search.
     */
    protected boolean isFiltered() {
        return false;
    }

    /**
     * Every position before the footer is a chat row.
     */
    @Override
    public int getItemViewType(int position) {
        // swapCursor always appends the footer, so it is the last position.
        return position == getItemCount() - 1 ? VIEW_TYPE_FOOTER : VIEW_TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        Cursor cursor = getCursorPosition(position);
        // Returns -1 when there is no cursor row; the footer row reports its own _id of -2.
        return cursor == null ? -1 : cursor.getLong(cursor.getColumnIndex("_id"));
    }

    @Override
    public SimpleCursorRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SimpleCursorRecyclerAdapter.ViewHolder holder;
        if (viewType == VIEW_TYPE_FOOTER) {
            holder = new FooterViewHolder(mLayoutInflater.inflate(R.layout.list_item_loading, parent, false));
        } else {
            // Chat rows reuse the friend list row layout.
            holder = new ChatViewHolder(mLayoutInflater.inflate(R.layout.list_item_friend, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(SimpleCursorRecyclerAdapter.ViewHolder viewHolder, Cursor cursor) {
        // The footer binds from adapter state only and ignores the cursor row.
        if (viewHolder instanceof FooterViewHolder) {
            ((FooterViewHolder) viewHolder).bind();
        } else {
            ((ChatViewHolder) viewHolder).bind(cursor);
        }
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        Cursor cursor;
        // A null cursor leaves the current one in place.
        if (newCursor == null) {
            cursor = null;
        } else {
            // The footer cursor needs only _id, because getDataRow and getItemId are the only
            // readers of that row.
            MatrixCursor footerCursor = new MatrixCursor(new String[]{"_id"});
            footerCursor.addRow(new Long[]{ITEM_ID_FOOTER});
            cursor = super.swapCursor(new MergeCursor(new Cursor[]{newCursor, footerCursor}));
            // The pending action fires only once the merged data is in place, so the listener sees
            // the new rows.
            firePendingAction();
        }
        return cursor;
    }

    /**
     * With only the footer, getItemCount is 1 and the list counts as empty.
     */
    @Override
    public boolean isEmpty() {
        // The footer row does not count.
        return getItemCount() - 1 <= 0;
    }

    private void firePendingAction() {
        if (mPendingAction != null) {
            if (mListener != null) {
                mListener.onPendingAction(mPendingAction);
            }
            // Cleared even when there is no listener, so an action is never reported for a later
            // cursor.
            mPendingAction = null;
        }
    }

    /**
     * The action is reported once, after the next cursor arrives.
     */
    public void setPendingAction(PendingAction pendingAction) {
        // A second call before the next cursor arrives replaces the first action.
        mPendingAction = pendingAction;
    }

    public boolean isShowLoading() {
        return mShowLoading;
    }

    public void setShowLoading(boolean showLoading) {
        mShowLoading = showLoading;
        // Rebinding makes the footer pick up its new height and visibility.
        notifyDataSetChanged();
    }

    /**
     * Whether the chat opened beside the list is highlighted (tablets in landscape).
     */
    public void setShowSelection(boolean showSelection) {
        mShowSelection = showSelection;
        notifyDataSetChanged();
    }

    public long getSelectedChatId() {
        return mSelectedChatId;
    }

    public void setSelectedChatId(long selectedChatId) {
        // No refresh here; the highlight changes on the next bind or a later notify.
        mSelectedChatId = selectedChatId;
    }

    public void setUserFolders(List<ChatsFolder> chatsFolders) {
        // The map is rebuilt from scratch, so folders missing from the new list lose their tag.
        mUserFolderNames.clear();
        if (chatsFolders != null) {
            for (ChatsFolder folder : chatsFolders) {
                if (folder != null && folder.getFolderType() == ChatsFolder.ChatFolderType.USER) {
                    // Keyed by folder id, which is matched against each chat's folder_id in bind.
                    mUserFolderNames.put(folder.getFolderId(), folder.getFolderName());
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Server id of the chat at a position, 0 for the footer or no row.
     */
    public long getChatId(int position) {
        // getDataRow turns the footer into null, so the footer reports 0 rather than its
        // placeholder row.
        Cursor cursor = getDataRow(position);
        return cursor == null ? 0 : cursor.getLong(cursor.getColumnIndex("chat_id"));
    }

    public String getOpponentId(int position) {
        Cursor cursor = getDataRow(position);
        return cursor == null ? null : cursor.getString(cursor.getColumnIndex("opponent"));
    }

    /**
     * Id of the last message of the chat at a position, 0 when it has none.
     */
    public long getLastMessageId(int position) {
        Cursor cursor = getDataRow(position);
        return cursor == null ? 0 : cursor.getLong(cursor.getColumnIndex("message_id"));
    }

    /**
     * Update time of the last chat in the list, where the next page starts; null when the list is
     * empty.
     */
    public Long getLastChatUpdatedAt() {
        // getItemCount() - 2 is the row before the footer. With 20 chats the count is 21, so row
        // 19, the oldest chat, is read.
        Cursor cursor = getDataRow(getItemCount() - 2);
        return cursor == null ? null : cursor.getLong(cursor.getColumnIndex("updated_at"));
    }

    /**
     * A data row, never the footer.
     */
    private Cursor getDataRow(int position) {
        Cursor cursor = getCursorPosition(position);
        // Only the footer row carries this _id.
        if (cursor != null && cursor.getLong(cursor.getColumnIndex("_id")) == ITEM_ID_FOOTER) {
            cursor = null;
        }
        return cursor;
    }

    /**
     * The stored chat with this opponent in this adapter's rows (filtered or not), or null.
     */
    public Chat getChat(String opponentId) {
        Chat chat = null;
        if (!TextUtils.isEmpty(opponentId)) {
            try {
                Dao<Chat, String> chatDao = getDbHelper().getDao(Chat.class);
                // Matching on the filtered flag as well means a search adapter and the plain list
                // each find their own stored copy of the chat.
                chat = chatDao.queryBuilder().where()
                        .eq(DefaultContract.Chat.OPPONENT, opponentId)
                        .and().eq(DefaultContract.Chat.FILTERED, isFiltered())
                        .queryForFirst();
            } catch (Exception e) {
                L.e("Cannot load chat.", e);
            }
        }
        return chat;
    }

    /**
     * Stores a new message of a listed chat (unless the open conversation already stored it, by its
     * id or correlation id) and moves the chat to the top; the unseen count grows by one when asked
     * and the message is the opponent's.
     */
    public void addChatMessage(Profile opponent, ChatMessage chatMessage, boolean updateUnseen) {
        if (opponent == null || chatMessage == null) {
            return;
        }
        // A message for an opponent with no stored chat in this adapter's rows is dropped.
        Chat chat = getChat(opponent.getId());
        if (chat == null) {
            return;
        }
        try {
            DefaultDatabaseHelper dbHelper = getDbHelper();
            Dao<ChatMessage, Long> messageDao = dbHelper.getDao(ChatMessage.class);
            // A stored message counts as a match by message id, or also by correlation id when one
            // is set. Only if neither matches is the message saved under this chat's id.
            Where<ChatMessage, Long> stored = messageDao.queryBuilder().where().eq("message_id", chatMessage.getMessageId());
            if (!TextUtils.isEmpty(chatMessage.getCorrelationId())) {
                stored.or().eq("correlation_id", chatMessage.getCorrelationId());
            }
            if (stored.queryForFirst() == null) {
                chatMessage.setChatId(chat.getChatId());
                ChatMessage.save(dbHelper, chatMessage);
            }

            // Only messages sent by the opponent raise the unseen count.
            if (updateUnseen && opponent.getId().equals(chatMessage.getFromUserId())) {
                chat.incrementUnseen();
            }
            // The update time drives the descending sort. Without a creation date the current time
            // is used, so the chat still moves to the top.
            chat.setUpdatedAt(chatMessage.getCreationDate() != null ?
                    chatMessage.getCreationDate().getMillis() : System.currentTimeMillis());
            Dao<Chat, String> chatDao = dbHelper.getDao(Chat.class);
            chatDao.update(chat);
            // The notification tells observers of the chats URI that a chat or message row
            // changed.
            DbUtils.notifyChange(DefaultContract.Chat.CHATS_FULL_URI);
        } catch (Exception e) {
            L.e("Cannot add chat message.", e);
        }
    }

    public void markChatAsSeen(String opponentId) {
        // A null id becomes a null list, which updateChats ignores.
        updateChats(opponentId == null ? null : Collections.singletonList(opponentId),
                DefaultContract.Chat.UNSEEN, 0);
    }

    public void markChatsAsSeen(List<String> opponentIds) {
        updateChats(opponentIds, DefaultContract.Chat.UNSEEN, 0);
    }

    /**
     * Moves the chats of these opponents to another folder; the "all" folder takes them out of
     * their folder.
     */
    public void moveChats(long destFolderId, List<String> opponentIds) {
        // The folder id is written as is, so moving to the all folder stores the ALL id; such
        // chats then match the "all" list's "!= IGNORE" selection.
        updateChats(opponentIds, DefaultContract.Chat.FOLDER_ID, destFolderId);
    }

    private void updateChats(List<String> opponentIds, String column, Object value) {
        // A null or empty list makes no database call.
        if (opponentIds == null || opponentIds.isEmpty()) {
            return;
        }
        try {
            Dao<Chat, String> chatDao = getDbHelper().getDao(Chat.class);
            UpdateBuilder<Chat, String> updateBuilder = chatDao.updateBuilder();
            // One UPDATE sets the column on every chat of these opponents. The where clause has no
            // filtered condition, so search copies change along with plain ones.
            updateBuilder.updateColumnValue(column, value);
            updateBuilder.where().in(DefaultContract.Chat.OPPONENT, opponentIds);
            // The notification is sent only when at least one row changed.
            if (updateBuilder.update() > 0) {
                DbUtils.notifyChange(DefaultContract.Chat.CHATS_FULL_URI);
            }
        } catch (Exception e) {
            L.e("Cannot update chats.", e);
        }
    }

    /**
     * Deletes the chats of these opponents, with and without the search flag.
     */
    public void removeChats(List<String> opponentIds) {
        if (opponentIds == null || opponentIds.isEmpty()) {
            return;
        }
        try {
            Dao<Chat, String> chatDao = getDbHelper().getDao(Chat.class);
            DeleteBuilder<Chat, String> deleteBuilder = chatDao.deleteBuilder();
            // As in updateChats, the filtered flag is not part of the condition.
            deleteBuilder.where().in(DefaultContract.Chat.OPPONENT, opponentIds);
            if (deleteBuilder.delete() > 0) {
                DbUtils.notifyChange(DefaultContract.Chat.CHATS_FULL_URI);
            }
        } catch (Exception e) {
            L.e("Cannot remove chats.", e);
        }
    }

    public void updateOnlineStatus(Profile profile) {
        if (profile == null || profile.getOnlineState() == null) {
            return;
        }
        // The online state is stored on the profile row and written through the profile's content
        // URI. The chats URI is then notified because chat rows show that joined column.
        ContentValues values = new ContentValues();
        values.put("onlineState", profile.getOnlineState().name());
        int updated = getContext().getContentResolver()
                .update(DefaultContract.Profile.getProfileUri(profile.getId()), values, null, null);
        if (updated > 0) {
            DbUtils.notifyChange(DefaultContract.Chat.CHATS_FULL_URI);
        }
    }

    private DefaultDatabaseHelper getDbHelper() {
        // Each DAO call gets the helper instance for this adapter's context.
        return DefaultDatabaseHelper.getInstance(getContext());
    }

    public String getQuery() {
        return mQuery;
    }

    public void setQuery(String query) {
        // Empty and null queries are the same, so switching between them does not refilter.
        if (TextUtils.isEmpty(query)) {
            query = null;
        }
        if (!TextUtils.equals(query, mQuery)) {
            // Stored before filtering, since updateFiltering reads mQuery.
            mQuery = query;
            updateFiltering();
        }
    }

    /**
     * Filters the loaded chats by opponent name; clearing the query reloads the full list.
     */
    protected void updateFiltering() {
        // Passes the query to the adapter's filter, whose provider is runQuery below.
        getFilter().filter(mQuery);
        if (TextUtils.isEmpty(mQuery)) {
            // Clearing the query also calls restart with the fragment, so the unfiltered list is
            // loaded again.
            restart(mFragment);
        }
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        // An empty constraint falls back to the base query with the plain selection.
        if (TextUtils.isEmpty(constraint)) {
            return query();
        }
        // The trimmed text is wrapped in % so it matches anywhere in the name; e.g. " ann "
        // becomes "%ann%", matching "Anna" and "Joanne".
        String like = "%" + constraint.toString().trim() + "%";
        String[] args = getSelectionArgs();
        // The two LIKE values go after the folder and filtered arguments to line up with the
        // placeholders appended after getSelection(); e.g. {"5", "0", "%ann%", "%ann%"}.
        String[] selectionArgs = new String[args.length + 2];
        System.arraycopy(args, 0, selectionArgs, 0, args.length);
        selectionArgs[args.length] = like;
        selectionArgs[args.length + 1] = like;
        return getContext().getContentResolver().query(DefaultContract.Chat.CHATS_FULL_URI, getProjection(),
                getSelection() + " AND (name LIKE ? OR surname LIKE ?)", selectionArgs, getSortOrder());
    }

    /**
     * Reported to the listener through onPendingAction after the next cursor swap.
     */
    public enum PendingAction {
        CHAT_LOADED, CHATS_LOADED, CHAT_MOVED
    }

    public class FooterViewHolder extends ViewHolderExt {
        /**
         * Loaded once per holder, since bind runs on every rebind.
         */
        private final int mLoadingViewHeight;

        public FooterViewHolder(View itemView) {
            super(itemView);
            mLoadingViewHeight = getContext().getResources().getDimensionPixelSize(R.dimen.loading_view_height);
        }

        public void bind() {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // A hidden footer keeps 1 px and is GONE.
            layoutParams.height = isShowLoading() ? mLoadingViewHeight : 1;
            itemView.setLayoutParams(layoutParams);
            // Height and visibility are both set from isShowLoading on each bind, so a shown
            // footer takes the full loading height.
            itemView.setVisibility(isShowLoading() ? View.VISIBLE : View.GONE);
        }
    }

    private class ChatViewHolder extends ViewHolderExt implements View.OnLongClickListener {
        private final ImageView mAvatarImageView;
        private final TextView mNameTextView;
        private final TextView mMessageTextView;
        private final View mOnlineIndicator;
        /**
         * Cached at bind time for the click handlers, which run later without a cursor.
         */
        private long mChatId;
        private String mOpponentId;

        public ChatViewHolder(View itemView) {
            super(itemView);
            // One listener serves both the row and the avatar; onClick tells them apart by view
            // id.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            mAvatarImageView = (ImageView) itemView.findViewById(R.id.avatar);
            mAvatarImageView.setOnClickListener(this);
            mNameTextView = (TextView) itemView.findViewById(R.id.name);
            // The message line goes into the shared row's nickname view.
            mMessageTextView = (TextView) itemView.findViewById(R.id.user_nickname);
            mOnlineIndicator = itemView.findViewById(R.id.online_indicator);
            // The shared user row has a chat button that a chat row does not need.
            itemView.findViewById(R.id.chat_button).setVisibility(View.GONE);
        }

        public void bind(Cursor cursor) {
            mChatId = cursor.getLong(cursor.getColumnIndex("chat_id"));
            mOpponentId = cursor.getString(cursor.getColumnIndex("opponent"));
            boolean deleted = isDeleted(cursor);

            // Deleted users get the male default avatar with no storage id, and their stored
            // profile fields are ignored.
            Gender gender = deleted ? Gender.MALE : Gender.create(cursor.getString(cursor.getColumnIndex("sex")));
            long avatarStorageId = deleted ? 0L : cursor.getLong(cursor.getColumnIndex("avatarStorageId"));
            PicassoUtils.updateProfileAvatar(mAvatarImageView, mAvatarSize, gender, avatarStorageId);

            String name;
            if (deleted) {
                name = Localization.getString("$userName.deleted");
            } else {
                String surname = cursor.getString(cursor.getColumnIndex("surname"));
                // The surname is added only when present; e.g. name "Anna", surname "Lee" and 3
                // unseen messages show "Anna Lee (3)" in bold.
                name = cursor.getString(cursor.getColumnIndex("name"))
                        + (TextUtils.isEmpty(surname) ? "" : " " + surname);
            }
            int unseen = cursor.getInt(cursor.getColumnIndex("unseen"));
            // Chats with unread messages show the count and a bold name.
            mNameTextView.setText(unseen > 0 ? name + " (" + unseen + ")" : name);
            mNameTextView.setTypeface(null, unseen > 0 ? Typeface.BOLD : Typeface.NORMAL);

            String message = cursor.getString(cursor.getColumnIndex("message"));
            // Only the all list shows a folder tag. A chat in a user folder named "Work" with the
            // message "Hi" shows "[Work] Hi"; a folder id with no known name shows the plain
            // message.
            String folderName = mFolderId == ChatsFolder.ChatFolderType.ALL.getId() ?
                    mUserFolderNames.get(cursor.getLong(cursor.getColumnIndex("folder_id"))) : null;
            String line = TextUtils.isEmpty(folderName) ? message :
                    "[" + folderName + "] " + (message != null ? message : "");
            mMessageTextView.setText(line);
            // The line is hidden when there is neither a message nor a folder tag.
            mMessageTextView.setVisibility(TextUtils.isEmpty(line) ? View.GONE : View.VISIBLE);

            if (deleted) {
                mOnlineIndicator.setVisibility(View.GONE);
            } else {
                Profile.OnlineState onlineState = Profile.OnlineState.create(
                        cursor.getString(cursor.getColumnIndex("onlineState")));
                // The indicator background is chosen from the state parsed from the stored
                // onlineState string.
                mOnlineIndicator.setBackgroundResource(Profile.getBackgroundOnlineState(onlineState));
                mOnlineIndicator.setVisibility(View.VISIBLE);
            }

            // Rows picked in the edit mode and, on tablets, the open chat are shown activated.
            int position = getAdapterPosition();
            // Checked against both the adapter position and the row's item id.
            boolean selected = mMultiSelector.isSelected(position, getItemId())
                    || (mShowSelection && mChatId != 0 && mChatId == mSelectedChatId);
            itemView.setActivated(selected);
        }

        private boolean isDeleted(Cursor cursor) {
            // A chat whose opponent has no stored name, or is deleted, shows as a deleted user.
            if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("name")))) {
                return true;
            }
            String userState = cursor.getString(cursor.getColumnIndex("userState"));
            // A profile with no stored state is treated as active.
            if (TextUtils.isEmpty(userState)) {
                return false;
            }
            Profile.UserState state = Profile.UserState.create(userState);
            // Both a finished and an ongoing deletion show as a deleted user.
            return state == Profile.UserState.DELETED || state == Profile.UserState.DELETING;
        }

        @Override
        public void onClick(View view) {
            if (mListener == null) {
                return;
            }
            // An avatar tap opens the profile only when the opponent id is known; other taps, and
            // avatar taps without an id, open the chat.
            if (view.getId() == R.id.avatar && !TextUtils.isEmpty(mOpponentId)) {
                mListener.onProfileClick(mOpponentId);
            } else {
                mListener.onChatClick(getAdapterPosition(), mChatId);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (mListener != null) {
                mListener.onChatLongClick(getAdapterPosition(), mChatId);
            }
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }
    }
}
