/*
 * Base for profile "about" screens. onCreate takes the user id from the arguments, falling back to
 * the current account, and registers for events. onViewCreated finds the parts container.
 * onActivityCreated then either requests the profile or reuses the one already cached. Once a
 * profile arrives, the subclass receives it through profileLoaded, and child fragments are placed
 * into fixed layout containers. An ActionHeaderCreated event moves the about container into the
 * header view the event carries. Selection and toolbar-fix calls are forwarded to the
 * ProfileAboutBaseFragment child.
 */
package gs.kama.myfriends.app.ui.fragment.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.network.request.profile.ProfileRequest;
import gs.kama.myfriends.app.event.feed.ActionEvent;
import gs.kama.myfriends.app.event.feed.ActionEventListener;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.fragment.gifts.GiftCategoriesFragment;
import gs.kama.myfriends.app.ui.listener.FabOnScrollListener;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.L;

import java.util.List;

public abstract class AbstractProfileAboutFragment extends BaseFragment implements PageFragment.ISnackbarAnchor, ActionEventListener.ActionHeaderCreated{

    private View mProfilePartsContainer;
    /**
     * Defaults to the current account and is overwritten in onCreate when arguments are present.
     */
    protected String mUserId = AccountUtils.getCurrentUserId();
    protected ProfileWrapper mProfileWrapper;

    /**
     * The key is the one onCreate reads back.
     */
    public static Bundle getBundleUserId(String userId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_KEY_USER_ID", userId);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUserId = getArguments().getString("EXTRA_KEY_USER_ID", AccountUtils.getCurrentUserId());
        }
        // The check prevents registering twice.
        if (!getEventBus().isRegistered(this)) {
            getEventBus().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getCreateViewLayout(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProfilePartsContainer = view.findViewById(R.id.profile_parts_container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cached wrapper outlives view recreation within the same instance, so only the first
        // view creation issues a request.
        if (mProfileWrapper == null) {
            performProfileRequest(false);
        } else {
            initFragments();
        }
    }

    /**
     * onlyUpdate true only passes the new profile to profileLoaded; false runs initFragments,
     * which also adds the child parts.
     */
    protected void performProfileRequest(final boolean onlyUpdate) {
        getSpiceHelper().executeRequest(new ProfileRequest(mUserId), new RequestListener<ProfileWrapper>() {
            @Override
            public void onRequestSuccess(ProfileWrapper result) {
                // Profiles that are being deleted or are deleted are dropped. mProfileWrapper
                // keeps its previous value and no UI callback runs.
                if (result.getProfile().getUserState() == Profile.UserState.DELETING
                        || result.getProfile().getUserState() == Profile.UserState.DELETED) {
                    return;
                }
                mProfileWrapper = result;
                if (onlyUpdate) {
                    profileLoaded(mProfileWrapper);
                } else {
                    initFragments();
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                showRequestError(spiceException);
            }
        });
    }

    private void initFragments() {
        // The callback may arrive when there is no view or no page fragment; then neither
        // profileLoaded nor the parts run.
        if (getView() == null || getPageFragment() == null) {
            L.w("getView=" + getView() + ", getPageFragment=" + getPageFragment());
            return;
        }
        View pageFragmentView = getPageFragmentView();
        if (pageFragmentView == null) {
            L.w("pageFragmentView is null");
            return;
        }
        L.i("pageFragmentView.isShown=" + pageFragmentView.isShown());
        // The parts container is made invisible only while the page view is on screen.
        if (pageFragmentView.isShown()) {
            mProfilePartsContainer.setVisibility(View.INVISIBLE);
        }
        // The subclass receives the profile before any child part is added.
        profileLoaded(mProfileWrapper);
        addParts();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Each time the fragment is unhidden, a parts container that is showing is made
            // invisible again.
            if (mProfilePartsContainer.isShown()) {
                mProfilePartsContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getEventBus().unregister(this);
    }

    private View getPageFragmentView() {
        // Returns null when the page fragment has no view yet; each caller checks the result.
        View pageFragmentView = getPageFragment().getView();
        if (pageFragmentView == null) {
            L.w("Cannot find page fragment view.");
            pageFragmentView = null;
        }
        return pageFragmentView;
    }

   @Override
    public void onEventMainThread(ActionEvent.ActionHeaderCreated event) {
        View pageFragmentView = getPageFragmentView();
        // The header is rebuilt only while the page is on screen.
        if (pageFragmentView == null || !pageFragmentView.isShown()) {
            return;
        }
        View fragmentView = getView();
        if (fragmentView == null) {
            L.w("Cannot find fragment view.");
            return;
        }
        FrameLayout root = (FrameLayout) event.getHeaderView();
        View aboutContainer = fragmentView.findViewById(R.id.profile_about_container);
        if (aboutContainer == null) {
            L.w("About container is not inside the fragment view.");
            return;
        }
        // A view can have only one parent, and Android throws if a view that already has one is
        // added. So the header is emptied, and the about container is detached from its current
        // parent before it is added to the header.
        root.removeAllViews();
        ViewGroup parentAboutContainer = (ViewGroup) aboutContainer.getParent();
        parentAboutContainer.removeView(aboutContainer);
        root.addView(aboutContainer);
        root.requestLayout();
    }

    /* ---------------------= Actions =----------------------------- */

    protected void presentGiftAction() {
        // Navigates only when checkNetworkAvailableDialog returns true.
        if (checkNetworkAvailableDialog()) {
            getNavigationManager().addChild(GiftCategoriesFragment.newInstance(mUserId));
        }
    }

    /* ---------------------= ProfileParts =----------------------------- */

    protected abstract int getCreateViewLayout();
    protected abstract void profileLoaded(ProfileWrapper profileWrapper);

    /**
     * Each part commits its own transaction, in this order; the My Account and interests parts may
     * be skipped by their guards.
     */
    private void addParts() {
        addWishes();
        addShortInfo();
        addPhotos();
        addMyAccount();
        addDetails();
        addInterests();
        addProfileBase();
    }

    private void addProfileBase() {
        addPart(R.id.profile_base, ProfileAboutBaseFragment.newInstance());
    }

    /**
     * A fragment already in the container means the part was added before, for example when
     * initFragments runs again. addPart then skips it rather than replacing it.
     */
    private boolean isExistFragment(int containerViewId) {
        return getChildFragmentManager().findFragmentById(containerViewId) != null;
    }

    private void addPart(int containerViewId, Fragment fragment) {
        if (getActivity() == null) {
            L.w("Activity is null");
            return;
        }
        if (getView() == null) {
            L.w("View is null");
            return;
        }
        if (isExistFragment(containerViewId)) {
            L.w("Fragment already exists: " + containerViewId + ", fragment: " + fragment);
            return;
        }
        try {
            // commitAllowingStateLoss does not throw just because state was saved. Any
            // IllegalStateException that is still thrown is logged and the part is left out.
            getChildFragmentManager().beginTransaction().replace(containerViewId, fragment).commitAllowingStateLoss();
        } catch (IllegalStateException ex) {
            L.e("Error adding fragment", ex);
        }
    }

    private void addWishes() {
        addPart(R.id.profile_about_wishes, ProfileAboutWishesFragment.newInstance(mUserId));
    }

    private void addShortInfo() {
        addPart(R.id.profile_about_short_info, ProfileAboutShortInfoFragment.newInstance(mProfileWrapper));
    }

    private void addPhotos() {
        addPart(R.id.profile_photos, ProfileAboutPhotosFragment.newInstance(mUserId));
    }

    private void addMyAccount() {
        // The My Account part is only for the signed-in user's own profile.
        if (!AccountUtils.isCurrentUserId(mUserId)) {
            return;
        }
        addPart(R.id.profile_my_account, ProfileMyAccountFragment.newInstance());
    }

    private void addDetails() {
        addPart(R.id.profile_about_details, ProfileAboutDetailsFragment.newInstance(mProfileWrapper));
    }

    private void addInterests() {
        // Only this part checks for a null wrapper; the short info and details parts receive it as
        // it is.
        if (mProfileWrapper != null)
            addPart(R.id.profile_about_interests, ProfileAboutInterestsFragment.newInstance(mProfileWrapper.getInterests()));
    }

    /* ---------------------= Base Profile FragmentParts =----------------------------- */

    public List<View> getFabButtons() {
        // Returns null here, so onFragmentSelected passes null to FabOnScrollListener.updateFab
        // unless a subclass overrides this.
        return null;
    }

    /**
     * Null unless the parent fragment is a PageFragment.
     */
    public View getToolbarContainer() {
        View toolbarContainer = null;
        if (getParentFragment() instanceof PageFragment) {
            PageFragment pageFragment = (PageFragment) getParentFragment();
            toolbarContainer = pageFragment.getToolbarContainer();
        }
        return toolbarContainer;
    }

    /**
     * Page fragment is visible now, update fab position
     */
    @Override
    public void onFragmentSelected() {
        FabOnScrollListener.updateFab(getFabButtons(), false);
        // Forwards selection to the base part only when that container holds a
        // ProfileAboutBaseFragment.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.profile_base);
        if (fragment instanceof ProfileAboutBaseFragment) {
            ((ProfileAboutBaseFragment) fragment).onFragmentSelected();
        }
    }

    public void fixToolbarContainerPosition() {
        // Same lookup as onFragmentSelected; nothing happens if the base part has not been added.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.profile_base);
        if (fragment instanceof ProfileAboutBaseFragment) {
            ((ProfileAboutBaseFragment) fragment).fixToolbarContainerPosition();
        }
    }
}
