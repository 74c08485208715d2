/*
 * Builds and runs the app's navigation drawer: a list view topped by an account header (avatar,
 * name, coin balance, VIP mark) that shows either a main list of sections or a short list of
 * settings and logout, swapped by toggling the checked state of the name view. onCreate builds
 * both adapters and registers on the event bus, onCreateView inflates the views, and
 * onActivityCreated either restores from the saved bundle or fires the profile, coin balance and
 * contest points requests. The host activity must call setup with the container id and
 * DrawerLayout before the drawer is opened or closed. Choosing an entry only records its id and
 * closes the drawer, and the drawer-closed callback then posts NavigationEvent.ItemSelected.
 * Event-bus handlers and the drawer-open callback keep the profile, coins, contest points and the
 * notification bubble on the drawer icon current.
 */
package gs.kama.myfriends.app.ui.fragment;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.NavigationDrawerAdapter;
import gs.kama.myfriends.app.api.model.CounterType;
import gs.kama.myfriends.app.api.model.contest.ContestTask;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.network.request.balance.BalanceCoinsRequest;
import gs.kama.myfriends.app.api.network.request.contest.ContestPointsRequest;
import gs.kama.myfriends.app.api.network.request.profile.ProfileRequest;
import gs.kama.myfriends.app.event.NavigationEvent;
import gs.kama.myfriends.app.event.comet.CometEvent;
import gs.kama.myfriends.app.event.comet.CometEventListener;
import gs.kama.myfriends.app.event.common.AppStateChangeEvent;
import gs.kama.myfriends.app.event.common.AppStateChangeEventListener;
import gs.kama.myfriends.app.event.profile.ProfileEvent;
import gs.kama.myfriends.app.event.profile.ProfileEventListener;
import gs.kama.myfriends.app.event.purchases.IabHelperEvent;
import gs.kama.myfriends.app.event.purchases.PurchaseEventListener;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.ui.fragment.chats.ChatsFragment;
import gs.kama.myfriends.app.ui.fragment.common.Counters;
import gs.kama.myfriends.app.ui.fragment.purchases.GoldPackListFragment;
import gs.kama.myfriends.app.ui.fragment.purchases.PremiumAccountFragment;
import gs.kama.myfriends.app.ui.view.ExActionBarDrawerToggle;
import gs.kama.myfriends.app.ui.view.drawable.DrawerIconDrawable;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleController;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleState;
import gs.kama.myfriends.app.ui.view.locale.CheckedTextView;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.ExternalLinkHandler;
import gs.kama.myfriends.app.util.KeyboardUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.PicassoUtils;
import gs.kama.myfriends.app.util.UIUtils;

import java.util.ArrayList;

public class NavigationDrawerFragment extends BaseFragment
        implements RequestListener<ProfileWrapper>, AdapterView.OnItemClickListener, View.OnClickListener,
        PurchaseEventListener.UpdateGoldPack,
        ProfileEventListener.AvatarUpdated,
        ProfileEventListener.UserCoinsRequest,
        ProfileEventListener.UserCoinsRequested,
        PurchaseEventListener.UpdateSubscription,
        PurchaseEventListener.BuyGoldPackFinished,
        ProfileEventListener.ProfileSelfUpdated,
        CometEventListener.CounterChanged,
        CometEventListener.AvatarDeclineNotification,
        CometEventListener.ContestNotification,
        AppStateChangeEventListener {

    /**
     * Bundle keys written by onSaveInstanceState and read back in onActivityCreated; each key has
     * to keep its writer and reader in step.
     */
    private static final String SAVED_INSTANCE_SELECTED_ITEM_MAIN_LIST = "SAVED_INSTANCE_SELECTED_ITEM_MAIN_LIST";
    private static final String SAVED_INSTANCE_PROFILE = "SAVED_INSTANCE_PROFILE";
    private static final String SAVED_INSTANCE_COINS = "SAVED_INSTANCE_COINS";
    private static final String SAVED_INSTANCE_CHOICE_ADAPTER = "SAVED_INSTANCE_CHOICE_ADAPTER";
    private static final String SAVED_QUEST_POINTS = "SAVED_QUEST_POINTS";

    private ListView mListView;

    private View mAccountInfoView;

    @Nullable
    private ProfileWrapper mProfile;

    private TextView mCoinsTextView;
    private ImageView mAvatarImageView;
    private CheckedTextView mNameTextView;
    private TextView mVipIcon;

    /**
     * Avatar storage id from the last successful profile response; zero means none was seen yet,
     * which updateUserAvatar treats as a reason to refetch.
     */
    private long mLastAvatarStorageId;

    /**
     * Switches the account header between loading, content and empty states; it is created in
     * onViewCreated, so no profile request may run before that.
     */
    private ContentVisibleController mVisibleController;

    /**
     * Both adapters share the one list view and only one is attached at a time, chosen by
     * mNameTextView's checked state.
     */
    private NavigationDrawerAdapter mAdapterMainList;
    private NavigationDrawerAdapter mAdapterShortList;

    /**
     * Created in setup; onConfigurationChanged dereferences it, so setup must have run before any
     * configuration change is forwarded here.
     */
    private ExActionBarDrawerToggle mActionBarDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    /**
     * The last chosen id, kept across state saves and used to restore the highlight.
     */
    private NavigationItem.NavigationItemId mSelectedItemMainList;
    /**
     * The pending id, consumed and nulled by the drawer-closed callback so each choice posts its
     * navigation event at most once.
     */
    private NavigationItem.NavigationItemId mSelectedItem;

    private DrawerIconDrawable mDrawerIconDrawable;
    private TextView mContestPointsTextView;
    /**
     * Set by a failing contest or balance request and cleared on success; onDrawerOpened retries
     * whichever request has its flag set.
     */
    private boolean mContestPointsRequestError;
    /**
     * Sum of contest task points, saved in the bundle so a restore can redraw it without a
     * request.
     */
    private int mQuestPoints;
    private boolean mBalanceRequestError;

    /**
     * Set by an avatar-decline notification and consumed by the next successful profile response.
     */
    private boolean mAvatarDeclined;

    public NavigationDrawerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Menu icon carrying the notification count bubble, exposed through getMainDrawerIcon.
        mDrawerIconDrawable = new DrawerIconDrawable(getActivity(), R.drawable.ic_menu_white);

        // The order of this list defines adapter positions, which onItemClick reaches by
        // subtracting the header rows from the clicked position.
        ArrayList<NavigationItem> mainList = new ArrayList<>();
        mainList.add(new NavigationItem(NavigationItem.NavigationItemId.Feed, R.drawable.feed_menu_icon, true));
        mainList.add(new NavigationItem(NavigationItem.NavigationItemId.Search, R.drawable.people_menu_icon, true));
        mainList.add(new NavigationItem(NavigationItem.NavigationItemId.Wishes, R.drawable.wishes_menu_icon, true));
        mainList.add(new NavigationItem(NavigationItem.NavigationItemId.Dialogs, R.drawable.dialogues_menu_icon, true));
        mainList.add(
            new NavigationItem(NavigationItem.NavigationItemId.Notifications, R.drawable.notifications_menu_icon,
                               true));

        mAdapterMainList = new NavigationDrawerAdapter(getActivity(), R.layout.list_item_navigation, mainList);

        ArrayList<NavigationItem> shortList = new ArrayList<>();

        shortList.add(new NavigationItem(NavigationItem.NavigationItemId.Settings, R.drawable.settings_menu_icon, true));
        shortList.add(new NavigationItem(NavigationItem.NavigationItemId.Logout, R.drawable.logout_menu_icon, false));

        mAdapterShortList = new NavigationDrawerAdapter(getActivity(), R.layout.list_item_navigation, shortList);
        // The short list starts with no highlighted row.
        mAdapterShortList.resetSelection();

        // Registration here is paired with unregistering in onDestroy, so the event handlers below
        // live for the whole fragment, not just its view.
        getEventBus().register(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        mListView = (ListView) view.findViewById(R.id.navigate_list);

        // The header is inflated against the list for its layout params but not attached;
        // addHeaderView below adds it as a non-selectable row, so taps on its children reach
        // onClick instead of onItemClick.
        mAccountInfoView = getActivity().getLayoutInflater().inflate(R.layout.list_header_account_info, mListView, false);
        mAvatarImageView = (ImageView) mAccountInfoView.findViewById(R.id.avatarImageView);
        mAvatarImageView.setOnClickListener(this);
        mCoinsTextView = (TextView) mAccountInfoView.findViewById(R.id.user_coins);
        mCoinsTextView.setOnClickListener(this);
        mVipIcon = (TextView) mAccountInfoView.findViewById(R.id.vip_account_mark);
        mVipIcon.setOnClickListener(this);
        mNameTextView = (CheckedTextView) mAccountInfoView.findViewById(R.id.nameTextView);
        mNameTextView.setOnClickListener(this);

        // The header is added before setAdapter; before API 19 ListView rejects a header added
        // after an adapter is set.
        mListView.addHeaderView(mAccountInfoView, null, false);

        mListView.setAdapter(mAdapterMainList);
        mListView.setOnItemClickListener(this);

        // On Lollipop and later a new drawable from the resource's constant state becomes the list
        // selector, which setHeaderColor later recolors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable selectableItemBackground = getResources().getDrawable(R.drawable.tab_background_default);
            if (selectableItemBackground != null) {
                Drawable.ConstantState constantState = selectableItemBackground.getConstantState();
                if (constantState != null) {
                    Drawable selectorDrawable = constantState.newDrawable();
                    mListView.setSelector(selectorDrawable);
                }
            }
        }

        // Contest
        boolean contestEnabled = App.getMetadata().getContest() != null && App.getMetadata().getContest().isEnabled();

        // The contest section shows only when metadata has a contest that is enabled; its points
        // are still requested in onActivityCreated either way.
        View questLayout = view.findViewById(R.id.contest_layout);
        questLayout.setOnClickListener(this);
        questLayout.setVisibility(contestEnabled ? View.VISIBLE : View.GONE);
        mContestPointsTextView = (TextView) view.findViewById(R.id.contest_points);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mVisibleController = new ContentVisibleController(mAccountInfoView);
        android.widget.TextView buildVersionTextView = (android.widget.TextView) view.findViewById(R.id.build_version);
        buildVersionTextView.setVisibility(View.GONE);

        // Seeds the bubble with the current counter totals before any counter event arrives.
        int count = getNotificationCount();
        mDrawerIconDrawable.setCount(count);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On restore no request is sent: the saved profile, coin text, list choice and quest
        // points repopulate the views. onSaveInstanceState always writes the quest points key, so
        // the containsKey check only skips it for bundles from elsewhere.
        if (savedInstanceState != null) {
            mSelectedItemMainList =
                (NavigationItem.NavigationItemId) savedInstanceState.getSerializable(SAVED_INSTANCE_SELECTED_ITEM_MAIN_LIST);
            showProfileData((ProfileWrapper) savedInstanceState.getSerializable(SAVED_INSTANCE_PROFILE));
            mCoinsTextView.setText(savedInstanceState.getString(SAVED_INSTANCE_COINS));
            mNameTextView.setChecked(savedInstanceState.getBoolean(SAVED_INSTANCE_CHOICE_ADAPTER));
            if (savedInstanceState.containsKey(SAVED_QUEST_POINTS)) {
                mQuestPoints = savedInstanceState.getInt(SAVED_QUEST_POINTS);
                setQuestPointsText(mQuestPoints);
            }

            // The checked state restored just above must be applied before this call so the right
            // adapter gets attached, and only then is the saved id highlighted.
            selectAdapterList();
            setSelectedItem(mSelectedItemMainList);
            setupVipIcon();
        } else {
            // Fresh start: three independent requests; only the profile request shows the loading
            // state.
            performProfileSelfRequest(true);
            performUserCoinsRequest();
            performContestPointsRequest();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(SAVED_INSTANCE_SELECTED_ITEM_MAIN_LIST, mSelectedItemMainList);
        outState.putSerializable(SAVED_INSTANCE_PROFILE, mProfile);
        // Coins are saved as the displayed text, so a restore shows exactly the same formatted
        // balance.
        outState.putString(SAVED_INSTANCE_COINS, mCoinsTextView.getText().toString());
        outState.putBoolean(SAVED_INSTANCE_CHOICE_ADAPTER, mNameTextView.isChecked());
        outState.putInt(SAVED_QUEST_POINTS, mQuestPoints);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The clicked position counts header rows; with the one account header, tapping Feed gives
        // i = 1, which becomes adapter index 0.
        i -= mListView.getHeaderViewsCount();

        NavigationItem item;

        // A checked name view means the short list is the attached adapter, so the index is looked
        // up there.
        if (mNameTextView.isChecked()) {
            item = mAdapterShortList.getItem(i);
        } else {
            item = mAdapterMainList.getItem(i);
        }

        if (item != null && !item.isDivider()) {
            // Only selectable items move the highlight, and the other list's highlight is cleared
            // so one row is lit at a time; non-selectable items still go through selectDrawerItem.
            if (item.isSelectable()) {
                if (mNameTextView.isChecked()) {
                    mAdapterMainList.resetSelection();
                    mAdapterShortList.selectPosition(i);
                } else {
                    mAdapterMainList.selectPosition(i);
                    mAdapterShortList.resetSelection();
                }
            }
            selectDrawerItem(item.getId());
        }
    }

    /**
     * Highlights the row for an id chosen outside the drawer. Profile has no row, so both lists
     * are cleared; otherwise the main list is searched first, then the short list, and an id found
     * in neither leaves the current highlight unchanged.
     */
    public void setSelectedItem(NavigationItem.NavigationItemId id) {
        if (mAdapterMainList != null) {
            if (id == NavigationItem.NavigationItemId.Profile) {
                mAdapterMainList.resetSelection();
                mAdapterShortList.resetSelection();
                return;
            }

            for (int i = 0; i < mAdapterMainList.getCount(); i++) {
                NavigationItem item = mAdapterMainList.getItem(i);
                if (item != null && item.getId() == id) {
                    mAdapterMainList.selectPosition(i);
                    mAdapterShortList.resetSelection();
                    return;
                }
            }

            if (mAdapterShortList != null) {
                for (int i = 0; i < mAdapterShortList.getCount(); i++) {
                    NavigationItem item = mAdapterShortList.getItem(i);
                    if (item != null && item.getId() == id) {
                        mAdapterShortList.selectPosition(i);
                        mAdapterMainList.resetSelection();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Forces the main list back into the list view and highlights the last chosen id; it does
     * nothing before the view exists.
     */
    public void restoreSelectedItemMainList() {
        if (mNameTextView != null) {
            mNameTextView.setChecked(false);
            selectAdapterList();
            setSelectedItem(mSelectedItemMainList);
        }
    }

    /**
     * Applies one color to both adapters' selected rows, the list selector and the header
     * background; invalidateViews redraws rows already on screen. Each part is null-checked, so
     * this can be called before or after the view exists.
     */
    public void setHeaderColor(int color) {
        if (mAdapterMainList != null) {
            mAdapterMainList.setSelectedColor(color);
        }
        if (mAdapterShortList != null) {
            mAdapterShortList.setSelectedColor(color);
        }

        if (mListView != null) {
            updateBackgroundColor(mListView.getSelector(), color);

            mListView.invalidateViews();
        }

        if (mAccountInfoView != null) {
            mAccountInfoView.setBackgroundColor(color);
        }
    }

    /**
     * A RippleDrawable gets its ripple color replaced; any other drawable is tinted with SRC_IN,
     * which keeps its alpha shape but replaces its color.
     */
    @SuppressWarnings("deprecation")
    private void updateBackgroundColor(Drawable drawable, int color) {
        if (drawable != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && drawable instanceof RippleDrawable) {
                RippleDrawable rippleDrawable = (RippleDrawable) drawable;
                rippleDrawable.setColor(ColorStateList.valueOf(color));
            } else {
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Both fields get the id: one remembers it for restoring the highlight, the other is posted
     * once the drawer has closed.
     */
    private void selectDrawerItem(NavigationItem.NavigationItemId id) {
        mSelectedItemMainList = id;
        mSelectedItem = id;

        closeDrawer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mActionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    private void selectAdapterList() {
        if (mNameTextView.isChecked()) {
            mListView.setAdapter(mAdapterShortList);
        } else {
            mListView.setAdapter(mAdapterMainList);
        }
    }

    /**
     * Handles the header views and the contest banner. The VIP mark opens the premium screen only
     * for non-VIP users; coins open the gold pack list; the name toggles between the two lists;
     * any other clicked view here, such as the avatar, selects Profile.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vip_account_mark:
                if (!getVipStatus()) {
                    getNavigationManager().addChild(PremiumAccountFragment.newInstance());
                    closeDrawer();
                }
                break;
            case R.id.user_coins:
                getNavigationManager().addChild(GoldPackListFragment.newInstance());
                closeDrawer();
                break;
            case R.id.nameTextView:
                mNameTextView.toggle();
                selectAdapterList();
                break;
            case R.id.contest_layout:
                getAnalyticsEventSender().contestMenuBannerClick();
                if (App.getMetadata().getContest() != null) {
                    ExternalLinkHandler.openExternalLink(getContext(),
                                                         getSpiceHelper(),
                                                         App.getMetadata().getContest().getContestUrl());
                }
                break;
            default:
                // Profile goes through the same deferred path as list items and is posted after
                // the drawer closes.
                selectDrawerItem(NavigationItem.NavigationItemId.Profile);
                if (mAdapterMainList != null) {
                    // Profile has no row, so the main list highlight is cleared; the short list
                    // highlight is left as it is.
                    mAdapterMainList.resetSelection();
                }
                break;
        }
    }

    /**
     * Only the profile request uses this fragment as listener. It updates the VIP mark, remembers
     * the avatar storage id, loads the avatar and sets the full name, and showProfileData then
     * stores the wrapper; a null wrapper or profile still moves the header to the content state.
     */
    @Override
    public void onRequestSuccess(ProfileWrapper profileWrapper) {
        Profile profile = null;
        if (profileWrapper != null) {
            profile = profileWrapper.getProfile();
        }
        if (profile != null) {
            setupVipIcon();

            mLastAvatarStorageId = profile.getAvatarStorageId();

            PicassoUtils.updateProfileAvatar(mAvatarImageView,
                                             getResources().getDimensionPixelSize(R.dimen.avatar_preview_drawer),
                                             profile);

            mNameTextView.setText(String.format("%s %s", profile.getName(), profile.getSurName()));
        }

        showProfileData(profileWrapper);
        // The flag is cleared before posting; since this fragment is registered for
        // AvatarUpdatedEvent, the post also triggers one more profile request here, and its
        // response finds the flag clear and does not post again.
        if (mAvatarDeclined) {
            mAvatarDeclined = false;
            getEventBus().post(new ProfileEvent.AvatarUpdatedEvent(false));
        }

    }

    @Override
    public void onRequestFailure(SpiceException e) {
        // A profile failure empties the header and shows an error dialog, whereas coin and contest
        // failures only set retry flags.
        setEmpty();
        DialogUtils.showError(getActivity(), e);
    }

    /**
     * Shared by the response path and the restore path; a null wrapper is stored as null and the
     * header still switches to content.
     */
    private void showProfileData(ProfileWrapper profileWrapper) {
        mProfile = profileWrapper;
        if (mProfile != null) {
            Profile profile = mProfile.getProfile();

            if (profile != null) {

                PicassoUtils.updateProfileAvatar(mAvatarImageView,
                                                 getResources().getDimensionPixelSize(R.dimen.avatar_preview_drawer),
                                                 profile);

                mNameTextView.setText(String.format("%s %s", profile.getName(), profile.getSurName()));
            }
        }

        mVisibleController.setVisibleState(ContentVisibleState.CONTENT);
    }

    @Override
    public void onEventMainThread(ProfileEvent.AvatarUpdatedEvent e) {
        performProfileSelfRequest(false);
    }

    /**
     * The cache is disabled so each call fetches fresh data; only the initial call shows the
     * loading state, so refreshes keep the current header visible.
     */
    private void performProfileSelfRequest(boolean initial) {
        ProfileRequest r = new ProfileRequest();
        r.setCacheEnabled(false);

        getSpiceHelper().executeRequest(r, this);

        if (initial) {
            mVisibleController.setVisibleState(ContentVisibleState.LOADING);
        }
    }

    private void setEmpty() {
        mVisibleController.setVisibleState(ContentVisibleState.EMPTY);
    }

    /**
     * Width becomes min(maximum width, screen width minus margin); with a 320px maximum, a 360px
     * screen and a 56px margin that is min(320, 304) = 304px. If the container is missing its
     * width is left untouched.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);

        if (mFragmentContainerView != null) {
            // We find the current drawer's maximum width, and then take into consideration the available screen space.
            // Our width should never be larger than the available screen size minus a margin so it's easy to realize that it's a drawer.
            int maximumDrawerWidth = getResources().getDimensionPixelSize(R.dimen.navigation_drawer_width_left);
            final int minimalSpaceToRemain = getResources().getDimensionPixelSize(R.dimen.navigation_drawer_margin);

            int width = Math.min(maximumDrawerWidth, UIUtils.getScreenSize(getContext()).x - minimalSpaceToRemain);

            ViewGroup.LayoutParams layoutParams = mFragmentContainerView.getLayoutParams();
            layoutParams.width = width;
            mFragmentContainerView.setLayoutParams(layoutParams);
        }

        mDrawerLayout = drawerLayout;

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerLayout.setScrimColor(getResources().getColor(R.color.navigation_drawer_dim));
        mActionBarDrawerToggle = new ExActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.app_name,
                                                             R.string.app_name) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                KeyboardUtils.hide(view);

                // When the fragment is no longer attached, the callback stops after hiding the
                // keyboard and touches no fragment helpers.
                if (!isAdded()) {
                    return;
                }

                // A null pending id means the drawer closed without a list choice, for example
                // after a swipe or after the coins tap, which opens its screen directly.
                if (mSelectedItem != null) {
                    NavigationEvent.ItemSelected event = new NavigationEvent.ItemSelected(mSelectedItem);

                    mSelectedItem = null;

                    getEventBus().post(event);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                KeyboardUtils.hide(drawerView);

                if (!isAdded()) {
                    return;
                }

                // Any action mode on the chats screen is ended when the drawer opens.
                Fragment contentFragment = getNavigationManager().getContentFragment();
                if (contentFragment instanceof ChatsFragment) {
                    ChatsFragment fragment = (ChatsFragment) contentFragment;
                    fragment.stopActionMode();
                }

                // Each opening refreshes the avatar if it changed and retries any balance or
                // contest request that failed.
                updateUserAvatar();
                if (mBalanceRequestError) {
                    performUserCoinsRequest();
                }
                if (mContestPointsRequestError) {
                    performContestPointsRequest();
                }
            }
        };

        mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);
    }

    /**
     * Compares the current user's avatar storage id with the one last loaded and refetches the
     * profile when they differ or when none was loaded yet (zero).
     */
    private void updateUserAvatar() {
        ProfileWrapper currentUser = ProfileWrapper.current();
        if (currentUser != null && currentUser.getProfile() != null) {
            if (mLastAvatarStorageId == 0 || (currentUser.getProfile().getAvatarStorageId() != mLastAvatarStorageId)) {
                performProfileSelfRequest(false);
            }
        }
    }

    public ExActionBarDrawerToggle getActionBarDrawerToggle() {
        return mActionBarDrawerToggle;
    }

    public void setActionBarDrawerToggle(ExActionBarDrawerToggle actionBarDrawerToggle) {
        mActionBarDrawerToggle = actionBarDrawerToggle;
    }

    /**
     * Both calls depend on setup having set the drawer layout and container view.
     */
    public void openDrawer() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    /**
     * Returns false before setup has provided a drawer layout.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
    }

    /**
     * A counter change refreshes the main list rows and the bubble count on the drawer icon.
     */
    @Override
    public void onEventMainThread(CometEvent.CounterChanged event) {
        if (mAdapterMainList != null) {
            mAdapterMainList.notifyDataSetChanged();
        }
        updateBubbleCounter();
    }

    @Override
    public void onEventMainThread(IabHelperEvent.BuySubscriptionEvent event) {
        setupVipIcon();
    }

    @Override
    public void onEventMainThread(IabHelperEvent.BuyGoldPackFinishedEvent event) {
        performUserCoinsRequest();
    }

    /**
     * The balance is not shown directly: it is posted as UserCoinsRequestedEvent, and this
     * fragment's own handler displays it, so other listeners receive the same value.
     */
    private void performUserCoinsRequest() {
        BalanceCoinsRequest request = new BalanceCoinsRequest();
        getSpiceHelper().executeRequest(request, new RequestListener<Integer>() {
            @Override
            public void onRequestSuccess(Integer coins) {
                mBalanceRequestError = false;
                getEventBus().post(new ProfileEvent.UserCoinsRequestedEvent(coins));
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mBalanceRequestError = true;
            }

        });
    }

    /**
     * Sums the points of the non-null tasks; tasks worth 10, null and 5 give 15, and an empty list
     * gives 0.
     */
    private void performContestPointsRequest() {
        ContestPointsRequest r = new ContestPointsRequest();
        getSpiceHelper().executeRequest(r, new RequestListener<ContestTask.List>() {
            @Override
            public void onRequestSuccess(ContestTask.List list) {
                mContestPointsRequestError = false;
                int points = 0;
                for (ContestTask task : list) {
                    if (task != null) {
                        points += task.getPoints();
                    }
                }
                mQuestPoints = points;
                setQuestPointsText(points);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                mContestPointsRequestError = true;
            }
        });
    }

    /**
     * Shows the number, a space, then the localized label at 14dip (the span's true flag means dip
     * units), so 15 becomes "15 " followed by the label.
     */
    private void setQuestPointsText(int points) {
        Spannable span = new SpannableString(Localization.getString("$contest.points"));
        span.setSpan(new AbsoluteSizeSpan(14, true), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        final SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(String.valueOf(points));
        sb.append(" ");
        sb.append(span);
        mContestPointsTextView.setText(sb);
    }

    @Override
    public void onEventMainThread(ProfileEvent.UserCoinsRequestEvent event) {
        performUserCoinsRequest();
    }

    @Override
    public void onEventMainThread(ProfileEvent.UserCoinsRequestedEvent event) {
        L.i("onCoinsUpdated() " + mCoinsTextView + " | " + event + " | " + event.getCoins());
        // A null balance leaves the text untouched; the color is white for a positive balance and
        // the disabled label color otherwise, and the coin icon is set only for a positive
        // balance.
        if (mCoinsTextView != null && event.getCoins() != null) {
            mCoinsTextView.setText(UIUtils.getFormattedAmount(event.getCoins()));
            mCoinsTextView.setTextColor(getColorLabelByState(event.getCoins() > 0));
            if (event.getCoins() > 0) {
                mCoinsTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.coin_mini_icn, 0, 0, 0);
            }
        }

        // The bubble is refreshed whether or not the balance was applied.
        updateBubbleCounter();
    }

    private void updateBubbleCounter() {
        // update bubble counter
        if (mDrawerIconDrawable != null) {
            int count = getNotificationCount();
            mDrawerIconDrawable.setCount(count);
        }
    }

    /**
     * The bubble shows the sum of the other-notifications, guests and chats counters.
     */
    private int getNotificationCount() {
        int count = 0;
        count += Counters.getOthersNotificationCount();
        count += Counters.get(CounterType.GUESTS);
        count += Counters.get(CounterType.CHATS);

        return count;
    }

    public Drawable getMainDrawerIcon() {
        return mDrawerIconDrawable;
    }

    /**
     * VIP status comes from the global current profile, not from mProfile.
     */
    private boolean getVipStatus() {
        ProfileWrapper currentProfile = ProfileWrapper.current();
        return currentProfile != null && currentProfile.isVipAccount();
    }

    /**
     * Does nothing when there is no current profile; the premium icon is only ever set here, never
     * removed.
     */
    private void setupVipIcon() {
        ProfileWrapper currentProfile = ProfileWrapper.current();
        if (currentProfile != null) {
            mVipIcon.setTextColor(getColorLabelByState(getVipStatus()));
            if (getVipStatus()) {
                mVipIcon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.premium_mini_icn, 0, 0, 0);
            }
        }
    }

    /**
     * White marks an active state; the disabled label color marks an inactive one.
     */
    private int getColorLabelByState(boolean state) {
        return state ? getColorById(android.R.color.white) : getColorById(R.color.menu_label_disable);
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate.
        getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(ProfileEvent.ProfileSelfUpdatedEvent event) {
        performProfileSelfRequest(false);
    }

    @Override
    public void onEventMainThread(CometEvent.AvatarDeclineNotification e) {
        mAvatarDeclined = true;
        performProfileSelfRequest(false);
    }

    @Override
    public void onEventMainThread(CometEvent.ContestNotification e) {
        performContestPointsRequest();
    }

    @Override
    public void onEventMainThread(IabHelperEvent.BuyGoldPackEvent e) {
        performUserCoinsRequest();
    }

    @Override
    public void onEventMainThread(AppStateChangeEvent appStateChangeEvent) {
        // Contest points are refreshed each time the app returns to the foreground.
        if (appStateChangeEvent.isForeground()) {
            performContestPointsRequest();
        }
    }
}
