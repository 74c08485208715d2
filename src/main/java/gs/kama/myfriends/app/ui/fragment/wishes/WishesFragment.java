/*
 * Shows the user's wishes as a pager with one list page per expiration filter: an "all" entry
 * first, then the expirations from app metadata. On tablets it adds a detail frame, beside the
 * list in landscape or in place of it in portrait, and a toolbar spinner that drives the pager.
 * The fragment registers with the event bus in onCreate and unregisters in onDestroy. Comet
 * online, update and delete events all pass through onUpdateWishesList, which either rebuilds the
 * pager or forwards the change to the page fragments. The add button opens a type dialog; the
 * chosen type is checked with the server before the add screen opens.
 */
package gs.kama.myfriends.app.ui.fragment.wishes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.wish.WishExpirationTypeDropDownAdapter;
import gs.kama.myfriends.app.adapter.wish.WishFragmentsPageAdapter;
import gs.kama.myfriends.app.adapter.wish.WishTypeAdapter;
import gs.kama.myfriends.app.api.model.comet.message.WishUpdateMessage;
import gs.kama.myfriends.app.api.model.wish.Wish;
import gs.kama.myfriends.app.api.model.wish.WishExpiration;
import gs.kama.myfriends.app.api.model.wish.WishType;
import gs.kama.myfriends.app.api.model.wish.WishWrapper;
import gs.kama.myfriends.app.api.network.request.wish.WishCreationAvailableRequest;
import gs.kama.myfriends.app.event.NavigationEvent;
import gs.kama.myfriends.app.event.NavigationEventListener;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.event.SnackbarEventListener;
import gs.kama.myfriends.app.event.comet.CometEvent;
import gs.kama.myfriends.app.event.comet.CometEventListener;
import gs.kama.myfriends.app.event.wish.WishEvent;
import gs.kama.myfriends.app.event.wish.WishEventListener;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.view.pager.ExViewPager;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.PrefUtils;
import gs.kama.myfriends.app.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Each listener interface here is served by a matching onEventMainThread or callback method below;
 * bus events reach them while the fragment is registered.
 */
public class WishesFragment extends PageFragment
        implements AdapterView.OnItemSelectedListener, CometEventListener.OnlineChanged, CometEventListener.WishUpdate,
        CometEventListener.WishDelete,
        SnackbarEventListener.WishAdd, WishEventListener.WishClick, NavigationEventListener.ItemSelected,
        WishTypeAdapter.OnWishTypeChooseListener {

    /**
     * The pager index is saved under this key in onSaveInstanceState, and only setupSpinnerTablet
     * reads it back, as the spinner selection that then moves the pager.
     */
    private static final String KEY_TAB_POSITION = "KEY_TAB_POSITION";
    private ExViewPager mViewPager;
    private WishFragmentsPageAdapter mAdapter;
    /**
     * Built lazily and shared by the spinner adapter and the page adapter, so a spinner position
     * and a pager position always refer to the same filter; index 0 is the "all" filter.
     */
    private List<WishExpiration> mAllWishExpiration;
    private Spinner mSpinnerToolbar;
    private WishExpirationTypeDropDownAdapter mWishExpirationTypesAdapter;
    /**
     * Non-null only while the tutorial prompt is on screen; it stops a second prompt and lets back
     * press close the first one.
     */
    private MaterialTapTargetPrompt mPrompt;
    /**
     * Holds the last wish update that arrived while the fragment was hidden; onHiddenChanged only
     * checks that it is set and then rebuilds the whole pager.
     */
    private CometEvent.WishUpdate mWishUpdateEvent;
    /**
     * Non-null only on landscape tablets, where the spinner goes into this view instead of the
     * toolbar.
     */
    private ViewGroup mWishToolbarAdditionalView;
    /**
     * Id of the last clicked wish, compared with delete events to close its detail page; it stays
     * 0 until a wish is clicked.
     */
    private long mSelectedWishId;
    private FloatingActionButton wishAddFab;
    /**
     * Assigned only in the tablet branch of onViewCreated.
     */
    private FrameLayout mWishContainer;

    public WishesFragment() {
    }

    public static WishesFragment newInstance() {
        WishesFragment wishFragment = new WishesFragment();
        return wishFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here rather than in onResume lets updates arrive while the fragment is
        // hidden, so they can be stored in mWishUpdateEvent.
        getEventBus().register(this);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wishes, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        wishAddFab = (FloatingActionButton) view.findViewById(R.id.wish_add_fab);
        wishAddFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAnalyticsEventSender().createWishClick();
                WishSelectTypeFragment dialog = WishSelectTypeFragment.newInstance();
                // The dialog reports the picked type back through onWishTypeChosen.
                dialog.setListener(WishesFragment.this);
                dialog.show(getFragmentManager(), WishSelectTypeFragment.TAG);
            }
        });

        requestTutorialShow();

        mViewPager = (ExViewPager) view.findViewById(R.id.pager);
        // Keeps up to three pages on each side of the current one alive, rather than the default
        // of one.
        mViewPager.setOffscreenPageLimit(3);

        setupViewPager();

        // Tablets hide the activity shadow, set up the detail container, replace tab swiping with
        // the spinner and size the list for the orientation.
        if (AndroidUtils.isTablet()) {
            View shadow = getActivity().findViewById(R.id.shadow);
            if (shadow != null) {
                shadow.setVisibility(View.GONE);
            }
            mWishContainer = (FrameLayout) view.findViewById(R.id.wish_container);
            // Reset explicitly so that portrait leaves it null and setupSpinnerTablet adds the
            // spinner to the toolbar.
            mWishToolbarAdditionalView = null;
            if (AndroidUtils.isLandscape()) {
                mWishToolbarAdditionalView = (ViewGroup) view.findViewById(R.id.wish_toolbar_additional_view);
                mWishToolbarAdditionalView.setVisibility(View.VISIBLE);
            }
            // Must run after mWishToolbarAdditionalView is chosen and after setupViewPager,
            // because the spinner picks its parent from that field and its selection moves
            // mViewPager.
            setupSpinnerTablet(savedInstanceState);
            setupViewPagerVisibleTablet();
        }
    }

    /**
     * Unless the tutorial flag is set, this disables the add button and shows the hint 500 ms
     * later; the button is enabled again only when the prompt finishes hiding.
     */
    private void requestTutorialShow() {
        if (!PrefUtils.getBooleanValue(getActivity(), "pref_tutorial_wish_add")) {
            wishAddFab.setEnabled(false);
            wishAddFab.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAddWishButtonHint(wishAddFab);
                }
            }, 500);
        }
    }

    private void showAddWishButtonHint(final View targetView) {
        // The delayed runnable may run after the fragment has left the screen, so the prompt is
        // shown only with an attached activity, no open prompt and a resumed fragment.
        if (getActivity() != null && mPrompt == null && targetView != null && isResumed()) {
            // The flag is stored before the prompt appears, so the hint is shown at most once even
            // if it is dismissed early.
            PrefUtils.setBooleanValue(getActivity(), "pref_tutorial_wish_add", true);
            mPrompt = new MaterialTapTargetPrompt.Builder(getActivity())
                    .setTarget(targetView)
                    .setBackgroundColourAlpha(245)
                    .setBackgroundColourFromRes(R.color.theme_wish_primary)
                    .setFocalToTextPadding(R.dimen.tutorial_profile_avatar_text_padding)
                    .setTextGravity(Gravity.LEFT)
                    .setTextPadding(R.dimen.tutorial_profile_avatar_text_padding)
                    .setPrimaryText(getLocalizedText("$tutorial.wish.add.primary"))
                    .setSecondaryText(getLocalizedText("$tutorial.wish.add.secondary"))
                    .setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {
                        @Override
                        public void onHidePrompt(MotionEvent event, boolean tappedTarget) {
                        }

                        @Override
                        public void onHidePromptComplete() {
                            // Gives the add button back its clicks and clears mPrompt, so a later
                            // back press is no longer taken by the tutorial.
                            targetView.setEnabled(true);
                            mPrompt = null;
                        }
                    })
                    .show();
        }
    }

    /**
     * Restores the saved tab as the spinner position. For example, a saved 2 selects the third
     * filter, and onItemSelected then moves the pager to page 2.
     */
    private void setupSpinnerTablet(Bundle savedInstanceState) {
        int position = 0;
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(KEY_TAB_POSITION, 0);
        }
        mSpinnerToolbar = (Spinner) LayoutInflater.from(getActivity())
                .inflate(R.layout.toolbar_spinner, getToolbar(), false);

        mSpinnerToolbar.setOnItemSelectedListener(this);
        mSpinnerToolbar.setAdapter(getWishExpirationTypesAdapter());
        mSpinnerToolbar.setSelection(position);

        // setPopupBackgroundDrawable exists only from API 16, so older devices keep the default
        // popup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Drawable btnWhite = UIUtils.getDrawable(getActivity(), R.drawable.btn_white);
            mSpinnerToolbar.setPopupBackgroundDrawable(btnWhite);
        }

        // Tints the spinner background white with SRC_ATOP; setBackground needs API 16, so older
        // devices use setBackgroundDrawable.
        Drawable background = mSpinnerToolbar.getBackground();
        if (background != null) {
            background.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mSpinnerToolbar.setBackground(background);
            } else {
                mSpinnerToolbar.setBackgroundDrawable(background);
            }
        }
        // The width is adjusted for the selected item here, and again in onItemSelected each time
        // the selection changes.
        UIUtils.fixSpinnerWidth(getActivity(), mSpinnerToolbar, position, 50);

        if (mWishToolbarAdditionalView == null) {
            getToolbar().addView(mSpinnerToolbar);
        } else {
            mWishToolbarAdditionalView.addView(mSpinnerToolbar);
        }
        // In portrait an open detail fills the screen, so the spinner is hidden, as
        // setupViewPagerVisibleTablet hides the pager and the add button.
        if (isExistWishDetailFragment() && AndroidUtils.isPortrait()) {
            mSpinnerToolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the pager index, not the spinner position; the two stay in step through
        // onItemSelected.
        outState.putInt(KEY_TAB_POSITION, mViewPager.getCurrentItem());
    }

    /**
     * On tablets swiping is turned off, so only the spinner changes pages. Landscape gives the
     * list a fixed width beside the detail; portrait gives it the full width.
     */
    private void setupViewPagerVisibleTablet() {
        mViewPager.setPagingEnabled(false);
        ViewGroup.LayoutParams layoutParams = mViewPager.getLayoutParams();

        layoutParams.width = AndroidUtils.isLandscape() ?
                getResources().getDimensionPixelOffset(R.dimen.tablet_wish_list_width) : ViewGroup.LayoutParams.MATCH_PARENT;
        mViewPager.setLayoutParams(layoutParams);

        // A detail fragment already in the frame keeps the container visible; in portrait it
        // replaces the list and the add button.
        if (isExistWishDetailFragment()) {
            mWishContainer.setVisibility(View.VISIBLE);
            if (AndroidUtils.isPortrait()) {
                mViewPager.setVisibility(View.GONE);
                wishAddFab.setVisibility(View.GONE);
            }
        } else {
            mWishContainer.setVisibility(View.GONE);
            // With no detail shown, any highlighted wish in the lists is cleared.
            resetWishSelected(false);
        }

        if (AndroidUtils.isPortrait()) {
            setParamsWishContainerPortrait();
        }
    }

    /**
     * Works only in landscape, where list and detail are side by side. With the flag true the
     * current page keeps its selection: with four pages and page 1 current, pages 0, 2 and 3 are
     * reset. The -1 start value never equals a page index, so with the flag false every page is
     * reset.
     */
    private void resetWishSelected(boolean excludeCurrentFragment) {
        if (AndroidUtils.isLandscape() && mAdapter != null) {
            int excludeFragmentPosition = -1;
            if (excludeCurrentFragment) {
                excludeFragmentPosition = mViewPager.getCurrentItem();
            }
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (excludeFragmentPosition != i) {
                    WishesListFragment fragment = (WishesListFragment) mAdapter.getFragment(i);
                    if (fragment != null) {
                        fragment.resetSelectedWish();
                    }
                }
            }
        }
    }

    /**
     * Centers the detail container horizontally for portrait; the null checks cover a missing
     * container or layout params.
     */
    private void setParamsWishContainerPortrait() {
        if (mWishContainer != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWishContainer.getLayoutParams();
            if (params != null) {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mWishContainer.setLayoutParams(params);
                mWishContainer.requestLayout();
            }
        }
    }

    /**
     * Created once and reused, over the same shared filter list as the pager adapter.
     */
    private WishExpirationTypeDropDownAdapter getWishExpirationTypesAdapter() {
        if (mWishExpirationTypesAdapter == null) {
            mWishExpirationTypesAdapter = new WishExpirationTypeDropDownAdapter(getActivity(),
                    R.layout.spinner_item_wish,
                    R.layout.spinner_dropdown_item,
                    getAllWishExpiration());
        }
        return mWishExpirationTypesAdapter;
    }

    private int getFrameWishContent() {
        return R.id.frame_wish_content;
    }

    /**
     * A detail counts as open whenever any fragment occupies frame_wish_content in the child
     * fragment manager.
     */
    private boolean isExistWishDetailFragment() {
        return getWishDetailFragment() != null;
    }

    private Fragment getWishDetailFragment() {
        return getChildFragmentManager().findFragmentById(getFrameWishContent());
    }

    /**
     * Called from back press, from onHiddenChanged and when the open wish is deleted.
     * commitAllowingStateLoss lets these paths run after state is saved without an
     * IllegalStateException.
     */
    private void removeWishDetailFragment(Fragment fragment) {
        //remove detail fragment and show pager and spinner again
        if (AndroidUtils.isPortrait()) {
            setVisibilityViewsTablet(View.VISIBLE);
            setHomeAsUpIndicator(ToolbarHomeButtonType.MENU);
        }

        // Hides the container in every orientation; only portrait also restores the spinner,
        // pager, add button and menu icon.
        mWishContainer.setVisibility(View.GONE);
        getChildFragmentManager().beginTransaction()
                .remove(fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Spinner positions map straight to pager pages, because both adapters use the list from
        // getAllWishExpiration.
        mViewPager.setCurrentItem(position);
        UIUtils.fixSpinnerWidth(getActivity(), parent, position, 50);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * A result with this code and RESULT_OK rebuilds the pager through onActivityResult.
     */
    private static final int REQUEST_WISH_ADD_CODE = 1000;

    /**
     * Asks the server whether a wish may be created. Only an explicit TRUE opens the add screen
     * for the chosen type; false or null does nothing, and a failed request shows an error dialog.
     */
    private void checkPermissionAddWishRequest(final WishType type) {
        getSpiceHelper().executeRequest(new WishCreationAvailableRequest(), new RequestListener<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean result) {
                if (Boolean.TRUE.equals(result)) {
                    WishAddPageFragment fragment = WishAddPageFragment.newInstance(type, AbstractWishFragment.WishSource.wishes);
                    getNavigationManager().addChild(fragment);
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                DialogUtils.showError(getActivity(), spiceException);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_WISH_ADD_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    onUpdateWishesList(null);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Dismisses any open prompt before its target view is torn down.
        closeTutorial();
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        boolean handleBack = false;
        if (mPrompt != null) {
            handleBack = true;
            closeTutorial();
        } else if (AndroidUtils.isTablet() && AndroidUtils.isPortrait()) {
            Fragment fragment = getWishDetailFragment();
            if (fragment != null) {
                handleBack = true;
                removeWishDetailFragment(fragment);
            }
        }
        return handleBack;
    }

    private void closeTutorial() {
        if (mPrompt != null) {
            mPrompt.dismiss();
            mPrompt = null;
        }
    }

    /**
     * Shows or hides the spinner, pager and add button together, the views that a portrait tablet
     * detail replaces.
     */
    private void setVisibilityViewsTablet(int visibility) {
        mSpinnerToolbar.setVisibility(visibility);
        mViewPager.setVisibility(visibility);
        wishAddFab.setVisibility(visibility);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, this drops a detail whose wish was deleted meanwhile and replays a
        // stored update as a full rebuild, clearing the stored event first.
        if (!hidden) {
            WishDetailFragment fragment = (WishDetailFragment) getWishDetailFragment();
            if (fragment != null && fragment.isWishDeleted()) {
                removeWishDetailFragment(fragment);
            }

            if (mWishUpdateEvent != null) {
                mWishUpdateEvent = null;
                onUpdateWishesList(null);
            }
        }
    }

    /**
     * The "all" filter goes first, then the metadata expirations in order.
     * updateFragmentWishFromEvent relies on this, using page 0 for all wishes and the wish's
     * expiration type value as a page index.
     */
    private List<WishExpiration> getAllWishExpiration() {
        if (mAllWishExpiration == null) {
            mAllWishExpiration = new ArrayList<>();
            mAllWishExpiration.add(new WishExpiration("wishes.expirationFilterAll"));
            mAllWishExpiration.addAll(App.getMetadata().getWishExpirations());
        }
        return mAllWishExpiration;
    }

    /**
     * An existing adapter is reused; onUpdateWishesList sets mAdapter to null first to force a
     * fresh adapter and new page fragments.
     */
    private void setupViewPager() {
        if (mAdapter == null) {
            mAdapter = new WishFragmentsPageAdapter(getChildFragmentManager(), getAllWishExpiration());
        }
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Besides analytics, every page fragment that exists is told whether it is now the
                // selected page.
                getAnalyticsEventSender().wishExpirationTypeTab(mAdapter.getWishExpirationByPosition(position));

                if (mAdapter != null) {
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        WishesListFragment fragment = (WishesListFragment) mAdapter.getFragment(i);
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

        // Tabs are linked to the pager only where isTabsUsable allows, so tablets rely on the
        // spinner instead.
        if (isTabsUsable()) {
            getTabs().setViewPager(mViewPager);
        }
    }

    /**
     * Обновление списка желаний
     *
     * @param event
     */
    private void onUpdateWishesList(final Object event) {
        // Does nothing before the pager and adapter exist. A null event rebuilds the pager and
        // restores the tab, so a user on tab 2 stays on tab 2. Online events update each page,
        // delete events remove the wish from each page, and update events patch page 0 and the
        // wish's own expiration page.
        if (mViewPager != null && mAdapter != null) {
            if (event == null) {
                int currentTab = mViewPager.getCurrentItem();
                mAdapter = null;
                setupViewPager();
                mViewPager.setCurrentItem(currentTab);

                // After a rebuild on portrait tablets the list views and menu icon are shown
                // again.
                if (AndroidUtils.isTablet() && AndroidUtils.isPortrait()) {
                    setVisibilityViewsTablet(View.VISIBLE);
                    setHomeAsUpIndicator(ToolbarHomeButtonType.MENU);
                }
            } else if (event instanceof CometEvent.OnlineChanged) {
                CometEvent.OnlineChanged eventOnline = (CometEvent.OnlineChanged) event;
                int size = mAdapter.getCount();
                for (int i = 0; i < size; i++) {
                    WishesListFragment fragment = (WishesListFragment) mAdapter.getFragment(i);
                    if (fragment != null) {
                        fragment.updateOnlineStatus(eventOnline.getMessage().getProfile());
                    }
                }
            } else if (event instanceof CometEvent.WishDelete) {
                CometEvent.WishDelete eventDelete = (CometEvent.WishDelete) event;
                int size = mAdapter.getCount();
                for (int i = 0; i < size; i++) {
                    WishesListFragment fragment = (WishesListFragment) mAdapter.getFragment(i);
                    if (fragment != null) {
                        fragment.removeItemWishDeleted(eventDelete.getMessage());
                    }
                }

                //remove detail fragment if select wish when it event
                if (AndroidUtils.isTablet() && mSelectedWishId == eventDelete.getMessage().getWishId()) {
                    // The detail is removed only if the deleted wish is the one last clicked, and
                    // only while a detail fragment is actually in the frame.
                    Fragment wishDetailFragment = getWishDetailFragment();
                    if (wishDetailFragment != null) {
                        removeWishDetailFragment(wishDetailFragment);
                    }
                }
            } else if (event instanceof CometEvent.WishUpdate) {
                CometEvent.WishUpdate eventUpdate = (CometEvent.WishUpdate) event;
                WishUpdateMessage wishUpdateMessage = eventUpdate.getMessage();

                //обновление всех
                updateFragmentWishFromEvent(0, wishUpdateMessage);

                //обновление вкладки срока желания
                Wish wish = wishUpdateMessage.get();
                // A wish with type value 2, for example, is updated on page 0 and page 2; pages
                // with no fragment are skipped.
                int tabId = wish.getWishExpirationType();
                updateFragmentWishFromEvent(tabId, wishUpdateMessage);
            }
        }
    }

    /**
     * getFragment may return null for a page that has no fragment yet; the update is then skipped.
     */
    private void updateFragmentWishFromEvent(int tabId, WishUpdateMessage wishUpdateMessage) {
        WishesListFragment fragmentWishFromEvent = (WishesListFragment) mAdapter.getFragment(tabId);
        if (fragmentWishFromEvent != null) {
            fragmentWishFromEvent.updateItemWish(wishUpdateMessage);
        }
    }

    @Override
    public void onEventMainThread(CometEvent.OnlineChanged event) {
        onUpdateWishesList(event);
    }

    @Override
    public void onEventMainThread(CometEvent.WishUpdate event) {
        // While hidden, the event is only stored for onHiddenChanged. Otherwise an update to the
        // current user's own wish rebuilds the pager, and other users' updates are applied to the
        // list items. A null message is ignored.
        if (event != null) {
            if (isHidden()) {
                mWishUpdateEvent = event;
            } else {
                WishUpdateMessage wishUpdate = event.getMessage();
                if (wishUpdate != null) {
                    if (AccountUtils.isCurrentUserId(wishUpdate.get().getProfile().getId())) {
                        onUpdateWishesList(null);
                    } else {
                        onUpdateWishesList(event);
                    }
                }
            }
        }
    }

    @Override
    public void onEventMainThread(CometEvent.WishDelete event) {
        onUpdateWishesList(event);
    }

    @Override
    public void onEventMainThread(WishEvent.WishClickEvent event) {
        // Remembers the id for delete matching, clears the highlight on the other pages and puts a
        // new detail fragment in the frame.
        WishWrapper wishWrapper = event.getWishWrapper();
        if (wishWrapper != null) {
            mSelectedWishId = wishWrapper.get().getId();
            resetWishSelected(true);
            Fragment fragment = WishDetailFragment.newInstance(event.getFolderId(), wishWrapper);
            getChildFragmentManager().beginTransaction()
                    .replace(getFrameWishContent(), fragment)
                    .commit();

            // In portrait the detail covers the list, so the home button becomes close and the
            // list views are hidden if they are still showing.
            if (AndroidUtils.isPortrait()) {
                setHomeAsUpIndicator(ToolbarHomeButtonType.CLOSE);
            }

            if (AndroidUtils.isPortrait()) {
                if (mViewPager.isShown()) {
                    setVisibilityViewsTablet(View.GONE);
                }
            }
        }
    }

    @Override
    protected NavigationItem.NavigationItemId getPage() {
        return NavigationItem.NavigationItemId.Wishes;
    }

    @Override
    protected String getTitleKey() {
        // Only mobile layouts show a title; other layouts get an empty key.
        return AndroidUtils.isMobile() ? "$menu.wishes" : "";
    }

    @Override
    protected int getStatusBarColorId() {
        return R.color.theme_wish_primary_dark;
    }

    @Override
    public int getToolbarBarColorId() {
        return R.color.theme_wish_primary;
    }

    @Override
    public boolean isTabsUsable() {
        return AndroidUtils.isMobile();
    }

    @Override
    protected boolean isTabScrollable() {
        return AndroidUtils.isMobile();
    }

    @Override
    public ToolbarHomeButtonType getToolbarHomeButtonType() {
        // Matches the icon set on click and on removal: close while a portrait detail is open,
        // menu otherwise.
        return AndroidUtils.isPortrait() && isExistWishDetailFragment() ?
                ToolbarHomeButtonType.CLOSE : ToolbarHomeButtonType.MENU;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so events keep arriving while the fragment is
        // hidden.
        getEventBus().unregister(this);
        super.onDestroy();
    }

    public WishExpiration getCurrentWishExpirationType() {
        // Returns null when the current page has no fragment.
        WishesListFragment fragment = (WishesListFragment) mAdapter.getFragment(mViewPager.getCurrentItem());
        return fragment != null ? fragment.getWishExpirationType() : null;
    }

    @Override
    public void onEventMainThread(NavigationEvent.ItemSelected event) {
        // Leaving for another navigation item closes any open tutorial.
        closeTutorial();
    }

    @Override
    public void onEventMainThread(SnackbarEvent.WishAddEvent event) {
        showSnackbarEvent(event);
    }

    @Override
    protected View getSnackbarAnchor() {
        // Snackbars are anchored to the add button.
        return wishAddFab;
    }

    @Override
    protected String getGoogleAnalyticsScreenView() {
        return "Wishes Screen";
    }

    @Override
    public List<View> getFabButtons() {
        ArrayList<View> buttons = new ArrayList<>();
        buttons.add(wishAddFab);
        return buttons;
    }

    @Override
    public void onWishTypeChosen(WishType type) {
        // Nothing happens unless the network check passes; only then are analytics sent and the
        // server asked whether creation is allowed.
        if (checkNetworkAvailableDialog()){
            getAnalyticsEventSender().chooseWishType();
            checkPermissionAddWishRequest(type);
        }
    }
}
