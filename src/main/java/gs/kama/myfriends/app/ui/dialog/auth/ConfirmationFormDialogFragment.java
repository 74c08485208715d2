/*
 * Asks the user for the confirmation code sent to their login, and then validates it or requests a
 * new one, so that registration can finish. The user comes from the host AuthActivity, which must
 * host this dialog. Confirm sends the typed code with an AuthValidateRequest through the spice
 * helper, and mConfirmRequestListener then routes the activity to profile update or to
 * registration completion. Resend sends an AuthResendValidationCodeRequest, and
 * mResendRequestListener shows a localized notice. Subclasses fill the title and header through
 * getTitle and getHeader only after calling super.onViewCreated, which binds those views.
 */
package gs.kama.myfriends.app.ui.dialog.auth;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.analytics.TrackingHelper;
import gs.kama.myfriends.app.analytics.appsflyer.AppsFlyerTracking;
import gs.kama.myfriends.app.analytics.grafana.EventType;
import gs.kama.myfriends.app.analytics.grafana.Grafana;
import gs.kama.myfriends.app.analytics.grafana.events.RequestContextEvent;
import gs.kama.myfriends.app.analytics.mat.MobileAppTracking;
import gs.kama.myfriends.app.api.model.User;
import gs.kama.myfriends.app.api.model.metadata.RegistrationType;
import gs.kama.myfriends.app.api.network.request.auth.AuthResendValidationCodeRequest;
import gs.kama.myfriends.app.api.network.request.auth.AuthValidateRequest;
import gs.kama.myfriends.app.api.util.MetadataUtils;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.activity.auth.AuthActivity;
import gs.kama.myfriends.app.ui.dialog.BaseDialogFragment;
import gs.kama.myfriends.app.ui.view.locale.MaterialEditText;
import gs.kama.myfriends.app.ui.view.validation.NonEmptyValidator;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.KeyboardUtils;
import gs.kama.myfriends.app.util.L;

public abstract class ConfirmationFormDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = ConfirmationFormDialogFragment.class.getSimpleName();

    /**
     * Bound in onViewCreated and null before it; subclasses set its text through getTitle.
     */
    private TextView mTitle;

    private TextView mHeader;

    /**
     * Code input that must be non-empty. Both request listeners also use it to hide the soft
     * keyboard.
     */
    private MaterialEditText mConfirmationCode;

    /**
     * On success it resets the tracking counters and reports the confirmation to two trackers
     * before it navigates. The Boolean result is not inspected.
     */
    private final RequestListener<Boolean> mConfirmRequestListener = new RequestListener<Boolean>() {

        @Override
        public void onRequestSuccess(Boolean regResponse) {
            TrackingHelper.resetCounters();
            MobileAppTracking.measureEvent(MobileAppTracking.Event.REGISTRATION_EMAIL_PHONE_CONFIRMED);
            AppsFlyerTracking.measureEvent(AppsFlyerTracking.Event.REGISTRATION_EMAIL_PHONE_CONFIRMED);
            // The cast needs the host to be AuthActivity, or it throws ClassCastException.
            AuthActivity activity = (AuthActivity) getActivity();
            KeyboardUtils.hide(mConfirmationCode);
            // If the profile is still empty, the flow continues to profile editing; otherwise the
            // welcome message is updated and registration completes. The dialog is dismissed first
            // in both branches.
            if (activity.isProfileEmpty()) {
                dismiss();
                activity.toUpdateProfile();
            } else {
                dismiss();
                activity.updateWelcomeMessage();
                activity.completeRegistration();
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // On failure only an error is shown and the dialog stays open, so the user can correct
            // the code and confirm again.
            DialogUtils.showError(getActivity(), spiceException);
            KeyboardUtils.hide(mConfirmationCode);
        }
    };

    private RequestListener<Boolean> mResendRequestListener = new RequestListener<Boolean>() {

        @Override
        public void onRequestSuccess(Boolean regResponse) {
            // The phone message is the default key; it is swapped for the email one only when the
            // registration type is EMAIL.
            String key = "$registrationForm.confirmationCodeSentPhone";
            if (MetadataUtils.getRegistrationType() == RegistrationType.EMAIL) {
                key = "$registrationForm.confirmationCodeSentEmail";
            }
            String message = Html.fromHtml(Localization.getString(key)).toString();
            message = message.replace("{value}", getUser().getLogin());
            DialogUtils.showMessage(getActivity(), message);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            DialogUtils.showError(getActivity(), spiceException);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment attaches the returned view to its
        // dialog itself.
        return inflater.inflate(R.layout.dialog_register_confirm_form, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTitle = (TextView) view.findViewById(R.id.titleTextView);
        mHeader = (TextView) view.findViewById(R.id.header_text);
        TextView headerValue = (TextView) view.findViewById(R.id.header_value_text);
        // Shows which login the code was sent to; getUser needs the AuthActivity host to be
        // attached at this point.
        headerValue.setText(getUser().getLogin());

        view.findViewById(R.id.confirmButton).setOnClickListener(this);
        view.findViewById(R.id.resendButton).setOnClickListener(this);
        view.findViewById(R.id.cancelButton).setOnClickListener(this);

        mConfirmationCode = (MaterialEditText) view.findViewById(R.id.code_edit);
        mConfirmationCode.setOnEditorActionListener(new EditorActionListener());

        // Makes validate() in performAction fail for an empty field.
        mConfirmationCode.addValidator(new NonEmptyValidator("$internalError.check.fieldIsRequired"));
        mConfirmationCode.requestFocus();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestFeature must run before the dialog gets its content view, and that happens later
        // in the DialogFragment lifecycle, so it is safe here.
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_App_Dialog_SettingsActivity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    protected TextView getTitle() {
        return mTitle;
    }

    protected TextView getHeader() {
        return mHeader;
    }

    @Override
    public void onClick(View view) {
        // IDs other than the three buttons fall through and do nothing.
        switch (view.getId()) {
            case R.id.confirmButton: {
                performAction();
                break;
            }
            case R.id.resendButton: {
                resendLogin();
                break;
            }
            case R.id.cancelButton: {
                dismiss();
                break;
            }
        }
    }

    /**
     * Shared by the Confirm button and the keyboard Done action. An empty code stops here with a
     * warning, and no request is sent.
     */
    protected void performAction() {
        if (!mConfirmationCode.validate()) {
            L.w("Validation code is empty!");
            return;
        }

        String userId = getUser().getId();
        String code = mConfirmationCode.getText().toString();
        L.i("Check validation user: " + userId);
        // Hides the keyboard before the request so that it does not cover any error or follow-up
        // screen.
        KeyboardUtils.hide(mConfirmationCode);
        getSpiceHelper().executeRequest(new AuthValidateRequest(userId, code), mConfirmRequestListener, true);
    }

    /**
     * Logs a resend click to Grafana, then sends the user's id and current login. The typed code
     * is ignored and not validated.
     */
    protected void resendLogin() {
        Grafana.getInstance().addEvent(new RequestContextEvent(EventType.RESEND_VERIFICATION_CLICKED));
        String userId = getUser().getId();
        String login = getUser().getLogin();
        L.i("Resend validation code to user: " + userId + ", with login: " + login);
        getSpiceHelper().executeRequest(new AuthResendValidationCodeRequest(userId, login), mResendRequestListener, true);
    }

    /**
     * Casts on every call, so it requires an attached AuthActivity host; it is called from
     * onViewCreated, performAction, resendLogin and the resend listener.
     */
    protected User getUser() {
        AuthActivity activity = (AuthActivity) getActivity();
        return activity.getUser_2();
    }

    /**
     * Maps the keyboard Done action to the Confirm button. It returns true only for Done, so other
     * actions keep their default handling.
     */
    private class EditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean result = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                performAction();
                result = true;
            }
            return result;
        }
    }
}
