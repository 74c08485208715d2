/*
 * Shows one user's feed-album photos as a horizontal RecyclerView strip backed by a
 * PhotoCursorAdapter, and fetches pages of photos over the network with a single PhotosRequest
 * built in onCreate and run through the spice helper. Responses are not handed to the adapter
 * here: onRequestSuccess and onRequestFailure only update the loading state, the paging flag and
 * this fragment's visibility, and a data observer hides the whole view whenever the adapter is
 * empty. Scrolling to the end calls loadMore, which pages from the adapter's last photo id.
 * Event-bus events force a full reload, held back while the page is hidden, and a photo click
 * opens PhotoDetailsListFragment, which calls back here for preview positions and on close.
 */
package gs.kama.myfriends.app.ui.fragment.profile;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.photo.OnPhotoClickListener;
import gs.kama.myfriends.app.adapter.photo.PhotoCursorAdapter;
import gs.kama.myfriends.app.api.model.Album;
import gs.kama.myfriends.app.api.model.Photo;
import gs.kama.myfriends.app.api.network.request.photo.PhotosRequest;
import gs.kama.myfriends.app.api.network.service.SortOrder;
import gs.kama.myfriends.app.api.provider.DefaultContract;
import gs.kama.myfriends.app.event.feed.ActionEvent;
import gs.kama.myfriends.app.event.feed.ActionEventListener;
import gs.kama.myfriends.app.event.profile.ProfileEvent;
import gs.kama.myfriends.app.event.profile.ProfileEventListener;
import gs.kama.myfriends.app.service.handler.StatHandler;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.fragment.albums.PhotoDetailsListFragment;
import gs.kama.myfriends.app.ui.listener.RunnableProtectedClickListener;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleController;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleState;
import gs.kama.myfriends.app.ui.view.recycler.NpaLinearLayoutManager;
import gs.kama.myfriends.app.ui.view.recycler.SpacesItemDecoration;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.DbUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.RequestFactory;
import gs.kama.myfriends.app.util.UIUtils;

public class ProfileAboutPhotosFragment extends BaseFragment
        implements OnPhotoClickListener, ActionEventListener.DeferredActionSendSuccess, ProfileEventListener.AvatarUpdated,
        RequestListener<Photo.List>, PhotoDetailsListFragment.PhotoPreviewHolder, PhotoDetailsListFragment.OnPhotoCloseListener {

    /**
     * onCreate reads the user id back from this argument key, so the fragment must be built
     * through this factory; otherwise getArguments() is null there.
     */
    public static ProfileAboutPhotosFragment newInstance(String userId) {
        Bundle arguments = new Bundle();
        arguments.putString("EXTRA_KEY_USER_ID", userId);

        ProfileAboutPhotosFragment fragment = new ProfileAboutPhotosFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private String mUserId;
    private PhotoCursorAdapter mAdapter;
    private ContentVisibleController mVisibleController;

    private PhotosRequest mPhotosRequest;
    /**
     * True only after a response that returned at least one photo, and false after any failure, so
     * LoadMore stops asking for pages once a page comes back empty or a request fails.
     */
    private boolean mHasMoreItems;
    /**
     * The paging cursor last sent by loadMore; it starts at 0, the same value loadMore treats as
     * "no id", and it stops repeated scroll callbacks from sending a second request for the same
     * cursor.
     */
    private long mLastPhotoId;

    private RecyclerView mRecyclerView;
    private final RunnableProtectedClickListener mProtectedClickListener = new RunnableProtectedClickListener();
    /**
     * Only onChanged is overridden, so a full data change re-checks whether the gallery should be
     * shown; item-range notifications do not reach setupVisibleGallery.
     */
    private final RecyclerView.AdapterDataObserver mRecyclerChangeListener = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            setupVisibleGallery();
        }
    };
    /**
     * Set by reloadData when the page is hidden, and consumed by onHiddenChanged, which runs the
     * reload once the fragment is shown again.
     */
    private boolean isNeedReloadPhotoList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUserId = getArguments().getString("EXTRA_KEY_USER_ID");

        mPhotosRequest = RequestFactory.getPhotosRequest(mUserId, -1L);
        mPhotosRequest.setOrder(SortOrder.DESC);

        getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_about_photos, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mVisibleController = new ContentVisibleController(view);

        long albumId = Album.AlbumType.FEED_PHOTO.getId();
        // The same FEED_PHOTO album id is passed to PhotoDetailsListFragment in onPhotoClick, so
        // the strip and the detail pager cover the same album.
        mAdapter = new PhotoCursorAdapter(this, mUserId, albumId, R.layout.list_item_photo_profile, this);

        final LinearLayoutManager layoutManager = new NpaLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.addItemDecoration(new SpacesItemDecoration(getActivity(), 2));

        mRecyclerView.setAdapter(mAdapter);
        // LoadMore is given this same layout manager, so its position queries match what the
        // recycler lays out.
        mRecyclerView.addOnScrollListener(new LoadMore(layoutManager));

        // Registered per view and unregistered in onDestroyView, so the observer never outlives
        // the view whose visibility it toggles.
        mAdapter.registerAdapterDataObserver(mRecyclerChangeListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is started here and stopped in onDestroy; the first request runs here, after
        // the activity exists, because getColumnsCount needs the activity and its resources.
        mAdapter.start(this);
        requestData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isNeedReloadPhotoList) {
            isNeedReloadPhotoList = false;
            requestData(true);
        }
    }

    @Override
    public void onDestroyView() {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mRecyclerChangeListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mAdapter != null){
            mAdapter.stop(this);
        }
        getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRequestSuccess(Photo.List result) {
        // Any non-empty page keeps paging on, even one shorter than the limit, so the end of the
        // list is only detected by one more request that returns nothing.
        mHasMoreItems = !result.isEmpty();
        mVisibleController.setVisibleState(ContentVisibleState.CONTENT);
        mAdapter.setShowLoading(false);

        // The fragment is hidden only when both this page and the adapter are empty; an empty last
        // page after earlier pages leaves it visible.
        setupVisiblePhotoFragment(result.isEmpty() && mAdapter.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        mHasMoreItems = false;
        // On failure, visibility depends only on whether the adapter already holds rows.
        setupVisibleGallery();
        mVisibleController.setVisibleState(ContentVisibleState.CONTENT);
        mAdapter.setShowLoading(false);

        showRequestError(spiceException);
    }

    private void setupVisiblePhotoFragment(int visibility) {
        if (getView() != null) {
            getView().setVisibility(visibility);
        }
    }

    @Override
    public void onPhotoClick(final View view, final long photoId) {
        mProtectedClickListener.performClick(new Runnable() {
            @Override
            public void run() {
                // Statistics context depends on whether the adapter's user is the current account:
                // OWN_GALLERY for the owner, OTHER_PROFILE_GALLERY otherwise.
                StatHandler.StatContext context = AccountUtils.isCurrentUserId(mAdapter.getUserId())
                        ? StatHandler.StatContext.OWN_GALLERY
                        : StatHandler.StatContext.OTHER_PROFILE_GALLERY;

                PhotoDetailsListFragment fragment = PhotoDetailsListFragment
                        .newInstance(
                                mAdapter.getUserId(),
                                Album.AlbumType.FEED_PHOTO.getId(),
                                photoId, context);
                // The clicked view, the preview holder and the close listener are all set before
                // addChild, so the detail fragment has them when it is shown.
                fragment.setPhotoExtras(view);
                fragment.setPhotoPreviewHolder(ProfileAboutPhotosFragment.this);
                fragment.setOnPhotoCloseListener(ProfileAboutPhotosFragment.this);
                getNavigationManager().addChild(fragment, false);
            }
        });
    }

    private int getColumnsCount() {
        Point screenSize = UIUtils.getScreenSize(getActivity());
        int listItemSize = getResources().getDimensionPixelSize(R.dimen.list_item_photo_profile);
        // Integer division gives the number of whole items that fit across the screen; for
        // example, a 1080 px wide screen and 320 px items give 3, while items wider than the
        // screen give 0.
        return screenSize.x / listItemSize;
    }

    private void requestData() {
        requestData(false);
    }

    private void requestData(boolean reload) {
        mVisibleController.setVisibleState(ContentVisibleState.LOADING);
        // The network is used only for a forced reload or when there are no rows yet; otherwise a
        // change notification on the photos URI lets the cursor re-query the stored rows, and
        // content is shown at once.
        if (reload || mAdapter.isEmpty()) {
            if (reload) {
                // Clearing the start point makes a reload fetch from the beginning of the list,
                // not after the last loaded photo.
                mPhotosRequest.setFrom(null);
            }

            int columnsCount = getColumnsCount();

            // three screen widths of photos per page
            mPhotosRequest.setLimit(columnsCount * 3);
            getSpiceHelper().executeRequest(mPhotosRequest, this);
        } else {
            DbUtils.notifyChange(DefaultContract.Photo.PHOTOS_URI);
            mVisibleController.setVisibleState(ContentVisibleState.CONTENT);
        }
    }

    private void loadMore() {
        // The adapter reports 0 when it has no last photo id; the request is then skipped and only
        // a warning is logged.
        long lastPhotoId = mAdapter.getLastPhotoId();
        if (lastPhotoId == 0) {
            L.w("Cannot get last photo id for loading more!");
        } else if (lastPhotoId != mLastPhotoId) {
            mLastPhotoId = lastPhotoId;
            // The loading flag is raised before the request is sent; LoadMore checks
            // isShowLoading, so no other page is requested until a response clears the flag.
            mAdapter.setShowLoading(true);
            mPhotosRequest.setFrom(lastPhotoId);
            getSpiceHelper().executeRequest(mPhotosRequest, this);
        }
    }

    @Override
    public void onEventMainThread(ActionEvent.DeferredActionSendSuccessEvent event) {
        reloadData();
    }

    @Override
    @Nullable
    public int[] getPreviewPosition(long photoId) {
        // Returns the on-screen position of the photo's row, or null when that row is not laid out
        // at the moment (for example, when it is scrolled out of view).
        int position = mAdapter.getItemPosition(photoId);

        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        View view = layoutManager.findViewByPosition(position);

        return view == null ? null : UIUtils.getViewPosition(view);
    }

    @Override
    public void onPhotoClose() {
        Fragment fragment = getParentFragment();
        if (fragment instanceof AbstractProfileAboutFragment) {
            AbstractProfileAboutFragment profileFragment = (AbstractProfileAboutFragment) getParentFragment();
            profileFragment.fixToolbarContainerPosition();
        }
    }

    @Override
    public void onEventMainThread(ProfileEvent.AvatarUpdatedEvent event) {
        // Only avatars set through a post trigger a reload; other avatar updates leave the list as
        // it is.
        if (event.isAvatarByPost()) {
            reloadData();
        }
    }

    private void reloadData() {
        // With no parent fragment the event is ignored; with a hidden page the reload is deferred
        // to onHiddenChanged.
        if (getParentFragment() != null) {
            if (getPageFragment().isHidden()) {
                isNeedReloadPhotoList = true;
            } else {
                requestData(true);
            }
        }
    }

    private void setupVisibleGallery() {
        View layout = getView();
        if (mAdapter == null || layout == null) {
            return;
        }

        if (mAdapter.isEmpty()) {
            // The check avoids calling setVisibility again when the view is already gone.
            if (layout.getVisibility() != View.GONE) {
                layout.setVisibility(View.GONE);
            }
        } else {
            layout.setVisibility(View.VISIBLE);
        }
    }

    private class LoadMore extends RecyclerView.OnScrollListener {
        private final LinearLayoutManager mLayoutManager;

        private LoadMore(LinearLayoutManager layoutManager) {
            mLayoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();
            int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

            // For example, with the first visible position at 5, 4 children shown and 9 items in
            // total, 5 + 4 = 9 ≥ 9, so the end is reached; the adapter must also be non-empty,
            // have more items and not be loading already.
            int lastItemInScreen = firstVisibleItem + visibleItemCount;
            if (!mAdapter.isEmpty() && mHasMoreItems && lastItemInScreen >= totalItemCount && !mAdapter.isShowLoading()) {
                loadMore();
            }
        }
    }
}
