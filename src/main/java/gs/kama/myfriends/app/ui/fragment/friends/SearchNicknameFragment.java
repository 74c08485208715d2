/*
 * A debounced nickname search screen. Each edit of the toolbar search field goes to QueryHandler,
 * which drops any pending message and posts a new one: at once for empty text, after 500 ms
 * otherwise. When the message arrives and the fragment is resumed and visible, filter starts a
 * network search for a non-empty query and shows the loading state. On success the adapter is
 * cleared and filled with the one returned profile, or the empty state is shown. Tapping a result
 * hides the keyboard and opens that user's profile, and the navigation drawer stays disabled from
 * onViewCreated until onDestroyView.
 */
package gs.kama.myfriends.app.ui.fragment.friends;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.OnUserClickListener;
import gs.kama.myfriends.app.adapter.SearchUserAdapter;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.network.request.profile.ProfileSearchByNickNameRequest;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.fragment.profile.AbstractProfileFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileFragment;
import gs.kama.myfriends.app.ui.listener.RunnableProtectedClickListener;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleController;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleState;
import gs.kama.myfriends.app.ui.view.locale.EditText;
import gs.kama.myfriends.app.ui.view.recycler.StubLayoutManager;
import gs.kama.myfriends.app.util.KeyboardUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.simple.SimpleTextWatcher;

import java.lang.ref.SoftReference;

public class SearchNicknameFragment extends PageFragment implements View.OnClickListener,
                                                                    OnUserClickListener,
                                                                    ContentVisibleController.IErrorView {

    private final RunnableProtectedClickListener mProtectedActionListener = new RunnableProtectedClickListener(this);

    private ContentVisibleController mVisibleController;
    private RecyclerView mRecyclerView;
    private SearchUserAdapter mAdapter;
    private EditText mSearchEditText;
    /**
     * Shared by the text watcher and getEmptyIcon; it is created in onCreate, so it outlives view
     * recreation, and its queue is emptied in onDestroy.
     */
    private QueryHandler mQueryHandler;

    public static SearchNicknameFragment newInstance() {
        return new SearchNicknameFragment();
    }

    @Override
    protected String getGoogleAnalyticsScreenView() {
        return "Search friends Screen";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter and handler are built here rather than in onViewCreated, so search results
        // survive a view rebuild; the handler keeps only a soft reference to the adapter.
        mAdapter = new SearchUserAdapter(getActivity(), this);
        mQueryHandler = new QueryHandler(this, mAdapter);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_nickname, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Zero insets and padding let the inflated search layout use the full toolbar width.
        getToolbar().setContentInsetsAbsolute(0, 0);
        getToolbar().setPadding(0, 0, 0, 0);
        // inflate with a root and no attach flag attaches the layout to the toolbar and returns
        // the toolbar itself, so the lookups below search the whole toolbar.
        final View searchView = LayoutInflater.from(getActivity()).inflate(R.layout.include_friends_search_toolbar, getToolbar());
        searchView.findViewById(R.id.up_button).setOnClickListener(this);
        searchView.findViewById(R.id.clear_button).setOnClickListener(this);

        mSearchEditText = (EditText) searchView.findViewById(R.id.search_edit_text);
        mSearchEditText.requestFocus();
        mSearchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke is handed to the handler, which debounces it instead of firing a
                // request per character.
                mQueryHandler.query(s.toString());
            }
        });
        // Posting defers showing the keyboard until the rest of this setup on the main thread has
        // finished.
        mSearchEditText.post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.show(mSearchEditText);
            }
        });

        getNavigationManager().setDrawerEnabled(false);

        mVisibleController = new ContentVisibleController(view, this);
        // Starts in the not-empty, no-error state before any query has run.
        updateListVisibility(false);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onUserClick(final String userId) {
        mProtectedActionListener.performClick(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.hide(mSearchEditText);
                getNavigationManager().addChild(ProfileFragment.newInstance(userId, AbstractProfileFragment.ProfileViewSource.search_nick));
            }
        });
    }

    /**
     * An empty query is only logged: no request is made, and the list and visible state are left
     * as they were. For example, clearing the field sends an immediate message that ends here with
     * filter("").
     */
    public void filter(String query) {
        if (TextUtils.isEmpty(query)) {
            L.v("Filter friends canceled, empty query.");
        } else {
            L.i("Filter friends list: " + query);
        }

        if (!TextUtils.isEmpty(query)) {
            requestData(query);
        }
    }

    private void requestData(String nickname) {
        mVisibleController.setVisibleState(ContentVisibleState.LOADING);

        getSpiceHelper().executeRequest(new ProfileSearchByNickNameRequest(nickname), new RequestListener<Profile>() {
            @Override
            public void onRequestSuccess(Profile result) {
                // The search yields at most one Profile. A null result shows the empty state and
                // leaves the list cleared; otherwise the list is cleared and that single profile
                // is added.
                updateListVisibility(result == null);
                mAdapter.resetList();
                if (result != null) {
                    mAdapter.addProfile(result);
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // On failure the exception is passed to the visibility controller and shown as an
                // error, and the adapter keeps its previous rows.
                updateListVisibility(true, spiceException);
                showRequestError(spiceException);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getNavigationManager().setDrawerEnabled(true);

        // With the controller nulled, updateListVisibility becomes a no-op for request callbacks
        // that arrive after the view is gone.
        mVisibleController = null;

        if (mRecyclerView != null) {
            //detach the list from the destroyed view
            mRecyclerView.setLayoutManager(new StubLayoutManager());
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }
    }

    @Override
    public void onDestroy() {
        if (mQueryHandler != null) {
            // Drops any pending debounced query, because the handler holds a strong reference to
            // this fragment and would otherwise still deliver it.
            mQueryHandler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    @Override
    public int getHeaderColor() {
        return R.color.theme_friends_primary;
    }

    @Override
    public String getEmptyHeader() {
        return "$asideFriends.noFriendsInSection";
    }

    @Override
    public String getEmptyText() {
        return "$emptySidebar.textFriends";
    }

    @Override
    public int getEmptyIcon() {
        // The icon follows the last typed text: an empty query gives the subscription placeholder,
        // and a non-empty one the search-empty placeholder.
        return mQueryHandler.isQueryEmpty() ? R.drawable.subscription_placeholder_icn : R.drawable.search_empty_placeholder;
    }

    @Override
    protected int getStatusBarColorId() {
        return R.color.theme_friends_primary_dark;
    }

    @Override
    public int getToolbarBarColorId() {
        return R.color.theme_friends_primary;
    }

    @Override
    public ToolbarHomeButtonType getToolbarHomeButtonType() {
        return ToolbarHomeButtonType.NONE;
    }

    @Override
    public void onRetryClick() {

    }

    protected void updateListVisibility(boolean empty) {
        updateListVisibility(empty, null);
    }

    /**
     * Null-safe, since request callbacks can land after onDestroyView has cleared the controller.
     */
    protected void updateListVisibility(boolean empty, SpiceException exception) {
        if (mVisibleController != null) {
            mVisibleController.setVisibleState(empty, exception);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.up_button: {
                KeyboardUtils.hide(mSearchEditText);
                getNavigationManager().popBackStack();
                break;
            }
            case R.id.clear_button: {
                // Clearing the text fires afterTextChanged with "", which the handler dispatches
                // without delay.
                mSearchEditText.getText().clear();
                break;
            }
            default:
                L.w("Unhandled onClick event for view: " + getResources().getResourceName(view.getId()));
        }
    }

    /**
     * Debounces queries on the thread that created it, here the main thread via onCreate; only the
     * newest query survives each call to query.
     */
    private static class QueryHandler extends Handler {
        private static final long QUERY_DELAY = 500;

        private final SearchNicknameFragment mFragment;
        /**
         * If the adapter has been reclaimed, handleMessage does nothing.
         */
        private final SoftReference<SearchUserAdapter> mAdapterReference;
        private String mQuery;

        private QueryHandler(SearchNicknameFragment fragment, SearchUserAdapter adapter) {
            mFragment = fragment;
            mAdapterReference = new SoftReference<>(adapter);
        }

        public boolean isQueryEmpty() {
            return TextUtils.isEmpty(mQuery);
        }

        /**
         * Example: typing "a", "ab" and "abc" less than 500 ms apart cancels each earlier message,
         * so a single filter("abc") runs 500 ms after the last keystroke.
         */
        public void query(String query) {
            mQuery = query;
            removeCallbacksAndMessages(null);
            if (TextUtils.isEmpty(query)) {
                sendEmptyMessage(0);
            } else {
                sendEmptyMessageDelayed(0, QUERY_DELAY);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // The message contents are ignored; mQuery is read at delivery time. A message that
            // arrives while the fragment is paused or hidden is dropped and not retried.
            SearchUserAdapter adapter = mAdapterReference.get();
            if (adapter != null &&
                    mFragment != null &&
                    mFragment.isResumed() &&
                    mFragment.isVisible()) {
                mFragment.filter(mQuery);
            }
        }
    }
}
