/*
 * Lets the user add or change the account email and then confirm it with a code sent to that
 * address. The dialog has two phases, tracked by mCodeSent. Before a code is sent, the confirm
 * button submits a change-login request. Once that succeeds, the email field is locked, the code
 * field appears, confirm submits the code and the second button resends it. updateUI derives every
 * visible state from mCodeSent, the stored email and user state, and the current field text, and
 * it runs again on each edit.
 */
package gs.kama.myfriends.app.ui.dialog.settings;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.Constants;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.User;
import gs.kama.myfriends.app.api.model.profile.FullProfile;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.network.request.auth.AuthChangeLoginRequest;
import gs.kama.myfriends.app.api.network.request.auth.AuthResendValidationCodeRequest;
import gs.kama.myfriends.app.api.network.request.auth.AuthValidateRequest;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.model.AccountWrapper;
import gs.kama.myfriends.app.ui.view.locale.MaterialEditText;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.ExceptionFinder;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.simple.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class EmailDialogFragment extends ProfileWasChangesDialog implements View.OnClickListener {

    public static final String TAG = EmailDialogFragment.class.getSimpleName();
    public static final String EXTRA_KEY_PROFILE = "EXTRA_KEY_PROFILE";

    private FullProfile mProfile;
    private TextView mEmailStatusTextView;
    private TextView mEmailStatusDescriptionTextView;
    private MaterialEditText mConfirmationCodeEditText;
    private TextView mConfirmTextView;
    private TextView mResendTextView;
    private MaterialEditText mEmailEditText;
    /**
     * Becomes true only when the change-login request succeeds and is never reset, so the dialog
     * stays in the confirmation phase until it closes.
     */
    private boolean mCodeSent;

    public static EmailDialogFragment newInstance(final FullProfile profile) {
        final Bundle args = new Bundle();
        args.putSerializable(EXTRA_KEY_PROFILE, profile);

        final EmailDialogFragment fragment = new EmailDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProfile = (FullProfile) getArguments().getSerializable(EXTRA_KEY_PROFILE);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_email;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        final TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        // On mobile the title acts as a close button; elsewhere its drawables are removed and it
        // has no click listener.
        if (AndroidUtils.isMobile()) {
            titleTextView.setOnClickListener(this);
        } else {
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        mEmailEditText = (MaterialEditText) view.findViewById(R.id.emailEditText);
        mEmailEditText.setText(mProfile.getEmail());
        // Places the cursor after the prefilled email.
        mEmailEditText.setSelection(mEmailEditText.getText().length());

        mEmailEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                // Re-evaluated on every edit because isEmailConfirmed compares the typed text with
                // the stored email.
                updateUI();
            }
        });

        mEmailStatusTextView = (TextView) view.findViewById(R.id.emailStatusTextView);

        mConfirmationCodeEditText = (MaterialEditText) view.findViewById(R.id.confirmationCodeEditText);

        mEmailStatusDescriptionTextView = (TextView) view.findViewById(R.id.emailStatusDescriptionTextView);

        mConfirmTextView = (TextView) view.findViewById(R.id.confirmButton);
        mConfirmTextView.setOnClickListener(this);

        mResendTextView = (TextView) view.findViewById(R.id.resendButton);
        mResendTextView.setOnClickListener(this);

        updateUI();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.titleTextView:
                dismiss();
                break;
            case R.id.confirmButton:
                // One button serves both phases: it requests the email change first and validates
                // the code once a code has been sent.
                if (mCodeSent) {
                    checkInputValuesAndConfirm();
                } else {
                    checkInputValuesAndChange();
                }
                break;
            case R.id.resendButton:
                // isEmailConfirmed is false whenever mCodeSent is set, so this resends exactly
                // when the button shows the resend label and otherwise acts as cancel.
                if (!isEmailConfirmed() && mCodeSent) {
                    checkInputValuesAndResend();
                } else {
                    dismiss();
                }
                break;
            default:
                L.w("Unhandled onClick event for view: " + getResources().getResourceName(view.getId()));
                break;
        }
    }

    private void updateUI() {
        final boolean isEmailConfirmed = isEmailConfirmed();

        // The address is locked once a code has been sent, so it cannot change between sending the
        // code and confirming it.
        mEmailEditText.setEnabled(!mCodeSent);

        final String emailStatus;
        if (isEmailConfirmed) {
            emailStatus = Localization.getString("$pageSettings.alertEmailChangeConfirmed")
                    .replace("{email}", mProfile.getEmail());
        } else {
            emailStatus = Localization.getString("$pageSettingsGeneral.textMailboxNotConfirmed");
        }
        mEmailStatusTextView.setText(emailStatus);

        mConfirmationCodeEditText.setVisibility(mCodeSent ? View.VISIBLE : View.GONE);
        mEmailStatusDescriptionTextView.setVisibility(mCodeSent ? View.VISIBLE : View.GONE);

        final String confirmButtonText;
        // The texts are passed as localization keys: confirm in the code phase, add when the
        // profile has no email, and change otherwise.
        if (mCodeSent) {
            confirmButtonText = "$controls.confirm";
        } else if (TextUtils.isEmpty(mProfile.getEmail())) {
            confirmButtonText = "$pagesettingsgeneral.addemail";
        } else {
            confirmButtonText = "$pageSettingsGeneral.changeEmail";
        }
        mConfirmTextView.setText(confirmButtonText);
        // A confirmed email needs no action, so the confirm button is hidden; editing the address
        // to anything else shows it again.
        mConfirmTextView.setVisibility(!isEmailConfirmed ? View.VISIBLE : View.GONE);

        mResendTextView.setText(mCodeSent
                ? "$registrationForm.resendConfirmationCodeLink"
                : "$controls.cancel");
    }

    private boolean isEmailConfirmed() {
        return !TextUtils.isEmpty(mProfile.getEmail())
                && mProfile.getUserState() == Profile.UserState.ACTIVE
                && mProfile.getEmail().equalsIgnoreCase(mEmailEditText.getText().toString())
                && !mCodeSent;
    }

    private void checkInputValuesAndChange() {
        final String email = mEmailEditText.getText().toString();
        if (checkEmail(email)) {
            final AccountWrapper account = AccountUtils.getAccount(getActivity());
            // A native login is an account that exists and is not social; a missing account counts
            // as not native.
            final boolean isNative = account != null && !account.isSocial();

            final AuthChangeLoginRequest request = new AuthChangeLoginRequest(getUserId(), email, isNative);
            getSpiceHelper().executeRequest(request, new RequestListener<Boolean>() {
                @Override
                public void onRequestSuccess(final Boolean result) {
                    // Success switches to the code phase and stores the new email in the profile,
                    // so the status texts and isEmailConfirmed use the new address from here on.
                    setWasChanges(true); // changes really applied here
                    mCodeSent = true;
                    mProfile.setEmail(email); // email really changed here
                    updateEmailStatusView(email, false);
                    updateUI();
                }

                @Override
                public void onRequestFailure(final SpiceException spiceException) {
                    handleProfileUpdateError(spiceException);
                }
            });
        }
    }

    private void checkInputValuesAndConfirm() {
        final String email = mEmailEditText.getText().toString();
        if (checkEmail(email)) {
            final String code = mConfirmationCodeEditText.getText().toString();
            // An empty code is rejected locally with an error on the code field, and no request is
            // sent.
            if (TextUtils.isEmpty(code)) {
                mConfirmationCodeEditText.setError(
                        Localization.getString("$registrationForm.enterTheCode"));
            } else {
                getSpiceHelper().executeRequest(new AuthValidateRequest(getUserId(), code), new RequestListener<Boolean>() {
                    @Override
                    public void onRequestSuccess(final Boolean result) {
                        final String message = Localization.getString("$pageSettings.alertEmailChangeConfirmed")
                                .replace("{email}", mProfile.getEmail());

                        Snackbar.make(getSnackbarView(), message, Snackbar.LENGTH_LONG).show();
                        // The dialog closes on successful validation without changing mCodeSent or
                        // the UI.
                        dismiss();
                    }

                    @Override
                    public void onRequestFailure(final SpiceException spiceException) {
                        handleProfileUpdateError(spiceException);
                    }
                });
            }
        }
    }

    private void checkInputValuesAndResend() {
        final String email = mEmailEditText.getText().toString();
        if (checkEmail(email)) {
            getSpiceHelper().executeRequest(new AuthResendValidationCodeRequest(getUserId(), email),
                    new RequestListener<Boolean>() {
                        @Override
                        public void onRequestSuccess(final Boolean result) {
                            // Refreshes the sent-to text and also shows it in a message dialog.
                            updateEmailStatusView(email, true);
                        }

                        @Override
                        public void onRequestFailure(final SpiceException spiceException) {
                            handleProfileUpdateError(spiceException);
                        }
                    }, true);
        }
    }

    private boolean checkEmail(final String email) {
        boolean result = true;
        // The whole input must match the email pattern; on failure the error goes on the email
        // field and the callers send nothing.
        if (!Constants.PATTERN_EMAIL.matcher(email).matches()) {
            mEmailEditText.setError(Localization.getString("$controls.enterEmailPlaceholder"));
            result = false;
        }
        return result;
    }

    private void updateEmailStatusView(final String email, final boolean showDialog) {
        final String emailStatus = Localization.getString("$pageSettingsGeneral.textSentConfirmation")
                .replace("{email}", email);

        mEmailStatusDescriptionTextView.setText(emailStatus);

        if (showDialog) {
            DialogUtils.showMessage(getActivity(), emailStatus);
        }
    }

    private String getUserId() {
        // Falls back to the literal "userId" when there is no account or the account has no user.
        String userId = "userId";
        final AccountWrapper account = AccountUtils.getAccount(getActivity());
        if (account != null) {
            final User user = account.getUser();
            if (user != null) {
                userId = user.getId();
            }
        }
        return userId;
    }

    private void handleProfileUpdateError(final SpiceException e) {
        // The enum constant names form the candidate field names; ExceptionFinder picks the one
        // the exception refers to, and an empty result means no specific field.
        final List<String> fields = new ArrayList<>(FormField.values().length);
        for (FormField field : FormField.values()) {
            fields.add(field.name());
        }

        final String fieldName = ExceptionFinder.getErrorFieldName(fields, e);
        if (TextUtils.isEmpty(fieldName)) {
            DialogUtils.showError(getActivity(), e);
        } else {
            final String errorMessage = ExceptionFinder.getLocalizedMessage(e);
            final FormField formField = FormField.valueOf(fieldName);
            switch (formField) {
                // login errors go to the email field and check errors to the confirmation code
                // field; unknown falls through to the generic error dialog.
                case login:
                    mEmailEditText.setError(errorMessage);
                    break;
                case check:
                    mConfirmationCodeEditText.setError(errorMessage);
                    break;
                default:
                    DialogUtils.showError(getActivity(), e);
                    break;
            }
        }
    }

    /**
     * Constant names are matched against error field names, so renaming one stops its errors from
     * reaching the matching input.
     */
    private static enum FormField {
        unknown, login, check
    }
}
