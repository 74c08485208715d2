/*
 * Loads the user's own profile without cache and, if it is DELETED or DELETING, shows the deletion
 * and final-removal dates with a recover button. Any other state routes on at once. Recovering
 * sends a recovery request; the profile is then re-fetched one second after each RECOVERING answer
 * until it turns ACTIVE, with a manual check-status button after five seconds. On ACTIVE, an
 * AuthActivity host marks its user RECOVERED and moves to the next page; any other host gets
 * RESULT_OK and finishes. The root layout switches between loading, content and error states, and
 * the error state offers a retry that repeats the initial load.
 */
package gs.kama.myfriends.app.ui.fragment.settings;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.profile.FullProfile;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.network.request.profile.ProfileRequest;
import gs.kama.myfriends.app.api.network.request.profile.RecoverProfileRequest;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.activity.BaseToolbarActivity;
import gs.kama.myfriends.app.ui.activity.auth.AuthActivity;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.listener.ProtectedClickListener;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.ExceptionFinder;
import gs.kama.myfriends.app.util.L;

import org.joda.time.DateTime;

/**
 * Listens for the recovery request itself and handles both the retry and recover buttons.
 */
public class AccountRecoverFragment extends BaseFragment implements RequestListener<Profile>, View.OnClickListener {
    /**
     * Delay in ms before each automatic status poll while the profile is RECOVERING.
     */
    private static final int PROFILE_STATUS_TIMEOUT = 1 * 1000;
    /**
     * Delay in ms from the recovery response to the switch into manual check status mode.
     */
    private static final int RECOVERING_ACCOUNT_TIMEOUT = 5 * 1000;

    private View mRecoverPanelView;
    private View mRecoveringProgressView;
    private View mLoadingView;
    private View mErrorView;
    private View mContentView;
    private TextView mErrorTextView;
    private TextView mDescriptionTextView;
    private TextView mDateTextView;
    private View mCheckStatusButton;
    /**
     * Set by the timeout runnable and never reset here; it stops automatic polling and enables
     * updateUIRequestCheckStatus.
     */
    private boolean isCheckStatusMode;

    /**
     * Holds only the runnable that switches into check status mode.
     */
    protected final Handler mHandlerCheckStatusMode = new Handler();
    /**
     * Holds only pending mProfileStatusRunnable posts.
     */
    protected final Handler mHandlerProfileStatus = new Handler();
    /**
     * Last state applied by setVisibilityState; null at first, so the first call always applies.
     */
    private VisibilityState mVisibilityState;

    /**
     * Exactly one of the content, loading and error views is visible in each state.
     */
    private enum VisibilityState {
        LOADING, CONTENT, ERROR
    }

    public static AccountRecoverFragment newInstance() {
        return new AccountRecoverFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_recover, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // show toolbar
        final Toolbar toolbar = ((BaseToolbarActivity) getActivity()).getToolbar();
        // With no toolbar, the title and tablet styling are skipped.
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setTitle(Localization.getString("$popupAccountRecover.header"));
            // Only on tablets is the toolbar recoloured and given a navigation handler.
            if (AndroidUtils.isTablet()) {
                toolbar.setBackgroundColor(getResources().getColor(R.color.theme_recovery_account_primary));
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The navigation click only acts inside AuthActivity, where it hides the
                        // toolbar and opens the main page; elsewhere it does nothing.
                        if (getActivity() instanceof AuthActivity) {
                            toolbar.setVisibility(View.GONE);
                            ((AuthActivity) getActivity()).toMainPage();
                        }
                    }
                });
            }
        }
        mContentView = view.findViewById(R.id.content);
        mLoadingView = view.findViewById(R.id.loading);
        mErrorView = view.findViewById(R.id.error);
        mErrorTextView = (TextView) view.findViewById(R.id.errorTextView);
        mRecoverPanelView = view.findViewById(R.id.recover_panel);
        mRecoveringProgressView = view.findViewById(R.id.recovering_progress);
        mCheckStatusButton = view.findViewById(R.id.check_status_button);
        mCheckStatusButton.setOnClickListener(mProtectedClickListener);

        mDescriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
        mDateTextView = (TextView) view.findViewById(R.id.dateTextView);

        // Both buttons go through onClick, which tells them apart by view id.
        view.findViewById(R.id.retry_button).setOnClickListener(this);
        view.findViewById(R.id.recover_button).setOnClickListener(this);

        updateColorStatusBar(R.color.theme_recovery_account_primary_dark);

        // The first load uses mSelProfileInitListener, which chooses between showing the recovery
        // content and routing away.
        performSelfProfileRequest(mSelProfileInitListener);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.retry_button:
                performSelfProfileRequest(mSelProfileInitListener);
                break;
            case R.id.recover_button:
                performAccountRecovery();
                break;
            default:
                // Unknown view ids are only logged.
                L.w("Unhandled onClick event for view: " + getResources().getResourceName(v.getId()));
                break;
        }
    }

    /**
     * Updates view state by if recovery was performed
     *
     * @param isRecovering If recover account in progress now
     */
    private void updateUIRecoveringProgress(final boolean isRecovering) {
        // Swaps the recover panel for the progress view and also shows the shared loading view.
        mRecoverPanelView.setVisibility(isRecovering ? View.GONE : View.VISIBLE);
        mRecoveringProgressView.setVisibility(isRecovering ? View.VISIBLE : View.GONE);
        mLoadingView.setVisibility(isRecovering ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestSuccess(Profile result) {
        // Don't wait 5 sec for checking status of profile.
        showCheckStatusButton();
        // Checks the status at once; showCheckStatusButton only arms the 5 s timeout.
        performSelfProfileRequest();
    }

    @Override
    public void onRequestFailure(final SpiceException spiceException) {
        // Any failure of the recovery request restores the panel and shows the error state with
        // the exception's localized message.
        updateUIRecoveringProgress(false);

        final String message = ExceptionFinder.getLocalizedMessage(spiceException);
        mErrorTextView.setText(message);
        setVisibilityState(VisibilityState.ERROR);
    }

    /**
     * after 5 sec of recovering account shows button check status
     */
    private void showCheckStatusButton() {
        // When the timeout fires, the mode flag is set, queued polls are dropped and the
        // check-status button is shown.
        mHandlerCheckStatusMode.postDelayed(new Runnable() {
            @Override
            public void run() {
                isCheckStatusMode = true;
                mHandlerProfileStatus.removeCallbacksAndMessages(null);
                updateUIRequestCheckStatus(false);
            }
        }, RECOVERING_ACCOUNT_TIMEOUT);
    }

    /**
     * Changes status bar color to defined.
     *
     * @param statusBarColorId the id for the new color of status bar
     */
    @SuppressWarnings("ConstantConditions")
    protected void updateColorStatusBar(final int statusBarColorId) {
        // change color of the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Window.setStatusBarColor exists from API 21, so older devices keep their current
            // colour.
            final Window window = getActivity().getWindow();
            window.setStatusBarColor(getColorById(statusBarColorId));
        }
    }

    /**
     * Performs [SELF] profile request
     *
     * @param requestListener the request listener
     */
    private void performSelfProfileRequest(RequestListener requestListener) {
        // Shows the loading state before the request; the listener must move the screen to content
        // or error.
        setVisibilityState(VisibilityState.LOADING);
        ProfileRequest profileRequest = new ProfileRequest();
        // Cache disabled so the profile's state is read fresh from the server.
        profileRequest.setCacheEnabled(false);
        getSpiceHelper().executeRequest(profileRequest, requestListener);
    }

    /**
     * Sends request to the profile recovering
     */
    private void performAccountRecovery() {
        // Shows both the progress view and the loading state while the recovery request runs.
        updateUIRecoveringProgress(true);
        setVisibilityState(VisibilityState.LOADING);
        // The response arrives in this fragment's onRequestSuccess or onRequestFailure.
        getSpiceHelper().executeRequest(new RecoverProfileRequest(), AccountRecoverFragment.this);
    }

    /**
     * The action which occurs when the recovering was successfully finished
     */
    private void updateRouteToNextPage() {
        // clear handlers for other cases.
        mHandlerProfileStatus.removeCallbacksAndMessages(null);
        // Both handlers are cleared so no poll or timeout fires after leaving this page.
        mHandlerCheckStatusMode.removeCallbacksAndMessages(null);


        // Under AuthActivity, the user held by the activity is marked RECOVERED before
        // redirecting; otherwise the hosting activity is finished with RESULT_OK.
        if (getActivity() instanceof AuthActivity) {
            AuthActivity authActivity = (AuthActivity) getActivity();
            authActivity.getUser_2().setUserState(Profile.UserState.RECOVERED);
            authActivity.redirectNextPage();

        } else {
            // set result that recovering was successfully finished
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * is using for only changing visibility specific view
     *
     * @param visibilityState specific key visibility
     */
    private void setVisibilityState(VisibilityState visibilityState) {
        // Repeating the current state does nothing. The loading view is also toggled directly
        // elsewhere, so the stored value reflects calls to this method, not what is on screen.
        if (mVisibilityState != visibilityState) {
            mVisibilityState = visibilityState;
            switch (mVisibilityState) {
                case LOADING:
                    mContentView.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.VISIBLE);
                    mErrorView.setVisibility(View.GONE);
                    break;

                case ERROR:
                    mContentView.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.GONE);
                    mErrorView.setVisibility(View.VISIBLE);
                    break;

                case CONTENT:
                // Any other value falls through to the content layout.
                default:
                    mContentView.setVisibility(View.VISIBLE);
                    mLoadingView.setVisibility(View.GONE);
                    mErrorView.setVisibility(View.GONE);

                    break;
            }
        }
    }

    /**
     * Updates view state by if recovery was performed
     *
     * @param isChecking If check profile status is running then show progress
     */
    private void updateUIRequestCheckStatus(final boolean isChecking) {
        // if check status mode is run then ok else - ignore
        if (isCheckStatusMode) {
            // Only in check status mode: shows the loader while a check runs and the button once
            // it ends.
            mCheckStatusButton.setVisibility(isChecking ? View.GONE : View.VISIBLE);
            mLoadingView.setVisibility(isChecking ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Periodically checks if we have any status about profile
     */
    private void startHandlerProfileStatus() {
        // In check status mode, no automatic poll is scheduled; the user checks through the
        // button.
        if (!isCheckStatusMode) {
            mHandlerProfileStatus.postDelayed(mProfileStatusRunnable, PROFILE_STATUS_TIMEOUT);
        }
    }

    /**
     * do request for checking recovered status
     */
    private void performSelfProfileRequest() {
        final RequestListener<ProfileWrapper> requestListener = new RequestListener<ProfileWrapper>() {
            @Override
            public void onRequestSuccess(ProfileWrapper profileWrapper) {
                // hide loading
                updateUIRequestCheckStatus(false);

                // RECOVERING schedules the next poll; ACTIVE sends analytics and leaves the page;
                // any other state ends polling with no message.
                if (profileWrapper.getProfile().getUserState() == Profile.UserState.RECOVERING) {
                    startHandlerProfileStatus();
                } else if (profileWrapper.getProfile().getUserState() == Profile.UserState.ACTIVE) {
                    // fire a restored profile analytics event
                    getAnalyticsEventSender().restoredProfile();

                    // update page
                    updateRouteToNextPage();
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Retries in one second unless in check status mode, and shows the error dialog.
                startHandlerProfileStatus();
                DialogUtils.showError(getActivity(), spiceException);
            }

        };
        // show loading
        updateUIRequestCheckStatus(true);
        ProfileRequest profileRequest = new ProfileRequest();
        profileRequest.setCacheEnabled(false);
        // Cache disabled so each poll returns the current state rather than a stored one.
        getSpiceHelper().executeRequest(profileRequest, requestListener);
    }

    /**
     * checking profile status runnable
     */
    private final Runnable mProfileStatusRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted by startHandlerProfileStatus; each run sends one status request.
            performSelfProfileRequest();
        }
    };

    private final ProtectedClickListener mProtectedClickListener = new ProtectedClickListener() {
        @Override
        public void onClickPerformed(View v) {
            // Each accepted click on the check-status button sends one status request.
            performSelfProfileRequest();
        }

    };

    /**
     * Handles the first profile load and each retry: it fills and shows the content, shows the
     * error state, or routes away.
     */
    private final RequestListener mSelProfileInitListener = new RequestListener<ProfileWrapper>() {
        @Override
        public void onRequestSuccess(final ProfileWrapper profileWrapper) {
            // A null wrapper shows the error state. A wrapper with no profile matches no branch,
            // so the loading state stays.
            if (profileWrapper == null) {
                setVisibilityState(VisibilityState.ERROR);
            } else {
                final FullProfile ownProfile = profileWrapper.getProfile();
                if (ownProfile != null) {
                    // Both the DELETED and DELETING states show the recovery content; every other
                    // state routes straight on.
                    final boolean isAccountDeleted = (ownProfile.getUserState() == Profile.UserState.DELETED
                            || ownProfile.getUserState() == Profile.UserState.DELETING);
                    if (isAccountDeleted) {
                        // load text and date of profile
                        String description = Localization.getString("$popupAccountRecover.text");
                        String date = Localization.getString("$popupAccountRecover.date");

                        String deletedAt;
                        String willCompletelyDeletedAt;

                        deletedAt = ownProfile.getDeletedAt();
                        L.i("deletedAt: " + deletedAt);
                        // An empty or null date leaves its placeholder in the text unchanged.
                        if (!TextUtils.isEmpty(deletedAt)) {
                            // The timestamp is parsed with Joda DateTime.parse, which throws on
                            // text it cannot parse, and is shown as two-digit day, two-digit month
                            // and four-digit year.
                            description = description.replace("{dateDelete}", DateTime.parse(deletedAt).toString("dd.MM.yyyy"));
                        }

                        willCompletelyDeletedAt = ownProfile.getWillCompletelyDeletedAt();
                        L.i("willCompletelyDeletedAt: " + willCompletelyDeletedAt);
                        if (!TextUtils.isEmpty(willCompletelyDeletedAt)) {
                            // One parsed date fills both {dateKill} in the description and {date}
                            // in the date line.
                            DateTime killDate = DateTime.parse(willCompletelyDeletedAt);
                            description = description.replace("{dateKill}", killDate.toString("dd.MM.yyyy"));
                            date = date.replace("{date}", killDate.toString("dd.MM.yyyy"));
                        }

                        // Both localized strings may contain HTML, so they go through
                        // Html.fromHtml.
                        mDescriptionTextView.setText(Html.fromHtml(description));
                        mDateTextView.setText(Html.fromHtml(date));

                        setVisibilityState(VisibilityState.CONTENT);
                    } else {
                        // the account is not deleted - just route
                        updateRouteToNextPage();
                    }
                }
            }
        }

        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            // The error text comes from the exception; the retry button in the error view repeats
            // this load.
            final String message = ExceptionFinder.getLocalizedMessage(spiceException);
            mErrorTextView.setText(message);
            setVisibilityState(VisibilityState.ERROR);
        }

    };

}
