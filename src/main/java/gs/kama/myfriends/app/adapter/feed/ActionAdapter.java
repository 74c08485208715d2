/*
 * Shows a feed in a RecyclerView from rows queried through the content provider by the base cursor
 * adapter. Each result is wrapped in a merged cursor with two fixed rows before the feed and one
 * after it: position 0 is a contest banner or a one-pixel placeholder, position 1 is the new-post
 * buttons or a placeholder, and the last position is a loading footer. Rows in between are bound
 * by ActionsViewBinder. The owner fragment fixes the user, feed type and hash tag that shape the
 * query, and setArguments supplies the listeners used by clicks and pending actions. Static
 * helpers write like and comment changes to the database and then notify the feed and comment
 * URIs.
 */
package gs.kama.myfriends.app.adapter.feed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blandware.android.atleap.AppContext;
import com.blandware.android.atleap.loader.SimpleCursorRecyclerAdapter;
import com.j256.ormlite.dao.Dao;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.BaseCursorRecyclerAdapter;
import gs.kama.myfriends.app.analytics.google.GoogleAnalyticsEventSender;
import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.model.feed.Comment;
import gs.kama.myfriends.app.api.model.feed.FeedGoogleAnalyticsWrapper;
import gs.kama.myfriends.app.api.model.feed.LikeEndpoint;
import gs.kama.myfriends.app.api.model.feed.Likeable;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.network.robospice.SpiceManagerHelper;
import gs.kama.myfriends.app.api.provider.DefaultContract;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.service.handler.StatHandler;
import gs.kama.myfriends.app.ui.fragment.feed.FeedListFragment;
import gs.kama.myfriends.app.ui.view.PostActionsView;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.DbUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.PicassoUtils;
import gs.kama.myfriends.app.util.PrefUtils;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

/**
 * Feed rows are counted for stats and analytics each time they bind. The synthetic rows only read
 * the adapter's flags and listeners.
 */
public class ActionAdapter extends BaseCursorRecyclerAdapter {

	// @formatter:off
	private static final int[] LAYOUT_VIEW_IDS = new int[] {
			R.id.author_avatar, 
			R.id.author_name,
			R.id.post_date,
			R.id.image,
			R.id.big_like_view,
			R.id.description, 
			R.id.likes, 
			R.id.comments, 
			R.id.comments_layout, 
			R.id.more, 
			R.id.new_comment_layout,
			R.id.load_more_view 
			};

	//@formatter:on

	private static final long ITEM_ID_BANNER = -2L;
	/**
	 * Negative ids keep the synthetic rows apart from feed ids, and getLastItemId relies on this
	 * to ignore them.
	 */
	private static final long ITEM_ID_BUTTONS = -3L;
	private static final long ITEM_ID_FOOTER = -4L;

	// banner, buttons and footer rows
	private static final int NON_ACTION_ITEMS_COUNT = 3;

	/**
	 * VIEW_TYPE_DUMMY fills position 0 or 1 when the banner or the buttons are off, so feed rows
	 * always start at position 2.
	 */
	private static final int VIEW_TYPE_CONTEST = 0;
	private static final int VIEW_TYPE_BUTTONS = 1;
	private static final int VIEW_TYPE_DUMMY = 2;
	private static final int VIEW_TYPE_ACTION = 3;
	private static final int VIEW_TYPE_FOOTER = 4;

	/**
	 * Stored by setPendingAction, passed to the OnActionListener on the next swapCursor, then
	 * cleared.
	 */
	public enum PendingAction {
		ACTIONS_DELETED, ACTIONS_LOADED, ACTIONS_RELOADED
	}

	/**
	 * BUTTONS turns position 1 into the camera and gallery row, while DEFAULT leaves a placeholder
	 * there.
	 */
	public enum ShowMode {
		DEFAULT, BUTTONS
	}


	/**
	 * Fixed at construction from the owner fragment. These values build the query selection and
	 * choose the stat counter.
	 */
	private final String mUserId;
	private final Action.FeedType mFeedType;
	private final String mHashTag;
	private SpiceManagerHelper mSpiceManagerHelper;
	private OnActionListener mOnActionListener;
	private ActionNewPostListener mActionNewPostListener;
	private ContestMoreClickListener mContestMoreClickListener;
	@Nullable
	private ViewPager mViewPager;
	private PendingAction mPendingAction;
	private boolean mShowLoadMore;
	/**
	 * Read by the footer at bind time to choose between its loading height and a collapsed
	 * one-pixel row.
	 */
	private boolean mShowLoading;
	private boolean mContestEnabled;
	private boolean mContestBlockOpened;
	/**
	 * Set the first time cursor position 10 binds, so the scroll event is sent at most once per
	 * adapter.
	 */
	private boolean mScrollToTen;
	private ShowMode mShowMode;

	private int mImageSize;
	private final int mAvatarSize;
	private PostActionsView.OnPostShareListener mPostShareListener;

	private GoogleAnalyticsHandler mGoogleAnalyticsHandler;

	/**
	 * Stable ids come from the _id column, which the synthetic rows fill with their fixed negative
	 * values.
	 */
	public ActionAdapter(FeedListFragment owner, ShowMode showMode) {
		super(owner.getActivity(), DefaultContract.Feed.FEED_FULL_URI, R.layout.list_item_action, LAYOUT_VIEW_IDS);
		setHasStableIds(true);

		// A null mode falls back to DEFAULT, so position 1 becomes a placeholder.
		if (showMode == null) {
			showMode = ShowMode.DEFAULT;
		}

		mUserId = owner.getUserId();
		mFeedType = owner.getFeedType();
		mHashTag = owner.getHashTag();
		mShowMode = showMode;
		mAvatarSize = getContext().getResources().getDimensionPixelSize(R.dimen.avatar_preview_feed);
		// The owner fragment also serves as the share listener returned by getPostShareListener.
		mPostShareListener = owner;
		mGoogleAnalyticsHandler = new GoogleAnalyticsHandler();

		updateViewBinder();
	}

	/**
	 * @return OnPostShareListener
	 */
	public PostActionsView.OnPostShareListener getPostShareListener() {
		return mPostShareListener;
	}

	/**
	 * The binder keeps the context it was built with, so setContext rebuilds it after each context
	 * change.
	 */
	private void updateViewBinder() {
		setViewBinder(new ActionsViewBinder(getContext(), this));
	}

	@Override
	public void setContext(Context context) {
		super.setContext(context);
		updateViewBinder();
	}

	/**
	 * Should be called before the buttons row is clicked, because those clicks go straight to the
	 * new-post listener. A null pager only turns off stat counting in updateStat.
	 */
	public void setArguments(@Nullable ViewPager viewPager,
							SpiceManagerHelper spiceManagerHelper,
							OnActionListener onActionListener,
							ActionNewPostListener actionNewPostListener) {
		mSpiceManagerHelper = spiceManagerHelper;
		mOnActionListener = onActionListener;
		mActionNewPostListener = actionNewPostListener;
		mViewPager = viewPager;
	}

	public void setContestMoreClickListener(ContestMoreClickListener contestMoreClickListener) {
		mContestMoreClickListener = contestMoreClickListener;
	}

	/**
	 * Qualified names such as feed._id and feed.profile_id select the feed table's column where
	 * joined tables share a column name.
	 */
	@Override
	protected String[] getProjection() {
		// @formatter:off
		return new String[]{
				/* 00 */ "feed._id",
				/* 01 */ "name",
				/* 02 */ "surname",
				/* 03 */ "sex",
				/* 04 */ "connectionType",
				/* 05 */ "onlineState",
				/* 06 */ "avatarStorageId",
				/* 07 */ "banned_by_current",
				/* 08 */ "feed.profile_id",
				/* 09 */ "payload_id",
				/* 10 */ "date",
				/* 11 */ "liked",
				/* 12 */ "like_count",
				/* 13 */ "comments",
				/* 14 */ "feed._id AS payload_id",
				/* 15 */ "storage_id",
				/* 16 */ "comment",
				/* 17 */ "width",
				/* 18 */ "height",
				/* 19 */ "albums",
				/* 20 */ "subscribed",
		};
		// @formatter:on
	}

	/**
	 * Clauses are appended in the same order that getSelectionArgs adds values, so each ? binds
	 * the right value. Example: user "42" with no hash tag gives "type=? AND owner=?" with args
	 * [type name, "42"].
	 */
	@Override
	protected String getSelection() {

		String selection = "type=?";
		if (!TextUtils.isEmpty(mUserId)) {
			selection += " AND owner=?";
		}
		if (!TextUtils.isEmpty(mHashTag)) {
			selection += " AND hash_tag=?";
		}

		return selection;
	}

	@Override
	protected String[] getSelectionArgs() {
		List<String> args = new LinkedList<>();
		// A null feed type still binds an empty string, so the first ? always has a value.
		args.add((mFeedType != null) ? mFeedType.name() : "");

		if (!TextUtils.isEmpty(mUserId)) {
			args.add(mUserId);
		}

		if (!TextUtils.isEmpty(mHashTag)) {
			args.add(mHashTag);
		}

		return args.toArray(new String[args.size()]);
	}

	@Override
	protected String getSortOrder() {
		// The recommended feed is ordered by when each item was added, oldest first. All other
		// feeds are ordered by id, highest first.
		if (mFeedType == Action.FeedType.RECOMMENDED) {
			return "feed_wrapper.added ASC";
		} else {
			return "feed._id DESC";
		}
	}

	/**
	 * Synthetic rows return their fixed negative ids from the merged cursor. The result is -1 when
	 * no cursor row exists at the position.
	 */
	@Override
	public long getItemId(int position) {
		Cursor cursor = getCursorPosition(position);

		return (cursor == null) ? -1 : cursor.getLong(cursor.getColumnIndex("_id"));
	}

	/**
	 * Example with 4 feed rows, so the count is 7: position 0 is the banner or a dummy, 1 is the
	 * buttons or a dummy, 2 to 5 are actions and 6 is the footer. With no feed rows the count is 3
	 * and position 2 is the footer.
	 */
	@Override
	public int getItemViewType(int position) {
		int viewType = VIEW_TYPE_DUMMY;
		if (position == 0) {
			if (isContestEnabled()) {
				viewType = VIEW_TYPE_CONTEST;
			}
		} else if (position == 1) {
			switch (mShowMode) {
				case DEFAULT:
					break;
				case BUTTONS:
					viewType = VIEW_TYPE_BUTTONS;
					break;
			}
		} else if (position == getItemCount() - 1) {
			viewType = VIEW_TYPE_FOOTER;
		} else {
			viewType = VIEW_TYPE_ACTION;
		}
		return viewType;
	}


	/**
	 * Feed rows fall through to the base class, which inflates list_item_action and looks up
	 * LAYOUT_VIEW_IDS.
	 */
	@Override
	public SimpleCursorRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		SimpleCursorRecyclerAdapter.ViewHolder viewHolder;
		if (viewType == VIEW_TYPE_CONTEST) {
			View itemView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_feed_contest, parent, false);

			viewHolder = new ContestViewHolder(itemView);
		} else if (viewType == VIEW_TYPE_BUTTONS) {
			View itemView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_new_post, parent, false);

			viewHolder = new ButtonsViewHolder(itemView);
		} else if (viewType == VIEW_TYPE_DUMMY) {
			// A frame one pixel high and full width stands in for a hidden banner or buttons row.
			FrameLayout itemFrame = new FrameLayout(getContext());
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1);
			itemFrame.setLayoutParams(lp);

			viewHolder = new DummyViewHolder(itemFrame);
		} else if (viewType == VIEW_TYPE_FOOTER) {
			View itemView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_loading, parent, false);

			viewHolder = new FooterViewHolder(itemView);
		} else {
			viewHolder = super.onCreateViewHolder(parent, viewType);
		}

		return viewHolder;
	}

	/**
	 * Dispatch goes by holder class, not view type. Only feed rows reach the view binder, the
	 * analytics queue and a stat count of one, and that count is added on every bind, rebinds
	 * included.
	 */
	@Override
	public void onBindViewHolder(SimpleCursorRecyclerAdapter.ViewHolder viewHolder, Cursor cursor) {

		if (viewHolder instanceof DummyViewHolder) {
			// nothing to do here

		} else if (viewHolder instanceof ContestViewHolder) {
			ContestViewHolder contestViewHolder = (ContestViewHolder) viewHolder;
			contestViewHolder.bind();

		} else if (viewHolder instanceof ButtonsViewHolder) {
			ButtonsViewHolder buttonsViewHolder = (ButtonsViewHolder) viewHolder;
			buttonsViewHolder.bind();

		} else if (viewHolder instanceof FooterViewHolder) {
			FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
			footerViewHolder.bind();

		} else {
			super.onBindViewHolder(viewHolder, cursor);
			updateGoogleAnalytics(cursor);
			updateStat(1);
		}
	}

	/**
	 * All four must hold: the adapter flag, a contest in the app metadata, that contest enabled,
	 * and the hide-banner preference unset.
	 */
	private boolean isContestEnabled() {
		return mContestEnabled
				&& App.getMetadata().getContest() != null
				&& App.getMetadata().getContest().isEnabled()
				&& !PrefUtils.getBooleanValue(getContext(), "pref_hide_banner");
	}

	/**
	 * A banner click goes to the contest-more listener when one is set. Other clicks go to the
	 * base holder.
	 */
	private class ContestViewHolder extends ViewHolderExt {
		public ContestViewHolder(View itemView) {
			super(itemView);
			itemView.findViewById(R.id.banner).setOnClickListener(this);
		}

		public void bind() {
			if (mContestBlockOpened) {
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.banner:
					if (mContestMoreClickListener != null) {
						mContestMoreClickListener.onContestMoreClick();
					}
					break;

				default:
					super.onClick(v);
					break;
			}
		}
	}

	/**
	 * Shows the current profile's avatar next to a two-line prompt, and forwards camera and
	 * gallery clicks to the new-post listener.
	 */
	private class ButtonsViewHolder extends ViewHolderExt {
		private final ImageView mAuthorAvatarImageView;
		private final TextView mAuthorNameTextView;
		private final int mDateColor;
		private final int mAvatarWidth;

		public ButtonsViewHolder(View itemView) {
			super(itemView);
			mAuthorAvatarImageView = (ImageView) itemView.findViewById(R.id.author_avatar);
			mAuthorNameTextView = (TextView) itemView.findViewById(R.id.author_name);
			mDateColor = itemView.getResources().getColor(R.color.feed_time);
			mAvatarWidth = itemView.getResources().getDimensionPixelSize(R.dimen.avatar_preview_medium);
		}

		public void bind() {
			ProfileWrapper profileWrapper = ProfileWrapper.current();
			// With no current profile the avatar view keeps whatever it already shows.
			if (profileWrapper != null) {
				PicassoUtils.updateProfileAvatar(mAuthorAvatarImageView, mAvatarWidth, profileWrapper.getProfile());
			}

			// The second line is tinted like feed timestamps and sized at 14 dip, because the true
			// flag makes AbsoluteSizeSpan use device-independent pixels.
			Spannable myString = new SpannableString(Localization.getString("$feed.now"));
			myString.setSpan(new ForegroundColorSpan(mDateColor), 0, myString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			myString.setSpan(new AbsoluteSizeSpan(14, true), 0, myString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
			ssBuilder.append(Localization.getString("$feed.newPost"));
			ssBuilder.append("\n");
			ssBuilder.append(myString);
			mAuthorNameTextView.setText(ssBuilder);

			// Click listeners are set on each bind, and this holder handles both buttons in
			// onClick.
			itemView.findViewById(R.id.gallery_button).setOnClickListener(this);
			itemView.findViewById(R.id.camera_button).setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.camera_button: {
					mActionNewPostListener.onCameraClick();
					break;
				}
				case R.id.gallery_button: {
					mActionNewPostListener.onGalleryClick();
					break;
				}

				default: {
					L.w("Unhandled onClick event for view");
					break;
				}
			}
		}
	}

	private class DummyViewHolder extends ViewHolderExt {
		public DummyViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * While loading, the footer takes the loading_view_height dimension and is visible. Otherwise
	 * it collapses to one pixel and is GONE, so it takes almost no space.
	 */
	public class FooterViewHolder extends ViewHolderExt {
		private final int mLoadingViewHeight;

		public FooterViewHolder(View itemView) {
			super(itemView);
			mLoadingViewHeight = getContext().getResources().getDimensionPixelSize(R.dimen.loading_view_height);
		}

		public void bind() {
			ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
			layoutParams.height = isShowLoading() ? mLoadingViewHeight : 1;
			itemView.setLayoutParams(layoutParams);
			itemView.setVisibility(isShowLoading() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The pending action is cleared even when no listener is set, so it is never delivered on a
	 * later swap.
	 */
	private void firePendingAction() {
		if (mPendingAction != null) {
			if (mOnActionListener != null) {
				mOnActionListener.onPendingAction(mPendingAction);
			}

			mPendingAction = null;
		}
	}

	/**
	 * Every incoming cursor is wrapped, so with N feed rows the merged cursor has N + 3 rows and
	 * positions 0, 1 and the last always exist.
	 */
	@Override
	public Cursor swapCursor(Cursor cursor) {
		MatrixCursor idHeaderCursor = new MatrixCursor(new String[]{BaseColumns._ID});
		idHeaderCursor.addRow(new Long[]{ITEM_ID_BANNER});

		MatrixCursor idButtonsCursor = new MatrixCursor(new String[]{BaseColumns._ID});
		idButtonsCursor.addRow(new Long[]{ITEM_ID_BUTTONS});

		MatrixCursor idFooterCursor = new MatrixCursor(new String[]{BaseColumns._ID});
		idFooterCursor.addRow(new Long[]{ITEM_ID_FOOTER});

		// The pending action fires after the swap, so a listener reacting to it sees the new rows
		// already in place.
		cursor = super.swapCursor(new MergeCursor(new Cursor[]{idHeaderCursor, idButtonsCursor, cursor, idFooterCursor}));

		firePendingAction();

		return cursor;
	}

	/**
	 * True when only the three synthetic rows remain.
	 */
	@Override
	public boolean isEmpty() {
		return getItemCount() - NON_ACTION_ITEMS_COUNT <= 0;
	}

	public Action.FeedType getFeedType() {
		return mFeedType;
	}

	public String getHashTag() {
		return mHashTag;
	}

	public void setPendingAction(PendingAction action) {
		mPendingAction = action;
	}

	/**
	 * Looks the id up in the stored Action table, not in this adapter's cursor, so a match does
	 * not mean the row is shown in this feed.
	 */
	public boolean contains(Context context, long actionId) {
		boolean result = false;
		Action action = (Action) DbUtils.loadFromDb(context, actionId, Action.class);
		if (action != null) {
			result = true;
		}
		return result;
	}

	/**
	 * Returns the id of the bottom feed row. Returns null when there are no feed rows, no cursor
	 * at that position, or a negative id.
	 */
	public Long getLastItemId() {
		Long lastItemId = null;

		if (!isEmpty()) {
			// With N feed rows the count is N + 3; feed rows start at position 2 and end at N + 1,
			// just before the footer. Example: 5 feed rows give a count of 8 and position 6, the
			// fifth feed row.
			int position = getItemCount() - NON_ACTION_ITEMS_COUNT + 1;
			if (position >= 0) {
				Cursor cursor = getCursorPosition(position);
				if (cursor != null) {
					long id = cursor.getLong(cursor.getColumnIndex("_id"));
					// A negative id belongs to a synthetic row, not to a feed item.
					if (id >= 0) {
						lastItemId = id;
					}
				}
			}
		}

		return lastItemId;
	}

	/**
	 * The endpoint picks either the post row or the comment row to receive liked and like_count.
	 * For a comment, the copy inside its action's stored comment list is also updated. Nothing is
	 * notified when no row changed.
	 */
	public static void updateLikes(Context context, Likeable likeable) {
		if (likeable == null) {
			return;
		}
		Uri uri = null;
		if (likeable.getLikeEndpoint() == LikeEndpoint.POSTS) {
			uri = DefaultContract.Feed.getFeedUri(likeable.getId());
		}
		if (likeable.getLikeEndpoint() == LikeEndpoint.COMMENTS) {
			uri = DefaultContract.Comment.getCommentUri(likeable.getId());
		}
		if (uri != null) {
			ContentValues cv = new ContentValues();
			cv.put("liked", likeable.isLiked());
			cv.put("like_count", likeable.getLikeCount());
			int updated = context.getContentResolver().update(uri, cv, null, null);
			if (updated > 0) {
				if (likeable.getLikeEndpoint() == LikeEndpoint.COMMENTS) {
					// The COMMENTS endpoint is taken to mean the Likeable is a Comment.
					Comment comment = (Comment) likeable;
					long actionId = comment.getActionId();
					if (actionId > 0) {
						Action action = (Action) DbUtils.loadFromDb(context, actionId, Action.class);
						if (action != null && action.getComments() != null) {
							action.getComments().updateLikes(comment);
							try {
								action.save(DbUtils.getDbHelper(context));
							} catch (Exception e) {
								L.e("Cannot update last comments in action.", e);
							}
						}
					}
				}
			}
			// Both the feed and the feed-with-comments URIs are notified, because like state shows
			// in both.
			if (updated > 0) {
				DbUtils.notifyChange(DefaultContract.Feed.FEED_FULL_URI);
				DbUtils.notifyChange(DefaultContract.Comment.FEED_WITH_COMMENTS_URI);
			}
		}
	}

	/**
	 * An id of 0 does nothing. Photos with the action's photo_id are deleted only when the action
	 * is found, but the feed wrapper rows for the id are deleted either way. The action record
	 * itself is not deleted here.
	 */
	public void removeItemByActionId(Context context, long actionId) {
		if (actionId != 0) {
			Action action = (Action) DbUtils.loadFromDb(context, actionId, Action.class);
			if (action != null) {
				long photoId = action.getPhotoId();

				String whereString = "photo_id = ?";
				String[] selectionArgs = new String[]{Long.toString(photoId)};

				int deleted = getContext().getContentResolver().delete(DefaultContract.Photo.PHOTOS_URI, whereString, selectionArgs);

				if (deleted > 0) {
					DbUtils.notifyChange(DefaultContract.Photo.PHOTOS_URI);
				}
			}

			String whereString = "action_id = ?";
			String[] selectionArgs = new String[]{Long.toString(actionId)};

			int deleted = getContext().getContentResolver().delete(DefaultContract.FeedWrapper.FEED_WRAPPER_URI, whereString, selectionArgs);

			if (deleted > 0) {
				DbUtils.notifyChange(DefaultContract.Feed.FEED_FULL_URI);
			}
		}
	}

	/**
	 * Returns true for any non-null comment with a non-zero action id, even when a save fails,
	 * because failures are only logged. The comment is added to the action's stored list before
	 * the comment row is saved.
	 */
	public static boolean addComment(Context context, Comment comment) {

		boolean result = false;
		if (comment != null) {
			long actionId = comment.getActionId();
			if (actionId != 0) {

				DefaultDatabaseHelper dbHelper = DbUtils.getDbHelper(context);

				Action action = (Action) DbUtils.loadFromDb(context, actionId, Action.class);
				if (action != null && action.getComments() != null) {
					action.getComments().addComment(comment);
					try {
						action.save(dbHelper);
					} catch (Exception e) {
						L.e("Cannot update last comments in action.", e);
					}
				}
				try {
					comment.save(dbHelper);
				} catch (Exception e) {
					L.e("Cannot insert new comment.", e);
				}

				DbUtils.notifyChange(DefaultContract.Comment.COMMENTS_URI);
				DbUtils.notifyChange(DefaultContract.Comment.FEED_WITH_COMMENTS_URI);
				DbUtils.notifyChange(DefaultContract.Feed.FEED_FULL_URI);
				result = true;
			}
		}
		return result;
	}

	/**
	 * The stored list is updated when the action exists, but the comment row is deleted and all
	 * three URIs are notified even when it does not.
	 */
	public static void removeComment(Context context, long actionId, long commentId) {
		Action action = (Action) DbUtils.loadFromDb(context, actionId, Action.class);
		if (action != null && action.getComments() != null) {
			action.getComments().removeComment(commentId);
			try {
				action.save(DbUtils.getDbHelper(context));
			} catch (Exception e) {
				L.e("Cannot update last comments in action.", e);
			}
		}
		String whereString = "_id = ?";
		String[] selectionArgs = new String[]{Long.toString(commentId)};

		context.getContentResolver().delete(DefaultContract.Comment.COMMENTS_URI, whereString, selectionArgs);

		DbUtils.notifyChange(DefaultContract.Comment.COMMENTS_URI);
		DbUtils.notifyChange(DefaultContract.Comment.FEED_WITH_COMMENTS_URI);
		DbUtils.notifyChange(DefaultContract.Feed.FEED_FULL_URI);
	}

	/**
	 * A hide value of true marks the comment hidden, both in the action's stored list and in its
	 * comments row, and false shows it again.
	 */
	public static void setCommentVisibility(Context context, long actionId, long commentId, boolean hide) {
		Action action = (Action) DbUtils.loadFromDb(context, actionId, Action.class);
		if (action != null && action.getComments() != null) {
			action.getComments().setCommentVisibility(commentId, hide);
			try {
				action.save(DbUtils.getDbHelper(context));
			} catch (Exception e) {
				L.e("Cannot update last comments in action.", e);
			}
		}
		ContentValues cv = new ContentValues();
		cv.put("hidden", hide);

		String whereString = "_id = ?";
		String[] selectionArgs = new String[]{Long.toString(commentId)};

		context.getContentResolver().update(DefaultContract.Comment.COMMENTS_URI, cv, whereString, selectionArgs);

		DbUtils.notifyChange(DefaultContract.Comment.COMMENTS_URI);
		DbUtils.notifyChange(DefaultContract.Comment.FEED_WITH_COMMENTS_URI);
		DbUtils.notifyChange(DefaultContract.Feed.FEED_FULL_URI);
	}

	public boolean isShowLoadMore() {
		return mShowLoadMore;
	}

	/**
	 * The flag is only stored here. The feed URI is notified right after the change.
	 */
	public void setShowLoadMore(boolean showLoadMore) {
		mShowLoadMore = showLoadMore;

		DbUtils.notifyChange(DefaultContract.Feed.FEED_FULL_URI);
	}

	public boolean isShowLoading() {
		return mShowLoading;
	}

	/**
	 * The footer reads this flag in bind, so the change shows the next time it binds. The feed URI
	 * is notified right after.
	 */
	public void setShowLoading(boolean showLoading) {
		mShowLoading = showLoading;

		DbUtils.notifyChange(DefaultContract.Feed.FEED_FULL_URI);
	}

	/**
	 * Only position 0 is refreshed, because only the banner slot depends on this flag.
	 */
	public void setContestEnabled(boolean contestEnabled) {
		mContestEnabled = contestEnabled;
		notifyItemChanged(0);
	}

	public void setImageSize(int imageSize) {
		mImageSize = imageSize;
	}

	public int getImageSize() {
		return mImageSize;
	}

	public int getAvatarSize() {
		return mAvatarSize;
	}

	public SpiceManagerHelper getSpiceManagerHelper() {
		return mSpiceManagerHelper;
	}

	public OnActionListener getOnActionListener() {
		return mOnActionListener;
	}

	@Nullable
	public ViewPager getViewPager() {
		return mViewPager;
	}

	/**
	 * With no pager nothing is counted. The recommended feed counts only on tab 0 and the friends
	 * feed only on tab 1. Own feeds count on any tab, as own or other profile depending on whether
	 * mUserId is the current user, and tag feeds also count on any tab.
	 */
	public void updateStat(int shown) {
		if (mViewPager == null) {
			L.w("Viewpager is null");
		} else {
			int tabPosition = mViewPager.getCurrentItem();
			L.w("tabPosition=" + tabPosition + ", mFeedType=" + mFeedType);

			switch (mFeedType) {
				case RECOMMENDED:
					if (tabPosition == 0) {
						StatHandler.increaseCounter(StatHandler.StatContext.RECOMMENDED_FEED, shown);
					}
					break;

				case SELF:
					if (tabPosition == 1) {
						StatHandler.increaseCounter(StatHandler.StatContext.FRIENDS_FEED, shown);
					}
					break;

				case OWN:
					StatHandler.increaseCounter(AccountUtils.isCurrentUserId(mUserId)
							? StatHandler.StatContext.OWN_FEED : StatHandler.StatContext.OTHER_PROFILE_FEED, shown);
					break;

				case HASH_TAG:
					StatHandler.increaseCounter(StatHandler.StatContext.TAG_FEED, shown);
					break;

				default:
					break;
			}
		}
	}

	public GoogleAnalyticsHandler getGoogleAnalyticsHandler() {
		return mGoogleAnalyticsHandler;
	}

	/**
	 * Built with the no-argument Handler constructor, it processes messages on the looper of the
	 * thread that created the adapter. Each action id is stored once in the
	 * FeedGoogleAnalyticsWrapper table, and a post-seen event is sent only the first time that id
	 * appears.
	 */
	public static class GoogleAnalyticsHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Locking on the handler keeps the count check and the insert together, so one id
			// cannot be recorded, or its event sent, twice.
			synchronized (this) {
				Long actionId = (Long) msg.obj;
				try {
					DefaultDatabaseHelper dbHelper = DefaultDatabaseHelper.getInstance(AppContext.getContext());

					Dao<FeedGoogleAnalyticsWrapper, Long> dao = dbHelper.getDao(FeedGoogleAnalyticsWrapper.class);
					if (dao.queryBuilder().where().eq("_id", actionId).countOf() == 0) {

						dao.createOrUpdate(new FeedGoogleAnalyticsWrapper(actionId));
						GoogleAnalyticsEventSender.getInstance().postSeen();
					}

				} catch (SQLException e) {
					// nothing to do
				}
			}
		}
	}

	/**
	 * Seen events are queued only for the recommended and friends feeds, with the row's _id passed
	 * as a Long in msg.obj.
	 */
	private void updateGoogleAnalytics(Cursor cursor) {
		if (mFeedType == Action.FeedType.RECOMMENDED || mFeedType == Action.FeedType.SELF) {
			mGoogleAnalyticsHandler.sendMessage(Message.obtain(mGoogleAnalyticsHandler,
					0,
					cursor.getLong(cursor.getColumnIndex("_id"))));
		}
		// The position counts the two synthetic rows above the feed, so position 10 is the ninth
		// feed row.
		if (!mScrollToTen && cursor.getPosition() == 10) {
			mScrollToTen = true;
			GoogleAnalyticsEventSender.getInstance().feedScroll10(mFeedType);
		}
	}
}
