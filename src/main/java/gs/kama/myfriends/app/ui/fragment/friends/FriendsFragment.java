/*
 * Hosts a tabbed pager of friend-list pages for either the signed-in user (no user id argument) or
 * another user, and routes everything to the child pages. FriendsPageAdapter supplies the pages,
 * and each loop here skips pages the adapter has not created yet. Comet events from the event bus
 * fan out to every page: online changes always, subscription changes only for the user's own
 * lists. Search text passes through QueryHandler, which waits 500 ms and then filters only the
 * page that was current when typing happened. mAdapter and mViewPager are set in onViewCreated,
 * and onActivityCreated, queryTextChange and the search callbacks use them without null checks.
 */
package gs.kama.myfriends.app.ui.fragment.friends;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.friends.FriendsPageAdapter;
import gs.kama.myfriends.app.event.comet.CometEvent;
import gs.kama.myfriends.app.event.comet.CometEventListener;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.view.pager.ExViewPager;
import gs.kama.myfriends.app.util.PrefUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class FriendsFragment extends AbstractSearchUserFragment implements CometEventListener.OnlineChanged, CometEventListener.SubscriptionChanged {

    /**
     * An absent or null value here means the fragment shows the signed-in user's own lists.
     */
    private static final String ARG_USER_ID = "ARG_USER_ID";
    private static final String ARG_CURRENT_TAB = "ARG_CURRENT_TAB";

    public static FriendsFragment newInstance() {
        return new FriendsFragment();
    }

    public static FriendsFragment newInstance(int currentTab) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_CURRENT_TAB, currentTab);
        FriendsFragment friendsFragment = new FriendsFragment();
        friendsFragment.setArguments(arguments);
        return friendsFragment;
    }

    public static FriendsFragment newInstance(String userId, int currentTab) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_USER_ID, userId);
        arguments.putInt(ARG_CURRENT_TAB, currentTab);
        FriendsFragment friendsFragment = new FriendsFragment();
        friendsFragment.setArguments(arguments);
        return friendsFragment;
    }

    /**
     * Stays -1 unless another user's profile was opened on a valid tab; a value of 0 or more makes
     * the toolbar home button BACK.
     */
    private int mShowTabCurrent = -1;
    private FriendsPageAdapter mAdapter;
    private QueryHandler mQueryHandler;
    private ExViewPager mViewPager;
    private View mSearchButton;
    private String mUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events can arrive before the
        // view exists; the event handlers guard against the null pager and adapter.
        getEventBus().register(this);

        Bundle arguments = getArguments();
        if (arguments != null) {
            mUserId = arguments.getString(ARG_USER_ID);
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friends, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new FriendsPageAdapter(this, mUserId);
        mQueryHandler = new QueryHandler(mAdapter);
        mViewPager = (ExViewPager) view.findViewById(R.id.pager);
        // Keeps up to two pages on each side of the current one attached, so neighbouring pages
        // can still receive broadcasts and selection calls.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mAdapter);
        mSearchButton = view.findViewById(R.id.search_nickname_button);
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search button opens the nickname search as a child screen instead of
                // filtering the current list.
                getNavigationManager().addChild(SearchNicknameFragment.newInstance());
            }
        });
        getTabs().setViewPager(mViewPager);
        getTabs().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                PrefUtils.setTabOpenedFriends(getContext(), mViewPager.getCurrentItem());
                getAnalyticsEventSender().friendsTabClick(position);

                // Each page that exists gets exactly one of selected or unselected, so only the
                // page at position counts as active.
                if (mAdapter != null) {
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        AbstractFriendsListFragment fragment = (AbstractFriendsListFragment) mAdapter.getFragment(i);
                        if (fragment != null) {
                            if (position == i) {
                                fragment.onFragmentSelected();
                            } else {
                                fragment.onFragmentUnselected();
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onDestroy() {
        getEventBus().unregister(this);
        // Drops any pending delayed filter, so it cannot run against pages after the fragment is
        // destroyed.
        if (mQueryHandler != null) {
            mQueryHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected NavigationItem.NavigationItemId getPage() {
        return NavigationItem.NavigationItemId.Friends;
    }

    @Override
    public int getToolbarBarColorId() {
        return R.color.theme_friends_primary;
    }

    @Override
    protected String getGoogleAnalyticsScreenView() {
        return "Friends Screen";
    }

    @Override
    public boolean isTabsUsable() {
        return true;
    }

    @Override
    protected boolean isTabScrollable() {
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Example: newInstance(2) has no user id, so it is the own profile and the pager just
            // moves to tab 2; newInstance("u", 1) keeps mShowTabCurrent at 1 and switches the home
            // indicator to BACK.
            final boolean isOwnProfile = arguments.getString(ARG_USER_ID, null) == null;
            final int tab = arguments.getInt(ARG_CURRENT_TAB, -1);
            mShowTabCurrent = -1;
            // A missing tab (-1 default) or an index at or beyond the adapter's count is ignored,
            // and the pager keeps its default page.
            if (tab >= 0 && tab < mAdapter.getCount()) {
                if (isOwnProfile) {
                    mViewPager.setCurrentItem(tab);
                } else {
                    mShowTabCurrent = tab;
                    setHomeAsUpIndicator(PageFragment.ToolbarHomeButtonType.BACK);
                    mViewPager.setCurrentItem(mShowTabCurrent);
                }
                if (getTabs() != null) {
                    // The tab strip's selection update is posted to run later on the tab view's
                    // queue instead of being called directly here.
                    getTabs().post(new Runnable() {
                        @Override
                        public void run() {
                            getTabs().onPageSelected(tab);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void queryTextChange(String query) {
        // The page index is captured now, so a filter that fires later still targets the page that
        // was current when the text changed.
        mQueryHandler.query(mViewPager.getCurrentItem(), query);
    }

    @Override
    protected void menuItemActionExpand() {
        // Swiping is locked while search is open, so the page being filtered stays the visible
        // one.
        mViewPager.setPagingEnabled(false);
        notifySearchViewUpdated(true);
    }

    @Override
    protected void menuItemActionCollapse() {
        mViewPager.setPagingEnabled(true);
        AbstractFriendsListFragment fragment = (AbstractFriendsListFragment) mAdapter.getFragment(mViewPager.getCurrentItem());
        // The search adapter is reset only on a page that is resumed and visible; other pages keep
        // their state.
        if (fragment != null && fragment.isResumed() && fragment.isVisible()) {
            fragment.resetSearchAdapter();
        }
        notifySearchViewUpdated(false);
    }

    @Override
    public PageFragment.ToolbarHomeButtonType getToolbarHomeButtonType() {
        return mShowTabCurrent >= 0 ? PageFragment.ToolbarHomeButtonType.BACK : super.getToolbarHomeButtonType();
    }

    @Override
    protected String getTitleKey() {
        return "$menu.friends";
    }

    @Override
    public void switchToPage(int pageType) {
        if (mViewPager != null) {
            // Calls made before the view exists are dropped, not queued.
            mViewPager.setCurrentItem(pageType);
        }
    }

    @Override
    public void onEventMainThread(CometEvent.OnlineChanged event) {
        if (mViewPager != null && mAdapter != null) {
            int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                AbstractFriendsListFragment fragment = (AbstractFriendsListFragment) mAdapter.getFragment(i);
                if (fragment != null) {
                    fragment.updateOnlineStatus(event.getMessage().getProfile());
                }
            }
        }
    }

    @Override
    public void onEventMainThread(CometEvent.SubscriptionChanged event) {
        // Subscription changes are forwarded only when mUserId is null or empty, meaning the lists
        // on screen are the signed-in user's own.
        if (mViewPager != null && mAdapter != null && TextUtils.isEmpty(mUserId)) {
            int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                AbstractFriendsListFragment fragment = (AbstractFriendsListFragment) mAdapter.getFragment(i);
                if (fragment != null) {
                    fragment.subscriptionChanged(event.getMessage());
                }
            }
        }
    }

    @Override
    public List<View> getFabButtons() {
        List<View> fabButtons = new ArrayList<>();
        fabButtons.add(mSearchButton);
        return fabButtons;
    }

    /**
     * Uses mAdapter without a null check, so it must only run after onViewCreated.
     */
    public void notifySearchViewUpdated(boolean showed) {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            AbstractFriendsListFragment fragment = (AbstractFriendsListFragment) mAdapter.getFragment(i);
            if (fragment != null) {
                fragment.onSearchViewUpdate(showed);
            }
        }
    }

    /**
     * Static with only a SoftReference to the adapter, so a pending message does not keep the
     * fragment strongly reachable. Created in onViewCreated on the main thread, it runs on the
     * main looper.
     */
    private static class QueryHandler extends Handler {
        private final SoftReference<FriendsPageAdapter> mAdapterReference;
        private static final long QUERY_DELAY = 500;

        private int mPage;
        private String mQuery;

        private QueryHandler(FriendsPageAdapter adapter) {
            mAdapterReference = new SoftReference<>(adapter);
        }

        public void query(int page, String query) {
            mPage = page;
            mQuery = query;
            // Each call cancels the pending filter, so typing "a", "ab", "abc" within 500 ms
            // filters once, for "abc", 500 ms after the last key.
            removeCallbacksAndMessages(null);
            if (TextUtils.isEmpty(query)) {
                // An empty query is sent at once so clearing the search restores the list with no
                // delay.
                sendEmptyMessage(0);
            } else {
                sendEmptyMessageDelayed(0, QUERY_DELAY);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // If the adapter has been reclaimed, the message is dropped. mPage and mQuery hold the
            // latest call's values, not the values from when the message was queued.
            FriendsPageAdapter adapter = mAdapterReference.get();
            if (adapter != null) {
                AbstractFriendsListFragment fragment = (AbstractFriendsListFragment) adapter.getFragment(mPage);
                if (fragment != null && fragment.isResumed() && fragment.isVisible()) {
                    fragment.filter(mQuery);
                }
            }
        }
    }
}
