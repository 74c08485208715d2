/*
 * Hosts the main feed screen: a ViewPager of feed list pages with tabs, or a single hash-tag feed
 * when a tag argument is present. onCreate copies the launch arguments into fields before
 * onViewCreated builds the adapter, pager, new-post button and grid or list span count, so the
 * argument-driven choices must already be set there. Pending profile and post redirects from the
 * arguments open once and are then cleared. From onViewCreated to onDestroyView the fragment is
 * registered on the event bus and turns snackbar events into snackbars anchored on the new-post
 * button. Activity results are passed on to the child pages.
 */
package gs.kama.myfriends.app.ui.fragment.feed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.feed.FeedPageAdapter;
import gs.kama.myfriends.app.adapter.feed.HashTagFeedPageAdapter;
import gs.kama.myfriends.app.analytics.grafana.EventType;
import gs.kama.myfriends.app.analytics.grafana.Grafana;
import gs.kama.myfriends.app.analytics.grafana.events.RequestContextEvent;
import gs.kama.myfriends.app.api.model.Photo;
import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.model.feed.ActionWrapper;
import gs.kama.myfriends.app.api.network.request.action.ActionDetailsRequest;
import gs.kama.myfriends.app.api.provider.DefaultContract;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.event.SnackbarEventListener;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.service.handler.StatHandler;
import gs.kama.myfriends.app.ui.activity.CameraPermissionActivity;
import gs.kama.myfriends.app.ui.activity.post.CameraActivity;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.fragment.albums.PhotoDetailsListFragment;
import gs.kama.myfriends.app.ui.fragment.profile.AbstractProfileFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileFragment;
import gs.kama.myfriends.app.ui.listener.ProtectedClickListener;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.DbUtils;
import gs.kama.myfriends.app.util.KeyboardUtils;
import gs.kama.myfriends.app.util.PrefUtils;
import gs.kama.myfriends.app.util.SourceInfo;
import gs.kama.myfriends.app.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves both as the pager's page-change listener and as the receiver of several snackbar event
 * types; the event methods only run while it is registered on the event bus.
 */
public class FeedFragment extends PageFragment implements ViewPager.OnPageChangeListener,
		SnackbarEventListener.AvatarSentToModeration,
		SnackbarEventListener.Complaint,
		SnackbarEventListener.UserBannedEvent,
		SnackbarEventListener.PostCreated,
		SnackbarEventListener.PostDeleted,
		SnackbarEventListener.PostSubscribed,
		SnackbarEventListener.PhotoMovedToPersonal {
	/**
	 * Preference key for the list or grid layout; it is read in onViewCreated, written by
	 * saveGridState, and defaults to false, which means list mode.
	 */
	public static final String KEY_GRID_ENABLED = "KEY_GRID_ENABLED";

	/**
	 * Argument keys read in onCreate; the profile and action ids are removed from the arguments
	 * once their redirect has opened.
	 */
	private static final String EXTRA_KEY_PAGE_INDEX = "EXTRA_KEY_PAGE_INDEX";
	private static final String EXTRA_KEY_PROFILE_ID = "EXTRA_KEY_PROFILE_ID";
	private static final String EXTRA_KEY_HASH_TAG = "EXTRA_KEY_HASH_TAG";
	private static final String EXTRA_KEY_ACTION_ID = "EXTRA_KEY_ACTION_ID";

	/**
	 * Ids of the menu items this fragment adds; onOptionsItemSelected handles these three and
	 * passes every other id to the superclass.
	 */
	private static final int MENU_ITEM_SPAN_COUNT_1 = Menu.FIRST + 1000;
	private static final int MENU_ITEM_SPAN_COUNT_2 = Menu.FIRST + 1001;
	private static final int MENU_ITEM_SEARCH = Menu.FIRST + 1002;

	/**
	 * Last details request started for a photo marked as personal; a newer event cancels it before
	 * replacing it.
	 */
	private ActionDetailsRequest mRequest;

	private ViewPager mPager;
	private FeedPageAdapter mAdapter;
	/**
	 * Starting tab, defaulting to 1; it is applied only when the adapter has more than one page.
	 */
	private int mPageIndex = 1;
	private View mNewPostButton;
	private MenuItem mGridMenuItem;
	private MenuItem mLineMenuItem;
	private boolean mGridEnabled = false;
	private String mHashTag;
	/**
	 * Zero means no post to open; the redirect resets it to zero after navigating.
	 */
	private long mActionIdRedirect;
	private String mProfileIdRedirect;

	public static FeedFragment newInstance(int pageIndex) {
		final Bundle args = new Bundle();
		args.putInt(EXTRA_KEY_PAGE_INDEX, pageIndex);
		FeedFragment fragment = new FeedFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * An empty or null profile id falls back to the plain page instance, so a profile redirect
	 * happens only for a non-empty id.
	 */
	public static FeedFragment newInstance(int pageIndex, String profileId) {
		if (TextUtils.isEmpty(profileId)) {
			return newInstance(pageIndex);
		} else {
			final Bundle args = new Bundle();
			args.putInt(EXTRA_KEY_PAGE_INDEX, pageIndex);
			args.putString(EXTRA_KEY_PROFILE_ID, profileId);
			FeedFragment fragment = new FeedFragment();
			fragment.setArguments(args);
			return fragment;
		}
	}

	/**
	 * An action id of 0 counts as absent, matching the zero check in openRedirectPostDetails.
	 */
	public static FeedFragment newInstance(int pageIndex, long actionId) {
		if (actionId == 0) {
			return newInstance(pageIndex);
		} else {
			final Bundle args = new Bundle();
			args.putInt(EXTRA_KEY_PAGE_INDEX, pageIndex);
			args.putLong(EXTRA_KEY_ACTION_ID, actionId);
			FeedFragment fragment = new FeedFragment();
			fragment.setArguments(args);
			return fragment;
		}
	}

	/**
	 * Stores no page index, so mPageIndex keeps its default of 1.
	 */
	public static FeedFragment newInstance(String hashTag) {
		Bundle bundle = new Bundle();
		bundle.putString(FeedFragment.EXTRA_KEY_HASH_TAG, hashTag);
		FeedFragment fragment = new FeedFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Keeps paths distinct per tag; for example, the tag "cats" yields the superclass path plus
	 * "_cats".
	 */
	@Override
	public String getPathFragment() {
		Bundle arguments = getArguments();
		String hashTag = arguments.getString(EXTRA_KEY_HASH_TAG);
		if (!TextUtils.isEmpty(hashTag)) {
			return super.getPathFragment() + "_" + hashTag;
		}
		return super.getPathFragment();
	}

	@Override
	protected boolean isTabsShouldExpand() {
		return AndroidUtils.isMobile();
	}

	@Override
	protected boolean isTabsHasPaddingLeft() {
		return AndroidUtils.isTablet();
	}

	/**
	 * Only copies arguments into fields; views do not exist yet, so all view work waits for
	 * onViewCreated.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		final Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey(EXTRA_KEY_PAGE_INDEX)) {
				mPageIndex = bundle.getInt(EXTRA_KEY_PAGE_INDEX);
			}
			// getString returns null when the key is absent, and a null or empty tag selects the
			// regular multi-tab feed everywhere below.
			mHashTag = getArguments().getString(EXTRA_KEY_HASH_TAG);
			if (bundle.containsKey(EXTRA_KEY_PROFILE_ID)) {
				mProfileIdRedirect = bundle.getString(EXTRA_KEY_PROFILE_ID);
			}

			if (bundle.containsKey(EXTRA_KEY_ACTION_ID)) {
				mActionIdRedirect = bundle.getLong(EXTRA_KEY_ACTION_ID);
			}
		}
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_feed, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// An empty tag gives the tabbed FeedPageAdapter; otherwise HashTagFeedPageAdapter is built
		// for that one tag.
		if (TextUtils.isEmpty(mHashTag)) {
			mAdapter = new FeedPageAdapter(getChildFragmentManager());
		} else {
			mAdapter = new HashTagFeedPageAdapter(getChildFragmentManager(), mHashTag);
		}

		mPager = (ViewPager) view.findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		// Tabs are wired up only when there is more than one page; an offscreen limit of 2 keeps
		// up to two pages on each side of the current one alive.
		if (mAdapter.getCount() > 1) {
			mPager.setCurrentItem(mPageIndex);
			mPager.setOffscreenPageLimit(2);
			getTabs().setViewPager(mPager);
			getTabs().setOnPageChangeListener(this);
		}

		mNewPostButton = view.findViewById(R.id.new_photo_button);
		mNewPostButton.setOnClickListener(new ProtectedClickListener() {
			@Override
			public void onClickPerformed(View v) {
				getAnalyticsEventSender().uploadImageClick();
				Grafana.getInstance().addEvent(new RequestContextEvent(EventType.ADD_POST_CLICKED, getStatContext()));
				CameraPermissionActivity activity = (CameraPermissionActivity) getActivity();
				// Tab 0 is reported to the camera screen as 1, and other tabs pass unchanged; the
				// feed type is still taken from the page actually shown.
				int tabIndex = mPager.getCurrentItem();
				if (tabIndex == 0) {
					tabIndex = 1;
				}
				FeedListFragment fragment = (FeedListFragment) mAdapter.getFragment(mPager.getCurrentItem());
				SourceInfo sourceInfo = new SourceInfo(tabIndex, FeedFragment.class);
				sourceInfo.putData("feed_type", fragment.getFeedType());
				CameraActivity.startActivity(activity, sourceInfo);
			}
		});
		// Hidden for hash-tag feeds; getFabButtons applies the same rule.
		mNewPostButton.setVisibility(TextUtils.isEmpty(mHashTag) ? View.VISIBLE : View.GONE);
		// The saved mode must be read before setSpanCount, because UIUtils derives the span count
		// from it.
		mGridEnabled = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(KEY_GRID_ENABLED, false);
		setSpanCount(UIUtils.getGridSpansCount(getActivity(), mGridEnabled));
		// Registration here is balanced by unregistering in onDestroyView, so events are handled
		// only while the view exists.
		getEventBus().register(this);

		// Both redirects run after the pager is set up and push their screens through the
		// navigation manager on top of the feed.
		openRedirectProfile();
		openRedirectPostDetails();

		// Adds the launch-finished event only while the App flag is unset, then sets the flag so
		// later feed views skip it.
		if (!App.isGrafanaLaunchSent()) {
			Grafana.getInstance().addEvent(new RequestContextEvent(EventType.APP_LAUNCHING_FINISHED, getStatContext()));
			App.setGrafanaLaunchSent(true);
		}
	}

	/**
	 * Maps the current page's feed type to a stat context; a missing page, a null type or an
	 * unmapped type all give UNKNOWN.
	 */
	private StatHandler.StatContext getStatContext() {
		final FeedListFragment fragment = (FeedListFragment) mAdapter.getFragment(mPager.getCurrentItem());
		StatHandler.StatContext statContext;

		if (fragment != null && fragment.getFeedType() != null) {
			switch (fragment.getFeedType()) {
				case RECOMMENDED:
					statContext = StatHandler.StatContext.RECOMMENDED_FEED;
					break;
				case SELF:
					statContext = StatHandler.StatContext.FRIENDS_FEED;
					break;
				case OWN:
					statContext = StatHandler.StatContext.OWN_FEED;
					break;
				case HASH_TAG:
					statContext = StatHandler.StatContext.TAG_FEED;
					break;
				default:
					statContext = StatHandler.StatContext.UNKNOWN;
			}
		} else {
			statContext = StatHandler.StatContext.UNKNOWN;
		}

		return statContext;
	}

	/**
	 * Clearing both the field and the argument makes the profile open only once, even if the view
	 * is recreated from the same arguments.
	 */
	private void openRedirectProfile() {
		if (!TextUtils.isEmpty(mProfileIdRedirect) && getActivity() != null) {
			getNavigationManager().addChild(ProfileFragment.newInstance(mProfileIdRedirect, AbstractProfileFragment.ProfileViewSource.notifications));
			mProfileIdRedirect = null;
			getArguments().remove(EXTRA_KEY_PROFILE_ID);
		}
	}

	/**
	 * The action comes from the local database; if it is missing or has no payload, the id and
	 * argument stay, so a later onViewCreated tries again and sends openPostClick again.
	 */
	private void openRedirectPostDetails() {
		if (mActionIdRedirect != 0 && getActivity() != null) {
			getAnalyticsEventSender().openPostClick();
			Action action = DbUtils.loadFromDb(getContext(), mActionIdRedirect, Action.class);
			if (action != null && action.getPayload() != null) {
				StatHandler.StatContext statContext = StatHandler.StatContext.NOTIFICATIONS;
				// Builds the photo from the action id plus the payload's id and storage id.
				Photo photo = new Photo(action.getActionId(), action.getPayload().getId(), action.getPayload().getStorageId());
				PhotoDetailsListFragment fragment = PhotoDetailsListFragment.newInstance(photo, statContext);
				getNavigationManager().addChild(fragment, false, false, false);
				mActionIdRedirect = 0;
				getArguments().remove(EXTRA_KEY_ACTION_ID);
			}
		}
	}

	/**
	 * The line and grid toggles are added only on tablets that allow them; their checked state and
	 * icons follow mGridEnabled. Search, with order 2, is added only outside hash-tag feeds.
	 */
	@SuppressLint("AlwaysShowAction")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (AndroidUtils.isTablet() && UIUtils.canShowListGridButtons(getActivity())) {
			mLineMenuItem = menu.add(Menu.NONE, MENU_ITEM_SPAN_COUNT_1, Menu.NONE, null);
			mLineMenuItem.setIcon(mGridEnabled ? R.drawable.line_icon_disabled : R.drawable.line_icon_active)
					.setCheckable(true).setChecked(!mGridEnabled).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			mGridMenuItem = menu.add(Menu.NONE, MENU_ITEM_SPAN_COUNT_2, 1, null);
			mGridMenuItem.setIcon(mGridEnabled ? R.drawable.grid_icon_active : R.drawable.grid_icon_disabled)
					.setCheckable(true).setChecked(mGridEnabled).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		if (TextUtils.isEmpty(mHashTag)) {
			final MenuItem menuItem = menu.add(Menu.NONE, MENU_ITEM_SEARCH, 2, null);
			menuItem.setIcon(R.drawable.ic_search_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menuItem.setTitle(Localization.getString("$menu.search"));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_ITEM_SPAN_COUNT_1:
				// saveGridState must come first, because updateFeedType reads mGridEnabled; these
				// ids exist only when both toggle items were created, so the item fields are set
				// here.
				saveGridState(false);
				updateFeedType();
				break;
			case MENU_ITEM_SPAN_COUNT_2:
				saveGridState(true);
				updateFeedType();
				break;
			case MENU_ITEM_SEARCH:
				getNavigationManager().addChild(FeedSearchFragment.newInstance());
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears any vertical offset left on the new-post button whenever the fragment resumes.
		mNewPostButton.setTranslationY(0);
	}

	private void updateFeedType() {
		mLineMenuItem.setChecked(!mGridEnabled);
		mLineMenuItem.setIcon(mGridEnabled ? R.drawable.line_icon_disabled : R.drawable.line_icon_active);
		mGridMenuItem.setChecked(mGridEnabled);
		mGridMenuItem.setIcon(mGridEnabled ? R.drawable.grid_icon_active : R.drawable.grid_icon_disabled);
		final int spanCount = UIUtils.getGridSpansCount(getActivity(), mGridEnabled);
		setSpanCount(spanCount);
		// Invalidating the menu makes onCreateOptionsMenu run again, which reassigns both toggle
		// item fields.
		getActivity().invalidateOptionsMenu();
	}

	private void saveGridState(boolean gridMode) {
		mGridEnabled = gridMode;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		preferences.edit().putBoolean(KEY_GRID_ENABLED, mGridEnabled).apply();
	}

	/**
	 * Applies the span count to every page that is a FeedListFragment; null or other fragments
	 * fail the instanceof check and are skipped.
	 */
	private void setSpanCount(int spanCount) {
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				Fragment fragment = mAdapter.getFragment(i);
				if (fragment instanceof FeedListFragment) {
					((FeedListFragment)fragment).setSpanCount(spanCount);
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getEventBus().unregister(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each non-null child fragment receives the same request code, result code and data.
		super.onActivityResult(requestCode, resultCode, data);
		// forward the result to all child fragments
		if (getChildFragmentManager() != null && getChildFragmentManager().getFragments() != null) {
			for (Fragment fragment : getChildFragmentManager().getFragments()) {
				if (fragment != null) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	@Override
	protected NavigationItem.NavigationItemId getPage() {
		return NavigationItem.NavigationItemId.Feed;
	}

	@Override
	protected String getTitleKey() {
		// Either the "$menu.feed" key or the tag itself with a leading "#", for example "#cats".
		return TextUtils.isEmpty(mHashTag) ? "$menu.feed" : "#" + mHashTag;
	}

	@Override
	public ToolbarHomeButtonType getToolbarHomeButtonType() {
		// The regular feed shows the menu button; a hash-tag feed shows back.
		return TextUtils.isEmpty(mHashTag) ? ToolbarHomeButtonType.MENU : ToolbarHomeButtonType.BACK;
	}

	@Override
	protected int getStatusBarColorId() {
		return R.color.theme_feed_primary_dark;
	}

	@Override
	public int getToolbarBarColorId() {
		return R.color.theme_feed_primary;
	}

	@Override
	public boolean isTabsUsable() {
		// Tabs are only used, and only scrollable, for the regular feed.
		return TextUtils.isEmpty(mHashTag);
	}

	@Override
	protected boolean isTabScrollable() {
		return TextUtils.isEmpty(mHashTag);
	}

	/**
	 * Saves the opened tab to preferences, tells the newly shown page it was selected, and hides
	 * the keyboard from whichever view has focus.
	 */
	@Override
	public void onPageSelected(int position) {
		if (mAdapter == null) {
			return;
		}
		PrefUtils.setTabOpenedFeed(getContext(), mPager.getCurrentItem());
		FeedListFragment fragment = ((FeedListFragment) mAdapter.getFragment(position));
		if (fragment != null) {
			fragment.onFragmentSelected();
		}
		if (getView() != null) {
			KeyboardUtils.hide(getView().findFocus());
		}
	}

	@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	@Override public void onPageScrollStateChanged(int state) {}

	@Override
	protected View getSnackbarAnchor() {
		return mNewPostButton;
	}

	@Override
	protected String getGoogleAnalyticsScreenView() {
		return "Feed Screen";
	}

	/**
	 * Does nothing before onViewCreated has created the pager.
	 */
	@Override
	public void switchToPage(int position) {
		if (mPager != null) {
			mPager.setCurrentItem(position);
		}
	}

	@Override
	public List<View> getFabButtons() {
		// Returns a new list each call, empty for hash-tag feeds, since the button is hidden
		// there.
		final List<View> buttons = new ArrayList<>();
		if (TextUtils.isEmpty(mHashTag)) {
			buttons.add(mNewPostButton);
		}

		return buttons;
	}

	/**
	 * Shows the snackbar only when no dialog is visible and the fragment is not hidden; handlers
	 * that call showSnackbarEvent directly skip this check.
	 */
	private void showSnackbar(SnackbarEvent.SnackbarShowEvent event) {
		if ((getDialog() == null || !getDialog().isVisible()) && !isHidden()) {
			showSnackbarEvent(event);
		}
	}

	@Override
	public void onEventMainThread(SnackbarEvent.PostCreatedEvent event) {
		if (!checkNetworkAvailableDialog()) {
			return;
		}
		showSnackbarEvent(event);
	}

	@Override
	public void onEventMainThread(SnackbarEvent.PostDeletedEvent event) {
		showSnackbarEvent(event);
	}

	@Override
	public void onEventMainThread(SnackbarEvent.AvatarSentToModerationEvent event) {
		showSnackbarEvent(event);
	}

	@Override
	public void onEventMainThread(SnackbarEvent.Complaint event) {
		showSnackbar(event);
	}

	@Override
	public void onEventMainThread(SnackbarEvent.PostSubscribedEvent event) {
		showSnackbar(event);
	}

	@Override
	public void onEventMainThread(SnackbarEvent.UserBannedEvent event) {
		showSnackbar(event);
	}

	/**
	 * Cancels any earlier request, then fetches the action's details; on success it shows the
	 * snackbar and notifies observers of the full feed URI, and a failure shows nothing.
	 */
	@Override
	public void onEventMainThread(final SnackbarEvent.PhotoMarkedAsPersonalEvent event) {
		if (mRequest != null) {
			mRequest.cancel();
		}
		mRequest = new ActionDetailsRequest(event.getActionId());
		getSpiceHelper().executeRequest(mRequest, new RequestListener<ActionWrapper>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
			}

			@Override
			public void onRequestSuccess(ActionWrapper actionWrapper) {
				showSnackbarEvent(event);
				DbUtils.notifyChange(DefaultContract.Feed.FEED_FULL_URI);
			}
		});
	}
}
