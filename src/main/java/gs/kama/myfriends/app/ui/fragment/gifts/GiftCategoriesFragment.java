/*
 * Shows the gift categories as pager tabs for the user whose id is passed to newInstance. After
 * the activity is created it loads that user's profile, and only when that succeeds does it load
 * the category list. The profile and the categories then go to the inner adapter, which builds one
 * GiftsListFragment page per category. Building the options menu separately fetches the coin
 * balance into the toolbar, and tapping the balance opens the gold pack list. A GiftPresentedEvent
 * from the event bus pops this screen off the navigation back stack.
 */
package gs.kama.myfriends.app.ui.fragment.gifts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.gift.GiftCategory;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.network.request.balance.BalanceCoinsRequest;
import gs.kama.myfriends.app.api.network.request.gift.GiftCategoryRequest;
import gs.kama.myfriends.app.api.network.request.profile.ProfileRequest;
import gs.kama.myfriends.app.event.gifts.GiftEvent;
import gs.kama.myfriends.app.event.gifts.GiftEventListener;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.fragment.purchases.GoldPackListFragment;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.UIUtils;

public class GiftCategoriesFragment extends PageFragment implements
      RequestListener<GiftCategory.List>, GiftEventListener.GiftPresented {

    /**
     * Bundle key under which newInstance stores the user id and onCreate reads it back.
     */
    private static final String EXTRA_KEY_USER_ID = "EXTRA_KEY_USER_ID";

    private String mUserId;
    /**
     * Null until the profile request succeeds. Once set, onActivityCreated skips both the profile
     * and the category requests, because the category request is only chained from the profile
     * callback.
     */
    private Profile mProfile;
    /**
     * Assigned only when the menu item and its action view exist, so the balance callback has to
     * check it for null.
     */
    private TextView mUserCoinsTextView;
    /**
     * Created once in onCreate and outlives the view, so a recreated pager gets the same adapter
     * and keeps the categories already loaded.
     */
    private GiftsCategoryPageAdapter mAdapter;
    private ViewPager mPager;

    public static GiftCategoriesFragment newInstance(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_KEY_USER_ID, userId);
        GiftCategoriesFragment fragment = new GiftCategoriesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, not just while the view exists; onDestroy
        // undoes it.
        getEventBus().register(this);
        getAnalyticsEventSender().giftsPageOpened();
        mUserId = getArguments().getString(EXTRA_KEY_USER_ID);
        // Uses the child fragment manager so the category pages are nested inside this fragment.
        mAdapter = new GiftsCategoryPageAdapter(getChildFragmentManager());
    }

    @Override protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                                 @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gift_categories, container, false);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPager = (ViewPager) view.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // Binds the tab strip after the adapter is set, so it can read the page count and titles.
        getTabs().setViewPager(mPager);
        getTabs().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only a page selection is reported to analytics; the scroll callbacks do nothing.
                getAnalyticsEventSender().giftsCategoryChange();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enabling the menu leads to onCreateOptionsMenu, which is also where the coin balance
        // request starts.
        setHasOptionsMenu(true);
        if (mProfile == null) {
            performProfileRequest();
        }
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        createUserCoinsMenu(menu, inflater);
    }

    private void createUserCoinsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_user_coins, menu);
        MenuItem userCoinsMenu = menu.findItem(R.id.menu_item_user_coins);
        // findItem returns null when the inflated menu lacks the id; in that case no click handler
        // is set and no balance request is made.
        if (userCoinsMenu != null) {
            mUserCoinsTextView = (TextView) MenuItemCompat.getActionView(userCoinsMenu).findViewById(R.id.user_coins_value);
            MenuItemCompat.getActionView(userCoinsMenu).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    getNavigationManager().addChild(GoldPackListFragment.newInstance());
                }
            });
            // Runs every time the menu is built, so the balance is fetched again whenever the menu
            // is recreated.
            performUserCoinsRequest();
        }
    }

    private void performUserCoinsRequest() {
        getSpiceHelper().executeRequest(new BalanceCoinsRequest(), new RequestListener<Integer>() {
            @Override
            public void onRequestSuccess(Integer result) {
                if (mUserCoinsTextView != null) {
                    mUserCoinsTextView.setText(UIUtils.getFormattedAmount(result.intValue()));
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                DialogUtils.showError(getActivity(), spiceException);
            }
        });
    }

    private void performProfileRequest() {
        getSpiceHelper().executeRequest(new ProfileRequest(mUserId), new RequestListener<ProfileWrapper>() {
            @Override
            public void onRequestSuccess(ProfileWrapper result) {
                // A null wrapper is silently ignored: no profile is stored, no categories are
                // requested and no error is shown.
                if (result != null) {
                    mProfile = result.getProfile();
                    // Categories are requested only after the profile is known, because every
                    // category page is created with that profile.
                    performGiftCategoryTabsRequest();
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                DialogUtils.showError(getActivity(), spiceException);
            }
        });
    }

    private void performGiftCategoryTabsRequest() {
        // This fragment is the listener, so the result arrives in
        // onRequestSuccess/onRequestFailure below.
        getSpiceHelper().executeRequest(new GiftCategoryRequest(), this);
    }

    @Override public void onRequestSuccess(GiftCategory.List giftCategories) {
        if (giftCategories != null) {
            mAdapter.setGiftCategories(mProfile, giftCategories);
            // Keeps every category page alive. For example, 5 categories give a limit of 4, so all
            // five pages stay in memory. An empty list gives -1, which ViewPager replaces with its
            // default of 1.
            mPager.setOffscreenPageLimit(mAdapter.getCount() - 1);
        }
    }

    @Override public boolean isTabsUsable() {
        return true;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        // Handles only failures of the category request; the profile and balance requests have
        // their own listeners.
        DialogUtils.showError(getActivity(), spiceException);
    }

    @Override
    public ToolbarHomeButtonType getToolbarHomeButtonType() {
        return ToolbarHomeButtonType.BACK;
    }

    @Override
    protected int getStatusBarColorId() {
        return R.color.theme_gift_primary_dark;
    }

    @Override
    public int getToolbarBarColorId() {
        return R.color.theme_gift_primary;
    }

    @Override
    protected String getGoogleAnalyticsScreenView() {
        return "Gift categories Screen";
    }

    @Override
    protected String getTitleKey() {
        return "$profile.gifts";
    }

    @Override
    public void onEventMainThread(GiftEvent.GiftPresentedEvent event) {
        // Leaves the category screen by popping the navigation back stack whenever a gift has been
        // presented.
        getNavigationManager().popBackStack();
    }

    @Override
    public void onDestroy() {
        getEventBus().unregister(this);
        super.onDestroy();
    }
    
    /**
     * An inner class rather than a static one, so it can call the outer fragment's
     * getLocalizedTextByCode for tab titles.
     */
    public class GiftsCategoryPageAdapter extends FragmentPagerAdapter {

        private GiftCategory.List mGiftCategories;
        /**
         * The profile handed to every page; it is set together with the categories.
         */
        private Profile mProfile;
        
        public GiftsCategoryPageAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setGiftCategories(Profile profile, GiftCategory.List giftCategories) {
            mProfile = profile;
            mGiftCategories = giftCategories;
            // Makes the pager and the bound tabs re-read getCount and the titles.
            notifyDataSetChanged();
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            // The title is the localized text for the category's code, not a field of the category
            // itself.
            return getLocalizedTextByCode(mGiftCategories.get(position).getCode());
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the manager has no fragment for the
            // position yet. Pages that already exist keep the category and profile they were
            // created with.
            return GiftsListFragment.newInstance(mGiftCategories.get(position), mProfile);
        }

        @Override
        public int getCount() {
            // Returns zero until setGiftCategories runs, so the pager starts out with no pages.
            return mGiftCategories != null ? mGiftCategories.size() : 0;
        }
    }
}
