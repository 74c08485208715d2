/*
 * Wraps the third-party material edit text so that text, hint and floating label go through
 * LocaleHelper outside the layout editor, after the typeface helper runs at construction. It also
 * wraps the input connection given to the keyboard, so that deleting one character before the
 * cursor becomes a down and up pair of delete key events rather than a direct text deletion.
 */
package gs.kama.myfriends.app.ui.view.locale;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class MaterialEditText extends com.rengwuxian.materialedittext.MaterialEditText {
    public MaterialEditText(Context context) {
        this(context, null);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        RobotoTypefaceManager.initTypeface(this, attrs, defStyle);

        // Hint and floating label values from XML are set once more through the localized setters;
        // empty or null values are left alone.
        if (!isInEditMode()) {
            final CharSequence hint = getHint();
            if (!TextUtils.isEmpty(hint)) {
                setHint(LocaleHelper.getText(hint));
            }

            final CharSequence floatingLabelText = getFloatingLabelText();
            if (!TextUtils.isEmpty(floatingLabelText)) {
                setFloatingLabelText(LocaleHelper.getText(floatingLabelText));
            }
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(!isInEditMode() ? LocaleHelper.getText(text) : text, type);
    }

    @Override
    public void setFloatingLabelText(CharSequence floatingLabelText) {
        super.setFloatingLabelText(!isInEditMode() ? LocaleHelper.getText(floatingLabelText) : floatingLabelText);
    }

    @Override
    public CharSequence getHint() {
        // The lookup runs on each read, so outside the layout editor callers get the looked-up
        // hint even if a raw value was stored.
        return !isInEditMode() ? LocaleHelper.getText(super.getHint()) : super.getHint();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        final InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        // When the superclass gives no connection, null is returned rather than a wrapper.
        return inputConnection != null ? new ExInputConnection(inputConnection, true) : null;
    }

    /**
     * Created with mutable set to true, which lets the wrapped target be replaced later through
     * setTarget.
     */
    private class ExInputConnection extends InputConnectionWrapper {

        public ExInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            boolean result = true;
            // Only the exact case of one character before the cursor and none after is turned into
            // key events; any other range goes to the wrapped connection unchanged.
            if (beforeLength == 1 && afterLength == 0) {
                // likely they are pushing the backspace key
                final boolean deleteKeyDown = sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                // The up event is sent only if the down event was accepted, and true is returned
                // only when both were.
                result = deleteKeyDown && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            } else {
                result = super.deleteSurroundingText(beforeLength, afterLength);
            }
            return result;
        }
    }
}
