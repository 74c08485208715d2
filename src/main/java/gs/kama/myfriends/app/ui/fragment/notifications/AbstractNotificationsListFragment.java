/*
 * Generic base for notification list pages: a RecyclerView fed by a subclass adapter, with
 * pull-to-refresh, paging on scroll and an empty or error state handled by
 * ContentVisibleController. On first show, an empty adapter triggers the subclass's updateData.
 * The subclass requests report back to this fragment as RequestListener, and onRequestSuccess
 * appends each page and decides whether paging may continue. Refresh sends the read-all request
 * and, if it succeeds, clears the list and reloads it; retry clears and reloads directly. The
 * adapter is detached in onDestroyView so it can outlive the view and be attached again.
 */
package gs.kama.myfriends.app.ui.fragment.notifications;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.notifications.BaseNotificationAdapter;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.robospice.SpiceManagerHelper;
import gs.kama.myfriends.app.event.notifications.NotificationEvent;
import gs.kama.myfriends.app.model.FooterLoading;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.listener.HidingScrollListener;
import gs.kama.myfriends.app.ui.listener.PicassoRecyclerViewListener;
import gs.kama.myfriends.app.ui.listener.ToolbarHidingScrollListener;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleController;
import gs.kama.myfriends.app.ui.view.recycler.StubLayoutManager;
import gs.kama.myfriends.app.util.SlideInUpAnimator;
import gs.kama.myfriends.app.util.UIUtils;

import java.util.List;

/**
 * Use this class for add some method and actions for all notifications.
 */
public abstract class AbstractNotificationsListFragment<T, L> extends BaseFragment
		implements RequestListener<List<T>>, ContentVisibleController.IErrorView,
		SwipeRefreshLayout.OnRefreshListener {

	private RecyclerView mRecyclerView;
	private ContentVisibleController mVisibleController;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	protected LinearLayoutManager mLayoutManager;
	/**
	 * True only while the last response held items; LoadMore pages only when it is set, so no
	 * paging happens before a first non-empty result.
	 */
	private boolean mHasMoreItems;

	private HidingScrollListener mHidingScrollListener;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Context is set on the adapter before any loading or display.
		getAdapter().setContext(getActivity());
		BaseNotificationAdapter<T, L> adapter = getAdapter();

		// With items already held, for example after the view is recreated, only the empty or
		// error state is refreshed and no request is sent.
		if (adapter.isEmpty()) {
			requestData();
		} else {
			updateListVisibility();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_notifications_list, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Uses the page fragment's root view as well as this one, so getPageFragment must already
		// have a view here.
		mVisibleController = new ContentVisibleController(getPageFragment().getView(), view, this);
		mLayoutManager = new LinearLayoutManager(getActivity());
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.content);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_notification_primary));
		BaseNotificationAdapter<T, L> adapter = getAdapter();
		adapter.setFooter(new FooterLoading());
		// The footer stays hidden until a subclass shows it while paging; every response hides it
		// again.
		adapter.hideFooter();
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setAdapter(adapter);
		mHidingScrollListener = new ToolbarHidingScrollListener(this, mRecyclerView);

		// The LoadMore listener goes first, so paging is checked before the toolbar hiding and
		// image listeners see the scroll.
		mRecyclerView.addOnScrollListener(new LoadMore());
		mRecyclerView.addOnScrollListener(mHidingScrollListener);
		mRecyclerView.addOnScrollListener(new PicassoRecyclerViewListener(BaseNotificationAdapter.TAG));
		mRecyclerView.setItemAnimator(new SlideInUpAnimator(300L));
		UIUtils.updateRecyclerView(this, mRecyclerView, mSwipeRefreshLayout, mHidingScrollListener);
	}

	@Override
	public void onDestroyView() {
		mVisibleController = null;
		mLayoutManager = null;
		if(mRecyclerView != null) {
			// Swapping in a stub layout manager and a null adapter detaches the adapter so a new
			// view can take it. Nulled fields make later callbacks skip their view work.
			mRecyclerView.setLayoutManager(new StubLayoutManager());
			mRecyclerView.setAdapter(null);
			mRecyclerView = null;
		}
		super.onDestroyView();
	}

	public void setWatched() {
		setWatched(null);
	}

	/**
	 * doAfter runs only after the read-all request succeeds; on failure, or without an activity
	 * spice helper, nothing happens.
	 */
	public void setWatched(@Nullable final Runnable doAfter) {
		SpiceManagerHelper spiceHelper = getActivitySpiceHelper();
		if(spiceHelper != null) {
			spiceHelper.executeRequest(getReadAllRequest(), new RequestListener() {
				@Override
				public void onRequestSuccess(Object o) {
					if(doAfter != null) {
						doAfter.run();
					}
				}

				@Override
				public void onRequestFailure(SpiceException spiceException) {

				}
			});
		}
	}

	protected abstract BaseRequest getReadAllRequest();

	private void requestData() {
		requestData(false);
	}


	private void requestData(boolean reload) {
		// A reload clears the adapter first, so the response replaces the list instead of being
		// appended to it.
		if(reload || getAdapter().isEmpty()) {
			if(reload) {
				getAdapter().clear();
			}
			updateData(reload);
		} else {
			updateListVisibility();
		}
	}

	protected abstract void updateData(boolean reload);

	private void loadMore() {
		loadMoreData();
	}

	protected abstract void loadMoreData();

	@Override
	public void onRequestSuccess(List<T> result) {
		BaseNotificationAdapter<T, L> adapter = getAdapter();
		if(adapter != null) {
			// Read before addItems: an empty adapter means a first page or a reload. Only then is
			// the slide animation on, so paged items appear without it.
			boolean isFirstLoad = adapter.isEmpty();
			if(mRecyclerView != null && mRecyclerView.getItemAnimator() instanceof SlideInUpAnimator) {
				((SlideInUpAnimator) mRecyclerView.getItemAnimator()).setSlideAnimationEnabled(isFirstLoad);
			}
			adapter.addItems(result);
			adapter.hideFooter();
			// An empty page stops paging; for example, responses of 20, 20 and then 0 items leave
			// mHasMoreItems false until a non-empty response sets it again.
			mHasMoreItems = !result.isEmpty();
			updateListVisibility();
			mSwipeRefreshLayout.setRefreshing(false);
			if(isFirstLoad) {
				// Runs once per fill of an empty list, including after each reload.
				onFirstLoadData();
			}
		}
	}

	@Override
	public void onRequestFailure(SpiceException e) {
		getAdapter().hideFooter();
		updateListVisibility(e);
		mSwipeRefreshLayout.setRefreshing(false);
	}

	protected void onFirstLoadData() {
		postUpdateMarkReadEvent();
	}

	protected void markSeenItem(T item) {
		BaseNotificationAdapter<T, L> adapter = getAdapter();
		if(adapter != null) {
			adapter.markReadItem(item);
		}
	}

	public void updateOnlineStatus(Profile profile) {
		BaseNotificationAdapter<T, L> adapter = getAdapter();
		if(adapter != null) {
			adapter.updateOnlineStatus(profile);
		}
	}

	@Override
	public int getHeaderColor() {
		return 0;
	}

	@Override
	public String getEmptyHeader() {
		return null;
	}

	@Override
	public String getEmptyText() {
		return null;
	}

	@Override
	public int getEmptyIcon() {
		return 0;
	}

	@Override
	public void onRetryClick() {
		requestData(true);
	}

	protected void updateListVisibility() {
		updateListVisibility(null);
	}

	/**
	 * The state shown depends on adapter emptiness plus the error; a null exception means no
	 * error.
	 */
	protected void updateListVisibility(SpiceException exception) {
		if(mVisibleController != null) {
			mVisibleController.setVisibleState(getAdapter().isEmpty(), exception);
		}
	}

	protected abstract BaseNotificationAdapter<T, L> getAdapter();
	protected abstract int getPageFragmentId();

	protected void postUpdateMarkReadEvent() {
		getEventBus().post(new NotificationEvent.UpdateMarkReadEvent(getPageFragmentId()));
	}

	@Override
	public void onFragmentSelected() {
		UIUtils.updateRecyclerView(this, mRecyclerView, mHidingScrollListener);
	}

	@Override
	public void onFragmentUnselected() {
		if(mRecyclerView != null) {
			mRecyclerView.stopScroll();
		}
	}

	@Override
	public void onRefresh() {
		// Refresh first marks everything read and reloads only if that succeeds; if marking fails,
		// the spinner is stopped.
		SpiceManagerHelper spiceHelper = getActivitySpiceHelper();
		// Without an activity spice helper, the spinner is stopped and nothing is reloaded.
		if(spiceHelper == null) {
			mSwipeRefreshLayout.setRefreshing(false);
			return;
		}
		spiceHelper.executeRequest(getReadAllRequest(), new RequestListener() {
			@Override
			public void onRequestSuccess(Object o) {
				requestData(true);
			}

			@Override
			public void onRequestFailure(SpiceException spiceException) {
				mSwipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * Example: with 3 child views, first visible position 17 and 20 items, 17 + 3 = 20 ≥ 20, so
	 * the next page loads. A shown footer marks a page in flight and keeps repeated scroll events
	 * from sending duplicate requests.
	 */
	private class LoadMore extends RecyclerView.OnScrollListener {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			int visibleItemCount = recyclerView.getChildCount();
			int totalItemCount = mLayoutManager.getItemCount();
			int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
			int lastItemInScreen = firstVisibleItem + visibleItemCount;
			BaseNotificationAdapter<T, L> adapter = getAdapter();
			if (!adapter.isEmpty() && mHasMoreItems) {
				if ((lastItemInScreen >= totalItemCount) && !adapter.isShowFooter()) {
					loadMore();
				}
			}
		}
	}
}
