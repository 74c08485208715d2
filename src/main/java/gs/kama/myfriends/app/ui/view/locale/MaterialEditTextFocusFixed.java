/*
 * Adds the typeface helper and locale lookup for text and hint to MaterialEditTextInternal, and
 * skips the lookup in the layout editor. The floating label text is not touched here.
 */
package gs.kama.myfriends.app.ui.view.locale;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

public class MaterialEditTextFocusFixed extends MaterialEditTextInternal {
    public MaterialEditTextFocusFixed(Context context) {
        this(context, null);
    }

    public MaterialEditTextFocusFixed(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MaterialEditTextFocusFixed(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        RobotoTypefaceManager.initTypeface(this, attrs, defStyle);

        if (!isInEditMode()) {
            // getHint already returns looked-up text, which is set back as the hint; an empty or
            // null hint is skipped.
            final CharSequence hint = getHint();
            if (!TextUtils.isEmpty(hint)) {
                setHint(LocaleHelper.getText(hint));
            }
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(!isInEditMode() ? LocaleHelper.getText(text) : text, type);
    }

    @Override
    public CharSequence getHint() {
        // Each read outside the layout editor returns the hint through LocaleHelper, so Spannable
        // hints come back unchanged.
        return !isInEditMode() ? LocaleHelper.getText(super.getHint()) : super.getHint();
    }
}
