/*
 * Base for the app's pages: it wraps each subclass's content in a shared page layout with a
 * toolbar, an optional tab strip and a shadow. Whenever a page becomes visible, it installs its
 * toolbar as the activity's support action bar and colors the status bar, toolbar, tabs and drawer
 * header from overridable hooks. It also collects snackbar messages from event-bus callbacks into
 * a static queue shared by every page and shows them one at a time, because each dismissal polls
 * the head and shows the next. onCreateView must fill the toolbar fields before onActivityCreated
 * runs setupActionBar, which reads them.
 */
package gs.kama.myfriends.app.ui.fragment;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.analytics.google.GoogleAnalyticsEventSender;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.event.SnackbarEventListener;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.ui.activity.DrawerMainActivity;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.dialog.BaseDialogFragment;
import gs.kama.myfriends.app.ui.view.pager.PagerSlidingTabStrip;
import gs.kama.myfriends.app.util.FragmentUtils;
import gs.kama.myfriends.app.util.L;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Subclasses must supply the content view and an analytics screen name; every other hook defaults
 * to a page with a visible toolbar, a MENU home button, a shadow and no tabs.
 */
public abstract class PageFragment extends BaseFragment implements SnackbarEventListener.PremiumAccountActivated,
        SnackbarEventListener.NoInternet, SnackbarEventListener.PostShared,
        SnackbarEventListener.ContestAcceptedForReview, SnackbarEventListener.GoldpackRecharged {

    /**
     * Root inflated from fragment_page_container in onCreateView; it holds the content frame, the
     * toolbar container and the tabs container.
     */
    protected View mPageRootView;

    /**
     * A layout resource id, where 0 means no custom title view; updateCustomView then clears
     * DISPLAY_SHOW_CUSTOM instead of inflating one.
     */
    private int mActionBarCustomViewTitleResId = 0;

    private Toolbar mToolbar;
    private View mToolbarContainer;
    private ActionBar mActionBar;
    /**
     * Taken from DrawerMainActivity in onActivityCreated and left null under any other activity,
     * which makes setHomeAsUpIndicator log a warning and return without changing the icon.
     */
    private ActionBarDrawerToggle mActionBarDrawerToggle;
    private View mTabsLayout;
    private PagerSlidingTabStrip mTabs;

    /**
     * Dialog that onHiddenChanged hides and shows together with the page.
     */
    private BaseDialogFragment mDialog;
    /**
     * Static, so one flag covers all pages: every onCreate resets it to false and any
     * onHiddenChanged sets it to true.
     */
    private static boolean wasHiddenChanged;
    /**
     * Captured on the first attach; because the instance is retained, later attaches pass it to
     * FragmentUtils.retainChildFragmentManager instead of replacing it.
     */
    private FragmentManager mRetainedChildFragmentManager;

    /**
     * FIFO of pending messages shared by every page; the head is the message on screen or about to
     * be shown, and it is removed only when its snackbar is dismissed.
     */
    private static final Queue<SnackbarEvent.SnackbarShowEvent> mSnackbarShowEvents = new LinkedList<>();
    /**
     * Latest snackbar built by any page, checked before starting another so that only one is shown
     * at a time.
     */
    private static Snackbar mSnackbar;
    private View mToolbarContainerBg;
    private final Handler mHandler = new Handler();
    /**
     * Posted with a 100 ms delay by showSnackbarEvent; removing it before each post collapses
     * events that arrive close together into one show attempt.
     */
    private final Runnable mShowSnackbarRunnable = new Runnable() {
        @Override
        public void run() {
            showSnackbarMessage();
        }
    };

    /**
     * Screen name sent to analytics once in onCreate; returning null skips the send.
     */
    protected abstract String getGoogleAnalyticsScreenView();

    /**
     * Defaults to the runtime class's simple name, so a subclass named FooFragment yields
     * "FooFragment".
     */
    public String getPathFragment() {
        return getClass().getSimpleName();
    }

    protected boolean isToolbarHidden() {
        return false;
    }

    protected boolean isTabsUsable() {
        return false;
    }

    protected boolean isTabScrollable() {
        return false;
    }

    protected boolean isTabsShouldExpand() {
        return false;
    }

    protected boolean isTabsHasPaddingLeft() {
        return true;
    }

    /**
     * A null or empty key makes updateTitle set an empty title; any other key is passed through
     * getLocalizedText.
     */
    protected String getTitleKey() {
        return null;
    }

    public boolean isShowToolbarShadow() {
        return true;
    }

    public ToolbarHomeButtonType getToolbarHomeButtonType() {
        return ToolbarHomeButtonType.MENU;
    }

    /**
     * A non-null value is marked as the selected page when the host is a MainActivity.
     */
    protected NavigationItem.NavigationItemId getPage() {
        return null;
    }

    protected int getStatusBarColorId() {
        return R.color.activity_main_primary_dark;
    }

    public int getToolbarBarColorId() {
        return R.color.activity_main_primary;
    }

    public void switchToPage(int position) {
        // do nothing by default. Override in subclasses if need.
    }

    /**
     * Only CLOSE and CLOSE_GREY carry a drawable; setHomeAsUpIndicator reads the icon id only for
     * those two, so the 0 on the others is never used.
     */
    public enum ToolbarHomeButtonType {
        MENU(0), BACK(0),
        CLOSE(R.drawable.ic_close_white), CLOSE_GREY(R.drawable.ic_close_grey),
        NONE(0);

        private int mIconId;

        ToolbarHomeButtonType(int iconId) {
            mIconId = iconId;
        }

        public int getIconId() {
            return mIconId;
        }
    }

    /**
     * Defaults to the fragment's root view; a null anchor, before the view exists or after it is
     * gone, makes getSnackbar return null so nothing is shown.
     */
    protected View getSnackbarAnchor() {
        return getView();
    }

    /**
     * Applied only when swapActionBar finds the toolbar without child views.
     */
    protected void setActionBarCustomViewTitle(int layoutId) {
        mActionBarCustomViewTitleResId = layoutId;
    }

    public void setDialog(BaseDialogFragment dialog) {
        mDialog = dialog;
    }

    public BaseDialogFragment getDialog() {
        return mDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A retained instance can be attached again to a new activity, so only the first attach
        // records the child manager.
        if (mRetainedChildFragmentManager == null) {
            mRetainedChildFragmentManager = getChildFragmentManager();
        } else {
            FragmentUtils.retainChildFragmentManager(this, mRetainedChildFragmentManager);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained, fields such as the dialog and the child manager outlive
        // activity recreation, and onCreate, together with its screen-view send, is not repeated
        // on configuration changes.
        setRetainInstance(true);

        wasHiddenChanged = false;

        if (this.getGoogleAnalyticsScreenView() != null) {
            GoogleAnalyticsEventSender eventSender = getAnalyticsEventSender();
            eventSender.sendScreenView(this.getGoogleAnalyticsScreenView());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The drawer toggle must be fetched before setupActionBar, because setHomeAsUpIndicator
        // needs it.
        Activity activity = getActivity();
        if (activity instanceof DrawerMainActivity) {
            DrawerMainActivity mainActivity = (DrawerMainActivity) getActivity();
            mActionBarDrawerToggle = mainActivity.getActionBarDrawerToggle();
        }

        // A page that is created already hidden skips setup here and gets it from
        // onHiddenChanged(false) when it is shown.
        setupActionBar(isHidden());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Removes items added earlier, so each page starts with an empty menu; subclasses that
        // call super then inflate their own.
        menu.clear();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        wasHiddenChanged = true;

        setupActionBar(hidden);
        // Keeps the attached dialog in step with the page's visibility.
        if (getDialog() != null) {
            updateChildDialog(hidden);
        }

        // Messages may have been queued while the page was hidden; if nothing is on screen,
        // showing it resumes the queue.
        if (!hidden && (mSnackbar == null || !mSnackbar.isShown())) {
            showSnackbarMessage();
        }
    }

    public boolean isWasHiddenChanged() {
        return wasHiddenChanged;
    }

    @Nullable
    protected Snackbar getSnackbar() {
        return getSnackbar(getSnackbarAnchor());
    }

    /**
     * Builds a snackbar for the queue head without showing it or removing it from the queue. It
     * returns null when the anchor is null, the queue is empty or Snackbar.make throws. For
     * example, with a queue of [NoInternet "$key", PostShared "Done"], the first call builds the
     * localized text; on dismissal the queue becomes [PostShared] and the callback builds "Done".
     */
    @Nullable
    protected Snackbar getSnackbar(View snackbarAnchor) {
        Snackbar snackbar = null;

        if (snackbarAnchor != null && !mSnackbarShowEvents.isEmpty()) {
            SnackbarEvent.SnackbarShowEvent snackbarShowEvent = mSnackbarShowEvents.peek();

            if (snackbarShowEvent != null && !TextUtils.isEmpty(snackbarShowEvent.getMessageKey())) {
                String messageEvent = snackbarShowEvent.getMessageKey();
                String message;

                // Keys starting with "$" are localization keys
                if (messageEvent.startsWith("$")) {
                    message = Localization.getString(messageEvent);
                } else {
                    message = messageEvent;
                }

                try {
                    mSnackbar = Snackbar.make(snackbarAnchor, message, Snackbar.LENGTH_SHORT);
                    mSnackbar.setCallback(new Snackbar.Callback() {

                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            // Every dismissal, including the one forced by snackbarDismiss in
                            // onPause or onDestroy, drops the head and tries the next message
                            // against this fragment's anchor.
                            mSnackbarShowEvents.poll();
                            showSnackbarMessage();
                        }
                    });
                } catch (NullPointerException e) {
                    // On failure the head stays queued and null is returned, so a later show
                    // attempt retries the same message.
                    L.e("Can't create snackbar", e);
                    return snackbar;
                }

                snackbar = mSnackbar;
            } else {
                // A head with an empty key is discarded, and the recursion moves on once for each
                // consecutive empty entry until a usable one is found or the queue is empty.
                mSnackbarShowEvents.poll();
                snackbar = this.getSnackbar(snackbarAnchor);
            }
        }

        return snackbar;
    }

    /**
     * Does nothing when getSnackbar yields null, for example when the queue is empty or there is
     * no anchor.
     */
    private void showSnackbarMessage() {
        Snackbar snackbar = getSnackbar();
        if (snackbar != null) {
            snackbar.show();
        }
    }

    /**
     * Deduplicates on message key ignoring case, so a repeat of a queued message is not added
     * again but can still trigger a show attempt.
     */
    protected void showSnackbarEvent(@NonNull SnackbarEvent.SnackbarShowEvent event) {
        boolean exists = false;

        for (SnackbarEvent.SnackbarShowEvent existEvent : mSnackbarShowEvents) {
            if (existEvent != null && existEvent.getMessageKey().equalsIgnoreCase(event.getMessageKey())) {
                exists = true;
            }
        }

        if (!exists) {
            mSnackbarShowEvents.add(event);
        }

        // Only a visible page with nothing on screen schedules a show; otherwise the dismissal
        // callback or onHiddenChanged picks the queue up later.
        if (!isHidden() && (mSnackbar == null || !mSnackbar.isShown())) {
            mHandler.removeCallbacks(mShowSnackbarRunnable);
            mHandler.postDelayed(mShowSnackbarRunnable, 100);
        }
    }

    private void setupActionBar(boolean hidden) {
        // Only a visible page takes over the shared action bar; hidden pages leave it alone.
        if (!hidden) {
            swapActionBar();
        }
    }

    private void updateChildDialog(boolean hidden) {
        if (hidden) {
            getDialog().hideDialog();
        } else {
            getDialog().showDialog();
        }
    }

    /**
     * The child count is read before setSupportActionBar and setupPage, which can add views to the
     * toolbar, so updateCustomView runs only for a toolbar that had no views beforehand.
     */
    private void swapActionBar() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            Toolbar toolbar = getToolbar();

            if (toolbar != null) {
                int toolbarChildCount = toolbar.getChildCount();

                activity.setSupportActionBar(toolbar);
                mActionBar = activity.getSupportActionBar();
                this.setupPage();

                if (toolbarChildCount == 0) {
                    updateCustomView();
                }
            }
        }
    }

    /**
     * Hides the toolbar's collapse button when it can be reached, and does nothing otherwise.
     */
    protected void updateCollapseButton() {
        ImageButton button = getCollapseButton();
        if (button != null) {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when the field is missing or inaccessible, or when the toolbar has not created
     * the button yet.
     */
    protected ImageButton getCollapseButton() {
        ImageButton button = null;
        Field collapseButtonViewField;
        // Toolbar does not expose its collapse button, so read the private field
        try {
            collapseButtonViewField = getToolbar().getClass().getDeclaredField("mCollapseButtonView");
            collapseButtonViewField.setAccessible(true);
            button = (ImageButton) collapseButtonViewField.get(getToolbar());
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }

        return button;
    }

    @Override
    final public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        mPageRootView = inflater.inflate(R.layout.fragment_page_container, container, false);

        FrameLayout contentLayout = (FrameLayout) mPageRootView.findViewById(R.id.page_content);
        // contentLayout is passed only for layout params, and the result is added below, so
        // implementations must not attach to it; otherwise the returned view would be the
        // container itself.
        View fragmentLayout = onCreateContentView(inflater, contentLayout, savedInstanceState);

        contentLayout.addView(fragmentLayout);

        mToolbarContainer = mPageRootView.findViewById(R.id.page_toolbar_container);
        mToolbarContainerBg = mPageRootView.findViewById(R.id.toolbar_container_bg);
        mToolbar = (Toolbar) mPageRootView.findViewById(R.id.toolBar);

        if (!isShowToolbarShadow()) {
            View shadow = mPageRootView.findViewById(R.id.shadow);
            if (shadow != null) {
                shadow.setVisibility(View.GONE);
            }
        }

        changeContentToolbarRelation(mPageRootView);
        createTabs(inflater, (ViewGroup) mPageRootView.findViewById(R.id.page_tabs_container));

        return mPageRootView;
    }

    /**
     * Scrollable tabs clear the BELOW rule (0) so the content starts at the top of the parent.
     * Otherwise the content sits below the toolbar container, pulled up by the tab shadow height
     * (for example, a 4 px shadow gives a topMargin of -4) so that the shadow overlaps the
     * content's top edge.
     */
    private void changeContentToolbarRelation(final View root) {
        View contentLayout = root.findViewById(R.id.page_content);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        if (params != null) {
            if (this.isTabScrollable()) {
                params.addRule(RelativeLayout.BELOW, 0);
            } else {
                int shadowHeight = getResources().getDimensionPixelSize(R.dimen.tabs_shadow_height);

                params.addRule(RelativeLayout.BELOW, R.id.page_toolbar_container);
                params.topMargin = -shadowHeight;
            }

            contentLayout.setLayoutParams(params);
        }

        root.requestLayout();
    }

    private void createTabs(final LayoutInflater inflater, final ViewGroup tabsContainer) {
        // The toolbar background is colored even when there are no tabs.
        if (mToolbarContainerBg != null) {
            mToolbarContainerBg.setBackgroundColor(getColorById(this.getToolbarBarColorId()));
        }

        if (this.isTabsUsable()) {
            // The tab strip, its background and its parent all take the toolbar color, so toolbar
            // and tabs read as one bar.
            mTabsLayout = inflater.inflate(this.isTabsHasPaddingLeft() ? R.layout.layout_tabs_padding_left : R.layout.layout_tabs,
                    tabsContainer, false);
            tabsContainer.addView(mTabsLayout);
            tabsContainer.requestLayout();

            // Configure the tab host
            mTabs = (PagerSlidingTabStrip) mTabsLayout.findViewById(R.id.tabs);
            mTabs.setBackgroundColor(getColorById(this.getToolbarBarColorId()));
            mTabs.setIndicatorColor(getColorById(R.color.tab_indicator));
            mTabs.setShouldExpand(isTabsShouldExpand());

            View parent = (View) mTabs.getParent();
            if (parent != null) {
                parent.setBackgroundColor(getColorById(this.getToolbarBarColorId()));
            }
        }
    }

    public View getToolbarContainer() {
        return mToolbarContainer;
    }

    protected abstract View onCreateContentView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                                                @Nullable final Bundle savedInstanceState);

    public ActionBar getActionBar() {
        return mActionBar;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    protected ActionBarDrawerToggle getActionBarDrawerToggle() {
        return mActionBarDrawerToggle;
    }

    private boolean isDrawerActivity() {
        return getActivity() instanceof DrawerMainActivity;
    }

    public View getTabsLayout() {
        return mTabsLayout;
    }

    public PagerSlidingTabStrip getTabs() {
        return mTabs;
    }

    /**
     * Null by default, meaning the page has no floating action buttons.
     */
    public List<View> getFabButtons() {
        return null;
    }

    /**
     * Runs on every swapActionBar, after mActionBar is set, because updateActionBar dereferences
     * it.
     */
    private void setupPage() {
        updateColorStatusBar(getStatusBarColorId());
        updateActionBar();
        updateTitle();
        updateNavigation();

        if (isDrawerActivity()) {
            updateDrawerHeaderColor();
        }
    }

    protected void updateColorStatusBar(@ColorRes int statusBarColorId) {
        updateColorStatusBarInt(getColorById(statusBarColorId));
    }

    /**
     * A no-op below Lollipop. Without animation, the color is set first, so colorFrom equals
     * colorTo and the animation that still runs keeps it constant; with animation, the color moves
     * from the current value to the target over fragment_switch_time milliseconds.
     */
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    protected void updateColorStatusBarInt(@ColorInt int colorTo) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getActivity().getWindow();

            if (!this.needAnimateStatusBar()) {
                window.setStatusBarColor(colorTo);
            }

            int colorFrom = window.getStatusBarColor();

            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimation.setDuration(getResources().getInteger(R.integer.fragment_switch_time));
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    window.setStatusBarColor(((Integer) animator.getAnimatedValue()).intValue());
                }
            });
            colorAnimation.start();
        }
    }

    protected boolean needAnimateStatusBar() {
        return true;
    }

    /**
     * Assumes getActionBar is non-null, meaning it is called after swapActionBar, and re-enables
     * home-as-up, which a previous NONE page may have turned off.
     */
    public void updateActionBar() {
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        updateToolbarVisibility();
        updateToolbarColor(this.getToolbarBarColorId());
        setHomeAsUpIndicator(getToolbarHomeButtonType());

        View toolbarContainer = getToolbarContainer();
        if (toolbarContainer != null) {
            // Undoes any vertical offset left on the shared toolbar container so that the new
            // page's toolbar is fully visible.
            toolbarContainer.setTranslationY(0);
        }
    }

    protected void updateToolbarVisibility() {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setVisibility(isToolbarHidden() ? View.GONE : View.VISIBLE);
        }
    }

    protected void updateToolbarColor(int toolbarBarColorId) {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setBackgroundColor(getColorById(toolbarBarColorId));
        }
    }

    public void setHomeAsUpIndicator(ToolbarHomeButtonType buttonType) {
        ActionBar actionBar = getActionBar();
        ActionBarDrawerToggle toggle = getActionBarDrawerToggle();

        if ((actionBar == null) || (toggle == null)) {
            L.w("Cannot change home up indicator for toolbar on page fragment.");
            return;
        }

        // MENU uses the drawer icon when a drawer fragment exists; otherwise it clears the custom
        // icon and resyncs the toggle. BACK and NONE clear it, CLOSE variants use their own
        // drawable, and NONE also hides the home button.
        switch (buttonType) {
            case MENU:
                NavigationDrawerFragment drawerFragment = getDrawerFragment();
                if (drawerFragment != null) {
                    toggle.setHomeAsUpIndicator(drawerFragment.getMainDrawerIcon());
                    actionBar.setHomeAsUpIndicator(drawerFragment.getMainDrawerIcon());
                } else {
                    toggle.setHomeAsUpIndicator(null);
                    actionBar.setHomeAsUpIndicator(null);
                    toggle.syncState();
                }
                break;
            case BACK:
                toggle.setHomeAsUpIndicator(null);
                actionBar.setHomeAsUpIndicator(null);
                break;
            case CLOSE:
            case CLOSE_GREY:
                toggle.setHomeAsUpIndicator(buttonType.getIconId());
                actionBar.setHomeAsUpIndicator(buttonType.getIconId());
                break;
            case NONE:
                toggle.setHomeAsUpIndicator(null);
                actionBar.setHomeAsUpIndicator(null);
                actionBar.setDefaultDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
            default:
                break;
        }

    }

    /**
     * Null whenever the host is not a DrawerMainActivity, which sends MENU down its fallback
     * branch.
     */
    private NavigationDrawerFragment getDrawerFragment() {
        NavigationDrawerFragment drawerFragment;
        if (isDrawerActivity()) {
            DrawerMainActivity drawerActivity = (DrawerMainActivity) getActivity();
            drawerFragment = drawerActivity.getDrawerFragment();
        } else {
            drawerFragment = null;
        }
        return drawerFragment;
    }

    private void updateCustomView() {
        // A non-zero id inflates the custom title view; 0 turns only the DISPLAY_SHOW_CUSTOM bit
        // off and leaves the other display options untouched.
        if (mActionBarCustomViewTitleResId != 0) {
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
            getActionBar().setCustomView(mActionBarCustomViewTitleResId);
        } else {
            getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
        }
    }

    private void updateTitle() {
        // Defaults to an empty string so that a page without a title key replaces the previous
        // page's title rather than inheriting it.
        String title = "";

        if (!TextUtils.isEmpty(getTitleKey())) {
            title = getLocalizedText(getTitleKey());
        }
        getActivity().setTitle(title);
    }

    /**
     * Only MainActivity hosts get the selection, and only for pages that return a non-null item.
     */
    private void updateNavigation() {
        NavigationItem.NavigationItemId page = getPage();
        if (page != null && getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.setSelectedPage(page);
        }
    }

    /**
     * Gives the drawer header the same color as this page's toolbar.
     */
    private void updateDrawerHeaderColor() {
        if (isDrawerActivity()) {
            DrawerMainActivity drawerActivity = (DrawerMainActivity) getActivity();
            drawerActivity.setDrawerHeaderColor(getColorById(this.getToolbarBarColorId()));
        }
    }

    /**
     * All five event handlers route to showSnackbarEvent, so they share one queue and one
     * duplicate check.
     */
    @Override
    public void onEventMainThread(SnackbarEvent.PremiumAccountActivatedEvent event) {
        showSnackbarEvent(event);
    }

    @Override
    public void onEventMainThread(SnackbarEvent.NoInternetEvent event) {
        showSnackbarEvent(event);
    }

    @Override
    public void onEventMainThread(SnackbarEvent.PostSharedEvent event) {
        showSnackbarEvent(event);
    }

    @Override
    public void onEventMainThread(SnackbarEvent.ContestAcceptedForReviewEvent event) {
        showSnackbarEvent(event);
    }

    @Override
    public void onEventMainThread(SnackbarEvent.GoldpackRechargedEvent event) {
        showSnackbarEvent(event);
    }

    /**
     * A dismissal fires the onDismissed callback, which drops the current head; a paused or
     * destroyed page therefore does not show the same message again.
     */
    private void snackbarDismiss() {
        if (mSnackbar != null) {
            mSnackbar.dismiss();
        }
    }

    @Override
    public void onPause() {
        snackbarDismiss();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        snackbarDismiss();
        super.onDestroy();
    }

    public interface ISnackbarAnchor {
        View getSnackbarAnchor();
    }

}
