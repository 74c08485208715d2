/*
 * Shows one owner's subscriptions of a given type as a RecyclerView list, read through a
 * content-provider join of subscriptions and profiles and sorted by sort_value. swapCursor appends
 * a one-row footer cursor with a MergeCursor, so item count, view types, ids and the
 * last-sort-value lookup all assume the final position is that footer. Local name search runs as a
 * FilterQueryProvider: setQuery drives the filter, runQuery wraps a fresh query in a name
 * selector, and each row holder highlights the match. Insert, delete and online-status helpers
 * write through the content resolver or database helper and then call DbUtils.notifyChange. A
 * pending action set beforehand is handed to the listener once, when the next non-null cursor is
 * swapped in.
 */
package gs.kama.myfriends.app.adapter.friends;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.blandware.android.atleap.loader.SimpleCursorRecyclerAdapter;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.BaseCursorRecyclerAdapter;
import gs.kama.myfriends.app.api.model.profile.Gender;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.SubscribedProfile;
import gs.kama.myfriends.app.api.provider.DefaultContract;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.api.provider.cursor.FilteredCursorFactory;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.fragment.friends.AbstractFriendsListFragment;
import gs.kama.myfriends.app.ui.view.TypefaceSpan;
import gs.kama.myfriends.app.util.DbUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.PicassoUtils;
import gs.kama.myfriends.app.util.UIUtils;

public class FriendsListAdapter extends BaseCursorRecyclerAdapter implements FilterQueryProvider {
    public static final Object TAG = FriendsListAdapter.class.getSimpleName();

    /**
     * _id of the appended footer row; getItemId compares against it to tell the footer from data
     * rows.
     */
    private static final long ITEM_ID_FOOTER = -2L;
    /**
     * Alias for profile._id, kept separate from _id, which carries the subscription row id.
     */
    private static final String PROFILE_ID = "profile_id";
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_FOOTER = 1;

    private final Fragment mFragment;
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final SubscribedProfile.Type mType;
    private final String mUserId;
    private final OnFriendClickListener mListener;
    private final int mAvatarSize;
    /**
     * Controls only the footer's height and visibility; changing it goes through setShowLoading so
     * the footer is rebound.
     */
    private boolean mShowLoading;
    /**
     * Current search text, null rather than empty; row holders read it for highlighting.
     */
    private String mQuery;

    /**
     * Consumed by the next non-null swapCursor and then cleared.
     */
    private PendingAction mPendingAction;

    /**
     * The fragment supplies the context, the owner id, the subscription type and the click
     * listener; registering this as the filter query provider routes filtering to runQuery.
     */
    public FriendsListAdapter(AbstractFriendsListFragment fragment) {
        super(fragment.getActivity(), DefaultContract.Subscription.SUBSCRIPTIONS_PROFILE_URI);
        mFragment = fragment;
        mContext = fragment.getActivity();
        mLayoutInflater = LayoutInflater.from(mContext);
        mType = fragment.getType();
        mUserId = fragment.getUserId();
        mListener = fragment;
        mAvatarSize = mContext.getResources().getDimensionPixelSize(R.dimen.friends_list_item_avatar);
        setFilterQueryProvider(this);
    }

    @Override
    protected String[] getProjection() {
        // Both joined tables have an _id column, so each is qualified and aliased to avoid
        // ambiguity.
        return new String[]{
                "subscriptions._id AS _id",
                "profile._id AS " + PROFILE_ID,
                "name",
                "surname",
                "nickname",
                "sex",
                "connectionType",
                "onlineState",
                "avatarStorageId",
                "userState",
                "sort_value"};
    }

    @Override
    protected String getSelection() {
        // The placeholders line up with getSelectionArgs; the filtered variant adds two userState
        // exclusions, so both methods must change together.
        String selection = "owner=? AND type=? AND filtered=?";
        if (isFiltered()) {
            selection += " AND userState != ? AND userState != ?";
        }
        return selection;
    }

    @Override
    protected String[] getSelectionArgs() {
        // Null owner or type become empty strings so no bound argument is null; e.g. unfiltered
        // gives {userId, type, "0"}, filtered gives {userId, type, "1", "DELETED", "DELETING"}.
        String userId = TextUtils.isEmpty(mUserId) ? "" : mUserId;
        String type = mType != null ? mType.name() : "";
        return isFiltered() ? new String[]{userId, type, "1", "DELETED", "DELETING"} : new String[]{userId, type, "0"};
    }

    /**
     * Hook for subclasses; returning false here selects the unfiltered rows (filtered = "0").
     */
    protected boolean isFiltered() {
        return false;
    }

    @Override
    protected String getSortOrder() {
        // Highest sort_value first, so the last data row holds the smallest value, which
        // getLastSortValue reads.
        return "sort_value DESC";
    }

    @Override
    public long getItemId(int position) {
        // Returns the profile id parsed as a long, or -1 for the footer, a missing cursor or a
        // non-digit id. The _id check comes first because the footer row has no profile_id column.
        long id = -1L;
        Cursor cursor = getCursorPosition(position);
        if (cursor != null && cursor.getLong(cursor.getColumnIndex("_id")) != ITEM_ID_FOOTER) {
            String digitId = cursor.getString(cursor.getColumnIndex(PROFILE_ID));
            if (TextUtils.isDigitsOnly(digitId)) {
                id = Long.parseLong(digitId);
            }
        }
        return id;
    }

    @Override
    public int getItemViewType(int position) {
        // Holds only while the footer row is present, which swapCursor guarantees for every
        // non-null cursor.
        return position == getItemCount() - 1 ? VIEW_TYPE_FOOTER : VIEW_TYPE_ITEM;
    }

    @Override
    public SimpleCursorRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SimpleCursorRecyclerAdapter.ViewHolder holder;
        if (viewType == VIEW_TYPE_FOOTER) {
            View androidView = LayoutInflater.from(getContext())
                    .inflate(R.layout.list_item_loading, parent, false);
            holder = new FooterViewHolder(androidView);
        } else {
            View view = mLayoutInflater.inflate(R.layout.list_item_friend, parent, false);
            holder = new FriendViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(SimpleCursorRecyclerAdapter.ViewHolder viewHolder, Cursor cursor) {
        if (viewHolder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
            footerViewHolder.bind();
        } else {
            FriendViewHolder chatViewHolder = (FriendViewHolder) viewHolder;
            chatViewHolder.bind(cursor);
        }
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        Cursor cursor;
        // Only a non-null cursor gets the footer and reaches the base swapCursor; a null cursor
        // just returns null here.
        if (newCursor == null) {
            cursor = null;
        } else {
            // The footer cursor has only an _id column, so code reading other columns on the last
            // row gets column index -1 and must skip it.
            MatrixCursor footerCursor = new MatrixCursor(new String[]{"_id"});
            footerCursor.addRow(new Long[]{ITEM_ID_FOOTER});
            Cursor[] cursors = new Cursor[]{newCursor, footerCursor};
            cursor = super.swapCursor(new MergeCursor(cursors));
            // Runs after the swap so the listener sees the new data.
            firePendingAction();
        }
        return cursor;
    }

    @Override
    public boolean isEmpty() {
        // Subtracts the footer: a count of 1 (footer only) means empty.
        return getItemCount() - 1 <= 0;
    }

    /**
     * Fires at most once: the action is cleared even when there is no listener.
     */
    private void firePendingAction() {
        if (mPendingAction != null) {
            if (mListener != null) {
                mListener.onPendingAction(mPendingAction);
            }
            this.mPendingAction = null;
        }
    }

    public void setPendingAction(PendingAction pendingAction) {
        this.mPendingAction = pendingAction;
    }


    public boolean isShowLoading() {
        return mShowLoading;
    }

    public void setShowLoading(boolean showLoading) {
        mShowLoading = showLoading;
        // Rebinds all rows so the footer picks up its new height.
        notifyDataSetChanged();
    }

    /**
     * Reads sort_value from position count - 2, the last data row before the footer; e.g. 21 items
     * read position 19. Returns 0 when there are no items.
     */
    public long getLastSortValue() {
        long sortValue = 0L;
        int count = getItemCount();
        if (count != 0) {
            int lastPosition = count - 2;
            Cursor cursor = getCursorPosition(lastPosition);
            if (cursor != null) {
                sortValue = cursor.getLong(cursor.getColumnIndex("sort_value"));
            }
        }
        return sortValue;
    }

    /**
     * Skips the insert when an unfiltered subscription for this profile, owner and type already
     * exists, and only notifies; otherwise stamps owner, type and filtered=false onto the item and
     * inserts it.
     */
    public void insertItem(SubscribedProfile item) {
        if (item == null) {
            return;
        }
        String selection = getSelections();
        // Argument order must match getSelections: profile_id, owner, type, filtered.
        String[] selectionArgs = new String[]{item.getProfile().getId(), this.mUserId, this.mType.name(),
                String.valueOf(0)};
        Cursor cursor = getContext().getContentResolver().query(DefaultContract.Subscription.SUBSCRIPTIONS_URI, null,
                selection, selectionArgs, null);

        // A failing lookup falls through to the insert; the finally block closes the cursor in
        // every path.
        try {
            if (cursor != null && cursor.getCount() >= 1) {
                item.notifyChange(false);
                return;
            }
        } catch (Exception e) {
            // Failed to check for an existing subscription, insert it anyway
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // The row is written through the database helper, and notifyChange(false) is called after
        // a successful insert.
        DefaultDatabaseHelper dbHelper = DefaultDatabaseHelper.getInstance(getContext());
        try {
            item.setOwner(mUserId);
            item.setType(mType);
            item.setFiltered(false);
            item.insert(dbHelper);
            item.notifyChange(false);
        } catch (Exception e) {
            L.e("Cannot insert new subscription.", e);
        }
    }

    /**
     * Shared by insertItem and removeIfExists, with four placeholders in the order profile_id,
     * owner, type, filtered.
     */
    private String getSelections() {
        return "profile_id = ? AND owner = ? AND type = ? AND filtered = ?";
    }

    /**
     * Null or empty ids do nothing; only unfiltered rows of this owner and type are deleted, and
     * observers are notified only when at least one row went away.
     */
    public void removeIfExists(String friendId) {
        if (!TextUtils.isEmpty(friendId)) {
            String selection = getSelections();
            String[] selectionArgs = new String[]{friendId, this.mUserId, this.mType.name(), String.valueOf(0)};
            int deleted = getContext().getContentResolver().
                    delete(DefaultContract.Subscription.SUBSCRIPTIONS_URI, selection, selectionArgs);
            if (deleted > 0) {
                DbUtils.notifyChange(SubscribedProfile.class);
            }
        }
    }

    /**
     * Writes only onlineState to that profile's URI and notifies when at least one row changed.
     */
    public void updateOnlineStatus(Profile object) {
        if (object == null) {
            return;
        }
        ContentValues updateValues = new ContentValues();
        updateValues.put("onlineState", object.getOnlineState().name());
        int updated = getContext().getContentResolver().
                update(DefaultContract.Profile.getProfileUri(object.getId()), updateValues, null, null);
        if (updated > 0) {
            DbUtils.notifyChange(Profile.class);
        }
    }

    public void setQuery(String query) {
        // Empty is normalized to null so switching between "" and null does not count as a change;
        // e.g. "" to "ann" refilters, "ann" to "" clears.
        if (TextUtils.isEmpty(query)) {
            query = null;
        }
        if (!TextUtils.equals(query, mQuery)) {
            L.i("Friends query change to: " + query);
            mQuery = query;
            updateFiltering();
        }
    }

    public String getQuery() {
        return mQuery;
    }

    /**
     * Passes the current query, possibly null, to the filter; an empty query also calls restart
     * with the fragment.
     */
    protected void updateFiltering() {
        L.i("Friends list apply local filter: " + mQuery);
        Filter filter = getFilter();
        if (filter != null) {
            getFilter().filter(mQuery);
            if (TextUtils.isEmpty(mQuery)) {
                // Update cursor
                restart(mFragment);
            }
        }
    }


    @Override
    public Cursor runQuery(CharSequence constraint) {
        Cursor cursor;
        cursor = query();
        if (!TextUtils.isEmpty(constraint)) {
            cursor = FilteredCursorFactory.createUsingSelector(cursor,
                    new FilteredNameSelector(cursor, constraint.toString()));
        }
        return cursor;
    }

    public enum PendingAction {
        FRIENDS_LOADED
    }

    public class FooterViewHolder extends BaseCursorRecyclerAdapter.ViewHolderExt {
        private final int mLoadingViewHeight;

        public FooterViewHolder(View itemView) {
            super(itemView);
            // Read once per holder and reused on every bind.
            mLoadingViewHeight = getContext().getResources().getDimensionPixelSize(R.dimen.loading_view_height);
        }

        public void bind() {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Hidden footers keep a 1-pixel height and are GONE; shown ones use the loading
            // height.
            layoutParams.height = isShowLoading() ? mLoadingViewHeight : 1;
            itemView.setLayoutParams(layoutParams);
            itemView.setVisibility(isShowLoading() ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Caches the row's profile id and deletion flag during bind so onClick can act on them later;
     * its mUserId shadows the adapter's owner id.
     */
    private class FriendViewHolder extends SimpleCursorRecyclerAdapter.ViewHolder implements View.OnClickListener {
        private final TextView mNameTextView;
        private final TextView mNickNameTextView;
        private final ImageView mAvatarImageView;
        private final View mOnlineIndicator;
        private boolean isDeletedProfile;
        private String mUserId;

        public FriendViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mAvatarImageView = (ImageView) itemView.findViewById(R.id.avatar);
            mNameTextView = (TextView) itemView.findViewById(R.id.name);
            mNickNameTextView = (TextView) itemView.findViewById(R.id.user_nickname);
            mOnlineIndicator = itemView.findViewById(R.id.online_indicator);
            itemView.findViewById(R.id.chat_button).setOnClickListener(this);
        }

        public void bind(Cursor cursor) {
            // This is the row's profile id, not the adapter's owner id.
            this.mUserId = cursor.getString(cursor.getColumnIndex(PROFILE_ID));
            this.isDeletedProfile = isDeleted(cursor);

            bindAvatar(mAvatarImageView, cursor);
            bindName(mNameTextView, cursor);
            bindNickName(mNickNameTextView, cursor);
            bindIndicator(mOnlineIndicator, cursor);
        }

        /**
         * Both accessors read and write the adapter's mQuery; setQuery here bypasses the
         * empty-to-null normalization and the refiltering of the outer setQuery.
         */
        public String getQuery() {
            return mQuery;
        }

        public void setQuery(String query) {
            mQuery = query;
        }

        private void bindAvatar(ImageView imageView, Cursor cursor) {
            // Deleted profiles ignore their stored columns and get the MALE default with storage
            // id 0.
            Gender gender = Gender.MALE;
            long avatarStorageId = 0L;
            if (!isDeletedProfile) {
                gender = Gender.create(cursor.getString(cursor.getColumnIndex("sex")));
                avatarStorageId = cursor.getLong(cursor.getColumnIndex("avatarStorageId"));
            }
            PicassoUtils.updateProfileAvatar(imageView, mAvatarSize, gender, avatarStorageId, TAG);
        }

        private void bindName(TextView view, Cursor cursor) {
            if (isDeletedProfile) {
                // Deleted rows show a localized placeholder with HTML markup stripped and are
                // never highlighted.
                String string = Localization.getString("$userName.deleted");
                view.setText(Html.fromHtml(string).toString());
            } else {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String surname = cursor.getString(cursor.getColumnIndex("surname"));
                // A missing connectionType counts as WEB; any other type prefixes the name with a
                // phone icon span.
                Profile.ConnectionType connectionType = Profile.ConnectionType.WEB;
                String connectionTypeString = cursor.getString(cursor.getColumnIndex("connectionType"));
                if (!TextUtils.isEmpty(connectionTypeString)) {
                    connectionType = Profile.ConnectionType.create(connectionTypeString);
                }
                String fullName = name + " " + surname;
                if (connectionType == Profile.ConnectionType.WEB) {
                    view.setText(fullName);
                } else {
                    SpannableString text = UIUtils.getImageSpannableString(view.getContext(), fullName, R.drawable.ic_phone_grey_24dp);
                    view.setText(text);
                }
                highlightQuery(view);
            }
        }

        private void bindNickName(TextView view, Cursor cursor) {
            String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            if (!TextUtils.isEmpty(nickname)) {
                view.setText(nickname);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }

        /**
         * Highlights only the first case-insensitive match; e.g. name "Anna Smith" with query "sm"
         * spans indices 5 to 7.
         */
        private void highlightQuery(TextView view) {
            String filter = getQuery();
            if (!TextUtils.isEmpty(filter)) {
                String name = view.getText().toString();
                SpannableString highlightedName = new SpannableString(name);
                int startIndex = name.toLowerCase().indexOf(filter.toLowerCase());
                if (startIndex >= 0) {
                    // Colour and typeface spans cover the same range, so the match gets both.
                    highlightedName.setSpan(new ForegroundColorSpan(0xff3f51b5), startIndex,
                            startIndex + filter.length(), 0);
                    highlightedName.setSpan(new TypefaceSpan(mContext, 6), startIndex,
                            startIndex + filter.length(), 0);
                    view.setText(highlightedName);
                }
            }
        }

        /**
         * Deleted rows hide the indicator; otherwise its background comes from the parsed online
         * state.
         */
        private void bindIndicator(View view, Cursor cursor) {
            if (isDeletedProfile) {
                view.setVisibility(View.GONE);
            } else {
                String onlineStateString = cursor.getString(cursor.getColumnIndex("onlineState"));
                Profile.OnlineState onlineState = Profile.OnlineState.create(onlineStateString);
                view.setBackgroundResource(Profile.getBackgroundOnlineState(onlineState));
                view.setVisibility(View.VISIBLE);
            }
        }

        /**
         * An empty name counts as deleted; otherwise only DELETED or DELETING do, and a missing
         * userState counts as ACTIVE, e.g. name "Ann" with null state is not deleted.
         */
        private boolean isDeleted(Cursor cursor) {
            boolean isDeleted = true;
            String name = cursor.getString(cursor.getColumnIndex("name"));
            if (!TextUtils.isEmpty(name)) {
                Profile.UserState userState = Profile.UserState.ACTIVE;
                String userStateString = cursor.getString(cursor.getColumnIndex("userState"));
                if (!TextUtils.isEmpty(userStateString)) {
                    userState = Profile.UserState.create(userStateString);
                }
                isDeleted = userState == Profile.UserState.DELETED || userState == Profile.UserState.DELETING;
            }
            return isDeleted;
        }

        @Override
        public void onClick(View view) {
            // Clicks without a profile id or on deleted rows are ignored; the chat button calls
            // onChatClick, any other view, including the row itself, calls onUserClick.
            if (!TextUtils.isEmpty(mUserId) && !isDeletedProfile) {
                switch (view.getId()) {
                    case R.id.chat_button:
                        mListener.onChatClick(mUserId);
                        break;
                    default:
                        mListener.onUserClick(mUserId);
                        break;
                }
            }
        }
    }

    /**
     * Keeps a row when its name or surname contains the filter, both lowercased and trimmed;
     * column indices come from the cursor given at construction.
     */
    private static class FilteredNameSelector implements FilteredCursorFactory.Selector {
        private final int nameIndex;
        private final int surnameIndex;
        private final String mFilter;

        private FilteredNameSelector(Cursor cursor, String filter) {
            // Lowercased and trimmed once; e.g. " Ann " becomes "ann", which matches the name
            // "Joanna".
            this.mFilter = filter.toLowerCase().trim();
            this.nameIndex = cursor.getColumnIndex("name");
            this.surnameIndex = cursor.getColumnIndex("surname");
        }

        @Override
        public boolean select(Cursor cursor) {
            String name = getString(cursor, nameIndex);
            String surname = getString(cursor, surnameIndex);
            return contains(name, mFilter) || contains(surname, mFilter);
        }

        private String getString(Cursor cursor, int columnIndex) {
            // Null or empty values are returned unchanged, and contains rejects them.
            String string = cursor.getString(columnIndex);
            if (!TextUtils.isEmpty(string)) {
                string = string.toLowerCase().trim();
            }
            return string;
        }

        private boolean contains(String string, String mFilter) {
            return !TextUtils.isEmpty(string) && string.contains(mFilter);
        }
    }
}
