package gs.kama.myfriends.app.ui.view.locale;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.util.AttributeSet;

import gs.kama.myfriends.app.Constants;
import gs.kama.myfriends.app.api.model.metadata.RegistrationType;
import gs.kama.myfriends.app.api.util.MetadataUtils;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.view.validation.LocalizedValidator;

/**
 * Login field of the auth forms. It takes the login of the registration type the server offers:
 * a phone number with country detection ({@link PhoneEditText}) or an e-mail address. The login
 * form turns it into a phone-or-email field by changing its hint, input type and validators.
 */
public class LoginEditText extends PhoneEditText {
    public LoginEditText(Context context) {
        this(context, null);
    }

    public LoginEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public LoginEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onInputTypeChanged() {
        if (MetadataUtils.getRegistrationType() == RegistrationType.PHONE) {
            super.onInputTypeChanged();
        } else {
            setHint(Localization.getString("$controls.enterEmailPlaceholder"));
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            addValidator(new LocalizedValidator("$registrationError.login.validEmailOrPhoneRequired") {
                @Override
                public boolean isValid(@NonNull CharSequence text, boolean isEmpty) {
                    return !isEmpty && Constants.PATTERN_EMAIL.matcher(text).matches();
                }
            });
        }
    }
}
