/*
 * Shows a chat's photo messages in a four-column staggered grid, requesting pages from the server
 * and falling back to the local database when a request fails while the grid is empty. requestData
 * fetches the newest page, and the LoadMore scroll listener calls loadMore to continue from the
 * adapter's last photo id. A tap opens ChatPhotosListFragment, which calls back into
 * getPreviewPositionAndSize for thumbnail bounds. A long press or the edit menu starts an action
 * mode in which ObservableMultiSelector tracks selections; confirmed deletion sends a request,
 * then removes the items locally and posts events. Selections are saved across view recreation,
 * and the fragment is on the event bus from onCreate to onDestroy.
 */
package gs.kama.myfriends.app.ui.fragment.chats;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.alertdialogpro.AlertDialogPro;
import com.bignerdranch.android.multiselector.ModalMultiSelectorCallback;
import com.blandware.android.atleap.AppContext;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.chats.ChatAdapter;
import gs.kama.myfriends.app.adapter.chats.ChatPhotosAdapter;
import gs.kama.myfriends.app.adapter.photo.PhotosViewBinder;
import gs.kama.myfriends.app.api.model.chats.ChatMessage;
import gs.kama.myfriends.app.api.model.chats.MessageType;
import gs.kama.myfriends.app.api.model.chats.PhotoChatMessage;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.network.request.chats.ChatDeleteMessagesRequest;
import gs.kama.myfriends.app.api.network.request.chats.ChatPhotosRequest;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.event.SnackbarEventListener;
import gs.kama.myfriends.app.event.chat.ChatEvent;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.model.FooterLoading;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.listener.PicassoRecyclerViewListener;
import gs.kama.myfriends.app.ui.view.decorator.GridDividerDecoration;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleController;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleState;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.ObservableMultiSelector;
import gs.kama.myfriends.app.util.UIUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the listener for photo pages, the source of empty-state texts, the grid's click and
 * selection listener, the receiver of deletion snackbar events, and the preview holder for the
 * single-photo screen.
 */
public class ChatPhotosGridFragment extends PageFragment
        implements RequestListener<ChatMessage.List>,
        ContentVisibleController.IErrorView,
        ChatPhotosAdapter.OnPhotoClickListener,
        ObservableMultiSelector.MultiSelectorListener,
        SnackbarEventListener.ChatPhotosDeleted,
        ChatPhotosListFragment.PhotoPreviewHolder {
    public static final String TAG = ChatPhotosGridFragment.class.getSimpleName();

    /**
     * Argument keys are written by newInstance and read back in onCreate.
     */
    private static final String EXTRA_KEY_CHAT_ID = "EXTRA_KEY_CHAT_ID";
    private static final String EXTRA_KEY_PROFILE = "EXTRA_KEY_PROFILE";
    /**
     * The same span count goes to the adapter and to the layout manager, so the two agree on the
     * column count.
     */
    private static final int SPAN_COUNT = 4;

    private long mChatId;
    private Profile mProfile;

    private ContentVisibleController mVisibleController;

    private RecyclerView mRecyclerView;

    private ChatPhotosRequest mChatPhotosRequest;
    private ChatPhotosAdapter mAdapter;

    /**
     * Paging cursor last sent to the server. loadMore skips a request when the adapter's last id
     * still equals it, so repeated scroll callbacks don't repeat a page. A failed load-more resets
     * it to 0 so the same cursor can be retried.
     */
    private long mLastPhotoId;

    private StaggeredGridLayoutManager mLayoutManager;
    /**
     * Non-null while edit mode is active; onViewCreated treats a non-null value as a signal to
     * restart edit mode after the view is recreated.
     */
    private ActionMode mActionMode;
    @SuppressLint("UseSparseArrays")
    private final Map<Integer, Long> mSelectedPositions = new HashMap<>();
    private final ObservableMultiSelector mMultiSelector = new ObservableMultiSelector();
    private Menu mMenuEdit;

    /**
     * Edit-mode callback bound to the shared selector; it inflates the delete menu, tints the bar
     * and clears the selection on exit.
     */
    private ActionMode.Callback mEditMode = new ModalMultiSelectorCallback(mMultiSelector) {

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            // Keeps the shared selector in selectable mode for as long as this action mode lives.
            mMultiSelector.setSelectable(true);
            getActivity().getMenuInflater().inflate(R.menu.menu_chats_photos_edit, menu);
            mMenuEdit = menu;
            mMenuEdit.findItem(R.id.menu_item_chats_delete).setTitle(Localization.getString("$chat.removeConversation"));

            // Tints the action mode bar with the same color as this screen's toolbar.
            View action_mode_bar = getActivity().findViewById(R.id.action_mode_bar);
            action_mode_bar.setBackgroundColor(getResources().getColor(R.color.theme_chat_photos_primary));
            // Applies the current selection count, so the delete group starts disabled while
            // nothing is selected.
            updateTitle();
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            // Unknown items report false so other handlers can still take them.
            boolean result = false;
            switch (menuItem.getItemId()) {
                case R.id.menu_item_chats_delete:
                    showDeletePhotoDialog();
                    result = true;
                    break;
                default:
            }
            return result;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Clearing mActionMode makes taps open the preview again. Clearing the selection and
            // rebinding every item removes the selected look from the grid.
            super.onDestroyActionMode(actionMode);
            mActionMode = null;
            mMultiSelector.clearSelections();
            mAdapter.notifyDataSetChanged();
            updateTitle();
        }
    };

    /**
     * Packs the chat id and the serializable profile into arguments; onCreate rejects a fragment
     * without arguments.
     */
    public static ChatPhotosGridFragment newInstance(long chatId, Profile profile) {
        Bundle args = new Bundle();
        args.putLong(EXTRA_KEY_CHAT_ID, chatId);
        args.putSerializable(EXTRA_KEY_PROFILE, profile);
        ChatPhotosGridFragment fragment = new ChatPhotosGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setHasOptionsMenu(true);
        // Registered here and unregistered in onDestroy, so deletion events still arrive while
        // only the view is destroyed.
        getEventBus().register(this);

        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new IllegalArgumentException("Arguments " + ChatPhotosGridFragment.class.getSimpleName() + " can't be empty.");
        }

        // A missing chat id reads as -1.
        mChatId = arguments.getLong(EXTRA_KEY_CHAT_ID, -1);
        mProfile = (Profile) arguments.getSerializable(EXTRA_KEY_PROFILE);
        // The profile argument is required, since the request is built from its id.
        mChatPhotosRequest = new ChatPhotosRequest(mChatId, mProfile.getId());

        // The adapter is created once per fragment, so its loaded photos survive view recreation.
        // The loading footer is attached but stays hidden until a load-more request is in flight.
        mAdapter = new ChatPhotosAdapter(getActivity(), mMultiSelector);
        mAdapter.setSpanCount(SPAN_COUNT);
        mAdapter.setOnPhotoClickListener(this);
        mAdapter.setFooter(new FooterLoading());
        mAdapter.hideFooter();
        mMultiSelector.setListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Data is fetched on a fresh start or whenever the adapter is still empty. Otherwise only
        // the visibility is refreshed.
        if (savedInstanceState == null || mAdapter.isEmpty()) {
            requestData();
        } else {
            updateListVisibility(mAdapter.isEmpty());
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_photos, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only a fragment that kept its instance while editing reaches this with mActionMode set.
        // Edit mode is restarted and each saved position is re-selected with its item id.
        if (mActionMode != null) {
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mEditMode);
            for (Map.Entry<Integer, Long> entry : mSelectedPositions.entrySet()) {
                mMultiSelector.setSelected(entry.getKey(), entry.getValue(), true);
            }
        }

        mVisibleController = new ContentVisibleController(view, this);
        mLayoutManager = new StaggeredGridLayoutManager(SPAN_COUNT, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new GridDividerDecoration());
        // LoadMore drives paging. The Picasso listener is keyed by PhotosViewBinder.TAG.
        mRecyclerView.addOnScrollListener(new LoadMore());
        mRecyclerView.addOnScrollListener(new PicassoRecyclerViewListener(PhotosViewBinder.TAG));
        // The drawer stays disabled while this view exists and is re-enabled in onDestroyView.
        getNavigationManager().setDrawerEnabled(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_chats_photos, menu);
        MenuItem switchMenuItem = menu.findItem(R.id.menu_item_chats_switch);
        switchMenuItem.setTitle(Localization.getString("$chats.menu.toSingleView"));

        MenuItem editMenuItem = menu.findItem(R.id.menu_item_chats_edit);
        editMenuItem.setTitle(Localization.getString("$controls.change"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true; only the default branch defers to the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_item_chats_edit:
                startActionMode();
                break;
            case R.id.menu_item_chats_switch:
                switchToListView();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mRecyclerView != null) {
            // The adapter outlives the view, so it is detached before the view reference is
            // dropped.
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }

        // Rebuilds the snapshot from the selector's positions and the adapter's ids for those
        // positions before the view goes away.
        mSelectedPositions.clear();
        for (int position : mMultiSelector.getSelectedPositions()) {
            long chatId = mAdapter.getItemId(position);
            mSelectedPositions.put(position, chatId);
        }

        getNavigationManager().setDrawerEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getEventBus().unregister(this);
    }

    @Override
    protected int getStatusBarColorId() {
        return android.R.color.black;
    }

    @Override
    public int getToolbarBarColorId() {
        return R.color.theme_chat_photos_primary;
    }

    @Override
    protected String getGoogleAnalyticsScreenView() {
        return "Chat Photos Screen";
    }

    @Override
    public ToolbarHomeButtonType getToolbarHomeButtonType() {
        return ToolbarHomeButtonType.CLOSE;
    }

    /**
     * Keeps only photo messages from the page. hasItemsToLoad follows the raw page size, so a page
     * with no photos at all still allows further loading, and only an empty page stops it.
     */
    @Override
    public void onRequestSuccess(ChatMessage.List result) {
        List<PhotoChatMessage> photos = new ArrayList<>(result.size());
        for (ChatMessage message : result) {
            if (message instanceof PhotoChatMessage) {
                photos.add((PhotoChatMessage) message);
            }
        }

        mAdapter.addAll(photos);
        mAdapter.setHasItemsToLoad(!result.isEmpty());
        mAdapter.hideFooter();
        updateListVisibility(mAdapter.isEmpty());
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // With an empty grid, cached photos from the database are shown instead. Otherwise a
        // load-more failed: the footer is hidden, the cursor is reset so the next scroll retries
        // it, and the error is shown.
        if (mAdapter.isEmpty()) {
            mAdapter.addAll(getPhotosFromDb());
        } else {
            mAdapter.hideFooter();
            mLastPhotoId = 0;
            showRequestError(spiceException);
        }

        updateListVisibility(mAdapter.isEmpty(), spiceException);
    }

    /**
     * Reads this chat's cached photo messages, newest first; returns null when the query throws.
     */
    private @Nullable List<PhotoChatMessage> getPhotosFromDb() {
        List<PhotoChatMessage> messages = null;
        try {
            final DefaultDatabaseHelper helper = DefaultDatabaseHelper.getInstance(AppContext.getContext());
            final Dao<PhotoChatMessage, Long> chatMessages = helper.getDao(PhotoChatMessage.class);
            QueryBuilder<PhotoChatMessage, Long> queryBuilder = chatMessages.queryBuilder();
            // The message_type and filter columns are both matched against MessageType.PHOTO.
            queryBuilder.where()
                    .eq("chat_id", mChatId)
                    .and()
                    .eq("message_type", MessageType.PHOTO)
                    .and()
                    .eq("filter", MessageType.PHOTO);
            queryBuilder.orderBy("creation_date", false); // DESC
            // The message id breaks ties between photos with equal creation dates.
            queryBuilder.orderBy("message_id", false); // DESC
            messages = queryBuilder.query();
        } catch (SQLException e) {
            L.e("Error loading photos from db.", e);
        }
        return messages;
    }

    /**
     * Opens the single-photo view at the first attached grid child, reusing the tap path. Outside
     * edit mode the position argument is ignored and only the message id matters.
     */
    private void switchToListView() {
        int position = 0;
        View view = mLayoutManager.getChildAt(position);
        if (view != null) {
            View imageView = view.findViewById(R.id.image);
            // The message id is read from the image view's TAG_MESSAGE_ID tag.
            long messageId = (Long) imageView.getTag(R.id.TAG_MESSAGE_ID);
            onPhotoClick(imageView, position, messageId);
        }
    }

    /**
     * The page size is twice the number of cells one screen holds. For example, a 1080x1920 screen
     * with 270 px cells gives 4 columns and 7 rows, so 56 photos. A null cursor restarts from the
     * newest photo.
     */
    private void requestData() {
        int columnCount = getColumnsCount();
        int rowCount = getRowsCount();
        int perPage = columnCount * rowCount * 2;
        mChatPhotosRequest.setFrom(null);
        mChatPhotosRequest.setLimit(perPage);
        mVisibleController.setVisibleState(ContentVisibleState.LOADING);
        getSpiceHelper().executeRequest(mChatPhotosRequest, this);
    }

    private void loadMore() {
        long lastPhotoId = mAdapter.getLastPhotoId();
        // Zero means the adapter has no photo id to page from.
        if (lastPhotoId == 0) {
            L.w("Cannot get last photo id for loading more!");
            return;
        }

        if (lastPhotoId != mLastPhotoId) {
            mLastPhotoId = lastPhotoId;
            mChatPhotosRequest.setFrom(lastPhotoId);
            mAdapter.showFooter();
            getSpiceHelper().executeRequest(mChatPhotosRequest, this);
        }
    }

    /**
     * Integer division of the screen width by the cell size; a screen narrower than one cell gives
     * 0.
     */
    private int getColumnsCount() {
        Point screenSize = UIUtils.getScreenSize(getActivity());
        int photoWidth = getResources().getDimensionPixelSize(R.dimen.list_item_photo);
        return screenSize.x / photoWidth;
    }

    /**
     * Divides by the same cell dimension as the columns, so cells are treated as square.
     */
    private int getRowsCount() {
        Point screenSize = UIUtils.getScreenSize(getActivity());
        int photoWidth = getResources().getDimensionPixelSize(R.dimen.list_item_photo);
        return screenSize.y / photoWidth;
    }

    private void startActionMode() {
        // Edit mode only starts when there is something to select.
        if (mAdapter != null && !mAdapter.isEmpty()) {
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mEditMode);
        }
    }

    @Override
    public int getHeaderColor() {
        return android.R.color.white;
    }

    @Override
    public String getEmptyHeader() {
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
        requestData();
    }

    protected void updateListVisibility(boolean isEmpty) {
        updateListVisibility(isEmpty, null);
    }

    /**
     * Does nothing until onViewCreated has created the controller.
     */
    protected void updateListVisibility(boolean isEmpty, SpiceException e) {
        if (mVisibleController != null) {
            mVisibleController.setVisibleState(isEmpty, e);
        }
    }

    @Override
    public void onSelectionChanged() {
        updateTitle();
    }

    @Override
    public void onPhotoClick(View view, int position, long messageId) {
        // Outside edit mode a tap opens the single-photo screen and passes this fragment as its
        // preview holder. In edit mode the tap toggles the photo's selection instead.
        if (mActionMode == null) {
            ChatPhotosListFragment fragment = ChatPhotosListFragment.newInstance(mProfile, mChatId, messageId);
            fragment.setPhotoExtras(view);
            fragment.setPhotoPreviewHolder(this);
            getNavigationManager().addChild(fragment, false);
        } else {
            mMultiSelector.tapSelection(position, messageId);
        }
    }

    @Override
    public void onPhotoLongClick(View view, int position, long messageId) {
        // A long press enters edit mode with the pressed photo selected; during edit mode it is
        // ignored.
        if (mActionMode == null) {
            startActionMode();
            mMultiSelector.tapSelection(position, messageId);
        }
    }

    @Override
    public @Nullable ChatPhotosListFragment.PhotoPreviewHolder.PreviewPositionAndSize getPreviewPositionAndSize(long photoId) {
        ChatPhotosListFragment.PhotoPreviewHolder.PreviewPositionAndSize previewPositionAndSize = null;
        if (mRecyclerView != null) {
            int position = mAdapter.getMessagePositionById(photoId);
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) mRecyclerView.getLayoutManager();
            View viewAtPosition = layoutManager.findViewByPosition(position);
            if (viewAtPosition != null) {
                View view = viewAtPosition.findViewById(R.id.image);
                if (view != null) {
                    int[] viewPosition = UIUtils.getViewPosition(view);
                    previewPositionAndSize = new ChatPhotosListFragment.PhotoPreviewHolder.PreviewPositionAndSize(
                            new Point(viewPosition[0], viewPosition[1]),
                            new Point(view.getWidth(), view.getHeight()));
                }
            }
        }
        return previewPositionAndSize;
    }

    @Override
    public void onEventMainThread(SnackbarEvent.ChatPhotosDeletedEvent event) {
        showSnackbarEvent(event);
    }

    /**
     * An empty title is shown while nothing is selected. Otherwise "{count}" in the localized text
     * is replaced, so 3 selected photos give "3" in its place. The delete group is enabled only
     * when the count is above zero.
     */
    private void updateTitle() {
        int selectedCount = mMultiSelector.getSelectedPositions().size();
        if (mActionMode != null) {
            String title = "";
            if (selectedCount > 0) {
                String countText = Localization.getString("$chatList.selectedCount");
                title = countText.replace("{count}", String.valueOf(selectedCount));
            }
            mActionMode.setTitle(title);
        }

        if (mMenuEdit != null) {
            mMenuEdit.setGroupEnabled(R.id.menu_group_chats_edit, selectedCount > 0);
        }
    }

    private void showDeletePhotoDialog() {
        AlertDialogPro.Builder dialog = new AlertDialogPro.Builder(getContext());
        // Not cancelable, so only the two buttons close it.
        dialog.setCancelable(false);
        dialog.setMessage(Localization.getString("$chat.confirmDeleteMessage"));

        dialog.setPositiveButton(Localization.getString("$controls.ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deletePhotos();
            }
        });

        dialog.setNegativeButton(Localization.getString("$controls.cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Maps the selected positions to message ids, skipping positions with no item, and asks the
     * server to delete them. On success the selection and action mode end, and the messages are
     * deleted from local storage. Only when that removes rows are the adapter items dropped and
     * both events posted. An emptied grid pops this screen. On failure an error dialog is shown
     * and the selection is kept.
     */
    private void deletePhotos() {
        final List<Long> messages = new ArrayList<>(mMultiSelector.getSelectedPositions().size());
        for (int position : mMultiSelector.getSelectedPositions()) {
            PhotoChatMessage chatMessage = mAdapter.getItem(position);
            if (chatMessage != null) {
                messages.add(chatMessage.getMessageId());
            }
        }
        ChatDeleteMessagesRequest request = new ChatDeleteMessagesRequest(mProfile.getId(), messages);
        getSpiceHelper().executeRequest(request, new RequestListener<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean deleted) {
                mMultiSelector.clearSelections();
                if (mActionMode != null) {
                    mActionMode.finish();
                }

                int count = ChatAdapter.deleteMessages(getActivity(), messages);
                if (count > 0) {
                    for (long messageId : messages) {
                        mAdapter.removeItem(messageId);
                    }
                    mAdapter.notifyDataSetChanged();
                    getEventBus().post(new SnackbarEvent.ChatPhotosDeletedEvent("$chats.photosDeleted"));
                    getEventBus().post(new ChatEvent.ChatMessageDeleted());
                }

                if (mAdapter.isEmpty()) {
                    getNavigationManager().popBackStack();
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                DialogUtils.showError(getActivity(), spiceException);
            }
        }, true);
    }

    /**
     * Estimates the last visible position as the first visible position in span 0 plus the
     * attached child count. For example, 40 + 16 = 56 against 56 items triggers a load. A visible
     * footer means a request is already running, so no second one starts.
     */
    private class LoadMore extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = gridLayoutManager.getItemCount();
            int lastItemInScreen = gridLayoutManager.findFirstVisibleItemPositions(null)[0] + visibleItemCount;

            if (!mAdapter.isEmpty() &&
                    mAdapter.hasItemsToLoad() &&
                    lastItemInScreen >= totalItemCount &&
                    !mAdapter.isShowFooter()) {
                loadMore();
            }
        }
    }
}
