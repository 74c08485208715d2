/*
 * Shows one folder's wishes for a single expiration type as a paged list. It loads ten items per
 * request and supports pull-to-refresh and load-on-scroll. onCreate reads the folder id and type
 * from the arguments set by newInstance. onViewCreated builds the adapter once, with an optional
 * location-permission header and a hidden loading footer, then starts the first request. Each
 * response either replaces or extends the adapter, then updates the loading/empty/error views. On
 * a tablet in landscape the first wish is opened automatically. The event bus is registered from
 * onCreate to onDestroy and delivers the header-removal events; a wish click posts an event on
 * tablets and pushes a detail page on phones.
 */
package gs.kama.myfriends.app.ui.fragment.wishes;

import android.Manifest;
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
import gs.kama.myfriends.app.adapter.wish.OnWishClickListener;
import gs.kama.myfriends.app.adapter.wish.WishAdapter;
import gs.kama.myfriends.app.api.model.comet.message.WishDeleteMessage;
import gs.kama.myfriends.app.api.model.comet.message.WishUpdateMessage;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.wish.WishExpiration;
import gs.kama.myfriends.app.api.model.wish.WishWrapper;
import gs.kama.myfriends.app.api.network.request.wish.WishRequest;
import gs.kama.myfriends.app.event.PermissionEvent;
import gs.kama.myfriends.app.event.PermissionEventListener;
import gs.kama.myfriends.app.event.wish.WishEvent;
import gs.kama.myfriends.app.event.wish.WishEventListener;
import gs.kama.myfriends.app.model.FooterLoading;
import gs.kama.myfriends.app.model.LocationPermissionHeader;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.listener.FabOnScrollListener;
import gs.kama.myfriends.app.ui.listener.HidingScrollListener;
import gs.kama.myfriends.app.ui.listener.PicassoRecyclerViewListener;
import gs.kama.myfriends.app.ui.listener.RunnableProtectedClickListener;
import gs.kama.myfriends.app.ui.listener.ToolbarHidingScrollListener;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleController;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleState;
import gs.kama.myfriends.app.ui.view.recycler.NpaLinearLayoutManager;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.PermissionUtil;
import gs.kama.myfriends.app.util.PrefUtils;
import gs.kama.myfriends.app.util.SlideInUpAnimator;
import gs.kama.myfriends.app.util.UIUtils;

import java.util.List;

public class WishesListFragment extends BaseFragment implements
        OnWishClickListener, ContentVisibleController.IErrorView,
        WishAdapter.OnLocationPermissionClickListener,
        PermissionEventListener.LocationGranted,
        WishEventListener.WishCloseHeader,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String WISH_EXPIRATION_TYPE = "wishExpirationType";
    private static final String WISH_FOLDER_ID       = "wishFolderId";

    /**
     * Page size, and also the end-of-data test: a page shorter than this means nothing is left to
     * load.
     */
    private static final int ITEMS_TO_LOAD = 10;

    /**
     * Phone-mode navigation to the detail page is run through this listener's performClick.
     */
    private final RunnableProtectedClickListener mProtectedClickListener =
            new RunnableProtectedClickListener(this);

    private SwipeRefreshLayout    mSwipeRefreshLayout;
    private RecyclerView          mRecyclerView;
    private WishAdapter           mWishAdapter;
    private LinearLayoutManager   mLayoutManager;
    private WishExpiration        mExpirationType;
    private ContentVisibleController mVisibleController;
    private HidingScrollListener mHidingScrollListener;
    private FabOnScrollListener  mFabOnScrollListener;
    /**
     * Passed along with every click event and detail page, so the receiver knows which folder the
     * wish came from.
     */
    private int mFolderId;

    public static WishesListFragment newInstance(int folderId,
                                                 WishExpiration wishExpirationType) {
        // Values go into the arguments bundle rather than fields so that Android restores them
        // when it recreates the fragment.
        Bundle bundle = new Bundle();
        bundle.putInt(WISH_FOLDER_ID, folderId);
        bundle.putSerializable(WISH_EXPIRATION_TYPE, wishExpirationType);
        WishesListFragment fragment = new WishesListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: a null type and folder 0.
        if (getArguments() != null) {
            mExpirationType = (WishExpiration)
                    getArguments().getSerializable(WISH_EXPIRATION_TYPE);
            mFolderId = getArguments().getInt(WISH_FOLDER_ID);
        }
        // The fragment registers here and unregisters in onDestroy, so bus events still arrive
        // while only the view is torn down.
        getEventBus().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wishes_list, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Switches the screen between the loading, empty, error and content states; it is null
        // until this point, which is why updateListVisibility checks it.
        mVisibleController = new ContentVisibleController(
                getPageFragment().getView(), view, this);

        mLayoutManager = new NpaLinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.content);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(getResources()
                .getColor(R.color.theme_wish_primary));

        // The adapter outlives the view, so when the view is recreated the loaded items are reused
        // and only the visibility state is refreshed, with no new request.
        if (mWishAdapter == null) {
            mWishAdapter = new WishAdapter(getActivity(), this);
            mWishAdapter.setHasStableIds(true);
            // The header is added only when location is not granted and the user has not closed it
            // before, as recorded by the preference flag; the click listener is needed only in
            // that case.
            if (!PermissionUtil.isLocationGranted(getContext()) && !PrefUtils
                    .getBooleanValue(getContext(), "pref_location_permission_closed")) {
                mWishAdapter.setHeader(new LocationPermissionHeader());
                mWishAdapter.setListener(this);
            }
            // The footer is attached but kept hidden; performWishesRequest shows it while a
            // further page is loading.
            mWishAdapter.setFooter(new FooterLoading());
            mWishAdapter.hideFooter();
            performWishesRequest();
        } else {
            updateListVisibility();
        }

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mWishAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                // Example: with 11 items counted by the layout manager, the first visible at 5 and
                // 6 children, 5 + 6 = 11 >= 11 triggers the next page.
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                int lastItemInScreen = firstVisibleItem + visibleItemCount;
                // Empty lists are handled by the initial load. A visible footer means a request is
                // already running, so this test keeps duplicate page requests from firing on every
                // scroll pixel.
                if (!mWishAdapter.isEmpty() && mWishAdapter.hasItemsToLoad() &&
                        (lastItemInScreen >= totalItemCount)
                        && !mWishAdapter.isShowFooter()) {
                    performWishesRequest();
                }
            }
        });
        mRecyclerView.addOnScrollListener(new PicassoRecyclerViewListener(WishAdapter.TAG));
        // Slide-in is enabled or disabled per response in onRequestSuccess.
        mRecyclerView.setItemAnimator(new SlideInUpAnimator(300L));

        // The FAB listener exists only when a page fragment is present, and onFragmentSelected
        // checks it for null.
        if (getPageFragment() != null) {
            final List<View> fabButtons = getPageFragment().getFabButtons();
            mFabOnScrollListener = new FabOnScrollListener(fabButtons);
            mRecyclerView.addOnScrollListener(mFabOnScrollListener);
        }

        // Toolbar hiding is set up only on mobile; elsewhere mHidingScrollListener stays null,
        // matching the isMobile guard in onFragmentSelected.
        if (AndroidUtils.isMobile()) {
            mHidingScrollListener = new ToolbarHidingScrollListener(this, mRecyclerView);
            mRecyclerView.addOnScrollListener(mHidingScrollListener);
            UIUtils.updateRecyclerView(this, mRecyclerView, mSwipeRefreshLayout, mHidingScrollListener);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter lets the view hierarchy be released while the adapter itself stays
        // in its field for the next onViewCreated.
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getEventBus().unregister(this);
    }

    /**
     * Called from outside with live updates; each of these three methods does nothing until the
     * adapter exists.
     */
    public void updateOnlineStatus(Profile profile) {
        if (mWishAdapter != null) {
            mWishAdapter.updateOnlineStatus(profile);
        }
    }


    public void updateItemWish(WishUpdateMessage wishUpdateMessage) {
        if (mWishAdapter != null) {
            mWishAdapter.updateItemWish(wishUpdateMessage);
            // An update or delete can turn the list empty or non-empty, so the empty state is
            // recomputed.
            updateListVisibility();
        }
    }

    public void removeItemWishDeleted(WishDeleteMessage wishDeleteMessage) {
        if (mWishAdapter != null) {
            mWishAdapter.removeItemWishDeleted(wishDeleteMessage);
            updateListVisibility();
        }
    }

    private void performWishesRequest() {
        performWishesRequest(false);
    }

    /**
     * A reload comes from swipe-to-refresh, whose own spinner already shows, so it skips the
     * loading state and footer. It also requests from cursor 0, the start of the list.
     */
    private void performWishesRequest(boolean reload) {
        if (!reload) {
            if (mWishAdapter.isEmpty()) {
                mVisibleController.setVisibleState(ContentVisibleState.LOADING);
            } else {
                mWishAdapter.showFooter();
            }
        }

        final WishRequest wishRequest = new WishRequest(mExpirationType.getId());
        // Paging is cursor-based: the next page starts after the last loaded item's id, not at an
        // offset.
        wishRequest.setFrom(reload ? 0L : mWishAdapter.getLastItemId().longValue());
        wishRequest.setLimit(ITEMS_TO_LOAD);
        getSpiceHelper().executeRequest(wishRequest, new RequestListener<WishWrapper.List>() {
            @Override
            public void onRequestSuccess(final WishWrapper.List result) {
                // Measured before clear or add, so only a load into an empty adapter slides items
                // in; appended pages and refreshes of a filled list do not animate.
                boolean firstLoad = mWishAdapter.getItemCount() == 0;
                if (mRecyclerView != null && mRecyclerView.getItemAnimator() instanceof SlideInUpAnimator) {
                    ((SlideInUpAnimator)mRecyclerView.getItemAnimator()).setSlideAnimationEnabled(firstLoad);
                }
                mWishAdapter.hideFooter();
                // A zero cursor marks a request from the start, so the old items are cleared and
                // replaced rather than appended to.
                if (wishRequest.getFrom().longValue() == 0L) {
                    mWishAdapter.clear();
                }
                mWishAdapter.addItems(result);
                // 10 results leave more to load; 7 or 0 results stop further scroll-triggered
                // requests.
                mWishAdapter.setHasItemsToLoad(!(result.isEmpty() || result.size() < ITEMS_TO_LOAD));
                updateListVisibility();
                // Both the success and failure paths stop the swipe indicator so it never stays
                // spinning.
                mSwipeRefreshLayout.setRefreshing(false);
                if (!result.isEmpty()) {
                    openFirstWish();
                }
            }

            @Override
            public void onRequestFailure(final SpiceException e) {
                mWishAdapter.hideFooter();
                // Passing the exception lets the controller show the error state instead of the
                // empty state.
                updateListVisibility(e);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Opens the first wish only when this tab's type is the one currently selected in the parent,
     * the device is a tablet in landscape, and the list has items.
     */
    private void openFirstWish() {
        if (getParentFragment() instanceof WishesFragment) {
            WishesFragment parentFragment = (WishesFragment) getParentFragment();
            WishExpiration currentWishExpirationType = parentFragment.getCurrentWishExpirationType();
            if (currentWishExpirationType != null
                    && currentWishExpirationType == mExpirationType
                    && AndroidUtils.isTablet() && AndroidUtils.isLandscape() && !mWishAdapter.isEmpty()) {
                // Position 0 holds the permission header when present, so the first wish is at 1.
                int pos = mWishAdapter.hasHeader() ? 1 : 0;
                onWishClick(mWishAdapter.getItem(pos));
            }
        }
    }

    @Override
    public void onWishClick(final WishWrapper wishWrapper) {
        if (AndroidUtils.isTablet()) {
            long wishId = wishWrapper.get().getId();
            // In landscape the detail pane is already showing the selected wish, so re-clicking it
            // posts nothing; in portrait every click posts.
            if (!AndroidUtils.isLandscape() || mWishAdapter.getSelectedWishId() != wishId) {
                mWishAdapter.setSelectedWishId(wishId);
                getEventBus().post(new WishEvent.WishClickEvent(mFolderId, wishWrapper));
            }
        } else {
            mProtectedClickListener.performClick(new Runnable() {
                @Override
                public void run() {
                    getNavigationManager().addChild(
                            WishDetailPageFragment.newInstance(mFolderId, wishWrapper), false);
                }
            });
        }
    }

    public void resetSelectedWish() {
        if (mWishAdapter != null) {
            // -1 clears the selection, so the next click on the same wish posts its event again in
            // landscape.
            mWishAdapter.setSelectedWishId(-1L);
        }
    }

    public WishExpiration getWishExpirationType() {
        return mExpirationType;
    }

    // region Content Visible Controller interfaces
    @Override
    public int getHeaderColor() {
        return R.color.theme_wish_primary;
    }

    @Override
    public String getEmptyHeader() {
        return "$wishes.notFoundTitle";
    }

    @Override
    public String getEmptyText() {
        return "$wishes.notFoundText";
    }

    @Override
    public int getEmptyIcon() {
        return R.drawable.wish_placeholder_icn;
    }

    @Override
    public void onRetryClick() {
        // Uses the non-reload path, so an empty list shows the loading state and the request
        // starts from the last item id.
        performWishesRequest();
    }
    // endregion

    protected void updateListVisibility() {
        updateListVisibility(null);
    }

    /**
     * A null error lets the controller choose between content and empty; a non-null one reports a
     * failure.
     */
    protected void updateListVisibility(SpiceException error) {
        if (mVisibleController != null) {
            mVisibleController.setVisibleState(mWishAdapter.isEmpty(), error);
        }
    }

    @Override
    public void onFragmentSelected() {
        // Re-syncs toolbar hiding for this list each time its tab is shown, since tabs share the
        // toolbar.
        if (AndroidUtils.isMobile()) {
            UIUtils.updateRecyclerView(this, mRecyclerView, mHidingScrollListener);
        }
        if (mFabOnScrollListener != null) {
            mFabOnScrollListener.updateFab(false);
        }
    }

    @Override
    public void onFragmentUnselected() {
        // Stops any fling still running so a hidden tab does not keep scrolling.
        if (mRecyclerView != null) {
            mRecyclerView.stopScroll();
        }
    }

    @Override
    public void onLocationPermissionClick() {
        // The header is removed later, when a PermissionEvent.LocationGranted reaches the handler
        // below.
        PermissionUtil.requestPermissions(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void onEventMainThread(PermissionEvent.LocationGranted event) {
        // Removing the header shifts every position, so the whole data set is refreshed rather
        // than a single item.
        mWishAdapter.setHeader(null);
        mWishAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEventMainThread(WishEvent.WishCloseHeaderEvent event) {
        // Same removal as on a permission grant, triggered by the user closing the header.
        mWishAdapter.setHeader(null);
        mWishAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Reload mode: from cursor 0, replacing the current items on success.
        performWishesRequest(true);
    }

}
