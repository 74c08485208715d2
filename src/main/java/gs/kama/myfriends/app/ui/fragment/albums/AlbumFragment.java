/*
 * Shows a user's photo album as a staggered photo grid and pages through it with RoboSpice
 * requests. onCreate reads the arguments and builds one PhotosRequest that is reused for every
 * page. onViewCreated wires the adapter, grid and scroll listeners, and onActivityCreated starts
 * the adapter and sends the first request. The LoadMore listener asks for the next page, using the
 * adapter's last photo id as the cursor. The request callbacks only update paging flags and the
 * empty or error state, and the events delivered through the event bus reload from the first page.
 */
package gs.kama.myfriends.app.ui.fragment.albums;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.photo.OnPhotoClickListener;
import gs.kama.myfriends.app.adapter.photo.PhotoCursorAdapter;
import gs.kama.myfriends.app.adapter.photo.PhotosViewBinder;
import gs.kama.myfriends.app.analytics.grafana.EventType;
import gs.kama.myfriends.app.analytics.grafana.Grafana;
import gs.kama.myfriends.app.analytics.grafana.events.RequestContextEvent;
import gs.kama.myfriends.app.api.model.Album;
import gs.kama.myfriends.app.api.model.Photo;
import gs.kama.myfriends.app.api.model.feed.PostAction;
import gs.kama.myfriends.app.api.network.request.photo.PhotosRequest;
import gs.kama.myfriends.app.api.network.service.SortOrder;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.event.SnackbarEventListener;
import gs.kama.myfriends.app.event.comet.CometEvent;
import gs.kama.myfriends.app.event.comet.CometEventListener;
import gs.kama.myfriends.app.event.feed.ActionEvent;
import gs.kama.myfriends.app.event.feed.ActionEventListener;
import gs.kama.myfriends.app.event.photo.PhotoEvent;
import gs.kama.myfriends.app.service.handler.StatHandler;
import gs.kama.myfriends.app.ui.activity.CameraPermissionActivity;
import gs.kama.myfriends.app.ui.activity.post.CameraActivity;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.listener.PicassoRecyclerViewListener;
import gs.kama.myfriends.app.ui.view.decorator.GridDividerDecoration;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleController;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleState;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.ui.view.recycler.NpaStaggeredGridLayoutManager;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.RequestFactory;
import gs.kama.myfriends.app.util.SourceInfo;
import gs.kama.myfriends.app.util.UIUtils;

/**
 * Registered on the event bus from onCreate to onDestroy, so the onEventMainThread methods can run
 * whenever the fragment exists, not only while its view does.
 */
public class AlbumFragment extends PageFragment implements
        ActionEventListener.ActionDeleted, RequestListener<Photo.List>, OnPhotoClickListener, ActionEventListener.DeferredActionSendSuccess,
        ContentVisibleController.IErrorView, PhotoDetailsListFragment.PhotoPreviewHolder,
        CometEventListener.ActionDelete, SnackbarEventListener.PhotoMovedToPersonal {
    private RecyclerView mRecyclerView;
    private ContentVisibleController mVisibleController;
    /**
     * True only after a successful page that came back full. Failures and short pages set it
     * false, which stops LoadMore until a later full page.
     */
    private boolean mHasMoreItems;
    private PhotoCursorAdapter mAdapter;
    private PhotosRequest mPhotosRequest;
    /**
     * Cursor of the last paging request sent, compared in loadPhotos so that repeated onScrolled
     * calls at the bottom send one request per cursor.
     */
    private long mLastPhotoId;

    public static final String EXTRA_KEY_ALBUM = "EXTRA_KEY_ALBUM";
    public static final String EXTRA_KEY_SELECT_MODE = "EXTRA_KEY_SELECT_MODE";
    private boolean mIsSelectMode;
    private Album mAlbum;
    private String mUserId;
    /**
     * Id of the shown album, or the personal-photo album type id when no Album was passed.
     */
    private long mAlbumId;

    public static AlbumFragment newInstance(String userId) {
        return newInstance(userId, null, false);
    }

    /**
     * A null album means the personal photo album. Select mode hides the new-photo button and
     * turns a tap into returning the chosen photo id.
     */
    public static AlbumFragment newInstance(String userId, Album album, boolean isSelectMode) {
        Bundle arguments = new Bundle();
        arguments.putString("EXTRA_KEY_USER_ID", userId);
        arguments.putSerializable(EXTRA_KEY_ALBUM, album);
        arguments.putBoolean(EXTRA_KEY_SELECT_MODE, isSelectMode);
        AlbumFragment fragment = new AlbumFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getEventBus().register(this);

        Bundle extras = getArguments();
        // Both factory methods always set arguments, so this only fires when the fragment is
        // created some other way.
        if (extras == null) {
            throw new IllegalArgumentException("Arguments " + AlbumFragment.class.getSimpleName() + " can't be empty.");
        }
        mUserId = extras.getString("EXTRA_KEY_USER_ID", null);
        mAlbum = (Album) extras.getSerializable(EXTRA_KEY_ALBUM);
        mIsSelectMode = extras.getBoolean(EXTRA_KEY_SELECT_MODE, false);

        setActionBarCustomViewTitle(R.layout.actionbar_title_album);

        // For example, newInstance(userId) passes a null album, so mAlbumId becomes
        // PERSONAL_PHOTO's id and the request targets that album.
        mAlbumId = (mAlbum != null) ? mAlbum.getId() : Album.AlbumType.PERSONAL_PHOTO.getId();
        mPhotosRequest = RequestFactory.getPhotosRequest(mUserId, mAlbumId);
        // Newest photos come first, so each later page starts from the id of the last photo
        // already loaded.
        mPhotosRequest.setOrder(SortOrder.DESC);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View newPostButton = view.findViewById(R.id.new_photo_button);
        newPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is always OWN_GALLERY because the button is hidden unless the user
                // is viewing their own album outside select mode.
                Grafana.getInstance().addEvent(new RequestContextEvent(EventType.ADD_POST_CLICKED, StatHandler.StatContext.OWN_GALLERY));

                SourceInfo sourceInfo = new SourceInfo(0, AlbumFragment.class);
                sourceInfo.putData("user_id", mUserId);
                // The cast needs the host activity to be a CameraPermissionActivity; any other
                // host throws ClassCastException on tap.
                CameraPermissionActivity activity = (CameraPermissionActivity) getActivity();

                CameraActivity.startActivity(activity, sourceInfo, mAlbum);
            }
        });
        if(!AccountUtils.isCurrentUserId(mUserId) || mIsSelectMode) {
            newPostButton.setVisibility(View.GONE);
        }
        mVisibleController = new ContentVisibleController(view, this);
        mAdapter = new PhotoCursorAdapter(this, mUserId, mAlbumId, R.layout.list_item_photo, this);

        // The span count comes from the screen width divided by the photo item size, so it is the
        // number of whole items that fit across.
        NpaStaggeredGridLayoutManager layoutManager = new NpaStaggeredGridLayoutManager(getColumnsCount(), StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setTag(getTag());
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new GridDividerDecoration());
        mRecyclerView.addOnScrollListener(new LoadMore());
        mRecyclerView.addOnScrollListener(new PicassoRecyclerViewListener(PhotosViewBinder.TAG));
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // The adapter must be started before requestData, which decides whether to load by
        // checking mAdapter.isEmpty(); mAdapter itself was built in onViewCreated.
        mAdapter.start(this);
        requestData();
        // Runs once the activity exists so the action bar's custom title view can be found.
        setupAlbumData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mRecyclerView != null){
            // Only the RecyclerView reference is dropped here; mAdapter lives on until onDestroy
            // stops it, matching the start in onActivityCreated.
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }
    }

    @Override
    public void onDestroy() {
        getEventBus().unregister(this);
        mAdapter.stop(this);
        super.onDestroy();
    }

    private void setupAlbumData(){
        // Without an action bar the album title is simply not set.
        if(getActionBar() == null){
            return;
        }

        View customView = getActionBar().getCustomView();
        if(customView != null) {
            TextView albumName = (TextView) customView.findViewById(R.id.description);
            albumName.setText(getAlbumNameLocalized(mAlbum));
        }
    }

    private String getDefaultAlbumName() {
        return Album.AlbumType.PERSONAL_PHOTO.getLocaleKey();
    }

    /**
     * Null albums and albums named "system.personal.photo" (any letter case) both get the personal
     * album's locale key instead of a literal name.
     */
    private String getAlbumNameLocalized(Album album) {
        String albumName;

        if (album == null) {
            albumName = getDefaultAlbumName();
        } else {
            albumName = album.getName();

            if (albumName.equalsIgnoreCase("system.personal.photo")) {
                albumName = getDefaultAlbumName();
            }
        }

        return albumName;
    }

    @Override
    protected int getStatusBarColorId() {
        return R.color.theme_profile_primary_dark;
    }

    @Override
    public int getToolbarBarColorId() {
        return R.color.theme_profile_primary;
    }

    @Override
    protected String getGoogleAnalyticsScreenView() {
        return "Album Photos Screen";
    }

    @Override
    public ToolbarHomeButtonType getToolbarHomeButtonType() {
        return ToolbarHomeButtonType.BACK;
    }

    @Override
    public void onPhotoClick(View view, long photoId) {
        if(mIsSelectMode){
            // In select mode the photo id goes back over the event bus and this screen is popped
            // instead of opening details.
            getEventBus().post(new PhotoEvent.SelectPhotoFromAlbumEvent(photoId));
            getNavigationManager().popBackStack();
            return;
        }
        StatHandler.StatContext statContext = AccountUtils.isCurrentUserId(mAdapter.getUserId())
                ? StatHandler.StatContext.OWN_GALLERY
                : StatHandler.StatContext.OTHER_PROFILE_GALLERY;

        PhotoDetailsListFragment fragment = PhotoDetailsListFragment.newInstance(mAdapter.getUserId(), mAdapter.getAlbumId(), photoId, statContext);
        // Passes the tapped view and this holder so the details screen can ask getPreviewPosition
        // where each photo sits in the grid.
        fragment.setPhotoExtras(view);
        fragment.setPhotoPreviewHolder(this);
        getNavigationManager().addChild(fragment, false);
    }

    @Override
    public void onRequestSuccess(Photo.List result) {
        // The empty state needs both an empty response and an empty adapter, so an empty later
        // page never hides photos already shown.
        updateListVisibility(result.isEmpty() && mAdapter.isEmpty());
        // With a limit of 30, a page of 30 keeps paging on, while 12 or 0 photos end it.
        mHasMoreItems = !result.isEmpty() && result.size() >= mPhotosRequest.getLimit();
        mAdapter.setShowLoading(false);
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // A lost connection shows no request error here; any other failure is reported through
        // showRequestError.
        if(spiceException instanceof NoNetworkException) {
            if(mRecyclerView.getAdapter() instanceof PhotoCursorAdapter) {
                mRecyclerView.setAdapter(mAdapter);
            }
        }else{
            showRequestError(spiceException);
        }
        mHasMoreItems = false;
        // Passing the exception lets the controller show the error view rather than the plain
        // empty view when nothing is loaded.
        updateListVisibility(mAdapter.isEmpty(), spiceException);
        mAdapter.setShowLoading(false);
    }

    @Override
    public void onEventMainThread(ActionEvent.ActionDeletedEvent event) {
        PostAction postAction = event.getPostAction();
        // A delete event without a post action is only logged, and the grid is left as it is.
        if (postAction == null) {
            L.w("Item not found.");
            return;
        }

        mAdapter.removeItemByPhotoId(postAction.getPhotoId());

        int count = mAdapter.getItemCount() - 1;
        updateListVisibility(count - 1 <= 0);
    }

    private void requestData() {
        requestData(false);
    }

    private void requestData(boolean reload) {
        // Если адаптер не пустой, то в lisView у нас уже контент и висит полоска, означающая, что идет подгрузка
        if (reload || mAdapter.isEmpty()) {
            if(reload) {
                // Clearing the cursor makes a reload fetch the first, newest page again.
                mPhotosRequest.setFrom(null);
            }
            int columnsCount = getColumnsCount();
            int rowsCount = getRowsCount();
            // For example, a 1080x1920 screen with 360-pixel items gives 3 columns and 5 rows, so
            // the limit is 3*5*2 = 30, two screens' worth, enough to scroll and trigger paging.
            int limit = columnsCount * rowsCount * 2;

            mPhotosRequest.setLimit(limit);
            mVisibleController.setVisibleState(ContentVisibleState.LOADING);
            getSpiceHelper().executeRequest(mPhotosRequest, this);
        } else {
            updateListVisibility(mAdapter.isEmpty());
        }
    }

    private int getColumnsCount(){
        // Integer division rounds down to whole items.
        return UIUtils.getScreenSize(getActivity()).x / getResources().getDimensionPixelSize(R.dimen.list_item_photo);
    }

    private int getRowsCount(){
        return UIUtils.getScreenSize(getActivity()).y / getResources().getDimensionPixelSize(R.dimen.list_item_photo);
    }

    private void loadPhotos() {
        long lastPhotoId = mAdapter.getLastPhotoId();
        // An id of 0 means the adapter gave no last photo, so paging is skipped and a warning is
        // logged.
        if(lastPhotoId == 0) {
            L.w("Cannot get last photo id for loading more!");
        } else if(lastPhotoId != mLastPhotoId) {
            mLastPhotoId = lastPhotoId;
            // Turning the loading row on also blocks LoadMore until a callback turns it off.
            mAdapter.setShowLoading(true);
            mPhotosRequest.setFrom(lastPhotoId);
            getSpiceHelper().executeRequest(mPhotosRequest, this);
        }
    }

    @Override
    public int getHeaderColor() {
        return R.color.album_error_header;
    }

    @Override
    public String getEmptyHeader() {
        // These return locale keys, not display text, for the empty view.
        return "$pageAlbumn.notFoundHeader";
    }

    @Override
    public String getEmptyText() {
        return "$pageAlbumn.notFoundText";
    }

    @Override
    public int getEmptyIcon() {
        return R.drawable.camera_placeholder_icn;
    }

    @Override
    public void onRetryClick() {
        // Retry always reloads from the first page, even if some photos were already shown.
        requestData(true);
    }

    /**
     * Asks for the next page when the user scrolls to the end of the loaded photos.
     */
    private class LoadMore extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            StaggeredGridLayoutManager gridLayoutManager = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager());
            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = gridLayoutManager.getItemCount();
            // An estimate of the last visible position, the first visible position in span 0 plus
            // the number of attached children. For example, 12 + 9 = 21 against a total of 21
            // triggers loading.
            int lastItemInScreen = gridLayoutManager.findFirstVisibleItemPositions(null)[0] + visibleItemCount;

            // Paging needs loaded content, a previous full page, the end in view and no page
            // already loading.
            if (!mAdapter.isEmpty() && mHasMoreItems && (lastItemInScreen >= totalItemCount) && !mAdapter.isShowLoading()) {
                loadPhotos();
            }
        }
    }

    protected void updateListVisibility(boolean empty) {
        updateListVisibility(empty, null);
    }

    protected void updateListVisibility(boolean empty, SpiceException spiceException) {
        // The controller only exists after onViewCreated, so earlier calls are ignored.
        if (mVisibleController != null) {
            mVisibleController.setVisibleState(empty, spiceException);
        }
    }

    @Override
    public void onEventMainThread(ActionEvent.DeferredActionSendSuccessEvent event) {
        // A deferred action sent successfully can change the album, so the grid reloads from the
        // first page.
        requestData(true);
    }

    @Nullable
    @Override
    public int[] getPreviewPosition(long photoId) {
        // Both are null before the view is created, and mRecyclerView is nulled again in
        // onDestroyView, so the details screen then gets no position.
        if(mRecyclerView == null || mAdapter == null){
            return null;
        }

        int position = mAdapter.getItemPosition(photoId);
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) mRecyclerView.getLayoutManager();
        // The view is null when the photo's row is scrolled off-screen or not laid out, and the
        // method then returns null.
        View view = layoutManager.findViewByPosition(position);
        return view != null ? UIUtils.getViewPosition(view) : null;
    }

    @Override
    public void onEventMainThread(SnackbarEvent.PhotoMarkedAsPersonalEvent event) {
        // A photo marked as personal can move between albums, so the list reloads from the start.
        requestData(true);
    }

    @Override
    public void onEventMainThread(CometEvent.ActionDelete event) {
        // A delete pushed from the server also reloads from the first page rather than removing
        // one item as onEventMainThread(ActionDeletedEvent) does.
        requestData(true);
    }
}
