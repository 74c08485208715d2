/*
 * Shows one folder's chat list, loads it page by page from the server and keeps it current through
 * event-bus callbacks for new messages, seen counters, moves, bans and online changes. Each page
 * request goes through a shared query request object whose folder, prefix and from cursor decide
 * what comes back, and the result reaches the list through the adapters' pending actions. Two
 * adapters share one multi-selector: the full list and a filtered one that is swapped into the
 * RecyclerView while a search query is active. A contextual action mode lets the user select chats
 * and mark them seen, move them to a folder or delete them, and it is torn down and restarted when
 * the view is recreated. On tablets in landscape, the list also keeps one chat selected and opens
 * it in the neighbouring pane.
 */
package gs.kama.myfriends.app.ui.fragment.chats;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.alertdialogpro.AlertDialogPro;
import com.bignerdranch.android.multiselector.ModalMultiSelectorCallback;
import com.j256.ormlite.dao.Dao;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.chats.ChatsAdapter;
import gs.kama.myfriends.app.adapter.chats.ChatsFoldersAdapter;
import gs.kama.myfriends.app.adapter.chats.FilteredChatsAdapter;
import gs.kama.myfriends.app.adapter.chats.OnChatClickListener;
import gs.kama.myfriends.app.api.model.chats.Chat;
import gs.kama.myfriends.app.api.model.chats.ChatDeleteBody;
import gs.kama.myfriends.app.api.model.chats.ChatDeleteResult;
import gs.kama.myfriends.app.api.model.chats.ChatMessage;
import gs.kama.myfriends.app.api.model.chats.ChatSeenBody;
import gs.kama.myfriends.app.api.model.chats.ChatSeenResult;
import gs.kama.myfriends.app.api.model.chats.ChatsFolder;
import gs.kama.myfriends.app.api.model.chats.ChatsMoveBody;
import gs.kama.myfriends.app.api.model.chats.ChatsMoveResult;
import gs.kama.myfriends.app.api.model.comet.message.ChatIncomingMessage;
import gs.kama.myfriends.app.api.model.comet.message.ChatSeenMessage;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.request.chats.BaseChatQueryRequest;
import gs.kama.myfriends.app.api.network.request.chats.ChatDeleteRequest;
import gs.kama.myfriends.app.api.network.request.chats.ChatSeenRequest;
import gs.kama.myfriends.app.api.network.request.chats.ChatsDeleteFromFolderRequest;
import gs.kama.myfriends.app.api.network.request.chats.ChatsFolderRequest;
import gs.kama.myfriends.app.api.network.request.chats.ChatsFoldersRequest;
import gs.kama.myfriends.app.api.network.request.chats.ChatsMoveRequest;
import gs.kama.myfriends.app.api.network.request.chats.ChatsRequest;
import gs.kama.myfriends.app.api.network.service.ChatsApiService;
import gs.kama.myfriends.app.api.provider.DefaultContract;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.event.chat.ChatEvent;
import gs.kama.myfriends.app.event.chat.ChatEventListener;
import gs.kama.myfriends.app.event.comet.CometEvent;
import gs.kama.myfriends.app.event.comet.CometEventListener;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.fragment.profile.AbstractProfileFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileFragment;
import gs.kama.myfriends.app.ui.listener.HidingScrollListener;
import gs.kama.myfriends.app.ui.listener.ToolbarHidingScrollListener;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleController;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleState;
import gs.kama.myfriends.app.ui.view.recycler.StubLayoutManager;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.DbUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.NetworkUtils;
import gs.kama.myfriends.app.util.ObservableMultiSelector;
import gs.kama.myfriends.app.util.SlideInUpAnimator;
import gs.kama.myfriends.app.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registered on the event bus from onCreate to onDestroy, and also acts as the request listener
 * for every page of chats, the click listener for both adapters and the error view for the content
 * controller.
 */
public class ChatsListFragment extends BaseFragment implements RequestListener<Chat.List>, OnChatClickListener, CometEventListener.ChatMessage, ChatEventListener.ChatsUserBanned, ChatEventListener.ChatUpdateCounter, ChatEventListener.ChatMoved, ChatEventListener.ChatMessageDeleted, ChatEventListener.ChatsFoldersUpdate, CometEventListener.OnlineChanged, ObservableMultiSelector.MultiSelectorListener, SwipeRefreshLayout.OnRefreshListener, ContentVisibleController.IErrorView {

    //===========================================================
    // Constants
    //===========================================================

    private static final int DEFAULT_CLICK_DELAY = 1000;
    /**
     * Argument key for the folder id; onCreate reads it with 0 as the default.
     */
    private static final String EXTRA_KEY_FOLDER_ID = "EXTRA_KEY_FOLDER_ID";

    //===========================================================
    // Fields
    //===========================================================

    private long mFolderId;

    /**
     * Switches between loading, content, empty and error states; it exists only while the view
     * exists and is null otherwise.
     */
    private ContentVisibleController mVisibleController;

    /**
     * Chat highlighted in the tablet pane, saved in onDestroyView and given back to new adapters
     * in createAdapters.
     */
    private long mSelectedChatId;

    /**
     * Id of the last incoming comet message handled, so the same message arriving twice in a row
     * is dropped.
     */
    private long mLastNewMessageId;

    /**
     * Turned off once a page comes back empty or a request fails with a non-network error, which
     * stops the scroll listener from asking for more.
     */
    private boolean mHasMoreItems;

    private LinearLayoutManager mLayoutManager;

    private ChatsAdapter mChatsAdapter;
    private FilteredChatsAdapter mFilteredChatsAdapter;
    private boolean mFiltered;
    /**
     * Set after both adapters are started, so onViewCreated knows whether there are old adapters
     * to stop before it replaces them.
     */
    private boolean mAdaptersStarted;

    /**
     * Holds the folder, search prefix and paging cursor; every requestData call sends this same
     * object, so its state carries from one call to the next.
     */
    private BaseChatQueryRequest mChatsRequest;
    private HidingScrollListener mHidingScrollListener;
    private ActionMode mActionMode;
    private Menu mMenuEdit;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Map from selected adapter position to chat id, filled in onDestroyView and replayed into the
     * multi-selector once the action mode restarts in onViewCreated.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Long> mSelectedPositions = new HashMap<>();

    /**
     * Reset to null in each onViewCreated and picked up again from the next options menu, so it
     * never points into a discarded menu.
     */
    private MenuItem mSearchMenuItem;
    private long mLastProfileClickTime;

    /**
     * Shared by both adapters and the action mode, so a selection made in either list shows up in
     * the same edit mode.
     */
    private final ObservableMultiSelector mMultiSelector = new ObservableMultiSelector();

    private ActionMode.Callback mEditMode = new ModalMultiSelectorCallback(mMultiSelector) {

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {

            mMultiSelector.setSelectable(true);
            getNavigationManager().setDrawerEnabled(false);

            if (mSearchMenuItem != null){
                mSearchMenuItem.setEnabled(false);
            }

            if (mSwipeRefreshLayout != null){
                mSwipeRefreshLayout.setEnabled(false);
            }

            getActivity().getMenuInflater().inflate(R.menu.menu_chats_edit, menu);
            mMenuEdit = menu;

            mMenuEdit.findItem(R.id.menu_item_chats_seen).setTitle(Localization.getString("$chat.markSeen"));
            mMenuEdit.findItem(R.id.menu_item_chats_move).setTitle(Localization.getString("$chats.moveToFolderChat"));
            mMenuEdit.findItem(R.id.menu_item_chats_delete).setTitle(Localization.getString("$chat.removeConversation"));

            View toolBar = getActivity().findViewById(R.id.action_mode_bar);
            // Colours the framework's action mode bar, looked up on the activity, to match the
            // chats header colour.
            toolBar.setBackgroundColor(getResources().getColor(R.color.activity_chats_primary));

            updateTitle();

            // Hides the parent's folder spinner and tabs, and flags that edit mode should come
            // back after recreation.
            if (getParentFragment() instanceof ChatsFragment){
                ChatsFragment fragment = (ChatsFragment) getParentFragment();
                fragment.setSpinnerVisible(false);
                fragment.setTabsVisible(false);
                fragment.setRestoreActionMode(true);
            }

            onActionModeStateChanged(true);

            // Tells other listeners that edit mode has started; the matching false event is posted
            // when the mode ends.
            getEventBus().post(new ChatEvent.ActionMode(true));

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {

            // Delete reports the click as handled; seen and move break out and return false.
            switch (menuItem.getItemId()) {

                case R.id.menu_item_chats_seen:
                    onChatsSeenClick();
                    break;

                case R.id.menu_item_chats_move:
                    onChatsMoveClick();
                    break;

                case R.id.menu_item_chats_delete:
                    onChatsDeleteClick();
                    return true;

            }

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // The super call runs before the selection is cleared; after that the whole list is
            // redrawn so the selected look goes away from every row.
            super.onDestroyActionMode(actionMode);

            if (mSearchMenuItem != null){
                mSearchMenuItem.setEnabled(true);
            }

            if (mSwipeRefreshLayout != null){
                mSwipeRefreshLayout.setEnabled(true);
            }

            getNavigationManager().setDrawerEnabled(true);

            // Nulling the mode first makes updateTitle skip the title and only disable the edit
            // group, and makes isInActionMode false from here on.
            mActionMode = null;
            mMultiSelector.clearSelections();
            mChatsAdapter.notifyDataSetChanged();
            updateTitle();

            if (getParentFragment() instanceof ChatsFragment){
                ChatsFragment fragment = (ChatsFragment) getParentFragment();
                fragment.setSpinnerVisible(true);
                fragment.setTabsVisible(true);
                fragment.setRestoreActionMode(false);
                fragment.updateActionBar();
            }

            onActionModeStateChanged(false);

            getEventBus().post(new ChatEvent.ActionMode(false));
        }
    };

    //===========================================================
    // Constructors
    //===========================================================

    public static ChatsListFragment newInstance(long folderId){

        // Retaining the instance keeps fields such as the adapters, the open action mode and the
        // saved selection across a configuration change, while the view is rebuilt.
        Bundle args = new Bundle();
        args.putLong(EXTRA_KEY_FOLDER_ID, folderId);

        ChatsListFragment fragment = new ChatsListFragment();
        fragment.setArguments(args);
        fragment.setHasOptionsMenu(true);
        fragment.setRetainInstance(true);

        return fragment;
    }

    //===========================================================
    // LifeCycle methods
    //===========================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A folder equal to the ALL type uses the plain chats request and any other id uses the
        // folder request, so a refresh keeps showing only this folder.
        mFolderId = getArguments().getLong(EXTRA_KEY_FOLDER_ID, 0);

        if (mFolderId == ChatsFolder.ChatFolderType.ALL.getId()){
            mChatsRequest = new ChatsRequest();
        } else {
            mChatsRequest = new ChatsFolderRequest(mFolderId);
        }

        // The selector calls onSelectionChanged back here, which ends the mode once nothing is
        // left selected.
        mMultiSelector.setListener(this);

        createAdapters();

        getEventBus().register(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both adapters are started together, even though only one is attached at a time, so
        // switching to the filtered list shows current data.
        mChatsAdapter.start(this);
        mFilteredChatsAdapter.start(this);
        mAdaptersStarted = true;

        ChatsAdapter adapter = getCurrentAdapter();
        // A retained instance that still holds chats shows them at once and skips a network round
        // trip; an empty one starts a full refresh.
        if (adapter.isEmpty()){
            requestData(true);
        } else {
            mVisibleController.setVisibleState(ContentVisibleState.CONTENT);
            openFirstChatIfNeeded();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chats_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On tablets the adapters are rebuilt for each new view so selection display follows the
        // current orientation through createAdapters; the old pair is stopped first if it was ever
        // started.
        if (AndroidUtils.isTablet()) {
            if (mAdaptersStarted) {
                mChatsAdapter.stop(this);
                mFilteredChatsAdapter.stop(this);
            }
            createAdapters();
        }

        mVisibleController = new ContentVisibleController(getPageFragment().getView(), view, this);

        mSearchMenuItem = null;

        // A non-null mode here means edit mode was open before the view was destroyed; it is
        // restarted and the saved positions are reselected.
        if (mActionMode != null){
            getNavigationManager().setDrawerEnabled(false);

            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mEditMode);

            for (Map.Entry<Integer, Long> entry : mSelectedPositions.entrySet()) {
                mMultiSelector.setSelected(entry.getKey(), entry.getValue(), true);
            }
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(getColorById(R.color.activity_chats_primary));

        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(getCurrentAdapter());
        mRecyclerView.addOnScrollListener(mLoadMoreListener);

        // Slide-in animation lasting 300 milliseconds; onRequestSuccess turns the sliding off once
        // the first page has arrived.
        SlideInUpAnimator itemAnimator = new SlideInUpAnimator(300);
        mRecyclerView.setItemAnimator(itemAnimator);

        if (AndroidUtils.isMobile()){
            // Phones only: hides the toolbar on scroll, and allows pull-to-refresh only while the
            // first row sits at or below the list's top padding. With padding 16, a first row at
            // top 16 enables it and one at top -40 disables it.
            mHidingScrollListener = new ToolbarHidingScrollListener(this, mRecyclerView){
                @Override
                public void onMoved(int distance) {
                    int topRowVerticalPosition = (mRecyclerView == null
                            || mRecyclerView.getChildCount() == 0) ? 0 : mRecyclerView.getChildAt(0).getTop();
                    int rvPaddingTop = mRecyclerView == null ? 0 : mRecyclerView.getPaddingTop();
                    mSwipeRefreshLayout.setEnabled(topRowVerticalPosition >= rvPaddingTop);

                    super.onMoved(distance);
                }
            };
            mRecyclerView.addOnScrollListener(mHidingScrollListener);
        }

        // Starts in the loading state; onRequestSuccess, onRequestFailure or a pending action
        // later moves it to content, empty or error.
        mVisibleController.setVisibleState(ContentVisibleState.LOADING);

        // Offline, no page will arrive, so the main adapter is given the same CHATS_LOADED marker
        // that a successful request sets, which onPendingAction handles.
        if (!NetworkUtils.isNetworkAvailable(getActivity())){
            mChatsAdapter.setPendingAction(ChatsAdapter.PendingAction.CHATS_LOADED);
        }

        updateRecyclerView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Saves the selection as position to chat id before the views go away, so onViewCreated
        // can reselect the same rows.
        mSelectedPositions.clear();
        for (int position : mMultiSelector.getSelectedPositions()) {
            long chatId = mChatsAdapter.getChatId(position);
            mSelectedPositions.put(position, chatId);
        }

        mSelectedChatId = mChatsAdapter.getSelectedChatId();

        mVisibleController = null;

        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout = null;
        mLayoutManager = null;

        if (mRecyclerView != null){
            // Detaches the adapter and swaps in a stub layout manager so the retained adapters and
            // real layout manager are not held by the discarded view.
            mRecyclerView.setAdapter(null);
            mRecyclerView.setLayoutManager(new StubLayoutManager());
            mRecyclerView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stopped here rather than in onDestroyView because the adapters outlive the view in a
        // retained fragment.
        mChatsAdapter.stop(this);
        mFilteredChatsAdapter.stop(this);

        getEventBus().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only the first lookup after each onViewCreated is kept.
        if (mSearchMenuItem == null){
            mSearchMenuItem = menu.findItem(R.id.menu_item_chats_search);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()){
            case R.id.menu_item_chats_edit:
                // Edit mode is offered only when the attached list has rows; with no view or an
                // empty list the click is still consumed.
                if (getAdapter() != null && !getAdapter().isEmpty()){
                    mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mEditMode);
                }
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void createAdapters(){
        // Stable ids let the RecyclerView keep rows matched to chats when the data changes;
        // folders come from the local database, and the selected highlight is shown only on
        // landscape tablets.
        mChatsAdapter = new ChatsAdapter(this, mFolderId, mMultiSelector, this);
        mChatsAdapter.setHasStableIds(true);
        mChatsAdapter.setUserFolders(ChatsFoldersRequest.loadFromDb());
        mChatsAdapter.setShowSelection(isTabletInLandscape());

        mChatsAdapter.setSelectedChatId(mSelectedChatId);

        // The filtered adapter shares the folder, selector and callbacks but gets none of the
        // selection or folder setup done for the main one.
        mFilteredChatsAdapter = new FilteredChatsAdapter(this, mFolderId, mMultiSelector, this);
    }

    private ChatsAdapter getCurrentAdapter(){
        return mFiltered ? mFilteredChatsAdapter : mChatsAdapter;
    }

    //===========================================================
    // Implements/Overrides methods
    //===========================================================

    @Override
    public void onChatClick(int position, long chatId) {
        // Outside edit mode a tap selects and opens the chat; inside edit mode it toggles that row
        // in the selector instead.
        if (mActionMode == null){

            mChatsAdapter.setSelectedChatId(chatId);
            mChatsAdapter.notifyItemChanged(position);

            openChat(chatId);

        } else {
            mMultiSelector.tapSelection(position, chatId);

            mChatsAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onChatLongClick(int position, long chatId) {
        // A long press starts edit mode and selects the pressed row in one step, but only when the
        // attached list has rows.
        if (getAdapter() != null && !getAdapter().isEmpty()){
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mEditMode);

            mMultiSelector.tapSelection(position, chatId);
            mChatsAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onPendingAction(ChatsAdapter.PendingAction action) {
        // CHAT_LOADED only reveals the content; CHATS_LOADED also re-checks the empty or error
        // state and may open the first chat on tablets; CHAT_MOVED only re-checks visibility.
        if (action == ChatsAdapter.PendingAction.CHAT_LOADED) {
            mVisibleController.setVisibleState(ContentVisibleState.CONTENT);
        } else if (action == ChatsAdapter.PendingAction.CHATS_LOADED){
            updateListVisibility();
            openFirstChatIfNeeded();
        } else if (action == ChatsAdapter.PendingAction.CHAT_MOVED){
            updateListVisibility();
        }

        updateMenuButtons();
    }

    @Override
    public void onProfileClick(String userId) {
        // Uses elapsedRealtime, which is not affected by clock changes. With the last open at 5000
        // ms, a tap at 5600 is ignored (600 is not over 1000) and one at 6100 is accepted.
        if (SystemClock.elapsedRealtime() - mLastProfileClickTime > DEFAULT_CLICK_DELAY) {
            mLastProfileClickTime = SystemClock.elapsedRealtime();
            tryOpenUserProfile(userId);
        }
    }

    @Override
    public void onRequestSuccess(Chat.List chats) {
        // An empty page ends paging: the scroll listener checks this flag before calling loadMore.
        mHasMoreItems = !chats.isEmpty();

        if (mRecyclerView != null && mRecyclerView.getItemAnimator() instanceof SlideInUpAnimator){
            ((SlideInUpAnimator) mRecyclerView.getItemAnimator()).setSlideAnimationEnabled(false);
        }

        updateListVisibility();

        // The marker goes to whichever adapter is attached, so a search result page and a normal
        // page are finished the same way.
        ChatsAdapter adapter = getAdapter();
        if (adapter != null){
            adapter.setShowLoading(false);
            adapter.setPendingAction(ChatsAdapter.PendingAction.CHATS_LOADED);
        }
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        if (mRecyclerView != null && mChatsAdapter != null){

            // Offline while searching, the full list is put back with the query copied into it;
            // the chats request prefix stays set.
            if (e instanceof NoNetworkException) {
                if (mRecyclerView.getAdapter() instanceof FilteredChatsAdapter) {
                    mRecyclerView.setAdapter(mChatsAdapter); //Force show list
                    mFiltered = false;
                    mChatsAdapter.setQuery(mFilteredChatsAdapter.getQuery());
                }
            } else {
                // Any other error clears the main list's query and ends paging until the next
                // successful page.
                mChatsAdapter.setQuery(null);
                mHasMoreItems = false;
            }

            // The error screen shows only when the main list has no rows; with rows already shown,
            // the failure just ends the loading row.
            if (mChatsAdapter.isEmpty()){
                mChatsAdapter.setShowLoading(false);
                updateListVisibility(e);
            } else {
                ChatsAdapter adapter = getAdapter();
                if (adapter != null){
                    adapter.setShowLoading(false);
                    adapter.setPendingAction(ChatsAdapter.PendingAction.CHATS_LOADED);
                }
            }
        }
    }

    @Override
    public void onSelectionChanged() {
        // An empty selection ends edit mode, for example when the last selected row is tapped
        // again.
        if (mMultiSelector.getSelectedPositions().size() == 0){
            stopActionMode();
        } else {
            updateTitle();
        }
    }

    @Override
    public void onEventMainThread(CometEvent.ChatMessage event){
        ChatIncomingMessage chatIncomingMessage = event.getMessage();

        if (chatIncomingMessage == null){
            return;
        }

        // Only the single most recent id is compared, so a repeat arriving after another message
        // passes through.
        if (mLastNewMessageId == chatIncomingMessage.getChatMessage().getMessageId()){
            L.w("Duplicate event with message ID. Ignore it.");
        } else {
            mLastNewMessageId =  chatIncomingMessage.getChatMessage().getMessageId();

            Profile opponent = chatIncomingMessage.getOpponent();
            if (opponent != null){

                // Looks the chat up by the opponent's profile id; a message for a chat not in the
                // list triggers a full refresh.
                Chat chat = mChatsAdapter.getChat(opponent.getId());
                if (chat != null){
                    ChatMessage chatMessage = chatIncomingMessage.getChatMessage();
                    chatMessage.setCorrelationId(chatIncomingMessage.getCorrelationId());
                    boolean updateUnseen = true;
                    // On landscape tablets the chat open in the side pane does not gain unseen
                    // messages; everywhere else every new message counts as unseen.
                    if (isTabletInLandscape()){
                        if (mChatsAdapter.getSelectedChatId() != chat.getChatId()){
                            updateUnseen = true;
                        } else {
                            updateUnseen = false;
                        }
                    }

                    mChatsAdapter.addChatMessage(opponent, chatMessage, updateUnseen);
                } else {
                    requestData(true);
                }
            }
        }
    }

    @Override
    public void onEventMainThread(ChatEvent.ChatsUserBanned event){
        requestData(true);
    }

    @Override
    public void onEventMainThread(ChatEvent.ChatUpdateCounter event){
        String opponentId = event.getOpponentId();
        // An empty or null opponent id is ignored here; performChatsSeenRequest posts this event
        // with null.
        if (!TextUtils.isEmpty(opponentId)) {
            mChatsAdapter.markChatAsSeen(opponentId);
        }
    }

    @Override
    public void onEventMainThread(ChatEvent.ChatMoved event){
        mChatsAdapter.setPendingAction(ChatsAdapter.PendingAction.CHAT_MOVED);
    }

    @Override
    public void onEventMainThread(ChatEvent.ChatMessageDeleted event){
        // Signals a change on the chats content URI so observers of that URI can reload from the
        // database.
        DbUtils.notifyChange(DefaultContract.Chat.CHATS_FULL_URI);
    }

    @Override
    public void onEventMainThread(ChatEvent.ChatsFoldersUpdate event){
        mChatsAdapter.setUserFolders(event.getChatsFolders());
    }

    @Override
    public void onEventMainThread(CometEvent.OnlineChanged event){
        // Each link in the chain is checked because the adapter can be missing and the message or
        // profile can be absent.
        if (event.getMessage() != null && event.getMessage().getProfile() != null && mChatsAdapter != null){
            mChatsAdapter.updateOnlineStatus(event.getMessage().getProfile());
        }
    }

    private boolean isTabletInLandscape(){
        return AndroidUtils.isTablet() && AndroidUtils.isLandscape();
    }

    /**
     * On landscape tablets opens the top chat, unless a search is expanded, this folder is not the
     * visible tab, or a chat is already selected (id 0 means none).
     */
    private void openFirstChatIfNeeded(){
        if (isTabletInLandscape()){

            if (getParentFragment() instanceof ChatsFragment){
                ChatsFragment chatsFragment = (ChatsFragment) getParentFragment();
                if (chatsFragment.isSearchViewExpanded()){
                    return;
                }
            }

            if (isCurrentFragmentSelected()){
                ChatsAdapter adapter = getAdapter();
                if (adapter != null && adapter.getSelectedChatId() == 0){
                    // Takes the chat id at position 0; the adapter decides what that returns when
                    // the list is empty.
                    long chatId = adapter.getChatId(0);
                    adapter.setSelectedChatId(chatId);
                    openChat(chatId);
                }
            }
        }
    }

    /**
     * True only inside a ChatsFragment whose current folder id equals this one's, so hidden folder
     * pages do not react.
     */
    private boolean isCurrentFragmentSelected(){
        if (getParentFragment() instanceof ChatsFragment){
            ChatsFragment chatsFragment = (ChatsFragment) getParentFragment();
            if (chatsFragment.getCurrentFolderId() == mFolderId){
                return true;
            }
        }

        return false;
    }

    private void openChat(long chatId){
        try {
            // Clears the unseen count in the local database row matched on chat_id, then marks
            // CHATS_LOADED and notifies the URI so the list picks up the change.
            DefaultDatabaseHelper dbHelper = DefaultDatabaseHelper.getInstance(getActivity());
            Dao<Chat, String> chatDao = dbHelper.getDao(Chat.class);
            Chat chat = chatDao.queryBuilder().where().eq("chat_id", chatId).queryForFirst();
            if (chat != null) {
                chat.setUnseen(0);
                chatDao.update(chat);

                mChatsAdapter.setPendingAction(ChatsAdapter.PendingAction.CHATS_LOADED);
                DbUtils.notifyChange(DefaultContract.Chat.CHATS_FULL_URI);
            }

            // The click event is posted even when no row was found, with the chat then null; any
            // exception from the lookup or update skips it and is only logged.
            getEventBus().post(new ChatEvent.ChatClick(chat, ChatsFolder.ChatFolderType.getValueById(mFolderId)));
        } catch (Exception e) {
            L.w("Error querying for chat", e);
        }
    }

    @Override
    public int getHeaderColor() {
        return R.color.activity_chats_primary;
    }

    @Override
    public String getEmptyHeader() {
        // The empty-state header, text and icon differ between the search result and the plain
        // folder.
        return mFiltered ? "$pageChat.search.notFoundHeader" : "$pageChat.notFoundHeader";
    }

    @Override
    public String getEmptyText() {
        return mFiltered ? "$pageChat.search.notFoundText" : "$pageChat.notFoundText";
    }

    @Override
    public int getEmptyIcon() {
        return mFiltered ? R.drawable.search_empty_placeholder : R.drawable.dialogue_placeholder_icn;
    }

    @Override
    public void onRetryClick() {
        requestData(true);
    }

    @Override
    public void onFragmentSelected() {
        updateMenuButtons();
        updateRecyclerView();
        updateListVisibility();

        // Beyond refreshing the UI, the favorites folder silently refreshes when it becomes the
        // visible tab: no swipe spinner, content stays visible with a loading overlay.
        if (isCurrentFragmentSelected() && mFolderId == ChatsFolder.ChatFolderType.FAVORITES.getId()) {
            requestData(true, false);
        }
    }

    @Override
    public void onFragmentUnselected() {
        L.i("Unselected: " + mRecyclerView);

        // Stops an ongoing fling so a hidden page does not keep scrolling or reach the load-more
        // trigger.
        if (mRecyclerView != null) {
            mRecyclerView.stopScroll();
        }
    }

    //===========================================================
    // Other methods
    //===========================================================

    private void updateMenuButtons(){
        if (getParentFragment() instanceof ChatsFragment){
            ChatsFragment fragment = (ChatsFragment) getParentFragment();
            // Only the visible folder, outside search, sets the parent's menu items, enabling them
            // only when the main list has chats.
            if (fragment.getCurrentFolderId() == mFolderId && !fragment.isSearchViewExpanded()){
                fragment.setMenuItemsEnabled(mChatsAdapter != null && !mChatsAdapter.isEmpty());
            }
        }
    }

    private void updateRecyclerView(){
        // Phones only, matching where the hiding scroll listener is created.
        if (!AndroidUtils.isTablet()){
            UIUtils.updateRecyclerView(this, mRecyclerView, mSwipeRefreshLayout, mHidingScrollListener);
        }
    }

    protected void updateListVisibility(){
        SpiceException exception = null;
        // No network is turned into a NoNetworkException so the controller gets an offline error
        // even when no request has failed.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            exception = new NoNetworkException();
        }

        updateListVisibility(exception);
    }

    protected void updateListVisibility(SpiceException exception){

        // Every path that settles the list also stops the pull-to-refresh spinner.
        if (mSwipeRefreshLayout != null){
            mSwipeRefreshLayout.setRefreshing(false);
        }

        if (mVisibleController != null){
            ChatsAdapter adapter = getAdapter();
            // A missing view or an empty attached list counts as empty; the controller combines
            // that with the error to pick the state.
            mVisibleController.setVisibleState(adapter == null || adapter.isEmpty(), exception);
        }
    }

    @Nullable
    private ChatsAdapter getAdapter() {
        // Returns the adapter actually attached to the view, which can lag behind mFiltered during
        // a swap, and null once the view is gone.
        return mRecyclerView == null ? null : (ChatsAdapter) mRecyclerView.getAdapter();
    }

    public void filter(String query) {
        if (TextUtils.isEmpty(query)){
            L.v("Filter chats canceled, empty query.");
        } else {
            L.i("Filter chats list: " + query);
        }

        // The adapter swap happens first; a non-empty query then sets the server prefix and
        // refreshes, while an empty one only clears the prefix without a new request.
        queryAdapter(query);

        if (!TextUtils.isEmpty(query)){
            requestData(query);
        } else {
            mChatsRequest.setPrefix(null);
        }

        if (!TextUtils.isEmpty(query) && getParentFragment() instanceof OnFiltered){
            ((OnFiltered) getParentFragment()).onFiltered();
        }
    }

    private void queryAdapter(String query){
        RecyclerView.Adapter selectedAdapter;
        // An empty query means the full list and any text means the filtered one; the filtered
        // adapter always receives the query, even an empty one.
        if (TextUtils.isEmpty(query)){
            selectedAdapter = mChatsAdapter;
        } else {
            selectedAdapter = mFilteredChatsAdapter;
        }

        mFilteredChatsAdapter.setQuery(query);
        // Clears a query that onRequestFailure copied into the main list, but only once the search
        // is cleared.
        if (!TextUtils.isEmpty(mChatsAdapter.getQuery()) && TextUtils.isEmpty(query)){
            mChatsAdapter.setQuery(null);
        }

        ChatsAdapter adapter = getAdapter();
        // Only a real switch rebinds the view. When going back to the full list, the adapter that
        // was just detached is given a CHATS_LOADED marker.
        if (adapter != selectedAdapter){
            mRecyclerView.setAdapter(selectedAdapter);
            mFiltered = selectedAdapter instanceof FilteredChatsAdapter;

            if (TextUtils.isEmpty(query) && adapter != null){
                adapter.setPendingAction(ChatsAdapter.PendingAction.CHATS_LOADED);
            }
        }

        if (TextUtils.isEmpty(query)){
            updateListVisibility();
        }
    }


    private void onChatsSeenClick() {

        // Builds one seen entry per selected row from its opponent id and last message id, read
        // from whichever adapter is active.
        ChatSeenBody chatSeenBody = new ChatSeenBody();
        ChatsAdapter adapter = getCurrentAdapter();

        for (int position : mMultiSelector.getSelectedPositions()) {

            final String opponentId = adapter.getOpponentId(position);
            final long lastMessageId = adapter.getLastMessageId(position);

            ChatSeenMessage chatSeenMessage = new ChatSeenMessage(opponentId, lastMessageId);
            chatSeenBody.addChatSeenMessage(chatSeenMessage);
        }

        performChatsSeenRequest(chatSeenBody);
    }

    private void onChatsMoveClick() {

        // Collects the opponent id of each selected row; the folder is chosen in a dialog after
        // the folder list is fetched.
        final ChatsMoveBody chatsMoveBody = new ChatsMoveBody();
        ChatsAdapter adapter = getCurrentAdapter();

        for (int position : mMultiSelector.getSelectedPositions()) {
            final String opponentId = adapter.getOpponentId(position);
            chatsMoveBody.addOpponentId(opponentId);
        }

        showChatMoveDialog(chatsMoveBody);
    }

    private void onChatsDeleteClick() {

        // Collects the opponent id of each selected row; nothing is sent until the user confirms
        // in the dialog.
        ChatDeleteBody chatDeleteBody = new ChatDeleteBody();
        ChatsAdapter adapter = getCurrentAdapter();

        for (int position : mMultiSelector.getSelectedPositions()) {
            final String opponentId = adapter.getOpponentId(position);
            chatDeleteBody.addOpponentId(opponentId);
        }

        showChatsDeleteDialog(chatDeleteBody);
    }

    private void showChatMoveDialog(final ChatsMoveBody chatsMoveBody){

        // Fetches the current folder list before showing the picker; a failure shows an error and
        // leaves edit mode open.
        getSpiceHelper().executeRequest(new ChatsFoldersRequest(), new RequestListener<ChatsFolder.List>() {
            @Override
            public void onRequestSuccess(ChatsFolder.List chatsFolders) {
                showMoveDialog(chatsFolders, chatsMoveBody);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                DialogUtils.showError(getContext(), e);
            }
        }, true);
    }

    private void showMoveDialog(ChatsFolder.List chatsFolders, final ChatsMoveBody chatsMoveBody) {

        // The current folder id is passed to the folder adapter along with the list; a tap on a
        // row with a null folder does nothing.
        final ChatsFoldersAdapter adapter = new ChatsFoldersAdapter(getActivity(), R.layout.list_item_chat_folder, mFolderId);
        adapter.setFolders(chatsFolders);

        new AlertDialogPro.Builder(getActivity())

                .setTitle(Localization.getString("$chats.moveToFolderChat"))
                .setAdapter(adapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChatsFolder folder = adapter.getItem(which);
                        if (folder != null){
                            performChatsMoveRequest(folder.getFolderId(), chatsMoveBody);
                        }
                    }
                })
                .show();
    }

    private void showChatsDeleteDialog(final ChatDeleteBody chatDeleteBody) {

        // Only the confirm button carries this listener, and it sends the delete request; cancel
        // is set up with no listener.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;

                    case DialogInterface.BUTTON_POSITIVE:
                        performChatsDeleteRequest(chatDeleteBody);
                        break;

                    default:
                        L.w("Unhandled click event, which = " + which);
                        break;
                }
            }
        };

        new AlertDialogPro.Builder(getActivity(), R.style.Theme_App_Dialog_ChatDelete)
                .setTitle(Localization.getString("$chat.removeConversation"))
                .setMessage(Localization.getString("$chats.conversationRemovalConfirm"))
                .setPositiveButton(Localization.getString("$chats.removeConversationsConfirmButton"), listener)
                .setNegativeButton(Localization.getString("$common.buttonCancel"), null)
                .show();
    }

    private void requestData(String query){
        // Sets the name prefix on the shared request, so it stays in effect for later refreshes
        // and pages until filter clears it.
        mChatsRequest.setPrefix(query);
        requestData(true);
    }

    private void requestData(boolean refresh){
        requestData(refresh, true);
    }

    /**
     * A refresh resets the paging cursor to null so the first page comes back; loadMore passes
     * false and keeps the cursor it just set. Nothing is sent once the fragment is detached.
     */
    private void requestData(boolean refresh, boolean showRefreshLoader){
        if (!isDetached()){

            if (refresh){
                if (mSwipeRefreshLayout != null){
                    mSwipeRefreshLayout.setRefreshing(showRefreshLoader);
                }

                // The silent variant keeps content on screen with a loading overlay in place of
                // the swipe spinner.
                if (!showRefreshLoader && mVisibleController != null) {
                    mVisibleController.setVisibleState(ContentVisibleState.LOADING_WITH_CONTENT);
                }

                mChatsRequest.setFrom(null);
            }

            getSpiceHelper().executeRequest(mChatsRequest, this);
        }
    }

    private void loadMore(){
        // Shows a loading row at the list end in place of the pull spinner; the next page starts
        // after the main list's last updatedAt time, even while the filtered list is shown.
        mSwipeRefreshLayout.setRefreshing(false);

        ChatsAdapter adapter = getAdapter();
        if (adapter != null){
            adapter.setShowLoading(true);
        }

        mChatsRequest.setFrom(mChatsAdapter.getLastChatUpdatedAt());

        requestData(false);
    }

    private void performChatsSeenRequest(ChatSeenBody chatSeenBody) {
        final ChatSeenRequest request = new ChatSeenRequest(chatSeenBody);
        getSpiceHelper().executeRequest(request, new RequestListener<ChatSeenResult.List>() {
            @Override
            public void onRequestSuccess(ChatSeenResult.List result) {
                // Clears the selection and ends edit mode, then collects only results marked as
                // successful; if none succeeded, the snackbar shows an error text in place of the
                // confirmation.
                mMultiSelector.clearSelections();
                stopActionMode();

                ArrayList<String> opponentIds = new ArrayList<>(result.size());
                for (ChatSeenResult chatSeenResult : result) {
                    if (chatSeenResult != null && chatSeenResult.isSuccess()) {
                        opponentIds.add(chatSeenResult.getRecipientId());
                    }
                }

                // The CHAT_MOVED marker makes the next pending-action pass re-check only
                // visibility and menu buttons.
                mChatsAdapter.setPendingAction(ChatsAdapter.PendingAction.CHAT_MOVED);
                mChatsAdapter.markChatsAsSeen(opponentIds);

                String message = Localization.getString(opponentIds.isEmpty() ? "$error.notification.seen" : "$chats.markedAsSeen");
                Snackbar.make(getSnackbarView(), message, Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                DialogUtils.showError(getActivity(), spiceException);
            }
        }, true);

        // Posted as soon as the request is queued, before any result, with a null opponent id, so
        // onEventMainThread here ignores it.
        getEventBus().post(new ChatEvent.ChatUpdateCounter(null));
    }

    private void performChatsMoveRequest(final long destFolderId, ChatsMoveBody chatsMoveBody){

        BaseRequest<ChatsMoveResult.List, ChatsApiService> request;

        // Moving to ALL means taking the chats out of their folder, which uses a different request
        // type; every other target uses the move request.
        if (destFolderId == ChatsFolder.ChatFolderType.ALL.getId()){
            request = new ChatsDeleteFromFolderRequest(chatsMoveBody);
        } else {
            request = new ChatsMoveRequest(destFolderId, chatsMoveBody);
        }

        getSpiceHelper().executeRequest(request, new RequestListener<ChatsMoveResult.List>() {
            @Override
            public void onRequestSuccess(ChatsMoveResult.List result){
                mMultiSelector.clearSelections();
                stopActionMode();

                ArrayList<String> opponentIds = new ArrayList<>(result.size());
                for (ChatsMoveResult chatsMoveResult : result) {
                    if (chatsMoveResult != null && chatsMoveResult.isSuccess()) {
                        opponentIds.add(chatsMoveResult.getRecipientId());
                    }
                }

                // Only chats the server confirmed are moved in the adapter and in the ChatMoved
                // event; the snackbar text depends on the target folder type.
                mChatsAdapter.moveChats(destFolderId, opponentIds);

                final String message;
                if (destFolderId == ChatsFolder.ChatFolderType.IGNORE.getId()){
                    message = Localization.getString("$chats.movedToIgnored");
                } else if (destFolderId == ChatsFolder.ChatFolderType.FAVORITES.getId()){
                    message = Localization.getString("$chats.movedToFavourites");
                } else if (destFolderId == ChatsFolder.ChatFolderType.ALL.getId()){
                    message = Localization.getString("$chats.removedFromFolder");
                } else {
                    message = Localization.getString("$chats.movedToFolder");
                }

                Snackbar.make(getSnackbarView(), message, Snackbar.LENGTH_SHORT).show();
                getEventBus().post(new ChatEvent.ChatMoved(destFolderId, opponentIds));
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                DialogUtils.showError(getActivity(), spiceException);
            }
        }, true);
    }

    private void performChatsDeleteRequest(final ChatDeleteBody chatDeleteBody){

        final ChatDeleteRequest request = new ChatDeleteRequest(chatDeleteBody);

        getSpiceHelper().executeRequest(request, new RequestListener<ChatDeleteResult.List>() {
            @Override
            public void onRequestSuccess(ChatDeleteResult.List result){
                mMultiSelector.clearSelections();
                stopActionMode();

                // Removes only confirmed chats, marks CHATS_LOADED so the empty state is
                // re-checked, and tells other screens which chats are gone.
                ArrayList<String> opponentIds = new ArrayList<>(result.size());
                for (ChatDeleteResult chatDeleteResult : result) {
                    if (chatDeleteResult != null && chatDeleteResult.isSuccess()) {
                        opponentIds.add(chatDeleteResult.getRecipientId());
                    }
                }

                mChatsAdapter.removeChats(opponentIds);
                mChatsAdapter.setPendingAction(ChatsAdapter.PendingAction.CHATS_LOADED);

                getEventBus().post(new ChatEvent.ChatDeleted(opponentIds));

                final String message;
                if (chatDeleteBody.isSingleChatToDelete()) {
                    message = Localization.getString("$chats.removedDialogs");
                } else {
                    message = Localization.getString("$chats.removedDialogs");
                }

                Snackbar.make(getSnackbarView(), message, Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                DialogUtils.showError(getActivity(), spiceException);
            }
        }, true);
    }

    private void tryOpenUserProfile(String userId) {
        if (getActivity() != null){
            // Skipped when the fragment has no activity, as can happen when the click comes late.
            getNavigationManager().addChild(ProfileFragment.newInstance(userId, AbstractProfileFragment.ProfileViewSource.chat));
        }
    }

    private void updateTitle(){
        // Phones show just the count, or no title at zero; tablets fill {count} into a localized
        // text. With three rows selected a phone shows "3".
        int count = mMultiSelector.getSelectedPositions().size();

        if (mActionMode != null){
            String title;

            if (AndroidUtils.isMobile()){
                title = count > 0 ? String.valueOf(count) : null;
            } else {
                title = Localization.getString("$chatList.selectedCount").replace("{count}", String.valueOf(count));
            }

            mActionMode.setTitle(title);
        }

        if (mMenuEdit != null){
            // The seen, move and delete group is enabled only while at least one row is selected,
            // even with the mode closed.
            mMenuEdit.setGroupEnabled(R.id.menu_group_chats_edit, count > 0);
        }
    }

    public boolean isInActionMode(){
        return mActionMode != null;
    }

    public void stopActionMode(){
        if (mActionMode != null){
            mActionMode.finish();
        }
    }

    private boolean isLoading(){
        // Any of the three counts as loading: the full-screen loader, the loading row or the pull
        // spinner. This blocks the scroll listener from queuing a second page.
        return mVisibleController.getVisibleState() == ContentVisibleState.LOADING
                || mChatsAdapter.isShowLoading()
                || mSwipeRefreshLayout.isRefreshing();
    }

    public void setSelectedChatId(int chatId) {
        if (mChatsAdapter != null){
            mChatsAdapter.setSelectedChatId(chatId);
        }
    }

    @Override
    public void onRefresh() {
        requestData(true);
    }

    public long getFolderId() {
        return mFolderId;
    }

    public void onActionModeStateChanged(boolean expanded) {
        // On phones the toolbar-hiding listener is removed during edit mode and added back
        // afterwards, then the list layout is updated for the new state.
        if (!AndroidUtils.isTablet() && mRecyclerView != null){
            if (expanded){
                mRecyclerView.removeOnScrollListener(mHidingScrollListener);
            } else {
                mRecyclerView.addOnScrollListener(mHidingScrollListener);
            }

            updateRecyclerView();
        }
    }

    //===========================================================
    // Inner and Anonymous Classes
    //===========================================================

    //OnLoadMore listener
    private RecyclerView.OnScrollListener mLoadMoreListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            // Asks for the next page when the last visible row reaches the end. With first visible
            // 10 and 8 children, lastItemInScreen is 18; with 18 items in total, loadMore runs if
            // paging is on and nothing is loading.
            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();
            int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
            int lastItemInScreen = firstVisibleItem + visibleItemCount;

            if (mHasMoreItems && lastItemInScreen >= totalItemCount && !isLoading()){
                loadMore();
            }
        }
    };

    /**
     * Implemented by a parent that wants a call after a non-empty query has been applied; filter
     * checks for it with instanceof.
     */
    public interface OnFiltered {
        void onFiltered();
    }
}
