/*
 * Notifications page listing guests, built on the base list fragment. Paging reuses one
 * GuestsRequest whose "from" cursor is cleared for reloads and set to the last guest's access time
 * for the next page; results go to the base onRequestSuccess. A click passes through
 * RunnableProtectedClickListener and marks an unseen guest as seen, both in the adapter and on the
 * server. It then opens the guest's profile or, for a hidden guest, may offer a premium dialog
 * instead.
 */
package gs.kama.myfriends.app.ui.fragment.notifications;

import android.os.Bundle;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.notifications.BaseNotificationAdapter;
import gs.kama.myfriends.app.adapter.notifications.GuestListAdapter;
import gs.kama.myfriends.app.adapter.notifications.OnGuestClickListener;
import gs.kama.myfriends.app.api.model.Guest;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.request.guest.GuestsRequest;
import gs.kama.myfriends.app.api.network.request.guest.ReadAllGuestsRequest;
import gs.kama.myfriends.app.api.network.request.guest.ReadGuestsRequest;
import gs.kama.myfriends.app.api.network.robospice.SpiceManagerHelper;
import gs.kama.myfriends.app.api.network.service.body.GuestBody;
import gs.kama.myfriends.app.ui.dialog.purchase.PremiumAccountBottomSheetDialog;
import gs.kama.myfriends.app.ui.dialog.purchase.PremiumFeature;
import gs.kama.myfriends.app.ui.fragment.profile.AbstractProfileFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileFragment;
import gs.kama.myfriends.app.ui.listener.RunnableProtectedClickListener;

public class GuestListFragment extends AbstractNotificationsListFragment<Guest, OnGuestClickListener>
		implements OnGuestClickListener {

	private GuestListAdapter mAdapter;
	private GuestsRequest mRequest;
	private final RunnableProtectedClickListener mProtectedListener = new RunnableProtectedClickListener(this);

	public static GuestListFragment newInstance() {
		return new GuestListFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate rather than with the view, so after the view is recreated, the base
		// onActivityCreated finds the adapter still filled.
		mAdapter = new GuestListAdapter(getActivity(), this);
	}

	@Override
	protected BaseNotificationAdapter<Guest, OnGuestClickListener> getAdapter() {
		return mAdapter;
	}

	@Override
	protected void updateData(boolean reload) {
		final GuestsRequest request = getRequest();
		if(reload) {
			// Clearing the cursor on the shared request makes the server return the first page
			// again.
			request.setFrom(null);
		}
		getSpiceHelper().executeRequest(request, this);
	}

	@Override
	protected void loadMoreData() {
		// The last adapter item is the paging cursor. When getItem returns null, no request is
		// sent and the footer stays hidden.
		final Guest guest = mAdapter.getItem(mAdapter.getItemCount() - 1);
		if (guest != null) {
			// Showing the footer first also blocks LoadMore until the response hides it.
			getAdapter().showFooter();
			getRequest().setFrom(guest.getAccessTime());
			getSpiceHelper().executeRequest(getRequest(), this);
		}
	}

	@Override
	protected BaseRequest getReadAllRequest() {
		return new ReadAllGuestsRequest();
	}

	@Override
	protected int getPageFragmentId() {
		// Sent as the page id inside UpdateMarkReadEvent.
		return 0;
	}

	@Override
	public int getHeaderColor() {
		return R.color.theme_notification_primary;
	}

	@Override
	public String getEmptyHeader() {
		return "$notifications.notFoundTitle";
	}

	@Override
	public String getEmptyText() {
		return "$notifications.notFoundText";
	}

	@Override
	public int getEmptyIcon() {
		return R.drawable.notifications_placeholder_icn;
	}

	/**
	 * Created lazily and then reused, so the cursor set by one call carries into the next.
	 */
	private GuestsRequest getRequest() {
		if (mRequest == null) {
			mRequest = new GuestsRequest();
		}
		return mRequest;
	}

	public void addItem(Guest guest) {
		if (mAdapter != null) {
			mAdapter.insertSingleItem(guest);
			// The read-mark event is posted only when an adapter exists, but the empty or error
			// state is updated either way.
			postUpdateMarkReadEvent();
		}
		updateListVisibility();
	}

	@Override
	public void onGuestClick(final Guest guest) {
		// Guests without a profile do nothing on click.
		if(guest != null && guest.getProfile() != null) {
			mProtectedListener.performClick(new Runnable() {
				@Override
				public void run() {
					guestClick(guest);
				}
			});
		}
	}

	private void guestClick(Guest guest) {
		// Already-seen guests skip both the local mark and the server request.
		if(!guest.isSeen()) {
			markSeenItem(guest);
			markSeenGuest(guest.getProfile());
		}

		Profile profile = guest.getProfile();

		if(guest.isHidden()) {
			// For a hidden guest, no profile is opened. The dialog shows only when a current
			// profile exists and is not VIP; otherwise the click has no effect.
			if(ProfileWrapper.current() != null && !ProfileWrapper.current().isVipAccount()) {
				PremiumAccountBottomSheetDialog dialog =
						PremiumAccountBottomSheetDialog.newInstance(PremiumFeature.INVISIBLE_MODE_OTHER);
				dialog.show(getChildFragmentManager(), PremiumAccountBottomSheetDialog.TAG);
			}
		} else {
			if(getActivity() != null) {
				getAnalyticsEventSender().notificationAuthorClick();
				getNavigationManager().addChild(ProfileFragment.newInstance(profile.getId(), AbstractProfileFragment.ProfileViewSource.notifications));
			}
		}
	}

	private void markSeenGuest(Profile profile) {
		SpiceManagerHelper spiceHelper = getActivitySpiceHelper();
		if(spiceHelper != null) {
			// The server read request carries only this guest's profile id.
			GuestBody.GuestIds ids = new GuestBody.GuestIds().add(profile.getId());
			spiceHelper.executeRequest(new ReadGuestsRequest(ids));
		}
	}

	@Override
	protected void onFirstLoadData() {
		super.onFirstLoadData();
		postUpdateMarkReadEvent();
	}
}
