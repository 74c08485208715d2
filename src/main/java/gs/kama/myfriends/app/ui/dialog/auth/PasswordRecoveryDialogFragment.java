/*
 * Confirmation-only variant of password recovery that reuses the recovery layout with the input
 * field hidden. The prompt is built from the current profile's email and phone. Send dismisses the
 * dialog, records a form submit and gives the stored account login to the
 * OnRecoveryPerformListener. If there is no profile, or it has neither email nor phone, the dialog
 * dismisses itself during view creation and wires no buttons.
 */
package gs.kama.myfriends.app.ui.dialog.auth;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.analytics.google.GoogleAnalyticsEventSender;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.fragment.auth.OnRecoveryPerformListener;
import gs.kama.myfriends.app.ui.view.locale.Button;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.util.AccountUtils;

public class PasswordRecoveryDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = PasswordRecoveryDialogFragment.class.getSimpleName();

    private OnRecoveryPerformListener mListener;

    public static PasswordRecoveryDialogFragment newInstance() {
        return new PasswordRecoveryDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleAnalyticsEventSender.getInstance().sendScreenView("Recover password Screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_password_recovery, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // May be null, or hold no profile; both cases lead to an immediate dismiss.
        ProfileWrapper profileWrapper = ProfileWrapper.current();

        if (profileWrapper != null && profileWrapper.getProfile() != null) {
            String email = profileWrapper.getProfile().getEmail();
            String phone = profileWrapper.getProfile().getPhone();
            String confirmText;

            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(phone)) {
                confirmText = Localization.getString("$recoverPassword.confirmEmailAndPhone");
                confirmText = confirmText.replace("{email}", email);
                confirmText = confirmText.replace("{phone}", phone);
            } else if (!TextUtils.isEmpty(email)) {
                confirmText = Localization.getString("$recoverPassword.confirm");
                confirmText = confirmText.replace("{login}", email);
            } else if (!TextUtils.isEmpty(phone)) {
                confirmText = Localization.getString("$recoverPassword.confirm");
                confirmText = confirmText.replace("{login}", phone);
            } else {
                // Returning here also skips the button wiring. The listener still gets onDismiss,
                // but it never gets onRecoveryPerform.
                dismiss();
                return;
            }

            final TextView title = (TextView) view.findViewById(R.id.titleTextView);
            title.setText("$recoverPassword.header");

            final TextView headerText = (TextView) view.findViewById(R.id.header_text);
            headerText.setText(confirmText);

            // No login is typed here, so the shared layout's input field is hidden.
            view.findViewById(R.id.email).setVisibility(View.GONE);

            Button confirmButton = (Button) view.findViewById(R.id.confirmButton);
            // The confirm button text becomes the send key instead of the layout's default.
            confirmButton.setText("$controls.send");
            confirmButton.setOnClickListener(this);
            view.findViewById(R.id.cancelButton).setOnClickListener(this);

        } else {
            dismiss();
        }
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
     * Reports every dismissal, including the automatic one when no contact is available.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDismiss(this);
        }
    }

    public void setListener(OnRecoveryPerformListener listener) {
        mListener = listener;
    }

    /**
     * No validation runs. The login passed on comes from the stored account, not from the email or
     * phone shown in the prompt.
     */
    private void performRecovery() {
        dismiss();
        GoogleAnalyticsEventSender.getInstance().recoverFormSubmit();
        if (mListener != null) {
            mListener.onRecoveryPerform(AccountUtils.getLogin());
        }
    }

    /**
     * Clearing the dismiss message stops a view teardown, as on a configuration change, from
     * reaching onDismiss and the listener.
     */
    @Override
    public void onDestroyView() {
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }
}
