/*
 * A localized switch that keeps separate thumb and track drawables for the checked and unchecked
 * states and swaps them in on each setChecked call. The drawables are read once from the
 * MaterialSwitchCompat styleable at construction.
 */
package gs.kama.myfriends.app.ui.view.locale;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;

import gs.kama.myfriends.app.R;

public class MaterialSwitchCompat extends SwitchCompat {
    /**
     * Any of these four can be null when neither the XML nor the default style supplies it.
     */
    private final Drawable mCheckedThumb;
    private final Drawable mUncheckedThumb;
    private final Drawable mCheckedTrack;
    private final Drawable mUncheckedTrack;

    public MaterialSwitchCompat(Context context) {
        this(context, null);
    }

    public MaterialSwitchCompat(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.switchStyle);
    }

    public MaterialSwitchCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Values come from the XML attributes first, then from the default style; indexes 0 to 3
        // are read as checked thumb, unchecked thumb, checked track and unchecked track.
        TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, attrs,
                R.styleable.MaterialSwitchCompat,
                defStyle, 0);

        // Get the theme customized drawables
        mCheckedThumb = a.getDrawable(0);
        mUncheckedThumb = a.getDrawable(1);
        mCheckedTrack = a.getDrawable(2);
        mUncheckedTrack = a.getDrawable(3);

        a.recycle();

        // The fields are assigned only after the superclass constructor returns, so this call
        // applies the pair that matches the state left after construction.
        updateDrawables();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        updateDrawables();
    }

    private void updateDrawables() {
        setThumbDrawable(isChecked() ? mCheckedThumb : mUncheckedThumb);
        setTrackDrawable(isChecked() ? mCheckedTrack : mUncheckedTrack);
    }
}
