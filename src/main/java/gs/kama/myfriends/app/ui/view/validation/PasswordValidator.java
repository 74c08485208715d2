/*
 * A length validator whose error message the parent localizes; a maximum of zero or less means
 * there is no upper bound.
 */
package gs.kama.myfriends.app.ui.view.validation;

import android.support.annotation.NonNull;

public class PasswordValidator extends LocalizedValidator {
    private static final int MIN_CHARACTERS = 6;

    private int mMinCharacters;
    private int mMaxCharacters;

    public PasswordValidator(@NonNull String errorMessage) {
        this(errorMessage, MIN_CHARACTERS, 0);
    }

    public PasswordValidator(@NonNull String errorMessage, int minCharacters) {
        super(errorMessage);
        mMinCharacters = minCharacters;
        mMaxCharacters = 0;
    }

    public PasswordValidator(@NonNull String errorMessage, int minCharacters, int maxCharacters) {
        super(errorMessage);
        mMinCharacters = minCharacters;
        mMaxCharacters = maxCharacters;
    }

    public int getMinCharacters() {
        return mMinCharacters;
    }

    public void setMinCharacters(int minCharacters) {
        mMinCharacters = minCharacters;
    }

    @Override
    public boolean isValid(@NonNull CharSequence text, boolean isEmpty) {
        // Empty text always fails; otherwise the length must lie between the minimum and, if
        // positive, the maximum, both inclusive: with minimum 6 and maximum 0, five characters
        // fail, and six or sixty pass.
        return !isEmpty
                && (mMaxCharacters <= 0 || text.length() <= mMaxCharacters)
                && text.length() >= mMinCharacters;
    }
}
