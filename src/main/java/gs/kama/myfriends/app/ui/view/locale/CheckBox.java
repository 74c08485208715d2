package gs.kama.myfriends.app.ui.view.locale;

import android.content.Context;
import android.util.AttributeSet;

import gs.kama.myfriends.app.R;

/**
 * CheckBox whose text given by code or layouts as localization keys shows as the localized
 * text, drawn in the Roboto typeface picked by its attributes.
 */
public class CheckBox extends android.support.v7.widget.AppCompatCheckBox {
    public CheckBox(Context context) {
        this(context, null);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.checkboxStyle);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        RobotoTypefaceManager.initTypeface(this, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Layout previews show the raw key; at runtime plain strings are looked up and spannable
        // text keeps its spans.
        super.setText(!isInEditMode() ? LocaleHelper.getText(text) : text, type);
    }
}
