/*
 * Shows one chat's messages from the local chat-message table as a RecyclerView list, with one row
 * layout per message kind and per side (sent by the current user or received), date header rows,
 * and a typing indicator as the last row. The projection, selection and sort order below are
 * handed to the base adapter. swapCursor wraps each new cursor with a one-row footer and then
 * delivers any stored PendingAction. getItemViewType maps every row to a view type,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder casts to it and binds. The
 * write helpers change rows through ORMLite and then notify the chat-messages URI so the list is
 * reloaded. View holders read adapter state such as mIsTyping, mSelectedMessageInnerId and the
 * wish metadata, and DateViewHolder writes mDateViewHeight.
 */
package gs.kama.myfriends.app.adapter.chats;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blandware.android.atleap.loader.SimpleCursorRecyclerAdapter;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.picasso.Callback;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.BaseCursorRecyclerAdapter;
import gs.kama.myfriends.app.adapter.feed.OnMessagesLoadMoreListener;
import gs.kama.myfriends.app.api.model.Album;
import gs.kama.myfriends.app.api.model.ChatPhotoPayload;
import gs.kama.myfriends.app.api.model.GiftPayload;
import gs.kama.myfriends.app.api.model.GiphyPayload;
import gs.kama.myfriends.app.api.model.IntegerWrapper;
import gs.kama.myfriends.app.api.model.MessageState;
import gs.kama.myfriends.app.api.model.chats.Chat;
import gs.kama.myfriends.app.api.model.chats.ChatMessage;
import gs.kama.myfriends.app.api.model.chats.MessageType;
import gs.kama.myfriends.app.api.model.profile.Gender;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.model.wish.Wish;
import gs.kama.myfriends.app.api.model.wish.WishExpiration;
import gs.kama.myfriends.app.api.model.wish.WishType;
import gs.kama.myfriends.app.api.model.wish.WishTypeResourceData;
import gs.kama.myfriends.app.api.network.request.photo.PhotosCountRequest;
import gs.kama.myfriends.app.api.network.robospice.SpiceManagerHelper;
import gs.kama.myfriends.app.api.provider.DefaultContract;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.api.util.MetadataUtils;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.listener.ProtectedClickListener;
import gs.kama.myfriends.app.ui.view.PhotoProgressBar;
import gs.kama.myfriends.app.ui.view.drawable.TypingDrawable;
import gs.kama.myfriends.app.ui.view.image.GiphyView;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.BitmapLoadUtils;
import gs.kama.myfriends.app.util.DateUtils;
import gs.kama.myfriends.app.util.DbUtils;
import gs.kama.myfriends.app.util.FileUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.PicassoUtils;
import gs.kama.myfriends.app.util.RequestFactory;
import gs.kama.myfriends.app.util.SerializableUtils;
import gs.kama.myfriends.app.util.UIUtils;

import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Besides binding rows, the adapter holds the database helpers the chat screen calls to insert,
 * update, look up and delete messages and to reset the chat's unseen counter. Most of them log and
 * swallow exceptions instead of throwing.
 */
public class ChatAdapter extends BaseCursorRecyclerAdapter {

    public static final String TAG = ChatAdapter.class.getSimpleName();

    /**
     * View type ids. From 0 to 11 they come in pairs: the even id is the incoming layout and the
     * odd id is the outgoing layout of the same kind. The date header and the typing footer have
     * no side.
     */
    private static final int VIEW_TYPE_UNKNOWN_INCOMING = 0;
    private static final int VIEW_TYPE_UNKNOWN_OUTCOMING = 1;
    private static final int VIEW_TYPE_MESSAGE_INCOMING = 2;
    private static final int VIEW_TYPE_MESSAGE_OUTCOMING = 3;
    private static final int VIEW_TYPE_WISH_INCOMING = 4;
    private static final int VIEW_TYPE_WISH_OUTCOMING = 5;
    private static final int VIEW_TYPE_GIFT_INCOMING = 6;
    private static final int VIEW_TYPE_GIFT_OUTCOMING = 7;
    private static final int VIEW_TYPE_PHOTO_INCOMING = 8;
    private static final int VIEW_TYPE_PHOTO_OUTCOMING = 9;
    private static final int VIEW_TYPE_GIPHY_INCOMING = 10;
    private static final int VIEW_TYPE_GIPHY_OUTCOMING = 11;
    private static final int VIEW_TYPE_DATE = 12;
    private static final int VIEW_TYPE_TYPING = 13;

    /**
     * The _id given to the synthetic footer row that swapCursor appends. getItemViewType and
     * getMessageId compare against it, so it must never match a real row _id.
     */
    private static final long ITEM_ID_FOOTER = -100;

    /**
     * A caller stores one of these with setPendingAction before a reload. The listener receives it
     * once, right after the next cursor swap, when the new rows are in place.
     */
    public enum PendingAction {
        MESSAGE_ADDED,
        MESSAGES_LOADED,
        MESSAGES_REFRESH,
        REFRESH
    }

    private final Context mContext;
    private final Profile mOpponent;
    private final SpiceManagerHelper mSpiceManagerHelper;
    private final OnProfileClickListener mProfileClickListener;
    private final OnMessageActionClickListener mMessageRetryClickListener;
    private final OnMessagesLoadMoreListener mMessagesLoadMoreListener;
    private final Chat mChat;
    private final LayoutInflater mLayoutInflater;
    /**
     * A snapshot of the wish metadata taken once in the constructor. getWishExpiration and
     * getWishType search these lists, and either one may be null.
     */
    @Nullable
    private List<WishExpiration> mAllWishExpiration;
    @Nullable
    private List<WishType> mWishTypes;
    private final int mAvatarSize;
    private final int mGiftImageSize;
    private final int mWishPadding;
    private final int mWishPaddingBottom;
    /**
     * Holds at most one pending action. firePendingAction clears it on the first swap after it is
     * set, so a second swap does not deliver it again.
     */
    private PendingAction mPendingAction;
    /**
     * Read by TypingViewHolder.bind. setTyping changes it and rebinds the footer row so the
     * indicator updates.
     */
    private boolean mIsTyping;
    /**
     * The _id (not message_id) of the highlighted message. MessageViewHolder.bind compares each
     * row's _id with it. It starts at 0.
     */
    private long mSelectedMessageInnerId;
    /**
     * Written by DateViewHolder.bind on every date header it binds, so it holds the height of the
     * most recently bound header and stays 0 until one is bound.
     */
    private int mDateViewHeight;

    public ChatAdapter(Context context, Chat chat,
                       SpiceManagerHelper spiceManagerHelper,
                       OnProfileClickListener profileClickListener,
                       OnMessageActionClickListener messageRetryClickListener,
                       OnMessagesLoadMoreListener messagesLoadMoreListener) {

        // The base adapter is tied to the chat-messages URI. Every notifyChange on that URI in
        // this class causes a requery and a swapCursor.
        super(context, DefaultContract.ChatMessage.CHAT_MESSAGES_URI);

        mContext = context;
        mChat = chat;
        // The opponent identifies the chat when there is no server chat id yet. It is used in the
        // selection arguments, in addMessage and in markChatsAsSeen.
        mOpponent = chat.getOpponent();
        mSpiceManagerHelper = spiceManagerHelper;
        mProfileClickListener = profileClickListener;
        mMessageRetryClickListener = messageRetryClickListener;
        mMessagesLoadMoreListener = messagesLoadMoreListener;
        mLayoutInflater = LayoutInflater.from(mContext);
        mAllWishExpiration = App.getMetadata().getWishExpirations();
        mWishTypes = App.getMetadata().getWishTypes();
        mAvatarSize = context.getResources().getDimensionPixelSize(R.dimen.avatar_preview_feed);
        mGiftImageSize = context.getResources().getDimensionPixelSize(R.dimen.gift_user_list_size);
        // Wish bubbles use 12dp padding on the top, sides and bottom. Outgoing wishes get 32dp at
        // the bottom, as applied in WishViewHolder.bind.
        mWishPadding = UIUtils.convertDpToPixels(getContext(), 12.0F);
        mWishPaddingBottom = UIUtils.convertDpToPixels(getContext(), 32.0F);
    }

    @Override
    protected String[] getProjection() {
        // The view holders and getItemViewType read every column by name, so a column removed here
        // makes getColumnIndex return -1 for it. is_header marks date separator rows.
        // message_payload holds the serialized wish, gift, photo or giphy object.
        return new String[] {
                // For cursor id
                "chat_message._id",

                // For user info
                "name",
                "surname",
                "sex",
                "avatarStorageId",
                "sex",
                "avatarCandidateStorageId",
                "onlineState",

                // For content
                "creation_date",
                "message_id",
                "message_photo_uri",
                "message",
                "message_type",
                "message_payload",
                "message_state",
                "from_user_id",

                // For date
                "is_header",
        };
    }

    @Override
    protected String getSelection() {
        // A chat with a positive id is selected by chat_id. Otherwise the rows are matched by
        // sender or recipient equal to the opponent. Both forms require a null filter column, and
        // the number of placeholders must match getSelectionArgs.
        return mChat.getChatId() > 0 ?
                "chat_id = ? AND filter is null" :
                "(from_user_id = ? OR to_user_id = ?) AND filter is null";
    }

    @Override
    protected String[] getSelectionArgs() {
        // Supplies one argument for the chat_id form and two identical arguments for the from/to
        // form. For example, chat id 0 and opponent id "abc" give ["abc", "abc"]. An empty
        // opponent id is sent as "".
        return mChat.getChatId() > 0 ?
                new String[] {String.valueOf(mChat.getChatId())} :
                new String[] {TextUtils.isEmpty(mOpponent.getId()) ? "" : mOpponent.getId(),
                              TextUtils.isEmpty(mOpponent.getId()) ? "" : mOpponent.getId()};
    }

    @Override
    protected String getSortOrder() {
        // Oldest first, with message_id breaking ties between rows created at the same time.
        // Position 0 is therefore the oldest loaded row, and the appended footer comes after the
        // newest.
        return "chat_message.creation_date ASC, chat_message.message_id ASC";
    }

    /**
     * Each message kind inflates its own _in or _out layout. All message holders share the
     * opponent and the two listeners. A view type with no case is logged and returns null.
     */
    @Override
    public SimpleCursorRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        SimpleCursorRecyclerAdapter.ViewHolder viewHolder = null;

        switch (viewType) {
            case VIEW_TYPE_MESSAGE_INCOMING:

                view = mLayoutInflater.inflate(R.layout.list_item_chat_message_in, parent, false);
                viewHolder = new MessageViewHolder(view, viewType, mOpponent, mProfileClickListener, mMessageRetryClickListener);
                break;

            case VIEW_TYPE_MESSAGE_OUTCOMING:

                view = mLayoutInflater.inflate(R.layout.list_item_chat_message_out, parent, false);
                viewHolder = new MessageViewHolder(view, viewType, mOpponent, mProfileClickListener, mMessageRetryClickListener);
                break;

            case VIEW_TYPE_WISH_INCOMING:

                view = mLayoutInflater.inflate(R.layout.list_item_chat_wish_in, parent, false);
                viewHolder = new WishViewHolder(view, viewType, mOpponent, mProfileClickListener, mMessageRetryClickListener);
                break;

            case VIEW_TYPE_WISH_OUTCOMING:

                view = mLayoutInflater.inflate(R.layout.list_item_chat_wish_out, parent, false);
                viewHolder = new WishViewHolder(view, viewType, mOpponent, mProfileClickListener, mMessageRetryClickListener);
                break;

            case VIEW_TYPE_GIFT_INCOMING:

                view = mLayoutInflater.inflate(R.layout.list_item_chat_gift_in, parent, false);
                viewHolder = new GiftViewHolder(view, viewType, mOpponent, mProfileClickListener, mMessageRetryClickListener);
                break;

            case VIEW_TYPE_GIFT_OUTCOMING:

                view = mLayoutInflater.inflate(R.layout.list_item_chat_gift_out, parent, false);
                viewHolder = new GiftViewHolder(view, viewType, mOpponent, mProfileClickListener, mMessageRetryClickListener);
                break;

            case VIEW_TYPE_PHOTO_INCOMING:

                view = mLayoutInflater.inflate(R.layout.list_item_chat_photo_in, parent, false);
                viewHolder = new PhotoViewHolder(view, viewType, mOpponent, mProfileClickListener, mMessageRetryClickListener);
                break;

            case VIEW_TYPE_PHOTO_OUTCOMING:

                view = mLayoutInflater.inflate(R.layout.list_item_chat_photo_out, parent, false);
                viewHolder = new PhotoViewHolder(view, viewType, mOpponent, mProfileClickListener, mMessageRetryClickListener);
                break;

            case VIEW_TYPE_GIPHY_INCOMING:

                view = mLayoutInflater.inflate(R.layout.list_item_chat_gif_in, parent, false);
                viewHolder = new GiphyViewHolder(view, viewType, mOpponent, mProfileClickListener, mMessageRetryClickListener);
                break;

            case VIEW_TYPE_GIPHY_OUTCOMING:

                view = mLayoutInflater.inflate(R.layout.list_item_chat_gif_out, parent, false);
                viewHolder = new GiphyViewHolder(view, viewType, mOpponent, mProfileClickListener, mMessageRetryClickListener);
                break;

            case VIEW_TYPE_UNKNOWN_INCOMING:

                view = mLayoutInflater.inflate(R.layout.list_item_chat_unknown_in, parent, false);
                viewHolder = new UnknownTypeItem(view, viewType, mProfileClickListener);
                break;

            case VIEW_TYPE_UNKNOWN_OUTCOMING:

                view = mLayoutInflater.inflate(R.layout.list_item_chat_unknown_out, parent, false);
                viewHolder = new UnknownTypeItem(view, viewType, mProfileClickListener);
                break;

            case VIEW_TYPE_DATE:

                view = mLayoutInflater.inflate(R.layout.list_item_chat_date, parent, false);
                viewHolder = new DateViewHolder(view);
                break;

            case VIEW_TYPE_TYPING:

                view = mLayoutInflater.inflate(R.layout.list_item_typing, parent, false);
                viewHolder = new TypingViewHolder(view);
                break;

            default:

                L.w("Unknown view type: " + viewType);
        }
        return viewHolder;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBindViewHolder(SimpleCursorRecyclerAdapter.ViewHolder viewHolder, Cursor cursor) {

        // The type is computed again from the cursor position rather than read from the holder. It
        // has to match the type the holder was created with, because each case casts to a concrete
        // holder class. Wish holders also get the type to choose their side.
        int viewType = getItemViewType(cursor.getPosition());

        switch (viewType) {
            case VIEW_TYPE_MESSAGE_INCOMING:
            case VIEW_TYPE_MESSAGE_OUTCOMING:

                ((MessageViewHolder) viewHolder).bind(cursor);
                break;

            case VIEW_TYPE_WISH_INCOMING:
            case VIEW_TYPE_WISH_OUTCOMING:

                ((WishViewHolder) viewHolder).bind(cursor, viewType);
                break;

            case VIEW_TYPE_GIFT_INCOMING:
            case VIEW_TYPE_GIFT_OUTCOMING:

                ((GiftViewHolder) viewHolder).bind(cursor);
                break;

            case VIEW_TYPE_PHOTO_INCOMING:
            case VIEW_TYPE_PHOTO_OUTCOMING:

                ((PhotoViewHolder) viewHolder).bind(cursor);
                break;

            case VIEW_TYPE_GIPHY_INCOMING:
            case VIEW_TYPE_GIPHY_OUTCOMING:

                ((GiphyViewHolder) viewHolder).bind(cursor);
                break;

            case VIEW_TYPE_UNKNOWN_INCOMING:
            case VIEW_TYPE_UNKNOWN_OUTCOMING:

                ((UnknownTypeItem) viewHolder).bind(cursor);
                break;

            case VIEW_TYPE_DATE:

                ((DateViewHolder) viewHolder).bind(cursor);
                break;

            case VIEW_TYPE_TYPING:

                ((TypingViewHolder) viewHolder).bind();
                break;

            default:

                L.w("Unknown view type: " + viewType);
        }
    }

    /**
     * Any non-null cursor that is not already a MergeCursor gets a footer row appended. Null and
     * merged cursors pass through unchanged so the footer is never doubled. For example, a loader
     * result of 5 rows becomes 6 items with the typing row last. The pending action fires only
     * after the base adapter holds the new cursor.
     */
    @Override
    public Cursor swapCursor(Cursor cursor) {

        if (null == cursor || cursor instanceof MergeCursor) {

            Cursor swapCursor = super.swapCursor(cursor);
            firePendingAction();
            return swapCursor;
        }

        // The footer cursor has only an _id column. Every lookup of is_header, message_id or other
        // content columns therefore has to rule out the footer first.
        MatrixCursor footerCursor = new MatrixCursor(new String[] {"_id"});
        footerCursor.addRow(new Long[] {ITEM_ID_FOOTER});
        Cursor[] cursors = new Cursor[] {cursor, footerCursor};
        MergeCursor mergeCursor = new MergeCursor(cursors);

        Cursor swapCursor = super.swapCursor(mergeCursor);
        firePendingAction();
        return swapCursor;
    }

    @Override
    public int getItemViewType(int position) {

        // The footer check runs first because the footer row has no is_header or message columns
        // to read.
        if (getItemId(position) == ITEM_ID_FOOTER) {

            return VIEW_TYPE_TYPING;
        }

        Cursor cursor = getCursorPosition(position);
        // An is_header value of 1 marks a date separator row. Those rows skip the message-type
        // lookup.
        boolean isDate = cursor.getInt(cursor.getColumnIndex("is_header")) == 1;

        if (isDate) {

            return VIEW_TYPE_DATE;
        }

        int viewType;

        String fromUserId = cursor.getString(cursor.getColumnIndex("from_user_id"));
        // The raw message_type string becomes an enum. Any type without its own case below,
        // including one this build does not know, falls to the unknown-layout pair.
        MessageType messageType = MessageType.create(cursor.getString(cursor.getColumnIndex("message_type")));

        switch (messageType) {

        case WISH:

            // The current account sent the message, so it uses the outgoing layout. In every
            // branch, any other sender gives the incoming layout.
            viewType = AccountUtils.isCurrentUserId(fromUserId) ? VIEW_TYPE_WISH_OUTCOMING : VIEW_TYPE_WISH_INCOMING;
            break;

        case GIFT:

            viewType = AccountUtils.isCurrentUserId(fromUserId) ? VIEW_TYPE_GIFT_OUTCOMING : VIEW_TYPE_GIFT_INCOMING;
            break;

        case PHOTO:

            viewType = AccountUtils.isCurrentUserId(fromUserId) ? VIEW_TYPE_PHOTO_OUTCOMING : VIEW_TYPE_PHOTO_INCOMING;
            break;

        case GIPHY:

            viewType = AccountUtils.isCurrentUserId(fromUserId) ? VIEW_TYPE_GIPHY_OUTCOMING : VIEW_TYPE_GIPHY_INCOMING;
            break;

        case COMMON:

            viewType = AccountUtils.isCurrentUserId(fromUserId) ? VIEW_TYPE_MESSAGE_OUTCOMING : VIEW_TYPE_MESSAGE_INCOMING;
            break;

        default:

            L.w("Unknown message type: " + messageType);
            viewType = AccountUtils.isCurrentUserId(fromUserId) ? VIEW_TYPE_UNKNOWN_OUTCOMING : VIEW_TYPE_UNKNOWN_INCOMING;
        }
        return viewType;
    }

    @Override
    public long getItemId(int position) {

        Cursor cursor = getCursorPosition(position);

        // Returns -1 when getCursorPosition gives no cursor for the position. Otherwise it returns
        // the row's _id, which for the footer is ITEM_ID_FOOTER.
        return cursor == null ? -1 : cursor.getLong(cursor.getColumnIndex("_id"));
    }

    @Override
    public boolean isEmpty() {

        // The chat counts as empty with no items, or when its single item is the typing footer or
        // a lone date header. With a loaded cursor the footer is always present, so a chat with no
        // messages has exactly one item.
        return getItemCount() == 0 || (getItemCount() == 1 && getItemViewType(0) == VIEW_TYPE_TYPING) ||
                (getItemCount() == 1 && getItemViewType(0) == VIEW_TYPE_DATE);
    }

    /**
     * Sends the stored action to the load-more listener and then clears it. The action is cleared
     * even when there is no listener, so it is never kept for a later swap.
     */
    private void firePendingAction() {

        if (mPendingAction != null) {

            if (mMessagesLoadMoreListener != null) {

                mMessagesLoadMoreListener.onPendingAction(mPendingAction);
            }

            mPendingAction = null;
        }
    }

    /**
     * Must be called before the reload that should trigger the action, because firePendingAction
     * runs inside swapCursor.
     */
    public void setPendingAction(PendingAction pendingAction) {

        mPendingAction = pendingAction;
    }

    public void setTyping(boolean isTyping) {

        mIsTyping = isTyping;
        // The footer is the last item, so notifying that position makes TypingViewHolder.bind run
        // again with the new flag.
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Saves a new message and notifies both the chats URI and the chat-messages URI so both lists
     * reload. A message without a chat id takes the id of the stored chat whose opponent matches
     * this adapter's opponent. If there is no such chat, it is saved with chat id 0. Failures are
     * logged, not thrown.
     */
    public void addMessage(ChatMessage message) {

        try {

            DefaultDatabaseHelper dbHelper = DefaultDatabaseHelper.getInstance(mContext);

            if (message.getChatId() == 0) {

                Dao<Chat, String> chatDao = dbHelper.getDao(Chat.class);
                QueryBuilder<Chat, String> queryBuilder = chatDao.queryBuilder();
                Where<Chat, String> where = queryBuilder.where();
                where.eq("opponent", mOpponent.getId());
                Chat chat = chatDao.queryForFirst(queryBuilder.prepare());

                if (chat != null) {

                    message.setChatId(chat.getChatId());
                    chatDao.update(chat);
                }
            }

            ChatMessage.save(dbHelper, message);

            DbUtils.notifyChange(DefaultContract.Chat.CHATS_FULL_URI);
            DbUtils.notifyChange(DefaultContract.ChatMessage.CHAT_MESSAGES_URI);

        } catch (Exception e) {

            L.e("Error adding new chat message", e);
        }
    }

    /**
     * Updates one row, found by its local _id, to the message's current state. Then the list is
     * notified so the row rebinds with the new time label.
     */
    public void updateMessageState(ChatMessage message) {

        try {

            DefaultDatabaseHelper dbHelper = DefaultDatabaseHelper.getInstance(mContext);
            Dao<ChatMessage, Long> messageDao = dbHelper.getDao(ChatMessage.class);
            UpdateBuilder<ChatMessage, Long> updateBuilder = messageDao.updateBuilder();
            updateBuilder.updateColumnValue("message_state", message.getMessageState());
            updateBuilder.where().eq("_id", message.getId());
            int update = messageDao.update(updateBuilder.prepare());
            L.i("update: " + update);

            DbUtils.notifyChange(DefaultContract.ChatMessage.CHAT_MESSAGES_URI);
        } catch (Exception e) {

            L.e("Error updating messages state.", e);
        }
    }

    /**
     * Moves every row with message_id up to and including messageId to the given state, but only
     * where the stored state compares below it, so the update does not lower a row's state. The
     * filter uses only message_id and state, with no chat condition. The number of rows changed is
     * only logged.
     */
    public void updateMessagesState(Long messageId, MessageState messageState) {

        try {

            DefaultDatabaseHelper dbHelper = DefaultDatabaseHelper.getInstance(mContext);
            Dao<ChatMessage, Long> messageDao = dbHelper.getDao(ChatMessage.class);
            UpdateBuilder<ChatMessage, Long> updateBuilder = messageDao.updateBuilder();
            updateBuilder.updateColumnValue("message_state", messageState);
            updateBuilder.where().le("message_id", messageId)
                    .and().lt("message_state", messageState);
            L.i(updateBuilder.prepareStatementString());
            int update = messageDao.update(updateBuilder.prepare());
            L.i("update: " + update);

            DbUtils.notifyChange(DefaultContract.ChatMessage.CHAT_MESSAGES_URI);
        } catch (Exception e) {

            L.e("Error updating messages state.", e);
        }
    }

    /**
     * The same rule over an inclusive id range. For example, from 10 to 15 with DELIVERED touches
     * rows with ids 10 through 15 whose stored state is below DELIVERED.
     */
    public void updateMessagesState(Long fromMessageIndex,
                                    Long toMessageIndex,
                                    MessageState messageState) {
        try {

            DefaultDatabaseHelper dbHelper = DefaultDatabaseHelper.getInstance(mContext);
            Dao<ChatMessage, Long> messageDao = dbHelper.getDao(ChatMessage.class);
            UpdateBuilder<ChatMessage, Long> updateBuilder = messageDao.updateBuilder();
            updateBuilder.updateColumnValue("message_state", messageState);
            updateBuilder.where().le("message_id", toMessageIndex)
                    .and().ge("message_id", fromMessageIndex)
                    .and().lt("message_state", messageState);
            L.i(updateBuilder.prepareStatementString());
            int update = updateBuilder.update();
            L.i("update: " + update);

            DbUtils.notifyChange(DefaultContract.ChatMessage.CHAT_MESSAGES_URI);
        } catch (Exception e) {

            L.e("Error updating messages state.", e);
        }
    }

    /**
     * Scans the adapter cursor from the first row and returns the position of the first row whose
     * message_id equals messageId. It returns 0 when there is no cursor, no match or an exception,
     * which is the same value as a match on the first row. The scan moves the shared cursor.
     */
    public int getMessagePositionById(Long messageId) {

        Cursor cursor = getCursor();

        if (cursor != null) {

            try {

                cursor.moveToFirst();

                do {

                    long tempMessageId = cursor.getLong(cursor.getColumnIndex("message_id"));

                    if (tempMessageId == messageId) {

                        return cursor.getPosition();
                    }
                } while (cursor.moveToNext());
            } catch (Exception e) {

                L.e("Error getting message id.", e);
            }
        }

        return 0;
    }

    /**
     * Asked for the footer position, it steps back one row so the result is the newest real row.
     * It returns null when isEmpty() is true or no cursor exists at the position.
     */
    public Long getMessageId(int position) {

        if (!isEmpty()) {

            if (getItemId(position) == ITEM_ID_FOOTER) {

                position--;
            }

            Cursor cursor = getCursorPosition(position);

            if (cursor != null) {

                return cursor.getLong(cursor.getColumnIndex("message_id"));
            }
        }

        return null;
    }

    /**
     * Starts at position 0, which is the oldest row under the ascending sort. It walks forward and
     * returns the message_id of the first row that is not a date header. If the walk reaches the
     * footer, that row has no is_header column and null is returned.
     */
    public Long getLastMessageId() {

        if (!isEmpty()) {

            Cursor cursor = getCursorPosition(0);

            if (cursor != null) {

                int count = cursor.getCount();

                if (count > 0) {

                    do {

                        int isHeaderIndex = cursor.getColumnIndex("is_header");

                        if (isHeaderIndex != -1) {

                            boolean isHeader = cursor.getInt(isHeaderIndex) == 1;

                            if (!isHeader) {

                                return cursor.getLong(cursor.getColumnIndex("message_id"));
                            }
                        } else {

                            return null;
                        }
                    } while (cursor.moveToNext());
                }
            }
        }

        return null;
    }

    public Long getLastMessageDate() {

        if (!isEmpty()) {

            // The newest real row sits just before the footer. For example, 6 items put it at
            // position 4. That row may be a date header, whose creation_date is read the same way.
            int position = getItemCount() - 2; // Because we have CursorPosition + Footer (Typing component)
            Cursor cursor = getCursorPosition(position);

            if (cursor != null) {

                return cursor.getLong(cursor.getColumnIndex("creation_date"));
            }
        }

        return null;
    }

    /**
     * Without a correlation id it returns null at once. Otherwise it returns the first stored
     * message whose message_id or correlation_id matches, or null when nothing matches or the
     * query fails.
     */
    public ChatMessage getChatMessage(ChatMessage rhs) {

        if (TextUtils.isEmpty(rhs.getCorrelationId())) {

            return null;
        }

        ChatMessage chatMessage = null;

        try {

            DefaultDatabaseHelper dbHelper = DefaultDatabaseHelper.getInstance(mContext);
            Dao<ChatMessage, Long> messageDao = dbHelper.getDao(ChatMessage.class);
            QueryBuilder<ChatMessage, Long> queryBuilder = messageDao.queryBuilder();
            Where<ChatMessage, Long> where = queryBuilder.where();
            Where<ChatMessage, Long> or = where.eq("message_id", rhs.getMessageId());
            or.or().eq("correlation_id", rhs.getCorrelationId());

            chatMessage = queryBuilder.queryForFirst();
        } catch (Exception e) {

            L.e("Error getting chat message.", e);
        }

        return chatMessage;
    }

    /**
     * Looks a message up by its message_id, not by the local _id. It returns null when nothing
     * matches or the query fails.
     */
    public ChatMessage getChatMessage(long messageId) {

        ChatMessage chatMessage = null;

        try {

            DefaultDatabaseHelper dbHelper = DefaultDatabaseHelper.getInstance(mContext);
            Dao<ChatMessage, Long> messageDao = dbHelper.getDao(ChatMessage.class);
            QueryBuilder<ChatMessage, Long> queryBuilder = messageDao.queryBuilder();
            queryBuilder.where().eq("message_id", messageId);

            chatMessage = queryBuilder.queryForFirst();
        } catch (Exception e) {

            L.e("Error getting chat message.", e);
        }

        return chatMessage;
    }

    /**
     * Looks a message up by its local _id, the same value the view holders pass to the long-click
     * and retry callbacks.
     */
    public ChatMessage getChatMessageByInnerId(long messageId) {

        return DbUtils.loadFromDb(mContext, messageId, ChatMessage.class);
    }

    /**
     * Wraps the single id in a one-element list and uses the batch delete path.
     */
    public static int deleteMessage(Context context, long messageId) {

        return deleteMessages(context, Collections.singletonList(messageId));
    }

    /**
     * Deletes rows whose message_id is in the list and returns how many were removed, or 0 on
     * failure. The URI is notified even when the delete throws, so the list still requeries.
     */
    public static int deleteMessages(Context context, List<Long> messageIds) {

        int delete = 0;

        try {

            DefaultDatabaseHelper dbHelper = DefaultDatabaseHelper.getInstance(context);
            Dao<ChatMessage, Long> messageDao = dbHelper.getDao(ChatMessage.class);
            DeleteBuilder<ChatMessage, Long> deleteBuilder = messageDao.deleteBuilder();
            deleteBuilder.where().in("message_id", messageIds);
            delete = deleteBuilder.delete();
        } catch (Exception e) {

            L.e("Error deleting chat message.", e);
        }

        DbUtils.notifyChange(DefaultContract.ChatMessage.CHAT_MESSAGES_URI);

        return delete;
    }

    /**
     * Highlighting is applied during binding, so after storing the id the URI is notified to
     * requery and rebind every visible row.
     */
    public void setSelectedMessageInnerId(long messageInnerId) {

        mSelectedMessageInnerId = messageInnerId;
        DbUtils.notifyChange(DefaultContract.ChatMessage.CHAT_MESSAGES_URI);
    }

    /**
     * Marks messages up to and including toMessageId as SEEN, except rows still SENDING or in
     * ERROR, so failed or unsent messages keep their state. getMessageId on the last position
     * steps back from the footer to the newest row.
     */
    public void markMessagesAsSeen(@NonNull Long toMessageId) {

        try {

            DefaultDatabaseHelper dbHelper = DefaultDatabaseHelper.getInstance(mContext);
            Dao<ChatMessage, Long> messageDao = dbHelper.getDao(ChatMessage.class);
            UpdateBuilder<ChatMessage, Long> updateBuilder = messageDao.updateBuilder();
            updateBuilder.updateColumnValue("message_state", MessageState.SEEN);
            updateBuilder.where().le("message_id", toMessageId)
                    .and().ne("message_state", MessageState.SENDING)
                    .and().ne("message_state", MessageState.ERROR);
            updateBuilder.update();

            DbUtils.notifyChange(DefaultContract.ChatMessage.CHAT_MESSAGES_URI);

            // The chat's unseen counter is reset only when the id equals the newest message id.
            if (toMessageId.equals(getMessageId(getItemCount() - 1))) {

                markChatsAsSeen();
            }
        } catch (Exception e) {

            L.e("Error updating messages state.", e);
        }
    }

    /**
     * Sets the unseen counter to 0 on each chat row whose opponent matches, using an IN filter
     * with the single opponent id. It notifies the chats URI so the chat list refreshes.
     */
    private void markChatsAsSeen() {

        try {

            DefaultDatabaseHelper dbHelper = DefaultDatabaseHelper.getInstance(mContext);
            Dao<Chat, String> chatDao = dbHelper.getDao(Chat.class);
            UpdateBuilder<Chat, String> updateBuilder = chatDao.updateBuilder();
            updateBuilder.updateColumnValue("unseen", 0);
            updateBuilder.where().in("opponent", mOpponent.getId());
            updateBuilder.update();

            DbUtils.notifyChange(DefaultContract.Chat.CHATS_FULL_URI);
        } catch (Exception e) {

            L.e("Error marking chat as read", e);
        }
    }

    /**
     * Returns the entry with a matching id. When there is none, it falls back to the first entry
     * in the list, so a non-null list yields a result even for an unknown id. It returns null only
     * when the metadata list is null.
     */
    @Nullable
    private WishExpiration getWishExpiration(int wishExpirationId) {

        if (mAllWishExpiration != null) {
            for (WishExpiration wishExpiration : mAllWishExpiration) {

                if (wishExpiration.getId() == wishExpirationId) {

                    return wishExpiration;
                }
            }
            return mAllWishExpiration.get(0);
        }

        return null;
    }

    /**
     * Unlike getWishExpiration there is no fallback here: an unknown id or a null list gives null.
     * WishViewHolder then leaves the wish text empty.
     */
    @Nullable
    private WishType getWishType(int wishTypeId) {

        if (mWishTypes != null) {

            for (WishType wishType : mWishTypes) {

                if (wishType.getId() == wishTypeId) {

                    return wishType;
                }
            }
        }

        return null;
    }

    public int getDateViewHeight() {

        return mDateViewHeight;
    }

    /**
     * The footer row. It owns one TypingDrawable that animates only while the row is visible.
     */
    private class TypingViewHolder extends SimpleCursorRecyclerAdapter.ViewHolder {

        protected final ImageView mTypingView;
        protected final TypingDrawable mTypingDrawable = new TypingDrawable();

        public TypingViewHolder(View itemView) {

            super(itemView);
            mTypingView = (ImageView) itemView.findViewById(R.id.typing_view);
            mTypingView.setImageDrawable(mTypingDrawable);
        }

        /**
         * Shows the row and starts the animation while mIsTyping is set. Otherwise it hides the
         * row with GONE so it takes no space, and stops the drawable.
         */
        public void bind() {

            if (mIsTyping) {

                mTypingView.setVisibility(View.VISIBLE);
                mTypingDrawable.start();
            } else {

                mTypingView.setVisibility(View.GONE);
                mTypingDrawable.stop();
            }
        }
    }

    /**
     * Date separator row. It formats the row's creation_date and records its own measured height
     * on the adapter.
     */
    private class DateViewHolder extends SimpleCursorRecyclerAdapter.ViewHolder {

        protected final TextView mTimeTextView;

        public DateViewHolder(View itemView) {

            super(itemView);
            mTimeTextView = (TextView) itemView.findViewById(R.id.time);
        }

        public void bind(Cursor cursor) {

            DateTime creationTime = new DateTime(cursor.getLong(cursor.getColumnIndex("creation_date")));
            LocalDate date = creationTime.toLocalDate();
            String formattedDate;

            // Today's date uses the localized day-and-month template with {day} and {month} filled
            // in, for example "05" and the full month name. Any other date uses "dd MMM yyyy" in
            // the app locale.
            if (date.isEqual(LocalDate.now())) {

                formattedDate = Localization.getString("$dateFormat.dayAndMonth")
                        .replace("{day}", date.toString("dd")).replace("{month}", date.toString("MMMM"));
            } else {

                formattedDate = date.toString("dd MMM yyyy", Localization.getLocale());
            }

            mTimeTextView.setText(formattedDate);
            // A zero measure spec means unspecified, so the text reports its natural height even
            // before layout. That height is stored for getDateViewHeight.
            mTimeTextView.measure(0, 0);
            mDateViewHeight = mTimeTextView.getMeasuredHeight();
        }
    }

    /**
     * Base for every message row. bind copies the type, state, sender and ids out of the cursor
     * into fields, because click listeners fire later, after the shared cursor has moved
     * elsewhere.
     */
    protected abstract class CommonItemViewHolder extends SimpleCursorRecyclerAdapter.ViewHolder {

        protected final OnProfileClickListener mProfileClickListener;
        protected final ImageView mAuthorAvatarImageView;
        protected final TextView mTimeTextView;
        private final int mNormalTimeColor;
        private final int mErrorTimeColor;
        protected long mMessageId;
        protected long mMessageInnerId;
        protected MessageState mMessageState;
        protected final int mViewType;
        protected MessageType mMessageType;
        protected String mFromUserId;

        public CommonItemViewHolder(View itemView, int viewType, final OnProfileClickListener profileClickListener) {

            super(itemView);
            mProfileClickListener = profileClickListener;
            mViewType = viewType;
            // Incoming text messages and both unknown layouts use the incoming time color. Every
            // other type, including incoming wish, gift, photo and giphy rows, uses the outgoing
            // time color.
            mNormalTimeColor = itemView.getResources().getColor(mViewType == VIEW_TYPE_MESSAGE_INCOMING ||
                               mViewType == VIEW_TYPE_UNKNOWN_INCOMING || mViewType == VIEW_TYPE_UNKNOWN_OUTCOMING ?
                                       R.color.chat_time_in_normal_color : R.color.chat_time_out_normal_color);
            mErrorTimeColor = itemView.getResources().getColor(R.color.chat_time_error_color);
            mAuthorAvatarImageView = (ImageView) itemView.findViewById(R.id.message_author_avatar);
            // getOnAvatarClickListener can be overridden and is called here during construction,
            // before subclass fields are assigned. The returned listeners read fields only when
            // clicked, by which time those fields hold their values.
            mAuthorAvatarImageView.setOnClickListener(getOnAvatarClickListener());
            mTimeTextView = (TextView) itemView.findViewById(R.id.time);
        }

        /**
         * Subclasses that call super.bind have every cached field refreshed. WishViewHolder and
         * GiftViewHolder skip it and set only mFromUserId.
         */
        public void bind(Cursor cursor) {

            mMessageType = MessageType.create(cursor.getString(cursor.getColumnIndex("message_type")));
            mMessageState = MessageState.create(cursor.getString(cursor.getColumnIndex("message_state")));
            mFromUserId = cursor.getString(cursor.getColumnIndex("from_user_id"));
            mMessageId = cursor.getLong(cursor.getColumnIndex("message_id"));
            mMessageInnerId = cursor.getLong(cursor.getColumnIndex("_id"));
        }

        /**
         * Outgoing text, photo and giphy rows show the delivery state. All other rows, outgoing
         * wishes and gifts included, show only the formatted time. The state label and icon appear
         * only on the newest row, for example row 4 of 6 items, because 4 + 1 equals 6 - 1.
         */
        @SuppressWarnings("ConstantConditions")
        protected void updateTimeView(Cursor cursor) {

            MessageState messageState = MessageState.create(cursor.getString(cursor.getColumnIndex("message_state")));
            long creationDate = cursor.getLong(cursor.getColumnIndex("creation_date"));

            String timeFormatted = null;
            int stateColor = 0;
            int stateIcon = 0;

            if (mViewType == VIEW_TYPE_MESSAGE_OUTCOMING ||
                    mViewType == VIEW_TYPE_PHOTO_OUTCOMING ||
                    mViewType == VIEW_TYPE_GIPHY_OUTCOMING) {

                boolean isLastItem = cursor.getPosition() + 1 == getItemCount() - 1;

                // ERROR and SENDING replace the time with a localized word, and ERROR also
                // switches to the error color and icon. NEW shares SENT's label. DELIVERED and
                // SEEN add their icon only on the newest row.
                switch (messageState) {

                    case ERROR:

                        timeFormatted = Localization.getString("$chat.error");
                        stateColor = mErrorTimeColor;
                        stateIcon = R.drawable.message_error_icn;
                        break;

                    case NEW:

                    case SENT:

                        timeFormatted = getMessageStateStr("$chat.sended", creationDate, isLastItem);
                        stateColor = mNormalTimeColor;
                        break;

                    case DELIVERED:

                        timeFormatted = getMessageStateStr("$chat.delivered", creationDate, isLastItem);
                        stateColor = mNormalTimeColor;
                        stateIcon = isLastItem ? R.drawable.message_sent_icn : 0;
                        break;

                    case SEEN:

                        timeFormatted = getMessageStateStr("$chat.seen", creationDate, isLastItem);
                        stateColor = mNormalTimeColor;
                        stateIcon = isLastItem ? R.drawable.message_read_icn : 0;
                        break;

                    case SENDING:

                        timeFormatted = Localization.getString("$chat.sending");
                        stateColor = mNormalTimeColor;
                        break;

                    default:

                        timeFormatted = DateUtils.getFormattedDate(creationDate);
                        stateColor = mNormalTimeColor;
                        break;
                }
            } else {

                timeFormatted = DateUtils.getFormattedDate(creationDate);
                stateColor = mNormalTimeColor;
            }

            mTimeTextView.setCompoundDrawablesWithIntrinsicBounds(stateIcon, 0, 0, 0);
            mTimeTextView.setText(timeFormatted);
            mTimeTextView.setTextColor(stateColor);
        }

        /**
         * On the newest row the localized state is appended after the time, giving something like
         * "12:30" followed by the delivered label. Other rows return the time alone.
         */
        private String getMessageStateStr(String messageState, long creationDate, boolean isLastItem) {

            String timeFormatted = DateUtils.getFormattedDate(creationDate);

            if (isLastItem) {

                timeFormatted = String.format("%s %s", timeFormatted, Localization.getString(messageState));
            }

            return timeFormatted;
        }

        /**
         * The current user's own profile avatar is used when userId matches it, compared without
         * case. Otherwise the row's avatar candidate id is used, then its regular avatar id. The
         * result is 0 when none is set.
         */
        protected long getAvatarId(Cursor cursor, String userId) {

            ProfileWrapper profileWrapper = ProfileWrapper.current();
            long avatarStorageId = 0;

            if (profileWrapper != null && profileWrapper.getProfile() != null &&
                    profileWrapper.getProfile().getId().equalsIgnoreCase(userId)) {

                avatarStorageId = profileWrapper.getProfile().getAvatarStorageId();
            }

            if (avatarStorageId == 0) {

                avatarStorageId = cursor.getLong(cursor.getColumnIndex("avatarCandidateStorageId"));

                if (avatarStorageId == 0) {

                    avatarStorageId = cursor.getLong(cursor.getColumnIndex("avatarStorageId"));
                }
            }

            return avatarStorageId;
        }

        /**
         * Relies on mFromUserId for the current row, so each bind has to set it before calling
         * this. A row with an empty name gets the male placeholder with avatar id 0.
         */
        protected void setupProfileAvatar(Cursor cursor) {

            if (cursor == null || cursor.isClosed()) {

                return;
            }

            String nameField = cursor.getString(cursor.getColumnIndex("name"));
            long avatarStorageId;
            Gender gender;

            if (TextUtils.isEmpty(nameField)) {

                gender = Gender.MALE;
                avatarStorageId = 0;
            } else {

                gender = Gender.create(cursor.getString(cursor.getColumnIndex("sex")));
                avatarStorageId = getAvatarId(cursor, mFromUserId);
            }

            PicassoUtils.updateProfileAvatar(mAuthorAvatarImageView, mAvatarSize, gender, avatarStorageId);
        }

        /**
         * The default avatar action opens the cached sender's profile. MessageViewHolder overrides
         * it to add the retry behavior.
         */
        protected ProtectedClickListener getOnAvatarClickListener() {

            return new ProtectedClickListener() {

                @Override
                public void onClickPerformed(View view) {

                    L.i("!!! mFromUserId " + mFromUserId);
                    mProfileClickListener.onProfileClick(mFromUserId);
                }
            };
        }
    }

    /**
     * Text bubble row, and the base for the wish, gift, photo and giphy rows. A long press on the
     * bubble is handed to the message action listener.
     */
    public class MessageViewHolder extends CommonItemViewHolder implements View.OnClickListener, View.OnLongClickListener {

        protected final Profile mOpponent;
        protected final TextView mMessageTextView;
        protected final OnMessageActionClickListener mMessageActionClickListener;
        protected final View mBubble;

        public MessageViewHolder(View itemView, int viewType,
                                 Profile opponent,
                                 final OnProfileClickListener profileClickListener,
                                 OnMessageActionClickListener messageActionClickListener) {

            super(itemView, viewType, profileClickListener);

            mOpponent = opponent;
            mMessageActionClickListener = messageActionClickListener;
            mBubble = itemView.findViewById(R.id.bubble);

            if (mBubble != null) {

                mBubble.setOnLongClickListener(MessageViewHolder.this);
            }

            mMessageTextView = (TextView) itemView.findViewById(R.id.message);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public void bind(Cursor cursor) {

            super.bind(cursor);
            String message = cursor.getString(cursor.getColumnIndex("message"));

            // A failed message shows the resend image in place of the avatar. The overridden
            // avatar click then retries instead of opening the profile.
            if (mMessageState == MessageState.ERROR) {

                mAuthorAvatarImageView.setImageResource(R.drawable.message_resent_btn);
            } else {

                setupProfileAvatar(cursor);
            }

            if (mMessageTextView != null) {

                int textColorResId = mViewType == VIEW_TYPE_MESSAGE_INCOMING ? R.color.text_chat_message_in : R.color.text_chat_message_out;
                int textColor = ChatAdapter.this.getContext().getResources().getColor(textColorResId);
                mMessageTextView.setTextColor(textColor);
                mMessageTextView.setText(message);
            }

            // Messages that are still sending or have failed are drawn at half opacity.
            mBubble.setAlpha(mMessageState == MessageState.SENDING ||
                             mMessageState == MessageState.ERROR ? .5f : 1);

            // Only the two text-message types get a bubble background here. Subclasses keep the
            // background from their own layout.
            if (mViewType == VIEW_TYPE_MESSAGE_INCOMING) {

                mBubble.setBackgroundResource(R.drawable.bg_message_purple);
            } else if (mViewType == VIEW_TYPE_MESSAGE_OUTCOMING) {

                mBubble.setBackgroundResource(R.drawable.bg_message_white);
            }
            updateTimeView(cursor);

            // The highlight for the selected message runs after normal binding so it overrides the
            // avatar, bubble background and text color set above. A rebind with another selection
            // restores them, because every step above runs again.
            if (mSelectedMessageInnerId == mMessageInnerId) {

                mAuthorAvatarImageView.setImageResource(R.drawable.check_btn);

                if (mViewType == VIEW_TYPE_MESSAGE_INCOMING) {

                    mBubble.setBackgroundResource(R.drawable.bg_message_in_green);
                } else if (mViewType == VIEW_TYPE_MESSAGE_OUTCOMING) {

                    mBubble.setBackgroundResource(R.drawable.bg_message_out_green);
                }

                if (mMessageTextView != null) {

                    mMessageTextView.setTextColor(Color.WHITE);
                }
            }
        }

        @Override
        public void onClick(View v) {

            // Subclasses route their own view ids and send everything else here, where it is only
            // logged.
            L.w("Unhandled onClick event for view: " +
                    v.getResources().getResourceName(v.getId()));
        }

        @Override
        public boolean onLongClick(View v) {

            // Long presses are consumed only for text, photo and giphy rows. Wish and gift rows
            // return false, so the event passes on.
            if (mViewType == VIEW_TYPE_MESSAGE_INCOMING ||
                    mViewType == VIEW_TYPE_MESSAGE_OUTCOMING ||
                    mViewType == VIEW_TYPE_PHOTO_OUTCOMING  ||
                    mViewType == VIEW_TYPE_PHOTO_INCOMING ||
                    mViewType == VIEW_TYPE_GIPHY_INCOMING ||
                    mViewType == VIEW_TYPE_GIPHY_OUTCOMING) {

                mMessageActionClickListener.onLongClick(v, mMessageInnerId);
                return true;
            }

            return false;
        }

        /**
         * The choice is made at click time from the cached state, so a row that has moved into
         * ERROR since it was bound retries with its local _id and message type.
         */
        @Override
        public ProtectedClickListener getOnAvatarClickListener() {

            return new ProtectedClickListener() {

                @Override
                public void onClickPerformed(View view) {

                    L.i("MessageState " + mMessageState);
                    if (mMessageState == MessageState.ERROR) {

                        mMessageActionClickListener.onRetryClick(mMessageInnerId, mMessageType);
                    } else {

                        mProfileClickListener.onProfileClick(mFromUserId);
                    }
                }
            };
        }
    }

    /**
     * Row for message types this build cannot render. The localized HTML notice is set once in the
     * constructor, and LinkMovementMethod makes its links respond to taps.
     */
    private class UnknownTypeItem extends CommonItemViewHolder implements View.OnClickListener {

        public UnknownTypeItem(View itemView, int viewType, OnProfileClickListener profileClickListener) {

            super(itemView, viewType, profileClickListener);
            TextView message = (TextView) itemView.findViewById(R.id.message);
            message.setMovementMethod(LinkMovementMethod.getInstance());
            String canSeeMessageStr = Localization.getString("$chat.canSeeMessageOnSite");
            message.setText(Html.fromHtml(canSeeMessageStr));
        }

        @Override
        public void bind(Cursor cursor) {

            // Only the avatar and time change per row. The notice text stays as set in the
            // constructor.
            super.bind(cursor);
            setupProfileAvatar(cursor);
            updateTimeView(cursor);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Wish row. Outgoing wishes also show the wished-for profile with its avatar, name and a photo
     * count fetched over the network.
     */
    private class WishViewHolder extends MessageViewHolder {

        private final ImageView mWisherAvatarImageView;
        private final TextView mWisherPhotoCountTextView;
        private final TextView mWisherNameTextView;
        private final View mWishView;
        private final ImageView mWishIconImageView;
        private final TextView mWishTextView;
        private Wish mWish;

        public WishViewHolder(View itemView, int viewType,
                              Profile opponent,
                              final OnProfileClickListener profileClickListener,
                              OnMessageActionClickListener messageActionClickListener) {

            super(itemView, viewType, opponent, profileClickListener, messageActionClickListener);
            mWisherAvatarImageView = (ImageView) itemView.findViewById(R.id.wisher_avatar);

            if (mWisherAvatarImageView != null) {

                mWisherAvatarImageView.setOnClickListener(WishViewHolder.this);
            }

            mWisherPhotoCountTextView = (TextView) itemView.findViewById(R.id.wisher_photo_count);
            mWisherNameTextView = (TextView) itemView.findViewById(R.id.wisher_name);
            mWishView = itemView.findViewById(R.id.wish);
            mWishIconImageView = (ImageView) itemView.findViewById(R.id.wish_icon);
            mWishTextView = (TextView) itemView.findViewById(R.id.wish_text);
        }

        /**
         * Replaces the cursor-only bind with one that also takes the view type, and does not call
         * super.bind. Only mFromUserId is refreshed from the cursor before setupProfileAvatar
         * reads it.
         */
        public void bind(Cursor cursor, int viewType) {

            mFromUserId = cursor.getString(cursor.getColumnIndex("from_user_id"));
            // The wish is deserialized from the message_payload blob. A row with no payload takes
            // the else branch, which blanks every wish view.
            mWish = getWishPayload(cursor);

            if (mWish != null) {

                setupProfileAvatar(cursor);

                final Profile profile = mWish.getProfile();

                if (viewType == VIEW_TYPE_WISH_OUTCOMING && profile != null) {

                    // Posting defers the load until the view has been laid out, so getWidth
                    // returns the real size to use for the image request.
                    mWisherAvatarImageView.post(new Runnable() {

                        @Override
                        public void run() {

                            PicassoUtils.updateProfileAvatar(mWisherAvatarImageView, mWisherAvatarImageView.getWidth(), profile);
                        }
                    });
                    mWisherNameTextView.setText(String.format("%s %s", profile.getName(), profile.getSurName()));

                    PhotosCountRequest photoCountRequest = RequestFactory.getPhotosCountRequest(
                            profile.getId(), Album.AlbumType.PERSONAL_PHOTO.getId());
                    // The count arrives later through the listener, which keeps the profile id it
                    // was started for. A holder rebound to another wish in the meantime ignores
                    // the stale result.
                    mSpiceManagerHelper.executeRequest(photoCountRequest,
                            new PhotoCountRequestListener(profile.getId()));
                }

                SpannableStringBuilder messageBuilder = new SpannableStringBuilder();
                WishType wishType = getWishType(mWish.getWishType());
                WishExpiration wishExpiration = getWishExpiration(mWish.getWishExpirationType());

                // The text is built only when both the wish type and the expiration resolve. The
                // expiration goes on a second line in the outgoing time color. Otherwise the wish
                // text is set empty.
                if (wishType != null && wishExpiration != null) {

                    Spannable wishExpirationString =
                            new SpannableString(wishExpiration.getWishExpirationInSentenceLocalized());
                    wishExpirationString.setSpan(new ForegroundColorSpan(
                            getContext().getResources().getColor(R.color.chat_time_out_normal_color)), 0,
                                         wishExpirationString.length(),
                                         SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    messageBuilder.append(wishType.getWishTypeCreateOptionLocalized());
                    messageBuilder.append("\n");
                    messageBuilder.append(wishExpirationString);
                }

                WishTypeResourceData resourceWishType = WishType.getResourceWishType(mWish.getWishType());
                int bgResId;

                if (viewType == VIEW_TYPE_WISH_OUTCOMING) {

                    bgResId = resourceWishType.getBgOutcomingResId();
                } else {

                    bgResId = resourceWishType.getBgIncomingResId();
                }

                // Outgoing wishes get the larger bottom padding. Incoming ones use 12dp on all
                // sides.
                int bottomPadding = viewType == VIEW_TYPE_WISH_OUTCOMING ? mWishPaddingBottom : mWishPadding;

                mWishView.setBackgroundResource(bgResId);
                mWishView.setPadding(mWishPadding, mWishPadding, mWishPadding, bottomPadding);
                mWishIconImageView.setImageResource(resourceWishType.getIconResId());
                mWishTextView.setText(messageBuilder);
                mWishTextView.setTextColor(getContext().getResources().getColor(resourceWishType.getColorResId()));
                updateTimeView(cursor);
            } else {

                // Clears every view this holder fills so a recycled row shows nothing from the
                // wish it held before.
                mAuthorAvatarImageView.setImageResource(0);

                if (mWisherAvatarImageView != null) {

                    mWisherAvatarImageView.setImageResource(0);
                }

                if (mWisherPhotoCountTextView != null) {

                    mWisherPhotoCountTextView.setText("");
                }

                if (mWisherNameTextView != null) {

                    mWisherNameTextView.setText("");
                }

                if (mWishTextView != null) {

                    mWishIconImageView.setImageResource(0);
                    mWishTextView.setText("");
                    mTimeTextView.setText("");
                }
            }
        }

        @Override
        public void onClick(View v) {

            // A tap on the wisher avatar opens the wished-for profile rather than the sender's.
            // Other ids fall through to the base handler.
            switch (v.getId()) {

                case R.id.wisher_avatar:

                    if (mWish != null && mWish.getProfile() != null) {

                        mProfileClickListener.onProfileClick(mWish.getProfile().getId());
                    }
                    break;

                default:

                    super.onClick(v);
            }
        }

        /**
         * Returns null when the payload column is null. Otherwise it casts the deserialized object
         * to Wish.
         */
        @Nullable
        private Wish getWishPayload(Cursor cursor) {

            byte[] mPayload = cursor.getBlob(cursor.getColumnIndex("message_payload"));

            return mPayload != null ? (Wish) SerializableUtils.fromData(mPayload) : null;
        }

        /**
         * Delivers the photo count for one profile id and writes it only if the holder still shows
         * a wish for that profile.
         */
        private class PhotoCountRequestListener implements RequestListener<IntegerWrapper> {

            private final String mOpponentId;

            private PhotoCountRequestListener(String opponentId) {

                mOpponentId = opponentId;
            }

            @Override
            public void onRequestSuccess(IntegerWrapper result) {

                if (isValidViewHolder()) {

                    // A null result shows 0. A failed request clears the text instead.
                    mWisherPhotoCountTextView.setText(String.valueOf(result != null ? result.getValue() : 0));
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

                if (isValidViewHolder()) {

                    mWisherPhotoCountTextView.setText("");
                }
            }

            /**
             * Compares the id captured when the request started with the wish now bound, ignoring
             * case. This stops a late response from writing into a recycled row.
             */
            private boolean isValidViewHolder() {

                return mWish != null && mWish.getProfile() != null &&
                        mOpponentId.equalsIgnoreCase(mWish.getProfile().getId());
            }
        }
    }

    /**
     * Gift row with a gift image and the gift's message text. Like WishViewHolder, bind does not
     * call super.bind and sets only mFromUserId.
     */
    private class GiftViewHolder extends MessageViewHolder {

        private final ImageView mGiftImageView;

        public GiftViewHolder(View itemView, int viewType,
                              Profile opponent,
                              OnProfileClickListener profileClickListener,
                              OnMessageActionClickListener messageActionClickListener) {

            super(itemView, viewType, opponent, profileClickListener, messageActionClickListener);
            mGiftImageView = (ImageView) itemView.findViewById(R.id.gift_image);
        }

        @Override
        public void bind(Cursor cursor) {

            mFromUserId = cursor.getString(cursor.getColumnIndex("from_user_id"));
            final GiftPayload giftPayload = getGiftPayload(cursor);

            if (giftPayload != null) {

                setupProfileAvatar(cursor);
                // The gift image loads after a post, at the fixed gift size, tagged with TAG like
                // the other image requests.
                mGiftImageView.post(new Runnable() {

                    @Override
                    public void run() {

                        PicassoUtils.loadGiftImageByStorageId(mGiftImageView, mGiftImageSize,
                                giftPayload.getGiftType().getStorageId(), TAG);
                    }
                });
                mMessageTextView.setText(giftPayload.getMessage());
                updateTimeView(cursor);
            } else {

                // With no payload, the avatar, image, text and time are cleared so a recycled row
                // shows nothing from its previous gift.
                mAuthorAvatarImageView.setImageResource(0);
                mGiftImageView.setImageResource(0);
                mMessageTextView.setText("");
                mTimeTextView.setText("");
            }
        }

        @Nullable
        private GiftPayload getGiftPayload(Cursor cursor) {

            byte[] mPayload = cursor.getBlob(cursor.getColumnIndex("message_payload"));

            return mPayload != null ? (GiftPayload) SerializableUtils.fromData(mPayload) : null;
        }
    }

    /**
     * Photo row. It sizes the image to fit the bubble and shows an upload progress bar while the
     * message is sending.
     */
    private class PhotoViewHolder extends MessageViewHolder {

        private final ImageView mImageView;
        private final PhotoProgressBar mUploadProgress;

        public PhotoViewHolder(View itemView, int viewType,
                               Profile opponent,
                               OnProfileClickListener profileClickListener,
                               OnMessageActionClickListener messageActionClickListener) {

            super(itemView, viewType, opponent, profileClickListener, messageActionClickListener);
            mImageView = (ImageView) itemView.findViewById(R.id.image_view);
            mImageView.setOnClickListener(this);
            mImageView.setOnLongClickListener(this);
            mUploadProgress = (PhotoProgressBar) itemView.findViewById(R.id.upload_progress);
        }

        @Override
        public void bind(Cursor cursor) {

            super.bind(cursor);
            updateImageView(cursor);

            if (mUploadProgress != null) {

                // The progress bar is tagged with the row's _id, so progress for that message's
                // upload can be matched to this row. It shows only while the state is SENDING.
                mUploadProgress.setProgressTag(mMessageInnerId);
                mUploadProgress.setVisibility(mMessageState == MessageState.SENDING ?
                        View.VISIBLE : View.GONE);
            }
        }

        /**
         * With no payload the photo is a local URI: its real size and camera orientation are read
         * from the file. With a payload the photo is remote: the URL is requested at the maximum
         * width and the size comes from the payload.
         */
        private void updateImageView(Cursor cursor) {

            if (cursor == null || cursor.isClosed()) {

                return;
            }

            final String photoPath = cursor.getString(cursor.getColumnIndex("message_photo_uri"));
            Context context = itemView.getContext();
            // The widest the image can be: screen width, minus the bubble padding on both sides,
            // the avatar, the chat side margin and the avatar side margin.
            int imageViewMaxSize = UIUtils.getScreenSize(context).x -
                    getDimensionPixelSize(context, R.dimen.chat_message_padding) * 2 -
                    getDimensionPixelSize(context, R.dimen.chats_list_item_avatar) -
                    getDimensionPixelSize(context, R.dimen.chat_side_margin) -
                    getDimensionPixelSize(context, R.dimen.chat_avatar_side_margin);
            int imageViewMaxSizeHeight = getDimensionPixelSize(context, R.dimen.chat_list_item_max_height);
            int angle = 0;
            Uri mImageUrl;
            int imageWidth;
            int imageHeight;

            ChatPhotoPayload chatPhotoPayload = getChatPhotoPayload(cursor);

            if (chatPhotoPayload == null) {

                mImageUrl = Uri.parse(photoPath);
                String realImagePath = FileUtils.getRealPathFromUri(mContext, mImageUrl);
                Rect size = BitmapLoadUtils.getSize(realImagePath);
                imageWidth = size.width();
                imageHeight = size.height();

                angle = BitmapLoadUtils.getCameraPhotoOrientation(realImagePath);
            } else {

                mImageUrl = MetadataUtils.getChatImageUrl(imageViewMaxSize, chatPhotoPayload.getStorageId());
                imageWidth = chatPhotoPayload.getWidth();
                imageHeight = chatPhotoPayload.getHeight();
            }

            // The image is first scaled to exactly the maximum width, which enlarges small images
            // too, and then shrunk again if it is too tall. For example, with a 600 max width and
            // 800 max height, a 1000x2000 image becomes 600x1200 and then 400x800.
            float scaleFactor = (float) imageViewMaxSize / imageWidth;
            imageWidth = imageViewMaxSize;
            imageHeight = (int) (imageHeight * scaleFactor);

            if (imageHeight > imageViewMaxSizeHeight) {

                scaleFactor = (float) imageViewMaxSizeHeight / imageHeight;
                imageHeight = imageViewMaxSizeHeight;
                imageWidth = (int) (imageWidth * scaleFactor);
            }

            L.i("url: " + mImageUrl + " | maxWidth: " + imageViewMaxSize + " | maxHeight: " + imageViewMaxSizeHeight + " | width: " + imageWidth + " | height: "
                            + imageHeight);
            // The time text is given the image's width so it lines up under the image.
            ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            mImageView.setLayoutParams(layoutParams);
            layoutParams = mTimeTextView.getLayoutParams();
            layoutParams.width = imageWidth;
            mTimeTextView.setLayoutParams(layoutParams);
            // Rotation is non-zero only for local photos. Tagging with TAG groups the request with
            // the adapter's other Picasso loads so they can be paused or cancelled together.
            App.getPicasso()
                    .load(mImageUrl)
                    .rotate(angle)
                    .placeholder(R.drawable.photo_placeholder_icn)
                    .error(R.drawable.photo_placeholder_icn)
                    .fit()
                    .tag(TAG)
                    .into(mImageView);
        }

        private int getDimensionPixelSize(Context context, @DimenRes int dimenId) {

            return context.getResources().getDimensionPixelSize(dimenId);
        }

        @Nullable
        private ChatPhotoPayload getChatPhotoPayload(Cursor cursor) {

            if (cursor != null && !cursor.isClosed()) {

                byte[] from = cursor.getBlob(cursor.getColumnIndex("message_payload"));

                return from != null ? (ChatPhotoPayload) SerializableUtils.fromData(from) : null;
            }

            return null;
        }

        @Override
        public void onClick(View v) {

            // Opening the photo is allowed only for messages that are not sending, failed or
            // unknown. The click passes the message_id, not the local _id.
            switch (v.getId()) {

                case R.id.image_view:

                    if (mMessageState != MessageState.SENDING &&
                            mMessageState != MessageState.ERROR &&
                            mMessageState != MessageState.UNKNOWN) {

                        mMessageActionClickListener.onPhotoClick(v, mMessageId);
                    }
                    break;

                default:

                    super.onClick(v);
            }
        }
    }

    /**
     * Giphy row. It shows a still preview with a play overlay, and a tap on the image toggles
     * animated playback inside GiphyView.
     */
    private class GiphyViewHolder extends MessageViewHolder implements GiphyView.OnGifLoadedListener {

        protected final GiphyView mImageView;
        protected final PhotoProgressBar mProgressBar;
        protected final View mPlayView;
        private GiphyPayload mGiphyPayload;

        public GiphyViewHolder(View itemView, int viewType,
                               Profile opponent,
                               OnProfileClickListener profileClickListener,
                               OnMessageActionClickListener messageActionClickListener) {

            super(itemView, viewType, opponent, profileClickListener, messageActionClickListener);
            mImageView = (GiphyView) itemView.findViewById(R.id.image_view);
            mImageView.setOnLongClickListener(GiphyViewHolder.this);
            mImageView.setOnClickListener(GiphyViewHolder.this);
            mImageView.setGifLoadedListener(GiphyViewHolder.this);
            mPlayView = itemView.findViewById(R.id.play);
            mProgressBar = (PhotoProgressBar) itemView.findViewById(R.id.upload_progress);
        }

        @Override
        public void bind(Cursor cursor) {

            super.bind(cursor);
            updateImageView(cursor);
        }

        private void updateImageView(Cursor cursor) {

            if (cursor == null || cursor.isClosed()) {

                return;
            }

            Context context = itemView.getContext();

            mGiphyPayload = getChatGiphyPayload(cursor);

            if (mGiphyPayload != null) {

                // Only the "downsized" rendition is used. If the payload lacks it, the view is
                // neither resized nor reloaded on this bind.
                GiphyPayload.GiphyImage giphyImage = mGiphyPayload.getImages().get("downsized");

                if (giphyImage != null) {

                    int imageViewMaxSize = UIUtils.getScreenSize(context).x -
                            getDimensionPixelSize(context, R.dimen.chat_message_padding) * 2 -
                            getDimensionPixelSize(context, R.dimen.chats_list_item_avatar) -
                            getDimensionPixelSize(context, R.dimen.chat_side_margin) -
                            getDimensionPixelSize(context, R.dimen.chat_avatar_side_margin);
                    int imageViewMaxSizeHeight = getDimensionPixelSize(context, R.dimen.chat_list_item_max_height);
                    int imageWidth = giphyImage.getWidth();
                    int imageHeight = giphyImage.getHeight();

                    // Same sizing rule as PhotoViewHolder: scale to the maximum width, then clamp
                    // the height and shrink the width in proportion.
                    float scaleFactor = (float) imageViewMaxSize / imageWidth;
                    imageWidth = imageViewMaxSize;
                    imageHeight = (int) (imageHeight * scaleFactor);

                    if (imageHeight > imageViewMaxSizeHeight) {

                        scaleFactor = (float) imageViewMaxSizeHeight / imageHeight;
                        imageHeight = imageViewMaxSizeHeight;
                        imageWidth = (int) (imageWidth * scaleFactor);
                    }

                    L.i("maxWidth: " + imageViewMaxSize + " | maxHeight: " + imageViewMaxSizeHeight +
                        " | width: " + imageWidth + " | height: " + imageHeight);
                    ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
                    layoutParams.width = imageWidth;
                    layoutParams.height = imageHeight;
                    mImageView.setLayoutParams(layoutParams);
                    layoutParams = mTimeTextView.getLayoutParams();
                    layoutParams.width = imageWidth;
                    mTimeTextView.setLayoutParams(layoutParams);
                    mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // Rebinding stops any animation left over from the previous row. The play
                    // overlay and progress bar stay hidden until the preview's load result is
                    // known.
                    mImageView.stop();
                    mPlayView.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    // The progress bar is tagged with the payload key so download progress for
                    // this GIF can be matched to this row.
                    mProgressBar.setProgressTag(mGiphyPayload.getKey());
                    App.getPicasso()
                            .load(giphyImage.getUrl())
                            .placeholder(R.drawable.photo_placeholder_icn)
                            .error(R.drawable.photo_placeholder_icn)
                            .fit()
                            .tag(TAG)
                            .into(mImageView, new Callback() {

                                @Override
                                public void onSuccess() {

                                    mPlayView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError() {

                                    mPlayView.setVisibility(View.GONE);
                                }
                            });
                }
            }
        }

        @Nullable
        private GiphyPayload getChatGiphyPayload(Cursor cursor) {

            if (cursor != null && !cursor.isClosed()) {

                byte[] from = cursor.getBlob(cursor.getColumnIndex("message_payload"));

                return from != null ? (GiphyPayload) SerializableUtils.fromData(from) : null;
            }

            return null;
        }

        private int getDimensionPixelSize(Context context, @DimenRes int dimenId) {

            return context.getResources().getDimensionPixelSize(dimenId);
        }

        @Override
        public void onClick(View v) {

            // When isPaying() reports true, the tap stops playback and shows the play overlay.
            // Otherwise it starts the GIF from the cached payload and shows progress until
            // onGifLoaded hides it.
            switch (v.getId()) {

                case R.id.image_view:

                    if (mImageView.isPaying()) {

                        mImageView.stop();
                        mPlayView.setVisibility(View.VISIBLE);
                    } else {

                        mImageView.setGiphy(mGiphyPayload);
                        mPlayView.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    break;

                default:

                    super.onClick(v);
                    break;
            }
        }

        /**
         * Called by GiphyView once the animated GIF is ready. It hides the progress bar shown when
         * playback was requested.
         */
        @Override
        public void onGifLoaded() {

            mProgressBar.setVisibility(View.GONE);
        }
    }
}
