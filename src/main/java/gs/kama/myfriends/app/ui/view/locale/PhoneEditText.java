/*
 * A phone field that formats input as it is typed, validates it and guesses the country from the
 * digits. Each change is parsed with the device locale's country as the default region. If the
 * guessed region differs from the held one and a listener is set, the listener is told.
 * setPhoneCode stores a country's prefix and region, then reformats or clears the text. Focus
 * inserts the prefix, and blur removes a bare prefix.
 */
package gs.kama.myfriends.app.ui.view.locale;

import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.model.PhoneCode;
import gs.kama.myfriends.app.ui.fragment.auth.AuthFormFragment;
import gs.kama.myfriends.app.ui.view.validation.PhoneValidator;

public class PhoneEditText extends MaterialEditTextFocusFixed implements View.OnFocusChangeListener {

    /**
     * Region of the country that was chosen or last detected; it is null at first and again after
     * a number with no region.
     */
    private String mCountryCode;
    /**
     * Dialing prefix from PhoneCode.getCode(); it is set only in setPhoneCode and compared as a
     * plain string prefix of the text.
     */
    private String mPhoneCode;
    private AuthFormFragment.OnCountryByPhoneNumberDetected listener;

    public PhoneEditText(Context context) {
        this(context, null);
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PhoneEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Sets the hint, phone input type, both watchers and the validator; it is protected, so a
        // subclass override replaces this whole setup.
        onInputTypeChanged();

        setOnFocusChangeListener(this);
    }

    protected void onInputTypeChanged() {
        setHint(Localization.getString("$registrationForm.changePhone.title"));
        setInputType(InputType.TYPE_CLASS_PHONE);
        addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {
                    // Text shorter than the stored prefix sends an empty region code to the
                    // listener.
                    if (mPhoneCode != null && s.length() < mPhoneCode.length()) {
                        if (listener != null) {
                            listener.onCountryByPhoneNumberDetected("");
                        }
                    } else {
                        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                        Phonenumber.PhoneNumber phoneNumber = new Phonenumber.PhoneNumber();
                        try {
                            // When parsing fails, the empty PhoneNumber created above is looked up
                            // instead.
                            phoneNumber = phoneNumberUtil.parse(s.toString(), getCountryCodeByLocale());
                        } catch (NumberParseException e) {
                            e.printStackTrace();
                        }
                        String countryCode = phoneNumberUtil.getRegionCodeForNumber(phoneNumber);
                        // A null region, a region equal to the held one ignoring case, or a
                        // missing listener only records the region; a new region with a listener
                        // is reported, and mCountryCode keeps its old value.
                        if (countryCode == null || countryCode.equalsIgnoreCase(mCountryCode) || listener == null) {
                            mCountryCode = countryCode;
                        } else {
                            listener.onCountryByPhoneNumberDetected(countryCode);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The key passed here is the validator's error message, which goes through the app's
        // localization.
        addValidator(new PhoneValidator("$registrationError.login.validEmailOrPhoneRequired"));
    }

    private String getCountryCodeByLocale() {
        // Country of the configuration locale, which the parser uses as the region for numbers
        // written without a leading plus sign.
        return getResources().getConfiguration().locale.getCountry();
    }

    public void setOnCountryByPhoneNumberDetectedListener(AuthFormFragment.OnCountryByPhoneNumberDetected listener) {
        this.listener = listener;
    }

    public void setPhoneCode(PhoneCode phoneCode) {
        // Choosing the same region again, ignoring case, does nothing; phoneCode and its country
        // code must not be null.
        if (!phoneCode.getCountryCode().equalsIgnoreCase(mCountryCode)) {
            mPhoneCode = phoneCode.getCode();
            mCountryCode = phoneCode.getCountryCode().toUpperCase();

            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber phoneNumber = null;
            try {
                // The current text is parsed again against the newly chosen region.
                phoneNumber = phoneNumberUtil.parse(getText().toString(), mCountryCode);
            } catch (NumberParseException e) {
                e.printStackTrace();
            }

            // the region lookup may return null for unknown country calling codes
            if (phoneNumber == null || !mCountryCode.equalsIgnoreCase(phoneNumberUtil.getRegionCodeForNumber(phoneNumber))) {
                // Text that does not parse or belongs to another region is cleared, and if the
                // field has focus the new prefix is put in its place.
                setText(null);
                setInputEnabled(isFocused());
            } else {
                // A number that matches is rewritten in international format, and the cursor moves
                // to the end.
                setText(phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
                setSelection(getText().length());
            }
        }
    }

    /**
     * With focus, text that does not start with the prefix is replaced whole by it, e.g. prefix
     * "+7" and text "123" give "+7", and the cursor goes to the end. Without focus, the text is
     * cleared only when it is exactly the prefix.
     */
    private void setInputEnabled(boolean enabled) {
        if (enabled) {
            if (!getText().toString().startsWith(mPhoneCode)) {
                setText(mPhoneCode);
            }
            setSelection(getText().length());
        } else {
            if (mPhoneCode.equals(getText().toString())) {
                setText(null);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Acts only once a prefix is set and the input type is still the plain phone class.
        if (!TextUtils.isEmpty(mPhoneCode) && getInputType() == InputType.TYPE_CLASS_PHONE) {
            setInputEnabled(hasFocus);
        }
    }
}
