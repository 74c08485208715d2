/*
 * Lists tags matching the query on one page of the feed search screen. The parent sends each edit
 * through onQueryChanged; non-empty changes are posted to a Handler with a 1000 ms delay,
 * replacing any pending post, and RequestRunnable then shows loading and runs a tags request with
 * this fragment as listener. Success replaces the adapter's items with the returned tags; failure
 * goes to the visibility controller. The query survives in instance state and is searched at once
 * when the view is rebuilt. Tapping a tag opens a FeedFragment built from its name.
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
import gs.kama.myfriends.app.adapter.feed.TagsAdapter;
import gs.kama.myfriends.app.api.model.Tags;
import gs.kama.myfriends.app.api.network.request.tags.TagsRequest;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleController;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleState;

public class FeedSearchTagsFragment extends BaseFragment implements RequestListener<Tags>, FeedSearchFragment.OnSearchQueryChangeListener, TagsAdapter.TagClickListener, ContentVisibleController.IErrorView {

    private static final String KEY_QUERY = "KEY_QUERY";

    /**
     * Delay for both typing and retries; an edit or retry within this window replaces the pending
     * search.
     */
    private static final int REQUEST_DELAY_MILLIS = 1000;

    public static FeedSearchTagsFragment newInstance() {

        final FeedSearchTagsFragment fragment = new FeedSearchTagsFragment();

        return fragment;
    }

    private final Handler mHandler = new Handler();
    private final RequestRunnable mRequestRunnable = new RequestRunnable();

    private String mQuery;
    private TagsAdapter mAdapter;
    private ContentVisibleController mVisibleController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new TagsAdapter(getActivity(), this);

        // No saved state on first creation, so the query starts as null.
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

        // Once set, the controller lets RequestRunnable and updateListVisibility update the UI;
        // before that both return without doing anything.
        mVisibleController = new ContentVisibleController(getPageFragment().getView(), view, this);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        // Toolbar height is only known after layout, so the top padding of toolbar plus
        // tabs_height is applied in a posted runnable.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int topEdge = getPageFragment().getToolbar().getHeight() + getResources().getDimensionPixelSize(R.dimen.tabs_height);
                recyclerView.setPadding(0, topEdge, 0, 0);
            }
        });

        // A stored non-empty query runs immediately rather than after the delay.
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
    public void onRequestSuccess(Tags tags) {

        // Returned tags replace the current items.
        mAdapter.setItems(tags);
        updateListVisibility();
    }

    @Override
    public void onRequestFailure(SpiceException exception) {
        updateListVisibility(exception);
    }

    @Override
    public void onQueryChanged(String query) {
        // An equal query, ignoring case, is skipped, which stops the parent's setText on a tab
        // switch from starting a new search.
        if (query == null || !query.equalsIgnoreCase(mQuery)) {
            mQuery = query;

            // please initiate new request only after X ms(scheduling it to X ms later according to documentation in Handler class)
            mHandler.removeCallbacks(mRequestRunnable);
            // An empty or null query clears the list right away with no request.
            if (TextUtils.isEmpty(query)) {
                mAdapter.clear();
                updateListVisibility();
            } else {
                mHandler.postDelayed(mRequestRunnable, REQUEST_DELAY_MILLIS);
            }
        }
    }

    @Override
    public void onTagClick(String name) {
        // Opens a FeedFragment for the tapped tag's name as a child screen.
        getNavigationManager().addChild(FeedFragment.newInstance(name));
    }

    @Override
    public String getQuery() {
        return mQuery;
    }

    protected void updateListVisibility() {
        updateListVisibility(null);
    }

    protected void updateListVisibility(SpiceException exception) {
        // Calls made before the view exists are ignored.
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
        // Retry cancels any pending search and schedules a fresh one after the usual delay.
        mHandler.removeCallbacks(mRequestRunnable);
        mHandler.postDelayed(mRequestRunnable, REQUEST_DELAY_MILLIS);
    }

    private class RequestRunnable implements Runnable {

        @Override
        public void run() {
            // Without a view the search waits for onViewCreated, which runs it for a stored query.
            if (mVisibleController == null) {
                return;
            }
            mVisibleController.setVisibleState(ContentVisibleState.LOADING);

            // The response comes back to onRequestSuccess or onRequestFailure on this fragment.
            getSpiceHelper().executeRequest(new TagsRequest(mQuery), FeedSearchTagsFragment.this);
        }
    }

}
