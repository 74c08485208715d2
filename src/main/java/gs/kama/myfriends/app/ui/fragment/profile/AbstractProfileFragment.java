/*
 * Shows a user's profile as a tabbed pager and switches the screen between loading, content,
 * error, deleted and blocked states. onCreate reads the user id, view source and starting tab from
 * the arguments. onActivityCreated then either reuses an already usable profile or calls
 * performProfileRequest, whose listener hands the result to setupProfile, showProfileBlocked or
 * showProfileLoadingError. A ContentVisibleController built in onViewCreated holds the visible
 * state and calls back into this fragment for empty-screen texts and retries. The options menu
 * drives the copy-link, block/unblock and complaint requests, and event-bus events received
 * between onCreate and onDestroy show snackbars or refresh the ban state. Subclasses supply the
 * tab strip and the toolbar rendering.
 */
package gs.kama.myfriends.app.ui.fragment.profile;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.blandware.android.atleap.AppContext;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.Config;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.ComplaintsAdapter;
import gs.kama.myfriends.app.adapter.profile.ProfilePageAdapter;
import gs.kama.myfriends.app.api.model.BlockDetails;
import gs.kama.myfriends.app.api.model.Complaint;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.network.request.complaint.ComplaintRequest;
import gs.kama.myfriends.app.api.network.request.profile.ProfileRequest;
import gs.kama.myfriends.app.api.network.request.user.BlockDetailsRequest;
import gs.kama.myfriends.app.api.network.request.user.UserBanRequest;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.event.SnackbarEventListener;
import gs.kama.myfriends.app.event.chat.ChatEvent;
import gs.kama.myfriends.app.event.common.AppStateChangeEvent;
import gs.kama.myfriends.app.event.common.AppStateChangeEventListener;
import gs.kama.myfriends.app.event.purchases.IabHelperEvent;
import gs.kama.myfriends.app.event.purchases.PurchaseEventListener;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.ui.activity.DrawerMainActivity;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.fragment.settings.SettingsFAQFragment;
import gs.kama.myfriends.app.ui.fragment.settings.SettingsHelpFragment;
import gs.kama.myfriends.app.ui.fragment.settings.SupportSettingsFragment;
import gs.kama.myfriends.app.ui.listener.ProtectedClickListener;
import gs.kama.myfriends.app.ui.view.PostActionsView;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleController;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleState;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.ui.view.pager.PagerSlidingTabStrip;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.DbUtils;
import gs.kama.myfriends.app.util.ExceptionFinder;
import gs.kama.myfriends.app.util.KeyboardUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract base for the profile screen. Both factory methods build a ProfileFragment through
 * getProfileFragmentInstance, so callers get that concrete type.
 */
public abstract class AbstractProfileFragment extends PageFragment
        implements
        ContentVisibleController.IErrorView,
        PurchaseEventListener.UpdateSubscription,
        SnackbarEventListener.WishAdd,
        SnackbarEventListener.WishDelete,
        SnackbarEventListener.AvatarSentToModeration,
        SnackbarEventListener.Complaint,
        SnackbarEventListener.FollowUnfollow,
        SnackbarEventListener.GiftPresented,
        SnackbarEventListener.UserBannedEvent,
        SnackbarEventListener.PostCreated,
        SnackbarEventListener.PostDeleted,
        SnackbarEventListener.PostSubscribed,
        SnackbarEventListener.PhotoMovedToPersonal,
        AppStateChangeEventListener {

    public static final String EXTRA_KEY_VIEW_SOURCE = "EXTRA_KEY_VIEW_SOURCE";
    public static final String EXTRA_KEY_TAB_INDEX = "EXTRA_KEY_TAB_INDEX";
    public static final String EXTRA_KEY_PROFILE_WRAPPER = "EXTRA_KEY_PROFILE_WRAPPER";

    /**
     * Kept in mProfileViewSource and passed to the analytics friendView call once a profile loads,
     * so it records where the profile was opened from.
     */
    public enum ProfileViewSource {chat, friends, feed_around, feed_around_comment, feed_friends, feed_friends_comment, feed_my, feed_my_comment, gifts, link, menu, notifications, search_nick, search, wishes, }

    /**
     * Stores no tab index, so getUserIdFromBundle falls back to tab 0.
     */
    public static AbstractProfileFragment newInstance(final String userId, final ProfileViewSource viewSource) {
        final AbstractProfileFragment profileFragment = getProfileFragmentInstance();
        profileFragment.setArguments(getBundleArgs(userId, viewSource));
        return profileFragment;
    }

    /**
     * The index is not checked here; it becomes mTabIndex and is applied by mPager.setCurrentItem
     * when the pager is first set up.
     */
    public static AbstractProfileFragment newInstance(final String userId, final ProfileViewSource viewSource, final int tabIndex) {
        final Bundle args = getBundleArgs(userId, viewSource);
        args.putInt(EXTRA_KEY_TAB_INDEX, tabIndex);
        final AbstractProfileFragment profileFragment = getProfileFragmentInstance();
        profileFragment.setArguments(args);
        return profileFragment;
    }

    /**
     * The user id goes under the literal key "EXTRA_KEY_USER_ID", which onCreate and
     * getPathFragment read back. A null or empty id makes the fragment fall back to the current
     * user's profile.
     */
    protected static Bundle getBundleArgs(final String userId, final ProfileViewSource viewSource) {
        final Bundle args = new Bundle();
        args.putString("EXTRA_KEY_USER_ID", userId);
        args.putSerializable(EXTRA_KEY_VIEW_SOURCE, viewSource);
        return args;
    }

    /**
     * The single place that picks the concrete class; both newInstance overloads go through it.
     */
    protected static AbstractProfileFragment getProfileFragmentInstance() {
        return new ProfileFragment();
    }

    /**
     * Last profile received, or null before the first response. It is kept even when the profile
     * is blocked or deleted so the menu and empty-screen texts can read it, and it is replaced
     * from the local database after a UserBannedEvent.
     */
    protected ProfileWrapper mProfile;
    /**
     * Resolved in onCreate from the arguments, falling back to the current user's id.
     */
    protected String mUserId;

    protected ProfilePageAdapter mAdapter;
    protected ViewPager mPager;

    /**
     * Shown only when the current user's own profile is blocked; setupProfile hides it again.
     */
    private View mBlockedLayout;
    /**
     * Filled by requestBlockDetails and read by getEmptyText; stays null until that request
     * succeeds.
     */
    private BlockDetails mBlockDetails;
    private ProfileViewSource mProfileViewSource;
    /**
     * Starting tab from the arguments, updated on every page selection so a rebuilt pager reopens
     * the last tab.
     */
    private int mTabIndex;

    /**
     * Keeps a second profile request from starting while one is pending, for example a retry tap
     * during the first load. Both listener callbacks reset it.
     */
    private boolean mProfileRequestInProgress;
    private ContentVisibleController mVisibleController;

    public AbstractProfileFragment() {
        super();
    }

    @Override
    public String getPathFragment() {
        // With user id "42" the path becomes the base path followed by "_42", so each profile gets
        // its own path; without an id the base path is used unchanged.
        final String userId = getArguments().getString("EXTRA_KEY_USER_ID");
        if (!TextUtils.isEmpty(userId)) {
            return super.getPathFragment() + "_" + userId;
        }
        return super.getPathFragment();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration lasts from onCreate to onDestroy, so events also reach the fragment while
        // its view is destroyed or it is hidden.
        getEventBus().register(this);

        getNavigationManager().setDrawerEnabled(true);

        // Must run before the adapter is created, because ProfilePageAdapter receives mUserId.
        getUserIdFromBundle(getArguments(), "EXTRA_KEY_USER_ID");
        mProfileViewSource = (ProfileViewSource) getArguments().getSerializable(EXTRA_KEY_VIEW_SOURCE);
        mAdapter = new ProfilePageAdapter(this, mUserId);
    }

    @Override
    protected View onCreateContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created before any request can finish; the request listeners and showProfileViewPager
        // use it.
        mVisibleController = new ContentVisibleController(view, this);

        updateColorStatusBar(getStatusBarColorId());
        updateToolbarColor(getToolbarBarColorId());

        mPager = (ViewPager) view.findViewById(R.id.pager);

        mBlockedLayout = view.findViewById(R.id.blocked_layout);
        // Hidden by default; only showProfileBlocked makes it visible, for the user's own blocked
        // profile.
        mBlockedLayout.setVisibility(View.GONE);

        // if user blocked, support actions for this
        view.findViewById(R.id.empty).setOnClickListener(mOnClickListener);
        // All these buttons share mOnClickListener, which dispatches on the view id.
        view.findViewById(R.id.button_faq).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.button_help).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.button_support).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.button_logout).setOnClickListener(mOnClickListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The menu itself is built only once onCreateOptionsMenu sees a loaded, unblocked profile.
        setHasOptionsMenu(true);

        // profile already loaded and usable: show it right away
        if (mProfile != null && !ProfileWrapper.isBlocked(mProfile) && !ProfileWrapper.isDeletingOrDeleted(mProfile)) {
            // This happens when the view is recreated while the fragment still holds mProfile.
            // Passing false rebuilds the pager as well as the toolbar.
            setupProfile(mProfile, false);
        } else {
            // A profile that is missing, blocked or deleted is always fetched again, so a lifted
            // block or a new status shows up.
            performProfileRequest();
        }
    }

    /**
     * If the argument is empty, the current user's id is used. If there is no current user either,
     * mUserId stays empty. The tab index defaults to 0.
     */
    private void getUserIdFromBundle(final @NotNull Bundle bundle, final @NotNull String userIdKey) {
        mUserId = bundle.getString(userIdKey);
        if (TextUtils.isEmpty(mUserId)) {
            L.w("You need provide userId for profile fragment.");
            final ProfileWrapper currentUser = ProfileWrapper.current();
            if (currentUser != null) {
                mUserId = currentUser.getProfile().getId();
            }
        }
        mTabIndex = bundle.getInt(EXTRA_KEY_TAB_INDEX, 0);
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && mProfile != null) {
            // A blocked profile re-runs the blocked layout. For the user's own profile this also
            // requests the block details again.
            if (ProfileWrapper.isBlocked(mProfile)) {
                showProfileBlocked(mProfile);
            }
            else {
                // refresh toolbar only
                setupProfile(mProfile, true);
            }
        }

        // Runs for both showing and hiding, whether or not a profile has loaded.
        hiddenChangedPagerFragment(hidden);
    }

    /**
     * Walks the tabs in adapter order and stops at the first index whose fragment is not created
     * yet, so the tabs after it are not notified.
     */
    private void hiddenChangedPagerFragment(boolean hidden) {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            Fragment mFragment = getTabFragment(i);
            if (mFragment == null)
                break;
            mFragment.onHiddenChanged(hidden);
        }
    }

    /**
     * Tab 0 must hold an AbstractProfileAboutFragment, or the cast throws. The method returns null
     * while that tab's fragment has not been created.
     */
    private AbstractProfileAboutFragment getProfileAboutSelfFragment() {
        final int aboutTabIndex = 0;
        Fragment fragment = getTabFragment(aboutTabIndex);

        if (fragment == null) {
            fragment = null;
        } else {
            fragment = (AbstractProfileAboutFragment) fragment;
        }

        return (AbstractProfileAboutFragment) fragment;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // No menu is shown while the controller is LOADING or the profile is blocked. Invalidating
        // the options menu after a load re-runs this check.
        if (mVisibleController.getVisibleState() != ContentVisibleState.LOADING && !ProfileWrapper.isBlocked(mProfile)) {
            createProfileMenu(menu, inflater);
        }
    }

    /**
     * Each item is null-checked, so a menu resource without one of these ids still works.
     */
    private void createProfileMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_profile, menu);

        final MenuItem copyLinkButtonMenu = menu.findItem(R.id.menu_item_profile_copy_link);
        if (copyLinkButtonMenu != null) {
            copyLinkButtonMenu.setTitle(getLocalizedText("$profileHeader.copyLink"));
            copyLinkButtonMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    copyLinkToClipboard();
                    // Returning false leaves the click unconsumed, so the normal options-item
                    // handling can still run after this listener.
                    return false;
                }
            });
        }

        final MenuItem blockButtonMenu = menu.findItem(R.id.menu_item_profile_block);
        if (blockButtonMenu != null) {
            // Defaults to the block label when no profile has loaded yet. It switches to the
            // unlock label when the current user has already banned this profile.
            String localizationKey = "$profileHeader.buttonBlock";
            if (mProfile != null) {
                if (mProfile.isBannedByCurrent()) {
                    localizationKey = "$profileHeader.buttonUnlock";
                }
                else {
                    localizationKey = "$profileHeader.buttonBlock";
                }
            }
            // Block and complain are hidden on the user's own profile.
            blockButtonMenu.setVisible(AccountUtils.isCurrentUserId(mUserId) ? false : true);
            blockButtonMenu.setTitle(getLocalizedText(localizationKey));

            blockButtonMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    performBanRequest();
                    return false;
                }
            });
        }

        final MenuItem complainButtonMenu = menu.findItem(R.id.menu_item_profile_complain);
        if (complainButtonMenu != null) {
            complainButtonMenu.setVisible(AccountUtils.isCurrentUserId(mUserId) ? false : true);
            complainButtonMenu.setTitle(getLocalizedText("$profileHeader.buttonToComplain"));
            complainButtonMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    dialogComplainProfile();
                    return false;
                }
            });
        }
    }

    private void copyLinkToClipboard() {
        // With id "42" the link is Config.Api.BASE_URL followed by "/users/42". An empty mUserId
        // yields a link ending in "/users/".
        String userLink = String.format("%s/users/%s", Config.Api.BASE_URL, mUserId);

        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is the localization key itself; only the link text is meant to be pasted.
        ClipData clip = ClipData.newPlainText("$menu.profile", userLink);
        clipboard.setPrimaryClip(clip);
        showSnackbarEvent(new SnackbarEvent.SnackbarShowEvent("$share.copied.to.clipboard"));
    }

    /**
     * The about tab gets the first chance to handle back. Otherwise, only the user's own blocked
     * profile on tab 0 consumes the press, by finishing the activity. Another user's profile, or
     * any tab but 0, returns false so the caller handles back.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = true;
        final AbstractProfileAboutFragment fragment = getProfileAboutSelfFragment();
        if (fragment == null || !fragment.onBackPressed()) {
            if (AccountUtils.isCurrentUserId(mUserId) && mPager.getCurrentItem() == 0) {
                if (AccountUtils.isCurrentUserId(mUserId) && ProfileWrapper.isBlocked(mProfile)) {
                    getActivity().finish();
                }
                else {
                    handled = false;
                }
            }
            else {
                handled = false;
            }
        }
        return handled;
    }

    protected Fragment getTabFragment(final int tabIndex) {
        return mAdapter.getFragment(tabIndex);
    }

    protected ProfileViewSource getProfileViewSource() {
        return mProfileViewSource;
    }

    protected void performProfileRequest() {
        if (!mProfileRequestInProgress) {
            mProfileRequestInProgress = true;
            getSpiceHelper().executeRequest(new ProfileRequest(mUserId), new RequestListener<ProfileWrapper>() {
                @Override
                public void onRequestSuccess(final ProfileWrapper result) {
                    if (result != null) {
                        // Analytics is skipped for a null result; the state handling below still
                        // runs.
                        getAnalyticsEventSender().friendView(mProfileViewSource, result);
                    }
                    mProfileRequestInProgress = false;

                    mProfile = result;
                    // The deleted check comes first, so a profile that is both deleted and blocked
                    // shows the deleted-profile error, not the blocked layout.
                    if (ProfileWrapper.isDeletingOrDeleted(result)) {
                        showProfileLoadingError(null);
                    }
                    else if (ProfileWrapper.isBlocked(result)) {
                        showProfileBlocked(result);
                    }
                    else {
                        setupProfile(result, false);
                    }
                }

                @Override
                public void onRequestFailure(final SpiceException spiceException) {
                    mProfileRequestInProgress = false;
                    showProfileLoadingError(spiceException);
                }
            });
        }
    }

    /**
     * Also called with a null exception for deleted profiles, which is why the online branch uses
     * the "deleted user" title and hides the tabs.
     */
    private void showProfileLoadingError(SpiceException spiceException) {
        getToolbar().getMenu().clear();

        // Connectivity is checked again here rather than trusted from the exception.
        boolean networkConnected = NetworkUtils.isNetworkAvailable(getActivity());

        final View customViewTitle = getActionBar().getCustomView();
        if (customViewTitle != null) {
            TextView title = (TextView) customViewTitle.findViewById(R.id.title);
            if (title != null) {
                String titleValue;
                if (!networkConnected) {
                    titleValue = Localization.getString("$serviceError.noInternet");
                }
                else {
                    titleValue = Localization.getString("$userName.deleted");

                    if (getTabs() != null) {
                        getTabs().setVisibility(View.GONE);
                    }
                }
                title.setText(titleValue);
            }
        }

        if (!networkConnected) {
            // When offline, the controller always gets a NoNetworkException, whatever the real
            // failure was, so it shows the no-network state.
            updateListVisibility(new NoNetworkException());
        }
        else {
            updateListVisibility(spiceException);
        }
    }

    /**
     * For the user's own profile, it locks the screen into a blocked mode with no drawer, a close
     * button that logs out and the support buttons, then fetches the block reason. For another
     * user's profile, it only fills the toolbar title. If the title or status view is missing, the
     * early returns also skip updateListVisibility.
     */
    private void showProfileBlocked(final ProfileWrapper profile) {
        // Rebuilds the menu so onCreateOptionsMenu can drop it for the blocked profile.
        getActivity().supportInvalidateOptionsMenu();
        getTabs().setVisibility(View.GONE);

        boolean isCurrent = AccountUtils.isCurrentUserId(mUserId);
        if (isCurrent) {
            // disable drawer
            getNavigationManager().setDrawerEnabled(false);
            setHomeAsUpIndicator(PageFragment.ToolbarHomeButtonType.CLOSE);

            getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again at click time because the listener stays on the toolbar after
                    // the state may have changed.
                    if (AccountUtils.isCurrentUserId(mUserId) && ProfileWrapper.isBlocked(mProfile)) {
                        AccountUtils.logout(getActivity());
                    }
                }
            });

            mBlockedLayout.setVisibility(View.VISIBLE);
            // The empty screen's reason text depends on this result; until it arrives,
            // getEmptyText falls back to the generic blocked text.
            requestBlockDetails();
        }
        else {
            final View customViewTitle = getActionBar().getCustomView();

            if (customViewTitle != null) {
                android.widget.TextView title = (android.widget.TextView) customViewTitle.findViewById(R.id.title);
                if (title == null) {
                    return;
                }

                View userStatus = customViewTitle.findViewById(R.id.user_status_icon);
                if (userStatus == null) {
                    return;
                }

                showStatusUser(userStatus);

                title.setText(profile.getProfile().getName());

                // The premium icon is only ever shown here, never hidden.
                if (profile.isVipAccount()) {
                    View iconPremium = customViewTitle.findViewById(R.id.icon_premium);
                    iconPremium.setVisibility(View.VISIBLE);
                }
            }
        }

        updateListVisibility(null);
    }

    /**
     * On success it stores the details and moves the controller to its empty state, which pulls
     * getEmptyHeader and getEmptyText. A failure carrying the "userIsNotBlocked" error means the
     * block was lifted, so the profile is reloaded; any other failure is ignored.
     */
    private void requestBlockDetails() {
        getSpiceHelper().executeRequest(new BlockDetailsRequest(), new RequestListener<BlockDetails>() {
            @Override
            public void onRequestSuccess(final BlockDetails result) {
                mBlockDetails = result;
                mVisibleController.onEmpty();
            }

            @Override
            public void onRequestFailure(final SpiceException spiceException) {
                final gs.kama.myfriends.app.api.network.model.Error error = ExceptionFinder.getErrorByMessage(spiceException, "userIsNotBlocked");
                if (error != null) {
                    // just reload profile
                    performProfileRequest();
                }
            }
        });
    }

    /**
     * The controller's retry goes through the same in-progress guard as the first load.
     */
    @Override
    public void onRetryClick() {
        performProfileRequest();
    }

    @Override
    public int getEmptyIcon() {
        return R.drawable.user_unavailable;
    }

    @Override
    public String getEmptyHeader() {
        // Three cases. The user's own blocked profile gets the user-blocked header, someone else's
        // blocked profile gets the profile-blocked header, and anything else, such as a deleted
        // profile, gets the unavailable header.
        return ProfileWrapper.isBlocked(mProfile) ? AccountUtils.isCurrentUserId(mProfile.getId()) ? "$PageUserBlocked.name" : "$PageProfileBlocked.name" : "$pageProfile.userUnavailable";
    }

    /**
     * Returns an empty string for profiles that are not blocked. Own-profile details need
     * mBlockDetails; without it the generic blocked text is used.
     */
    @Override
    public String getEmptyText() {
        String text = "";

        if (ProfileWrapper.isBlocked(mProfile)) {
            if (AccountUtils.isCurrentUserId(mProfile.getId()) && mBlockDetails != null) {
                String reasonBlock = mBlockDetails.getType();
                // A "FRAUD" type shares the commerce wording, so type "fraud" looks up
                // "$PageUserBlocked.textReason.COMMERCE"; other types are used as they come.
                if (reasonBlock.equalsIgnoreCase("FRAUD")) {
                    reasonBlock = "COMMERCE";
                }
                reasonBlock = Localization.getString("$PageUserBlocked.textReason." + reasonBlock);
                // The block end time replaces the "{date}" placeholder, formatted with pattern "dd
                // MMM hh:mm".
                String blockDetailText = Localization.getString("$PageUserBlocked.cancelDate").replace("{date}", mBlockDetails.getFinished().toString("dd MMM hh:mm"));
                // The reason and date are joined with an HTML line break, so the empty view must
                // render the text as HTML.
                text = String.format("%s<br>%s", reasonBlock, blockDetailText);
            }
            else {
                text = Localization.getString("$PageUserBlocked.text");
            }
        }

        return text;
    }

    @Override
    public int getHeaderColor() {
        return R.color.theme_profile_primary;
    }

    /**
     * The null check lets this run before onViewCreated. A null exception means no error.
     */
    protected void updateListVisibility(final SpiceException spiceException) {
        if (mVisibleController != null) {
            mVisibleController.setVisibleState(true, spiceException);
        }
    }

    /**
     * With onlyToolbar true, only the menu, tabs, drawer and toolbar are refreshed and the
     * existing pager pages are kept.
     */
    private void setupProfile(final ProfileWrapper profile, final boolean onlyToolbar) {
        if (isAdded()) {
            // getActivity may be null when the fragment is not attached, hence the isAdded guard.
            getActivity().invalidateOptionsMenu();
        }

        getTabs().setVisibility(View.VISIBLE);

        // On the user's own profile, undoes what showProfileBlocked set: it re-enables the drawer,
        // restores the menu button so it opens the drawer, and hides the blocked layout.
        if (AccountUtils.isCurrentUserId(mUserId)) {
            // need enable drawer
            getNavigationManager().setDrawerEnabled(true);
            setHomeAsUpIndicator(PageFragment.ToolbarHomeButtonType.MENU);

            getToolbar().setNavigationOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            if (getActivity() instanceof DrawerMainActivity) {
                                ((DrawerMainActivity) getActivity()).openDrawer(Gravity.LEFT);
                            }
                        }
                    });
            mBlockedLayout.setVisibility(View.GONE);
        }

        showProfileActionBar(profile);
        if (!onlyToolbar) {
            showProfileViewPager();
        }
    }

    private void showProfileViewPager() {
        mPager.setAdapter(mAdapter);
        // keep all pages in memory to avoid reloading fragments
        mPager.setOffscreenPageLimit(mAdapter.getCount() - 1);
        // Restores the starting or last selected tab; mTabIndex is updated in onPageSelected.
        mPager.setCurrentItem(mTabIndex);

        PagerSlidingTabStrip pagerTabs = getPagerSlidingTabs();
        if (pagerTabs != null) {
            pagerTabs.setViewPager(mPager);
            pagerTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(final int position) {
                    // Every BaseFragment tab is told whether it is now selected or unselected, so
                    // only the visible tab acts as current.
                    getAnalyticsEventSender().profileMainTabClick(mUserId, position);
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        final Fragment fragment = mAdapter.getFragment(i);
                        if (fragment instanceof BaseFragment) {
                            if (position == i) {
                                ((BaseFragment) fragment).onFragmentSelected();
                            }
                            else {
                                ((BaseFragment) fragment).onFragmentUnselected();
                            }
                        }
                    }

                    //Закрываем фокус с любого element-а, который мог его получить
                    if (getView() != null) {
                        KeyboardUtils.hide(getView().findFocus());
                    }

                    mTabIndex = position;
                }

                @Override
                public void onPageScrollStateChanged(final int state) {

                }
            });

            // Set only when a tab strip exists. It shows content with a loading indicator until
            // onProfileLoaded switches to CONTENT.
            mVisibleController.setVisibleState(ContentVisibleState.LOADING_WITH_CONTENT);
        }
    }

    /**
     * Public so another component can report that the content is ready; it ends the
     * LOADING_WITH_CONTENT state.
     */
    public void onProfileLoaded() {
        mVisibleController.setVisibleState(ContentVisibleState.CONTENT);
    }

    /**
     * Does nothing unless the network check passes.
     */
    private void dialogComplainProfile() {
        if (checkNetworkAvailableDialog()) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // The clicked row position is used as the Complaint.Reason ordinal, so
                    // ComplaintsAdapter rows must follow the enum order.
                    performComplainRequest(Complaint.Reason.values()[which]);
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(getLocalizedText("$complain.specifyTheReason"))
                    .setAdapter(new ComplaintsAdapter(getActivity(), R.layout.list_item_popup), listener);
            builder.show();
        }
    }

    /**
     * Sends nothing if no profile is loaded. Both outcomes post a SnackbarEvent.Complaint, which
     * this fragment also receives and shows as a snackbar.
     */
    private void performComplainRequest(Complaint.Reason category) {
        if (mProfile != null) {
            Complaint.Type type = Complaint.Type.profiles;
            String objectId = mProfile.getId();
            Complaint complaint = new Complaint(category);
            ComplaintRequest request = new ComplaintRequest(type, objectId, complaint);

            getSpiceHelper().executeRequest(request, new RequestListener<Boolean>() {
                @Override
                public void onRequestSuccess(Boolean result) {
                    getEventBus().post(new SnackbarEvent.Complaint("$complaint.accepted"));
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    getEventBus().post(new SnackbarEvent.Complaint("$complaint.failed"));
                    showRequestError(spiceException);
                }
            });
        }
    }

    private void performBanRequest() {
        if (checkNetworkAvailableDialog() && mProfile != null) {
            // Toggles the current state: a profile not banned by the current user gets ban=true,
            // and a banned one gets ban=false.
            final boolean ban = !mProfile.isBannedByCurrent();
            UserBanRequest request = new UserBanRequest(mProfile.getId(), ban);

            getSpiceHelper().executeRequest(request, new RequestListener<Boolean>() {
                @Override
                public void onRequestSuccess(Boolean result) {

                    String message;

                    // A false result means the server refused, so local state is left unchanged
                    // and only the failure message is chosen.
                    if (result) {
                        // Both the stored copy and the in-memory profile are updated, because the
                        // UserBannedEvent handler reloads mProfile from the database.
                        PostActionsView.updateProfileInDb(mProfile.getId(), ban);
                        mProfile.setBannedByCurrent(ban);
                        message = ban ? "$complaint.userBanned" : "$complaint.userUnbanned";
                    }
                    else {
                        message = ban ? "$complaint.userBanFailed" : "$complaint.userUnbanFailed";
                    }

                    if (isAdded()) {
                        getActivity().invalidateOptionsMenu();
                    }
                    // These events are posted whether the result was true or false; the chat event
                    // carries the requested ban value.
                    getEventBus().post(new ChatEvent.ChatsUserBanned(mProfile.getId(), ban));
                    getEventBus().post(new SnackbarEvent.UserBannedEvent(message, mProfile.getId()));

                    if (ban) {
                        // Analytics records only blocking, not unblocking.
                        getAnalyticsEventSender().profileBlockClick();
                    }
                }

                @Override
                public void onRequestFailure(final SpiceException spiceException) {
                    final String message = ban ? "$complaint.userBanFailed" : "$complaint.userUnbanFailed";
                    getEventBus().post(new SnackbarEvent.Complaint(message));
                    showRequestError(spiceException);
                }
            });
        }
    }

    /**
     * Shows the status icon unless the user is INVISIBLE. It never hides an icon that is already
     * visible.
     */
    protected void showStatusUser(View user_status) {
        if (user_status != null && mProfile != null && mProfile.getProfile().getOnlineState() != Profile.OnlineState.INVISIBLE) {
            user_status.setBackgroundResource(mProfile.getProfile().getBackgroundOnlineState());
            user_status.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs mPager, so it must not be called before onViewCreated.
     */
    public int getTabSelected() {
        return mPager.getCurrentItem();
    }

    @SuppressWarnings("unused")
    @Override
    public void onEventMainThread(final IabHelperEvent.BuySubscriptionEvent event) {
        // Any subscription purchase redraws the toolbar from the current mProfile through the
        // subclass.
        showProfileActionBar(mProfile);
    }

    @Override
    protected NavigationItem.NavigationItemId getPage() {
        return NavigationItem.NavigationItemId.Profile;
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
    public PageFragment.ToolbarHomeButtonType getToolbarHomeButtonType() {
        // Own profile gets the drawer menu button, another user's profile gets back.
        return AccountUtils.isCurrentUserId(mUserId) ? PageFragment.ToolbarHomeButtonType.MENU : PageFragment.ToolbarHomeButtonType.BACK;
    }

    @Override
    public int getToolbarBarColorId() {
        return R.color.theme_profile_primary;
    }

    @Override
    protected int getStatusBarColorId() {
        return R.color.theme_profile_primary_dark;
    }

    @Override
    public void onDestroy() {
        getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Subclasses return the tab strip or null. With null, showProfileViewPager skips the tab
     * wiring and the LOADING_WITH_CONTENT state.
     */
    abstract protected PagerSlidingTabStrip getPagerSlidingTabs();

    /**
     * Called with the loaded profile by setupProfile, and with mProfile after a subscription
     * purchase, which may still be null.
     */
    abstract protected void showProfileActionBar(final ProfileWrapper profileWrapper);

    @Override
    protected View getSnackbarAnchor() {
        final int index = getTabSelected();
        final Fragment page = mAdapter.getFragment(index);
        // The selected page supplies its own anchor if it implements ISnackbarAnchor; otherwise
        // the fragment's snackbar view is used.
        return (page != null && page instanceof PageFragment.ISnackbarAnchor) ? ((PageFragment.ISnackbarAnchor) page).getSnackbarAnchor() : getSnackbarView();
    }

    @Override
    public List<View> getFabButtons() {
        // Only the about tab contributes buttons; any other selected tab yields an empty list.
        final List<View> buttons = new ArrayList<View>();

        final int index = getTabSelected();
        final Fragment page = mAdapter.getFragment(index);

        if (page != null && page instanceof AbstractProfileAboutFragment) {
            buttons.addAll(((AbstractProfileAboutFragment) page).getFabButtons());
        }

        return buttons;
    }

    /**
     * Shared by the blocked layout's buttons. FAQ, help and support open as child screens, logout
     * ends the session, and any other id only logs a warning.
     */
    private View.OnClickListener mOnClickListener = new ProtectedClickListener() {
        @Override
        public void onClickPerformed(View view) {
            switch (view.getId()) {
                case R.id.button_faq:
                    getNavigationManager().addChild(SettingsFAQFragment.newInstance(null));
                    break;
                case R.id.button_help:
                    getNavigationManager().addChild(SettingsHelpFragment.newInstance());
                    break;
                case R.id.button_support:
                    getNavigationManager().addChild(SupportSettingsFragment.newInstance());
                    break;
                case R.id.button_logout:
                    AccountUtils.logout(getActivity());
                    break;
                default:
                    L.w("Unhandled onClick event for view: " + view.getResources().getResourceName(view.getId()));
                    break;
            }
        }
    };

    @Override
    public void onEventMainThread(final SnackbarEvent.WishAddEvent event) {
        showSnackbarEvent(event);
    }

    @Override
    public void onEventMainThread(final SnackbarEvent.WishDeleteEvent event) {
        showSnackbarEvent(event);
    }

    @Override
    public void onEventMainThread(final SnackbarEvent.AvatarSentToModerationEvent event) {
        showSnackbarEvent(event);
    }

    @Override
    public void onEventMainThread(final SnackbarEvent.Complaint event) {
        showSnackbarEvent(event);
    }

    @Override
    public void onEventMainThread(final SnackbarEvent.FollowUnfollowEvent event) {
        showSnackbarEvent(event);
    }

    @Override
    public void onEventMainThread(final SnackbarEvent.GiftPresentedEvent event) {
        showSnackbarEvent(event);
    }

    @Override
    public void onEventMainThread(SnackbarEvent.UserBannedEvent event) {
        showSnackbarEvent(event);
        // Reloads the profile from the local database, where performBanRequest wrote the new ban
        // flag, so the block or unlock menu label matches.
        mProfile = DbUtils.loadFromDb(AppContext.getContext(), mUserId, ProfileWrapper.class);
        // The menu is rebuilt only while this fragment is visible.
        if (!isHidden()) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onEventMainThread(final SnackbarEvent.PostCreatedEvent event) {
        showSnackbarEvent(event);
    }

    @Override
    public void onEventMainThread(final SnackbarEvent.PostDeletedEvent event) {
        showSnackbarEvent(event);
    }

    @Override
    public void onEventMainThread(final SnackbarEvent.PostSubscribedEvent event) {
        // Unlike most snackbar events here, this one and the personal-photo event are dropped
        // while the fragment is hidden.
        if (!isHidden()) {
            showSnackbarEvent(event);
        }
    }

    @Override
    public void onEventMainThread(final SnackbarEvent.PhotoMarkedAsPersonalEvent event) {
        if (!isHidden()) {
            showSnackbarEvent(event);
        }
    }

    @Override
    public void onEventMainThread(final AppStateChangeEvent event) {
        // On return to the foreground, only the user's own blocked profile re-fetches block
        // details, which either refreshes the empty screen or reloads the profile if the block has
        // ended.
        if (event.isForeground() == true) {
            if (ProfileWrapper.isBlocked(mProfile) && AccountUtils.isCurrentUserId(mProfile.getId())) {
                requestBlockDetails();
            }
        }
    }
}
