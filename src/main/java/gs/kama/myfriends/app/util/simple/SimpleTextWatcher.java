package gs.kama.myfriends.app.util.simple;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A {@link TextWatcher} with empty methods, so callers override only the ones they need.
 */
public class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
