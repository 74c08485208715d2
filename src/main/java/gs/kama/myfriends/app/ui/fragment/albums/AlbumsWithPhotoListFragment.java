/*
 * A fragment that shows a user's albums above a paged staggered grid of that user's feed photos,
 * with a new-photo button on the user's own profile. onCreate builds the count, albums and photos
 * requests, onViewCreated wires the grid, its scroll listeners and the event bus, and
 * onActivityCreated starts the adapter and makes the first load. The count and albums requests run
 * together, and the photos request is sent only after the albums arrive. Scrolling near the end
 * pages further photos from the last photo id. Bus events trigger a full reload, which is put off
 * while the parent fragment is hidden.
 */
package gs.kama.myfriends.app.ui.fragment.albums;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.photo.AlbumWithPhotoAdapter;
import gs.kama.myfriends.app.adapter.photo.OnAlbumClickListener;
import gs.kama.myfriends.app.adapter.photo.OnPhotoClickListener;
import gs.kama.myfriends.app.adapter.photo.PhotosViewBinder;
import gs.kama.myfriends.app.analytics.grafana.EventType;
import gs.kama.myfriends.app.analytics.grafana.Grafana;
import gs.kama.myfriends.app.analytics.grafana.events.RequestContextEvent;
import gs.kama.myfriends.app.api.model.Album;
import gs.kama.myfriends.app.api.model.IntegerWrapper;
import gs.kama.myfriends.app.api.model.Photo;
import gs.kama.myfriends.app.api.model.feed.PostAction;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.request.photo.PhotosCountRequest;
import gs.kama.myfriends.app.api.network.request.photo.PhotosRequest;
import gs.kama.myfriends.app.api.network.service.SortOrder;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.event.SnackbarEventListener;
import gs.kama.myfriends.app.event.comet.CometEvent;
import gs.kama.myfriends.app.event.comet.CometEventListener;
import gs.kama.myfriends.app.event.feed.ActionEvent;
import gs.kama.myfriends.app.event.feed.ActionEventListener;
import gs.kama.myfriends.app.event.profile.ProfileEvent;
import gs.kama.myfriends.app.event.profile.ProfileEventListener;
import gs.kama.myfriends.app.service.handler.StatHandler;
import gs.kama.myfriends.app.ui.activity.CameraPermissionActivity;
import gs.kama.myfriends.app.ui.activity.post.CameraActivity;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.listener.FabOnScrollListener;
import gs.kama.myfriends.app.ui.listener.HidingScrollListener;
import gs.kama.myfriends.app.ui.listener.PicassoRecyclerViewListener;
import gs.kama.myfriends.app.ui.listener.RunnableProtectedClickListener;
import gs.kama.myfriends.app.ui.listener.ToolbarHidingScrollListener;
import gs.kama.myfriends.app.ui.view.decorator.GridDividerDecoration;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleController;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleState;
import gs.kama.myfriends.app.ui.view.recycler.NpaStaggeredGridLayoutManager;
import gs.kama.myfriends.app.ui.view.recycler.StubLayoutManager;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.RequestFactory;
import gs.kama.myfriends.app.util.SourceInfo;
import gs.kama.myfriends.app.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for the photos request, for clicks and for bus events, and serves as
 * the preview holder and close listener for the photo detail screen it opens.
 */
public class AlbumsWithPhotoListFragment extends BaseFragment implements PageFragment.ISnackbarAnchor, RequestListener<Photo.List>
    , OnPhotoClickListener, OnAlbumClickListener, View.OnClickListener, ActionEventListener.DeferredActionSendSuccess, ProfileEventListener.AvatarUpdated
    , ActionEventListener.ActionDeleted, PhotoDetailsListFragment.PhotoPreviewHolder, PhotoDetailsListFragment.OnPhotoCloseListener, CometEventListener.ActionDelete
    , SnackbarEventListener.PhotoMovedToPersonal
{

	public static final String TAG = AlbumsWithPhotoListFragment.class.getSimpleName();

	private AlbumWithPhotoAdapter mAlbumWithPhotoAdapter;

	private RecyclerView mRecyclerView;
	private NpaStaggeredGridLayoutManager mLayoutManager;
	private View mNewPostButton;
	private ContentVisibleController mVisibleController;
	/**
	 * The photos request below is reused for the first page and for every later page; only its
	 * cursor and limit change between sends.
	 */
	private PhotosCountRequest mPhotoCountRequest;
	private BaseRequest mAlbumsRequest;
	private PhotosRequest mPhotosRequest;
	private String mUserId;
	/**
	 * Set from the size of each photo response, cleared on any request failure, and read by
	 * LoadMore to decide whether to page.
	 */
	private boolean mHasMoreItems;
	/**
	 * Starts at 0 and holds the cursor of the last page request; loadPhotos skips a send whose
	 * cursor equals it, so repeated scroll callbacks at the end don't fire the same page twice.
	 */
	private long mLastPhotoId;
	private HidingScrollListener mHidingScrollListener;
	private FabOnScrollListener mFabOnScrollListener;
	/**
	 * Set when a reload arrives while the parent fragment is hidden, and consumed once in
	 * onHiddenChanged.
	 */
	private boolean mNeedReloadPhotoList;
	/**
	 * Album and photo clicks are passed to it as Runnables rather than run directly.
	 */
	private final RunnableProtectedClickListener mProtectedClickListener = new RunnableProtectedClickListener();

	public static Fragment newInstance(String userId) {
		Bundle args = new Bundle();
		// onCreate reads the id back under the same key and uses it to build all three requests.
		args.putString("EXTRA_KEY_USER_ID", userId);
		AlbumsWithPhotoListFragment fragment = new AlbumsWithPhotoListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserId = getArguments().getString("EXTRA_KEY_USER_ID", null);
		mAlbumsRequest = RequestFactory.getAlbumsRequest(mUserId);
		mPhotosRequest = RequestFactory.getPhotosRequest(mUserId, -1L);
		mPhotosRequest.setOrder(SortOrder.DESC);
		mPhotoCountRequest = RequestFactory.getPhotosCountRequest(mUserId, Album.AlbumType.FEED_PHOTO.getId());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
		@Nullable Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_albums_with_photo_list, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mVisibleController = new ContentVisibleController(getPageFragment().getView(), view, null);

		mAlbumWithPhotoAdapter = new AlbumWithPhotoAdapter(getActivity(), mUserId, this, this);
		mNewPostButton = view.findViewById(R.id.new_photo_button);
		mNewPostButton.setOnClickListener(this);

		// Columns are the screen width divided by the photo item size, truncated: a 1080 px wide
		// screen with 360 px items gives 3 columns.
		mLayoutManager = new NpaStaggeredGridLayoutManager(getColumnsCount(), StaggeredGridLayoutManager.VERTICAL);
		mLayoutManager.setTag(getClass().getSimpleName());

		mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		mRecyclerView.setAdapter(mAlbumWithPhotoAdapter);
		mRecyclerView.setLayoutManager(mLayoutManager);

		mRecyclerView.addItemDecoration(new GridDividerDecoration());

		mHidingScrollListener = new ToolbarHidingScrollListener(this, mRecyclerView);

		// LoadMore is added first, so it sees each scroll before the toolbar, image-loading and
		// FAB listeners.
		mRecyclerView.addOnScrollListener(new LoadMore());
		mRecyclerView.addOnScrollListener(mHidingScrollListener);
		mRecyclerView.addOnScrollListener(new PicassoRecyclerViewListener(PhotosViewBinder.TAG));

		// On another user's profile the button is hidden and mFabOnScrollListener stays null,
		// which is why onFragmentSelected checks it.
		if (!AccountUtils.isCurrentUserId(mUserId)) {
			mNewPostButton.setVisibility(View.GONE);
		} else {
			mFabOnScrollListener = new FabOnScrollListener(mNewPostButton);
			mRecyclerView.addOnScrollListener(mFabOnScrollListener);
		}

		// Paired with the unregister in onDestroyView, so bus events are only handled while this
		// view exists.
		getEventBus().register(this);

		UIUtils.updateRecyclerView(this, mRecyclerView, mHidingScrollListener);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is stopped in onDestroy, not onDestroyView. A non-reload request shows
		// content at once if the adapter already has items.
		mAlbumWithPhotoAdapter.start(this);
		requestData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulling these fields lets later callbacks (getPreviewPosition, onRequestSuccess,
		// requestFailureAction) detect through their null checks that the view is gone.
		mVisibleController = null;
		mLayoutManager = null;
		if (mRecyclerView != null) {
			// Detaching the adapter and installing a stub layout manager removes the recycler's
			// links to both before the field is dropped.
			mRecyclerView.setAdapter(null);
			mRecyclerView.setLayoutManager(new StubLayoutManager());
			mRecyclerView = null;
		}
		getEventBus().unregister(this);
	}

	@Override
	public void onDestroy() {
		mAlbumWithPhotoAdapter.stop(this);
		super.onDestroy();
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Only the new-photo button is handled; any other id is logged with its resource name.
			case R.id.new_photo_button:
				getAnalyticsEventSender().profileUploadImageClick(mUserId);
				Grafana.getInstance().addEvent(new RequestContextEvent(EventType.ADD_POST_CLICKED, StatHandler.StatContext.OWN_GALLERY));
				SourceInfo sourceInfo = new SourceInfo(1, getPageFragment().getClass());
				sourceInfo.putData("user_id", mUserId);
				// The cast throws if the host activity is not a CameraPermissionActivity, so this
				// fragment needs such a host.
				CameraPermissionActivity activity = (CameraPermissionActivity) getActivity();
				CameraActivity.startActivity(activity, sourceInfo);
				break;
			default:
				L.w("Unhandled onClick event for view: " + getResources().getResourceName(view.getId()));
		}
	}

	@Override
	public void onAlbumClick(final Album album) {
		mProtectedClickListener.performClick(new Runnable() {
			@Override
			public void run() {
				getNavigationManager().addChild(AlbumFragment.newInstance(mUserId, album, false));
			}
		});
	}

	@Override
	public void onPhotoClick(final View view, final long photoId) {
		mProtectedClickListener.performClick(new Runnable() {
			@Override
			public void run() {
				// The stat context tells own-gallery opens apart from other-profile ones, using
				// the same user check as the FAB.
				StatHandler.StatContext statContext;
				if (AccountUtils.isCurrentUserId(mUserId)) {
					statContext = StatHandler.StatContext.OWN_GALLERY;
				} else {
					statContext = StatHandler.StatContext.OTHER_PROFILE_GALLERY;
				}
				PhotoDetailsListFragment fragment = PhotoDetailsListFragment.newInstance(mUserId, Album.AlbumType.FEED_PHOTO.getId(), photoId, statContext);
				fragment.setPhotoExtras(view);
				// Registering this fragment lets the detail screen call getPreviewPosition to find
				// the thumbnail and onPhotoClose when it is dismissed.
				fragment.setPhotoPreviewHolder(AlbumsWithPhotoListFragment.this);
				fragment.setOnPhotoCloseListener(AlbumsWithPhotoListFragment.this);
				getNavigationManager().addChild(fragment, false);
			}
		});
	}

	/**
	 * On failure the count is set to 0, so the adapter still gets a defined total.
	 */
	private RequestListener<IntegerWrapper> mTotalPhotoCountRequestListener = new RequestListener<IntegerWrapper>() {
		@Override
		public void onRequestSuccess(IntegerWrapper result) {
			L.i("Photo count received: " + result);
			mAlbumWithPhotoAdapter.setTotalPhotoCount(result.getValue());
		}
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			L.e("Get photo count failed.", spiceException);
			mAlbumWithPhotoAdapter.setTotalPhotoCount(0);
		}
	};

	@Nullable
	@Override
	public int[] getPreviewPosition(long photoId) {
		// Stays null when the fragment is detached, the view is destroyed, or the thumbnail is not
		// laid out (for example, scrolled off screen).
		int[] previewPosition = null;
		if (isAdded() && mRecyclerView != null && mAlbumWithPhotoAdapter != null) {
			int position = mAlbumWithPhotoAdapter.getItemPosition(photoId);
			StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) mRecyclerView.getLayoutManager();
			View view = layoutManager.findViewByPosition(position);
			if (view != null) {
				previewPosition = UIUtils.getViewPosition(view);
			}
		}

		return previewPosition;
	}

	@Override
	public void onEventMainThread(ActionEvent.DeferredActionSendSuccessEvent event) {
		reloadData();
	}

	@Override
	public void onEventMainThread(ActionEvent.ActionDeletedEvent event) {
		PostAction postAction = event.getPostAction();
		// A delete event without a post action is only logged and causes no reload.
		if (postAction == null) {
			L.w("Item not found.");
		} else {
			reloadData();
		}
	}

	@Override
	public void onEventMainThread(CometEvent.ActionDelete event) {
		reloadData();
	}

	@Override
	public void onEventMainThread(ProfileEvent.AvatarUpdatedEvent event) {
		reloadData();
	}

	@Override
	public void onEventMainThread(SnackbarEvent.PhotoMarkedAsPersonalEvent event) {
		// Unlike the other events, this one reloads at once without checking whether the parent is
		// hidden.
		requestData(true);
	}

	/**
	 * Does nothing when there is no parent fragment. While the parent is hidden it only sets the
	 * flag, so a delete made on a hidden tab reloads when the tab is shown again.
	 */
	private void reloadData() {
		if (getParentFragment() != null) {
			if (getParentFragment().isHidden()) {
				mNeedReloadPhotoList = true;
			} else {
				requestData(true);
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The flag is cleared before the request, so a pending reload runs once per hide-and-show
		// cycle.
		if (!hidden && mNeedReloadPhotoList) {
			mNeedReloadPhotoList = false;
			requestData(true);
		}
	}

	@Override
	public void onFragmentSelected() {
		UIUtils.updateRecyclerView(this, mRecyclerView, mHidingScrollListener);
		if (mFabOnScrollListener!= null) {
			mFabOnScrollListener.updateFab(false);
		}
	}

	@Override
	public void onFragmentUnselected() {
		if (mRecyclerView != null) {
			mRecyclerView.stopScroll();
		}
	}

	private void requestData() {
		requestData(false);
	}

	private void requestData(final boolean reload) {
		// LOADING is always set first and is replaced with CONTENT straight away when cached items
		// can be reused.
		mVisibleController.setVisibleState(ContentVisibleState.LOADING);
		if (!reload && !mAlbumWithPhotoAdapter.isEmpty()) {
			mVisibleController.setVisibleState(ContentVisibleState.CONTENT);
		} else {
			// The count request runs alongside the albums request and reports to its own listener,
			// separate from the photo flow.
			getSpiceHelper().executeRequest(mPhotoCountRequest, mTotalPhotoCountRequestListener);
			getSpiceHelper().executeRequest(mAlbumsRequest, new RequestListener<Album.List>() {
				@Override
				public void onRequestSuccess(Album.List result) {
					Album.List albumsNeedToShow = new Album.List();
					for (Album album : result) {
						// Feed-photo and non-personal-feed albums are left out of the album list,
						// since feed photos appear in the grid below it.
						if (album.getType() != Album.AlbumType.FEED_PHOTO && album.getType() != Album.AlbumType.NON_PERSONAL_FEED) {
							albumsNeedToShow.add(album);
						}
					}
					mAlbumWithPhotoAdapter.setAlbums(albumsNeedToShow);

					// Photos are requested only after the albums succeed; if the albums request
					// fails, no photo request is made.
					performPhotoRequest(reload);
				}
				@Override
				public void onRequestFailure(SpiceException spiceException) {
					L.e("Get albums failed.", spiceException);
					requestFailureAction(spiceException);
				}
			});
		}
	}

	private void performPhotoRequest(boolean reload) {
		int columnsCount = getColumnsCount();
		int rowsCount = getRowsCount();
		// The page covers two screens of cells: 3 columns and 1920 / 360 = 5 rows give a limit of
		// 30 photos.
		int limit = columnsCount * rowsCount * 2;
		if (reload) {
			// A reload clears the cursor so the first page is fetched again. The initial load
			// keeps the cursor the request was built with.
			mPhotosRequest.setFrom(null);
		}
		mPhotosRequest.setLimit(limit);
		getSpiceHelper().executeRequest(mPhotosRequest, this);
	}

	private int getColumnsCount() {
		Point screenSize = UIUtils.getScreenSize(getActivity());
		int listItemSize = getResources().getDimensionPixelSize(R.dimen.list_item_photo);
		return screenSize.x / listItemSize;
	}

	private int getRowsCount() {
		Point screenSize = UIUtils.getScreenSize(getActivity());
		int listItemSize = getResources().getDimensionPixelSize(R.dimen.list_item_photo);
		return screenSize.y / listItemSize;
	}

	private void loadPhotos() {
		// A return value of 0 is treated as no photo to page from.
		long lastPhotoId = mAlbumWithPhotoAdapter.getLastPhotoId();
		L.i("lastPhotoId - " + lastPhotoId);
		if (lastPhotoId == 0) {
			L.w("Cannot get last photo id for loading more!");
		} else if (lastPhotoId != mLastPhotoId) {
			mLastPhotoId = lastPhotoId;
			// The loading indicator also blocks LoadMore until a response or failure clears it.
			mAlbumWithPhotoAdapter.setShowLoading(true);
			mPhotosRequest.setFrom(lastPhotoId);
			getSpiceHelper().executeRequest(mPhotosRequest, this);
		}
	}

	@Override
	public void onRequestSuccess(Photo.List result) {
		// The response can arrive after the fragment is detached or its view destroyed, so both
		// cases are ignored.
		if (isAdded()) {
			if (mVisibleController != null) {
				L.i("Photos received: " + result);
				mVisibleController.setVisibleState(ContentVisibleState.CONTENT);
				mAlbumWithPhotoAdapter.setShowLoading(false);
				mAlbumWithPhotoAdapter.notifyAdapterDataUpdated();
				// A full page suggests more photos may follow: with a limit of 30, receiving 30
				// keeps paging on, while 12 or 0 stops it. The list itself is used only for this
				// check.
				mHasMoreItems = !result.isEmpty() && result.size() >= mPhotosRequest.getLimit();
			}
		}
	}

	@Override
	public void onRequestFailure(SpiceException spiceException) {
		// Clears the loading indicator that loadPhotos set, so LoadMore is no longer blocked.
		mAlbumWithPhotoAdapter.setShowLoading(false);
		requestFailureAction(spiceException);
	}

	private void requestFailureAction(SpiceException spiceException) {
		// With no network, no error is shown; mAlbumWithPhotoAdapter is set on the recycler again
		// if its current adapter is of that type. Other failures go to showRequestError.
		if (spiceException instanceof NoNetworkException) {
			if (mRecyclerView != null && mRecyclerView.getAdapter() instanceof AlbumWithPhotoAdapter) {
				mRecyclerView.setAdapter(mAlbumWithPhotoAdapter);
			}
		} else {
			showRequestError(spiceException);
		}
		// Paging stops after any failure and the loading state is replaced with content, so the
		// list stays usable.
		mHasMoreItems = false;
		if (mVisibleController != null) {
			mVisibleController.setVisibleState(ContentVisibleState.CONTENT);
		}
	}

	@Override
	public View getSnackbarAnchor() {
		return mNewPostButton;
	}

	public List<View> getFabButtons() {
		List<View> buttons = new ArrayList<>();
		// The list always holds one element, which is null before onViewCreated runs.
		buttons.add(mNewPostButton);
		return buttons;
	}

	@Override
	public void onPhotoClose() {
		final View toolbarContainer = UIUtils.getToolbarContainer(this);
		if (toolbarContainer != null) {
			// A global layout listener is used because the toolbar may not have settled when the
			// photo closes; the offset is read again at each layout.
			toolbarContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The scroll listener's offset is negated into a translation: an offset of 56
					// becomes a translation of -56.
					int toolbarOffset = -mHidingScrollListener.getToolbarOffset();
					float translationY = toolbarContainer.getTranslationY();
					L.i("toolbarOffset: " + toolbarOffset + ", translationY: " + translationY);
					// On the first layout where the toolbar is at rest, applies the offset if the
					// scroll listener says it should be shifted, then removes itself.
					// Until that happens the listener stays registered.
					if (translationY == 0) {
						if (toolbarOffset != translationY) {
							toolbarContainer.setTranslationY(toolbarOffset);
						}
						toolbarContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
			});
		}
	}

	/**
	 * Triggers paging once the visible range reaches the adapter's end and all four guards pass:
	 * items present, more to load, and no page already loading.
	 */
	private class LoadMore extends RecyclerView.OnScrollListener {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
			int visibleItemCount = recyclerView.getChildCount();
			int totalItemCount = gridLayoutManager.getItemCount();
			// Only the first span's first visible position is used. The child count can include
			// views laid out just off screen.
			int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPositions(null)[0];

			// For example, first visible position 24 plus 9 children gives 33. With 33 items in
			// total that meets the end and loadPhotos runs.
			int lastItemInScreen = visibleItemCount + firstVisibleItem;


			if (!mAlbumWithPhotoAdapter.isEmpty() && mHasMoreItems && lastItemInScreen >= totalItemCount && !mAlbumWithPhotoAdapter.isShowLoading()) {
				loadPhotos();
			}
		}
	}
}
