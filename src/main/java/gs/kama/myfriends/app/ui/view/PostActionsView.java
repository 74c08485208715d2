/*
 * An image view that, when tapped, opens a popup menu of actions for a feed post and carries out
 * the chosen one. A click first replaces the post with its stored copy from the local database,
 * then takes the author's profile from the database or, failing that, from the network, and only
 * then builds the menu. Most menu choices send a request through the spice manager helper and, on
 * success, post events on the default EventBus and sometimes update local database rows. Both
 * setSpiceManagerHelper and setPostAction must be called before a click does anything, and
 * mIsPopupShown stops a second popup from opening while one is loading or visible.
 */
package gs.kama.myfriends.app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alertdialogpro.AlertDialogPro;
import com.blandware.android.atleap.AppContext;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.PostActionsAdapter;
import gs.kama.myfriends.app.api.model.Album;
import gs.kama.myfriends.app.api.model.contest.ContestTask;
import gs.kama.myfriends.app.api.model.feed.ActionWrapper;
import gs.kama.myfriends.app.api.model.feed.PostAction;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.request.action.ActionDeleteRequest;
import gs.kama.myfriends.app.api.network.request.action.FeedPostSubsRequest;
import gs.kama.myfriends.app.api.network.request.contest.PostMarkContestRequest;
import gs.kama.myfriends.app.api.network.request.contest.PostUnmarkContestRequest;
import gs.kama.myfriends.app.api.network.request.photo.PhotoAlbumAddRequest;
import gs.kama.myfriends.app.api.network.request.photo.PhotoAlbumRemoveRequest;
import gs.kama.myfriends.app.api.network.request.photo.PhotoAsAvatarRequest;
import gs.kama.myfriends.app.api.network.request.photo.PhotoDeleteRequest;
import gs.kama.myfriends.app.api.network.request.profile.ProfileRequest;
import gs.kama.myfriends.app.api.network.request.user.UserBanRequest;
import gs.kama.myfriends.app.api.network.robospice.SpiceManagerHelper;
import gs.kama.myfriends.app.api.network.service.PhotoApiService;
import gs.kama.myfriends.app.api.network.service.body.PhotoChangeAlbumBody;
import gs.kama.myfriends.app.api.provider.DefaultContract;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.event.chat.ChatEvent;
import gs.kama.myfriends.app.event.feed.ActionEvent;
import gs.kama.myfriends.app.event.profile.ProfileEvent;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.dialog.ComplainDialogFragment;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.DbUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The view is its own click listener, registered in init, so each tap goes to onClick.
 */
public class PostActionsView extends AppCompatImageView implements View.OnClickListener {

	/**
	 * Receives the post when the user picks SHARE; this view does no sharing itself, and the
	 * choice does nothing if no listener is set.
	 */
	public interface OnPostShareListener {
		void onSocialShare(PostAction action);
	}

	private SpiceManagerHelper		mSpiceManagerHelper;
	/**
	 * Replaced by the stored database copy each time the popup opens, so the menu reflects saved
	 * subscription state.
	 */
	private PostAction				mPostAction;
	/**
	 * Kept apart from the post and used only by deleteAction to choose between deleting a photo
	 * and deleting an action.
	 */
	private PostAction.ActionType	mActionType;
	/**
	 * Loaded for every popup opening; for other users' posts the block or unblock item is chosen
	 * from its banned flag.
	 */
	private ProfileWrapper			mActionProfile;
	private ListPopupWindow			mPopupWindow;
	private OnPostShareListener		mPostShareListener;
	/**
	 * Set at the start of showPopupMenu and cleared on dismissal, on a failed profile request and
	 * on detach, so only one popup is pending or shown at a time.
	 */
	private boolean					mIsPopupShown;

	public PostActionsView(Context context) {
		this(context, null);
	}

	public PostActionsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The other two constructors delegate here, so every construction path registers the click
	 * listener.
	 */
	public PostActionsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are logged and ignored until both the spice manager helper and the post have been
		// supplied.
		if (mSpiceManagerHelper == null) {
			L.w("Spice manager not found.");
		} else if (mPostAction == null) {
			L.w("Post action not found.");
		} else {
			showPopupMenu(v);
		}
	}

	@SuppressLint("RtlHardcoded")
	private void showPopupMenu(final View anchor) {
		// The flag is set before any asynchronous work, so repeated taps while the profile is
		// still loading start no further requests.
		if (mIsPopupShown) {
			return;
		} else {
			mIsPopupShown = true;
		}
		if (mPostAction != null) {
			// find post by action
			ActionWrapper wrapper = DbUtils.loadFromDb(getContext(), mPostAction.getActionId(), ActionWrapper.class);
			// When no stored row exists, the instance given to setPostAction is kept; otherwise
			// the wrapper's subscribed flag is copied onto the post because the menu's subscribe
			// item reads it.
			if (wrapper != null) {
				mPostAction = wrapper.get();
				mPostAction.setSubscribed(wrapper.isSubscribed());
			}
			// and find profile
			mActionProfile = DbUtils.loadFromDb(getAppContext(), mPostAction.getAuthorId(), ProfileWrapper.class);
			// The menu is built only once a profile is known, since createActionsAdapter reads its
			// banned flag for other users' posts.
			if (mActionProfile == null) {
				performProfileRequest(anchor);
			} else {
				makeListPopupWindow(anchor);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clears the guard so a view that is attached again later does not keep refusing clicks.
		mIsPopupShown = false;
	}

	private void performProfileRequest(final View anchor) {
		mSpiceManagerHelper.executeRequest(new ProfileRequest(mPostAction.getAuthorId()), new RequestListener<ProfileWrapper>() {
			@Override
			public void onRequestSuccess(ProfileWrapper profileWrapper) {
				mActionProfile = profileWrapper;
				makeListPopupWindow(anchor);
			}

			@Override
			public void onRequestFailure(SpiceException spiceException) {
				// Clearing the guard on failure lets the next tap retry the profile request.
				mIsPopupShown = false;
				DialogUtils.showError(PostActionsView.this.getContext(), spiceException);
			}
		}, true);
	}

	private void makeListPopupWindow(final View anchor) {
		final PostActionsAdapter actionsAdapter = createActionsAdapter();
		// The popup width is that of the widest row: each row is measured with unspecified size
		// and its left and right padding are added, e.g. rows of 120 and 150 px with 16 px padding
		// on each side give 150 + 16 + 16 = 182.
		int width = 0;
		for (int i = 0; i < actionsAdapter.getCount(); i++) {
			View item = actionsAdapter.getView(i, null, null);
			item.measure(0, 0);
			int measuredWidth = item.getMeasuredWidth() + item.getPaddingLeft() + item.getPaddingRight();
			if (measuredWidth > width) {
				width = measuredWidth;
			}
		}
		mPopupWindow = new ListPopupWindow(getContext());
		// A modal popup takes focus, and a touch outside it closes it instead of reaching the
		// views beneath.
		mPopupWindow.setModal(true);
		mPopupWindow.setAnchorView(anchor);
		mPopupWindow.setDropDownGravity(Gravity.RIGHT | Gravity.TOP);
		// Aligned to the anchor's right edge and pulled up over the anchor by the offsets computed
		// below.
		mPopupWindow.setVerticalOffset(getPopupVerticalOffset(anchor));
		mPopupWindow.setHorizontalOffset(getPopupHorizontalOffset());
		mPopupWindow.setAdapter(actionsAdapter);
		mPopupWindow.setWidth(width);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_white));
		mPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissing first fires the dismiss listener, clearing the guard before the
				// chosen action opens dialogs or starts requests.
				mPopupWindow.dismiss();
				PostActionsAdapter.PostActionItem item = actionsAdapter.getItem(position);
				switch (item) {
					case SHARE: {
						sharePost();
						break;
					}
					case AVATAR: {
						markAsAvatar();
						break;
					}
					case MAKE_PERSONAL: {
						markAsPersonal(true);
						break;
					}
					case UNMAKE_PERSONAL: {
						markAsPersonal(false);
						break;
					}
					case DELETE: {
						showDeletePostDialog();
						break;
					}
					case COMPLAIN: {
						showComplainDialog();
						break;
					}
					case BLOCK: {
						blockUser(true);
						break;
					}
					case UNBLOCK: {
						blockUser(false);
						break;
					}
					case POST_SUBS: {
						subsPost(true);
						break;
					}
					case POST_UNSUBS: {
						subsPost(false);
						break;
					}
					case POST_MARK_CONTEST:
						markPostAsContest();
						break;
					case POST_UNMARK_CONTEST:
						unmarkPostAsContest();
						break;
					default: {
						// An item with no branch here is only logged.
						L.w("Unknown action: " + item);
					}
				}
			}
		});
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Runs on every dismissal, whether by item choice, outside touch or the public
				// dismiss method.
				mIsPopupShown = false;
			}
		});
		mPopupWindow.show();
	}

	public void setPostShareListener(OnPostShareListener postShareListener) {
		mPostShareListener = postShareListener;
	}

	private void sharePost() {
		if (mPostShareListener != null && mPostAction != null) {
			mPostShareListener.onSocialShare(mPostAction);
		}
	}

	/**
	 * The application context is used for database work, which keeps the static helpers below
	 * independent of any view.
	 */
	private static Context getAppContext() {
		return AppContext.getContext();
	}

	/**
	 * Does nothing when no popup has been built yet or it is already hidden.
	 */
	public void dismiss() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	private int getPopupVerticalOffset(View anchorView) {
		// 8 dp is converted to pixels; e.g. at density 2 a 48 px anchor gives -48 + 16 = -32,
		// placing the popup top 16 px below the anchor's top instead of below its bottom.
		int padding = UIUtils.convertDpToPixels(getContext(), 8);
		return -anchorView.getHeight() + padding;
	}

	private int getPopupHorizontalOffset() {
		// Shifts the popup left by 8 dp, e.g. -16 px at density 2.
		int padding = UIUtils.convertDpToPixels(getContext(), 8);
		return -padding;
	}

	private PostActionsAdapter createActionsAdapter() {
		List<PostActionsAdapter.PostActionItem> items = new ArrayList<>();
		// The current user's own post gets share, avatar, a personal toggle and delete; anyone
		// else's post gets a subscribe toggle, complain and a block toggle.
		if (AccountUtils.isCurrentUserId(mPostAction.getAuthorId())) {
			items.add(PostActionsAdapter.PostActionItem.SHARE);
			items.add(PostActionsAdapter.PostActionItem.AVATAR);
			items.add(mPostAction.isPersonal() ? PostActionsAdapter.PostActionItem.UNMAKE_PERSONAL : PostActionsAdapter.PostActionItem.MAKE_PERSONAL);
			items.add(PostActionsAdapter.PostActionItem.DELETE);
		} else {
			items.add(mPostAction.isSubscribed() ? PostActionsAdapter.PostActionItem.POST_UNSUBS : PostActionsAdapter.PostActionItem.POST_SUBS);
			items.add(PostActionsAdapter.PostActionItem.COMPLAIN);
			items.add(mActionProfile.isBannedByCurrent() ? PostActionsAdapter.PostActionItem.UNBLOCK : PostActionsAdapter.PostActionItem.BLOCK);
		}
		return new PostActionsAdapter(getContext(), R.layout.list_item_action_popup, items);
	}

	private void markAsAvatar() {
		// After a successful avatar request the profile is reloaded without cache, and the
		// snackbar event is posted at once without waiting for that reload.
		long id = mPostAction.getPhotoId();
		PhotoAsAvatarRequest request = new PhotoAsAvatarRequest(id);
		mSpiceManagerHelper.executeRequest(request, new RequestListener<Boolean>() {
			@Override
			public void onRequestSuccess(Boolean resultOk) {
				reloadProfileUpdatedAvatar();
				EventBus.getDefault().post(new SnackbarEvent.AvatarSentToModerationEvent("$feed.avatarSet"));
			}

			@Override
			public void onRequestFailure(SpiceException e) {
				DialogUtils.showError(PostActionsView.this.getContext(), e);
			}
		});
	}

	private void reloadProfileUpdatedAvatar() {
		// Caching is turned off so the refreshed profile is not served from a stored copy; a
		// missing network is ignored silently while other failures show an error dialog.
		ProfileRequest request = new ProfileRequest();
		request.setCacheEnabled(false);
		mSpiceManagerHelper.executeRequest(request, new RequestListener<ProfileWrapper>() {
			@Override
			public void onRequestSuccess(ProfileWrapper profileWrapper) {
				EventBus.getDefault().post(new ProfileEvent.AvatarUpdatedEvent(false));
			}

			@Override
			public void onRequestFailure(SpiceException spiceException) {
				if (!(spiceException instanceof NoNetworkException)) {
					DialogUtils.showError(PostActionsView.this.getContext(), spiceException);
				}
			}
		}, true);
	}

	private void showDeletePostDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface alertDialog, int buttonId) {
				// Only the positive button deletes; the negative button has no listener and just
				// closes the dialog.
				switch (buttonId) {
					case AlertDialogPro.BUTTON_POSITIVE: {
						deleteAction();
						break;
					}
					default: {
						L.w("Unhandled dialog button: " + buttonId);
					}
				}
			}
		};
		new AlertDialogPro.Builder(getContext()).setMessage(Localization.getString("$activity.textConfirmDelete"))
				.setPositiveButton(Localization.getString("$controls.confirm"), listener).setNegativeButton(
						Localization.getString("$controls.cancel"), null).show();
	}

	private void deleteAction() {
		if (mPostAction != null) {
			BaseRequest request;
			// Photo posts are deleted by photo id and all others by action id; on success a
			// deletion event carrying the post and a snackbar event are posted.
			if (mActionType == PostAction.ActionType.PHOTO) {
				request = new PhotoDeleteRequest(mPostAction.getPhotoId());
			} else {
				request = new ActionDeleteRequest(mPostAction.getActionId());
			}
			mSpiceManagerHelper.executeRequest(request, new RequestListener<Boolean>() {
				@Override
				public void onRequestSuccess(Boolean resultOk) {
					EventBus.getDefault().post(new ActionEvent.ActionDeletedEvent(mPostAction));
					EventBus.getDefault().post(new SnackbarEvent.PostDeletedEvent("$feed.postDeleted"));
				}

				@Override
				public void onRequestFailure(SpiceException e) {
					DialogUtils.showError(PostActionsView.this.getContext(), e);
				}
			});
		}
	}

	private void showComplainDialog() {
		AppCompatActivity activity = AndroidUtils.getActivity(getContext());
		// The complaint dialog needs an AppCompatActivity host with a fragment manager; otherwise
		// the choice does nothing.
		if (activity != null) {
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			if (fragmentManager != null) {
				ComplainDialogFragment.newInstance(mPostAction).show(fragmentManager, ComplainDialogFragment.TAG);
			}
		}
	}

	private void subsPost(final boolean subscribe) {
		if (mPostAction != null) {
			FeedPostSubsRequest request = new FeedPostSubsRequest(mPostAction.getActionId(), subscribe);
			mSpiceManagerHelper.executeRequest(request, new RequestListener<Boolean>() {
				@Override
				public void onRequestSuccess(Boolean result) {
					// Updating both the in-memory flag and the stored row means the next popup,
					// which reloads the post from the database, shows the opposite item.
					mPostAction.setSubscribed(subscribe);
					updateActionWrapperInDb(mPostAction.getActionId(), subscribe);
					EventBus.getDefault().post(new SnackbarEvent.PostSubscribedEvent(subscribe));
				}

				@Override
				public void onRequestFailure(SpiceException spiceException) {
					DialogUtils.showError(PostActionsView.this.getContext(), spiceException);
				}
			});
		}
	}

	private void markAsPersonal(final boolean mark) {
		if (mPostAction != null) {
			// The single photo id is wrapped in a values body; marking adds it to the personal
			// photo album and unmarking removes it, and success posts an event with the action id
			// and the flag.
			PhotoChangeAlbumBody.Values values = new PhotoChangeAlbumBody.Values();
			values.add(mPostAction.getPhotoId());
			BaseRequest<Boolean, PhotoApiService> request;
			if (mark) {
				request = new PhotoAlbumAddRequest(Album.AlbumType.PERSONAL_PHOTO.getId(), values);
			} else {
				request = new PhotoAlbumRemoveRequest(Album.AlbumType.PERSONAL_PHOTO.getId(), values);
			}
			mSpiceManagerHelper.executeRequest(request, new RequestListener<Boolean>() {
				@Override
				public void onRequestSuccess(Boolean resultOk) {
					EventBus.getDefault().post(new SnackbarEvent.PhotoMarkedAsPersonalEvent(mPostAction.getActionId(), mark));
				}

				@Override
				public void onRequestFailure(SpiceException e) {
					DialogUtils.showError(PostActionsView.this.getContext(), e);
				}
			}, true);
		}
	}

	/**
	 * Success is reported with a fixed-text toast rather than a snackbar event.
	 */
	private void unmarkPostAsContest() {
		if (mPostAction != null) {
			PostUnmarkContestRequest request = new PostUnmarkContestRequest(mPostAction.getActionId());
			mSpiceManagerHelper.executeRequest(request, new RequestListener<Boolean>() {
				@Override
				public void onRequestSuccess(Boolean result) {
					Toast.makeText(getContext(), "Post unmarked as contest", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onRequestFailure(SpiceException spiceException) {
					DialogUtils.showError(PostActionsView.this.getContext(), spiceException);
				}
			});
		}
	}

	private void markPostAsContest() {
		if (mPostAction != null) {
			// Marks the post for a contest task of the search-post type; success is reported with
			// a fixed-text toast.
			PostMarkContestRequest request = new PostMarkContestRequest(mPostAction.getActionId(), ContestTask.TaskType.SEARCH_POST.getId());
			mSpiceManagerHelper.executeRequest(request, new RequestListener<Boolean>() {
				@Override
				public void onRequestSuccess(Boolean result) {
					Toast.makeText(getContext(), "Post marked as contest", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onRequestFailure(SpiceException spiceException) {
					DialogUtils.showError(PostActionsView.this.getContext(), spiceException);
				}
			});
		}
	}

	/**
	 * The row is matched on either its _id or its action_id column, so either key finds it; only
	 * the first match is updated, then the feed URI is notified so observers reload. A missing row
	 * changes nothing, and any exception is logged and swallowed.
	 */
	public static void updateActionWrapperInDb(long actionId, boolean isSubscribed) {
		try {
			DefaultDatabaseHelper orm = DefaultDatabaseHelper.getInstance(getAppContext());
			Dao<ActionWrapper, Long> actionDao = orm.getDao(ActionWrapper.class);
			QueryBuilder<ActionWrapper, Long> actionBuilder = actionDao.queryBuilder();
			actionBuilder.where().eq("_id", actionId).or().eq("action_id", actionId);
			ActionWrapper actionWrapper = actionBuilder.queryForFirst();
			if (actionWrapper != null) {
				actionWrapper.setSubscribed(isSubscribed);
				actionDao.update(actionWrapper);
				DbUtils.notifyChange(DefaultContract.Feed.FEED_FULL_URI);
			}
		} catch (Exception e) {
            L.e("Error updating db", e);
        }
	}

	private void blockUser(final boolean ban) {
		UserBanRequest request = new UserBanRequest(mPostAction.getAuthorId(), ban);
		mSpiceManagerHelper.executeRequest(request, new RequestListener<Boolean>() {
			@Override
			public void onRequestSuccess(Boolean result) {
				String stringKey;
				// The server's Boolean result picks the success or failure message, and the stored
				// profile is updated only when it is true, yet both ban events are posted either
				// way.
				if (result) {
					updateProfileInDb(mPostAction.getAuthorId(), ban);
					stringKey = ban ? "$complaint.userBanned" : "$complaint.userUnbanned";
				} else {
					stringKey = ban ? "$complaint.userBanFailed" : "$complaint.userUnbanFailed";
				}
				EventBus.getDefault().post(new ChatEvent.ChatsUserBanned(mPostAction.getAuthorId(), ban));
				EventBus.getDefault().post(new SnackbarEvent.UserBannedEvent(stringKey, mPostAction.getAuthorId()));
			}

			@Override
			public void onRequestFailure(SpiceException e) {
				// A failed request both posts a complaint snackbar with the failure message and
				// shows an error dialog.
				String stringKey = ban ? "$complaint.userBanFailed" : "$complaint.userUnbanFailed";
				EventBus.getDefault().post(new SnackbarEvent.Complaint(stringKey));
				DialogUtils.showError(PostActionsView.this.getContext(), e);
			}
		}, true);
	}

	/**
	 * Matches the profile only by its _id against the user id string, sets the banned flag and
	 * notifies the feed URI; errors are logged and swallowed.
	 */
	public static void updateProfileInDb(String userId, boolean isBanned) {
		try {
			DefaultDatabaseHelper orm = DefaultDatabaseHelper.getInstance(getAppContext());
			Dao<ProfileWrapper, Long> profileDao = orm.getDao(ProfileWrapper.class);
			QueryBuilder<ProfileWrapper, Long> profileBuilder = profileDao.queryBuilder();
			profileBuilder.where().eq("_id", userId);
			ProfileWrapper profileWrapper = profileBuilder.queryForFirst();
			if (profileWrapper != null) {
				profileWrapper.setBannedByCurrent(isBanned);
				profileDao.update(profileWrapper);
				DbUtils.notifyChange(DefaultContract.Feed.FEED_FULL_URI);
			}
		} catch (Exception e) {
            L.e("Error updating db", e);
        }
	}

	/**
	 * The type is stored apart from the post, so it survives the database reload in showPopupMenu
	 * and decides how deleteAction deletes.
	 */
	public void setPostAction(PostAction action, PostAction.ActionType actionType) {
		mPostAction = action;
		mActionType = actionType;
	}

	public void setSpiceManagerHelper(SpiceManagerHelper spiceManagerHelper) {
		mSpiceManagerHelper = spiceManagerHelper;
	}
}
