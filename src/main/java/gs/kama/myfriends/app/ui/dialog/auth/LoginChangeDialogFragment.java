/*
 * Lets the user type a new email or phone while confirming registration and hands it to the parent
 * ConfirmationFormFragment. The title depends on the registration type. Confirm or the keyboard
 * Done action runs performChange, which validates the field, dismisses the dialog and passes the
 * text to changeLoginPerform. Nothing is sent when the dialog is not nested in that parent
 * fragment.
 */
package gs.kama.myfriends.app.ui.dialog.auth;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.metadata.RegistrationType;
import gs.kama.myfriends.app.api.util.MetadataUtils;
import gs.kama.myfriends.app.ui.fragment.auth.ConfirmationFormFragment;
import gs.kama.myfriends.app.ui.view.locale.LoginEditText;

import org.jetbrains.annotations.NotNull;

public class LoginChangeDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = LoginChangeDialogFragment.class.getSimpleName();

    private LoginEditText mLoginEdit;

    public static LoginChangeDialogFragment newInstance() {
        return new LoginChangeDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_change_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.confirmButton).setOnClickListener(this);
        view.findViewById(R.id.cancelButton).setOnClickListener(this);
        TextView headerText = (TextView) view.findViewById(R.id.titleTextView);
        // EMAIL shows the change-email title; every other registration type shows the change-phone
        // one.
        if (MetadataUtils.getRegistrationType() == RegistrationType.EMAIL) {
            headerText.setText("$registrationForm.changeEmail");
        } else {
            headerText.setText("$registrationForm.changePhone");
        }
        // The same field with the email id is used for both phone and email input.
        mLoginEdit = (LoginEditText) view.findViewById(R.id.email);
        mLoginEdit.setOnEditorActionListener(new EditorActionListener());
    }

    @Override
    @NotNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Untitled dialog with the app's settings dialog theme; the feature is requested before
        // any content is set.
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_App_Dialog_SettingsActivity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirmButton:
                performChange();
                break;
            case R.id.cancelButton:
                dismiss();
                break;
        }
    }

    /**
     * If validation fails, the dialog stays open and nothing is passed on.
     */
    private void performChange() {
        if (mLoginEdit.validate()) {
            dismiss();
            // Only a parent ConfirmationFormFragment receives the new login. Otherwise the typed
            // text is dropped after the dialog closes.
            Fragment fragment = getParentFragment();
            if (fragment != null && fragment instanceof ConfirmationFormFragment) {
                ConfirmationFormFragment confirmation = (ConfirmationFormFragment) fragment;
                confirmation.changeLoginPerform(mLoginEdit.getText().toString());
            }
        }
    }

    /**
     * The keyboard Done action does the same as Confirm and is consumed; other actions return
     * false.
     */
    private class EditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean result = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                performChange();
                result = true;
            }
            return result;
        }
    }
}
