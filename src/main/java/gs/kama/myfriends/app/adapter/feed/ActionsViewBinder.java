/*
 * Fills the views of each feed list row from the current cursor row. setViewValue receives a view
 * id in its columnIndex argument and hands the view to a bind method, which reads that row's
 * columns, stores ids in view tags and attaches shared listeners. Clicks return through
 * mActionsClickListener, which reads those tags and calls the adapter's action listener, passing
 * likes, comment and comment-button clicks on to clickActionDetails. Picasso loads record the
 * requested URI and size in tags so rebinding an unchanged row skips the reload. Open comment
 * panes are remembered per action id in mOpenedComments, and getLikeViewTag builds the string tags
 * that let a double-tapped image find its like views.
 */
package gs.kama.myfriends.app.adapter.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blandware.android.atleap.loader.SimpleCursorRecyclerAdapter;
import com.squareup.picasso.Callback;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.Album;
import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.model.feed.Comment;
import gs.kama.myfriends.app.api.model.feed.Comments;
import gs.kama.myfriends.app.api.model.feed.Likeable;
import gs.kama.myfriends.app.api.model.feed.PostAction;
import gs.kama.myfriends.app.api.model.feed.PostActionImpl;
import gs.kama.myfriends.app.api.model.profile.Gender;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.util.MetadataUtils;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.fragment.feed.FeedListFragment;
import gs.kama.myfriends.app.ui.listener.ProtectedClickListener;
import gs.kama.myfriends.app.ui.view.HashTagsTextView;
import gs.kama.myfriends.app.ui.view.LikeTextView;
import gs.kama.myfriends.app.ui.view.PostActionsView;
import gs.kama.myfriends.app.ui.view.SlidingPaneLayout;
import gs.kama.myfriends.app.ui.view.image.GesturesImageView;
import gs.kama.myfriends.app.ui.view.image.LikeImageView;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.DateUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.PicassoUtils;
import gs.kama.myfriends.app.util.SerializableUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance serves every row the adapter binds, so its fields (feed type, hash tag, open
 * comment panes) are shared across all rows rather than kept per row.
 */
class ActionsViewBinder implements SimpleCursorRecyclerAdapter.ViewBinder {
    private final LayoutInflater mLayoutInflater;
    private final ActionAdapter mAdapter;

    /**
     * Both values are copied from the adapter once in the constructor and are read only by
     * getLikeViewTag, which puts them into the like-view tags.
     */
    private final Action.FeedType mFeedType;
    private final String mHashTag;

    /**
     * Only stored and returned by the accessors below; none of the bind methods read it.
     */
    private String mQuery;

    /**
     * Pixel width of one comment action button, used in bindComments to work out how far a comment
     * pane slides to uncover its visible buttons.
     */
    private final int mButtonWidth;
    /**
     * Pixel size requested for comment author avatars and for the current user's avatar in the
     * new-comment row.
     */
    private final int mCommentAvatarWidth;

    /**
     * Passed to every comment's SlidingPaneLayout as its background color while opened.
     */
    private final int mOpenedBackgroundColor = Color.parseColor("#f5f7fa");

    // Positions of comments with an open sliding pane, keyed by action id
    @SuppressLint("UseSparseArrays")
    private final Map<Long, Set<Integer>> mOpenedComments = new HashMap<>();

    /**
     * Shared by most clickable views in a row and routes on the clicked view's id. Each case reads
     * the tag its bind method set. Any id not listed falls to the default branch, which unboxes
     * TAG_ACTION_ID, so a view that reaches it must carry that Long tag.
     */
    private ProtectedClickListener mActionsClickListener = new ProtectedClickListener() {
        @Override
        public void onClickPerformed(View view) {
            switch (view.getId()) {
                case R.id.image: {
                    // A missing TAG_IMAGE_FAILED tag counts as not failed; loadImage's Picasso
                    // callback sets it to true or false.
                    boolean imageFailed = view.getTag(R.id.TAG_IMAGE_FAILED) == null ? false : (boolean) view.getTag(R.id.TAG_IMAGE_FAILED);
                    long storageId = (Long) view.getTag(R.id.TAG_STORAGE_ID);
                    if (imageFailed) {
                        // Clearing the stored URI makes loadImage's unchanged-request check fail,
                        // so the same image is requested again instead of being skipped.
                        view.setTag(R.id.TAG_URI, null);
                        // The retry asks for a square of the adapter's image size, so loadImage
                        // sets the height to round(size * size / size), which is the image size
                        // itself, whatever the original width and height were.
                        loadImage((ImageView) view, storageId, mAdapter.getImageSize(), mAdapter.getImageSize());
                    } else {
                        long actionId = (Long) view.getTag(R.id.TAG_ACTION_ID);
                        mAdapter.getOnActionListener().onActionImageClick(view, actionId);
                    }
                }
                break;
                // Post author avatar, name and date all open the author's profile with false as
                // the second argument; comment avatars and the user's own avatar pass true.
                case R.id.author_avatar: {
                    String userId = (String) view.getTag(R.id.TAG_USER_ID);
                    mAdapter.getOnActionListener().onProfileClick(userId, false);
                }
                break;
                case R.id.user_avatar: {
                    // The new-comment avatar has no TAG_USER_ID tag, so the id comes from the
                    // current account.
                    String userId = AccountUtils.getCurrentUserId();
                    mAdapter.getOnActionListener().onProfileClick(userId, true);
                }
                break;
                case R.id.comment_author_avatar: {
                    String userId = (String) view.getTag(R.id.TAG_USER_ID);
                    mAdapter.getOnActionListener().onProfileClick(userId, true);
                }
                break;
                case R.id.author_name: {
                    String userId = (String) view.getTag(R.id.TAG_USER_ID);
                    mAdapter.getOnActionListener().onProfileClick(userId, false);
                }
                break;
                case R.id.post_date: {
                    String userId = (String) view.getTag(R.id.TAG_USER_ID);
                    mAdapter.getOnActionListener().onProfileClick(userId, false);
                }
                break;
                case R.id.load_more_view: {
                    mAdapter.getOnActionListener().onLoadMore();
                }
                break;

                // Likes, comment counters, the more-comments link and the new-comment field all
                // reach this branch and are told apart in clickActionDetails.
                default: {
                    long actionId = (Long) view.getTag(R.id.TAG_ACTION_ID);
                    clickActionDetails(actionId, view);
                }
                break;
            }
        }
    };

    /**
     * Only a double tap on the post image reacts; every other id is ignored.
     */
    private GesturesImageView.OnDoubleClickListener mDoubleClickListener = new GesturesImageView.OnDoubleClickListener() {
        @Override
        public void onDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.image:
                    onImageDoubleClick(v);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Given to comment text views so a tapped profile link in a comment opens that profile.
     */
    private OnProfileClickListener mProfileClickListener = new OnProfileClickListener() {
        @Override
        public void onProfileClick(String profileId) {
            mAdapter.getOnActionListener().onProfileClick(profileId, true);
        }
    };

    /**
     * Feed type and hash tag are read from the adapter only here, so the binder reflects the
     * adapter's values at the time it was built. Dimensions are converted to whole pixels.
     */
    public ActionsViewBinder(Context context, ActionAdapter adapter) {
        mLayoutInflater = LayoutInflater.from(context);
        mAdapter = adapter;
        mFeedType = adapter.getFeedType();
        mHashTag = adapter.getHashTag();

        Resources res = context.getResources();
        mButtonWidth = res.getDimensionPixelSize(R.dimen.comment_action_button_width);
        mCommentAvatarWidth = res.getDimensionPixelSize(R.dimen.feed_list_item_avatar);
    }


    public String getQuery() {
        return mQuery;
    }

    public void setQuery(String query) {
        mQuery = query;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean result = true;

        switch (columnIndex) {
            case R.id.image:
                bindImage((GesturesImageView) view, cursor);
                break;

            case R.id.description:
                bindDescription((HashTagsTextView) view, cursor);
                break;

            case R.id.more:
                bindMore((PostActionsView) view, cursor);
                break;

            case R.id.author_avatar:
                bindAvatar((ImageView) view, cursor);
                break;

            case R.id.author_name:
                bindName((TextView) view, cursor);
                break;

            case R.id.big_like_view:
                bindBigHeart(view, cursor);
                break;

            case R.id.likes:
                bindLikes((LikeTextView) view, cursor);
                break;

            case R.id.comments:
                bindCommentsCount((TextView) view, cursor);
                break;

            case R.id.post_date:
                bindDate((TextView) view, cursor);
                break;

            case R.id.comments_layout:
                bindComments((ViewGroup) view, cursor);
                break;

            case R.id.new_comment_layout:
                bindNewComment((ViewGroup) view, cursor);
                break;

            case R.id.load_more_view:
                bindLoadMore(view, cursor);
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    /**
     * The avatar is tagged and made clickable even for a deleted profile. Its defaults (male,
     * storage id 0) are what PicassoUtils receives for deleted profiles.
     */
    private void bindAvatar(ImageView view, Cursor cursor) {
        String profileId = cursor.getString(cursor.getColumnIndex("profile_id"));

        view.setTag(R.id.TAG_USER_ID, profileId);
        view.setOnClickListener(mActionsClickListener);

        Gender gender = Gender.MALE;
        long avatarStorageId = 0;

        if (!isDeleted(cursor)) {
            // For the signed-in user the avatar comes from the in-memory profile instead of the
            // row, so the gender stays at the male default. If no current profile wrapper exists,
            // storage id 0 is used.
            if (AccountUtils.isCurrentUserId(profileId)) {
                ProfileWrapper wrapper = ProfileWrapper.current();
                if (wrapper != null) {
                    avatarStorageId = wrapper.getProfile().getAvatarStorageId();
                }
            } else {
                gender = Gender.create(cursor.getString(cursor.getColumnIndex("sex")));
                avatarStorageId = cursor.getLong(cursor.getColumnIndex("avatarStorageId"));
            }
        }

        PicassoUtils.updateProfileAvatar(view, mAdapter.getAvatarSize(), gender, avatarStorageId);
    }

    /**
     * A row counts as deleted when its name column is empty (see isDeleted). Html.fromHtml
     * followed by toString turns the localized text into plain text without markup.
     */
    private void bindName(TextView view, Cursor cursor) {
        if (isDeleted(cursor)) {
            String notFound = Localization.getString("$Page410.textUserDeleted");
            view.setText(Html.fromHtml(notFound).toString());
            // Recycled views may still hold a listener from an earlier row, so it is cleared for a
            // deleted profile to keep the text from opening a profile.
            view.setOnClickListener(null);
        } else {
            String profileId = cursor.getString(cursor.getColumnIndex("profile_id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String surName = cursor.getString(cursor.getColumnIndex("surname"));
            // Name and surname are joined with one space; String.format prints a null argument as
            // the literal text null.
            String buf = String.format("%s %s", name, surName);
            view.setText(buf);
            view.setOnClickListener(mActionsClickListener);
            view.setTag(R.id.TAG_USER_ID, profileId);
        }
    }

    private void bindDate(TextView view, Cursor cursor) {
        // For a deleted profile the date view shows the same deleted-user text as the name view
        // instead of a date, and it is not clickable.
        if (isDeleted(cursor)) {
            String notFound = Localization.getString("$Page410.textUserDeleted");
            view.setText(Html.fromHtml(notFound).toString());
            view.setOnClickListener(null);
        } else {
            String profileId = cursor.getString(cursor.getColumnIndex("profile_id"));
            long time = cursor.getLong(cursor.getColumnIndex("date"));
            // The stored timestamp from the date column is formatted by DateUtils; tapping the
            // date opens the author's profile like the name does.
            String timeString = DateUtils.getFormattedDate(time);
            view.setText(timeString);
            view.setOnClickListener(mActionsClickListener);
            view.setTag(R.id.TAG_USER_ID, profileId);
        }
    }

    /**
     * Builds a PostActionImpl snapshot of this row (ids, author, caption, subscription flag,
     * personal-album flag) for the post menu view. A subscribed value of exactly 1 means true.
     */
    private void bindMore(PostActionsView view, Cursor cursor) {
        long actionId = cursor.getLong(cursor.getColumnIndex("_id"));
        String authorId = cursor.getString(cursor.getColumnIndex("profile_id"));
        long payloadId = cursor.getLong(cursor.getColumnIndex("payload_id"));
        long imageId = cursor.getLong(cursor.getColumnIndex("storage_id"));

        String comment = cursor.getString(cursor.getColumnIndex("comment"));

        boolean authorSubscribed = cursor.getInt(cursor.getColumnIndex("subscribed")) == 1;
        boolean isPersonal = isPersonal(cursor);

        PostActionImpl postAction = new PostActionImpl(actionId, payloadId, imageId, authorId, comment, authorSubscribed, isPersonal);

        view.setSpiceManagerHelper(mAdapter.getSpiceManagerHelper());
        view.setPostAction(postAction, PostAction.ActionType.POST);
        view.setPostShareListener(mAdapter.getPostShareListener());

        // The PostActionsView is its own click listener, so its taps are handled inside that view
        // and not by this binder's listeners.
        view.setOnClickListener(view);
    }

    /**
     * A width or height of 0 is replaced by the adapter's image size. When both are 0 the image is
     * laid out as a square, and the replacement also keeps width from being zero in loadImage's
     * division.
     */
    private void bindImage(GesturesImageView view, Cursor cursor) {
        long actionId = cursor.getLong(cursor.getColumnIndex("_id"));
        long imageId = cursor.getLong(cursor.getColumnIndex("storage_id"));
        long width = cursor.getLong(cursor.getColumnIndex("width"));
        long height = cursor.getLong(cursor.getColumnIndex("height"));

        if (width == 0) {
            width = mAdapter.getImageSize();
        }
        if (height == 0) {
            height = mAdapter.getImageSize();
        }

        // The action id and storage id tags are what the click listener reads to retry a failed
        // load or open the image, and what the double-tap handler reads to find the like views.
        view.setTag(R.id.TAG_ACTION_ID, actionId);
        view.setTag(R.id.TAG_STORAGE_ID, imageId);
        view.setOnClickListener(mActionsClickListener);
        view.setOnDoubleClickListener(mDoubleClickListener);

        loadImage(view, imageId, width, height);
    }

    /**
     * Requests a URL sized to the larger side. The load is skipped when the view already holds the
     * same URI (case-insensitive) at the same size, so rebinding an unchanged row does not reload
     * or flicker. Otherwise the view height is set to keep the aspect ratio at the adapter's image
     * width. For example, with image size 1080, width 800 and height 600, the height becomes
     * round(1080 * 600 / 800) = 810.
     */
    private void loadImage(final ImageView imageView, final long imageId, final long width, final long height) {
        final int size = Math.max((int) width, (int) height);
        Uri uri = MetadataUtils.getImageUrl(size, imageId);
        String oldUri = (String) imageView.getTag(R.id.TAG_URI);
        int value = imageView.getTag(R.id.TAG_VIEW_SIZE) == null ? 0 : (int) imageView.getTag(R.id.TAG_VIEW_SIZE);

        if (oldUri == null || !oldUri.equalsIgnoreCase(uri.toString()) || value != size) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.height = Math.round((float) mAdapter.getImageSize() * height / width);
            imageView.setLayoutParams(layoutParams);
            // The placeholder is centered until the load succeeds, then the scale type switches to
            // center-crop for the real image.
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            App.getPicasso().load(uri).
                    placeholder(R.drawable.ic_placeholder_feed).
                    tag(FeedListFragment.TAG).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setTag(R.id.TAG_IMAGE_FAILED, false);
                }

                @Override
                public void onError() {
                    // On error the reload placeholder is shown and the failed flag is set, so the
                    // next tap on the image retries the load instead of opening the image.
                    imageView.setImageResource(R.drawable.ic_placeholder_reload_feed);
                    imageView.setTag(R.id.TAG_IMAGE_FAILED, true);
                }
            });
            // The URI and size are recorded as soon as the request starts, before it succeeds or
            // fails. This is why a retry has to clear TAG_URI first.
            imageView.setTag(R.id.TAG_URI, uri.toString());
            imageView.setTag(R.id.TAG_VIEW_SIZE, size);
        }
    }

    /**
     * Gives the big heart overlay a "big" like tag so onImageDoubleClick can find it with
     * findViewWithTag.
     */
    private void bindBigHeart(View view, Cursor cursor) {
        long actionId = cursor.getLong(cursor.getColumnIndex("_id"));
        view.setTag(getLikeViewTag("big", actionId));
    }

    /**
     * A null or empty caption hides the view. Otherwise the view is shown again, which matters for
     * recycled rows, and hash tag taps go to the adapter's listener.
     */
    private void bindDescription(HashTagsTextView view, Cursor cursor) {
        String description = cursor.getString(cursor.getColumnIndex("comment"));
        if (TextUtils.isEmpty(description)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(description);
            view.setVisibility(View.VISIBLE);
            view.setHashTagClickListener(mAdapter.getOnActionListener());
        }
    }

    /**
     * Builds a Likeable Action from the row's liked flag and count. The view gets two tags:
     * TAG_ACTION_ID for the click listener's default branch, and a plain like tag that
     * onImageDoubleClick searches for.
     */
    private void bindLikes(LikeTextView view, Cursor cursor) {
        long actionId = cursor.getLong(cursor.getColumnIndex("_id"));
        boolean likedByMe = cursor.getInt(cursor.getColumnIndex("liked")) == 1;
        int likeCount = cursor.getInt(cursor.getColumnIndex("like_count"));

        Action action = new Action(actionId, likeCount, likedByMe);

        view.setLikeable(action);
        view.setOnClickListener(mActionsClickListener);

        view.setTag(R.id.TAG_ACTION_ID, actionId);
        view.setTag(getLikeViewTag("", actionId));
    }

    /**
     * Shows the comment total, or 0 when the row has no comments blob. Taps go through the default
     * click branch to clickActionDetails, which opens the comments.
     */
    private void bindCommentsCount(TextView view, Cursor cursor) {
        Comments comments = getComments(cursor);
        int total = 0;
        if (comments != null) {
            total = comments.getTotal();
        }

        long actionId = cursor.getLong(cursor.getColumnIndex("_id"));

        // The view passed in already has the id comments, and View.findViewById returns the view
        // itself when its own id matches, so this is the same view.
        TextView commentsView = (TextView) view.findViewById(R.id.comments);
        commentsView.setText(String.valueOf(total));
        commentsView.setOnClickListener(mActionsClickListener);
        commentsView.setTag(R.id.TAG_ACTION_ID, actionId);
    }

    /**
     * Rebuilds the row's comment previews. If the row has no comments blob, the container is left
     * as it was. Otherwise all children are removed and rebuilt on every bind. diff is how many
     * comments exist beyond the loaded list: with a total of 7 and 3 loaded, diff is 4 and a "more
     * comments" row is added above them.
     */
    private void bindComments(ViewGroup view, Cursor cursor) {
        final long actionId = cursor.getLong(cursor.getColumnIndex("_id"));
        String postAuthorId = cursor.getString(cursor.getColumnIndex("profile_id"));

        Comments comments = getComments(cursor);

        if (comments != null) {
            view.removeAllViews();

            final List<Comment> commentsList = comments.getCommentsList();

            int diff = 0;
            if (commentsList == null) {
                diff = 0;
            } else {
                diff = comments.getTotal() - commentsList.size();
            }

            // A total of 0 or less hides the whole comments area, even if a list was loaded.
            if (comments.getTotal() <= 0) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                if (diff > 0) {
                    View moreCommentsView = mLayoutInflater.inflate(R.layout.list_item_comment_more, view, false);
                    View more = moreCommentsView.findViewById(R.id.more_comments_text_view);
                    more.setOnClickListener(mActionsClickListener);
                    more.setTag(R.id.TAG_ACTION_ID, actionId);
                    view.addView(moreCommentsView);
                }

                if (commentsList != null) {
                    for (int i = 0; i < commentsList.size(); ++i) {
                        // Pane positions are stored by list index i, including skipped invisible
                        // comments, so an index keeps pointing at the same comment across rebinds
                        // while the list is unchanged.
                        final int finalI = i;
                        Comment comment = commentsList.get(i);
                        if (comment != null && comment.isVisible()) {
                            View commentView = mLayoutInflater.inflate(R.layout.list_item_comment, view, false);

                            Profile commentAuthor = comment.getAuthor();
                            ProfileWrapper wrapper = ProfileWrapper.current();
                            // For the signed-in user's own comments, the in-memory profile
                            // replaces the stored author, so current name and avatar changes show
                            // at once.
                            if (AccountUtils.isCurrentUserId(commentAuthor.getId()) && wrapper != null && wrapper.getProfile() != null) {
                                commentAuthor = wrapper.getProfile();
                            }

                            final View divider = commentView.findViewById(R.id.divider);
                            // The divider is hidden only on the first comment when no "more
                            // comments" row sits above it.
                            divider.setVisibility(diff > 0 || i != 0 ? View.VISIBLE : View.GONE);

                            final SlidingPaneLayout slidingPaneLayout = (SlidingPaneLayout) commentView.findViewById(R.id.sliding_pane);
                            slidingPaneLayout.setOpenedBackgroundColor(mOpenedBackgroundColor);
                            slidingPaneLayout.setViewPager(mAdapter.getViewPager());
                            // Records each pane's open or closed state in mOpenedComments under
                            // this action id. Closing removes the index but keeps the set, so a
                            // set may remain empty.
                            slidingPaneLayout.setListener(new SlidingPaneLayout.OnSlidingPanelLayoutListener() {
                                @Override
                                public void onMoved(double x) {
                                }

                                @Override
                                public void onOpened() {
                                    Set<Integer> openedCommentsIndexes = mOpenedComments.get(actionId);
                                    if (openedCommentsIndexes == null) {
                                        openedCommentsIndexes = new HashSet<>();
                                        mOpenedComments.put(actionId, openedCommentsIndexes);
                                    }
                                    openedCommentsIndexes.add(finalI);
                                }

                                @Override
                                public void onClosed() {
                                    Set<Integer> openedCommentsIndexes = mOpenedComments.get(actionId);
                                    if (openedCommentsIndexes != null) {
                                        openedCommentsIndexes.remove(finalI);
                                    }
                                }
                            });

                            final ImageView commentAuthorAvatar = (ImageView) commentView.findViewById(R.id.comment_author_avatar);
                            PicassoUtils.updateProfileAvatar(commentAuthorAvatar, mCommentAvatarWidth, commentAuthor);
                            commentAuthorAvatar.setTag(R.id.TAG_USER_ID, commentAuthor.getId());
                            commentAuthorAvatar.setOnClickListener(mActionsClickListener);

                            TextView commentAuthorName = (TextView) commentView.findViewById(R.id.author_name);
                            commentAuthorName.setTag(R.id.TAG_USER_ID, commentAuthor.getId());
                            if (!TextUtils.isEmpty(commentAuthor.getName())) {
                                commentAuthorName.setText(String.format("%s %s", commentAuthor.getName(), commentAuthor.getSurName()));
                                commentAuthorName.setOnClickListener(mActionsClickListener);
                            } else {
                                // The literal key text is shown when the author has no name. No
                                // click listener is attached, and since the view was just inflated
                                // it holds no old one.
                                commentAuthorName.setText("$userName.deleted");
                            }

                            TextView timeTextView = (TextView) commentView.findViewById(R.id.time);
                            timeTextView.setText(DateUtils.getFormattedDate(comment.getCreationDate()));

                            HashTagsTextView commentTextView = (HashTagsTextView) commentView.findViewById(R.id.comment);
                            commentTextView.setText(comment.getCommentText());
                            commentTextView.setHashTagClickListener(mAdapter.getOnActionListener());
                            commentTextView.setProfileClickListener(mProfileClickListener);

                            final LikeTextView likesTextView = (LikeTextView) commentView.findViewById(R.id.comment_likes);
                            likesTextView.setShowLabel(true);
                            likesTextView.setLikeable(comment);
                            likesTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A tap on the like counter sends whichever Likeable the view
                                    // holds at click time, not the comment captured when the row
                                    // was bound.
                                    mAdapter.getOnActionListener().onLikeClick(likesTextView.getLikeable());
                                }
                            });

                            // One listener per comment serves the like, complain and delete
                            // buttons and closes this comment's pane before dispatching.
                            CommentActionsClickListener listener = new CommentActionsClickListener(actionId, slidingPaneLayout);

                            View like = commentView.findViewById(R.id.like_comment);
                            like.setTag(R.id.TAG_COMMENT, comment);
                            like.setOnClickListener(listener);

                            final boolean isCurrentUserComment = AccountUtils.isCurrentUserId(comment.getAuthor().getId());
                            boolean isCurrentUserPost = AccountUtils.isCurrentUserId(postAuthorId);

                            ImageView complainButton = (ImageView) commentView.findViewById(R.id.complain_comment);
                            complainButton.setTag(R.id.TAG_COMMENT, comment);
                            complainButton.setOnClickListener(listener);
                            // Complain is hidden on the user's own comments. Delete is shown when
                            // the comment or the post belongs to the current user.
                            complainButton.setVisibility(isCurrentUserComment ? View.GONE : View.VISIBLE);

                            View deleteButton = commentView.findViewById(R.id.delete_comment);
                            deleteButton.setTag(R.id.TAG_COMMENT, comment);
                            deleteButton.setOnClickListener(listener);
                            deleteButton.setVisibility((!isCurrentUserComment && !isCurrentUserPost) ? View.GONE : View.VISIBLE);

                            // The pane slides by one button width for the like button, which is
                            // never hidden, plus one width for each visible complain or delete
                            // button. For another user's comment on your own post with 48 px
                            // buttons, that is 3 × 48 = 144 px.
                            int rightOffset = mButtonWidth;
                            if (complainButton.getVisibility() == View.VISIBLE) {
                                rightOffset += mButtonWidth;
                            }
                            if (deleteButton.getVisibility() == View.VISIBLE) {
                                rightOffset += mButtonWidth;
                            }

                            slidingPaneLayout.setRightOffset(rightOffset);

                            view.addView(commentView);

                            // Restores the pane state saved for this action and index; every pane
                            // not recorded as open is closed.
                            Set<Integer> openedCommentsIndexes = mOpenedComments.get(actionId);
                            if (openedCommentsIndexes == null) {
                                slidingPaneLayout.close();
                            } else {
                                if (openedCommentsIndexes.contains(i)) {
                                    slidingPaneLayout.open(false);
                                } else {
                                    slidingPaneLayout.close();
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Shows the current user's avatar next to the new-comment field when a profile is loaded. The
     * field's TAG_ACTION_ID sends taps through clickActionDetails, which opens comments with true
     * as the second argument.
     */
    private void bindNewComment(ViewGroup view, Cursor cursor) {
        final Long actionId = cursor.getLong(cursor.getColumnIndex("_id"));

        ImageView userAvatar = (ImageView) view.findViewById(R.id.user_avatar);
        userAvatar.setOnClickListener(mActionsClickListener);

        ProfileWrapper wrapper = ProfileWrapper.current();
        if (wrapper != null) {
            PicassoUtils.updateProfileAvatar(userAvatar, mCommentAvatarWidth, wrapper.getProfile());
        }

        TextView newCommentText = (TextView) view.findViewById(R.id.new_comment);
        newCommentText.setOnClickListener(mActionsClickListener);
        newCommentText.setTag(R.id.TAG_ACTION_ID, actionId);
    }

    /**
     * The load-more footer is shown only when the adapter allows it and this row sits at item
     * count minus 2. For example, with 12 items it appears only on cursor position 10.
     */
    private void bindLoadMore(View view, Cursor cursor) {
        boolean showLoadMore = mAdapter.isShowLoadMore() && cursor.getPosition() == (mAdapter.getItemCount() - 2);

        view.setVisibility(showLoadMore ? View.VISIBLE : View.GONE);
        view.setOnClickListener(mActionsClickListener);
    }


    @Nullable
    private Comments getComments(Cursor cursor) {
        byte[] array = cursor.getBlob(cursor.getColumnIndex("comments"));
        return array == null ? null : (Comments) SerializableUtils.fromData(array);
    }

    /**
     * A null or empty name column is treated as a deleted profile; the avatar, name and date
     * binders all use this check.
     */
    private boolean isDeleted(Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndex("name"));

        return TextUtils.isEmpty(name);
    }

    /**
     * True when the deserialized albums list contains an album whose id matches the personal-photo
     * album type. A null blob or a null list gives false.
     */
    private boolean isPersonal(Cursor cursor) {
        boolean isPersonal = false;
        byte[] array = cursor.getBlob(cursor.getColumnIndex("albums"));
        if (array != null) {
            ArrayList<Album> arrayList = (ArrayList) SerializableUtils.fromData(array);
            if (arrayList != null) {
                for (Album album : arrayList) {
                    if (album.getId() == Album.AlbumType.PERSONAL_PHOTO.getId()) {
                        isPersonal = true;
                        break;
                    }
                }
            }
        }
        return isPersonal;
    }

    /**
     * Finds this action's like counter and big heart from the root view by their string tags. The
     * like is sent only when the post is not already liked, so a double tap never removes a like.
     * The heart plays only if the listener returns true. If no like view is found, nothing
     * happens.
     */
    private void onImageDoubleClick(View view) {
        Long actionId = (Long) view.getTag(R.id.TAG_ACTION_ID);
        View v = view.getRootView();
        final LikeTextView likesView = (LikeTextView) v.findViewWithTag(getLikeViewTag("", actionId));

        if (likesView != null) {
            if (!likesView.getLikeable().isLiked()) {
                boolean accepted = mAdapter.getOnActionListener().onLikeClick(likesView.getLikeable());
                if (accepted) {
                    final LikeImageView bigLikeView = (LikeImageView) v.findViewWithTag(getLikeViewTag("big", actionId));
                    bigLikeView.showHeart();
                }
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private String getLikeViewTag(String key, Long actionId) {
        int hasHashTag = mHashTag == null ? 0 : mHashTag.hashCode();
        return String.format("%s_%s_%d_%d", key, mFeedType, actionId, hasHashTag);
    }

    /**
     * Handles the clicks the shared and per-comment listeners pass on. Complaints use the post's
     * action id, while deletion uses the comment's own action id. Any other id is only logged with
     * its resource name.
     */
    private void clickActionDetails(long actionId, View view) {
        switch (view.getId()) {
            case R.id.likes: {
                LikeTextView likes = (LikeTextView) view;
                Likeable likeable = likes.getLikeable();
                mAdapter.getOnActionListener().onLikeClick(likeable);
            }
            break;
            case R.id.comments:
            case R.id.more_comments_text_view:
                mAdapter.getOnActionListener().onActionCommentsClick(actionId, false);
                break;
            case R.id.new_comment:
                mAdapter.getOnActionListener().onActionCommentsClick(actionId, true);
                break;

            case R.id.like_comment: {
                Likeable likeable = (Likeable) view.getTag(R.id.TAG_COMMENT);
                mAdapter.getOnActionListener().onLikeClick(likeable);
            }
            break;
            case R.id.complain_comment: {
                Comment comment = (Comment) view.getTag(R.id.TAG_COMMENT);
                mAdapter.getOnActionListener().onActionComplainComment(actionId, comment.getId());
            }
            break;
            case R.id.delete_comment: {
                Comment comment = (Comment) view.getTag(R.id.TAG_COMMENT);
                mAdapter.getOnActionListener().onActionDeleteComment(comment.getActionId(), comment.getId());
            }
            break;

            default:
                L.w("Unhandled onClick event for view: " + view.getResources().getResourceName(view.getId()));
                break;
        }
    }

    /**
     * Closes the comment's sliding pane with animation before running the button's action, so the
     * pane slides shut whether the action is a like, a complaint or a delete.
     */
    private class CommentActionsClickListener extends ProtectedClickListener {
        private final long mActionId;
        private final SlidingPaneLayout mSlidingPaneLayout;

        private CommentActionsClickListener(long actionId, SlidingPaneLayout slidingPaneLayout) {
            mActionId = actionId;
            mSlidingPaneLayout = slidingPaneLayout;
        }

        @Override
        public void onClickPerformed(View view) {
            mSlidingPaneLayout.closeWithAnimation();

            clickActionDetails(mActionId, view);
        }
    }

}
