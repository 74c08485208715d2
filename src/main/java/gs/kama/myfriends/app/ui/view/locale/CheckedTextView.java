/*
 * A checked text view that runs the RobotoTypefaceManager setup when built and, outside the layout
 * editor, sends every text it is given through LocaleHelper before display.
 */
package gs.kama.myfriends.app.ui.view.locale;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import gs.kama.myfriends.app.ui.view.compat.CheckedTextViewCompat;

public class CheckedTextView extends CheckedTextViewCompat {
    public CheckedTextView(Context context) {
        this(context, null);
    }

    /**
     * This form defaults to the platform checked-text-view style attribute, and the annotation
     * marks it for API 17.
     */
    @TargetApi(17)
    public CheckedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkedTextViewStyle);
    }

    public CheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        RobotoTypefaceManager.initTypeface(this, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The layout editor preview shows the raw text; elsewhere Spannable text is kept as-is and
        // any other text is looked up.
        super.setText(!isInEditMode() ? LocaleHelper.getText(text) : text, type);
    }
}
