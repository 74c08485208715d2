/*
 * Reuses the password length check with a minimum of one character and no upper bound, so any
 * non-empty text passes.
 */
package gs.kama.myfriends.app.ui.view.validation;

import android.support.annotation.NonNull;

public class NonEmptyValidator extends PasswordValidator {

    public NonEmptyValidator(@NonNull String errorMessage) {
        this(errorMessage,1);
    }

    public NonEmptyValidator(@NonNull String errorMessage, int minCharacters) {
        super(errorMessage, minCharacters);
    }
}
