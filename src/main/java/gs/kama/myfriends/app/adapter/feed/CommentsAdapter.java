/*
 * Lists the comments of one feed action from a content-provider cursor, with a header row at
 * position 0. The query uses a fixed column projection and passes the action id as both selection
 * arguments. The header offers to load more comments or shows progress, and collapses once nothing
 * is left to load. Comment rows show the author, avatar, time, text and likes, and route taps to
 * the OnActionListener. One comment can be selected by id; every selection change is reported to
 * the listener and redraws all rows. A pending action set by the caller is delivered once, on the
 * next cursor swap.
 */
package gs.kama.myfriends.app.adapter.feed;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blandware.android.atleap.loader.SimpleCursorRecyclerAdapter;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.BaseCursorRecyclerAdapter;
import gs.kama.myfriends.app.api.model.feed.Comment;
import gs.kama.myfriends.app.api.model.feed.Comments;
import gs.kama.myfriends.app.api.model.profile.Gender;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.provider.DefaultContract;
import gs.kama.myfriends.app.ui.listener.ProtectedClickListener;
import gs.kama.myfriends.app.ui.view.HashTagsTextView;
import gs.kama.myfriends.app.ui.view.LikeTextView;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.DateUtils;
import gs.kama.myfriends.app.util.PicassoUtils;
import gs.kama.myfriends.app.util.SerializableUtils;

public class CommentsAdapter extends BaseCursorRecyclerAdapter {

    private static final int ITEM_TYPE_HEADER = 0;
    private static final int ITEM_TYPE_COMMENT = 1;
    private final LayoutInflater mLayoutInflater;
    private final OnActionListener mActionListener;
    private final OnCommentsLoadMoreListener mCommentsLoadMoreListener;
    private final long mActionId;
    /**
     * Boxed so that null can mean no selection; comparisons unbox it only after a null check,
     * which avoids a NullPointerException.
     */
    @Nullable private Long mSelectedCommentId;
    /**
     * Pixel size of the avatar dimension, read once and passed to the avatar loader for each row.
     */
    private final int mCommentAvatarWidth;
    private boolean mCommentsLoading;
    /**
     * Held until the next swapCursor, then handed to the load-more listener and cleared.
     */
    private PendingAction mPendingAction;

    public CommentsAdapter(Context context, long actionId, OnActionListener actionListener, OnCommentsLoadMoreListener commentsLoadMoreListener) {
        super(context, DefaultContract.Comment.FEED_WITH_COMMENTS_URI);
        mActionId = actionId;
        mActionListener = actionListener;
        mCommentsLoadMoreListener = commentsLoadMoreListener;
        mLayoutInflater = LayoutInflater.from(context);
        mCommentAvatarWidth = context.getResources().getDimensionPixelSize(R.dimen.feed_list_item_avatar);
    }

    /**
     * The binders look up each column by name, so the order here does not matter to them.
     */
    @Override protected String[] getProjection() {
        return new String[]{
                "_id",
                "storage_id",
                "description",
                "like_count",
                "liked",
                "creation_date",
                "author_id",
                "name",
                "surname",
                "sex",
                "avatarCandidateStorageId",
                "content_type",
                "comments"
        };
    }

    @Override protected String[] getSelectionArgs() {
        String actionId = Long.toString(mActionId);
        return new String[] { actionId, actionId };
    }

    // The first position holds the "load more comments" header
    @Override public int getItemViewType(int position) {
        return position == 0 ? ITEM_TYPE_HEADER : ITEM_TYPE_COMMENT;
    }

    @Override public SimpleCursorRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolderExt viewHolder;
        if (viewType == ITEM_TYPE_HEADER) {
            View view = mLayoutInflater.inflate(R.layout.list_item_comments_more, parent, false);
            viewHolder = new HeaderViewHolder(view, mCommentsLoadMoreListener);
        } else {
            View view = mLayoutInflater.inflate(R.layout.list_item_comment_simple, parent, false);
            viewHolder = new CommentViewHolder(view, mActionListener);
        }
        return viewHolder;
    }

    @Override public void onBindViewHolder(SimpleCursorRecyclerAdapter.ViewHolder viewHolder, Cursor cursor) {
        if (viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            headerViewHolder.bind(cursor);
        } else {
            CommentViewHolder commentViewHolder = (CommentViewHolder) viewHolder;
            commentViewHolder.bind(cursor);
        }
    }

    /**
     * The header at position 0, and any position with no cursor row, get -1; every other row uses
     * its _id column.
     */
    @Override public long getItemId(int position) {
        long itemId = -1;
        if (position > 0) {
            Cursor cursor = getCursorPosition(position);
            if (cursor != null) {
                itemId = cursor.getLong(cursor.getColumnIndex("_id"));
            }
        }
        return itemId;
    }

    public void setCommentsLoading(boolean loading) {
        mCommentsLoading = loading;
        // Only the header reflects the loading state, so only position 0 is redrawn.
        notifyItemChanged(0);
    }

    /**
     * The listener is told before the rows redraw; passing the same id again still notifies the
     * listener and redraws.
     */
    public void setSelectedCommentId(@Nullable Long commentId) {
        mSelectedCommentId = commentId;
        mActionListener.onCommentSelected(mSelectedCommentId);
        notifyDataSetChanged();
    }

    @Nullable public Long getSelectedCommentId() {
        return mSelectedCommentId;
    }

    @Override public boolean isEmpty() {
        // The header always counts as one row, so a list that holds only the header is empty.
        return getItemCount() <= 1;
    }

    public void setPendingAction(PendingAction action) {
        mPendingAction = action;
    }

    /**
     * The pending action waits until new data has been swapped in and fires after the base swap,
     * whatever cursor was passed.
     */
    @Override public Cursor swapCursor(Cursor c) {
        Cursor cursor = super.swapCursor(c);
        firePendingAction();
        return cursor;
    }

    private void firePendingAction() {
        if (mPendingAction != null) {
            if (mCommentsLoadMoreListener != null)
                mCommentsLoadMoreListener.onPendingAction(mPendingAction);
            // Cleared even when there is no load-more listener, so an action is delivered at most
            // once.
            mPendingAction = null;
        }
    }

    /**
     * The comments column holds a serialized Comments object; a null blob gives null.
     */
    @Nullable private Comments getComments(Cursor cursor) {
        byte[] bytes = cursor.getBlob(cursor.getColumnIndex("comments"));
        return bytes == null ? null : (Comments) SerializableUtils.fromData(bytes);
    }

    protected class CommentViewHolder extends ViewHolderExt implements
            View.OnClickListener,
            OnHashTagClickListener,
            OnProfileClickListener {

        private final View mRootView;
        private final ImageView mAuthorAvatarImageView;
        private final TextView mAuthorNameTextView;
        private final TextView mTimeTextView;
        private final HashTagsTextView mCommentTextView;
        private final LikeTextView mLikesTextView;
        private final View mDivider;
        private final OnActionListener mActionListener;
        private String mAuthorId;
        private long mCommentId;
        private Comment mLikeable;
        /**
         * Shared by the root view, the avatar and the likes view; the view id decides the action.
         */
        private ProtectedClickListener mActionsClickListener = new ProtectedClickListener() {
            @Override public void onClickPerformed(View view) {
                switch (view.getId()) {
                    case R.id.root_view:
                        // Tapping the selected comment deselects it, and tapping any other comment
                        // selects it.
                        if (mSelectedCommentId != null && mSelectedCommentId == mCommentId) {
                            setSelectedCommentId(null);
                        } else {
                            setSelectedCommentId(mCommentId);
                        }
                        mActionsClickListener.reset();
                        break;
                    case R.id.comment_author_avatar:
                        // An avatar tap opens the author's profile, passing true for showProfile.
                        mActionListener.onProfileClick(mAuthorId, true);
                        break;
                    case R.id.comment_likes:
                        // Passes the Comment built in the last bind, so it carries that row's like
                        // count and liked state.
                        mActionListener.onLikeClick(mLikeable);
                        break;
                }
            }
        };

        public CommentViewHolder(View itemView, OnActionListener actionListener) {
            super(itemView);
            mActionListener = actionListener;
            mRootView = itemView.findViewById(R.id.root_view);
            mRootView.setOnClickListener(mActionsClickListener);
            mAuthorAvatarImageView = (ImageView) itemView.findViewById(R.id.comment_author_avatar);
            mAuthorAvatarImageView.setOnClickListener(mActionsClickListener);
            mAuthorNameTextView = (TextView) itemView.findViewById(R.id.author_name);
            mTimeTextView = (TextView) itemView.findViewById(R.id.time);
            mCommentTextView = (HashTagsTextView) itemView.findViewById(R.id.comment);
            mCommentTextView.setHashTagClickListener(this);
            mCommentTextView.setProfileClickListener(this);
            mLikesTextView = (LikeTextView) itemView.findViewById(R.id.comment_likes);
            mLikesTextView.setOnClickListener(mActionsClickListener);
            mLikesTextView.setShowLabel(true);
            mDivider = itemView.findViewById(R.id.divider);
        }

        public void bind(Cursor cursor) {
            mAuthorId = cursor.getString(cursor.getColumnIndex("author_id"));
            mCommentId = cursor.getLong(cursor.getColumnIndex("_id"));
            // The selected comment gets its own background and every other row is white; setting
            // both cases keeps a recycled row from holding on to an old highlight.
            mRootView.setBackgroundColor(getContext().getResources().getColor(
                    mSelectedCommentId != null && mSelectedCommentId == mCommentId ? R.color.selected_comment : R.color.white)
            );

            String name = cursor.getString(cursor.getColumnIndex("name"));
            String surname = cursor.getString(cursor.getColumnIndex("surname"));
            Gender gender = Gender.create(cursor.getString(cursor.getColumnIndex("sex")));

            long storageId;
            String actionAuthorId = cursor.getString(cursor.getColumnIndex("author_id"));
            ProfileWrapper profileEntity = ProfileWrapper.current();
            // For the signed-in user's own comments, the avatar comes from the current profile
            // when one is loaded, instead of from the cursor's storage_id.
            if (AccountUtils.isCurrentUserId(actionAuthorId) && profileEntity != null && profileEntity.getProfile() != null) {
                storageId = profileEntity.getProfile().getAvatarStorageId();
            } else {
                storageId = cursor.getLong(cursor.getColumnIndex("storage_id"));
            }
            PicassoUtils.updateProfileAvatar(mAuthorAvatarImageView, mCommentAvatarWidth, gender, storageId);

            // A row with an empty name shows a fixed placeholder text instead of the author's
            // name.
            if (!TextUtils.isEmpty(name)) {
                mAuthorNameTextView.setText(String.format("%s %s", name, surname));
            } else {
                mAuthorNameTextView.setText("$userName.deleted");
            }

            long dateTime = cursor.getLong(cursor.getColumnIndex("creation_date"));
            String commentText = cursor.getString(cursor.getColumnIndex("description"));
            boolean liked = cursor.getInt(cursor.getColumnIndex("liked")) > 0;
            int likeCount = cursor.getInt(cursor.getColumnIndex("like_count"));
            // Rebuilt on every bind from the row's id, like count and liked flag, together with
            // the adapter's action id.
            mLikeable = new Comment(mCommentId, mActionId, likeCount, liked);
            mTimeTextView.setText(DateUtils.getFormattedDate(dateTime));
            mCommentTextView.setText(commentText);
            mLikesTextView.setLikeable(mLikeable);
            // Compares the cursor's row position with the adapter's last index to hide the divider
            // below the final row.
            boolean isLastPosition = cursor.getPosition() == getItemCount() - 1;
            mDivider.setVisibility(isLastPosition ? View.GONE : View.VISIBLE);
        }

        @Override public void onHashTagClick(String hashTag) {
            mActionListener.onHashTagClick(hashTag);
        }

        @Override public void onProfileClick(String profileId) {
            // Profile links inside the comment text go to the same callback as avatar taps.
            mActionListener.onProfileClick(profileId, true);
        }
    }

    public class HeaderViewHolder extends ViewHolderExt {

        private final OnCommentsLoadMoreListener mCommentsLoadMoreListener;
        private final View mLoadMoreTextView;
        private final View mProgress;
        private final int mMoreCommentsViewHeight;
        private final ProtectedClickListener mClickListener = new ProtectedClickListener() {
            @Override public void onClickPerformed(View view) {
                switch (view.getId()) {
                    case R.id.more_comments_text_view:
                        // Sends the action id and the id from getLastCommentId, which may be null.
                        mCommentsLoadMoreListener.onCommentsLoadMoreClick(mActionId, getLastCommentId());
                        break;
                }
            }
        };

        public HeaderViewHolder(View itemView, OnCommentsLoadMoreListener loadMoreListener) {
            super(itemView);
            mCommentsLoadMoreListener = loadMoreListener;
            mLoadMoreTextView = itemView.findViewById(R.id.more_comments_text_view);
            mLoadMoreTextView.setOnClickListener(mClickListener);
            mProgress = itemView.findViewById(R.id.progress);
            mMoreCommentsViewHeight = getContext().getResources().getDimensionPixelSize(R.dimen.post_comments_more_height);
        }

        /**
         * Example: a total of 12 with an item count of 10 gives 3 more comments. The header is
         * left out of that count.
         */
        public void bind(Cursor cursor) {
            int moreCommentsCount = 0;
            Comments comments = getComments(cursor);
            if (comments != null) {
                int count = getItemCount() - 1;
                moreCommentsCount = comments.getTotal() - count;
            }

            mLoadMoreTextView.setVisibility(mCommentsLoading ? View.GONE : View.VISIBLE);
            mProgress.setVisibility(mCommentsLoading ? View.VISIBLE : View.GONE);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // The header shrinks to 1 pixel only when no comments remain, a count that may be zero
            // or negative, and nothing is loading. While loading, it keeps its full height so the
            // progress view shows.
            layoutParams.height = moreCommentsCount <= 0 && !mCommentsLoading ? 1 : mMoreCommentsViewHeight;
            itemView.setLayoutParams(layoutParams);
        }

        /**
         * Reads adapter position 1, the first row after the header; returns null if there is no
         * cursor row there.
         */
        private Long getLastCommentId() {
            Cursor cursor = getCursorPosition(1);
            return cursor == null ? null : cursor.getLong(cursor.getColumnIndex("_id"));
        }

    }

    /**
     * Delivered through OnCommentsLoadMoreListener.onPendingAction after the next cursor swap.
     */
    public enum PendingAction {
        LOADED, INITIATED, NEW_COMMENT
    }
}
