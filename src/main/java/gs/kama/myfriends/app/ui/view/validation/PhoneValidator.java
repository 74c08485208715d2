package gs.kama.myfriends.app.ui.view.validation;

import android.support.annotation.NonNull;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Accepts a full international phone number ("+" and the country calling code first, as the phone
 * field writes it) that is valid for its region.
 */
public class PhoneValidator extends LocalizedValidator {

    public PhoneValidator(@NonNull String errorMessage) {
        super(errorMessage);
    }

    @Override
    public boolean isValid(@NonNull CharSequence text, boolean isEmpty) {
        if (isEmpty) {
            return false;
        }
        final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try {
            // Without a default region only numbers that carry their country code parse.
            final Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(text.toString(), null);
            return phoneNumberUtil.isValidNumber(phoneNumber);
        } catch (NumberParseException e) {
            return false;
        }
    }
}
