/*
 * Shows the profile found for a nickname on one page of the feed search screen. Queries come from
 * the parent through onQueryChanged and are delayed by 1000 ms on a Handler, so a burst of edits
 * yields one request. RequestRunnable then shows the loading state and runs a nickname search with
 * this fragment as listener; success replaces the list with the single returned profile, and
 * failure passes the exception to the visibility controller. The query is kept in instance state
 * and searched again, with no delay, when the view is recreated. Tapping a user opens that profile
 * through a click guard.
 */
package gs.kama.myfriends.app.ui.fragment.feed;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.feed.UsersAdapter;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.network.request.profile.ProfileSearchByNickNameRequest;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.fragment.profile.AbstractProfileFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileFragment;
import gs.kama.myfriends.app.ui.listener.RunnableProtectedClickListener;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleController;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleState;

public class FeedSearchNicknameFragment extends BaseFragment implements RequestListener<Profile>, FeedSearchFragment.OnSearchQueryChangeListener, UsersAdapter.UserClickListener, ContentVisibleController.IErrorView {

    private static final String KEY_QUERY = "KEY_QUERY";

    /**
     * Used both as the typing delay and as the delay before a retry.
     */
    private static final int REQUEST_DELAY_MILLIS = 1000;

    public static FeedSearchNicknameFragment newInstance() {

        final FeedSearchNicknameFragment fragment = new FeedSearchNicknameFragment();

        return fragment;
    }

    /**
     * Bound to the looper of the thread that creates the fragment, so the posted searches run on
     * that thread.
     */
    private final Handler mHandler = new Handler();
    private final RequestRunnable mRequestRunnable = new RequestRunnable();
    private final RunnableProtectedClickListener mProtectedActionListener = new RunnableProtectedClickListener(this);

    private String mQuery;
    private UsersAdapter mAdapter;
    private ContentVisibleController mVisibleController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new UsersAdapter(getActivity(), this);

        // savedInstanceState is null on first creation, so mQuery stays null until the parent
        // sends a query.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_QUERY)) {
            mQuery = savedInstanceState.getString(KEY_QUERY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feed_search_result, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The controller also gets the parent page fragment's view; from here on
        // mVisibleController is non-null, which RequestRunnable and updateListVisibility check
        // before touching the UI.
        mVisibleController = new ContentVisibleController(getPageFragment().getView(), view, this);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        // Posted because the toolbar height is known only after layout; for example a 168 px
        // toolbar plus a 144 px tabs_height gives 312 px of top padding so the first row starts
        // below both.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int topEdge = getPageFragment().getToolbar().getHeight() + getResources().getDimensionPixelSize(R.dimen.tabs_height);
                recyclerView.setPadding(0, topEdge, 0, 0);
            }
        });

        // A restored non-empty query is searched at once, skipping the typing delay; an empty one
        // just shows the empty state.
        if (TextUtils.isEmpty(mQuery)) {
            updateListVisibility();
        } else {
            mRequestRunnable.run();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_QUERY, mQuery);
    }

    @Override
    public void onRequestSuccess(Profile profile) {
        // The request yields one Profile, so the list is reset to hold only that profile.
        mAdapter.clear();
        mAdapter.addItem(profile);
        updateListVisibility();
    }

    @Override
    public void onRequestFailure(SpiceException exception) {
        updateListVisibility(exception);
    }

    @Override
    public void onQueryChanged(String query) {
        // Case is ignored: going from "bob" to "Bob" starts no new search, while null always
        // passes and then counts as empty below.
        if (query == null || !query.equalsIgnoreCase(mQuery)) {
            mQuery = query;

            // please initiate new request only after X ms(scheduling it to X ms later according to documentation in Handler class)
            mHandler.removeCallbacks(mRequestRunnable);
            if (TextUtils.isEmpty(query)) {
                mAdapter.clear();
                updateListVisibility();
            } else {
                // Typing "a", "ab", "abc" less than a second apart cancels the earlier posts, so
                // only one search for "abc" runs 1000 ms after the last edit.
                mHandler.postDelayed(mRequestRunnable, REQUEST_DELAY_MILLIS);
            }
        }
    }

    @Override
    public void onUserClick(final Profile profile) {
        // The profile is opened inside the guard's performClick rather than directly.
        mProtectedActionListener.performClick(new Runnable() {
            @Override
            public void run() {
                getNavigationManager().addChild(ProfileFragment.newInstance(profile.getId(), AbstractProfileFragment.ProfileViewSource.search_nick));
            }
        });
    }

    @Override
    public String getQuery() {
        return mQuery;
    }

    protected void updateListVisibility() {
        // A null exception means no error, so the controller shows the list or its empty state.
        updateListVisibility(null);
    }

    protected void updateListVisibility(SpiceException exception) {
        // Before the view exists there is nothing to update, so the call is dropped.
        if (mVisibleController != null) {
            mVisibleController.setVisibleState(false, exception);
        }
    }

    @Override
    public int getHeaderColor() {
        return R.color.theme_feed_primary;
    }

    @Override
    public String getEmptyHeader() {
        // Returns localization keys in the same $-prefixed form that the parent screen passes to
        // getLocalizedText.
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
        // A retry also goes through the delay and replaces any pending search.
        mHandler.removeCallbacks(mRequestRunnable);
        mHandler.postDelayed(mRequestRunnable, REQUEST_DELAY_MILLIS);
    }

    /**
     * Reads mQuery when it runs, not when it was posted, so a delayed search always uses the
     * latest query.
     */
    private class RequestRunnable implements Runnable {

        @Override
        public void run() {
            // Without a view the search waits for onViewCreated, which runs it for a stored query.
            if (mVisibleController == null) {
                return;
            }
            mVisibleController.setVisibleState(ContentVisibleState.LOADING);

            // The result returns to this fragment's onRequestSuccess or onRequestFailure.
            getSpiceHelper().executeRequest(new ProfileSearchByNickNameRequest(mQuery), FeedSearchNicknameFragment.this);
        }
    }

}
