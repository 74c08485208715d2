package gs.kama.myfriends.app.ui.view.locale;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * EditText whose text (and hint) given by code or layouts as localization keys shows as the localized
 * text, drawn in the Roboto typeface picked by its attributes.
 */
public class EditText extends android.support.v7.widget.AppCompatEditText {
    public EditText(Context context) {
        this(context, null);
    }

    public EditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        RobotoTypefaceManager.initTypeface(this, attrs, defStyle);

        // A hint from XML is a key and is localized once here; empty values are left alone.
        if (!isInEditMode()) {
            final CharSequence hint = getHint();
            if (!TextUtils.isEmpty(hint)) {
                setHint(LocaleHelper.getText(hint));
            }
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Layout previews show the raw key; at runtime plain strings are looked up and spannable
        // text keeps its spans.
        super.setText(!isInEditMode() ? LocaleHelper.getText(text) : text, type);
    }
}
