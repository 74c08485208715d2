/*
 * Hosts the notification tabs in a ViewPager and relays live comet and bus events into them: guest
 * notifications go to page 0 and all others to page 1. The fragment is registered on the event bus
 * from onCreate to onDestroy, so handlers check for a view and adapter before using them. Each
 * page selection saves the tab, rebuilds the options menu, tells every created page whether it is
 * selected, and schedules a delayed counter reset. onViewCreated builds the adapter and pager
 * before onActivityCreated applies the requested start tab.
 */
package gs.kama.myfriends.app.ui.fragment.notifications;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.request.SpiceRequest;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.notifications.NotificationsPageAdapter;
import gs.kama.myfriends.app.api.model.CounterType;
import gs.kama.myfriends.app.api.model.notification.GuestNotificationPayload;
import gs.kama.myfriends.app.api.network.request.counter.ResetCountersRequest;
import gs.kama.myfriends.app.event.comet.CometEvent;
import gs.kama.myfriends.app.event.comet.CometEventListener;
import gs.kama.myfriends.app.event.notifications.NotificationEvent;
import gs.kama.myfriends.app.event.notifications.NotificationEventListener;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.fragment.common.Counters;
import gs.kama.myfriends.app.ui.fragment.settings.SettingsNotificationsFragment;
import gs.kama.myfriends.app.ui.view.pager.ExViewPager;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.PrefUtils;

import java.util.Set;

public class NotificationsFragment extends PageFragment implements
        CometEventListener.OnlineChanged,
        CometEventListener.GuestNotification,
        CometEventListener.Notification,
        CometEventListener.CounterChanged,
        NotificationEventListener.NotificationMarkRead
{
	private static final String BUNDLE_CURRENT_TAB = "BUNDLE_CURRENT_TAB";
	/**
	 * Milliseconds a tab must stay selected before its counter is reset.
	 */
	private static final long RESET_COUNTER_DELAY = 1500;

	private final Handler mHandler = new Handler();

	private NotificationsPageAdapter mAdapter;
	private ExViewPager             mViewPager;

	private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageScrollStateChanged(int state) {}

		@Override
		public void onPageSelected(final int position)
		{
			// Saves the tab so it can be restored later; getCurrentItem already equals position
			// here.
			PrefUtils.setTabOpenedNotifications(getContext(), mViewPager.getCurrentItem());

			getAnalyticsEventSender().notificationsTabClick(position);

			updateMarkReadButtonState();

			// Drops any pending reset, so only the last selection counts: swiping 0→1→0 within 1.5
			// s resets only tab 0.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					resetCounter(position);
				}
			}, RESET_COUNTER_DELAY);

			if (mAdapter != null)
			{
				int count = mAdapter.getCount();
				for (int i = 0; i < count; i++)
				{
					// Pages the adapter has not created yet are null and are skipped.
					AbstractNotificationsListFragment f = (AbstractNotificationsListFragment) mAdapter.getFragment(i);
					if (f != null)
					{
						if (position == i)
						{
							f.onFragmentSelected();
						}
						else
						{
							f.onFragmentUnselected();
						}
					}
				}
			}
		}
	};

	public static NotificationsFragment newInstance()
	{
		return new NotificationsFragment();
	}

	public static NotificationsFragment newInstance(int currentTab)
	{
		Bundle args = new Bundle();
		args.putInt(BUNDLE_CURRENT_TAB, currentTab);
		NotificationsFragment fragment = new NotificationsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registered for the whole fragment lifetime, not just the view's, so events can arrive
		// before onViewCreated or after the view is gone.
		getEventBus().register(this);
		setHasOptionsMenu(true);
	}

	@Override
	public void onDestroy()
	{
		mHandler.removeCallbacksAndMessages(null);
		getEventBus().unregister(this);
		super.onDestroy();
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_notifications, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		mAdapter = new NotificationsPageAdapter(this);

		mViewPager = (ExViewPager) view.findViewById(R.id.pager);
		mViewPager.setAdapter(mAdapter);
		// Keeps one page on each side of the current one alive, so nearby pages keep their state.
		mViewPager.setOffscreenPageLimit(1);
		getTabs().setViewPager(mViewPager);
		getTabs().setOnPageChangeListener(mOnPageChangeListener);

		// The pager does not report the initial page, so it is sent by hand: the first page gets
		// onFragmentSelected and its counter-reset timer.
		mOnPageChangeListener.onPageSelected(mViewPager.getCurrentItem());
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);

		Bundle b = getArguments();
		if (b != null)
		{
			int tab = b.getInt(BUNDLE_CURRENT_TAB, 0);
			// A requested tab beyond the adapter's page count is ignored, and the pager stays
			// where it is.
			if (tab < mAdapter.getCount())
			{
				mViewPager.setCurrentItem(tab);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_notifications, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_item_notify_settings)
		{
			getNavigationManager().addChild(SettingsNotificationsFragment.newInstance());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private AbstractNotificationsListFragment getCurrentPageFragment()
	{
		return (AbstractNotificationsListFragment)mAdapter.getFragment(mViewPager.getCurrentItem());
	}

	private void updateMarkReadButtonState()
	{
		// getActivity is null when not added; invalidating makes the activity rebuild the menu
		// from current page state.
		if (isAdded()) getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onEventMainThread(NotificationEvent.UpdateMarkReadEvent event)
	{
		// Events from pages that are not on screen don't touch the menu.
		if (event.getPageId() == mViewPager.getCurrentItem()) updateMarkReadButtonState();
	}

	@Override
	public void onEventMainThread(final CometEvent.OnlineChanged event)
	{
		if (mViewPager != null && mAdapter != null)
		{
			int count = mAdapter.getCount();
			for (int i = 0; i < count; i++)
			{
				AbstractNotificationsListFragment fragment = (AbstractNotificationsListFragment) mAdapter.getFragment(i);
				if (fragment != null)
				{
					fragment.updateOnlineStatus(event.getMessage().getProfile());
				}
			}
		}
	}

	@Override
	public void onEventMainThread(CometEvent.GuestNotification event)
	{
		if (mViewPager != null && mAdapter != null)
		{
			// Slot 0 is cast to GuestListFragment; a null page (not created yet) skips the item.
			GuestListFragment f = (GuestListFragment) mAdapter.getFragment(0);
			if (f != null) f.addItem(event.getGuest());
		}
	}

	@Override
	public void onEventMainThread(CometEvent.Notification event)
	{
		// Guest payloads are skipped here because they arrive through the GuestNotification event
		// for tab 0.
		if (mViewPager != null && mAdapter != null && !(event.getMessage().getPayload() instanceof GuestNotificationPayload))
		{
			NotificationListFragment f = (NotificationListFragment) mAdapter.getFragment(1);
			if (f != null) f.addItem(event.getMessage());
		}
	}

	@Override
	public void onEventMainThread(CometEvent.CounterChanged event)
	{
		// The adapter gets the current tab index along with the changed counters.
		if (mViewPager != null && mAdapter != null) mAdapter.updateTabsCounter(mViewPager.getCurrentItem());
	}

	@Override
	protected NavigationItem.NavigationItemId getPage()
	{
		return NavigationItem.NavigationItemId.Notifications;
	}

	@Override
	protected String getTitleKey()
	{
		return "$menu.notifications";
	}

	@Override
	protected int getStatusBarColorId()
	{
		return R.color.theme_notification_primary_dark;
	}

	@Override
	public int getToolbarBarColorId()
	{
		return R.color.theme_notification_primary;
	}

	@Override
	protected String getGoogleAnalyticsScreenView()
	{
		return "Notification Screen";
	}

	@Override
	public boolean isTabsUsable()
	{
		return true;
	}

	@Override
	protected boolean isTabScrollable()
	{
		return true;
	}

	@Override
	protected boolean isTabsShouldExpand()
	{
		return AndroidUtils.isMobile();
	}

	@Override
	protected boolean isTabsHasPaddingLeft()
	{
		return AndroidUtils.isTablet();
	}

	private void resetCounter(final int position)
	{
		// Only a tab showing a positive counter is reset. Tab 0 resets the GUESTS counter, and
		// every other index resets the set from Counters.getOthersNotificationCounters().
		if (mAdapter != null && mAdapter.getTabCounter(position) > 0)
		{
			SpiceRequest<Boolean> request;
			 if (position == 0)
			 {
				 request = new ResetCountersRequest(CounterType.GUESTS);
			 }
			 else
			 {
				 Set<CounterType> counters = Counters.getOthersNotificationCounters();

				 request = new ResetCountersRequest(counters);
			 }

			// The badge is hidden before the request is sent; no listener is passed, so the result
			// is not observed.
			mAdapter.hideCounter(position);
			getSpiceHelper().executeRequest(request);
		}
	}
}
