package gs.kama.myfriends.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Spinner;

import gs.kama.myfriends.app.ui.view.locale.TextView;

/**
 * A spinner with a label above it. The label comes from android:text (a localization key or plain
 * text) and is hidden when empty.
 * <p>
 * The inner spinner gets this view's id, so code that identifies a touched spinner by id sees the
 * id given in the layout. findViewById still finds this view first, since a parent is matched
 * before its children.
 */
public class LabeledSpinner extends LinearLayout {

    private static final int[] LABEL_ATTRS = {android.R.attr.text};

    private final TextView mLabelView;
    private final Spinner mSpinner;

    public LabeledSpinner(Context context) {
        this(context, null);
    }

    public LabeledSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabeledSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        // Only the spinner keeps its state; both carry the same id.
        setSaveEnabled(false);

        CharSequence label = null;
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, LABEL_ATTRS);
            label = a.getText(0);
            a.recycle();
        }

        mLabelView = new TextView(context);
        mLabelView.setText(label);
        mLabelView.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
        addView(mLabelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mSpinner = new AppCompatSpinner(context);
        mSpinner.setId(getId());
        addView(mSpinner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public Spinner getSpinner() {
        return mSpinner;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mLabelView.setEnabled(enabled);
        mSpinner.setEnabled(enabled);
    }
}
