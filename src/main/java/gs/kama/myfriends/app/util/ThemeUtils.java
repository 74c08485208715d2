/*
 * Reads colours from the current theme and, before Lollipop, tints the platform's overscroll glow
 * and edge drawables with the theme's colorPrimary. A 0 from getThemeAttrColor means no colour was
 * resolved, and applyGlowEffect then skips tinting.
 */
package gs.kama.myfriends.app.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

import gs.kama.myfriends.app.R;

public abstract class ThemeUtils {
    /**
     * Returns 0 for a null context or an unresolved attribute. Inline colours carry their value in
     * data, while a string result points at a colour resource file and is loaded by resourceId.
     */
    public static int getThemeAttrColor(Context context, int res) {
        int color = 0x000000;
        if (context != null) {
            TypedValue typedValue = new TypedValue();
            if (context.getTheme().resolveAttribute(res, typedValue, true)) {
                if (typedValue.type >= TypedValue.TYPE_FIRST_INT
                        && typedValue.type <= TypedValue.TYPE_LAST_INT) {
                    color = typedValue.data;
                } else if (typedValue.type == TypedValue.TYPE_STRING) {
                    color = context.getResources().getColor(typedValue.resourceId);
                }
            }
        }
        return color;
    }

    public static void applyGlowEffect(Context context) {
        // Before Lollipop the overscroll glow drawables are tinted with the primary color
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int accentColor = getThemeAttrColor(context, R.attr.colorPrimary);
            if (accentColor != 0) {
                setGlowColorFilter(context, "overscroll_glow", accentColor);
                setGlowColorFilter(context, "overscroll_edge", accentColor);
            }
        }
    }

    /**
     * An id of 0 means the platform has no drawable with that name, and nothing is tinted. SRC_IN
     * keeps the drawable's alpha shape and replaces its colour.
     */
    private static void setGlowColorFilter(Context context, String name, int accentColor) {
        int id = context.getResources().getIdentifier(name, "drawable", "android");
        if (id != 0) {
            Drawable androidGlow = context.getResources().getDrawable(id);
            if (androidGlow != null) {
                androidGlow.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
