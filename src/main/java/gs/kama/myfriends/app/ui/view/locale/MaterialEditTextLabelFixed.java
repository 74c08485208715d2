/*
 * Extends MaterialEditTextInternal with the typeface helper and locale lookup for text, hint and
 * floating label. Labels are looked up once from the values read at construction and again on each
 * later setFloatingLabelText call. The layout editor always gets the raw values.
 */
package gs.kama.myfriends.app.ui.view.locale;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

public class MaterialEditTextLabelFixed extends MaterialEditTextInternal {
    public MaterialEditTextLabelFixed(Context context) {
        this(context, null);
    }

    public MaterialEditTextLabelFixed(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MaterialEditTextLabelFixed(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        RobotoTypefaceManager.initTypeface(this, attrs, defStyle);

        if (!isInEditMode()) {
            final CharSequence hint = getHint();
            if (!TextUtils.isEmpty(hint)) {
                setHint(LocaleHelper.getText(hint));
            }

            // Only a non-empty label is set again, so a view without one keeps its default.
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
        // Every later label change is looked up too, outside the layout editor; Spannable labels
        // pass through as they are.
        super.setFloatingLabelText(!isInEditMode() ? LocaleHelper.getText(floatingLabelText) : floatingLabelText);
    }

    @Override
    public CharSequence getHint() {
        return !isInEditMode() ? LocaleHelper.getText(super.getHint()) : super.getHint();
    }

}
