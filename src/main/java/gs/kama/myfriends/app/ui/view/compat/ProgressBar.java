/*
 * On API levels below Lollipop, an indeterminate progress bar gets a circular animated drawable
 * tinted with the theme's colorControlActivated color in place of the platform spinner.
 * Determinate bars, newer API levels, and themes where the color lookup returns 0 keep the
 * drawable that the superclass set up.
 */
package gs.kama.myfriends.app.ui.view.compat;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;

import com.alertdialogpro.material.drawable.CircularAnimatedDrawable;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.util.ThemeUtils;

public class ProgressBar extends android.widget.ProgressBar {
    private static final int DEFAULT_MATERIAL_LINE_WIDTH = 4;

    public ProgressBar(Context context) {
        this(context, null);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (isIndeterminate()) {
                int accentColor = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated);
                // When the accent color lookup returns 0, the platform indeterminate drawable is
                // left in place.
                if (accentColor != 0) {
                    float density = getResources().getDisplayMetrics().density;
                    // The default stroke is 4 dp converted to pixels, so a density of 1.5 gives 6
                    // px.
                    float defaultThickness = DEFAULT_MATERIAL_LINE_WIDTH * density;

                    TypedArray a = context.obtainStyledAttributes(attrs,
                            R.styleable.ProgressBarCompat, defStyle, 0);
                    // Index 0 is the first attribute of the ProgressBarCompat styleable, and the
                    // default thickness applies when it is absent; the array has to be recycled
                    // once it has been read.
                    float lineWidth = a.getDimension(0, defaultThickness);
                    a.recycle();

                    CircularAnimatedDrawable ind = new CircularAnimatedDrawable(
                            accentColor, lineWidth);
                    setIndeterminateDrawable(ind);
                    return;
                }
            }
        }
    }
}
