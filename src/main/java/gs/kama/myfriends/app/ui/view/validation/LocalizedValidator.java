package gs.kama.myfriends.app.ui.view.validation;

import android.support.annotation.NonNull;

import com.rengwuxian.materialedittext.validation.METValidator;

import gs.kama.myfriends.app.locale.Localization;

public abstract class LocalizedValidator extends METValidator {
    /**
     * @param errorMessage The error message to show when a string fails validation.
     */
    public LocalizedValidator(@NonNull String errorMessage) {
        super(errorMessage);
    }

    @NonNull
    @Override
    public String getErrorMessage() {
        // The stored message is used as a key, and the text shown is its localized string.
        return Localization.getString(super.getErrorMessage());
    }
}
