/*
 * Shows profile search results in a paged staggered grid and appends each page returned by a
 * search request to the adapter. performSearchRequest writes the offset and limit into a static
 * query and sends it. onRequestSuccess appends the items and advances mOffset. When a city-zone
 * search reaches its last page, it switches the query to the world zone and starts again from
 * offset 0. The scroll listener asks for the next page near the end of the list, while
 * pull-to-refresh, retry and parameter-update events restart at offset 0. The fragment also sets
 * the lock state of the host activity's right drawer and posts a delayed location-permission
 * prompt.
 */
package gs.kama.myfriends.app.ui.fragment.search;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.SearchResultAdapter;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.model.profile.Residence;
import gs.kama.myfriends.app.api.model.search.SearchResult;
import gs.kama.myfriends.app.api.network.request.search.SearchRequest;
import gs.kama.myfriends.app.api.network.service.body.SearchBody;
import gs.kama.myfriends.app.event.SearchParamsListener;
import gs.kama.myfriends.app.event.SearchParamsUpdatedEvent;
import gs.kama.myfriends.app.event.comet.CometEvent;
import gs.kama.myfriends.app.event.comet.CometEventListener;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.model.CityHeader;
import gs.kama.myfriends.app.model.FooterLoading;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.ui.activity.DrawerMainActivity;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.dialog.permission.PermissionBottomSheetDialog;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.fragment.profile.AbstractProfileFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileFragment;
import gs.kama.myfriends.app.ui.listener.PicassoRecyclerViewListener;
import gs.kama.myfriends.app.ui.listener.RunnableProtectedClickListener;
import gs.kama.myfriends.app.ui.view.ExActionBarDrawerToggle;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleController;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleState;
import gs.kama.myfriends.app.ui.view.recycler.NpaStaggeredGridLayoutManager;
import gs.kama.myfriends.app.ui.view.recycler.SquareItemDecoration;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.Permission;
import gs.kama.myfriends.app.util.PermissionUtil;
import gs.kama.myfriends.app.util.UIUtils;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

public class SearchFragment extends PageFragment implements RequestListener<SearchResult>,
        SearchResultAdapter.OnSearchItemClickListener, SearchParamsListener.SearchParamsUpdated,
        CometEventListener.OnlineChanged, ContentVisibleController.IErrorView, SwipeRefreshLayout.OnRefreshListener {
    
    private static final int MENU_ITEM_ID_SEARCH = 100;
    
    /**
     * Offset of the next page to request. It grows by the query limit after each successful page
     * and goes back to 0 when a new search starts or the zone switches to world.
     */
    private int mOffset = 0;
    private SearchResultAdapter mSearchResultAdapter;
    private SearchDrawerFragment mSearchDrawerFragment;
    private RecyclerView mRecyclerView;
    /**
     * Static, so one query is shared by every instance of this class and outlives any single
     * fragment. It is created lazily in performSearchRequest when nothing else has supplied one.
     */
    private static SearchBody.SearchQuery mSearchQuery;
    private ContentVisibleController mVisibleController;

    private StaggeredGridLayoutManager mLayoutManager;

    /**
     * Header item the adapter shows at position 0. updateCityHeader changes its residence and then
     * refreshes that position.
     */
    private CityHeader mCityHeader;

    /**
     * Posts the delayed permission check. onDestroy removes the pending callback so the check
     * cannot run after the fragment is gone.
     */
    private final Handler mHandler = new Handler();
    private SwipeRefreshLayout mSwipeRefreshLayout;


    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only tablets get the custom title layout. On other devices updateActionBarTitle finds no
        // custom view and does nothing.
        if (AndroidUtils.isTablet()) {
            setActionBarCustomViewTitle(R.layout.actionbar_title_search);
        }

        mCityHeader = new CityHeader();
        mSearchResultAdapter = new SearchResultAdapter(getActivity(), this);
        mSearchResultAdapter.setHeader(mCityHeader);
        mSearchResultAdapter.setFooter(new FooterLoading());
        // The footer is attached but hidden. It is shown only while a further page is loading, and
        // the scroll listener treats a visible footer as a request already in flight.
        mSearchResultAdapter.hideFooter();

        // The permission prompt is scheduled only on first creation, not when the fragment is
        // restored from saved state.
        if (savedInstanceState == null) {
            mHandler.postDelayed(mPermissionRunnable, Permission.CHECK_DELAY);
        }

        // Registers for the onEventMainThread callbacks; onDestroy unregisters.
        getEventBus().register(this);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The current profile's saved query replaces the static one. Its zone is then reset to
        // city and its snapshot id cleared, so the first request starts a fresh city search.
        if (ProfileWrapper.current() != null) {
            mSearchQuery = ProfileWrapper.current().getProfile().getProperties().getSearchQuery();
        }

        if (mSearchQuery != null) {
            mSearchQuery.setZone(SearchBody.SearchZone.CITY);
            mSearchQuery.setSnapshotId(null);
            mCityHeader.setResidence(mSearchQuery.getResidence());
        }

        mVisibleController = new ContentVisibleController(view, this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.content);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        //noinspection deprecation
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_search_primary));

        int spanCount = getSpanCountByOrientation();
        mLayoutManager = new NpaStaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        // The adapter gets the same span count as the layout manager so that its header and footer
        // layout matches the grid.
        mSearchResultAdapter.setSpanCount(spanCount);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new SquareItemDecoration(getActivity(), 2));
        mRecyclerView.setAdapter(mSearchResultAdapter);
        mRecyclerView.addOnScrollListener(searchScrollListener);
        mRecyclerView.addOnScrollListener(new PicassoRecyclerViewListener(SearchResultAdapter.TAG));

        // slide-in animation for added search items
        SlideInUpAnimator animator = new SlideInUpAnimator();
        // New items slide in over 300 ms. onRequestSuccess removes this animator once later pages
        // arrive.
        animator.setAddDuration(300);

        mRecyclerView.setItemAnimator(animator);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is created in onCreate and outlives the view. Detaching it here drops the
        // link between the adapter and the destroyed RecyclerView.
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }
    }

    /**
     * Tablet in landscape gives 5 columns, tablet in portrait gives 4, and any other device gives
     * 3.
     */
    private int getSpanCountByOrientation() {
        if (AndroidUtils.isTablet()) {
            return AndroidUtils.isLandscape() ? 5 : 4;
        }
        return 3;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
        updateActionBarTitle();
        updateCityHeader();

        // The drawer fragment is created once and reused when the activity is created again.
        if (mSearchDrawerFragment == null) {
            mSearchDrawerFragment = SearchDrawerFragment.newInstance();
        }
        setRightDrawer(mSearchDrawerFragment);

        // Each time the activity is created, the first page is requested from offset 0, which
        // clears the adapter and shows the loading state.
        performSearchRequest(0);
    }

    //region Permissions

    protected void checkRuntimePermissions() {
        // The dialog appears only when location is not yet granted. Its positive button requests
        // fine location from the host activity.
        if (!PermissionUtil.isLocationGranted(getActivity())) {
            PermissionBottomSheetDialog dialog = PermissionBottomSheetDialog.newInstance(PermissionBottomSheetDialog.Permission.LOCATION);
            dialog.setPositiveButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtil.requestPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                }
            });
            dialog.show(getActivity().getSupportFragmentManager(), PermissionBottomSheetDialog.TAG);
        }
    }

    private final Runnable mPermissionRunnable = new Runnable() {
        @Override
        public void run() {
            checkRuntimePermissions();
        }
    };

    //endregion Permissions

    /**
     * Set in actionbar all needed ui elements (title and residence name)
     */
    private void updateActionBarTitle() {
        // Returns null when no custom title view was set, and then neither text is updated.
        final View customViewTitle = getActionBar().getCustomView();

        if (customViewTitle != null) {
            TextView title = (TextView) customViewTitle.findViewById(R.id.title);
            title.setText(getLocalizedText("$menu.search"));
            TextView description = (TextView) customViewTitle.findViewById(R.id.description);
            // Shows the residence name from the query, or the localized "near me" text when the
            // query or its residence is missing.
            if (mSearchQuery != null && mSearchQuery.getResidence() != null) {
                description.setText(mSearchQuery.getResidence().getName());
            } else {
                description.setText(getLocalizedText("$peLocation.nearMe"));
            }
        }
    }

    private void updateCityHeader() {
        Residence residence = null;
        if (mSearchQuery != null && mSearchQuery.getResidence() != null) {
            residence = mSearchQuery.getResidence();
        }
        mCityHeader.setResidence(residence);
        // Position 0 is the city header set in onCreate.
        mSearchResultAdapter.notifyItemChanged(0);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            updateCityHeader();
            updateActionBarTitle();
        }

        // The right drawer can be opened only while this fragment is visible. Hiding it closes and
        // locks the drawer.
        setRightDrawerEnabled(!hidden);
    }

    @Override
    public void onDetach() {
        // Runs before super.onDetach, while getActivity still returns the host, so the drawer is
        // left closed and locked.
        setRightDrawerEnabled(false);
        super.onDetach();
    }

    private void setRightDrawer(BaseFragment fragment) {
        Activity activity = getActivity();
        if (activity instanceof DrawerMainActivity) {
            DrawerMainActivity mainActivity = (DrawerMainActivity) activity;
            mainActivity.setRightDrawer(fragment);
            setRightDrawerEnabled(true);
        }
    }

    private void setRightDrawerEnabled(boolean enabled) {
        Activity activity = getActivity();
        if (activity instanceof DrawerMainActivity) {
            DrawerMainActivity mainActivity = (DrawerMainActivity) activity;

            ExActionBarDrawerToggle actionBarDrawerToggle = mainActivity.getActionBarDrawerToggle();
            if (actionBarDrawerToggle != null) {
                // Passing 0 clears the toggle's right drawer id when the drawer is disabled.
                actionBarDrawerToggle.setRightDrawerResId((enabled) ? R.id.frame_drawer_right : 0);
            }

            if (enabled) {
                mainActivity.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
            } else {
                // The drawer is closed first and then locked closed, so it cannot stay open while
                // locked.
                mainActivity.closeDrawer(Gravity.END);
                mainActivity.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
            }
        }
    }

    @Override
    public void onDestroy() {

        // Removing the runnable keeps a pending permission prompt from firing against a destroyed
        // fragment.
        mHandler.removeCallbacks(mPermissionRunnable);
        getEventBus().unregister(this);

        super.onDestroy();
    }

    @Override
    @SuppressLint("AlwaysShowAction")
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The item uses MENU_ITEM_ID_SEARCH so that onOptionsItemSelected can route it to the
        // right drawer.
        MenuItem menuItem = menu.add(0, // groupId
                MENU_ITEM_ID_SEARCH, //itemId
                0, //order
                Localization.getString("$menu.search")); //title
        menuItem.setIcon(R.drawable.ic_search_filter);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case MENU_ITEM_ID_SEARCH:
                openRightDrawer();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onRequestSuccess(SearchResult result) {
        L.i("Is last page: " + result.isLastPage());

        // The drawer is enabled again because onEventMainThread disables it while a new search
        // runs.
        setRightDrawerEnabled(true);

        // The world header is added only with the first world page, where mOffset is still 0 after
        // the zone switch.
        if (result.getZone() == SearchBody.SearchZone.WORLD && mOffset == 0) {
            mSearchResultAdapter.addWorldHeader();
        }
        
        if (mOffset != 0) {
            // Later pages are appended without animation. The animator is set again only when the
            // view is recreated.
            mRecyclerView.setItemAnimator(null);
        }

        // More pages may load unless the world zone reports its last page. The last city page
        // still leads to a world search below.
        boolean mightLoadMore = true;

        if (result.isLastPage() && result.getZone() == SearchBody.SearchZone.WORLD) {
            mightLoadMore = false;
        }

        // Emptiness is read before adding, so only the first page of a new search scrolls the grid
        // back to the top.
        boolean wasEmpty = mSearchResultAdapter.isEmpty();
        mSearchResultAdapter.addItems(result.getSearchItems());
        mSearchResultAdapter.setHasItemsToLoad(mightLoadMore);
        mSearchResultAdapter.hideFooter();

        if (wasEmpty) {
            mLayoutManager.scrollToPosition(0);
        }

        updateListVisibility();

        mSwipeRefreshLayout.setRefreshing(false);

        // The offset grows by the requested limit, not by the number of items returned. For
        // example, with limit 30 the offsets run 0, 30, 60.
        if (mSearchQuery.getLimit() != null) {
            mOffset += mSearchQuery.getLimit();
        }

        // When the last city page arrives, the query moves to the world zone with its snapshot
        // cleared and offsets reset to 0, and the request is sent at once with the footer showing.
        // Otherwise the snapshot id is stored so the next city page comes from the same result
        // set.
        if (result.getZone() == SearchBody.SearchZone.CITY) {
            if (result.isLastPage()) {
                mSearchQuery.setZone(SearchBody.SearchZone.WORLD);
                mSearchQuery.setSnapshotId(null);
                mOffset = 0;
                mSearchQuery.setFrom(0);
                mSearchResultAdapter.showFooter();
                getSpiceHelper().executeRequest(new SearchRequest(mSearchQuery), this);
            } else {
                mSearchQuery.setSnapshotId(result.getSnapshotId());
            }
        }
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        // The footer is hidden so scrolling can trigger a request again, and the exception is
        // handed to the visibility controller.
        mSearchResultAdapter.hideFooter();
        setRightDrawerEnabled(true);
        updateListVisibility(e);
        mSwipeRefreshLayout.setRefreshing(false);
    }


    @Override
    public void onSearchItemClick(SearchResult.SearchItem searchItem) {
        // A null item or profile is logged and the click is ignored.
        if (searchItem == null) {
            L.w("Search item not found.");
            return;
        }
        final Profile profile = searchItem.getProfile();
        if (profile == null) {
            L.w("Profile not found.");
            return;
        }
        if (getActivity() != null) {
            // Opening the profile goes through the protected click listener, which wraps the
            // navigation and the analytics call in a runnable.
            mProtectedClickListener.performClick(new Runnable() {
                @Override
                public void run() {
                    getAnalyticsEventSender().searchOpenProfile();
                    getNavigationManager().addChild(ProfileFragment.newInstance(profile.getId(), AbstractProfileFragment.ProfileViewSource.search));
                }
            });
        }
    }

    private final RunnableProtectedClickListener mProtectedClickListener = new RunnableProtectedClickListener(this);


    @Override
    public boolean hasRightDrawer() {
        return true;
    }

    @Override
    public void onEventMainThread(SearchParamsUpdatedEvent event) {
        // The new query replaces the shared one and is written back to the current profile's
        // properties. The drawer is disabled until onRequestSuccess or onRequestFailure re-enables
        // it.
        mSearchQuery = event.getSearchQuery();
        if (ProfileWrapper.current() != null) {
            ProfileWrapper.current().getProfile().getProperties().setSearchQuery(mSearchQuery);
        }
        setRightDrawerEnabled(false);

        updateActionBarTitle();
        updateCityHeader();
        performSearchRequest(0);
    }

    @Override
    public void onEventMainThread(CometEvent.OnlineChanged onlineChangedEvent) {
        // Events without a profile are ignored. Otherwise the adapter updates the online state for
        // that profile.
        Profile p = onlineChangedEvent.getMessage().getProfile();
        if (p != null) {
            mSearchResultAdapter.setOnlineState(p);
        }
    }

    private void performSearchRequest(int offset) {

        mOffset = offset;

        int columnsCount = getColumnsCount();
        int rowsCount = getRowsCount();
        // The limit is twice a screenful of tiles. For example, a 1080 by 1920 pixel screen with
        // 360-pixel items gives 3 columns and 5 rows, so the limit is 30.
        int limit = columnsCount * rowsCount * 2;

        if (mSearchQuery == null) {
            // Without a saved or updated query, a default one covering ages 18 to 99 is built.
            mSearchQuery = new SearchBody.SearchQuery.Builder().withAgeFrom(18).withAgeTo(99).build();
         }

        mSearchQuery.setFrom(offset);
        mSearchQuery.setLimit(limit);

        // An offset of 0 or less starts a new city search: the snapshot is cleared, the adapter
        // emptied and the loading state shown. Any other offset only shows the footer.
        if (offset <= 0) {
            mSearchQuery.setZone(SearchBody.SearchZone.CITY);
            mSearchQuery.setSnapshotId(null);
            mSearchResultAdapter.clear();
            mVisibleController.setVisibleState(ContentVisibleState.LOADING);
        } else {
            mSearchResultAdapter.showFooter();
        }

        getSpiceHelper().executeRequest(new SearchRequest(mSearchQuery), this);
    }

    private void openRightDrawer() {
        // Only a MainActivity host can open the drawer; with any other host the menu item does
        // nothing visible.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.openRightDrawer();
        }
    }

    private int getColumnsCount() {
        Point p = UIUtils.getScreenSize(getActivity());
        int listItemSize = getResources().getDimensionPixelSize(R.dimen.list_item_search);
        // Integer division drops the remainder, so a screen narrower than one item gives 0 columns
        // and therefore a limit of 0.
        return p.x / listItemSize;
    }

    private int getRowsCount() {
        Point p = UIUtils.getScreenSize(getActivity());
        int listItemSize = getResources().getDimensionPixelSize(R.dimen.list_item_search);
        // Uses the same item dimension as getColumnsCount, applied to the screen height.
        return p.y / listItemSize;
    }

    @Override
    protected NavigationItem.NavigationItemId getPage() {
        return NavigationItem.NavigationItemId.Search;
    }

    @Override
    protected int getStatusBarColorId() {
        return R.color.theme_search_primary_dark;
    }

    @Override
    public int getToolbarBarColorId() {
        return R.color.theme_search_primary;
    }

    @Override
    protected String getGoogleAnalyticsScreenView() {
        return "Search Screen";
    }

    @Override
    protected String getTitleKey() {
        return AndroidUtils.isMobile() ? "$menu.search" : super.getTitleKey();
    }

    @Override
    public int getHeaderColor() {
        return R.color.theme_search_primary;
    }

    @Override
    public String getEmptyHeader() {
        return "$searchResults.notFoundHeader";
    }

    @Override
    public String getEmptyText() {
        return "$searchResults.notFoundText";
    }

    @Override
    public int getEmptyIcon() {
        return R.drawable.search_empty_placeholder;
    }

    @Override
    public void onRetryClick() {
        performSearchRequest(0);
    }


    protected void updateListVisibility() {
        // A null exception lets the controller choose between the empty state and the content
        // state from the adapter alone.
        updateListVisibility(null);
    }


    protected void updateListVisibility(SpiceException exception) {
        // The controller exists only after onViewCreated, so earlier calls are skipped.
        if (mVisibleController != null) {
            mVisibleController.setVisibleState(mSearchResultAdapter.isEmpty(), exception);
        }
    }

    @Override
    public void onRefresh() {
        performSearchRequest(0);
    }

    private RecyclerView.OnScrollListener searchScrollListener = new RecyclerView.OnScrollListener() {


        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();
            // Uses the first visible position of the first span as the start of the visible range.
            int firstVisibleItems = mLayoutManager.findFirstVisibleItemPositions(null)[0];

            // load the next page once the end of the list is reached while scrolling down
            int lastItemInScreen = visibleItemCount + firstVisibleItems;
            // The next page is requested only when scrolling down, the list is not empty, more
            // items may exist and the visible range reaches the item count. That count includes
            // the header and footer.
            if ((dy > 0) && !mSearchResultAdapter.isEmpty() && mSearchResultAdapter.hasItemsToLoad() && (lastItemInScreen >= totalItemCount)) {
                // A visible footer means a page is already loading, so a second request for the
                // same offset is not sent.
                if (!mSearchResultAdapter.isShowFooter()) {
                    performSearchRequest(mOffset);
                }
            }
        }

    };


}
