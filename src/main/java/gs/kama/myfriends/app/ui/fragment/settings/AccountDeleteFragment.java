/*
 * Shows an account-deletion form where the user picks a reason and may add a comment; the toolbar
 * delete action sends a delete-profile request with both. While that request runs, the form is
 * hidden behind a progress view. After a success, the user's own profile is fetched without cache,
 * and another fetch is scheduled one second after each DELETING answer. Five seconds after the
 * delete returns (or fails because the account is already deleting), automatic polling stops and a
 * manual check-status button takes over. When the profile reports DELETED, the recovery activity
 * is started for a result: RESULT_OK routes to the main activity, and any other result logs out.
 * Two Handlers hold the delayed work; both are cleared before routing to recovery and when the
 * view is destroyed.
 */
package gs.kama.myfriends.app.ui.fragment.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.AbstractReasonsAdapter;
import gs.kama.myfriends.app.adapter.AccountDeleteReasonsAdapter;
import gs.kama.myfriends.app.adapter.IReasonName;
import gs.kama.myfriends.app.api.model.profile.DeleteProfile;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.network.request.profile.DeleteProfileRequest;
import gs.kama.myfriends.app.api.network.request.profile.ProfileRequest;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.activity.auth.util.AuthRouteUtils;
import gs.kama.myfriends.app.ui.activity.settings.AccountRecoveryActivity;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.listener.ProtectedClickListener;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.ExceptionFinder;
import gs.kama.myfriends.app.util.L;

/**
 * Account deletion
 */
public class AccountDeleteFragment extends AbstractReasonsFragment implements RequestListener<Profile> {
    /**
     * Upper bound for the optional comment, applied to the comment edit text in onViewCreated.
     */
    private static final int MAX_CHARACTERS_COMMENT = 255;
    /**
     * Fixed id for the delete action; onCreateOptionsMenu removes any item with this id before
     * adding it, so the menu never holds two.
     */
    private static final int MENU_ITEM_ID_DELETE = 100;
    /**
     * Matched in onActivityResult to handle the result of the recovery activity.
     */
    private static final int REQUEST_CODE_ACCOUNT_RECOVERY = 1000;
    /**
     * Delay before each automatic status poll; each DELETING answer schedules exactly one more
     * request 1000 ms later.
     */
    private static final int PROFILE_STATUS_TIMEOUT = 1 * 1000;
    /**
     * Delay in ms from the delete response to the switch into check status mode.
     */
    private static final int DELETING_ACCOUNT_TIMEOUT = 5 * 1000;

    private View mDeleteParamsView;
    private View mDeletingProgressView;
    private View mLoaderView;
    private MenuItem mDeleteMenuItem;
    /**
     * Request body built up in steps: the spinner callbacks set the reason, and the comment text
     * is copied in just before sending.
     */
    private DeleteProfile mDeleteProfile;
    /**
     * Set when a delete request is sent and cleared only on its failure; onBackPressed uses it.
     */
    private boolean wasRunDeleteProfile;
    private AccountDeleteReasonsAdapter mReasonsAdapter;
    /**
     * Set to true by the timeout runnable and never reset here; while true, no automatic poll is
     * scheduled and updateUIRequestCheckStatus takes effect.
     */
    private boolean isCheckStatusMode;
    private View mCheckStatusButton;

    /**
     * Holds only the single runnable that switches into check status mode.
     */
    protected final Handler mHandlerCheckStatusMode = new Handler();
    /**
     * Holds only pending mProfileStatusRunnable posts; clearing it ends the polling loop.
     */
    protected final Handler mHandlerProfileStatus = new Handler();

    public static AccountDeleteFragment newInstance() {
        return new AccountDeleteFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Starts with no reason and no text, so isValidated rejects a delete until a reason is
        // chosen.
        mDeleteProfile = new DeleteProfile(null, null);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_delete_account_settings;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCommentEditText.setMaxCharacters(MAX_CHARACTERS_COMMENT);
        mDeleteParamsView = view.findViewById(R.id.delete_params);
        mDeletingProgressView = view.findViewById(R.id.deleting_progress);
        mLoaderView = view.findViewById(R.id.loading);
        mCheckStatusButton = view.findViewById(R.id.check_status_button);
        // Each click on the check-status button sends one profile status request.
        mCheckStatusButton.setOnClickListener(mProtectedClickListener);
        TextView descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
        // The localized description is HTML and is rendered through Html.fromHtml.
        descriptionTextView.setText(Html.fromHtml(Localization.getString("$popupAccountDelete.textValue")));

        // The drawer stays disabled for the whole life of this view; onDestroyView enables it
        // again.
        getNavigationManager().setDrawerEnabled(false);
    }

    @Override
    protected AbstractReasonsAdapter getAdapter() {
        // Created lazily once and reused, so every call returns the same adapter and its items.
        if (mReasonsAdapter == null) {
            mReasonsAdapter = new AccountDeleteReasonsAdapter(getActivity(), R.layout.spinner_item_support_problem, R.layout.spinner_dropdown_item_support_problem);
        }
        return mReasonsAdapter;
    }

    /**
     * Stores item 0 as the reason as soon as the spinner is touched, so validation can pass even
     * if no selection callback follows.
     */
    @Override
    protected void onTouchSpinner() {
        // auto-select first (mostly full control)
        mDeleteProfile.setReason((DeleteProfile.Reason) getAdapter().getItem(0));
    }

    @Override
    protected void onReasonSelected(final IReasonName item) {
        // Cast relies on every item of AccountDeleteReasonsAdapter being a DeleteProfile.Reason.
        mDeleteProfile.setReason((DeleteProfile.Reason) item);
    }

    @Override
    @SuppressLint("AlwaysShowAction")
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // only when the fragment is attached to the activity
        if (isAdded()) {
            menu.removeItem(MENU_ITEM_ID_DELETE);
            mDeleteMenuItem = menu.add(0, MENU_ITEM_ID_DELETE, 0, Localization.getString("$popupAccountDelete.buttonDelete"));
            mDeleteMenuItem.setIcon(R.drawable.ic_delete_white);
            mDeleteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean result;
        switch (item.getItemId()) {
            case MENU_ITEM_ID_DELETE:
                // start account deleting
                performDeleteAccountRequest();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_ACCOUNT_RECOVERY:
                if (resultCode == Activity.RESULT_OK) {
                    //the profile restored
                    AuthRouteUtils.toMainActivity(getActivity());
                } else {
                    // otherwise logout
                    AccountUtils.logout(getActivity());
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected String getTitleKey() {
        return Localization.getString("$popupAccountDelete.header");
    }

    @Override
    protected int getStatusBarColorId() {
        return R.color.theme_settings_delete_primary_dark;
    }

    @Override
    public int getToolbarBarColorId() {
        return R.color.theme_settings_delete_primary;
    }

    @Override
    protected String getGoogleAnalyticsScreenView() {
        return "Delete account Screen";
    }

    @Override
    public PageFragment.ToolbarHomeButtonType getToolbarHomeButtonType() {
        return PageFragment.ToolbarHomeButtonType.CLOSE;
    }

    /**
     * Hides the keyboard and checks only that a reason is set; the comment may be empty. The
     * reason field's style is updated to match the result.
     */
    private boolean isValidated() {
        hideKeyboard();

        boolean validated = true;

        if (mDeleteProfile.getReason() == null) {
            validated = false;
        }

        updateReasonValidationStyle(validated);

        return validated;
    }

    /**
     * Performs the account delete request
     */
    private void performDeleteAccountRequest() {
        // An invalid form only logs a warning; the visible feedback comes from the style set in
        // isValidated.
        if (!isValidated()) {
            L.w("Form is not validated.");

        } else {
            // Marked before the request so onBackPressed sees the deletion as running while the
            // request is in flight.
            wasRunDeleteProfile = true;

            // Hides the form and the delete action and shows the progress and loader views.
            updateUIRemovingProgress(true);
            mDeleteProfile.setReasonText(mCommentEditText.getText().toString());
            // This fragment is the listener, so the response arrives in onRequestSuccess or
            // onRequestFailure below.
            getSpiceHelper().executeRequest(new DeleteProfileRequest(mDeleteProfile), this);
        }
    }

    @Override
    public void onRequestSuccess(Profile result) {
        // Don't wait 5 sec for checking status of profile.
        showCheckStatusButton();
        // Checks the status at once; showCheckStatusButton only arms the 5 s timeout.
        performSelfProfileRequest();
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        // A failed request re-enables the normal back behaviour.
        wasRunDeleteProfile = false;
        final String message = ExceptionFinder.getLocalizedMessage(e);
        // profile is already deleting, put user to check status page
        if (message != null && message.equalsIgnoreCase("invalidUserState")) {
            showCheckStatusButton();
            performSelfProfileRequest();
        } else {
            updateUIRemovingProgress(false);

            DialogUtils.showError(getActivity(), e);
        }
    }

    /**
     * True only when the base class returns true and a delete request has been sent and has not
     * failed.
     */
    @Override
    public boolean onBackPressed() {
        // allow enable to close settings only in region of deleting process.
        // Other time - disable
        return super.onBackPressed() && wasRunDeleteProfile;
    }

    /**
     * after 5 sec of deleting account shows button check status
     */
    private void showCheckStatusButton() {
        // When the timeout fires, the mode flag is set and queued polls are dropped. A request
        // already in flight can still answer, but its startHandlerProfileStatus call then does
        // nothing.
        mHandlerCheckStatusMode.postDelayed(new Runnable() {
            @Override
            public void run() {
                isCheckStatusMode = true;
                mHandlerProfileStatus.removeCallbacksAndMessages(null);
                updateUIRequestCheckStatus(false);
            }
        }, DELETING_ACCOUNT_TIMEOUT);
    }

    /**
     * Updates view state by if delete was performed
     *
     * @param isChecking If check profile status is running then show progress
     */
    private void updateUIRequestCheckStatus(final boolean isChecking) {
        // if Deleting status mode is run then ok else - ignore
        if (isCheckStatusMode) {
            // Button and loader are mutually exclusive: loader while a check runs, button once it
            // ends.
            mCheckStatusButton.setVisibility(isChecking ? View.GONE : View.VISIBLE);
            mLoaderView.setVisibility(isChecking ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Updates view state by if delete was performed
     *
     * @param isRemoving If account removing now
     */
    private void updateUIRemovingProgress(final boolean isRemoving) {
        // Toggles four views together: the delete action and form on one side, the progress and
        // loader views on the other.
        mDeleteMenuItem.setVisible(!isRemoving);
        mDeleteParamsView.setVisibility(isRemoving ? View.GONE : View.VISIBLE);
        mDeletingProgressView.setVisibility(isRemoving ? View.VISIBLE : View.GONE);
        mLoaderView.setVisibility(isRemoving ? View.VISIBLE : View.GONE);
    }

    /**
     * Periodically checks if we have any status about profile
     */
    private void startHandlerProfileStatus() {
        // In check status mode, polling is left to the user through the button.
        if (!isCheckStatusMode) {
            mHandlerProfileStatus.postDelayed(mProfileStatusRunnable, PROFILE_STATUS_TIMEOUT);
        }
    }

    /**
     * do request for checking deleted status
     */
    private void performSelfProfileRequest() {
        // A new listener per call; its branches decide whether polling goes on.
        final RequestListener<ProfileWrapper> requestListener = new RequestListener<ProfileWrapper>() {
            @Override
            public void onRequestSuccess(ProfileWrapper profileWrapper) {
                // hide loading
                updateUIRequestCheckStatus(false);

                // DELETING schedules the next poll; DELETED sends analytics and opens recovery;
                // any other state shows a failure message and schedules nothing more.
                if (profileWrapper.getProfile().getUserState() == Profile.UserState.DELETING) {
                    startHandlerProfileStatus();
                } else if (profileWrapper.getProfile().getUserState() == Profile.UserState.DELETED) {
                    // fire a remove profile analytics event.
                    getAnalyticsEventSender().settingsRemovedProfile();
                    routeToRecovery();
                } else {
                    // whatever happens
                    DialogUtils.showMessage(getActivity(), Localization.getString("$deletion.failed"));
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Hides the loader, retries in one second unless in check status mode, and shows
                // the error.
                updateUIRequestCheckStatus(false);
                startHandlerProfileStatus();
                DialogUtils.showError(getActivity(), spiceException);
            }

        };
        // show loading
        updateUIRequestCheckStatus(true);
        // Cache disabled so each poll reaches the server instead of returning a stored profile.
        ProfileRequest profileRequest = new ProfileRequest();
        profileRequest.setCacheEnabled(false);
        getSpiceHelper().executeRequest(profileRequest, requestListener);
    }

    /**
     * Goes to the account recovery page
     */
    private void routeToRecovery() {
        // clear handlers for other cases.
        mHandlerProfileStatus.removeCallbacksAndMessages(null);
        // Both handlers are cleared so no poll or timeout fires while the recovery activity is
        // shown.
        mHandlerCheckStatusMode.removeCallbacksAndMessages(null);

        Intent intent = new Intent(getActivity(), AccountRecoveryActivity.class);
        // The outcome comes back through onActivityResult under REQUEST_CODE_ACCOUNT_RECOVERY.
        startActivityForResult(intent, REQUEST_CODE_ACCOUNT_RECOVERY);

    }

    @Override
    public void onDestroyView() {
        // Queued posts are cancelled so no poll or timeout touches the views after they are gone.
        mHandlerProfileStatus.removeCallbacksAndMessages(null);
        mHandlerCheckStatusMode.removeCallbacksAndMessages(null);
        hideKeyboard();
        getNavigationManager().setDrawerEnabled(true);
        super.onDestroyView();
    }

    /**
     * checking profile status runnable
     */
    private final Runnable mProfileStatusRunnable = new Runnable() {
        // Posted by startHandlerProfileStatus; each run sends one status request, and its answer
        // decides whether to post again.
        @Override
        public void run() {
            performSelfProfileRequest();
        }
    };

    /**
     * Handler for the check-status button; each accepted click sends one status request.
     */
    private final ProtectedClickListener mProtectedClickListener = new ProtectedClickListener() {
        @Override
        public void onClickPerformed(View v) {
            performSelfProfileRequest();
        }

    };

}
