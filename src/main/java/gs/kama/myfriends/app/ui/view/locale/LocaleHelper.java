/*
 * Returns Spannable text unchanged and hands any other text, null included, to
 * Localization.getString.
 */
package gs.kama.myfriends.app.ui.view.locale;

import android.text.Spannable;

import gs.kama.myfriends.app.locale.Localization;

public abstract class LocaleHelper {
    public static CharSequence getText(final CharSequence src) {
        return src instanceof Spannable ? src : Localization.getString(src);
    }
}
