/*
 * Shows a dialog for changing the account password. The three password fields share one text
 * watcher, which checks the new and repeated values on every keystroke and marks them with a green
 * check once they pass. Confirming runs the same check again, this time with error messages, and
 * sends an UpdatePasswordRequest whose result comes back to this fragment. On success the
 * submitted new password is written to the Android AccountManager entry for the current account, a
 * snackbar is shown, the keyboard is hidden and the dialog closes. On failure the server's error
 * is routed to the matching field, or shown as a general error dialog.
 */
package gs.kama.myfriends.app.ui.dialog.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.analytics.google.GoogleAnalyticsEventSender;
import gs.kama.myfriends.app.api.model.Password;
import gs.kama.myfriends.app.api.network.request.profile.UpdatePasswordRequest;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.model.AccountWrapper;
import gs.kama.myfriends.app.ui.dialog.BaseDialogFragment;
import gs.kama.myfriends.app.ui.view.locale.MaterialEditText;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.ExceptionFinder;
import gs.kama.myfriends.app.util.L;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * One instance serves as the request listener, the click handler for all four clickable views, and
 * the text watcher shared by all three fields.
 */
public class PasswordDialogFragment extends BaseDialogFragment implements RequestListener<Boolean>, View.OnClickListener, TextWatcher {

    public static final String TAG = PasswordDialogFragment.class.getSimpleName();

    private MaterialEditText mCurrentPasswordEditText;
    private MaterialEditText mNewPasswordEditText;
    private MaterialEditText mConfirmPasswordEditText;
    /**
     * Captured at the moment the request is sent and read in onRequestSuccess, so AccountManager
     * receives the value that was actually submitted even if the field is edited while the request
     * is running.
     */
    private String mNewPassword;
    /**
     * Optional; while it is null, tapping the forgot-password link neither notifies anyone nor
     * closes the dialog.
     */
    private OnForgotPasswordListener mForgotPasswordListener;

    public static PasswordDialogFragment newInstance() {
        return new PasswordDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Tapping the title closes the dialog the same way as the cancel button.
        view.findViewById(R.id.titleTextView).setOnClickListener(this);
        view.findViewById(R.id.forgot_password).setOnClickListener(this);
        view.findViewById(R.id.cancelButton).setOnClickListener(this);
        view.findViewById(R.id.confirmButton).setOnClickListener(this);
        mCurrentPasswordEditText = (MaterialEditText) view.findViewById(R.id.currentPasswordEditText);
        mCurrentPasswordEditText.addTextChangedListener(this);
        mNewPasswordEditText = (MaterialEditText) view.findViewById(R.id.newPasswordEditText);
        mNewPasswordEditText.addTextChangedListener(this);
        mConfirmPasswordEditText = (MaterialEditText) view.findViewById(R.id.confirmPasswordEditText);
        mConfirmPasswordEditText.addTextChangedListener(this);
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_App_Dialog_SettingsActivity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titleTextView:
                dismiss();
                break;
            case R.id.cancelButton:
                dismiss();
                break;
            case R.id.confirmButton:
                checkInputValuesAndConfirm();
                break;
            case R.id.forgot_password:
                if(mForgotPasswordListener != null) {
                    mForgotPasswordListener.onForgotPassword();
                    dismiss();
                }
                break;
            default:
                L.w("Unhandled onClick event for view: " + getResources().getResourceName(view.getId()));
        }
    }

    public void setForgotPasswordListener(OnForgotPasswordListener forgotPasswordListener) {
        mForgotPasswordListener = forgotPasswordListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs silently (notify false), so typing never shows errors. It clears any earlier errors
        // on both fields, including after keystrokes in the current-password field. Example: new
        // "abc123" and repeat "abc123" show checks on both fields; deleting one character removes
        // both.
        boolean enabled = checkInputValues(false);
        mNewPasswordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, enabled ? R.drawable.ic_check_green : 0, 0);
        mNewPasswordEditText.setError(null);
        mConfirmPasswordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, enabled ? R.drawable.ic_check_green : 0, 0);
        mConfirmPasswordEditText.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onRequestSuccess(Boolean aBoolean) {
        GoogleAnalyticsEventSender.getInstance().settingsPasswordUpdate();

        String accountName = getAccountName();
        // With no account name the AccountManager update is skipped, but the snackbar and
        // dismissal still happen.
        if (!TextUtils.isEmpty(accountName)) {
            String password = mNewPassword;
            // Rebuilds the Account from the stored name and this fixed type string, so setPassword
            // updates the matching entry.
            Account account = new Account(accountName, "com.myfriends.user_account_type");
            AccountManager am = AccountManager.get(getActivity().getApplicationContext());
            am.setPassword(account, password);
        }

        Snackbar.make(getSnackbarView(), Localization.getString("$pageSettingsGeneral.textPasswordChanged"), Snackbar.LENGTH_LONG).show();
        // Hides the soft keyboard first so it does not stay open over the activity after the
        // dialog closes.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dismiss();
    }

    private String getAccountName() {
        AccountWrapper accountWrapper = AccountUtils.getAccount(getActivity());
        // Returns null when no account is found, which onRequestSuccess treats as empty.
        return accountWrapper == null ? null : accountWrapper.getName();
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        handleProfileUpdateError(e);
    }

    @Override
    public void onDestroyView() {
        // getDialog() is null when the fragment is not shown as a dialog, so the dismiss message
        // is cleared only when a dialog exists, before the base class tears the view down.
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    private void checkInputValuesAndConfirm() {
        // The current password is not checked here, so an empty value is still sent and any
        // complaint about it comes back from the server as the currentPassword field.
        if (checkInputValues(true)) {
            String currentPassword = mCurrentPasswordEditText.getText().toString();
            mNewPassword = mNewPasswordEditText.getText().toString();
            String confirmPassword = mConfirmPasswordEditText.getText().toString();
            Password password = new Password(currentPassword, mNewPassword, confirmPassword);
            getSpiceHelper().executeRequest(new UpdatePasswordRequest(password), this, true);
        }
    }

    /**
     * Stops at the first failing rule, so at most one error is shown per call. The new password
     * needs at least 6 characters, and the repeat must equal it exactly. Example: "abc12" fails on
     * the new field; "abc123" with "abc124" fails on the repeat field.
     */
    private boolean checkInputValues(boolean notify) {
        boolean result = false;

        String newPassword = mNewPasswordEditText.getText().toString();
        if (TextUtils.isEmpty(newPassword) || newPassword.length() < 6) {
            if (notify) {
                mNewPasswordEditText.setError(Localization.getString("$pageSettingsGeneral.placeholderNewPassword"));
            }
        } else {
            String confirmPassword = mConfirmPasswordEditText.getText().toString();
            if (!newPassword.equals(confirmPassword)) {
                if (notify) {
                    mConfirmPasswordEditText.setError(Localization.getString("$pageSettingsGeneral.labelRepeatPassword"));
                }
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * The constant names are matched against the field name in the server error, and valueOf
     * converts that name back, so they must be spelled exactly as the server reports them.
     */
    private enum FormField {
        unknown,
        currentPassword,
        newPassword,
        confirmPassword
    }

    private void handleProfileUpdateError(SpiceException e) {
        List<String> fields = new ArrayList<>(FormField.values().length);
        for (FormField field : FormField.values()) {
            fields.add(field.name());
        }
        // An empty result means the error is not tied to any form field.
        String fieldName = ExceptionFinder.getErrorFieldName(fields, e);
        if (TextUtils.isEmpty(fieldName)) {
            //show global error dialog
            DialogUtils.showError(getActivity(), e);
        } else {
            //show form field error
            String errorMessage = ExceptionFinder.getLocalizedMessage(e);
            FormField formField = FormField.valueOf(fieldName);
            switch (formField) {
                case currentPassword:
                    mCurrentPasswordEditText.setError(errorMessage);
                    break;
                case newPassword:
                    mNewPasswordEditText.setError(errorMessage);
                    break;
                case confirmPassword:
                    mConfirmPasswordEditText.setError(errorMessage);
                    break;
                // Reached for "unknown", which falls back to the general error dialog.
                default:
                    DialogUtils.showError(getActivity(), e);
            }
        }
    }

    /**
     * Implemented by the host; it is called before the dialog dismisses itself.
     */
    public interface OnForgotPasswordListener {
        void onForgotPassword();
    }
}
