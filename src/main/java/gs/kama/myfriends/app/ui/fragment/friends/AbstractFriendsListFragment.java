/*
 * Shows a paged list of subscribed profiles for one user and one list type, and switches between a
 * full adapter and a search-filtered adapter. onViewCreated builds the adapters and the list, and
 * onActivityCreated then attaches the current adapter and sends the first request, so the adapters
 * must exist before that step. One lazily created request is shared by the first load, by searches
 * and by paging: paging sets its starting sort value, reloads clear it and searches set its
 * prefix. Request callbacks update the paging flag, the loading row and the visible state, then
 * turn scrolling back on. The visible-state controller picks the loading, empty or error view from
 * whether the current adapter is empty.
 */
package gs.kama.myfriends.app.ui.fragment.friends;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.friends.FilteredFriendsListAdapter;
import gs.kama.myfriends.app.adapter.friends.FriendsListAdapter;
import gs.kama.myfriends.app.adapter.friends.OnFriendClickListener;
import gs.kama.myfriends.app.api.model.SubscriptionType;
import gs.kama.myfriends.app.api.model.chats.Chat;
import gs.kama.myfriends.app.api.model.comet.message.SubscriptionChangedMessage;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.SubscribedProfile;
import gs.kama.myfriends.app.api.network.request.subscription.BaseFriendsRequest;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.event.chat.ChatEvent;
import gs.kama.myfriends.app.event.chat.ChatEventListener;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.fragment.chats.ChatFragment;
import gs.kama.myfriends.app.ui.fragment.profile.AbstractProfileFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileFragment;
import gs.kama.myfriends.app.ui.listener.FabOnScrollListener;
import gs.kama.myfriends.app.ui.listener.HidingScrollListener;
import gs.kama.myfriends.app.ui.listener.PicassoRecyclerViewListener;
import gs.kama.myfriends.app.ui.listener.RunnableProtectedClickListener;
import gs.kama.myfriends.app.ui.listener.ToolbarHidingScrollListener;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleController;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleState;
import gs.kama.myfriends.app.ui.view.recycler.NpaLinearLayoutManager;
import gs.kama.myfriends.app.ui.view.recycler.StubLayoutManager;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.DbUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.SlideInUpAnimator;
import gs.kama.myfriends.app.util.UIUtils;

import java.util.List;

/**
 * Subclasses supply the list type and the request. follow and unfollow are empty hooks that
 * subclasses may override for live subscription changes.
 */
public abstract class AbstractFriendsListFragment extends BaseFragment implements RequestListener<SubscribedProfile.List>, OnFriendClickListener, ContentVisibleController.IErrorView,
                                                                                  ChatEventListener.ChatsUserBanned {

    public static final String TAG = AbstractFriendsListFragment.class.getSimpleName();


    /**
     * Argument key for the profile whose list is shown. When it is absent or empty, getUserId
     * falls back to the signed-in user.
     */
    protected final static String ARG_USER_ID = "ARG_USER_ID";

    private FriendsListAdapter mAdapter;
    private FilteredFriendsListAdapter mFilteredAdapter;

    private RecyclerView mRecyclerView;
    private NpaLinearLayoutManager mLayoutManager;

    private ContentVisibleController mVisibleController;

    /**
     * Starts true so the first scroll to the end may page. It becomes false on any failure, or
     * when a page comes back shorter than the request limit.
     */
    private boolean mHasMoreItems = true;
    /**
     * Created on first use by getFriendsRequest and then reused, so its from-value and prefix
     * carry over between calls.
     */
    private BaseFriendsRequest mRequest;

    /**
     * Sort value the last page was requested from. loadMore sends no request when the adapter's
     * last value equals it, so repeated scroll events at the end send one request per page.
     */
    private long mSortValue;

    private String mUserId;

    /**
     * True while the filtered adapter is the one set on the list. getCurrentAdapter reads it.
     */
    private boolean mFiltered;

    private FabOnScrollListener mFabOnScrollListener;
    private HidingScrollListener mHidingScrollListener;


    private final RunnableProtectedClickListener mProtectedActionListener = new RunnableProtectedClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mUserId = arguments.getString(ARG_USER_ID);
        }
        // Registered here and unregistered in onDestroy, so ban events also arrive while the view
        // is gone. The handler checks mAdapter for null.
        getEventBus().register(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapters are created in onViewCreated, which runs before this callback.
        mAdapter.setContext(getActivity());
        mFilteredAdapter.setContext(getActivity());

        mAdapter.start(this);
        mFilteredAdapter.start(this);

        FriendsListAdapter adapter = getCurrentAdapter();
        mRecyclerView.setAdapter(adapter);
        // First load: request from the start and keep any content already shown.
        requestData(true, true);
    }

    @Override
    public void onDestroy() {
        mAdapter.stop(this);
        mFilteredAdapter.stop(this);
        getEventBus().unregister(this);
        super.onDestroy();
    }


    protected FriendsListAdapter getAdapter() {
        return mAdapter;
    }

    public abstract SubscribedProfile.Type getType();

    public String getUserId() {
        String userId = mUserId;
        // An empty or missing argument means the list of the current account.
        if (TextUtils.isEmpty(userId)) {
            userId = AccountUtils.getCurrentUserId();
        }
        return userId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friends_list, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        mAdapter = new FriendsListAdapter(this);
        mAdapter.setHasStableIds(true);

        mFilteredAdapter = new FilteredFriendsListAdapter(this);
        mFilteredAdapter.setHasStableIds(true);

        mVisibleController = new ContentVisibleController(getPageFragment().getView(), v, this);
        // Starts in the loading-with-content state before the first request is sent.
        mVisibleController.setVisibleState(ContentVisibleState.LOADING_WITH_CONTENT);

        mLayoutManager = new NpaLinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Scrolling stays off until a request answers; unfreezeRecyclerView turns it back on.
        mLayoutManager.setScrollEnabled(false);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mHidingScrollListener = new ToolbarHidingScrollListener(this, mRecyclerView);

        mRecyclerView.addOnScrollListener(new LoadMore(mLayoutManager));
        mRecyclerView.addOnScrollListener(mHidingScrollListener);
        mRecyclerView.addOnScrollListener(new PicassoRecyclerViewListener(FriendsListAdapter.TAG));
        mRecyclerView.setItemAnimator(new SlideInUpAnimator(300));

        if (getPageFragment() != null) {
            List<View> fabButtons = getPageFragment().getFabButtons();
            mFabOnScrollListener = new FabOnScrollListener(fabButtons);
            mRecyclerView.addOnScrollListener(mFabOnScrollListener);
        }

        // Applied now, and again when the page is selected or the search view is toggled.
        UIUtils.updateRecyclerView(this, mRecyclerView, mHidingScrollListener);
    }

    private FriendsListAdapter getCurrentAdapter() {
        return mFiltered ? mFilteredAdapter : mAdapter;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mVisibleController = null;
        if (mRecyclerView != null) {
            // A stub layout manager and a null adapter detach the list from the layout manager and
            // the adapters before the reference is dropped.
            mRecyclerView.setLayoutManager(new StubLayoutManager());
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }
    }

    /**
     * Puts the search text on the shared request as its prefix, then reloads from the first page.
     */
    private void requestData(String query){
        BaseFriendsRequest request = getFriendsRequest();
            request.setPrefix(query);
        requestData(true, true);
    }

    /**
     * With reload false, a request is sent only when the full adapter is empty; otherwise only
     * visibility is refreshed. A reload also clears the from-value so paging restarts.
     * showContentWhileLoading picks LOADING_WITH_CONTENT over LOADING, and retry passes false.
     */
    private void requestData(boolean reload, boolean showContentWhileLoading) {
        if (reload || mAdapter.isEmpty()) {
            BaseFriendsRequest request = getFriendsRequest();
            if (reload) {
                request.setFrom(null);
            }
            if (mVisibleController != null) {
                mVisibleController.setVisibleState(showContentWhileLoading ? ContentVisibleState.LOADING_WITH_CONTENT : ContentVisibleState.LOADING);
            }
            getSpiceHelper().executeRequest(request, this);
        } else {
            updateListVisibility();
        }
    }

    private void loadMore() {
        // Zero means the adapter has no sort value to page from, so no request is made. Example: a
        // last value of 1500 with mSortValue 0 stores 1500 and requests from 1500. A second scroll
        // event before new rows arrive sees 1500 again and does nothing.
        long sortValue = getCurrentAdapter().getLastSortValue();
        if (sortValue == 0) {
            L.w("Cannot get last sort value for loading more!");
        } else if (sortValue != mSortValue) {
            mSortValue = sortValue;
            // The loading row is shown on the full adapter even while the filtered one is current.
            mAdapter.setShowLoading(true);
            getFriendsRequest().setFrom(mSortValue);
            getSpiceHelper().executeRequest(getFriendsRequest(), this);
        }
    }

    private BaseFriendsRequest getFriendsRequest() {
        if (mRequest == null) {
            mRequest = createRequest(getUserId());
        }
        return mRequest;
    }

    protected abstract BaseFriendsRequest createRequest(String userId);

    @Override
    public void onRequestSuccess(SubscribedProfile.List result) {
        // A page counts as the last when it is empty or shorter than the request limit. With a
        // limit of 20, 20 rows keep paging on and 19 rows stop it. mRequest is set here because
        // the request was sent through getFriendsRequest.
        mHasMoreItems = !result.isEmpty() && result.size() >= mRequest.getLimit();
        // Slide animation is turned off after an answer, so later item changes do not slide in.
        if (mRecyclerView != null && mRecyclerView.getItemAnimator() instanceof SlideInUpAnimator) {
            ((SlideInUpAnimator) mRecyclerView.getItemAnimator()).setSlideAnimationEnabled(false);
        }

        updateListVisibility();
        mAdapter.setShowLoading(false);

        // onPendingAction below refreshes visibility again when FRIENDS_LOADED comes back through
        // it.
        getCurrentAdapter().setPendingAction(FriendsListAdapter.PendingAction.FRIENDS_LOADED);
        unfreezeRecyclerView();
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        // With no network a search cannot be answered. The list falls back to the full adapter,
        // and the search text is carried over to it as its query.
        if (e instanceof NoNetworkException && mRecyclerView != null && mRecyclerView.getAdapter() instanceof FilteredFriendsListAdapter) {
            mRecyclerView.setAdapter(mAdapter);
            mFiltered = false;
            mAdapter.setQuery(mFilteredAdapter.getQuery());
        }
        // Any failure stops paging until a later successful answer sets the flag again.
        mHasMoreItems = false;
        mAdapter.setShowLoading(false);
        UIUtils.updateRecyclerView(this, mRecyclerView, mHidingScrollListener);
        updateListVisibility(e);
        unfreezeRecyclerView();
    }

    private void unfreezeRecyclerView() {
        // Scrolling is re-enabled 500 ms later, so the item changes can settle before the user
        // scrolls. An answer that comes once the list's view is gone has nothing to unfreeze.
        if (mRecyclerView == null) {
            return;
        }
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLayoutManager.setScrollEnabled(true);
            }
        }, 500);
    }

    @Override
    public void onUserClick(final String userId) {
        mProtectedActionListener.performClick(new Runnable() {
            @Override
            public void run() {
                onFriendClickProtected(userId);
            }
        });
    }

    @Override
    public void onChatClick(final String userId) {
        openStandaloneChatWithUser(userId);
    }

    /**
     * The profile opens only while the fragment is attached to an activity.
     */
    private void onFriendClickProtected(String userId) {
        if (getActivity() != null) {
            getAnalyticsEventSender().friendClick();
            getNavigationManager().addChild(ProfileFragment.newInstance(userId, AbstractProfileFragment.ProfileViewSource.friends));
        }
    }


    /**
     * Needs a live view, because mRecyclerView is used without a null check.
     */
    public void resetSearchAdapter() {
        mFiltered = false;
        mRecyclerView.setAdapter(getAdapter());
        updateListVisibility();
    }

    /**
     * An empty query goes back to the full list. A non-empty query shows the filtered adapter and
     * asks the server for names with that prefix.
     */
    public void filter(String query) {
        if (TextUtils.isEmpty(query)) {
            L.v("Filter friends canceled, empty query.");
        } else {
            L.i("Filter friends list: " + query);
        }
        queryAdapter(query);
        if (TextUtils.isEmpty(query)) {
            // Clearing the search deletes the cached search results this user stored for this list
            // type, and drops the search prefix from the shared request.
            getFriendsRequest().setPrefix(null);
            deleteFiltered();
        } else {
            requestData(query);
        }
    }

    /**
     * Deletes the rows that match the owner, the list type and the filtered flag, then notifies
     * observers of the SubscribedProfile table. Any error is logged and not rethrown, so the
     * search UI carries on.
     */
    private void deleteFiltered() {
        try {
            Context context = getContext();
            DefaultDatabaseHelper dbHelper  = DbUtils.getDbHelper(context);

            final Dao<SubscribedProfile, Long> dao = dbHelper.getDao(SubscribedProfile.class);
            DeleteBuilder<SubscribedProfile, Long> deleteBuilder = dao.deleteBuilder();
            deleteBuilder
                    .where()
                    .eq("owner", getUserId())
                    .and()
                    .eq("type", getType())
                    .and()
                    .eq("filtered", true);
            dao.delete(deleteBuilder.prepare());
            DbUtils.notifyChange(SubscribedProfile.class);
        } catch (Exception e) {
            L.e("Error deleting filtered records", e);
        }
    }

    /**
     * The filtered adapter gets every query, empty or not. The full adapter's query is cleared
     * only when it holds one and the new query is empty, as after the no-network fallback copied a
     * search onto it. The adapter is swapped only when a different one is needed.
     */
    private void queryAdapter(String query) {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        RecyclerView.Adapter selectedAdapter;
        if (TextUtils.isEmpty(query)) {
            selectedAdapter = mAdapter;
        } else {
            selectedAdapter = mFilteredAdapter;
        }
        mFilteredAdapter.setQuery(query);
        if (!TextUtils.isEmpty(mAdapter.getQuery()) && TextUtils.isEmpty(query)) {
            mAdapter.setQuery(null);
        }
        if (adapter != selectedAdapter) {
            mRecyclerView.setAdapter(selectedAdapter);
            mFiltered = selectedAdapter instanceof FilteredFriendsListAdapter;
            //если мы только что вернулись с фильтрации, то отсюда переключать список
            if (!mFiltered && TextUtils.isEmpty(query)) {
                updateListVisibility();
            }
        }
    }


    public void updateOnlineStatus(Profile profile) {
        // mAdapter is null until onViewCreated runs.
        if (mAdapter != null) {
            mAdapter.updateOnlineStatus(profile);
        }
    }

    //server notify about subscription status changed.
    public void subscriptionChanged(SubscriptionChangedMessage message) {
        // Calls the follow or unfollow hook, then marks FRIENDS_LOADED on the full adapter,
        // whichever adapter is on screen.
        if (message.getSubscriptionType() == SubscriptionType.FOLLOW) {
            follow(message);
        } else {
            unfollow(message);
        }
        mAdapter.setPendingAction(FriendsListAdapter.PendingAction.FRIENDS_LOADED);
    }

    @SuppressWarnings({"EmptyMethod", "UnusedParameters"})
    protected void follow(SubscriptionChangedMessage message) {
    }

    @SuppressWarnings({"EmptyMethod", "UnusedParameters"})
    protected void unfollow(SubscriptionChangedMessage message) {

    }

    private void openStandaloneChatWithUser(String userId) {
        // Asks ChatFragment whether a standalone chat can open. Success pushes a chat fragment and
        // failure shows the error text in a dialog.
        ChatFragment.canOpenStandaloneChat(getSpiceHelper(), userId, new ChatFragment.ChatOpenListener() {
            @Override
            public void onSuccess(Chat chat) {
                getNavigationManager().addChild(ChatFragment.newInstance(chat), false);
            }

            @Override
            public void onFailed(@Nullable String error) {
                DialogUtils.showMessage(getActivity(), error);
            }
        });
    }


    @Override
    public void onPendingAction(FriendsListAdapter.PendingAction pendingAction) {
        if (pendingAction == FriendsListAdapter.PendingAction.FRIENDS_LOADED) {
            updateListVisibility();
        }
    }

    /**
     * Asks for the next page when the position after the last visible row reaches the item count.
     * Example: first visible 12, 8 children and 20 items give 20 >= 20, so loadMore runs if the
     * list is non-empty, more items remain and nothing is loading already.
     */
    private class LoadMore extends RecyclerView.OnScrollListener {
        private final LinearLayoutManager mLayoutManager;

        private LoadMore(LinearLayoutManager mLayoutManager) {
            this.mLayoutManager = mLayoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();
            int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
            int lastItemInScreen = firstVisibleItem + visibleItemCount;
            if (!mAdapter.isEmpty() && mHasMoreItems && lastItemInScreen >= totalItemCount && !mVisibleController.isLoading() && !mAdapter.isShowLoading()) {
                loadMore();
            }
        }
    }

    @Override
    public void onRetryClick() {
        requestData(true, false);
    }


    protected void updateListVisibility() {
        updateListVisibility(null);
    }

    /**
     * The controller picks its view from whether the current adapter is empty and from the
     * optional error; null means no error.
     */
    protected void updateListVisibility(SpiceException e) {
        if (mVisibleController != null) {
            mVisibleController.setVisibleState(getCurrentAdapter().isEmpty(), e);
        }
    }

    @Override
    public String getEmptyHeader() {
        return "$asideFriends.noFriendsInSection";
    }

    @Override
    public int getEmptyIcon() {
        // The search placeholder icon is returned only while the filtered list is current; the
        // full list returns 0.
        return getCurrentAdapter() instanceof FilteredFriendsListAdapter ? R.drawable.search_empty_placeholder : 0;
    }


    @Override
    public void onFragmentSelected() {
        UIUtils.updateRecyclerView(this, mRecyclerView, mHidingScrollListener);
        if (mFabOnScrollListener != null) {
            mFabOnScrollListener.updateFab(false);
        }
    }

    @Override
    public void onFragmentUnselected() {
        if (mRecyclerView != null) {
            mRecyclerView.stopScroll();
        }
    }

    /**
     * While search is expanded, the toolbar does not hide on scroll; collapsing adds the listener
     * back. Needs a live view.
     */
    public void onSearchViewUpdate(boolean isExpanded) {
        if (isExpanded) {
            mRecyclerView.removeOnScrollListener(mHidingScrollListener);
        } else {
            mRecyclerView.addOnScrollListener(mHidingScrollListener);
        }
        UIUtils.updateRecyclerView(this, mRecyclerView, mHidingScrollListener);
    }


    @Override
    public void onEventMainThread(ChatEvent.ChatsUserBanned chatEvent) {
        // Followers lists keep banned users. Other lists drop the user from the full adapter, but
        // only when the event reports a ban.
        if (mAdapter != null && !(this instanceof FollowersListFragment)) {
            if (chatEvent.isBanned()) {
                mAdapter.removeIfExists(chatEvent.getUserId());
            }
        }
    }
}
