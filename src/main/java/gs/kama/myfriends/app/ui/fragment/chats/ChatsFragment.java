package gs.kama.myfriends.app.ui.fragment.chats;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.j256.ormlite.dao.Dao;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.chats.ChatNavigationAdapter;
import gs.kama.myfriends.app.adapter.chats.ChatsPageAdapter;
import gs.kama.myfriends.app.api.model.chats.Chat;
import gs.kama.myfriends.app.api.model.chats.ChatsFolder;
import gs.kama.myfriends.app.api.network.request.chats.ChatRequest;
import gs.kama.myfriends.app.api.network.request.chats.ChatsFoldersRequest;
import gs.kama.myfriends.app.api.provider.DefaultContract;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.event.SnackbarEventListener;
import gs.kama.myfriends.app.event.chat.ChatEvent;
import gs.kama.myfriends.app.event.chat.ChatEventListener;
import gs.kama.myfriends.app.event.comet.CometEvent;
import gs.kama.myfriends.app.event.comet.CometEventListener;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.ui.activity.DrawerMainActivity;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.view.pager.ExViewPager;
import gs.kama.myfriends.app.ui.view.pager.PagerSlidingTabStrip;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.DbUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.NetworkUtils;
import gs.kama.myfriends.app.util.UIUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class ChatsFragment extends PageFragment implements ChatEventListener.ChatClick, ChatEventListener.ChatDeleted,
        ChatEventListener.ChatMoved, ChatEventListener.ChatUpdateCounter, ChatEventListener.ChatsFoldersUpdate,
        AdapterView.OnItemSelectedListener, ViewPager.OnPageChangeListener, ChatsListFragment.OnFiltered,
        CometEventListener.ChatMessage, CometEventListener.CounterChanged,
        SnackbarEventListener.Complaint, SnackbarEventListener.UserBannedEvent {

    public static final String TAG = ChatsFragment.class.getSimpleName();

    private static final String KEY_TAB_POSITION = "KEY_TAB_POSITION";
    private static final String KEY_PROFILE_ID = "opponentId";

    private final Handler mHandler = new Handler();

    private QueryHandler mQueryHandler;

    private FrameLayout mRightContainer;

    private ExViewPager mViewPager;
    private PagerSlidingTabStrip mTabs;
    private ChatsPageAdapter mAdapter;
    private ChatNavigationAdapter mChatNavigationAdapter;

    private Toolbar mToolbar;
    private AppCompatSpinner mSpinner;

    private MenuItem mSearchMenu;
    private SearchExpandListener mSearchExpandListener;

    private View mSearchShadow;
    private View mDimView;

    private final List<MenuItem> mEditMenuItems = new ArrayList<>();

    private boolean mMenuEnabled;
    private CharSequence mRestoreMenuText;
    private boolean mRestoreActionMode;
    private boolean mRestoreMenuExpanded;

    private String mProfileId2Open;

    public ChatsFragment() {}

    public static ChatsFragment newInstance() {
        return new ChatsFragment();
    }

    /**
     * An empty profile id gives a fragment with no arguments, so nothing is opened on start.
     */
    public static ChatsFragment newInstance(String profileId) {
        if (TextUtils.isEmpty(profileId)) {
            return newInstance();
        }

        final Bundle args = new Bundle();
        args.putString(KEY_PROFILE_ID, profileId);

        final ChatsFragment fragment = new ChatsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null && args.containsKey(KEY_PROFILE_ID)) {
            mProfileId2Open = args.getString(KEY_PROFILE_ID);
        }

        setHasOptionsMenu(true);

        final ChatsFolder.List userFolders = ChatsFoldersRequest.loadFromDb();
        mAdapter = new ChatsPageAdapter(this);
        mAdapter.setUserFolders(userFolders);

        mChatNavigationAdapter = new ChatNavigationAdapter(getActivity(), R.layout.spinner_item_chat,
                R.layout.spinner_dropdown_item);
        mChatNavigationAdapter.setUserFolders(userFolders);

        mQueryHandler = new QueryHandler(mAdapter);

        getEventBus().register(this);
    }

    @Override
    protected View onCreateContentView(final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chats, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int currentTab = 0;
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt(KEY_TAB_POSITION, 0);
        }

        mSearchMenu = null;
        mSearchShadow = view.findViewById(R.id.shadow_search);
        mSearchShadow.setVisibility(View.GONE);

        mDimView = view.findViewById(R.id.dim_view);
        if (mDimView != null) {
            mDimView.setVisibility(View.GONE);
        }

        mToolbar = getToolbar();
        mTabs = getTabs();

        mViewPager = (ExViewPager) view.findViewById(R.id.pager);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setPagingEnabled(isTabScrollable());
        mViewPager.setOffscreenPageLimit(2);
        // Any page scroll ends action mode on every list, so a selection never spans pages.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                stopActionMode();
            }

            @Override
            public void onPageSelected(final int position) {}

            @Override
            public void onPageScrollStateChanged(final int state) {}
        });

        mRightContainer = (FrameLayout) view.findViewById(R.id.container_right);

        mSpinner = (AppCompatSpinner) LayoutInflater.from(getActivity())
                .inflate(R.layout.toolbar_spinner, getToolbar(), false);
        mSpinner.setOnItemSelectedListener(this);
        mSpinner.setAdapter(mChatNavigationAdapter);
        mSpinner.setSelection(currentTab);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Drawable btnWhite = UIUtils.getDrawable(getActivity(), R.drawable.btn_white);
            mSpinner.setPopupBackgroundDrawable(btnWhite);
        }
        Drawable background = mSpinner.getBackground();
        if (background != null) {
            background.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mSpinner.setBackground(background);
            } else {
                // setBackground exists only from API 16. Older devices need the deprecated
                // setBackgroundDrawable to reapply the tinted drawable.
                mSpinner.setBackgroundDrawable(background);
            }
        }
        // The spinner is resized for the restored tab here and again on each selection. It uses
        // the same value of 50 in both places, so the two calls must stay in step.
        UIUtils.fixSpinnerWidth(getActivity(), mSpinner, currentTab, 50);

        if (AndroidUtils.isTablet()) {
            getToolbar().addView(mSpinner);

            mTabs.setVisibility(View.GONE);

            // In tablet portrait, the list and the chat cannot be shown together. When action mode
            // or an expanded search is being restored, the open chat is dropped so the list is
            // visible. Otherwise the list is shown only when no chat is open.
            if (AndroidUtils.isPortrait()) {
                if (mRestoreActionMode || mRestoreMenuExpanded) {
                    removeChatFragment();

                    expandChatsList(false);
                } else {
                    if (getChatBaseFragment() == null) {
                        expandChatsList(false);
                    } else {
                        collapseChatsList();
                    }
                }
            } else {
                collapseChatsList();
            }
        } else {
            if (getChatBaseFragment() == null) {
                mTabs.setVisibility(View.VISIBLE);
                mTabs.setViewPager(mViewPager);
                mTabs.setOnPageChangeListener(this);

                expandChatsList(false);
            } else {
                collapseChatsList();
            }
        }

        loadUserFolders();
        openChatWithProfileId();

        // Posted so the collapse button is updated after the toolbar has laid out its children.
        mToolbar.post(new Runnable() {

            @Override
            public void run() {
                updateCollapseButton();
            }
        });
    }

    /**
     * Opens the chat for the profile passed in the arguments, preferring the local database. If no
     * chat row exists yet, it fetches the chat and re-enters this method on success.
     * mProfileId2Open is cleared only once a chat is opened, so a network miss or failure leaves
     * it set for the next onViewCreated.
     */
    private void openChatWithProfileId() {
        if (!TextUtils.isEmpty(mProfileId2Open)) {
            try {
                // load from local database first
                final DefaultDatabaseHelper dbHelper = DefaultDatabaseHelper.getInstance(getActivity());
                final Dao<Chat, String> chatDao = dbHelper.getDao(Chat.class);
                final Chat chat = chatDao.queryBuilder().where().eq("opponent", mProfileId2Open).queryForFirst();
                if (chat == null) {
                    loadChat(mProfileId2Open);
                } else {
                    // The chat is marked as seen and the chats URI is notified before the click
                    // event is posted, so list observers refresh the unread badge.
                    chat.setUnseen(0);
                    chatDao.update(chat);
                    DbUtils.notifyChange(DefaultContract.Chat.CHATS_FULL_URI);

                    getEventBus().post(new ChatEvent.ChatClick(chat));

                    mProfileId2Open = null;
                }
            } catch (Exception e) {
                // Any database error is only logged. The profile id stays pending, and no chat
                // opens.
                L.w("Error querying for chat", e);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        resetSearchMenu();

        // The chats menu is built only while the list owns the toolbar, meaning no chat is open,
        // or in tablet landscape where both panes show. Otherwise the chat's own menu stays in
        // place.
        if (getChatBaseFragment() == null || isTabletInLandscape()) {
            menu.clear();

            inflater.inflate(R.menu.menu_chats, menu);

            final MenuItem editMenuItem = menu.findItem(R.id.menu_item_chats_edit);
            editMenuItem.setTitle(Localization.getString("$controls.change"));
            editMenuItem.setEnabled(mMenuEnabled);
            // Items are only ever appended here and never removed, so this list can keep items
            // from earlier menus. The null check when iterating it guards entries.
            mEditMenuItems.add(editMenuItem);

            mSearchMenu = menu.findItem(R.id.menu_item_chats_search);
            mSearchMenu.setTitle(Localization.getString("$chatList.searchPlaceholder"));
            mSearchMenu.setEnabled(mMenuEnabled);
            if (mSearchExpandListener == null) {
                mSearchExpandListener = new SearchExpandListener();
            }
            MenuItemCompat.setOnActionExpandListener(mSearchMenu, mSearchExpandListener);

            final SearchView searchView = (SearchView) MenuItemCompat.getActionView(mSearchMenu);
            searchView.setSubmitButtonEnabled(false);
            searchView.setOnQueryTextListener(mOnSearchListener);
            searchView.setOnSearchClickListener(new View.OnClickListener() {

                @Override
                public void onClick(@NonNull final View v) {
                    mSearchMenu.collapseActionView();
                }
            });
            searchView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_SEARCH);
            searchView.setQueryHint(getLocalizedText("$common.searchByName"));

            restoreSearchMenu();
        }
    }

    /**
     * If search was still marked expanded when the menu is rebuilt, the collapse side effects are
     * replayed first. This restores tabs, the drawer and the insets before the old item is
     * replaced.
     */
    private void resetSearchMenu() {
        if ((mSearchMenu != null) && (mSearchExpandListener != null) && (mSearchExpandListener.isExpanded())) {
            mSearchExpandListener.onMenuItemActionCollapse(mSearchMenu);
        }
    }

    public MenuItem getSearchMenuItem() {
        return mSearchMenu;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies the expand side effects on resume when the action view is still expanded. This
        // covers the drawer lock and the shadow, which may have been reset while paused.
        if (mSearchMenu != null && mSearchExpandListener != null && MenuItemCompat.isActionViewExpanded(mSearchMenu)) {
            mSearchExpandListener.onMenuItemActionExpand(mSearchMenu);
        }
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);

        if (getChatBaseFragment() != null) {
            getChatBaseFragment().onHiddenChanged(hidden);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded to every child, so each chat pane or list fragment filters by its
        // own request code. Null entries can occur in the child fragment list.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
            @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The pager's current item is saved, and it is restored into the spinner's selection on
        // recreate.
        outState.putInt(KEY_TAB_POSITION, mViewPager.getCurrentItem());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (AndroidUtils.isTablet()) {
            getToolbar().removeView(mSpinner);
        }

        saveSearchMenu();
    }

    @Override
    public void onDestroy() {
        // Pending searches must be dropped before teardown, or a delayed filter could run against
        // list fragments of a destroyed fragment.
        if (mQueryHandler != null) {
            mQueryHandler.removeCallbacksAndMessages(null);
        }

        // Unregistering here balances the register call in onCreate, so no event handlers run
        // after destroy.
        getEventBus().unregister(this);

        super.onDestroy();
    }

    /**
     * The order matters here. An expanded search collapses first. Then the open chat may consume
     * back. Then, except in tablet landscape, closing the chat returns to the list. In landscape
     * both panes are visible, so back falls through.
     */
    @Override
    public boolean onBackPressed() {
        if (mSearchMenu != null && mSearchMenu.isActionViewExpanded()) {
            final ImageButton collapseButton = getCollapseButton();
            if (collapseButton != null) {
                collapseButton.performClick();
                return true;
            }
        }

        final ChatBaseFragment fragment = getChatBaseFragment();
        if (fragment != null) {
            if (fragment.onBackPressed()) {
                return true;
            }

            if (!isTabletInLandscape()) {
                removeChatFragment();

                expandChatsList(false);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        mViewPager.setCurrentItem(position);

        notifyFragmentSelectionChanged(position);

        UIUtils.fixSpinnerWidth(getActivity(), parent, position, 50);
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {}

    @Override
    protected NavigationItem.NavigationItemId getPage() {
        return NavigationItem.NavigationItemId.Dialogs;
    }

    @Override
    protected String getTitleKey() {
        return "$menu.messages";
    }

    @Override
    protected int getStatusBarColorId() {
        return R.color.activity_chats_primary_dark;
    }

    @Override
    public int getToolbarBarColorId() {
        return R.color.activity_chats_primary;
    }

    @Override
    protected String getGoogleAnalyticsScreenView() {
        return "Dialogues Screen";
    }

    @Override
    public boolean isTabsUsable() {
        return true;
    }

    @Override
    protected boolean isTabScrollable() {
        return AndroidUtils.isMobile();
    }

    @Override
    public ToolbarHomeButtonType getToolbarHomeButtonType() {
        if (isTabletInLandscape() || getChatBaseFragment() == null) {
            return ToolbarHomeButtonType.MENU;
        }

        return ToolbarHomeButtonType.BACK;
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {}

    @Override
    public void onPageSelected(final int position) {
        if (mAdapter != null) {
            notifyFragmentSelectionChanged(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {}

    /**
     * Once filtering produces results with search open, the chat pane is removed and the list goes
     * full width. The ignoreTablet flag makes this apply in landscape too.
     */
    @Override
    public void onFiltered() {
        if (mSearchExpandListener != null && mSearchExpandListener.isExpanded()) {
            if (mDimView != null) {
                mDimView.setVisibility(View.GONE);
            }

            if (getChatBaseFragment() != null) {
                removeChatFragment();
            }

            expandChatsList(true);
        }
    }

    private void notifyFragmentSelectionChanged(final int position) {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final ChatsListFragment fragment = getChatsListFragment(i);
            if (fragment != null) {
                if (position == i) {
                    fragment.onFragmentSelected();
                } else {
                    fragment.onFragmentUnselected();
                }
            }
        }
    }

    public ChatsListFragment getCurrentChatsListFragment() {
        return (ChatsListFragment) mAdapter.getFragment(mViewPager.getCurrentItem());
    }

    private ChatsListFragment getChatsListFragment(final int position) {
        return ((ChatsListFragment) mAdapter.getFragment(position));
    }

    public boolean isSearchViewExpanded() {
        return (mSearchExpandListener != null) && (mSearchExpandListener.isExpanded());
    }

    /**
     * Returns -1 when the current page is not a ChatsListFragment, including while its fragment is
     * not yet created.
     */
    public long getCurrentFolderId() {
        long result;

        final int position = mViewPager.getCurrentItem();
        final Fragment fragment = mAdapter.getFragment(position);
        if (fragment instanceof ChatsListFragment) {
            final ChatsListFragment chatsListFragment = (ChatsListFragment) fragment;
            result = chatsListFragment.getFolderId();
        } else {
            result = -1L;
        }

        return result;
    }

    /**
     * Saved when the view is destroyed and consumed once by restoreSearchMenu on the next menu
     * build. Both fields are always reset first, so a stale query never survives.
     */
    private void saveSearchMenu() {
        mRestoreMenuExpanded = false;
        mRestoreMenuText = null;

        if (mSearchMenu != null) {
            mRestoreMenuExpanded = MenuItemCompat.isActionViewExpanded(mSearchMenu);

            final SearchView searchView = (SearchView) MenuItemCompat.getActionView(mSearchMenu);
            if (searchView != null) {
                mRestoreMenuText = searchView.getQuery();
            }
        }
    }

    private void restoreSearchMenu() {
        if (mRestoreMenuExpanded) {
            final SearchView searchView = (SearchView) MenuItemCompat.getActionView(mSearchMenu);
            // The query listener is detached while the saved text is put back, so restoring does
            // not start a new debounced search.
            searchView.setOnQueryTextListener(null);

            MenuItemCompat.expandActionView(mSearchMenu);

            searchView.setQuery(mRestoreMenuText, false);
            searchView.setOnQueryTextListener(mOnSearchListener);

            // A restored non-empty query shows the full-width list in place of an open chat,
            // matching the state while filtering.
            if (!TextUtils.isEmpty(mRestoreMenuText)) {
                removeChatFragment();

                expandChatsList(true);
            }
        }

        // Cleared whether or not anything was restored, so a later menu rebuild does not expand
        // search again.
        mRestoreMenuExpanded = false;
        mRestoreMenuText = null;
    }

    public ChatBaseFragment getChatBaseFragment() {
        return (ChatBaseFragment) getChildFragmentManager().findFragmentById(R.id.container_right);
    }

    public void setSpinnerVisible(final boolean visible) {
        if (mSpinner != null) {
            mSpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTabsVisible(final boolean visible) {
        if (AndroidUtils.isMobile()) {
            mTabs.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void stopActionMode() {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final ChatsListFragment fragment = getChatsListFragment(i);
            if (fragment != null) {
                fragment.stopActionMode();
            }
        }
    }

    private void notifySearchViewUpdated(final boolean expanded) {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final ChatsListFragment fragment = getChatsListFragment(i);
            if (fragment != null) {
                fragment.onActionModeStateChanged(expanded);
            }
        }
    }

    /**
     * Without a network nothing is requested and no error is shown, so the pending profile id
     * simply stays unopened.
     */
    private void loadChat(final String opponentId) {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            getSpiceHelper().executeRequest(new ChatRequest(opponentId), new RequestListener<Chat>() {

                @Override
                public void onRequestSuccess(Chat chat) {
                    openChatWithProfileId();
                }

                @Override
                public void onRequestFailure(final SpiceException e) {
                    DialogUtils.showError(getContext(), e);
                }
            });
        }
    }

    private void loadUserFolders() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            getSpiceHelper().executeRequest(new ChatsFoldersRequest(), new RequestListener<ChatsFolder.List>() {

                @Override
                public void onRequestSuccess(final ChatsFolder.List result) {
                    mAdapter.setUserFolders(result);
                    mChatNavigationAdapter.setUserFolders(result);
                }

                @Override
                public void onRequestFailure(final SpiceException e) {
                    DialogUtils.showError(getContext(), e);
                }
            });
        }
    }

    /**
     * Phones push a full-screen ChatFragment through navigation. Tablets instead replace the
     * right-hand container in place, first collapsing any open search and then adjusting the list
     * pane.
     */
    @Override
    public void onEventMainThread(final ChatEvent.ChatClick event) {
        final Chat chat = event.getChat();
        if (chat != null) {
            final ChatsFolder.ChatFolderType folder = event.getFolderType();
            if (AndroidUtils.isMobile()) {
                final ChatFragment chatFragment = ChatFragment.newInstance(chat, folder);
                getNavigationManager().addChild(chatFragment, false);
            } else {
                if (mSearchMenu != null && mSearchMenu.isActionViewExpanded()) {
                    final ImageButton collapseButton = getCollapseButton();
                    if (collapseButton != null) {
                        collapseButton.performClick();
                    }
                }

                // In tablet landscape, clicking the collapse button again collapses the search as
                // well, which in turn sizes the list to its fixed width through the collapse
                // listener. In portrait, the list is hidden directly instead.
                if (isTabletInLandscape()) {
                    final ImageButton collapseButton = getCollapseButton();
                    if (collapseButton != null) {
                        collapseButton.performClick();
                    }
                } else {
                    collapseChatsList();
                }

                final FragmentManager fm = getChildFragmentManager();
                final FragmentTransaction ft = fm.beginTransaction();
                // commitAllowingStateLoss lets a click event that arrives after state is saved
                // still swap the chat. The replacement may then be lost on restore.
                ft.replace(R.id.container_right, ChatBaseFragment.newInstance(chat, folder)).commitAllowingStateLoss();
            }
        }
    }

    /**
     * If the currently open chat's opponent is among the deleted ones, its pane is closed. Ids are
     * compared ignoring case, and empty ids are skipped.
     */
    @Override
    public void onEventMainThread(final ChatEvent.ChatDeleted event) {
        updateTabsCounters();

        final ArrayList<String> opponentIds = event.getOpponentIds();
        if (opponentIds != null && !opponentIds.isEmpty()) {
            final ChatBaseFragment fragment = getChatBaseFragment();
            if (fragment != null) {
                final String currentOpponentId = fragment.getOpponentId();
                for (final String opponentId : opponentIds) {
                    if (!TextUtils.isEmpty(opponentId) && opponentId.equalsIgnoreCase(currentOpponentId)) {
                        removeChatFragment();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onEventMainThread(final ChatEvent.ChatMoved event) {
        updateTabsCounters();
    }

    @Override
    public void onEventMainThread(final ChatEvent.ChatsFoldersUpdate event) {
        final ChatsFolder.List chatsFolders = event.getChatsFolders();
        if (chatsFolders != null) {
            mAdapter.setUserFolders(chatsFolders);
            mChatNavigationAdapter.setUserFolders(chatsFolders);

            updateTabsCounters();
        }
    }

    @Override
    public void onEventMainThread(final ChatEvent.ChatUpdateCounter event) {
        updateTabsCounters();
    }

    @Override
    public void onEventMainThread(final CometEvent.ChatMessage event) {
        updateTabsCounters();
    }

    @Override
    public void onEventMainThread(final CometEvent.CounterChanged event) {
        updateTabsCounters();
    }

    @Override
    public void onEventMainThread(final SnackbarEvent.Complaint event) {
        showSnackbarEvent(event);
    }

    @Override
    public void onEventMainThread(final SnackbarEvent.UserBannedEvent event) {
        showSnackbarEvent(event);
    }

    /**
     * Coalesces bursts of counter events (comet messages, moves, deletes, folder updates) into one
     * adapter refresh 500 ms after the last event. This works because each call removes the
     * pending runnable before posting a new one.
     */
    private void updateTabsCounters() {
        mHandler.removeCallbacks(mUpdateCountersRunnable);
        mHandler.postDelayed(mUpdateCountersRunnable, 500);
    }

    /**
     * Has no effect on phones. The inner isMobile branch therefore never runs, and a tablet always
     * ends with an empty title, the spinner shown and the tabs hidden. The list takes the fixed
     * tablet width only in landscape without ignoreTablet, and fills the width otherwise.
     */
    private void expandChatsList(final boolean ignoreTablet) {
        if (!AndroidUtils.isMobile()) {
            mRightContainer.setVisibility(View.GONE);

            final ViewGroup.LayoutParams layoutParams = mViewPager.getLayoutParams();
            layoutParams.width = isTabletInLandscape() && !ignoreTablet
                    ? getResources().getDimensionPixelOffset(R.dimen.tablet_chat_list_width) : ViewGroup.LayoutParams.MATCH_PARENT;
            mViewPager.setLayoutParams(layoutParams);
            mViewPager.setVisibility(View.VISIBLE);

            if (AndroidUtils.isMobile()) {
                mToolbar.setTitle(Localization.getString(getTitleKey()));

                mTabs.setVisibility(View.VISIBLE);
            } else {
                mToolbar.setTitle("");
                mSpinner.setVisibility(View.VISIBLE);

                mTabs.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Has no effect on phones. In landscape the list keeps a fixed width beside the chat pane. In
     * portrait the list and tabs are hidden, so the chat fills the screen.
     */
    private void collapseChatsList() {
        if (!AndroidUtils.isMobile()) {
            mRightContainer.setVisibility(View.VISIBLE);

            if (isTabletInLandscape()) {
                final ViewGroup.LayoutParams layoutParams = mViewPager.getLayoutParams();
                layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.tablet_chat_list_width);

                mViewPager.setLayoutParams(layoutParams);
            } else {
                mTabs.setVisibility(View.GONE);
                mViewPager.setVisibility(View.GONE);
            }

            if (AndroidUtils.isTablet()) {
                mToolbar.setTitle("");

                if (AndroidUtils.isLandscape()) {
                    mSpinner.setVisibility(View.VISIBLE);
                } else {
                    mSpinner.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Also clears the list selection, so no row stays highlighted for a chat that is no longer
     * shown.
     */
    private void removeChatFragment() {
        final ChatBaseFragment fragment = getChatBaseFragment();
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commit();

            mAdapter.clearSelection();
        }
    }

    private boolean isTabletInLandscape() {
        return AndroidUtils.isTablet() && AndroidUtils.isLandscape();
    }

    public void setRestoreActionMode(final boolean restoreActionMode) {
        mRestoreActionMode = restoreActionMode;
    }

    private void setDrawerEnabled(final boolean enabled) {
        final Activity activity = getActivity();
        if (activity instanceof DrawerMainActivity) {
            final DrawerMainActivity mainActivity = (DrawerMainActivity) activity;
            mainActivity.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                    GravityCompat.START);
            mainActivity.setDrawerIndicatorEnabled(enabled);
        }
    }

    private void setEditMenuVisibility(final boolean visible) {
        for (final MenuItem menuItem : mEditMenuItems) {
            if (menuItem != null) {
                menuItem.setVisible(visible);
            }
        }
    }

    /**
     * The flag is read on the next onCreateOptionsMenu, which the invalidate call triggers.
     */
    public void setMenuItemsEnabled(final boolean enabled) {
        mMenuEnabled = enabled;

        getActivity().supportInvalidateOptionsMenu();
    }

    private class SearchExpandListener implements MenuItemCompat.OnActionExpandListener {

        private boolean mExpanded;

        @Override
        public boolean onMenuItemActionExpand(final MenuItem menuItem) {
            // Both callbacks do nothing and return false when the fragment is detached. Returning
            // false tells the menu item not to expand or collapse.
            if (isAdded()) {
                mExpanded = true;

                setEditMenuVisibility(false);
                setDrawerEnabled(false);

                mSearchShadow.setVisibility(View.VISIBLE);

                // The dim overlay shows only for a fresh, empty search in tablet landscape, not
                // when a restored query is already filtering.
                if (isTabletInLandscape() && TextUtils.isEmpty(mRestoreMenuText)) {
                    mDimView.setVisibility(View.VISIBLE);
                }

                mTabs.setVisibility(View.GONE);

                // Insets are zeroed while searching and set back to toolbar_content_inset on
                // collapse. Changing either value requires changing the other.
                mToolbar.setContentInsetsAbsolute(0, 0);
                mToolbar.post(new Runnable() {

                    @Override
                    public void run() {
                        updateCollapseButton();
                    }
                });

                notifySearchViewUpdated(true);

                return true;
            }

            return false;
        }

        @Override
        public boolean onMenuItemActionCollapse(final MenuItem menuItem) {
            if (isAdded()) {
                mExpanded = false;

                setEditMenuVisibility(true);
                setDrawerEnabled(true);

                mSearchShadow.setVisibility(View.GONE);

                if (mDimView != null) {
                    mDimView.setVisibility(View.GONE);
                }

                if (AndroidUtils.isMobile()) {
                    mTabs.setVisibility(View.VISIBLE);
                }

                // On collapse, landscape returns to side-by-side panes. Other layouts return to
                // the list alone.
                if (isTabletInLandscape()) {
                    collapseChatsList();
                } else {
                    expandChatsList(false);
                }

                mToolbar.setContentInsetsAbsolute(getResources().getDimensionPixelSize(R.dimen.toolbar_content_inset), 0);

                notifySearchViewUpdated(false);

                return true;
            }

            return false;
        }

        public boolean isExpanded() {
            return mExpanded;
        }
    };

    private final SearchView.OnQueryTextListener mOnSearchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(final String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(final String newText) {
            mQueryHandler.query(mViewPager.getCurrentItem(), newText);

            return false;
        }
    };

    private final Runnable mUpdateCountersRunnable = new Runnable() {

        @Override
        public void run() {
            mAdapter.updateTabsCounters();
        }
    };

    private static class QueryHandler extends Handler {

        private static final int MESSAGE_SEARCH = 1;

        private static final long QUERY_DELAY = 500;

        private final SoftReference<ChatsPageAdapter> mAdapterReference;

        private int mPage;
        private String mQuery;

        private QueryHandler(final ChatsPageAdapter adapter) {
            mAdapterReference = new SoftReference<ChatsPageAdapter>(adapter);
        }

        @Override
        public void handleMessage(final Message msg) {
            // The adapter is held softly so a queued search does not keep it alive. If it has been
            // collected, or the target page is not resumed and visible, the search is dropped
            // silently.
            final ChatsPageAdapter adapter = mAdapterReference.get();
            if (adapter != null) {
                final ChatsListFragment fragment = (ChatsListFragment) adapter.getFragment(mPage);
                // Filtering only a resumed, visible page means a query aimed at a page that has
                // since been hidden or paused is discarded rather than applied later.
                if (fragment != null && fragment.isResumed() && fragment.isVisible()) {
                    switch (msg.what) {
                        case MESSAGE_SEARCH: {
                            fragment.filter(mQuery);
                            break;
                        }

                        default: {
                            L.w("Unknown message: " + msg.what);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Debounces search input: each call drops any pending search, so only the latest page and
         * query are filtered. An empty query is sent at once so clearing the search box restores
         * the full list without the 500 ms wait, while typed text waits QUERY_DELAY after the last
         * keystroke.
         */
        public void query(final int page, final String query) {
            mPage = page;
            mQuery = query;

            // Clears every pending message, not just MESSAGE_SEARCH. The stored mPage and mQuery
            // are overwritten before this, so a message already queued would filter with the new
            // values anyway.
            removeCallbacksAndMessages(null);
            if (TextUtils.isEmpty(query)) {
                sendEmptyMessage(MESSAGE_SEARCH);
            } else {
                sendEmptyMessageDelayed(MESSAGE_SEARCH, QUERY_DELAY);
            }
        }
    }
}
