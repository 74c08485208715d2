/*
 * Base for settings pages that must load the current user's profile before showing content.
 * onViewCreated creates the visibility controller and wires its retry button. onActivityCreated
 * starts a load only when no profile is held yet, and otherwise shows content straight away.
 * loadUserProfile moves the page through LOADING to CONTENT or ERROR; on success it stores the
 * profile, then calls profileLoaded and then updateUI. mRequestListenerSuccess is a ready-made
 * listener for the subclasses' save requests: it runs a hook, shows a saved message and by default
 * leaves the page.
 */
package gs.kama.myfriends.app.ui.fragment.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.network.request.profile.ProfileRequest;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleController;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleState;

public abstract class AbstractSettingsPageFragment extends PageFragment {

    /**
     * Switches the layout between its loading, content and error states; it is created in
     * onViewCreated.
     */
    protected ContentVisibleController mVisibleController;

    /**
     * Null until the first successful load. Fields outlive onDestroyView, so when the view is
     * rebuilt on the same instance the profile is not requested again.
     */
    protected ProfileWrapper mProfileWrapper;

    @Override
    protected View onCreateContentView(LayoutInflater inflater,
                                       @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mVisibleController = new ContentVisibleController(view, null);
        // The retry button is wired only if the layout contains one; a retry repeats the whole
        // load.
        if (mVisibleController.getRetryButton() != null) {
            mVisibleController.getRetryButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadUserProfile();
                }
            });
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mProfileWrapper == null) {
            loadUserProfile();
        } else {
            mVisibleController.setVisibleState(ContentVisibleState.CONTENT);
        }
    }

    protected void loadUserProfile() {
        mVisibleController.setVisibleState(ContentVisibleState.LOADING);
        // On success the order is: show content, store the profile, profileLoaded, updateUI.
        // Because of this, updateUI can rely on profileLoaded having already run.
        getSpiceHelper().executeRequest(new ProfileRequest(), new RequestListener<ProfileWrapper>() {
            @Override
            public void onRequestSuccess(ProfileWrapper profileWrapper) {
                mVisibleController.setVisibleState(ContentVisibleState.CONTENT);
                mProfileWrapper = profileWrapper;
                profileLoaded(mProfileWrapper);
                updateUI();
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // A missing network adds a snackbar; every failure, of any kind, shows the ERROR
                // state with its retry.
                if (spiceException instanceof NoNetworkException) {
                    messageNoInternet();
                }
                mVisibleController.setVisibleState(ContentVisibleState.ERROR);
            }
        });
    }

    /**
     * Used by subclasses as the listener for save requests. Any success runs
     * onRequestSuccessAction first, then shows the saved message, then pops the back stack if
     * isPopBackStackAfterSave allows it.
     */
    RequestListener<Boolean> mRequestListenerSuccess = new RequestListener<Boolean>() {
        @Override
        public void onRequestSuccess(Boolean result) {
            onRequestSuccessAction();
            //Save action successful
            Snackbar.make(getSnackbarView(), Localization.getString("$pageSettingsGeneral.textSavedSuccessfully"), Snackbar.LENGTH_SHORT).show();
            if (isPopBackStackAfterSave()) {
                getNavigationManager().popBackStack();
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Failures show the no-internet message when it applies, then always go through the
            // inherited showRequestError.
            if (spiceException instanceof NoNetworkException) {
                messageNoInternet();
            }
            showRequestError(spiceException);
        }
    };

    /**
     * Empty by default; it runs before the saved message and before any back-stack pop.
     */
    protected void onRequestSuccessAction() {}

    protected void messageNoInternet() {
        Snackbar.make(getSnackbarView(), Localization.getString("$serviceError.noInternet"), Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Override this to return false to stay on the page after a successful save.
     */
    protected boolean isPopBackStackAfterSave() {
        return true;
    }

    @Override
    public ToolbarHomeButtonType getToolbarHomeButtonType() {
        return ToolbarHomeButtonType.BACK;
    }

    @Override
    protected int getStatusBarColorId() {
        return R.color.theme_settings_primary_dark;
    }

    @Override
    public int getToolbarBarColorId() {
        return R.color.theme_settings_primary;
    }

    protected abstract int getLayoutResId();

    protected abstract void profileLoaded(ProfileWrapper profile);

    protected abstract void updateUI();
}
