/*
 * Asks for the login (email or phone) to recover a password. The field is prefilled from the
 * fragment arguments or, failing that, from the stored account. Confirm or Done runs
 * performRecovery, which checks that the field is not empty, dismisses the dialog, records a form
 * submit and passes the text to the OnRecoveryPerformListener. The caller must set that listener
 * with setListener to get results; it is also told about every dismissal. onDestroyView clears the
 * dialog's dismiss message so that tearing down the view does not report a dismissal.
 */
package gs.kama.myfriends.app.ui.dialog.auth;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.analytics.google.GoogleAnalyticsEventSender;
import gs.kama.myfriends.app.api.model.metadata.RegistrationType;
import gs.kama.myfriends.app.api.util.MetadataUtils;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.fragment.auth.OnRecoveryPerformListener;
import gs.kama.myfriends.app.ui.view.locale.MaterialEditText;
import gs.kama.myfriends.app.ui.view.validation.NonEmptyValidator;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.KeyboardUtils;

public class PasswordRecoveryByLoginDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = PasswordRecoveryByLoginDialogFragment.class.getSimpleName();

    /**
     * Argument key for the optional prefilled login.
     */
    private static final String EXTRA_KEY_LOGIN = "EXTRA_KEY_LOGIN";

    private OnRecoveryPerformListener mListener;

    private MaterialEditText mLoginEdit;

    /**
     * Passes null, which is not stored, so the field falls back to AccountUtils.getLogin().
     */
    public static PasswordRecoveryByLoginDialogFragment newInstance() {
        return newInstance(null);
    }

    public static PasswordRecoveryByLoginDialogFragment newInstance(String login) {
        Bundle arguments = new Bundle();
        // Null or empty logins are left out of the arguments, so getLogin treats them as absent.
        if (!TextUtils.isEmpty(login)) {
            arguments.putString(EXTRA_KEY_LOGIN, login);
        }

        PasswordRecoveryByLoginDialogFragment fragment = new PasswordRecoveryByLoginDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent on every onCreate, including when the fragment is recreated.
        GoogleAnalyticsEventSender.getInstance().sendScreenView("Recover password Screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_password_recovery, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.confirmButton).setOnClickListener(this);
        view.findViewById(R.id.cancelButton).setOnClickListener(this);

        TextView headerText = (TextView) view.findViewById(R.id.header_text);
        // The header text depends on the registration type, while the hint and validator below
        // accept either phone or email.
        if (MetadataUtils.getRegistrationType() == RegistrationType.EMAIL) {
            headerText.setText("$layoutAuth.textPasswordRecovery");
        } else {
            headerText.setText("$layoutAuth.textPasswordPhoneRecovery");
        }

        mLoginEdit = (MaterialEditText) view.findViewById(R.id.email);
        mLoginEdit.setOnEditorActionListener(new EditorActionListener());
        mLoginEdit.setHint(Localization.getString("$layoutAuth.placeholderPhoneOrEmail"));
        mLoginEdit.addValidator(new NonEmptyValidator("$registrationError.login.validEmailOrPhoneRequired"));
        // The cursor is placed after the prefilled text so the user can edit it at the end.
        mLoginEdit.setText(getLogin());
        mLoginEdit.setSelection(mLoginEdit.getText().length());
        // Uses a plain text keyboard with the email variation, whatever the registration type.
        mLoginEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    @Nullable
    private String getLogin() {
        String login = null;

        if (getArguments() != null) {
            login = getArguments().getString(EXTRA_KEY_LOGIN, null);

            if (!TextUtils.isEmpty(login)) {
                return login;
            }
        }

        // fall back to the stored account login
        login = AccountUtils.getLogin();

        return login;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_App_Dialog_SettingsActivity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirmButton: {
                performRecovery();
                break;
            }

            case R.id.cancelButton: {
                dismiss();
                break;
            }
        }
    }

    /**
     * Every dismissal is reported, whether by Cancel, by a successful submit or by the system, so
     * on a submit the listener gets both onDismiss and onRecoveryPerform.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDismiss(this);
        }
        // Hides the keyboard opened for the login field.
        KeyboardUtils.hide(mLoginEdit);
    }

    public void setListener(OnRecoveryPerformListener listener) {
        mListener = listener;
    }

    /**
     * An empty field fails the NonEmptyValidator and the dialog stays open. Otherwise it closes,
     * the submit is recorded, and the trimmed-or-not text exactly as typed goes to the listener.
     */
    private void performRecovery() {
        if (mLoginEdit.validate()) {
            dismiss();
            GoogleAnalyticsEventSender.getInstance().recoverFormSubmit();
            if (mListener != null) {
                mListener.onRecoveryPerform(mLoginEdit.getText().toString());
            }
        }
    }

    /**
     * A null dismiss message means destroying the view, as on a configuration change, no longer
     * sends a dismiss callback to this fragment or its listener.
     */
    @Override
    public void onDestroyView() {
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

    /**
     * Done behaves like Confirm and is consumed; other actions return false.
     */
    private class EditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean result = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                performRecovery();
                result = true;
            }
            return result;
        }
    }
}
