/*
 * Shows the non-guest notification feed as one paged tab, and turns a tap on an item into the
 * screen its payload points to. A single NotificationsRequest is reused for refresh and paging:
 * its "from" cursor is cleared on swipe refresh and set to the last item's id when more is needed.
 * Taps pass through the protected click listener into notificationClick. That method marks the
 * item seen, locally and on the server, then picks a target by the payload's class: a FAQ page, a
 * profile, a bonus or contest dialog, a marketing banner, or post details. NotificationsFragment
 * pushes live items in through addItem.
 */
package gs.kama.myfriends.app.ui.fragment.notifications;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.notifications.BaseNotificationAdapter;
import gs.kama.myfriends.app.adapter.notifications.NotificationListAdapter;
import gs.kama.myfriends.app.adapter.notifications.OnNotificationClickListener;
import gs.kama.myfriends.app.api.model.LikeContentType;
import gs.kama.myfriends.app.api.model.Photo;
import gs.kama.myfriends.app.api.model.comet.message.ContestNotificationMessage;
import gs.kama.myfriends.app.api.model.comet.message.LikeNotificationMessage;
import gs.kama.myfriends.app.api.model.comet.message.MarketingNotificationMessage;
import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.model.metadata.BonusMetadata;
import gs.kama.myfriends.app.api.model.notification.AvatarDeclineNotificationPayload;
import gs.kama.myfriends.app.api.model.notification.BonusNotificationPayload;
import gs.kama.myfriends.app.api.model.notification.CommentNotificationPayload;
import gs.kama.myfriends.app.api.model.notification.ContestNotificationPayload;
import gs.kama.myfriends.app.api.model.notification.FollowNotificationPayload;
import gs.kama.myfriends.app.api.model.notification.LikeNotificationPayload;
import gs.kama.myfriends.app.api.model.notification.MarketingNotificationPayload;
import gs.kama.myfriends.app.api.model.notification.NotificationItem;
import gs.kama.myfriends.app.api.model.notification.NotificationPayload;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.request.notification.NotificationsRequest;
import gs.kama.myfriends.app.api.network.request.notification.ReadAllNotificationsRequest;
import gs.kama.myfriends.app.api.network.request.notification.ReadNotificationsRequest;
import gs.kama.myfriends.app.api.network.robospice.SpiceManagerHelper;
import gs.kama.myfriends.app.api.network.service.body.NotificationBody;
import gs.kama.myfriends.app.model.NotificationsSetupHeader;
import gs.kama.myfriends.app.model.PhotoSize;
import gs.kama.myfriends.app.service.handler.StatHandler;
import gs.kama.myfriends.app.ui.dialog.bonus.BonusDialogFragment;
import gs.kama.myfriends.app.ui.dialog.contest.ContestDialogFragment;
import gs.kama.myfriends.app.ui.dialog.contest.MarketingNotificationDialogFragment;
import gs.kama.myfriends.app.ui.fragment.albums.PhotoDetailsListFragment;
import gs.kama.myfriends.app.ui.fragment.contest.ContestDetailsFragment;
import gs.kama.myfriends.app.ui.fragment.profile.AbstractProfileFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileFragment;
import gs.kama.myfriends.app.ui.fragment.settings.SettingsFAQFragment;
import gs.kama.myfriends.app.ui.fragment.settings.SettingsNotificationsFragment;
import gs.kama.myfriends.app.ui.listener.RunnableProtectedClickListener;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.PrefUtils;
import gs.kama.myfriends.app.util.UIUtils;

import java.util.ArrayList;

public class NotificationListFragment extends AbstractNotificationsListFragment<NotificationItem,OnNotificationClickListener> implements OnNotificationClickListener, NotificationListAdapter.OnNotificationsSetupClickListener
{
	private final RunnableProtectedClickListener mProtectedListener = new RunnableProtectedClickListener(this);

	private NotificationsRequest mRequest;
	private NotificationListAdapter mAdapter;
	/**
	 * Picasso keeps only a weak reference to a Target, so this field holds the banner callback
	 * alive until the load ends.
	 */
	private Target mTarget;
	/**
	 * Progress dialog shown in onPrepareLoad and dismissed when the banner loads or fails.
	 */
	private DialogFragment mDialogFragment;

	public static NotificationListFragment newInstance()
	{
		return new NotificationListFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mAdapter = new NotificationListAdapter(getActivity(), this);
		// The setup header is added only while the stored boolean pref_notification_setup_closed
		// is false.
		if (!PrefUtils.getBooleanValue(getContext(), "pref_notification_setup_closed"))
		{
			mAdapter.setHeader(new NotificationsSetupHeader());
		}
		mAdapter.setListener(this);
	}

	@Override
	protected BaseNotificationAdapter<NotificationItem, OnNotificationClickListener> getAdapter()
	{
		return mAdapter;
	}

	@Override
	protected void updateData(boolean swipe)
	{
		NotificationsRequest request = getRequest();
		// A swipe refresh clears the cursor to fetch the first page; otherwise the cursor last set
		// by loadMoreData stays on the shared request.
		if (swipe) request.setFrom(null);
		getSpiceHelper().executeRequest(request, this);
	}

	@Override
	protected void loadMoreData()
	{
		// The next page is keyed by the payload id of the last adapter item; if that item is null
		// no request is sent and no footer is shown.
		NotificationItem item = mAdapter.getItem(mAdapter.getItemCount() - 1);
		if (item != null)
		{
			getAdapter().showFooter();
			// This cursor stays on the shared request, so a later non-swipe updateData asks for
			// the same page again.
			getRequest().setFrom(item.getPayload().getId());
			getSpiceHelper().executeRequest(getRequest(), this);
		}
	}

	@Override
	protected BaseRequest getReadAllRequest()
	{
		return new ReadAllNotificationsRequest();
	}

	@Override
	protected int getPageFragmentId()
	{
		// Index 1 matches the slot NotificationsFragment casts to this class and compares against
		// UpdateMarkReadEvent page ids.
		return 1;
	}

	protected NotificationsRequest getRequest()
	{
		// Created lazily once, so refresh and paging share one cursor.
		if (mRequest == null) mRequest = new NotificationsRequest();
		return mRequest;
	}

	public void addItem(NotificationItem item)
	{
		// Items without a payload are dropped, but list visibility is still recomputed.
		if (mAdapter != null && item.getPayload() != null)
		{
			// The position is read before the insert: 0 (at top) or -1 (no row fully visible)
			// scrolls to show the new item, while any deeper position leaves the user's place
			// alone.
			int position = mLayoutManager.findFirstCompletelyVisibleItemPosition ();
			mAdapter.insertItem(item);
			if (position <= 0)
			{
				mLayoutManager.scrollToPosition(0);
			}
			// Lets the parent refresh its mark-read menu state when this page is current.
			postUpdateMarkReadEvent();
		}
		updateListVisibility();
	}

	@Override
	public void onNotificationClick(final NotificationItem notification)
	{
		if (notification != null && notification.getPayload() != null)
		{
			mProtectedListener.performClick(new Runnable()
			{
				@Override
				public void run()
				{
					notificationClick(notification);
				}
			});
		}
	}

	/**
	 * If the source profile is null nothing happens at all, not even marking the item seen.
	 */
	private void notificationClick(NotificationItem notification)
	{
		NotificationPayload payload = notification.getPayload();
		Profile profile = notification.getPayload().getSourceUserProfile();
		if (profile != null)
		{
			// Marks seen only on the first tap: the adapter row changes locally and a
			// ReadNotificationsRequest carries the id to the server.
			if (!payload.isSeen())
			{
				markSeenItem(notification);
				markSeenNotification(payload);
			}

			// These three payload types don't use the source profile and return before the
			// profile-based branches.
			if (payload instanceof AvatarDeclineNotificationPayload)
			{
				getNavigationManager().addChild(SettingsFAQFragment.newInstance(SettingsFAQFragment.getBundleAvatarDeclined()));
				return;
			}
			else if (payload instanceof MarketingNotificationPayload)
			{
				onMarketingNotificationClick(((MarketingNotificationPayload) payload).getMessage());
				return;
			}
			else if (payload instanceof ContestNotificationPayload)
			{
				onContestNotificationClick(((ContestNotificationPayload) payload).getMessage());
				return;
			}

			if (payload instanceof FollowNotificationPayload)
			{
				// Deleted profiles are not opened, but the tap is still consumed.
				if (!profile.isDeleted())
				{
					if (getActivity() != null)
					{
						getNavigationManager().addChild(ProfileFragment.newInstance(profile.getId(), AbstractProfileFragment.ProfileViewSource.notifications));
					}
				}
				return;
			}

			if (payload instanceof BonusNotificationPayload)
			{
				BonusNotificationPayload bonusPayload = (BonusNotificationPayload) payload;

				ArrayList<BonusMetadata> list = App.getMetadata().getBonuses();

				// A dialog opens for each enabled metadata bonus whose type equals the payload's
				// bonus type; if none matches, nothing opens.
				for (BonusMetadata bonus : list)
				{
					if (bonus.getBonusData() != null
						&& bonus.getBonusData().getType().equals(bonusPayload.getMessage().getBonusData().getType())
						&& bonus.isEnabled())
					{
						getNavigationManager().showDialogGlobal(BonusDialogFragment.newInstance(((BonusNotificationPayload) payload).getMessage()));
					}
				}
				return;
			}

			// Likes and comments both resolve to a feed Action; liked comments and comments open
			// with the comment list shown.
			Action targetAction = null;
			boolean showComments = false;

			if (payload instanceof LikeNotificationPayload)
			{
				LikeNotificationPayload likePayload = (LikeNotificationPayload) payload;
				LikeNotificationMessage message = likePayload.getMessage();
				if (message.getType() == LikeContentType.POSTS) targetAction = message.getPostPayload();
				if (message.getType() == LikeContentType.COMMENT)
				{
					targetAction = message.getCommentPayload().getAction();
					showComments = true;
				}
			}
			if (payload instanceof CommentNotificationPayload)
			{
				CommentNotificationPayload commentPayload = (CommentNotificationPayload) payload;
				targetAction = commentPayload.getMessage().getAction();
				showComments = true;
			}
			// An action id of 0 counts as no target. Payload types not handled above also end in
			// the warning below.
			if (targetAction != null && targetAction.getId() != 0)
			{
				if (getActivity() != null)
				{
					getAnalyticsEventSender().notificationPostClick();

					StatHandler.StatContext context = StatHandler.StatContext.NOTIFICATIONS;
					// The Photo is built from the action id plus the payload id and storage id of
					// the action's content.
					PhotoDetailsListFragment f = PhotoDetailsListFragment.newInstance(new Photo(targetAction.getActionId(), targetAction.getPayload().getId(), targetAction.getPayload().getStorageId()), showComments, context);
					getNavigationManager().addChild(f, false, false, false);
					return;
				}
			}
			else
			{
				L.w("Cannot find target action to open detail activity, payload: " + payload);
			}
		}
	}

	private void onMarketingNotificationClick(final MarketingNotificationMessage message)
	{
		if (message == null)
		{
			L.w("Payload message is null");
			return;
		}

		// The banner URL is the photo link plus the id of the size class for the screen width, as
		// "<link>/<id>".
		int size = UIUtils.getScreenSize(getContext()).x;
		String url = String.format("%s/%d", message.getPhotoLink(), PhotoSize.getPhotoSize(size).getId());

		// The bitmap itself is not used. Loading it first means the dialog opens only once the
		// banner is fetched, and a failed load opens nothing.
		mTarget = new Target()
		{
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
			{
				if (mDialogFragment != null) mDialogFragment.dismissAllowingStateLoss();
				openMarketingDialog(message);
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable)
			{
				L.w("Error loading banner");
				if (mDialogFragment != null) mDialogFragment.dismissAllowingStateLoss();
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable)
			{
				// On a memory-cache hit Picasso calls onBitmapLoaded straight away without
				// onPrepareLoad, so no progress dialog appears.
				mDialogFragment = DialogUtils.showProgress(getActivity());
			}
		};

		App.getPicasso()
			.load(url)
			.into(mTarget);
	}

    private void onContestNotificationClick(final ContestNotificationMessage contestMessage)
    {
        // Only TASK_COMPLETED contest messages open a dialog; other types and null are ignored
        // silently.
        if (contestMessage == null || contestMessage.getType() != ContestNotificationMessage.MessageType.TASK_COMPLETED) return;

        ContestDialogFragment contestDialog = ContestDialogFragment.newInstance(contestMessage);
        getNavigationManager().showDialog(contestDialog);
    }

    private void openMarketingDialog(final MarketingNotificationMessage message)
	{
		// Phones get a full child page; other devices get a dialog.
		if (AndroidUtils.isMobile())
		{
			getNavigationManager().addChild(ContestDetailsFragment.newInstance(message));
		}
		else
		{
			MarketingNotificationDialogFragment f = MarketingNotificationDialogFragment.newInstance(message);
			getNavigationManager().showDialog(f);
		}
	}

	@Override
	public void onProfileClick(final Profile profile)
	{
		// Profiles with an empty id are ignored before the protected listener is reached.
		if (profile != null && !TextUtils.isEmpty(profile.getId()))
		{
			mProtectedListener.performClick(new Runnable()
			{
				@Override
				public void run()
				{
					profileClick(profile.getId());
				}
			});
		}
	}

	private void profileClick(String id)
	{
		if (getActivity() != null)
		{
			getNavigationManager().addChild(ProfileFragment.newInstance(id, AbstractProfileFragment.ProfileViewSource.notifications));
		}
	}

	private void markSeenNotification(NotificationPayload payload)
	{
		SpiceManagerHelper spiceHelper = getActivitySpiceHelper();
		// Without an activity-level helper the server is not told, though the row is already
		// marked seen locally.
		if (spiceHelper != null)
		{
			NotificationBody.NotificationIds set = new NotificationBody.NotificationIds();
			set.add(payload.getId());
			spiceHelper.executeRequest(new ReadNotificationsRequest(set));
		}
	}

	@Override
	public int getHeaderColor()
	{
		return R.color.theme_notification_primary;
	}

	@Override
	public String getEmptyHeader()
	{
		return "$notifications.notFoundTitle";
	}

	@Override
	public String getEmptyText()
	{
		return "$notifications.notFoundText";
	}

	@Override
	public int getEmptyIcon()
	{
		return R.drawable.notifications_placeholder_icn;
	}

	@Override
	public void onNotificationsSetupClick()
	{
		getNavigationManager().addChild(SettingsNotificationsFragment.newInstance());
	}
}
