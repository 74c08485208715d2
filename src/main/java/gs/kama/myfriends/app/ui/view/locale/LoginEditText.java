package gs.kama.myfriends.app.ui.view.locale;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Login field of the auth forms. It starts as a phone field with country detection
 * ({@link PhoneEditText}); the login form turns it into a phone-or-email field by changing its
 * hint, input type and validators.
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
}
