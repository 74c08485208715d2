/*
 * Provides a base for login and registration forms; subclasses supply the extra bottom layout,
 * whether this is a login form, and the auth request. A button click or the keyboard's Done action
 * runs performAction. If the metadata is offline, it fetches metadata and retries; otherwise it
 * validates both fields, saves the login, records analytics events and sends the auth request,
 * with this fragment as listener. On success the user is handed to AuthActivity; unaccepted terms
 * first bring up a terms dialog, whose confirmation sends a profile update before redirecting.
 * Server auth errors become per-field messages, and the login field and country chooser update
 * each other.
 */
package gs.kama.myfriends.app.ui.fragment.auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.analytics.grafana.EventType;
import gs.kama.myfriends.app.analytics.grafana.Grafana;
import gs.kama.myfriends.app.analytics.grafana.events.LoginButtonClickedEvent;
import gs.kama.myfriends.app.analytics.grafana.events.RequestContextEvent;
import gs.kama.myfriends.app.api.model.User;
import gs.kama.myfriends.app.api.model.metadata.Metadata;
import gs.kama.myfriends.app.api.model.metadata.RegistrationType;
import gs.kama.myfriends.app.api.network.model.Error;
import gs.kama.myfriends.app.api.network.request.common.MetadataRequest;
import gs.kama.myfriends.app.api.network.request.profile.ProfilesRequest;
import gs.kama.myfriends.app.api.network.service.body.ProfileBody;
import gs.kama.myfriends.app.api.util.MetadataUtils;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.model.PhoneCode;
import gs.kama.myfriends.app.ui.activity.BaseActivity;
import gs.kama.myfriends.app.ui.activity.auth.AuthActivity;
import gs.kama.myfriends.app.ui.dialog.auth.TosDialogFragment;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.view.countrychooser.CountryChooserView;
import gs.kama.myfriends.app.ui.view.countrychooser.OnCountrySelectedListener;
import gs.kama.myfriends.app.ui.view.locale.Button;
import gs.kama.myfriends.app.ui.view.locale.LoginEditText;
import gs.kama.myfriends.app.ui.view.locale.MaterialEditText;
import gs.kama.myfriends.app.ui.view.validation.NonEmptyValidator;
import gs.kama.myfriends.app.ui.view.validation.PasswordValidator;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.ExceptionFinder;
import gs.kama.myfriends.app.util.KeyboardUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.PrefUtils;

import java.util.Locale;
import java.util.Map;

/**
 * Generic authorization form fragment.
 */
public abstract class AuthFormFragment extends BaseFragment implements RequestListener<User>,
        TosDialogFragment.OnTosConfirmed, OnCountrySelectedListener {

    private TextView mHeaderText;
    private CountryChooserView mCountryChooserView;
    private ViewGroup mBottomContainer;
    protected LoginEditText mLoginEdit;
    private ImageView mLoginImage;
    private MaterialEditText mPasswordEdit;
    private Button mActionButton;

    /**
     * On success it re-runs performAction, which checks App.getMetadata() for the offline state
     * again before deciding whether to authorize. On failure it shows a service-unavailable
     * message and makes no retry.
     */
    private final RequestListener<Metadata> mMetadataRequestListener = new RequestListener<Metadata>() {
        @Override
        public void onRequestSuccess(Metadata result) {
            performAction();
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            DialogUtils.showMessage(getActivity(), "$serviceError.serviceUnavailable");
        }
    };

    /**
     * Returning 0 means no bottom layout is inflated.
     */
    protected abstract int getBottomLayout();

    protected abstract boolean isLoginForm();

    protected abstract SpiceRequest<User> createAuthRequest(String login, String password);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_auth_form, container, false);

        final int bottomLayoutId = getBottomLayout();
        if (bottomLayoutId != 0) {
            mBottomContainer = (ViewGroup) root.findViewById(R.id.bottom_layout);
            if (mBottomContainer != null) {
                // The layout is inflated against the container without attaching, so it gets the
                // container's layout params, and is then added explicitly.
                View bottom = inflater.inflate(bottomLayoutId, mBottomContainer, false);
                mBottomContainer.addView(bottom);
            }
        }
        return root;
    }

    @Nullable
    protected ViewGroup getBottomContainer() {
        return mBottomContainer;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mHeaderText = (TextView) view.findViewById(R.id.login_header_text);

        mCountryChooserView = (CountryChooserView) view.findViewById(R.id.login_country_chooser);
        mCountryChooserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                mCountryChooserView.onClick(v);
            }
        });
        mCountryChooserView.setOnCountrySelectedListener(this);

        mLoginEdit = (LoginEditText) view.findViewById(R.id.login_text);
        mLoginEdit.requestFocus();
        mLoginEdit.setOnCountryByPhoneNumberDetectedListener(new OnCountryByPhoneNumberDetected() {
            @Override
            public void onCountryByPhoneNumberDetected(String country) {
                // A country detected from the typed phone number selects the matching entry in the
                // chooser.
                mCountryChooserView.selectItemByCountryCode(country);
            }
        });

        // The login form accepts a phone number or an email. Its default validators are replaced
        // by a single non-empty check.
        if (isLoginForm()) {
            mLoginEdit.setHint(Localization.getString("$layoutAuth.placeholderPhoneOrEmail"));
            mLoginEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            mLoginEdit.getValidators().clear();
            mLoginEdit.addValidator(new NonEmptyValidator("$registrationError.login.validEmailOrPhoneRequired"));
        }

        // Prefills the last login saved by performAction.
        if (!PrefUtils.getSavedLogin(getContext()).isEmpty()) {
            mLoginEdit.append(PrefUtils.getSavedLogin(getActivity()));
        }

        mLoginImage = (ImageView) view.findViewById(R.id.login_image);

        mPasswordEdit = (MaterialEditText) view.findViewById(R.id.password_text);
        mPasswordEdit.setOnEditorActionListener(new EditorActionListener());
        // The password length limits come from the view's own min and max character settings.
        mPasswordEdit.addValidator(new PasswordValidator("$registrationError.password.invalidFieldValue",
                mPasswordEdit.getMinCharacters(), mPasswordEdit.getMaxCharacters()));

        mActionButton = (Button) view.findViewById(R.id.login_button);
        mActionButton.setOnClickListener(new ButtonClickListener());

        // Applies the chooser's initial selection so the login field has a phone code before
        // typing starts. A null selection is ignored.
        onCountrySelected(mCountryChooserView.getSelected());

        updateLoginMethod();
    }

    /**
     * This only affects registration forms. Email registration shows an icon instead of the
     * country chooser, and any other registration type shows the chooser.
     */
    private void updateLoginMethod() {
        if (!isLoginForm()) {
            if (MetadataUtils.getRegistrationType() == RegistrationType.EMAIL) {
                mLoginImage.setVisibility(View.VISIBLE);
                mCountryChooserView.setVisibility(View.GONE);

                if (AndroidUtils.isTablet()) {
                    mLoginImage.setImageResource(R.drawable.user_icon);
                } else {
                    mLoginImage.setImageResource(R.drawable.ic_mail_grey);
                }
            } else {
                mLoginImage.setVisibility(View.GONE);
                mCountryChooserView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected TextView getHeaderView() {
        return mHeaderText;
    }

    protected LoginEditText getLoginView() {
        return mLoginEdit;
    }

    protected MaterialEditText getPasswordView() {
        return mPasswordEdit;
    }

    protected Button getButtonView() {
        return mActionButton;
    }

    private void performAction() {
        // While offline, no auth request is sent; only the metadata request runs, and its listener
        // calls back here.
        if (App.getMetadata().isOffline()) {
            getSpiceHelper().executeRequest(new MetadataRequest(), mMetadataRequestListener, true);
        } else if (getLoginView().validate() &&
                getPasswordView().validate()) {

            // Because of the && short-circuit, the password is validated only after the login
            // passes validation.
            String login = getLoginView().getText().toString();
            String password = getPasswordView().getText().toString();

            // The login is saved before the request, so it is prefilled next time even if
            // authorization fails.
            PrefUtils.setSavedLogin(getActivity(), login);

            Grafana.getInstance().addEvent(new LoginButtonClickedEvent(login));
            Grafana.getInstance().addEvent(new RequestContextEvent(EventType.LOGIN_VERIFICATION_CLICKED));

            L.i("Try authorize with: " + login);
            hideKeyboard();

            getSpiceHelper().executeRequest(createAuthRequest(login, password), this, true);
        } else {
            L.w("Validation failed.");
        }
    }

    private void hideKeyboard() {
        KeyboardUtils.hide(getLoginView());
        KeyboardUtils.hide(getPasswordView());
    }

    @Override
    public void onRequestSuccess(final User user) {
        Grafana.getInstance().addEvent(new RequestContextEvent(EventType.LOGIN_VERIFICATION_SUCCEED));

        AuthActivity activity = (AuthActivity) getActivity();
        activity.setUser(user);

        // The terms dialog is shown only while the fragment is resumed, since showing a
        // DialogFragment after its state is saved throws. When not resumed, the user stays on the
        // form without a redirect.
        if (!user.isTermsAccepted()) {
            if (isResumed()) {
                DialogFragment dialog = TosDialogFragment.newInstance();
                dialog.show(getChildFragmentManager(), TosDialogFragment.TAG);
            }
        } else {
            activity.redirectNextPage();
        }
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        Grafana.getInstance().addEvent(new RequestContextEvent(EventType.LOGIN_VERIFICATION_FAILED));

        Error error = ExceptionFinder.getError(e);

        // Only an "authError" message or code 301 is mapped to field errors. Every other failure,
        // including a null error, goes to a generic error dialog.
        if (error != null &&
                ("authError".equals(error.getMessage()) ||
                        error.getCode() == 301)) {
            validateNetworkError(error);
        } else {
            DialogUtils.showError(getActivity(), e);
        }
    }

    /**
     * Validating error from the server.
     *
     * @param error - object with errors set
     */
    private void validateNetworkError(Error error) {
        Map<String, String> map = error.getDetails();

        // Builds the localization key from the message, the field and the detail value. For
        // example, message authError with detail login→invalid gives "$authError.login.invalid".
        String textKey = "$" + error.getMessage() + ".";
        for (String key : map.keySet()) {
            // Detail keys that match no ErrorField give null and are skipped.
            ErrorField field = ErrorField.create(key);

            // update text
            if (field != null) {
                updateValidatorMessage(field, Localization.getString(textKey + key + "." + map.get(key)));
            }
        }
    }

    /**
     * Updating error message in UI.
     *
     * @param field - {@link ErrorField} identifier
     * @param error - text
     */
    private void updateValidatorMessage(final ErrorField field, String error) {
        switch (field) {
            case LOGIN:
                mLoginEdit.setError(error);
                break;
            case PASSWORD:
                mPasswordEdit.setError(error);
                break;
        }
    }

    @Override
    public void onTosConfirmed() {
        // Sends a profile update that marks the terms as accepted. TermAcceptedListener then
        // redirects.
        ProfileBody.Values body = new ProfileBody.Values();
        body.setTermsAccepted(true);

        getSpiceHelper().executeRequest(new ProfilesRequest(body), new TermAcceptedListener(), true);
    }

    @Override
    public void onCountrySelected(PhoneCode phoneCode) {
        if (phoneCode != null) {
            mLoginEdit.setPhoneCode(phoneCode);
        }
    }

    /**
     * Uses the same fragment manager as this fragment, so social_container must be in the layout
     * that manager hosts.
     */
    protected void applySocialFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.social_container, SocialFragment.newInstance());
        transaction.commit();
    }

    protected void destroySocialFragment() {
        // Skips the removal when there is no activity or it is finishing or destroyed, where a
        // transaction cannot be run.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        final BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity.isActivityDestroyed()) {
            return;
        }

        final Fragment fragment = getFragmentManager().findFragmentById(R.id.social_container);
        if (fragment != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(fragment);
            // Allowing state loss lets the removal go through even after the activity's state has
            // been saved.
            transaction.commitAllowingStateLoss();
        }
    }

    private enum ErrorField {
        LOGIN,
        PASSWORD;

        /**
         * Creating field from string value.
         *
         * @param value - string
         * @return found field or null
         */
        public static ErrorField create(String value) {
            ErrorField field = null;
            try {
                // Uses Locale.US so that, for example, "login" becomes LOGIN even under locales
                // with different case rules for "i". A null or unmatched value throws, which is
                // caught and turns into null.
                field = ErrorField.valueOf(value.toUpperCase(Locale.US).trim());
            } catch (Exception ignored) {
            }

            return field;
        }
    }

    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            performAction();
        }
    }

    private class EditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(final TextView textView, final int i, final KeyEvent keyEvent) {
            boolean result = false;
            // Only the Done action submits the form and consumes the event; other actions fall
            // through to default handling.
            if (i == EditorInfo.IME_ACTION_DONE) {
                performAction();
                result = true;
            }
            return result;
        }
    }

    private class TermAcceptedListener implements RequestListener<Boolean> {
        @Override
        public void onRequestSuccess(final Boolean result) {
            // A false result is only logged; the welcome message is still updated and the redirect
            // still happens.
            if (!result) {
                L.e("Terms not accepted!");
            }

            AuthActivity activity = (AuthActivity) getActivity();
            activity.updateWelcomeMessage();
            activity.redirectNextPage();
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            DialogUtils.showError(getActivity(), spiceException);
        }
    }

    /**
     * Implemented inline in onViewCreated to select the detected country in the chooser.
     */
    public interface OnCountryByPhoneNumberDetected {
        void onCountryByPhoneNumberDetected(String code);
    }
}
