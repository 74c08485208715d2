package gs.kama.myfriends.app.ui.view.locale;

import android.content.Context;
import android.util.AttributeSet;

import gs.kama.myfriends.app.R;

/**
 * Button whose text given by code or layouts as localization keys shows as the localized
 * text, drawn in the Roboto typeface picked by its attributes.
 */
public class Button extends android.support.v7.widget.AppCompatButton {
    public Button(Context context) {
        this(context, null);
    }

    public Button(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.buttonStyle);
    }

    public Button(Context context, AttributeSet attrs, int defStyle) {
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
