/*
 * Shows the gifts of the user whose id is passed in, in a staggered list of one or two columns,
 * loading them page by page through the spice helper with each page continuing from the adapter's
 * last item id. onCreate builds the adapter from the user id argument, onViewCreated wires the
 * grid, scroll listeners and visibility controller, and onActivityCreated starts the first request
 * only when the adapter is empty. Every request shows the adapter footer, and both success and
 * failure hide it through updateListVisibility, which also picks the content, empty or error
 * state. The visible footer acts as an in-flight flag, so scrolling cannot start a second request
 * while one is pending. Gift events arrive from the event bus only between onStart and onStop.
 */
package gs.kama.myfriends.app.ui.fragment.profile;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.gifts.GiftUserAdapter;
import gs.kama.myfriends.app.adapter.gifts.OnGiftUserListener;
import gs.kama.myfriends.app.api.model.gift.GiftUser;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.network.request.gift.GiftUserRequest;
import gs.kama.myfriends.app.event.gifts.GiftEvent;
import gs.kama.myfriends.app.event.gifts.GiftEventListener;
import gs.kama.myfriends.app.model.FooterLoading;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.fragment.gifts.GiftCategoriesFragment;
import gs.kama.myfriends.app.ui.listener.FabOnScrollListener;
import gs.kama.myfriends.app.ui.listener.HidingScrollListener;
import gs.kama.myfriends.app.ui.listener.PicassoRecyclerViewListener;
import gs.kama.myfriends.app.ui.listener.ToolbarHidingScrollListener;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleController;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleState;
import gs.kama.myfriends.app.ui.view.recycler.NpaStaggeredGridLayoutManager;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.UIUtils;

public class ProfileGiftsFragment extends BaseFragment implements PageFragment.ISnackbarAnchor, View.OnClickListener,
        RequestListener<GiftUser.List>, OnGiftUserListener, GiftEventListener.GiftAnonymous,
        GiftEventListener.GiftPresented, ContentVisibleController.IErrorView {

    private StaggeredGridLayoutManager mLayoutManager;
    private GiftUserAdapter mGiftUserAdapter;
    private FabOnScrollListener mFabOnScrollListener;
    private HidingScrollListener mHidingScrollListener;

    private ContentVisibleController mVisibleController;

    private View mGiftButton;
    private RecyclerView mRecyclerView;

    /**
     * Read from the arguments in onCreate; the adapter and every request are keyed to this id.
     */
    private String mUserId;

    public static ProfileGiftsFragment newInstance(String userId) {
        Bundle args = new Bundle();
        // onCreate reads the same key, so the two strings must change together.
        args.putString("EXTRA_KEY_USER_ID", userId);
        ProfileGiftsFragment fragment = new ProfileGiftsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserId = getArguments().getString("EXTRA_KEY_USER_ID");
        // The adapter is built here rather than with the view, so it outlives view recreation and
        // onActivityCreated can skip reloading when it already holds items.
        mGiftUserAdapter = new GiftUserAdapter(getActivity(), mUserId, getSpiceHelper(), this);
        mGiftUserAdapter.setFooter(new FooterLoading());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_gifts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The controller uses the parent page fragment's view as well as this one, so
        // getPageFragment must already have a view at this point.
        mVisibleController = new ContentVisibleController(getPageFragment().getView(), view, this);

        // One span is only a starting value; setSpanCount replaces it before the manager is
        // attached to the RecyclerView.
        mLayoutManager = new NpaStaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        setSpanCount();

        mGiftButton = view.findViewById(R.id.gift_present_button);
        mGiftButton.setOnClickListener(this);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mGiftUserAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int[] firstVisibleItems = null;
                // Passing null lets the manager allocate an array with one entry per span; only
                // span 0's first visible position is used below.
                firstVisibleItems = mLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                int latestVisibleItem = firstVisibleItems[0];

                // Example: 5 attached children with span 0 starting at position 12 give 17, so
                // with 17 items in the adapter the end of the list has been reached.
                int lastItemInScreen = visibleItemCount + latestVisibleItem;

                boolean isEmptyAdapter = mGiftUserAdapter.isEmpty();
                boolean shouldLoadData = mGiftUserAdapter.hasItemsToLoad();
                boolean isEndOfList = lastItemInScreen >= totalItemCount;
                boolean isFooterVisible = mGiftUserAdapter.isShowFooter();
                // Skips the empty case, since the first page comes from onActivityCreated; also
                // skips when the last page came back empty or when a request is already pending
                // (footer shown).
                if (!isEmptyAdapter && shouldLoadData && isEndOfList && !isFooterVisible) {
                    performGiftUserRequest();
                }
            }
        });

        mFabOnScrollListener = new FabOnScrollListener(mGiftButton);
        mHidingScrollListener = new ToolbarHidingScrollListener(this, mRecyclerView);
        mRecyclerView.addOnScrollListener(mFabOnScrollListener);
        mRecyclerView.addOnScrollListener(mHidingScrollListener);
        mRecyclerView.addOnScrollListener(new PicassoRecyclerViewListener(GiftUserAdapter.TAG));

        UIUtils.updateRecyclerView(this, mRecyclerView, mHidingScrollListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A non-empty adapter means the view was rebuilt over loaded data, so the state is set to
        // CONTENT directly instead of fetching again.
        if (mGiftUserAdapter.isEmpty()) {
            performGiftUserRequest();
        } else {
            mVisibleController.setVisibleState(ContentVisibleState.CONTENT); // avoid "loading"
        }
    }

    private void performGiftUserRequest() {
        performGiftUserRequest(false);
    }

    /**
     * With force set, the cursor is omitted and the first page is fetched again; without it, a
     * null last id also yields the first page.
     */
    private void performGiftUserRequest(boolean force) {
        GiftUserRequest request = new GiftUserRequest(mUserId);
        if (!force && mGiftUserAdapter.getLastItemId() != null) {
            request.setFrom(mGiftUserAdapter.getLastItemId());
        }
        // The footer is shown before executing, because the scroll listener and
        // updateListVisibility treat it as the pending-request marker.
        mGiftUserAdapter.showFooter();
        getSpiceHelper().executeRequest(request, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gift_present_button:
                if (checkNetworkAvailableDialog()) {
                    getAnalyticsEventSender().selfStartSendGiftClick(mUserId);
                    getNavigationManager().addChild(GiftCategoriesFragment.newInstance(mUserId));
                }
                break;
            default:
                L.w("Unhandled onClick event for view: " + this.getResources().getResourceName(v.getId()));
                break;
        }
    }

    @Override
    public void onRequestSuccess(GiftUser.List result) {
        mGiftUserAdapter.addItems(result);
        // An empty page marks the end: a batch of 0 items sets hasItemsToLoad to false, and
        // scrolling stops requesting.
        mGiftUserAdapter.setHasItemsToLoad(!result.isEmpty());
        updateListVisibility();
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // The exception lets the controller show the error view; onRetryClick then reissues the
        // request from the last item id.
        updateListVisibility(spiceException);
    }

    @Override
    public void onGiverClick(Profile profile) {
        // A null giver is logged and ignored; a null activity means the fragment is detached, so
        // navigation is skipped.
        if (profile == null) {
            L.w("Profile not found.");
            return;
        }
        if (getActivity() == null) {
            return;
        }
        getNavigationManager().addChild(
                ProfileFragment.newInstance(profile.getId(), AbstractProfileFragment.ProfileViewSource.gifts));
    }

    @Override
    public void onStart() {
        super.onStart();
        getEventBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        getEventBus().unregister(this);
    }

    @Override
    public void onEventMainThread(GiftEvent.GiftAnonymousEvent event) {
        mGiftUserAdapter.updateGiftAnonymous(event);
        updateListVisibility();
    }

    @Override
    public void onEventMainThread(GiftEvent.GiftPresentedEvent event) {
        // Clearing first and forcing the request rebuilds the list from the first page so the
        // newly presented gift appears.
        mGiftUserAdapter.clearItems();
        performGiftUserRequest(true);
    }

    private void setSpanCount() {
        mLayoutManager.setSpanCount(canProvideGridView() ? 2 : 1);
    }

    /**
     * Mobile devices always get one column; otherwise two columns appear when the screen width in
     * pixels is at least gifts_recycler_width, e.g. 1200 against 960 gives two.
     */
    private boolean canProvideGridView() {
        final boolean canProvideGridView;
        if (AndroidUtils.isMobile()) {
            canProvideGridView = false;
        } else {
            final int width = UIUtils.getScreenSize(getActivity()).x;
            final int recyclerWidth = getResources().getDimensionPixelOffset(R.dimen.gifts_recycler_width);

            L.i("width: " + width + ", recyclerWidth: " + recyclerWidth);

            canProvideGridView = width >= recyclerWidth;
        }
        return canProvideGridView;
    }

    @Override
    public View getSnackbarAnchor() {
        return mGiftButton;
    }

    @Override
    public int getHeaderColor() {
        return R.color.theme_gift_primary;
    }

    /**
     * These strings are handed unchanged to the visibility controller for the empty state.
     */
    @Override
    public String getEmptyHeader() {
        return "$emptySidebar.headerNoGifts";
    }

    @Override
    public String getEmptyText() {
        return "$gifts.textNoGifts";
    }

    @Override
    public int getEmptyIcon() {
        return R.drawable.gift_placeholder_icn;
    }

    @Override
    public void onRetryClick() {
        performGiftUserRequest();
    }

    @Override
    public void onFragmentSelected() {
        UIUtils.updateRecyclerView(this, mRecyclerView, mHidingScrollListener);
        // Guarded because the listener is only created in onViewCreated.
        if (mFabOnScrollListener != null) {
            mFabOnScrollListener.updateFab(false);
        }
    }

    @Override
    public void onFragmentUnselected() {
        // The RecyclerView is also only created in onViewCreated, hence the null check.
        if (mRecyclerView != null) {
            mRecyclerView.stopScroll();
        }
    }

    protected void updateListVisibility() {
        updateListVisibility(null);
    }

    /**
     * Always hides the footer, which clears the pending-request marker, then lets the controller
     * choose the state from emptiness and the exception; the controller may not exist yet before
     * onViewCreated.
     */
    protected void updateListVisibility(SpiceException exception) {
        mGiftUserAdapter.hideFooter();
        if (mVisibleController != null) {
            mVisibleController.setVisibleState(mGiftUserAdapter.isEmpty(), exception);
        }
    }
}
