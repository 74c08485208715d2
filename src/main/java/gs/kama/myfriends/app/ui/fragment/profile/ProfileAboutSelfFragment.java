/*
 * Own-profile "about" screen built on AbstractProfileAboutFragment, with a ProfileSelfMenuView
 * floating menu that offers gift, wish and photo actions. Expanding the menu hides the parent
 * page's toolbar and tabs and turns off paging in the parent's ExViewPager; collapsing restores
 * both. Creating a wish first runs WishCreationAvailableRequest, and only opens
 * WishAddPageFragment when that returns true; the type comes from the WishSelectTypeFragment
 * dialog or from a tagged button. A comet wish update, or result code 1000 with RESULT_OK, makes
 * the child ProfileAboutWishesFragment request its wishes again, and back presses go first to the
 * short-info child and then to collapsing the menu.
 */
package gs.kama.myfriends.app.ui.fragment.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.wish.WishTypeAdapter;
import gs.kama.myfriends.app.analytics.grafana.EventType;
import gs.kama.myfriends.app.analytics.grafana.Grafana;
import gs.kama.myfriends.app.analytics.grafana.events.RequestContextEvent;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.model.wish.WishType;
import gs.kama.myfriends.app.api.network.request.wish.WishCreationAvailableRequest;
import gs.kama.myfriends.app.event.comet.CometEvent;
import gs.kama.myfriends.app.event.comet.CometEventListener;
import gs.kama.myfriends.app.service.handler.StatHandler;
import gs.kama.myfriends.app.ui.activity.BaseNavigationSpiceActivity;
import gs.kama.myfriends.app.ui.activity.CameraPermissionActivity;
import gs.kama.myfriends.app.ui.activity.post.CameraActivity;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.fragment.wishes.AbstractWishFragment;
import gs.kama.myfriends.app.ui.fragment.wishes.WishAddPageFragment;
import gs.kama.myfriends.app.ui.fragment.wishes.WishSelectTypeFragment;
import gs.kama.myfriends.app.ui.view.floatingactions.FloatingActionsMenu;
import gs.kama.myfriends.app.ui.view.menu.ProfileSelfMenuView;
import gs.kama.myfriends.app.ui.view.pager.ExViewPager;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.SourceInfo;

import java.util.ArrayList;
import java.util.List;

public class ProfileAboutSelfFragment extends AbstractProfileAboutFragment implements CometEventListener.WishUpdate,
        WishTypeAdapter.OnWishTypeChooseListener {

    public static ProfileAboutSelfFragment newInstance() {
        return new ProfileAboutSelfFragment();
    }

    /**
     * Looked up lazily by getParentViewPager and cleared in onViewCreated, so each new view
     * hierarchy looks up the pager again.
     */
    private ExViewPager mParentViewPager;

    private ProfileSelfMenuView mProfileSelfMenuView;

    /**
     * Expanding and collapsing are kept symmetric: each hides or shows the toolbar and tabs and
     * turns pager paging off or on.
     */
    private FloatingActionsMenu.OnFloatingActionsMenuUpdateListener mExternalMenuListenerProfile = new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
        @Override
        public void onMenuExpanded() {
            hideShowToolbarAndTabs(true);
            disableViewPager(true);
        }

        @Override
        public void onMenuCollapsed() {
            hideShowToolbarAndTabs(false);
            disableViewPager(false);
        }
    };

    /**
     * Each button carries its WishType as the view tag; nothing happens when
     * checkNetworkAvailableDialog returns false.
     */
    private View.OnClickListener mWishTypeButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkNetworkAvailableDialog()) {
                final WishType type = (WishType) v.getTag();
                checkPermissionAddWishRequest(type);
            }
        }
    };

    private View.OnClickListener mProfileMenuButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The menu item is read from the clicked view's tag; GIFT, WISH and PHOTO are handled,
            // and any other tag is ignored.
            ProfileSelfMenuView.ProfileMenuItem item = (ProfileSelfMenuView.ProfileMenuItem) v.getTag();
            if (item == ProfileSelfMenuView.ProfileMenuItem.GIFT) {
                presentGiftAction();
            } else if (item == ProfileSelfMenuView.ProfileMenuItem.WISH) {
                getAnalyticsEventSender().profileCreateWishClick();
                WishSelectTypeFragment dialog = WishSelectTypeFragment.newInstance();
                dialog.setListener(ProfileAboutSelfFragment.this);
                dialog.show(getFragmentManager(), WishSelectTypeFragment.TAG);
            } else if (item == ProfileSelfMenuView.ProfileMenuItem.PHOTO) {
                // The camera is opened 150 ms after the click rather than inside the click handler
                // itself.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onNewPhotoButtonClick();
                    }
                }, 150);
            }
        }
    };

    @Override
    protected int getCreateViewLayout() {
        return R.layout.fragment_profile_about_self;
    }

    /**
     * Loading the profile needs no extra work on this screen.
     */
    @Override
    protected void profileLoaded(ProfileWrapper profileWrapper) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mParentViewPager = null;

        mProfileSelfMenuView = (ProfileSelfMenuView) view.findViewById(R.id.profile_self_menu);
        // The menu is given the parent fragment and the click listener that sends each menu item
        // to its action.
        mProfileSelfMenuView.setupViewParams(getParentFragment(), mProfileMenuButtonListener);
        mProfileSelfMenuView.setOnExternalMenuListener(mExternalMenuListenerProfile);
    }

    private void onNewPhotoButtonClick() {
        Grafana.getInstance().addEvent(new RequestContextEvent(EventType.ADD_POST_CLICKED,
                StatHandler.StatContext.OWN_GALLERY));

        // The source records the page fragment's class and the user id, passed on to the camera
        // activity.
        SourceInfo sourceInfo = new SourceInfo(0, getPageFragment().getClass());
        sourceInfo.putData("user_id", mUserId);

        // The cast requires the hosting activity to be a CameraPermissionActivity; any other host
        // throws ClassCastException here.
        CameraPermissionActivity activity = (CameraPermissionActivity) getActivity();
        CameraActivity.startActivity(activity, sourceInfo);
    }

    private void checkPermissionAddWishRequest(final WishType type) {
        getSpiceHelper().executeRequest(new WishCreationAvailableRequest(), new RequestListener<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean result) {
                // The menu is made visible on every successful response, before the result is
                // checked; a false or null result then stops without opening anything.
                mProfileSelfMenuView.setVisibility(View.VISIBLE);
                if (!Boolean.TRUE.equals(result)) {
                    return;
                }
                WishAddPageFragment fragment = WishAddPageFragment.newInstance(type,
                        AbstractWishFragment.WishSource.profile);

                // The wish page is only added when the host activity can navigate, that is, when
                // it is a BaseNavigationSpiceActivity.
                if (getActivity() instanceof BaseNavigationSpiceActivity) {
                    BaseNavigationSpiceActivity activity = (BaseNavigationSpiceActivity) getActivity();
                    activity.getNavigationManager().addChild(fragment);
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // On failure an error dialog is shown, and the menu's visibility is left
                // unchanged.
                DialogUtils.showError(getActivity(), spiceException);
            }
        });
    }

    private void disableViewPager(boolean disable) {
        if (getParentViewPager() != null) {
            getParentViewPager().setPagingEnabled(!disable);
        }
    }

    private ExViewPager getParentViewPager() {
        // The lookup is retried on each call until it succeeds; while the parent has no view the
        // method returns null, and callers skip the pager.
        if (mParentViewPager == null) {
            View parentView = getParentFragment().getView();
            if (parentView != null) {
                mParentViewPager = (ExViewPager) parentView.findViewById(R.id.pager);
            }
        }
        return mParentViewPager;
    }

    private void hideShowToolbarAndTabs(boolean isExpanded) {
        Fragment parent = getParentFragment();
        // instanceof already rules out null, so this branch runs only when the parent is a
        // PageFragment.
        if (parent != null && parent instanceof PageFragment) {
            PageFragment pageFragment = (PageFragment) parent;
            View toolbar = pageFragment.getToolbar();
            if (toolbar != null) {
                toolbar.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
            }
            View tabsLayout = pageFragment.getTabsLayout();
            if (tabsLayout != null) {
                tabsLayout.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        ProfileAboutShortInfoFragment fragment = (ProfileAboutShortInfoFragment) getChildFragmentManager().findFragmentById(R.id.profile_about_short_info);
        // The short-info child gets the back press first; the menu is collapsed only if that child
        // did not use it.
        boolean isUIModified = fragment != null && fragment.onBackPressed();

        if (!isUIModified) {
            if (mProfileSelfMenuView.isExpanded()) {
                isUIModified = true;
                mProfileSelfMenuView.collapse();
            }
        }

        return isUIModified;
    }

    private void reloadWishesFragment() {
        ProfileAboutWishesFragment fragment = (ProfileAboutWishesFragment) getChildFragmentManager().findFragmentById(R.id.profile_about_wishes);
        if (fragment != null){
            fragment.performProfileWishesRequest();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // new wish created
            case 1000:
                // Only a successful result reloads the wishes; a cancelled one leaves them
                // unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    reloadWishesFragment();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onEventMainThread(CometEvent.WishUpdate event) {
        reloadWishesFragment();
    }

    @Override
    public View getSnackbarAnchor(){
        return mProfileSelfMenuView;
    }

    @Override
    public List<View> getFabButtons(){
        // The list holds the menu's add button, or is empty when the menu view has not been
        // created yet.
        List<View> buttons = new ArrayList<>();
        if(mProfileSelfMenuView != null){
            buttons.add(mProfileSelfMenuView.getAddButton());
        }

        return buttons;
    }

    @Override
    public void onWishTypeChosen(WishType item) {
        // A type chosen in the dialog follows the same path as the type buttons: network check,
        // then the availability request.
        if (checkNetworkAvailableDialog()) {
            getAnalyticsEventSender().chooseWishType();
            checkPermissionAddWishRequest(item);
        }
    }
}
