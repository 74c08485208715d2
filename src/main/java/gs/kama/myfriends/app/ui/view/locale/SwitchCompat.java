/*
 * A support-library switch that runs the typeface helper and, outside the layout editor, sends its
 * hint and every text it is given straight to Localization.getString.
 */
package gs.kama.myfriends.app.ui.view.locale;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.locale.Localization;

public class SwitchCompat extends android.support.v7.widget.SwitchCompat {
    public SwitchCompat(Context context) {
        this(context, null);
    }

    public SwitchCompat(Context context, AttributeSet attrs) {
        // Defaults to the app's own switchStyle attribute, not the platform one.
        this(context, attrs, R.attr.switchStyle);
    }

    public SwitchCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        RobotoTypefaceManager.initTypeface(this, attrs, defStyle);

        if (!isInEditMode()) {
            final CharSequence hint = getHint();
            if (!TextUtils.isEmpty(hint)) {
                setHint(Localization.getString(hint));
            }
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Unlike the LocaleHelper path, Spannable text is not kept as-is but is looked up like
        // plain text.
        super.setText(!isInEditMode() ? Localization.getString(text) : text, type);
    }
}
