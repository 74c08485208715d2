package gs.kama.myfriends.app.ui.view.compat;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.util.AttributeSet;

/**
 * CheckedTextView whose check mark drawable is tinted with the theme's control colors on every
 * API level, as the support library does for its own widgets.
 */
public class CheckedTextViewCompat extends AppCompatCheckedTextView {
    public CheckedTextViewCompat(Context context) {
        this(context, null);
    }

    public CheckedTextViewCompat(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkedTextViewStyle);
    }

    public CheckedTextViewCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
