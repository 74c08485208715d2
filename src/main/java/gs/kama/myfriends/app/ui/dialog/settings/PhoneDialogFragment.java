/*
 * Shows a dialog for viewing, changing and confirming the profile phone number in two stages
 * controlled by mCodeSent. In the first stage the user edits the number, which always keeps a
 * leading "+". The country chooser can set the code when the layout includes one. Confirm sends an
 * AuthChangeLoginRequest, and when it succeeds the profile takes the new number, a code is
 * considered sent, and the field is locked. In the second stage Confirm sends an
 * AuthValidateRequest with the entered code. Resend asks for a new SMS code behind a 30-second
 * countdown, and a separate voice button asks for delivery by voice. updateUI derives every label,
 * visibility and enabled state from mCodeSent and from whether the typed number equals the saved
 * one; it runs after each text change and each stage change.
 */
package gs.kama.myfriends.app.ui.dialog.settings;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.User;
import gs.kama.myfriends.app.api.model.profile.FullProfile;
import gs.kama.myfriends.app.api.network.request.auth.AuthChangeLoginRequest;
import gs.kama.myfriends.app.api.network.request.auth.AuthResendValidationCodeRequest;
import gs.kama.myfriends.app.api.network.request.auth.AuthValidateRequest;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.model.AccountWrapper;
import gs.kama.myfriends.app.model.PhoneCode;
import gs.kama.myfriends.app.ui.view.countrychooser.CountryChooserView;
import gs.kama.myfriends.app.ui.view.countrychooser.OnCountrySelectedListener;
import gs.kama.myfriends.app.ui.view.locale.MaterialEditText;
import gs.kama.myfriends.app.ui.view.locale.MaterialEditTextFocusFixed;
import gs.kama.myfriends.app.ui.view.locale.PhoneEditText;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.ui.view.locale.TimerTextView;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.ExceptionFinder;
import gs.kama.myfriends.app.util.KeyboardUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.simple.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The ProfileWasChangesDialog base supplies the layout hookup and setWasChanges, which is set once
 * a number change succeeds.
 */
public class PhoneDialogFragment extends ProfileWasChangesDialog implements View.OnClickListener, OnCountrySelectedListener {

    public static final String TAG = PhoneDialogFragment.class.getSimpleName();
    /**
     * newInstance must be used to create the fragment, because onCreate reads the profile from
     * this argument without a null check.
     */
    public static final String EXTRA_KEY_PROFILE = "EXTRA_KEY_PROFILE";

    private MaterialEditTextFocusFixed mPhoneEditText;
    private MaterialEditText mConfirmationCodeEditText;
    private TextView mConfirmTextView;
    private TextView mPhoneStatusDescriptionTextView;
    private TextView mPhoneStatusTextView;
    private TextView mResendTextView;
    private TimerTextView mTimerVoice;

    private FullProfile mProfile;
    /**
     * False while the number is being edited, true once the change request has succeeded and a
     * code is awaited. Nothing in this class sets it back to false.
     */
    private boolean mCodeSent;
    /**
     * Null in layouts without a country chooser; every use is guarded.
     */
    private CountryChooserView mCountryChooserView;

    public static PhoneDialogFragment newInstance(FullProfile profile) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_KEY_PROFILE, profile);
        PhoneDialogFragment fragment = new PhoneDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This profile object is later updated with setPhone once a change succeeds, and
        // isPhoneConfirmed compares against it.
        mProfile = (FullProfile) getArguments().getSerializable(EXTRA_KEY_PROFILE);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_phone;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The title closes the dialog only on mobile layouts.
        if (AndroidUtils.isMobile()) {
            view.findViewById(R.id.titleTextView).setOnClickListener(this);
        }
        mPhoneStatusTextView = (TextView) view.findViewById(R.id.phoneStatusTextView);

        String phone = mProfile.getPhone();
        mPhoneEditText = (MaterialEditTextFocusFixed) view.findViewById(R.id.phoneEditText);
        mPhoneEditText.setText(phone);
        mPhoneEditText.setSelection(mPhoneEditText.getText().length());
        mPhoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        mPhoneEditText.setOnClickListener(this);
        // The watcher is added after the initial setText, so that first fill does not pass through
        // it.
        mPhoneEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Keeps a leading "+": the insert triggers this callback again, and the text then
                // starts with "+", so the recursion ends after one extra call. Example: clearing
                // the field yields "+". Typing "7900" into an empty field yields "+7900".
                if (s.length() <= 0 || !s.toString().startsWith("+")) {
                    s.insert(0, "+");
                }
                updateUI();
            }
        });
        mConfirmationCodeEditText = (MaterialEditText) view.findViewById(R.id.confirmationCodeEditText);
        mPhoneStatusDescriptionTextView = (TextView) view.findViewById(R.id.phoneStatusDescriptionTextView);

        mConfirmTextView = (TextView) view.findViewById(R.id.confirmButton);
        mConfirmTextView.setOnClickListener(this);

        // Some layouts have no cancel button.
        View cancelButton = view.findViewById(R.id.cancelButton);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }

        mResendTextView = (TextView) view.findViewById(R.id.resendButton);
        mResendTextView.setOnClickListener(this);

        mTimerVoice = (TimerTextView) view.findViewById(R.id.resendVoiceButton);
        mTimerVoice.setOnClickListener(this);

        mCountryChooserView = (CountryChooserView) view.findViewById(R.id.country_chooser);
        if (mCountryChooserView != null) {
            mCountryChooserView.setOnClickListener(this);
            mCountryChooserView.setOnCountrySelectedListener(this);
            // With no saved phone, the chooser's current selection is applied so the field gets
            // its country code. Otherwise the number is parsed with no default region, which only
            // succeeds for international numbers starting with "+". Its region is then selected in
            // the chooser and the saved number is written back into the field. A parse failure or
            // invalid number is only logged.
            if (TextUtils.isEmpty(phone)) {
                onCountrySelected(mCountryChooserView.getSelected());
            } else {
                try {
                    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                    Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parseAndKeepRawInput(phone, null);
                    if (!phoneNumberUtil.isValidNumber(phoneNumber)) {
                        throw new IllegalArgumentException("Invalid phone number!");
                    }
                    String countryCode = phoneNumberUtil.getRegionCodeForNumber(phoneNumber);
                    mCountryChooserView.setSelected(countryCode);
                    mPhoneEditText.setText(phone);
                } catch (Exception e) {
                    L.e("Error parsing phone number");
                }
            }
        }
        updateUI();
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
                // Confirm does different things in the two stages.
                if (mCodeSent) {
                    checkInputValuesAndConfirm();
                } else {
                    checkInputValuesAndChange();
                }
                break;
            case R.id.resendButton:
                // isPhoneConfirmed is false whenever mCodeSent is true, so this branch resends
                // whenever a code is pending. Otherwise the button acts as cancel, matching the
                // label set in updateUI.
                if (!isPhoneConfirmed() && mCodeSent) {
                    checkInputValuesAndResend();
                } else {
                    dismiss();
                }
                break;
            case R.id.country_chooser:
                // Hides the keyboard before opening the chooser, then passes the click on to the
                // chooser's own handler.
                KeyboardUtils.hide(mPhoneEditText);
                mCountryChooserView.onClick(view);
                break;
            case R.id.phoneEditText:
                // Tapping an empty field seeds it with "+" and puts the cursor after it.
                if (mPhoneEditText.getText().length() <= 0) {
                    mPhoneEditText.setText("+");
                    mPhoneEditText.setSelection(mPhoneEditText.getText().length());
                }
                break;
            case R.id.resendVoiceButton:
                resendLoginByVoice();
                break;
            default:
                L.w("Unhandled onClick event for view: " + getResources().getResourceName(view.getId()));
        }
    }

    @Override
    public void onDestroyView() {
        // Stops both timers so their callbacks no longer update views after the view is destroyed.
        mTimerVoice.reset();
        super.onDestroyView();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    @Override
    public void onCountrySelected(PhoneCode phoneCode) {
        if (phoneCode != null) {
            // The phone field must be a PhoneEditText subclass for the country code to be applied.
            PhoneEditText phoneEditText = (PhoneEditText) mPhoneEditText;
            if (phoneEditText != null) {
                phoneEditText.setPhoneCode(phoneCode);
            }
        }
    }

    private void updateUI() {
        boolean isPhoneConfirmed = isPhoneConfirmed();

        mPhoneStatusTextView.setText(isPhoneConfirmed ? "$pageSettingsGeneral.textPhoneConfirmed" : "$pageSettingsGeneral.textPhoneNotConfirmed");
        // While a code is pending, the number and country cannot be edited, so the code is checked
        // against the number it was sent to.
        mPhoneEditText.setEnabled(!mCodeSent);
        if (mCountryChooserView != null) {
            mCountryChooserView.setEnabled(mCodeSent ? false : true);
        }
        mConfirmationCodeEditText.setVisibility(mCodeSent ? View.VISIBLE : View.GONE);
        mPhoneStatusDescriptionTextView.setVisibility(mCodeSent ? View.VISIBLE : View.GONE);
        // Label choice: "confirm" while a code is pending; otherwise "change phone" on mobile or
        // when the profile has a number, and "not confirmed" in any other case.
        mConfirmTextView.setText(mCodeSent ? "$controls.confirm" : (
                        AndroidUtils.isMobile() || !TextUtils.isEmpty(mProfile.getPhone())) ? "$pageSettingsGeneral.changePhone" : "$settings.notConfirmed"
        );
        // Confirm is hidden only when the field shows the saved number and no code is pending.
        mConfirmTextView.setVisibility(isPhoneConfirmed ? View.GONE : View.VISIBLE);
        mResendTextView.setText(mCodeSent ? "$registrationForm.resendConfirmationCodeLink" : "$controls.cancel");
        int visibility = mCodeSent ? View.VISIBLE : View.GONE;
        mResendTextView.setVisibility(visibility);
        mTimerVoice.setVisibility(visibility);
    }

    /**
     * Example: saved "+79001234567" and the same text in the field gives true. Adding a digit
     * gives false, and the confirm button reappears. Right after a successful change the texts
     * match, but mCodeSent makes it false.
     */
    private boolean isPhoneConfirmed() {
        return !TextUtils.isEmpty(mProfile.getPhone()) && mProfile.getPhone().equalsIgnoreCase(mPhoneEditText.getText().toString())
                && !mCodeSent;
    }

    private void checkInputValuesAndChange() {
        final String phone = mPhoneEditText.getText().toString();
        if (checkPhone(phone)) {
            // The countdown starts before the request goes out, so the resend button stays
            // disabled for 30 seconds whatever the outcome.
            startCountDownTimer();
            AuthChangeLoginRequest request = new AuthChangeLoginRequest(getUserId(), phone);
            getSpiceHelper().executeRequest(request, new RequestListener<Boolean>() {
                @Override
                public void onRequestSuccess(Boolean aBoolean) {
                    // The phone is stored in the profile before updateUI runs, so later
                    // confirmation checks compare against the new number.
                    setWasChanges(true);
                    mCodeSent = true;
                    mProfile.setPhone(phone);
                    updatePhoneStatusView(phone, false);
                    updateUI();
                }

                @Override
                public void onRequestFailure(SpiceException e) {
                    handleProfileUpdateError(e);
                }
            });
        }
    }

    private void checkInputValuesAndConfirm() {
        String phone = mPhoneEditText.getText().toString();
        if (checkPhone(phone)) {
            String code = mConfirmationCodeEditText.getText().toString();
            // Only an empty code is caught locally; whether the code is right is decided by the
            // server.
            if (TextUtils.isEmpty(code)) {
                mConfirmationCodeEditText.setError(Localization.getString("$registrationForm.enterTheCode"));
            } else {
                AuthValidateRequest request = new AuthValidateRequest(getUserId(), code);
                getSpiceHelper().executeRequest(request, new RequestListener<Boolean>() {
                    @Override
                    public void onRequestSuccess(Boolean aBoolean) {
                        // On success the dialog only reports and closes; the profile was already
                        // updated when the change request succeeded.
                        Snackbar.make(getSnackbarView(), Localization.getString("$pageSettingsGeneral.textPhoneConfirmed"), Snackbar.LENGTH_LONG).show();
                        dismiss();
                    }

                    @Override
                    public void onRequestFailure(SpiceException e) {
                        handleProfileUpdateError(e);
                    }
                });
            }
        }
    }

    private void checkInputValuesAndResend() {
        final String phone = mPhoneEditText.getText().toString();
        if (checkPhone(phone)) {
            startCountDownTimer();
            AuthResendValidationCodeRequest request = new AuthResendValidationCodeRequest(getUserId(), phone);
            getSpiceHelper().executeRequest(request, new RequestListener<Boolean>() {
                @Override
                public void onRequestSuccess(Boolean aBoolean) {
                    // True also shows the "code sent" text in a message dialog, unlike the first
                    // send.
                    updatePhoneStatusView(phone, true);
                }

                @Override
                public void onRequestFailure(SpiceException e) {
                    handleProfileUpdateError(e);
                }
            });
        }
    }

    private boolean checkPhone(String phone) {
        boolean valid = true;
        // Android's loose Patterns.PHONE needs at least three trailing digits or separators, so
        // the lone "+" seeded into an empty field fails. A passing number does not clear an
        // earlier error.
        if (!Patterns.PHONE.matcher(phone).matches()) {
            mPhoneEditText.setError(Localization.getString("$pageSettingsGeneral.placeholderPhone"));
            valid = false;
        }
        return valid;
    }

    private void updatePhoneStatusView(String takenPhone, boolean showDialog) {
        // Fills the "{value}" placeholder in the localized text with the number the code went to.
        String phoneStatus = Localization.getString("$registrationForm.confirmationCodeSentPhone").replace("{value}", takenPhone);
        mPhoneStatusDescriptionTextView.setText(phoneStatus);
        if (showDialog) {
            DialogUtils.showMessage(getActivity(), phoneStatus);
        }
    }

    /**
     * Cancelled in onDestroyView and before each restart.
     */
    private CountDownTimer mCountDownTimer;

    private void startCountDownTimer() {
        // Cancels the previous timer first so two countdowns never write to the resend button at
        // once.
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        // Runs for 30 seconds and ticks every second.
        mCountDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(30), TimeUnit.SECONDS.toMillis(1)) {

            @Override
            public void onTick(long timeInMillis) {
                // Converts the remaining milliseconds to whole seconds, then to minutes and
                // seconds. Example: 25400 ms gives 25 s, which is shown as "00:25".
                String text = String.format("%s %02d:%02d", Localization.getString("$registrationForm.resendConfirmationCodeLink"), timeInMillis / 1000 % 3600 / 60, timeInMillis / 1000 % 60);
                mResendTextView.setText(text);
                mResendTextView.setEnabled(false);
            }

            @Override
            public void onFinish() {
                // Restores the plain resend label and enables the button again.
                mResendTextView.setText("$registrationForm.resendConfirmationCodeLink");
                mResendTextView.setEnabled(true);
            }
        };
        mCountDownTimer.start();
    }

    /**
     * The names must match the server's error field names: login goes to the phone field, check
     * goes to the code field, and unknown goes to the general dialog.
     */
    private enum FormField {
        unknown,
        login,
        check
    }

    private String getUserId() {
        AccountWrapper account = AccountUtils.getAccount(getActivity());
        if (account != null) {
            User user = account.getUser();
            if (user != null) {
                return user.getId();
            }
        }

        // When no account or user is found, requests are sent with this literal value as the id.
        return "userId";
    }

    private void handleProfileUpdateError(SpiceException e) {
        List<String> fields = new ArrayList<>(FormField.values().length);
        for (FormField field : FormField.values()) {
            fields.add(field.name());
        }
        String fieldName = ExceptionFinder.getErrorFieldName(fields, e);
        if (TextUtils.isEmpty(fieldName)) {
            //show global error dialog
            DialogUtils.showError(getActivity(), e);
        } else {
            //show form field error
            String errorMessage = ExceptionFinder.getLocalizedMessage(e);
            FormField formField = FormField.valueOf(fieldName);
            switch (formField) {
                case login:
                    mPhoneEditText.setError(errorMessage);
                    break;
                case check:
                    mConfirmationCodeEditText.setError(errorMessage);
                    break;
                default:
                    DialogUtils.showError(getActivity(), e);
            }
        }
    }

    /**
     * The voice path does not map errors to fields; every failure is shown as a general error
     * dialog.
     */
    private final RequestListener<Boolean> mResendVoiceRequestListener = new RequestListener<Boolean>() {

        @Override
        public void onRequestSuccess(Boolean result) {
            DialogUtils.showMessage(getActivity(), "$popup.send.voice");
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            DialogUtils.showError(getActivity(), spiceException);
        }
    };

    protected void resendLoginByVoice() {
        String phone = mPhoneEditText.getText().toString();
        if (checkPhone(phone)) {
            // The voice button runs its own timer, separate from mCountDownTimer, and
            // onDestroyView resets it.
            mTimerVoice.setTime(30);
            String userId = getUserId();
            L.i("Resend validation code to user by voice: " + userId + ", with login: " + phone);
            // Uses the same request type as the SMS resend; the extra true flag marks the voice
            // delivery path.
            final AuthResendValidationCodeRequest request = new AuthResendValidationCodeRequest(userId, phone, true);
            getSpiceHelper().executeRequest(request, mResendVoiceRequestListener, true);
        }
    }
}
